/*
 * Plays a streamed video in a SurfaceView while a two-page ViewPager below it lists recommended
 * videos and comments for the same content, with a comment box and a share button. onCreate reads
 * url, title, contentId, channelId and mediaPath from the launching Intent, builds the tabs,
 * comment and share controls and the pager, then waits for the surface: the player is only built
 * once surfaceCreated calls playVideo, and playback starts in onPrepared. Each pager page has
 * matching entries at the same index in nlas, ptrlvs and maps. Pull-to-refresh, page selection and
 * the first load all go through the two getData overloads, which post signed requests and either
 * prepend (position 0) or append (any other position) the parsed rows to that page's adapter.
 * Posting a comment needs a non-blank auth id, otherwise the login screen opens.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.DateUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.FollowCommentListAdapter;
import com.selrimex.raynews.adapter.RecommendVideoListAdapter;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the SurfaceHolder callback registered in onCreate and the listener set on
 * each new player in playVideo, so all player events land in the methods below.
 */
public class PlayerVideoBakActivity extends GestureSherlockActivity implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener {

    public static final String TAG = "VideoPlayer";
    private MediaPlayer mMediaPlayer;
    private MediaController mediaController;
    private SurfaceView mPreview;
    private SurfaceHolder holder;    // 用于显示视频的容器holder;

    // 整个播放器界面
    private ViewPager vpViewPager = null;
    private View videoLayoutViews = null;
    private View followLayoutViews = null;
    /**
     * Pager pages in tab order, index 0 the recommended-video page and index 1 the comments page;
     * the same list backs MyPagerAdapter.
     */
    private List<View> layoutViews = null;
    /**
     * The same page views, fetched back through the adapter, used only to find each page's
     * pull-to-refresh list.
     */
    private List<View> views = null;

    private FollowCommentListAdapter fcla = null;
    private RecommendVideoListAdapter rvla = null;
    /**
     * nlas, ptrlvs and maps are index-aligned: entry i of each belongs to page i, and
     * MyOnPageChangeListener indexes all three with the selected page number.
     */
    private List<BaseAdapter> nlas = null;
    private List<PullToRefreshListView> ptrlvs = null;
    /**
     * Starting paging parameters per tab (channelId, afterId 0, beforeId 0), read only by the load
     * triggered when a page is selected.
     */
    private List<Map> maps = null;

    // 分享，跟帖
    private TextView tvShare;
    private LinearLayout comment_layout;
    private EditText et_content;
    private Button addComment;

    /**
     * Playback position in milliseconds captured in onPause; stays -1 until the player has been
     * paused once.
     */
    private int mPositionWhenPaused = -1;
    private String url;
    /**
     * Stream location handed to MediaPlayer.setDataSource; url is used only for sharing.
     */
    private String mediaPath;
    private String title;
    private ProgressBar progress;
    /**
     * Identifies the content whose comments are fetched and to which new comments are attached.
     */
    private String contentId;
    private String channelId;

    // 接口地址
    private String getVideosUrl = CommonUtil.serverUrl("/rn/content/getVideoContents");
    private String getFollowsUrl = CommonUtil.serverUrl("/rn/comment/getComments");
    private String addcommentUrl = CommonUtil.serverUrl("/rn/comment/create");
    /**
     * Number of pager pages; initContent's loops treat index 0 as the video page and every other
     * index as a comments page.
     */
    private int tabsize = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("进入视频详情");
        setContentView(R.layout.activity_player_video);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        contentId = intent.getStringExtra("contentId");
        channelId = intent.getStringExtra("channelId");
        mediaPath = intent.getStringExtra("mediaPath");


        // The spinner stays visible until onPrepared sees a non-zero video size and starts
        // playback.
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        setActionBar();

        // initTab's listeners read vpViewPager only when clicked, so they can be set up before
        // initContent assigns that field; initContent ends by requesting the first page of
        // recommended videos.
        initTab();
        initComment();
        initShare();
        initContent();

        // 获取显示视频的SurfaceView，并监听其holder的创建
        mPreview = (SurfaceView) findViewById(R.id.surfaceView);
        holder = mPreview.getHolder();
        // Registering the callback defers all player setup to surfaceCreated, because setDisplay
        // needs a surface that already exists.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Styles the two tab labels and makes them a toggle pair: clicking one moves the pager to its
     * page, marks it selected with the underline drawable and clears the other.
     */
    private void initTab() {
        final TextView tj = (TextView) findViewById(R.id.player_tj);
        final TextView gt = (TextView) findViewById(R.id.player_title);
        tj.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
        tj.setGravity(Gravity.CENTER);
        tj.setPadding(10, 30, 10, 30);
        tj.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
        // The video tab starts selected because the pager opens on page 0.
        tj.setSelected(true);
        tj.setBackgroundResource(R.drawable.tab_bottom_line);
        tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(view.isSelected());
                vpViewPager.setCurrentItem(0);
                view.setSelected(true);
                view.setBackgroundResource(R.drawable.tab_bottom_line);
                gt.setSelected(false);
                gt.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            }
        });

        gt.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
        gt.setGravity(Gravity.CENTER);
        gt.setPadding(10, 30, 10, 30);
        gt.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
        gt.setSelected(false);
        gt.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        gt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(view.isSelected());
                vpViewPager.setCurrentItem(1);
                view.setSelected(true);
                view.setBackgroundResource(R.drawable.tab_bottom_line);
                tj.setSelected(false);
                tj.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            }
        });
    }

    /**
     * Wires the send button to addComment; the text field and comment_layout are kept so
     * addComment can clear the text and hide the layout after a reply.
     */
    private void initComment() {
        comment_layout = (LinearLayout) findViewById(R.id.comment_layout);
        et_content = (EditText) findViewById(R.id.followcomment_id_content);
        addComment = (Button) findViewById(R.id.addComment);
        addComment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                addComment();
            }
        });
    }

    /**
     * The share button shares the title and page url from the Intent, not mediaPath.
     */
    private void initShare() {
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(title, url);
            }
        });
    }

    /**
     * Builds both pager pages, gives each its own pull-to-refresh list and adapter, then registers
     * the page listener and loads the first video page.
     */
    private void initContent() {
        layoutViews = new ArrayList<View>();
        // layoutViews中，0号位置是头条，1号位置是跟帖
        for (int i = 0; i < tabsize; i++) {
            View itemView;
            if (i == 0) {
                itemView = (View) LayoutInflater.from(this).inflate(R.layout.head_lines, null);
            } else {
                itemView = (View) LayoutInflater.from(this).inflate(R.layout.followcomment_inframe_pullrefreshview, null);
            }
            layoutViews.add(itemView);
        }

        vpViewPager = (ViewPager) findViewById(R.id.vpViewPager1);
        vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));

        // The cast holds because the adapter of this type was set on the line above.
        MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager.getAdapter();
        // 初始化可以拉动刷新的listview
        ptrlvs = new ArrayList<PullToRefreshListView>();
        // 初始化listadapter，listview拉动刷新时需要通过adapter更新ui
        nlas = new ArrayList<BaseAdapter>();
        maps = new ArrayList<Map>();
        views = new ArrayList<View>();
        // 初始化listview和adapter的时候依然需要判断是那个listview
        int channelId = 49;
        for (int i = 0; i < tabsize; i++) {
            views.add(myPagerAdapter.getItemAtPosition(i));
            if (i == 0) {
                ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvHeadLineNews));
                // Both adapters start with empty lists, which is what onPageSelected checks to
                // decide whether a page still needs its first load.
                nlas.add(new RecommendVideoListAdapter(this, (new LinkedList<HashMap<String, Object>>())));
            } else {
                ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvfollow));
                nlas.add(new FollowCommentListAdapter(this, (new LinkedList<HashMap<String, Object>>())));
            }
            HashMap para = new HashMap();
            para.put("channelId", channelId);
            para.put("afterId", 0);
            para.put("beforeId", 0);
            maps.add(para);
            initPullToRefreshListView(ptrlvs.get(i), nlas.get(i), String.valueOf(channelId));
            channelId++;
        }
        // Position 1 makes every load triggered by page selection append to the list.
        vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener(nlas, ptrlvs, maps, 1));
        // The pager opens on page 0 and the listener does not fire for that initial page, so this
        // call fills it.
        initFirstChannel();
    }

    /**
     * Loads channel 49 into the video tab; nlas.get(0) is typed BaseAdapter, so this goes through
     * the BaseAdapter overload of getData, which forwards to the video overload. Position 1
     * appends to the empty list.
     */
    public void initFirstChannel() {
        HashMap map = new HashMap();
        map.put("channelId", 49);
        map.put("afterId", 0);
        map.put("beforeId", 0);
        getData(nlas.get(0), ptrlvs.get(0), map, 1);
    }

    // 初始化可以拉动加载的ListView
    public void initPullToRefreshListView(PullToRefreshListView rtflv, BaseAdapter adapter, String channelId) {
        rtflv.setMode(PullToRefreshBase.Mode.BOTH);
        rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter, channelId));
        rtflv.setAdapter(adapter);
    }

    // 获取推荐视频的数据，作为更新的模块
    protected void getData(final RecommendVideoListAdapter adapter, final PullToRefreshListView mPtrlv, Map map, final int position) {

        System.out.println("------查询栏目内容 ------");
        // Asks for one page of up to ten items for the map's channel; afterId and beforeId tell
        // the server which side of the current list to return, and pageIndex is always 1.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Values come straight from the map, so channelId may be an Integer (from maps or
        // initFirstChannel) or a String (from MyOnRefreshListener2).
        params.put("channelId", map.get("channelId"));
        params.put("pageIndex", "1");
        params.put("beforeId", map.get("beforeId"));
        params.put("afterId", map.get("afterId"));
        params.put("pageSize", "10");

        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(getVideosUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                // If "contents" is missing, the exception is printed and the empty array is kept,
                // so no rows are added but the adapter is still notified and the refresh indicator
                // stopped.
                JSONArray array = new JSONArray();
                try {
                    array = (JSONArray) response.get("contents");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    try {
                        // The refresh listener reads contentId back from these rows to build
                        // afterId and beforeId for the next request.
                        hm.put("uri", array.getJSONObject(i).getString("titleImg"));
                        hm.put("contentId", array.getJSONObject(i).getString("contentId"));
                        hm.put("title", array.getJSONObject(i).getString("title"));
                        hm.put("content", array.getJSONObject(i).getString("description"));
                        hm.put("review", array.getJSONObject(i).getString("comments"));
                        hm.put("url", array.getJSONObject(i).getString("urlDynamic"));
                        hm.put("mediaPath", array.getJSONObject(i).getString("mediaPath"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret.add(hm);
                }
                // Position 0 comes only from pull-down, so fresh items go to the top; pull-up,
                // page selection and the first load pass 1 and append.
                if (position == 0) {
                    adapter.add2First(ret);
                } else {
                    adapter.add2Last(ret);
                }
                adapter.notifyDataSetChanged();
                mPtrlv.onRefreshComplete();
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray timeline) {
                mPtrlv.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mPtrlv.onRefreshComplete();
            }

        });
    }

    // 获取跟帖的数据，作为更新的模块
    protected void getData(final BaseAdapter nAdapter, final PullToRefreshListView mPtrlv, Map map, final int position) {
        // Dispatches by runtime type: video adapters go to the typed overload, and any other
        // adapter is treated as the comments page.
        if (nAdapter instanceof RecommendVideoListAdapter) {
            RecommendVideoListAdapter adapter = (RecommendVideoListAdapter) nAdapter;
            this.getData(adapter, mPtrlv, map, position);
        } else {
            System.out.println("------查询跟贴的数据 ------");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // Comments are fetched for the activity's contentId; the map's channelId is ignored
            // here, and entityType 1 is the same value addComment posts.
            params.put("contentId", contentId);
            params.put("pageIndex", "1");
            params.put("entityType", "1");
            params.put("beforeId", map.get("beforeId"));
            params.put("afterId", map.get("afterId"));
            params.put("pageSize", "10");

            client.addHeader("Sign", CommonUtil.Sign(params));
            client.post(getFollowsUrl, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    System.out.println(response.toString());
                    JSONArray array = new JSONArray();
                    try {
                        // If "comments" is missing, the array stays empty and the list ends its
                        // refresh unchanged.
                        array = (JSONArray) response.get("comments");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> hm = new HashMap<String, Object>();
                        try {
                            // createTime is read as a long timestamp and turned into relative text
                            // by DateUtil.formatTimeAgo.
                            hm.put("publishdate", DateUtil.formatTimeAgo(array.getJSONObject(i).getLong("createTime")));
                            hm.put("publishman", array.getJSONObject(i).getString("commentUserName"));
                            hm.put("followcontent", array.getJSONObject(i).getString("text"));
                            hm.put("follows", array.getJSONObject(i).getString("follows"));
                            // commentId is what the refresh listener later sends as afterId or
                            // beforeId for this page.
                            hm.put("commentId", array.getJSONObject(i).getString("commentId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ret.add(hm);
                    }
                    if (position == 0) {
                        if (nAdapter instanceof RecommendVideoListAdapter) {
                            RecommendVideoListAdapter videoAdapter = (RecommendVideoListAdapter) nAdapter;
                            videoAdapter.add2First(ret);
                        } else if (nAdapter instanceof FollowCommentListAdapter) {
                            FollowCommentListAdapter commentAdapter = (FollowCommentListAdapter) nAdapter;
                            commentAdapter.add2First(ret);
                        }
                    } else {
                        if (nAdapter instanceof RecommendVideoListAdapter) {
                            RecommendVideoListAdapter videoAdapter = (RecommendVideoListAdapter) nAdapter;
                            videoAdapter.add2Last(ret);
                        } else if (nAdapter instanceof FollowCommentListAdapter) {
                            FollowCommentListAdapter commentAdapter = (FollowCommentListAdapter) nAdapter;
                            commentAdapter.add2Last(ret);
                        }
                    }
                    // An adapter of neither type gets no rows but is still notified.
                    nAdapter.notifyDataSetChanged();
                    mPtrlv.onRefreshComplete();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    mPtrlv.onRefreshComplete();
                }
            });
        }
    }

    // MyPagerAdapter这个类的定义
    class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds the pre-inflated pages; this adapter only adds them to and removes them from the
         * pager and does not inflate new ones.
         */
        private List<View> views;

        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        // 判断该view是否是page时使用的对象
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page View itself as
            // the key object.
            return view == object;
        }

        // 从ViewPager中删除page
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        // 将该page装入ViewPager，并返回该对象
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        /**
         * Lets initContent reach a page and find its list view before the pager has instantiated
         * it.
         */
        public View getItemAtPosition(int position) {
            return views.get(position);
        }
    }

    // MyOnPageChangeListener这个类的定义
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private List<BaseAdapter> nlas;
        private List<PullToRefreshListView> ptrlvs;
        private List<Map> maps;
        private int position;  // 加载数据时使用的position

        public MyOnPageChangeListener(List<BaseAdapter> nlas, List<PullToRefreshListView> ptrlvs, List<Map> maps, int position) {
            this.nlas = nlas;
            this.ptrlvs = ptrlvs;
            this.maps = maps;
            this.position = position;
        }

        @Override
        public void onPageSelected(int index) { // 滑动完成后的事件
            // 滑动完成后加载当前栏目的数据
            BaseAdapter nAdapter = nlas.get(index);
            // A page loads only while its adapter is empty, so swiping back and forth does not
            // fetch again. The video cast selects the typed getData overload directly, while the
            // comment adapter resolves to the BaseAdapter overload.
            if (nAdapter instanceof RecommendVideoListAdapter) {
                RecommendVideoListAdapter adapter = (RecommendVideoListAdapter) nAdapter;
                if (adapter.getNews().size() == 0) {
                    getData(adapter, ptrlvs.get(index), maps.get(index), position);
                }
            } else if (nAdapter instanceof FollowCommentListAdapter) {
                FollowCommentListAdapter adapter = (FollowCommentListAdapter) nAdapter;
                if (adapter.getNews().size() == 0) {
                    getData(adapter, ptrlvs.get(index), maps.get(index), position);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { // 滑动过程中，缓慢显示或滑动到中途的view
        }

        @Override
        public void onPageScrollStateChanged(int arg0) { // 滑动状态改变
        }
    }

    // MyOnRefreshListener2这个类的定义
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
        /**
         * One listener per list, created in initPullToRefreshListView with that tab's adapter and
         * channel id string.
         */
        private PullToRefreshListView mPtflv;
        private BaseAdapter adapter;
        private String channelId;

        public MyOnRefreshListener2(PullToRefreshListView ptflv, BaseAdapter adapter, String channelId) {
            mPtflv = ptflv;
            this.adapter = adapter;
            this.channelId = channelId;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Shows the abbreviated date and time of this refresh in the pull-down header.
            String label = DateUtils.formatDateTime(getBaseContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            HashMap map = new HashMap();
            map.put("channelId", channelId);
            map.put("beforeId", 0);
            if (adapter instanceof RecommendVideoListAdapter) {
                RecommendVideoListAdapter videoAdapter = (RecommendVideoListAdapter) adapter;
                // Pull-down asks for items after the first row's id and prepends them. Worked
                // case: rows with contentId "105" first and "96" last send afterId 105, beforeId
                // 0, position 0. An empty list sends afterId 0.
                map.put("afterId", (videoAdapter.getNews().size() == 0) ? 0 : videoAdapter.getNews().get(0).get("contentId"));
                getData(videoAdapter, mPtflv, map, 0);
            } else if (adapter instanceof FollowCommentListAdapter) {
                FollowCommentListAdapter commentAdapter = (FollowCommentListAdapter) adapter;
                map.put("afterId", (commentAdapter.getNews().size() == 0) ? 0 : commentAdapter.getNews().get(0).get("commentId"));
                // adapter is still typed BaseAdapter here, so this resolves to the overload that
                // fetches comments.
                getData(adapter, mPtflv, map, 0);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            HashMap map = new HashMap();
            map.put("channelId", channelId);
            map.put("afterId", 0);
            if (adapter instanceof RecommendVideoListAdapter) {
                RecommendVideoListAdapter videoAdapter = (RecommendVideoListAdapter) adapter;
                // Pull-up uses the last row's id instead: for the same rows it sends afterId 0 and
                // beforeId 96, with position 1 so the results append.
                map.put("beforeId", (videoAdapter.getNews().size() == 0) ? 0 : videoAdapter.getNews().get(videoAdapter.getNews().size() - 1).get("contentId"));
                getData(videoAdapter, mPtflv, map, 1);
            } else if (adapter instanceof FollowCommentListAdapter) {
                FollowCommentListAdapter commentAdapter = (FollowCommentListAdapter) adapter;
                map.put("beforeId", (commentAdapter.getNews().size() == 0) ? 0 : commentAdapter.getNews().get(commentAdapter.getNews().size() - 1).get("commentId"));
                getData(adapter, mPtflv, map, 1);
            }
        }
    }

    /**
     * Replaces the title with the back-arrow logo and a custom share layout; enabling home makes
     * the logo deliver android.R.id.home to onOptionsItemSelected.
     */
    private void setActionBar() {
        // 设置actionbar
        setTheme(R.style.Theme_Sherlock_Light);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.action_bar_image));
        getSupportActionBar().setLogo(R.drawable.go_back_normal);
        // 显示home图标，true为显示，false为不显示
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // 设置是否启动该图标
        getSupportActionBar().setHomeButtonEnabled(true);
        // 使用logo代替图标
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_share_image);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

// --------Mediaplayer的内容主要在这
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    // 发生错误时候
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        // Returning false makes MediaPlayer call onCompletion, which does nothing, so after an
        // error the spinner and surface stay as they were.
        return false;
    }

    /**
     * Size changes are ignored; the buffer size is fixed from the video dimensions in onPrepared.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    // surface创建后开始播放
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each time the surface is created a new player is built, so a recreated surface restarts
        // the stream from its beginning.
        Log.v(TAG, "surfaceCreated called");
        System.out.println(mediaPath);
        playVideo();
    }

    /**
     * Nothing is detached here; onPause stops the player and onDestroy releases it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Copy of mediaPath taken on each playVideo call.
     */
    private String path;
    /**
     * Releases any previous player before creating a new one, so repeated surface creation keeps
     * only the newest MediaPlayer. Any exception during setup is logged and leaves the spinner
     * showing.
     */
    private void playVideo(){
        try {
            // 取得视频的路径。这种方式是播放网络上的视频，也可以直接播放SD卡上的视频
            path = mediaPath;
            // 创建MediaPlayer，或者叫流媒体，先释放上一个
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            // 指定播放源
            mMediaPlayer.setDataSource(path);
            // 将显示设置到SurfaceHolder
            mMediaPlayer.setDisplay(holder);
            // 缓冲
            mMediaPlayer.prepareAsync();
            // 设置MediaPlayer的一些回调函数
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            // 设置音频流类型
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaController = new MediaController(this);
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    /**
     * Runs once prepareAsync finishes; the surface buffer is sized to the video before start. A
     * stream reporting 0x0, such as one with no video track, is never started and the spinner
     * stays visible.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.v(TAG, "onPrepared called");
        mVideoWidth = mMediaPlayer.getVideoWidth();
        mVideoHeight = mMediaPlayer.getVideoHeight();
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            holder.setFixedSize(mVideoWidth, mVideoHeight);
            // 启动视频播放
            mMediaPlayer.start();
            // 回调结束。隐藏缓冲动画。显示视频
            progress.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Filled in onPrepared from the prepared player.
     */
    private int mVideoWidth, mVideoHeight;

    /**
     * Saves the position and stops the player; a stopped MediaPlayer must be prepared again before
     * it can play, which happens when playVideo builds a new one.
     */
    @Override
    public void onPause() {
        if (mMediaPlayer != null) {
            mPositionWhenPaused = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.stop();
            Log.d(TAG, "OnStop: mPositionWhenPaused = " + mPositionWhenPaused);
            Log.d(TAG, "OnStop: getDuration  = " + mMediaPlayer.getDuration());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity closed before the surface was ever created, when no
        // player exists yet.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Only the home/logo button is handled; returning false for other items lets the framework
     * keep dispatching them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = false;
        }
        return result;
    }

    // 添加评论
    public void addComment() {
        // Requires a non-blank auth id from SettingUtility; without one it opens LoginActivity and
        // posts nothing.
        String contentid = contentId;
        String userid = getAuthId();
        if (StringUtils.isBlank(userid)) {
            needLogin();
            return;
        }
        String comment = et_content.getText().toString();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("entityType", "1");
        params.put("entityId", contentid);
        params.put("authId", userid);
        params.put("commentType", "1");
        params.put("text", comment);
        // The field is cleared before the response arrives, so the typed text is gone even if
        // posting fails.
        et_content.setText("");
        et_content.clearFocus();
        System.out.println(params.toString());
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(addcommentUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                String msg = "跟帖成功";
                // String.valueOf turns a numeric errcode 0 into "0", which keeps the success
                // message; any other code shows the server's errmsg. If errcode, or errmsg for a
                // non-zero code, is missing, the message becomes 跟帖失败.
                String errcode = "0";
                try {
                    errcode = String.valueOf(response.get("errcode"));
                    if (!"0".equals(errcode)) {
                        msg = String.valueOf(response.get("errmsg"));
                    }
                } catch (JSONException e) {
                    msg = "跟帖失败";
                    e.printStackTrace();
                }
                Toast.makeText(PlayerVideoBakActivity.this, msg, Toast.LENGTH_SHORT).show();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Code 1001 adds a second toast with the raw response after the first one.
                if ("1001".equals(errcode)) {
                    Toast.makeText(PlayerVideoBakActivity.this, "当前用户并未登录:" + response.toString(), Toast.LENGTH_SHORT).show();
                }
                // Both success and failure hide the keyboard and the comment_layout.
                comment_layout.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(PlayerVideoBakActivity.this, "跟贴失败", Toast.LENGTH_SHORT).show();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                comment_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One Umeng service instance, shared by showShare and the SSO callback in onActivityResult.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private void showShare(String title, String url) {
        // The generic share text is the title, three spaces, then the url.
        mController.setShareContent(title + "   " + url);
        // 设置点击分享内容的跳转链接
        mController.setAppWebSite(url);

        // 设置QQ好友分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(title);
        qqShareContent.setTitle(title);
        // QQ and QZone each get their own title, target url and launcher icon, set separately from
        // the generic text.
        qqShareContent.setShareImage(new UMImage(PlayerVideoBakActivity.this, R.drawable.ic_launcher_2));
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);

        // 设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(title);
        qzone.setTargetUrl(url);
        qzone.setTitle(title);
        qzone.setShareImage(new UMImage(PlayerVideoBakActivity.this, R.drawable.ic_launcher_2));
        mController.setShareMedia(qzone);

        // 打开平台选择面板
        mController.openShare(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 使用SSO授权必须添加如下代码
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private String getAuthId() {
        // A blank result means no logged-in user, which is what addComment checks.
        return SettingUtility.getAuthId();
    }

    private void needLogin() {
        System.out.println("进入登录");
        Intent intent = new Intent();
        intent.setClass(PlayerVideoBakActivity.this, LoginActivity.class);
        // Uses request code 1; nothing here resends the comment after login, so the user must
        // press send again.
        startActivityForResult(intent, 1);
    }
}

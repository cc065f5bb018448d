/*
 * Shows the signed-in user's collected items in a three-page ViewPager, with three tab TextViews
 * above it and a pull-to-refresh list on each page. onCreate inflates the layout, wires the tabs,
 * then initContent builds parallel per-page lists (views, ptrlvs, nlas, progressBars, maps) and
 * loads page 0 at once. Changing page, by swipe or tab tap, runs selectTab and fetches that page
 * only while its adapter is still empty. getData posts a signed request, takes the comments or
 * contents array from the JSON reply according to colType, turns each entry into a HashMap row and
 * adds the rows to the page's adapter. Index i in every parallel list belongs to page i.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.BaseUtil;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.DateUtil;
import com.selrimex.common.util.NewActivityUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.CollectFollowCommentListAdapter;
import com.selrimex.raynews.adapter.CollectNewListAdapter;
import com.selrimex.raynews.adapter.CollectPictureListAdapter;
import com.selrimex.raynews.adapter.PictureListAdapter;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends GestureSherlockActivity {

    private String[] mLocations;

    /**
     * One bar per page, in the same order as nlas and ptrlvs; getData hides the bar it is given
     * once a request ends, on success or failure.
     */
    private List<ProgressBar> progressBars;
    /**
     * The three tab headers; selectTab and each tab's click listener leave exactly one of them
     * selected with the focused underline.
     */
    TextView tag1;
    TextView tag2;
    TextView tag3;
    public static String TAG = "MyCollectActivity";
    /**
     * Applied in onCreate through setTheme.
     */
    public static int THEME = R.style.Theme_Sherlock_Light;


    /**
     * Collected-news endpoint, which getData uses for every colType except 2, so page 2 (colType
     * 3) also reads from here.
     */
    private String myCollectNewsUrl = CommonUtil.serverUrl("/rn/collect/getNewCollects");
    /**
     * Collected-comments endpoint, used only when colType is 2.
     */
    private String myCollectTiesUrl = CommonUtil.serverUrl("/rn/collect/getTieCollects");

    private ViewPager vpViewPager = null;
    /**
     * Inflated page roots handed to MyPagerAdapter; views later holds the same objects, read back
     * through getItemAtPosition.
     */
    private List<View> layoutViews = null;
    private List<View> views = null;

    /**
     * One adapter per page: CollectNewListAdapter at 0, CollectFollowCommentListAdapter at 1,
     * CollectPictureListAdapter at 2.
     */
    private List<BaseAdapter> nlas = null;

    private List<PullToRefreshListView> ptrlvs = null;
    /**
     * Per-page request parameters (authId and colType i+1), reused by MyOnPageChangeListener when
     * a page is shown for the first time.
     */
    private List<Map> maps = null;


    private PullToRefreshListView ptrlvHeadLineNews = null;
    public static final int CHANNELREQUEST = 1;

    private ImageView[] imageViews = null;

    private int currentPage = 0;

    private int mScreenWidth = 0;
    /**
     * Page count; initContent only has layout and adapter branches for indexes 0 to 2, so a larger
     * value needs new branches there as well.
     */
    private int tabsize = 3;

    /**
     * Takes a clicked view whose tag must be a CollectFollowCommentListAdapter.ViewHolder, reads
     * the article JSON held in its Content and opens that article through
     * NewActivityUtil.goContentActivity.
     */
    public void toReplyFollowComment(View view){
        JSONObject content = ((CollectFollowCommentListAdapter.ViewHolder) view.getTag()).Content;

        // A null Content means the comment has no article object; a long toast is shown and
        // nothing is opened.
        if (content == null) {
            Toast.makeText(this.getApplicationContext(), "该文章可能已不存在", Toast.LENGTH_LONG).show();
        } else {
            HashMap<String, Object> item = new HashMap<String, Object>();
            // The keys match the news rows built in getData, plus link, voteTopicId, channelId and
            // mediaPath. If any getString throws, the remaining puts are skipped, but the partly
            // filled map is still passed on below.
            try {
                item.put("uri", content.getString( "titleImg"));
                item.put("contentId", content.getString("contentId"));
                item.put("title", content.getString("title"));
                item.put("content", content.getString("description"));
                item.put("review", content.getString("comments"));

                item.put("url", content.getString("urlDynamic"));
                item.put("topicId", content.getString("topicId"));
                item.put("topicImg", content.getString("topicImg"));
                item.put("topicDesc", content.getString("topicDesc"));

                item.put("link", content.getString("link"));
                item.put("voteTopicId", content.getString("voteTopicId"));
                item.put("channelId", content.getString("channelId"));
                item.put("mediaPath", content.getString("mediaPath"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NewActivityUtil.goContentActivity(this, item);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set as content before initTab runs, because initTab finds tvTag1 to tvTag3
        // through the activity's findViewById, which only searches the content view.
        View collectLayout = LayoutInflater.from(this).inflate(R.layout.user_mycollect, null);
        setContentView(collectLayout);
        setTheme(THEME);
        mScreenWidth = BaseUtil.getWindowsWidth(this);


        // 初始化页卡名称

        initTab(collectLayout);
        // 初始化页卡
        initContent(collectLayout);
        // Runs after setContentView so the action bar's custom view and its title TextView can be
        // found.
        setActionBar();

    }


    /**
     * 关联前面三个顶部的TextView
     */
    private void initTab(View collectLayout) {
        tag1 = (TextView) findViewById(R.id.tvTag1);
        tag2 = (TextView) findViewById(R.id.tvTag2);
        tag3 = (TextView) findViewById(R.id.tvTag3);

        // Each call passes the tab being set up first and the other two after it, so a click on
        // any tab clears the other two; only index 0 starts selected.
        initTabTextView(tag1, tag2, tag3, 0);
        initTabTextView(tag2, tag1,tag3, 1);
        initTabTextView(tag3, tag1, tag2, 2);


    }

    /**
     *
     * @param tv1 点击后选中的TextView
     * @param tv2  要转换的TextView
     * @param tv3  要装换的TextView
     * @param index 当前的索引
     */
    private void initTabTextView(final TextView tv1, final TextView tv2, final TextView tv3, final int index) {
        tv1.setTextAppearance(MyCollectActivity.this, R.style.top_category_scroll_view_item_text);
        tv1.setGravity(Gravity.CENTER);
        tv1.setPadding(10, 30, 10, 30);
        tv1.setTextColor(getResources().getColorStateList(
                R.color.top_category_scroll_text_color_day));
        // Only index 0 starts selected; indexes 1 and 2 get the same unfocused background.
        if (index == 0) {
            tv1.setSelected(true);
            tv1.setBackgroundResource(R.drawable.tab_bottom_line);
        } else if (index == 1) {
            tv1.setSelected(false);
            tv1.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        } else if (index == 2) {
            tv1.setSelected(false);
            tv1.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        }

        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println(v.isSelected());
                // When this changes the page, the pager calls
                // MyOnPageChangeListener.onPageSelected, which runs selectTab and may start a
                // load; the flag updates below produce the same tab state as selectTab.
                vpViewPager.setCurrentItem(index);
                v.setSelected(true);
                v.setBackgroundResource(R.drawable.tab_bottom_line);
                tv2.setSelected(false);
                tv2.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
                tv3.setSelected(false);
                tv3.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            }
        });

    }


    /**
     * Loads page 0 with colType 1 and position 1, so the rows are appended to the still-empty news
     * adapter; getData reads only authId and colType from the map.
     */
    public void initFirstChannel(){
        HashMap map = new HashMap();
        map.put("authId", SettingUtility.getAuthId());
        map.put("colType", 1);

        getData(this.nlas.get(0),this.ptrlvs.get(0), this.progressBars.get(0), map, 1, 1);
    }
    /**
     * colType picks the URL and the row shape: 2 means the comments endpoint, the "comments" array
     * and comment rows, while any other value means the news endpoint, the "contents" array and
     * news rows. position 0 inserts at the front, 1 appends, and any other value adds nothing but
     * still notifies and ends the refresh.
     */
    protected void getData(final BaseAdapter nAdapter, final PullToRefreshListView mPtrlv, final ProgressBar progressBar, Map map, final int colType, final int position) {
        System.out.println("------查询我的收藏新闻 ------");
        // A new client is built for every call, so requests share no client state.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("authId", map.get("authId"));
        params.put("colType", map.get("colType"));
        params.put("colId", 1);
        params.put("colQuery", 1);
        params.put("pageIndex", 1);
        // colId, colQuery and paging are fixed, so every call asks for page 1 with a page size of
        // 100 whatever map holds.
        params.put("pageSize", 100);
        String url = myCollectNewsUrl;
        if (colType == 2) {
            url = myCollectTiesUrl;
        }
        // The Sign header is derived from params by CommonUtil.Sign, so it is computed only after
        // every params.put above.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                // Starts as an empty array: if the expected key is absent, the JSONException is
                // caught, the loop below runs zero times, and the list still finishes refreshing.
                JSONArray cs = new JSONArray();
                try {

                    if (colType == 2) {
                        cs = (JSONArray) response.get("comments");
                    } else {
                        cs = (JSONArray) response.get("contents");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
                // Each field reads the entry again with getJSONObject(i); a missing field throws,
                // leaving hm with only the keys put before it, and that partial row is still
                // added.
                for (int i = 0; i < cs.length(); i++) {

                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    try {
                        if (colType == 2) {
                            hm.put("commentId", cs.getJSONObject(i).getString("commentId"));
                            hm.put("contentId", cs.getJSONObject(i).getString("contentId"));
                            // createTime is read as a long and turned into display text by
                            // DateUtil.formatTimeAgo.
                            hm.put("publishdate", DateUtil.formatTimeAgo(cs.getJSONObject(i).getLong("createTime")));
                            hm.put("publishman", cs.getJSONObject(i).getString("commentUserName"));
                            hm.put("followcontent", cs.getJSONObject(i).getString("text"));
                            hm.put("follows", cs.getJSONObject(i).getString("follows"));
                            hm.put("contentTitle", cs.getJSONObject(i).getString("contentTitle"));
                            hm.put("userImg", cs.getJSONObject(i).getString("userImg"));
                            // The nested article object is stored whole as a JSONObject rather
                            // than being flattened into strings.
                            hm.put("content", cs.getJSONObject(i).getJSONObject("content"));


                        } else {
                            hm.put("uri", cs.getJSONObject(i).getString("titleImg"));
                            hm.put("contentId", cs.getJSONObject(i).getString("contentId"));
                            hm.put("title", cs.getJSONObject(i).getString("title"));
                            hm.put("content", cs.getJSONObject(i).getString("description"));
                            hm.put("review", cs.getJSONObject(i).getString("comments"));

                            hm.put("url", cs.getJSONObject(i).getString("urlDynamic"));
                            hm.put("topicId", cs.getJSONObject(i).getString("topicId"));
                            hm.put("topicImg", cs.getJSONObject(i).getString("topicImg"));
                            hm.put("topicDesc", cs.getJSONObject(i).getString("topicDesc"));
                            // pictures is kept as the raw JSONArray.
                            hm.put("pictures", cs.getJSONObject(i).getJSONArray("pictures"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret.add(hm);
                }

                // 0: 刷新，插入到最前；1: 加载更多，追加到最后
                if (position == 0) {
                    if (nAdapter instanceof CollectNewListAdapter) {
                        CollectNewListAdapter adapter = (CollectNewListAdapter) nAdapter;
                        adapter.add2First(ret);
                    } else if (nAdapter instanceof CollectFollowCommentListAdapter) {
                        CollectFollowCommentListAdapter adapter = (CollectFollowCommentListAdapter) nAdapter;
                        adapter.add2First(ret);
                    } else if (nAdapter instanceof CollectPictureListAdapter) {
                        CollectPictureListAdapter adapter = (CollectPictureListAdapter) nAdapter;
                        adapter.add2First(ret);
                    }
                } else if (position == 1) {
                    if (nAdapter instanceof CollectNewListAdapter) {
                        CollectNewListAdapter adapter = (CollectNewListAdapter) nAdapter;
                        adapter.add2Last(ret);
                    } else if (nAdapter instanceof CollectFollowCommentListAdapter) {
                        CollectFollowCommentListAdapter adapter = (CollectFollowCommentListAdapter) nAdapter;
                        adapter.add2Last(ret);
                    } else if (nAdapter instanceof CollectPictureListAdapter) {
                        CollectPictureListAdapter adapter = (CollectPictureListAdapter) nAdapter;
                        adapter.add2Last(ret);
                    }

                }
                // Notifies even when ret is empty, then resets the pull-to-refresh state and hides
                // the page's loading bar.
                nAdapter.notifyDataSetChanged();
                mPtrlv.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Nothing is added to the adapter on failure, so the page stays empty and
                // onPageSelected will request it again the next time it is shown.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mPtrlv.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Results from started activities are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Mode DISABLED turns off the library's pull gestures, so while the mode stays DISABLED the
     * listener below is registered but user pulls do not trigger it.
     */
    public void initPullToRefreshListView(PullToRefreshListView ptrlv, BaseAdapter adapter, int colType) {

        ptrlv.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrlv.setOnRefreshListener(new MyOnRefreshListener2(ptrlv, adapter, colType));
        ptrlv.setAdapter(adapter);
    }

    /**
     * Binds one page's list, adapter and colType so a refresh can rebuild that page's request.
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

        private PullToRefreshListView mPtflv;
        private BaseAdapter adapter;
        private int colType;

        public MyOnRefreshListener2(PullToRefreshListView ptflv, BaseAdapter adapter, int colType) {
            this.mPtflv = ptflv;
            this.adapter = adapter;
            this.colType = colType;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The last-updated label shows the current date and time in abbreviated form.
            String label = DateUtils.formatDateTime(MyCollectActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            HashMap map = new HashMap();
            map.put("authId", SettingUtility.getAuthId());
            map.put("colType", colType);

            // The adapter class picks the page's progress bar and colType, and position 0 makes
            // getData put the new rows at the front.
            if (adapter instanceof CollectNewListAdapter) {
                CollectNewListAdapter adap = (CollectNewListAdapter) adapter;
                map.put("afterId", adap.getNews().size() == 0 ? 0 : adap.getNews().get(0).get("contentId"));
                getData(adap, mPtflv, progressBars.get(0), map, 1, 0);
            } else if (adapter instanceof CollectFollowCommentListAdapter) {
                CollectFollowCommentListAdapter adap = (CollectFollowCommentListAdapter) adapter;
                map.put("afterId", adap.getNews().size() == 0 ? 0 : adap.getNews().get(0).get("contentId"));
                getData(adapter, mPtflv, progressBars.get(1), map, 2, 0);
            } else if (adapter instanceof PictureListAdapter) {
                CollectPictureListAdapter adap = (CollectPictureListAdapter) adapter;
                map.put("afterId", adap.getNews().size() == 0 ? 0 : adap.getNews().get(0).get("contentId"));
                getData(adapter, mPtflv, progressBars.get(2), map, 3, 0);
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            HashMap map = new HashMap();
            map.put("authId", SettingUtility.getAuthId());
            map.put("colType", 1);

        }

    }

    /**
     * The pages are a fixed list of views; instantiateItem adds a view to the container and
     * returns the view itself as the page key, which is why isViewFromObject compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {

        private List<View> views;

        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the same view object that instantiateItem added, so the list keeps it and a
         * later instantiateItem re-adds it without inflating again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        /**
         * Lets initContent read the pages back by index without going through the pager's
         * container.
         */
        public View getItemAtPosition(int position) {
            return views.get(position);
        }

    }

    /**
     * Holds the per-page lists from initContent and one fixed position, which is passed to getData
     * for every page.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private List<BaseAdapter> nlas;
        private List<PullToRefreshListView> ptrlvs;
        private List<Map> maps;
        private int position;

        public MyOnPageChangeListener(List<BaseAdapter> nlas, List<PullToRefreshListView> ptrlvs, List<Map> maps, int position) {
            this.nlas = nlas;
            this.ptrlvs = ptrlvs;
            this.maps = maps;
            this.position = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Syncs the tabs, then loads a page only while its adapter is empty. Example: the first
         * swipe to index 1 finds the comment adapter empty and calls getData with colType 2 and
         * position 1, so comment rows are appended; swiping back to a page 0 that has rows fetches
         * nothing.
         */
        @Override
        public void onPageSelected(int index) {
            selectTab(index);
            BaseAdapter nAdapter = nlas.get(index);
            if (nAdapter instanceof CollectNewListAdapter) {
                CollectNewListAdapter adapter = (CollectNewListAdapter) nAdapter;
                if (adapter.getNews().size() == 0) {
                    getData(adapter, ptrlvs.get(index), progressBars.get(index), maps.get(index), 1, position);
                }
            } else if (nAdapter instanceof CollectFollowCommentListAdapter) {
                CollectFollowCommentListAdapter adapter = (CollectFollowCommentListAdapter) nAdapter;
                if (adapter.getNews().size() == 0) {
                    getData(adapter, ptrlvs.get(index), progressBars.get(index), maps.get(index), 2, position);
                }
            } else if (nAdapter instanceof CollectPictureListAdapter) {
                CollectPictureListAdapter adapter = (CollectPictureListAdapter) nAdapter;
                if (adapter.getNews().size() == 0) {
                    // colType 3 is not 2, so getData uses the news URL and the "contents" array
                    // for this page.
                    getData(adapter, ptrlvs.get(index), progressBars.get(index), maps.get(index), 3, position);
                }
            }
        }

    }

    /**
     * Moves the pager to index and marks that tab selected with the focused underline while
     * clearing the other two; an index outside 0 to 2 only moves the pager.
     */
    private void selectTab(int index) {
        vpViewPager.setCurrentItem(index);
        if (index == 0) {
            tag1.setSelected(true);
            tag1.setBackgroundResource(R.drawable.tab_bottom_line);
            tag2.setSelected(false);
            tag2.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            tag3.setSelected(false);
            tag3.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        } else if (index == 1) {
            tag2.setSelected(true);
            tag2.setBackgroundResource(R.drawable.tab_bottom_line);
            tag1.setSelected(false);
            tag1.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            tag3.setSelected(false);
            tag3.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        } else if (index == 2) {
            tag3.setSelected(true);
            tag3.setBackgroundResource(R.drawable.tab_bottom_line);
            tag1.setSelected(false);
            tag1.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            tag2.setSelected(false);
            tag2.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        }

    }

    /**
     * Order matters: the pager adapter must be set before pages are read back through it, and
     * initFirstChannel runs last because it reads entry 0 of nlas, ptrlvs and progressBars.
     */
    private void initContent(View collectLayout) {


        // 将要分页显示的View装入数组中
        layoutViews = new ArrayList<View>();
        for (int i = 0; i < tabsize; i++) {
            View viewItme = null;
            // Page 0 uses head_lines, page 1 collect_followcomment_inframe_pullrefreshview and
            // page 2 pic_lines.
            if (i == 0) {
                viewItme = LayoutInflater.from(this).inflate(R.layout.head_lines, null);
            } else if (i == 1) {
                viewItme = LayoutInflater.from(this).inflate(R.layout.collect_followcomment_inframe_pullrefreshview, null);
            } else if (i == 2) {
                viewItme = LayoutInflater.from(this).inflate(R.layout.pic_lines, null);
            }
            layoutViews.add(viewItme);
        }

        // 设置ViewPager适配器
        vpViewPager = (ViewPager) collectLayout.findViewById(R.id.vpViewPager1);
        vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));

        MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager.getAdapter();
        views = new ArrayList<View>();
        ptrlvs = new ArrayList<PullToRefreshListView>();
        progressBars = new ArrayList<ProgressBar>();
        nlas = new ArrayList<BaseAdapter>();
        maps = new ArrayList<Map>();
        for (int i = 0; i < tabsize; i++) {
            views.add(myPagerAdapter.getItemAtPosition(i));
            if (i == 0) {
                // Pages 0 and 2 both use the id ptrlvHeadLineNews, but each lookup searches only
                // its own page view, so they resolve to different lists.
                ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvHeadLineNews));
                nlas.add(new CollectNewListAdapter(this, new LinkedList<HashMap<String, Object>>()));
            } else if (i == 1) {
                ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvfollow));
                nlas.add(new CollectFollowCommentListAdapter(this, new LinkedList<HashMap<String, Object>>()));
            } else if (i == 2) {
                ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvHeadLineNews));
                nlas.add(new CollectPictureListAdapter(this, new LinkedList<HashMap<String, Object>>()));
            }

            // Every page layout must contain a view with id progress; it is looked up inside each
            // page's own view.
            progressBars.add((ProgressBar) views.get(i).findViewById(R.id.progress));

            HashMap map = new HashMap();
            map.put("authId", SettingUtility.getAuthId());
            // colType follows the page index plus one: page 0 gives 1, page 1 gives 2, page 2
            // gives 3.
            map.put("colType", i + 1);
            maps.add(map);
            initPullToRefreshListView(ptrlvs.get(i), nlas.get(i), i + 1);

        }

        // Position 1 makes every lazy page load append to its empty adapter.
        vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener(nlas, ptrlvs, maps, 1));
        // 初始化第一个频道
        initFirstChannel();
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this activity.
     */
    public List<PullToRefreshListView> getPtrlvs() {
        return ptrlvs;
    }

    public List<BaseAdapter> getNlas() {
        return nlas;
    }

    /**
     * Sets the red background and shows the back logo as the home button; the built-in title is
     * cleared and the custom view's actionBarTitle carries the text. The custom view must be
     * installed before findViewById can reach actionBarTitle.
     */
    private void setActionBar() {
        getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.action_bar_red));

        getSupportActionBar().setLogo(R.drawable.go_back_normal);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");

        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        ((TextView)findViewById(R.id.actionBarTitle)).setText("收藏");

    }

    /**
     * The home logo goes through onBackPressed so it gets the same slide animation; any other item
     * returns false, leaving it unhandled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println(item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    /**
     * The slide animations are set right after the base class handles back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);

    }

}

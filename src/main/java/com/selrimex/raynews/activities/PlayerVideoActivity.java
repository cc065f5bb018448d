/*
 * Plays one video, passed in through Intent extras, on a SurfaceView through a PlayerVideo helper.
 * The user gets play/pause, seeking and a fullscreen toggle, and the controls hide themselves
 * after about five seconds with no touch. Below the player, a two-page ViewPager with tab labels
 * shows recommended videos (page 0) and comments on this content (page 1). Each page is a
 * pull-to-refresh list that pages through the server with afterId/beforeId keys taken from its
 * first or last loaded item. A comment box posts a signed request, and a share label opens a
 * social share panel. A daemon CountTimeThread posts hide messages through a weakly held Handler
 * to the UI thread, and onDestroy interrupts it.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.DateUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.FollowCommentListAdapter;
import com.selrimex.raynews.adapter.RecommendVideoListAdapter;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.support.PlayerVideo;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;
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

public class PlayerVideoActivity extends GestureSherlockActivity {

    public static final String TAG = "PlayerVideoActivity";
    /**
     * Built in onCreate from the surface, seek bar, progress bar and media path. ClickEvent,
     * SeekBarChangeEvent and the back and home handlers all act on this instance.
     */
    private PlayerVideo player;
    /**
     * Read from the "url" extra and used for sharing: it becomes the target link and is appended
     * to the share text.
     */
    private String url;
    private String title;
    /**
     * Identifies this item on the server. It is sent both when loading its comments and when
     * posting a new comment.
     */
    private String contentId;
    private String channelId;
    private ProgressBar progress;
    private ProgressBar listProgress;

    private FrameLayout video_player;

    private SurfaceView surfaceView;
    private SeekBar skbProgress;
    private Button btnPlayUrl;
    private Button expand;
    private Button addComment;
    /**
     * Read from the "mediaPath" extra and handed to PlayerVideo as the media to play.
     */
    private String mediaPath;

    /**
     * These three rows are hidden in landscape or fullscreen and shown in portrait. viewPager here
     * is a LinearLayout container, not the ViewPager held in vpViewPager.
     */
    private LinearLayout tag;
    private LinearLayout viewPager;
    private LinearLayout comment_layout;

    /**
     * Starts true, so the first tap on btnPlayUrl pauses. ClickEvent flips it on each tap and
     * swaps the button icon to match.
     */
    private Boolean isPlay = true;
    /**
     * Flipped by the expand button and fed to setFullScreen. onBackPressed in landscape sets it
     * back to false to leave fullscreen.
     */
    private Boolean isFull = false;
    private LinearLayout mControllButtonLayout;

    private TextView tj;
    private TextView gt;
    private TextView tvShare;
    private EditText et_content;


    private ViewPager vpViewPager = null;

    private View videoLayoutViews = null;
    private View followLayoutViews = null;

    /**
     * The pre-inflated page views in page order. They are handed to MyPagerAdapter, which adds and
     * removes these same objects.
     */
    private List<View> layoutViews = null;

    /**
     * Filled from MyPagerAdapter.getItemAtPosition, so it holds the same View objects as
     * layoutViews, in the same order.
     */
    private List<View> views = null;

    private FollowCommentListAdapter fcla = null;
    private RecommendVideoListAdapter rvla = null;

    /**
     * nlas, ptrlvs and maps are parallel lists indexed by page. Index 0 belongs to recommended
     * videos and index 1 to comments, and each list gets exactly tabsize entries in initContent.
     */
    private List<BaseAdapter> nlas = null;
    private List<PullToRefreshListView> ptrlvs = null;
    private List<Map> maps = null;

    /**
     * The three endpoints are resolved through CommonUtil.serverUrl once, when the activity object
     * is constructed.
     */
    private String getRecommendContents = CommonUtil.serverUrl("/rn/content/getRecommendContents");
    private String getFollowsUrl = CommonUtil.serverUrl("/rn/comment/getComments");
    private String addcommentUrl = CommonUtil.serverUrl("/rn/comment/create");

    /**
     * The page count. initContent treats index 0 as the video list and every other index as the
     * comment list, and the tab bar has exactly two labels, so this value and those branches have
     * to change together.
     */
    private int tabsize = 2;

    /**
     * Created during field initialisation on the thread that builds the activity. A no-argument
     * Handler binds to that thread's Looper, so hide messages sent from CountTimeThread run on the
     * UI thread.
     */
    private MainHandler mHandler = new MainHandler(this);

    /**
     * Started at the end of onCreate and interrupted in onDestroy. onTouchEvent calls reset on it,
     * so it must exist before any touch reaches the activity.
     */
    private CountTimeThread mCountTimeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("进入视频详情");
        setContentView(R.layout.activity_player_video);

        /** 获得控件对象 */
        Intent intent = getIntent();
        // getStringExtra returns null for any extra that is absent, so every one of these fields
        // may be null if the caller left it out.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        contentId = intent.getStringExtra("contentId");
        channelId = intent.getStringExtra("channelId");
        mediaPath = intent.getStringExtra("mediaPath");

        video_player = (FrameLayout) findViewById(R.id.video_player);

        progress = (ProgressBar) findViewById(R.id.progress);
        // Visible from the start. The same bar is passed to PlayerVideo below and exposed through
        // getProgress.
        progress.setVisibility(View.VISIBLE);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        mControllButtonLayout = (LinearLayout) findViewById(R.id.mControllButtonLayout);

        btnPlayUrl = (Button) findViewById(R.id.btnPlayUrl);
        btnPlayUrl.setOnClickListener(new ClickEvent());
        expand = (Button) findViewById(R.id.expand);
        expand.setOnClickListener(new ClickEvent());
        skbProgress = (SeekBar) findViewById(R.id.skbProgress);
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // Has to come after surfaceView, skbProgress and progress are looked up, because
        // PlayerVideo receives all three.
        player = new PlayerVideo(surfaceView, skbProgress, progress, mediaPath);

        tag = (LinearLayout) findViewById(R.id.tag);
        viewPager = (LinearLayout) findViewById(R.id.viewPager);
        // The setup order matters. initComment assigns comment_layout, which onResume and
        // setFullScreen use. initTab assigns tj and gt, which selectTab uses once initContent
        // hooks up the page listener.
        setActionBar();
        initTab();
        initComment();
        initShare();
        initContent();

        // Started last, so the five-second hide countdown begins once the layout is in place.
        startCountTimeThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled here. Each press restarts the hide countdown. If the
        // controls were hidden, the press just shows them and is consumed; if they were already
        // visible, the event passes on to GestureSherlockActivity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mCountTimeThread.reset();
            boolean visible = mControllButtonLayout.getVisibility() == View.VISIBLE;
            if (!visible) {
                mControllButtonLayout.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void startCountTimeThread() {
        // Five seconds of visibility. Because run polls once per second, the hide message actually
        // goes out between five and six seconds after the last reset.
        mCountTimeThread = new CountTimeThread(5);
        mCountTimeThread.start();
    }

    /**
     * Background countdown for the control bar. It re-reads startVisibleTime every second, so a
     * reset from onTouchEvent pushes the deadline out. After each hide it restarts its own timer,
     * so it keeps sending hide messages roughly every six seconds, and hide ignores them while the
     * bar is already gone.
     */
    private class CountTimeThread extends Thread {
        private final long maxVisibleTime;
        private long startVisibleTime;

        //在second秒后隐藏控制条
        public CountTimeThread(int second) {
            // The seconds are converted to milliseconds, for example 5 becomes 5000, to compare
            // with System.currentTimeMillis.
            this.maxVisibleTime = second * 1000;
            setDaemon(true); //后台调度
        }

        /**
         * Called from the UI thread on every touch-down. It just moves the start of the visible
         * window to now.
         */
        public synchronized void reset() {
            startVisibleTime = System.currentTimeMillis();
        }

        public void run() {
            startVisibleTime = System.currentTimeMillis();
            for (; ; ) {
                // Uses a strict comparison. With a reset at t=0, the check at about 5000 ms fails
                // and the one at about 6000 ms passes, which sends the hide message.
                if (startVisibleTime + maxVisibleTime < System.currentTimeMillis()) {
                    mHandler.sendHideControllMessage();
                    startVisibleTime = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // onDestroy interrupts the thread. That wakes this sleep and ends the loop, so
                    // the thread stops with the page.
                    return; //页面销毁时结束
                }
            }
        }
    }


    /**
     * Runs on the UI thread through MainHandler. It only changes visibility when the bar is
     * showing, so repeated hide messages do nothing.
     */
    private void hide() {
        Log.d(TAG, "receive hide message.");
        boolean visible = mControllButtonLayout.getVisibility() == View.VISIBLE;
        if (visible) {
            Log.d(TAG, "control button is visible, so hide it.");
            mControllButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static, and holding the activity only through a WeakReference, so queued messages do not
     * keep a destroyed activity reachable. When the reference is cleared, messages are dropped.
     */
    private static class MainHandler extends Handler {
        private final int MSG_HIDE = 1;
        private WeakReference<PlayerVideoActivity> weakRef;

        public MainHandler(PlayerVideoActivity activity) {
            weakRef = new WeakReference<PlayerVideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerVideoActivity activity = weakRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_HIDE:
                        activity.hide();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

        public void sendHideControllMessage() {
            Log.d(TAG, "send hide message");
            // Called from CountTimeThread. obtainMessage plus sendToTarget queues the message on
            // this handler's Looper, so the view change runs on the UI thread.
            obtainMessage(MSG_HIDE).sendToTarget();
        }
    }


    /**
     * true requests landscape and hides the tab, pager and comment rows; false requests portrait
     * and shows them again. Both branches set video_player and surfaceView to fill their parent,
     * so the larger picture comes only from the hidden siblings and the rotation. The casts need
     * video_player to sit in a LinearLayout and surfaceView in a FrameLayout.
     */
    public void setFullScreen(boolean isFull) {
        if (isFull) {
            Log.v("FullScreen", "-----------Set full screen SCREEN_ORIENTATION_LANDSCAPE------------");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            tag.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            comment_layout.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) video_player.getLayoutParams();
            linearParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            linearParams.height = FrameLayout.LayoutParams.FILL_PARENT;
            video_player.setLayoutParams(linearParams);

            FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            viewParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            viewParams.height = FrameLayout.LayoutParams.FILL_PARENT;
            surfaceView.setLayoutParams(viewParams);
        } else {
            Log.v("FullScreen", "-----------Set small screen SCREEN_ORIENTATION_PORTRAIT------------");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            tag.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            comment_layout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) video_player.getLayoutParams();
            linearParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            linearParams.height = FrameLayout.LayoutParams.FILL_PARENT;
            video_player.setLayoutParams(linearParams);

            FrameLayout.LayoutParams viewLinearParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            viewLinearParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            viewLinearParams.height = FrameLayout.LayoutParams.FILL_PARENT;
            surfaceView.setLayoutParams(viewLinearParams);
        }
    }

    /**
     * The pivot is the view's width and height in its own coordinates, that is, its bottom-right
     * corner. Callers pass turn 1 or 2, and both give a 0 to 90 degree turn over 3000 ms.
     * setFillAfter keeps the view rotated when the animation ends.
     */
    public void showAnimation(View mView, int turn) {
        RotateAnimation rotateAnimation = null;
        float centerX = mView.getWidth();
        float centerY = mView.getHeight();
        if (1 == turn) {
            rotateAnimation = new RotateAnimation(0, 90, centerX, centerY);
        } else if (2 == turn) {
            rotateAnimation = new RotateAnimation(0, 90, centerX, centerY);
        }
        rotateAnimation.setDuration(3000);
        rotateAnimation.setFillAfter(true);
        mView.startAnimation(rotateAnimation);  //开始动画
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only delegates to the superclass. The layout for each orientation is applied in
        // setFullScreen and onResume.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Decides by the requested orientation, not the sensor, and applies the same visibility
        // and size rules as setFullScreen without asking for a new orientation. Returning to the
        // page in portrait therefore brings back the comment bar that addComment hid.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//竖屏
            System.out.println("-----------竖屏-----------");
            tag.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            comment_layout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) video_player.getLayoutParams();
            linearParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            linearParams.height = FrameLayout.LayoutParams.FILL_PARENT;
            video_player.setLayoutParams(linearParams);

            FrameLayout.LayoutParams viewLinearParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            viewLinearParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            viewLinearParams.height = FrameLayout.LayoutParams.FILL_PARENT;
            surfaceView.setLayoutParams(viewLinearParams);
        } else {//是横屏的时候
            System.out.println("-----------横屏-----------");
            tag.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            comment_layout.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) video_player.getLayoutParams();
            linearParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            linearParams.height = FrameLayout.LayoutParams.FILL_PARENT;
            video_player.setLayoutParams(linearParams);

            FrameLayout.LayoutParams viewParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            viewParams.width = LinearLayout.LayoutParams.FILL_PARENT;
            viewParams.height = FrameLayout.LayoutParams.FILL_PARENT;
            surfaceView.setLayoutParams(viewParams);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends CountTimeThread's sleep so the thread returns, and then lets the activity tear
        // down.
        mCountTimeThread.interrupt();
        super.onDestroy();
    }

    /**
     * 初始化Tab标签
     */
    private void initTab() {
        // Each label gets the other as its partner. tj starts as the selected tab for page 0, and
        // gt is tied to page 1.
        tj = (TextView) findViewById(R.id.player_tj);
        gt = (TextView) findViewById(R.id.player_title);
        initTabTextView(tj, gt, 0);
        initTabTextView(gt, tj, 1);
    }


    /**
     * 初始化Tab标签中的diff选项卡
     *
     * @param tv1   tv1
     * @param tv2   tv2
     * @param index index
     */
    private void initTabTextView(final TextView tv1, final TextView tv2, final int index) {
        // Styles one tab label and wires its click. Only index 0 starts selected with the focused
        // underline, only index 1 starts unselected with the unfocused one, and any other index
        // gets neither.
        tv1.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
        tv1.setGravity(Gravity.CENTER);
        // Padding values are in pixels, not dp.
        tv1.setPadding(10, 30, 10, 30);
        tv1.setTextColor(getResources().getColorStateList(
                R.color.top_category_scroll_text_color_day));
        if (index == 0) tv1.setSelected(true);
        if (index == 0) tv1.setBackgroundResource(R.drawable.tab_bottom_line);
        else if (index == 1) tv1.setSelected(false);
        if (index == 1)
            tv1.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        tv1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println(v.isSelected());
                // Moving the pager also fires MyOnPageChangeListener.onPageSelected, which calls
                // selectTab. That applies the same selection styling as the lines below, so both
                // paths agree.
                vpViewPager.setCurrentItem(index);
                v.setSelected(true);
                v.setBackgroundResource(R.drawable.tab_bottom_line);
                tv2.setSelected(false);
                tv2.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            }
        });
    }

    private void initComment() {
        comment_layout = (LinearLayout) findViewById(R.id.comment_layout);
        et_content = (EditText) findViewById(R.id.followcomment_id_content);
        addComment = (Button) findViewById(R.id.addComment);
        addComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delegates to addComment, which checks login first and may open the login screen
                // instead of posting.
                addComment();
            }
        });
    }

    private void initShare() {
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares the title and URL read from the Intent in onCreate.
                showShare(title, url);
            }
        });
    }


    /**
     * 初始化下方内容页
     */
    private void initContent() {

        // Page 0 inflates the recommended-video list layout and page 1 the comment pull-to-refresh
        // layout. Both are inflated without a parent so the ViewPager can attach them later.
        layoutViews = new ArrayList<View>();
        for (int i = 0; i < tabsize; i++) {
            View itemView = null;
            if (i == 0) {
                itemView = LayoutInflater.from(this).inflate(R.layout.video_detail_list, null);
            } else {
                itemView = LayoutInflater.from(this).inflate(
                        R.layout.followcomment_inframe_pullrefreshview, null);
            }
            layoutViews.add(itemView);
        }

        vpViewPager = (ViewPager) findViewById(R.id.vpViewPager1);
        vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));
        // Read back from the pager so initContent can reach the same page views through
        // getItemAtPosition.
        MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager.getAdapter();

        ptrlvs = new ArrayList<PullToRefreshListView>();
        progresss = new ArrayList<ProgressBar>();
        nlas = new ArrayList<BaseAdapter>();
        maps = new ArrayList<Map>();
        views = new ArrayList<View>();

        for (int i = 0; i < tabsize; i++) {

            views.add(myPagerAdapter.getItemAtPosition(i));
            if (i == 0) {
                // Each layout uses a different list id, so the lookup has to match the layout
                // inflated for that index.
                ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvHeadLineNews));
                nlas.add(new RecommendVideoListAdapter(this, new LinkedList<HashMap<String, Object>>()));
            } else {
                ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvfollow));
                nlas.add(new FollowCommentListAdapter(this, new LinkedList<HashMap<String, Object>>()));
            }

            // Each page gets its starting query: channelId is 49 + i, so 49 for page 0 and 50 for
            // page 1, with both cursors at 0. The channelId string also goes to the refresh
            // listener, though comment queries send contentId instead.
            Map para = new HashMap();
            para.put("channelId", 49 + i);
            para.put("afterId", 0);
            para.put("beforeId", 0);
            maps.add(para);
            initPullToRefreshListView(ptrlvs.get(i), nlas.get(i), String.valueOf(para.get("channelId")));
        }

        // The fixed position 1 means the first visit to a page appends its results to the empty
        // list.
        vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener(nlas, ptrlvs, maps, 1));
        // onPageSelected does not fire for the page that starts out visible, so page 0 is loaded
        // here directly.
        initFirstChannel();
    }

    public void initFirstChannel() {
        HashMap map = new HashMap();
        map.put("channelId", 49);
        map.put("afterId", 0);
        map.put("beforeId", 0);
        // nlas.get(0) has static type BaseAdapter, so this calls the BaseAdapter overload. That
        // overload sees a RecommendVideoListAdapter and forwards to the video query with position
        // 1, which appends.
        getData(nlas.get(0), ptrlvs.get(0), map, 1);
    }

    /**
     * 初始化单个PullToRefreshListView
     *
     * @param rtflv     the ptr
     * @param adapter   the adapter
     * @param channelId 频道
     */
    public void initPullToRefreshListView(final PullToRefreshListView rtflv, final BaseAdapter adapter, String channelId) {
        // BOTH lets pull-down and pull-up each reach MyOnRefreshListener2, which builds the cursor
        // for that direction.
        rtflv.setMode(PullToRefreshBase.Mode.BOTH);
        rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter, channelId));
        rtflv.setAdapter(adapter);
    }


    private List<ProgressBar> progresss;

    /**
     * 查询推荐视频内容
     *
     * @param adapter  the adapter
     * @param mPtrlv   the ptr
     * @param map      查询参数
     * @param position 0:下拉时候调用 1：上拉时候调用
     */
    protected void getData(final RecommendVideoListAdapter adapter, final PullToRefreshListView mPtrlv, Map map, final int position) {
        // Fetches recommended videos. pageIndex is always "1" and pageSize "10"; paging comes from
        // the afterId/beforeId values in map. position 0 prepends the results and any other value
        // appends them. The refresh indicator is completed on every handled response, including
        // failures.
        System.out.println("------查询推荐视频内容 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // 0表示刷新，1表示加载更多
        params.put("channelId", map.get("channelId"));
        params.put("pageIndex", "1");
        params.put("beforeId", map.get("beforeId"));
        params.put("afterId", map.get("afterId"));
        params.put("pageSize", "10");
        // The header is computed from params, so it is added only after every parameter has been
        // put.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(getRecommendContents, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        System.out.println(response.toString());
                        // If "contents" is missing, the JSONException is caught and this empty
                        // array stays. Nothing is added, but the list still finishes refreshing.
                        JSONArray array = new JSONArray();
                        try {
                            array = (JSONArray) response.get("contents");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, Object> hm = new HashMap<String, Object>();

                            // If a key is missing, filling stops at that key, but the partly
                            // filled map is still added to ret.
                            try {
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

                        // Pull-down passes 0, so newer items go on top. Pull-up and the first load
                        // pass 1, so items are appended.
                        if (position == 0) {
                            adapter.add2First(ret);
                        } else {

                            adapter.add2Last(ret);
                        }
                        adapter.notifyDataSetChanged();
                        mPtrlv.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                        // A top-level JSON array carries no usable list here. The only effect is
                        // to stop the refresh spinner.
                        mPtrlv.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Completing the refresh on failure keeps the pull indicator from spinning
                        // forever.
                        mPtrlv.onRefreshComplete();
                    }

                }
        );
    }


    /**
     * 查询列表数据，推荐视频交给上面的方法，其余查询跟贴
     *
     * @param nAdapter the adapter
     * @param mPtrlv   the ptr
     * @param map      查询参数
     * @param position 0:下拉时候调用 1：上拉时候调用
     */
    protected void getData(final BaseAdapter nAdapter, final PullToRefreshListView mPtrlv, Map map, final int position) {
        // Dispatches by the adapter's runtime type. A video adapter goes to the overload above;
        // anything else is treated as the comment list for this contentId, with entityType "1". As
        // in the video query, the page is fixed at 1 with 10 per page, and the cursors come from
        // map.
        if (nAdapter instanceof RecommendVideoListAdapter) {
            RecommendVideoListAdapter adapter = (RecommendVideoListAdapter) nAdapter;
            getData(adapter, mPtrlv, map, position);
        } else {
            System.out.println("------查询跟贴的数据 ------");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // 0表示刷新，1表示加载更多
            params.put("contentId", contentId);
            params.put("pageIndex", "1");
            params.put("entityType", "1");
            params.put("beforeId", map.get("beforeId"));
            params.put("afterId", map.get("afterId"));
            params.put("pageSize", "10");
            client.addHeader("Sign", CommonUtil.Sign(params));
            client.post(getFollowsUrl, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            System.out.println(response.toString());
                            JSONArray array = new JSONArray();
                            try {
                                array = (JSONArray) response.get("comments");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, Object> hm = new HashMap<String, Object>();

                                try {
                                    // createTime is read as a long and turned into display text by
                                    // DateUtil.formatTimeAgo before it is stored.
                                    hm.put("publishdate", DateUtil.formatTimeAgo(array.getJSONObject(i).getLong("createTime")));
                                    hm.put("publishman", array.getJSONObject(i).getString("commentUserName"));
                                    hm.put("followcontent", array.getJSONObject(i).getString("text"));
                                    hm.put("follows", array.getJSONObject(i).getString("follows"));
                                    hm.put("commentId", array.getJSONObject(i).getString("commentId"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ret.add(hm);
                            }

                            // position 0 (pull-down) puts the fetched comments first; any other
                            // value puts them last, on whichever adapter type matches.
                            if (position == 0) {
                                if (nAdapter instanceof RecommendVideoListAdapter) {
                                    RecommendVideoListAdapter adapter = (RecommendVideoListAdapter) nAdapter;
                                    adapter.add2First(ret);
                                } else if (nAdapter instanceof FollowCommentListAdapter) {
                                    FollowCommentListAdapter adapter = (FollowCommentListAdapter) nAdapter;
                                    adapter.add2First(ret);
                                }
                            } else {
                                if (nAdapter instanceof RecommendVideoListAdapter) {
                                    RecommendVideoListAdapter adapter = (RecommendVideoListAdapter) nAdapter;
                                    adapter.add2Last(ret);
                                } else if (nAdapter instanceof FollowCommentListAdapter) {
                                    FollowCommentListAdapter adapter = (FollowCommentListAdapter) nAdapter;
                                    adapter.add2Last(ret);
                                }
                            }
                            nAdapter.notifyDataSetChanged();
                            mPtrlv.onRefreshComplete();
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            // Stops the refresh indicator even when the request fails.
                            mPtrlv.onRefreshComplete();
                        }

                    }
            );
        }
    }

    /**
     * @param index
     */
    private void selectTab(int index) {
        // Called from onPageSelected. It moves the pager and swaps selection and underline between
        // tj and gt; any index other than 0 or 1 changes nothing.
        if (index == 0) {
            vpViewPager.setCurrentItem(index);
            tj.setSelected(true);
            tj.setBackgroundResource(R.drawable.tab_bottom_line);
            gt.setSelected(false);
            gt.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        } else if (index == 1) {
            vpViewPager.setCurrentItem(index);
            gt.setSelected(true);
            gt.setBackgroundResource(R.drawable.tab_bottom_line);
            tj.setSelected(false);
            tj.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
        }
    }


    /**
     * 设置ActionBar格式
     */
    private void setActionBar() {
        // Clears the title, uses the go-back image as the home logo, and turns on the custom share
        // view in the action bar.
        setTheme(R.style.Theme_Sherlock_Light);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(
                getBaseContext().getResources().getDrawable(R.drawable.action_bar_image));
        getSupportActionBar().setLogo(R.drawable.go_back_normal);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        //显示自定义view
        getSupportActionBar().setCustomView(R.layout.action_bar_share_image);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }


    /**
     * ActionBar 监听
     *
     * @param item the item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Stops playback before leaving. onBackPressed then applies its own rules, and
                // finish ends the activity.
                player.stop();
                onBackPressed();
                finish();
                return true;
            default:
                // Returning false leaves items other than home to other handlers.
                return false;
        }

    }

    /**
     * 后退事件接管
     * 横屏全屏状态转小屏
     * 当前组件与首页组件名相同时打开首页，否则退回上一页
     */
    @Override
    public void onBackPressed() {
        // In landscape, back only leaves fullscreen, and only when isFull is set; the activity
        // stays either way. In portrait it leaves the page.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (isFull) {
                isFull = false;
                setFullScreen(isFull);
            }
        } else {
            // If this activity's component name string matches the one AppApplication reports,
            // back opens BaseActivity instead of returning to the previous screen.
            if (getComponentName().toString().equals(AppApplication.getBaseActivityComponentName(this))) {
                Intent intent = new Intent();
                intent.setClass(this, BaseActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Playback is stopped before the normal back action so the video does not keep
                // playing after the page closes.
                player.stop();
                super.onBackPressed();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    public void toReplyFollowComment(View view) {


    }


    /**
     * Serves a fixed list of pre-inflated views. instantiateItem adds the view at that position
     * and returns the view itself as its key, which is why isViewFromObject compares by identity.
     * destroyItem detaches the view but keeps it in the list, so a page keeps its loaded rows when
     * it comes back.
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

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position));
            return views.get(position);
        }

        public View getItemAtPosition(int position) {
            return views.get(position);
        }

    }


    /**
     * 监听ViewPager滑动情况
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private List<BaseAdapter> nlas = null;
        private List<PullToRefreshListView> ptrlvs = null;
        private List<Map> maps = null;
        /**
         * Fixed at construction, and 1 when built from initContent. It is passed as getData's
         * position, so lazy loads on page change always append.
         */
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
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void toReplyFollowComment(View view) {


        }

        @Override
        public void onPageSelected(int index) {
            // Syncs the tab labels first, so swiping and tapping leave the same tab styling.
            selectTab(index);
            // Loads a page only while its adapter is empty, so the first visit to the comment page
            // fetches data and later visits rely on pull-to-refresh. The video branch calls the
            // typed overload directly; the comment branch goes through the BaseAdapter overload.
            BaseAdapter nAdapter = nlas.get(index);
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

    }

    /**
     * 下拉刷新和上啦刷新动作事件监听器
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
        /**
         * One listener per list, holding that list's adapter and the channelId string from
         * initContent, "49" or "50".
         */
        private PullToRefreshListView ptflv;
        private BaseAdapter adapter;
        private String channelId = "";

        public MyOnRefreshListener2(PullToRefreshListView ptf, BaseAdapter adapter, String channelId) {
            this.ptflv = ptf;
            this.adapter = adapter;
            this.channelId = channelId;

        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The pull-down header shows the current date and time, abbreviated, as the
            // last-updated label.
            String label = DateUtils.formatDateTime(getBaseContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // Pull-down asks for newer items: beforeId is 0, and afterId is the id of the first
            // row, or 0 when the list is empty. For example, a top row with contentId "120" sends
            // afterId "120", and the results are prepended.
            Map map = new HashMap();
            map.put("channelId", channelId);
            map.put("beforeId", 0);
            if (adapter instanceof RecommendVideoListAdapter) {
                RecommendVideoListAdapter videoAdapter = (RecommendVideoListAdapter) adapter;
                map.put("afterId", videoAdapter.getNews().size() == 0 ? 0 : videoAdapter.getNews().get(0).get("contentId"));
                getData(videoAdapter, ptflv, map, 0);
            } else if (adapter instanceof FollowCommentListAdapter) {
                FollowCommentListAdapter commentAdapter = (FollowCommentListAdapter) adapter;
                map.put("afterId", commentAdapter.getNews().size() == 0 ? 0 : commentAdapter.getNews().get(0).get("commentId"));
                getData(adapter, ptflv, map, 0);
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for older items: afterId is 0, and beforeId is the id of the last row,
            // or 0 when the list is empty. The results are appended with position 1.
            Map map = new HashMap();
            map.put("channelId", channelId);
            map.put("afterId", 0);
            if (adapter instanceof RecommendVideoListAdapter) {
                RecommendVideoListAdapter videoAdapter = (RecommendVideoListAdapter) adapter;
                map.put("beforeId", videoAdapter.getNews().size() == 0 ? 0 : videoAdapter.getNews().get(videoAdapter.getNews().size() - 1).get("contentId"));
                getData(videoAdapter, ptflv, map, 1);
            } else if (adapter instanceof FollowCommentListAdapter) {
                FollowCommentListAdapter commentAdapter = (FollowCommentListAdapter) adapter;
                map.put("beforeId", commentAdapter.getNews().size() == 0 ? 0 : commentAdapter.getNews().get(commentAdapter.getNews().size() - 1).get("commentId"));
                getData(adapter, ptflv, map, 1);
            }


        }
    }


    /**
     * 滚动条事件
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Holds the target time in milliseconds, not the bar position. It is recomputed on every
         * change and used when the user lets go.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Maps the bar position to a time: duration × progress / max. With a 200000 ms
                // video, max 100 and progress 25, that is 50000 ms. fromUser is not checked, so
                // changes the player makes to the bar also update this value.
                this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();

            } catch (Exception e) {
                // If the player cannot report a duration yet, the exception is printed and the
                // previous target is kept.
                System.out.println(e);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the drag ends, not on every move, using the last value computed in
            // onProgressChanged.
            player.mediaPlayer.seekTo(progress);
        }
    }

    /**
     * 点击事件
     */
    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener type serves both buttons and tells them apart by identity. Pausing
            // shows the play icon and resuming shows the pause icon, with isPlay tracking which
            // state the player is in.
            if (v == btnPlayUrl) {
                if (isPlay) {
                    player.pause();
                    isPlay = false;
                    btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.biz_radio_play_pressed));
                } else {
                    player.play();
                    isPlay = true;
                    btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.biz_radio_pause_pressed));

                }
            } else if (v == expand) {
                // Flips between fullscreen landscape and the portrait layout on each tap.
                isFull = isFull ? false : true;
                setFullScreen(isFull);
            }
        }
    }

    /**
     * Posts the text in et_content as a comment on contentId. A blank auth id opens the login
     * screen and returns before anything is sent, so the typed text stays in place. Otherwise the
     * box is cleared before the request goes out, and after either result the keyboard is closed
     * and the comment bar hidden. The new comment is not inserted into the list; it appears on a
     * later refresh.
     */
    public void addComment() {
        final String contentid = contentId;
        final String userid = getAuthId();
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
        et_content.setText("");
        et_content.clearFocus();
        // The signature header is computed after every parameter has been put, as in the other
        // requests.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(this.addcommentUrl, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        System.out.println(response.toString());
                        String msg = "跟帖成功";
                        String errcode = "0";
                        try {
                            // errcode "0" keeps the success message; any other code shows the
                            // server's errmsg. A missing key falls back to a failure message.
                            errcode = String.valueOf(response.get("errcode"));
                            if (!"0".equals(errcode)) {
                                msg = String.valueOf(response.get("errmsg"));
                            }
                        } catch (JSONException e) {
                            msg = "跟帖失败";
                            e.printStackTrace();
                        }
                        Toast.makeText(PlayerVideoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        //关闭输入法
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(PlayerVideoActivity.this.getWindow().getDecorView().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // Code "1001" adds a second toast with the full response text, after the
                        // errmsg toast above.
                        if ("1001".equals(errcode)) {
                            Toast.makeText(PlayerVideoActivity.this, "当前用户并未登录:" + response.toString(), Toast.LENGTH_SHORT).show();
                        }
                        // The comment bar stays hidden until onResume or setFullScreen(false)
                        // shows it again.
                        comment_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(PlayerVideoActivity.this, "跟贴失败", Toast.LENGTH_SHORT).show();
                        //关闭输入法
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(PlayerVideoActivity.this.getWindow().getDecorView().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        comment_layout.setVisibility(View.GONE);
                    }

                }
        );
    }

    /**
     * One share service per activity, fetched by its descriptor key. showShare fills it in, and
     * onActivityResult uses its config to find SSO handlers.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private void showShare(String title, String url) {
        // The generic share text is the title, three spaces and the URL; the URL is also set as
        // the app website.
        mController.setShareContent(title + "   " + url);
        mController.setAppWebSite(url);

        // QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(title);
        qqShareContent.setTitle(title);
        // The QQ and QZone entries get the same title, target link and launcher image. Both are
        // registered on the controller before openShare shows the panel.
        qqShareContent.setShareImage(new UMImage(this, R.drawable.ic_launcher_2));
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);

        QZoneShareContent qzone = new QZoneShareContent();
        //设置分享内容
        qzone.setShareContent(title);
        //设置点击分享内容的跳转链接
        qzone.setTargetUrl(url);
        //设置分享内容的标题
        qzone.setTitle(title);
        //设置分享图片
        qzone.setShareImage(new UMImage(this, R.drawable.ic_launcher_2));

        mController.setShareMedia(qzone);
        mController.openShare(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** SSO授权回调 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    private String getAuthId() {
        return SettingUtility.getAuthId();
    }

    /**
     * Opens LoginActivity with request code 1. The result comes back through onActivityResult.
     */
    private void needLogin() {
        System.out.println("进入登录");
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 获取progress
     *
     * @return progress
     */
    public ProgressBar getProgress() {
        // Returns the same bar that was given to PlayerVideo in onCreate.
        return progress;
    }

    public PlayerVideo getPlayer() {
        return player;
    }
}

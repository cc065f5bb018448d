/*
 * Builds a news screen with a horizontal strip of channel tabs above a ViewPager that holds one
 * pull-to-refresh list page per channel, each page topped by a carousel of recommended items. The
 * channel list comes from the local store through ChannelManage, and the list and carousel
 * contents come from signed POST requests whose JSON replies are turned into String-keyed maps.
 * Per-channel state sits in parallel lists (adapters, list views, progress bars, request maps,
 * carousel views), filled by initContent, where index i always belongs to userChannelList entry i.
 * Setup runs onCreateView → initPicLoader → initTitle → initView → initColumnData → initTabColumn
 * and initContent → initFirstChannel; swiping a page then syncs the tab strip and loads that
 * channel the first time it is shown. Returning from ChannelActivity clears and rebuilds
 * everything from the store.
 */
package com.selrimex.raynews.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.util.BaseUtil;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.NewActivityUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.AdvViewPager;
import com.selrimex.raynews.activities.ChannelActivity;
import com.selrimex.raynews.adapter.NewListAdapter;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.bean.ChannelItem;
import com.selrimex.raynews.bean.ChannelManage;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.view.ColumnHorizontalScrollView;
import com.selrimex.raynews.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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

public class NewsFragment extends Fragment implements View.OnClickListener {
    /**
     * Each URL is built by CommonUtil.serverUrl: the channel endpoint feeds getChannelData,
     * queryUrl feeds the paged news list in getData, and the recommend endpoint feeds the carousel
     * in initAdContent.
     */
    private String getChannelsUrl = CommonUtil.serverUrl("/rn/channel/getChannels");
    private String queryUrl = CommonUtil.serverUrl("/rn/content/getPicContents");
    private String getRecommendContentsUrl = CommonUtil.serverUrl("/rn/content/getRecommendContents");
    /** 请求CODE */
    public final static int CHANNELREQUEST = 1;
    /** 请求返回的状态 */
    public final static int HTTP_REQUEST_SUCCESS = -1;
    public final static int HTTP_REQUEST_ERROR = 0;
    int pChannelId = 1;
    /** 整体布局 */
    View messageLayout = null;
    /** 自定义HorizontalScrollView */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    /**
     * The tab container, the more-columns area, the column bar and the two edge shades are found
     * in initView and handed together to mColumnHorizontalScrollView.setParam in initTabColumn.
     */
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    private ImageView button_more_columns;
    private ViewPager mViewPager;
    public ImageView shade_left;
    public ImageView shade_right;
    /**
     * One inflated head_lines page per channel, created by initContent and given to MyPagerAdapter
     * as its fixed list of pages.
     */
    private List<View> layoutViews = null;
    private ViewPager vpViewPager = null;
    /**
     * From here down, each list is rebuilt by initContent on every channel change, and entry i of
     * each list belongs to the channel at userChannelList index i, so they must always grow
     * together.
     */
    private List<View> views = null;
    private List<ProgressBar> progresss = null;
    private List<NewListAdapter> nlas = null;
    private List<PullToRefreshListView> ptrlvs = null;
    /**
     * Request parameters for each channel's first load (channelId, with afterId and beforeId both
     * 0), used when a page is first selected.
     */
    private List<Map> maps = null;
    private List<RelativeLayout> rlAdvs = null;
    private List<ViewGroup> vgs = null;
    private List<ViewGroup> vgTitles = null;
    private List<ViewGroup> titles = null;
    private List<AdvViewPager> vpAdvs = null;
    private PullToRefreshListView ptrlvHeadLineNews = null;
    /**
     * Carousel ImageViews per channel; an empty entry tells MyOnPageChangeListener that the
     * channel's recommendations have not been built yet.
     */
    private List<ArrayList> advss = null;
    /**
     * Written by the carousel's page listener with the raw (unwrapped) page position.
     */
    private int currentPage = 0;
    /** 用户选择的新闻分类列表 **/
    private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
    /** 当前选中的栏目 **/
    private int columnSelectIndex = 0;

    /** 屏幕宽度 */
    private int mScreenWidth = 0;
    /** Item宽度 */
    private int mItemWidth = 0;
    /** 推荐新闻最多显示的数量 */
    private int adCount = 4;
    /**
     * Set in initPicLoader from onCreateView, which the fragment lifecycle runs before onStart, so
     * onStart can use it.
     */
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    RoundImageView userImgView;

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the avatar on every start so a login or logout made elsewhere shows when the
        // screen returns.
        System.out.println("NewsFragment onStart() ");

        // Avatar options use the same placeholder, caching and RGB_565 decoding as the list
        // options, but no loading image.
        DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.title_no_pic)
            .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // 登录之后ˎ显示用户的ˎUserURL
        if (StringUtils.isBlank(getAuthId())) {
            imageLoader.displayImage("drawable://" + R.drawable.title_default_avatar, userImgView, avatarOptions);
        } else {
            imageLoader
                .displayImage(getUserImage(), userImgView, avatarOptions);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen width is read before initView because the tab widths, the centring in selectTab
        // and the carousel title bars all depend on it.
        messageLayout = inflater.inflate(R.layout.fragment_news, container, false);
        // 获取屏幕的宽度
        mScreenWidth = BaseUtil.getWindowsWidth(getActivity());
        // 设置每个栏目的Item项的默认宽度
        mItemWidth = mScreenWidth / 5;
        initPicLoader();
        // 初始化头部
        initTitle(messageLayout);
        // 初始化选项卡和内容区
        initView(messageLayout);
        return messageLayout;
    }

    /**
     * 初始化头部
     *
     * @param view
     */
    private void initTitle(View view) {
        // 菜单按钮事件
        view.findViewById(R.id.bNew).setOnClickListener(this);
        // Kept in a field because onStart later loads the avatar into this view.
        userImgView = (RoundImageView) view.findViewById(R.id.bPersonal);
        // 个人中心按钮事件
        userImgView.setOnClickListener(this);
    }

    /**
     * 初始化选项卡和内容区
     *
     * @param view
     */
    private void initView(View view) {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view
            .findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) view.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
        button_more_columns = (ImageView) view.findViewById(R.id.button_more_columns);
        mViewPager = (ViewPager) view.findViewById(R.id.vpViewPager1);
        shade_left = (ImageView) view.findViewById(R.id.shade_left);
        shade_right = (ImageView) view.findViewById(R.id.shade_right);
        // The channel editor is opened for a result; onActivityResult then rebuilds tabs and pages
        // from the store whatever the editor returned.
        button_more_columns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_channel = new Intent(getActivity(), ChannelActivity.class);
                startActivityForResult(intent_channel, CHANNELREQUEST);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        //初始化频道
        setChangelView(view);
    }

    /**
     * 当栏目项发生变化时候调用
     **/
    private void setChangelView(View view) {
        // 初始化频道
        initColumnData(view, pChannelId);
    }

    /**
     * 初始化第一项内容
     *
     * @param channelId
     */
    public void initFirstChannel(String channelId){
        // Both ids are 0, so the request asks for the latest page rather than items before or
        // after a known one.
        Map map = new HashMap();
        map.put("channelId", channelId);
        map.put("afterId", 0);
        map.put("beforeId", 0);
        // Position 1 appends; the adapter is still empty here. This call needs initContent to have
        // filled the lists and at least one channel to exist.
        getData(nlas.get(0), ptrlvs.get(0), map, 1);
        initAdContent(ptrlvs.get(0), progresss.get(0), rlAdvs.get(0), userChannelList.get(0).getChannelId(),
            advss.get(0), vpAdvs.get(0), vgs.get(0), vgTitles.get(0), titles.get(0));
    }

    /**
     * 获取广告连数据
     *
     * @param rtflv
     * @param progressBar
     * @param rlAdv
     * @param channelId
     * @param advs
     * @param vpAdv
     * @param vg
     * @param vgTitle
     * @param title
     */
    protected void initAdContent(final PullToRefreshListView rtflv, final ProgressBar progressBar,
                              final RelativeLayout rlAdv, String channelId, final List<View> advs, final AdvViewPager vpAdv, final ViewGroup vg,
                              final ViewGroup vgTitle, final ViewGroup title) {
        // Posts the channel id with fixed paging and zero ids, parses "contents" into maps and
        // hands them to initAdContentView; the progress bar is hidden on success and on failure.
        System.out.println("------查询推荐 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("channelId", channelId);
        params.put("pageIndex", "1");
        params.put("pageSize", "10");
        params.put("beforeId", 0);
        params.put("afterId", 0);
        // The signature is computed over the parameters put above, so any new parameter must be
        // added before this line to be covered.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(getRecommendContentsUrl, params, new JsonHttpResponseHandler() {
            @Override
            // 处理JSONObject
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                // 处理JSONObject
                JSONArray array = new JSONArray();
                try {
                    array = (JSONArray) response.get("contents");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                ArrayList<HashMap<String, Object>> ret
                    = new ArrayList<HashMap<String, Object>>();
                // Response keys are renamed into the map form read elsewhere, e.g. "titleImg"
                // becomes "uri", "description" becomes "content", "comments" becomes "review" and
                // "urlDynamic" becomes "url".
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    // One try covers every field, so a missing field stops filling this item at
                    // that key; the partly filled map is still added to the result.
                    try {
                        hm.put("uri", array.getJSONObject(i).getString("titleImg"));
                        hm.put("contentId", array.getJSONObject(i).getString("contentId"));
                        hm.put("title", array.getJSONObject(i).getString("title"));
                        hm.put("content", array.getJSONObject(i).getString("description"));
                        hm.put("review", array.getJSONObject(i).getString("comments"));
                        hm.put("url", array.getJSONObject(i).getString("urlDynamic"));
                        hm.put("topicId", array.getJSONObject(i).getString("topicId"));
                        hm.put("topicImg", array.getJSONObject(i).getString("topicImg"));
                        hm.put("topicDesc", array.getJSONObject(i).getString("topicDesc"));
                        hm.put("link", array.getJSONObject(i).getString("link"));
                        hm.put("pictures", array.getJSONObject(i).getJSONArray("pictures"));
                        hm.put("voteTopicId", array.getJSONObject(i).getString("voteTopicId"));
                        hm.put("channelId", array.getJSONObject(i).getString("channelId"));
                        hm.put("mediaPath", array.getJSONObject(i).getString("mediaPath"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret.add(hm);
                }

                // Carousel views are built first and the progress bar hidden after, so the spinner
                // stays until the header is ready.
                initAdContentView(ret, rtflv, rlAdv, advs, vpAdv, vg, vgTitle, title);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only the spinner is cleared on failure; no carousel is built and advs stays
                // empty, so a later page selection can request it again.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取频道数据
     *
     * @param view
     * @param channelId
     */
    protected void getChannelData(final View view, int channelId) {
        // Channels from the server are appended to whatever userChannelList already holds, then
        // the tabs and pages are rebuilt from the combined list.
        System.out.println("------查询栏目 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("channelId", channelId);
        params.put("pageIndex", "1");
        params.put("pageSize", "10");
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(getChannelsUrl, params, new JsonHttpResponseHandler() {
            @Override
            // 处理JSONObject
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                // 处理JSONObject
                JSONArray array = new JSONArray();
                try {
                    array = (JSONArray) response.get("channels");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // A channel whose id or name fails to parse is still added, with only the fields
                // set before the failure.
                for (int i = 0; i < array.length(); i++) {
                    ChannelItem channel = new ChannelItem();
                    try {
                        channel.setId(array.getJSONObject(i).getInt("channelId"));
                        channel.setName(array.getJSONObject(i).getString("channelName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userChannelList.add(channel);
                }
                // 初始化邻导航栏目
                initTabColumn();
                // 初始化下边内容
                initContent(view);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 获取数据
     *
     * @param nAdapter
     * @param mPtrlv
     * @param map
     * @param position
     */
    protected void getData(final NewListAdapter nAdapter, final PullToRefreshListView mPtrlv,
                           Map map, final int position) {
        // Pulls channelId, beforeId and afterId from the map; pageIndex stays "1" and pageSize
        // "10", so paging relies on the ids alone.
        System.out.println("------查询栏目内容 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("channelId", map.get("channelId"));
        params.put("pageIndex", "1");
        params.put("beforeId", map.get("beforeId"));
        params.put("afterId", map.get("afterId"));
        params.put("pageSize", "10");
        // The signature covers all five parameters put above.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(queryUrl, params, new JsonHttpResponseHandler() {
            @Override
            // 处理JSONObject
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                // 处理JSONObject
                JSONArray array = new JSONArray();
                try {
                    array = (JSONArray) response.get("contents");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                ArrayList<HashMap<String, Object>> ret
                    = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    try {
                        hm.put("uri", array.getJSONObject(i).getString("titleImg"));
                        hm.put("contentId", array.getJSONObject(i).getString("contentId"));
                        hm.put("title", array.getJSONObject(i).getString("title"));
                        hm.put("content", array.getJSONObject(i).getString("description"));
                        hm.put("review", array.getJSONObject(i).getString("comments"));
                        hm.put("url", array.getJSONObject(i).getString("urlDynamic"));
                        hm.put("topicId", array.getJSONObject(i).getString("topicId"));
                        hm.put("topicImg", array.getJSONObject(i).getString("topicImg"));
                        hm.put("topicDesc", array.getJSONObject(i).getString("topicDesc"));
                        hm.put("link", array.getJSONObject(i).getString("link"));
                        hm.put("pictures", array.getJSONObject(i).getJSONArray("pictures"));
                        hm.put("voteTopicId", array.getJSONObject(i).getString("voteTopicId"));
                        hm.put("channelId", array.getJSONObject(i).getString("channelId"));
                        hm.put("mediaPath", array.getJSONObject(i).getString("mediaPath"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret.add(hm);
                }
                // Position 0 comes only from a pull-down and puts the newer items on top; any
                // other value appends, as for pull-up and first loads.
                if (position == 0) {
                    nAdapter.add2First(ret);
                } else
                    nAdapter.add2Last(ret);
                nAdapter.notifyDataSetChanged();
                // Ends the pull animation; it is also called on failure, so the list never stays
                // stuck in the refreshing state.
                mPtrlv.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure nothing is added to the adapter, so a retry sends the same ids again.
                mPtrlv.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are only printed; every return, even a cancelled one, triggers
        // a full rebuild.
        System.out.println("requestCode" + requestCode);
        System.out.println("resultCode" + resultCode);
        // 这里就设置默认的第一项ˎ因为删除和添加之后需要刷新ˎ如果有缓存页面就应该删除
        columnSelectIndex = 0;
        // The selection is reset to 0 before rebuilding, so the highlighted tab matches the new
        // pager, which starts on page 0. Clearing the list ensures the rebuild starts from the
        // store's contents alone.
        userChannelList.clear();
        setChangelView(messageLayout);
    }

    /**
     * 初始化上拉下拉控件
     *
     * @param rtflv
     * @param adapter
     * @param channelId
     */
    public void initPullToRefreshListView(final PullToRefreshListView rtflv, final NewListAdapter adapter,
                                          final String channelId) {
        // 设置上拉下拉刷新模式
        rtflv.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置上拉下拉监听事件
        rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter, channelId));
        // 设置数据适配置器
        rtflv.setAdapter(adapter);
    }

    /**
     * 初始化获取推荐新闻
     *
     * @param ret
     * @param rtflv
     * @param rlAdv
     */
    private void initAdContentView(final ArrayList<HashMap<String, Object>> ret,
                                   final PullToRefreshListView rtflv, final RelativeLayout rlAdv,
                                   final List<View> advs, final AdvViewPager vpAdv, final ViewGroup vg,
                                   final ViewGroup vgTitle, final ViewGroup title) {
        // The reply can arrive after the fragment has been detached, when getActivity is null and
        // no views can be created, so the whole build is skipped then.
        if (getActivity() != null) {
            // With no items the carousel is hidden and no header is added to the list; otherwise
            // the header (rlAdv) is attached to the list only once it is fully built.
            if (ret.size() == 0)
                vpAdv.setVisibility(View.INVISIBLE);
            else {
                // Images are capped at adCount: 10 results give 4 images, 3 results give 3. Each
                // image opens the item at its own index in ret.
                vpAdv.setVisibility(View.VISIBLE);
                // 设置图片
                int count;
                // 推荐新闻
                if (ret.size() > adCount)
                    count = adCount;
                else
                    count = ret.size();
                // 如果没有推荐新闻
                if (count == 0) {
                    ImageView blank = new ImageView(getActivity());
                    blank.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageLoader.displayImage("",
                        blank, options);
                    advs.add(blank);
                }
                // index is a final copy of i so each click listener keeps its own position rather
                // than the loop's last value.
                for (int i = 0; i < count; i++) {
                    final int index = i;
                    ImageView iv = new ImageView(getActivity());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageLoader.displayImage(
                        (String) (ret.get(i).get("uri") == null ? ""
                            : ret.get(i).get("uri")), iv, options);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewActivityUtil.goContentActivity(
                                getActivity(), ret.get(index));
                        }
                    });
                    advs.add(iv);
                }
                // 设置标题背景
                {
                    // A bar across the screen width and 80 px high in #222222, alpha 150 of 255
                    // (about 59 % opaque), behind the title text.
                    ImageView titleImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                        mScreenWidth, 80);
                    // 设置高度为全屏
                    titleImage.setBackgroundColor(Color.parseColor("#222222"));
                    // 设置透明度
                    titleImage.getBackground().setAlpha(150);
                    titleImage.setLayoutParams(lps);
                    vgTitle.addView(titleImage);
                }
                // 设置标题文字
                final TextView tvTitle = new TextView(getActivity());
                {
                    // Shows the first item's title at the start, matching the carousel's starting
                    // image.
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                        mScreenWidth, 80);
                    tvTitle.setGravity(Gravity.CENTER);
                    // 设置标题文字为第一个
                    if (ret.size() == 0)
                        tvTitle.setText("");
                    else
                        tvTitle.setText((String) (ret.get(0).get("title") == null ? ""
                            : ret.get(0).get("title")));
                    // White 16sp text, centred over the translucent bar; a null title shows as an
                    // empty string.
                    tvTitle.setTextColor(Color.parseColor("#ffffff"));
                    tvTitle.setTextSize(16);
                    tvTitle.setLayoutParams(lps);
                    title.addView(tvTitle);
                }
                // 设置viewpager的adapter
                vpAdv.setAdapter(new AdvAdapter(
                    advs));
                // 设置滑动事件
                vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    // Pages run far past the image count, so position % advs.size() maps each one
                    // back to an image; with 4 images, position 402 shows image 2 and its title.
                    // advs holds at most as many images as ret has items, so the same index is
                    // valid in ret.
                    @Override
                    public void onPageSelected(int position) {
                        currentPage = position;
                        // 改变每个圆点的背景，实现选点的效果
                        if (ret.size() == 0)
                            tvTitle.setText("");
                        else
                            tvTitle.setText((String) (ret.get(position % advs.size()).get("title") == null ? ""
                                : ret.get(position % advs.size()).get("title")));
                        // Recolours the indicator bars so that only the one at the current image
                        // index is light (#D2D2D2) and the rest are dark (#666666).
                        for (int i = 0; i < advs.size(); i++) {
                            if (i == position % advs.size())
                                vg.getChildAt(i)
                                    .setBackgroundColor(
                                        Color.parseColor("#D2D2D2"));
                            else
                                vg.getChildAt(i).setBackgroundColor(
                                    Color.parseColor("#666666"));
                        }
                    }
                });
                // 为每个图片添加小圆点，并且保存在viewgroup中
                for (int i = 0; i < advs.size(); i++) {
                    // One indicator bar per image, 60×5 px with 5 px margins each side, added in
                    // the same order as the images so child i matches image i; the first starts
                    // highlighted.
                    ImageView imageView = new ImageView(getActivity());
                    // 设置小圆点的宽度和高度
                    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                        60, 5);
                    lps.leftMargin = 5;
                    lps.rightMargin = 5;
                    imageView.setLayoutParams(lps);
                    // 设置小圆点的样式
                    if (i == 0)
                        imageView.setBackgroundColor(Color
                            .parseColor("#D2D2D2"));
                    else
                        imageView.setBackgroundColor(Color
                            .parseColor("#666666"));
                    // 往容器中添加小圆点
                    vg.addView(imageView);
                }
                // 刚打开的时候初始化
                if (1 == advs.size())
                    vpAdv.setCurrentItem(0);
                else
                    vpAdv.setCurrentItem(advs.size() * 100);
                // 添加推荐新闻到list中
                rtflv.getRefreshableView().addHeaderView(rlAdv, null, false);
            }
        }
    }

    /**
     * 初始化频道
     */
    private void initColumnData(View view, int channelId) {
        // Replaces the channel list with the user's channels from the local store, then rebuilds
        // the tab strip and the pages from it.
        userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(
            AppApplication.getApp().getSQLHelper()).getUserNewChannel();
        // 初始化邻导航栏目
        initTabColumn();
        // 初始化下边内容
        initContent(view);
    }

    /**
     * 当栏目项发生变化时候调用
     **/
    private void initTabColumn() {
        // Old tabs are removed first so a rebuild after a channel change does not stack new tabs
        // on the old ones.
        mRadioGroup_content.removeAllViews();
        int count = userChannelList.size();
        mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, shade_left,
            shade_right, ll_more_columns, rl_column);
        for (int i = 0; i < count; i++) {
            // Every tab is mItemWidth wide with 5 px side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(getActivity());
            columnTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(10, 30, 10, 30);
            // Each tab's id is its index, so tab i lines up with pager page i.
            columnTextView.setId(i);
            columnTextView.setText(userChannelList.get(i).getName());
            columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            // Only the tab at columnSelectIndex starts highlighted; the rest get the unfocused
            // line.
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
                columnTextView.setBackgroundResource(R.drawable.tab_bottom_line);
            } else {
                columnTextView.setSelected(false);
                columnTextView.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            }
            // On a click the loop compares each child with the clicked view; at the match, i is
            // the clicked tab's index, which selects that pager page.
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View tab = mRadioGroup_content.getChildAt(i);
                        if (tab != v) {
                            tab.setSelected(false);
                            tab.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
                        } else {
                            tab.setSelected(true);
                            tab.setBackgroundResource(R.drawable.tab_bottom_line);
                            // Changing the page also fires MyOnPageChangeListener, which calls
                            // selectTab and loads the channel if it is empty.
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }

            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        // Stores the index and scrolls the strip so the chosen tab is centred: x = left + width/2
        // − screen/2; with left 648, width 216 and screen 1080, x = 648 + 108 − 540 = 216.
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int x = l + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(x, 0);
        }
        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            // A second pass marks only the chosen tab as selected, with the focused line, and
            // clears all the others.
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
                checkView.setBackgroundResource(R.drawable.tab_bottom_line);
            } else {
                ischeck = false;
                checkView.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * 初始化内容数据
     *
     * @param view
     */
    private void initContent(View view) {
        // Needs at least one channel, since initFirstChannel reads index 0 at the end.
        int count = userChannelList.size();
        layoutViews = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            layoutViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.head_lines, null));
        }
        // The same view id as mViewPager, so both fields point to one pager: tabs move it through
        // mViewPager, while its adapter and listener are set here.
        vpViewPager = (ViewPager) view.findViewById(R.id.vpViewPager1);
        vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));
        // Pages are read back from the adapter so that the list views and progress bars come from
        // the very views the pager shows.
        MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager.getAdapter();
        progresss = new ArrayList<ProgressBar>();
        views = new ArrayList<View>();
        ptrlvs = new ArrayList<PullToRefreshListView>();
        nlas = new ArrayList<NewListAdapter>();
        maps = new ArrayList<Map>();
        rlAdvs = new ArrayList<RelativeLayout>();
        vgs = new ArrayList<ViewGroup>();
        vgTitles = new ArrayList<ViewGroup>();
        titles = new ArrayList<ViewGroup>();
        vpAdvs = new ArrayList<AdvViewPager>();
        advss = new ArrayList<ArrayList>();
        for (int i = 0; i < count; i++) {
            views.add(myPagerAdapter.getItemAtPosition(i));
            ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvHeadLineNews));
            progresss.add((ProgressBar) views.get(i).findViewById(R.id.progress));
            // Each channel gets its own adapter over an empty LinkedList, which is what
            // onPageSelected checks to decide whether to load.
            nlas.add(new NewListAdapter(getActivity(), new LinkedList<HashMap<String, Object>>()));
            Map para = new HashMap();
            // Channel ids come from userChannelList at the same index, keeping the maps in step
            // with the tabs.
            para.put("channelId", userChannelList.get(i).getChannelId());
            para.put("afterId", 0);
            para.put("beforeId", 0);
            maps.add(para);
            // Each channel gets its own carousel layout, from which the indicator group, title
            // background, title text and carousel pager are found.
            rlAdvs.add((RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sliding_advertisement, null));
            vgs.add((ViewGroup) rlAdvs.get(i).findViewById(R.id.viewGroup));
            vgTitles.add((ViewGroup) rlAdvs.get(i).findViewById(R.id.vgTitle));
            titles.add((ViewGroup) rlAdvs.get(i).findViewById(R.id.title));
            vpAdvs.add((AdvViewPager) rlAdvs.get(i).findViewById(R.id.vpAdv));
            advss.add(new ArrayList());
            // Wires pull-down and pull-up on this channel's list to its own adapter and channel
            // id.
            initPullToRefreshListView(ptrlvs.get(i), nlas.get(i), userChannelList.get(i).getChannelId());
        }
        // Passes position 1, so first loads triggered by a page change append to the empty
        // adapter.
        vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener(nlas, ptrlvs, progresss, maps, 1, userChannelList,
            rlAdvs, vpAdvs, vgs, vgTitles, titles, advss));
        // Page 0 is shown without a selection change, so its first load is started here instead of
        // by the listener.
        initFirstChannel(userChannelList.get(0).getChannelId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Sets up the shared ImageLoader singleton with its default configuration before any image is
     * requested.
     */
    private void initPicLoader() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // The placeholder shows both while loading and for empty URIs; RGB_565 uses 2 bytes per
        // pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.title_no_pic)
            .showImageOnLoading(R.drawable.title_no_pic) // 显示本地默认图片
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public void onClick(View v) {
        // Both buttons drive the host's sliding menu, so the host activity must be a BaseActivity
        // for the casts to work.
        switch (v.getId()) {
            case R.id.bNew:
                ((BaseActivity) getActivity()).getSlidingMenu().showMenu();
                break;
            case R.id.bPersonal:
                ((BaseActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
                break;
        }
    }

    /**
     * Read on each onStart, so the avatar follows the current stored login.
     */
    private String getAuthId() {
        return SettingUtility.getAuthId();
    }

    private String getUserImage() {
        return SettingUtility.getUserImage();
    }

    /**
     * Serves a fixed list of prebuilt pages; instantiateItem returns the page view itself, which
     * is why isViewFromObject compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {
        private List<View> views = null;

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
         * Detaches the page the pager no longer keeps; the view stays in the list and can be added
         * again later.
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
         * Lets initContent reach each page's views before the pager has instantiated them.
         */
        public View getItemAtPosition(int position) {
            return views.get(position);
        }

    }

    /**
     * 定制的OnRefreshListener2
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

        /**
         * Each listener is bound to one channel's list view, adapter and channel id, so refreshes
         * on one page never touch another.
         */
        private PullToRefreshListView mPtflv;

        private NewListAdapter adapter;

        private String channelId;

        public MyOnRefreshListener2(PullToRefreshListView ptflv, NewListAdapter adapter,
                                    String channelId) {
            mPtflv = ptflv;
            this.adapter = adapter;
            this.channelId = channelId;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The "last updated" label is set to the current date and time before the request is
            // sent.
            String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // 更新标签
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            Map map = new HashMap();
            map.put("channelId", channelId);
            // afterId is the first (newest) item's contentId, or 0 when the list is empty, and
            // position 0 prepends the reply above it.
            map.put("afterId", adapter.getNews().size() == 0 ? Integer.valueOf(0)
                : adapter.getNews().get(0).get("contentId"));
            map.put("beforeId", 0);
            getData(adapter, mPtflv, map, 0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up sends beforeId as the last (oldest) item's contentId, or 0 when empty, and
            // position 1 appends the older items at the bottom.
            Map map = new HashMap();
            map.put("channelId", channelId);
            map.put("afterId", 0);
            map.put("beforeId", adapter.getNews().size() == 0 ? Integer.valueOf(0)
                : adapter.getNews().get(adapter.getNews().size() - 1).get("contentId"));
            getData(adapter, mPtflv, map, 1);
        }

    }

    /**
     * Syncs the tab strip with the swiped page and starts a channel's first load the first time
     * its page is selected.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private List<NewListAdapter> nlas;
        private List<PullToRefreshListView> ptrlvs;
        private List<Map> maps;
        private int position;


        public MyOnPageChangeListener(List<NewListAdapter> nlas,
                                      List<PullToRefreshListView> ptrlvs, List<ProgressBar> progresss,
                                      List<Map> maps, int position, ArrayList<ChannelItem> userChannelList,
                                      List<RelativeLayout> rlAdvs, List<AdvViewPager> vpAdvs,
                                      List<ViewGroup> vgs, List<ViewGroup> vgTitles,
                                      List<ViewGroup> titles, List<ArrayList> advss) {
            this.nlas = nlas;
            this.ptrlvs = ptrlvs;
            this.maps = maps;
            // Only these lists and the position are kept; the body reads progresss, rlAdvs,
            // userChannelList, vpAdvs, vgs, vgTitles, titles and advss from the fragment's own
            // fields, which initContent sets to the same lists.
            this.position = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Calls selectTab so the tab strip follows a swipe as well as a tab click.
            mViewPager.setCurrentItem(index);
            selectTab(index);
            // Loads only when the channel's adapter is empty, so returning to a page does not
            // reload it.
            if (nlas.get(index).getNews().size() == 0) {
                getData(nlas.get(index), ptrlvs.get(index), maps.get(index), position);
                // The carousel is requested only alongside a first news load and only if no images
                // exist yet, so its header is not added twice.
                if (advss.get(index).size() == 0)
                    initAdContent(ptrlvs.get(index), progresss.get(index), rlAdvs.get(index),
                    userChannelList.get(index).getChannelId(), advss.get(index), vpAdvs.get(index), vgs.get(index), vgTitles.get(index), titles.get(index));
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * Makes the carousel endless by reporting a huge page count and mapping each page back to one
     * of a few images.
     */
    class AdvAdapter extends PagerAdapter {
        private List<View> advs = null;

        public AdvAdapter(List<View> advs) {
            this.advs = advs;
        }

        @Override
        public int getCount() {
            // One image gives a single page with no wrap; more give Integer.MAX_VALUE pages, and
            // initAdContentView starts at advs.size()*100 (400 for 4 images, and 400 % 4 = 0) so
            // the user can swipe backward from the first image.
            return (1 == advs.size() ? advs.size()
                : Integer.MAX_VALUE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Views are never removed, so each image stays attached to the pager once added.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // An image serves every position with the same remainder, so it may already be in the
            // pager; addView then throws and the catch leaves it in place.
            try {
                ((ViewPager) container).addView(advs.get(position % advs.size()),
                    0);
            } catch (Exception e) {
            }
            // Returns the image for this position; it matches what was added, so isViewFromObject
            // keeps working.
            return advs.get(position % advs.size());
        }


    }
}

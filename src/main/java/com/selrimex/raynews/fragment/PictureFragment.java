/*
 * Shows a picture-news section: it requests the channels under one parent channel id, then builds
 * a tab strip and one pager page per channel. Each page holds a pull-to-refresh list of picture
 * contents, with a header carousel of recommended items. Control runs onCreateView → initView →
 * getChannelData, and that request's success callback fills userChannelList and calls
 * initTabColumn and initContent. initContent builds a set of parallel lists in which index i
 * always belongs to channel i. Page changes keep the tab strip in step and load a channel the
 * first time its list is empty, while pulls fetch newer or older items around the first or last
 * contentId shown.
 */
package com.selrimex.raynews.fragment;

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
import com.selrimex.raynews.adapter.PictureListAdapter;
import com.selrimex.raynews.bean.ChannelItem;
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

public class PictureFragment extends Fragment implements View.OnClickListener{
	public static final int CHANNELREQUEST = 1;

	/**
	 * Full endpoint addresses built by CommonUtil.serverUrl: the channel list, the picture
	 * contents of one channel, and the recommended items that fill each page's carousel.
	 */
	private String getChannelsUrl = CommonUtil.serverUrl("/rn/channel/getChannels");
	private String queryUrl = CommonUtil.serverUrl("/rn/content/getPicContents");
	private String getRecommendContentsUrl = CommonUtil.serverUrl("/rn/content/getRecommendContents");
	
	/**
	 * Sent as channelId in the channel-list request; the channels that request returns become the
	 * tabs and pages.
	 */
	int pChannelId = 42;

	/**
	 * ViewPager对象
	 */
	private ViewPager vpViewPager = null;
	/** 填充viewpager的页面layout的容器 **/
	private List<View> layoutViews = null;
	/** 填充viewpager的页面listview的容器 **/
	private List<View> views = null;

	/** 填充listview的容器 **/
	private List<PictureListAdapter> nlas = null;

	/** 填充当前viewpager显示的listview的容器 **/
	private List<PullToRefreshListView> ptrlvs = null;


	/**
	 * One query map per channel, holding channelId, afterId and beforeId with both bounds at 0;
	 * MyOnPageChangeListener reads it for a channel's first load.
	 */
	private List<Map> maps = null;

	/**
	 * 底部小点图片
	 */
	private ImageView[] imageViews = null;
	/**
	 * 存放广告图片的ImageView的list
	 */
	private List<View> advs = null;
	/**
	 * 当前广告页
	 */
	private int currentPage = 0;

	/** 顶部布局文件 */
	View messageLayout = null;

	/**
	 * These per-channel carousel views (container, dot row, title backing, title text, pager) come
	 * from one inflated sliding_advertisement layout per channel, kept at the channel's index.
	 */
	private List<RelativeLayout> rlAdvs = null;
	private List<ViewGroup> vgs = null;
	private List<ViewGroup> titles = null;
	private List<AdvViewPager> vpAdvs = null;

	/** 进度条 **/
	private List<ProgressBar> progresss = null;
	/**
	 * Title backing rows of the carousels; initAdContentView adds a translucent bar to the row of
	 * the channel it builds.
	 */
	private List<ViewGroup> vgTitles = null;

	/** 活动广告集合 */
	private List<ArrayList> advss = null;

	/** 更多栏目按钮 **/
	private ImageView button_more_columns;
	/** 所有的请求回来的栏目数据 **/
	private ArrayList<ChannelItem> userChannelList = new ArrayList();
	/** 当前选中的栏目 **/
	private int columnSelectIndex = 0;
	/** 屏幕宽度 **/
	private int mScreenWidth = 0;
	/** Item宽度 **/
	private int  mItemWidth  = 0;

	/** 广告数量 **/
	private int adCount = 4;

	/** 头像 **/
	RoundImageView userImgView;

	/**
	 * Shared by the avatar in onStart and every carousel image; both are set in initPicLoader,
	 * which onCreateView calls before anything displays an image.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;
	/**
	 * Refers to the same vpViewPager1 view that initContent later stores in vpViewPager, so tab
	 * clicks and page changes move the content pager.
	 */
	private ViewPager mViewPager;
	public ImageView shade_left;
	public ImageView shade_right;

	/** 切换页面时同步选中栏目 **/
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab strip in step with the pager, so the selected tab scrolls to the
			// centre and gets the focused background.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is passed straight down to the init methods, which find their views in it.
		View messageLayout = inflater.inflate(
				R.layout.fragment_picture, container, false);

		mScreenWidth = BaseUtil.getWindowsWidth(getActivity());
		// For example, a 1080 px screen gives 216 px tabs, so five tabs fill the width before the
		// strip scrolls.
		mItemWidth = mScreenWidth / 5;// 一个Item宽度为屏幕的1/5
		
		// The loader must be ready before initTitle and initView, and initTitle must set
		// userImgView before onStart displays the avatar into it.
		initPicLoader();
		initTitle(messageLayout);
		initView(messageLayout);

		return messageLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// These avatar options have no stub image, unlike the field options used by the carousels,
		// so the old picture stays until the new one loads.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.title_no_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		// The avatar is chosen again on every start, so a login or logout shows up the next time
		// the fragment starts: the default drawable with no auth id, the user's image otherwise.
		if(StringUtils.isBlank(SettingUtility.getAuthId())){
			imageLoader.displayImage("drawable://" + R.drawable.title_default_avatar, userImgView, options);
		}else{
			imageLoader.displayImage(SettingUtility.getUserImage(), userImgView, options);
		}
	}

	/**
	 * 初始化顶部
	 */
	private void initTitle(View messageLayout) {
		// Both header buttons share this fragment's onClick, which tells them apart by view id.
		messageLayout.findViewById(R.id.bNew).setOnClickListener(this);
		userImgView = (RoundImageView) messageLayout.findViewById(R.id.bPersonal);
		userImgView.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView(View messageLayout) {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) messageLayout.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) messageLayout.findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) messageLayout.findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) messageLayout.findViewById(R.id.rl_column);

		mViewPager = (ViewPager) messageLayout.findViewById(R.id.vpViewPager1);
		shade_left = (ImageView)messageLayout.findViewById(R.id.shade_left);
		shade_right = (ImageView)messageLayout.findViewById(R.id.shade_right);
		
		// The channel request is asynchronous, so tabs and pages exist only after its success
		// callback has run; until then the pager has no adapter.
		setChangelView(messageLayout);
	}

	/**
	 * 加载栏目
	 */
	private void setChangelView(View messageLayout) {
		initColumnData(messageLayout, pChannelId); //初始化数据
	}



	/**
	 * 初始化滑动控件以及按钮
	 */
	private void initContent(View messageLayout) {
		// The count fixes the number of pages and the size of each parallel list below; all lists
		// are filled in the same loop, which keeps index i tied to channel i.
		final int count = userChannelList.size();

		layoutViews = new ArrayList<View>();

		for(int i=0;i<count;i++){
			// Each page is a fresh pic_lines layout inflated without a parent; the pager adapter
			// adds it when the page is shown.
			layoutViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.pic_lines, null));
		}
		// 初始化viewpager
		vpViewPager = (ViewPager) messageLayout.findViewById(R.id.vpViewPager1);
		vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));
		// The adapter is read back so the loop can reach each page view and find its list and
		// progress bar.
		MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager.getAdapter();

		// 初始化viewpager里面的每个listview
		views = new ArrayList<View>();
		ptrlvs = new ArrayList<PullToRefreshListView>();
		progresss = new ArrayList<ProgressBar>();
		nlas = new ArrayList<PictureListAdapter>();

		maps = new ArrayList<Map>();

		rlAdvs = new ArrayList<RelativeLayout>();
		vgs = new ArrayList<ViewGroup>();
		vgTitles = new ArrayList<ViewGroup>();
		titles = new ArrayList<ViewGroup>();
		vpAdvs = new ArrayList<AdvViewPager>();
		advss = new ArrayList<ArrayList>();

		for(int i=0;i<count;i++){
			// 初始化viewPager中的每个listView
			views.add(myPagerAdapter.getItemAtPosition(i));

			// pull的listView
			ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(R.id.ptrlvHeadLineNews));

			progresss.add((ProgressBar) views.get(i).findViewById(R.id.progress));

			// Every list adapter starts empty; MyOnPageChangeListener treats an empty adapter as a
			// channel that has not been loaded yet.
			nlas.add(new PictureListAdapter(getActivity(), new LinkedList<HashMap<String, Object>>()));

			// Both bounds start at 0, the same values the pull handlers send when a list is still
			// empty.
			HashMap para = new HashMap<String, Object>();
			para.put("channelId", userChannelList.get(i).getId());
			para.put("afterId", 0);
			para.put("beforeId", 0);

			maps.add(para);

			// 广告
			rlAdvs.add((RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sliding_advertisement, null));
			// The carousel views are looked up once here by id, so later code only needs the
			// channel index to reach them.
			vgs.add((ViewGroup) rlAdvs.get(i).findViewById(R.id.viewGroup));
			vgTitles.add((ViewGroup) rlAdvs.get(i).findViewById(R.id.vgTitle));
			titles.add((ViewGroup) rlAdvs.get(i).findViewById(R.id.title));
			vpAdvs.add((AdvViewPager) rlAdvs.get(i).findViewById(R.id.vpAdv));

			// Starts empty and is handed to initAdContent as the carousel's image list; a
			// non-empty list marks a channel whose carousel has already been built.
			advss.add(new ArrayList());

			// 给每个listView组件注册下来刷新
			initPullToRefreshListView(ptrlvs.get(i), nlas.get(i), userChannelList.get(i).getId(), rlAdvs.get(i), 
					vpAdvs.get(i), vgs.get(i), vgTitles.get(i), titles.get(i), advss.get(i));
		}

		// 每个viewPager切换触发的动作
		vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener(
				nlas, ptrlvs, progresss, maps, 1,
				userChannelList,
				rlAdvs, vpAdvs, vgs, vgTitles, titles, advss));

		// The first channel is loaded right away, because selecting page 0 fires no page-change
		// event. An empty channel list leaves the section without pages.
		if(count > 0){
			initFirstChannel(userChannelList.get(0).getId());
		}
	}

	/** 首次请求数据 **/
	public void initFirstChannel(final int channelId) {
		// Works on index 0 of the parallel lists, so it needs initContent to have built them; the
		// passed id only feeds the content query, and the carousel uses channel 0's id.
		HashMap map = new HashMap<String, Object>();

		map.put("channelId", channelId);
		map.put("afterId", 0);
		map.put("beforeId", 0);

		// 初始化加载第一个数据
		getData(nlas.get(0), ptrlvs.get(0), map, 1);

		// 初始化并请求广告数据
		initAdContent(ptrlvs.get(0), progresss.get(0), rlAdvs.get(0), 
				userChannelList.get(0).getId(), 
				advss.get(0), 
				vpAdvs.get(0), 
				vgs.get(0), 
				vgTitles.get(0), 
				titles.get(0));
	}

	/** 请求推荐内容并生成广告 **/
	protected void initAdContent(final PullToRefreshListView rtflv, 
			final ProgressBar progressBar,
			final RelativeLayout rlAdv,
			final int channelId,
			final List<View> advs,
			final AdvViewPager vpAdv,
			final ViewGroup vg,
			final ViewGroup vgTitle,
			final ViewGroup title) {
		System.out.println("------查询推荐 ------");

		// The Sign header is computed from params at this point, so every parameter has to be put
		// before addHeader; a later put would not be part of the signature.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("channelId", channelId);
		// Asks for the first page of up to ten recommended items of the channel, with no id
		// bounds.
		params.put("pageIndex", "1");
		params.put("pageSize", "10");
		params.put("beforeId", 0);
		params.put("afterId", 0);
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(getRecommendContentsUrl,params,
				new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				// Starts empty, so a response without a "contents" key gives zero items and leaves
				// the carousel hidden.
				JSONArray array = new JSONArray();
				try {
					array = (JSONArray) response.get("contents");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Each item becomes a map under the keys the list adapter and the content page
				// read. A missing field ends the filling of that item, but the item is still added
				// with the keys set so far: for example, without "link" it holds uri through
				// topicDesc only.
				ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String,Object>>();
				for(int i=0;i<array.length();i++){
					HashMap<String, Object> hm = new HashMap<String, Object>();
					try {
						hm.put("uri",array.getJSONObject(i).getString("titleImg"));
						hm.put("contentId",array.getJSONObject(i).getString("contentId")); 
						hm.put("title",array.getJSONObject(i).getString("title")); 
						hm.put("content",array.getJSONObject(i).getString("description")); 
						hm.put("review",array.getJSONObject(i).getString("comments")); 
						hm.put("url",array.getJSONObject(i).getString("urlDynamic")); 
						hm.put("topicId",array.getJSONObject(i).getString("topicId")); 
						hm.put("topicImg",array.getJSONObject(i).getString("topicImg")); 
						hm.put("topicDesc",array.getJSONObject(i).getString("topicDesc")); 
						hm.put("link",array.getJSONObject(i).getString("link")); 
						hm.put("pictures",array.getJSONObject(i).getJSONArray("pictures")); 
						hm.put("voteTopicId",array.getJSONObject(i).getString("voteTopicId")); 
						hm.put("channelId",array.getJSONObject(i).getString("channelId")); 
						hm.put("mediaPath",array.getJSONObject(i).getString("mediaPath")); 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ret.add(hm);
				}

				// The carousel is built from the parsed items before the progress bar is hidden.
				initAdContentView(ret,rtflv,rlAdv,advs,vpAdv,vg,vgTitle,title);

				// The progress bar is hidden once the recommendation response is in, and also on
				// failure.
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(
					int statusCode,
					Header[] headers,
					Throwable throwable,
					JSONObject errorResponse) {
				// The carousel stays unbuilt here, and advs stays empty, so a later first visit to
				// the page can request it again.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressBar.setVisibility(View.GONE);
			};
		});
	}

	/** 请求栏目列表 **/
	protected void getChannelData(final View messageLayout, final int channelId) {
		// Same signing pattern as the other requests; the parent channel id picks which channels
		// come back.
		System.out.println("------查询栏目 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("channelId", channelId);
		params.put("pageIndex", "1");
		params.put("pageSize", "10");
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(getChannelsUrl,params,
				new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				JSONArray array = new JSONArray();
				try {
					array = (JSONArray) response.get("channels");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A channel whose fields fail to parse is still added, with whatever ChannelItem
				// holds by default.
				for(int i=0;i<array.length();i++){
					ChannelItem channel = new ChannelItem();
					try {
						channel.setId(array.getJSONObject(i).getInt("channelId"));
						channel.setName(array.getJSONObject(i).getString("channelName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					userChannelList.add(channel);
				}

				// 初始化栏目数据
				if (getActivity() == null) return;
				// Tabs are built before pages, so the strip exists when a page change calls
				// selectTab.
				initTabColumn();

				// 初始化内容数据
				initContent(messageLayout);
			}
			@Override
			public void onFailure(
					int statusCode,
					Header[] headers,
					Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			};
		});
	}

	/** 获取栏目内容数据
	 * @param pos 0 插入到列表前面，其他值追加到列表后面 **/
	protected void getData(final PictureListAdapter nAdapter,final PullToRefreshListView mPtrlv,final Map map,final int pos){
		// The map supplies the channel and the bounds: afterId asks for items newer than a
		// contentId, beforeId for older ones, and 0 for no bound.
		System.out.println("------查询栏目内容 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("channelId", map.get("channelId"));
		params.put("pageIndex", "1");
		params.put("beforeId", map.get("beforeId"));
		params.put("afterId", map.get("afterId"));
		params.put("pageSize", "10");
		// As in the other requests, every parameter is put before the Sign header is computed.
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(queryUrl,params,
				new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				// An empty array stays in place when "contents" is missing, so nothing is added
				// and the refresh indicator still stops.
				JSONArray array = new JSONArray();
				try {
					array = (JSONArray) response.get("contents");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The items are built in the same shape as the carousel items, so list rows and
				// carousel entries open the same content page.
				ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String,Object>>();
				for(int i=0;i<array.length();i++){
					HashMap<String, Object> hm = new HashMap<String, Object>();
					try {
						hm.put("uri",array.getJSONObject(i).getString("titleImg"));
						hm.put("contentId",array.getJSONObject(i).getString("contentId")); 
						hm.put("title",array.getJSONObject(i).getString("title")); 
						hm.put("content",array.getJSONObject(i).getString("description")); 
						hm.put("review",array.getJSONObject(i).getString("comments")); 
						hm.put("url",array.getJSONObject(i).getString("urlDynamic")); 
						hm.put("topicId",array.getJSONObject(i).getString("topicId")); 
						hm.put("topicImg",array.getJSONObject(i).getString("topicImg")); 
						hm.put("topicDesc",array.getJSONObject(i).getString("topicDesc")); 
						hm.put("link",array.getJSONObject(i).getString("link")); 
						hm.put("pictures",array.getJSONObject(i).getJSONArray("pictures")); 
						hm.put("voteTopicId",array.getJSONObject(i).getString("voteTopicId")); 
						hm.put("channelId",array.getJSONObject(i).getString("channelId")); 
						hm.put("mediaPath",array.getJSONObject(i).getString("mediaPath")); 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ret.add(hm);
				}

				// 下拉刷新插入到前面，其他追加到后面
				if(0==pos){
					nAdapter.add2First(ret);
				}else{
					nAdapter.add2Last(ret);
				}

				// The list redraws only after the new items are in the adapter.
				nAdapter.notifyDataSetChanged();
				// The refresh indicator is also cleared by the array handler and on failure.
				mPtrlv.onRefreshComplete();
			}
			// A top-level array response adds no items; it only stops the refresh indicator.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray timeline) {
				mPtrlv.onRefreshComplete();
			};
			@Override
			public void onFailure(
					int statusCode,
					Header[] headers,
					Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On failure the list keeps its items; only the refresh indicator stops.
				mPtrlv.onRefreshComplete();
			};
		});
	}

	/** 初始化下拉刷新列表 **/
	public void initPullToRefreshListView(final PullToRefreshListView rtflv, 
			final PictureListAdapter adapter,
			final int channelId,
			final RelativeLayout rlAdv,
			final AdvViewPager vpAdv,
			final ViewGroup vg,
			final ViewGroup vgTitle,
			final ViewGroup title,
			final List<View> advs) {
		// BOTH lets a pull down and a pull up each reach MyOnRefreshListener2, which asks for
		// newer or older items.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(
				rtflv, adapter, channelId));
		// The adapter is attached while still empty; getData fills it later.
		rtflv.setAdapter(adapter);
	}

	/** 初始化广告内容 **/
	private void initAdContentView(final ArrayList<HashMap<String, Object>> ret,
			final PullToRefreshListView rtflv,
			final RelativeLayout rlAdv,
			final List<View> advs,
			final AdvViewPager vpAdv,
			final ViewGroup vg,
			final ViewGroup vgTitle,
			final ViewGroup title){
		// The recommendation response may arrive after the fragment has been detached, and every
		// view below is created from the activity.
		if (getActivity() == null) return;

		// 如果没有活动广告，则直接显示一个空白的区域
		if(0 == ret.size()){
			// INVISIBLE keeps the carousel's space in the layout; the header itself is added to
			// the list only in the other branch.
			vpAdv.setVisibility(View.INVISIBLE);
		}else{
			vpAdv.setVisibility(View.VISIBLE);
			// At most adCount images: seven items give four images, two items give two.
			final int count = ret.size()>adCount?adCount:ret.size();
			if(0 == count){ // 默认一个空白图片
				ImageView blank = new ImageView(getActivity());
				blank.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage("", blank, options);
				advs.add(blank);
			}

			for(int i=0;i<count;i++){
				final int index = i;
				ImageView iv = new ImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				JSONArray array = new JSONArray();
				// An item without pictures leaves an empty array, so getJSONObject(0) throws, the
				// image loads nothing, and the view is still added with its click handler.
				if(ret.get(i).get("pictures") != null) array = (JSONArray) ret.get(i).get("pictures");
				try {
					imageLoader.displayImage((array.getJSONObject(0).getString("imgPath")==null?
							"":array.getJSONObject(0).getString("imgPath")), iv, options);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// index is copied so each image opens its own item rather than the last loop
				// value.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转并打开内容页
						NewActivityUtil.goContentActivity(getActivity(),ret.get(index));
					}

				});
				// advs is the channel's list from advss, so adding to it marks the channel's
				// carousel as built.
				advs.add(iv);
			}

			// 设置选中的tip的标题
			ImageView titleImage = new ImageView(getActivity());
			// The title band is as wide as the screen and 80 px tall.
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(mScreenWidth, 80); 
			titleImage.setBackgroundColor(Color.parseColor("#222222"));
			// An alpha of 150 out of 255 makes the dark band translucent over the image.
			titleImage.getBackground().setAlpha(150);
			titleImage.setLayoutParams(lps);
			vgTitle.addView(titleImage);

			final TextView tvTitle = new TextView(getActivity());
			LinearLayout.LayoutParams textLps = new LinearLayout.LayoutParams(mScreenWidth, 80);
			tvTitle.setGravity(Gravity.CENTER);
			
			if(0 == ret.size()){
				tvTitle.setText("");
			}else{
				// The title starts with the first item's title to match the first image shown.
				tvTitle.setText((String)(ret.get(0).get("title")==null?"":ret.get(0).get("title")));
			}
			tvTitle.setTextColor(Color.parseColor("#ffffff"));
			tvTitle.setTextSize(16);
			tvTitle.setLayoutParams(textLps);
			title.addView(tvTitle);

			// 添加
			vpAdv.setAdapter(new AdvAdapter(advs));

			// 给标题栏设置内容
			vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageSelected(int position) {
					// currentPage is a single field, so it holds the last carousel position
					// selected on any channel.
					currentPage = position;
					if(0 == ret.size()){
						tvTitle.setText("");
					}else{
						// The pager position is taken modulo the image count: with four images,
						// position 402 shows image 2 and its title.
						tvTitle.setText((String)(ret.get(position%advs.size()).get("title")==null?
								"":ret.get(position%advs.size()).get("title")));
					}
					// The dots are added below in image order, so child i of vg is the dot for
					// image i.
					for(int i = 0;i < advs.size();i++){
					    if(i == position%advs.size()){
					    	vg.getChildAt(i).setBackgroundColor(Color.parseColor("#D2D2D2"));
					    }else{
					    	vg.getChildAt(i).setBackgroundColor(Color.parseColor("#666666"));
					    }
					  }
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			// 设置底部光点
			for(int i = 0;i < advs.size();i++){
				ImageView imageView = new ImageView(getActivity());
				LinearLayout.LayoutParams dotLps = new LinearLayout.LayoutParams(60, 5); 
				dotLps.leftMargin = 5;
				dotLps.rightMargin = 5;
				imageView.setLayoutParams(dotLps);
				if(0 == i){
					imageView.setBackgroundColor(Color.parseColor("#D2D2D2"));
				}else{
					imageView.setBackgroundColor(Color.parseColor("#666666"));
				}
				vg.addView(imageView);
			}

			// 处理只有一个广告
			if(1==advs.size()){
				vpAdv.setCurrentItem(0);
			}else{
				vpAdv.setCurrentItem(advs.size()*100);
			}

			// The carousel becomes the list's first header, and it cannot be selected as a list
			// item.
			rtflv.getRefreshableView().addHeaderView(rlAdv,null, false);
		}
	}

	/** 初始能滚动的顶部 **/
	private void initColumnData(View messageLayout, int channelId) {
		// Tabs and pages come only from this request's callback.
		getChannelData(messageLayout, channelId); //初始化数据
	}

	/**
	 * 初始化用户可以看的栏目导航
	 */
	private void initTabColumn() {
		// Old tabs are cleared so rebuilding does not double the strip.
		mRadioGroup_content.removeAllViews();
		int count =  userChannelList.size();
		// The scroll view gets the screen width and the edge shades so it can manage them while
		// scrolling.
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
		for(int i = 0; i< count;i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(getActivity());
			columnTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(10, 30, 10, 30);
			// The id equals the tab index.
			columnTextView.setId(i);
			columnTextView.setText(userChannelList.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			// columnSelectIndex is 0 until selectTab changes it, so the first tab starts focused.
			if(columnSelectIndex == i){
				columnTextView.setSelected(true);
				columnTextView.setBackgroundResource(R.drawable.tab_bottom_line);
			}else{
				columnTextView.setSelected(false);
				columnTextView.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
			}
			
			// The loop index of the clicked tab equals its page index; setCurrentItem fires the
			// page listener, which loads the channel on its first visit.
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View tab = mRadioGroup_content.getChildAt(i);
						if (tab != v){
							tab.setSelected(false);
							tab.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
						}else{
							tab.setSelected(true);
							tab.setBackgroundResource(R.drawable.tab_bottom_line);
							mViewPager.setCurrentItem(i);
						}
						
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i ,params);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		// Stores the tab as the current selection, then centres it in the strip and redraws the
		// tab backgrounds.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Centres the tab: left 864, width 216 and a 1080 px screen give 864 + 108 - 540 =
			// 432; a negative value such as for the first tab is clamped by the scroll view.
			int x = l + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(x, 0);
		}
		//判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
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
	 * 初始化视图翻页
	 */
	class MyPagerAdapter extends PagerAdapter {
		/**
		 * The fixed page views from initContent; they are compared by identity and never
		 * recreated, so a page keeps its list and loaded items when it is swiped away.
		 */
		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			super();
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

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
		 * initContent uses this to reach each page's child views right after the adapter is
		 * attached.
		 */
		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}

	/**
	 * 设置广告的adapter
	 */
	class AdvAdapter extends PagerAdapter{

		/**
		 * Shares the list that initAdContentView fills, so images appended to it are the ones
		 * served.
		 */
		private List<View> advs;
		public AdvAdapter(List<View> advs) {
			this.advs = advs;
		}

		@Override
		public int getCount() {
			// One image gives exactly one page; more give Integer.MAX_VALUE pages, which with the
			// modulo in instantiateItem makes swiping endless.
			return 1 == advs.size()?advs.size():Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Views are left attached because one image view serves many positions.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// addView throws when the view is already attached for another position; the exception
			// is ignored and the same view is returned, so the pager reuses it.
			try {
				((ViewPager)container).addView(advs.get(position % advs.size()), 0);
			} catch (Exception e) {
			}
			return advs.get(position % advs.size());
		}
	}

	/**
	 * ViewPager的监听器 切换栏目时加载数据
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		private List<PictureListAdapter> nlas;
		private List<PullToRefreshListView> ptrlvs;
		private List<Map> maps;
		/**
		 * The pos value handed to getData; initContent passes 1, so first loads append.
		 */
		private int position;

		public MyOnPageChangeListener(List<PictureListAdapter> nlas, 
				List<PullToRefreshListView> ptrlvs, 
				List<ProgressBar> progresss,
				List<Map> maps,
				int position,
				ArrayList<ChannelItem> userChannelList,
				List<RelativeLayout> rlAdvs, 
				List<AdvViewPager> vpAdvs,
				List<ViewGroup> vgs, 
				List<ViewGroup> vgTitles,
				List<ViewGroup> titles,
				List<ArrayList> advss) {
			this.nlas = nlas;
			this.ptrlvs = ptrlvs;
			this.maps = maps;
			// Only these fields are kept; the other lists and the channel list are read from the
			// fragment's fields of the same names.
			this.position = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the tab strip in step with the swiped page.
			mViewPager.setCurrentItem(index);
			selectTab(index);
			// A channel is loaded only while its adapter is empty, so one whose first request
			// returned nothing is requested again on each visit; the carousel is requested only
			// while its image list is empty.
			if(nlas.get(index).getNews().size()==0){
				getData(nlas.get(index), ptrlvs.get(index), maps.get(index), position);

				// 初始化并请求广告数据
				if(advss.get(index).size()==0)
					initAdContent(ptrlvs.get(index), 
						progresss.get(index), 
						rlAdvs.get(index), 
						userChannelList.get(index).getId(), 
						advss.get(index), 
						vpAdvs.get(index), 
						vgs.get(index), 
						vgTitles.get(index), 
						titles.get(index));
			}
		}
	}

	/**
	 * 给每个PullToRefreshListView添加头尾刷新功能
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;
		private PictureListAdapter adapter;

		/**
		 * The id of the channel this list shows, put into each pull request.
		 */
		private int channelId;

		public MyOnRefreshListener2(final PullToRefreshListView ptflv, 
				final PictureListAdapter adapter,
				final int channelId) {
			this.mPtflv = ptflv;
			this.adapter = adapter;
			this.channelId = channelId;
		}

		/** 下拉刷新 **/
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 更新时间
			String label = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);
			// The label shows the time of this pull.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			HashMap map = new HashMap<String, Object>();
			map.put("channelId", channelId);
			// Asks for items newer than the first shown contentId: a list that starts with "120"
			// sends afterId 120, and getData puts the results in front with pos 0.
			map.put("afterId", adapter.getNews().size()==0?0:adapter.getNews().get(0).get("contentId"));
			map.put("beforeId", 0);

			getData(adapter, mPtflv, map, 0);
		}
		/** 上拉加载 **/
		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			HashMap map = new HashMap<String, Object>();
			map.put("channelId", channelId);
			map.put("afterId", 0);
			// Asks for items older than the last shown contentId, and getData appends them with
			// pos 1.
			map.put("beforeId", adapter.getNews().size()==0?0:adapter.getNews().get(adapter.getNews().size()-1).get("contentId"));

			getData(adapter, mPtflv, map, 1);
		}
	}

	private void initPicLoader(){
		imageLoader = ImageLoader.getInstance();
		// The loader is the library's single shared instance and is set up with default
		// configuration from this activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// The no-picture drawable is shown for empty addresses and while an image loads, with
		// memory and disk caching and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.title_no_pic)
		.showStubImage(R.drawable.title_no_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}


	@Override
	public void onClick(View v) {
		// Both buttons open a sliding menu of the hosting BaseActivity: bNew the primary one and
		// bPersonal the secondary one.
		switch (v.getId()) {
		case R.id.bNew:
			((BaseActivity)getActivity()).getSlidingMenu().showMenu();
			break;
		case R.id.bPersonal:
			((BaseActivity)getActivity()).getSlidingMenu().showSecondaryMenu();
			break;
		}
	}

}

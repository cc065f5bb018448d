/*
 * Shows a tabbed news screen: it fetches the channel list from the server, then builds one tab and
 * one swipeable page per channel, each page holding a pull-to-refresh list with an optional header
 * carousel of recommended items. Control runs from onCreateView through initView to
 * getChannelData, whose response fills userChannelList and then calls initTabColumn and
 * initContent. initContent builds a set of parallel per-channel lists, all indexed by the
 * channel's position, that the listeners, getData and initAdContent read later. Page 0 is loaded
 * at once, and each other page loads the first time it is selected. A tap on a carousel image
 * opens one of four activities, chosen by the item's fields.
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
import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.common.activity.NewNativeBrowserActivity;
import com.selrimex.common.util.BaseUtil;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.AdvViewPager;
import com.selrimex.raynews.activities.ImageShowActivity;
import com.selrimex.raynews.activities.TopicActivity;
import com.selrimex.raynews.adapter.ActListAdapter;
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

/**
 * Hosts the channel tab strip and the content pager, and also serves as the click listener for the
 * two header buttons handled in onClick.
 */
public class ActFragment extends  Fragment implements View.OnClickListener {
    
    /**
     * Request code passed to every startActivityForResult call made by the go and open methods
     * below.
     */
    public static final int CHANNELREQUEST = 1;
    /**
     * Endpoint for the channel list; its response supplies the tab names and ids.
     */
    private String getChannelsUrl = CommonUtil.serverUrl("/rn/channel/getChannels");
    /**
     * Endpoint for a channel's list contents, paged by the beforeId and afterId cursors in
     * getData.
     */
    private String  queryUrl = CommonUtil.serverUrl("/rn/content/getPicContents");
    /**
     * Endpoint for the recommended items shown in each channel's header carousel.
     */
    private String  getRecommendContentsUrl = CommonUtil.serverUrl("/rn/content/getRecommendContents");
    
    View messageLayout = null;

    // 切换的栏目
    public ImageView shade_left;
    public ImageView shade_right;
    /** head 头部 控件属性 **/
    private ImageView button_more_columns;
    LinearLayout ll_more_columns;
    RoundImageView userImgView;
    RelativeLayout rl_column;
    private ViewPager mViewPager;
    LinearLayout mRadioGroup_content;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    
    private ViewPager vpViewPager=null;	//viewpage
    /**
     * One inflated head_lines page per channel, in the same order as userChannelList;
     * MyPagerAdapter serves these views.
     */
    private List<View>  layoutViews=null;
    private List<View>  views=null;
    /**
     * This and the lists below it are parallel: index i in each belongs to userChannelList.get(i).
     * initContent creates them all anew.
     */
    private List<ActListAdapter> nlas = null;	//每页数据的适配器
    private List<PullToRefreshListView> ptrlvs=null;
    private List<ProgressBar> progresss=null;	//读取数据
    /**
     * The initial request parameters for each channel, with both cursors set to 0, which means no
     * cursor.
     */
    private List<Map> maps=null;
    private List<RelativeLayout> rlAdvs = null;
    private List<ViewGroup> vgs = null;
    private List<ViewGroup> vgTitles = null;
    private List<ViewGroup> titles = null;
    private List<AdvViewPager> vpAdvs = null;
    private PullToRefreshListView ptrlvHeadLineNews = null;
    /**
     * Carousel image views for each channel. onPageSelected treats an empty list as a carousel
     * that has not been loaded, so it requests it again.
     */
    private List<ArrayList> advss = null;
    /**
     * Holds the carousel's raw pager position, for example 401, not the image index, which would
     * be 401 % 4 = 1.
     */
    private int currentPage = 0;
    /**
     * Filled by the channel response. Its order fixes the tab ids, the page indices and the
     * indices of all the parallel lists.
     */
    private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>(); //获取栏目

    /**
     * Index of the highlighted tab. initTabColumn reads it when it builds the tabs, and selectTab
     * updates it.
     */
    private int columnSelectIndex = 0;// 标识选中第几个bar
    private int mScreenWidth = 0;
    /**
     * Width of one tab. With a screen 1080 px wide, each tab is 1080 / 5 = 216 px.
     */
    private int mItemWidth = 0;
    
    public static final int HTTP_REQUEST_SUCCESS = -1;
    public static final int HTTP_REQUEST_ERROR = 0;

    /**
     * Upper limit on carousel images. With 7 recommended items only the first 4 get images.
     */
    private int adCount = 4 ;
	
    /**
     * Loads a channel's data the first time its page is selected. Besides the fields stored by the
     * constructor, the body reads progresss, rlAdvs, vpAdvs, vgs, vgTitles, titles, advss and
     * userChannelList from the fragment's own fields.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private List<ActListAdapter> nlas;
        private List<PullToRefreshListView> ptrlvs;
        private List<Map> maps;
        private int position;

        public MyOnPageChangeListener( List<ActListAdapter> nlas, List<PullToRefreshListView> ptrlvs, List<ProgressBar> progresss,
        		List<Map> maps,int position,
                ArrayList<ChannelItem> userChannelList, List<RelativeLayout> rlAdvs, List<AdvViewPager> vpAdvs, List<ViewGroup> vgs,
                List<ViewGroup> vgTitles, List<ViewGroup> titles, List<ArrayList> advss) {
        	this.nlas = nlas;
        	this.ptrlvs = ptrlvs;
        	this.maps = maps;
        	// Passed on to getData as postionType. initContent passes 1, so the first load of a
        	// page appends its rows.
        	this.position = position;
        }

        // 当ViewPager中页面被选中时调用
        @Override
        public void onPageSelected(int index) {
		    mViewPager.setCurrentItem(index);
		    // Moves the tab highlight and scrolls the tab strip to match the page.
		    selectTab(index);
		    // An empty adapter marks a page that has never been loaded. The carousel is requested
		    // only when that channel has no carousel images yet.
		    if(nlas.get(index).getNews().size() == 0){
		        getData(nlas.get(index), ptrlvs.get(index), maps.get(index), position);
		        if(advss.get(index).size() == 0)
		            initAdContent(ptrlvs.get(index), progresss.get(index), rlAdvs.get(index), userChannelList.get(index).getId(), advss.get(index), vpAdvs.get(index), vgs.get(index), vgTitles.get(index), titles.get(index));
		    }
        }

        // This method will be invoked when the current page is scrolled
        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
        
    }

    // ViewPager适配器
    class MyPagerAdapter extends PagerAdapter {

		private List<View> views;

        public MyPagerAdapter(List<View> views) {
        	this.views=views;
		}
        
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key object, so this identity check matches the value that
            // instantiateItem returns.
            return arg0 == arg1;
        }
        
        @Override
        public void destroyItem(View container, int position,
                Object object) {
        	((ViewPager)container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views.get(position));
            return views.get(position);
        }
        
        /**
         * initContent uses this to reach each inflated page so it can find the page's list and
         * progress bar.
         */
        public View getItemAtPosition(int position) {
			return views.get(position);
		}

	}

    /**
     * Sets up the shared ImageLoader with the default configuration and builds the options used
     * for carousel images. It must run before any displayImage call in this class.
     */
    private void initPicLoader() {
        // Get singleton instance of ImageLoader
        imageLoader = ImageLoader.getInstance();
        // Create configuration for ImageLoader (all options are optional)
        // Use this line only if you need to set ImageLoader possible
        // configuration
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

      //显示图片的配置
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View messageLayout = inflater.inflate(R.layout.fragment_act, container, false);
        

        // The screen width and the loader must be ready before initView, because initView starts
        // the channel request whose callbacks use mScreenWidth, mItemWidth and imageLoader.
        mScreenWidth  = BaseUtil.getWindowsWidth(getActivity());
        mItemWidth = mScreenWidth / 5;// 一个Item宽度为屏幕的1/5
        
        initPicLoader();
        initTitle(messageLayout);
        
        initView(messageLayout);
        
        return messageLayout;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	//设置用户头像
    	DisplayImageOptions options = null;
    	if(StringUtils.isBlank(SettingUtility.getAuthId())){
    	    options = new DisplayImageOptions.Builder()
    		.showImageForEmptyUri(R.drawable.title_no_pic)
    		.cacheInMemory(true)
    		.cacheOnDisc(true)
    		.bitmapConfig(Bitmap.Config.RGB_565)
    		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    		.build();
    	    
    	    imageLoader.displayImage("drawable://" + R.drawable.title_default_avatar, userImgView, options);
    	}else{
    	    options = new DisplayImageOptions.Builder()
    		.showImageForEmptyUri(R.drawable.title_no_pic)
    		.cacheInMemory(true)
    		.cacheOnDisc(true)
    		.bitmapConfig(Bitmap.Config.RGB_565)
    		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    		.build();
    	    
    	    imageLoader.displayImage(SettingUtility.getUserImage(), userImgView, options);
    	}
    }

	/**
	 * Wires the two header buttons to onClick, which opens the left or the right sliding menu.
	 */
	private void initTitle(View view) {
		//获取控件
        view.findViewById(R.id.bNew).setOnClickListener(this);
        userImgView = (RoundImageView) view.findViewById(R.id.bPersonal);
        userImgView.setOnClickListener(this);
	}
	
    /**
     * Looks up the tab strip, the shades and the pager, then starts the channel fetch. The tabs
     * and pages are built only when that fetch answers.
     */
    private void initView(View view) {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);        
        mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) view.findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
        button_more_columns = (ImageView) view.findViewById(R.id.button_more_columns);
        mViewPager = (ViewPager) view.findViewById(R.id.vpViewPager1);
        shade_left = (ImageView) view.findViewById(R.id.shade_left);
        shade_right = (ImageView) view.findViewById(R.id.shade_right);
        setChangelView(view);
    }
    
    /**
     * 当栏目项发生变化时候调用
     * 网络获取频道
     * **/
    private void setChangelView(View view) {
        initColumnData(view);
    }
    
    /**
     * Loads page 0's list with both cursors at 0, appending the rows (postionType 1), and requests
     * page 0's carousel. Callers must have run initContent first so that every index-0 list
     * exists.
     */
    public void initFirstChannel( final int channelId ) {
	Map<String,Object> map = new HashMap<String,Object>();
	    map.put("channelId",channelId);
	    map.put("afterId", 0);
	    map.put("beforeId", 0);
	    getData(nlas.get(0), ptrlvs.get(0),map,1);	
	    initAdContent(ptrlvs.get(0), progresss.get(0), rlAdvs.get(0), userChannelList.get(0).getId(), advss.get(0), vpAdvs.get(0), vgs.get(0), vgTitles.get(0), titles.get(0));
    }
    /**
     * Posts a signed request for the first 10 recommended items of a channel, then builds the
     * carousel from them. The Sign header is computed from params only after every parameter has
     * been put.
     */
    protected void initAdContent( final PullToRefreshListView rtflv,final ProgressBar progressBar,final RelativeLayout rlAdv, final int channelId,final List<View> advs,final AdvViewPager vpAdv,final ViewGroup vg,final ViewGroup vgTitle,final ViewGroup title ) {
	System.out.println("------查询推荐 ------");	

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("channelId", channelId);
        params.put("pageIndex", "1");
        params.put("pageSize", "10");
        params.put("beforeId", 0);
        params.put("afterId", 0);
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post( getRecommendContentsUrl, params, new JsonHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
		       System.out.println( response.toString() );
			    // If the response has no "contents" key this empty array stays in place, so ret
			    // ends up empty and initAdContentView hides the carousel.
			    JSONArray array = new JSONArray();
			    try {
				array = (JSONArray) response.get("contents");
			    } catch (JSONException e) {
				e.printStackTrace();
			    }
			// Each item becomes a map with fixed keys. A missing field throws at that put, so the
			// later keys of that item are absent, but the partial map is still added.
			final ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
			for(int i=0;i<array.length();i++){
			    HashMap<String, Object> hm = new HashMap<String, Object>();
			    try {
				    hm.put("uri", array.getJSONObject(i).getString("titleImg"));
				    hm.put("contentId", array.getJSONObject(i).getString("contentId"));
				    hm.put("title", array.getJSONObject(i).getString("title"));
				    hm.put("content", array.getJSONObject(i).getString("description"));
				    hm.put("review", array.getJSONObject(i).getString("comments"));
				    hm.put("url", array.getJSONObject(i).getString("urlDynamic"));
				    hm.put("topicId", array.getJSONObject(i).getString("topicId"));
				    // org.json getString turns a JSON null into the string "null", which is why
				    // the click handler compares link and topicId against "null".
				    hm.put("topicImg", array.getJSONObject(i).getString("topicImg"));
				    hm.put("topicDesc", array.getJSONObject(i).getString("topicDesc"));
				    hm.put("link", array.getJSONObject(i).getString("link"));
				    hm.put("pictures", array.getJSONObject(i).getJSONArray("pictures"));
				    hm.put("voteTopicId", array.getJSONObject(i).getString("voteTopicId"));
				} catch (JSONException e) {
				    e.printStackTrace();
				}
			    ret.add(hm);
			    
			}
			initAdContentView(ret, rtflv, rlAdv, channelId, advs, vpAdv, vg, vgTitle, title);
			// The progress bar is hidden on success after the carousel is built, and also on
			// failure, so it never stays visible.
			progressBar.setVisibility( View.GONE );
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		    super.onFailure(statusCode, headers, throwable, errorResponse);
		    progressBar.setVisibility( View.GONE );
		}
            
        });
    }
    
    	/**
    	 * Requests the channel list. On success each channel is appended to userChannelList, and
    	 * then the tabs and pages are built. On failure nothing is built, so the strip and the
    	 * pager stay empty.
    	 */
    	protected void getChannelData(final View view,final int channelId){

    		System.out.println("------查询栏目内容 ------");	
    		AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("channelId", channelId);
            params.put("pageIndex", "1");
            params.put("pageSize", "10");
            client.addHeader("Sign", CommonUtil.Sign(params));
            client.post( getChannelsUrl, params, new JsonHttpResponseHandler(){

    		@Override
    		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
    		       System.out.println( response.toString() );
    		       JSONArray array = new JSONArray();
    			    try {
    				array = (JSONArray) response.get("channels");
    			    } catch (JSONException e) {
    				e.printStackTrace();
    			    }
    			for(int i=0;i<array.length();i++){
				ChannelItem channel = new ChannelItem();
				// If either field is missing the channel is still added, keeping default values
				// for the fields that failed.
				try {
				    channel.setId(array.getJSONObject(i).getInt("channelId"));
				    channel.setName(array.getJSONObject(i).getString("channelName"));
				} catch (JSONException e) {
				    e.printStackTrace();
				}
				userChannelList.add(channel);
			}
    			// The response can arrive after the fragment has detached. Building views needs
    			// the activity, so the method stops here in that case.
    			if (getActivity() == null) return;
    			initTabColumn();
    			initContent(view);

    		}
    		@Override
    		public void onFailure(int statusCode, Header[] headers,
    			Throwable throwable, JSONObject errorResponse) {
    		    super.onFailure(statusCode, headers, throwable, errorResponse);
    		}
            
        });
    }
    
        /**
         * Fetches one page of a channel's list with the given cursors. postionType 0 prepends the
         * results, as a pull-down does, and any other value appends them. Both callbacks end the
         * pull indicator.
         */
        protected void getData( final ActListAdapter nAdapter, final PullToRefreshListView mPtrlv, Map map, final int postionType ) {

	   		System.out.println("------查询栏目内容 ------");	

	   		AsyncHttpClient client = new AsyncHttpClient();
	           RequestParams params = new RequestParams();
	           // 添加请求参数 将map里的键值对取出，添加到RequestParams中
	           params.put("channelId", map.get("channelId"));
	           params.put("pageIndex", "1");
	           params.put("beforeId", map.get("beforeId"));
	           params.put("afterId", map.get("afterId"));
	           params.put("pageSize", "10");
	           client.addHeader("Sign", CommonUtil.Sign(params));
	           client.post( queryUrl, params, new JsonHttpResponseHandler(){

	   		@Override
	   		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
	   		       System.out.println( response.toString() );
	   		       JSONArray array = new JSONArray();
	   			    try {
	   				array = (JSONArray) response.get("contents");
	   			    } catch (JSONException e) {
	   				e.printStackTrace();
	   			    }
	   			final ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();
	   			for(int i=0;i<array.length();i++){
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
	   				} catch (JSONException e) {
	   				    e.printStackTrace();
	   				}
	   			    newsList.add(hm);  
	   			    
	   			}
	   			// 0 comes from onPullDownToRefresh, so newer rows go on top. 1 comes from a
	   			// pull-up or a first load, so the rows go at the end.
	   			if(postionType == 0){
	   				nAdapter.add2First(newsList);
	   			}else{
	   				nAdapter.add2Last(newsList);
	   			}
	   			nAdapter.notifyDataSetChanged();
	   			mPtrlv.onRefreshComplete();
	   		}
	   		@Override
	   		public void onFailure(int statusCode, Header[] headers,
	   			Throwable throwable, JSONObject errorResponse) {
	   		    super.onFailure(statusCode, headers, throwable, errorResponse);
	   		    mPtrlv.onRefreshComplete();
	   		}
	           
	       });
	    }

    public void initPullToRefreshListView( final PullToRefreshListView rtflv, final ActListAdapter adapter, final int channelId, final RelativeLayout rlAdv, final AdvViewPager vpAdv, final ViewGroup vg, final ViewGroup vgTitle, final ViewGroup title, final List<View> advs  ){
	// Mode.BOTH turns on both the pull-down and the pull-up gestures, which are handled by
	// MyOnRefreshListener2.
	rtflv.setMode(PullToRefreshBase.Mode.BOTH);
	rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter, channelId));
	rtflv.setAdapter(adapter);
    }

    /**
     * Pages by content id. A pull-down sends the first row's contentId as afterId, and a pull-up
     * sends the last row's contentId as beforeId. For rows with ids 50 down to 41, a pull-down
     * sends afterId 50 and a pull-up sends beforeId 41. An empty list sends 0 for both cursors.
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView mPtflv;
	private ActListAdapter adapter;
	private int channelId;

	public MyOnRefreshListener2( PullToRefreshListView ptflv, ActListAdapter adapter,int channelId) {
	    this.mPtflv = ptflv;
	    this.adapter = adapter;
	    this.channelId = channelId;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	    // getActivity() must be non-null here, so this assumes the fragment is still attached when
	    // the pull happens.
	    String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
			    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

	    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	    Map<String,Object> map = new HashMap<String, Object>();
	    map.put("channelId",channelId);
	    map.put("afterId", adapter.getNews().size() == 0? 0 : adapter.getNews().get(0).get("contentId"));
	    map.put("beforeId", 0);
	    getData(adapter, mPtflv,map,0);	
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	    Map<String,Object> map = new HashMap<String, Object>();
	    map.put("channelId",channelId);
	    map.put("afterId", 0);
	    map.put("beforeId", adapter.getNews().size() == 0? 0 : adapter.getNews().get(adapter.getNews().size()-1).get("contentId"));
	    getData(adapter, mPtflv,map,1);
	}
    }

    /**
     * Builds a channel's carousel from the recommended items: up to adCount image pages, a
     * translucent title strip, one indicator dot per image, and the whole layout attached as a
     * list header that cannot be selected. An empty ret only hides the pager.
     */
    private void initAdContentView( final ArrayList<HashMap<String, Object>> ret, PullToRefreshListView rtflv, RelativeLayout rlAdv, int channelId, final List<View> advs, final AdvViewPager vpAdv, final ViewGroup vg, ViewGroup vgTitle, ViewGroup title ) {
    	// The network callback may fire after the fragment has detached, and every view built here
    	// needs the activity.
    	if (getActivity() == null) return;

    	if(ret.size() == 0 ){
    		vpAdv.setVisibility( View.INVISIBLE );
    	}else{
    		vpAdv.setVisibility( View.VISIBLE );

    		int count = 0;
    		// count = min(ret.size(), adCount). For example, 7 items give 4 images and 3 items
    		// give 3.
    		if( ret.size() > adCount ){
    			count = adCount;
    		}else{
    			count = ret.size();
    		}

    		if( count == 0){

    			ImageView blank = new ImageView(getActivity());
    			blank.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			imageLoader.displayImage("", blank, options);
    			advs.add(blank);
    		}

    		for( int i = 0; i < count; i++ ){
    			final int index = i;
    			ImageView iv = new ImageView(getActivity());
    			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			imageLoader.displayImage(( ret.get(i).get("uri") == null )? "" : (String) ret.get(i).get("uri"), iv, options);
    			// Picks the target in priority order: an external link, then a topic, then a
    			// picture gallery when pictures is non-empty, and otherwise the article details.
    			iv.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    				    	String url = String.valueOf( ret.get(index).get("url"));
    					String review = String.valueOf( ret.get(index).get("review"));
    					String contentId = String.valueOf( ret.get(index).get("contentId"));
    					String title = String.valueOf( ret.get(index).get("title"));
    					String link = String.valueOf( ret.get(index).get("link"));
    					String topicId = String.valueOf( ret.get(index).get("topicId"));
    					String topicImg = String.valueOf( ret.get(index).get("topicImg"));
    					String topicDesc = String.valueOf( ret.get(index).get("topicDesc"));
    					String voteTopicId = String.valueOf( ret.get(index).get("voteTopicId"));
    					Object pics = ret.get(index).get("pictures");
    					JSONArray pictures = null;
    					if( pics != null ){
    					    pictures = (JSONArray) pics;
    					}

    					// String.valueOf turns a missing key into "null", and JSON nulls arrive as
    					// "null" too, so both count as absent.
    					if( StringUtils.isNotBlank(link) && !( "null".equals(link) )){
    						openNewNativeBrowser(link, (String) ret.get(index).get("review"), 
    								(String) ret.get(index).get("contentId"),
    								(String) ret.get(index).get("title"),
    								(String) ret.get(index).get("voteTopicId"));
    					}else if( StringUtils.isNotBlank(topicId) && !( "null".equals(topicId) ) ){
    						goTopicActivity(topicId, topicImg, topicDesc);
    					}else if(pictures != null && pictures.length() > 0){
    					    goImageShowActivity(url, 
    						    review, 
    						    contentId,
    						    title,voteTopicId);
    					}else {
				    		goNewDetailsActivity( url, review, contentId, title,voteTopicId);
				    	}
    				}
    			});

    			advs.add(iv);
    		}

    		ImageView titleImage = new ImageView(getActivity());
    		// A bar the full width of the screen and 80 px tall that sits behind the title text.
    		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams( mScreenWidth ,80);
    		titleImage.setBackgroundColor(Color.parseColor("#222222"));
    		// Alpha 150 out of 255 makes the bar semi-transparent, so the image shows through.
    		titleImage.getBackground().setAlpha(150);
    		titleImage.setLayoutParams(params);
    		vgTitle.addView(titleImage);

    		final TextView tvTitle = new TextView(getActivity());
    		android.widget.LinearLayout.LayoutParams textParams = new android.widget.LinearLayout.LayoutParams( mScreenWidth ,80);
    		tvTitle.setGravity( Gravity.CENTER );
    		if( ret.size() == 0 ){
    			tvTitle.setText("");
    		}else{
    			// Shows the first item's title to match the first dot, which starts out
    			// highlighted.
    			tvTitle.setText((ret.get(0).get("title") == null )? "" : (String) ret.get(0).get("title"));
    		}
    		tvTitle.setTextColor(Color.parseColor("#ffffff"));
    		tvTitle.setTextSize( 16 );
    		tvTitle.setLayoutParams( textParams );
    		title.addView(tvTitle);

    		vpAdv.setAdapter(new AdvAdapter(advs));
    		vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    		    public void onPageScrollStateChanged(int position) {

    		    }

    		    public void onPageScrolled(int arg0, float arg1, int arg2) {

    		    }

    		    public void onPageSelected(int selected) {
    			currentPage = selected;
    			if( ret.size() == 0 ){
        			tvTitle.setText("");
        		}else{
    			// The carousel's positions are virtual, so selected % advs.size() maps them back
    			// to an image. With 4 images, position 403 gives index 3. advs has at most
    			// ret.size() entries, so the index is always inside ret.
    			tvTitle.setText((ret.get(selected % advs.size()).get("title") == null )? "" : (String) ret.get(selected % advs.size()).get("title"));
    		    }
    			// Dot j is child j of vg. The dot for the visible image gets the light color and
    			// every other dot the dark one.
    			for( int j = 0; j < advs.size(); j++ ){
    			    if( j == (selected % advs.size()) ){
    				vg.getChildAt(  j ).setBackgroundColor( Color.parseColor( "#D2D2D2" ) );
    			    }else{
    				vg.getChildAt(  j ).setBackgroundColor( Color.parseColor( "#666666" ) );
    			    }
    			}
    		    }
    		});

    		// One dot per carousel image, 60 x 5 px with 5 px side margins, and dot 0 highlighted
    		// first.
    		for( int i = 0; i < advs.size(); i++ ){
    		    ImageView imageView = new ImageView(getActivity());
    		    android.widget.LinearLayout.LayoutParams dotParams = new android.widget.LinearLayout.LayoutParams( 60 ,5);
    		    dotParams.leftMargin = 5;
    		    dotParams.rightMargin = 5;
    		    imageView.setLayoutParams(dotParams); 
    		    if( i == 0){
    			imageView.setBackgroundColor( Color.parseColor( "#D2D2D2" ) );
    		    }else{
    			imageView.setBackgroundColor( Color.parseColor( "#666666" ) );
    		    }
    		    vg.addView(imageView);
    		}

    		if( 1 == advs.size() ){
    			vpAdv.setCurrentItem( 0 );
    		}else{
    			// Starting far from zero lets the user swipe left as well as right.
    			// advs.size()*100 is a multiple of the size, so the carousel opens on image 0.
    			// With 4 images it starts at position 400.
    			vpAdv.setCurrentItem( advs.size()*100 );
    		}
    		// The header is added each time a carousel is built. The false flag makes the header
    		// row unselectable.
    		rtflv.getRefreshableView().addHeaderView(rlAdv ,null,false);
    	}
    }

    /**
     * Pager adapter that makes the carousel seem endless: with more than one image it reports
     * Integer.MAX_VALUE pages and maps each position to an image with modulo.
     */
    class AdvAdapter extends PagerAdapter{

		private List<View> advs;
	
	    	public AdvAdapter(List<View> advs) {
	    		this.advs = advs;
	    	}
	    	
	    	@Override
	    	public int getCount() {
	    		return ( 1 == advs.size() )? advs.size() : Integer.MAX_VALUE;
	    	}
	
	    	@Override
	    	public boolean isViewFromObject(View arg0, Object arg1) {
	    		// Each page's key object is its image view, as returned by instantiateItem.
	    		return arg0 == arg1;
	    	}
	    	
	    	/**
	    	 * Leaves views attached, so a view can already have a parent when its position comes
	    	 * up again.
	    	 */
	    	@Override
	    	public void destroyItem(View container, int position,
	    			Object object) {
	    		
	    	}
	
	    	/**
	    	 * Adds the image at child index 0 and returns the view as the page key. The catch
	    	 * absorbs the IllegalStateException that addView throws for a view that already has a
	    	 * parent.
	    	 */
	    	@Override
	    	public Object instantiateItem(View container, int position) {
	    		try{
	    			((ViewPager)container).addView(advs.get(position % advs.size()),0);
	    		}catch(Exception e){
	    			
	    		}
	    		return advs.get(position % advs.size());
	    	}
	    }
    
    /**
     * Starts the channel fetch. All tab and page building waits for its response.
     */
    private void initColumnData(final View view) {
	getChannelData(view, 63);
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumn() {
	// Removes the current tabs first, so the strip shows exactly the tabs built in this pass.
	mRadioGroup_content.removeAllViews();
	int count = userChannelList.size();
	mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
	for (int i = 0; i < count; i++) {
	    android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(mItemWidth , LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.leftMargin = 5;
	    params.rightMargin = 5;
	    TextView columnTextView = new TextView(getActivity());
	    columnTextView.setTextAppearance(getActivity(), R.style.top_category_scroll_view_item_text);
	    columnTextView.setGravity(Gravity.CENTER);
	    columnTextView.setPadding(10, 30, 10, 30);
	    columnTextView.setId(i);
	    columnTextView.setText(userChannelList.get(i).getName());
	    columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
	    if (columnSelectIndex == i) {
		columnTextView.setSelected(true);
		columnTextView.setBackgroundResource(R.drawable.tab_bottom_line);
	    }else{
		columnTextView.setSelected(false);
		columnTextView.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
	    }
	    columnTextView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Clears the highlight on every other tab and highlights the tapped one.
		    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View tab = mRadioGroup_content.getChildAt(i);
			if (tab != v)
			    {
				    tab.setSelected(false);
				    tab.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
				}
			    else {
				tab.setSelected(true);
				tab.setBackgroundResource(R.drawable.tab_bottom_line);
				// Here i is the child index, which is also the page index because tab i was added
				// at position i. Changing the page fires onPageSelected, which loads the page if
				// needed.
				mViewPager.setCurrentItem(i);
			    }
		    }
		}
	    });

	    mRadioGroup_content.addView(columnTextView, i, params);
	}
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
    	columnSelectIndex = tab_postion;
    	for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
    		View checkView = mRadioGroup_content.getChildAt(tab_postion);
    		int width = checkView.getMeasuredWidth();
    		int l = checkView.getLeft();
    		// Centers the tab. A tab with left 864 and width 216 on a 1080 px screen gives x = 864
    		// + 108 - 540 = 432.
    		int x = l + width / 2 - mScreenWidth / 2;
    		mColumnHorizontalScrollView.smoothScrollTo(x, 0);
    	}
    		// 判断是否选中
    	for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
    		View checkView = mRadioGroup_content.getChildAt(j);
    		boolean ischeck;
    		if (j == tab_postion) {
    			ischeck = true;
    			checkView.setBackgroundResource(R.drawable.tab_bottom_line);
    		}else{
    			ischeck = false;
    			checkView.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
    		}
    		checkView.setSelected(ischeck);
    	}
    }

    /**
     * Builds one page and one full set of per-channel objects for each channel, connects the pager
     * listener, then loads the first channel. userChannelList must already be filled.
     */
    private void initContent( View view ) {
    	int count = userChannelList.size();
		layoutViews = new ArrayList<View>();
					
    	for(int i = 0;i<count;i++){
    		layoutViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.head_lines, null));
    	}
		// This is the same pager view as mViewPager, since both are found by R.id.vpViewPager1.
		vpViewPager = (ViewPager) view.findViewById(R.id.vpViewPager1);
		vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));
		// The adapter is read back so that getItemAtPosition can return each inflated page.
		MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager.getAdapter();
		views = new ArrayList<View>();
		ptrlvs=new ArrayList<PullToRefreshListView >();
		progresss= new ArrayList<ProgressBar>();
		nlas = new ArrayList<ActListAdapter>();
		maps = new ArrayList<Map>();
		rlAdvs = new ArrayList<RelativeLayout>();
		vgs = new ArrayList<ViewGroup>();
		vgTitles = new ArrayList<ViewGroup>();
		titles = new ArrayList<ViewGroup>();
		vpAdvs = new ArrayList<AdvViewPager>();
		advss = new ArrayList<ArrayList>();
	
	//为每个viewpage页面填充数据
	for(int i = 0;i<count;i++){
	    views.add(myPagerAdapter.getItemAtPosition(i));
	    ptrlvs.add((PullToRefreshListView )views.get(i).findViewById(R.id.ptrlvHeadLineNews));
	    progresss.add((ProgressBar)views.get(i).findViewById(R.id.progress));
	    nlas.add(new ActListAdapter(getActivity(), new LinkedList<HashMap<String, Object>>()));
	    Map<String,Object> map = new HashMap<String, Object>();
	    map.put("channelId",userChannelList.get(i).getId());
	    map.put("afterId", 0);
	    map.put("beforeId", 0);
	    maps.add(map);
	    // Each channel gets its own carousel header. It is attached to the list only when
	    // initAdContentView runs.
	    rlAdvs.add((RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.sliding_advertisement, null));
	    vgs.add((ViewGroup)rlAdvs.get(i).findViewById(R.id.viewGroup));
	    vgTitles.add((ViewGroup)rlAdvs.get(i).findViewById(R.id.vgTitle));
	    titles.add((ViewGroup)rlAdvs.get(i).findViewById(R.id.title));
	    vpAdvs.add((AdvViewPager)rlAdvs.get(i).findViewById(R.id.vpAdv));
	    
	    advss.add(new ArrayList());
	    initPullToRefreshListView(ptrlvs.get(i),nlas.get(i), userChannelList.get(i).getId(),rlAdvs.get(i), vpAdvs.get(i), vgs.get(i), vgTitles.get(i) , titles.get(i), advss.get(i));
	    
	}
	vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener(nlas,ptrlvs,  progresss, maps,1,
		userChannelList, rlAdvs, vpAdvs, vgs, vgTitles, titles, advss));
	
	//首次加载第一个栏目及广告
	if( count > 0 ){
	    initFirstChannel( userChannelList.get( 0 ).getId() );
	}
    }
    
    /**
     * Left empty, so this fragment does nothing with any result it receives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Casts the host to BaseActivity, so the fragment must be hosted by one. bNew opens the main
     * sliding menu and bPersonal opens the secondary one.
     */
    @Override
    public void onClick(View v) {
	int id = v.getId();
	if(id == R.id.bNew){
	    ((BaseActivity) getActivity()).getSlidingMenu().showMenu();
	}else if(id == R.id.bPersonal){
	    ((BaseActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
	}
    }
    
    /**
     * 进入主题详情页面
     * **/
    public void goTopicActivity(String topicId, String topicImg, String topicDesc){
	System.out.println("进入专题详情...");
	Intent intent = new Intent();
	intent.putExtra("topicId", topicId);
	intent.putExtra("topicImg", topicImg);
	intent.putExtra("topicDesc", topicDesc);
	intent.setClass(getActivity(), TopicActivity.class);
	getActivity().startActivityForResult(intent, CHANNELREQUEST);
    }
    
       /**
     * 进入images详情页面
     * **/
    public void goImageShowActivity(String url, String review, String contentId, String title,String voteTopicId){
	Intent intent = new Intent();
	intent.putExtra("url", url);
	intent.putExtra("review", review);
	intent.putExtra("contentId", contentId);
	intent.putExtra("title", title);
	intent.putExtra("voteTopicId", voteTopicId);
	intent.setClass(getActivity(), ImageShowActivity.class);
	getActivity().startActivityForResult(intent, CHANNELREQUEST);
    }
    
        /**
     * 点击事件，进入文章
     */
    public void goNewDetailsActivity(String url, String review, String contentId, String title,String voteTopicId){
	Intent intent = new Intent();
	intent.putExtra("url", url);
	intent.putExtra("review", review);
	intent.putExtra("contentId", contentId);
	intent.putExtra("title", title);
	intent.putExtra("voteTopicId", voteTopicId);
	intent.setClass(getActivity(), NewDetailsActivity.class);
	getActivity().startActivityForResult(intent, CHANNELREQUEST);
    }
    
    /**
     * Chosen first whenever the item carries a link. The link goes in the url extra in place of
     * the item's urlDynamic value.
     */
    public void openNewNativeBrowser(String url, String review, String contentId, String title,String voteTopicId){
	Intent intent = new Intent();
	intent.putExtra("url", url);
	intent.putExtra("review", review);
	intent.putExtra("contentId", contentId);
	intent.putExtra("title", title);
	intent.putExtra("voteTopicId", voteTopicId);
	intent.setClass(getActivity(), NewNativeBrowserActivity.class);
	getActivity().startActivityForResult(intent, CHANNELREQUEST);
    }
}

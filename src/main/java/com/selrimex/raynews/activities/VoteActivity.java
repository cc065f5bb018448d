/*
 * Shows one poll together with the news item it belongs to, and lets the user cast a single vote.
 * onCreate reads the content and topic ids, then loadPollmsg posts them to the server. Its success
 * callback drives fillNews, which fills the news header and hands off to fillPollSubject and then
 * fillPollItems; these build one labelled row plus a hidden result bar for each option. The isVote
 * flag is shared by onClick, onTouch and voteTo. Once it is set, taps are ignored and voteTo
 * reveals the bars, with percentages computed from agreelist, votemencount and the optional new
 * vote.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.DateUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.MessageListAdapter;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteActivity extends SherlockActivity implements OnClickListener, OnTouchListener
{
	public static int THEME = R.style.Theme_Sherlock_Light;
	private boolean isVote;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private ImageView pbiv;
	
	/**
	 * Bar colours are picked by option index modulo this array's length, so a sixth option reuses
	 * the first colour.
	 */
	private int [] voteColorStyleArr = new int[]{android.R.color.holo_red_light,android.R.color.holo_green_light,android.R.color.holo_blue_bright,android.R.color.holo_orange_light,android.R.color.holo_purple};
	
	private String contentId,
				   topicId;
	private String entityType = "1";
	/**
	 * Tag prefix of each option's label view; voteTo strips it from the clicked tag to recover the
	 * bare vote item id.
	 */
	private final String VOTE_ID_PREFIX = "tag_processbar_voteId_";
	/**
	 * Participant count from the server; voteTo adds one to it for a fresh vote, and the failure
	 * handler restores the label from it.
	 */
	private int votemencount = 0;
	/**
	 * Bars start at this pixel width and voteTo scales them by the percentage, so a 40% bar ends
	 * up 40 times its 6-pixel starting width.
	 */
	private int oneprecentwidth = 6; // 每个百分比的宽度
	/* 哈希表里存放投票队列  key=tag_processbar_+投票项Id,value=投票数 */
	private  Map<String,Integer> agreelist = new HashMap<String,Integer>();
	// 投票项ID的列表  方便设置投票后的界面
	private List<String> voteIdList = new ArrayList<String>();
	
	final String encoding = "utf-8";
	
	// 获取投票列表的URL
	private String queryUrl = CommonUtil.serverUrl("/rn/vote/getVote");
	// 投票的 URL 
	private String voteUrl = CommonUtil.serverUrl("/rn/vote/create");
	
	String url  = null;
	String title = null;
	
	
	/**
	 * Number of pages initContent inflates for the pager.
	 */
	private int tabsize = 1;
	private ViewPager vpViewPager = null;
	private List<View> layoutViews = null;
	private List<View> views = null;
	private List<MessageListAdapter> nlas = null;
	private List<PullToRefreshListView> ptrlvs = null;
	private List<Map> maps = null;
	
	private PullToRefreshListView ptrlvHeadLineNews = null;
	
	private AdvViewPager vpAdv = null;
	private ViewGroup vg = null;
	private ImageView[] imageViews = null;
	private List<View> advs = null;
	
	private int currentPage = 0;
	
	/**
	 * Routes clicks on the bNew and bPersonal buttons of the given view to this activity's
	 * onClick, which only acts on views that carry a tag.
	 */
	private void initTitle(View currentView)
	{
		 currentView.findViewById(R.id.bNew).setOnClickListener(this);
		 currentView.findViewById(R.id.bPersonal).setOnClickListener(this);
	}
	
	/**
	 * Inflates tabsize pull-to-refresh pages and installs them in the view pager found inside pv;
	 * the adapter adds and removes these same view instances.
	 */
	private void initContent(View pv)
	{
		layoutViews = new ArrayList<View>();
	    for(int i=0;i<tabsize;i++)
	    {
	    	layoutViews.add(LayoutInflater.from(this).inflate(R.layout.message_inframe_pullrefreshview, null));
	    }	
	    vpViewPager = (ViewPager) pv.findViewById(R.id.vpViewPager1);
	    vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));
	   
	    MyPagerAdapter adapter = (MyPagerAdapter) vpViewPager.getAdapter();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		System.out.println("进入了投票，加载投票信息");
		
		// The loader must be initialised before fillNews calls displayImage; the options show a
		// placeholder while loading or for an empty URI, and cache images in memory and on disk.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_picture)
				.showStubImage(R.drawable.no_picture)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		
		 // 获取传递过来的新闻内容Id
        Bundle b = getIntent().getExtras();
        // Without extras the screen falls back to fixed content and topic ids, so the request can
        // still be made.
        if( b == null){
        	System.out.println("bundle is null");
        	// 正常情况下 bundle storage 应当设置 topicId
        	this.contentId  = "507";
        	this.topicId = "3";
        }else{
	        this.contentId = b.getString("contentId");
	        // The topic id arrives under the key voteTopicId; fillPollSubject later overwrites it
	        // with the topicId from the server response.
	        this.topicId   = b.getString("voteTopicId");
        }
    		
		// 设置内容页面
		setContentView(LayoutInflater.from(this).inflate(R.layout.vote_frame,null));
		
		// 请求后台并填充投票的数据
		loadPollmsg();
		
		// title 部分
		setActionBar();
		
		setTheme(THEME);
		
		
	}
	
	
	// 加载新闻 和 投票的信息
	private void loadPollmsg(){
		
		// Signs the terminal, content and topic ids into a Sign header and posts them; only a
		// successful JSON object reply triggers fillNews, and a failure leaves the screen as
		// inflated.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("terminalId", new CommonUtil(getBaseContext()).getTerminalId());
		params.put("contentId", contentId);
		params.put("topicId", topicId);
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(queryUrl,params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) 
			{
				System.out.println(response.toString());
				JSONArray timeline = new JSONArray();
				try {
					// fill news
					fillNews(response);
					
				} catch (JSONException e) {
					// A missing or mistyped field aborts filling at that point; views already set
					// keep their values.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
		});
	}

	
	// 填充新闻内容部分
	protected void fillNews(final JSONObject response) throws JSONException
	{ 
		ImageView ivPreview = (ImageView) findViewById(R.id.ivPreview);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		TextView tvContent = (TextView)findViewById(R.id.tvContent);
		TextView tvReview = (TextView)findViewById(R.id.tvReview);
		
		// The preview image is only requested when the field is present and not JSON null;
		// otherwise the view keeps its layout content.
		if (!response.isNull("contentTitleImg")) {
			imageLoader.displayImage(String.valueOf(response.get("contentTitleImg") == null ? "":  response.get("contentTitleImg"))  , ivPreview, options);
		}
		
		tvTitle.setText(String.valueOf(response.get("contentTitle") == null ? "" : response.get("contentTitle")));
		tvContent.setText(String.valueOf(response.get("description")  == null ? "":response.get("description")));
		
		// Review text is set only when present and not JSON null, for the same reason as the
		// preview image.
		if (!response.isNull("review")) 
			tvReview.setText(String.valueOf(response.get("review") == null ? "":response.get("review")));
		
		/* 点击带有正文内容的部分可以切换到正文 */
		LinearLayout ll = (LinearLayout)findViewById(R.id.id_layout_news);
		
		// Tapping the news block opens NewDetailsActivity with review, title and contentId taken
		// from this response, passing null for any field that is absent or JSON null.
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("进入详情...");
				try {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("review", response.isNull("review") ? null : response.getString("review"));
					b.putString("title", response.isNull("contentTitle") ? null : response.getString("contentTitle"));
					b.putString("contentId", !response.isNull("contentId") ? response.getString("contentId") : null);
					intent.setClass(getBaseContext(), NewDetailsActivity.class);
					intent.putExtras(b);
					startActivity(intent);
				}catch(Exception ex){
					System.out.println("从投票进入新闻失败");
					ex.printStackTrace();
				}
			}
		});
		
		// 获取并填充投票主题
		fillPollSubject(response);
		
		
	}
	
	
	/* 获取投票主题
	 *  tvjoin 参与人员数量  
	 *  tvjoinDate 参与日期
	 *  tvSubject 投票主题
	 * 
	 * */
	protected void fillPollSubject(JSONObject response) throws JSONException
	{
		TextView tvcount = (TextView)findViewById(R.id.id_join_memcount);
		// getString throws if voteCount is missing, which ends the rest of fillNews through its
		// JSONException.
		tvcount.setText(response.getString("voteCount")+"人参与");
		
		// createTime is read as a long and formatted with the given date-time pattern.
		String createtime =  DateUtil.date2Str(Long.valueOf(String.valueOf(response.getLong("createTime"))), "yyyy-MM-dd HH:mm:ss");
		TextView tvjoinDate = (TextView)findViewById(R.id.id_join_date);
		tvjoinDate.setText(createtime);
		
		TextView tvSubject = (TextView)findViewById(R.id.id_pollsubject);
		tvSubject.setText(response.getString("subject"));
		
		// 设置投票选项
		JSONArray votes = response.getJSONArray("votes");
		// These three fields must be stored before fillPollItems runs, because its last step calls
		// voteTo when isVote is already set, and voteTo reads votemencount and topicId.
		votemencount = response.getInt("voteCount");
		topicId = response.getString("topicId");
		// Any isVote value other than 1 counts as not yet voted.
		isVote = 1==response.getInt("isVote")?true:false;
		fillPollItems(votes);
		
	}
	
	/* 投票选项
	 * tx   投票选项内容
	 * pbiv 获取进度条控件
	 *  
	 * */
	protected void fillPollItems(JSONArray voteitems)
	{
		// A null array adds no rows and also skips the already-voted display below.
		if(voteitems == null){
			return;
		}
		
		// One LayoutParams instance is shared by every label; setMargins on each pass rewrites the
		// same values.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout lo = (LinearLayout) findViewById(R.id.id_lo_vote_items);
		
		String backcolor = null;
		int processbardrawable;
		
		try{
			for(int i=0;i<voteitems.length();i++){
				
				// For example, option index 7 with five colours gets colour index 2.
				processbardrawable = voteColorStyleArr[i%voteColorStyleArr.length];
				// 文字TextView
				JSONObject jo = voteitems.getJSONObject(i);
				String voteId = jo.getString("voteId");
				// voteIdList keeps the server order so that voteTo and the failure handler can
				// find every option's views by tag.
				voteIdList.add(voteId);
				TextView tx = new TextView(getApplicationContext());
				
				lp.setMargins(0, 20, 0, 10);
				tx.setLayoutParams(lp);
				tx.setPadding(20, 5, 20, 5);
				// This tag is what onClick passes on to voteTo.
				tx.setTag(VOTE_ID_PREFIX + voteId);
				tx.setText((i+1)+". "+jo.getString("voteName"));
				
				backcolor = "#D3D3D3";
				tx.setBackgroundColor(Color.parseColor(backcolor));
				tx.setOnClickListener(this);
				tx.setTextColor(Resources.getSystem().getColor(android.R.color.black));
				
				// onTouch darkens the label on press; after a vote it returns true, which consumes
				// the touch so no click reaches onClick.
				tx.setOnTouchListener(this);
				
				lo.addView(tx);
				
				// 进度条和百分比
				final View precesslayout = LayoutInflater.from(this).inflate(R.layout.vote_item, null);
				// Three tags per option tie the views together: pregressbar_contain_ for the row,
				// tag_processbar_ for the bar, and text_processbar_precent_ for the percentage
				// text; voteTo and the failure handler look them up with findViewWithTag.
				precesslayout.setTag("pregressbar_contain_"+voteId);
				final TextView pbiv = (TextView) precesslayout.findViewById(R.id.iv_voteitem_precess);
				// agreelist holds the server count for each option, keyed by the bar tag; it is
				// the base for the percentages in voteTo.
				agreelist.put("tag_processbar_"+voteId,jo.getInt("voteNum"));
				pbiv.setTag("tag_processbar_"+voteId);
				pbiv.setBackgroundColor(Resources.getSystem().getColor(processbardrawable));
				
				ViewGroup.LayoutParams layout = pbiv.getLayoutParams();
				layout.width = oneprecentwidth;
				// Rows stay invisible until voteTo reveals them, so results are hidden before
				// voting.
				precesslayout.setVisibility(View.INVISIBLE);
				
				TextView precenttv = (TextView)precesslayout.findViewById(R.id.iv_voteitem_precessnum);
				precenttv.setTag("text_processbar_precent_"+voteId);
				precenttv.setText("0%");
				precenttv.setPadding(20, 5, 20, 5);
				
				lo.addView(precesslayout);
			}
		}catch (Exception e) {
			// Any failure stops adding rows; rows already added remain, and the isVote check below
			// still runs.
			System.out.println("初始化投票界面失败");
			e.printStackTrace();
		}
		
		/* 已经参与过 */
		if(this.isVote){
			// Already voted: show the results with no new vote counted.
			this.voteTo(null);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		
		// Only views with a tag trigger a vote; the option labels carry their prefixed vote id.
		if(this.isVote)// 已经参与过投票，本次不能再投票
			return ;
		
		int getid = v.getId();
		Object voteindex= v.getTag();
		if(voteindex != null){
			this.voteTo(voteindex.toString());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		
		System.out.println(item.getItemId());
		
		switch (item.getItemId())
		{
		// The action bar home/logo goes back with the same slide animation as the back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return false;
		}
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		// Applies the reverse slide transition when leaving.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	
	/**
	 * Pager adapter over a fixed list of pre-inflated pages; each page view is also its own key,
	 * which isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter
	{

		   private List<View> views = null;

		   public MyPagerAdapter(List<View> views)
		   {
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
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));

		}
		
		/**
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
			
		}
		
		
		/**
		 * 获取指定位置界面.
		 */
		public View getItemAtPosition(int position)
		{
			// Lets callers reach a page's view without going through the pager.
			return views.get(position);
		}
		
	}
	
	
	/**
	 * 投票完成，获取当前投票结果列表
	 * 
	 */
	private void voteTo(String voteIndex){
		
		/* 已经选择了投票项，发送请求 */
		String votevalue = "";
		
		// A non-null voteIndex is a clicked label tag; null means only display the existing
		// results.
		if(voteIndex != null){
			String userid = getAuthId();
			// Without a login id the vote is dropped; getAuthId has already opened the login
			// screen, so the user has to tap an option again.
			if(StringUtils.isBlank(userid)){// 未登录，已打开登录页
				return;
			}
			
			AsyncHttpClient client = new AsyncHttpClient();
			
			// For example, the tag tag_processbar_voteId_12 yields item id 12, which is compared
			// against each option id below.
			votevalue =  voteIndex.replace(VOTE_ID_PREFIX, "");
			RequestParams params = new RequestParams();
			params.put("terminalId", userid);
			params.put("entityId", contentId);
			params.put("topicId", topicId);
			params.put("voteItemId", votevalue);
			params.put("entityType", 1);
			
			client.addHeader("Sign", CommonUtil.Sign(params));
			// Set before the request so further taps are ignored while it is in flight; the
			// results below are drawn at once, without waiting for the reply.
			isVote = true;// 投票发出后不允许再投票
			client.post(voteUrl,params, new JsonHttpResponseHandler(){
				public void onSuccess(int statusCode, Header[] headers,	JSONObject response) 
				{
					System.out.println(response.toString());
					isVote = true;// 获取到投票结果，并更新界面  成功则为 不允许再投票
				}			
				
				@Override
				public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) 
				{
					super.onFailure(statusCode, headers, throwable,	errorResponse);
					System.out.println("投票失败");
					throwable.printStackTrace();
					// 投票失败，恢复投票前的界面，可以再投
					isVote = false;
					// On failure, voting is reopened, the bars are hidden again and the count
					// label returns to the server figure.
					LinearLayout lo = (LinearLayout) findViewById(R.id.id_lo_vote_items);
					for(String avoteid:voteIdList){
						lo.findViewWithTag("pregressbar_contain_"+avoteid).setVisibility(View.INVISIBLE);
					}
					((TextView)findViewById(R.id.id_join_memcount)).setText(votemencount+"人参与");
				}
			});
			
			
		}else{// 已经投过票，只显示结果
			// Already voted: show results only.
			isVote = true;
		}
		
		
		LinearLayout lo = (LinearLayout) findViewById(R.id.id_lo_vote_items);
		// One vote is added to the totals only when this call casts a new vote.
		int voteadd = null == voteIndex?0:1;
		for(String avoteid:voteIdList){
			View v = lo.findViewWithTag("tag_processbar_"+avoteid);
			final View pregressbar_contain = lo.findViewWithTag("pregressbar_contain_"+avoteid);
			pregressbar_contain.setVisibility(View.VISIBLE);
			
			if (v instanceof TextView){
				TextView pb = (TextView)v;
				int addition = avoteid.equals(votevalue)?1:0;
				// Example: 9 prior votes, 3 of them on the chosen option, gives 100*(3+1)/(9+1) =
				// 40%; other options keep their own count over 10. A zero total gives 0% instead
				// of dividing by zero.
				int percent = votemencount+voteadd==0?0:Math.round(100*(agreelist.get("tag_processbar_"+avoteid)+addition)/(votemencount+voteadd));
				
				// 更改百分比显示
				TextView tvprecent = (TextView)lo.findViewWithTag("text_processbar_precent_"+avoteid);
				tvprecent.setText(percent+"%");
				
				// 更改进度
				Animation ani = new ScaleAnimation(1.0f,percent,1.0f,1.0f,Animation.RELATIVE_TO_SELF,0.3f,Animation.RELATIVE_TO_SELF,1.0f);
				// The scale runs along the x axis from 1 to percent over 2 seconds, so the 6-pixel
				// bar grows to percent times 6 pixels; fill-after keeps that final size.
				ani.setFillAfter(true);
				ani.setDuration(2000);
				pb.startAnimation(ani);
			}
		}
		
		//更改投票总人数
		TextView tvcount = (TextView)findViewById(R.id.id_join_memcount);
		// Shows the participant count including the new vote; the failure handler resets it.
		tvcount.setText((votemencount+voteadd)+"人参与");
		
	}
	
	
	/* 填充页面信息 */
	private void setActionBar()
	{
		// Styles the action bar with a red background and a back logo that acts as the home
		// button, and sets a custom title layout whose text is filled in below.
		getSupportActionBar().getThemedContext();
		getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.action_bar_red));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((TextView)findViewById(R.id.actionBarTitle)).setText("投票");
	}
	
	/* 登录投票 */
	private String getAuthId()
	{
		// Returns the stored login id, opening LoginActivity first when it is blank;
		// startActivityForResult does not wait for the login screen, so the second read happens
		// right after launching it.
		String userid = SettingUtility.getAuthId();
		if(StringUtils.isBlank(userid)){
			this.needLogin();
			userid = SettingUtility.getAuthId();
		}
		return userid;
	}
	
	private void needLogin()
	{
		System.out.println("进入登录");
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, 1);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true after voting to consume the touch; otherwise it darkens the label on press,
		// restores the default grey on release, and returns false so the click still fires.
		int act = event.getAction();
		boolean ret = false;
		
		if(isVote)
			return true;
		
		switch(act){
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(0xFFA9A9A9);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(0xFFD3D3D3);
			break;
		}
		
		return ret;
	}

	
}

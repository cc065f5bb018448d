/*
 * Shows a swipeable picture gallery for one content item and lets the user share, collect, comment
 * on or download it. onCreate styles the action bar, binds the views in initView, then initData
 * reads url, title, contentId and review from the intent and calls getData. getData posts the
 * contentId to the content endpoint, fills the two parallel picture lists and the author and
 * origin labels from the reply, and only then attaches the pager adapter. Each page change updates
 * the counter, the current image URL and the description. Collect and comment need a non-blank
 * auth id and otherwise open LoginActivity; every request carries a Sign header computed from its
 * parameters.
 */
package com.selrimex.raynews.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.copyliu.android.http.RequestParams;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.FileUtils;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.ImagePagerAdapter;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.view.imageshow.ImageShowViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageShowActivity extends GestureSherlockActivity {
	private ImageShowViewPager image_pager;
	private ImagePagerAdapter mAdapter;
	private TextView page_number;
	private TextView picTitle;
	private TextView description;
	private TextView imageUrl;
	private TextView author;
	private TextView origin;

	/**
	 * Parallel lists: entry i of imgsUrl and entry i of descs describe the same picture. Both
	 * are appended together in getData, and onPageSelected indexes both with one position.
	 */
	ArrayList<String> imgsUrl = new ArrayList<String>();
	ArrayList<String> descs = new ArrayList<String>();

	/**
	 * Endpoints are built by CommonUtil.serverUrl from relative paths. getData uses the first,
	 * collect the second and addComment the third.
	 */
	String queryUrl = 	CommonUtil.serverUrl("/rn/content/getContent");		// 查询
	String collectUrl = CommonUtil.serverUrl("/rn/collect/create");			// 收藏
	String addcommentUrl = CommonUtil.serverUrl("/rn/comment/create");		// 跟贴

	/**
	 * These are filled from intent extras in initData. url and title feed sharing, contentId
	 * identifies the item for every request and for the follow-comment screen, and review holds
	 * the comment count as a decimal string.
	 */
	String url = null;
	String title = null;
	String contentId = null;
	String review = null;
	
	TextView tvComment;
	private LinearLayout comment_layout;
	
	private EditText et_content;
	
	/**
	 * The same controller configures sharing in showShare and supplies the single-sign-on handler
	 * in onActivityResult, so both must use this one instance.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");  


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_imageshow);

		setActionBar();
		initView();
		
		// initData must run after initView because it writes to tvComment, which initView looks
		// up.
		initData();
	}

	private void setActionBar() {
		setTheme(R.style.Theme_Sherlock_Light);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.action_bar_image));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setCustomView(R.layout.action_bar_comment_image);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	@SuppressWarnings("deprecation")
	private void showShare(final String title, final String url){
		// 设置分享内容  
		mController.setShareContent(title + "   " + url);  
		mController.setAppWebSite(url);

		
		QQShareContent qqShareContent = new QQShareContent();  
		qqShareContent.setShareContent(title);  
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(this, R.drawable.ic_launcher_2));  
		qqShareContent.setTargetUrl(url);  
		mController.setShareMedia(qqShareContent); 
	    // 支持QQ空间
		QZoneShareContent qzone = new QZoneShareContent();  
		qzone.setShareContent(title);  
		qzone.setTargetUrl(url);  
		qzone.setTitle(title);  
		qzone.setShareImage(new UMImage(this, R.drawable.ic_launcher_2));  
		mController.setShareMedia(qzone);
		
		// 打开分享面板
		mController.openShare(this, false);  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		// A request code with no SSO handler, such as the login request, is ignored here apart
		// from the super call.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	public void gotoFollowComment(){
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		// The follow-comment screen receives only the content id and loads everything else itself.
		bd.putString("contentId", this.contentId);
		intent.setClass(this, FollowCommentDetailActivity.class);
		intent.putExtras(bd);
		startActivity(intent);
	}
	
	private void collect(){
		System.out.println("------收藏 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String userid = this.getAuthId();
		// StringUtils.isBlank treats null, empty and whitespace-only ids as not logged in. In that
		// case the login screen opens and no request is sent.
		if(StringUtils.isBlank(userid)){
			needLogin();
			return;
		}
		params.put("authId", userid);
		params.put("colType", 3);
		params.put("colId", this.contentId);
		// The signature is computed from the finished parameter set, so it must come after every
		// put; a parameter added later would not be covered.
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(collectUrl, params, new JsonHttpResponseHandler(){
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// errcode 0 shows the server's message and 1001 sends the user to login. Any
					// other code is silently ignored, and a reply missing errcode is only logged.
					if(response.getInt("errcode") == 0){
						Toast.makeText(ImageShowActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}else if(response.getInt("errcode") == 1001){
						needLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    	super.onFailure(statusCode, headers, throwable, errorResponse);
		    }
		});
	}
	
	/**
	 * Takes a View so it has the shape of a click handler; the argument itself is not used.
	 */
	public void addComment(View view){
		String contentid = this.contentId;
		String userid = this.getAuthId();
		if(StringUtils.isBlank(userid)){
			needLogin();
			return;
		}
		
	    String comment =  et_content.getText().toString();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("entityType", "1");
		params.put("entityId", contentid);
		params.put("authId", userid);
		params.put("commentType", "1");
		params.put("text", comment);
		// The input is cleared before the request is sent, so the typed text is gone even if
		// posting fails.
		et_content.setText("");
		et_content.clearFocus();
		System.out.println(params.toString());
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(addcommentUrl, params, new JsonHttpResponseHandler(){
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response.toString());
				try {
					if(response.getInt("errcode") == 0){
						Toast.makeText(ImageShowActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						// Requires review to hold a decimal integer string. For example, "12"
						// becomes "13" and the label then reads "13跟帖".
						review = (Integer.valueOf(review) + 1) + "";
						tvComment.setText(review + "跟帖");
						//隐藏软键盘
						InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
					}else if(response.getInt("errcode") == 1001){
						needLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The panel hides after any parsed success reply, whether errcode was 0, 1001 or
				// something else.
				comment_layout.setVisibility(View.GONE);
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    	super.onFailure(statusCode, headers, throwable, errorResponse);
		    	Toast.makeText(ImageShowActivity.this, "跟贴失败", Toast.LENGTH_SHORT).show();
		    	//隐藏软键盘
				InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(ImageShowActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
		    	comment_layout.setVisibility(View.GONE);
		    }
		});
	}
	
	
	@Override  
    // 创建当前选项卡菜单项  
    public boolean onCreateOptionsMenu(Menu menu) {  
		// 创建子菜单  
        SubMenu subMenu1 = menu.addSubMenu("");  
        subMenu1.add("分享");  
        subMenu1.add("收藏");
        subMenu1.add("写跟帖");
        subMenu1.add("下载");
        // 获取子菜单的 MenuItem 并且设置他的图标  
        MenuItem subMenu1Item = subMenu1.getItem();  
          
        subMenu1.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
        	@Override
			public boolean onMenuItemClick(MenuItem item) {
        		System.out.println("调用分享组件");
        		showShare(title, url);
        		// Returning false leaves the click unconsumed, so it also reaches the normal menu
        		// dispatch, where onOptionsItemSelected reports it unhandled.
        		return false;
			}
        });
        subMenu1.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
        	@Override
			public boolean onMenuItemClick(MenuItem item) {
        		System.out.println("调用收藏组件");
        		collect();
        		return false;
			}
        });
        subMenu1.getItem(2).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
        	@Override
			public boolean onMenuItemClick(MenuItem item) {
        		System.out.println("调用写跟帖组件");
        		// Opening the comment panel makes it visible with a white background, focuses the
        		// input and asks for the soft keyboard. The panel is hidden again by a send result
        		// or by Back in the input.
        		comment_layout.setVisibility(View.VISIBLE);  
				comment_layout.setBackgroundColor(0xffffffff);
				
				InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			  	et_content.requestFocus();
			    inputMethodManager.showSoftInput(et_content, 0);
				return false;
			}
        });
        subMenu1.getItem(3).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
        	@Override
			public boolean onMenuItemClick(MenuItem item) {
        		System.out.println("调用下载组件");
        		// imageUrl carries the URL of the picture shown.
        		downloadPic(imageUrl.getText().toString());
        		return false;
			}
        });
        subMenu1Item.setIcon(R.drawable.more_ctr_normal);  
        // The icon is always kept on the action bar instead of in an overflow list, with text
        // where space allows.
        subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);  
        // 返回被超类处理过的标示  
        return super.onCreateOptionsMenu(menu);  
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:  
		        onBackPressed();    
		        handled = true;  
		        break;
		}
		return handled;
	}
	
	@Override
	public void onBackPressed(){
		// 如果当前组件名与基础Activity的组件名相同，则跳转到BaseActivity
		if(this.getComponentName().toString().equals(AppApplication.getBaseActivityComponentName(this))){
			Intent intent = new Intent();
			intent.setClass(this, BaseActivity.class);
			startActivity(intent);
			
			finish();
		}else{
			super.onBackPressed();
			finish();
		}
	}
	
	/**
	 * 描述：初始化数据。
	 */
	private void initData(){
		this.url = this.getIntent().getStringExtra("url");
		this.title = this.getIntent().getStringExtra("title");
		this.contentId = this.getIntent().getStringExtra("contentId");
		this.review = this.getIntent().getStringExtra("review");
		// The label shows the raw review extra followed by the suffix. The same string later
		// becomes the base for the increment in addComment.
		tvComment.setText(this.getIntent().getStringExtra("review") + "跟帖");
		getData(contentId);
	}
	
	/**
	 * 描述：初始化视图。
	 */
	private void initView(){
		image_pager = (ImageShowViewPager) findViewById(R.id.image_pager);
		page_number = (TextView) findViewById(R.id.page_number);
		picTitle = (TextView) findViewById(R.id.picTitle);
		description = (TextView) findViewById(R.id.description);
		imageUrl = (TextView) findViewById(R.id.imageUrl);
		author = (TextView) findViewById(R.id.author);
		origin = (TextView) findViewById(R.id.origin);
		
		et_content = (EditText)findViewById(R.id.followcomment_id_content);
		et_content.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back pressed inside the input hides the panel. Returning false lets the key
				// still be processed, so the keyboard and activity handle it normally too.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					comment_layout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		tvComment = (TextView)findViewById(R.id.tvComment);
		comment_layout = (LinearLayout)findViewById(R.id.comment_layout);
		
		tvComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ImageShowActivity.this.gotoFollowComment();
			}
		});
		
		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so the third of five pictures shows "3/5". Both lists
				// are indexed with the same position.
				page_number.setText((position + 1) + "/" + imgsUrl.size());
				imageUrl.setText(imgsUrl.get(position));
				description.setText(descs.get(position));
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * 描述：加载数据。
	 * 
	 * @param contentId	当前页面的ID。
	 */
	protected void getData(String contentId) {
		System.out.println("------查询内容 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("contentId", contentId);
		
		client.addHeader("Sign", CommonUtil.Sign(params));
		
		client.post(queryUrl, params, new JsonHttpResponseHandler(){
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println(response.toString());
				// These defaults mean that a JSONException part-way through leaves whatever was
				// already parsed. The labels and pager below are still updated from the partial
				// data.
				JSONArray array = new JSONArray();
				JSONObject json = new JSONObject();
				String authorStr = "";
				String originStr = "";
				try {
					json = (JSONObject)response.get("content");
					array = json.getJSONArray("pictures");
					for(int i = 0; i < array.length(); i++){
						imgsUrl.add(array.getJSONObject(i).getString("imgPath"));
						// optString yields an empty string for a missing description, while
						// getString on imgPath throws before either list is appended. Either way
						// the two lists keep equal length.
						descs.add(array.getJSONObject(i).optString("description"));
					}
					authorStr = json.getString("author");
					originStr = json.getString("origin");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				page_number.setText("1/" + imgsUrl.size());
				picTitle.setText(title);
				if(!descs.isEmpty()){
					description.setText(descs.get(0));
					imageUrl.setText(imgsUrl.get(0));
				}
				// A blank author, or one sent as the literal text "null", leaves the label
				// unchanged. The origin below follows the same rule.
				if(StringUtils.isNotBlank(authorStr) && !"null".equals(authorStr)){
					author.setText("作者：" + authorStr);
				}
				if(StringUtils.isNotBlank(originStr) && !"null".equals(originStr)){
					origin.setText("来源：" + originStr);
				}
				// The adapter is built only after the lists are filled. The lists are appended to
				// and never cleared, so a second getData call would add duplicates.
				initViewPager();
		    }
		});
	}
	
	/**
	 * 描述：下载图片。
	 * 
	 * @param uri	图片的URI。
	 */
	private void downloadPic(String uri) {
		FileUtils.saveBitmap(this, uri);
	}

	private String getAuthId() {
		return SettingUtility.getAuthId();
	}
	
	private void needLogin(){
		System.out.println("进入登录");
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// Login opens without finishing this screen, so returning from it lands back on the
		// gallery.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 描述：初始化ViewPager。
	 */
	private void initViewPager() {
		// With no pictures no adapter is set, and the pager stays empty.
		if (imgsUrl == null || imgsUrl.size() == 0) {
			return;
		}
		mAdapter = new ImagePagerAdapter(getApplicationContext(), imgsUrl);
		image_pager.setAdapter(mAdapter);
	}

}

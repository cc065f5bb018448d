package com.selrimex.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.copyliu.android.http.RequestParams;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.FollowCommentDetailActivity;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page of one news item. Expects the "url", "title", "contentId" and "review" extras;
 * without a url the page is looked up on the server by contentId.
 */
public class NewDetailsActivity extends GestureSherlockActivity {
	String queryUrl = CommonUtil.serverUrl("/rn/content/getContent");
	String collectUrl = CommonUtil.serverUrl("/rn/collect/create");
	String addcommentUrl = CommonUtil.serverUrl("/rn/comment/create");

	String url = null;
	String title = null;
	String contentId = null;
	String review = null;

	private WebView webView;
	private TextView tvComment;
	private LinearLayout comment_layout;
	private EditText et_content;

	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_news);
		setActionBar();
		initView();
		initData();
	}

	private void setActionBar() {
		getSupportActionBar().setTitle("");
		getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.action_bar_image));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setCustomView(R.layout.action_bar_comment_image);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		comment_layout = (LinearLayout) findViewById(R.id.comment_layout);
		et_content = (EditText) findViewById(R.id.followcomment_id_content);
		et_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					comment_layout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFollowComment();
			}
		});
	}

	private void initData() {
		url = extra("url");
		title = extra("title");
		contentId = extra("contentId");
		review = StringUtils.defaultString(extra("review"), "0");
		tvComment.setText(review + "跟帖");
		if (url == null) {
			getData();
		} else {
			webView.loadUrl(url);
		}
	}

	/** The extra, or null where the caller sent none, a blank or the text "null". */
	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		return StringUtils.isBlank(value) || "null".equals(value) ? null : value;
	}

	private void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("contentId", contentId);
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(queryUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONObject json = response.getJSONObject("content");
					url = json.getString("urlDynamic");
					if (title == null) {
						title = json.getString("title");
					}
					webView.loadUrl(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void gotoFollowComment() {
		Intent intent = new Intent(this, FollowCommentDetailActivity.class);
		intent.putExtra("contentId", contentId);
		startActivity(intent);
	}

	private void showShare(String title, String url) {
		mController.setShareContent(title + "   " + url);
		mController.setAppWebSite(url);
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(title);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(this, R.drawable.ic_launcher_2));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(title);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		qzone.setShareImage(new UMImage(this, R.drawable.ic_launcher_2));
		mController.setShareMedia(qzone);
		mController.openShare(this, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void collect() {
		String userid = SettingUtility.getAuthId();
		if (StringUtils.isBlank(userid)) {
			needLogin();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("authId", userid);
		params.put("colType", 1);
		params.put("colId", contentId);
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(collectUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("errcode") == 0) {
						Toast.makeText(NewDetailsActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
					} else if (response.getInt("errcode") == 1001) {
						needLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void addComment(View view) {
		String userid = SettingUtility.getAuthId();
		if (StringUtils.isBlank(userid)) {
			needLogin();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("entityType", "1");
		params.put("entityId", contentId);
		params.put("authId", userid);
		params.put("commentType", "1");
		params.put("text", et_content.getText().toString());
		et_content.setText("");
		et_content.clearFocus();
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(addcommentUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("errcode") == 0) {
						Toast.makeText(NewDetailsActivity.this, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						review = (Integer.valueOf(review) + 1) + "";
						tvComment.setText(review + "跟帖");
					} else if (response.getInt("errcode") == 1001) {
						needLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideComment();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(NewDetailsActivity.this, "跟贴失败", Toast.LENGTH_SHORT).show();
				hideComment();
			}
		});
	}

	private void hideComment() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		comment_layout.setVisibility(View.GONE);
	}

	private void needLogin() {
		startActivityForResult(new Intent(this, LoginActivity.class), 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu subMenu = menu.addSubMenu("");
		subMenu.add("分享").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showShare(title, url);
				return false;
			}
		});
		subMenu.add("收藏").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				collect();
				return false;
			}
		});
		subMenu.add("写跟帖").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				comment_layout.setVisibility(View.VISIBLE);
				et_content.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_content, 0);
				return false;
			}
		});
		MenuItem subMenuItem = subMenu.getItem();
		subMenuItem.setIcon(R.drawable.more_ctr_normal);
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (getComponentName().toString().equals(AppApplication.getBaseActivityComponentName(this))) {
			startActivity(new Intent(this, BaseActivity.class));
			finish();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
}

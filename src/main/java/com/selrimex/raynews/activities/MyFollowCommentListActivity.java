/*
 * Shows the signed-in user's comments in two swipeable tabs. Tab 0 holds the user's own comments
 * and tab 1 holds comments that reply to the user. Each tab is a ViewPager page with its own
 * pull-to-refresh list, progress bar, adapter and starting query map, all kept in parallel lists
 * indexed by tab. getData sends a signed POST, turns the "comments" array into row maps and puts
 * them at the top or bottom of the adapter. To reply, openReplyFollowComment stores the tapped row
 * in replylayout and shows the input box. replyFollowComment then posts the reply with the ids
 * from that row and reloads tab 0.
 */
package com.selrimex.raynews.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.DateUtil;
import com.selrimex.common.util.NewActivityUtil;
import com.selrimex.raynews.BorderTextView;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.MyFollowCommentListAdapter;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowCommentListActivity extends SherlockActivity implements
		View.OnClickListener {
	final String encoding = "utf-8";
	String url = null;
	String title = null;
	/**
	 * 滑动的页面的大小
	 */
	private int tabsize = 2;

	public static int THEME = R.style.Theme_Sherlock_Light;

	/**
	 * Server endpoints built by CommonUtil.serverUrl; queryUrl serves tab 0 and queryReplyMineUrl
	 * serves tab 1.
	 */
	String collectUrl = CommonUtil.serverUrl("/rn/collect/create");
	private String supportsUrl = CommonUtil.serverUrl("/rn/comment/ups");
	private String queryUrl = CommonUtil.serverUrl("/rn/comment/getMyComments");
	private String replyUrl = CommonUtil.serverUrl("/rn/comment/create");
	private String queryReplyMineUrl = CommonUtil.serverUrl("/rn/comment/getMyReplyComments");

	private ViewPager vpViewPager = null;
	// 放载入的ViewPager的layout 材料
	private List<View> layoutViews = null;
	// 所有的视图
	private List<View> views = null;
	// 栏目标签
	private List<BorderTextView> btvs = null;
	// 适配器
	private List<MyFollowCommentListAdapter> nlas = null;

	private List<PullToRefreshListView> ptrlvs = null;
	private List<ProgressBar> progresss;
	/**
	 * Starting query map for each tab (channelId, afterId 0, beforeId 0), used by the page-change
	 * listener for a tab's first load.
	 */
	private List<Map> maps = null;
	private int currentPage = 0;
	private View replylayout = null;
	private String contextid;
	private int operation = 0;
	private String selectedfollowid;

	/**
	 * Styles both tab labels and links them as a pair, so that selecting one deselects the other;
	 * index 0 starts selected.
	 */
	private void initTab(View root) {
		TextView tv1 = (TextView) findViewById(R.id.tvTag1);
		TextView tv2 = (TextView) findViewById(R.id.tvTag2);
		initTabTextView(tv1, tv2, 0);
		initTabTextView(tv2, tv1, 1);
	}

	/**
	 * Builds tabsize pages from the same layout and hands them to the ViewPager. It then fills
	 * ptrlvs, progresss, nlas, maps and views in one loop so that index i refers to the same tab
	 * in every list.
	 */
	private void initContent(View root) {

		layoutViews = new ArrayList<View>();
		for (int i = 0; i < tabsize; i++) {
			layoutViews.add(LayoutInflater.from(this).inflate(
					R.layout.myfollowcomment_inframe_pullrefreshview, null));
		}
		vpViewPager = (ViewPager) root.findViewById(R.id.vpViewPager1);
		vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));
		MyPagerAdapter mpa = (MyPagerAdapter) vpViewPager.getAdapter();
		ptrlvs = new ArrayList<PullToRefreshListView>();
		progresss = new ArrayList<ProgressBar>();
		nlas = new ArrayList<MyFollowCommentListAdapter>();
		maps = new ArrayList<Map>();
		views = new ArrayList<View>();
		// i and j always hold the same value; j serves as the channelId, so page 0 queries
		// queryUrl and page 1 queries queryReplyMineUrl.
		for (int i = 0, j = 0; i < tabsize; i++, j++) {
			// 取ViewPager中的layout
			views.add(mpa.getItemAtPosition(i));
			ptrlvs.add((PullToRefreshListView) views.get(i).findViewById(
					R.id.ptrlvfollow));
			progresss.add((ProgressBar) views.get(i)
					.findViewById(R.id.progress));
			nlas.add(new MyFollowCommentListAdapter(this,
					new ArrayList<HashMap<String, Object>>()));
			Map map = new HashMap();
			// 栏目id
			map.put("channelId", j);
			// 主键id
			map.put("afterId", 0);
			map.put("beforeId", 0);
			maps.add(map);
			// Each list's refresh listener keeps the tab's channelId, so pulling on a page always
			// queries that page's endpoint.
			initPullToRefreshListView(ptrlvs.get(i), nlas.get(i), j);
		}
		// 页面改变监听

		vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener(nlas,
				ptrlvs, maps, 0));
		// 加载第一个栏目的数据
		initFirstChannel();
	}

	/**
	 * The page-change listener only loads a tab when it is selected, so tab 0 is loaded here
	 * directly. Position 1 appends the rows, which gives the same result on an empty list.
	 */
	public void initFirstChannel() {
		Map map = new HashMap();
		map.put("channelId", 0);
		map.put("afterId", 0);
		map.put("beforeId", 0);
		getData(nlas.get(0), ptrlvs.get(0), map, progresss.get(0), 1);
	}

	private String getAuthId() {
		return SettingUtility.getAuthId();
	}

	/**
	 * Refresh version without a progress bar; the refresh listener and the reload after a reply
	 * use it. Paging uses afterId and beforeId cursors, while pageIndex stays "1" and pageSize
	 * stays 10. Position 0 puts the new rows before the existing ones and any other value puts
	 * them after.
	 */
	protected void getData(final MyFollowCommentListAdapter nAdapter,
			final PullToRefreshListView mPtrlv, Map map, final int position) {
		System.out.println("------查询跟贴的数据 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String userid = getAuthId();
		params.put("authId", userid);
		params.put("entityType", "1");
		params.put("pageIndex", "1");
		params.put("beforeId", map.get("beforeId"));
		params.put("afterId", map.get("afterId"));
		params.put("pageSize", "10");
		String url = null;
		// channelId must be the Integer 0 or 1. Any other value logs a message and returns before
		// a request is sent.
		if (((Integer) map.get("channelId")) == 0) {
			System.out.println("------查询我的跟帖 ------");
			url = queryUrl;
		} else if (1 == ((Integer) map.get("channelId"))) {
			System.out.println("------查询回复我的 ------");
			url = queryReplyMineUrl;
		} else {
			System.out.println("未知的channelid类型" + map.get("channelId"));
			return;
		}
		// Sign is called only after every parameter is set, so the header is computed over the
		// full request.
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				// If "comments" is missing, the JSONException is caught and the empty array is
				// used, so no rows are added but the list still refreshes.
				JSONArray array = new JSONArray();
				try {
					array = (JSONArray) response.get("comments");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					// When a field is missing, the exception stops this row early, but the row is
					// still added with only the keys read before it.
					try {
						hm.put("commentId", array.getJSONObject(i)
								.getString("commentId"));
						hm.put("contentId", array.getJSONObject(i)
								.getString("contentId"));

						hm.put(
								"publishdate",
								DateUtil.formatTimeAgo(array.getJSONObject(i)
										.getLong("createTime")));
						hm.put("publishman", array.getJSONObject(i).getString(
								"commentUserName"));
						hm.put("followcontent", array.getJSONObject(i)
								.getString("text"));
						hm.put("follows", array.getJSONObject(i).getString(
								"follows"));
						hm.put("contentTitle", array.getJSONObject(i)
								.getString("contentTitle"));
						hm.put("content", array.getJSONObject(i)
								.getJSONObject("content"));
						System.out.println(hm);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ret.add(hm);
				}
				if (position == 0) {
					// 添加到第一个位置上
					nAdapter.add2First(ret);
				} else {
					// 添加到尾部
					nAdapter.add2Last(ret);
				}
				// 数据改变，重置adapter
				nAdapter.notifyDataSetChanged();
				// 停止刷新动画
				mPtrlv.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Ends the refresh animation on failure so the list does not stay in the loading
				// state.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mPtrlv.onRefreshComplete();
			}
		});
	}

	/**
	 * Request code 1 marks the result in onActivityResult, where that code causes no further
	 * action.
	 */
	private void needLogin() {
		System.out.println("进入登录");
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		this.startActivityForResult(intent, 1);

	}

	/**
	 * Same request and parsing as the four-argument getData, plus a progress bar that is hidden on
	 * success and a check for the login error code. The first load and each page-selection load
	 * use it.
	 */
	protected void getData(final MyFollowCommentListAdapter nAdapter,
			final PullToRefreshListView mPtrlv, Map map,
			final ProgressBar progress, final int position) {

		System.out.println("------查询跟贴的数据 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String userid = getAuthId();
		params.put("authId", userid);
		params.put("entityType", "1");
		params.put("pageIndex", "1");
		params.put("beforeId", map.get("beforeId"));
		params.put("afterId", map.get("afterId"));
		params.put("pageSize", "10");
		String url = null;
		if ((Integer) map.get("channelId") == 0) {
			System.out.println("------查询我的跟帖 ------");
			url = queryUrl;
		} else if (1 == (Integer) map.get("channelId")) {
			System.out.println("------查询回复我的 ------");
			url = queryReplyMineUrl;
		} else {
			System.out.println("未知的channelid类型" + map.get("channelId"));
			return;
		}
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				JSONArray array = new JSONArray();
				try {
					// errcode "1001" opens the login screen, and parsing still goes on afterwards.
					// Because errcode is read in the same try block as "comments", a response
					// without errcode skips reading "comments" and adds no rows.
					if("1001".equals(response.getString("errcode"))){
						needLogin();
					}
					array = (JSONArray) response.get("comments");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					try {
						hm.put("commentId", array.getJSONObject(i)
								.getString("commentId"));
						hm.put("contentId", array.getJSONObject(i)
								.getString("contentId"));

						hm.put(
								"publishdate",
								DateUtil.formatTimeAgo(array.getJSONObject(i)
										.getLong("createTime")));
						hm.put("publishman", array.getJSONObject(i).getString(
								"commentUserName"));
						hm.put("followcontent", array.getJSONObject(i)
								.getString("text"));
						hm.put("follows", array.getJSONObject(i).getString(
								"follows"));
						hm.put("contentTitle", array.getJSONObject(i)
								.getString("contentTitle"));
						hm.put("content", array.getJSONObject(i)
								.getJSONObject("content"));
						System.out.println(hm);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ret.add(hm);
				}
				if (position == 0) {
					// 添加到第一个位置上
					nAdapter.add2First(ret);
				} else {
					// 添加到尾部
					nAdapter.add2Last(ret);
				}
				// 数据改变，重置adapter
				nAdapter.notifyDataSetChanged();
				// 停止刷新动画
				mPtrlv.onRefreshComplete();
				// Only the success path hides the progress bar.
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mPtrlv.onRefreshComplete();
			}
		});
	}

	/**
	 * Wires one tab's list: the adapter, a refresh listener tied to channelId, and a long-press
	 * handler.
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv,
			MyFollowCommentListAdapter adapter, int channelId) {
		// BOTH turns on pull-down (newer rows) and pull-up (older rows); the two are handled by
		// MyOnRefreshListener2.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter,
				channelId));
		rtflv.setAdapter(adapter);
		rtflv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						MyFollowCommentListActivity.class);
				startActivity(intent);
				return false;
			}
		});
	}

	/**
	 * Inflates the layout first, because initTab and initContent look up views inside it.
	 * setActionBar then needs the custom title view that it installs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("进入了我的跟帖详情");
		View messageLayout = LayoutInflater.from(this).inflate(
				R.layout.myfollowcomment_frame, null);
		setContentView(messageLayout);
		setTheme(THEME);

		initTab(messageLayout);
		initContent(messageLayout);

		setActionBar();
	}

	/**
	 * Handles clicks from views with the ids tvTag1 to tvTag5 by moving the pager to the page with
	 * the matching index; other ids are only logged.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvTag1) {
			vpViewPager.setCurrentItem(0);
		} else if (id == R.id.tvTag2) {
			vpViewPager.setCurrentItem(1);
			((BorderTextView) v).setTextColor(Color.RED);
		} else if (id == R.id.tvTag3) {
			vpViewPager.setCurrentItem(2);
			((BorderTextView) v).setTextColor(Color.RED);
		} else if (id == R.id.tvTag4) {
			vpViewPager.setCurrentItem(3);
			((BorderTextView) v).setTextColor(Color.RED);
		} else if (id == R.id.tvTag5) {
			vpViewPager.setCurrentItem(4);
			((BorderTextView) v).setTextColor(Color.RED);
		} else {
			System.out.println("没有动作在FollowCommentdetailactivity ,id:" + id);
		}
	}

	/**
	 * 行内的“回复”：记下所在的跟帖行，打开回复框
	 */
	public void openReplyFollowComment(View view) {
		// The parent of the button is the list row. getCommentIdAndEntityId later reads that row's
		// hidden id fields.
		replylayout = (View) view.getParent();
		openReplyFollowComment();
	}

	/**
	 * Shows the comment box and focuses its input, but only while a row is remembered;
	 * onActivityResult with code 2 also calls it.
	 */
	public void openReplyFollowComment() {
		if (replylayout != null) {
			System.out.println("------准备回复跟帖 ------");
			findViewById(R.id.id_layo_comment).setVisibility(View.VISIBLE);
			TextView v_comment = (TextView) findViewById(R.id.followcomment_id_content);
			v_comment.requestFocus();
			replylayout.findViewById(R.id.id_fc_a_contentid);

		}
	}

	/**
	 * The view's tag must be the adapter's ViewHolder. Its Content is the article JSON copied into
	 * the row's "content" key by getData.
	 */
	public void toReplyFollowComment(View view) {
		JSONObject content = ((MyFollowCommentListAdapter.ViewHolder) view.getTag()).Content;
		// A null Content means the row has no linked article, so a toast appears and no screen
		// opens.
		if (content == null) {
			Toast.makeText(getApplicationContext(), "该文章可能已不存在", Toast.LENGTH_LONG)
					.show();
		} else {
			// 有该记录，到内容页
			HashMap<String, Object> hm = new HashMap<String, Object>();
			try {
				hm.put("uri", content.getString("titleImg"));
				hm.put("contentId", content.getString("contentId"));
				hm.put("title", content.getString("title"));
				hm.put("content", content.getString("description"));
				hm.put("review", content.getString("comments"));
				hm.put("url", content.getString("urlDynamic"));

				hm.put("topicId", content.getString("topicId"));
				hm.put("topicImg", content.getString("topicImg"));
				hm.put("topicDesc", content.getString("topicDesc"));
				hm.put("link", content.getString("link"));
				hm.put("voteTopicId", content.getString("voteTopicId"));
				hm.put("channelId", content.getString("channelId"));
				hm.put("mediaPath", content.getString("mediaPath"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If a field is missing, the map holds only the keys read before the exception, and
			// the content screen still opens with it.
			NewActivityUtil.goContentActivity(this, hm);
		}

	}

	/**
	 * Copies the comment id and article id from the remembered row into the reply request.
	 * Clearing replylayout means each reply needs a new tap on the row's reply button.
	 */
	public void getCommentIdAndEntityId(RequestParams params) {
		TextView v_followid = (TextView) replylayout
				.findViewById(R.id.id_fc_a_followid);
		TextView v_contentid = (TextView) replylayout
				.findViewById(R.id.id_fc_a_contentid);
		params.put("commentId", v_followid.getText());
		params.put("entityId", v_contentid.getText());

		// 置为空
		replylayout = null;
	}

	/**
	 * Does nothing unless a row is remembered. It reads the ids from that row, posts the reply
	 * text, and clears the input at once, before the server answers.
	 */
	public void replyFollowComment(View view) {
		// 准备http操作参数
		if (replylayout != null) {
			System.out.println("------回复跟帖 ------");
			TextView v_comment = (TextView) findViewById(R.id.followcomment_id_content);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Must run before Sign is called, because it adds commentId and entityId to the
			// parameters that are signed.
			getCommentIdAndEntityId(params);
			params.put("entityType", "1");
			params.put("authId", getAuthId());
			params.put("commentType", "2");
			params.put("text", v_comment.getText());
			// 清空内容
			v_comment.setText("");
			// 不获得焦点
			v_comment.clearFocus();
			client.addHeader("Sign", CommonUtil.Sign(params));

			client.post(replyUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					System.out.println(response.toString());
					// 隐藏评论框
					findViewById(R.id.id_layo_comment).setVisibility(View.GONE);
					replylayout = null;

					// Shows errmsg when errcode is not "0". If the response cannot be read, it
					// shows a failure message instead.
					String msg = "跟帖成功";
					try {
						String errcode = String.valueOf(response
								.get("errcode"));
						if (!"0".equals(errcode)) {
							msg = String.valueOf(response.get("errmsg"));
						}
					} catch (JSONException e) {
						msg = "跟帖失败";
						e.printStackTrace();
					}
					Toast.makeText(MyFollowCommentListActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// 刷新页面
					Map map = new HashMap();
					map.put("channelId", 0);

					// Reloads tab 0 from scratch. After clear() the list size is 0, so afterId
					// becomes 0, and the fetched page is appended to the empty list.
					MyFollowCommentListAdapter adapter = nlas.get(0);
					PullToRefreshListView mPtflv = ptrlvs.get(0);
					adapter.getNews().clear();
					// 获得最新跟帖的id，如果没有为0
					map.put(
							"afterId",
							adapter.getNews().size() == 0 ? 0 : adapter
									.getNews().get(0).get("commentId"));
					map.put("beforeId", 0);
					getData(adapter, mPtflv, map, 1);
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Clears the remembered row on failure as well, so a new reply has to start
					// from a row again.
					replylayout = null;
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Toast.makeText(MyFollowCommentListActivity.this, "跟贴失败",
							Toast.LENGTH_SHORT).show();
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}
	}

	/**
	 * Replaces the action bar title with a custom view and shows a back logo; a tap on it reaches
	 * onOptionsItemSelected as android.R.id.home.
	 */
	private void setActionBar() {
		getSupportActionBar().setBackgroundDrawable(
				getBaseContext().getResources().getDrawable(
						R.drawable.action_bar_red));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		( (TextView) findViewById(R.id.actionBarTitle)).setText("我的跟帖");

	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean isConsume = true;
		// The home/logo item closes the activity; any other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			isConsume = super.onOptionsItemSelected(item);
		}
		return isConsume;
	}

	/**
	 * tv1 is the label being set up and tv2 is its only partner. With index 0 or 1, tv1 starts
	 * selected or unselected. A click moves the pager to index and swaps the selected state and
	 * underline between the two labels.
	 */
	private void initTabTextView(final TextView tv1, final TextView tv2,
			final int index) {
		tv1.setTextAppearance(this,
				R.style.top_category_scroll_view_item_text);
		tv1.setGravity(Gravity.CENTER);
		// 此处是设置item内边距的
		tv1.setPadding(10, 30, 10, 30);
		tv1.setTextColor(getResources().getColorStateList(
				R.color.top_category_scroll_text_color_day));
		if (index == 0) {
			tv1.setSelected(true);
			tv1.setBackgroundResource(R.drawable.tab_bottom_line);
		} else if (index == 1) {
			tv1.setSelected(false);
			tv1.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);
		}

		// The click listener keeps tv2, so for this two-tab layout each label deselects the other
		// one.
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(v.isSelected());
				vpViewPager.setCurrentItem(index);
				v.setSelected(true);
				v.setBackgroundResource(R.drawable.tab_bottom_line);
				tv2.setSelected(false);
				tv2.setBackgroundResource(R.drawable.tab_bottom_line_unfocus);

			}
		});
	}
	
	private void shareFollowComment() {
	}
	
	/**
	 * Posts a bookmark request for contentId with colType 1. The toast shows the server's errmsg
	 * whatever errcode is.
	 */
	private void collectFollowComment(String contentId) {
		System.out.println("------收藏 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String userid=getAuthId();
		params.put("authId", userid);
		params.put("colType",1);
		params.put("colId",contentId);

		client.addHeader("Sign", CommonUtil.Sign(params));

		client.post(collectUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
					try {
						Toast.makeText(MyFollowCommentListActivity.this, response.getString("errmsg"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void collectFollowComment() {
	}

	private void copyFollowComment() {
	}
	/**
	 * Code 1 does nothing, and code 2 reopens the reply box for the remembered row. Any other code
	 * ends in the default branch, which clears replylayout.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			break;
		case 2:
			openReplyFollowComment();
			break;
		case 3:
			shareFollowComment();
		case 4:
			collectFollowComment();
		case 5:
			copyFollowComment();
		default:
			// 回退操作,取消采取操作
			replylayout = null;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	// ViewPager 适配器
	class MyPagerAdapter extends PagerAdapter {
		/**
		 * Fixed list of page views that were made up front; pages are never inflated on demand.
		 */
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
			// instantiateItem returns the page view itself, so an identity check is enough to
			// match a page to its key object.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * Adds the prebuilt view for this position to the pager; destroyItem removes the same
		 * view.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		/**
		 * Lets the activity reach each page's child views right after the adapter is set.
		 */
		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}

	/**
	 * Pull-to-refresh handler for one tab; it finds paging cursors from the rows the adapter
	 * already holds.
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv = null;
		private MyFollowCommentListAdapter adapter = null;
		private int channelId = 0;

		public MyOnRefreshListener2(PullToRefreshListView ptflv,
				MyFollowCommentListAdapter adapter, int channelId) {
			mPtflv = ptflv;
			this.adapter = adapter;
			this.channelId = channelId;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getBaseContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Sets the header's last-updated label to the current date and time.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			Map map = new HashMap();
			map.put("channelId", channelId);
			// 获得最新跟帖的id，如果没有为0
			map.put("afterId",
					adapter.getNews().size() == 0 ? 0 : adapter.getNews()
							.get(0).get("commentId"));
			// Pull-down sends afterId as the commentId of the first row (0 if the list is empty)
			// and beforeId 0, then puts the results first. For example, with first row "30" it
			// asks for comments after "30".
			map.put("beforeId", 0);
			getData(adapter, mPtflv, map, 0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Map map = new HashMap();
			map.put("channelId", channelId);
			map.put("afterId", 0);
			// Pull-up sends beforeId as the commentId of the last row and afterId 0, then appends.
			// For example, with last row "21" it asks for comments before "21".
			map.put("beforeId",
					adapter.getNews().size() == 0 ? 0 : adapter.getNews()
							.get(adapter.getNews().size() - 1).get("commentId"));
			getData(adapter, mPtflv, map, 1);
		}
	}

	/**
	 * Loads a tab the first time it is selected, using the shared lists that initContent built.
	 * position holds 0, so rows from these loads are put first.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private List<MyFollowCommentListAdapter> nlas = null;
		private List<PullToRefreshListView> ptrlvs = null;
		private List<Map> maps = null;
		// 刷新所在的位置 0第一个位置上,1最后一个位置
		private int position = 0;

		public MyOnPageChangeListener(List<MyFollowCommentListAdapter> nlas,
				List<PullToRefreshListView> ptrlvs, List<Map> maps, int position) {
			this.nlas = nlas;
			this.ptrlvs = ptrlvs;
			this.maps = maps;
			this.position = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * A tab loads only while its adapter has no rows, so swiping back to a tab that already
		 * has data sends no request. The load uses that tab's starting map with both cursors at 0.
		 */
		@Override
		public void onPageSelected(int index) {
			// 如果还没有加载渠道，加载渠道
			if (nlas.get(index).getNews().size() == 0) {
				getData(nlas.get(index), ptrlvs.get(index), maps.get(index),
						progresss.get(index), position);
			}
		}
	}
}

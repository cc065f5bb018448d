/*
 * Shows the comment thread for one piece of content, whose id arrives as the "contentId" intent
 * extra, and lets the user post, reply to, upvote, share, collect or copy comments. onCreate
 * builds the action bar, the tab strip and a ViewPager whose first page holds a pull-to-refresh
 * list of newest comments, with a fixed-height list of hot comments inserted as its header.
 * getData posts signed requests and merges the returned comments into a list adapter, at the front
 * or the back. The field replylayout carries the comment row the user tapped from
 * toReplyFollowComment, through the context-menu result in onActivityResult, to the action that
 * result selects; null means no row is selected, so a new top-level comment is posted. Several
 * actions first check the stored auth id and open LoginActivity when it is blank.
 */
package com.selrimex.raynews.activities;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.DateUtil;
import com.selrimex.raynews.BorderTextView;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.FollowCommentListAdapter;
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
 * 跟帖评论内容
 */
public class FollowCommentDetailActivity extends SherlockActivity implements
		View.OnClickListener {
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	String url = null;
	String title = null;

	/**
	 * Number of pager tabs; initTab adds exactly one BorderTextView and then indexes btvs up to
	 * tabsize, so any value above 1 would make btvs.get(i) throw.
	 */
	private int tabsize = 1;
	/**
	 * Server endpoints; every request to them carries a "Sign" header that CommonUtil.Sign
	 * computes from the finished params.
	 */
	String collectUrl = CommonUtil.serverUrl("/rn/collect/create");
	private String supportsUrl = CommonUtil.serverUrl("/rn/comment/ups");
	private String queryhotUrl = CommonUtil.serverUrl("/rn/comment/getHotComments");
	private String queryUrl = CommonUtil.serverUrl("/rn/comment/getComments");
	private String replyUrl = CommonUtil.serverUrl("/rn/comment/create");

	/**
	 * 业务字段
	 */
	private ViewPager vpViewPager = null;
	/**
	 * Parallel per-tab lists: index i of layoutViews, views, ptrlvs, nlas and maps all belong to
	 * the same pager page.
	 */
	private List<View> layoutViews = null;
	private List<View> views = null;
	private List<BorderTextView> btvs = null;
	private List<FollowCommentListAdapter> nlas = null;
	private List<PullToRefreshListView> ptrlvs = null;
	/**
	 * Per-tab query state holding channelId, afterId and beforeId, used when a tab is first
	 * selected and still empty.
	 */
	private List<Map> maps = null;
	private int currentPage = 0;// 默认当前为第一页
	/**
	 * Comment row chosen through the context menu; the composer, upvote, collect and copy actions
	 * read its id or text views, and each path resets it to null once used.
	 */
	private View replylayout = null;

	private void initTitle(View messageLayout) {
		messageLayout.findViewById(R.id.bNew).setOnClickListener(this);
		messageLayout.findViewById(R.id.bPersonal).setOnClickListener(this);
	}

	/**
	 * Highlights the first tab in red as the initially selected page and routes tab clicks to
	 * onClick.
	 */
	private void initTab(View messageLayout) {
		btvs = new ArrayList<BorderTextView>();
		BorderTextView btv = (BorderTextView) messageLayout
				.findViewById(R.id.tvTag1);
		btv.setBorderColor("#ff0000");
		btv.setTextColor(Color.RED);
		btvs.add(btv);

		for (int i = 0; i < tabsize; i++) {
			btvs.get(i).setOnClickListener(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// One always-visible action-bar item with a single "新贴" entry that opens the composer for
		// a new top-level comment.
		SubMenu subMenu1 = menu.addSubMenu("");
		subMenu1.add("新贴");

		com.actionbarsherlock.view.MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1.getItem(0).setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(
					com.actionbarsherlock.view.MenuItem item) {
				System.out.println("发表新贴");
				toAddFollowComment();

				return false;
			}
		});
		subMenu1Item.setIcon(R.drawable.biz_audio_btn_show_extra);
		subMenu1Item
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clearing replylayout here makes replyFollowComment send commentType "1" with a null
	 * commentId, so the text is posted as a new comment and not as a reply.
	 */
	protected void toAddFollowComment() {
		System.out.println("------准备发表跟帖 ------");

		findViewById(R.id.id_layo_comment).setVisibility(View.VISIBLE);
		TextView v_comment = (TextView) findViewById(R.id.followcomment_id_content);
		v_comment.requestFocus();

		replylayout = null;

		v_comment.setHint("发表跟帖");

	}

	/**
	 * Order matters: pages are inflated and given to the pager first, the per-tab lists are built
	 * from them, the hot list is attached as a header of the first list, and only then the page
	 * listener is set and the first load started.
	 */
	private void initContent(View messageLayout) {
		layoutViews = new ArrayList<View>();
		for (int i = 0; i < tabsize; i++) {
			layoutViews.add(LayoutInflater.from(FollowCommentDetailActivity.this)
					.inflate(
							R.layout.followcomment_inframe_pullrefreshview,
							null));
		}
		vpViewPager = (ViewPager) messageLayout
				.findViewById(R.id.vpViewPager1);
		vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));

		MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager
				.getAdapter();
		ptrlvs = new ArrayList<PullToRefreshListView>();
		nlas = new ArrayList<FollowCommentListAdapter>();
		maps = new ArrayList<Map>();
		views = new ArrayList<View>();

		// j tracks the channel id alongside the tab index, so tab 0 gets channel 11, tab 1 would
		// get 12, and so on.
		for (int i = 0, j = 11; i < tabsize; i++, j++) {
			views.add(myPagerAdapter.getItemAtPosition(i));
			PullToRefreshListView followListView = (PullToRefreshListView) views
					.get(i).findViewById(R.id.ptrlvfollow);
			followListView.setMode(PullToRefreshBase.Mode.BOTH);
			ptrlvs.add(followListView);
			nlas.add(new FollowCommentListAdapter(
					FollowCommentDetailActivity.this, new LinkedList<HashMap<String, Object>>()));

			HashMap para = new HashMap<String, Object>();
			para.put("channelId", j);
			para.put("afterId", 0);
			para.put("beforeId", 0);
			maps.add(para);
			initPullToRefreshListView(ptrlvs.get(i), nlas.get(i), j);
		}

		// Must run after the loop above, because it adds the hot view as a header of
		// ptrlvs.get(0).
		initPullToRefreshListView4hot(messageLayout);
		vpViewPager
				.setOnPageChangeListener(new MyOnPageChangeListener(btvs, nlas,
						ptrlvs, maps, 0));
		initFirstChannel();
	}

	/**
	 * Inflates the hot-comments block and embeds it as a non-selectable header of the first tab's
	 * list, so hot comments scroll with the newest ones.
	 */
	private void initPullToRefreshListView4hot(View messageLayout) {
		View hotView = LayoutInflater.from(FollowCommentDetailActivity.this)
				.inflate(R.layout.followcomment_inframe_pullrefreshview_hot,
						null);

		// The hot list and its adapter are created only once, so a repeated call reuses them and
		// only re-applies mode, listener and adapter.
		if (pullToRefreshListView4hot == null) {
			pullToRefreshListView4hot = (PullToRefreshListView) hotView
					.findViewById(R.id.ptrlvfollow4hot);
			hotFollowCommentListAdapter = new FollowCommentListAdapter(FollowCommentDetailActivity.this, null);
		}

		// The hot list itself never pulls to refresh; it is filled only by initFirstChannel and
		// sized by setHeightDyn.
		pullToRefreshListView4hot.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView4hot
				.setOnRefreshListener(new MyOnRefreshListener2(
						pullToRefreshListView4hot, hotFollowCommentListAdapter,
						0));
		pullToRefreshListView4hot.setAdapter(hotFollowCommentListAdapter);
		ptrlvs.get(0).getRefreshableView()
				.addHeaderView(hotView, null, false);
	}

	/**
	 * Loads the first page of both lists with the same cursor map (both ids 0); position 1 appends
	 * to the still-empty adapters.
	 */
	public void initFirstChannel() {
		HashMap map = new HashMap<String, Object>();
		map.put("channelId", 11);
		map.put("afterId", 0);
		map.put("beforeId", 0);
		getData(nlas.get(0), ptrlvs.get(0), map, 1);
		getData(hotFollowCommentListAdapter, pullToRefreshListView4hot, map, 1);
	}

	/**
	 * Posts one query and merges the result into nAdapter; position 0 prepends (pull-down for
	 * newer comments) and any other value appends. The target list is chosen by comparing mPtrlv
	 * with the hot list by reference: the hot list uses the hot endpoint, its own no-data view and
	 * 20 rows per page, and every other list uses the newest endpoint with 10 rows.
	 */
	protected void getData(final FollowCommentListAdapter nAdapter,
			final PullToRefreshListView mPtrlv, Map map, final int position) {
		System.out.println("------查询跟贴的数据 ------");

		String url = null;
		int pageSize = 10;
		final int noDataViewId;
		if (mPtrlv == pullToRefreshListView4hot) {
			System.out.println("-----查询热门跟帖的相关数据------");
			url = queryhotUrl;
			noDataViewId = R.id.id_followcomment_nodata_4hot;
			pageSize = 20;
		} else {
			System.out.println("-----查询最新跟帖的相关数据------");
			url = queryUrl;
			noDataViewId = R.id.id_followcomment_nodata;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("contentId", contentId);
		params.put("pageIndex", "1");
		params.put("entityType", "1");
		// The cursors come from the caller's map; pageIndex is always "1", so paging relies only
		// on beforeId and afterId.
		params.put("beforeId", map.get("beforeId"));
		params.put("afterId", map.get("afterId"));
		params.put("pageSize", pageSize);

		// The signature is computed from params as they stand, so every parameter has to be put
		// before this line.
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				JSONArray array = new JSONArray();
				try {
					// If "comments" is missing, the exception is printed and array stays empty, so
					// the request ends with no rows added.
					array = (JSONArray) response.get("comments");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LinkedList<HashMap<String, Object>> ret = new LinkedList<HashMap<String, Object>>();
				// Each comment becomes one row map; if a required field is missing, the fields put
				// before it stay, and the partial map is still added.
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					try {
						hm.put("publishdate",
								DateUtil.formatTimeAgo(array.getJSONObject(i)
										.getLong("createTime")));
						hm.put("publishman", array.getJSONObject(i)
								.getString("commentUserName"));
						hm.put("followcontent", array.getJSONObject(i)
								.getString("text"));
						hm.put("follows", array.getJSONObject(i).getString(
								"follows"));
						hm.put("commentId", array.getJSONObject(i).getString(
								"commentId"));
						hm.put("commentUpsCount", array.getJSONObject(i)
								.optInt("ups", 0));
						hm.put("userImg", array.getJSONObject(i)
								.optString("userImg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					ret.add(hm);
				}
				// The no-data view is only hidden here, never shown again, so once any page has
				// returned rows it stays gone.
				if (!ret.isEmpty()) {
					findViewById(noDataViewId).setVisibility(View.GONE);
				}
				if (position == 0)
					nAdapter.add2First(ret);
				else
					nAdapter.add2Last(ret);
				nAdapter.notifyDataSetChanged();

				mPtrlv.onRefreshComplete();

				// The hot list is resized after every successful load, including loads of the
				// newest list, because it sits inside that list's header.
				setHeightDyn(pullToRefreshListView4hot);

				System.out.println(pullToRefreshListView4hot.getLayoutParams());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On failure nothing is merged; only the refresh indicator is stopped, so the user
				// can pull again.
				mPtrlv.onRefreshComplete();
			}
		});
	}

	/**
	 * 这么改的话就不让ListView拉伸了。采用动态计算其高度的方式，即根据元素的个数来计算相应的函数高度
	 * 
	 * @param ptrlv
	 */
	protected void setHeightDyn(PullToRefreshListView ptrlv) {

		// Item heights are always measured from the hot list's own adapter, and the total goes
		// onto ptrlv; e.g. three rows of 80 px with a 2 px divider give 3 × 80 + 2 × 2 = 244 px.
		ListView listview = pullToRefreshListView4hot.getRefreshableView();
		// 1、adapter关联listview条目数；
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			// 2、根据关联的条目数依次计算出每一项的高度；
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listview);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
				// regardless of the parent width.
				listItem.measure(0, 0);// 确认列表项的宽高
				// 3、累加这些高度即是listview整体的高度；
				totalHeight += listItem.getMeasuredHeight();
			}
			// 4、进而得到listview整体高度 = 各列表项的高度 + 间隔高度总和
			ViewGroup.LayoutParams params = ptrlv.getLayoutParams();
			params.height = totalHeight
					+ (listview.getDividerHeight() * (listAdapter.getCount() - 1));
			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 10);
			ptrlv.setLayoutParams(params);
		}
	}

	/**
	 * Wires a tab's list to its adapter in both pull directions; channelId is only stored in the
	 * listener's query map.
	 */
	public void initPullToRefreshListView(
			PullToRefreshListView rtflv,
			FollowCommentListAdapter adapter, int channelId) {
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter,
				channelId));
		rtflv.setAdapter(adapter);
	}

	/**
	 * Id of the content whose comments are shown; it is sent as contentId when querying and as
	 * entityId when posting.
	 */
	String contentId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("进入了跟帖详情");

		Intent intent = getIntent();
		// The launching intent must carry extras with a String "contentId"; with no extras
		// getExtras() returns null and this line throws.
		contentId = (String) intent.getExtras().get("contentId");

		View messageLayout = LayoutInflater.from(
				FollowCommentDetailActivity.this).inflate(
				R.layout.folllowcomment_frame_4new, null);
		setContentView(messageLayout);

		setTheme(THEME);
		setActionBar();
		initTab(messageLayout);
		initContent(messageLayout);
	}

	/**
	 * Theme applied in onCreate; being static, a change affects every later instance.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light;

	/**
	 * Maps each tab label to its pager page; onPageSelected then recolours all labels, so the red
	 * set here is followed by the listener's colouring.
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
	 * The back-arrow logo acts as the home button, which onOptionsItemSelected handles by
	 * finishing the activity.
	 */
	private void setActionBar() {
		// 設定 ActionBar
		getSupportActionBar().getThemedContext();

		getSupportActionBar().setBackgroundDrawable(
				getBaseContext().getResources().getDrawable(
						R.drawable.action_bar_red));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);

		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private PullToRefreshListView pullToRefreshListView4hot;
	private FollowCommentListAdapter hotFollowCommentListAdapter;
	private FollowCommentListAdapter newestFollowCommentListAdapter;

	/**
	 * 回复某人的评论
	 * 
	 * @param view
	 */
	public void toReplyFollowComment(View view) {
		// The tapped row is kept so the action returned by the context menu works on it; the menu
		// receives the row's comment id and its window y position.
		replylayout = view;

		TextView v_followid = (TextView) replylayout
				.findViewById(R.id.id_fc_a_followid);
		float y = replylayout.getY();
		y += getSupportActionBar().getHeight();

		Bundle b = new Bundle();
		b.putString("followid", v_followid.getText().toString());
		b.putInt("y", (int) y);
		int location[] = new int[2];
		view.getLocationInWindow(location);
		// This replaces the "y" put above, so the menu gets the row's top from getLocationInWindow
		// rather than getY plus the action bar height.
		b.putInt("y", location[1]);

		Intent intent = new Intent(this, FollowCommentContextMenuActivity.class);
		intent.putExtras(b);
		// Request code 0; the chosen action comes back as the result code handled in
		// onActivityResult.
		this.startActivityForResult(intent, 0);
	}

	/**
	 * Returns the stored auth id; when blank it starts LoginActivity, but startActivityForResult
	 * returns at once, so the second read normally gives the same blank value and callers must
	 * check for it.
	 */
	private String getAuthId() {
		String userid = SettingUtility.getAuthId();
		if (StringUtils.isBlank(userid)) {
			needLogin();
			userid = SettingUtility.getAuthId();
		}
		return userid;
	}

	/**
	 * 回复跟帖
	 * 
	 * @param view
	 */
	public void replyFollowComment(View view) {
		// With no auth id the text is left in the composer and only the login screen is opened.
		if (StringUtils.isBlank(SettingUtility.getAuthId())) {
			needLogin();
		} else {
			if (replylayout != null) {
				System.out.println("------回复跟帖 ------");
			} else {
				System.out.println("------发表跟帖 ------");
			}
			EditText v_comment = (EditText) findViewById(R.id.followcomment_id_content);

			AsyncHttpClient client = new AsyncHttpClient();

			CharSequence commentId = null;
			String commentType = "1";
			// A selected row turns the post into a reply: its comment id is sent and commentType
			// becomes "2".
			if (replylayout != null) {
				TextView v_followid = (TextView) replylayout
						.findViewById(R.id.id_fc_a_followid);
				commentId = v_followid.getText();
				commentType = "2";
			}
			RequestParams params = new RequestParams();
			params.put("commentId", commentId);// 发表跟贴时传null
			params.put("entityType", "1");// 1-文章 2-轮播图 3-专题 4-审核文章
			params.put("entityId", contentId);
			params.put("authId", getAuthId());
			params.put("commentType", commentType);
			// 1-跟帖 2-回帖
			params.put("text", v_comment.getText());
			// The input is cleared as soon as the request is built, before the server answers, so
			// a failed post loses the typed text.
			v_comment.setText("");
			v_comment.clearFocus();

			System.out.println(params.toString());
			client.addHeader("Sign", CommonUtil.Sign(params));
			client.post(replyUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					System.out.println(response.toString());
					// 对结果处理
					findViewById(R.id.id_layo_comment).setVisibility(View.GONE);
					replylayout = null;
					String msg = "跟帖成功";
					try {

						String errcode = String.valueOf(response.get("errcode"));
						// Errcode 1001 sends the user to login and returns early, so neither the
						// toast nor the keyboard hiding below runs.
						if (response.getInt("errcode") == 1001) {
							needLogin();
							return;
						}
						if (!"0".equals(errcode)) {
							msg = String.valueOf(response.get("errmsg"));
						}
					} catch (JSONException e) {
						msg = "跟帖失败";
						e.printStackTrace();
					}
					Toast.makeText(FollowCommentDetailActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					HashMap map = new HashMap<String, Object>();
					map.put("channelId", 11);
					FollowCommentListAdapter adapter = nlas.get(0);
					PullToRefreshListView mPtflv = ptrlvs.get(0);
					// The newest list is emptied before the cursor is computed, so afterId is
					// always 0 here and the first page is reloaded into an empty list, which also
					// shows the new comment.
					adapter.getNews().clear();
					map.put("afterId", adapter.getNews().size() == 0 ? 0 : adapter
							.getNews().get(0).get("commentId"));
					map.put("beforeId", 0);
					getData(adapter, mPtflv, map, 1);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					replylayout = null;
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Toast.makeText(FollowCommentDetailActivity.this, "跟贴失败", Toast.LENGTH_SHORT)
							.show();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Lazily loads a tab the first time it is selected and recolours the tab labels.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private List<BorderTextView> btvs = null;
		private List<FollowCommentListAdapter> nlas = null;
		private List<PullToRefreshListView> ptrlvs = null;
		private List<Map> maps = null;
		private int position = 0;

		public MyOnPageChangeListener(List<BorderTextView> btvs,
				List<FollowCommentListAdapter> nlas,
				List<PullToRefreshListView> ptrlvs, List<Map> maps, int position) {
			this.btvs = btvs;
			this.nlas = nlas;
			this.ptrlvs = ptrlvs;
			this.maps = maps;
			// The creator passes 0, so lazy loads triggered by page selection prepend; on an empty
			// adapter this is the same as appending.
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
			for (int i = 0; i < btvs.size(); i++) {
				if (index == i) {
					btvs.get(i).setTextColor(Color.RED);
					btvs.get(i).setBorderColor("#ff0000");
				} else {
					btvs.get(i).setTextColor(Color.BLACK);
					btvs.get(i).setBorderColor("#ffffff");
				}
			}

			// Only an empty tab is fetched, so returning to a loaded tab does not query again.
			if (nlas.get(index).getNews().size() == 0) {
				getData(nlas.get(index), ptrlvs.get(index), maps.get(index),
						position);
			}
		}
	}

	/**
	 * Serves a fixed list of pre-inflated page views; each page object is the view itself, which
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

		// view ==object//来判断显示是否由对象来产生
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 销毁
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * 创建
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);

		}

		/**
		 * Gives initContent direct access to a page view so it can look up that page's list.
		 */
		public View getItemAtPosition(int position) {

			return views.get(position);
		}
	}

	/**
	 * Pull-down asks for comments newer than the first row's commentId and prepends them; pull-up
	 * asks for comments older than the last row's commentId and appends them. With an empty
	 * adapter both cursors are 0.
	 */
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv = null;
		private FollowCommentListAdapter adapter = null;
		private int channelId = 0;

		public MyOnRefreshListener2(PullToRefreshListView ptflv,
				FollowCommentListAdapter adapter, int channelId) {
			this.mPtflv = ptflv;
			this.adapter = adapter;
			this.channelId = channelId;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getBaseContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			HashMap map = new HashMap<String, Object>();
			map.put("channelId", channelId);
			map.put("afterId", adapter.getNews().size() == 0 ? 0 : adapter.getNews()
					.get(0).get("commentId"));
			map.put("beforeId", 0);
			getData(adapter, mPtflv, map, 0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			HashMap map = new HashMap<String, Object>();
			map.put("channelId", channelId);
			map.put("afterId", 0);
			map.put("beforeId", adapter.getNews().size() == 0 ?
							0 : adapter.getNews().get(adapter.getNews().size() - 1).get("commentId"));
			getData(adapter, mPtflv, map, 1);
		}
	}

	/**
	 * Dispatches on the result code alone, whatever the request code: 1 upvote, 2 open the reply
	 * composer, 3 share, 4 collect, 5 copy; any other result, including a cancelled menu, clears
	 * the selected row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case 1:
			supportFollowComment();
			break;
		case 2:
			openReplyFollowComment();
			break;
		case 3:
			shareFollowComment();
			break;
		case 4:
			collectFollowComment();
			break;
		case 5:
			copyFollowComment();
			break;
		default:
			replylayout = null;
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 顶某个跟贴
	 */
	private void supportFollowComment() {
		System.out.println("------顶跟帖 ------");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		TextView v_followid = (TextView) replylayout
				.findViewById(R.id.id_fc_a_followid);
		params.put("commentId", v_followid.getText());
		replylayout = null;
		String userid = getAuthId();
		if (StringUtils.isBlank(userid)) {
			return;
		}
		params.put("authId", userid);

		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(supportsUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// A missing errcode becomes 9999, which is neither 1001 nor 0; the getInt call
					// below then throws and the exception is only printed, so no toast appears.
					int code = response.optInt("errcode", 9999);
					// 对结果处理
					if (code == 1001) {
						needLogin();
					} else if (response.getInt("errcode") == 0) {
						Toast.makeText(FollowCommentDetailActivity.this,
								"顶跟帖成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								FollowCommentDetailActivity.this,
								"顶跟帖失败："
										+ response.getString("errmsg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A network failure may come without a response body, in which case the toast
				// shows the prefix alone.
				try {
					// 网络失败时可能没有响应体
					Toast.makeText(FollowCommentDetailActivity.this,
							"顶跟帖失败：" + (errorResponse == null ? "" : errorResponse.getString("errmsg")), Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void copyFollowComment() {
		ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		try {
			TextView v_content = (TextView) replylayout
					.findViewById(R.id.id_fc_a_content);
			if (v_content != null) {
				cbm.setText(v_content.getText().toString());

				Toast.makeText(FollowCommentDetailActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(FollowCommentDetailActivity.this, "复制失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the content record to get its title and share URL before opening the share panel; a
	 * blank urlDynamic or an error response shows "分享失败" instead.
	 */
	private void shareFollowComment() {
		String getcontentUrl = CommonUtil.serverUrl("/rn/content/getContent");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("contentId", contentId);
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(getcontentUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				JSONObject newsdetailjson;
				try {
					newsdetailjson = (JSONObject) response.get("content");
					String urlDynamic = newsdetailjson.getString("urlDynamic");
					String title = newsdetailjson.getString("title");
					if (urlDynamic == null || urlDynamic.trim().equals("")) {
						Toast.makeText(FollowCommentDetailActivity.this, "分享失败",
								Toast.LENGTH_SHORT).show();
						return;
					}
					showShare(title, urlDynamic);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FollowCommentDetailActivity.this, "分享失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(FollowCommentDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shared by showShare and the SSO callback in onActivityResult, so both use the same
	 * controller.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Sets one generic text share plus QQ and QZone content, each with the title, target URL and
	 * the launcher image, then opens the share panel.
	 */
	private void showShare(String title, String url) {
		// 设置分享内容
		mController.setShareContent(title + "   " + url);
		// 设置点击消息的跳转URL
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

	/**
	 * Collects the selected comment; the auth check comes first, and on a blank id the selection
	 * is dropped without reading it.
	 */
	private void collectFollowComment() {
		System.out.println("------收藏 ------");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String userid = getAuthId();
		if (StringUtils.isBlank(userid)) {
			replylayout = null;
			return;
		}

		TextView v_followid = (TextView) replylayout
				.findViewById(R.id.id_fc_a_followid);
		params.put("authId", userid);
		params.put("colType", 2);// 2-comment
		params.put("colId", v_followid.getText().toString());

		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(collectUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// 对结果处理
				try {
					if (response.getInt("errcode") == 1001) {
						needLogin();
					} else {
						Toast.makeText(FollowCommentDetailActivity.this,
								response.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}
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
		// Cleared right after the request is queued; the response handlers do not use the row.
		replylayout = null;
	}

	/**
	 * Request code 1; whatever LoginActivity returns is still dispatched by result code in
	 * onActivityResult.
	 */
	private void needLogin() {
		System.out.println("进入登录");
		Intent intent = new Intent();
		intent.setClass(FollowCommentDetailActivity.this, LoginActivity.class);

		FollowCommentDetailActivity.this
				.startActivityForResult(intent, 1);
	}

	/**
	 * Copies the selected row's comment id and the current content id into params and then
	 * consumes the selection.
	 */
	public void getCommentIdAndEntityId(RequestParams params) {
		TextView v_followid = (TextView) replylayout
				.findViewById(R.id.id_fc_a_followid);
		params.put("commentId", v_followid.getText());
		params.put("entityId", contentId);
		replylayout = null;
	}

	/**
	 * Opens the composer in reply mode only when a row is selected; replylayout is kept so
	 * replyFollowComment sends a reply to that row.
	 */
	public void openReplyFollowComment() {
		if (replylayout != null) {
			findViewById(R.id.id_layo_comment).setVisibility(View.VISIBLE);
			TextView v_comment = (TextView) findViewById(R.id.followcomment_id_content);
			v_comment.requestFocus();
			v_comment.setHint("回复跟帖");
		}

	}
}

/*
 * Shows the user's messages in a ViewPager of pull-to-refresh lists, loading them with signed POST
 * requests to a message endpoint. onCreate inflates the frame, styles the action bar and calls
 * initContent, which builds one page per tab and wires each list to its adapter and refresh
 * listener, then loads the first page. Pulling down asks for items after the first loaded
 * contentId and prepends them; pulling up asks for items before the last one and appends them.
 * Selecting a page fetches data only if that page's adapter is still empty. The lists views,
 * ptrlvs, nlas and maps are filled in initContent and shared by index with the page listener, so
 * getData must not run before initContent.
 */
package com.selrimex.raynews.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.MessageListAdapter;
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

public class MessageListActivity extends SherlockActivity implements
		View.OnClickListener {
	public static int THEME = R.style.Theme_Sherlock_Light;

	final String encoding = "utf-8";
	String url = null;
	String title = null;

	// tab所包含View数量
	private int tabsize = 1;
	private String queryUrl = CommonUtil.serverUrl("/rn/message/getMyMessages");

	private ViewPager vpViewPager = null;
	private List<View> layoutViews = null;
	// View
	private List<View> views = null;
	// News List Adapter
	private List<MessageListAdapter> nlas = null;
	// pull refresh list view
	private List<PullToRefreshListView> ptrlvs = null;
	// Parameter
	private List<Map> maps = null;

	private void initContent(View v) {
		int index = 0;

		/** ViewPager init */
		// LinearLayout Views
		layoutViews = new ArrayList<View>();
		// With tabsize 1 this inflates a single page layout.
		for (index = 0; index < tabsize; index++) {
			layoutViews.add(LayoutInflater.from(this).inflate(
					R.layout.message_inframe_pullrefreshview, null));
		}
		// ViewPager
		vpViewPager = (ViewPager) v.findViewById(R.id.vpViewPager1);
		// ViewPagerAdapter
		vpViewPager.setAdapter(new MyPagerAdapter(layoutViews));
		// The cast holds because the adapter was set to a MyPagerAdapter on the line above.
		MyPagerAdapter mpa = (MyPagerAdapter) vpViewPager.getAdapter();

		/** ListView init */
		ptrlvs = new ArrayList<PullToRefreshListView>();
		// News List Adapter
		nlas = new ArrayList<MessageListAdapter>();
		// Parameter
		maps = new ArrayList<Map>();
		// View
		views = new ArrayList<View>();
		// channel ids.
		int channelId = 11;
		// Each pass appends to views, ptrlvs, nlas and maps together, so index i of each list
		// describes the same page; channelId starts at 11 and grows by one per page.
		for (index = 0; index < tabsize; index++) {
			views.add(mpa.getItemAtPosition(index));
			ptrlvs.add((PullToRefreshListView) views.get(index).findViewById(
					R.id.ptrlvfollow));
			nlas.add(new MessageListAdapter(this));
			Map map = new HashMap();
			map.put("channelId", channelId);
			map.put("afterId", 0);
			map.put("beforeId", 0);
			maps.add(map);
			initPullToRefreshListView(ptrlvs.get(index),
					nlas.get(index), channelId);
			channelId++;
		}

		// The listener keeps references to these same lists, not copies, and is built with
		// position 0.
		vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener(nlas,
				ptrlvs, maps, 0));
		initFirstChannel();

	}

	/**
	 * Builds its own parameter map for channel 11 with both ids 0 and passes position 1, so
	 * results are appended to the first adapter.
	 */
	public void initFirstChannel() {
		Map map = new HashMap();
		map.put("channelId", 11);
		map.put("afterId", 0);
		map.put("beforeId", 0);
		getData(nlas.get(0), ptrlvs.get(0), map, 1);
	}

	/**
	 * 获取用户消息
	 */
	protected void getData(final MessageListAdapter nAdapter,
			final PullToRefreshListView mPtrlv, Map map, final int position) {
		System.out.println("------查询消息的数据 ------");
		// Paging is driven by beforeId and afterId; pageIndex is always "1" and pageSize "10".
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("terminalId",
				new CommonUtil(this.getBaseContext()).getTerminalId());
		params.put("pageIndex", "1");
		params.put("beforeId", map.get("beforeId"));
		params.put("afterId", map.get("afterId"));
		params.put("pageSize", "10");
		System.out.println(params);
		// The Sign header is computed over params as they stand here, so any parameter added after
		// this line would be sent but not covered by the signature.
		client.addHeader("Sign", CommonUtil.Sign(params));
		// The post is asynchronous: the callbacks run later, so the log line after this call
		// prints before any response arrives.
		client.post(queryUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				JSONArray contents = new JSONArray();
				// A missing or null "contents" ends the refresh spinner without touching the
				// adapter.
				if (response.isNull("contents")) {
					System.out.println("我的消息没有任务数据");
					mPtrlv.onRefreshComplete();
				} else {
					try {
						// If this read fails, contents stays the empty array created above and the
						// loop adds nothing.
						contents = (JSONArray) response.get("contents");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					ArrayList<HashMap<String, String>> news = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < contents.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// A missing key throws at that key and skips the rest, but the partial map
						// is still added; e.g. an item without "comments" keeps contentId, title
						// and uri but has no review, url or content.
						try {
							map.put("contentId", contents.getJSONObject(i)
									.getString("contentId"));
							map.put("title", contents.getJSONObject(i)
									.getString("title"));
							// Server fields are renamed for the adapter: titleImg to uri, comments
							// to review, urlDynamic to url, description to content.
							map.put("uri", contents.getJSONObject(i)
									.getString("titleImg"));

							map.put("review", contents.getJSONObject(i)
									.getString("comments"));
							map.put("url", contents.getJSONObject(i).getString(
									"urlDynamic"));
							map.put("content", contents.getJSONObject(i)
									.getString("description"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						news.add(map);
					}
					// Position 0 prepends newer items (pull down); any other value appends older
					// ones.
					if (position == 0) {
						nAdapter.add2First(news);
					} else {
						nAdapter.add2Last(news);
					}
					nAdapter.notifyDataSetChanged();
					mPtrlv.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The spinner is stopped on failure too, so the list never stays stuck in its
				// refreshing state.
				mPtrlv.onRefreshComplete();
			}

		});

		System.out.println("------查询消息的数据完成 ------");
	}

	public void initPullToRefreshListView(
			PullToRefreshListView pullToRefreshListView,
			MessageListAdapter newsListAdapter, int channelId) {
		// Mode BOTH turns on both pull directions handled by MyOnRefreshListener2.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new MyOnRefreshListener2(
				pullToRefreshListView, newsListAdapter, channelId));
		pullToRefreshListView.setAdapter(newsListAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("进入了我的消息");
		View v = LayoutInflater.from(this).inflate(R.layout.message_frame, null);

		// setContentView runs before setActionBar and initContent, which both look up views.
		setContentView(v);
		setActionBar();
		setTheme(THEME);
		initContent(v);
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		private int position;
		private List<MessageListAdapter> nlas = null;
		private List<PullToRefreshListView> ptrlvs = null;
		private List<Map> maps = null;

		public MyOnPageChangeListener(List<MessageListAdapter> nlas,
				List<PullToRefreshListView> ptrlvs, List<Map> maps,
				int position) {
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

		@Override
		public void onPageSelected(int index) {
			// 该页还没有数据时才加载
			if (nlas.get(index).getNews().size() == 0) {
				// Passes the stored position, 0 as constructed, so these results go through
				// add2First.
				getData(nlas.get(index), ptrlvs.get(index), maps.get(index),
						position);
			}
		}

	}

	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;
		private MessageListAdapter adapter;
		private int channelId;

		public MyOnRefreshListener2(PullToRefreshListView ptflv,
				MessageListAdapter adapter, int channelId) {
			this.mPtflv = ptflv;
			this.adapter = adapter;
			this.channelId = channelId;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The last-updated label shows the current date and time in abbreviated form.
			String label = DateUtils.formatDateTime(getBaseContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			Map map = new HashMap();
			map.put("channelId", channelId);
			// afterId is the contentId of the first (newest) item, or 0 for an empty list; e.g. a
			// first item with contentId "57" asks for items after "57".
			map.put("afterId", adapter.getNews().size() == 0 ? 0
					: adapter.getNews().get(0).get("contentId"));
			map.put("beforeId", 0);
			// Position 0 makes getData prepend the returned items.
			getData(adapter, mPtflv, map, 0);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			Map map = new HashMap();
			map.put("channelId", channelId);
			map.put("afterId", 0);
			// beforeId is the contentId of the last (oldest) item, or 0 when the list is empty.
			map.put(
					"beforeId",
					adapter.getNews().size() == 0 ? 0
							: adapter.getNews().get(
									adapter.getNews().size() - 1)
									.get("contentId"));

			// Position 1 makes getData append the returned items.
			getData(adapter, mPtflv, map, 1);
		}

	}

	/**
	 * Serves prebuilt views: instantiateItem attaches the view and returns that same view as the
	 * page key, which isViewFromObject matches by identity.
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
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		/**
		 * Returns the prebuilt view whether or not the pager has attached it yet.
		 */
		public View getItemAtPosition(int position) {
			return views.get(position);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only tvTag1 is handled, jumping to page 0; any other id is logged.
		switch (id) {
		case R.id.tvTag1:
			vpViewPager.setCurrentItem(0);
			break;

		default:
			System.out.println("没有动作在MessageListactivity ,id:" + id);
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOk = false;
		// Only the home item is consumed (returns true after going back); other items return
		// false.
		switch (item.getItemId()) {
		case android.R.id.home:
			// Back
			onBackPressed();
			isOk = true;
			break;
		default:
			break;
		}
		return isOk;
	}

	/**
	 * Hides the standard title and shows a custom title layout, whose TextView is then set to the
	 * screen title.
	 */
	private void setActionBar() {
		getSupportActionBar()
				.setBackgroundDrawable(
						getBaseContext().getResources().getDrawable(
								R.drawable.action_bar_red));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		TextView textView = (TextView) findViewById(R.id.actionBarTitle);
		textView.setText("消息");
	}

}

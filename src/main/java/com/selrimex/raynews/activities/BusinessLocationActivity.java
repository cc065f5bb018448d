/*
 * Shows a pull-to-refresh list of businesses near the coordinates passed in the launching Intent,
 * loading them in pages of ten through a signed POST request. onCreate reads the coordinates
 * before initContent builds the list, because the first load sends them. Every load goes through
 * getData, which fills the shared adapter and ends the refresh state. Pulling down asks for
 * entries relative to the first item's id with compareFlag 6 and puts them at the top. Pulling up
 * asks relative to the last item's id with compareFlag 5 and adds them at the bottom. The action
 * bar logo acts as a back button with a slide animation.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.BusinessLocationListAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessLocationActivity extends GestureSherlockActivity {
	ProgressBar progress;
	private String queryUrl = CommonUtil.serverUrl("/rn/business/getBusinessListByCoordinate");
	BusinessLocationListAdapter adapter = null;
	PullToRefreshListView listView = null;
	String coordinateX = null;
	String coordinateY = null;

	/** ImageLoader的配置参数. */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_business_location);

		initData();
		initPicLoader();
		setActionBar();
		initContent();
	}

	// 获取传递过来的值
	private void initData() {
		Bundle b = this.getIntent().getExtras();

		// Without extras the coordinates stay null, and they are still sent in every request.
		if (b == null) {
			System.out.println("BusinessLocationActivity bundle is null");
			return;
		}

		this.coordinateX = b.getString("coordinateX");
		this.coordinateY = b.getString("coordinateY");
	}

	// 访问网络获得项目列表
	protected void getData(final BusinessLocationListAdapter nAdapter,
			final PullToRefreshListView mPtrlv, Map map, final int position) {

		System.out.println("------坐标定位搜索商家 ------");

		// progress is only assigned in initContent, so this must not run before it.
		progress.setVisibility(View.VISIBLE);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("coordinateX", map.get("coordinateX"));
		params.put("coordinateY", map.get("coordinateY"));
		// The map's pageIndex and pageSize entries are never read; every request sends page 1 with
		// size 10.
		params.put("pageIndex", "1");// 传送定值
		params.put("businessId", map.get("businessId"));
		params.put("compareFlag", map.get("compareFlag"));
		// The Sign header below is computed from params as they stand at that point, so any new
		// put must come before it.
		params.put("pageSize", "10");// 传送定值
		// 获得签名
		client.addHeader("Sign", CommonUtil.Sign(params));

		client.post(queryUrl, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				System.out.println(response.toString());

				progress.setVisibility(View.GONE);

				JSONArray array = new JSONArray();
				try {
					// If "businessList" is missing, the exception is caught and the empty array
					// stands, so no rows are added but the refresh still completes below.
					array = (JSONArray) response.get("businessList");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();

				for (int i = 0; i < array.length(); i++) {
					HashMap<String, Object> hm = new HashMap<String, Object>();
					try {
						// Fields are copied in order as strings. If one is missing, the later
						// fields are skipped but the partly filled map is still added.
						hm.put("id", array.getJSONObject(i).getString("id"));
						hm.put("name", array.getJSONObject(i).getString("name"));
						hm.put("level",
								array.getJSONObject(i).getString("level"));
						hm.put("createTime",
								array.getJSONObject(i).getString("createTime"));
						hm.put("openTime",
								array.getJSONObject(i).getString("openTime"));
						hm.put("route", array.getJSONObject(i)
								.getString("route"));
						hm.put("tel", array.getJSONObject(i).getString("tel"));
						hm.put("logo", array.getJSONObject(i).getString("logo"));
						hm.put("img1", array.getJSONObject(i).getString("img1"));
						hm.put("img2", array.getJSONObject(i).getString("img2"));
						hm.put("priority", array.getJSONObject(i)
								.getString("priority"));
						hm.put("desc", array.getJSONObject(i).getString("desc"));
						hm.put("busTypeId",
								array.getJSONObject(i).getString("busTypeId"));
						hm.put("busTypeName",
								array.getJSONObject(i).getString("busTypeName"));
						hm.put("busAreaId",
								array.getJSONObject(i).getString("busAreaId"));
						hm.put("busAreaName",
								array.getJSONObject(i).getString("busAreaName"));
						hm.put("longitude",
								array.getJSONObject(i).getString("longitude"));
						hm.put("latitude",
								array.getJSONObject(i).getString("latitude"));
						hm.put("distance",
								array.getJSONObject(i).getString("distance"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					ret.add(hm);
				}

				// 根据返回位置，进行相应定位
				if (position == 0) {
					// Position 0, used by pull-down, goes to add2First; any other value, as used
					// by the first load and by pull-up, goes to add2Last.
					nAdapter.add2First(ret);
				} else {
					nAdapter.add2Last(ret);
				}

				nAdapter.notifyDataSetChanged();
				// Ends the list's refreshing state once the rows are in place.
				mPtrlv.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progress.setVisibility(View.GONE);
				// A failure changes no rows but still hides the progress bar and ends the
				// refreshing state.
				mPtrlv.onRefreshComplete();
			}
		});
	}

	// 返回值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// 初始化PullToRefreshListView的各种信息
	public void initPullToRefreshListView(
			PullToRefreshListView rtflv,
			BusinessLocationListAdapter adapter) {

		// 设置刷新模式为两个方向都刷新
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);

		// One listener serves both directions and holds the same list and adapter that getData
		// will update.
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter));

		// 设置数据适配器
		rtflv.setAdapter(adapter);

		// 初始化参数，加载列表数据
		initListViewData();
	}

	// 访问ListView初始化列表数据
	private void initListViewData() {
		// Reads the adapter and listView fields rather than the parameters of
		// initPullToRefreshListView, so initContent must assign them first. With businessId 0 and
		// position 1, the first page is appended to the empty list.
		HashMap map = new HashMap();
		map.put("coordinateX", this.coordinateX);
		map.put("coordinateY", this.coordinateY);
		map.put("pageIndex", "1");
		map.put("businessId", 0);
		map.put("compareFlag", 6);
		map.put("pageSize", "10");
		getData(adapter, listView, map, 1);
	}

	// 初始化内容
	private void initContent() {

		progress = (ProgressBar) findViewById(R.id.progress);
		listView = (PullToRefreshListView) findViewById(R.id.businessListView);
		adapter = new BusinessLocationListAdapter(BusinessLocationActivity.this,
				new LinkedList<>());

		initPullToRefreshListView(listView, adapter);
	}

	private void setActionBar() {
		getSupportActionBar().setBackgroundDrawable(
				getBaseContext().getResources().getDrawable(
						R.drawable.action_bar_red));
		// The logo shows a back icon. With the home button enabled, tapping it reaches
		// onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // 返回键
			this.onBackPressed();
			return true;
		}
		return false;
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the slide animation applies to closing this
		// activity.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// ListView刷新监听
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;
		private BusinessLocationListAdapter adapter;

		public MyOnRefreshListener2(PullToRefreshListView ptflv,
				BusinessLocationListAdapter adapter) {
			mPtflv = ptflv;
			this.adapter = adapter;
		}

		// 下拉刷新监听
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(BusinessLocationActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// The pull-down header shows the current date and time as its last-updated label.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			HashMap map = new HashMap();
			map.put("coordinateX", coordinateX);
			map.put("coordinateY", coordinateY);
			map.put("pageIndex", "1");
			// Uses the first item's id, or 0 when the list is empty: if the list starts with id
			// 42, the request sends businessId 42 with compareFlag 6 and the result is prepended.
			map.put("businessId", adapter.getNews().size() == 0 ? 0
					: adapter.getNews().get(0).get("id"));
			map.put("compareFlag", 6);
			map.put("pageSize", "10");

			getData(adapter, mPtflv, map, 0);
		}

		// 上拉加载监听
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			HashMap map = new HashMap();
			map.put("coordinateX", coordinateX);
			map.put("coordinateY", coordinateY);
			map.put("pageIndex", "1");
			// Uses the last item's id, or 0 when the list is empty, with compareFlag 5; the result
			// is appended because position is 1.
			map.put("businessId", adapter.getNews().size() == 0 ? 0
					: adapter.getNews().get(adapter.getNews().size() - 1).get("id"));
			map.put("compareFlag", 5);
			map.put("pageSize", "10");

			getData(adapter, mPtflv, map, 1);
		}
	}

	/********************************* 初始化Pic Loader **************************/
	private void initPicLoader() {
		// 初始化ImageLoader
		imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with its default configuration. The options
		// below show no_picture for empty URIs and while loading, cache in memory and on disk, and
		// decode to RGB_565 with integer subsampling.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 图片显示参数配置
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_picture)
				.showStubImage(R.drawable.no_picture).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
}

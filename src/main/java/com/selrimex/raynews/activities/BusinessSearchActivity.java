/*
 * Searches businesses by keyword and shows the results in a pull-to-refresh list that can grow at
 * either end. onCreate sets up the image loader, then the action bar with its search field and
 * button, then the list and its adapter. The search button clears the adapter and calls getData.
 * Pulling down or up builds a request keyed on the id of the first or last row. getData posts
 * signed form parameters, turns each entry of "businessList" into a map of string fields, and adds
 * the batch to the front or back of the adapter.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.BusinessListAdapter;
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

public class BusinessSearchActivity extends GestureSherlockActivity {
	
	ProgressBar progress;
	
	private EditText key;
	private Button search;
	
	/**
	 * Built once per instance by prefixing the server base from CommonUtil.serverUrl.
	 */
	private String queryUrl = CommonUtil.serverUrl("/rn/business/getBusinessListBySearchKey");

	BusinessListAdapter adapter = null;
	PullToRefreshListView listView = null;
	
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_search);
		
		initPicLoader();
		
		setActionBar();
		
		initContent();
	}
	
	/**
	 * Only searchKey, businessId and compareFlag are read from map; pageIndex and pageSize are
	 * always sent as "1" and "10" whatever the map holds. A position of 0 puts the batch before
	 * the current rows, and any other value puts it after them.
	 */
	protected void getData(final BusinessListAdapter nAdapter,
			final PullToRefreshListView mPtrlv, Map map, final int position) {

		System.out.println("------查询商家列表 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("searchKey", map.get("searchKey"));
		params.put("businessId", map.get("businessId"));
		params.put("compareFlag", map.get("compareFlag"));
		params.put("pageIndex", "1");
		params.put("pageSize", "10");
		// The signature is computed from the parameters already put, so every parameter has to be
		// added before this call to be covered by it.
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(queryUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				System.out.println(response.toString());
				
				// The response arrives in a callback, so the progress bar and the soft keyboard
				// are hidden here rather than when the request is sent.
				progress.setVisibility(View.GONE);
				  
				InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(BusinessSearchActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Starts as an empty array. If "businessList" is missing, the JSONException is
				// printed, the loop adds nothing, and the list is still notified and its refresh
				// ended.
				JSONArray array = new JSONArray();
				try {
					array = (JSONArray) response.get("businessList");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
				for(int i=0;i<array.length();i++)
				{	HashMap<String, Object> hm = new HashMap<String, Object>();
					// If a field is missing, getString throws at that key. The fields put before
					// it stay, and the partial map is still added at the end of the loop.
					try {
						hm.put("id", array.getJSONObject(i).getString("id"));
						hm.put("name", array.getJSONObject(i).getString("name"));
						hm.put("level", 	array.getJSONObject(i).getString("level"));
						hm.put("createTime", array.getJSONObject(i).getString("createTime"));
						hm.put("openTime", 	array.getJSONObject(i).getString("openTime"));
						hm.put("route", 	array.getJSONObject(i).getString("route"));
						hm.put("tel", 	array.getJSONObject(i).getString("tel"));
						hm.put("logo", 	array.getJSONObject(i).getString("logo"));
						hm.put("img1", 	array.getJSONObject(i).getString("img1"));
						hm.put("img2", 	array.getJSONObject(i).getString("img2"));
						hm.put("priority", 	array.getJSONObject(i).getString("priority"));
						hm.put("desc", 	array.getJSONObject(i).getString("desc"));
						hm.put("busTypeId", 	array.getJSONObject(i).getString("busTypeId"));
						hm.put("busTypeName", 	array.getJSONObject(i).getString("busTypeName"));
						hm.put("busAreaId", 	array.getJSONObject(i).getString("busAreaId"));
						hm.put("busAreaName", 	array.getJSONObject(i).getString("busAreaName"));
						hm.put("longitude", 	array.getJSONObject(i).getString("longitude"));
						hm.put("latitude", 	array.getJSONObject(i).getString("latitude"));
						hm.put("distance", 	array.getJSONObject(i).getString("distance"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ret.add(hm);
				}
				
				// position 0 prepends the results, anything else appends them
				if (position == 0) 
					nAdapter.add2First(ret);
				else
					nAdapter.add2Last(ret);
				// Notifying the adapter redraws the new rows. onRefreshComplete then stops the
				// pull spinner, which would otherwise keep spinning.
				nAdapter.notifyDataSetChanged();
				mPtrlv.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) { 
				// On failure no rows change. Ending the refresh here keeps the list from staying
				// locked in its refreshing state.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progress.setVisibility(View.GONE);
				mPtrlv.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	
	public void initPullToRefreshListView(PullToRefreshListView rtflv,BusinessListAdapter adapter) {

		// BOTH enables pulling from the top and from the bottom. Each direction goes to the
		// matching callback of MyOnRefreshListener2.
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter));
		rtflv.setAdapter(adapter);
	}
	
	private void initContent() {
		
		progress = (ProgressBar)findViewById(R.id.progress);
		
		listView = (PullToRefreshListView) findViewById(R.id.ptrlvHeadLineNews);
		// The adapter starts empty and only grows through add2First and add2Last in getData, or is
		// emptied by clear on a new search.
		adapter = new BusinessListAdapter(this,new LinkedList<HashMap<String, Object>>());
		initPullToRefreshListView(listView, adapter);
	}

	/**
	 * The search field and button are looked up only after the custom action bar view holding them
	 * has been set and shown.
	 */
	private void setActionBar() {
		
		getSupportActionBar().setBackgroundDrawable(
				this.getBaseContext().getResources()
						.getDrawable(R.drawable.action_bar_red));
		
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setCustomView(R.layout.action_bar_bus_search);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
		
		key = (EditText)findViewById(R.id.searchKey);
		search = (Button)findViewById(R.id.searchBtn);
		
		search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A new search sends businessId 0 with compareFlag 1. The adapter is cleared
				// first, so the appended results (position 1) become the only rows.
				HashMap map = new HashMap();
				map.put("searchKey", key.getText());
				map.put("pageIndex", "1");
				map.put("businessId", 0);
				map.put("compareFlag", 1);
				map.put("pageSize", "10");
				
				adapter.clear();
				progress.setVisibility(View.VISIBLE);
				getData(adapter,listView,map,1);
			}
			
		});
	}

	/**
	 * Holds the list and adapter passed from initPullToRefreshListView, which are this activity's
	 * fields, and builds requests from their current rows.
	 */
	class MyOnRefreshListener2 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;
		private BusinessListAdapter adapter;
		
		public MyOnRefreshListener2(PullToRefreshListView ptflv, BusinessListAdapter adapter) {
			this.mPtflv = ptflv;
			this.adapter = adapter;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Shows the current date and time, abbreviated, as the "last updated" label on the
			// pull header.
			String label = DateUtils.formatDateTime(BusinessSearchActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			HashMap map = new HashMap();
			map.put("searchKey", key.getText());
			map.put("pageIndex", "1");
			// The request is keyed on the first row's id, or 0 when the list is empty. For
			// example, with rows 15, 14, …, 6, businessId is 15 and the results are prepended.
			map.put("businessId", adapter
					.getNews()
					.size() == 0 ? 0 : adapter.getNews().get(0).get("id"));
			map.put("compareFlag", 1);
			map.put("pageSize", "10");
			
			getData(adapter, mPtflv, map, 0);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			HashMap map = new HashMap();
			map.put("searchKey", key.getText());
			map.put("pageIndex", "1");
			// The request is keyed on the last row's id, or 0 when empty. With rows 15 down to 6,
			// businessId is 6 and the results are appended.
			map.put("businessId",  adapter
					.getNews()
					.size() == 0 ? 0 : adapter.getNews().get(adapter.getNews().size() - 1)
					.get("id"));
			map.put("compareFlag", 1);
			map.put("pageSize", "10");
			
			getData(adapter, mPtflv, map, 1);
		}
	}
	
	/**
	 * The home (back logo) item goes through onBackPressed so it gets the same slide animation.
	 * Every other item is left unhandled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * Initializes the shared ImageLoader with its default configuration. The options show
	 * no_picture for an empty URI and while loading, cache in memory and on disc, decode to
	 * RGB_565 (two bytes per pixel), and scale down by an integer sample size.
	 */
	private void initPicLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_picture)
				.showStubImage(R.drawable.no_picture).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
}

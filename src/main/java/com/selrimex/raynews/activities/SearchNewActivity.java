/*
 * Searches news content on the server and shows the results in a pull-to-refresh list. A tap on
 * the search button clears the adapter and asks for a first page. Pulling down sends the first
 * shown contentId as afterId and prepends the reply. Pulling up sends the last contentId as
 * beforeId and appends the reply. Every request goes through getData, which posts signed
 * parameters, turns each returned item into a map for NewSearchListAdapter, and hides the shared
 * progress bar when the call ends.
 */
package com.selrimex.raynews.activities;

import android.content.Context;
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
import com.selrimex.raynews.adapter.NewSearchListAdapter;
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

public class SearchNewActivity extends GestureSherlockActivity {
	private EditText key;
	private Button search;
	/**
	 * Endpoint built once per instance by CommonUtil.serverUrl; every search and every refresh
	 * posts here.
	 */
	private String getContentsBySearchKeyUrl = CommonUtil.serverUrl("/rn/content/getContentsBySearchKey");
	NewSearchListAdapter adapter = null;
	PullToRefreshListView listView = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Shared by the search button and getData's callbacks. Only the button shows it, but both the
	 * success and failure callbacks hide it, so a pull refresh hides an already hidden bar.
	 */
	ProgressBar progress ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_search);
		// initContent runs after setActionBar, but the search button's listener reads adapter,
		// listView and progress only when clicked, and initContent has set them by then.
		initPicLoader();
		setActionBar();
		initContent();
	}
	/**
	 * Initialises the shared ImageLoader with its default configuration and builds display
	 * options. The no_picture drawable stands in for empty URIs and while loading, bitmaps are
	 * cached in memory and on disc, decoded as RGB_565 (2 bytes per pixel instead of 4 for
	 * ARGB_8888), and downsampled by a whole-number factor.
	 */
	private void initPicLoader(){
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.no_picture)
		.showStubImage(R.drawable.no_picture)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)//设置最佳性能
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}
	/**
	 * position chooses where results land: 0 prepends them with add2First, and any other value
	 * appends them with add2Last. Only searchKey, beforeId and afterId are read from map;
	 * pageIndex and pageSize are always sent as "1" and "10", whatever the map holds.
	 */
	protected void getData(final NewSearchListAdapter nAdapter,final PullToRefreshListView mPtrlv,Map map,final int position) {														
		System.out.println("------查询搜索资讯内容 ------");	
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("searchKey", map.get("searchKey"));
		params.put("pageIndex","1");
		params.put("beforeId", map.get("beforeId"));
		params.put("afterId", map.get("afterId"));
		params.put("pageSize", "10");
		// The signature is computed from params at this point, so every put must come before this
		// line for it to cover the full set.
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(getContentsBySearchKeyUrl,params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				progress.setVisibility(View.GONE);
				  // Hides the soft keyboard once results arrive, using the token of the window's
				  // decor view.
				  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		          imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// Starts empty so that, if reading "contents" throws a JSONException, the loop
				// below runs zero times and the adapter is only re-notified.
				JSONArray array = new JSONArray();
				
					try {
						array = (JSONArray) response.get("contents");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String,Object>>();
				for(int i=0;i<array.length();i++){
					HashMap<String, Object> hm = new HashMap<String, Object>();
					// Reads the fields in turn. If a key is missing, the catch stops at that key
					// and the map is still added, holding only the fields read before it. For
					// example, an item without "topicId" keeps uri, contentId, title, content,
					// review and url.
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
						hm.put("channelId", array.getJSONObject(i).getString("channelId"));
						hm.put("mediaPath", array.getJSONObject(i).getString("mediaPath"));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ret.add(hm);
				}

				// The search button passes 1, so its results are appended to the just-cleared
				// adapter; pull-down passes 0 and pull-up passes 1.
				if(position ==0)
					nAdapter.add2First(ret);
				else
					nAdapter.add2Last(ret);
				nAdapter.notifyDataSetChanged();
				
				// Ends the refresh animation; onFailure does the same, so the list stops
				// refreshing on either outcome.
				mPtrlv.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progress.setVisibility(View.GONE);
				mPtrlv.onRefreshComplete();
			}
			

		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		
	}
	/**
	 * Mode.BOTH enables both pull directions, which are routed to MyOnRefreshListener2's two
	 * callbacks.
	 */
	public void initPullToRefreshListView(PullToRefreshListView rtflv,NewSearchListAdapter adapter){
		rtflv.setMode(PullToRefreshBase.Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv, adapter));
		rtflv.setAdapter(adapter);
	}
	private void initContent(){
		progress = (ProgressBar)findViewById(R.id.progress);
		listView = (PullToRefreshListView)findViewById(R.id.ptrlvHeadLineNews);
		adapter = new NewSearchListAdapter(this,new LinkedList<HashMap<String, Object>>());
		initPullToRefreshListView(listView, adapter);
	}
	private void setActionBar(){
		getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().
				getDrawable(R.drawable.action_bar_red));
		getSupportActionBar().setLogo(R.drawable.go_back_normal);
		getSupportActionBar().setDisplayUseLogoEnabled(true);   
		getSupportActionBar().setDisplayShowHomeEnabled(true);   
		getSupportActionBar().setHomeButtonEnabled(true);  
	    getSupportActionBar().setCustomView(R.layout.action_bar_new_search);   
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setTitle(""); 
	    key = (EditText) findViewById(R.id.searchKey);
	    search = (Button) findViewById(R.id.searchBtn);
	    search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A fresh search sends 0 for beforeId and afterId, because the adapter is cleared
				// just below and there is no item to anchor on.
				Map map = new HashMap();
				map.put("searchKey", key.getText());
				map.put("pageIndex", "1");
				map.put("beforeId", 0);
				map.put("afterId", 0);
				map.put("pageSize", "10");
				adapter.clear();
				progress.setVisibility(View.VISIBLE); 
				getData(adapter, listView, map, 1);
			}
		});
    }

	/**
	 * Builds a request map for each pull direction, anchored on an edge item of the adapter's
	 * current list.
	 */
	class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;
		private NewSearchListAdapter adapter;

		public MyOnRefreshListener2(PullToRefreshListView ptflv, NewSearchListAdapter adapter) {
			mPtflv = ptflv;
			this.adapter = adapter;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(SearchNewActivity.this,
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			 Map map = new HashMap();
	            map.put("searchKey",key.getText());
	            map.put("pageIndex","1");
	            
	            // Anchors on the first item. With contentIds [905, 880] this sends afterId 905 and
	            // beforeId 0; an empty list sends 0 for both. Position 0 makes getData prepend the
	            // reply.
	            map.put("afterId", adapter.getNews().size()==0?0:adapter.getNews().get(0).get("contentId"));
	            map.put("beforeId",0);
	            map.put("pageSize", "10");
			getData(adapter, mPtflv, map, 0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			 Map map = new HashMap();
	            map.put("searchKey",key.getText());
	            map.put("pageIndex","1");
	            
	            map.put("afterId", 0);
	            // Anchors on the last item. With [905, 880] this sends beforeId 880 and afterId 0,
	            // and position 1 appends the reply.
	            map.put("beforeId", adapter.getNews().size()==0?0: adapter.getNews().get(adapter.getNews().size()-1).get("contentId"));
	            map.put("pageSize", "10");
			getData(adapter, mPtflv, map, 1);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;

		// Only the home icon, shown as the back-arrow logo, is handled; any other item returns
		// false as unhandled.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			value = true;
			break;
		default:
			break;
		}
		return value;
	  }
	@Override
	public void onBackPressed() {
		// The slide animation is set right after super.onBackPressed finishes the activity, since
		// overridePendingTransition applies to the transition that was just started.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

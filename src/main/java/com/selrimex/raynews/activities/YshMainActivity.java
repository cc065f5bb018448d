/*
 * Lists the contents of one channel in a single non-refreshing page, with a three-tab drop-down
 * filter bar above it. onCreate wires the filter views and builds one pager page with its list
 * adapter. It then records the channel paging map and calls initFirstChannel, whose getData
 * request fills the adapter. Picking a filter value collapses the bar, retitles the matching tab
 * and shows the choice as a toast; it does not reload the list.
 */
package com.selrimex.raynews.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.BorderTextView;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.NewListAdapter;
import com.selrimex.raynews.tabview.ExpandTabView;
import com.selrimex.raynews.tabview.ViewLeft;
import com.selrimex.raynews.tabview.ViewMiddle;
import com.selrimex.raynews.tabview.ViewRight;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YshMainActivity extends Activity
{
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	/**
	 * Tab order is the index in this list; getPositon maps a filter view back to its tab by
	 * identity.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private String queryUrl = CommonUtil.serverUrl("/rn/content/getContents");
	private List<BorderTextView> btvs = null;
	private List<NewListAdapter> nlas = null;
	private List<PullToRefreshListView> ptrlvs = null;
	private List<Map> maps = null;
	private List<View> views = null;
	private ViewPager vpViewPager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysh_main);
		
		initView();
		initVaule();
		initListener();
		
		vpViewPager = (ViewPager) findViewById(R.id.vpViewPager1);
		// The pager holds exactly one page; views, ptrlvs, nlas and maps below are parallel lists
		// indexed by that page.
		vpViewPager.setAdapter(new MyPagerAdapter(Collections.singletonList(LayoutInflater.from(this).inflate(R.layout.message_inframe_pullrefreshview, null))));
		MyPagerAdapter adapter = (MyPagerAdapter) vpViewPager.getAdapter();
		
		this.views = new ArrayList<View>();
		this.ptrlvs = new ArrayList<PullToRefreshListView>();
		this.nlas = new ArrayList<NewListAdapter>();
		this.maps = new ArrayList<Map>();
		
		NewListAdapter nla = new NewListAdapter(this, new LinkedList<HashMap<String, Object>>());
		this.nlas.add(nla);
		this.views.add(adapter.getItemAtPosition(0));
		this.ptrlvs.add((PullToRefreshListView) this.views.get(0).findViewById(R.id.ptrlvfollow));
		// Pull gestures are switched off, so the list only changes through getData.
		this.ptrlvs.get(0).setMode(PullToRefreshBase.Mode.DISABLED);
		this.ptrlvs.get(0).setAdapter(nla);
		
		// Paging state for page 0; initFirstChannel builds an equal map of its own rather than
		// reading this one.
		Map para = new HashMap();
		para.put("channelId", 11);
		para.put("afterId", 0);
		para.put("beforeId", 0);
		this.maps.add(para);
		
		this.initFirstChannel();
		
	}

	private void initView()
	{
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewLeft = new ViewLeft(this);
		viewMiddle = new ViewMiddle(this);
		viewRight = new ViewRight(this);
	}

	/**
	 * mTextArray runs parallel to mViewArray; the setTitle calls then give tabs 0 and 2 the left
	 * and right views' current text and tab 1 a fixed label.
	 */
	private void initVaule()
	{
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("距离");
		mTextArray.add("区域");
		mTextArray.add("距离");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle("全部分类", 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);
	}

	/**
	 * Each selection callback funnels into onRefresh with the view that fired it.
	 */
	private void initListener()
	{
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener()
		{

			@Override
			public void getValue(String distance, String showText)
			{
				onRefresh(viewLeft, showText);
			}
		});
		
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener()
		{

			@Override
			public void getValue(String showText)
			{
				onRefresh(viewMiddle, showText);
			}
			
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener()
		{

			@Override
			public void getValue(String distance, String showText)
			{
				onRefresh(viewRight, showText);

			}
		});
	}

	private void onRefresh(View view, String showText)
	{
		// Collapses the open drop-down first; a view not in mViewArray (position -1) or an
		// unchanged title leaves the tabs as they are.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText))
		{
			expandTabView.setTitle(showText, position);
		}
		Toast.makeText(YshMainActivity.this, showText, Toast.LENGTH_SHORT).show();

	}

	private int getPositon(View tView)
	{
		for (int i = 0; i < mViewArray.size(); i++)
		{
			if (mViewArray.get(i) == tView)
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open drop-down; the activity finishes only when onPressBack returns
		// false.
		if (!expandTabView.onPressBack())
		{
			finish();
		}
	}
	
	public void initFirstChannel()
	{
		Map para = new HashMap();
		para.put("channelId", 11);
		para.put("afterId", 0);
		para.put("beforeId", 0);
		// Passes position 1, so getData appends this first page to the adapter.
		this.getData(this.nlas.get(0), null, para, 1);
	}
	
	/**
	 * Posts the channel id, the before and after ids and a fixed first page of 10 items, with a
	 * Sign header computed from these params. On success each element of contents becomes a map
	 * with keys uri, contentId, title, content, review and url. Position 0 prepends the batch; any
	 * other position appends it.
	 */
	protected void getData(NewListAdapter nAdapter, PullToRefreshListView mPtrlv, Map map, int position)
	{
		System.out.println("------查询栏目内容 ------");
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("channelId", map.get("channelId"));
		params.put("pageIndex", "1");
		params.put("beforeId", map.get("beforeId"));
		params.put("afterId", map.get("afterId"));
		params.put("pageSize", "10");
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(this.queryUrl, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) 
			{
				System.out.println(response.toString());
				JSONArray timeline = new JSONArray();
				try {
					// A missing contents field is logged and leaves an empty array, so nothing is
					// added but the list still refreshes.
					timeline = (JSONArray) response.get("contents");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < timeline.length(); i++) 
				{
					HashMap<String, Object> hm = new HashMap<String, Object>();
					try {
						hm.put("uri", timeline.getJSONObject(i).getString("titleImg"));
						hm.put("contentId", timeline.getJSONObject(i).getString("contentId"));
						hm.put("title", timeline.getJSONObject(i).getString("title"));
						hm.put("content", timeline.getJSONObject(i).getString("description"));
						hm.put("review", timeline.getJSONObject(i).getString("comments"));
						hm.put("url", timeline.getJSONObject(i).getString("urlDynamic"));
					} catch (JSONException e) {
						// A missing field stops filling that map, yet the partial map is still
						// added to the batch.
						e.printStackTrace();
					}
					ret.add(hm);
				}
				
				if (position == 0)
				{
					nAdapter.add2First(ret);
				} else
				{
					nAdapter.add2Last(ret);
				}
				
				nAdapter.notifyDataSetChanged();
			}

			// A reply shaped as a JSON array is accepted and ignored.
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray timeline)
			{
			}
		});
	}

}

/*
 * Shows one topic: a header with the topic's image and lead text, above a pull-to-refresh list of
 * that topic's contents loaded page by page from the server. onCreate reads topicId, topicImg and
 * topicDesc from the launching Intent, builds the header and the adapter, and requests the first
 * page. After that, pulling down fetches entries after the list's first contentId and puts them at
 * the top, and pulling up fetches entries before its last contentId and puts them at the bottom.
 * Every fetch goes through getData, which sends a signed POST, turns each JSON item into a HashMap
 * row and passes the rows to the one shared TopicAdapter.
 */
package com.selrimex.raynews.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.TopicAdapter;
import com.selrimex.raynews.app.AppApplication;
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

public class TopicActivity extends GestureSherlockActivity implements View.OnClickListener{

    /**
     * Every page request from getData is posted to this single endpoint, whichever direction the
     * list is being extended.
     */
    private String getContentsByTopicIdUrl  = CommonUtil.serverUrl("/rn/content/getContentsByTopicId");
    /**
     * initContent creates adapter and listView. They are then handed to the refresh listener, so
     * every load, first or later, lands in this same row list.
     */
    TopicAdapter adapter = null;
    PullToRefreshListView listView = null;
    LinearLayout header = null;
    Map maps = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private ImageView img1;
    private TextView tvTopicDesc;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initPicLoader must run before initContent displays the header image.
        // initData must fill the topic fields before initContent reads them and before the first
        // request sends topicId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        initPicLoader();
        setActionBar();
        initData();
        initContent();
    }

    /**
     * Each of these is null if the launching Intent lacks that extra. For topicImg, null is turned
     * into an empty string in initContent. A null topicDesc is shown as the text "null" after the
     * prefix.
     */
    private String topicId;
    private String topicImg;
    private String topicDesc;
    private void initData() {
        Intent intent = getIntent();
        topicId = intent.getStringExtra("topicId");
        topicImg = intent.getStringExtra("topicImg");
        topicDesc = intent.getStringExtra("topicDesc");
    }

    /**
     * Initialises the shared ImageLoader with its default configuration. The topic placeholder
     * drawable is shown while an image loads and when the URI is empty. Bitmaps are cached in
     * memory and on disc, decoded as RGB_565 and subsampled by integer factors to save memory.
     */
    private void initPicLoader(){
        imageLoader = ImageLoader .getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.title_no_pic)
                .showStubImage(R.drawable.title_no_pic)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Requests the first page with beforeId and afterId both 0, the same values the refresh
     * listener sends when the list is empty. Position 1 appends, which on an empty adapter simply
     * fills it.
     */
    public void initFirstChannel(){
        Map map = new HashMap();
        map.put("topicId", topicId);
        map.put("pageIndex","1");
        map.put("beforeId", 0);
        map.put("afterId",0);
        map.put("pageSize", "10");
        getData(adapter,listView,map,1);
    }

    /**
     * From map, only topicId, beforeId and afterId are read; pageIndex and pageSize always go out
     * as "1" and "10". When position is 0, rows are put before the existing ones; any other value
     * puts them after. The refresh indicator on mPtrlv is stopped on both success and failure.
     */
    protected void getData(final TopicAdapter nAdapter,final PullToRefreshListView mPtrlv,
                           Map map,final int position){

        System.out.println("------查询专题内容 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("topicId", map.get("topicId"));
        rp.put("pageIndex","1");
        rp.put("beforeId", map.get("beforeId"));
        rp.put("afterId",map.get("afterId"));
        rp.put("pageSize", "10");
        // The signature is computed from rp as it stands here, so any new request parameter has to
        // be put before this line.
        client.addHeader("Sign", CommonUtil.Sign(rp));

        client.post(getContentsByTopicIdUrl, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                // Starting with an empty array means a response without "contents" yields zero
                // rows. The adapter is still notified and the indicator still stopped.
                JSONArray array = new JSONArray();
                try {
                    array = (JSONArray) response.get("contents");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<HashMap<String,Object>> ret = new ArrayList<HashMap<String, Object>>();
                for(int i = 0; i < array.length(); i++) {
                    HashMap<String,Object> hm = new HashMap<String, Object>();
                    // If a key is missing, getString throws and the remaining keys for that item
                    // are skipped. The partly filled map is still added. For example, an item
                    // lacking "comments" becomes a row with only uri, contentId, title and
                    // content.
                    try {
                        hm.put("uri",array.getJSONObject(i).getString("titleImg"));
                        hm.put("contentId", array.getJSONObject(i).getString("contentId"));
                        hm.put("title", array.getJSONObject(i).getString("title"));
                        hm.put("content", array.getJSONObject(i).getString("description"));
                        hm.put("review", array.getJSONObject(i).getString("comments"));
                        hm.put("url", array.getJSONObject(i).getString("urlDynamic"));
                        hm.put("topicId", array.getJSONObject(i).getString("topicId"));
                        hm.put("topicImg", array.getJSONObject(i).getString("topicImg"));
                        hm.put("topicDesc", array.getJSONObject(i).getString("topicDesc"));
                        hm.put("link", array.getJSONObject(i).getString("link"));
                        hm.put("pictures",array.getJSONObject(i).getJSONArray("pictures"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret.add(hm);
                }
                // Position 0 comes from pull-down, which fetches newer entries for the top.
                // Position 1 comes from pull-up and from the first load.
                if(position == 0) {
                    nAdapter.add2First(ret);
                } else {
                    nAdapter.add2Last(ret);
                }
                nAdapter.notifyDataSetChanged();
                // Without this call on every outcome, the list's pull indicator would keep
                // spinning.
                mPtrlv.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed request leaves the rows untouched and only ends the refresh state.
                mPtrlv.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Mode BOTH enables both pull-down and pull-up gestures. The header view is added with
     * isSelectable false, so tapping it does not act as a list item click.
     */
    public void initPullToRefreshListView(View view,PullToRefreshListView rtflv,TopicAdapter adapter,int channelId) {
        rtflv.setMode(PullToRefreshBase.Mode.BOTH);
        rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv,adapter,channelId));
        rtflv.setAdapter(adapter);
        rtflv.getRefreshableView().addHeaderView(view,null,false);
    }

    private void initContent() {
        // The header is inflated without a parent and becomes visible only through addHeaderView
        // in initPullToRefreshListView.
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.topic_header, null);
        img1 = (ImageView)view.findViewById(R.id.img1);
        tvTopicDesc = (TextView)view.findViewById(R.id.tvTopicDesc);
        header = (LinearLayout) view.findViewById(R.id.header);

        tvTopicDesc.setText("导语："+topicDesc);
        // A null topicImg is passed as an empty string, so the empty-URI placeholder from the
        // options is shown.
        imageLoader.displayImage(topicImg==null ? "" : topicImg,img1,options);

        listView = (PullToRefreshListView)findViewById(
                R.id.ptrlvHeadLineNews);

        // The adapter starts with an empty LinkedList. The refresh listener reads getNews() from
        // it to pick the contentId boundaries for later requests.
        adapter = new TopicAdapter(this, new LinkedList<HashMap<String,Object>>());
        Map para = new HashMap();
        para.put("topicId",topicId);
        para.put("pageIndex","1");
        para.put("afterId",0);
        para.put("beforeId",0);
        para.put("pageSize", "10");

        // The listener and header are attached before the first request, so the response fills a
        // fully set-up list.
        initPullToRefreshListView(view, listView, adapter, 1);
        initFirstChannel();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
    }

    /**
     * Sets the red background, the back logo acting as the home button, and a custom title view.
     * The title text can be set only after setCustomView and setDisplayShowCustomEnabled have put
     * actionBarTitle in place.
     */
    private void setActionBar(){
        getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.action_bar_red));
        getSupportActionBar().setLogo(R.drawable.go_back_normal);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");
        ((TextView)findViewById(R.id.actionBarTitle)).setText("专题");
    }

    /**
     * The home (logo) button goes through onBackPressed and is reported as handled. Other items
     * return false so other handlers can take them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = false;
                break;

        }

        return returnValue;
    }

    @Override
    public void onBackPressed() {

        // When this activity's component name string equals the value from
        // AppApplication.getBaseActivityComponentName, BaseActivity is opened instead of simply
        // going back, and this screen finishes.
        if(getComponentName().toString().equals((AppApplication.getBaseActivityComponentName((TopicActivity.this))))){

            Intent intent = new Intent();
            intent.setClass(TopicActivity.this, BaseActivity.class);
            startActivity(intent);
            finish();

        }else{

            super.onBackPressed();
            // The slide animation is set after super.onBackPressed so that it applies to this
            // screen closing.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();

        }
    }

    /**
     * Holds the list and adapter that the refresh gestures load into. Each gesture builds its own
     * parameter map from the adapter's current rows.
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
        private PullToRefreshListView mPtflv;
        private TopicAdapter adapter;
        private int channelId;

        public MyOnRefreshListener2(PullToRefreshListView ptflv,TopicAdapter adapter,int channelId) {
            this.mPtflv = ptflv;
            this.adapter = adapter;
            this.channelId = channelId;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉刷新操作
            String label = DateUtils.formatDateTime(TopicActivity.this,
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // 更新显示最后刷新的时间
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            Map map = new HashMap();
            map.put("topicId",topicId);
            map.put("pageIndex","1");
            // With rows whose contentIds run "57" down to "48", pulling down sends afterId "57"
            // and beforeId 0, and the reply is put at the top.
            map.put("afterId",adapter.getNews().size() == 0 ? 0 : adapter.getNews().get(0).get("contentId"));
            map.put("beforeId",0);
            map.put("pageSize", "10");
            getData(adapter,mPtflv,map,0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            //上拉加载更多
            Map map = new HashMap();
            map.put("topicId",topicId);
            map.put("pageIndex","1");
            map.put("afterId",0);
            // With the same rows, pulling up sends beforeId "48" and afterId 0, and the reply is
            // added at the bottom. On an empty list, both boundaries are 0.
            map.put("beforeId",adapter.getNews().size() == 0 ? 0 : adapter.getNews().get(adapter.getNews().size()-1).get("contentId"));
            map.put("pageSize", "10");
            getData(adapter,mPtflv,map,1);
        }

    }
}

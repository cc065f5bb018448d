/*
 * Lists one channel's content in a pull-to-refresh ListView and pages it against the server. The
 * constructor fixes the channel id, endpoint and title. onCreateView wires the list and loads a
 * first page, and each pull sends the contentId of the newest or oldest item shown as afterId or
 * beforeId. putItem, which subclasses extend, turns the reply's contents into maps, and these are
 * joined to the front or back of the NewListAdapter's list. The header buttons open the two sides
 * of the host's sliding menu, and onStart shows the user's avatar or a default one.
 */
package com.selrimex.raynews.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.adapter.NewListAdapter;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频: the items of one channel in a pull-to-refresh list, newer on pull-down, older on pull-up.
 */
public class VideoFragment extends Fragment implements View.OnClickListener {
    /**
     * channelId, queryUrl and title are fixed at construction and sent or shown unchanged.
     */
    private int channelId;
    private String queryUrl;
    private String title;
    private NewListAdapter adapter;
    private PullToRefreshListView ptrlv;
    private ImageLoader imageLoader = null;
    RoundImageView userImgView;

    public VideoFragment() {
        this(49, "/rn/content/getVideoContents", "视频");
    }

    /**
     * For subclasses that list another channel from another endpoint; path is appended to the
     * server base URL.
     */
    protected VideoFragment(int channelId, String path, String title) {
        this.channelId = channelId;
        this.queryUrl = CommonUtil.serverUrl(path);
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_section_list, container, false);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        ((TextView) layout.findViewById(R.id.sectionTitle)).setText(title);
        layout.findViewById(R.id.bNew).setOnClickListener(this);
        userImgView = (RoundImageView) layout.findViewById(R.id.bPersonal);
        userImgView.setOnClickListener(this);

        adapter = new NewListAdapter(getActivity(), new LinkedList<HashMap<String, Object>>());
        ptrlv = (PullToRefreshListView) layout.findViewById(R.id.ptrlvHeadLineNews);
        // BOTH turns on pull-down and pull-up, and each is handled by the listener below.
        ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
        ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down sends the first item's contentId as afterId with position 0, so
                // results go on top. For example, a list starting with item "42" sends afterId
                // "42" and beforeId 0; an empty list sends 0.
                getData(adapter.getNews().isEmpty() ? 0 : adapter.getNews().get(0).get("contentId"), 0, 0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the last item's contentId as beforeId with position 1, so results
                // are appended. For example, a last item "31" sends beforeId "31" and afterId 0.
                getData(0, adapter.getNews().isEmpty() ? 0
                    : adapter.getNews().get(adapter.getNews().size() - 1).get("contentId"), 1);
            }
        });
        ptrlv.setAdapter(adapter);
        // The first load sends both ids as 0 and appends to the empty list.
        getData(0, 0, 1);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.title_no_pic)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        if (StringUtils.isBlank(SettingUtility.getAuthId())) {
            imageLoader.displayImage("drawable://" + R.drawable.title_default_avatar, userImgView, options);
        } else {
            imageLoader.displayImage(SettingUtility.getUserImage(), userImgView, options);
        }
    }

    /**
     * Position 0 (pull-down) puts the results before the list, any other value after it.
     */
    protected void getData(Object afterId, Object beforeId, final int position) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("channelId", channelId);
        // pageIndex is always 1 and pageSize always 10; only the two ids change between requests.
        params.put("pageIndex", "1");
        params.put("beforeId", beforeId);
        params.put("afterId", afterId);
        params.put("pageSize", "10");
        // Sign is computed from params, so it comes after every put.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(queryUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The array starts empty, so a reply without a contents array adds nothing and
                // still stops the spinner.
                JSONArray array = new JSONArray();
                try {
                    array = (JSONArray) response.get("contents");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    // When an item lacks a key it is still added, holding only the keys that
                    // putItem stored before the exception.
                    try {
                        putItem(hm, array.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ret.add(hm);
                }
                if (position == 0) {
                    adapter.add2First(ret);
                } else
                    adapter.add2Last(ret);
                // The adapter's add methods do not notify, so the list is refreshed here.
                adapter.notifyDataSetChanged();
                // Stops the pull spinner; onFailure does the same, so the spinner stops on either
                // outcome.
                ptrlv.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ptrlv.onRefreshComplete();
            }
        });
    }

    /** The keys of a video item, under the names NewListAdapter and NewActivityUtil read. */
    protected void putItem(HashMap<String, Object> hm, JSONObject item) throws JSONException {
        hm.put("uri", item.getString("titleImg"));
        hm.put("contentId", item.getString("contentId"));
        hm.put("title", item.getString("title"));
        // The server's description is stored as content, and comments as review.
        hm.put("content", item.getString("description"));
        hm.put("review", item.getString("comments"));
        hm.put("url", item.getString("urlDynamic"));
        hm.put("mediaPath", item.getString("mediaPath"));
    }

    @Override
    public void onClick(View v) {
        // Both cases cast the host to BaseActivity. bNew opens the primary sliding menu and
        // bPersonal the secondary one.
        switch (v.getId()) {
            case R.id.bNew:
                ((BaseActivity) getActivity()).getSlidingMenu().showMenu();
                break;
            case R.id.bPersonal:
                ((BaseActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
                break;
        }
    }
}

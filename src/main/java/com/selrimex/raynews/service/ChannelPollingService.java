/*
 * A Service that, each time it is started, posts a signed request for the channel list and writes
 * the returned channels into the local channel store. onStart calls queryChannels, which sends the
 * request through AsyncHttpClient. Its JSON handler turns each element of the "channels" array
 * into a ChannelItem and passes the whole list to ChannelManage.updateChannels. onBind returns
 * null, so the service can only be started, not bound.
 */
package com.selrimex.raynews.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.copyliu.android.http.RequestParams;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.bean.ChannelItem;
import com.selrimex.raynews.bean.ChannelManage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取新闻栏目，更新本地栏目
 */
public class ChannelPollingService extends Service {

    /**
     * This is the action on the intent that starts the service. The tests expect a repeating
     * 1800-second alarm that carries it.
     */
    public static final String ACTION = "com.selrimex.service.channel.PollingService";

    /**
     * The full URL is built from the server base when the service is created.
     */
    private String getChannelsUrl = CommonUtil.serverUrl("/rn/channel/getChannels");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        queryChannels();
    }

    private void queryChannels() {
        System.out.println("拉取栏目开始");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("channelId", 1);
        params.put("pageIndex", "1");
        params.put("pageSize", "10");
        // The signature is computed from the parameters as they stand here, so any parameter added
        // after this line would not be covered by it.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(getChannelsUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                // If "channels" is missing, the JSONException is only logged and this empty array
                // remains. The loop then runs zero times, and updateChannels receives an empty
                // list.
                JSONArray array = new JSONArray();
                try {
                    array = (JSONArray) response.get("channels");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                List<ChannelItem> channels = new ArrayList<ChannelItem>();
                for (int i = 0; i < array.length(); i++) {
                    ChannelItem channel = new ChannelItem();
                    try {
                        channel.setId(array.getJSONObject(i).getInt("channelId"));
                        channel.setName(array.getJSONObject(i).getString("channelName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    channels.add(channel);
                }
                ChannelManage.getManage(AppApplication.getApp().getSQLHelper()).updateChannels(channels);
            }
        });
    }
}

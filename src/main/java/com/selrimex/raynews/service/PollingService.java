/*
 * Polls the server for a pending push message and caches business area and type data for later
 * use. Each start request fires three independent asynchronous POSTs, each signed with a "Sign"
 * header computed by CommonUtil.Sign over the parameters it posts. A message response whose
 * content is a JSON object is flattened into a map and turned into a system notification; tapping
 * it opens the intent returned by NewActivityUtil.goActivity. The area and type responses are
 * written as raw JSON text into a private preferences file under the public key constants, so
 * other code can read them by those names. Between calls the service keeps only the notification
 * template and the notification manager.
 */
package com.selrimex.raynews.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.copyliu.android.http.RequestParams;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.NewActivityUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取推送消息，并缓存易生活的商圈数据与分类
 * 
 */

public class PollingService extends Service {

    /**
     * Public action string; nothing in this class reads it.
     */
    public static final String ACTION = "com.selrimex.service.PollingService";

    /**
     * Template built in initNotifiManager; showNotification reads its icon, ticker, time and
     * defaults and then replaces it with the notification it builds, so later calls start from the
     * last one shown.
     */
    private Notification mNotification;
    private NotificationManager mManager;
    /**
     * Endpoints are resolved by CommonUtil.serverUrl once per service instance.
     */
    private String busiAreaqueryUrl = CommonUtil.serverUrl("/rn/business/getBusinessArea");
    private String busiTypequeryUrl = CommonUtil.serverUrl("/rn/business/getBusinessType");
    String queryUrl = CommonUtil.serverUrl("/rn/message/getMessage");
    int count=0;
    /**
     * Name of the private preferences file that holds the cached responses; the keys below name
     * entries inside it, and nothing here writes the LIST key.
     */
    public static final String ELIFE_BUSINESS_FILENAME = "elife_businessfile";
	public  static final String KEY_ELIFE_BUSINESS_AREAS="elife.basedata.business.area";
	public  static final String KEY_ELIFE_BUSINESS_TYPES="elife.basedata.business.type";
	public  static final String KEY_ELIFE_BUSINESS_LISTS="elife.basedata.business.LIST";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        // The template must exist before any poll response arrives, because showNotification reads
        // and replaces it.
        initNotifiManager();
    }

    @Override
    public void onStart(Intent intent, int startId) {
         // These calls only queue requests and return; responses reach their handlers in any
         // order, and no call waits for another.
         query4Notify();
		       loadELifeBussinessAreas();
		       loadELifeBussinessTypes();
    }

    private void initNotifiManager() {
        mManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.drawable.ic_launcher_tuisong;
        mNotification.tickerText = "新消息";
        // OR-ing keeps any existing defaults and adds sound; the builder later copies these
        // defaults.
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        // Auto-cancel removes the notification once tapped; the builder repeats this with
        // setAutoCancel(true).
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

    }

    /**弹出Notification*/
    private void showNotification(Map<String,Object> map) {
        mNotification.when = System.currentTimeMillis();
        // Copies string fields from the map as extras for the opened activity; a key absent from
        // the map is stored as null.
        Bundle bundle = new Bundle();
		bundle.putString("url", (String)map.get("url"));
		bundle.putString("title", (String)map.get("title"));
		bundle.putString("contentId", (String)map.get("contentId"));
        bundle.putString("uri", (String)map.get("uri"));

        bundle.putString("title", (String)map.get("title"));
        bundle.putString("content", (String)map.get("content"));
        bundle.putString("review",  (String)map.get("review"));
        bundle.putString("topicId", (String)map.get("topicId"));
        bundle.putString("topicImg", (String)map.get("topicImg"));
        bundle.putString("topicDesc", (String)map.get("topicDesc"));
        bundle.putString("link", (String)map.get("link"));
        bundle.putString("voteTopicId", (String)map.get("voteTopicId"));
        bundle.putString("channelId", (String)map.get("channelId"));
        bundle.putString("mediaPath", (String)map.get("mediaPath"));

        // goActivity receives the whole map, including the pictures array that the bundle leaves
        // out.
        Intent i = NewActivityUtil.goActivity(PollingService.this, map);
		i.putExtras(bundle);
        i.putExtra("test", "123");
        // Each shown notification raises the stored message counter by one.
        SettingUtility.setMsgFlag(SettingUtility.getMsgFlag()+1);
        // The hash of contentId is both the request code and the notification id, so a repeat
        // message with the same contentId replaces the earlier notification and, through
        // FLAG_UPDATE_CURRENT, its intent extras; contentId must be non-null or hashCode throws.
        PendingIntent pi = PendingIntent.getActivity(
                PollingService.this, (map.get("contentId")).hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.tickerText = (String)map.get("title");
        // The title shown is the app name and the text is the message title.
        mNotification = new Notification.Builder(PollingService.this).setSmallIcon(mNotification.icon).setTicker(mNotification.tickerText).setWhen(mNotification.when).setDefaults(mNotification.defaults)
                .setAutoCancel(true).setContentTitle(getResources().getString(R.string.app_name)).setContentText((String)map.get("title")).setContentIntent(pi).getNotification();
        mManager.notify((map.get("contentId")).hashCode(), mNotification);

    }
    /**
     * Fetches the business types and caches the response; only onSuccess writes, so a failed
     * request leaves the previous cached value in place.
     */
    public void  loadELifeBussinessTypes() {
        System.out.println("加载易生活的商圈分类开始");
 		final SharedPreferences businessPrefs = getSharedPreferences(ELIFE_BUSINESS_FILENAME, MODE_PRIVATE);
 		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The signature covers the same parameter set that is posted, here empty.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(busiTypequeryUrl,params,
                new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        System.out.println(response.toString());
                         SharedPreferences.Editor editor = businessPrefs.edit();
 				        // Stores the full response as JSON text, overwriting the previous value;
 				        // readers must parse it back.
 				        editor.putString(KEY_ELIFE_BUSINESS_TYPES, response.toString());
 				        // commit writes synchronously, so the read-back below sees the new value.
 				        editor.commit();
 				        System.out.println(businessPrefs);
 				        System.out.println(businessPrefs.getString(KEY_ELIFE_BUSINESS_TYPES, null));
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                }
        );

    }

	 /**
	  * Same flow as the types load, stored under the area key and without the read-back.
	  */
	 public void  loadELifeBussinessAreas() {

		       System.out.println("加载易生活的商圈数据开始");
		 		final SharedPreferences businessPrefs = getSharedPreferences(ELIFE_BUSINESS_FILENAME, MODE_PRIVATE);
		 		AsyncHttpClient client = new AsyncHttpClient();
		        RequestParams params = new RequestParams();
		        client.addHeader("Sign", CommonUtil.Sign(params));
		        client.post(busiAreaqueryUrl,params,
		                new JsonHttpResponseHandler(){
		                    @Override
		                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		                        System.out.println(response.toString());
		                         SharedPreferences.Editor editor = businessPrefs.edit();
		 				        editor.putString(KEY_ELIFE_BUSINESS_AREAS, response.toString());
		 				        editor.commit();
		                    }
		                    @Override
		                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		                        super.onFailure(statusCode, headers, throwable, errorResponse);
		                    }
		                }
		        );


		    }
    /**
     * Posts this device's terminal id and turns a returned message into a notification.
     */
    public void query4Notify(){
	    System.out.println("拉取消息开始");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The terminal id must be added before Sign runs, because the signature is computed over
		// the parameters.
		params.put("terminalId", (new CommonUtil(PollingService.this.getBaseContext())).getTerminalId());
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(queryUrl,params,
		        new JsonHttpResponseHandler(){
		            @Override
		            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		            	
		                System.out.println(response.toString());
		                HashMap<String, Object> hm = new HashMap<String, Object>();
		                try {
                            // get throws JSONException when the key is absent; the catch below
                            // then skips the notification.
                            Object ob = response.get("content");
		                    // JSONObject.NULL equals null, so this second test skips a JSON null
		                    // content that the first test alone would let through.
		                    if(ob != null && !ob.equals(null)){
		                        // The cast requires content to be a JSON object.
		                        JSONObject content = (JSONObject)ob;
		                        // getString throws JSONException for any missing key, so a
		                        // notification is shown only when every field below is present; a
		                        // JSON null value comes back as the text "null".
		                        hm.put("title", content.getString("title"));
							    hm.put("url", content.getString("urlDynamic"));
							    hm.put("uri", content.getString("titleImg"));
							    hm.put("contentId",content.getString("contentId"));
							    hm.put("content", content.getString("description"));
							    hm.put("review" , content.getString("comments"));
							    hm.put("topicId", content.getString("topicId"));
							    hm.put("topicImg", content.getString("topicImg"));
							    hm.put("topicDesc", content.getString("topicDesc"));
							    hm.put("link", content.getString("link"));
							    hm.put("voteTopicId", content.getString("voteTopicId"));
							    hm.put("channelId", content.getString("channelId"));
							    hm.put("mediaPath", content.getString("mediaPath"));
							    // Kept as a JSONArray; it reaches only goActivity through the map.
							    hm.put("pictures", content.getJSONArray("pictures"));
		                        showNotification(hm);
		                    }
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }
		            }
		            @Override
		            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		                super.onFailure(statusCode, headers, throwable, errorResponse);
		            }
		        }
		);
		// Printed as soon as the request is queued, before any response arrives.
		System.out.println("拉取消息完成");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Service:onDestroy");
    }

    /**轮询线程
     */
    class PollingThread extends Thread {
        /**
         * Shadows the outer queryUrl with the same endpoint.
         */
        String queryUrl = CommonUtil.serverUrl("/rn/message/getMessage");
        @Override
        public void run() {
            System.out.println("Polling...");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Posts a fixed terminal id rather than this device's.
            params.put("terminalId", "510");
            client.addHeader("Sign", CommonUtil.Sign(params));
            client.post(queryUrl,params,
                    new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            System.out.println(response.toString());
                            HashMap<String, Object> hm = new HashMap<String, Object>();
                            try {
                                Object ob = response.get("content");
                                if(ob != null && !ob.equals(null)){
                                    JSONObject content = (JSONObject)ob;
                                    hm.put("title", content.getString("title"));
                                    hm.put("url", content.getString("urlDynamic"));
                                    hm.put("uri", content.getString("titleImg"));
                                    hm.put("contentId",content.getString("contentId"));
                                    hm.put("content", content.getString("description"));
                                    hm.put("review" , content.getString("comments"));
                                    // Carries fewer fields than query4Notify, so the bundle
                                    // entries for the rest are null.
                                    showNotification(hm);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // On success the areas are loaded again, in addition to the load
                            // started at the end of run.
                            loadELifeBussinessAreas();
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                    }
            );

            // These loads start right after the poll is queued, without waiting for its response.
            loadELifeBussinessTypes();
            loadELifeBussinessAreas();
        }

    }

}

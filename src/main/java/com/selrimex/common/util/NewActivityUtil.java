/*
 * Chooses and launches the detail screen for a news item held as a map. Routing checks for a
 * non-blank link first, then topicId, then a non-empty pictures array, then mediaPath, and
 * otherwise falls back to the news details screen. goActivity applies the same order but only
 * returns an Intent without extras. The three-argument goContentActivity copies a fixed set of
 * item fields into string extras and starts the target for a result with request code 1, which
 * needs the Context to be an Activity. The instance methods repeat that copying for one fixed
 * target each, printing a message first.
 */
package com.selrimex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.common.activity.NewNativeBrowserActivity;
import com.selrimex.raynews.activities.ImageShowActivity;
import com.selrimex.raynews.activities.PlayerVideoActivity;
import com.selrimex.raynews.activities.TopicActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

public class NewActivityUtil {

	public static void goContentActivity(Context context, HashMap<String, Object> item){
		// String.valueOf turns a missing or null value into the text "null", which is why each
		// check below also rejects that literal.
		String topicId = String.valueOf(item.get("topicId"));
		String link = String.valueOf(item.get("link"));
		String mediaPath = String.valueOf(item.get("mediaPath"));
		// A link wins over every other field, so an item with both link and topicId opens the
		// browser screen.
		if(StringUtils.isNotBlank(link) && !"null".equals(link)){
			goContentActivity(context, item, NewNativeBrowserActivity.class);
		}else{
			Object pics = item.get("pictures");
			JSONArray array=null;
			if(pics!=null){
				 // The cast assumes pictures holds a JSONArray; any other non-null type throws
				 // ClassCastException.
				 array=(JSONArray ) pics;
			}
			// Example: topicId "12", no link and three pictures opens TopicActivity, because
			// topicId is checked before pictures.
			if(StringUtils.isNotBlank(topicId) && !"null".equals(topicId)){
				goContentActivity(context, item, TopicActivity.class);
			}else if(array!=null&&array.length()>0){
				goContentActivity(context, item, ImageShowActivity.class);
			}else if(StringUtils.isNotBlank(mediaPath) && !"null".equals(mediaPath)){
				goContentActivity(context, item, PlayerVideoActivity.class);
			}else{
				// Reached when link, topicId and mediaPath are blank or "null" and pictures is
				// absent or empty.
				goContentActivity(context, item, NewDetailsActivity.class);
			}
		}
	}
	
	/**
	 * Accepts any Map and does not start the Activity; the caller must add extras and launch the
	 * returned Intent.
	 */
	public static Intent goActivity(Context context, Map<String, Object> map ){
		Intent intent =new Intent();
		String topicId =String.valueOf(map.get("topicId"));
		String link =String.valueOf(map.get("link")) ;
		String mediaPath =String.valueOf(map.get("mediaPath"));
		// Same precedence as goContentActivity: link, then topicId, then pictures, then mediaPath.
		if(StringUtils.isNotBlank(link) && !"null".equals(link)){
			intent.setClass(context, NewNativeBrowserActivity.class);
		}else{
			Object pics = map.get("pictures");
			JSONArray array=null;
			if(pics!=null){
				 array=(JSONArray ) pics;
			}
			if(StringUtils.isNotBlank(topicId) && !"null".equals(topicId)){
				intent.setClass(context, TopicActivity.class);
			}else if(array!=null&&array.length()>0){
				intent.setClass(context, ImageShowActivity.class);
			}else if(StringUtils.isNotBlank(mediaPath) && !"null".equals(mediaPath)){
				intent.setClass(context, PlayerVideoActivity.class);
			}else {
				intent.setClass(context, NewDetailsActivity.class);
			}
		}
		
		return intent;
	}
	/**
	 * Every value is stored as a String, so absent keys reach the target as "null" rather than as
	 * missing extras.
	 */
	public static void goContentActivity(Context context, HashMap<String, Object> item, Class<?> cls){
		Intent intent = new Intent ();
		intent.putExtra("topicId" , String.valueOf(item.get("topicId")));
		intent.putExtra("topicImg" , String.valueOf(item.get("topicImg")));
		intent.putExtra("topicDesc" , String.valueOf(item.get("topicDesc")));
		// channelId is filled from topicId, not from a channelId entry, so targets reading
		// channelId get the topic id.
		intent.putExtra("channelId" , String.valueOf(item.get("topicId")));
		intent.putExtra("contentId" , String.valueOf(item.get("contentId")));
		intent.putExtra("link" , String.valueOf(item.get("link")));
		intent.putExtra("url" , String.valueOf(item.get("url")));
		intent.putExtra("title" , String.valueOf(item.get("title")));
		intent.putExtra("mediaPath" , String.valueOf(item.get("mediaPath")));
		intent.putExtra("review" , String.valueOf(item.get("review")));
		intent.putExtra("voteTopicId", String.valueOf(item.get("voteTopicId")));
		intent.setClass(context, cls);
		// The cast throws ClassCastException when the Context is not an Activity, such as an
		// application context.
		Activity activity = (Activity) context;
		// Request code 1 is shared by every target, so onActivityResult cannot tell by the code
		// alone which screen returned.
		activity.startActivityForResult(intent, 1);
	}
	/**
	 * Unlike the static router, these methods need an instance and skip the field checks, so they
	 * open PlayerVideoActivity even for an item with a link.
	 */
	public void goPlayerVideoActivity(Context context, HashMap<String, Object> item){
		System.out.println("进入视频详情...");
		Intent intent = new Intent ();
		intent.putExtra("topicId" , String.valueOf(item.get("topicId")));
		intent.putExtra("topicImg" , String.valueOf(item.get("topicImg")));
		intent.putExtra("topicDesc" , String.valueOf(item.get("topicDesc")));
		intent.putExtra("channelId" , String.valueOf(item.get("topicId")));
		intent.putExtra("contentId" , String.valueOf(item.get("contentId")));
		intent.putExtra("link" , String.valueOf(item.get("link")));
		intent.putExtra("url" , String.valueOf(item.get("url")));
		intent.putExtra("title" , String.valueOf(item.get("title")));
		intent.putExtra("mediaPath" , String.valueOf(item.get("mediaPath")));
		intent.putExtra("review" , String.valueOf(item.get("review")));
		intent.putExtra("voteTopicId", String.valueOf(item.get("voteTopicId")));
		intent.setClass(context, PlayerVideoActivity.class);
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 1);
	}
	/**
	 * Opens TopicActivity unconditionally with the same eleven extras as goContentActivity,
	 * including channelId copied from topicId.
	 */
	public void goTopicActivity(Context context, HashMap<String, Object> item){
		System.out.println("进入专题详情...");
		Intent intent = new Intent ();
		intent.putExtra("topicId" , String.valueOf(item.get("topicId")));
		intent.putExtra("topicImg" , String.valueOf(item.get("topicImg")));
		intent.putExtra("topicDesc" , String.valueOf(item.get("topicDesc")));
		intent.putExtra("channelId" , String.valueOf(item.get("topicId")));
		intent.putExtra("contentId" , String.valueOf(item.get("contentId")));
		intent.putExtra("link" , String.valueOf(item.get("link")));
		intent.putExtra("url" , String.valueOf(item.get("url")));
		intent.putExtra("title" , String.valueOf(item.get("title")));
		intent.putExtra("mediaPath" , String.valueOf(item.get("mediaPath")));
		intent.putExtra("review" , String.valueOf(item.get("review")));
		intent.putExtra("voteTopicId", String.valueOf(item.get("voteTopicId")));
		intent.setClass(context, TopicActivity.class);
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 1);
	}
	/**
	 * Opens ImageShowActivity without checking that pictures exists; the pictures array is not
	 * passed as an extra, only the same string fields.
	 */
	public void goImageShowActivity(Context context, HashMap<String, Object> item){
		System.out.println("进入图片详情...");
		Intent intent = new Intent ();
		intent.putExtra("topicId" , String.valueOf(item.get("topicId")));
		intent.putExtra("topicImg" , String.valueOf(item.get("topicImg")));
		intent.putExtra("topicDesc" , String.valueOf(item.get("topicDesc")));
		intent.putExtra("channelId" , String.valueOf(item.get("topicId")));
		intent.putExtra("contentId" , String.valueOf(item.get("contentId")));
		intent.putExtra("link" , String.valueOf(item.get("link")));
		intent.putExtra("url" , String.valueOf(item.get("url")));
		intent.putExtra("title" , String.valueOf(item.get("title")));
		intent.putExtra("mediaPath" , String.valueOf(item.get("mediaPath")));
		intent.putExtra("review" , String.valueOf(item.get("review")));
		intent.putExtra("voteTopicId", String.valueOf(item.get("voteTopicId")));
		intent.setClass(context, ImageShowActivity.class);
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 1);
	}
	/**
	 * Same extras and request code as the others, targeting NewDetailsActivity.
	 */
	public void goNewDetailsActivity(Context context, HashMap<String, Object> item){
		System.out.println("进入新闻详情...");
		Intent intent = new Intent ();
		intent.putExtra("topicId" , String.valueOf(item.get("topicId")));
		intent.putExtra("topicImg" , String.valueOf(item.get("topicImg")));
		intent.putExtra("topicDesc" , String.valueOf(item.get("topicDesc")));
		intent.putExtra("channelId" , String.valueOf(item.get("topicId")));
		intent.putExtra("contentId" , String.valueOf(item.get("contentId")));
		intent.putExtra("link" , String.valueOf(item.get("link")));
		intent.putExtra("url" , String.valueOf(item.get("url")));
		intent.putExtra("title" , String.valueOf(item.get("title")));
		intent.putExtra("mediaPath" , String.valueOf(item.get("mediaPath")));
		intent.putExtra("review" , String.valueOf(item.get("review")));
		intent.putExtra("voteTopicId", String.valueOf(item.get("voteTopicId")));
		intent.setClass(context, NewDetailsActivity.class);
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Opens NewNativeBrowserActivity even when link is blank; if the item has no link, the target
	 * receives the text "null" as its link extra.
	 */
	public void openNewNativeBrowser(Context context, HashMap<String, Object> item){
		System.out.println("进入外链详情...");
		Intent intent = new Intent ();
		intent.putExtra("topicId" , String.valueOf(item.get("topicId")));
		intent.putExtra("topicImg" , String.valueOf(item.get("topicImg")));
		intent.putExtra("topicDesc" , String.valueOf(item.get("topicDesc")));
		intent.putExtra("channelId" , String.valueOf(item.get("topicId")));
		intent.putExtra("contentId" , String.valueOf(item.get("contentId")));
		intent.putExtra("link" , String.valueOf(item.get("link")));
		intent.putExtra("url" , String.valueOf(item.get("url")));
		intent.putExtra("title" , String.valueOf(item.get("title")));
		intent.putExtra("mediaPath" , String.valueOf(item.get("mediaPath")));
		intent.putExtra("review" , String.valueOf(item.get("review")));
		intent.putExtra("voteTopicId", String.valueOf(item.get("voteTopicId")));
		intent.setClass(context, NewNativeBrowserActivity.class);
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, 1);
	}
}

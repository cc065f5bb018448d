/*
 * Binds comment rows built from maps of objects. Each row shows the title of the commented item,
 * the comment text, its author, time and ids, followed by a chain of replies parsed from a JSON
 * string under "follows". getView empties the row's reply container and inflates one reply view.
 * setValue2followcommentview fills that view from one array entry and inflates the next reply
 * inside the view's own ref_followcomment_view, continuing until the array runs out. The list
 * passed to the constructor belongs to the caller, and the add methods change it in place.
 */
package com.selrimex.raynews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.common.util.DateUtil;
import com.selrimex.raynews.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowCommentListAdapter extends BaseAdapter {
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	private Context context;
	/**
	 * Values are cast to String, except "content", which is cast to JSONObject, and "publishman",
	 * which is passed as a plain Object. A value of any other type throws ClassCastException in
	 * getView.
	 */
	private List<HashMap<String, Object>> news;

	public MyFollowCommentListAdapter(Context c,
			List<HashMap<String, Object>> news) {
		this.context = c;
		this.news = news;
		// 子线程加载图片，主线程显示图片
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.title_no_pic)
				.showStubImage(R.drawable.title_no_pic).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(0xFF000000, 10)).build();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myfollowcomment_item_inpull2refresh, null);
			holder = new ViewHolder();
			
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.id_myfollowcomment_subject_title);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.id_fc_a_content);
			
			holder.followmeminfo = (TextView) convertView.findViewById(R.id.id_fc_a_followmeminfo);
			holder.followmem_time = (TextView) convertView.findViewById(R.id.id_fc_a_followcommontime);
			holder.content_id = (TextView) convertView.findViewById(R.id.id_fc_a_contentid);
			holder.comment_id = (TextView) convertView.findViewById(R.id.id_fc_a_followid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 加载标题
		holder.tvTitle.setText((String) getItem(position).get("contentTitle"));
		holder.tvContent.setText((String) getItem(position).get("followcontent"));
		
		holder.followmeminfo.setText(getPublishMan(getItem(position).get("publishman")));
		holder.followmem_time.setText((String) getItem(position).get("publishdate"));
		holder.content_id.setText((String) getItem(position).get("contentId"));
		holder.comment_id.setText((String) getItem(position).get("commentId"));
		// The JSONObject is stored on the holder so that code holding the view can reach it
		// through getTag.
		holder.Content = (JSONObject) getItem(position).get("content");
		 

		LinearLayout layoutview = (LinearLayout) convertView
				.findViewById(R.id.ref_followcomment_view);
		// A recycled row still holds the previous row's reply chain, so the container is emptied
		// before it is rebuilt.
		layoutview.removeAllViews();
		
		
		String followsStr = (String) getItem(position).get("follows");
		// Malformed JSON throws JSONException, which is caught and printed, and the row is then
		// shown with no replies.
		try {
			JSONArray follows = new JSONArray(followsStr);
			if(follows!=null&&follows.length()>0){
				View sub_follow_ref_view = LayoutInflater
						.from(context)
						.inflate(R.layout.myfollowcomment_item_ref_inpull2refresh,null);
				LinearLayout layoutview2 = (LinearLayout) convertView
						.findViewById(R.id.ref_followcomment_view);
				layoutview2.addView(sub_follow_ref_view,
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				// If a reply lacks "text", "commentUserName" or "createTime", the exception leaves
				// the recursion here. Levels already filled stay on screen.
				try {
					setValue2followcommentview(sub_follow_ref_view, follows,0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			
		return convertView;
	}

	/**
	 * ObjectUtils.toString returns the default label for a null object. Any other text replaces
	 * the default unless it is blank or "null" in any letter case, so "NULL" or "  " both keep the
	 * default.
	 */
	private String getPublishMan(Object obj) {
		String name="昵称";
		String tempname = ObjectUtils.toString(obj,name);
		if(StringUtils.isNotBlank(tempname)&&!"null".equalsIgnoreCase(tempname)){
			name = tempname;
		}
		return name;
	}

	private void setValue2followcommentview(
			View follow_ref_view, JSONArray arr,int index)
			throws JSONException {
		// Each call fills arr[index] and recurses only while index + 1 is in range. Three replies
		// therefore give three nested views, each inside the previous view's container. Recursion
		// depth equals the array length.
		if (arr.length()>index) {
			TextView reftvContent = (TextView) follow_ref_view
					.findViewById(R.id.id_fc_a_content);
			TextView reffollowmeminfo = (TextView) follow_ref_view.findViewById(R.id.id_fc_a_followmeminfo);
			TextView reffollowmem_time = (TextView) follow_ref_view.findViewById(R.id.id_fc_a_followcommontime);
			JSONObject map = arr.getJSONObject(index);
			reftvContent.setText(map.getString("text")+"");
			reffollowmeminfo.setText(getPublishMan(map.getString("commentUserName")));
			long begin = map.getLong("createTime");
			reffollowmem_time.setText(DateUtil.formatTimeAgo(begin));
			
			
			if (arr.length()>index+1) {
				View sub_follow_ref_view = LayoutInflater
						.from(context)
						.inflate(R.layout.myfollowcomment_item_ref_inpull2refresh,null);
				LinearLayout layoutview = (LinearLayout) follow_ref_view
						.findViewById(R.id.ref_followcomment_view);
				layoutview.addView(sub_follow_ref_view,
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				setValue2followcommentview(sub_follow_ref_view, arr,index+1);
			}
			
		}
		

	}

	public static class ViewHolder {
		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;
		TextView comment_id;
		TextView followmem_icon;
		TextView followmem_time;
		TextView followmeminfo;
		TextView content_id;

		View follow_ref_view;
		public JSONObject Content;
	}

	// 想用户追加新闻的方法
	public void addNews(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hm : news) {
			this.news.add(hm);
		}
	}

	/**
	 * Each item is inserted at index i, so the batch keeps its order at the top: adding [a, b] to
	 * [x] gives [a, b, x].
	 */
	public void add2First(List<HashMap<String, Object>> news) {
		for (int i = 0; i < news.size(); i++) {
			this.news.add(i, news.get(i));
		}
	}

	public void add2Last(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hm : news) {
			this.news.add(hm);
		}
	}

	/**
	 * Returns the same list object that was given to the constructor.
	 */
	public List<HashMap<String, Object>> getNews() {
		return news;
	}
}

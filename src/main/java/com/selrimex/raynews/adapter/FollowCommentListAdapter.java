/*
 * Renders follow-up comments as list rows. Each row shows the comment's id, text, author, date and
 * up-vote count, and then nests its replies beneath it. The replies arrive as a JSON string under
 * "follows". setValue2followcommentview builds them recursively, placing each reply's view inside
 * the previous one's container. The backing list is the caller's LinkedList, or a new empty one
 * when null is passed, and it is grown by the add methods.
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
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟帖评论列表，每条评论下嵌套显示其回复
 * 
 */
public class FollowCommentListAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Adds the row's current height on every getView call, including repeat binds of the same
	 * position. Nothing in this class resets it.
	 */
	public int totalheight = 0;

	private LinkedList<HashMap<String, Object>> news;

	public FollowCommentListAdapter(Context context,
			LinkedList<HashMap<String, Object>> news) {
		super();
		this.context = context;
		this.news = news;
		// A null list is replaced with an empty one, so getCount and the add methods work from the
		// start.
		if (this.news == null) {
			this.news = new LinkedList<HashMap<String, Object>>();
		}

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Same placeholder and caching setup as the other adapters, plus a rounded-corner
		// displayer for loaded bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.title_no_pic)
				.showStubImage(R.drawable.title_no_pic).cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(0xff000000, 10)).build();

	}

	public int getCount() {
		return news.size();
	}

	public HashMap<String, Object> getItem(int position) {
		return news.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.followcomment_item_inpull2refresh, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.id_fc_a_content);
			holder.followmeminfo = (TextView) convertView
					.findViewById(R.id.id_fc_a_followmeminfo);
			holder.followmem_time = (TextView) convertView
					.findViewById(R.id.id_fc_a_followcommontime);
			holder.comment_id = (TextView) convertView
					.findViewById(R.id.id_fc_a_followid);
			holder.userImg = (ImageView) convertView.findViewById(R.id.userImg);
			holder.comment_ups_count = (TextView) convertView.findViewById(R.id.id_fc_a_follow_ups);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These values are cast to String, so each key must hold a String or null. Any other type
		// throws ClassCastException.
		holder.comment_id.setText((String) getItem(position).get("commentId"));
		
		holder.tvContent.setText((String) getItem(position).get("followcontent"));

		holder.followmeminfo.setText(getPublishMan(getItem(position).get(
				"publishman")));
		holder.followmem_time.setText((String) getItem(position).get("publishdate"));

		// A missing count is treated as 0, and 0 shows as blank text instead of "0".
		Integer upsCount = (Integer) getItem(position).get("commentUpsCount");
		if (upsCount == null) {
			upsCount = 0;
		}
		holder.comment_ups_count.setText(upsCount == 0 ? "" : upsCount.toString());

		LinearLayout layoutview = (LinearLayout) convertView
				.findViewById(R.id.ref_followcomment_view);
		// A recycled row still holds the reply views of the comment it showed before. Clearing
		// them first stops replies from piling up or leaking between comments.
		layoutview.removeAllViews();

		String followsStr = (String) getItem(position).get("follows");
		try {
			// If "follows" is not valid JSON array text, the outer catch logs it and the row shows
			// no replies.
			JSONArray follows = new JSONArray(followsStr);
			if (follows != null && follows.length() > 0) {
				View sub_follow_ref_view = LayoutInflater.from(context)
						.inflate(
								R.layout.myfollowcomment_item_ref_inpull2refresh,
								null);
				layoutview
						.addView(sub_follow_ref_view, ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);
				try {
					setValue2followcommentview(sub_follow_ref_view, follows, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		totalheight += convertView.getHeight();
		return convertView;
	}

	/**
	 * ObjectUtils.toString gives the default for null. A blank result, or the literal text "null"
	 * in any case, also falls back to "昵称". So "NULL" gives "昵称", while "abc" is returned as is.
	 */
	private String getPublishMan(Object obj) {
		String name = "昵称";
		String tempname = ObjectUtils.toString(obj, name);
		if (StringUtils.isNotBlank(tempname)
				&& !"null".equalsIgnoreCase(tempname)) {
			name = tempname;
		}
		return name;
	}

	/**
	 * 
	 * @param follow_ref_view
	 * @param arr
	 * @param index
	 *            开始索引，从0
	 */
	private void setValue2followcommentview(View follow_ref_view,
			JSONArray arr, int index) throws JSONException {

		// Fills the given reply view from arr[index]. If a next reply exists, it inflates another
		// view inside this one's ref_followcomment_view and recurses. Three replies give three
		// nested levels: 0 contains 1, which contains 2. An index at or past the end does nothing.
		if (arr.length() > index) {

			TextView view = (TextView) follow_ref_view
					.findViewById(R.id.id_fc_a_followid);
			TextView reftvContent = (TextView) follow_ref_view
					.findViewById(R.id.id_fc_a_content);
			TextView reffollowmeminfo = (TextView) follow_ref_view
					.findViewById(R.id.id_fc_a_followmeminfo);
			TextView reffollowmem_time = (TextView) follow_ref_view
					.findViewById(R.id.id_fc_a_followcommontime);
			JSONObject map = arr.getJSONObject(index);

			reftvContent.setText(map.getString("text"));
			reffollowmeminfo.setText(getPublishMan(map
					.getString("commentUserName")));
			// createTime must be a number, which is handed to DateUtil.formatTimeAgo. A missing
			// key throws JSONException out of the recursion, and levels filled before that stay
			// filled.
			long begin = map.getLong("createTime");
			reffollowmem_time
					.setText(DateUtil.formatTimeAgo(begin));

			if (arr.length() > index + 1) {
				View sub_follow_ref_view = LayoutInflater.from(context)
						.inflate(
								R.layout.myfollowcomment_item_ref_inpull2refresh,
								null);
				((LinearLayout) follow_ref_view
						.findViewById(R.id.ref_followcomment_view)).addView(
						sub_follow_ref_view, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				setValue2followcommentview(sub_follow_ref_view, arr, index + 1);
			}

		}
	}

	public void addNews(LinkedList<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hashMap : news) {
			this.news.add(hashMap);
		}
	}

	/**
	 * Pushing each map to the front reverses the batch: [a, b] ahead of [x] gives [b, a, x].
	 */
	public void add2First(List<HashMap<String, Object>> news) {
		for (int i = 0; i < news.size(); i++) {
			this.news.addFirst(news.get(i));
		}
	}

	/**
	 * Appends in input order; it and addNews add every map without filtering.
	 */
	public void add2Last(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hashMap : news) {
			this.news.addLast(hashMap);
		}
	}

	public List<HashMap<String, Object>> getNews() {
		return news;
	}

	/**
	 * Caches a row's child views in its tag; getView fills only comment_id, tvContent,
	 * followmeminfo, followmem_time, userImg and comment_ups_count.
	 */
	static class ViewHolder {
		TextView followmem_icon;

		View follow_ref_view;

		TextView comment_id;

		TextView followmeminfo;

		ImageView userImg;

		ImageView ivPreview;

		TextView followmem_time;

		TextView tvContent;

		TextView tvTitle;
		
		TextView comment_ups_count;
	}

}

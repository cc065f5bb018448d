/*
 * Binds a linked list of news items, each a string-keyed map, to list rows of two layouts. A row
 * uses the single-picture layout unless the item's "pictures" JSON array holds three or more
 * entries, in which case it uses the three-picture layout. getView inflates a row or reuses one,
 * keeps its child views in a holder tagged on the row, fills it from the item map, and sets a
 * click listener that opens a native browser, a vote screen or a details screen depending on which
 * keys are filled. Callers share the backing list through getNews and the add methods, which
 * change it in place without calling notifyDataSetChanged.
 */
package com.selrimex.raynews.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.common.activity.NewNativeBrowserActivity;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.VoteActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ActListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, load resources and start activities; openNewNativeBrowser casts it to
	 * Activity, so it must be one when that path runs.
	 */
	private Context context;
	/**
	 * Each map is read by key: title, content, uri, pictures (a JSONArray), review, link, url,
	 * contentId and voteTopicId. Values pass through String.valueOf, so a missing key becomes the
	 * text "null", and the checks below treat that text as absent.
	 */
	private LinkedList<HashMap<String, Object>> news;
	private ImageLoader imageLoader = null;
	
	private DisplayImageOptions options = null;
	
	public ActListAdapter(Context context, LinkedList<HashMap<String, Object>> news) {
		this.context = context;
		this.news = news;

		// ImageLoader is a process-wide singleton, and each new adapter calls init on it with a
		// default configuration built from this context.
		imageLoader = ImageLoader.getInstance();

		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// Shows title_no_pic while an image loads and for an empty URI. Caches images in memory
		// and on disc, and decodes with RGB_565, two bytes per pixel, using an integer sample
		// size.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.title_no_pic)
				.showStubImage(R.drawable.title_no_pic).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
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
		// The position doubles as the id, so ids shift whenever add2First puts items ahead of
		// existing ones.
		return position;
	}

	/**
	 * BaseAdapter needs view types in 0..getViewTypeCount()-1; here they are 0 and 1 against a
	 * count of 2.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	// Items with at least three pictures use the multi-image layout
	public int getItemViewType(int position) {
		int type = TYPE_1;

		// A present "pictures" value must be a JSONArray or the cast fails; for example, 2 entries
		// give TYPE_1 and 3 or 5 entries give TYPE_2.
		Object pics = getItem(position).get("pictures");
		if (pics != null) {

			if (((JSONArray) pics).length() >= 3) {
				type = TYPE_2;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;

		ViewHolder2 holder2 = null;

		// The type is worked out before the recycle branch because the list hands back a
		// convertView of the same type only, so the tag cast below matches the layout.
		int type = getItemViewType(position);

		if (convertView == null) {

			switch (type) {
			case TYPE_1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_act_item, parent, false);
				holder = new ViewHolder();
				holder.ivPreview = (ImageView) convertView
						.findViewById(R.id.ivPreview);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvReview = (TextView) convertView
						.findViewById(R.id.tvReview);

				convertView.setTag(holder);
				break;
			case TYPE_2:
				convertView = LayoutInflater
						.from(context)
						.inflate(R.layout.main_news_multi_horizontal_item_list,
								parent, false);
				holder2 = new ViewHolder2();
				holder2.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder2.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder2.img3 = (ImageView) convertView.findViewById(R.id.img3);
				holder2.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder2.tvReview = (TextView) convertView
						.findViewById(R.id.tvReview);

				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}

		// Set on every bind because a recycled row must open the item at its current position,
		// which this listener captures.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("进入详情...");

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The "null" comparisons are needed because String.valueOf on a missing key yields
				// the text "null" rather than an empty string.
				String voteTopicId = String.valueOf((getItem(position)
						.get("voteTopicId")));
				String link = String.valueOf(getItem(position).get("link"));
				// Order of choice: a link opens the native browser, passing voteTopicId along.
				// Otherwise a voteTopicId opens VoteActivity with contentId. Otherwise
				// NewDetailsActivity gets url, review, contentId and title.
				if(StringUtils.isNotBlank(link) && !"null".equals(link)){
					openNewNativeBrowser(link, String.valueOf(getItem(position).get("review")), 
							String.valueOf(getItem(position).get("contentId")), String.valueOf(getItem(position).get("title")), voteTopicId);
				}else{
					if (StringUtils.isNotBlank(voteTopicId) && !"null".equals(voteTopicId)) {
						bundle.putString("voteTopicId", voteTopicId);
						bundle.putString("contentId", String
								.valueOf(getItem(position).get("contentId")));
						intent.setClass(context, VoteActivity.class);
					}else{
						bundle.putString("url", String.valueOf(getItem(
								position).get("url")));
						bundle.putString("review", String.valueOf(getItem(position).get("review")));
						bundle.putString("contentId", String.valueOf(getItem(position).get("contentId")));
						bundle.putString("title", String.valueOf(getItem(position).get("title")));
						intent.setClass(context, NewDetailsActivity.class);
					}
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		switch (type) {
		case TYPE_1:
			String uri = String.valueOf(getItem(position).get("uri"));
			String content = String.valueOf(getItem(position).get("content"));
			if(StringUtils.isBlank(content) || "null".equals(content)){
				content = "";
			}
			// A missing uri hides the preview with GONE, which also removes its space from the
			// row.
			if(StringUtils.isBlank(uri) || "null".equals(uri)){
				holder.ivPreview.setVisibility(View.GONE);
			}else{
				holder.ivPreview.setVisibility(View.VISIBLE);
			}
			
			// A null uri is passed as an empty string, which the options show as title_no_pic.
			imageLoader.displayImage(String.valueOf(getItem(position).get(
					"uri") == null ? "" : getItem(position).get("uri")),
					holder.ivPreview, options);

			holder.tvTitle.setText(String.valueOf(getItem(position).get(
					"title") == null ? "" : getItem(position).get("title")));
			
			holder.tvContent.setText(content);
			
			String voteTopicId = String.valueOf((getItem(position)
					.get("voteTopicId")));
			// Vote items show the vote icon as background with empty text. The other branch resets
			// text color and background because a recycled row may still carry that icon.
			if(StringUtils.isNotBlank(voteTopicId) && !"null".equals(voteTopicId)){
				holder.tvReview.setVisibility(View.VISIBLE);
				holder.tvReview.setText("");
				holder.tvReview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vote_icon));
			} else {
				// A missing review or a count of "0" hides the label with INVISIBLE, keeping its
				// space in the row; a review of 12 shows "12跟帖".
				if(getItem(position).get("review") == null || getItem(position).get("review").toString().equals("0")){
					holder.tvReview.setVisibility(View.INVISIBLE);
				}else{
					holder.tvReview.setVisibility(View.VISIBLE);
				}
				holder.tvReview.setText(String.valueOf(getItem(position)
						.get("review") == null ? "" : getItem(position).get(
						"review"))
						+ "跟帖");
				holder.tvReview.setTextColor(Color.parseColor("#666666"));
				holder.tvReview.setBackgroundColor(Color.TRANSPARENT);
			}
			break;
		case TYPE_2:
			System.out.println("getItemType(position)" + type);
			// getItemViewType guarantees at least three entries for this type. A JSONException
			// from a missing imgPath or a non-object entry is printed and skips the remaining
			// images, while the title and review below are still bound.
			Object pics = getItem(position).get("pictures");
			JSONArray jsonArray = null;
			if (pics != null) {
				jsonArray = (JSONArray) pics;
			}
			try {
				imageLoader.displayImage(String.valueOf(jsonArray
						.getJSONObject(0).getString("imgPath") == null ? ""
						: jsonArray.getJSONObject(0).getString("imgPath")),
						holder2.img1, options);
				imageLoader.displayImage(String.valueOf(jsonArray
						.getJSONObject(1).getString("imgPath") == null ? ""
						: jsonArray.getJSONObject(1).getString("imgPath")),
						holder2.img2, options);
				imageLoader.displayImage(String.valueOf(jsonArray
						.getJSONObject(2).getString("imgPath") == null ? ""
						: jsonArray.getJSONObject(2).getString("imgPath")),
						holder2.img3, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder2.tvTitle.setText(String.valueOf(getItem(position).get(
					"title") == null ? "" : getItem(position).get("title")));
			holder2.tvReview.setText(String.valueOf(getItem(position).get(
					"review") == null ? "" : getItem(position).get("review"))
					+ "跟帖");
			if(getItem(position).get("review") == null || getItem(position).get("review").toString().equals("0")){
				holder2.tvReview.setVisibility(View.INVISIBLE);
			}else{
				holder2.tvReview.setVisibility(View.VISIBLE);
			}
			break;
		}

		return convertView;
	}

	/**
	 * Holds the single-picture row's views; it is stored as the row's tag so a reused row skips
	 * findViewById.
	 */
	public class ViewHolder {

		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;
		TextView tvReview;
	}

	/**
	 * Holds the three-picture row's views, tagged on rows of TYPE_2 only.
	 */
	public class ViewHolder2 {

		ImageView img1;
		ImageView img2;
		ImageView img3;

		TextView tvTitle;

		TextView tvReview;

	}
	
	/**
	 * 打开新闻原生浏览页
	 */
	public void openNewNativeBrowser(String link, String review, String contentId, String title, String voteTopicId){
		// Request code 1 lets the calling Activity pick this result out in onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("url", link);
		intent.putExtra("review", review);
		intent.putExtra("contentId", contentId);
		intent.putExtra("title", title);
		intent.putExtra("voteTopicId", voteTopicId);
		intent.setClass(context, NewNativeBrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) context).startActivityForResult(intent, 1);
	}
	
	/**
	 * Appends in the given order, the same effect as add2Last.
	 */
	public void addNews(List<HashMap<String, Object>> newsNew) {
		for (HashMap<String, Object> hm : newsNew) {
			news.add(hm);
		}
	}
	
	/**
	 * 正向追加数据（放到开头）
	 * @param newsData
	 */
	public void add2First(List<HashMap<String, Object>> newsData) {
		
		// Each addFirst goes ahead of the one before, so the batch lands reversed at the head:
		// adding [A, B] to [X] gives [B, A, X].
		for (int i = 0; i < newsData.size(); i++) {
			news.addFirst(newsData.get(i));
		}
	}
	
	/**
	 * 追加数据，放到末尾
	 * @param newsData
	 */
	public void add2Last(List<HashMap<String, Object>> newsData) {
		for (HashMap<String, Object> hm : newsData) {
			news.addLast(hm);
		}
	}
	
	/**
	 * Returns the live list itself, so changes made by the caller show in the adapter on its next
	 * refresh.
	 */
	public List<HashMap<String, Object>> getNews(){
		return news;
	}

}

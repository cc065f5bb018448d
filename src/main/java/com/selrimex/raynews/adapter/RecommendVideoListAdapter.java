/*
 * Adapts a shared LinkedList of HashMap entries to a list with two row layouts: entries whose
 * "pictures" JSONArray holds three or more items get a three-image row, and all others get a
 * single-preview row. getView inflates or reuses a row for the entry's type, caches the row's
 * views in a ViewHolder or ViewHolder2 stored as the row's tag, and then fills text and images
 * through the ImageLoader singleton. Tapping a row plays the entry's "mediaPath" in the hosting
 * PlayerVideoActivity's player and moves a red title highlight to that row, tracked in
 * selectedView. The add methods change the list in place and do not notify the list view.
 */
package com.selrimex.raynews.adapter;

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

import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.PlayerVideoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendVideoListAdapter extends BaseAdapter {

	private Context context;
	private LinkedList<HashMap<String, Object>> news;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * ListView uses these values as indexes into its recycled-view pools, so they must stay
	 * between 0 and getViewTypeCount() - 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	/**
	 * Row tapped most recently; its title is set back to black when a different row is tapped.
	 */
	private View selectedView;


	public RecommendVideoListAdapter(Context context,LinkedList<HashMap<String, Object>> news) {
		this.context = context;
		this.news = news;
		imageLoader = ImageLoader.getInstance();
		// Sets up the process-wide ImageLoader singleton with default settings for this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Shows title_no_pic while an image loads and when the URI is empty, caches in memory and
		// on disk, and decodes as RGB_565 downsampled by a whole-number factor to reduce memory
		// use.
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
		return position;
	}

	// Items with three or more pictures use the multi-image layout
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_1;
		Object pics = getItem(position).get("pictures");
		// "pictures" must be a JSONArray when present; for example, two pictures give TYPE_1 and
		// three or more give TYPE_2, because the wide row has exactly three image slots.
		if (pics != null && ((JSONArray) pics).length() >= 3) {
			type = TYPE_2;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch(type){
				case TYPE_1:
					// The row is inflated against parent for its layout parameters but not
					// attached, because ListView adds it itself.
					convertView = LayoutInflater.from(context).inflate(R.layout.main_video_recommend_item_list, parent, false);
					holder = new ViewHolder();
					holder.ivPreview = (ImageView) convertView.findViewById(R.id.ivPreview);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
					convertView.setTag(holder);
					break;
				case TYPE_2:
					convertView = LayoutInflater.from(context).inflate(R.layout.main_news_multi_horizontal_item_list, parent, false);
					holder2 = new ViewHolder2();
					holder2.img1 = (ImageView) convertView.findViewById(R.id.img1);
					holder2.img2 = (ImageView) convertView.findViewById(R.id.img2);
					holder2.img3 = (ImageView) convertView.findViewById(R.id.img3);
					holder2.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					holder2.tvReview = (TextView) convertView.findViewById(R.id.tvReview);
					convertView.setTag(holder2);
					break;
			}

		} else {
			// ListView only passes back a recycled view of the same type, so the tag cast matches
			// the holder class created above.
			switch(type){
				case TYPE_1:
			holder = (ViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
			}
		}
		// The listener is replaced on every bind, so a recycled row acts for its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("进入详情...");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Reset the previously highlighted title and highlight the clicked one
				if (selectedView != null){
					((TextView) selectedView.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor("#000000"));
				}
				selectedView = view;
				((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor("#A61817"));
				((PlayerVideoActivity)context).getPlayer().playUrl(String.valueOf(getItem(position).get("mediaPath")));
				bundle.putString("contentId", String.valueOf(getItem(position).get("contentId")));
				bundle.putString("url", String.valueOf(getItem(position).get("url")));
				bundle.putString("title", String.valueOf(getItem(position).get("title")));
			}
		});
		
		switch(type){
		case TYPE_1:
			// A null "uri" becomes "", which makes the loader show the empty-URI placeholder.
			imageLoader.displayImage(String.valueOf(getItem(position).get("uri") == null ? ""
					: getItem(position).get("uri")), holder.ivPreview, options);
			holder.tvTitle.setText(String.valueOf(getItem(position).get("title") == null ? ""
					: getItem(position).get("title")));
			holder.tvContent.setText(String.valueOf(getItem(position).get("content") == null ? ""
					: getItem(position).get("content")));
			String _topicId = String.valueOf(getItem(position).get("topicId"));
			break;
		case TYPE_2:
			System.out.println("getItemType(position)" + type);
			Object pics = getItem(position).get("pictures");
			JSONArray array = null;
			if (pics != null) {
				array = (JSONArray) pics;
			}
			// TYPE_2 guarantees at least three entries, so indexes 0 to 2 exist; a missing
			// "imgPath" makes getString throw, and the images after it in this row are skipped
			// while the title and review are still set.
			try {
				imageLoader.displayImage(String.valueOf(array.getJSONObject(0).getString("imgPath") == null ? ""
						: array.getJSONObject(0).getString("imgPath")), holder2.img1, options);
				imageLoader.displayImage(String.valueOf(array.getJSONObject(1).getString("imgPath") == null ? ""
						: array.getJSONObject(1).getString("imgPath")), holder2.img2, options);
				imageLoader.displayImage(String.valueOf(array.getJSONObject(2).getString("imgPath") == null ? ""
						: array.getJSONObject(2).getString("imgPath")), holder2.img3, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder2.tvTitle.setText(String.valueOf(getItem(position).get("title") == null ? ""
					: getItem(position).get("title")));
			// The review count is followed by a fixed suffix, for example "12" becomes "12跟帖"; a
			// missing or "0" count leaves the label INVISIBLE, which keeps its space in the
			// layout.
			holder2.tvReview.setText(String.valueOf(getItem(position).get("review") == null ? ""
					: getItem(position).get("review")) + "跟帖");
			if(getItem(position).get("review")!=null && !getItem(position).get("review").toString().equals("0")){
				holder2.tvReview.setVisibility(View.VISIBLE);
			}else{
				holder2.tvReview.setVisibility(View.INVISIBLE);
			}
			break;
		}
		return convertView;
	}


	/**
	 * Appends in order; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void addNews(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hm : news) {
			this.news.add(hm);
		}
	}

	/**
	 * Each entry is put at the head in turn, so the batch ends up reversed: adding [a, b] to [x]
	 * gives [b, a, x].
	 */
	public void add2First(List<HashMap<String, Object>> newsList) {
		for (int i = 0; i < newsList.size(); i++) {
			news.addFirst(newsList.get(i));
		}
	}
	public void add2Last(List<HashMap<String, Object>> newsList){
		for (HashMap<String, Object> hm : newsList) {
			news.addLast(hm);
		}
	}
	/**
	 * Returns the live list, so changes made by the caller reach the adapter directly.
	 */
	public List<HashMap<String, Object>> getNews(){
		return news;
	}

	/**
	 * Views of the single-preview row, kept as the row's tag so findViewById is not repeated.
	 */
	public class ViewHolder {
		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;

	}
	/**
	 * Views of the three-image row, kept as the row's tag.
	 */
	public class ViewHolder2 {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView tvTitle;
		TextView tvReview;

	}
}

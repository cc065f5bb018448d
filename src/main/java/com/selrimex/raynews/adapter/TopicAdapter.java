/*
 * Adapts a shared LinkedList of HashMap news entries to a list with two row layouts, chosen in the
 * same way: three or more "pictures" give the three-image row, and anything else gives the preview
 * row. On each bind, getView looks up whether the entry's "contentId" is already stored as type
 * "1" through ContentManage. A tap opens the entry's "link" in NativeBrowserActivity when there is
 * one. Otherwise it opens ImageShowActivity or NewDetailsActivity with url, contentId, title and
 * review, greys the row's text, and stores the entry through setContent if the lookup found
 * nothing. The context must be an Activity.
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

import com.selrimex.common.activity.NativeBrowserActivity;
import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.ImageShowActivity;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.bean.ContentItem;
import com.selrimex.raynews.bean.ContentManage;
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

public class TopicAdapter extends BaseAdapter {

	private Context context;
	private LinkedList<HashMap<String, Object>> news;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Used as indexes into ListView's recycled-view pools, so they must stay below
	 * getViewTypeCount().
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	public TopicAdapter(Context context,LinkedList<HashMap<String, Object>> news) {
		this.context = context;
		this.news = news;
		imageLoader = ImageLoader.getInstance();
		// Sets up the process-wide ImageLoader singleton with default settings for this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Shows title_no_pic while loading and for an empty URI, caches in memory and on disk, and
		// decodes as RGB_565 with whole-number downsampling.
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
		// "pictures" must be a JSONArray when present; for example, two pictures give TYPE_1
		// because the wide row needs three images.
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
			LayoutInflater inflater = LayoutInflater.from(context);
			switch(type){
				case TYPE_1:
					convertView = inflater.inflate(R.layout.main_news_item_list,	parent, false);
					holder = new ViewHolder();
					holder.ivPreview = (ImageView) convertView.findViewById(R.id.ivPreview);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
					holder.tvReview = (TextView) convertView.findViewById(R.id.tvReview);
					convertView.setTag(holder);
					break;
				case TYPE_2:
					convertView = inflater.inflate(R.layout.main_news_multi_horizontal_item_list, parent, false);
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
			switch(type){
				case TYPE_1:
					// A recycled view always matches this position's type, so the tag cast is to
					// the right holder.
					holder = (ViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
			}
		}

			// Bound on every call, so a recycled row acts for its current position. "contentId" must
			// be a String.
			final ContentItem content = ContentManage.getManage(AppApplication.getApp().getSQLHelper()).getContent((String) getItem(position).get("contentId"),"1");
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Items carrying a link open in the built-in browser instead of a detail page
					String link = String.valueOf(getItem(position).get("link"));
					// String.valueOf turns a missing "link" into the text "null", so that text
					// counts as no link; for example, an absent link falls through to the detail
					// branch.
					if (StringUtils.isNotBlank(link) && !"null".equals(link)) {
						openNativeBrowser(link);
					} else {
						Object pics = getItem(position).get("pictures");
						JSONArray array = null;
						if (pics != null) {
							array = (JSONArray) pics;
						}
						// These four keys must be present, because toString on a missing value
						// throws.
						bundle.putString("url", getItem(position).get("url").toString());
						bundle.putString("contentId", getItem(position).get("contentId").toString());
						bundle.putString("title", getItem(position).get("title").toString());
						bundle.putString("review", getItem(position).get("review").toString());
						// Even one picture picks the image viewer, although the three-image row
						// needs three; for example, an entry with one picture shows the preview
						// row but opens ImageShowActivity.
						if (array != null && array.length() > 0) {
							System.out.println("进入图片详情...");
							intent.setClass(context, ImageShowActivity.class);
						}else{
							System.out.println("进入新闻详情...");
							intent.setClass(context, NewDetailsActivity.class);
						}
					((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.GRAY);
					((TextView) view.findViewById(R.id.tvContent)).setTextColor(Color.LTGRAY);
						// Remember the item as read
						if (content == null) {
							// The entry is stored with type "1", which is the type the lookup in
							// getView uses, so the next bind finds it.
							ContentItem item = new ContentItem();
							setContent(item, getItem(position));
							Boolean added=ContentManage.getManage(AppApplication.getApp().getSQLHelper()).addContent(item);
							System.out.println(added);
						}
						// The intent is started only on the detail branch; the link branch has
						// already launched the browser.
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
		
		switch(type){
		case TYPE_1:
			String uri = String.valueOf(getItem(position).get("uri"));
			// String.valueOf turns a missing "uri" into "null", so both blank and "null" hide the
			// preview with GONE, collapsing its space.
			if (StringUtils.isBlank(uri) || "null".equals(uri)) {
				holder.ivPreview.setVisibility(View.GONE);
			} else {
				holder.ivPreview.setVisibility(View.VISIBLE);
			}
			// A null "uri" becomes "", so the loader falls back to the empty-URI placeholder.
			imageLoader.displayImage(String.valueOf(getItem(position).get("uri") == null ? ""
					: getItem(position).get("uri")), holder.ivPreview, options);
			holder.tvTitle.setText(String.valueOf(getItem(position).get("title") == null ? ""
					: getItem(position).get("title")));
			holder.tvContent.setText(String.valueOf(getItem(position).get("content") == null ? ""
					: getItem(position).get("content")));
			holder.tvReview.setText(String.valueOf(getItem(position).get("review") == null ? ""
					: getItem(position).get("review")) + "跟帖");
			if(getItem(position).get("review")!=null && !getItem(position).get("review").toString().equals("0")){
				holder.tvReview.setVisibility(View.VISIBLE);
			}else{
				holder.tvReview.setVisibility(View.INVISIBLE);
			}
			break;
		case TYPE_2:
			System.out.println("getItemType(position)" + type);
			Object pics = getItem(position).get("pictures");
			JSONArray array = null;
			if (pics != null) {
				array = (JSONArray) pics;
			}
			try {
				// TYPE_2 guarantees indexes 0 to 2 exist; a missing "imgPath" throws, and the
				// images after it in this row are skipped while the title and review are still
				// set.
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
			// Shows the review count with a fixed suffix; a missing or "0" count makes the label
			// INVISIBLE, which keeps its space.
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
	 * Passes the URL as the "href" extra and starts the browser for a result with request code 1;
	 * the context must be an Activity for this cast.
	 */
	public void openNativeBrowser(String url) {
		Intent intent = new Intent();
		intent.putExtra("href", url);
		intent.setClass(context, NativeBrowserActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) context).startActivityForResult(intent, 1);
	}

	private void setContent(ContentItem item, HashMap<String, Object> hashMap) {
		// "contentId" must be a String of digits, or the cast or Integer.valueOf throws.
		item.setContentId(Integer.valueOf((String) hashMap.get("contentId")));
		item.setName((String) hashMap.get("title"));
		item.setImg((String) hashMap.get("uri"));
		// The stored type "1" must match the type that getView passes to getContent.
		item.setType("1");
		item.setPriority(1);
		item.setSelected(1);
		item.setView(Integer.valueOf(String.valueOf(hashMap.get("review") == null ? 0	: hashMap.get("review"))));
		item.setViewed(1);
		item.setDescription((String) hashMap.get("content"));
		// This second setView decides the stored value, and it needs "review" to be a non-null
		// numeric String.
		item.setView(Integer.valueOf((String) hashMap.get("review")));
	}

	/**
	 * Appends in order; the caller must call notifyDataSetChanged afterwards.
	 */
	public void addNews(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hm : news) {
			this.news.add(hm);
		}
	}

	/**
	 * Each entry goes to the head in turn, so [a, b] added to [x] gives [b, a, x].
	 */
	public void add2First(List<HashMap<String, Object>> news) {
		for (int i = 0; i < news.size(); i++) {
			this.news.addFirst(news.get(i));
		}
	}
	public void add2Last(List<HashMap<String, Object>> news){
		for (HashMap<String, Object> hm : news) {
			this.news.addLast(hm);
		}
	}
	/**
	 * Returns the live list rather than a copy.
	 */
	public List<HashMap<String, Object>> getNews(){
		return news;
	}
	/**
	 * Views of the preview row, kept as its tag.
	 */
	public class ViewHolder {
		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;
		TextView tvReview;

	}
	/**
	 * Views of the three-image row, kept as its tag.
	 */
	public class ViewHolder2 {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView tvTitle;
		TextView tvReview;

	}
}

/*
 * Backs a list of news rows held as maps in a LinkedList, drawing each row with one of two
 * layouts: a preview image with title, summary and a tag, or three images side by side when the
 * row's "pictures" JSONArray has at least three entries. getView inflates or reuses a row view for
 * its type, looks up the row's contentId in the store through ContentManage, and shows the text
 * grey when a stored record exists. Clicking a row greys it at once, stores a ContentItem built by
 * setContent if none was found, then opens the detail screen through NewActivityUtil. The add and
 * clear methods change the shared list in place, and none of them calls notifyDataSetChanged.
 */
package com.selrimex.raynews.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.common.activity.NativeBrowserActivity;
import com.selrimex.common.util.NewActivityUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.bean.ContentItem;
import com.selrimex.raynews.bean.ContentManage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class NewSearchListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared by reference with the caller and returned by getNews; each map is read by keys such
	 * as contentId, title, uri, content, review, topicId and pictures.
	 */
	private LinkedList<HashMap<String, Object>> news;// 瀑布流显示的Data
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private List<ContentItem> contents = new ArrayList<ContentItem>();

	public NewSearchListAdapter(Context context,
			LinkedList<HashMap<String, Object>> news) {
		this.context = context;
		this.news = news;
		// ImageLoader is a process-wide singleton, so this configuration applies to every adapter
		// that uses it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Shows title_no_pic while loading and for an empty uri, caches in memory and on disk, and
		// decodes as RGB_565 with integer subsampling to keep bitmaps small.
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
		// Ids are positions, so an item's id changes when add2First shifts the list.
		return position;
	}

	/**
	 * The pictures value must be a JSONArray because it is cast; an array of 3 or 5 entries gives
	 * TYPE_2, while 2 entries or a missing key gives TYPE_1.
	 */
	@Override
	public int getItemViewType(int position) {
		Object pictures = getItem(position).get("pictures");
		if (pictures != null) {
			if (((JSONArray) pictures).length() >= 3) {
				return TYPE_2;
			}
		}
		return TYPE_1;

	}

	/**
	 * ListView uses these ids to pick a recycling pool, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Caches the single-image row's child views so findViewById runs only when a row is inflated.
	 */
	public class ViewHolder {
		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;
		TextView tvReview;
	}

	/**
	 * Caches the three-image row's views; this layout has no summary view.
	 */
	public class ViewHolder2 {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView tvTitle;
		TextView tvReview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		// A recycled view comes from the pool of the same type, so the tag's holder class matches
		// the type computed above.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_news_item_list, parent, false);
				holder = new ViewHolder();
				holder.ivPreview = (ImageView) convertView.findViewById(R.id.ivPreview);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvReview = (TextView) convertView
						.findViewById(R.id.tvReview);
				

				convertView.setTag(holder);
				break;

			case TYPE_2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_news_multi_horizontal_item_list, parent,
						false);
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
		
		 // Looked up on every bind; a non-null result marks the item as already opened, which
		 // drives the grey text below and decides in the click handler whether to store a record.
		 final ContentItem content =  ContentManage.getManage(AppApplication.getApp().getSQLHelper()).getContent(					
					(String) getItem(position).get("contentId"), "1");
		 		
		// A new listener replaces the one left by the view's previous row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				System.out.println("进入详情...");
				// Greys the clicked row at once; if either view is missing from this layout, the
				// exception is swallowed so navigation still happens.
				try {
					TextView textTitle = (TextView) view
							.findViewById(R.id.tvTitle);
					textTitle.setTextColor(Color.GRAY);
				
					TextView textContent = (TextView) view
							.findViewById(R.id.tvContent);
					textContent.setTextColor(Color.LTGRAY);
				} catch (Exception e) {
				}
				// Only an item with no stored record gets one, so the next bind finds it and draws
				// the row grey.
				if (content == null) {
					ContentItem con = new ContentItem();
					setContent(con, getItem(position));

					Boolean add = ContentManage.getManage(
							AppApplication.getApp().getSQLHelper()).addContent(
							con);
					System.out.println(add);
				}

				// Navigation happens whatever the result of addContent.
				NewActivityUtil.goContentActivity(context, getItem(position));
				
			}
		});
		
		switch (type) {
		case TYPE_1:
		
			// String.valueOf turns a missing uri into the text "null", so that string is tested
			// along with blank to hide the preview.
			String uri=String.valueOf(getItem(position).get("uri"));
			if(StringUtils.isBlank(uri)||"null".equals(uri)){
				holder.ivPreview.setVisibility(View.GONE);
			}else{
				holder.ivPreview.setVisibility(View.VISIBLE);
			}
			
			// A null uri is passed as "", which makes the loader show the empty-uri placeholder.
			imageLoader.displayImage(String.valueOf(getItem(position).get("uri") == null ? ""
					: getItem(position).get("uri")), holder.ivPreview,
					options);
			holder.tvTitle.setText(getItem(position).get("title") == null ? "" : getItem(position).get("title").toString());
			
			// Both branches set colors because a recycled view keeps the colors of the row it last
			// showed.
			if (content != null) {
				holder.tvTitle.setTextColor(Color.GRAY);
				holder.tvContent.setTextColor(Color.LTGRAY);
			} else {
				holder.tvTitle.setTextColor(Color.parseColor("#323232"));
				holder.tvContent.setTextColor(Color.parseColor("#888888"));
			}
			holder.tvContent.setText(getItem(position).get("content") == null ? ""
					: getItem(position).get("content").toString());

			String topicId = String.valueOf(getItem(position).get("topicId"));
			// A row with a topicId shows a label on a red background instead of the review count.
			if (StringUtils.isNotBlank(topicId) && !"null".equals(topicId)) {
				// 专题
				holder.tvReview.setVisibility(View.VISIBLE);
				holder.tvReview.setText("专题");
				holder.tvReview.setTextColor(Color.WHITE);
				holder.tvReview.setBackgroundColor(Color.parseColor("#A61817"));
			} else {
				// The count shows only when present and not "0", e.g. "12" is shown and "0" is
				// hidden; INVISIBLE keeps its space. Text color and background are reset here
				// because a recycled view may still carry the topic style.
				if(getItem(position).get("review")!=null&&!getItem(position).get("review").toString().equals("0")){
					holder.tvReview.setVisibility(View.VISIBLE);
				}else{
			    holder.tvReview.setVisibility(View.INVISIBLE);
				}
				// 跟帖
				holder.tvReview.setText((getItem(position).get("review") == null ? ""
						: getItem(position).get("review")) + "跟帖");
				
				holder.tvReview.setTextColor(Color.parseColor("#666666"));
				holder.tvReview.setBackgroundColor(Color.TRANSPARENT);
				
			}
			break;
		case TYPE_2:
			System.out.println("getItemType(position)" + type);
			Object pictures = getItem(position).get("pictures");
			JSONArray array = null;
			if (pictures != null) {
				array = (JSONArray) pictures;
			}
			
		
			try {
				// getItemViewType ensures at least three entries; if any entry lacks imgPath,
				// getString throws, the exception is caught and no image is loaded for this row.
				String uri1 = array.getJSONObject(0).getString("imgPath")==null ? "":array.getJSONObject(0).getString("imgPath");
				String uri2 =  array.getJSONObject(1).getString("imgPath")==null ? "":array.getJSONObject(1).getString("imgPath");
				String uri3 =  array.getJSONObject(2).getString("imgPath")==null ? "":array.getJSONObject(2).getString("imgPath");
				imageLoader.displayImage(String.valueOf(uri1),
						holder2.img1, options);
				imageLoader.displayImage(String.valueOf(uri2),
						holder2.img2, options);
				imageLoader.displayImage(String.valueOf(uri3),
						holder2.img3, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Same read/unread rule as the single-image layout, applied to the title only.
			if (content != null) {
				holder2.tvTitle.setTextColor(Color.GRAY);
			} else {
				holder2.tvTitle.setTextColor(Color.parseColor("#323232"));
			}
			holder2.tvTitle.setText(getItem(position).get("title") == null ? "" : getItem(position).get("title").toString());
			holder2.tvReview.setText((getItem(position).get("review") == null ? ""
					: getItem(position).get("review")) + "跟帖");
			if(getItem(position).get("review")!=null&&!getItem(position).get("review").toString().equals("0")){
				holder2.tvReview.setVisibility(View.VISIBLE);
			}else{
				holder2.tvReview.setVisibility(View.INVISIBLE);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Starts NativeBrowserActivity with the link under "href" and request code 1; the cast
	 * requires the adapter's context to be an Activity.
	 */
	public void openNativeBrowser(String href) {
		Intent i = new Intent();
		i.putExtra("href", href);
		i.setClass(context, NativeBrowserActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) this.context).startActivityForResult(i, 1);
	}

	/**
	 * Builds the stored record with type "1", the same type getView looks up, and priority,
	 * selected and viewed set to 1. contentId must be a numeric String; review is parsed as an
	 * integer, e.g. "12" gives 12 and a missing value gives 0, while non-numeric text throws
	 * NumberFormatException.
	 */
	private void setContent(ContentItem con, HashMap<String, Object> map) {
		con.setContentId(Integer.valueOf((String) map.get("contentId")));
		con.setName((String)map.get("title"));
		con.setImg((String)map.get("uri"));

		con.setType("1");
		con.setPriority(1);
		con.setSelected(1);
		con.setView(map.get("review") != null ? Integer
				.valueOf(String.valueOf(map.get("review"))) : 0);
		con.setViewed(1);
		con.setDescription((String) map.get("content"));

	}

	/**
	 * Appends the batch in its own order.
	 */
	public void addNews(List<HashMap<String, Object>> newsList) {
		for (HashMap<String, Object> hm : newsList) {
			news.add(hm);
		}
	}

	/**
	 * Each item is pushed to the front in turn, so the batch ends up reversed: adding [A, B, C] to
	 * [X] gives [C, B, A, X].
	 */
	public void add2First(List<HashMap<String, Object>> newsList) {
		for (int i = 0; i < newsList.size(); i++) {
			news.addFirst(newsList.get(i));
		}
	}

	public void clear() {
		news.clear();
	}

	public void add2Last(List<HashMap<String, Object>> newsList) {
		for (HashMap<String, Object> hm : newsList) {
			news.addLast(hm);
		}
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<HashMap<String, Object>> getNews() {
		return news;
	}
}

/*
 * Binds news rows built from maps of objects and picks one of two layouts per item. Items with
 * fewer than three entries in the "pictures" JSONArray get a single-thumbnail row with a summary;
 * items with three or more get a three-image row. In both layouts the title is grayed when the
 * item is already in the local content store under type "1". A tap on an item not found at bind
 * time records it there before passing the row's map to NewActivityUtil.goContentActivity. On
 * single-thumbnail rows, a non-blank topicId replaces the review count with a topic badge. The
 * caller's LinkedList holds the rows, and the add methods change it in place.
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

import com.selrimex.common.activity.NewNativeBrowserActivity;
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

/**
 * 新闻列表的datasetadapter
 */
public class NewListAdapter extends BaseAdapter {
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * These view type ids are returned by getItemViewType. They must stay within 0 to
	 * getViewTypeCount() - 1 so the list can recycle views by type.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	private Context context;
	private LinkedList<HashMap<String, Object>> news;
	private List<ContentItem> contents = new ArrayList<ContentItem>();

	/**
	 * @param news
	 *            在这里将数据传入 并赋值给news
	 */
	@SuppressWarnings("deprecation")
	public NewListAdapter(Context c, LinkedList<HashMap<String, Object>> news) {
		this.context = c;
		this.news = news;
		// 子线程加载图片，主线程显示图片
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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

	@Override
	public int getItemViewType(int position) {
		// 当列表只由一个组件类型填充时无用
		Object pics = getItem(position).get("pictures");
		// A missing "pictures" value counts as 0 pictures. Otherwise the value must be a
		// JSONArray, or the cast throws. For example, 2 pictures give TYPE_1 and 3 give TYPE_2.
		int icount = 0;
		if (pics != null) {
			JSONArray array = (JSONArray) pics;
			icount = array.length();
		}
		if (icount >= 3)
			return TYPE_2;
		else
			return TYPE_1;
	}

	/**
	 * This count must match the number of distinct types. The list then only hands back a recycled
	 * view of the same layout, which keeps the getTag casts below valid.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public class ViewHolder {
		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;
		TextView tvReview;
	}

	public class ViewHolder2 {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView tvTitle;
		TextView tvReview;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;

		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				// Inflating with the parent but attachToRoot set to false applies the layout's own
				// LayoutParams without adding the view to the list.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_news_item_list, parent, false);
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
			default:
				break;
			}
		} else {

			// convertView is only reused for the same view type, so its tag is always the matching
			// holder class.
			switch (type) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}

		}

		// The lookup uses type "1", the same type setContent writes, so an item recorded by a tap
		// is found on later binds.
		final ContentItem content =ContentManage.getManage(AppApplication.getApp().getSQLHelper()).getContent((String) getItem(position).get("contentId"), "1");
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("进入详情...");
				TextView titleview = (TextView) v.findViewById(R.id.tvTitle);
				TextView contentview = (TextView) v.findViewById(R.id.tvContent);
				titleview.setTextColor(Color.GRAY);
				contentview.setTextColor(Color.LTGRAY);

				// The listener uses the bind-time lookup captured above. The flag from addContent
				// is only printed.
				if (content == null) {
					ContentItem item = new ContentItem();
					setContent(item,
							getItem(position));
					Boolean suc = ContentManage.getManage(
							AppApplication.getApp().getSQLHelper()).addContent(
							item);
					System.out.println(suc);
				}

				NewActivityUtil.goContentActivity(context,getItem(position));
			}
		});

		switch (type) {
		case TYPE_1:
			// 取content
			String uri = String.valueOf(getItem(position).get("uri"));
			String contentText = String.valueOf(getItem(position).get("content"));
			// 去掉null
			if (StringUtils.isBlank(contentText) || "null".equals(contentText)) {
				contentText = "";
			}
			// String.valueOf turns a missing uri into the text "null", so both a blank value and
			// "null" hide the thumbnail.
			if (StringUtils.isBlank(uri) || "null".equals(uri)) {
				holder.ivPreview.setVisibility(View.GONE);
			} else {
				holder.ivPreview.setVisibility(View.VISIBLE);
			}
			// A null uri is passed as "", which the options show as title_no_pic.
			imageLoader.displayImage(
					String.valueOf(getItem(position).get("uri") == null ? ""
							: getItem(position).get("uri")), holder.ivPreview,
					options);
			holder.tvTitle
					.setText(String.valueOf(getItem(position).get("title") == null ? ""
							: getItem(position).get("title")));
			if(content!=null){
				holder.tvTitle.setTextColor(Color.GRAY);
				holder.tvContent.setTextColor(Color.LTGRAY);
			}else{
				holder.tvTitle.setTextColor(Color.parseColor("#323232"));
				holder.tvContent.setTextColor(Color.parseColor("#888888"));
			}
			holder.tvContent.setText(contentText);
			// A topic item gets the white-on-red badge text instead of the review count. Both
			// branches set text color and background because a recycled view may still carry the
			// other branch's styling.
			String topicId = String.valueOf(getItem(position).get("topicId"));
			if(StringUtils.isNotBlank(topicId)&&!"null".equals(topicId)){
				holder.tvReview.setVisibility(View.VISIBLE);
				holder.tvReview.setText("专题");
				holder.tvReview.setTextColor(Color.WHITE);
				holder.tvReview.setBackgroundColor(Color.parseColor("#A61817"));
			}else{
				// A missing or zero review hides the count but keeps its space with INVISIBLE. For
				// example, review 0 is hidden, and review 5 is shown as 5 with the suffix.
				if (getItem(position).get("review")==null||getItem(position).get("review").toString().equals("0")) {
					holder.tvReview.setVisibility(View.INVISIBLE);
				} else {
					holder.tvReview.setVisibility(View.VISIBLE);
				}
				holder.tvReview.setText(String.valueOf(getItem(position).get(
						"review") == null ? "" : getItem(position).get("review"))
						+ "跟帖");
				holder.tvReview.setTextColor(Color.parseColor("#666666"));
				holder.tvReview.setBackgroundColor(Color.TRANSPARENT);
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
				// Indices 0 to 2 exist because TYPE_2 requires at least three pictures. When an
				// imgPath is missing, getString throws JSONException, and the catch skips the
				// row's remaining images.
				imageLoader.displayImage(String.valueOf(array.getJSONObject(0)
						.getString("imgPath") == null ? "" : array.getJSONObject(0)
						.getString("imgPath")), holder2.img1, options);
				imageLoader.displayImage(String.valueOf(array.getJSONObject(1)
						.getString("imgPath") == null ? "" : array.getJSONObject(1)
						.getString("imgPath")), holder2.img2, options);
				imageLoader.displayImage(String.valueOf(array.getJSONObject(2)
						.getString("imgPath") == null ? "" : array.getJSONObject(2)
						.getString("imgPath")), holder2.img3, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(content!=null){
				holder2.tvTitle.setTextColor(Color.GRAY);
			}else{
				holder2.tvTitle.setTextColor(Color.parseColor("#323232"));
			}
			
			holder2.tvTitle.setText(String.valueOf(getItem(position).get(
					"title") == null ? "" : getItem(position).get("title")));
			holder2.tvReview.setText(String.valueOf(getItem(position).get(
					"review") == null ? "" : getItem(position).get("review"))
					+ "跟帖");

			if(getItem(position).get("review")==null||getItem(position).get("review").toString().equals("0")){
				holder2.tvReview.setVisibility(View.INVISIBLE);
			}else{
				holder2.tvReview.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * The context must be an Activity, because it is cast to start NewNativeBrowserActivity for a
	 * result with request code 1. All five arguments are put on the intent as string extras.
	 */
	public void openNewNativeBrowser(String url, String review,String contentId,String title,String voteTopicId) {

		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("review", review);
		intent.putExtra("contentId", contentId);
		intent.putExtra("title", title);
		intent.putExtra("voteTopicId", voteTopicId);
		intent.setClass(context, NewNativeBrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) context).startActivityForResult(intent, 1);
	}

	private void setContent(ContentItem item,
			HashMap<String, Object> map) {
		// A contentId that is not a String fails the cast. A missing or non-numeric contentId
		// makes Integer.valueOf throw. A null review becomes 0, and a review of "7" gives a view
		// of 7.
		item.setContentId(Integer.valueOf((String) map.get("contentId")));
		item.setName((String) map.get("title"));
		item.setImg((String) map.get("uri"));
		item.setType("1");
		item.setPriority(1);
		item.setSelected(1);

		item.setView(Integer.valueOf(String
				.valueOf(map.get("review") == null ? 0 : map.get("review"))));

		item.setViewed(1);
		item.setDescription((String) map.get("content"));
	}

	// 想用户追加新闻的方法
	public void addNews(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hm : news) {
			this.news.add(hm);
		}
	}

	/**
	 * addFirst is called for each item in turn, which reverses the batch: adding [a, b] to [x]
	 * gives [b, a, x]. The index-based insert in the other two adapters keeps the batch order
	 * instead.
	 */
	public void add2First(List<HashMap<String, Object>> news) {
		for (int i = 0; i < news.size(); i++) {
			this.news.addFirst(news.get(i));
		}
	}

	/**
	 * Appends items in incoming order, like addNews.
	 */
	public void add2Last(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hm : news) {
			this.news.addLast(hm);
		}
	}

	/**
	 * Returns the live LinkedList given to the constructor, not a copy.
	 */
	public List<HashMap<String, Object>> getNews() {
		return news;
	}

}

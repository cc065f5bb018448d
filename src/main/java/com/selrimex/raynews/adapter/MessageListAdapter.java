/*
 * Shows message entries, each a map of strings, as rows with a thumbnail, title, summary and
 * review text, and opens NewDetailsActivity when a row is tapped. On each bind, the row's
 * contentId is looked up in the local content store under type "2". A row found there is drawn in
 * gray. A tap on a row not found at bind time writes a ContentItem built by setContent, so later
 * binds draw it gray. Rows come from one internal list that the add methods grow. None of these
 * methods calls notifyDataSetChanged.
 */
package com.selrimex.raynews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.raynews.R;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.bean.ContentItem;
import com.selrimex.raynews.bean.ContentManage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 消息列表的datasetadapter
 */
public class MessageListAdapter extends BaseAdapter {
	/**
	 * ImageLoader.getInstance returns a process-wide singleton, so this adapter shares one loader
	 * and its memory and disc caches with the other adapters.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private Context context;
	/**
	 * Row maps read by the keys contentId, url, title, review, content and uri. The list starts
	 * empty, so getCount is 0 until an add method is called.
	 */
	private List<HashMap<String, String>> news;

	public MessageListAdapter(Context c) {
		this.news = new ArrayList<HashMap<String, String>>();
		this.context = c;
		// 子线程加载图片，主线程显示图片
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.title_no_pic)
				.showStubImage(R.drawable.title_no_pic)
				.cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(0xFF000000, 10)).build();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 用来导入布局
		ViewHolder holder = null;
		// The lookup runs once per bind. A non-null result means the item was opened before, and
		// it selects the gray colors below. The click listener captures this bind-time value.
		final ContentItem content =ContentManage.getManage(AppApplication.getApp().getSQLHelper()).getContent(getItem(position).get("contentId"), "2");
		if (convertView == null) {
			// 导入布局并赋值给convertview
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.message_item_inpull2refresh, null);

			holder = new ViewHolder();
			holder.ivPreview = (ImageView) convertView
					.findViewById(R.id.ivPreview);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.tvReview = (TextView) convertView.findViewById(R.id.tvReview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

			// The listener is replaced on every bind because a recycled view still holds the
			// previous row's listener and position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("进入详情...");

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", getItem(position).get("url"));
					bundle.putString("review",
							String.valueOf(getItem(position).get("review")));
					bundle.putString("title", getItem(position).get("title"));
					bundle.putString("contentId",
							getItem(position).get("contentId"));
					intent.setClass(context, NewDetailsActivity.class);
					intent.putExtras(bundle);
					TextView titleview = (TextView) v.findViewById(R.id.tvTitle);
					titleview.setTextColor(Color.GRAY);
					// Only items absent at bind time are written to the store. The success flag
					// from addContent is only printed.
					if(content==null){
						ContentItem item = new ContentItem();
						setContent(item,getItem(position));
						Boolean suc=ContentManage.getManage(
								AppApplication.getApp().getSQLHelper()).addContent(item);
						System.out.println(suc);
					}
					context.startActivity(intent);

				}
			});

		// 取content
		String uri = String.valueOf(getItem(position).get("uri"));
		String contentText = String
				.valueOf(getItem(position).get("content"));
		// 去掉null
		if (StringUtils.isBlank(contentText) || "null".equals(contentText)) {
			contentText = "";
		}
		// String.valueOf turns a missing value into the text "null", so a missing uri key gives
		// "null" and hides the thumbnail with View.GONE.
		if (StringUtils.isBlank(uri) || "null".equals(uri)) {
			holder.ivPreview.setVisibility(View.GONE);
		} else {
			holder.ivPreview.setVisibility(View.VISIBLE);
		}
		// 加载图片
		imageLoader.displayImage(getItem(position).get("uri"),
				holder.ivPreview, options);

		if(content!=null){
			holder.tvTitle.setTextColor(Color.GRAY);
			holder.tvContent.setTextColor(Color.LTGRAY);
		}else{
			holder.tvTitle.setTextColor(Color.parseColor("#323232"));
			holder.tvContent.setTextColor(Color.parseColor("#666666"));
		}
		
		// 加载标题
		holder.tvTitle.setText(getItem(position).get("title"));

		holder.tvContent.setText(contentText);

		holder.tvReview.setText(getItem(position).get("review"));

		return convertView;
	}

	private void setContent(ContentItem item, HashMap<String, String> map) {
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric contentId, and
		// the exception surfaces from onClick. A null review becomes 0, and a review of "12" gives
		// a view of 12.
		item.setContentId(Integer.valueOf(map.get("contentId")));
		item.setName(map.get("title"));
		item.setImg(map.get("uri"));
		item.setType("2");
		item.setPriority(1);
		item.setSelected(1);
		item.setView(Integer.valueOf(String.valueOf(map.get("review") == null ? 0:map.get("review"))));
		item.setViewed(1);
		item.setDescription(map.get("content"));
	}

	static class ViewHolder {
		ImageView ivPreview;
		TextView tvTitle;
		TextView tvContent;
		TextView tvReview;
	}

	// 想用户追加新闻的方法
	public void addNews(List<HashMap<String, String>> news) {
		for (HashMap<String, String> hm : news) {
			this.news.add(hm);
		}
	}

	/**
	 * Each item is inserted at index i, so the batch keeps its order at the top: adding [a, b] to
	 * [x] gives [a, b, x]. Item ids are positions, so existing rows change id afterwards.
	 */
	public void add2First(List<HashMap<String, String>> news) {
		for (int i = 0; i < news.size(); i++) {
			this.news.add(i, news.get(i));
		}
	}
	public void add2Last(List<HashMap<String, String>> news) {
		for (HashMap<String, String> hm : news) {
			this.news.add(hm);
		}
	}

	/**
	 * Returns the live backing list, so changes made through it appear on the next refresh.
	 */
	public List<HashMap<String, String>> getNews() {
		return news;
	}
}

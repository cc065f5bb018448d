/*
 * Backs a picture list of news maps, alternating two layouts by position: even rows show one large
 * image with a title, odd rows show up to four images with a title. Both layouts take image paths
 * from the row's "pictures" JSONArray, and unfilled slots get an empty uri so the loader shows its
 * placeholder. A click opens the row's link in NewNativeBrowserActivity when a link is present,
 * otherwise ImageShowActivity when the row has pictures. The list is shared by reference with the
 * caller, and the add methods change it in place without calling notifyDataSetChanged.
 */
package com.selrimex.raynews.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.common.activity.NewNativeBrowserActivity;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.ImageShowActivity;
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

public class PictureListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared by reference with the caller; each map is read by keys such as pictures, link, url,
	 * contentId, title, review and voteTopicId.
	 */
	private LinkedList<HashMap<String, Object>> news;// 瀑布流显示的Data
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public PictureListAdapter(Context context,
			LinkedList<HashMap<String, Object>> news) {
		this.context = context;
		this.news = news;
		// ImageLoader is a process-wide singleton, so this configuration applies to every adapter
		// that uses it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Shows title_no_pic while loading and for an empty uri, caches in memory and on disk, and
		// decodes as RGB_565 with integer subsampling.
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
		// Layout depends only on row parity, not on content: position 4 gives TYPE_1 and position
		// 7 gives TYPE_2. For positions 0 and up, adding 2 leaves the remainder unchanged.
		position = (position + 2) % 2;
		if (position == 0) {
			return TYPE_1;
		} else if (position == 1) {
			return TYPE_2;
		}
		return TYPE_1;

	}

	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	/**
	 * getItemViewType may return only values below this count, since ListView indexes its
	 * recycling pools with them.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Caches the single-image row's views so findViewById runs only on inflation.
	 */
	public class ViewHolder1 {
		ImageView img1;
		TextView bigTitle;
	}

	/**
	 * Caches the four-image row's views.
	 */
	public class ViewHolder2 {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		TextView bigTitle;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1= null;
		ViewHolder2 holder2= null;
		int type = getItemViewType(position);
		System.out.println("getItemType(position)" + type);
		// A recycled view comes from the same type's pool, so its tag holds the matching holder
		// class.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			switch (type) {

			case TYPE_1:

				convertView = inflater.inflate(R.layout.main_picture_item,
						parent, false);
				holder1 = new ViewHolder1();

				holder1.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder1.bigTitle = (TextView) convertView
						.findViewById(R.id.bigTitle);
				convertView.setTag(holder1);

				break;
			case TYPE_2:

				convertView = inflater.inflate(R.layout.main_picture_4_item,
						parent, false);
				holder2 = new ViewHolder2();
				holder2.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder2.img2 = (ImageView) convertView.findViewById(R.id.img2);
				holder2.img3 = (ImageView) convertView.findViewById(R.id.img3);
				holder2.img4 = (ImageView) convertView.findViewById(R.id.img4);

				holder2.bigTitle = (TextView) convertView
						.findViewById(R.id.bigTitle);

				convertView.setTag(holder2);
				break;

			}
		} else {
			switch (type) {
			case TYPE_1:

				holder1 =  (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 =  (ViewHolder2) convertView.getTag();
				break;

			}

		}

		// A missing pictures value becomes an empty array, so later code can call length() without
		// a null test.
		final JSONArray array = getItem(position).get("pictures") == null ? new JSONArray() : (JSONArray) getItem(position).get("pictures");

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				System.out.println("进入详情...");
				// String.valueOf yields "null" for a missing value, hence the "null" test on link;
				// the other values are passed the same way.
				String voteTopicId=String.valueOf(getItem(position).get("voteTopicId"));
				String link = String.valueOf(getItem(position).get("link"));
				if (StringUtils.isNotBlank(link) && !"null".equals(link)) {
					// 跳转到原生浏览器界面
					openNewNativeBrowser(link, String.valueOf(getItem(position).get("review")),String.valueOf(getItem(position).get("contentId")),String.valueOf(getItem(position).get("title")), voteTopicId);

				} else if (array != null && array.length() > 0) {
					// Without a link, the image viewer opens only when there are pictures; url,
					// contentId, title and review are read with toString, so each must be present
					// in the map.
					Intent i = new Intent();

					Bundle bundle = new Bundle();
					bundle.putString("url", getItem(position).get("url").toString());
					bundle.putString("contentId", getItem(position).get("contentId").toString());
					bundle.putString("title", getItem(position).get("title").toString());
					bundle.putString("review", getItem(position).get("review").toString());
					
					i.setClass(context, ImageShowActivity.class);
					i.putExtras(bundle);
					context.startActivity(i);
				}
				
			}
		});
		switch (type) {
		case TYPE_1:
			
			
		
			try {
				// An empty array loads "", which shows the empty-uri placeholder.
				if(array==null||array.length()==0){
					imageLoader.displayImage( "",
							holder1.img1, options);
				}else{
					imageLoader.displayImage(String.valueOf(array.getJSONObject(0).getString("imgPath")==null ? "":array.getJSONObject(0).getString("imgPath")),
							holder1.img1, options);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A missing title shows as the text null, since it is joined with an empty string.
			holder1.bigTitle.setText(getItem(position).get("title")+"");
			break;
		case TYPE_2:
			
		    try {
		    	String uri1="";
				String uri2="";
				String uri3="";
				String uri4="";
				
				// Fills as many slots as there are entries, up to four: with 2 entries, uri3 and
				// uri4 stay "" and their images show the placeholder, which also replaces pictures
				// left by a recycled view. An empty array leaves all four empty.
				if(array.length()==1){
					uri1=String.valueOf(array.getJSONObject(0).getString("imgPath")==null ? "":array.getJSONObject(0).getString("imgPath"));
					
				}else if(array.length()==2){
					uri1=String.valueOf(array.getJSONObject(0).getString("imgPath")==null ? "":array.getJSONObject(0).getString("imgPath"));
					uri2=String.valueOf(array.getJSONObject(1).getString("imgPath")==null ? "":array.getJSONObject(1).getString("imgPath"));
				}else if(array.length()==3){
					uri1=String.valueOf(array.getJSONObject(0).getString("imgPath")==null ? "":array.getJSONObject(0).getString("imgPath"));
					uri2=String.valueOf(array.getJSONObject(1).getString("imgPath")==null ? "":array.getJSONObject(1).getString("imgPath"));
					uri3=String.valueOf(array.getJSONObject(2).getString("imgPath")==null ? "":array.getJSONObject(2).getString("imgPath"));
				}else if(array.length()>=4){
					uri1=String.valueOf(array.getJSONObject(0).getString("imgPath")==null ? "":array.getJSONObject(0).getString("imgPath"));
					uri2=String.valueOf(array.getJSONObject(1).getString("imgPath")==null ? "":array.getJSONObject(1).getString("imgPath"));
					uri3=String.valueOf(array.getJSONObject(2).getString("imgPath")==null ? "":array.getJSONObject(2).getString("imgPath"));
					uri4=String.valueOf(array.getJSONObject(3).getString("imgPath")==null ? "":array.getJSONObject(3).getString("imgPath"));
				}
				
				
				imageLoader.displayImage(uri1,
						holder2.img1, options);
				imageLoader.displayImage(
						uri2,
						holder2.img2, options);
				imageLoader.displayImage(
						uri3,
						holder2.img3, options);
				imageLoader.displayImage(
						uri4,
						holder2.img4, options);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder2.bigTitle.setText(getItem(position).get("title")+"");
			break;
		}
		return convertView;
	}

	/**
	 * Passes the five values as String extras with request code 1; missing values arrive as
	 * "null", and the cast requires the context to be an Activity.
	 */
	public void openNewNativeBrowser(String link,String review,String contentId,String title,String voteTopicId) {
		Intent i = new Intent();
		i.putExtra("url", link);
		i.putExtra("review", review);
		i.putExtra("contentId", contentId);
		i.putExtra("title", title);
		i.putExtra("voteTopicId", voteTopicId);
		i.setClass(context, NewNativeBrowserActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) this.context).startActivityForResult(i, 1);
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
	 * Each item is pushed to the front in turn, so [A, B, C] added to [X] gives [C, B, A, X].
	 */
	public void add2First(List<HashMap<String, Object>> newsList) {
		for (int i = 0; i < newsList.size(); i++) {
			news.addFirst(newsList.get(i));
		}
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

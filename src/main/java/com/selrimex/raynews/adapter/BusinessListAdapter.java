/*
 * Backs a ListView of businesses from a LinkedList of maps keyed by logo, name, busAreaName,
 * busTypeName and tel. Rows reuse recycled views and load logos through the shared ImageLoader
 * with memory and disk caching. Tapping any row opens BussinessEvaluateActivity. Callers change
 * the list with clear, add2First and add2Last; none of these calls notifyDataSetChanged, so the
 * caller must.
 */
package com.selrimex.raynews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.BussinessEvaluateActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 商家列表的datasetadapter; a row opens the evaluation screen.
 */
public class BusinessListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is the caller's own list, and getNews returns the same object, so edits through either
	 * one show on the next refresh.
	 */
	private LinkedList<HashMap<String, Object>> news;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public BusinessListAdapter(Context context, LinkedList<HashMap<String, Object>> news) {
		this.context = context;
		this.news = news;
		imageLoader = ImageLoader.getInstance();
		// Sets up the process-wide ImageLoader with the default configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// no_picture stands in while an image loads and for an empty URI; RGB_565 and in-sample
		// scaling cut bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_picture)
				.showStubImage(R.drawable.no_picture).cacheInMemory(true)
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.business_list_item, null);
			// The listener is attached only when a row is first inflated, so recycled rows keep
			// it. It ignores position, so every row opens the same screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, BussinessEvaluateActivity.class));
				}
			});
		}
		HashMap<String, Object> item = getItem(position);
		imageLoader.displayImage((String) item.get("logo"),
				(ImageView) convertView.findViewById(R.id.ivLogo), options);
		((TextView) convertView.findViewById(R.id.tvName)).setText((String) item.get("name"));
		((TextView) convertView.findViewById(R.id.tvArea)).setText(item.get("busAreaName") + " " + item.get("busTypeName"));
		((TextView) convertView.findViewById(R.id.tvTel)).setText((String) item.get("tel"));
		return convertView;
	}

	public void clear() {
		news.clear();
	}

	/**
	 * Puts the batch ahead of the old items in its own order: adding [A,B] to [X] gives [A,B,X].
	 */
	public void add2First(List<HashMap<String, Object>> newsList) {
		// Inserting each element at index i keeps the batch in its own order ahead of the old
		// items; in a LinkedList each insert walks to index i.
		for (int i = 0; i < newsList.size(); i++) {
			news.add(i, newsList.get(i));
		}
	}

	public void add2Last(List<HashMap<String, Object>> newsList) {
		news.addAll(newsList);
	}

	public List<HashMap<String, Object>> getNews() {
		return news;
	}
}

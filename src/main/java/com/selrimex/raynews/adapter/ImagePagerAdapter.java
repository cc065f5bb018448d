/*
 * Builds one TouchImageView page per URL, loads the picture into it through the shared
 * ImageLoader, and tells the ImageShowViewPager which page is current. Pages are created fresh in
 * instantiateItem and removed in destroyItem, so a page's key object and its view are the same
 * object.
 */
package com.selrimex.raynews.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selrimex.raynews.R;
import com.selrimex.raynews.view.imageshow.ImageShowViewPager;
import com.selrimex.raynews.view.imageshow.TouchImageView;

import java.util.ArrayList;

/**
 * Pages of zoomable pictures, one per URL, for ImageShowViewPager.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<String> urls;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImagePagerAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
		imageLoader = ImageLoader.getInstance();
		// Initialises the global loader only if no other code has done so already.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// no_picture stands in for an empty URI and for a failed load; images are cached in memory
		// and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_picture)
				.showImageOnFail(R.drawable.no_picture)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView imageView = new TouchImageView(context);
		container.addView(imageView);
		imageLoader.displayImage(urls.get(position), imageView, options);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Records the current page on the pager. The cast requires the container to be an
		// ImageShowViewPager; any other ViewGroup throws ClassCastException.
		super.setPrimaryItem(container, position, object);
		((ImageShowViewPager) container).mCurrentView = (TouchImageView) object;
	}
}

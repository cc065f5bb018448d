/*
 * Builds a vertical stack of text and image views from a list of maps, each giving a "type" and a
 * "value". Text entries become TextViews showing the value parsed as HTML. Image entries become a
 * placeholder ImageView at once, while a DownloadPicThread fetches the URL in the background. The
 * thread passes the loaded Drawable and its reduced size to the shared Handler, which puts them
 * into that ImageView on the handler's thread. Image sizes, text colour and text size come from
 * the styled attributes read in the constructor.
 */
package com.selrimex.dto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrimex.raynews.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** 
 * @目的 自定义文本类：可以根据传进来的文本内容显示文字（标签识别），以及图片。
 * */
public class ConstomTextView extends LinearLayout {
	/**
	 * 上下文
	 */
	private Context mContext;
	private LayoutParams params;
	private TypedArray mTypedArray;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the view and
	 * runs handleMessage there; the download threads reach the views only through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
			// 获取到传递图片的视图
			ImageView imageView = (ImageView) hashMap.get("imageView");
			// 重新为这个视图设置大小
			LayoutParams params = new LayoutParams(msg.arg1, msg.arg2);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			// The size from the thread replaces the placeholder size set in setText. When the
			// download failed, both values are 0, so the view shrinks to 0 by 0 and gets a null
			// drawable.
			imageView.setLayoutParams(params);

			Drawable drawable = (Drawable) hashMap.get("drawable");
			imageView.setImageDrawable(drawable);
		}
	};

	public ConstomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL); // 设置这个布局的排布是垂直排布，防止出现水平排布
		// setText reads these attributes by index: 0 image width, 1 image height, 2 text colour, 3
		// text size. Only views built from XML have them set; otherwise setText uses its defaults.
		mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.constomTextView);
	}

	public ConstomTextView(Context context) {
		this(context, null);
	}

	/**
	 * 设置显示文本，由一个化成一个ArrayList< HashMap>数组
	 */
	public void setText(ArrayList<HashMap<String, String>> datas) {
		for (HashMap<String, String> hashMap : datas) {
			// Each map must hold a "type" key, or this throws NullPointerException, and any type
			// other than "image" is shown as text. Each call adds views after those already
			// present rather than replacing them.
			if (hashMap.get("type").equals("image")) {
				int imagewidth = mTypedArray.getDimensionPixelOffset(R.styleable.constomTextView_ctv1_imageWidth, 100);
				int imageheight = mTypedArray.getDimensionPixelOffset(R.styleable.constomTextView_ctv2_imageHeight, 100);
				ImageView imageView = new ImageView(mContext);
				params = new LayoutParams(imagewidth, imageheight);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.logo_loading);// 设置的默认图片资源
				addView(imageView);
				// One new thread per image entry, with the entry's "value" used as the URL.
				new DownloadPicThread(imageView, hashMap.get("value")).start();
			} else {
				float textSize = mTypedArray.getDimension(R.styleable.constomTextView_ctv4_textSize, 16.0f);
				int textColor = mTypedArray.getColor(R.styleable.constomTextView_ctv3_textColor, Color.BLUE);
				TextView textView = new TextView(mContext);
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				textView.setLayoutParams(params);
				textView.setText(Html.fromHtml(hashMap.get("value")));// 为调整文本
				textView.setTextSize(textSize);
				textView.setTextColor(textColor);
				addView(textView);
			}
		}
	}

	// 下载图片的线程
	private class DownloadPicThread extends Thread {
		private String mUrl;
		private ImageView imageView;

		public DownloadPicThread(ImageView imageView, String url) {
			this.imageView = imageView;
			mUrl = url;
		}

		@Override
		public void run() {
			Drawable drawable = null;
			int newImgWidth = 0;
			int newImgHeight = 0;
			try {
				drawable = Drawable.createFromStream(new URL(mUrl)
						.openStream(), "image");
				// 为了合适的分辨图片，对图片的长宽进行缩放。
				newImgWidth = (drawable.getIntrinsicWidth()) / 3;
				// Integer division: a 600 by 450 image becomes 200 by 150 pixels.
				newImgHeight = (drawable.getIntrinsicHeight()) / 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Waits two seconds on this worker thread after the download, whether it succeeded or
			// not, before posting the result.
			SystemClock.sleep(2000);
			Message msg = handler.obtainMessage();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("imageView", imageView);
			hashMap.put("drawable", drawable);
			msg.obj = hashMap;
			msg.arg1 = newImgWidth;
			msg.arg2 = newImgHeight;
			handler.sendMessage(msg);
		}
	}
}

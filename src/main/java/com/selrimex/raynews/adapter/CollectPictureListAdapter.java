/*
 * Shows a user's collected picture sets as list rows and lets the user open or delete one. Each
 * row is a map from the shared list; getItemViewType alternates by position between a one-image
 * layout and a four-image layout, and getView fills that layout from the map's "pictures"
 * JSONArray and "title". A tap starts ImageShowActivity with the item's url, contentId, title and
 * review. A confirmed long press posts a signed delete request, removes the row locally straight
 * away and refreshes the third adapter and list view held by the hosting MyCollectActivity.
 */
package com.selrimex.raynews.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.ImageShowActivity;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.MyCollectActivity;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectPictureListAdapter extends BaseAdapter {

	/**
	 * Endpoint that deleteCollect posts to; it is built once per adapter instance.
	 */
	String collectDeleteUrl = CommonUtil.serverUrl("/rn/collect/delete");
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	private Context context;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * The constructor keeps the caller's list object rather than a copy, so removeNew and the add
	 * methods change the caller's list too, and changes the caller makes show up here.
	 */
	private LinkedList<HashMap<String, Object>> news;

	public CollectPictureListAdapter(Context context,
			LinkedList<HashMap<String, Object>> news) {

		this.context = context;
		this.news = news;

		// The shared ImageLoader is initialised with a default configuration on every
		// construction. The options show title_no_pic for an empty URI and while loading, cache in
		// memory and on disk, and decode as RGB_565.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.title_no_pic)
				.showStubImage(R.drawable.title_no_pic).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	public int getCount() {
		return news.size();
	}

	public HashMap<String, Object> getItem(int position) {
		return news.get(position);
	}

	/**
	 * The id is just the position, so every row after a removed one gets a new id once removeNew
	 * runs.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		// For any non-negative position the +2 leaves the parity unchanged. Position 4 gives 0, so
		// TYPE_1 (one image); position 5 gives 1, so TYPE_2 (four images). Rows therefore
		// alternate between the two layouts.
		int code = (position + 2) % 2;
		if (code == 0) {
			return TYPE_1;
		} else if (code == 1) {
			return TYPE_2;
		}

		return TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType returns. Those values are
		// 0 and 1, so ListView keeps two recycle pools.
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		System.out.println("getItemType(position)" + type);
		// A new row is inflated with the layout for its type, and its holder is stored as the tag.
		// A recycled convertView comes from the pool for the same type, so the cast to ViewHolder1
		// or ViewHolder2 below matches what was stored.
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
			case TYPE_3:

				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;

			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case TYPE_3:

				break;
			default:
				break;
			}

		}
		// The listener is reattached on every bind so that it captures this call's position. Each
		// of the four keys must be present and non-null, because toString is called on each value.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				System.out.println("进入详情...");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url", getItem(position).get("url").toString());
				bundle.putString("contentId",
						getItem(position).get("contentId").toString());
				bundle.putString("title", getItem(position).get("title")
						.toString());
				bundle.putString("review", getItem(position).get("review")
						.toString());
				intent.setClass(context, ImageShowActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		
		// Returning true consumes the long press, so the tap listener does not also fire. The
		// dialog cannot be dismissed with the back key, only with one of its two buttons.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				Dialog alertDialog = new AlertDialog.Builder(context).setMessage("删除收藏")
		                .setCancelable(false) // 设置不能通过返回键退出
		                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                    // 设置确认按钮
		                    public void onClick(DialogInterface dialog, int id) {
		                    	// The request is asynchronous, so the row is removed and the lists
		                    	// refreshed at once, whatever the server later answers. If
		                    	// deleteCollect finds no authId it only opens login, and the row
		                    	// is still removed here. The context must be a MyCollectActivity;
		                    	// its adapter and list view at index 2 are the ones refreshed.
		                    	deleteCollect(getItem(position).get("contentId").toString());
								//关闭删除不需要重新获取数据
		    					removeNew(position);
		    					((BaseAdapter) ((MyCollectActivity) context).getNlas()
		    							.get(2)).notifyDataSetChanged();
		    					((PullToRefreshListView) ((MyCollectActivity) context)
		    							.getPtrlvs().get(2)).onRefreshComplete();
		                    }
		                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                    // 设置取消按钮,关闭对话框
		                    public void onClick(DialogInterface dialog,
		                            int id) {
		                        dialog.cancel();
		                    }
		                }).create();
		        alertDialog.show();
				return true;
			}
		});
		
		// A missing "pictures" value becomes an empty array. getJSONObject(0) then throws, the
		// catch logs it, and the image view keeps whatever it showed before, while the title is
		// still set.
		JSONArray array = getItem(position).get("pictures") == null ? new JSONArray() : (JSONArray) getItem(position).get("pictures");
		switch (type) {
		case TYPE_1:
			try {
				imageLoader.displayImage(String.valueOf(
						array.getJSONObject(0).getString("imgPath") == null ? ""
								: array.getJSONObject(0).getString("imgPath")),
						holder1.img1, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder1.bigTitle.setText(String.valueOf(getItem(position).get(
					"title")));
			break;
		case TYPE_2:
			// The four slots are filled in order. With a two-element array, img1 and img2 load,
			// getJSONObject(2) throws, img3 and img4 are left untouched, and bigTitle is still set
			// because it comes after the catch.
			try {
				imageLoader.displayImage(String.valueOf(
						array.getJSONObject(0).getString("imgPath") == null ? ""
								: array.getJSONObject(0).getString("imgPath")),
						holder2.img1, options);

				imageLoader.displayImage(String.valueOf(
						array.getJSONObject(1).getString("imgPath") == null ? ""
								: array.getJSONObject(1).getString("imgPath")),
						holder2.img2, options);

				imageLoader.displayImage(String.valueOf(
						array.getJSONObject(2).getString("imgPath") == null ? ""
								: array.getJSONObject(2).getString("imgPath")),
						holder2.img3, options);

				imageLoader.displayImage(String.valueOf(
						array.getJSONObject(3).getString("imgPath") == null ? ""
								: array.getJSONObject(3).getString("imgPath")),
						holder2.img4, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder2.bigTitle.setText(String.valueOf(getItem(position).get(
					"title")));
			break;
		case TYPE_3:

			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Sends the delete for one collected picture set. It stops and opens LoginActivity when no
	 * auth id is stored. Otherwise it posts authId, colType 3 and colId to collectDeleteUrl.
	 */
	private void deleteCollect(String contentId) {
		System.out.println("------删除收藏 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String authId = getAuthId();
		if (StringUtils.isBlank(authId)) {
			needLogin();
			return;
		}
		params.put("authId", authId);
		// 收藏图集
		params.put("colType", 3);
		params.put("colId", contentId);
		// The Sign header is computed over the finished params, so any new parameter has to be put
		// before this line or it will not be covered by the signature.
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(collectDeleteUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// errcode 0 shows the server's errmsg as a toast. 1001 sends the user to
					// login. Any other code, and a body with no errcode (JSONException), only
					// logs.
					if (response.getInt("errcode") == 0) {
						Toast.makeText(context, response.getString("errmsg"),
								Toast.LENGTH_SHORT).show();

					} else if (response.getInt("errcode") == 1001) {// 需要重新登录
						needLogin();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void needLogin() {
		System.out.println("进入登录");
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}

	private String getAuthId() {
		return SettingUtility.getAuthId();
	}

	/**
	 * This only changes the list. Callers must call notifyDataSetChanged themselves, as the
	 * long-press handler does.
	 */
	public void removeNew(int position) {
		news.remove(position);
	}

	/**
	 * Appends every map as given; unlike add2First and add2Last it does not check "pictures".
	 */
	public void addNews(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hashMap : news) {
			this.news.add(hashMap);
		}
	}

	/**
	 * Keeps only maps whose "pictures" JSONArray is non-empty, and each map must hold a JSONArray
	 * there. Pushing each one to the front reverses the input: [a, b] ahead of [x] gives [b, a,
	 * x].
	 */
	public void add2First(List<HashMap<String, Object>> news) {
		for (int i = 0; i < news.size(); i++) {
			JSONArray pics = (JSONArray) news.get(i).get("pictures");
			if (pics.length() > 0) {
				this.news.addFirst(news.get(i));
			}
		}
	}

	/**
	 * Same filter as add2First, but it keeps the input order at the end: [x] plus [a, b] gives [x,
	 * a, b].
	 */
	public void add2Last(List<HashMap<String, Object>> news) {
		for (HashMap<String, Object> hashMap : news) {
			JSONArray pics = (JSONArray) hashMap.get("pictures");
			if (pics.length() > 0) {
				this.news.addLast(hashMap);
			}
		}
	}

	public List<HashMap<String, Object>> getNews() {
		return news;
	}

	/**
	 * Views of the one-image layout, kept in the row's tag so that rebinding skips findViewById.
	 */
	public class ViewHolder1 {
		ImageView img1;
		TextView bigTitle;
	}

	/**
	 * Views of the four-image layout, cached in the same way.
	 */
	public class ViewHolder2 {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		TextView bigTitle;
	}

}

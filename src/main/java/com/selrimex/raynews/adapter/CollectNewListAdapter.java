/*
 * Backs the list of saved news items at index 0 of MyCollectActivity, choosing between a
 * single-picture row and a three-picture row for each item. getView looks each item up in the
 * local content store, and stored items are drawn in gray as already read. A tap stores an
 * unstored item through setContent before opening the content screen. A long press asks for
 * confirmation, posts a signed delete request and removes the row at once, then refreshes the
 * activity's adapter and pull-to-refresh list at index 0. The list passed in is stored, not
 * copied, so the add and remove methods change the caller's list.
 */
package com.selrimex.raynews.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.activity.NativeBrowserActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.NewActivityUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.MyCollectActivity;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.bean.ContentItem;
import com.selrimex.raynews.bean.ContentManage;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectNewListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Row maps read by getView: contentId (numeric text), title, uri, content, review, topicId,
     * and an optional JSONArray under pictures, which getItemViewType casts directly.
     */
    private LinkedList<HashMap<String, Object>> news;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    /**
     * 删除收藏
     */
    String collectDeleteUrl = CommonUtil.serverUrl("/rn/collect/delete");

    public CollectNewListAdapter(Context context, LinkedList<HashMap<String, Object>> news) {
        this.context = context;
        this.news = news;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        // The placeholder is shown while loading and for empty URIs. RGB_565 uses two bytes per
        // pixel instead of four, and IN_SAMPLE_INT decoding scales images down by whole-number
        // factors, which keeps thumbnail bitmaps smaller.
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

    public long getItemId(int position) {
        return position;
    }

    /**
     * View type ids; BaseAdapter requires them to stay within 0 to getViewTypeCount() - 1.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;

    /**
     * Only an item with at least 3 pictures gets the three-image layout; no pictures, or 1 or 2,
     * fall back to TYPE_1. A non-null pictures value must be a JSONArray or the cast throws.
     */
    @Override
    public int getItemViewType(int position) {
        Object pic = getItem(position).get("pictures");
        if (pic == null) return TYPE_1;
        JSONArray array = (JSONArray) pic;
        if (array != null && array.length() >= 3) {
            return TYPE_2;
        }
        return TYPE_1;
    }

    /**
     * Two types make ListView recycle a view only for a row of the same type, so the tag casts in
     * getView meet the holder class they expect.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;
        // Only the holder matching this type gets set; the other stays null.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.main_news_item_list, parent, false);
                    holder = new ViewHolder();
                    holder.ivPreview = (ImageView) convertView.findViewById(R.id.ivPreview);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                    holder.tvReview = (TextView) convertView.findViewById(R.id.tvReview);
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
            switch (type) {
                case TYPE_1:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }
        // A non-null result means the item is already in the local store under type "1", which
        // marks it read for the colors below. It is looked up once per bind and captured by the
        // click handler.
        final ContentItem content = ContentManage.getManage(
                AppApplication.getApp().getSQLHelper()).getContent((String) getItem(position).get("contentId"), "1");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("进入详情...");
                // Grays the tapped row at once. Exceptions from these lookups or casts are
                // swallowed, so the item still opens.
                try {
                    ((TextView) (view.findViewById(R.id.tvTitle))).setTextColor(Color.GRAY);
                    ((TextView) (view.findViewById(R.id.tvContent))).setTextColor(Color.LTGRAY);
                } catch (Exception e) {
                }
                // An item opened before it is stored gets saved through setContent, so later binds
                // find it and draw it gray.
                if (content == null) {
                    ContentItem item = new ContentItem();
                    setContent(item, getItem(position));
                    Boolean added = ContentManage.getManage(AppApplication.getApp().getSQLHelper()).addContent(item);
                    System.out.println(added);
                }
                NewActivityUtil.goContentActivity(context, getItem(position));
            }
        });
        // 绑定一个长按事件
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                Dialog alertDialog = new AlertDialog.Builder(context).
                        setMessage("删除收藏").
                        setCancelable(false).
                        setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // contentId is sent as colId. The row is removed locally
                                        // without waiting for the server, and the casts below
                                        // require context to be MyCollectActivity.
                                        deleteCollect(getItem(position).get("contentId").toString());
                                        removeNew(position);
                                        ((BaseAdapter) ((MyCollectActivity) context).getNlas().get(0)).notifyDataSetChanged();
                                        ((PullToRefreshListView) ((MyCollectActivity) context).getPtrlvs().get(0)).onRefreshComplete();
                                    }
                                }).
                        setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).create();
                alertDialog.show();
                return true;
            }
        });
        switch (type) {
            case TYPE_1:
                // String.valueOf turns a missing value into the text "null", hence the explicit
                // "null" checks. With no uri the preview is hidden with GONE, and a missing
                // content becomes an empty string.
                String uri = String.valueOf(getItem(position).get("uri"));
                String contentText = String.valueOf(getItem(position).get("content"));
                if (StringUtils.isBlank(contentText) || "null".equals(contentText)) {
                    contentText = "";
                }
                if (!StringUtils.isBlank(uri) && !"null".equals(uri)) {
                    holder.ivPreview.setVisibility(View.VISIBLE);
                } else {
                    holder.ivPreview.setVisibility(View.GONE);
                }
                // A null uri is passed as an empty string, so the loader shows the title_no_pic
                // placeholder.
                imageLoader.displayImage(String.valueOf(getItem(position).get("uri") == null ? "" : getItem(position).get("uri")), holder.ivPreview,
                        options);
                holder.tvTitle.setText(String.valueOf(getItem(position).get("title") == null ? "" : getItem(position).get("title")));
                // Colors are set in both branches because a recycled view may still carry another
                // row's read state.
                if (content != null) {
                    holder.tvTitle.setTextColor(Color.GRAY);
                    holder.tvContent.setTextColor(Color.LTGRAY);
                } else {
                    holder.tvTitle.setTextColor(Color.parseColor("#323232"));
                    holder.tvContent.setTextColor(Color.parseColor("#888888"));
                }

                holder.tvContent.setText(contentText);
                // A topic item shows a fixed label in white on red. Otherwise the review count is
                // shown with a suffix on a transparent background, which clears any topic styling
                // left on a recycled view.
                String topicId = String.valueOf(getItem(position).get("topicId"));
                if(StringUtils.isNotBlank(topicId)&&!"null".equals(topicId)){
                    holder.tvReview.setVisibility(View.VISIBLE);
                    holder.tvReview.setText("专题");
                    holder.tvReview.setTextColor(Color.WHITE);
                    holder.tvReview.setBackgroundColor(Color.parseColor("#A61817"));
                }else{
                    if (getItem(position).get("review") == null
                            || getItem(position).get("review").toString().equals("0")) {
                        // INVISIBLE, unlike GONE, keeps the label's space in the layout.
                        holder.tvReview.setVisibility(View.INVISIBLE);
                    } else {
                        holder.tvReview.setVisibility(View.VISIBLE);
                    }
                    holder.tvReview.setText(String.valueOf(getItem(position).get("review") == null ? "" : getItem(position).get("review"))+"跟帖");
                    holder.tvReview.setTextColor(Color.parseColor("#666666"));
                    holder.tvReview.setBackgroundColor(Color.TRANSPARENT);
                }
                break;
            case TYPE_2:
                System.out.println("getItemType(position)" + type);
                Object pics = getItem(position).get("pictures");
                // Non-null here, because TYPE_2 is only chosen when pictures holds at least 3
                // entries.
                JSONArray array = null;
                if (pics != null) {
                    array = (JSONArray) pics;
                }
                try {
                    // Each of the first three entries must have imgPath. A missing one throws
                    // JSONException, and the images after it are not requested for this bind.
                    imageLoader.displayImage(String.valueOf(array.getJSONObject(0).getString("imgPath") == null ? "" : array.getJSONObject(0).getString("imgPath")), holder2.img1,
                            options);
                    imageLoader.displayImage(String.valueOf(array.getJSONObject(1).getString("imgPath") == null ? "" : array.getJSONObject(1).getString("imgPath")), holder2.img2,
                            options);
                    imageLoader.displayImage(String.valueOf(array.getJSONObject(2).getString("imgPath") == null ? "" : array.getJSONObject(2).getString("imgPath")), holder2.img3,
                            options);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (content != null) {
                    holder2.tvTitle.setTextColor(Color.GRAY);
                } else {
                    holder2.tvTitle.setTextColor(Color.parseColor("#323232"));
                }
                holder2.tvTitle.setText(String.valueOf(getItem(position).get("title") == null ? "" : getItem(position).get("title")));
                // This layout has no topic label, so it shows only the review count, hidden when
                // the count is null or "0".
                holder2.tvReview.setText(String.valueOf(getItem(position).get("review") == null ? "" : getItem(position).get("review"))+"跟帖");
                if (getItem(position).get("review") == null
                        || getItem(position).get("review")
                        .toString().equals("0")) {
                    holder2.tvReview.setVisibility(View.INVISIBLE);
                } else {
                    holder2.tvReview.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Same signed delete request as for comments, but with colType 1. A blank authId opens login
     * instead of posting.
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
        params.put("colType", 1);
        params.put("colId", contentId);
        // Sign covers the finished parameter set, so it is added after all puts.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(collectDeleteUrl,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // errcode 0 shows the server's errmsg as a toast, 1001 opens login,
                            // and other codes are ignored. A body without errcode throws
                            // JSONException, which is only printed.
                            if (response.getInt("errcode") == 0) {
                                Toast.makeText(context, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                            } else if (response.getInt("errcode") == 1001) {
                                needLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    private void needLogin() {
        System.out.println("进入登录");
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        this.context.startActivity(intent);
    }

    private String getAuthId() {
        return SettingUtility.getAuthId();
    }

    /**
     * Opens NativeBrowserActivity with the uri under the href extra and request code 1. The cast
     * means context must be an Activity.
     */
    public void openNativeBrowser(String uri) {
        Intent intent = new Intent();
        intent.putExtra("href", uri);
        intent.setClass(this.context, NativeBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Activity) this.context).startActivityForResult(intent, 1);
    }

    private List<ContentItem> contents = new ArrayList<ContentItem>();

    /**
     * Copies a row map into a ContentItem marked type "1", selected and viewed, matching the "1"
     * key getView uses for lookups. contentId must be numeric text, and review, when present, must
     * print as an integer, or Integer.valueOf throws NumberFormatException; a missing review is
     * stored as 0.
     */
    private void setContent(ContentItem item, HashMap<String, Object> hashMap) {
        item.setContentId(Integer.valueOf((String) hashMap.get("contentId")));
        item.setName((String) hashMap.get("title"));
        item.setImg((String) hashMap.get("uri"));
        item.setType("1");
        item.setPriority(1);
        item.setSelected(1);
        item.setView(Integer.valueOf(String.valueOf(hashMap.get("review") == null ? 0 : hashMap.get("review"))));
        item.setViewed(1);
        item.setDescription((String) hashMap.get("content"));
    }

    /**
     * Removes by index from the shared list; callers notify the adapter afterwards.
     */
    public void removeNew(int position) {
        news.remove(position);
    }

    public void addNews(List<HashMap<String, Object>> newsList) {
        for (HashMap<String, Object> hm : newsList) {
            news.add(hm);
        }
    }

    /**
     * Each element is pushed to the front in turn, reversing the batch: adding [a, b, c] to [x]
     * gives [c, b, a, x].
     */
    public void add2First(List<HashMap<String, Object>> newsList) {
        for (int i = 0; i < newsList.size(); i++) {
            news.addFirst(newsList.get(i));
        }
    }

    /**
     * Appends in the given order, as addNews does.
     */
    public void add2Last(List<HashMap<String, Object>> newsList) {
        for (HashMap<String, Object> hm : newsList) {
            news.addLast(hm);
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<HashMap<String, Object>> getNews() {
        return news;
    }

    /**
     * Holder for the single-picture layout, stored as the row view's tag.
     */
    public class ViewHolder {
        ImageView ivPreview;// 新闻图标
        TextView tvTitle;// 新闻标题
        TextView tvContent;// 新闻简介
        TextView tvReview;// 跟帖数量
    }

    /**
     * Holder for the three-picture layout; it has no content text view.
     */
    public class ViewHolder2 {
        ImageView img1;
        ImageView img2;
        ImageView img3;
        TextView tvTitle;
        TextView tvReview;
    }
}

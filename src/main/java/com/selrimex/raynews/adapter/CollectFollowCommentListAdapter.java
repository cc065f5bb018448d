/*
 * Backs the list of saved follow-up comments at index 1 of MyCollectActivity. getView reads each
 * row from a HashMap, and the row's "follows" JSON array becomes a chain of nested reply views
 * built by setValue2followcommentview. A long press asks for confirmation, then deleteCollect
 * posts a signed delete request. At the same moment the row is removed from the shared list, and
 * the activity's adapter and pull-to-refresh list at index 1 are refreshed. The list passed in is
 * stored, not copied, so addNews, add2First, add2Last, removeNew and getNews all act on the
 * caller's list.
 */
package com.selrimex.raynews.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.copyliu.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.common.util.DateUtil;
import com.selrimex.raynews.R;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.MyCollectActivity;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectFollowCommentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows shown by this adapter. getView casts each value, so every map must hold Strings for
     * commentId, followcontent, publishman, publishdate, an optional userImg and follows (JSON
     * array text), plus a JSONObject or null under content.
     */
    private LinkedList<HashMap<String, Object>> news;
    /**
     * 删除收藏
     */
    String collectDeleteUrl = CommonUtil.serverUrl("/rn/collect/delete");
    private ImageLoader imageLoader = null;

    /**
     * The placeholder drawable is shown both while loading and when the URI is null or empty.
     * Images are cached in memory and on disc and drawn with rounded corners.
     */
    private DisplayImageOptions options = null;

    public CollectFollowCommentListAdapter(Context context, LinkedList<HashMap<String, Object>> news) {
        this.context = context;
        this.news = news;
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.baby)
                .showStubImage(R.drawable.baby)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(0xFF000000, 10))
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
     * Binds one saved comment row, reusing the holder kept as the view's tag when ListView hands
     * back a recycled view. Listeners are set again on every call so they capture the current
     * position.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.followcomment_item_inpull2refresh, null);
            holder = new ViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.id_fc_a_content);
            holder.followmeminfo = (TextView) convertView.findViewById(R.id.id_fc_a_followmeminfo);
            holder.followmem_time = (TextView) convertView.findViewById(R.id.id_fc_a_followcommontime);
            holder.comment_id = (TextView) convertView.findViewById(R.id.id_fc_a_followid);
            holder.followmem_icon = (ImageView) convertView.findViewById(R.id.userImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 绑定一个长按事件
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Confirming removes the row locally at once, without waiting for the server's
                // answer. It then refreshes MyCollectActivity's adapter and pull-to-refresh list
                // at index 1, so context must be that activity or the casts throw
                // ClassCastException.
                Dialog alertDialog = new AlertDialog.Builder(context).
                        setMessage("删除收藏").
                        setCancelable(false).
                        setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // commentId is sent as colId. removeNew shifts later rows
                                        // up, and the notify call below rebinds them with their
                                        // new positions.
                                        deleteCollect(getItem(position).get("commentId").toString());
                                        removeNew(position);
                                        ((BaseAdapter) ((MyCollectActivity) context).getNlas().get(1)).notifyDataSetChanged();
                                        ((PullToRefreshListView) ((MyCollectActivity) context).getPtrlvs().get(1)).onRefreshComplete();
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
        holder.comment_id.setText((String) getItem(position).get("commentId"));
        holder.tvContent.setText((String) getItem(position).get("followcontent"));
        holder.followmeminfo.setText((String) getItem(position).get("publishman"));
        holder.followmem_time.setText((String) getItem(position).get("publishdate"));
        holder.Content = (JSONObject) getItem(position).get("content");
        // A missing userImg passes null, which makes the loader show the empty-URI placeholder
        // rather than leave a previous row's picture.
        if (getItem(position).get("userImg") != null) {
            imageLoader.displayImage((String) getItem(position).get("userImg"), holder.followmem_icon, options);
        } else {
            imageLoader.displayImage(null, holder.followmem_icon, options);
        }
        LinearLayout layoutview = (LinearLayout) convertView.findViewById(R.id.ref_followcomment_view);
        // A recycled view still holds the nested reply views of the row it showed before, so the
        // container is emptied before rebuilding.
        layoutview.removeAllViews();
        String followsStr = (String) getItem(position).get("follows");
        try {
            // A follows value that is not valid JSON array text ends in the outer catch, and the
            // row shows no replies.
            JSONArray follows = new JSONArray(followsStr);
            if (follows != null && follows.length() > 0) {
                View sub_follow_ref_view = LayoutInflater
                        .from(context)
                        .inflate(
                                R.layout.myfollowcomment_item_ref_inpull2refresh,
                                null);
                // Only the first reply view is added here; the rest are nested inside it by the
                // recursive call.
                layoutview.addView(sub_follow_ref_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                try {
                    setValue2followcommentview(sub_follow_ref_view, follows, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return convertView;
    }

    /**
     * Signed POST asking the server to delete one saved item of colType 2. Without a stored authId
     * it opens the login screen and sends nothing, though the dialog handler still removes the row
     * locally.
     */
    private void deleteCollect(String commentId) {
        System.out.println("------删除收藏 ------");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String authId = getAuthId();
        if (StringUtils.isBlank(authId)) {
            needLogin();
            return;
        }
        params.put("authId", authId);
        params.put("colType", 2);
        params.put("colId", commentId);
        // The signature is computed over the parameters, so it must be added after every put.
        client.addHeader("Sign", CommonUtil.Sign(params));
        client.post(collectDeleteUrl,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // errcode 0 shows the server's errmsg and 1001 sends the user to log
                            // in. Any other code is ignored, and a body without errcode throws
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
                        // Network or HTTP failures get only the base handler's behaviour; by then
                        // the row has already left the list.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    /**
     * Starts LoginActivity from the adapter's context. It is called when no authId exists and when
     * the server answers 1001.
     */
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
     * Fills one nested reply view from arr[index]. If more entries follow, it inflates another
     * view inside this one's ref_followcomment_view container and recurses, so nesting depth
     * equals the array length. Example: with 3 entries, the view for index 0 holds index 1, which
     * holds index 2; at index 2 the check 3 > 3 fails and recursion stops.
     */
    private void setValue2followcommentview(View follow_ref_view, JSONArray arr, int index) throws JSONException {
        if (arr.length() <= index) {
            return;
        } else {
            TextView view = (TextView) follow_ref_view.findViewById(R.id.id_fc_a_followid);
            TextView reftvContent = (TextView) follow_ref_view.findViewById(R.id.id_fc_a_content);
            TextView reffollowmeminfo = (TextView) follow_ref_view.findViewById(R.id.id_fc_a_followmeminfo);
            TextView reffollowmem_time = (TextView) follow_ref_view.findViewById(R.id.id_fc_a_followcommontime);
            // Each entry needs text, commentUserName and createTime, a long passed to
            // formatTimeAgo. A missing key throws JSONException to getView, leaving earlier
            // entries filled and later ones absent.
            JSONObject map = arr.getJSONObject(index);
            reftvContent.setText(map.getString("text"));
            reffollowmeminfo.setText(map.getString("commentUserName"));
            long begin = map.getLong("createTime");
            reffollowmem_time.setText(DateUtil.formatTimeAgo(begin));
            if (arr.length() > index + 1) {
                View sub_follow_ref_view = LayoutInflater.from(context).inflate(R.layout.myfollowcomment_item_ref_inpull2refresh, null);
                LinearLayout layoutview = (LinearLayout) follow_ref_view.findViewById(R.id.ref_followcomment_view);
                layoutview.addView(sub_follow_ref_view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                setValue2followcommentview(sub_follow_ref_view, arr, index + 1);
            }
        }
    }

    /**
     * Removes by index from the shared list; the caller must notify the adapter afterwards.
     */
    public void removeNew(int position) {
        news.remove(position);
    }

    public void addNews(LinkedList<HashMap<String, Object>> newsList) {
        for (HashMap<String, Object> hm : newsList) {
            news.add(hm);
        }
    }

    /**
     * Each item goes to the front in turn, so the batch ends up reversed: adding [a, b, c] to [x]
     * gives [c, b, a, x].
     */
    public void add2First(List<HashMap<String, Object>> newsList) {
        for (int i = 0; i < newsList.size(); i++) {
            news.addFirst(newsList.get(i));
        }
    }

    /**
     * Appends in order, giving the same result as addNews.
     */
    public void add2Last(List<HashMap<String, Object>> newsList) {
        for (HashMap<String, Object> hm : newsList) {
            news.addLast(hm);
        }
    }

    /**
     * Returns the live list itself, so changes made through it appear on the next
     * notifyDataSetChanged.
     */
    public List<HashMap<String, Object>> getNews() {
        return news;
    }

    /**
     * Cached child views of one row, stored as the row view's tag. Content keeps the row's content
     * JSONObject.
     */
    public static class ViewHolder {
        ImageView ivPreview;// 新闻图标
        TextView tvTitle;// 新闻标题
        TextView tvContent;// 新闻简介
        TextView comment_id;// 评论ID
        TextView followmem_time;// 跟帖时间
        TextView followmeminfo;// 跟帖会员
        ImageView followmem_icon;
        View follow_ref_view;
        public JSONObject Content;
    }
}

/*
 * Robolectric tests that drive the collections, my-comments and search screens against the stub
 * backend. Each test seeds data with signed posts (comment, then collect/create), logs in, starts
 * a screen and runs the main looper through waitUntil or waitShown until the expected text
 * appears. Rows are found by walking the view tree for visible TextViews (shown, row), then
 * tapped, long-pressed or rebound. The intent a tap starts is checked for its screen class and its
 * contentId extra. Texts carry a System.nanoTime suffix, so each one picks out this test's own
 * comment among any others on the same article.
 */
package com.selrimex.raynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.backend.StubBackend;
import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.raynews.activities.ImageShowActivity;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.MyCollectActivity;
import com.selrimex.raynews.activities.MyFollowCommentListActivity;
import com.selrimex.raynews.activities.SearchNewActivity;
import com.selrimex.raynews.adapter.CollectFollowCommentListAdapter;
import com.selrimex.raynews.adapter.NewSearchListAdapter;
import com.selrimex.raynews.support.settinghelper.SettingUtility;

public class CollectionsTest extends BackendTest {

    /** Posts a comment (a reply when parent is given) and returns its id. */
    private static String comment(String auth, String contentId, String parent, String text) throws Exception {
        // commentType is 1 for a top-level comment with an empty commentId, and 2 for a reply
        // naming its parent; an errcode other than 0 fails the test here rather than later on a
        // screen.
        assertEquals(0, post("/rn/comment/create", "authId", auth, "entityId", contentId, "entityType", "1",
                "commentType", parent == null ? "1" : "2", "commentId", parent == null ? "" : parent, "text", text)
                .getInt("errcode"));
        // The id is read back as the first of the author's comments on a one-item page. It is the
        // new comment only when the backend lists the newest first.
        return post("/rn/comment/getMyComments", "authId", auth, "pageSize", "1").getJSONArray("comments")
                .getJSONObject(0).getString("commentId");
    }

    /** The texts of the shown TextViews under v, one a line. */
    private static String shown(View v) {
        StringBuilder s = new StringBuilder();
        // isShown also requires every ancestor to be visible, so text inside a hidden tab or a
        // collapsed row is left out.
        if (v instanceof TextView && v.isShown()) {
            s.append(((TextView) v).getText()).append('\n');
        }
        // The instanceof check in the loop condition makes plain views skip the loop, so the walk
        // is depth-first over the whole subtree.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static String screen(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    private static View row(Activity a, String text) {
        return row(a.getWindow().getDecorView(), text);
    }

    /** The list row under v that shows the text. */
    private static View row(View v, String text) {
        // A view counts as a row only when its direct parent is a ListView. The first match in
        // depth-first order wins, and null comes back when nothing matches, so a caller that
        // clicks the result throws NullPointerException.
        if (v.getParent() instanceof ListView && v.isShown() && shown(v).contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Starts the screen with the Intent its caller sends (no extras). */
    private static Activity start(Class<? extends Activity> screen) {
        // This overload takes the place of BackendTest's start for these tests and sends an Intent
        // with only the component set.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void waitStarted(Activity a, Class<?> screen) {
        waitUntil(() -> {
            // getNextStartedActivity removes the intent from the shadow's queue. An intent for a
            // different screen is therefore dropped on one poll, and the next poll looks at the
            // following one.
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
    }

    private static void waitShown(Activity a, String text) {
        waitUntil(() -> screen(a).contains(text));
    }

    /** Taps the row showing the text and returns the screen it started. */
    private static Intent tap(Activity a, String text) {
        row(a, text).performClick();
        // This is null when the click started nothing, and assertOpens then fails with
        // NullPointerException.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Intent next, Class<?> screen, String contentId) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(contentId, next.getStringExtra("contentId"));
    }

    /** Long-presses the row showing the text (the press taken, so no tap follows) and confirms "删除收藏". */
    private static void delete(Activity a, String text) {
        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(row(a, text).performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除收藏", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myCollectionsListOpenAndDelete() throws Exception {
        logIn();
        String text = "收藏测试跟帖" + System.nanoTime();
        String commentId = comment(AUTH_ID, "106", null, text);
        // colType 1, 2 and 3 hold a news item, a comment and a picture; they are shown in the
        // first tab, tvTag2 and tvTag3 in that order.
        post("/rn/collect/create", "authId", AUTH_ID, "colType", "1", "colId", "109");
        post("/rn/collect/create", "authId", AUTH_ID, "colType", "2", "colId", commentId);
        post("/rn/collect/create", "authId", AUTH_ID, "colType", "3", "colId", "303");
        Activity a = start(MyCollectActivity.class);

        // The first tab, news collections, loads as the screen starts.
        waitShown(a, "新一批保障房开始接受申请");
        assertOpens(tap(a, "新一批保障房开始接受申请"), NewDetailsActivity.class, "109");
        a.findViewById(R.id.tvTag2).performClick();
        waitShown(a, text);
        assertOpens(tap(a, text), NewDetailsActivity.class, "106");
        a.findViewById(R.id.tvTag3).performClick();
        waitShown(a, "城市天际线");
        assertOpens(tap(a, "城市天际线"), ImageShowActivity.class, "303");

        // The deletion is checked both on screen and on the backend, so a row removed only from
        // the adapter would fail the test.
        delete(a, "城市天际线");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen(a).contains("城市天际线"));
        assertFalse(post("/rn/collect/getNewCollects", "authId", AUTH_ID, "colType", "3").toString().contains("城市天际线"));

        a.findViewById(R.id.tvTag2).performClick();
        delete(a, text);
        // The latest toast already reads 删除成功 from the first deletion, so waiting on it would pass
        // at once; the backend is polled instead.
        waitUntil(() -> !post("/rn/collect/getTieCollects", "authId", AUTH_ID, "colType", "2").toString().contains(text));
        assertFalse(screen(a).contains(text));
    }

    @Test
    public void aCollectedCommentWithoutAvatarShowsThePlaceholder() throws Exception {
        String with = "有头像" + System.nanoTime(), without = "无头像" + System.nanoTime();
        // The comment is created first, and its id is then collected by user 1.
        post("/rn/collect/create", "authId", AUTH_ID, "colType", "2", "colId", comment(AUTH_ID, "106", null, with));
        // seed user 3 has no picture
        post("/rn/collect/create", "authId", AUTH_ID, "colType", "2", "colId",
                comment("5d6e7f8091a2b3c4d5e6f708192a3b4c", "106", null, without));
        // Logging in comes after seeding because the posts pass authId explicitly.
        logIn();
        MyCollectActivity a = (MyCollectActivity) start(MyCollectActivity.class);
        a.findViewById(R.id.tvTag2).performClick();
        waitShown(a, without);
        View row = row(a, with);
        ImageView avatar = (ImageView) row.findViewById(R.id.userImg);
        // The wait ends once the row for the commenter with a picture shows a drawable other than
        // the baby placeholder, meaning the picture has loaded.
        waitUntil(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.baby);
        // Index 1 is the adapter behind the second tab, which holds collected comments.
        CollectFollowCommentListAdapter adapter = (CollectFollowCommentListAdapter) a.getNlas().get(1);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (without.equals(adapter.getItem(i).get("followcontent"))) {
                // The row view that already shows a loaded picture is passed as convertView for
                // the comment without a picture. The assertion below then requires getView to
                // reset it to the placeholder instead of keeping the old picture.
                adapter.getView(i, row, (ListView) row.getParent());
            }
        }
        assertEquals(R.drawable.baby, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteWithLapsedLoginOpensLogin() throws Exception {
        logIn();
        post("/rn/collect/create", "authId", AUTH_ID, "colType", "1", "colId", "110");
        Activity a = start(MyCollectActivity.class);
        waitShown(a, "公交线路调整 12条线路优化");
        // The auth id goes stale only after the list has loaded, so it is the delete request that
        // meets the lapsed login.
        SettingUtility.setAuthId("lapsed");
        delete(a, "公交线路调整 12条线路优化");
        waitStarted(a, LoginActivity.class);
    }

    @Test
    public void aFailedCollectionsLoadHidesItsProgress() {
        logIn();
        // Only the next request to this path fails, so the screen's first load of news collections
        // is the one that errs.
        StubBackend.failNext("/rn/collect/getNewCollects");
        MyCollectActivity a = (MyCollectActivity) start(MyCollectActivity.class);
        // The progress view sits beside the first tab's list, under the same parent.
        View progress = ((View) a.getPtrlvs().get(0).getParent()).findViewById(R.id.progress);
        waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void myCommentsAndRepliesToThem() throws Exception {
        String mine = "我的跟帖" + System.nanoTime(), reply = "阿芳的回复" + System.nanoTime();
        // The inner call posts user 1's comment, and its id becomes the parent of user 2's reply.
        comment(USER2, "107", comment(AUTH_ID, "107", null, mine), reply);
        logIn();
        Activity a = start(MyFollowCommentListActivity.class);
        waitShown(a, mine);
        // A row shows the article title along with the comment text.
        assertTrue(shown(row(a, mine)).contains("本周末气温回升 最高28度"));
        assertOpens(tap(a, mine), NewDetailsActivity.class, "107");
        a.findViewById(R.id.tvTag2).performClick();
        waitShown(a, reply);
        String r = shown(row(a, reply));
        // The row text is the failure message, so a mismatch shows what the row held.
        assertTrue(r, r.contains("阿芳") && r.contains(mine));
        assertOpens(tap(a, reply), NewDetailsActivity.class, "107");
    }

    @Test
    public void replyToAReplyFromTheSecondTabShowsInMyComments() throws Exception {
        String mine = "我的跟帖" + System.nanoTime(), reply = "阿芳的回复" + System.nanoTime();
        comment(USER2, "108", comment(AUTH_ID, "108", null, mine), reply);
        logIn();
        MyFollowCommentListActivity a = (MyFollowCommentListActivity) start(MyFollowCommentListActivity.class);
        a.findViewById(R.id.tvTag2).performClick();
        waitShown(a, reply);
        // The reply button on the row opens the comment box checked on the next line.
        row(a, reply).findViewById(R.id.id_fc_a_reply).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_layo_comment).getVisibility());
        String answer = "我的回复" + System.nanoTime();
        ((TextView) a.findViewById(R.id.followcomment_id_content)).setText(answer);
        // The send handler is called directly with a null view, as the send button's click would
        // call it.
        a.replyFollowComment(null);
        waitUntil(() -> "跟帖成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.id_layo_comment).getVisibility());
        waitShown(a, answer); // reloaded into the first tab, 我的跟帖
        assertTrue(shown(row(a, answer)).contains(reply));
    }

    /** Taps the row the list builds for the comment, laid out or not, and returns the screen it started. */
    private static Intent tapPulled(Activity a, PullToRefreshListView list, String text) {
        // Each row is built through the adapter with a null convertView, so rows outside the
        // laid-out part of the list can be found too. Every matching row is clicked, not just the
        // first.
        ListView lv = list.getRefreshableView();
        for (int i = 0; i < lv.getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView comment = (TextView) v.findViewById(R.id.id_fc_a_content);
            if (comment != null && text.contentEquals(comment.getText())) {
                v.performClick();
            }
        }
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void myCommentsFromPullsOpenTheirArticle() throws Exception {
        String oldest = "最早的跟帖" + System.nanoTime(), newest = "最新的跟帖" + System.nanoTime();
        // Ten newer comments follow the oldest one, which is then reached by pulling up. The
        // newest is posted after the screen loads and is reached by pulling down.
        comment(AUTH_ID, "106", null, oldest);
        for (int i = 0; i < 10; i++) {
            comment(AUTH_ID, "101", null, "翻页跟帖" + i);
        }
        logIn();
        Activity a = start(MyFollowCommentListActivity.class);
        waitShown(a, "翻页跟帖9");
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.ptrlvfollow);
        pull(list, true);
        assertOpens(tapPulled(a, list, oldest), NewDetailsActivity.class, "106");
        comment(AUTH_ID, "107", null, newest);
        pull(list, false);
        assertOpens(tapPulled(a, list, newest), NewDetailsActivity.class, "107");
    }

    @Test
    public void myCommentsLoggedOutOpensLogin() {
        waitStarted(start(MyFollowCommentListActivity.class), LoginActivity.class);
    }

    private static void search(Activity a, String key) {
        EditText box = (EditText) a.findViewById(R.id.searchKey);
        // The search box is given focus, as it has while a user types, before the search button is
        // pressed.
        shadowOf(a).setCurrentFocus(box);
        box.setText(key);
        a.findViewById(R.id.searchBtn).performClick();
        // Hiding the progress view marks the end of a search load.
        waitUntil(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    /** The contentIds of the result rows, top to bottom. */
    private static List<Object> results(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.ptrlvHeadLineNews)).getRefreshableView();
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header and footer positions hold no Map and are skipped.
            if (list.getItemAtPosition(i) instanceof Map) {
                ids.add(((Map<?, ?>) list.getItemAtPosition(i)).get("contentId"));
            }
        }
        return ids;
    }

    @Test
    public void searchFindsItemsByTitleWord() {
        Activity a = start(SearchNewActivity.class);
        search(a, "公布");
        // Two titles contain 公布, and 171 is listed before 112.
        assertEquals(Arrays.asList("171", "112"), results(a));
        assertTrue(screen(a).contains("中小学招生政策公布"));
        assertOpens(tap(a, "轻轨站点规划公布"), NewDetailsActivity.class, "171");
        search(a, "火星");
        // A search with no hits clears the earlier results instead of keeping them.
        assertEquals(Arrays.asList(), results(a));
        assertFalse(screen(a).contains("轻轨站点规划公布"));
    }

    /** A pull as the library ends one: the list refreshing, then the screen's listener called. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView list, boolean up) throws Exception {
        // The library keeps the two-way listener in a private field, so reflection is used to
        // reach the screen's listener.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        OnRefreshListener2<ListView> l = (OnRefreshListener2<ListView>) f.get(list);
        // The false argument puts the list into its refreshing state without a scroll animation,
        // as a finished pull gesture leaves it.
        list.setRefreshing(false);
        if (up) {
            l.onPullUpToRefresh(list);
        } else {
            l.onPullDownToRefresh(list);
        }
        // The wait ends when the screen calls onRefreshComplete after its load.
        waitUntil(() -> !list.isRefreshing());
    }

    @Test
    public void searchPagesBothWays() throws Exception {
        Activity a = start(SearchNewActivity.class);
        search(a, "市");
        List<Object> first = results(a);
        // The first page holds ten results.
        assertEquals(Arrays.asList("801", "312", "303", "174", "161", "151", "131", "111", "108", "107"), first);
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.ptrlvHeadLineNews);
        // The focus is cleared before pulling, so no text box is focused during the page load.
        shadowOf(a).setCurrentFocus(null);
        pull(list, true);
        List<Object> all = new ArrayList<>(first);
        // Pulling up appends the remaining four matches after the first ten.
        all.addAll(Arrays.asList("106", "103", "102", "101"));
        assertEquals(all, results(a));
        // a row that hid its zero count, reused for the topic item, shows the topic badge
        ListView lv = list.getRefreshableView();
        NewSearchListAdapter adapter = (NewSearchListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        View reused = adapter.getView(all.indexOf("102"), null, lv);
        // Item 102 has a zero count, so its count view is made INVISIBLE.
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.tvReview).getVisibility());
        adapter.getView(all.indexOf("103"), reused, lv);
        // The same view reused for 103, a topic item, must become VISIBLE again; getView has to
        // set the visibility on both paths.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tvReview).getVisibility());
        pull(list, false);
        // A pull down leaves the same fourteen rows in the same order.
        assertEquals(all, results(a));
        StubBackend.failNext("/rn/content/getContentsBySearchKey");
        // A failed page load leaves the rows unchanged, and the pull still ends, since the wait in
        // pull returns.
        pull(list, true);
        assertEquals(all, results(a));
    }
}

/*
 * Robolectric tests drive an item's comment screen against a backend that the tests seed over
 * HTTP. Each test posts a comment as a seed user, opens FollowCommentDetailActivity for that item,
 * and waits until the comment shows in the hot list and in the latest list. Helpers find rows by
 * their comment text, tap a row to start the context menu activity and feed its result back to the
 * screen, type into the compose box, and drag the pull-to-refresh list. Comment texts end in
 * System.nanoTime(), so a row found by its text is the one this test posted. Two further tests
 * check the settings screen's third-party account page and the WeChat callback activity.
 */
package com.selrimex.raynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.backend.StubBackend;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.activities.FollowCommentContextMenuActivity;
import com.selrimex.raynews.activities.FollowCommentDetailActivity;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.SettingActivity;
import com.selrimex.raynews.activities.ThirdpartyAccount;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.wxapi.WXEntryActivity;

public class CommentsTest extends BackendTest {

    /** Posts a comment as seed user 2, signed as the app signs, and returns its text. */
    private static String comment(String contentId, String text) throws Exception {
        // Only errcode 0 is accepted, so a failed seed stops the test before any screen opens.
        assertEquals(0, post("/rn/comment/create", "authId", USER2, "entityId", contentId, "commentType", "1",
                "text", text).getInt("errcode"));
        return text;
    }

    /** Opens the comments of an item as ImageShowActivity.gotoFollowComment does; waits until both lists hold text. */
    private static FollowCommentDetailActivity open(String contentId, final String text) {
        Bundle bd = new Bundle();
        bd.putString("contentId", contentId);
        // setup() runs create, start and resume, so the screen's first loads have begun before the
        // wait below.
        final FollowCommentDetailActivity a = Robolectric.buildActivity(FollowCommentDetailActivity.class,
                new Intent().putExtras(bd)).setup().get();
        // The wait needs the text in both lists, since a test may look in either one next.
        waitUntil(() -> hotRow(a, text) != null && row(latest(a), text) != null);
        return a;
    }

    private static ListView latest(Activity a) {
        // The latest list is the ListView inside the ptrlvfollow wrapper. The hot list uses
        // ptrlvfollow4hot.
        return ((PullToRefreshListView) a.findViewById(R.id.ptrlvfollow)).getRefreshableView();
    }

    /** The shown row of the latest list whose comment text is text, scrolled into view. */
    private static View row(ListView lv, String text) {
        // The search goes through the adapter rather than the child views, because a ListView
        // holds views only for the rows on screen.
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // The instanceof check skips adapter items that are not comment maps, such as those of
            // header views. The text is matched against the followcontent field.
            if (ad.getItem(i) instanceof Map && text.equals(((Map<?, ?>) ad.getItem(i)).get("followcontent"))) {
                lv.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // setSelection scrolls to position i, and idling the main looper lets layout run.
                // Subtracting the first visible position turns the adapter index into a child
                // index: with i = 12 and row 10 at the top, this gives child 2.
                return lv.getChildAt(i - lv.getFirstVisiblePosition());
            }
        }
        // A null result means no item holds the text yet, which the waitUntil callers treat as
        // "keep waiting".
        return null;
    }

    private static View hotRow(Activity a, String text) {
        ListView hot = ((PullToRefreshListView) a.findViewById(R.id.ptrlvfollow4hot)).getRefreshableView();
        // Unlike row, this looks only at child views already laid out, and it skips children that
        // have no id_fc_a_content view.
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (hot.getChildAt(i).findViewById(R.id.id_fc_a_content) != null
                    && text.equals(text(hot.getChildAt(i), R.id.id_fc_a_content))) {
                return hot.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        // This throws if the id is missing from v or is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tap(View root, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // The first view whose text matches the label is clicked. No match throws
        // IndexOutOfBoundsException, and a click with no listener fails with the label as the
        // message.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(label, found.get(0).performClick());
    }

    /** A tap on the row, then on a button of the context menu, whose result comes back to the screen. */
    private static void menu(FollowCommentDetailActivity a, View row, String button) {
        // The row click must start the menu activity. getNextStartedActivity also pops that start,
        // so later checks see only later starts.
        assertTrue(row.performClick());
        Intent i = shadowOf(a).getNextStartedActivity();
        // The row's followid text travels as the followid extra, which is how the menu acts on the
        // right comment.
        assertEquals(text(row, R.id.id_fc_a_followid), i.getStringExtra("followid"));
        // The menu is built from the very Intent the screen started, and tapping a button must
        // finish it.
        Activity m = Robolectric.buildActivity(FollowCommentContextMenuActivity.class, i).setup().get();
        tap(m.getWindow().getDecorView(), button);
        assertTrue(m.isFinishing());
        // The result comes back with the same Intent, so the screen can match it to its request.
        // The menu's result code goes with it, and there is no data Intent.
        shadowOf(a).receiveResult(i, shadowOf(m).getResultCode(), null);
    }

    private static void send(FollowCommentDetailActivity a, String text) {
        EditText e = (EditText) a.findViewById(R.id.followcomment_id_content);
        shadowOf(a).setCurrentFocus(e); // where the user types; the host reports no focus otherwise
        e.setText(text);
        // The send button is looked up only inside the compose layout.
        tap(a.findViewById(R.id.id_layo_comment), "发送");
    }

    /** The action bar's submenu button, then 新贴 in its list: the compose box opens. */
    private static void newPost(FollowCommentDetailActivity a) {
        // This clicks the first ActionMenuItemView found in the window. Idling lets the popup
        // show, and that popup is taken as the application's latest ListPopupWindow.
        actionItem(a.getWindow().getDecorView()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // Entry 0 of the popup list is the new-post item. The two asserts then require the compose
        // box to be open with the new-post hint.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_layo_comment).getVisibility());
        assertEquals("发表跟帖", ((TextView) a.findViewById(R.id.followcomment_id_content)).getHint());
    }

    private static View actionItem(View v) {
        // The view is matched by its simple class name, so the class itself need not be imported.
        if (v.getClass().getSimpleName().equals("ActionMenuItemView")) {
            return v;
        }
        // This is a depth-first search in child order that returns the first hit, or null when no
        // view in the tree matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = actionItem(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void postCommentThenReply() throws Exception {
        logIn();
        String seed = comment("112", "先来一条 " + System.nanoTime());
        FollowCommentDetailActivity a = open("112", seed);
        ListView lv = latest(a);
        // The count includes header items, so after one new post the same adapter must report
        // exactly one more.
        int rows = lv.getAdapter().getCount();
        newPost(a);
        String mine = "我的跟帖 " + System.nanoTime();
        send(a, mine);
        toast("跟帖成功");
        waitUntil(() -> row(lv, mine) != null);
        assertEquals(rows + 1, lv.getAdapter().getCount());
        // A successful post closes the compose box again.
        assertEquals(View.GONE, a.findViewById(R.id.id_layo_comment).getVisibility());

        // Choosing reply in the menu reopens the compose box, this time with the reply hint.
        menu(a, row(lv, mine), "回复");
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_layo_comment).getVisibility());
        assertEquals("回复跟帖", ((TextView) a.findViewById(R.id.followcomment_id_content)).getHint());
        String reply = "我的回复 " + System.nanoTime();
        send(a, reply);
        waitUntil(() -> row(lv, reply) != null);
        View r = row(lv, reply);
        assertEquals("小明", text(r, R.id.id_fc_a_followmeminfo));
        // The reply row shows the post it answers inside ref_followcomment_view, drawn as a
        // BorderTextView.
        View nested = r.findViewById(R.id.ref_followcomment_view);
        assertEquals(mine, text(nested, R.id.id_fc_a_content));
        assertTrue(nested.findViewById(R.id.id_fc_a_content) instanceof BorderTextView);
    }

    @Test
    public void postWithNoFocusAndAFailedPost() throws Exception {
        logIn();
        String seed = comment("112", "无焦点 " + System.nanoTime());
        FollowCommentDetailActivity a = open("112", seed);
        EditText e = (EditText) a.findViewById(R.id.followcomment_id_content);
        newPost(a);
        // Unlike send(), nothing is given the focus here, so the post goes out while the activity
        // reports no focused view.
        e.setText("无焦点的跟帖 " + System.nanoTime());
        tap(a.findViewById(R.id.id_layo_comment), "发送");
        toast("跟帖成功");
        newPost(a);
        e.setText("失败的跟帖");
        // The stub answers the next create call with a failure, which the screen must report with
        // its failure toast.
        StubBackend.failNext("/rn/comment/create");
        tap(a.findViewById(R.id.id_layo_comment), "发送");
        toast("跟贴失败");
    }

    @Test
    public void upvoteOnceThenRefused() throws Exception {
        logIn();
        String c = comment("106", "顶我 " + System.nanoTime());
        FollowCommentDetailActivity a = open("106", c);
        // The up count shows as an empty string until the comment has been upvoted.
        assertEquals("", text(row(latest(a), c), R.id.id_fc_a_follow_ups));
        menu(a, row(latest(a), c), "顶");
        toast("顶跟帖成功");
        // A second screen is opened so the count is read from a fresh load. It must read 1, and a
        // second upvote by the same user is refused.
        FollowCommentDetailActivity again = open("106", c);
        assertEquals("1", text(row(latest(again), c), R.id.id_fc_a_follow_ups));
        menu(again, row(latest(again), c), "顶");
        toast("顶跟帖失败：您已经顶过了");
    }

    @Test
    public void collectCommentFromHotList() throws Exception {
        logIn();
        String c = comment("107", "收藏我 " + System.nanoTime());
        FollowCommentDetailActivity a = open("107", c);
        // Collecting works from a hot-list row as well. Collecting the same comment twice gets the
        // already-collected answer.
        menu(a, hotRow(a, c), "收藏");
        toast("收藏成功");
        menu(a, hotRow(a, c), "收藏");
        toast("已收藏");
    }

    @Test
    public void copyComment() throws Exception {
        // There is no logIn here, so copying must work while logged out. The clipboard's first
        // item must hold the comment text exactly.
        String c = comment("109", "复制我 " + System.nanoTime());
        FollowCommentDetailActivity a = open("109", c);
        menu(a, row(latest(a), c), "复制");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(c, cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareCommentOpensChooserWithTitleAndLink() throws Exception {
        String c = comment("104", "分享我 " + System.nanoTime());
        FollowCommentDetailActivity a = open("104", c);
        menu(a, row(latest(a), c), "分享");
        // The chooser is waited for, not read at once. It wraps an ACTION_SEND whose text is the
        // item title, three spaces, then the item's page URL.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("图集：岐江两岸夜景", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("图集：岐江两岸夜景   " + CommonUtil.serverUrl("/page/104.html"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void latestListPagesBothWays() throws Exception {
        // Eleven comments go in: the first, nine in between, and a last one. The screen opens once
        // the last one shows.
        String first = comment("113", "最早 " + System.nanoTime());
        for (int i = 0; i < 9; i++) {
            comment("113", "中间 " + i + " " + System.nanoTime());
        }
        String last = comment("113", "第十 " + System.nanoTime());
        FollowCommentDetailActivity a = open("113", last);
        ListView lv = latest(a);
        // The oldest comment is not in the first page, so the pull up (dir -1) must load an older
        // page that holds it.
        assertEquals(null, row(lv, first));
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptrlvfollow);
        pull(ptr, -1);
        waitUntil(() -> row(lv, first) != null);
        String newer = comment("113", "最新 " + System.nanoTime());
        pull(ptr, 1);
        waitUntil(() -> row(lv, newer) != null);
        // After a comment is posted and the list is pulled down, the newest one must be the first
        // item after the header views.
        Map<?, ?> top = (Map<?, ?>) lv.getAdapter().getItem(lv.getHeaderViewsCount());
        assertEquals(newer, top.get("followcontent"));
    }

    /** A finger drag over the list: down (dir 1) pulls from the top, up (dir -1) from the bottom. */
    private static void pull(PullToRefreshListView ptr, int dir) {
        ListView l = ptr.getRefreshableView();
        // The list is first scrolled to the edge being pulled from, in 100 px steps. For dir 1,
        // canScrollList(-1) checks for room upward, and scrollListBy(-100) scrolls up until the
        // top is reached.
        while (l.canScrollList(-dir)) {
            l.scrollListBy(-dir * 100);
        }
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 px each end 600 px from the start. For dir -1 the finger goes from
        // mid-height to mid-height minus 600.
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dir * i * 60, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dir * 600, 0));
        // One second of looper time lets the release and the refresh it starts run on the main
        // thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void blankAuthIdOrErrcode1001OpensLoginAndEmptyTextIsRefused() throws Exception {
        // No logIn is called, so a send here must open the login screen.
        String c = comment("110", "登录 " + System.nanoTime());
        FollowCommentDetailActivity a = open("110", c);
        newPost(a);
        send(a, "没登录");
        login(a);
        menu(a, row(latest(a), c), "顶");
        login(a); // the blank authId; no upvote goes out to be refused with 1001
        // A real second passes with no further start. Only the login start already taken may have
        // happened.
        final long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(a).peekNextStartedActivity());
        logIn();
        // Once logged in, an empty text is refused with a toast.
        send(a, "");
        toast("跟帖内容不能为空");
        SettingUtility.setAuthId("00000000000000000000000000000000");
        newPost(a);
        send(a, "无效的登录");
        login(a);
    }

    private static void login(Activity a) {
        // This waits for a start, pops it, and requires it to be LoginActivity.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thirdpartyAccountShowsNoWeiboBound() {
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first third-party account entry in the settings screen starts ThirdpartyAccount. Its
        // Intent is replayed into a new activity, which must show the not-logged-in labels for
        // both weibo services.
        s.findViewById(R.id.other_account_1).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        Activity t = Robolectric.buildActivity(ThirdpartyAccount.class, i).setup().get();
        assertEquals("未登录到新浪微博", ((TextView) t.findViewById(R.id.application_sinaacc)).getText());
        assertEquals("未登陆到腾讯微博", ((TextView) t.findViewById(R.id.application_tengxunweiboacc)).getText());
    }

    @Test
    public void weChatCallbackIsDeclaredAndFinishes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest must declare the callback activity as exported, and the activity must
        // already be finishing once setup returns.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}

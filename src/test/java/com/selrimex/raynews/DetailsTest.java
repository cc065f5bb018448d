/*
 * Robolectric tests cover the screens an item opens: the router NewActivityUtil.goContentActivity,
 * the browser screens, the article, gallery, video player, topic and vote screens, and the back
 * path from a screen started by a notification. Items are built as maps shaped the way the news
 * list builds them, with six optional fields set to the string "null" and one field set per case,
 * so the router's choice rests on that one field. Menus are driven by building the options menu
 * into a MenuBuilder and invoking an item. Lists are driven by synthetic drags, and the screens
 * run against the stub backend at BASE. Collecting, commenting and sending without focus are
 * shared helpers, used by several screens.
 */
package com.selrimex.raynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.backend.StubBackend;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.activity.NativeBrowserActivity;
import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.common.activity.NewNativeBrowserActivity;
import com.selrimex.common.activity.ServiceNativeBrowserActivity;
import com.selrimex.common.util.Downloader;
import com.selrimex.common.util.NewActivityUtil;
import com.selrimex.raynews.activities.FollowCommentDetailActivity;
import com.selrimex.raynews.activities.ImageShowActivity;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.PlayerVideoActivity;
import com.selrimex.raynews.activities.PlayerVideoBakActivity;
import com.selrimex.raynews.activities.TopicActivity;
import com.selrimex.raynews.activities.VoteActivity;
import com.selrimex.raynews.support.settinghelper.SettingUtility;

public class DetailsTest extends BackendTest {

    /**
     * BASE is the stub backend's address. Page, video and image URLs in the items and asserts are
     * all built on it.
     */
    private static final String BASE = "http://127.0.0.1:4180";

    /**
     * The home screen is built lazily on the first route call. JUnit makes a new test instance for
     * each test method, so it is shared only within one test.
     */
    private BaseActivity home;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An item map of the backend's content as the news list builds it, with one field set. */
    private static HashMap<String, Object> item(int id, String key, Object value) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        for (String k : new String[] {"topicId", "topicImg", "topicDesc", "link", "voteTopicId", "mediaPath"}) {
            m.put(k, "null");
        }
        m.put("contentId", "" + id);
        m.put("title", "标题" + id);
        m.put("review", "0");
        m.put("url", BASE + "/page/" + id + ".html");
        m.put("channelId", "11");
        m.put("pictures", new JSONArray());
        // The chosen field is put last, so it overrides the default. For example, item(105,
        // "mediaPath", url) keeps topicId at "null" and sets only mediaPath.
        m.put(key, value);
        return m;
    }

    /** Opens the item through the router from the home screen; returns the Intent it started. */
    private Intent route(HashMap<String, Object> item) {
        if (home == null) {
            home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        }
        NewActivityUtil.goContentActivity(home, item);
        // Popping the started Intent keeps later route calls on the same home screen from reading
        // an older start.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String started(Activity a) {
        // This pops the next start and throws if the screen started nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the item of the given title in the screen's overflow menu. */
    private static void menu(SherlockActivity a, String title) {
        // A fresh MenuBuilder is filled on each call, and the first item's submenu is taken as the
        // overflow list. invoke() runs the item as a tap would, and a missing title fails with
        // that title as the message.
        MenuBuilder m = new MenuBuilder(a);
        a.onCreateOptionsMenu(m);
        SubMenu sub = m.getItem(0).getSubMenu();
        for (int i = 0; i < sub.size(); i++) {
            if (title.equals(sub.getItem(i).getTitle().toString())) {
                ((MenuItemImpl) sub.getItem(i)).invoke();
                return;
            }
        }
        throw new AssertionError(title);
    }

    private static String page(Activity a) {
        // This returns the last URL the webView loaded, or null before any load, which is why
        // callers may have to wait for it.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String toast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String t = ShadowToast.getTextOfLatestToast();
        // The reset means the next call waits for a new toast instead of returning this one at
        // once.
        ShadowToast.reset();
        return t;
    }

    /** Types into the comment box as a user does: the box has the focus. */
    private static TextView type(Activity a, String s) {
        TextView box = (TextView) a.findViewById(R.id.followcomment_id_content);
        // The box is given the focus as a user's typing would give it. sendWithNoFocus covers the
        // case without it.
        shadowOf(a).setCurrentFocus(box);
        box.setText(s);
        return box;
    }

    /** Collects the item twice (the second answer says it is kept), then writes a comment. */
    private static void collectAndComment(SherlockActivity a, Runnable send) {
        logIn();
        // The first collect's toast is dropped unchecked. Only the second answer must say the item
        // is already kept.
        menu(a, "收藏");
        toast();
        menu(a, "收藏");
        assertEquals("已收藏", toast());
        menu(a, "写跟帖");
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment_layout).getVisibility());
        type(a, "跟帖" + System.nanoTime());
        send.run();
        assertEquals("跟帖成功", toast());
        // One successful comment turns the count into 1, where the article screen starts at 0, and
        // it closes the comment layout.
        assertEquals("1跟帖", text(a, R.id.tvComment));
        assertEquals(View.GONE, a.findViewById(R.id.comment_layout).getVisibility());
    }

    private static ListAdapter rows(PullToRefreshListView p) {
        // Unwrapping the HeaderViewListAdapter makes counts leave out header and footer rows, and
        // makes getItem(0) the first data row.
        return ((HeaderViewListAdapter) p.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Drags the list down from its top or up to its bottom and lets go, as a user pulls it. */
    private static void pull(PullToRefreshListView p, boolean down) {
        // Up to six drags are tried until the list is refreshing. Each starts 5 px inside the edge
        // and moves eight steps of 60 px, so a pull up runs from height minus 5 to height minus
        // 485.
        for (int drag = 0; drag < 6 && !p.isRefreshing(); drag++) {
            float from = down ? 5 : p.getHeight() - 5, by = down ? 60 : -60;
            p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0));
            for (int i = 1; i <= 8; i++) {
                p.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 50, from + i * by, 0));
            }
            p.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 50, from + 8 * by, 0));
        }
        // The refresh must have started, and it must also end before the caller checks the rows.
        assertTrue(p.isRefreshing());
        waitUntil(() -> !p.isRefreshing());
    }

    /** Routes an item with the field set; checks the screen it started and the item's id. */
    private Intent routes(Class<?> target, int id, String key, Object value) {
        // Each route must start the expected screen and pass the item's id on as the contentId
        // string.
        Intent i = route(item(id, key, value));
        assertEquals(target.getName(), i.getComponent().getClassName());
        assertEquals("" + id, i.getStringExtra("contentId"));
        return i;
    }

    @Test
    public void routerOpensEachTarget() {
        String link = BASE + "/page/ext-1.html", video = BASE + "/video/v105.mp4";
        // Each case sets a different deciding field: link, topicId, pictures, mediaPath, and
        // otherwise only review. The extras the target reads must carry the item's values.
        assertEquals(link, routes(NewNativeBrowserActivity.class, 102, "link", link).getStringExtra("link"));
        assertEquals("1", routes(TopicActivity.class, 103, "topicId", "1").getStringExtra("topicId"));
        routes(ImageShowActivity.class, 104, "pictures", new JSONArray().put(new JSONObject()));
        assertEquals(video, routes(PlayerVideoActivity.class, 105, "mediaPath", video).getStringExtra("mediaPath"));
        Intent article = routes(NewDetailsActivity.class, 106, "review", "3");
        assertEquals("3", article.getStringExtra("review"));
        assertEquals(BASE + "/page/106.html", article.getStringExtra("url"));
    }

    @Test
    public void browsersLoadTheirAddress() {
        Intent link = route(item(102, "link", BASE + "/page/ext-1.html"));
        // Each browser takes its address from a different extra: link, url, href, or url together
        // with a title.
        assertEquals(BASE + "/page/ext-1.html", page(start(NewNativeBrowserActivity.class, link)));
        Intent urlOnly = new Intent().putExtra("url", BASE + "/page/ext-2.html").putExtra("contentId", "502");
        assertEquals(BASE + "/page/ext-2.html", page(start(NewNativeBrowserActivity.class, urlOnly)));
        Intent href = new Intent().putExtra("href", BASE + "/page/ext-3.html");
        assertEquals(BASE + "/page/ext-3.html", page(start(NativeBrowserActivity.class, href)));
        Activity service = start(ServiceNativeBrowserActivity.class,
                new Intent().putExtra("url", "http://service.example/bus").putExtra("title", "公交查询"));
        assertEquals("http://service.example/bus", page(service));
        assertEquals("公交查询", text(service, R.id.actionBarTitle));
    }

    @Test
    public void articleShowsItsPageAndCollects() {
        NewDetailsActivity a = start(NewDetailsActivity.class, route(item(162, "review", "0")));
        assertEquals(BASE + "/page/162.html", page(a));
        assertEquals("0跟帖", text(a, R.id.tvComment));
        // A tap on the comment count opens the comment screen for this item's id.
        a.findViewById(R.id.tvComment).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(FollowCommentDetailActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("162", comments.getStringExtra("contentId"));
        menu(a, "分享");
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the title, three spaces, then the page URL, wrapped in a chooser as
        // EXTRA_INTENT.
        assertEquals("标题162   " + BASE + "/page/162.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // addComment is called directly with a null view as the send action.
        collectAndComment(a, () -> a.addComment(null));

        NewDetailsActivity byId = start(NewDetailsActivity.class,
                new Intent().putExtra("contentId", "507").putExtra("title", "投票").putExtra("review", "0"));
        // The screen opened with only a contentId loads its page later, built from the id, so the
        // test waits for it.
        waitUntil(() -> page(byId) != null);
        assertEquals(BASE + "/page/507.html", page(byId));
    }

    @Test
    public void galleryPagesCaptionsAndSaves() {
        ImageShowActivity a = start(ImageShowActivity.class, route(item(104, "pictures", new JSONArray().put(new JSONObject()))));
        // The page counter reads current/total. It waits until the pictures have loaded and the
        // first one shows.
        waitUntil(() -> text(a, R.id.page_number).equals("1/3"));
        assertEquals("标题104", text(a, R.id.picTitle));
        assertEquals("岐江桥的灯光", text(a, R.id.description));
        assertEquals("作者：李摄", text(a, R.id.author));
        assertEquals("来源：本报", text(a, R.id.origin));
        File dir = new File(Environment.getExternalStorageDirectory(), "RayNews/images");
        menu(a, "下载");
        // A saved picture is named by the decimal hashCode of its URL under RayNews/images. The
        // hash can be negative, which puts a minus sign in the name.
        waitUntil(() -> new File(dir, "" + (BASE + "/img/photo1.png").hashCode()).length() > 0);
        ((ViewPager) a.findViewById(R.id.image_pager)).setCurrentItem(1);
        assertEquals("2/3", text(a, R.id.page_number));
        assertEquals("江边步道", text(a, R.id.description));
        File photo2 = new File(dir, "" + (BASE + "/img/photo2.png").hashCode());
        menu(a, "下载");
        waitUntil(() -> photo2.length() > 0);
        long size = photo2.length();
        // The downloader's pool is cast to ThreadPoolExecutor so its task counts can be compared.
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) Downloader.mHttpc.getThreadPool();
        menu(a, "下载");
        // The third download of the same picture is waited out by the pool's counters rather than
        // by the file. The file length must stay the same.
        waitUntil(() -> downloads.getCompletedTaskCount() == downloads.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size, photo2.length());

        collectAndComment(a, () -> a.addComment(null));
        a.findViewById(R.id.tvComment).performClick();
        assertEquals(FollowCommentDetailActivity.class.getName(), started(a));
    }

    @Test
    public void galleryPagesPastAPictureWithoutCaptionAndCommentsWithNoFocus() {
        // Item 311 has two pictures. The second has no caption, so its description must read
        // empty.
        ImageShowActivity a = start(ImageShowActivity.class, route(item(311, "pictures", new JSONArray().put(new JSONObject()))));
        waitUntil(() -> text(a, R.id.page_number).equals("1/2"));
        assertEquals("作者：摄影协会", text(a, R.id.author));
        ((ViewPager) a.findViewById(R.id.image_pager)).setCurrentItem(1);
        assertEquals("2/2", text(a, R.id.page_number));
        assertEquals("", text(a, R.id.description));
        logIn();
        sendWithNoFocus(a, () -> a.addComment(null));
    }

    /** Sends a comment typed while no view holds the focus, then one whose request fails. */
    private static void sendWithNoFocus(Activity a, Runnable send) {
        TextView box = (TextView) a.findViewById(R.id.followcomment_id_content);
        // No focus is set here, unlike type(), so the send runs with no focused view.
        box.setText("无焦点跟帖" + System.nanoTime());
        send.run();
        assertEquals("跟帖成功", toast());
        box.setText("失败的跟帖");
        // The stub fails the next comment create call, which must end in the failure toast.
        StubBackend.failNext("/rn/comment/create");
        send.run();
        assertEquals("跟贴失败", toast());
    }

    @Test
    public void playerPlaysAndPlaysARecommendedRowInPlace() {
        for (String v : new String[] {"v105", "v401", "v402"}) {
            // Each video URL gets a 10000 ms duration with no preparation delay, so the shadow
            // player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + "/video/" + v + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        Intent intent = route(item(105, "mediaPath", BASE + "/video/v105.mp4"));
        PlayerVideoActivity p = start(PlayerVideoActivity.class, intent);
        SurfaceView sv = (SurfaceView) p.findViewById(R.id.surfaceView);
        // The fake surface holder only stores its callbacks, so each one is told by hand that the
        // surface exists.
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(sv.getHolder());
        }
        MediaPlayer mp = p.getPlayer().mediaPlayer;
        waitUntil(mp::isPlaying);
        assertEquals(View.INVISIBLE, p.findViewById(R.id.progress).getVisibility());
        // The play button toggles between pause and play on the same MediaPlayer.
        p.findViewById(R.id.btnPlayUrl).performClick();
        assertFalse(mp.isPlaying());
        p.findViewById(R.id.btnPlayUrl).performClick();
        assertTrue(mp.isPlaying());
        SeekBar skb = (SeekBar) p.findViewById(R.id.skbProgress);
        // Half the bar's maximum, applied when the drag stops, must seek to at least 5000 ms, half
        // of the 10000 ms duration.
        skb.setProgress(skb.getMax() / 2);
        shadowOf(skb).getOnSeekBarChangeListener().onStopTrackingTouch(skb);
        waitUntil(() -> mp.getCurrentPosition() >= 5000);
        // The expand button hides the tag view. Back then undoes the expansion rather than
        // finishing the screen.
        p.findViewById(R.id.expand).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.tag).getVisibility());
        p.onBackPressed();
        assertEquals(View.VISIBLE, p.findViewById(R.id.tag).getVisibility());
        assertFalse(p.isFinishing());
        p.findViewById(R.id.tvShare).performClick();
        Intent share = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("标题105   " + BASE + "/page/105.html", share.getStringExtra(Intent.EXTRA_TEXT));

        PullToRefreshListView recommended = (PullToRefreshListView) p.findViewById(R.id.ptrlvHeadLineNews);
        waitUntil(() -> rows(recommended).getCount() > 0);
        // Row 0 of the recommended list, tapped, must load v402 into the same player. Its title
        // must turn the playing colour 0xFFA61817.
        View row = rows(recommended).getView(0, null, recommended.getRefreshableView());
        row.performClick();
        assertEquals(DataSource.toDataSource(BASE + "/video/v402.mp4"), shadowOf(mp).getDataSource());
        waitUntil(mp::isPlaying);
        assertEquals(0xFFA61817, ((TextView) row.findViewById(R.id.tvTitle)).getCurrentTextColor());

        // the comment box: logged out, the login opens and the text stays
        TextView box = type(p, "视频跟帖A" + System.nanoTime());
        p.findViewById(R.id.addComment).performClick();
        assertEquals(LoginActivity.class.getName(), started(p));
        // An index of 0 means the typed text is still at the start of the box after the login
        // redirect.
        assertEquals(0, box.getText().toString().indexOf("视频跟帖A"));
        logIn();
        p.findViewById(R.id.addComment).performClick();
        assertEquals("跟帖成功", toast());
        // A tap on the player title brings up the comment list ptrlvfollow, which the test then
        // waits to fill.
        p.findViewById(R.id.player_title).performClick();
        PullToRefreshListView comments = (PullToRefreshListView) p.findViewById(R.id.ptrlvfollow);
        waitUntil(() -> rows(comments).getCount() > 0);
        int n = rows(comments).getCount();
        String b = "视频跟帖B" + System.nanoTime();
        type(p, b);
        p.findViewById(R.id.addComment).performClick();
        assertEquals("跟帖成功", toast());
        // A pull down reloads, adding the new comment as the first row.
        pull(comments, true);
        assertEquals(n + 1, rows(comments).getCount());
        assertEquals(b, ((HashMap<?, ?>) rows(comments).getItem(0)).get("followcontent"));
        // A pull up then loads older rows. Distinct commentIds show that no row appears twice
        // across pages.
        pull(comments, false);
        HashSet<Object> ids = new HashSet<Object>();
        for (int i = 0; i < rows(comments).getCount(); i++) {
            ids.add(((HashMap<?, ?>) rows(comments).getItem(i)).get("commentId"));
        }
        assertEquals(rows(comments).getCount(), ids.size());

        // The Intent's class is switched in place, and the backup player only has to get through
        // setup with the same extras.
        Robolectric.buildActivity(PlayerVideoBakActivity.class, intent.setClass(app(), PlayerVideoBakActivity.class)).setup();
    }

    @Test
    public void playerListsKeepTheirChannelAndStopOnFailureAndItsTimerEndsWithIt() throws Exception {
        Intent intent = route(item(105, "mediaPath", BASE + "/video/v105.mp4")).setClass(app(), PlayerVideoActivity.class);
        ActivityController<PlayerVideoActivity> c = Robolectric.buildActivity(PlayerVideoActivity.class, intent).setup();
        PlayerVideoActivity p = c.get();
        PullToRefreshListView recommended = (PullToRefreshListView) p.findViewById(R.id.ptrlvHeadLineNews);
        // Item 105's recommended list holds two rows.
        waitUntil(() -> rows(recommended).getCount() == 2);
        pull(recommended, false); // channel 49 has no older recommended video
        assertEquals(2, rows(recommended).getCount());
        // Failed refreshes of the recommended and comment lists still have to end, since pull
        // asserts the refresh stops.
        StubBackend.failNext("/rn/content/getRecommendContents");
        pull(recommended, true);
        StubBackend.failNext("/rn/comment/getComments");
        pull((PullToRefreshListView) p.findViewById(R.id.ptrlvfollow), true);
        logIn();
        sendWithNoFocus(p, () -> p.findViewById(R.id.addComment).performClick());
        // The count thread is read through reflection, and it must stop once the activity has been
        // paused, stopped and destroyed.
        Field f = PlayerVideoActivity.class.getDeclaredField("mCountTimeThread");
        f.setAccessible(true);
        Thread timer = (Thread) f.get(p);
        c.pause().stop().destroy();
        waitUntil(() -> !timer.isAlive());
    }

    @Test
    public void topicListsItsRowsAndOpensThem() {
        HashMap<String, Object> item = item(103, "topicId", "1");
        // The topic description shows with a prefix added before it.
        item.put("topicDesc", "城轨建设进入关键阶段");
        TopicActivity a = start(TopicActivity.class, route(item));
        assertEquals("专题", text(a, R.id.actionBarTitle));
        assertEquals("导语：城轨建设进入关键阶段", text(a, R.id.tvTopicDesc));
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptrlvHeadLineNews);
        ListView list = ptr.getRefreshableView();
        waitUntil(() -> rows(ptr).getCount() == 4);
        View first = rows(ptr).getView(0, null, list);
        assertEquals("市民热议轨道交通线路", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        // Row 0 opens an article and row 1 a gallery, each with its own contentId.
        first.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("174", next.getStringExtra("contentId"));
        rows(ptr).getView(1, null, list).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("173", next.getStringExtra("contentId"));
        // a row recycled for another position opens that position's item
        rows(ptr).getView(3, first, list).performClick();
        assertEquals("171", shadowOf(a).getNextStartedActivity().getStringExtra("contentId"));
        // Pulls in both directions leave the four rows. A failed refresh leaves them too.
        pull(ptr, true);
        pull(ptr, false);
        assertEquals(4, rows(ptr).getCount());
        StubBackend.failNext("/rn/content/getContentsByTopicId");
        pull(ptr, true);
        assertEquals(4, rows(ptr).getCount());
    }

    private static VoteActivity vote(String device) {
        // ANDROID_ID is set per voter before the screen starts, so the screen asks about the vote
        // with that device id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        VoteActivity v = start(VoteActivity.class, new Intent().putExtra("contentId", "507").putExtra("voteTopicId", "3"));
        // The screen is ready once the participant count shows with its suffix.
        waitUntil(() -> text(v, R.id.id_join_memcount).endsWith("人参与"));
        return v;
    }

    /** Presses an option; true once the screen counts the vote as cast. */
    private static boolean voted(VoteActivity v, View option) {
        // A synthetic ACTION_DOWN is sent to the screen's own touch handler. Its return value is
        // taken as the vote state.
        return v.onTouch(option, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void voteIsCountedOnce() {
        // the vote is cast under the authId while the screen asks by the device's id, so a new
        // screen lets the same user press again: the server refuses that second vote
        String voter = "voter" + System.nanoTime();
        SettingUtility.setAuthId(voter);
        VoteActivity v = vote("device" + voter);
        assertEquals("您最希望周末举办哪类活动？", text(v, R.id.id_pollsubject));
        // The starting count is parsed after its suffix is stripped, so the later asserts can
        // compare n + 1.
        int n = Integer.parseInt(text(v, R.id.id_join_memcount).replace("人参与", ""));
        View items = v.findViewById(R.id.id_lo_vote_items);
        View option = items.findViewWithTag("tag_processbar_voteId_31");
        // The option's progress container is hidden before a vote and must show, with a nonzero
        // percentage, once the vote is counted.
        assertEquals(View.INVISIBLE, items.findViewWithTag("pregressbar_contain_31").getVisibility());
        option.performClick();
        assertEquals((n + 1) + "人参与", text(v, R.id.id_join_memcount));
        assertEquals(View.VISIBLE, items.findViewWithTag("pregressbar_contain_31").getVisibility());
        assertFalse("0%".equals(((TextView) items.findViewWithTag("text_processbar_precent_31")).getText().toString()));
        waitUntil(() -> voted(v, option));

        VoteActivity again = vote("device" + voter);
        // The count stays at n + 1 after a second press from a new screen, and again on a third
        // screen.
        assertEquals((n + 1) + "人参与", text(again, R.id.id_join_memcount));
        View second = again.findViewById(R.id.id_lo_vote_items).findViewWithTag("tag_processbar_voteId_32");
        second.performClick();
        waitUntil(() -> voted(again, second));
        assertEquals((n + 1) + "人参与", text(vote("device" + voter), R.id.id_join_memcount));
    }

    @Test
    public void aVoteNeedsALoginGoesOutOnceAndAfterAFailureCanBeCastAgain() {
        String voter = "voter" + System.nanoTime();
        VoteActivity v = vote("device" + voter);
        String before = text(v, R.id.id_join_memcount);
        View items = v.findViewById(R.id.id_lo_vote_items), option = items.findViewWithTag("tag_processbar_voteId_31");
        option.performClick();
        // With no authId, a press opens the login screen and leaves the count unchanged.
        assertEquals(LoginActivity.class.getName(), started(v));
        assertEquals(before, text(v, R.id.id_join_memcount));
        SettingUtility.setAuthId(voter);
        StubBackend.failNext("/rn/vote/create");
        option.performClick();
        // Right after the failing press, the screen already treats the vote as cast, so a second
        // press cannot send another one.
        assertTrue(voted(v, option)); // no second vote while the first is on its way
        // Once the failure comes back, the vote state clears, the count is unchanged and the
        // container is hidden again.
        waitUntil(() -> !voted(v, option));
        assertEquals(before, text(v, R.id.id_join_memcount));
        assertEquals(View.INVISIBLE, items.findViewWithTag("pregressbar_contain_31").getVisibility());
        option.performClick();
        // A third press goes out, and the backend must then report isVote 1 for the voter on topic
        // 3.
        waitUntil(() -> post("/rn/vote/getVote", "terminalId", voter, "topicId", "3").getInt("isVote") == 1);
    }

    @Test
    public void backFromANotificationScreenGoesHome() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), NewDetailsActivity.class);
        // The running tasks are set to a single task whose base activity is NewDetailsActivity.
        // Back then starts the home screen and finishes.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        Intent notification = new Intent().putExtra("url", BASE + "/page/101.html").putExtra("contentId", "101");
        NewDetailsActivity a = start(NewDetailsActivity.class, notification);
        a.onBackPressed();
        assertEquals(BaseActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        // The topic screen started the same way only finishes on back and starts nothing.
        TopicActivity t = start(TopicActivity.class, new Intent().putExtra("topicId", "1"));
        t.onBackPressed();
        assertNull(shadowOf(t).getNextStartedActivity());
        assertTrue(t.isFinishing());
    }
}

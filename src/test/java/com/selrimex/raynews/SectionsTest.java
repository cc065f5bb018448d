/*
 * Tests each content section that the home screen hosts: news with tabs, banner and paging,
 * pictures, events and votes, videos, service tiles and reader tips, plus the channel editor and
 * the avatar on each title bar. The tall screen qualifier lets a list lay out many rows at once,
 * so rows can be found among the list's children. boot() sets the shared home field, which every
 * helper reads, so each test calls it first. list() polls the visible page's list until data is
 * laid out. rows() and ids() read the adapter. pull() and show() drive and await network-backed
 * loads.
 */
package com.selrimex.raynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.backend.StubBackend;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.common.activity.ServiceNativeBrowserActivity;
import com.selrimex.raynews.activities.ChannelActivity;
import com.selrimex.raynews.activities.ImageShowActivity;
import com.selrimex.raynews.activities.PlayerVideoActivity;
import com.selrimex.raynews.activities.VoteActivity;
import com.selrimex.raynews.adapter.ActListAdapter;
import com.selrimex.raynews.adapter.NewListAdapter;
import com.selrimex.raynews.adapter.PictureListAdapter;
import com.selrimex.raynews.fragment.NewsFragment;
import com.selrimex.raynews.fragment.PictureFragment;
import com.selrimex.raynews.support.settinghelper.SettingUtility;

/** Issue 7: the content sections of the home screen, each hosted by BaseActivity. */
@Config(qualifiers = "w360dp-h2000dp")
public class SectionsTest extends BackendTest {

    /**
     * Written only by boot(). The other helpers dereference it and fail if boot() was skipped.
     */
    private BaseActivity home;

    private void boot() {
        home = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Taps a row of the left menu, as the user switches sections. */
    private void open(int menuRow) {
        home.findViewById(menuRow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View content() {
        return home.findViewById(R.id.base_content);
    }

    /** The list of the page on screen, once it shows at least n rows. */
    private ListView list(final int n) {
        // A one-slot array lets the polling lambda hand the found list back out.
        final ListView[] lv = new ListView[1];
        waitUntil(() -> {
            // Each poll advances the looper 50 ms, so delayed posts such as load callbacks get to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View page = content();
            ViewPager pager = (ViewPager) page.findViewById(R.id.vpViewPager1);
            for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                // The pager lays pages side by side, each one width apart, so the page on screen
                // is the child whose left edge equals the current item times the width. For
                // example, item 1 with width 720 has left 720.
                if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    page = pager.getChildAt(i);
                }
            }
            PullToRefreshListView p = (PullToRefreshListView) page.findViewById(R.id.ptrlvHeadLineNews);
            lv[0] = p == null ? null : p.getRefreshableView();
            // The list counts as ready only when its adapter holds at least n items and a child
            // beyond the headers is laid out.
            return lv[0] != null && rows(lv[0]).size() >= n && lv[0].getChildCount() > lv[0].getHeaderViewsCount();
        });
        return lv[0];
    }

    /** The items the list holds, in order. */
    @SuppressWarnings("unchecked")
    private static List<HashMap<String, Object>> rows(ListView lv) {
        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        // Header and footer slots are skipped, so the result holds only data items. A list with no
        // adapter yet yields an empty list.
        for (int i = a == null ? 0 : a.getHeadersCount(); a != null && i < a.getCount() - a.getFootersCount(); i++) {
            rows.add((HashMap<String, Object>) a.getItem(i));
        }
        return rows;
    }

    private static List<String> ids(ListView lv) {
        List<String> ids = new ArrayList<String>();
        for (HashMap<String, Object> row : rows(lv)) {
            ids.add((String) row.get("contentId"));
        }
        return ids;
    }

    /** The row on screen showing this title. */
    private static View row(ListView lv, String title) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Picture rows carry their title in bigTitle rather than tvTitle, so both are tried.
            TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tvTitle);
            t = t == null ? (TextView) lv.getChildAt(i).findViewById(R.id.bigTitle) : t;
            if (t != null && title.equals(t.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        // Only laid-out children are searched, so a row scrolled off screen also ends here.
        throw new AssertionError("no row " + title);
    }

    private static List<String> texts(ViewGroup g) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < g.getChildCount(); i++) {
            // The cast assumes the tab strip holds only TextViews.
            texts.add(((TextView) g.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private List<String> tabs() {
        return texts((ViewGroup) content().findViewById(R.id.mRadioGroup_content));
    }

    private static String bannerTitle(ListView lv) {
        ViewGroup title = (ViewGroup) lv.findViewById(R.id.title);
        // The banner title is filled after the banner loads, so the test waits for its first
        // child.
        waitUntil(() -> title.getChildCount() > 0);
        return ((TextView) title.getChildAt(0)).getText().toString();
    }

    /** Pulls the list as the library does on release: its OnRefreshListener2 with the view. */
    @SuppressWarnings("unchecked")
    private static void pull(ListView lv, boolean down) throws Exception {
        // The PullToRefreshListView wraps the ListView two levels up.
        PullToRefreshListView p = (PullToRefreshListView) lv.getParent().getParent();
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p);
        if (down) {
            l.onPullDownToRefresh(p);
        } else {
            l.onPullUpToRefresh(p);
        }
    }

    /** Taps the view and returns the request that started this screen. */
    private Intent tap(View view, Class<?> screen) {
        view.performClick();
        // The intent is removed from the shadow's queue, so the next tap sees only the screen it
        // starts.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void newsTabsRowsAndBanner() {
        boot();
        assertEquals(Arrays.asList("头条", "本地", "社会", "财经"), tabs());
        ListView lv = list(10);
        // The first child after the headers is the newest item.
        assertEquals("全民健身运动会开幕", ((TextView) lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.tvTitle)).getText());
        // The dot row gets one dot per banner item, four here.
        waitUntil(() -> ((ViewGroup) lv.findViewById(R.id.viewGroup)).getChildCount() == 4);
        assertEquals("视频：龙舟赛精彩瞬间", bannerTitle(lv));
        ViewPager banner = (ViewPager) lv.findViewById(R.id.vpAdv);
        View shown = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The current banner page is found the same way list() finds the pager page, by its
            // left edge.
            shown = banner.getChildAt(i).getLeft() == banner.getCurrentItem() * banner.getWidth() ? banner.getChildAt(i) : shown;
        }
        assertEquals("105", tap(shown, PlayerVideoActivity.class).getStringExtra("contentId"));
        // A row without three pictures has no img3 view, and its review count is hidden as
        // INVISIBLE.
        assertNull(row(lv, "市民服务中心延长办理时间").findViewById(R.id.img3));
        assertEquals(View.INVISIBLE, row(lv, "市民服务中心延长办理时间").findViewById(R.id.tvReview).getVisibility());

        View tab = ((ViewGroup) content().findViewById(R.id.mRadioGroup_content)).getChildAt(1);
        // Tapping the second tab selects it and loads that channel, whose first item is 174.
        tab.performClick();
        assertTrue(tab.isSelected());
        assertEquals("174", ids(list(1)).get(0));
    }

    /** A page whose first load failed loads again when shown again, and keeps one banner. */
    @Test
    public void aPageShownAgainAfterAFailedLoadKeepsOneBanner() {
        boot();
        list(10);
        int[] sections = { R.id.rlNews, R.id.rlPic, R.id.rlAction };
        int[] ads = { 4, 2, 2 };
        // For each section, the next getPicContents request fails, so its first page load fails.
        // Leaving page 0 and coming back makes it load again.
        for (int s = 0; s < sections.length; s++) {
            final int n = ads[s];
            StubBackend.failNext("/rn/content/getPicContents");
            open(sections[s]);
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                View dots = content().findViewById(R.id.viewGroup);
                return dots != null && ((ViewGroup) dots).getChildCount() == n;
            });
            ViewPager pager = (ViewPager) content().findViewById(R.id.vpViewPager1);
            pager.setCurrentItem(1);
            list(1);
            pager.setCurrentItem(0);
            ListView lv = list(1);
            final long end = System.currentTimeMillis() + 500;
            // Half a second of wall-clock time lets any late or repeated answer arrive before the
            // counts are read.
            waitUntil(() -> System.currentTimeMillis() > end);
            // The section still shows its n dots, one banner title and two headers, so the reload
            // added no second banner.
            assertEquals(n, ((ViewGroup) lv.findViewById(R.id.viewGroup)).getChildCount());
            assertEquals(1, ((ViewGroup) lv.findViewById(R.id.title)).getChildCount());
            assertEquals(2, lv.getHeaderViewsCount());
        }
    }

    @Test
    public void newsPullsDownForNewerAndUpForOlder() throws Exception {
        boot();
        final ListView lv = list(10);
        // The first load holds ten rows, and 105 is the tenth.
        assertEquals("105", ids(lv).get(9));
        pull(lv, false);
        waitUntil(() -> rows(lv).size() == 14);
        // A pull up appends older items: the size grows from 10 to 14, so 104 to 101 follow 105.
        assertEquals(Arrays.asList("105", "104", "103", "102", "101"), ids(lv).subList(9, 14));
        list(14);
        View three = row(lv, "图集：岐江两岸夜景");
        assertNotNull(three.findViewById(R.id.img3));
        // A three-picture row shows its reply count as a positive number followed by 跟帖.
        assertTrue(((TextView) three.findViewById(R.id.tvReview)).getText().toString().matches("[1-9]\\d*跟帖"));
        assertEquals("专题", ((TextView) row(lv, "专题：城市轨道交通建设").findViewById(R.id.tvReview)).getText());
        tap(three, ImageShowActivity.class);
        // Opening an item greys its title at once.
        assertEquals(Color.GRAY, ((TextView) three.findViewById(R.id.tvTitle)).getCurrentTextColor());

        // the first load held only part of the channel: the two newest rows are not shown yet
        NewListAdapter adapter = (NewListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // Dropping the two newest items leaves 12 rows. The pull down must bring 114 and 113 back
        // on top, for 14 again.
        adapter.getNews().subList(0, 2).clear();
        adapter.notifyDataSetChanged();
        pull(lv, true);
        waitUntil(() -> rows(lv).size() == 14);
        assertEquals(Arrays.asList("114", "113", "112"), ids(lv).subList(0, 3));

        // a row that hid its zero count, reused for the topic item, shows the topic badge
        View reused = adapter.getView(ids(lv).indexOf("102"), null, lv);
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.tvReview).getVisibility());
        // Row 103 is rendered into the view made for 102, so the badge's visibility must be reset,
        // not carried over.
        adapter.getView(ids(lv).indexOf("103"), reused, lv);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tvReview).getVisibility());
    }

    @Test
    public void aFailedPullStopsItsSpinner() throws Exception {
        boot();
        for (int section : new int[] { R.id.rlNews, R.id.rlPic, R.id.rlAction, R.id.rlVideo }) {
            show(section);
            ListView lv = list(1);
            final PullToRefreshListView p = (PullToRefreshListView) lv.getParent().getParent();
            // The video section loads from its own path, so that is the one made to fail.
            StubBackend.failNext(section == R.id.rlVideo ? "/rn/content/getVideoContents" : "/rn/content/getPicContents");
            // Puts the view into its refreshing state without scrolling, so the wait ends only
            // when the section ends the failed refresh.
            p.setRefreshing(false);
            pull(lv, true);
            waitUntil(() -> !p.isRefreshing());
        }
    }

    @Test
    public void aReadRowIsGreyedAndStaysGrey() {
        boot();
        ListView lv = list(10);
        View row = row(lv, "全民健身运动会开幕");
        Intent next = tap(row, NewDetailsActivity.class);
        assertEquals("114", next.getStringExtra("contentId"));
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.tvTitle)).getCurrentTextColor());

        // A new fragment rebuilds the list, so the grey title proves the read state outlives the
        // view.
        home.switchContent(new NewsFragment());
        lv = list(10);
        assertEquals(Color.GRAY, ((TextView) row(lv, "全民健身运动会开幕").findViewById(R.id.tvTitle)).getCurrentTextColor());
        // An unread title keeps the normal colour.
        assertEquals(Color.parseColor("#323232"),
                ((TextView) row(lv, "中小学招生政策公布").findViewById(R.id.tvTitle)).getCurrentTextColor());
    }

    @Test
    public void aMovedChannelRebuildsTheTabsAndTheLastOneStays() {
        boot();
        list(10);
        Intent request = tap(content().findViewById(R.id.button_more_columns), ChannelActivity.class);
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, request).setup().get();
        GridView user = (GridView) channels.findViewById(R.id.userGridView);
        GridView other = (GridView) channels.findViewById(R.id.otherGridView);
        // Tapping position 1 of the user grid drops 本地, and tapping position 0 of the other grid
        // adds 体育 at the end.
        user.performItemClick(null, 1, 1);
        other.performItemClick(null, 0, 0);
        channels.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        // The result is handed back to the home screen, which rebuilds the tabs in the new order.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("头条", "社会", "财经", "体育"), tabs());
        assertEquals("114", ids(list(10)).get(0));

        channels = Robolectric.buildActivity(ChannelActivity.class, request).setup().get();
        user = (GridView) channels.findViewById(R.id.userGridView);
        // With four channels, three taps remove one each. The fourth is refused with a toast,
        // leaving one.
        for (int i = 0; i < 4; i++) {
            user.performItemClick(null, 0, 0);
        }
        assertEquals(1, user.getAdapter().getCount());
        assertEquals("至少保留一个频道", ShadowToast.getTextOfLatestToast());
        // Removed channels move to the other grid, so the two grids still hold six channels
        // between them.
        assertEquals(6, user.getAdapter().getCount() + ((GridView) channels.findViewById(R.id.otherGridView)).getAdapter().getCount());
    }

    @Test
    public void picturesListTheirChannelsWithBannerAndOpenTheGallery() {
        boot();
        open(R.id.rlPic);
        waitUntil(() -> tabs().size() == 2);
        assertEquals(Arrays.asList("美图", "摄影"), tabs());
        ListView lv = list(3);
        assertEquals(Arrays.asList("303", "302", "301"), ids(lv));
        // A row without four pictures has no img4 view.
        assertNull(row(lv, "城市天际线").findViewById(R.id.img4));
        assertNotNull(row(lv, "老城的骑楼").findViewById(R.id.img4));
        assertEquals("老城的骑楼", bannerTitle(lv));
        Intent next = tap(row(lv, "城市天际线"), ImageShowActivity.class);
        // Opening an item passes its contentId and title to the gallery.
        assertEquals("303", next.getStringExtra("contentId"));
        assertEquals("城市天际线", next.getStringExtra("title"));

        // an item sent without its pictures array still gets its four-picture row
        PictureListAdapter adapter = (PictureListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // With the pictures key removed, getView must still build the four-picture row and its
        // title.
        adapter.getNews().get(1).remove("pictures");
        assertEquals("老城的骑楼", ((TextView) adapter.getView(1, null, lv).findViewById(R.id.bigTitle)).getText());
    }

    @Test
    public void picturesWithNoChannelsShowNoTabs() throws Exception {
        boot();
        list(10);
        // pChannelId is private, so it is set by reflection before switchContent, in time for the
        // fragment's first load.
        PictureFragment pictures = new PictureFragment();
        Field parent = PictureFragment.class.getDeclaredField("pChannelId");
        parent.setAccessible(true);
        parent.setInt(pictures, 44);
        home.switchContent(pictures);
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = (ViewPager) content().findViewById(R.id.vpViewPager1);
        // The wait ends once the pager has its adapter, that is once the empty channel list has
        // been applied.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(Arrays.asList(), tabs());
    }

    @Test
    public void eventsListTheirChannelsAndAVoteRowOpensTheVote() {
        boot();
        open(R.id.rlAction);
        waitUntil(() -> tabs().size() == 2);
        assertEquals(Arrays.asList("活动", "投票"), tabs());
        ListView lv = list(3);
        assertEquals(Arrays.asList("507", "502", "501"), ids(lv));
        assertEquals("投票：您最希望周末举办哪类活动？", bannerTitle(lv));
        View vote = row(lv, "投票：您最希望周末举办哪类活动？");
        // The vote row shows the vote icon as its review badge background.
        assertEquals(R.drawable.vote_icon, shadowOf(vote.findViewById(R.id.tvReview).getBackground()).getCreatedFromResId());
        Intent next = tap(vote, VoteActivity.class);
        // Opening a vote passes both its topic id and its content id.
        assertEquals("3", next.getStringExtra("voteTopicId"));
        assertEquals("507", next.getStringExtra("contentId"));

        // the row of an event with no replies, reused for the vote, shows the icon alone
        ActListAdapter adapter = (ActListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // getView(2) builds the row of event 501, and position 0 then reuses it for the vote. The
        // badge must become visible with no text.
        TextView icon = (TextView) adapter.getView(0, adapter.getView(2, null, lv), lv).findViewById(R.id.tvReview);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals("", icon.getText().toString());
    }

    @Test
    public void aVideoRowOpensThePlayer() {
        boot();
        open(R.id.rlVideo);
        ListView lv = list(3);
        assertEquals(Arrays.asList("403", "402", "401"), ids(lv));
        // Opening a video passes its media path and content id to the player.
        Intent next = tap(row(lv, "美食探店：老字号云吞面"), PlayerVideoActivity.class);
        assertEquals("http://127.0.0.1:4180/video/v402.mp4", next.getStringExtra("mediaPath"));
        assertEquals("402", next.getStringExtra("contentId"));
    }

    @Test
    public void aServiceTileOpensItsPage() {
        boot();
        open(R.id.rlService);
        // The tile passes its page's url and its title to the browser.
        Intent next = tap(content().findViewById(R.id.gjlx), ServiceNativeBrowserActivity.class);
        assertEquals("http://wap.zsbus.cn/", next.getStringExtra("url"));
        assertEquals("公交路线", next.getStringExtra("title"));
    }

    @Test
    public void readerTipsListTheirChannel() {
        boot();
        open(R.id.rlBid);
        // Reader tips have a single list under a plain section title, with no tabs.
        assertEquals("爆料", ((TextView) content().findViewById(R.id.sectionTitle)).getText());
        ListView lv = list(3);
        assertEquals(Arrays.asList("803", "802", "801"), ids(lv));
        Intent next = tap(row(lv, "爆料：公园水池有人钓鱼"), ImageShowActivity.class);
        assertEquals("802", next.getStringExtra("contentId"));
    }

    @Test
    public void everyTitleBarShowsTheAvatarAndOpensBothMenus() {
        boot();
        int[] sections = { R.id.rlNews, R.id.rlPic, R.id.rlVideo, R.id.rlService, R.id.rlAction, R.id.rlBid };
        // The placeholder's centre pixel is the reference that every title bar's avatar must match
        // before login.
        int placeholder = centre(BitmapFactory.decodeResource(home.getResources(), R.drawable.title_default_avatar));
        for (int section : sections) {
            show(section);
            assertEquals(placeholder, avatar());
            content().findViewById(R.id.bNew).performClick();
            // Opening the right menu must hide the left one again.
            assertTrue(home.findViewById(R.id.base_menu).isShown());
            content().findViewById(R.id.bPersonal).performClick();
            assertTrue(home.findViewById(R.id.base_secondary_menu).isShown());
            assertFalse(home.findViewById(R.id.base_menu).isShown());
        }
        logIn();
        // After login, with a user image set, each bar's avatar must show the downloaded picture's
        // centre colour instead of the placeholder.
        SettingUtility.setUserImage("http://127.0.0.1:4180/img/avatar1.png");
        for (int section : sections) {
            show(section);
            assertEquals(0xfff09628, avatar());
        }
    }

    /** Opens the section and waits for its list and banner, so no answer arrives after it is left. */
    private void show(int section) {
        open(section);
        // The service section has no list, so there is nothing to wait for.
        if (section != R.id.rlService) {
            // The progress view sits three levels above the ListView. Waiting until it is gone or
            // absent keeps a late answer from landing after the section is left.
            final View progress = ((View) list(1).getParent().getParent().getParent()).findViewById(R.id.progress);
            waitUntil(() -> progress == null || progress.getVisibility() == View.GONE);
        }
    }

    private int avatar() {
        final ImageView v = (ImageView) content().findViewById(R.id.bPersonal);
        // The placeholder or the downloaded image may still be loading, so the wait lasts until a
        // bitmap is in place.
        waitUntil(() -> v.getDrawable() instanceof BitmapDrawable);
        return centre(((BitmapDrawable) v.getDrawable()).getBitmap());
    }

    private static int centre(Bitmap b) {
        // Integer halves pick the centre, for example (45, 45) in a 90 by 91 bitmap.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}

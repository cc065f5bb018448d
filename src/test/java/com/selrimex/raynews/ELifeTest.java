/*
 * Exercises the 生活 section and the screens it opens: the area and type filter bar, keyword and
 * nearby business searches, the evaluation form, the prototype list and the QR scanner. Private
 * helpers build the home activity and switch it to 生活. Others open and choose rows in
 * ExpandTabView panels, flatten a view tree into its visible texts, follow the next started
 * activity, and drive a PullToRefreshListView through its registered refresh listener. Clicks are
 * followed by idle() so work they post has run before the assertions. Failures come from
 * StubBackend.failNext, which is armed just before the request it should break.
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrimex.backend.StubBackend;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.raynews.activities.BusinessLocationActivity;
import com.selrimex.raynews.activities.BusinessSearchActivity;
import com.selrimex.raynews.activities.BussinessEvaluateActivity;
import com.selrimex.raynews.activities.MipcaActivityCapture;
import com.selrimex.raynews.activities.YshMainActivity;
import com.selrimex.raynews.service.PollingService;
import com.selrimex.raynews.support.settinghelper.SettingUtility;
import com.selrimex.raynews.tabview.ExpandTabView;

public class ELifeTest extends BackendTest {

    /**
     * Runs the tasks queued on the main looper, so work posted by a click has finished before the
     * next assertion reads the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen switched to 生活 by a tap on the left menu's row. */
    private static BaseActivity openELife() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        home.findViewById(R.id.rlLive).performClick();
        // The row click switches the content; idling lets that finish before callers look up the
        // filter bar inside it.
        idle();
        return home;
    }

    private static ViewGroup panel(ExpandTabView bar, int tab) {
        // Child 0 of the bar holds the tab buttons and child 1 the panels, in the same order. The
        // same index therefore pairs the button that openTab clicks with the panel it opens.
        return (ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(tab);
    }

    /** Opens a tab's panel and returns the texts of its rows. */
    private static List<String> openTab(ExpandTabView bar, int tab) {
        ((ViewGroup) bar.getChildAt(0)).getChildAt(tab).performClick();
        idle();
        // The shown check comes first because texts() skips hidden TextViews. An unopened panel
        // would read as an empty list and could pass by accident.
        assertTrue(panel(bar, tab).isShown());
        return texts(panel(bar, tab));
    }

    private static void choose(ExpandTabView bar, int tab, int row) {
        ListView list = (ListView) panel(bar, tab).getChildAt(0);
        // The panel's first child is its ListView. The row is passed as both position and id, and
        // the tap must close the panel, as the next check requires.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        assertFalse(panel(bar, tab).isShown());
    }

    /** The texts shown under the view, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // Only shown, non-empty TextViews are collected. A hidden or empty TextView is not a
        // ViewGroup either, so it adds nothing. A hidden ViewGroup is still walked, but its
        // children fail isShown, so it also yields nothing.
        if (v.isShown() && v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            // Children are visited in index order, depth first, so panel rows come out top to
            // bottom, for example 石岐区, 东区, 西区, 南区.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // only screens started afterwards.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The target is built from the same intent, so the extras the source put on it reach the
        // new screen.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static ListView rows(Activity a, int id) {
        // The count includes wrapper rows, such as the header at position 0 that the prototype
        // test skips. Waiting for more than two ensures data has arrived, not just the wrappers.
        final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() > 2);
        idle();
        return list;
    }

    /** Pulls the list down as the library does on release, the backend failing the path if one is given. */
    @SuppressWarnings("unchecked")
    private static void pullDown(Activity a, int id, String failing) throws Exception {
        final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(id);
        // mOnRefreshListener2 is private in the library, so reflection is the only way to reach
        // the listener the activity registered.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        if (failing != null) {
            // Armed before the listener runs, so the very request this pull sends is the one that
            // fails.
            StubBackend.failNext(failing);
        }
        // Puts the view into its refreshing state without scrolling. isRefreshing then turns false
        // only when the activity ends the refresh, which the wait below depends on.
        list.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullDownToRefresh(list);
        // Returning proves the spinner stops, on the failing path as well as the normal one.
        waitUntil(() -> !list.isRefreshing());
    }

    @Test
    public void filterBarListsAreasAndTypesOnceTheLaunchsFirstPollHasRun() throws Exception {
        // Building the home screen schedules the polling alarm that the loop below looks for.
        Robolectric.buildActivity(BaseActivity.class).setup();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only the alarm whose PendingIntent carries PollingService.ACTION is fired. Sending
            // it starts the service intent checked just below.
            if (PollingService.ACTION.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                a.operation.send();
            }
        }
        Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PollingService.ACTION, fired.getAction());
        // The shadow only records the service start, so the test creates the service itself and
        // delivers start id 1.
        Robolectric.buildService(PollingService.class, fired).create().startCommand(0, 1);
        final SharedPreferences cache = RuntimeEnvironment.getApplication()
                .getSharedPreferences("elife_businessfile", Context.MODE_PRIVATE);
        // The tab bar reads its areas and types from this preferences file, so the test waits
        // until both keys are written.
        waitUntil(() -> cache.contains("elife.basedata.business.area") && cache.contains("elife.basedata.business.type"));

        ExpandTabView bar = (ExpandTabView) openELife().findViewById(R.id.expandtab_view);
        // Once cached, the titles default to the first area and the all-types entry.
        assertEquals("石岐区", bar.getTitle(0));
        assertEquals("全部分类", bar.getTitle(1));
        assertEquals(List.of("石岐区", "东区", "西区", "南区"), openTab(bar, 0));
        // Row indexes are 0 石岐区, 1 东区, 2 西区, so choosing row 2 makes the tab title 西区.
        choose(bar, 0, 2);
        assertEquals("西区", bar.getTitle(0));

        assertEquals(List.of("全部分类", "美食", "中餐", "咖啡甜点", "休闲娱乐", "购物"), openTab(bar, 1));
        // In the type list, index 3 is 咖啡甜点, after 全部分类, 美食 and 中餐. Choosing it both retitles the
        // tab and shows the name as a toast.
        choose(bar, 1, 3);
        assertEquals("咖啡甜点", bar.getTitle(1));
        assertEquals("咖啡甜点", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNothingCachedTheTypePanelHoldsOnlyItsOwnEntries() {
        ExpandTabView bar = (ExpandTabView) openELife().findViewById(R.id.expandtab_view);
        // With no poll run, the area panel is empty, while the type panel still offers the two
        // entries it builds without the cache.
        assertEquals(List.of(), openTab(bar, 0));
        assertEquals(List.of("全部分类", "美食"), openTab(bar, 1));
    }

    @Test
    public void theELifePrototypeListsTheFirstChannelNewestFirst() {
        YshMainActivity ysh = Robolectric.buildActivity(YshMainActivity.class).setup().get();
        ListView list = rows(ysh, R.id.ptrlvfollow);
        // Position 0 is the header, so items 1 and 2 are the two newest contents, 114 before 113.
        assertEquals("114", ((Map<?, ?>) list.getItemAtPosition(1)).get("contentId"));
        assertEquals("113", ((Map<?, ?>) list.getItemAtPosition(2)).get("contentId"));
    }

    @Test
    public void searchByKeyListsMatchingBusinessesAndARowOpensTheEvaluation() {
        BaseActivity home = openELife();
        home.findViewById(R.id.btnBusSearch).performClick();
        BusinessSearchActivity search = startNext(home, BusinessSearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.searchKey);
        // Focus is set on the key field here. The next test leaves it unset to check that the
        // search still answers.
        shadowOf(search).setCurrentFocus(key);
        key.setText("咖啡甜点");
        search.findViewById(R.id.searchBtn).performClick();

        ListView list = rows(search, R.id.ptrlvHeadLineNews);
        List<String> shown = texts(list);
        // The list's text is passed as the failure message, so a missing name shows what was
        // actually listed.
        assertTrue(shown.toString(), shown.containsAll(List.of("兴中咖啡馆", "石岐区 咖啡甜点", "甜心烘焙坊")));
        // A business of another type must be filtered out by the key.
        assertFalse(shown.contains("岐江老字号茶楼"));

        // Child 0 is the header, so child 1 is the first business row.
        list.getChildAt(1).performClick();
        startNext(search, BussinessEvaluateActivity.class);
    }

    @Test
    public void searchAnswersWithNoViewFocusedAndAFailedPullEnds() throws Exception {
        BusinessSearchActivity search = Robolectric.buildActivity(BusinessSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchKey)).setText("咖啡甜点");
        search.findViewById(R.id.searchBtn).performClick();
        // The count after the first search is kept, so the comparison below can show that the
        // failed pull and the good one leave the list at the same size.
        int shown = rows(search, R.id.ptrlvHeadLineNews).getCount();
        pullDown(search, R.id.ptrlvHeadLineNews, "/rn/business/getBusinessListBySearchKey");
        // No failure this time: the refresh reloads, and the list must end at the count it had
        // before.
        pullDown(search, R.id.ptrlvHeadLineNews, null);
        assertEquals(shown, rows(search, R.id.ptrlvHeadLineNews).getCount());
    }

    @Test
    public void nearbyListsBusinessesByDistanceFromTheLastKnownLocation() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(113.3881);
        here.setLatitude(22.5052);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        BaseActivity home = openELife();
        home.findViewById(R.id.btnBusNearby).performClick();
        // peekNextStartedActivity leaves the intent queued, so startNext can still take it next.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals("113.3881", next.getStringExtra("coordinateX"));
        assertEquals("22.5052", next.getStringExtra("coordinateY"));

        BusinessLocationActivity nearby = startNext(home, BusinessLocationActivity.class);
        ListView list = rows(nearby, R.id.businessListView);
        View first = list.getChildAt(1);
        assertEquals("悦动健身中心", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        // Starting at -1 lets a first row at distance 0 pass the ordering check.
        long last = -1;
        // Children 1 through count minus 2 are the business rows, skipping the header at 0 and the
        // last child. Each distance is a whole number, no smaller than the one above it.
        for (int i = 1; i < list.getChildCount() - 1; i++) {
            TextView distance = (TextView) list.getChildAt(i).findViewById(R.id.tvDistance);
            assertTrue(distance.isShown());
            assertTrue(Long.parseLong(distance.getText().toString()) >= last);
            last = Long.parseLong(distance.getText().toString());
        }
        // At least one listed business must lie at a nonzero distance, so the loop checked real
        // values.
        assertTrue(last > 0);
        pullDown(nearby, R.id.businessListView, "/rn/business/getBusinessListByCoordinate");
    }

    @Test
    public void anEvaluationIsCheckedAndReachesTheBackendWithTheChosenStars() {
        // The evaluation is sent for the logged-in user, whose auth id is checked to be unchanged
        // at the end.
        logIn();
        BussinessEvaluateActivity evaluate = Robolectric.buildActivity(BussinessEvaluateActivity.class).setup().get();
        int before = StubBackend.evaluations().size();
        evaluate.findViewById(R.id.btn_pj).performClick();
        assertEquals("请填写您的评价，很重要哦!", ShadowToast.getTextOfLatestToast());
        // Idling lets any posted send run, so an unchanged count really means nothing was stored.
        idle();
        assertEquals(before, StubBackend.evaluations().size());

        // nanoTime makes the text unique, so the stored record can be tied to this submit.
        final String desc = "三星评价 " + System.nanoTime();
        ((EditText) evaluate.findViewById(R.id.et_desc)).setText(desc);
        evaluate.findViewById(R.id.btn_pj).performClick();
        // The text alone is not enough: with no star picked, the screen warns and stays open.
        waitUntil(() -> "请选择1到5星的评分".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(evaluate.isFinishing());

        ((ViewGroup) evaluate.findViewById(R.id.points)).getChildAt(2).performClick();
        evaluate.findViewById(R.id.btn_pj).performClick();
        waitUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest stored evaluation is the last in the list.
        Map<String, String> stored = StubBackend.evaluations().get(StubBackend.evaluations().size() - 1);
        assertEquals(desc, stored.get("desc"));
        assertEquals("3", stored.get("point"));
        assertTrue(evaluate.isFinishing());
        assertEquals(AUTH_ID, SettingUtility.getAuthId());
    }

    /** Opens the scanner from the right menu, shows it a blank frame, then a QR code of the text. */
    private static MipcaActivityCapture scan(String text) throws Exception {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        home.findViewById(R.id.btnsys).performClick();
        // The scanner is opened for a result.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Masking keeps the low 16 bits, because the support FragmentActivity may put a fragment
        // index in the upper bits of the request code.
        assertEquals(7, started.requestCode & 0xffff);
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, started.intent)
                .setup().get();
        // camera is a private field of the scanner, read by reflection to reach the open Camera.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame in the default NV21 format takes width times height bytes of luminance
        // plus half that again for chroma. For example, 640 by 480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All-255 luminance is a blank white frame with no code, so the scanner must stay open
        // after it.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());

        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark modules are written as 0 into the luminance plane, with the 300 by 300 code
                // offset 170 pixels right and 90 down. The preview must therefore be at least 470
                // by 390 pixels.
                frame[(y + 90) * size.width + x + 170] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return scanner;
    }

    @Test
    public void theScannerShowsAndReturnsTheTextOfEachQrCode() throws Exception {
        // Each text gets a fresh home screen and scanner, so one scan's result cannot leak into
        // the next.
        for (String text : List.of("http://example.com/qr?id=42", "TICKET-0815")) {
            MipcaActivityCapture scanner = scan(text);
            assertTrue(scanner.isFinishing());
            assertEquals(text, ShadowToast.getTextOfLatestToast());
            // The scanner finishes with RESULT_OK and puts the decoded text under the "result"
            // extra.
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
            assertEquals(text, shadowOf(scanner).getResultIntent().getStringExtra("result"));
        }
    }
}

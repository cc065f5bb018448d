/*
 * Checks the home screen's shell rather than its content: the first channel's news on start,
 * left-menu rows swapping the content fragment and recolouring their labels, right-menu buttons
 * starting the account screens, the order in which back closes things, and the edge swipe that
 * finishes a screen. home() builds the activity and idles the main looper. texts() flattens a view
 * tree into newline-separated text. assertOpens taps a button and takes the next started intent.
 * fling() sends a synthetic horizontal swipe.
 */
package com.selrimex.raynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrimex.common.activity.BaseActivity;
import com.selrimex.raynews.activities.BussinessEvaluateActivity;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.MessageListActivity;
import com.selrimex.raynews.activities.MipcaActivityCapture;
import com.selrimex.raynews.activities.MyCollectActivity;
import com.selrimex.raynews.activities.MyFollowCommentListActivity;
import com.selrimex.raynews.activities.SearchNewActivity;
import com.selrimex.raynews.activities.SettingActivity;
import com.selrimex.raynews.activities.UserInfoActivity;
import com.selrimex.raynews.fragment.ActFragment;
import com.selrimex.raynews.fragment.BorkeNewsFragment;
import com.selrimex.raynews.fragment.NewsFragment;
import com.selrimex.raynews.fragment.PictureFragment;
import com.selrimex.raynews.fragment.ServiceFragment;
import com.selrimex.raynews.fragment.VideoFragment;
import com.selrimex.raynews.fragment.YshFragment;
import com.selrimex.raynews.support.settinghelper.SettingUtility;

public class HomeTest extends BackendTest {

    private static BaseActivity home() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Idling after setup runs the work the activity posted while starting, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each TextView adds its text and a newline, even when hidden or empty, and buttons
            // count too. Adjacent labels therefore read as one string, such as "资讯\n头条\n本地\n".
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        // The loop condition also guards the cast, so a plain View yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void startShowsTheFirstChannelsNews() {
        BaseActivity home = home();
        View screen = home.getWindow().getDecorView();
        // The news arrives from the backend after start, so the test waits for the first headline
        // before reading the rest.
        waitUntil(() -> texts(screen).contains("全民健身运动会开幕"));
        assertTrue(texts(screen).contains("资讯\n头条\n本地\n"));
        assertTrue(texts(screen).contains("运动会设十八个比赛项目。"));
    }

    @Test
    public void leftMenuRowsShowTheirSections() {
        BaseActivity home = home();
        int[] rows = {R.id.rlNews, R.id.rlPic, R.id.rlVideo, R.id.rlService, R.id.rlLive, R.id.rlAction, R.id.rlBid};
        int[] labels = {R.id.textViewNews, R.id.textViewPic, R.id.textViewVid, R.id.textViewNative, R.id.textViewSq,
                R.id.textViewVote, R.id.textViewBid};
        String[] colours = {"#bd403d", "#5794ca", "#229500", "#3a9774", "#a9773b", "#bc4fbd", "#3b4da9"};
        Class<?>[] sections = {NewsFragment.class, PictureFragment.class, VideoFragment.class, ServiceFragment.class,
                YshFragment.class, ActFragment.class, BorkeNewsFragment.class};
        String[] titles = {"资讯", "图片", "视频", "服务", "生活", "活动", "爆料"};
        // With seven rows, i = k % 7 visits rows 1 to 6 and then row 0. 资讯 is shown at start, so
        // it is tested by switching back to it last.
        for (int k = 1; k <= rows.length; k++) {
            int i = k % rows.length;
            // Choosing a row closes the left menu, so it is opened again on every pass.
            home.findViewById(R.id.bNew).performClick();
            assertTrue(home.getSlidingMenu().isMenuShowing());
            home.findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(home.getSlidingMenu().isMenuShowing());
            Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.base_content);
            assertEquals(sections[i], content.getClass());
            // Child 0 of each section's root view is its title bar, which must carry the section's
            // name.
            assertTrue(texts(((ViewGroup) content.getView()).getChildAt(0)).contains(titles[i]));
            assertEquals(Color.parseColor(colours[i]), ((TextView) home.findViewById(labels[i])).getCurrentTextColor());
            // labels[k - 1] is the label selected before this tap: 资讯 at start when k is 1, and
            // otherwise the previous pass's row. It must fall back to #333333.
            assertEquals(Color.parseColor("#333333"), ((TextView) home.findViewById(labels[k - 1])).getCurrentTextColor());
        }
    }

    private static void assertOpens(Activity home, int button, Class<?> screen) {
        home.findViewById(button).performClick();
        // getNextStartedActivity removes the intent, so each call checks only the screen that this
        // tap started.
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightMenuOpensTheAccountScreens() {
        // Set before the screen is built, so the unread dot starts visible.
        SettingUtility.setMsgFlag(1);
        BaseActivity home = home();
        home.findViewById(R.id.bPersonal).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals("登录/注册", ((TextView) home.findViewById(R.id.nickName)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.msgFlag).getVisibility());
        assertOpens(home, R.id.biz_account_login, LoginActivity.class);
        assertOpens(home, R.id.right_permsg_center_btn_collect, MyCollectActivity.class);
        assertOpens(home, R.id.right_permsg_center_btn_thread, MyFollowCommentListActivity.class);
        assertOpens(home, R.id.right_permsg_center_btn_msgpush, MessageListActivity.class);
        // Opening the message list hides the dot as INVISIBLE and clears the stored flag to 0.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.msgFlag).getVisibility());
        assertEquals(0, SettingUtility.getMsgFlag());
        assertOpens(home, R.id.setting_id, SettingActivity.class);
        assertOpens(home, R.id.btnsys, MipcaActivityCapture.class);
        assertOpens(home, R.id.search, SearchNewActivity.class);

        // A screen built after login shows the nickname, and its account row opens the profile
        // instead of the login screen.
        logIn();
        BaseActivity loggedIn = home();
        assertEquals("小明", ((TextView) loggedIn.findViewById(R.id.nickName)).getText().toString());
        assertOpens(loggedIn, R.id.biz_account_login, UserInfoActivity.class);
    }

    @Test
    public void backClosesAnOpenMenuFirst() {
        BaseActivity home = home();
        home.findViewById(R.id.bNew).performClick();
        // Back first closes whichever menu is open. Only a third back, with no menu showing,
        // finishes the activity.
        home.onBackPressed();
        assertFalse(home.getSlidingMenu().isMenuShowing());
        home.findViewById(R.id.bPersonal).performClick();
        home.onBackPressed();
        assertFalse(home.getSlidingMenu().isMenuShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static void fling(Activity activity, float fromX, float toX) {
        // All events share the down time t. The five moves, 20 ms apart, step evenly to toX. For
        // example, 20 to 250 passes x 66, 112, 158, 204 and 250, and the up event comes at t +
        // 100.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, 200, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void flingRightFromTheLeftEdgeGoesBack() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A leftward swipe and a rightward one starting at x 100 must not close the screen. Only
        // the one starting at x 20, near the left edge, does.
        fling(settings, 250, 20);
        fling(settings, 100, 300);
        assertFalse(settings.isFinishing());
        fling(settings, 20, 250);
        assertTrue(settings.isFinishing());
        Activity evaluate = Robolectric.buildActivity(BussinessEvaluateActivity.class).setup().get();
        // The evaluation screen closes on the same edge swipe.
        fling(evaluate, 20, 250);
        assertTrue(evaluate.isFinishing());
    }
}

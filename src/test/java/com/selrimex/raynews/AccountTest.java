/*
 * Robolectric tests that drive the account screens, settings, polling services and message list
 * against the stub backend. They check which screens start, which toasts appear, what is stored in
 * settings and which alarms are scheduled. next, type and submit wrap the common steps, and
 * several tests wait for an asynchronous response before asserting. Values that a test saves and
 * then waits to see change are built from System.nanoTime, so they differ from anything already
 * stored and a wait cannot pass on an old value.
 */
package com.selrimex.raynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selrimex.backend.StubBackend;
import com.selrimex.common.activity.BaseActivity;
import com.selrimex.common.activity.NewDetailsActivity;
import com.selrimex.raynews.activities.ForgetPasswordActivity;
import com.selrimex.raynews.activities.GetPasswordSuccessActivity;
import com.selrimex.raynews.activities.LoginActivity;
import com.selrimex.raynews.activities.MessageListActivity;
import com.selrimex.raynews.activities.SettingActivity;
import com.selrimex.raynews.activities.ThirdpartyAccount;
import com.selrimex.raynews.activities.UpdatePwdActivity;
import com.selrimex.raynews.activities.UserInfoActivity;
import com.selrimex.raynews.activities.UserInfoEditActivity;
import com.selrimex.raynews.bean.ChannelItem;
import com.selrimex.raynews.bean.ChannelManage;
import com.selrimex.raynews.bean.ContentManage;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.service.ChannelPollingService;
import com.selrimex.raynews.service.PollingService;
import com.selrimex.raynews.support.settinghelper.SettingUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends BackendTest {

    /**
     * This is the auth id the login test expects to be stored after signing in. Other tests set it
     * directly to act as a logged-in user.
     */
    private static final String AFANG = "9f8e7d6c5b4a39281706f5e4d3c2b1a0";

    /**
     * getNextStartedActivity removes the intent, so two calls check two different starts. If
     * nothing was started, the test fails at getComponent.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * The value is typed before the click, so the screen reads the new text when it handles the
     * button.
     */
    private static void submit(Activity a, int field, String value, int button) {
        type(a, field, value);
        a.findViewById(button).performClick();
    }

    /** Runs the action while the backend fails the path; waits until the screen's handler has had the failure. */
    private static void failing(String path, Runnable action) {
        // The log count is taken before the failure so that only entries logged after it can end
        // the wait.
        final int seen = ShadowLog.getLogsForTag("JsonHttpResponseHandler").size();
        StubBackend.failNext(path);
        action.run();
        waitUntil(() -> ShadowLog.getLogsForTag("JsonHttpResponseHandler").size() > seen);
    }

    @Test
    public void logInFromTheRightMenu() {
        ActivityController<BaseActivity> base = Robolectric.buildActivity(BaseActivity.class).setup();
        // While logged out, the menu shows the login/register placeholder instead of a nickname.
        assertEquals("登录/注册", text(base.get(), R.id.nickName));
        base.get().findViewById(R.id.biz_account_login).performClick();
        final LoginActivity login = start(LoginActivity.class, next(base.get(), LoginActivity.class));
        // The base activity is paused and stopped while login is on top. The restart at the end
        // then brings it back through the usual callbacks, where the new nickname is expected.
        base.pause().stop();
        type(login, R.id.et_email, "afang@example.com");
        submit(login, R.id.et_password, "654321", R.id.btn_login);
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(AFANG, SettingUtility.getAuthId());
        assertTrue(SettingUtility.getUserImage().endsWith("/img/avatar2.png"));
        base.restart().start().resume();
        assertEquals("阿芳", text(base.get(), R.id.nickName));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The password is still empty, so the refusal appears at once without a request. The wrong
        // password on the next line is answered by the backend.
        submit(login, R.id.et_email, "afang@example.com", R.id.btn_login);
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        submit(login, R.id.et_password, "wrong", R.id.btn_login);
        toast("邮箱或密码错误");
        assertFalse(login.isFinishing());
        // A refused login stores no auth id.
        assertEquals("", SettingUtility.getAuthId());
    }

    @Test
    public void anExpiredLoginOpensLoginActivity() {
        SettingUtility.setAuthId("expired");
        final UserInfoActivity info = start(UserInfoActivity.class, new Intent());
        // peek leaves the intent in place so next can still take it and check its class.
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent login = next(info, LoginActivity.class);
        // Cancelling the login screen finishes the profile screen that asked for it.
        shadowOf(info).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(info.isFinishing());
    }

    @Test
    public void forgottenPasswordOfAKnownEmail() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_forgetPassword).performClick();
        final ForgetPasswordActivity forget = start(ForgetPasswordActivity.class,
                next(login, ForgetPasswordActivity.class));
        submit(forget, R.id.et_account, "afang@example.com", R.id.btn_getPasswordEmail);
        waitUntil(forget::isFinishing);
        Intent sent = next(forget, GetPasswordSuccessActivity.class);
        assertEquals("afang@example.com", sent.getStringExtra("email"));
        GetPasswordSuccessActivity success = start(GetPasswordSuccessActivity.class, sent);
        // The success screen builds its tip text from the email passed in the intent extra.
        assertTrue(text(success, R.id.tips).contains("我们已向您的邮箱afang@example.com发送了一封找回密码的邮件"));
        success.findViewById(R.id.goLoginActivity).performClick();
        next(success, LoginActivity.class);
        assertTrue(success.isFinishing());
    }

    @Test
    public void forgottenPasswordOfAnUnknownOrMalformedEmail() {
        final ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, new Intent());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((TextView) forget.findViewById(R.id.et_account)).getInputType());
        // A value without "@" is refused on the device with no request. The unregistered address
        // on the next submit is refused by the backend.
        submit(forget, R.id.et_account, "afang.example.com", R.id.btn_getPasswordEmail);
        assertEquals("邮箱格式不正确，请重新输入!", ShadowToast.getTextOfLatestToast());
        submit(forget, R.id.et_account, "nobody@example.com", R.id.btn_getPasswordEmail);
        toast("该邮箱未注册");
        assertFalse(forget.isFinishing());
        // Neither refusal starts another screen.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void profileShownEditedAndLoggedOut() {
        SettingUtility.setAuthId(AFANG);
        // The controller is kept so the profile screen can be paused and resumed around the
        // editor.
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        final UserInfoActivity info = c.get();
        waitUntil(() -> text(info, R.id.email).equals("afang@example.com"));
        assertEquals("阿芳", text(info, R.id.nickName));
        assertEquals("女", text(info, R.id.gender));
        info.findViewById(R.id.edit).performClick();
        final UserInfoEditActivity edit = start(UserInfoEditActivity.class, next(info, UserInfoEditActivity.class));
        c.pause().stop();
        waitUntil(() -> text(edit, R.id.et_nickName).equals("阿芳"));
        // If the value matched what was already stored, the wait after the restart could pass
        // before the save had any effect.
        final String from = "东区" + System.nanoTime();
        submit(edit, R.id.et_comefrom, from, R.id.btn_save);
        waitUntil(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving the place of origin leaves the stored nickname as it was.
        assertEquals("阿芳", SettingUtility.getNickName());
        c.restart().start().resume();
        waitUntil(() -> text(info, R.id.comefrom).equals(from));
        assertEquals("女", text(info, R.id.gender));
        info.findViewById(R.id.btn_logout).performClick();
        assertTrue(info.isFinishing());
        // Logging out clears both the auth id and the nickname.
        assertEquals("", SettingUtility.getAuthId());
        assertEquals("", SettingUtility.getNickName());
    }

    /**
     * Each call starts a fresh UpdatePwdActivity, fills the old password and both new fields,
     * submits, and waits for the given toast.
     */
    private static UpdatePwdActivity changePassword(String old, String new1, String new2, String answer) {
        UpdatePwdActivity u = start(UpdatePwdActivity.class, new Intent());
        type(u, R.id.et_old, old);
        type(u, R.id.et_new1, new1);
        submit(u, R.id.et_new2, new2, R.id.btn_update);
        toast(answer);
        return u;
    }

    @Test
    public void passwordChangedAndAWrongOldOneRefused() {
        SettingUtility.setAuthId(AFANG);
        UserInfoActivity info = start(UserInfoActivity.class, new Intent());
        info.findViewById(R.id.updatePwd).performClick();
        next(info, UpdatePwdActivity.class);
        String pw = "pw" + System.nanoTime();
        // The two new passwords differ by an appended "x", so this call is refused before any
        // password changes.
        changePassword("654321", pw, pw + "x", "新密码两次输入的不一致，请重新输入!");
        UpdatePwdActivity u = changePassword("654321", pw, pw, "密码修改成功");
        next(u, UserInfoActivity.class);
        assertTrue(u.isFinishing());
        // The old password "654321" no longer matches after the change above, so this call is
        // refused and the screen stays open.
        assertFalse(changePassword("654321", "abc", "abc", "原密码错误").isFinishing());
        // This restores "654321" so the other tests can still sign in with it.
        changePassword(pw, "654321", "654321", "密码修改成功");
    }

    @Test
    public void aFailedProfileLoadOrPasswordChangeLeavesTheScreenOpen() {
        SettingUtility.setAuthId(AFANG);
        // A failed profile load must not close the screen or crash it.
        failing("/rn/user/getUser", () -> start(UserInfoActivity.class, new Intent()));
        final UpdatePwdActivity u = start(UpdatePwdActivity.class, new Intent());
        type(u, R.id.et_old, "654321");
        type(u, R.id.et_new1, "abc");
        type(u, R.id.et_new2, "abc");
        failing("/rn/user/updatePwd", () -> u.findViewById(R.id.btn_update).performClick());
        assertFalse(u.isFinishing());
    }

    /** The alarms scheduled now, each as "interval class action". */
    private static Set<String> scheduledPolls() {
        // Each alarm is recorded in seconds. For example, a 60000 ms PollingService alarm becomes
        // "60 .service.PollingService" followed by its action. Every alarm must start a service.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        Set<String> scheduled = new HashSet<String>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            assertTrue(shadowOf(a.operation).isService());
            scheduled.add(a.interval / 1000 + " " + i.getComponent().getShortClassName() + " " + i.getAction());
        }
        return scheduled;
    }

    @Test
    public void launchAndSettingsSwitchPollingAndCheckForUpdates() {
        // The expected set is PollingService every 60 s and ChannelPollingService every 1800 s.
        Set<String> polls = new HashSet<String>(Arrays.asList("60 .service.PollingService " + PollingService.ACTION,
                "1800 .service.ChannelPollingService " + ChannelPollingService.ACTION));
        logIn();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(polls, scheduledPolls());
        base.findViewById(R.id.setting_id).performClick();
        SettingActivity s = start(SettingActivity.class, next(base, SettingActivity.class));
        assertEquals("小明", text(s, R.id.settings_username));
        assertTrue(((CheckBox) s.findViewById(R.id.switch_push_1)).isChecked());
        // Turning the switch off stores false and cancels both alarms. A BaseActivity built while
        // polling is off schedules none, and turning the switch on again restores both.
        s.findViewById(R.id.switch_push_1).performClick();
        assertFalse(SettingUtility.getPollEnabled());
        assertTrue(scheduledPolls().isEmpty());
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertTrue(scheduledPolls().isEmpty());
        s.findViewById(R.id.switch_push_1).performClick();
        assertTrue(SettingUtility.getPollEnabled());
        assertEquals(polls, scheduledPolls());
        s.findViewById(R.id.settings_update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.other_account_1).performClick();
        next(s, ThirdpartyAccount.class);
    }

    private static void terminal(String id) {
        // Each polling test sets its own ANDROID_ID, and the callers make it unique with
        // System.nanoTime.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Starts PollingService as its alarm does and waits for the badge count to rise. */
    private static void poll() {
        final int flag = SettingUtility.getMsgFlag();
        Robolectric.buildService(PollingService.class, new Intent(PollingService.ACTION)).create().startCommand(0, 1);
        // The wait needs the badge count to rise by exactly one from its value before the start.
        waitUntil(() -> SettingUtility.getMsgFlag() == flag + 1);
    }

    @Test
    public void pollNotifiesRaisesTheBadgeAndCachesELifeData() {
        terminal("account-poll-" + System.nanoTime());
        poll();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the hash code of the content id "108". Tapping it opens
        // NewDetailsActivity with that id and the page URL.
        Notification n = shadowOf(nm).getNotification("108".hashCode());
        assertEquals("RayNews", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("市图书馆推出夜间阅读服务", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(NewDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("108", tap.getStringExtra("contentId"));
        assertTrue(tap.getStringExtra("url").endsWith("/page/108.html"));
        assertEquals(1, SettingUtility.getMsgFlag());
        final SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences(PollingService.ELIFE_BUSINESS_FILENAME, 0);
        // The business areas and types are cached in PollingService's preferences file, and the
        // test waits until both keys are present.
        waitUntil(() -> sp.contains(PollingService.KEY_ELIFE_BUSINESS_AREAS)
                && sp.contains(PollingService.KEY_ELIFE_BUSINESS_TYPES));
        assertTrue(sp.getString(PollingService.KEY_ELIFE_BUSINESS_AREAS, "").contains("石岐区"));
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The raised count shows up as the badge on the next BaseActivity.
        assertEquals(View.VISIBLE, base.findViewById(R.id.msgFlag).getVisibility());
    }

    @Test
    public void channelPollingRefreshesTheChannels() {
        final ChannelManage cm = ChannelManage.getManage(AppApplication.getApp().getSQLHelper());
        List<ChannelItem> user = cm.getUserNewChannel();
        // The first channel is renamed locally, so the wait below ends only once the service has
        // written the server's name over it. The id must stay the same.
        user.get(0).setName("旧名");
        cm.saveChannels(user, cm.getOtherNewChannel());
        final int id = user.get(0).getId();
        Robolectric.buildService(ChannelPollingService.class, new Intent(ChannelPollingService.ACTION))
                .create().startCommand(0, 1);
        waitUntil(() -> !"旧名".equals(cm.getUserNewChannel().get(0).getName()));
        assertEquals(id, cm.getUserNewChannel().get(0).getId());
        assertEquals("头条", cm.getUserNewChannel().get(0).getName());
    }

    private static String title(ListView list, int i) {
        View row = list.getChildAt(i);
        // An empty string for a missing row lets the waits keep polling instead of throwing. The
        // tests read messages from index 1 onward.
        return row == null || row.findViewById(R.id.tvTitle) == null ? ""
                : ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messageListShowsThePolledMessagesNewestFirst() throws Exception {
        terminal("account-msg-" + System.nanoTime());
        poll();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Opening the message list hides the badge and resets the count to 0.
        base.findViewById(R.id.right_permsg_center_btn_msgpush).performClick();
        assertEquals(View.INVISIBLE, base.findViewById(R.id.msgFlag).getVisibility());
        assertEquals(0, SettingUtility.getMsgFlag());
        final MessageListActivity m = start(MessageListActivity.class, next(base, MessageListActivity.class));
        final ListView list = (ListView) m.findViewById(android.R.id.list);
        waitUntil(() -> title(list, 1).equals("市图书馆推出夜间阅读服务"));
        final ImageView preview = (ImageView) list.getChildAt(1).findViewById(R.id.ivPreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview is expected to be loaded through RoundedBitmapDisplayer.
        waitUntil(() -> preview.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        poll();
        PullToRefreshListView ptr = (PullToRefreshListView) m.findViewById(R.id.ptrlvfollow);
        // The refresh listener is read by reflection and called directly, in place of a pull
        // gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullDownToRefresh(ptr);
        // After the second poll, the earlier message moves down to index 2 and the new one takes
        // index 1, so the newest comes first.
        waitUntil(() -> title(list, 2).equals("市图书馆推出夜间阅读服务"));
        assertEquals("老城的骑楼", title(list, 1));
        list.getChildAt(1).performClick();
        assertEquals("302", next(m, NewDetailsActivity.class).getStringExtra("contentId"));
        // The tapped row's title turns grey, and its content "302" is cached under "2".
        assertEquals(Color.GRAY, ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getCurrentTextColor());
        assertNotNull(ContentManage.getManage(AppApplication.getApp().getSQLHelper()).getContent("302", "2"));
        // With the next request failing, a pull-up must still end the refreshing state.
        StubBackend.failNext("/rn/message/getMyMessages");
        ptr.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
        waitUntil(() -> !ptr.isRefreshing());
    }
}

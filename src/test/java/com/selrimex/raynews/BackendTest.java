package com.selrimex.raynews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.copyliu.android.http.RequestParams;
import com.selrimex.backend.StubBackend;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.support.settinghelper.SettingUtility;

/**
 * Job tests: the stub backend runs in this JVM; the app's answers arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /** Seed user 1 (xiaoming@example.com / 123456). */
    protected static final String AUTH_ID = "1a2b3c4d5e6f70819203a4b5c6d7e8f9";
    /** Seed user 2 (afang@example.com / 654321). */
    protected static final String USER2 = "9f8e7d6c5b4a39281706f5e4d3c2b1a0";

    @Before
    public void startBackend() {
        StubBackend.ensureStarted();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A signed POST to the backend, as the app sends it. */
    protected static JSONObject post(String path, String... kv) throws Exception {
        RequestParams params = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(CommonUtil.serverUrl(path)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Sign", CommonUtil.Sign(params));
        c.getOutputStream().write(URLEncodedUtils.format(params.getParamsList(), "UTF-8").getBytes("UTF-8"));
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    protected static void logIn() {
        SettingUtility.setAuthId(AUTH_ID);
        SettingUtility.setNickName("小明");
    }

    /** Builds the screen from the intent and takes it to resumed, as a start from another screen does. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the latest toast says the text. */
    protected static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

package com.selrimex.raynews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.selrimex.backend.StubBackend;
import com.selrimex.raynews.support.settinghelper.SettingUtility;

/**
 * Job tests: the stub backend runs in this JVM; the app's answers arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /** Seed user 1 (xiaoming@example.com / 123456). */
    protected static final String AUTH_ID = "1a2b3c4d5e6f70819203a4b5c6d7e8f9";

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

    protected static void logIn() {
        SettingUtility.setAuthId(AUTH_ID);
        SettingUtility.setNickName("小明");
    }
}

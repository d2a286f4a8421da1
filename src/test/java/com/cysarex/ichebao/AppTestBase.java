/*
 * Shared Robolectric base for the app's tests. A static Backend is created and started once per
 * JVM. Before each test class, every server base URL and the map URLs are pointed at its routes.
 * Before each test, ButterKnife click handling is reopened; after each test, the main looper is
 * drained and the UserData singleton is cleared. login drives the real login screen against the
 * Backend, and await polls a condition while pumping the main looper.
 */
package com.cysarex.ichebao;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cysarex.ichebao.activity.LoginActivity;

import com.cysarex.ichebao.model.UserData;
import com.cysarex.ichebao.service.ecall.EcallServer;
import com.cysarex.ichebao.service.iche.IchebaoServer;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.service.kyx.VersionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;

import stub.backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once and points every base URL of the app at it, before the app's
 * servers are first built.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so it outlives a single test class; only the first class to run creates and starts
     * it.
     */
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend();
            backend.start();
        }
        // These assignments are repeated for every class, which is harmless because the Backend
        // and its URLs stay the same.
        IchebaoServer.BASE_URL = backend.url("iche");
        InsuranceServer.BASE_URL = backend.url("insurance");
        EcallServer.BASE_URL = backend.url("ecall");
        VersionServer.BASE_URL = backend.url("version");
        Constant.AMAP_GPS_URL = backend.url("amap");
        // The regex drops everything from the first "?" to the end, so a URL ending in "/amap?x=1"
        // becomes one ending in "/amap".
        System.setProperty("amap.regeo.url", backend.url("amap").replaceFirst("\\?.*$", ""));
    }

    /**
     * ButterKnife ignores clicks until the main looper runs the post of the last click; a test that
     * ended before it ran would leave every later click ignored.
     */
    @Before
    public void openClicks() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** The app's singletons outlive each test's application: no test sees another's user. */
    @After
    public void clearUser() {
        // Pending main-thread tasks run here, while the user still exists, rather than after it
        // has been cleared.
        shadowOf(Looper.getMainLooper()).idle();
        UserData.getInstance().clearUserData();
    }

    /** Logs in through the login screen, as a user does; returns once UserData holds the user. */
    protected static void login(final String mobile) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The code already held for this number is remembered, so a stale code from an earlier
        // login cannot satisfy the wait below.
        final String before = backend.lastCode(mobile);
        ((EditText) activity.findViewById(R.id.et_login_mobile)).setText(mobile);
        activity.findViewById(R.id.tv_login_send).performClick();
        await(() -> backend.lastCode(mobile) != null && !backend.lastCode(mobile).equals(before));
        ((EditText) activity.findViewById(R.id.et_login_code)).setText(backend.lastCode(mobile));
        activity.findViewById(R.id.btn_login).performClick();
        // The login screen finishing is taken as the sign that the login succeeded.
        await(activity::isFinishing);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline, measured on the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the network threads time to deliver before the next check.
            Thread.sleep(20);
        }
        // One more drain, so main-thread work posted together with the answer that met the
        // condition has run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

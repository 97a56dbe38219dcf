package com.talvalor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;

import com.google.firebase.provider.FirebaseInitProvider;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.service.FCMListenerService;
import com.talvalor.ui.SplashActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it is joined: ProtectApplication from the manifest, the API server stand-in on
 * localhost:443 and the otpBaseUrl setting pointing at it, Firebase's init provider set up as
 * Android would at the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {

    protected static ApiServer server;
    protected Application app;

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = new ApiServer();
            server.start(443, "target/server-trust.p12");
        }
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.talvalor.app", 0).edit().putString("otpBaseUrl", "https://localhost").commit();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talvalor.newotp.firebaseinitprovider");
        // OTPDataManager is one instance for the process: forget what an earlier test left in it.
        OTPDataManager.getInstance().setRetryCode(null);
        OTPDataManager.getInstance().setRedirectToPortal(false);
        // So are these flags: a screen left resumed or a posted push would redirect the next test.
        ProtectApplication.setMainActivityIsActive(false);
        FCMListenerService.setPushIsActive(false);
    }

    /** Lets the main looper run for the given time while the app's background threads work. */
    protected static void run(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            idle();
        }
    }

    /** Runs the main looper until done holds, failing after 10 s. */
    protected static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Pairs the device the way a deep link does, with a code the server issues; returns the credential id. */
    protected String pair() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/pair?code=" + server.issueCode()));
        start(SplashActivity.class, link);
        runUntil(() -> OTPDataManager.getInstance().getCredentialId(app) != null);
        nextStarted();
        return OTPDataManager.getInstance().getCredentialId(app);
    }

    /**
     * With @Config(shadows = {RealTabHost.class, RealTabSpec.class}) the real TabHost runs instead
     * of Robolectric's shadows, which keep their own tab list.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

/*
 * Tests the main screen of a paired app: most tests pair against the test server, start
 * MainActivity and check what it shows, copies and sends. Codes are compared with an independent
 * RFC 6238 computation from the seed the server holds, allowing for a step that has just turned.
 * Sends are confirmed by waiting with runUntil for the server's count of verdicts to grow. Failed
 * sends, unpairing, the debug-only testing screen and a fetched security policy are driven through
 * dialogs and menu clicks.
 */
package com.talvalor.ui.main;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.AppRunner;
import com.talvalor.data.SecurePreferences;
import com.talvalor.data.api.ApiModule;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.ui.UrlTestingActivity;
import com.talvalor.ui.WelcomeActivity;
import com.talvalor.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppRunner {

    /** RFC 6238 TOTP (SHA-1, 30 s, 6 digits) of a Base32 secret at the given epoch second. */
    static String totp(String base32, long seconds) throws Exception {
        // Decodes the Base32 secret into key bytes: each character adds its 5-bit index below the
        // bits held, and once 8 or more are held the top 8 are written. For example "BA" gives 1
        // then 0, so the buffer is 32 over 10 bits, 2 bits stay and 32 >> 2 = 8 is written.
        // Expects an unpadded secret in the uppercase alphabet; fewer than 8 bits left at the end
        // are dropped.
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : base32.toCharArray()) {
            buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                key.write(buffer >> bits);
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.toByteArray(), "HmacSHA1"));
        // The counter is the count of whole 30 s steps since the epoch as 8 big-endian bytes, so
        // second 59 gives step 1 and second 60 gives step 2.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(seconds / 30).array());
        // The low 4 bits of the last of the 20 SHA-1 bytes pick an offset from 0 to 15, so the
        // four bytes read always fit inside the hash.
        int o = h[19] & 0xf;
        // Masking the first byte with 0x7f drops the sign bit, leaving a non-negative 31-bit
        // number.
        int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
        // Keeps the last six decimal digits, zero-padded, so 1234 becomes "001234".
        return String.format("%06d", bin % 1_000_000);
    }

    private MainActivity main() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Gives work queued during start-up 300 ms of run time before the caller reads the screen.
        run(Duration.ofMillis(300));
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the app asked to start WelcomeActivity (the intents asked for so far are used up). */
    private boolean welcomeStarted() {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean latestDialogSays(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message is a CharSequence, hence contentEquals; with no dialog shown yet the answer
        // is false.
        return d != null && message.contentEquals(shadowOf(d).getMessage());
    }

    /** Presses the positive button of the latest dialog and lets its click run. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(Duration.ofMillis(100));
    }

    /** The code on screen must be the TOTP of the seed now or a moment ago (a step may just have turned). */
    private void assertCurrentCode(String id, String code) throws Exception {
        // Checking now - 2 as well accepts a code drawn just before a step turned: at second 60 a
        // code from second 59 belongs to step 1, which second 58 also gives.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(code, code.equals(totp(server.seed(id), now)) || code.equals(totp(server.seed(id), now - 2)));
    }

    @Test
    public void showsTotpOfStoredSecretSecondsLeftAndGroupedCredentialId() throws Exception {
        String id = pair();
        MainActivity main = main();
        View w = main.getWindow().getDecorView();

        String digits = "";
        for (int d : new int[] {R.id.codeNumber1, R.id.codeNumber2, R.id.codeNumber3, R.id.codeNumber4,
                R.id.codeNumber5, R.id.codeNumber6}) {
            digits += text(w, d);
        }
        assertCurrentCode(id, digits);
        // The combined view groups the same six digits in pairs, so 123456 reads "12 34 56".
        assertEquals(digits.substring(0, 2) + " " + digits.substring(2, 4) + " " + digits.substring(4), text(w, R.id.otpcode));
        // The seconds left to the end of the 30 s step, as of a tick at most a moment ago.
        String left = text(w, R.id.otptimer);
        assertTrue(left, left.matches("\\d+ seconds left"));
        // Seconds into the step are now % 30, and a tick at second t shows 30 - t left, so lag is
        // how long ago the shown value was right. With 18 left at second 12 the lag is 0; with 1
        // left at second 0 of the next step, floorMod turns -29 into 1.
        int lag = Math.floorMod(System.currentTimeMillis() / 1000 % 30 - (30 - Integer.parseInt(left.split(" ")[0])), 30);
        assertTrue(left, lag <= 2);
        // The credential id is shown in groups of four, four and the rest.
        assertEquals("CREDENTIAL ID: " + id.substring(0, 4) + " " + id.substring(4, 8) + " " + id.substring(8),
                text(w, R.id.otpcedendials));
    }

    @Test
    public void tapCopiesCodeAndShowsCopiedBanner() throws Exception {
        String id = pair();
        MainActivity main = main();

        main.findViewById(R.id.OLPCode).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertCurrentCode(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_notification).getVisibility());
        assertEquals(app.getString(R.string.one_time_password_copied), text(main.getWindow().getDecorView(),
                R.id.main_notification_textview));
    }

    @Test
    public void sendButtonAndTapSendCodeServerAcceptsAndFailedSendOffersTryAgain() throws Exception {
        String id = pair();
        MainActivity main = main();

        main.findViewById(R.id.sendbutton).performClick();
        // Both the send button and the tap text send a code, and each send counts once the server
        // has recorded its verdict.
        runUntil(() -> server.verdicts(id).size() == 1);
        main.findViewById(R.id.tapToCopyTextView).performClick();
        runUntil(() -> server.verdicts(id).size() == 2);
        assertTrue(server.verdicts(id).get(0).ok() && server.verdicts(id).get(1).ok());
        assertEquals(app.getString(R.string.one_time_password_send),
                text(main.getWindow().getDecorView(), R.id.main_notification_textview));

        // A closed port (the send goes through LauncherApi, which keeps it): the send fails, and
        // "Try again" resends once the server is reachable again.
        app.getSharedPreferences("com.talvalor.app", 0).edit().putString("otpBaseUrl", "https://localhost:1").commit();
        main.findViewById(R.id.sendbutton).performClick();
        runUntil(() -> latestDialogSays("Switch to a different network and try again."));
        // The failed send never reached the server, so the count stays at the two earlier sends.
        assertEquals(2, server.verdicts(id).size());
        // The base URL is restored before pressing Try again so the resend reaches the server.
        app.getSharedPreferences("com.talvalor.app", 0).edit().putString("otpBaseUrl", "https://localhost").commit();
        View tryAgain = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Try again", ((TextView) tryAgain).getText().toString());
        confirm();
        runUntil(() -> server.verdicts(id).size() == 3);
        assertTrue(server.verdicts(id).get(2).ok());

        // A send hands its connection back to the pool, and the Retrofit form carries the code.
        LauncherApi launcherApi = new LauncherApi(app, "test");
        launcherApi.sendCode(id + "/000000?otp_time=1&otp_hash=x").execute();
        assertEquals(1, launcherApi.getHttpClient().connectionPool().idleConnectionCount());
        ApiModule module = new ApiModule();
        module.provideOneLoginApi(module.provideRetrofitClient(module.provideOkHttpClient(new OkHttpClient(),
                module.provideLoggingInterceptor(), module.provideDomainInterceptor(app))))
                .sendCode(id, "123456", null, "1", "x").blockingSubscribe(v -> { }, e -> { });
        // Verdicts 0 to 2 come from the screen and verdict 3 from the LauncherApi call above, so
        // the Retrofit send is the fifth, at index 4.
        assertEquals("123456", server.verdicts(id).get(4).otp());
    }

    @Test
    public void unpairFromSideMenuForgetsPairingAndShowsWelcome() {
        pair();
        MainActivity main = main();

        main.findViewById(R.id.menu_open).performClick();
        ListView menu = main.findViewById(R.id.sidemenu);
        View item = menu.getAdapter().getView(2, null, menu);
        assertEquals(app.getString(R.string.menu_unpair), text(item, R.id.item_text));
        menu.performItemClick(item, 2, 2);
        // Nothing asks for WelcomeActivity before the dialog is confirmed; this call also drains
        // the started intents, so the later check sees only what confirmation started.
        assertFalse(welcomeStarted());
        confirm();

        assertNull(OTPDataManager.getInstance().getCredentialId(app));
        // The shared secret is looked up in the secure preferences file opened with the device id,
        // and after unpairing it must be gone.
        assertNull(new SecurePreferences(app, "app.talvalor.com", Utils.getDeviceId(app), true).getString("sharedSecret"));
        assertTrue(welcomeStarted());
    }

    @Test
    public void testButtonOpensUrlTestingInDebugBuildsOnly() {
        pair();
        // The flag is cleared before main() so MainActivity sees a release build when it starts.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(View.INVISIBLE, main().findViewById(R.id.testbutton).getVisibility());

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity main = main();
        assertEquals("https://localhost", text(main.getWindow().getDecorView(), R.id.urlSetForTesting));
        // Clears intents started so far so the next one taken comes from the test button click.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.testbutton).performClick();
        Intent open = nextStarted();
        assertEquals(UrlTestingActivity.class.getName(), open.getComponent().getClassName());

        UrlTestingActivity testing = start(UrlTestingActivity.class, open);
        // Four preferences: the three URL parts checked below and the one keyed url.
        assertEquals(4, testing.getPreferenceScreen().getPreferenceCount());
        String[] summaries = {"https://", "app", ".talvalor.com"};
        String[] keys = {"protocol", "subdomain", "domain"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(summaries[i], String.valueOf(testing.findPreference(keys[i]).getSummary()));
        }
        assertNotNull(testing.findPreference("url"));
    }

    @Test
    public void fetchedPolicyBlocksRootedDeviceOrMissingScreenLock() {
        pair();
        SharedPreferences debug = app.getSharedPreferences("com.talvalor.app", 0);
        // The finally block leaves the server without policy checks whatever fails.
        try {
            debug.edit().putBoolean("isRooted", true).commit();
            // Judging by the dialog each call leads to, the first flag blocks rooted devices and
            // the second demands a screen lock; the isRooted debug preference makes this device
            // count as rooted.
            server.setPolicy(true, false);
            MainActivity rooted = main();
            runUntil(() -> latestDialogSays(app.getString(R.string.utils_rooted_message)));
            assertTrue(OTPDataManager.getInstance().isCheckJailbrokenOrRooted(app));
            confirm();
            assertTrue(rooted.isFinishing());

            // Rooted but allowed now; the policy demands a screen lock, which the device lacks.
            server.setPolicy(false, true);
            main();
            runUntil(() -> latestDialogSays(app.getString(R.string.utils_lock_message)));

            debug.edit().putBoolean("isRooted", false).commit();
            server.setPolicy(true, true);
            // Earlier dialogs are cleared so the final negative check cannot match one left from
            // the previous starts.
            ShadowAlertDialog.reset();
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
            MainActivity allowed = main();
            // A second of run time lets the policy fetch and checks finish before asserting that
            // no blocking dialog appeared.
            run(Duration.ofSeconds(1));
            assertTrue(OTPDataManager.getInstance().isCheckLockProtection(app));
            assertFalse(allowed.isFinishing() || latestDialogSays(app.getString(R.string.utils_rooted_message))
                    || latestDialogSays(app.getString(R.string.utils_lock_message)));
        } finally {
            server.setPolicy(false, false);
        }
    }

    @Test
    public void settingsNotFoundUnpairsOnResume() throws Exception {
        OTPDataManager data = OTPDataManager.getInstance();
        // The id was never paired with the test server, so start-up's settings lookup gets a
        // not-found answer and clears the stored id.
        data.setCredentialId(app, "999999999999");
        data.setSharedSecret(app, "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ");
        main();
        runUntil(() -> data.getCredentialId(app) == null);
        assertTrue(welcomeStarted());

        // The 404 answer's connection goes back to the pool.
        LauncherApi launcherApi = new LauncherApi(app, "test");
        // A not-found settings answer comes back as a result whose unpaired flag is true.
        assertTrue(launcherApi.getSettingsDevice("999999999999").execute().getBoolean("unpaired"));
        assertEquals(1, launcherApi.getHttpClient().connectionPool().idleConnectionCount());
    }
}

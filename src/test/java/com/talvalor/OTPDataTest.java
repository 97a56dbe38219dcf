/*
 * Checks how the OTPData singleton guards its shared secret, using the plain preferences file
 * "app.talvalor.com" that the older screens also read. One test shows that a plainly stored secret
 * is taken over on the first read and then refused once a hash of another secret sits beside it;
 * the other shows that a secret the token code cannot use yields no token and sends the user to
 * the splash screen with an error flag.
 */
package com.talvalor;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talvalor.newotp.R;
import com.talvalor.ui.SplashActivity;
import com.talvalor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The older data holder's secret rules, which the older screens' codes rest on. */
@RunWith(RobolectricTestRunner.class)
public class OTPDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("app.talvalor.com", 0);
    /**
     * OTPData is one instance for the process, so each test writes the secret it reads before
     * reading.
     */
    private final OTPData data = OTPData.getInstance();

    @Test
    public void plainSecretMovesToTheSecureStoreAndAChangedOneIsRefused() {
        // The secret is written to the plain file directly, as a store without the secure copy
        // would hold it.
        prefs.edit().putString("sharedSecret", "JBFHX9CSUMMI2IFV").commit();
        assertEquals("JBFHX9CSUMMI2IFV", data.getSharedSecret(app));
        // The plain key is gone after the first read, so the second read below can only come from
        // where that read moved it.
        assertFalse(prefs.contains("sharedSecret"));
        assertEquals("JBFHX9CSUMMI2IFV", data.getSharedSecret(app));

        // A hash of a different secret beside the moved one makes the check fail: getSharedSecret
        // returns null with the secret-error toast, and getToken gets nothing either.
        prefs.edit().putString("secretHash", Utils.getSecretHash("OTHERSECRET")).commit();
        assertNull(data.getSharedSecret(app));
        assertEquals(app.getString(R.string.utils_secret_error), ShadowToast.getTextOfLatestToast());
        assertNull(data.getToken(app));
    }

    @Test
    public void secretThatIsNoSeedShowsTheSendCodeError() {
        // The secret is stored through the setter, so the refusal below comes from building the
        // token, not from the hash check.
        data.setSharedSecret(app, "NOT-BASE32!");
        assertNull(data.getToken(app));
        // A failed token leaves the OTP time at -1.
        assertEquals(-1, data.getOtpTime());
        // The error is shown by starting SplashActivity with send_code_error set to 1, checked
        // against a default of 0 so a missing extra fails.
        Intent error = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(1, error.getIntExtra("send_code_error", 0));
    }
}

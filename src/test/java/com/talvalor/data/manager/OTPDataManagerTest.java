/*
 * Checks how the OTPDataManager singleton stores and checks its shared secret and how it builds
 * the hash of secret, credential id and OTP time. A plain secret in "app.talvalor.com" is moved
 * into SecurePreferences keyed by the device id on the first read, refused while the stored hash
 * names another secret, and accepted again after setSharedSecret rewrites the hash.
 */
package com.talvalor.data.manager;

import android.app.Application;
import android.content.SharedPreferences;

import com.talvalor.data.SecurePreferences;
import com.talvalor.newotp.R;
import com.talvalor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OTPDataManagerTest {

    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("app.talvalor.com", 0);
    private final OTPDataManager data = OTPDataManager.getInstance();

    @Test
    public void plainSecretMovesToSecureStoreAndHashMismatchRefusesIt() {
        prefs.edit().putString("sharedSecret", SECRET).commit();
        assertEquals(SECRET, data.getSharedSecret(app));
        assertFalse(prefs.contains("sharedSecret"));
        // The moved secret is read back through a SecurePreferences built with Utils.getDeviceId,
        // so that device id is where OTPDataManager files it.
        assertEquals(SECRET, new SecurePreferences(app, "app.talvalor.com", Utils.getDeviceId(app), true).getString("sharedSecret"));

        // A stored hash of another secret refuses it; the hash setSharedSecret writes accepts it.
        prefs.edit().putString("secretHash", Utils.getSecretHash("OTHER")).commit();
        assertNull(data.getSharedSecret(app));
        assertEquals(app.getString(R.string.utils_secret_error), ShadowToast.getTextOfLatestToast());
        // setSharedSecret writes a hash matching the new secret over the mismatched one, so the
        // next read succeeds.
        data.setSharedSecret(app, SECRET);
        assertEquals(SECRET, data.getSharedSecret(app));
    }

    @Test
    public void hashIsUpperHexSha256OfSecretCredentialAndOtpSeconds() throws Exception {
        data.setSharedSecret(app, SECRET);
        data.setCredentialId(app, "123456789012");
        // The OTP time is set in milliseconds; the hash uses whole seconds, so 1_700_000_000_999
        // becomes 1700000000 and the 999 ms are dropped.
        data.setOtpTime(1_700_000_000_999L);

        // The expected value is worked out here independently: SHA-256 of secret, credential id
        // and seconds joined in that order as UTF-8, each byte as two uppercase hex digits, 64
        // characters in all.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256")
                .digest((SECRET + "123456789012" + "1700000000").getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), data.getHash(app));
    }
}

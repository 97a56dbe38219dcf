/*
 * Starts the scan screen with camera permission granted, feeds its presenter texts that must be
 * refused, and checks that each one brings exactly one "Wrong registration code" toast while
 * nothing is stored: no shardCode preference and an empty subdomain.
 */
package com.talvalor.ui.scan;

import android.Manifest;
import android.content.Intent;

import com.talvalor.AppRunner;
import com.talvalor.data.manager.OTPDataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class QRScanPresenterTest extends AppRunner {

    @Test
    public void onlyWholeShardDashNumberCodesAreRegistered() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OTPDataManager.getInstance().setSubdomain(null);
        QRScanActivity scan = start(QRScanActivity.class, new Intent(app, QRScanActivity.class));
        // Each is off in one way: eight digits after the dash, one digit before it, a space for
        // the dash, a leading letter, or the code inside an otpauth URI.
        String[] wrong = {"01-12345678", "1-1234567", "01 1234567", "x01-1234567",
                "otpauth://totp/acme:jane?secret=01-1234567&issuer=Other"};
        for (String text : wrong) {
            int toasts = ShadowToast.shownToastCount();
            scan.presenter.processQrCode(text);
            // One toast: registration would toast the code it got first.
            assertEquals(text, toasts + 1, ShadowToast.shownToastCount());
            assertEquals(text, "Wrong registration code", ShadowToast.getTextOfLatestToast());
        }
        assertNull(app.getSharedPreferences("com.talvalor.app", 0).getString("shardCode", null));
        assertEquals("", OTPDataManager.getInstance().getSubdomain());
    }
}

/*
 * Checks the registration manager held by a started scan screen. Saving a code keeps only the part
 * before the dash as the shard. A code the test server refuses yields an unsuccessful response and
 * a toast, and stores no credential id, no secret hash and no new-device flag.
 */
package com.talvalor.data.manager;

import android.content.Intent;
import android.content.SharedPreferences;

import com.talvalor.AppRunner;
import com.talvalor.data.api.RegistrationResponse;
import com.talvalor.ui.scan.QRScanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class RegistrationManagerTest extends AppRunner {

    @Test
    public void shardIsTheCodeBeforeTheDashAndARefusalStoresNothing() {
        RegistrationManager manager = start(QRScanActivity.class, new Intent(app, QRScanActivity.class)).registrationManager;
        // The shard saved from "03-1234567" is "03". It goes into a different preferences file
        // from the one checked after the refusal.
        manager.saveShardCode("03-1234567");
        assertEquals("03", app.getSharedPreferences("com.talvalor.app", 0).getString("shardCode", null));

        List<RegistrationResponse> got = new ArrayList<>();
        manager.registerDevice("01-0000000").subscribe(got::add);
        // registerDevice answers asynchronously, so the loopers run until the single response has
        // arrived before it is read.
        runUntil(() -> !got.isEmpty());
        assertFalse(got.get(0).isSuccess());
        assertEquals("Registration code not found", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = app.getSharedPreferences("app.talvalor.com", 0);
        assertNull(OTPDataManager.getInstance().getCredentialId(app));
        assertNull(prefs.getString("secretHash", null));
        assertFalse(prefs.getBoolean("newDeviceRegistered", false));
    }
}

/*
 * Checks the credential store's two copies: the preferences and the internal.localstorage file.
 * Saving writes both. A fresh manager restores from the file and writes it back over changed or
 * cleared preferences. A half pair is not saved, and preferences alone, without the file, do not
 * count as stored credentials.
 */
package com.talvalor.olnetworking_lib.datastorage;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The library's credential store, kept in the preferences and in a private file. */
@RunWith(RobolectricTestRunner.class)
public class OLOTPDataManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("app.talvalor.com", 0);

    @Test
    public void savesCredentialsAndRestoresThemFromTheFile() {
        // Setting both the secret and the credential id makes a full pair, and saveCredentials
        // writes it.
        OLOTPDataManager saved = new OLOTPDataManager();
        saved.setSharedSecret("SECRET");
        saved.setCredentialID("123456789012");
        saved.saveCredentials(context);
        assertEquals("SECRET", prefs.getString("sharedSecret", null));
        assertEquals("123456789012", prefs.getString("credentialID", null));
        // getFileStreamPath resolves inside the app's private files directory, where the file copy
        // lives.
        assertTrue(context.getFileStreamPath("internal.localstorage").exists());

        // The file copy wins over changed preferences and is written back to them.
        prefs.edit().putString("sharedSecret", "CHANGED").commit();
        // isCredentialsExist on a new manager loads the pair into it, which the getters then
        // return.
        OLOTPDataManager restored = new OLOTPDataManager();
        assertTrue(restored.isCredentialsExist(context));
        assertEquals("SECRET", restored.getSharedSecret());
        assertEquals("123456789012", restored.getCredentialID());
        assertEquals("SECRET", prefs.getString("sharedSecret", null));

        // Lost preferences are restored from the file.
        prefs.edit().clear().commit();
        assertTrue(new OLOTPDataManager().isCredentialsExist(context));
        assertEquals("123456789012", prefs.getString("credentialID", null));
    }

    @Test
    public void preferencesWithoutTheFileAreNotBackedUp() {
        OLOTPDataManager partial = new OLOTPDataManager();
        partial.setSharedSecret("SECRET");
        // Only the secret is set, so the credential id is missing.
        partial.saveCredentials(context);
        // A half pair leaves the preferences as they were.
        assertFalse(prefs.contains("sharedSecret"));

        prefs.edit().putString("sharedSecret", "SECRET").putString("credentialID", "123456789012").commit();
        // Deleting the file leaves full preferences, which are not accepted on their own.
        context.getFileStreamPath("internal.localstorage").delete();
        assertFalse(new OLOTPDataManager().isCredentialsExist(context));
    }
}

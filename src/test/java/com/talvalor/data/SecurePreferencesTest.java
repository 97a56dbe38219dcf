/*
 * Checks SecurePreferences over the plain "app.talvalor.com" file. A value put under one key and
 * one third constructor argument reads back through a new instance only with that same pair, its
 * plain text appears nowhere in the file, and the entry it writes does not replace a plain entry
 * with the same key name.
 */
package com.talvalor.data;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences file = app.getSharedPreferences("app.talvalor.com", 0);

    @Test
    public void valueReadsBackOnlyUnderItsSecureKeyAndIsStoredEncrypted() {
        // The value is written by one instance and read through fresh ones, so it must come from
        // the file, not from the instance.
        new SecurePreferences(app, "app.talvalor.com", "device-1", true).put("sharedSecret", "JBFHX9CSUMMI2IFV");

        assertEquals("JBFHX9CSUMMI2IFV", new SecurePreferences(app, "app.talvalor.com", "device-1", true).getString("sharedSecret"));
        // A different third argument, or a key never put, reads back as null.
        assertNull(new SecurePreferences(app, "app.talvalor.com", "device-2", true).getString("sharedSecret"));
        assertNull(new SecurePreferences(app, "app.talvalor.com", "device-1", true).getString("other"));
        assertFalse(file.getAll().values().toString().contains("JBFHX9CSUMMI2IFV"));
    }

    @Test
    public void encryptedKeyNamesDontClashWithPlainEntries() {
        file.edit().putString("sharedSecret", "PLAIN").commit();
        SecurePreferences secure = new SecurePreferences(app, "app.talvalor.com", "device-1", true);
        assertNull(secure.getString("sharedSecret"));

        secure.put("sharedSecret", "SECRET");
        assertEquals("PLAIN", file.getString("sharedSecret", null));
        assertEquals("SECRET", secure.getString("sharedSecret"));
        // The file then holds two entries, the plain one and the encrypted one, each readable by
        // its own route.
        assertEquals(2, file.getAll().size());
    }
}

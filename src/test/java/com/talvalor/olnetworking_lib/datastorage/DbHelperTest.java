/*
 * Checks the library's account database. It covers defaults on a fresh store, values surviving
 * into a new helper over the same file, and a device token without an access token read back as
 * null. It also checks an upgrade from version 1 that keeps the token and raises the version to 2.
 */
package com.talvalor.olnetworking_lib.datastorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.talvalor.olnetworking_lib.napps.OLDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The library's account store. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTokenJwtAndDeviceTokenInItsOneRow() {
        DbHelper db = new DbHelper(context);
        // A fresh database answers "0" for the token, the column default, and null for the device
        // token.
        assertEquals("0", db.getToken());
        assertNull(db.getDeviceToken());

        db.setToken("token-1");
        db.setJWT("jwt-1");
        // Gson fills an OLDevice from snake_case JSON keys, and the helper stores that object.
        db.setDeviceToken(new Gson().fromJson("{\"access_token\":\"access-1\",\"expires_in\":60}", OLDevice.class));
        // A second helper over the same file shows the values were written to the database and not
        // held in the first object.
        db = new DbHelper(context);
        assertEquals("token-1", db.getToken());
        assertEquals("jwt-1", db.getJWT());
        assertEquals("access-1", db.getDeviceToken().getAccessToken());
        assertEquals(60, db.getDeviceToken().getExpiresIn());

        // A stored device token without an access token counts as none.
        db.setDeviceToken(new Gson().fromJson("{\"refresh_token\":\"r\"}", OLDevice.class));
        assertNull(db.getDeviceToken());
    }

    @Test
    public void upgradesAVersion1DatabaseKeepingItsToken() {
        // Version 1 as onUpgrade implies it: the account row without jwt and device_tokens.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("onelogin.db"), null);
        // The version 1 schema holds one account row and one passcode row, each with id 1.
        v1.execSQL("CREATE TABLE account (id integer(1,0) NOT NULL DEFAULT 1,token TEXT NOT NULL DEFAULT 0);");
        v1.execSQL("CREATE TABLE passcode (id integer(1,0) NOT NULL DEFAULT 1,pin integer(4,0) NOT NULL DEFAULT 0);");
        v1.execSQL("INSERT INTO account (id, token) VALUES (1, ?)", new Object[] {"old-token"});
        v1.execSQL("INSERT INTO passcode (id, pin) VALUES (1, 0)");
        // Marking the file as version 1 makes the helper see an older database when it opens and
        // upgrade it.
        v1.setVersion(1);
        v1.close();

        DbHelper db = new DbHelper(context);
        assertEquals("old-token", db.getToken());
        assertEquals("0", db.getJWT());
        assertNull(db.getDeviceToken());
        // setJWT updates the kept row and leaves the old token in place.
        db.setJWT("jwt-2");
        assertEquals("jwt-2", db.getJWT());
        assertEquals("old-token", db.getToken());
        // Flag 0 opens the file read-write; the stored version 2 shows the upgrade completed.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(context.getDatabasePath("onelogin.db").getPath(), null, 0);
        assertEquals(2, upgraded.getVersion());
        upgraded.close();
    }
}

/*
 * Keeps one account row and one passcode row in the SQLite database onelogin.db at schema version
 * 2. onCreate builds both tables and seeds a row with id 1 in each, and every getter and setter
 * here touches only the account row with id 1. Each accessor opens the writable database, runs one
 * statement and closes the database again. The device entry is stored as Gson JSON in
 * device_tokens and is rebuilt into an OLDevice when read.
 */
package com.talvalor.olnetworking_lib.datastorage;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.talvalor.olnetworking_lib.napps.OLDevice;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "onelogin.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each new
     * version needs its own case there.
     */
    private static final int DB_VERSION = 2;
    Context _context;
    ProgressDialog progressDialog;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_DB_ACCOUNT = "CREATE TABLE account (id integer(1,0) NOT NULL DEFAULT 1,token TEXT NOT NULL DEFAULT 0,jwt TEXT NOT NULL DEFAULT 0,device_tokens TEXT NOT NULL DEFAULT 0);";
        String CREATE_DB_PASSCODE = "CREATE TABLE passcode (id integer(1,0) NOT NULL DEFAULT 1,pin integer(4,0) NOT NULL DEFAULT 0);";
        db.execSQL(CREATE_DB_ACCOUNT);
        db.execSQL(CREATE_DB_PASSCODE);

        ContentValues values =  new ContentValues();
        values.put("id",1);
        values.put("pin", 0);
        // The pin starts at 0.
        db.insert("passcode",null, values);

        ContentValues values_account =  new ContentValues();
        values_account.put("id",1);
        values_account.put("token", "0");
        values_account.put("jwt", "0");
        // token and jwt start as the text "0", the same value the getters return when no row is
        // found; device_tokens takes its column default.
        db.insert("account",null, values_account);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.e("DB", "DB VERSION: "+oldVersion+" NEW: "+newVersion);
        // Steps through each version after the old one, so going from 1 to 2 runs case 2 once. New
        // installs go through onCreate, which already has both columns.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    Log.e("DB","UPDATE!!");
                    // SQLite only lets a NOT NULL column be added when it has a default, which
                    // fills the existing account row.
                    String ALTER_TO_VERSION_2 = "ALTER TABLE account ADD COLUMN jwt TEXT NOT NULL DEFAULT 0;";
                    String ALTER_TO_VERSION_2_1 = "ALTER TABLE account ADD COLUMN device_tokens TEXT NOT NULL DEFAULT 0;";
                    db.execSQL(ALTER_TO_VERSION_2);
                    db.execSQL(ALTER_TO_VERSION_2_1);
            }
        }
        Log.e("DB","UPDATED!!");
    }


    public void setToken(String token) {
        ContentValues value = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        value.put("token", token);
        // Updates zero rows if the seeded row with id 1 is gone; nothing is inserted in that case.
        db.update("account", value,"id = 1",null);
        db.close();
    }

    public void setJWT(String jwt) {
        ContentValues value = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        value.put("jwt", jwt);
        db.update("account", value,"id = 1",null);
        db.close();
    }

    public void setDeviceToken(OLDevice device) {
        ContentValues value = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        value.put("device_tokens", new Gson().toJson(device));
        db.update("account", value,"id = 1",null);
        db.close();
    }


    public String getToken() {

        SQLiteDatabase db = getWritableDatabase();
        String token = "0";
        Cursor c = db.rawQuery("SELECT * FROM account WHERE id = 1", null);
        if (c.moveToFirst()) {
            int index_token = c.getColumnIndex("token");
            // Keeps the value from the last row returned, which with the single seeded row is that
            // row's value.
            do {
                token = c.getString(index_token);
            } while(c.moveToNext());
        }
        c.close();
        db.close();
        return token;
    }

    public String getJWT() {

        SQLiteDatabase db = getWritableDatabase();
        String jwt = "0";
        Cursor c = db.rawQuery("SELECT * FROM account WHERE id = 1", null);
        if (c.moveToFirst()) {
            int index_jwt = c.getColumnIndex("jwt");
            do {
                jwt = c.getString(index_jwt);
            } while(c.moveToNext());
        }
        c.close();
        db.close();
        return jwt;
    }

    public OLDevice getDeviceToken() {

        SQLiteDatabase db = getWritableDatabase();
        String token = "0";
        Cursor c = db.rawQuery("SELECT * FROM account WHERE id = 1", null);
        if (c.moveToFirst()) {
            int index_token = c.getColumnIndex("device_tokens");
            do {
                token = c.getString(index_token);
            } while(c.moveToNext());
        }
        c.close();
        db.close();
        OLDevice device = null;

        try {
            // A parse failure is logged and leaves device null, and a parsed device without an
            // access token is also returned as null. Callers therefore get null both for no device
            // and for unusable data.
            device = new Gson().fromJson(token, OLDevice.class);
            if (device.getAccessToken() == null) {
                device = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DB", ex.getMessage());
            Log.e("DB", "DEVICE TOKEN:"+token );
        }


        return device;
    }


}

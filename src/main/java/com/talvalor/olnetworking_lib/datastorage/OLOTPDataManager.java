/*
 * Holds a shared secret and a credential ID in memory and saves them to the two stores. The
 * setters fill the fields and saveCredentials writes both copies. isCredentialsExist reloads the
 * fields from the preferences and, when both values are there, rereads the file copy, which
 * overwrites the fields and rewrites the preferences. seed and device_id are only kept in memory
 * and are never saved by this class.
 */
package com.talvalor.olnetworking_lib.datastorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The secret and credential ID are kept twice, in SharedPreferences "app.talvalor.com" and in a
 * private file, so each copy can restore the other.
 */
public class OLOTPDataManager {

    private static final String INTERNAL_FILE_LOCATION = "internal.localstorage";
    private String sharedSecret;
    private String credentialID;
    private SharedPreferences settings;
    private String seed;
    private String device_id;

    public OLOTPDataManager() {
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    public String getSharedSecret() {
        return this.sharedSecret;
    }

    public void setCredentialID(String credentialID) {
        this.credentialID = credentialID;
    }

    public String getCredentialID() {
        return this.credentialID;
    }

    public void saveCredentials(Context mContext) {
        storeInSharedPreferences(mContext);
        storeLocally(mContext);
    }

    private void storeInSharedPreferences(Context mContext) {
        settings = mContext.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        if(settings != null){
            SharedPreferences.Editor editor = settings.edit();
            // If either value is null the preferences are left as they were, and nothing is
            // written.
            if(editor != null && sharedSecret != null && credentialID != null){
                editor.putString("sharedSecret", sharedSecret);
                editor.putString("credentialID", credentialID);
                // commit writes the values to storage before it returns.
                editor.commit();
            }
        }
    }

    private void storeLocally(Context mContext) {
        // The two values are written in this order, and isCredentialsBackedUp reads them back in
        // the same order. A null value makes writeUTF throw, which is caught here after the close.
        try (ObjectOutputStream os = new ObjectOutputStream(mContext.openFileOutput(INTERNAL_FILE_LOCATION, Context.MODE_PRIVATE))) {
            os.writeUTF(sharedSecret);
            os.writeUTF(credentialID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isCredentialsExist(Context mContext) {
        settings = mContext.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        // These reads replace any values that were set through the setters before the call.
        sharedSecret = settings.getString("sharedSecret", null);
        credentialID = settings.getString("credentialID", null);
        boolean credentialsExist;

        if(sharedSecret != null && credentialID != null){
            // With both preferences present the result depends on the file: a readable file gives
            // true, and a missing or unreadable one gives false.
            credentialsExist = isCredentialsBackedUp(mContext);
        } else {
            migrateData(mContext);

            // Reached whenever either preference is missing, and it returns true whatever
            // migrateData finds.
            credentialsExist = true;
        }

        return credentialsExist;
    }

    private boolean isCredentialsBackedUp(Context mContext) {
        boolean credentialsExist = false;
        try{
            // An absent file makes openFileInput throw, which the catch turns into false.
            ObjectInputStream is = new ObjectInputStream(mContext.openFileInput(INTERNAL_FILE_LOCATION));
            sharedSecret = is.readUTF();
            credentialID = is.readUTF();
            is.close();
            if(sharedSecret != null && credentialID != null){
                // After a successful read, the file's values replace the fields and are copied
                // back into the preferences.
                storeInSharedPreferences(mContext);
                credentialsExist = true;
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return credentialsExist;
    }

    private void migrateData(Context mContext) {

        // getFileStreamPath resolves the same private file name that openFileOutput and
        // openFileInput use.
        File credFile = mContext.getFileStreamPath(INTERNAL_FILE_LOCATION);
        // The backup file is only created when absent and never overwritten here. When present,
        // it restores the preferences.
        if(!credFile.exists()){
            storeLocally(mContext);
        } else {
            isCredentialsBackedUp(mContext);
        }
    }
}

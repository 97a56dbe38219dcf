/*
 * Keeps one process-wide holder for the details of the current push request in memory. It reads
 * and writes the device's OTP settings in one private preferences file. The shared secret lives in
 * a secure store keyed by the device id, and a hash of it sits in plain preferences so the secret
 * can be checked when read. getToken and getHash both read the secret through getSharedSecret, and
 * getToken sets otpTime, which getHash then mixes in. Push fields are set one by one, written with
 * savePushData and loaded again with restorePushData.
 */
package com.talvalor.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talvalor.data.SecurePreferences;
import com.talvalor.olnetworking_lib.authentication.OLTotpToken;
import com.talvalor.util.SeedConvertor;
import com.talvalor.util.Utils;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Holds the OTP and push notification data of the app and stores it in shared preferences.
 */

public class OTPDataManager {

    // Data for push
    private String seed;
    private String rejectCode;
    private String trackId;
    private String userName;
    private String subdomain;
    private String ipAddress;
    private String alert;
    private String category;
    private String location;
    private String browser;
    private String retryCode;
    /**
     * Seconds since the epoch when the last code was made, or -1 after getToken fails; setOtpTime
     * takes milliseconds.
     */
    private long otpTime;
    /**
     * A Boolean object, so the setter can store null and the getter will then return null.
     */
    private Boolean redirectToPortal = false;

    // Singleton instance
    private static final OTPDataManager instance = new OTPDataManager();

    /**
     * Returns the one instance built when the class loads, so all callers share the in-memory push
     * fields.
     */
    public static OTPDataManager getInstance() {
        return instance;
    }

    public void setRedirectToPortal(Boolean redirectToPortal) {
        this.redirectToPortal = redirectToPortal;
    }

    public Boolean getRedirectToPortal() {
        return this.redirectToPortal;
    }

    public void setRetryCode(String retryCode) {
        this.retryCode = retryCode;
    }

    public String getRetryCode() {
        return retryCode;
    }

    /**
     * Returns null until setCredentialId has stored a value.
     */
    public String getCredentialId(Context context){
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        return settings.getString("credentialID", null);
    }

    /**
     * Returns null at once when there is no device id, because the secure store is opened with
     * that id.
     */
    public String getSharedSecret(Context context){

        String deviceId = Utils.getDeviceId(context);
        if (deviceId == null){
            return null;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        SecurePreferences secure = new SecurePreferences(context, "app.talvalor.com", deviceId, true);
        String res = secure.getString("sharedSecret");
        // If the plain entry is missing too, res becomes the empty string rather than null, and
        // nothing is written.
        if (res == null) {
            // Move a secret kept in plain preferences into the secure store
            sharedPreferences = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
            res = sharedPreferences.getString("sharedSecret", "");

            if (!res.isEmpty()) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("sharedSecret");
                editor.apply();
                secure.put("sharedSecret", res);
            }
        }

        // A stored hash must match the hash of the secret just read, or the result becomes null; a
        // missing or empty hash skips this check.
        sharedPreferences = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        String secretHash = sharedPreferences.getString("secretHash", "");
        if (!secretHash.isEmpty() && !secretHash.equals(Utils.getSecretHash(res))) {
            res = null;
        }
        // The error helper runs for both null and empty, and the value is still returned, so
        // callers must check for both cases.
        if (res == null || res.isEmpty()) {
            Utils.showErrorDialog(context);
        }
        return res;
    }

    public void setCredentialId(Context context, String credentialId){
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("credentialID", credentialId);
        editor.apply();
    }

    /**
     * Writes the hash to plain preferences first and the secret to the secure store second;
     * getSharedSecret compares the two when it reads.
     */
    public void setSharedSecret(Context context, String newSecret){
        String deviceId = Utils.getDeviceId(context);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("secretHash", Utils.getSecretHash(newSecret)).apply();

        SecurePreferences secure = new SecurePreferences(context, "app.talvalor.com", deviceId, true);
        secure.put("sharedSecret", newSecret);

    }

    /**
     * Defaults to false when never set.
     */
    public boolean isShowPush(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        return settings.getBoolean("showPush", false);
    }

    public void setShowPush(boolean showPush, Context context) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("showPush", showPush);
        editor.apply();
    }

    /**
     * Returns null until setGoogleToken has stored a token.
     */
    public String getGoogleToken(Context context){
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        return settings.getString("googleToken", null);
    }

    public void setGoogleToken(final String googleToken, Context context){
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("googleToken", googleToken);
        editor.apply();
    }

    public String getRejectCode() {
        return rejectCode;
    }

    public void setRejectCode(String rejectCode) {
        this.rejectCode = rejectCode;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns an empty string instead of null, unlike the other push getters.
     */
    public String getSubdomain() {
        return subdomain == null ? "" : subdomain;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    /**
     * Loads the stored push notification data.
     */
    public void restorePushData(Context context) {
        // Missing keys load as empty strings, so these nine fields are never null after a restore.
        // The seed, otpTime, retryCode and redirectToPortal are not part of this set and exist
        // only in memory.
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        rejectCode = settings.getString("push_rejectCode", "");
        trackId = settings.getString("push_trackId", "");
        userName = settings.getString("push_userName", "");
        subdomain = settings.getString("push_subdomain", "");
        ipAddress = settings.getString("push_ipAddress", "");
        alert = settings.getString("push_alert", "");
        category = settings.getString("push_category", "");
        location = settings.getString("push_location", "");
        browser = settings.getString("push_browser", "");
    }

    /**
     * Stores the current push notification data.
     */
    public void savePushData(Context context) {
        // Writes the same nine keys that restorePushData reads. apply() updates the in-memory
        // preferences at once and saves to disk later, so a restore right afterwards in the same
        // process sees the new values.
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putString("push_rejectCode", rejectCode);
        editor.putString("push_trackId", trackId);
        editor.putString("push_userName", userName);
        editor.putString("push_subdomain", subdomain);
        editor.putString("push_ipAddress", ipAddress);
        editor.putString("push_alert", alert);
        editor.putString("push_category", category);
        editor.putString("push_location", location);
        editor.putString("push_browser", browser);
        editor.apply();
    }

    /**
     * Makes the current one-time code from the stored secret and records the seed and the time in
     * seconds. Returns null if there is no secret or if any step throws.
     */
    public String getToken(Context context) {

        try {
            String sharedSecret = this.getSharedSecret(context);

            // Only null stops here; an empty secret goes on to the conversion below.
            if (sharedSecret == null){
                return null;
            }

            // The secret is turned into a byte array and then into the seed form that the token
            // class receives; the same seed is kept for getSeed.
            byte[] sharedSecretInBA = SeedConvertor.ConvertFromEncodingToBA(sharedSecret, 1);
            String seed = SeedConvertor.ConvertFromBA(sharedSecretInBA, 0);

            this.setSeed(seed);

            OLTotpToken totpToken = new OLTotpToken(
                    "test", "12345678", seed, 30, 6
            );
            // The time is taken just before generateOtp runs. getHash reads it later, so the hash
            // matches this code only if no other getToken call runs in between.
            otpTime = System.currentTimeMillis() / 1000;
            return totpToken.generateOtp();
        } catch (Exception e) {
            Timber.e(e);
            Utils.showSendCodeErrorDialog(context);
        }

        otpTime = -1;
        return null;
    }

    /**
     * Both check flags, this one and the lock-protection flag, default to false when never stored.
     */
    public boolean isCheckJailbrokenOrRooted(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        return settings.getBoolean("isCheckJailbrokenOrRooted", false);
    }

    public void setCheckJailbrokenOrRooted(Context context, boolean checkJailbrokenOrRooted) {
        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("isCheckJailbrokenOrRooted", checkJailbrokenOrRooted);
        editor.apply();
    }

    public boolean isCheckLockProtection(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        return settings.getBoolean("isCheckLockProtection", false);
    }

    public void setCheckLockProtection(Context context, boolean checkLockProtection) {

        final SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("isCheckLockProtection", checkLockProtection);
        editor.apply();
    }

    public long getOtpTime() {
        return otpTime;
    }

    /**
     * Takes milliseconds and keeps whole seconds to match what getToken stores; for example, 5999
     * ms becomes 5.
     */
    public void setOtpTime(long otpTime) {

        this.otpTime = otpTime/1000;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    /**
     * Joins the secret, the credential id and otpTime as text, hashes the result and upper-cases
     * it. For example, secret "AB", id "7" and time 100 hash the string "AB7100". A null secret or
     * id shows up as the text "null".
     */
    public String getHash(Context context){
        String sharedSecret = this.getSharedSecret(context);
        String data = sharedSecret + this.getCredentialId(context) + this.otpTime;
        String hash = Utils.sha256(data);
        return hash.toUpperCase();

    }

    /**
     * Each call opens a new editor on the same file, so changes from separate calls are applied
     * separately.
     */
    private SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        return settings.edit();
    }

    /**
     * Returns the account data as a JSON string.
     */
    public String getExportData(Context context) {
        // Username and subdomain come from memory and can be null, which Gson's default settings
        // leave out of the JSON; the other values are read from preferences.
        HashMap<String, String> returnData = new HashMap<>();
        returnData.put("username", this.userName);
        returnData.put("subdomain", this.subdomain);
        returnData.put("credentialId", this.getCredentialId(context));
        // The seed entry is the shared secret as stored, so the same lookup, hash check and error
        // helper apply here as in getSharedSecret.
        returnData.put("seed", this.getSharedSecret(context));
        returnData.put("pushEnabled", this.isShowPush(context) ? "true" : "false");

        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        // Falls back to "01" when shardCode was never stored.
        returnData.put("shard", settings.getString("shardCode", "01"));

        Gson gson = new GsonBuilder().create();
        return gson.toJson(returnData);
    }
}

/*
 * Keeps the app's one-time-password state in a single shared instance and reads and writes its
 * settings in the private preferences file app.talvalor.com. The shared secret is stored encrypted
 * through SecurePreferences, keyed by the device id, while its hash sits in the plain file so
 * getSharedSecret can detect a changed value. getToken turns that secret into a seed and a
 * time-based code and records the generation time in seconds. getHash then combines that time with
 * the secret and the credential id. Push details live in fields between calls, and savePushData
 * and restorePushData copy them to and from the preferences.
 */
package com.talvalor;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.airbrake.AirbrakeNotifier;
import com.talvalor.data.SecurePreferences;
import com.talvalor.util.SeedConvertor;
import com.talvalor.util.Utils;
import com.talvalor.olnetworking_lib.authentication.OLTotpToken;

public class OTPData {
    /**
     * Created when the class loads, so every caller of getInstance shares these fields and a value
     * set in one place is seen everywhere.
     */
    private static final OTPData instance = new OTPData();
    private String googleToken;
    private String rejectCode;
    private String seed;
    /**
     * Seconds since the epoch when the last code was made, or -1 after getToken failed; getHash
     * appends it, so the code and the hash depend on the same value.
     */
    private long otpTime;

    private String trackId;
    private String userName;
    private String subdomain;
    private String ipAddress;
    private String alert;
    private String category;
    private String location;
    private String browser;

    public static OTPData getInstance() {
        return instance;
    }

    public String getCredentialId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
        // Returns null until setCredentialId has stored a value under the same key.
        return settings.getString("credentialID", null);
    }

    public String getSharedSecret(Context context) {
        // get the device specific key
        String uuid = Utils.getDeviceId(context);

        // check encrypted secret
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
        // The encrypted view uses the same file name as the plain settings, with the device id as
        // its key.
        SecurePreferences securePrefs = new SecurePreferences(context, "app.talvalor.com", uuid, true);
        String secret =  securePrefs.getString("sharedSecret");

        // A missing encrypted value means the secret may still be in plain text from the older
        // layout, so it is moved into the encrypted store once and the plain copy is removed.
        if (secret == null) {

            // backward compatability:
            settings = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
            // The empty-string default means secret is no longer null from here on; with nothing
            // in either store it stays empty.
            secret = settings.getString("sharedSecret", "");

            // clear old version of key
            if (!secret.isEmpty()) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("sharedSecret");
                editor.apply();

                // encrypt the secret
                securePrefs.put("sharedSecret", secret);
             }
        }

        // make sure the secret hasn't been changed
        String savedHash = settings.getString("secretHash", "");

        // An empty saved hash skips the check, so an unverified or empty secret is returned as is;
        // only a mismatch turns the secret to null.
        if (!savedHash.isEmpty() && !savedHash.equals(Utils.getSecretHash(secret)))
            secret = null;

        // Null can only come from the hash mismatch above, and the dialog is shown here so callers
        // only need to stop on null.
        if (secret == null)
            Utils.showErrorDialog(context);

        return secret;
    }

    public void setCredentialId(Context context, String credentialId) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = keyPrefs.edit();
        editor.putString("credentialID", credentialId);
        editor.apply();
    }

    public void setSharedSecret(Context context, String secret) {
        // get the device specific key
        String uuid = Utils.getDeviceId(context);

        // store the secret hash (to compare later on)
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        // getSharedSecret checks the decrypted secret against this hash, so a new secret must be
        // set through this method or the old hash will reject it.
        settings.edit().putString("secretHash", Utils.getSecretHash(secret)).apply();

        // encrypt and store the secret
        SecurePreferences securePrefs = new SecurePreferences(context, "app.talvalor.com", uuid, true);
        securePrefs.put("sharedSecret", secret);

    }

    public boolean isShowPush(Context context) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);

        return keyPrefs.getBoolean("showPush", false);
    }

    public void setShowPush(boolean showPush, Context context) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = keyPrefs.edit();
        editor.putBoolean("showPush", showPush);
        editor.apply();
    }

    public String getGoogleToken() {
        return googleToken;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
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

    public String getSubdomain() {
        // Null becomes an empty string so callers can compare or concatenate without a null check;
        // the other getters return null until set or restored.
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

    public void restorePushData(Context context) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
        // Each field falls back to an empty string when its key is absent; googleToken is not part
        // of the saved set, so it is never restored.
        this.rejectCode = keyPrefs.getString("push_rejectCode", "");
        this.trackId = keyPrefs.getString("push_trackId", "");
        this.userName = keyPrefs.getString("push_userName", "");
        this.subdomain = keyPrefs.getString("push_subdomain", "");
        this.ipAddress = keyPrefs.getString("push_ipAddress", "");
        this.alert = keyPrefs.getString("push_alert", "");
        this.category = keyPrefs.getString("push_category", "");
        this.location = keyPrefs.getString("push_location", "");
        this.browser = keyPrefs.getString("push_browser", "");
    }

    public void savePushData(Context context) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = keyPrefs.edit();
        // Key names mirror restorePushData one for one; renaming a key on only one side makes that
        // field come back empty after a restore.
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

    public String getToken(Context context) {
        String otp = null;
        try {
            // A null secret means getSharedSecret has already shown its error dialog, so this
            // returns without a second dialog and leaves otpTime unchanged.
            String secret = this.getSharedSecret(context);
            if (secret == null) {
                return null;
            }

            // re-encode the stored secret as the token seed
            byte[] sharedKey = SeedConvertor.ConvertFromEncodingToBA(secret, 1);
            // The converted value is also kept in the seed field, so getSeed reports what the last
            // code was built from.
            seed = SeedConvertor.ConvertFromBA(sharedKey, 0);
            OLTotpToken token = new OLTotpToken("test", "12345678", seed, 30, 6);
            // Taken in whole seconds just before generating, matching what getHash appends; for
            // example, 90500 ms becomes 90.
            otpTime = System.currentTimeMillis()/1000;
            otp = token.generateOtp();
        }
        catch(Exception e) {
            AirbrakeNotifier.notify(e);
            Utils.showSendCodeErrorDialog(context);
            // -1 marks the failure for getOtpTime and getHash, and null is returned because otp
            // was never assigned.
            otpTime = -1;
        }

        return otp;
    }

    public boolean isCheckJailbrokenOrRooted(Context context) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);

        // An unset flag reads as false, so the check stays off until setCheckJailbrokenOrRooted
        // stores true.
        return keyPrefs.getBoolean("isCheckJailbrokenOrRooted", false);
    }

    public void setCheckJailbrokenOrRooted(Context context, boolean checked) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = keyPrefs.edit();
        editor.putBoolean("isCheckJailbrokenOrRooted", checked);
        editor.apply();
    }

    public boolean isCheckLockProtection(Context context) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);

        // Defaults to false in the same way until setCheckLockProtection stores true.
        return keyPrefs.getBoolean("isCheckLockProtection", false);
    }

    public void setCheckLockProtection(Context context, boolean checked) {
        SharedPreferences keyPrefs = context.getSharedPreferences("app.talvalor.com", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = keyPrefs.edit();
        editor.putBoolean("isCheckLockProtection", checked);
        editor.apply();
    }

    public long getOtpTime() {
        return otpTime;
    }

    public void setOtpTime(long otpTime) {
        // Takes milliseconds and stores seconds, the unit getToken uses, so 90500 stores 90;
        // getOtpTime returns seconds, and passing its result back here would divide a second time.
        this.otpTime = otpTime / 1000;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getHash(Context context) {
        String secret = getSharedSecret(context);
        String credentialId = getCredentialId(context);
        // Concatenation turns a null credential id into the text null, and otpTime comes from the
        // last getToken or setOtpTime, so the time must be set first for the hash to match the
        // code; for example, secret AB, id 7 and time 90 hash the text AB790.
        String originalValue = secret + credentialId + otpTime;

        // Upper-casing puts the digest in one letter case whatever case Utils.sha256 produces.
        return Utils.sha256(originalValue).toUpperCase();
    }
}

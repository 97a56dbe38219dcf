/*
 * Registers a device from a scanned code. The code is sent through LauncherApi without blocking,
 * and a reply with a true "success" stores the returned seed and credential id in OTPData. It then
 * registers with Google GCM, sets a "newDeviceRegistered" flag in shared preferences and finally
 * notifies the caller. saveShardCode separately stores the code's prefix in a different
 * preferences file. The Context given at construction serves the user agent, preferences, toasts
 * and OTPData writes.
 */
package com.talvalor.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.airbrake.AirbrakeNotifier;
import com.talvalor.OTPData;
import com.talvalor.util.Utils;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one LauncherApi per instance from its Context, and every registerDevice call reuses it.
 */
public class Registration {

    private static final String TAG = "Registration";

    private Context context;
    private LauncherApi launcherApi;

    public Registration(Context context) {
        this.context = context;

        // The user agent combines the app name from string resources with whatever Utils adds from
        // the Context.
        String userAgent = Utils.generateUserAgentString(context,
                context.getString(R.string.user_agent_app_name));
        launcherApi = new LauncherApi(context, userAgent);
    }

    /**
     * For example "ab12-xyz9" stores "ab12", while a code with no dash is stored whole. A null
     * code throws before anything is written.
     */
    public void saveShardCode(String code) {
        Log.d(TAG, "saveShardCode: " + code);

        // The shard code is the part of the code before the first dash
        String shardCode = code.split("-")[0];

        SharedPreferences preferences = context.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("shardCode", shardCode);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so readers in this process see the value immediately.
                editor.apply();
            }
        }
    }

    /**
     * Called only after a successful registration, once the secret and credential id are stored.
     */
    private void updateDeviceRegistered() {
        // This flag lives in the "app.talvalor.com" file, not the one saveShardCode writes;
        // readers must open this same name.
        SharedPreferences preferences = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("newDeviceRegistered", true);
                editor.apply();
            }
        }
    }

    /**
     * Asynchronous; a null callback is allowed. A "success" of false or a malformed response
     * never reaches the callback; a null response (a failed request) and transport errors reach
     * onError.
     */
    public void registerDevice(final String code, final RegistrationCallback callback) {
        Log.d(TAG, "registerDevice: " + code);
        // Shown before the request starts, so the user sees it even if the request later fails.
        Toast.makeText(context, "Got code: " + code, Toast.LENGTH_SHORT).show();
        this.launcherApi.registrationDevice(code).
                executeAsync(new LauncherResult<JSONObject>(context) {
            @Override
            public void success(JSONObject json) {
                Log.d(TAG, "QR Success");
                if (json != null) {
                    try {
                        // A missing "success" key throws JSONException, which goes to Airbrake
                        // instead of the callback.
                        boolean success = json.getBoolean("success");
                        if (success) {
                            // Both values are read before anything is stored, so a missing "seed"
                            // or "credential_id" leaves OTPData unchanged.
                            String secret = json.getString("seed");
                            String credentialId = json.getString("credential_id");
                            OTPData otpData = OTPData.getInstance();
                            otpData.setSharedSecret(Registration.this.context.getApplicationContext(), secret);
                            otpData.setCredentialId(Registration.this.context, credentialId);
                            Utils.registerGoogleGCM(Registration.this.context.getApplicationContext());
                            updateDeviceRegistered();
                            if (callback != null)
                                callback.onSuccess(code);
                        } else {
                            // If "message" is also missing, the JSONException skips the toast and
                            // the log line.
                            String message = json.getString("message");
                            Toast.makeText(Registration.this.context, message, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "Response failure:" + message);
                        }
                    } catch (JSONException e) {
                        AirbrakeNotifier.notify(e);
                    }
                } else if (callback != null) {
                    // LauncherApi turns a failed request into a null response.
                    callback.onError(new Exception("registrationDevice"));
                }
            }

            @Override
            public void error(Exception exception) {
                Log.d(TAG, "QR Exception");
                // String.valueOf turns a null message into the text "null" for logging.
                Log.d(TAG, String.valueOf(exception.getLocalizedMessage()));
                if (callback != null)
                    callback.onError(exception);
            }
        });
    }

    /**
     * onSuccess receives the same code that was passed to registerDevice.
     */
    public interface RegistrationCallback {
        void onSuccess(String code);
        void onError(Exception ex);
    }
}

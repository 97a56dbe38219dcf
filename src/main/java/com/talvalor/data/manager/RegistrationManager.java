/*
 * Registers this device with a code over the API and keeps the result in local preferences.
 * registerDevice checks connectivity and sends the code. On a successful response it stores the
 * returned seed and credential id through the OTPDataManager singleton and sets a registered flag.
 * saveShardCode separately stores the prefix of a code. The two preference writes go to different
 * preference files, so readers must open the matching one.
 */
package com.talvalor.data.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.talvalor.data.api.OneLoginApi;
import com.talvalor.data.api.RegistrationResponse;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.util.Utils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import timber.log.Timber;

public class RegistrationManager {

    private Context context;
    private OneLoginApi oneLoginApi;

    private LauncherApi launcherApi;

    public RegistrationManager(Context context, OneLoginApi oneLoginApi) {
        this.context = context;
        this.oneLoginApi = oneLoginApi;
        // Builds the LauncherApi with a user agent string derived from the app name resource.
        this.launcherApi = new LauncherApi(context, Utils.generateUserAgentString(context, context.getString(R.string.user_agent_app_name)));
    }

    public void saveShardCode(final String code) {
        Timber.d("saveShardCode");
        // Keeps only the text before the first dash, e.g. "ab-1234" stores "ab"; a code with no
        // dash is stored whole.
        String shard = code.split("-")[0];
        final SharedPreferences settings = context.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("shardCode", shard);
                editor.apply();
            }
        }
    }

    private void updateDeviceRegistered() {
        // This flag goes to a different preference file than the shard code, so anything that
        // reads it must open "app.talvalor.com".
        SharedPreferences settings = context.getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putBoolean("newDeviceRegistered", true);
                editor.apply();
            }
        }
    }

    public Flowable<RegistrationResponse> registerDevice(String code) {
        Timber.d("registerDevice");
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connManager != null) {
            networkInfo = connManager.getActiveNetworkInfo();
        }
        // With no manager or no connected network nothing is sent, and the caller receives the
        // IOException through onError instead of a response.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Timber.d("No active network detected. Unable to perform device registration.");
            Toast.makeText(context, "Network Connection Required", Toast.LENGTH_LONG).show();
            return Flowable.error(new IOException("Network Connection Required"));
        }
        Toast.makeText(context, "Got code: " + code, Toast.LENGTH_SHORT).show();
        // The request runs on the io scheduler and results are delivered on the main thread, which
        // is why the map step can show a Toast.
        return oneLoginApi.deviceRegistration(code, "gcm")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {

                    Timber.d("QR Success");
                    // A failure response is not turned into an error but is passed downstream like
                    // a success, so subscribers must check isSuccess themselves.
                    if (!response.isSuccess()) {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
                        Timber.d("Response failure: %s", response.getMessage());
                    } else {
                        OTPDataManager otpDataManager = OTPDataManager.getInstance();
                        otpDataManager.setSharedSecret(context.getApplicationContext(), response.getSeed());
                        otpDataManager.setCredentialId(context, response.getCredentialId());
                        // The flag is written only after the seed and credential id are stored, so
                        // it is set only for a successful response.
                        updateDeviceRegistered();
                    }
                    return response;
                });
    }
}

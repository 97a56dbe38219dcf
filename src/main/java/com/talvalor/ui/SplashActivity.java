/*
 * Entry screen that either shows a send-code error dialog or starts the app. Starting shows the
 * package version, then looks for a URI on the launching Intent, pulls a registration code from it
 * and registers the device through RegistrationManager. With no usable code, or when phone-state
 * permission is missing, it opens MainActivity after a two-second delay instead. Remote config
 * defaults are loaded and a fetch is started alongside. The CompositeDisposable and Handler belong
 * to the activity and are emptied in onDestroy, so pending work stops with it.
 */
package com.talvalor.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.manager.RegistrationManager;
import com.talvalor.newotp.R;
import com.talvalor.ui.main.MainActivity;

import dagger.android.AndroidInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {
    @Inject
    RegistrationManager registrationManager;

    /**
     * Holds the registration subscription so onDestroy can dispose it; created in onCreate before
     * initApp can add to it.
     */
    CompositeDisposable compositeDisposable;

    /**
     * Built with the activity on the main thread, so the delayed launch posted by initApp runs on
     * that looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        // Fills registrationManager before any path reaches processRegistrationUri.
        AndroidInjection.inject(this);
        setContentView(R.layout.splash_screen);

        Bundle extras = getIntent().getExtras();
        // A send_code_error of 1 shows the dialog, and initApp runs only after the user closes it,
        // so the remote config fetch is skipped on that path. getInt returns 0 when the key is
        // absent, so an Intent without it goes straight to initApp.
        if (extras != null && extras.getInt("send_code_error") == 1) {
            showErrorDialog();
        } else {
            initApp();
            initializeFirebaseRemoteConfig();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the registration subscription so its callbacks cannot open MainActivity after
        // this activity is gone.
        compositeDisposable.clear();
        // Passing null removes every pending callback on this handler, which cancels the
        // two-second delayed launch.
        handler.removeCallbacksAndMessages(null);
    }

    private void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void showErrorDialog() {
        AlertDialog.Builder ad= new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.send_code_error_title));
        ad.setMessage(getString(R.string.send_code_error_message));
        ad.setPositiveButton(getString(R.string.close), (dialog, which) -> initApp());
        // Not cancelable, so the only way out is the button, which always leads to initApp.
        ad.setCancelable(false);
        ad.show();
    }

    private void initApp() {
        // Show the version number in the UI
        TextView versionNumber = findViewById(R.id.versionNumber);
        String version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            versionNumber.setText(String.format("Version %s", version));
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the version label keeps its layout text and startup continues.
            Timber.e(e);
        }

        // If code is passed, start registration. If not, move on to the main activity
        if (!processRegistrationUri()) {
            // Delay before showing next activity; onDestroy cancels it
            handler.postDelayed(this::showMainActivity, 2000);
        }
    }

    /**
     * @return returns true if device registration was started
     */
    private boolean processRegistrationUri() {
        // Stays false when there is no URI, no usable code, or phone-state permission is missing,
        // and the caller then schedules the delayed launch itself. It becomes true only once
        // registration is subscribed, because the callbacks then open MainActivity.
        boolean result = false;

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String code;
                // A host of totp selects the otpauth-style format; any other host is read as a
                // link carrying a code query parameter.
                if (data.getHost().equals("totp")) {
                    code = getOtpAuthUrlCode(data);
                } else {
                    code = getMagicUrlCode(data);
                }

                // An absent or empty code leaves result false, so nothing is saved and the app
                // moves on.
                if (code != null && code.length() != 0) {
                    // Saved before the permission check, so the code is kept whichever branch
                    // follows.
                    registrationManager.saveShardCode(code);

                    // Flag that we should redirect to the portal after registering
                    OTPDataManager.getInstance().setRedirectToPortal(true);

                    // Check phone state permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Save the code so if the user accepts the permission we can continue registration
                        OTPDataManager.getInstance().setRetryCode(code);
                    } else {
                        // Complete the device registration
                        Disposable disposable = registrationManager.registerDevice(code)
                                .subscribe(
                                        registrationResponse -> {
                                            Timber.d("RegistrationManager.onSuccess");

                                            // Now we're registered and ready to go to the main activity
                                            new Handler().post(this::showMainActivity);
                                        },
                                        error -> {
                                            Timber.d(error, "RegistrationManager.onError");

                                            // Save the code for registration retry
                                            OTPDataManager.getInstance().setRetryCode(code);

                                            // Error registering still lets the user use the app as is
                                            new Handler().post(this::showMainActivity);
                                        }
                                );
                        // Tracked so onDestroy can dispose it if the activity goes away before
                        // registration finishes.
                        compositeDisposable.add(disposable);
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the query has no code parameter, which the caller treats like an empty
     * code.
     */
    private String getMagicUrlCode(Uri uri) {
        return uri.getQueryParameter("code");
    }

    /**
     * Reads the secret as the code and requires an issuer matching one fixed name, ignoring case,
     * plus a last path segment with at least two colon-separated parts. For a last segment of
     * sub:user, sub is stored as the subdomain and user as the user name. A segment with no colon,
     * or a missing or different issuer, returns null.
     */
    private String getOtpAuthUrlCode(Uri uri) {
        String code = uri.getQueryParameter("secret");
        String issuer = uri.getQueryParameter("issuer");

        // Set non shard pairing info
        String[] urlComponents = uri.getLastPathSegment() == null ? null : uri.getLastPathSegment().split(":");
        if (urlComponents == null || urlComponents.length < 2 || issuer == null || !issuer.equalsIgnoreCase("OneLogin")) {
            Timber.d("Unsupported url format");
            return null;
        }
        OTPDataManager.getInstance().setSubdomain(urlComponents[0]);
        OTPDataManager.getInstance().setUserName(urlComponents[1]);

        return code;
    }

    /**
     * Applies local defaults from the XML resource first, so values can be read before any fetch
     * completes, then fetches with a one-hour cache.
     */
    private void initializeFirebaseRemoteConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_remote_config_default);

        long cacheExpiration = 3600; // 1 hour in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that each fetch goes to the
        // server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // The listener is bound to this activity, so it is removed when the activity stops.
        // activateFetched runs on success and failure alike, since the task result is not checked.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, task -> {
            // Apply the fetched remote config parameters
            mFirebaseRemoteConfig.activateFetched();
        });
    }
}

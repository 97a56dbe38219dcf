/*
 * Screen for a device without a credential. On each resume it runs the security check and, if that
 * passes, either forwards to MainActivity when a credential id exists or shows the setup button
 * and a two-item side menu. The setup button launches QRScanActivity for a result, and a result
 * with a scanres extra forwards to MainActivity. When the READ_PHONE_STATE request is answered, it
 * retries a registration code left in OTPDataManager and disposes that subscription in onDestroy.
 */
package com.talvalor.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.manager.RegistrationManager;
import com.talvalor.newotp.R;
import com.talvalor.ui.main.MainActivity;
import com.talvalor.ui.misc.SideMenuArrayAdapter;
import com.talvalor.ui.scan.QRScanActivity;
import com.talvalor.ui.security.OnPostGetSecurity;
import com.talvalor.util.Utils;

import dagger.android.AndroidInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import timber.log.Timber;

public class WelcomeActivity extends AppCompatActivity implements OnPostGetSecurity {
    /**
     * Identifies this activity's phone-state request when its result comes back in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_READ_PHONE_STATE_PERMISSION = 201;

    private OTPDataManager otpDataManager;

    @Inject
    RegistrationManager registrationManager;

    private Button setupButton;
    private String[] menuItems;
    private SharedPreferences sharedPreferences;
    private TextView sideMenuID;
    private View delimiter;


    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Runs after setContentView here but before any use of registrationManager, which is read
        // only in onRequestPermissionsResult.
        AndroidInjection.inject(this);

        otpDataManager = OTPDataManager.getInstance();

        setupButton = findViewById(R.id.setup_button);
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtectApplication.registerAction(Action.CLICK, setupButton.getText());
                Intent intent = new Intent(getApplicationContext(), QRScanActivity.class);
                // The scan result comes back through onActivityResult under QR_SCAN_REQUEST_CODE.
                startActivityForResult(intent, MainActivity.QR_SCAN_REQUEST_CODE);
            }
        });
        sharedPreferences = getSharedPreferences ("app.talvalor.com", Context.MODE_PRIVATE);

        Utils.initialMenuAndActionBar(this);

        Utils.checkPermission(this, Manifest.permission.READ_PHONE_STATE, REQUEST_READ_PHONE_STATE_PERMISSION,
                getResources().getString(R.string.read_phone_state_required_message),
                getResources().getString(R.string.permission_required_title));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only MANUAL_ENTRY_REQUEST_CODE and QR_SCAN_REQUEST_CODE are handled. resultCode is not
        // consulted, so a cancelled scan shows up only as missing data or a missing extra.
        if (requestCode == MainActivity.MANUAL_ENTRY_REQUEST_CODE) {
            if (data != null && data.hasExtra("manualetnryres")) {
                Toast.makeText(this, "Manually entered: " + data.getStringExtra("manualetnryres"), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == MainActivity.QR_SCAN_REQUEST_CODE) {
            if (data != null) {
                if (data.hasExtra("scanres")) {
                    // sharedPreferences is assigned in onCreate, so this check passes whenever the
                    // activity was created normally; the scanned value itself is not read here.
                    if (sharedPreferences != null) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, MainActivity.class.getSimpleName());
                        startActivity(intent);
                        ProtectApplication.registerAction(Action.ACTIVITY_CLOSE, getLocalClassName());
                        finish();
                    }
                } else {
                    Toast.makeText(this, "Scanned: no scanres extra", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Scanned: no data", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkSecurity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PHONE_STATE_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length != 1 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String retryCode = otpDataManager.getRetryCode();
                // A stored code, such as one SplashActivity saved when the permission was missing
                // or its registration failed, is tried once; null means there is nothing to retry.
                if (retryCode != null) {
                    // We have a code to retry immediately
                    registrationManager.saveShardCode(retryCode);
                    Disposable disposable = registrationManager.registerDevice(retryCode)
                            .subscribe(
                                    registrationResponse -> {
                                        Timber.d("RegistrationManager.onSuccess");

                                        // Clear the code so we don't keep retrying it
                                        otpDataManager.setRetryCode(null);

                                        // Now we're registered and ready to go to the main activity
                                        new Handler().post(this::showMainActivity);
                                    },
                                    error -> {
                                        Timber.d(error, "RegistrationManager.onError");

                                        // Clear the code so we don't keep retrying it
                                        otpDataManager.setRetryCode(null);

                                        // Let the user know that we were unable to register.
                                        Toast.makeText(WelcomeActivity.this, "Unable to register device. Please try again.", Toast.LENGTH_LONG).show();
                                    }
                            );

                    // Tracked so onDestroy disposes the request if the activity closes before it
                    // finishes.
                    compositeDisposable.add(disposable);
                }
            } else {
                // Declining the permission closes this screen.
                finish();
            }
        }
    }

    private void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void checkSecurity() {
        // Views are looked up on each resume before the check so updateUI can hide them.
        sideMenuID = findViewById(R.id.side_menu_ID);
        delimiter = findViewById(R.id.delimiter);
        if (Utils.checkSecurity(this)) {
            updateUI();
            updateMenuItems();
        }
    }

    private void updateUI() {
        Context context = getApplicationContext();
        String credentialId = OTPDataManager.getInstance().getCredentialId(context);
        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, "Show welcome activity");
        // A stored credential means setup is done, so this screen finishes and hands over to
        // MainActivity.
        if (credentialId != null) {
            finish();
            ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, MainActivity.class.getSimpleName());
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
        } else {
            setupButton.setVisibility(View.VISIBLE);
            sideMenuID.setVisibility(View.GONE);
            delimiter.setVisibility(View.GONE);
            // Set only on the no-credential path; updateMenuItems builds the side menu from it and
            // skips while it is still null.
            menuItems = new String[] { getString(R.string.menu_info), getString(R.string.settings_label) };
        }
    }

    private void updateMenuItems() {
        if (menuItems != null) {
            ListView drawerList = findViewById(R.id.sidemenu);
            drawerList.setAdapter(new SideMenuArrayAdapter(this, menuItems));
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void postGetSecurity(AppCompatActivity appCompatActivity) {
        // Callback from the security flow. It refreshes the UI but, unlike checkSecurity, does not
        // rebuild the side menu.
        if (Utils.checkSecurity(this)) {
            updateUI();
        }
    }
}

/*
 * Entry screen for a device that is not yet registered. On each onResume, once Utils.checkSecurity
 * passes, updateUI checks OTPData for a credential id. If one exists, this screen finishes and
 * MainActivity opens. Otherwise it shows the setup button, hides the side-menu id and delimiter,
 * and fills a two-item side menu. The setup button starts QRScanActivity for a result. When the
 * result carries the scan extra, MainActivity opens and this screen closes. postGetSecurity runs
 * updateUI again after the security check completes.
 */
package com.talvalor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalor.OTPData;
import com.talvalor.util.Utils;
import com.talvalor.ui.security.OnPostGetSecurity;
import com.talvalor.ui.misc.SideMenuArrayAdapter;
import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.newotp.R;

public class WelcomeActivity extends AppCompatActivity implements OnPostGetSecurity {

    private static final String TAG = "WelcomeActivity";

    private Button setupButton;

    private TextView sideMenuID;

    private View delimiter;

    private String[] menuItems;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setupButton = findViewById(R.id.setup_button);
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtectApplication.registerAction(Action.CLICK, setupButton.getText());
                Intent intent = new Intent(getApplicationContext(), QRScanActivity.class);
                // The request code is matched in onActivityResult.
                startActivityForResult(intent, MainActivity.QR_SCAN_REQUEST_CODE);
            }
        });
        // Set in onCreate and used only in the null check in onActivityResult.
        sharedPreferences = getSharedPreferences("app.talvalor.com", MODE_PRIVATE);
        Utils.initialMenuAndActionBar(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Shows a toast with the value of the "manualetnryres" extra when present; the result
            // code is not checked.
            case MainActivity.MANUAL_ENTRY_REQUEST_CODE:
                if (data != null && data.hasExtra("manualetnryres")) {
                    Toast.makeText(this, "Manually entered: " + data.getStringExtra("manualetnryres"), Toast.LENGTH_LONG).show();
                }
                break;
            // Success is judged only by the presence of QR_SCAN_RESULT_FIELD, not by the result
            // code. A back press from the scan screen gives null data, which leads to the "no
            // data" toast.
            case MainActivity.QR_SCAN_REQUEST_CODE:
                if (data != null) {
                    if (data.hasExtra(QRScanActivity.QR_SCAN_RESULT_FIELD)) {
                        if (sharedPreferences != null) {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, MainActivity.class.getSimpleName());
                            startActivity(intent);
                            ProtectApplication.registerAction(Action.ACTIVITY_CLOSE, getLocalClassName());
                            finish();
                        }
                    } else {
                        Toast.makeText(this, "Scanned: no scanres extra", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, "Scanned: no data", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkSecurity();
    }

    private void checkSecurity() {
        // The views are looked up again on every resume, before updateUI uses them.
        sideMenuID = findViewById(R.id.side_menu_ID);
        delimiter = findViewById(R.id.delimiter);
        // Both the screen and the menu update only when the security check passes; otherwise they
        // keep their previous state.
        if (Utils.checkSecurity(this)) {
            updateUI();
            updateMenuItems();
        }
    }

    private void updateUI() {
        Context context = getApplicationContext();
        String credentialId = OTPData.getInstance().getCredentialId(context);
        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, "Show welcome activity");
        if (credentialId != null) { // device already registered: go straight to the main screen
            finish();
            ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, MainActivity.class.getSimpleName());
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
        } else {
            setupButton.setVisibility(View.VISIBLE);
            sideMenuID.setVisibility(View.GONE);
            delimiter.setVisibility(View.GONE);
            // Menu items are built only for an unregistered device; after the registered branch,
            // menuItems stays null.
            menuItems = new String[]{getString(R.string.menu_info), getString(R.string.settings_label)};
        }
    }

    private void updateMenuItems() {
        // With no items set, no adapter is attached, so the side menu stays as the layout defines
        // it.
        if (menuItems != null) {
            ListView drawerList = findViewById(R.id.sidemenu);
            drawerList.setAdapter(new SideMenuArrayAdapter(this, menuItems));
        }
    }

    @Override
    public void postGetSecurity(AppCompatActivity appCompatActivity) {
        // After the security check completes, the credential check in updateUI runs again if the
        // check now passes.
        if (Utils.checkSecurity(this)) {
            updateUI();
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        // Returns this activity to the security-check code that calls back through
        // OnPostGetSecurity.
        return this;
    }
}

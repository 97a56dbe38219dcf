package com.talvalor.olnetworking_lib.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.talvalor.olnetworking_lib.R;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;

/**
 * Debug screen: edits the OTP base URL setting, shows the service URLs made from it and toggles
 * the "isRooted" debug flag.
 */
public class SubdomainShadowActivity extends Activity {

    private SharedPreferences preferences;
    private EditText otpValue;
    private TextView rootText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shadov_domain);
        preferences = getSharedPreferences("com.talvalor.app", MODE_PRIVATE);

        otpValue = findViewById(R.id.shadow_otp_value);
        otpValue.setText(preferences.getString("otpBaseUrl", ""));
        ((TextView) findViewById(R.id.shadow_domain_value)).setText(OLServiceSettings.getOneLoginURL(this, false));
        ((TextView) findViewById(R.id.shadow_dlsdomain_value)).setText(OLServiceSettings.getOneLoginURL(this, true));

        rootText = findViewById(R.id.shadow_root_text);
        showRooted();
        findViewById(R.id.shadow_root_button).setOnClickListener(v -> {
            preferences.edit().putBoolean("isRooted", !OLServiceSettings.isDeviceRoot(this)).apply();
            showRooted();
        });
    }

    private void showRooted() {
        rootText.setText("isRooted: " + OLServiceSettings.isDeviceRoot(this));
    }

    /**
     * Saves the typed URL; an empty field removes the setting, so the default host applies again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String url = otpValue.getText().toString().trim();
        if (url.isEmpty()) {
            preferences.edit().remove("otpBaseUrl").apply();
        } else {
            preferences.edit().putString("otpBaseUrl", url).apply();
        }
    }
}

/*
 * Lets the user turn push notifications on or off with a single switch. The switch starts from
 * OTPDataManager.isShowPush. Each change records an analytics click, stores the new state as the
 * result extra SETTINGS_RESULT, then enables or disables push. Enabling needs a Google token and a
 * credential ID, subscribes on the server, and stores the flag from the server's "success" reply;
 * any failure goes to handleEnablePushError, which reports the error and unchecks the switch.
 * Disabling is local only: it clears the stored flag, unregisters FCM and sets the
 * "showPushEnableView" preference.
 */
package com.talvalor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;
import com.talvalor.ui.base.OneLoginActivity;
import com.talvalor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SettingsActivity extends OneLoginActivity {

    /**
     * Result extra key whose boolean value tells the caller whether push is now shown.
     */
    public static final String SETTINGS_RESULT = "com.talvalor.app.settings";
    private OTPDataManager otpDataManager = OTPDataManager.getInstance();
    private CompoundButton compoundButton;
    private LauncherApi launcherApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportActionBar().setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView textView = findViewById(R.id.actionBarLogo);
        textView.setText(R.string.settings_label);

        // Captured by the switch listener, which sends its text as the label of the analytics
        // click.
        TextView switchNotificationText = findViewById(R.id.switch_notification_text);

        LinearLayout.LayoutParams actionBarTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float density = getResources().getDisplayMetrics().density;
        actionBarTitleParams.leftMargin = (int) (15 * density);
        actionBarTitleParams.gravity = Gravity.LEFT;
        textView.setGravity(Gravity.START);
        textView.setLayoutParams(actionBarTitleParams);

        launcherApi = new LauncherApi(this,
                Utils.generateUserAgentString(SettingsActivity.this, getString(R.string.user_agent_app_name)));

        compoundButton = findViewById(R.id.push_switch);
        if (compoundButton != null) {
            compoundButton.setChecked(otpDataManager.isShowPush(getApplicationContext()));
            // The listener is attached after setChecked, so restoring the initial state does not
            // fire it or send a request.
            compoundButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The switch state is sent as 1 for on and 0 for off alongside the label text.
                ProtectApplication.registerAction(Action.CLICK, switchNotificationText.getText(), isChecked ? 1L : 0L);
                setSettingsResult(isChecked);
                if (isChecked) {
                    enablePushNotifications();
                } else {
                    disablePushNotifications();
                }
            });
        }
    }

    /**
     * Each call replaces the previous result, so the caller receives the last state set before the
     * activity closes.
     */
    private void setSettingsResult(boolean isShow) {
        Intent data = new Intent();
        data.putExtra(SETTINGS_RESULT, isShow);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void enablePushNotifications() {
        String token = otpDataManager.getGoogleToken(this);
        String credentialId = otpDataManager.getCredentialId(this);
        // Missing credentials fail before any request; the stored flag is left unchanged here, and
        // handleEnablePushError reverts the switch.
        if (token == null || token.isEmpty() || credentialId == null || credentialId.isEmpty()) {
            handleEnablePushError();
            return;
        }

        // Both values are read again from OTPDataManager rather than reusing the locals checked
        // above.
        launcherApi.pushSubscribe(otpDataManager.
                getCredentialId(getApplicationContext()), otpDataManager.getGoogleToken(this)).executeAsync(new LauncherResult<JSONObject>(this) {
            @Override
            public void success(JSONObject result) {

                Timber.d("Push enable success");
                if (result != null) {
                    try {
                        // "success" false stores false and reverts the switch, and true stores
                        // true. If the key is missing, JSONException is only logged, so the flag
                        // stays as it was while the switch stays checked.
                        boolean success = result.getBoolean("success");
                        if (!success) {
                            String message = result.getString("message");
                            Timber.d(message);
                            otpDataManager.setShowPush(false, getApplicationContext());
                            handleEnablePushError();
                        } else {
                            otpDataManager.setShowPush(true, getApplicationContext());
                        }
                    } catch (JSONException e) {
                        Timber.d(e);
                    }
                }
            }

            @Override
            public void error(Exception ex) {
                // A failed request reverts the switch but leaves the stored flag as it was.
                handleEnablePushError();
                Timber.d("Push change state Exception");
                Timber.d(ex);
            }
        });
    }

    private void disablePushNotifications() {
        // Turning push off makes no server call: the flag is cleared, FCM is unregistered and the
        // preference is set locally.
        otpDataManager.setShowPush(false, getApplicationContext());
        Utils.unregisterGoogleFCM(this);
        // The same preference is set to true in handleEnablePushError, so it ends true after
        // either a disable or a failed enable.
        Utils.setBooleanPreference(this, "showPushEnableView", true);
    }

    /**
     * Unchecking the switch fires its listener with false, so setSettingsResult(false) and
     * disablePushNotifications also run, except when called from inside the listener (no token),
     * so the result is set here too.
     */
    private void handleEnablePushError() {
        Utils.setBooleanPreference(this, "showPushEnableView", true);
        Toast.makeText(this, R.string.enable_push_error_settings_message, Toast.LENGTH_LONG).show();
        setSettingsResult(false);
        compoundButton.setChecked(false);
    }
}

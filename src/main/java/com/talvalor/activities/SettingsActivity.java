/*
 * Settings screen with a single push-notification switch. The switch starts from the flag stored
 * in OTPData. Each toggle stores the new flag and sets the activity result to RESULT_OK, with the
 * boolean under SETTINGS_RESULT. Turning the switch on also subscribes to push on the server
 * through LauncherApi, from an AsyncTask. If the server reports failure, the stored flag and the
 * result are set back to false. Turning the switch off only changes the local flag and the result;
 * no server call is made.
 */
package com.talvalor.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.airbrake.AirbrakeNotifier;
import com.talvalor.OTPData;
import com.talvalor.util.Utils;
import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends OneLoginActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Extra key for the boolean push setting returned to the caller through setResult.
     */
    public static final String SETTINGS_RESULT = "com.talvalor.app.settings";

    /**
     * Shared OTPData instance that holds the push flag, credential id and Google token used below.
     */
    private OTPData otpData = OTPData.getInstance();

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
        TextView title = findViewById(R.id.actionBarLogo);
        title.setText(R.string.settings_label);
        final TextView switchNotificationText = findViewById(R.id.switch_notification_text);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Resources r = this.getResources();
        // Converts 15 dp to pixels for the title's left margin; for example, density 3.0 gives 45
        // px.
        float px = 15 * r.getDisplayMetrics().density;
        layoutParams.leftMargin = (int) px;
        layoutParams.gravity = Gravity.LEFT;
        title.setGravity(Gravity.START);
        title.setLayoutParams(layoutParams);
        String userAgentString = Utils.generateUserAgentString(this, getString(R.string.user_agent_app_name));
        // The client is created once in onCreate with a user-agent string built from the app name;
        // enablePushNotifications depends on it being set.
        launcherApi = new LauncherApi(this, userAgentString);

        CompoundButton switchPush = findViewById(R.id.push_switch);

        // The switch may be missing from the layout; in that case nothing is wired and the screen
        // shows only the title.
        if (switchPush != null) {
            switchPush.setChecked(otpData.isShowPush(getApplicationContext()));
            switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The toggle is logged with value 1 for on and 0 for off.
                    ProtectApplication.registerAction(Action.CLICK, switchNotificationText.getText(), isChecked ? 1L : 0L);

                    otpData.setShowPush(isChecked, getApplicationContext());
                    // The result is replaced on every toggle, so when the screen closes the caller
                    // sees the last state set.
                    setSettingsResult(isChecked);
                    if (isChecked) {
                        enablePushNotifications();
                    }
                }
            });
        }
    }

    /**
     * Each call replaces the previous result; a later server failure calls it again with false,
     * overriding an earlier true.
     */
    private void setSettingsResult(boolean isShow) {
        Intent data = new Intent();
        data.putExtra(SETTINGS_RESULT, isShow);
        setResult(RESULT_OK, data);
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

    /**
     * Only the enable path talks to the server. doInBackground starts the subscribe request with
     * executeAsync and returns null, and the response is handled in the LauncherResult callbacks
     * bound to this activity.
     */
    private void enablePushNotifications() {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Subscribes using the stored credential id and the current Google token from
                // OTPData.
                launcherApi.pushSubscribe(otpData.getCredentialId(getApplicationContext()), otpData.getGoogleToken())
                        .executeAsync(new LauncherResult<JSONObject>(SettingsActivity.this) {
                            @Override
                            public void success(JSONObject response) {
                                Log.d(TAG, "Push enable success");
                                // A null response is ignored, so the flag and the result stay
                                // true.
                                if(response != null) {
                                    try {
                                        boolean success = response.getBoolean("success");
                                        // When the server reports failure, its message is logged
                                        // and the local flag and the result are set back to false.
                                        if (!success) {
                                            String message = response.getString("message");
                                            Log.d(TAG, message);
                                            otpData.setShowPush(false, getApplicationContext());
                                            setSettingsResult(false);
                                        }
                                    } catch (JSONException e) {
                                        // If "success" or "message" is missing, the JSON error is
                                        // sent to Airbrake. Because the error is thrown before the
                                        // revert, the flag stays true.
                                        AirbrakeNotifier.notify(e);
                                    }
                                }
                            }

                            @Override
                            public void error(Exception exception) {
                                // A transport error is only logged; the stored flag and the result
                                // stay true even though subscribing did not complete.
                                Log.d(TAG, "Push change state Exception");
                                Log.d(TAG, String.valueOf(exception.getLocalizedMessage()));
                            }
                        });
                return null;
            }
        }.execute();
    }
}

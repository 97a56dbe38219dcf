/*
 * Shows the details of a pending push sign-in request and lets the user deny or accept it. On
 * create it restores push data into the shared OTPData singleton and fills five optional text
 * fields from it. Deny sends the reject code through LauncherApi.rejectPushNotification, and
 * accept builds a path from the credential id, token, track id, OTP time and hash and sends it
 * through sendCode. Either click then restyles and disables both buttons, clears the push-active
 * flag in GcmIntentService, and schedules the screen to close after two seconds. The static show()
 * checks security, then picks launch flags based on whether MainActivity is active.
 */
package com.talvalor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.airbrake.AirbrakeNotifier;
import com.talvalor.OTPData;
import com.talvalor.util.Utils;
import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;
import com.talvalor.push.GcmIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends OneLoginActivity {
    private final static String TAG = "NotificationActivity";
    LinearLayout denyButton;
    LinearLayout acceptButton;
    /**
     * Shared singleton; its push fields are only meaningful after restorePushData in onCreate has
     * run.
     */
    private OTPData otpData = OTPData.getInstance();
    /**
     * The handler and runnable are used together: changeButtonsColors posts the runnable to close
     * the screen after a delay.
     */
    private Handler handler = new Handler();
    private LauncherApi launcherApi;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Static, so it describes whichever instance is visible; it is true between onStart and onStop
     * and is read through isActive().
     */
    private static boolean active = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        TextView domainTextView = findViewById(R.id.domain_name);
        TextView userNameTextView = findViewById(R.id.user_name);
        TextView browserTextView = findViewById(R.id.browser);
        TextView locationTextView = findViewById(R.id.location);
        TextView ipTextView = findViewById(R.id.ip);

        getSupportActionBar().setTitle(R.string.notification_activity_title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.main_dark_color)));



        // Must run before any of the getters below, which read the restored push data.
        otpData.restorePushData(this);
        final String subdomain = otpData.getSubdomain();
        // The same pattern repeats for all five fields: a view missing from the layout is skipped,
        // and a null or empty value uses GONE so the row takes no space.
        if (domainTextView != null) {
            if (subdomain != null && !subdomain.isEmpty()) {
                domainTextView.setVisibility(View.VISIBLE);
                domainTextView.setText(subdomain);
            } else {
                domainTextView.setVisibility(View.GONE);
            }
        }

        final String userName = otpData.getUserName();
        if (userNameTextView != null) {
            if (userName != null && !userName.isEmpty()) {
                userNameTextView.setVisibility(View.VISIBLE);
                userNameTextView.setText(userName);
            } else {
                userNameTextView.setVisibility(View.GONE);
            }
        }

        final String ip = otpData.getIpAddress();
        if (ipTextView != null) {
            if (ip != null && !ip.isEmpty()) {
                ipTextView.setVisibility(View.VISIBLE);
                ipTextView.setText(ip);
            } else {
                ipTextView.setVisibility(View.GONE);
            }
        }

        final String browser = otpData.getBrowser();
        if (browserTextView != null) {
            if (browser != null && !browser.isEmpty()) {
                browserTextView.setVisibility(View.VISIBLE);
                browserTextView.setText(browser);
            } else {
                browserTextView.setVisibility(View.GONE);
            }
        }

        final String location = otpData.getLocation();
        if (locationTextView != null) {
            if (location != null && !location.isEmpty()) {
                locationTextView.setVisibility(View.VISIBLE);
                locationTextView.setText(location);
            } else {
                locationTextView.setVisibility(View.GONE);
            }
        }

        // Created once per onCreate and shared by both click handlers below.
        launcherApi = new LauncherApi(this, Utils.generateUserAgentString(this,getString(R.string.user_agent_app_name)));

        denyButton = findViewById(R.id.deny_button);
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The admin-notified view appears at once, before the reject request has any
                // result.
                ProtectApplication.registerAction(Action.CLICK, "DENY");
                showDenyNotificationView();

                String urlCheck = otpData.getRejectCode();
                launcherApi.rejectPushNotification(urlCheck).executeAsync(new LauncherResult<JSONObject>(NotificationActivity.this) {

                    @Override
                    public void success(JSONObject response) {
                        Log.d(TAG, "denyButton Success");
                        // A null response is ignored; a missing or non-boolean "success" key
                        // throws JSONException, which is reported through AirbrakeNotifier and
                        // shows no toast.
                        if (response != null) {
                            boolean result = false;
                            try {
                                result = response.getBoolean("success");
                                if (result) {
                                    Toast.makeText(getBaseContext(), "Reject notification successful", Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "Reject notification successful");
                                } else {
                                    Toast.makeText(getBaseContext(), "Reject notification unsuccessful", Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "Reject notification failure");
                                }
                            } catch (JSONException e) {
                                AirbrakeNotifier.notify(e);
                            }
                        }
                    }

                    @Override
                    public void error(Exception ex) {
                        // Only logs; the screen still closes through the delayed finish that
                        // changeButtonsColors schedules.
                        Log.d(TAG, "NotificationActivity Exception");
                        Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
                    }
                });

                // Runs as soon as the request is queued, not when it completes.
                changeButtonsColors(false);
            }
        });

        acceptButton = findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtectApplication.registerAction(Action.CLICK, "ACCEPT");
                String credentialId = otpData.getCredentialId(NotificationActivity.this);
                String token = otpData.getToken(getApplicationContext());
                // With no token the screen closes at once and returns, so no request is sent and
                // the buttons are never restyled.
                if (token == null) {
                    finish();
                    return;
                } else {
                    // Example: credential id "c1", token "t", track id 5, OTP time 100 and hash
                    // "h" give "c1/t?track_id=5&otp_time=100&otp_hash=h".
                    String urlCheck = credentialId + "/" + otpData.getToken(getApplicationContext())
                            + "?track_id=" + otpData.getTrackId()
                            + "&otp_time=" + otpData.getOtpTime()
                            + "&otp_hash=" + otpData.getHash(NotificationActivity.this);

                    launcherApi.sendCode(urlCheck).executeAsync(new LauncherResult<Boolean>(NotificationActivity.this) {
                        @Override
                        public void success(Boolean success) {
                            // Both outcomes show a toast and close the screen at once, before the
                            // two-second delayed finish.
                            if (!success) {
                                Toast.makeText(getBaseContext(), "Unsuccess send code", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getBaseContext(), "Success send code", Toast.LENGTH_LONG).show();
                            }
                            finish();
                        }

                        @Override
                        public void error(Exception ex) {
                            // No finish here; the delayed finish posted by changeButtonsColors
                            // closes the screen.
                            Toast.makeText(getBaseContext(), "Error send code", Toast.LENGTH_LONG).show();
                            Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
                        }
                    });
                }

                changeButtonsColors(true);
            }
        });
    }

    /**
     * True highlights accept and dims deny; false does the reverse. Both buttons are disabled
     * either way, so neither can be tapped again.
     */
    private void changeButtonsColors(boolean isAcceptPressed) {
        int resButtonPressed = R.drawable.accept_button_pressed;
        int resButtonDisabled = R.drawable.accept_button_disabled;
        int acceptTextColorPressed = Color.WHITE;
        int acceptTextColorDisabled = Color.parseColor("#989898");
        int resImagePressed = R.drawable.accept_white;
        int resImageButtonDisabled = R.drawable.accept_grey;

        int resDenyButtonPressed = R.drawable.deny_button_pressed;
        int resDenyButtonDisabled = R.drawable.deny_button_disabled;
        int denyTextColorPressed = Color.WHITE;
        int denyTextColorDisabled = Color.parseColor("#989898");

        int resDenyImagePressed = R.drawable.deny_white;
        int resDenyImageButtonDisabled = R.drawable.deny_grey;

        int resAcceptButton;
        int resDenyButton;
        int colorAcceptTextButton;
        int colorDenyTextButton;
        int resAcceptImageButton;
        int resDenyImageButton;

        if (isAcceptPressed) {
            resAcceptButton = resButtonPressed;
            resDenyButton = resDenyButtonDisabled;
            colorAcceptTextButton = acceptTextColorPressed;
            colorDenyTextButton = denyTextColorDisabled;
            resAcceptImageButton = resImagePressed;
            resDenyImageButton = resDenyImageButtonDisabled;
        } else {
            resAcceptButton = resButtonDisabled;
            resDenyButton = resDenyButtonPressed;
            colorAcceptTextButton = acceptTextColorDisabled;
            colorDenyTextButton = denyTextColorPressed;
            resAcceptImageButton = resImageButtonDisabled;
            resDenyImageButton = resDenyImagePressed;
        }

        acceptButton.setBackgroundResource(resAcceptButton);
        denyButton.setBackgroundResource(resDenyButton);

        ImageView acceptButtonImageView = findViewById(R.id.accept_image);
        acceptButtonImageView.setImageResource(resAcceptImageButton);

        ImageView denyButtonImageView = findViewById(R.id.deny_image);
        denyButtonImageView.setImageResource(resDenyImageButton);

        TextView acceptButtonTextView = findViewById(R.id.accept_text);
        acceptButtonTextView.setTextColor(colorAcceptTextButton);

        TextView denyButtonTextView = findViewById(R.id.deny_text);
        denyButtonTextView.setTextColor(colorDenyTextButton);

        denyButton.setEnabled(false);
        acceptButton.setEnabled(false);

        // Clearing the flag stops OneLoginActivity.checkPushNotification from reopening this
        // screen for the same push on a later resume.
        GcmIntentService.setPushIsActive(false);
        // Closes the screen 2000 ms after the first click, whether or not the request has
        // finished.
        handler.postDelayed(runnable, 2000);
    }

    /**
     * The admin-notified view is optional in the layout, so a missing view is skipped.
     */
    private void showDenyNotificationView() {
        View adminNotifiedView = findViewById(R.id.admin_notified);
        if (adminNotifiedView != null) {
            adminNotifiedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when Utils.checkSecurity fails.
     */
    public static void show(Context context) {
        if (Utils.checkSecurity(context)) {
            startNotificationActivity(context);
        }
    }

    private static void startNotificationActivity(Context context) {
        Intent notificationActivityIntent = new Intent(context, NotificationActivity.class);
        // NEW_TASK is needed because callers such as OneLoginActivity pass the application
        // context, not an activity.
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, NotificationActivity.class.getSimpleName());
        // With MainActivity active, the back stack is rebuilt so that Back leads there. Otherwise
        // the screen clears any existing task and is left out of recents.
        if (ProtectApplication.isMainActivityIsActive()) {
            TaskStackBuilder tasks = TaskStackBuilder.create(context);
            tasks.addParentStack(MainActivity.class)
                    .addNextIntentWithParentStack(notificationActivityIntent)
                    .startActivities();
        } else {
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(notificationActivityIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The superclass onResume has already fetched security settings; a failed check on any
        // resume closes the screen.
        if (!Utils.checkSecurity(this)) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}

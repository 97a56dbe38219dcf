/*
 * Shows the details of a pending login push and lets the user accept or deny it. onCreate reloads
 * push data through OTPDataManager.restorePushData, fills the subdomain, user name, IP, browser
 * and location views, and hides each one whose value is null or empty. Deny sends the stored
 * reject code; accept sends an OTP request built from the credential ID, token, track ID, OTP time
 * and hash. Either button then calls changeButtonsColors, which disables both buttons, clears
 * FCMListenerService's push-active flag and schedules finish after two seconds. show opens the
 * screen only when Utils.checkSecurity passes, and onResume closes it when the check fails later.
 */
package com.talvalor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.service.FCMListenerService;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;
import com.talvalor.ui.base.OneLoginActivity;
import com.talvalor.ui.main.MainActivity;
import com.talvalor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This class represents logic in push receive state.
 */

public class NotificationActivity extends OneLoginActivity {
    /**
     * Shared OTPDataManager instance; it holds the push fields that restorePushData loads in
     * onCreate.
     */
    private OTPDataManager otpDataManager = OTPDataManager.getInstance();
    LinearLayout denyButton;
    LinearLayout acceptButton;
    private LauncherApi launcherApi;
    /**
     * Created when the activity is constructed; changeButtonsColors uses it to post the delayed
     * close in runnable.
     */
    private Handler handler = new Handler();

    /**
     * Posted with a 2000 ms delay by changeButtonsColors, so the screen closes two seconds after
     * either button is pressed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            NotificationActivity.this.finish();
        }
    };
    /**
     * True between onStart and onStop and read through isActive; static, so one flag serves all
     * instances.
     */
    private static boolean active = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        final TextView domainTextView = findViewById(R.id.domain_name);
        final TextView userNameTextView = findViewById(R.id.user_name);
        final TextView browserTextView = findViewById(R.id.browser);
        final TextView locationTextView = findViewById(R.id.location);
        final TextView ipTextView = findViewById(R.id.ip);

        getSupportActionBar().setTitle(R.string.notification_activity_title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));

        // Must run before the getters below, which read the fields it restores.
        otpDataManager.restorePushData(this);
        final String subdomain = otpDataManager.getSubdomain();
        // The null check tolerates a layout without this view; the same pattern repeats for each
        // detail view below.
        if (domainTextView != null) {
            if (subdomain == null || subdomain.isEmpty()) {
                domainTextView.setVisibility(View.GONE);
            } else {
                domainTextView.setVisibility(View.VISIBLE);
                domainTextView.setText(subdomain);
            }
        }

        final String userName = otpDataManager.getUserName();
        if (userNameTextView != null) {
            if (userName == null || userName.isEmpty()) {
                userNameTextView.setVisibility(View.GONE);
            } else {
                userNameTextView.setVisibility(View.VISIBLE);
                userNameTextView.setText(userName);
            }
        }

        final String ipAddress = otpDataManager.getIpAddress();
        if (ipTextView != null) {
            if (ipAddress == null || ipAddress.isEmpty()) {
                ipTextView.setVisibility(View.GONE);
            } else {
                ipTextView.setVisibility(View.VISIBLE);
                ipTextView.setText(ipAddress);
            }
        }

        final String browser = otpDataManager.getBrowser();
        if (browserTextView != null) {
            if (browser == null || browser.isEmpty()) {
                browserTextView.setVisibility(View.GONE);
            } else {
                browserTextView.setVisibility(View.VISIBLE);
                browserTextView.setText(browser);
            }
        }

        final String location = otpDataManager.getLocation();
        if (locationTextView != null) {
            if (location == null || location.isEmpty()) {
                locationTextView.setVisibility(View.GONE);
            } else {
                locationTextView.setVisibility(View.VISIBLE);
                locationTextView.setText(location);
            }
        }

        // Each activity builds its own LauncherApi with the app's user agent; the deny and accept
        // listeners both use this instance.
        launcherApi = new LauncherApi(this,
                Utils.generateUserAgentString(NotificationActivity.this, getString(R.string.user_agent_app_name)));

        denyButton = findViewById(R.id.deny_button);
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtectApplication.registerAction(Action.CLICK, "DENY");
                // The admin-notified view appears as soon as deny is tapped, before any server
                // reply.
                showDenyNotificationView();
                // The callbacks only toast and log; closing is left to the delayed runnable that
                // changeButtonsColors schedules below.
                launcherApi.rejectPushNotification(otpDataManager.getRejectCode()).executeAsync(new LauncherResult<JSONObject>(NotificationActivity.this) {
                    @Override
                    public void success(JSONObject response) {
                        Timber.d("denyButton Success");
                        if (response != null) {
                            try {
                                boolean responseSuccess = response.getBoolean("success");
                                if (responseSuccess) {
                                    Toast.makeText(getBaseContext(), "Reject notification successful", Toast.LENGTH_LONG).show();
                                    Timber.d("Reject notification successful");
                                } else {
                                    Toast.makeText(getBaseContext(), "Reject notification unsuccessful", Toast.LENGTH_LONG).show();
                                    Timber.d("Reject notification failure");

                                }
                            } catch (JSONException e) {
                                Timber.e(e);
                            }
                        }
                    }

                    @Override
                    public void error(Exception ex) {
                        Timber.d("NotificationActivity Exception");
                        Timber.d(ex);
                    }
                });
                // Runs right after the request is started, not in its callback, so the buttons
                // lock and the two-second close timer starts whatever the reply is.
                changeButtonsColors(false);

            }
        });

        acceptButton = findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtectApplication.registerAction(Action.CLICK, "ACCEPT");
                final String credentialID = otpDataManager.getCredentialId(NotificationActivity.this);
                String token = otpDataManager.getToken(getApplicationContext());
                // A null token closes the screen at once, without sending a request or calling
                // changeButtonsColors.
                if (token == null) {
                    NotificationActivity.this.finish();
                } else {
                    // The token is read a second time here; the URL has the form
                    // credentialId/token?track_id=…&otp_time=…&otp_hash=….
                    final String urlToCheck = credentialID + "/" + otpDataManager.getToken(getApplicationContext()) + "?track_id=" + otpDataManager.
                            getTrackId() + "&otp_time=" + otpDataManager.getOtpTime() + "&otp_hash=" + otpDataManager.getHash(NotificationActivity.this);
                    launcherApi.sendCode(urlToCheck).executeAsync(new LauncherResult<Boolean>(NotificationActivity.this) {
                        @Override
                        public void success(Boolean success) {

                            // The result decides only which toast is shown; the screen then
                            // finishes at once, ahead of the two-second timer.
                            if (!success) {
                                Toast.makeText(getBaseContext(), "Unable to send code", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getBaseContext(), "One Time Password Sent", Toast.LENGTH_LONG).show();
                            }
                            NotificationActivity.this.finish();
                        }

                        @Override
                        public void error(Exception ex) {
                            // On error the activity is not finished here; it closes when the
                            // delayed runnable fires.
                            Toast.makeText(getBaseContext(), "Error send code", Toast.LENGTH_LONG).show();
                            Timber.d(ex);
                        }
                    });
                    // Highlights accept and greys out deny, and starts the same lock-and-close
                    // sequence as the deny path.
                    changeButtonsColors(true);
                }
            }
        });
    }

    /**
     * isAcceptPressed true gives accept the pressed background, white text and white icon, and
     * deny the disabled look; false swaps the two. Both branches then disable both buttons, so the
     * user can answer only once. They clear FCMListenerService's push-active flag and post
     * runnable to finish after 2000 ms.
     */
    private void changeButtonsColors(boolean isAcceptPressed) {
        int acceptButtonBackground;
        int acceptButtonTextColor;
        int acceptButtonImage;
        int denyButtonBackground;
        int denyButtonTextColor;
        int denyButtonImage;

        if (isAcceptPressed) {
            acceptButtonBackground = R.drawable.accept_button_pressed;
            acceptButtonTextColor = Color.WHITE;
            acceptButtonImage = R.drawable.accept_white;

            denyButtonBackground = R.drawable.deny_button_disabled;
            denyButtonTextColor = Color.parseColor("#989898");
            denyButtonImage = R.drawable.deny_grey;
        } else {
            acceptButtonBackground = R.drawable.accept_button_disabled;
            acceptButtonTextColor = Color.parseColor("#989898");
            acceptButtonImage = R.drawable.accept_grey;

            denyButtonBackground = R.drawable.deny_button_pressed;
            denyButtonTextColor = Color.WHITE;
            denyButtonImage = R.drawable.deny_white;
        }
        // The six values chosen above are applied here to the backgrounds, icons and text colours
        // of the two buttons.
        acceptButton.setBackgroundResource(acceptButtonBackground);
        denyButton.setBackgroundResource(denyButtonBackground);


        ImageView acceptButtonImageView = findViewById(R.id.accept_image);
        acceptButtonImageView.setImageResource(acceptButtonImage);
        ImageView denyButtonImageView = findViewById(R.id.deny_image);
        denyButtonImageView.setImageResource(denyButtonImage);


        TextView acceptButtonTextView = findViewById(R.id.accept_text);
        acceptButtonTextView.setTextColor(acceptButtonTextColor);
        TextView denyButtonTextView = findViewById(R.id.deny_text);
        denyButtonTextView.setTextColor(denyButtonTextColor);
        denyButton.setEnabled(false);
        acceptButton.setEnabled(false);
        // Marks the push as no longer active in FCMListenerService once the user has answered.
        FCMListenerService.setPushIsActive(false);
        handler.postDelayed(runnable, 2000);

    }

    private void showDenyNotificationView() {
        View adminNotifiedView = findViewById(R.id.admin_notified);
        if (adminNotifiedView != null) {
            adminNotifiedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the screen only when Utils.checkSecurity returns true; otherwise the call does
     * nothing.
     */
    public static void show(Context context) {

        if (Utils.checkSecurity(context)) {
            startNotificationActivity(context);
        }
    }

    private static void startNotificationActivity(Context context) {
        Intent notificationActivityIntent = new Intent(context, NotificationActivity.class);
        // NEW_TASK lets the activity start from a context that is not an activity; CLEAR_TOP
        // removes activities above an existing NotificationActivity in its task.
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, NotificationActivity.class.getSimpleName());
        // When MainActivity is active, TaskStackBuilder places MainActivity beneath this screen so
        // back returns there. Otherwise the task is cleared and the screen is kept out of recents.
        if (ProtectApplication.isMainActivityIsActive()) {
            TaskStackBuilder.create(context)
                    .addParentStack(MainActivity.class)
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
        // Repeats the check from show on every resume, so the screen closes if security conditions
        // change while it is in the background.
        if (!Utils.checkSecurity(this)) {
            this.finish();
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

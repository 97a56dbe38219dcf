/*
 * Click listener for MainActivity whose behaviour is chosen by a TypeTap value. Each click records
 * an analytics action and shows a notification banner with a matching message for three seconds.
 * TAP_TO_COPY puts a freshly generated one-time password on the clipboard. TAP_TO_SEND builds a
 * path from the credential id, token, OTP time and hash and sends it through LauncherApi.sendCode;
 * failures are shown only as toasts.
 */
package com.talvalor.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalor.OTPData;
import com.talvalor.util.Utils;
import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

public class OnMainActivityClick implements View.OnClickListener {
    private TypeTap typeTap;
    private MainActivity mainActivity;
    private static String TAG = OnMainActivityClick.class.getSimpleName();

    /**
     * The activity reference is kept for the listener's lifetime and is used for views, strings,
     * the clipboard and toasts.
     */
    public OnMainActivityClick(TypeTap typeTap, MainActivity mainActivity) {
        this.typeTap = typeTap;
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        final String message = getMessageForNotification();
        ProtectApplication.registerAction(Action.CLICK, typeTap.name());
        final RelativeLayout oneTimePassNotify = mainActivity.findViewById(R.id.main_notification);
        TextView mainNotificationTextView = mainActivity.findViewById(R.id.main_notification_textview);
        mainNotificationTextView.setText(message);
        oneTimePassNotify.setVisibility(View.VISIBLE);
        // Each click posts its own hide timer, so after quick repeated clicks an earlier timer can
        // hide the banner less than three seconds after the latest click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                oneTimePassNotify.setVisibility(View.INVISIBLE);
            }
        }, 3000);
        if (typeTap == TypeTap.TAP_TO_COPY) {
            ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(mainActivity.CLIPBOARD_SERVICE);
            // The code is generated at click time from MainActivity's token, not cached.
            ClipData clip = ClipData.newPlainText("OLPCode", mainActivity.getToken().generateOtp());
            clipboard.setPrimaryClip(clip);
        } else if (typeTap == TypeTap.TAP_TO_SEND) {
            OTPData otpData = OTPData.getInstance();
            String token = otpData.getToken(mainActivity);
            // The banner has already been shown, so the toast tells that nothing is sent.
            if (token == null) {
                Toast.makeText(mainActivity, "Unsuccess send code", Toast.LENGTH_LONG).show();
                Log.d(TAG, "Error send code, token is null");
                return;
            } else {
                String credentialId = otpData.getCredentialId(mainActivity);
                // Example: credential id "c1", token "t", OTP time 100 and hash "h" give
                // "c1/t?otp_time=100&otp_hash=h", with no track_id, unlike the accept path in
                // NotificationActivity.
                String urlCheck = credentialId + "/" + token
                        + "?otp_time=" + otpData.getOtpTime()
                        + "&otp_hash=" + otpData.getHash(mainActivity);

                // A new API object is built for each send.
                LauncherApi launcherApi = new LauncherApi(mainActivity, Utils.generateUserAgentString(mainActivity,mainActivity.getString(R.string.user_agent_app_name)));
                launcherApi.sendCode(urlCheck).executeAsync(new LauncherResult<Boolean>(mainActivity) {
                    @Override
                    public void success(Boolean success) {
                        // Success only logs, because the banner already says the code was sent; a
                        // false result and an error both show the same toast.
                        if (!success) {
                            Toast.makeText(mainActivity, "Unsuccess send code", Toast.LENGTH_LONG).show();
                            Log.d(TAG, "Unsuccess send code");
                        } else {
                            Log.d(TAG, "Success send code");
                        }
                    }

                    @Override
                    public void error(Exception ex) {
                        Toast.makeText(mainActivity, "Unsuccess send code", Toast.LENGTH_LONG).show();
                        Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
                    }
                });
            }
        }
    }

    private String getMessageForNotification() {
        // Any value other than TAP_TO_COPY gets the "sent" message.
        return (typeTap == TypeTap.TAP_TO_COPY) ? mainActivity.getString(R.string.one_time_password_copied) : mainActivity.getString(R.string.one_time_password_send);
    }

    enum TypeTap {
        TAP_TO_COPY,
        TAP_TO_SEND
    }
}

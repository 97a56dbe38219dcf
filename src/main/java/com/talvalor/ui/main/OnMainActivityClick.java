/*
 * Click handler for the main screen's one-time code, built with a TypeTap that picks its behavior.
 * Every click records the tap type and shows a banner for three seconds. It then either copies a
 * freshly generated code to the clipboard or sends the stored token, with credential id, time and
 * hash, through LauncherApi, reporting failure in a toast.
 */
package com.talvalor.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;
import com.talvalor.util.Utils;

import timber.log.Timber;

public class OnMainActivityClick implements View.OnClickListener {

    private MainActivity mainActivity;
    /**
     * Fixed at construction; decides the banner text, the analytics label and the action taken.
     */
    private TypeTap typeTap;

    public OnMainActivityClick(TypeTap typeTap, MainActivity mainActivity) {
        this.typeTap = typeTap;
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {

        String message = getMessageForNotification();
        ProtectApplication.registerAction(Action.CLICK, typeTap.name());

        final RelativeLayout oneTimePassNotify = mainActivity.findViewById(R.id.main_notification);
        TextView mainNotificationTextView = mainActivity.findViewById(R.id.main_notification_textview);

        mainNotificationTextView.setText(message);
        oneTimePassNotify.setVisibility(View.VISIBLE);

        // The Handler posts to the thread running onClick, the UI thread, so the banner is hidden
        // there after 3000 ms. Each tap posts its own hide, so taps at 0 s and 2 s leave the
        // banner hidden at 3 s.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                oneTimePassNotify.setVisibility(View.INVISIBLE);
            }

        }, 3000);
        if (typeTap == TypeTap.TAP_TO_COPY) {
            ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard gets a new code from generateOtp, not the banner text, which only says
            // the code was copied.
            ClipData clipData =
                    ClipData.newPlainText("OLPCode", mainActivity.getToken().generateOtp());
            clipboardManager.setPrimaryClip(clipData);
        } else if (typeTap == TypeTap.TAP_TO_SEND) {
            OTPDataManager otpDataManager = OTPDataManager.getInstance();
            String token = otpDataManager.getToken(mainActivity);

            // With a null token nothing is sent, and the toast tells so.
            if (token == null) {
                Toast.makeText(mainActivity, "Unable to send code", Toast.LENGTH_LONG).show();
                Timber.d("Error send code, token is null");
            } else {
                String credentialID = otpDataManager.getCredentialId(mainActivity);
                // Builds the request path, e.g. credential "c1", token "t9", time 100 and hash "h"
                // give "c1/t9?otp_time=100&otp_hash=h".
                String urlToCheck = credentialID + "/" + token +
                        "?otp_time=" + otpDataManager.getOtpTime() + "&otp_hash=" + otpDataManager.getHash(mainActivity);
                LauncherApi launcherApi = new LauncherApi(mainActivity, Utils.generateUserAgentString(mainActivity, mainActivity.getString(R.string.user_agent_app_name)));
                launcherApi.sendCode(urlToCheck)
                        .executeAsync(new LauncherResult<Boolean>(mainActivity) {
                            @Override
                            public void success(Boolean result) {
                                // A false result gets the same toast as a missing token; true is
                                // only logged.
                                if (!result) {
                                    Toast.makeText(mainActivity, "Unable to send code", Toast.LENGTH_LONG).show();
                                    Timber.d("Unable to send code");
                                } else {
                                    Timber.d("One Time Password Sent");
                                }
                            }

                            @Override
                            public void error(Exception exception) {
                                // Errors are only logged, with no toast for the user.
                                Timber.d(exception);
                            }
                        });
            }
        }
    }

    private String getMessageForNotification() {
        // Any tap type other than TAP_TO_COPY gets the sent message.
        return typeTap == TypeTap.TAP_TO_COPY
                ? mainActivity.getString(R.string.one_time_password_copied)
                : mainActivity.getString(R.string.one_time_password_send);
    }

    enum TypeTap {

        TAP_TO_COPY,
        TAP_TO_SEND
    }

}

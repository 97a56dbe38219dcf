/*
 * Base activity that, on every resume, requests the security settings and checks for a pending
 * push message, opening NotificationActivity for it. It also serves as the OnPostGetSecurity
 * callback, running the push check again in postGetSecurity, and records back presses for
 * analytics.
 */
package com.talvalor.ui.base;

import android.app.NotificationManager;
import android.support.v7.app.AppCompatActivity;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.service.FCMListenerService;
import com.talvalor.ui.NotificationActivity;
import com.talvalor.ui.security.OnPostGetSecurity;
import com.talvalor.util.Utils;

public class OneLoginActivity extends AppCompatActivity implements OnPostGetSecurity {

    @Override
    protected void onResume() {
        super.onResume();
        Utils.getSecuritySettings(this);
        checkPushNotification();
    }

    /**
     * Check if a FCM submitted and show {@link NotificationActivity}
     */
    public void checkPushNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // The flag is cleared before NotificationActivity opens, so a second check in the same
        // resume, such as the one from postGetSecurity, finds nothing left to show for that push.
        if (FCMListenerService.pushIsActive()) {
            notificationManager.cancel(FCMListenerService.NOTIFICATION_ID_MESSAGE);
            FCMListenerService.setPushIsActive(false);
            NotificationActivity.show(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after the superclass has handled the press, tagged with the concrete subclass
        // name.
        ProtectApplication.registerAction(Action.BACK_PRESSED_ON, getLocalClassName());
    }

    @Override
    public void postGetSecurity(AppCompatActivity appCompatActivity) {
        checkPushNotification();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }
}

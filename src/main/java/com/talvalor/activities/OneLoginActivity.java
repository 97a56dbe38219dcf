/*
 * Base activity that fetches security settings on every resume and then checks for a pending push
 * request. If GcmIntentService reports one, it cancels the system notification and opens
 * NotificationActivity. The OnPostGetSecurity callback repeats the same check once the settings
 * have been fetched.
 */
package com.talvalor.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.talvalor.util.Utils;
import com.talvalor.ui.security.OnPostGetSecurity;
import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.push.GcmIntentService;

public class OneLoginActivity extends AppCompatActivity implements OnPostGetSecurity {

    private static final String TAG = "OneLoginActivity";

    @Override
    protected void onResume() {
        super.onResume();
        Utils.getSecuritySettings(this);
        checkPushNotification();

    }

    public void checkPushNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The static flag is cleared before show(), so a later resume does not open the screen
        // again, even if the security check inside show() fails.
        if (GcmIntentService.pushIsActive()) {
            notificationManager.cancel(GcmIntentService.NOTIFICATION_ID_MESSAGE);
            GcmIntentService.setPushIsActive(false);
            NotificationActivity.show(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after the default back handling, under this activity's local class name.
        ProtectApplication.registerAction(Action.BACK_PRESSED_ON, getLocalClassName());
    }

    @Override
    public void postGetSecurity(AppCompatActivity activity) {
        checkPushNotification();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }
}

/*
 * Routes taps from the push notification. Every broadcast clears pushIsActive, including the
 * dismiss intent, which has no action. A body tap opens NotificationActivity, while Accept and
 * Deny start ActionPushActivity with the same action string, which chooses the server call there.
 */
package com.talvalor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvalor.activities.NotificationActivity;

public class PushButtonReceiver extends BroadcastReceiver{
    private static final String TAG = "PushButtonReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        GcmIntentService.setPushIsActive(false);
        String action = intent.getAction();
        if(action!=null)
            switch (action){
                case "showNotificationActivity":
                    NotificationActivity.show(context);
                    break;
                case "notification_reject":
                case "notification_accept":
                    Intent notificationIntent = new Intent(context, ActionPushActivity.class);
                    notificationIntent.setAction(action);
                    // Needed because a receiver's context is not an activity.
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(notificationIntent);
                    break;
            }
    }
}

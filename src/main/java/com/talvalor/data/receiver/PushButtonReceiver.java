/*
 * Handles broadcasts from the push notification: accept and reject start ActionPushActivity with
 * the same action, and a tap on the notification opens NotificationActivity.
 */
package com.talvalor.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvalor.data.service.FCMListenerService;
import com.talvalor.ui.ActionPushActivity;
import com.talvalor.ui.NotificationActivity;

public class PushButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cleared for every broadcast, including the delete intent, which has no action and
		// matches neither branch.
		FCMListenerService.setPushIsActive(false);
		String action = intent.getAction();
		if ("notification_accept".equals(action) || "notification_reject".equals(action)) {
			Intent actionPushIntent = new Intent(context, ActionPushActivity.class);
			actionPushIntent.setAction(action);
			// Needed because a receiver's context is not an activity.
			actionPushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(actionPushIntent);
		} else if ("showNotificationActivity".equals(action)) {
			NotificationActivity.show(context);
		}
	}

}

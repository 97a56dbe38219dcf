/*
 * Turns incoming push data messages into an approval prompt. Each field is copied into the
 * OTPDataManager singleton and saved. If the device is unlocked and this app's task is on top,
 * NotificationActivity opens directly; otherwise a notification with Accept and Deny actions is
 * posted, and its taps and dismissal broadcast to PushButtonReceiver. The static pushIsActive flag
 * is set when that notification is posted and cleared by the receiver. The service also stores
 * refreshed push tokens.
 */
package com.talvalor.data.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.receiver.PushButtonReceiver;
import com.talvalor.newotp.R;
import com.talvalor.ui.NotificationActivity;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Extending {@link FirebaseMessagingService} enables handling incoming
 * OneLogin Protect push messages.
 */
public class FCMListenerService extends FirebaseMessagingService {

    private final OTPDataManager otpDataManager = OTPDataManager.getInstance();
    /**
     * Static so PushButtonReceiver can clear it through setPushIsActive without a service
     * instance.
     */
    private static boolean pushIsActive = false;

    /**
     * One fixed id, so each new push notification replaces the one before.
     */
    public static final int NOTIFICATION_ID_MESSAGE = 13397;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Copied into a HashMap, which is Serializable, so it can be attached as an intent extra
        // later; a message without data fields is ignored.
        final HashMap<String, String> data = new HashMap<>(message.getData());
        if (!data.isEmpty()) {
            sendNotification(data);
        }
    }

    /**
     * Stores the new push token, which the push enrolment reads with getGoogleToken.
     */
    @Override
    public void onNewToken(String token) {
        otpDataManager.setGoogleToken(token, getApplicationContext());
    }

    /**
     * Stores the push data and shows it right away while the app is in the foreground,
     * otherwise posts a notification with accept and deny actions.
     *
     * @param data push data received from the Google FCM service
     */
    private void sendNotification(HashMap<String, String> data) {
        // Keys missing from the push give null, which is stored as is.
        otpDataManager.setRejectCode(data.get("reject_code"));
        otpDataManager.setTrackId(data.get("track_id"));
        otpDataManager.setUserName(data.get("user_name"));
        otpDataManager.setSubdomain(data.get("subdomain"));
        otpDataManager.setIpAddress(data.get("ip_address"));
        otpDataManager.setAlert(data.get("alert"));
        otpDataManager.setCategory(data.get("category"));
        otpDataManager.setLocation(data.get("location"));
        otpDataManager.setBrowser(data.get("browser"));

        // Saved after all the setters, so the stored push data holds every field of this message.
        otpDataManager.savePushData(getApplicationContext());

        if (appIsRunning(getApplicationContext())) {
            NotificationActivity.show(getApplicationContext());
        } else {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent pushButtonNotificationIntent = new Intent(this, PushButtonReceiver.class);
            pushButtonNotificationIntent.setAction("showNotificationActivity");
            pushButtonNotificationIntent.putExtra("message", data);
            // The request code comes from the current time, and FLAG_UPDATE_CURRENT makes a
            // matching pending intent take the new extras.
            PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), pushButtonNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent rejectButtonIntent = new Intent(this, PushButtonReceiver.class);
            rejectButtonIntent.setAction("notification_reject");
            Intent acceptButtonIntent = new Intent(this, PushButtonReceiver.class);
            acceptButtonIntent.setAction("notification_accept");

            // The accept and reject intents differ by action, so they stay separate pending
            // intents even when their millisecond request codes are equal.
            PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), rejectButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), acceptButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The body is read back from the manager, so it shows the user name just stored.
                String message = "User: " + otpDataManager.getUserName();
            NotificationCompat.Builder builder = createLocalNotification(message, getApplicationContext());
                builder.addAction(R.drawable.ic_check, "Accept", acceptPendingIntent)
                        .addAction(R.drawable.ic_close, "Deny", rejectPendingIntent);

            builder.setContentIntent(notificationPendingIntent);
            builder.setContentTitle(otpDataManager.getAlert());
            builder.setAutoCancel(true);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            // Private visibility keeps the content hidden on a secure lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            mNotificationManager.notify(NOTIFICATION_ID_MESSAGE, builder.build());

            // Set only on the notification path; the direct activity path leaves the flag
            // unchanged.
            pushIsActive = true;
        }
    }

    /**
     * Shared builder with the app's notification channel, big text style and icon; it is static,
     * so it needs no service instance.
     */
    public static NotificationCompat.Builder createNotification (final String notificationText, Context context) {
        return new NotificationCompat.Builder(context, "onelogin-protect-notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setSmallIcon(R.drawable.notification_tranparent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_tranparent));
    }

    public NotificationCompat.Builder createLocalNotification(final String notificationText, Context context) {
        // The delete intent makes swiping the notification away reach PushButtonReceiver, which
        // clears pushIsActive.
        return createNotification(notificationText, context).setDeleteIntent(deletePendingIntent());
    }

    private PendingIntent deletePendingIntent() {
        Intent deleteIntent = new Intent(getApplicationContext(), PushButtonReceiver.class);
        // Request code 2 with FLAG_CANCEL_CURRENT replaces any earlier delete intent with a new
        // one.
        return PendingIntent.getBroadcast(getApplicationContext(), 2, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static boolean pushIsActive() {
        return pushIsActive;
    }

    public static void setPushIsActive(boolean isActive) {
        pushIsActive = isActive;
    }

    /**
     * A locked keyguard counts as not running, so a notification is posted. Otherwise the app is
     * running only when there is a top task and it belongs to this package.
     */
    public boolean appIsRunning(Context context) {
        Timber.d("appIsRunning");
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if(km.inKeyguardRestrictedInputMode()) {
            return false;
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Tasks come back most recent first, so index 0 is the task in front; an empty list
            // gives false.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

            if (!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                return true;
            } else {
                Timber.d("false");
                return false;
            }
        }
    }
}

/*
 * Turns each incoming GCM data message into a login approval prompt. onHandleIntent runs on the
 * IntentService worker thread. It passes non-empty regular messages to sendNotification and
 * releases the GcmBroadcastReceiver wake lock for every non-null intent. sendNotification copies
 * the payload into the shared OTPData singleton and saves it. It then opens NotificationActivity
 * when the app is in the foreground; otherwise it posts a notification whose tap, Accept, Deny and
 * dismiss intents all go to PushButtonReceiver. ActionPushActivity replaces and cancels the same
 * NOTIFICATION_ID_MESSAGE, and pushIsActive stays true from posting until PushButtonReceiver
 * handles one of its intents.
 */
package com.talvalor.push;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talvalor.OTPData;
import com.talvalor.activities.NotificationActivity;
import com.talvalor.newotp.R;

import java.util.List;

public class GcmIntentService extends IntentService {
    /**
     * A single ID, so each new push replaces the previous one and ActionPushActivity can update or
     * cancel it.
     */
    public static final int NOTIFICATION_ID_MESSAGE = 13397;
    private final OTPData otpData = OTPData.getInstance();
    /**
     * Static so PushButtonReceiver can clear it without an instance; it is set to true only in the
     * notification branch.
     */
    private static boolean pushIsActive = false;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);


            // Other GCM message types, such as send errors or deleted messages, are ignored but
            // still release the wake lock below.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    sendNotification(extras);
                }
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void sendNotification(Bundle extras) {
        // getString returns null for a missing key, so absent payload fields are stored as null
        // before savePushData persists them.
        otpData.setRejectCode(extras.getString("reject_code"));
        otpData.setTrackId(extras.getString("track_id"));
        otpData.setUserName(extras.getString("user_name"));
        otpData.setSubdomain(extras.getString("subdomain"));
        otpData.setIpAddress(extras.getString("ip_address"));
        otpData.setAlert(extras.getString("alert"));
        otpData.setCategory(extras.getString("category"));
        otpData.setLocation(extras.getString("location"));
        otpData.setBrowser(extras.getString("browser"));
        otpData.savePushData(getApplicationContext());

        // Show standart NotificationActivity if app is running
        if (appIsRunning(getApplicationContext())) {
            NotificationActivity.show(getApplicationContext());
        } else { // Otherwise show a notification with Accept/Deny actions
            NotificationManager  mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent pushButtonNotificationIntent = new Intent(this, PushButtonReceiver.class);
            pushButtonNotificationIntent.setAction("showNotificationActivity");
            // The whole payload bundle goes with the tap intent as the message extra.
            pushButtonNotificationIntent.putExtra("message", extras);
            // The millisecond clock cast to int (its low 32 bits) is the request code. The three
            // intents also differ by action, so they stay separate PendingIntents even within one
            // millisecond, and FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
            PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(),
                    pushButtonNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent rejectButtonIntent = new Intent(this, PushButtonReceiver.class);
            rejectButtonIntent.setAction("notification_reject");
            Intent acceptButtonIntent = new Intent(this, PushButtonReceiver.class);
            acceptButtonIntent.setAction("notification_accept");

            PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(),
                    rejectButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(),
                    acceptButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The body shows only the user name; the alert text becomes the title below.
            String message = "User: " + otpData.getUserName();

            NotificationCompat.Builder notificationBuilder =
                    createLocalNotification(message, getApplicationContext())
                            .addAction(R.drawable.ic_check, "Accept", acceptPendingIntent)
                            .addAction(R.drawable.ic_close, "Deny", rejectPendingIntent);

            notificationBuilder.setContentIntent(notificationPendingIntent);
            notificationBuilder.setContentTitle(otpData.getAlert());

            // Tapping the body dismisses it, but the action buttons do not, so ActionPushActivity
            // cancels it by ID.
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            // The lock screen shows the notification without its contents.
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            mNotificationManager.notify(NOTIFICATION_ID_MESSAGE, notificationBuilder.build());
            // Set only here, so a prompt shown through NotificationActivity leaves the flag
            // unchanged.
            pushIsActive = true;
        }

    }

    /**
     * Static base builder with big-text style and icons, also used for ActionPushActivity's
     * progress notification; it adds no actions or intents.
     */
    public static NotificationCompat.Builder createNotification(String message, Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setSmallIcon(R.drawable.notification_tranparent)
                                .setLargeIcon(
                                        BitmapFactory.decodeResource(
                                                context.getResources(),
                                                R.drawable.notification_tranparent
                                        )
                                );

        return builder;
    }

    /**
     * Adds a delete intent, so swiping the notification away reaches PushButtonReceiver.
     */
    public NotificationCompat.Builder createLocalNotification(String message, Context context) {
        NotificationCompat.Builder builder = createNotification(message, context).setDeleteIntent(deletePendingIntent());

        return builder;
    }

    private PendingIntent deletePendingIntent() {
        // No action is set, so PushButtonReceiver only clears pushIsActive. The fixed request code
        // 2 with FLAG_CANCEL_CURRENT cancels the previous delete intent and makes a new one each
        // time.
        Intent intent = new Intent(getApplicationContext(), PushButtonReceiver.class);
        return PendingIntent.getBroadcast(getApplicationContext(), 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static boolean pushIsActive(){
        return pushIsActive;
    }

    public static void setPushIsActive(boolean isActive){
        pushIsActive = isActive;
    }

    /**
     * A locked screen counts as not running, so the actionable notification is used. Otherwise the
     * check compares the first running task's top activity, if any, with this package.
     */
    public boolean appIsRunning(Context context) {
        Log.d("GcmIntentService", "appIsRunning");
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km.inKeyguardRestrictedInputMode();
        if (locked) {
            return false;
        } else {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Index 0 is the most recently active task; an empty list counts as not running.
            final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

            if (!runningTasks.isEmpty() && runningTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()))
                return true;
            else{
                Log.d("GcmIntentService", "false");
                return false;
            }
        }
    }
}

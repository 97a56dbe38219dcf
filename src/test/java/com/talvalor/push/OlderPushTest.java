/*
 * Follows a push along the older route. deliver() hands a message to GcmBroadcastReceiver, which
 * starts GcmIntentService while holding a wake lock. The service, run here by hand, either starts
 * the request screen or posts a notification. PushButtonReceiver turns a notification button into
 * an ActionPushActivity, and the test server's verdicts and rejections show what was sent.
 */
package com.talvalor.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.talvalor.AppRunner;
import com.talvalor.activities.MainActivity;
import com.talvalor.activities.NotificationActivity;
import com.talvalor.activities.OneLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older push path, from the GCM receiver through its service to the answer screens. */
public class OlderPushTest extends AppRunner {

    private void deliver(String... data) {
        // The legacy cloud-messaging receive action; each even index is a key and the next one is
        // its value.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Clearing first makes sure the next started service is the one this receiver starts.
        shadowOf(app).clearStartedServices();
        new GcmBroadcastReceiver().onReceive(app, message);
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), toService.getComponent().getClassName());
        // The wake lock is held between the receiver and the service, and released once the
        // service has handled the intent.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // onHandleIntent is called directly, so the handling finishes on the test thread before
        // deliver returns.
        Robolectric.buildIntentService(GcmIntentService.class, toService).create().get().onHandleIntent(toService);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void lockedDeviceGetsAcceptAndDenyAndAcceptIsSentOnUnlock() {
        String id = pair();
        // With the keyguard locked, the request is posted as a notification and an accept is held
        // until unlock.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        deliver("user_name", "ann@example.com", "track_id", "track-2", "alert", "Login request");

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(GcmIntentService.NOTIFICATION_ID_MESSAGE);
        assertEquals("Login request", shadowOf(shown).getContentTitle().toString());
        assertEquals("Accept", shown.actions[0].title.toString());
        assertEquals("Deny", shown.actions[1].title.toString());
        assertTrue(GcmIntentService.pushIsActive());

        // The button's saved intent goes straight to the receiver. That clears the waiting flag
        // and starts the action screen with the notification_accept action.
        new PushButtonReceiver().onReceive(app, shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        assertFalse(GcmIntentService.pushIsActive());
        Intent answer = nextStarted();
        assertEquals("notification_accept", answer.getAction());
        ActivityController<ActionPushActivity> action = Robolectric.buildActivity(ActionPushActivity.class, answer).setup();
        assertFalse(action.get().isFinishing());
        // While locked, the action screen stays open and sends nothing.
        assertTrue(server.verdicts(id).isEmpty());

        // The user-present broadcast releases the held accept, which is sent with track-2.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        runUntil(() -> !server.verdicts(id).isEmpty());
        assertEquals("track-2", server.verdicts(id).get(0).trackId());
        assertTrue(server.verdicts(id).get(0).ok());
        assertTrue(action.get().isFinishing());
        action.pause().stop().destroy();
    }

    @Test
    public void appInFrontOpensTheRequestScreenAndDenySendsTheRejectCode() {
        pair();
        // With no task at all a notification is posted.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        deliver("user_name", "ann@example.com", "reject_code", "reject-2");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID_MESSAGE));
        notifications.cancelAll();

        // A task whose top activity is this app's main screen counts as the app in front, so the
        // request screen is started.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(front));
        deliver("user_name", "ann@example.com", "reject_code", "reject-2");
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A push left waiting opens the request screen from any older screen.
        GcmIntentService.setPushIsActive(true);
        // Building and tearing down the older login screen starts the request screen and clears
        // the flag.
        Robolectric.buildActivity(OneLoginActivity.class).setup().pause().stop().destroy();
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(GcmIntentService.pushIsActive());

        // A deny intent built by hand carries no code. The rejection that reaches the server is
        // reject-2, from the last delivered push.
        Intent deny = new Intent(app, PushButtonReceiver.class).setAction("notification_reject");
        new PushButtonReceiver().onReceive(app, deny);
        ActivityController<ActionPushActivity> action = Robolectric.buildActivity(ActionPushActivity.class, nextStarted()).setup();
        // Unlike the held accept, the deny screen finishes right away, while the rejection still
        // travels asynchronously.
        assertTrue(action.get().isFinishing());
        runUntil(() -> server.rejections().contains("reject-2"));
        action.pause().stop().destroy();
    }
}

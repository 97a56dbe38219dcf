/*
 * Drives the newer push path. push() wraps key/value data in a message intent and starts a freshly
 * built FCMListenerService with it. The faked ActivityManager task list decides whether the
 * service starts NotificationActivity directly or posts a notification with Accept and Deny
 * actions. Answers are traced to the test server: verdicts record an accept with its track id, and
 * rejections record reject codes. The tests also cover the notification's tap and dismiss intents,
 * a later screen picking up a waiting push, a second push replacing the first, an accept while
 * unpaired, and the lock-protection policy.
 */
package com.talvalor.data.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.talvalor.AppRunner;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.receiver.PushButtonReceiver;
import com.talvalor.newotp.R;
import com.talvalor.ui.ActionPushActivity;
import com.talvalor.ui.NotificationActivity;
import com.talvalor.ui.SettingsActivity;
import com.talvalor.ui.SplashActivity;
import com.talvalor.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppRunner {

    /**
     * Flat key/value pairs that push() reads two at a time. Every optional field of the request
     * screen is filled so that all of them can be checked.
     */
    private static final String[] DATA = {"reject_code", "R-7", "track_id", "T-7", "user_name", "jane",
            "subdomain", "acme", "ip_address", "10.0.0.7", "alert", "Login request", "category", "auth",
            "location", "Berlin", "browser", "Firefox"};

    @Test
    public void pushOpensNotificationScreenInFrontElsePostsNotificationWithAcceptAndDeny() {
        // With no task at all a notification is posted.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of());
        push(DATA);
        assertNotNull(posted());
        // Clears the posted notification so the null checks after the next pushes see only what
        // those pushes post.
        app.getSystemService(NotificationManager.class).cancelAll();

        appOnTop(true);
        push(DATA);
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(posted());

        appOnTop(false);
        // With another app's task on top nothing is started. The request goes into the
        // notification instead, titled from alert, with big text built as "User: " plus user_name.
        push(DATA);
        assertNull(nextStarted());
        Notification n = posted();
        assertEquals("Login request", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("User: jane", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Accept", n.actions[0].title);
        assertEquals("Deny", n.actions[1].title);
        // The waiting flag stays true while the posted request is unanswered.
        assertTrue(FCMListenerService.pushIsActive());
    }

    @Test
    public void notificationScreenAcceptSendsCodeWithTrackIdAndDenySendsRejectCode() {
        // The id returned by pair() keys the server's verdict list checked below.
        String id = pair();
        appOnTop(true);
        push(DATA);
        Intent shown = nextStarted();
        NotificationActivity screen = start(NotificationActivity.class, shown);
        assertEquals("acme", text(screen, R.id.domain_name));
        assertEquals("jane", text(screen, R.id.user_name));
        // ip, browser and location sit in three separate views, so joining them with spaces checks
        // all three in one assertion.
        assertEquals("10.0.0.7 Firefox Berlin", text(screen, R.id.ip) + " " + text(screen, R.id.browser) + " " + text(screen, R.id.location));

        screen.findViewById(R.id.accept_button).performClick();
        runUntil(() -> !server.verdicts(id).isEmpty());
        assertEquals("T-7", server.verdicts(id).get(0).trackId());
        assertTrue(server.verdicts(id).get(0).ok());
        // After the server has the verdict the screen closes itself; the send is asynchronous, so
        // the loopers run until it finishes.
        runUntil(screen::isFinishing);

        // The same intent starts a fresh screen, so deny is tried on the same request.
        screen = start(NotificationActivity.class, shown);
        screen.findViewById(R.id.deny_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.admin_notified).getVisibility());
        // Deny shows the admin-notified text and disables accept at once, before the reject code
        // reaches the server.
        assertFalse(screen.findViewById(R.id.accept_button).isEnabled());
        runUntil(() -> server.rejections().contains("R-7"));
    }

    @Test
    public void notificationButtonsAnswerThroughActionScreenWhichWaitsForUnlock() throws Exception {
        String id = pair();
        appOnTop(false);
        push("reject_code", "R-8", "track_id", "T-8", "alert", "Login request");
        Notification n = posted();
        // Restricted input mode makes the keyguard report the device as locked, and the tap below
        // is answered only after unlocking.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);

        ActionPushActivity action = tap(n.actions[0]);
        // Half a second of running shows the accept is held: the action screen stays open and the
        // server has no verdict.
        run(Duration.ofMillis(500));
        assertFalse(action.isFinishing());
        assertTrue(server.verdicts(id).isEmpty());

        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
        // Clearing the lock and broadcasting user-present releases the held accept, which is sent
        // with track id T-8 before the screen finishes.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        runUntil(() -> !server.verdicts(id).isEmpty());
        assertEquals("T-8", server.verdicts(id).get(0).trackId());
        assertTrue(server.verdicts(id).get(0).ok());
        assertTrue(action.isFinishing());
        // Answering also removes the posted notification, which happens asynchronously.
        runUntil(() -> posted() == null);

        // The same request again, now answered with the second action, Deny, whose reject code
        // must reach the server.
        push("reject_code", "R-8", "track_id", "T-8", "alert", "Login request");
        tap(posted().actions[1]);
        runUntil(() -> server.rejections().contains("R-8"));
    }

    @Test
    public void postedPushIsShownByItsTapOrTheNextScreenAndCleared() throws Exception {
        appOnTop(true);
        // With the keyguard locked, even an app in front gets a notification instead of the
        // request screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        push(DATA);
        assertNull(nextStarted());
        Notification n = posted();

        // Tapping the notification content opens the request screen and clears the waiting flag.
        n.contentIntent.send();
        run(Duration.ofMillis(200));
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(FCMListenerService.pushIsActive());

        push(DATA);
        // Dismissing the notification also clears the flag and opens nothing.
        posted().deleteIntent.send();
        run(Duration.ofMillis(200));
        assertFalse(FCMListenerService.pushIsActive());
        assertNull(nextStarted());

        push(DATA);
        // Starting the settings screen while a push waits removes the notification and opens the
        // request screen instead.
        start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        assertNull(posted());
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void laterPushReplacesDetailsAndAcceptUnpairedShowsSendError() {
        appOnTop(true);
        push(DATA);
        // The second push has no domain, ip, browser or location. The screen hides those views, so
        // the first push's details do not linger.
        push("reject_code", "R-9", "track_id", "T-9", "user_name", "joe");
        NotificationActivity screen = start(NotificationActivity.class, nextStarted());
        assertEquals("joe", text(screen, R.id.user_name));
        for (int id : new int[]{R.id.domain_name, R.id.ip, R.id.browser, R.id.location}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }

        // This test never pairs, so the accept cannot be sent: the screen closes and starts the
        // splash screen with send_code_error set to 1.
        screen.findViewById(R.id.accept_button).performClick();
        assertTrue(screen.isFinishing());
        Intent error = nextStarted();
        assertEquals(SplashActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(1, error.getIntExtra("send_code_error", 0));
    }

    @Test
    public void lockPolicyOnUnsafeDeviceKeepsPushUnansweredAndUnshown() throws Exception {
        // With the lock-protection check turned on, a push with the app in front opens nothing and
        // only toasts the lock message.
        OTPDataManager.getInstance().setCheckLockProtection(app, true);
        appOnTop(true);
        push(DATA);
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.utils_lock_message), ShadowToast.getTextOfLatestToast());

        appOnTop(false);
        push("reject_code", "R-6", "alert", "Login request");
        // Deny from the notification removes it and sends the user to the welcome screen rather
        // than the action screen.
        tap(posted().actions[1]);
        assertNull(posted());
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        run(Duration.ofMillis(500));
        // Half a second later the reject code has still not reached the server.
        assertFalse(server.rejections().contains("R-6"));
    }

    /** Delivers a push with the given key/value data, as the push host does. */
    private static void push(String... data) {
        // Each even index is a key and the next one is its value, so an odd-length argument list
        // would run past the end.
        Intent message = new Intent(FirebaseMessagingService.ACTION);
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // A new service is built for each push, and startCommand delivers the message to it.
        Robolectric.buildService(FCMListenerService.class, message).create().startCommand(0, 1);
    }

    /** Puts this app's task on top, or another app's. */
    private void appOnTop(boolean ours) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The test tells this app's task from another app's by the package of the top activity;
        // the class name "Top" is arbitrary.
        task.topActivity = new ComponentName(ours ? app.getPackageName() : "com.android.launcher", "Top");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    private Notification posted() {
        // Looks up the single id under which the service posts requests; returns null when no
        // request notification is showing.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(FCMListenerService.NOTIFICATION_ID_MESSAGE);
    }

    /** Taps a notification button: its broadcast reaches PushButtonReceiver, which opens the action screen. */
    private ActionPushActivity tap(Notification.Action button) throws Exception {
        // The tap is a pending-intent send. The 200 ms run lets PushButtonReceiver handle the
        // broadcast and start the screen.
        button.actionIntent.send();
        run(Duration.ofMillis(200));
        Intent started = nextStarted();
        assertEquals(ActionPushActivity.class.getName(), started.getComponent().getClassName());
        return start(ActionPushActivity.class, started);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

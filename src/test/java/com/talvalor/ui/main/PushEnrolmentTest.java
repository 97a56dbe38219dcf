/*
 * Tests the request for push notifications that follows pairing. Allowing it in MainActivity's
 * dialog subscribes, on the server, the token FCMListenerService was handed. Denying it shows a
 * banner, and the settings screen's switch then turns push on and off, with the banner following
 * the result returned to MainActivity. Without a delivered token, enabling fails with toasts and
 * the switch stays off.
 */
package com.talvalor.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.talvalor.AppRunner;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.service.FCMListenerService;
import com.talvalor.newotp.R;
import com.talvalor.ui.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushEnrolmentTest extends AppRunner {

    private final OTPDataManager data = OTPDataManager.getInstance();

    @Test
    public void allowAfterPairingSubscribesTheIssuedPushToken() {
        // The token is delivered before pairing, from the service intent queued when the app
        // started.
        String token = deliverToken();
        String id = pair();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        answerPushDialog(DialogInterface.BUTTON_POSITIVE);

        // Done once the server records the token for this credential and push is marked on
        // locally.
        runUntil(() -> token.equals(server.pushId(id)) && data.isShowPush(app));
        assertEquals(View.GONE, main.findViewById(R.id.enable_notifications_view).getVisibility());
    }

    @Test
    public void denyShowsBannerAndSettingsSwitchTurnsPushOnAndOff() {
        String token = deliverToken();
        String id = pair();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        View banner = main.findViewById(R.id.enable_notifications_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNull(server.pushId(id));

        ((ListView) main.findViewById(R.id.sidemenu)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = start(SettingsActivity.class, open.intent);
        CompoundButton pushSwitch = settings.findViewById(R.id.push_switch);
        assertFalse(pushSwitch.isChecked());

        pushSwitch.performClick();
        runUntil(() -> token.equals(server.pushId(id)) && data.isShowPush(app));
        // The banner is checked after MainActivity is handed the settings screen's current result
        // code and data.
        returnResult(main, settings, open);
        assertEquals(View.GONE, banner.getVisibility());

        // Turning push off is checked locally at once: the flag is cleared and the stored token
        // forgotten.
        pushSwitch.performClick();
        assertFalse(data.isShowPush(app));
        assertNull(data.getGoogleToken(app));
        returnResult(main, settings, open);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void withoutPushTokenEnablingFailsWithBannerAndSwitchBackOff() {
        String id = pair();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        answerPushDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.enable_notifications_view).getVisibility());
        assertEquals(app.getString(R.string.enable_push_error_message), ShadowToast.getTextOfLatestToast());

        SettingsActivity settings = start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        CompoundButton pushSwitch = settings.findViewById(R.id.push_switch);
        pushSwitch.performClick();
        assertFalse(pushSwitch.isChecked());
        assertEquals(app.getString(R.string.enable_push_error_settings_message), ShadowToast.getTextOfLatestToast());
        // With a default of true, only an explicit false in the result passes.
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra(SettingsActivity.SETTINGS_RESULT, true));
        assertNull(server.pushId(id));
    }

    /** Hands the token the push host issued at the app's start to the messaging service, as the host does. */
    private String deliverToken() {
        // Takes the first service the app started, expected to be the token intent the push host
        // issued.
        Intent issued = shadowOf(app).getNextStartedService();
        // Creating the service and running one start command hands it the token as the host would.
        Robolectric.buildService(FCMListenerService.class, issued).create().startCommand(0, 1);
        return issued.getStringExtra("token");
    }

    private static void answerPushDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails early if the push dialog is not on screen.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Runs the work the click posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void returnResult(MainActivity main, SettingsActivity settings, ShadowActivity.IntentForResult open) {
        shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
    }
}

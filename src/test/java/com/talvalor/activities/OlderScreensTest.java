package com.talvalor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.talvalor.AppRunner;
import com.talvalor.OTPData;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.activity.SubdomainShadowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the older version run from their intents and do their part. */
public class OlderScreensTest extends AppRunner {

    /**
     * A null intent becomes a plain explicit intent for the screen; setup() takes the activity
     * through create, start and resume so its views exist before the test touches them.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent).setup();
    }

    /**
     * Ends the screen's life in the order Android would; the debug test reads the saved base URL
     * only after this has run.
     */
    private static void close(ActivityController<?> screen) {
        screen.pause().stop().destroy();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Pending fragment transactions are run first so the current tab's fragment, and with it the
     * WebView, has loaded its page; the result is the last URL that WebView loaded.
     */
    private static String page(FragmentTabActivity info) {
        info.getSupportFragmentManager().executePendingTransactions();
        return shadowOf((WebView) info.findViewById(R.id.browser)).getLastLoadedUrl();
    }

    /**
     * The RealTabHost and RealTabSpec shadows let the real TabHost run, so clicking a tab view at
     * the end switches the page as on a device.
     */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void unpairedWelcomeScanHelpAndInfoScreens() throws Exception {
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        // With no credential stored, MainActivity finishes at once and starts the WelcomeActivity
        // of the ui package, a different class from the one opened next.
        assertTrue(main.get().isFinishing());
        assertEquals(com.talvalor.ui.WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        close(main);

        ActivityController<WelcomeActivity> welcome = open(WelcomeActivity.class, null);
        assertEquals(View.VISIBLE, welcome.get().findViewById(R.id.setup_button).getVisibility());
        welcome.get().findViewById(R.id.setup_button).performClick();
        Intent toScan = nextStarted();
        assertEquals(QRScanActivity.class.getName(), toScan.getComponent().getClassName());

        // The camera permission is granted before the scan screen opens, since the scan screen is
        // set up while it opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QRScanActivity> scan = open(QRScanActivity.class, toScan);
        assertEquals(app.getString(R.string.pair_qr_code), text(scan.get(), R.id.actionBarLogo));
        // A scanned code whose registration fails (closed port) is told, and scanning goes on.
        app.getSharedPreferences("com.talvalor.app", 0).edit().putString("otpBaseUrl", "https://localhost:1").commit();
        // The scan callback is the private field myCallBack, read by reflection so a barcode
        // result can be fed without a camera.
        Field camera = QRScanActivity.class.getDeclaredField("myCallBack");
        camera.setAccessible(true);
        ((BarcodeCallback) camera.get(scan.get())).barcodeResult(new BarcodeResult(new Result("01-1234567", null, null, BarcodeFormat.QR_CODE), null));
        runUntil(() -> "Device Registration Failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed registration the accept sign stays INVISIBLE, and the screen stays open
        // for more scanning.
        assertEquals(View.INVISIBLE, scan.get().findViewById(R.id.accept_sign).getVisibility());
        scan.get().findViewById(R.id.find_barcode).performClick();
        // The help intent is kept and used below, where the help screen opened with it shows the
        // QR help text.
        Intent toHelp = nextStarted();
        scan.get().findViewById(R.id.manual_entry_button).performClick();
        assertEquals(ManualEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The typed-code screen's answer is handed on as the scan result, and the welcome screen opens the main one.
        shadowOf(scan.get()).receiveResult(new Intent(app, ManualEntryActivity.class), 5,
                new Intent().putExtra("resultCode", "01-1234567"));
        // A result with code 5 from the typed-code screen finishes the scan screen, whose own
        // result carries the typed code under QR_SCAN_RESULT_FIELD.
        assertTrue(scan.get().isFinishing());
        Intent scanned = shadowOf(scan.get()).getResultIntent();
        assertEquals("01-1234567", scanned.getStringExtra(QRScanActivity.QR_SCAN_RESULT_FIELD));
        close(scan);
        // The welcome screen gets the scan screen's result intent under the success code, as
        // Android would deliver it.
        shadowOf(welcome.get()).receiveResult(toScan, QRScanActivity.QR_SCAN_SUCCESS_RESULT_CODE, scanned);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
        close(welcome);

        ActivityController<HelpAuthActivity> help = open(HelpAuthActivity.class, toHelp);
        assertEquals(app.getString(R.string.qr_help_str), text(help.get(), R.id.help_4_text));
        close(help);
        // Opened without the intent the scan screen built, the help screen finishes at once.
        help = open(HelpAuthActivity.class, null);
        assertTrue(help.get().isFinishing());
        close(help);

        ActivityController<FragmentTabActivity> info = open(FragmentTabActivity.class, null);
        // The first tab loads the bundled info page; the tab at index 2 loads the privacy page
        // from the web.
        assertEquals("file:///android_asset/info.html", page(info.get()));
        ((TabHost) info.get().findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals("https://vendor.example/mobile/privacy/", page(info.get()));
        close(info);
    }

    /**
     * Runs unpaired; the subdomain screen shows the base URL AppRunner wrote, and the typed URL,
     * spaces and all, is saved trimmed once the screen closes.
     */
    @Test
    public void debugScreensShowTheirSettingsAndSaveTheBaseUrl() {
        ActivityController<UrlTestingActivity> urls = open(UrlTestingActivity.class, null);
        assertEquals("https://", ((ListPreference) urls.get().findPreference("protocol")).getSummary().toString());
        close(urls);

        ActivityController<SubdomainShadowActivity> shadow = open(SubdomainShadowActivity.class, null);
        EditText url = shadow.get().findViewById(com.talvalor.olnetworking_lib.R.id.shadow_otp_value);
        assertEquals("https://localhost", url.getText().toString());
        int rootText = com.talvalor.olnetworking_lib.R.id.shadow_root_text;
        assertEquals("isRooted: false", text(shadow.get(), rootText));
        shadow.get().findViewById(com.talvalor.olnetworking_lib.R.id.shadow_root_button).performClick();
        // Each click of the root button changes the shown root state, here from false to true.
        assertEquals("isRooted: true", text(shadow.get(), rootText));
        url.setText(" https://other.example ");
        close(shadow);
        assertEquals("https://other.example", app.getSharedPreferences("com.talvalor.app", 0).getString("otpBaseUrl", null));
    }

    /**
     * The Enter key on the number field submits the typed code, first with a number the server
     * never issued, then with one it did.
     */
    @Test
    public void typedCodePairsTheDeviceAndAnUnknownOneIsRefused() {
        ActivityController<ManualEntryActivity> entry = open(ManualEntryActivity.class, null);
        assertEquals(app.getString(R.string.pair_manual_title), text(entry.get(), R.id.actionBarLogo));
        EditText number = entry.get().findViewById(R.id.manual_entry_number);
        ((EditText) entry.get().findViewById(R.id.manual_entry_code)).setText("01");
        number.setText("0000000");
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A refused number shows a toast and leaves the screen open for another try.
        runUntil(() -> "Registration code not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(entry.get().isFinishing());

        String code = server.issueCode();
        // The number field gets the issued code without its first three characters; for
        // "01-1234567" that is "1234567".
        number.setText(code.substring(3));
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        runUntil(() -> entry.get().isFinishing());
        // On success the screen finishes with result code 5 and hands on the whole code, and the
        // server lists the credential id OTPData now holds.
        assertEquals(5, shadowOf(entry.get()).getResultCode());
        assertEquals(code, shadowOf(entry.get()).getResultIntent().getStringExtra("resultCode"));
        assertTrue(server.credentials().contains(OTPData.getInstance().getCredentialId(app)));
        close(entry);
    }

    /**
     * The device is paired first, since MainActivity, the push subscription and sending a code all
     * need a credential id.
     */
    @Test
    public void pairedMainShowsCopiesAndSendsTheCodeAndSubscribesPush() {
        String id = pair();
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        // A short run lets the main screen fill in its fields after pairing.
        run(Duration.ofMillis(300));
        // The shown id is cut into three groups of four, so an id of 123456789012 reads
        // "CREDENTIAL ID: 1234 5678 9012"; the id needs at least 12 characters.
        assertEquals("CREDENTIAL ID: " + id.substring(0, 4) + " " + id.substring(4, 8) + " " + id.substring(8, 12),
                text(main.get(), R.id.otpcedendials));
        // The code is shown with spaces; without them it has six digits, and the sixth digit also
        // sits alone in codeNumber6.
        String code = text(main.get(), R.id.otpcode).replace(" ", "");
        assertTrue(code, code.matches("[0-9]{6}"));
        assertEquals(code.substring(5), text(main.get(), R.id.codeNumber6));

        // The first start after pairing asks about push; Allow subscribes the push token.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server records a push id for the credential, which must be the token
        // OTPDataManager holds.
        runUntil(() -> server.pushId(id) != null);
        assertEquals(OTPDataManager.getInstance().getGoogleToken(app), server.pushId(id));

        // A click on the code copies the current OTP to the clipboard; sending it gets a verdict
        // the server marks ok.
        main.get().findViewById(R.id.OLPCode).performClick();
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(main.get().getToken().generateOtp(), copied);
        main.get().findViewById(R.id.sendbutton).performClick();
        runUntil(() -> !server.verdicts(id).isEmpty());
        assertTrue(server.verdicts(id).get(0).ok());
        close(main);

        ActivityController<SettingsActivity> settings = open(SettingsActivity.class, null);
        CompoundButton push = settings.get().findViewById(R.id.push_switch);
        // Flipping the switch stores the new state and sets RESULT_OK with SETTINGS_RESULT; the
        // default passed is the opposite state, so a missing extra fails the check.
        push.setChecked(!push.isChecked());
        assertEquals(push.isChecked(), OTPData.getInstance().isShowPush(app));
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
        assertEquals(push.isChecked(), shadowOf(settings.get()).getResultIntent()
                .getBooleanExtra(SettingsActivity.SETTINGS_RESULT, !push.isChecked()));
        close(settings);

        // The server refuses to subscribe an unknown credential: push is set back to off.
        OTPData.getInstance().setCredentialId(app, "000000000000");
        ActivityController<SettingsActivity> refused = open(SettingsActivity.class, null);
        CompoundButton again = refused.get().findViewById(R.id.push_switch);
        // Switching off and then on makes sure the switch turns on whatever state was stored, so a
        // subscribe request is made for the unknown credential.
        again.setChecked(false);
        again.setChecked(true);
        runUntil(() -> !shadowOf(refused.get()).getResultIntent().getBooleanExtra(SettingsActivity.SETTINGS_RESULT, true));
        assertFalse(OTPData.getInstance().isShowPush(app));
        close(refused);
    }

    @Test
    public void notificationScreenShowsTheRequestAndSendsAcceptOrReject() {
        // Push data saved before the screen opens is what the notification screen reads when it is
        // created; a null browser hides the browser line.
        String id = pair();
        OTPData push = OTPData.getInstance();
        push.setUserName("ann@example.com");
        push.setTrackId("track-1");
        push.setRejectCode("reject-1");
        push.setBrowser(null);
        push.savePushData(app);

        ActivityController<NotificationActivity> request = open(NotificationActivity.class, null);
        assertEquals("ann@example.com", text(request.get(), R.id.user_name));
        assertEquals(View.GONE, request.get().findViewById(R.id.browser).getVisibility());
        // Accept sends a verdict carrying the track id and marked ok, after which the screen
        // finishes.
        request.get().findViewById(R.id.accept_button).performClick();
        runUntil(() -> !server.verdicts(id).isEmpty());
        assertEquals("track-1", server.verdicts(id).get(0).trackId());
        assertTrue(server.verdicts(id).get(0).ok());
        runUntil(() -> request.get().isFinishing());
        close(request);

        ActivityController<NotificationActivity> deny = open(NotificationActivity.class, null);
        // Deny shows the admin-notified line at once, and the server then records the reject code
        // with a success toast.
        deny.get().findViewById(R.id.deny_button).performClick();
        assertEquals(View.VISIBLE, deny.get().findViewById(R.id.admin_notified).getVisibility());
        runUntil(() -> "Reject notification successful".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.rejections().contains("reject-1"));
        close(deny);
    }
}

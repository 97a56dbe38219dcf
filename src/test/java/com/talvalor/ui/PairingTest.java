/*
 * Exercises pairing through each of its entry points against the test server. These are a deep
 * link opened by the splash screen, an otpauth link with a foreign issuer, a QR code scanned after
 * the setup button and camera permission, and a code typed into the manual entry screen. The help
 * screens these entries open are also checked. Helpers build pair links, read the next started
 * screen's class, and inject a scan result through the scanner callback field. Success means the
 * locally stored credential id is among the server's credentials.
 */
package com.talvalor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.talvalor.AppRunner;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.R;
import com.talvalor.ui.main.MainActivity;
import com.talvalor.ui.manualentry.ManualEntryActivity;
import com.talvalor.ui.scan.QRScanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing by deep link, QR code and typed code, and the help screens. */
public class PairingTest extends AppRunner {

    /**
     * Shorthand for the result arrays passed to permission callbacks.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private Intent link(String code) {
        // The code travels as the code query parameter of an https view intent.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/pair?code=" + code));
    }

    private String credentialId() {
        return OTPDataManager.getInstance().getCredentialId(app);
    }

    /**
     * Consumes the next started activity and returns its class name, or null when none was
     * started.
     */
    private String started() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Hands a decoded text to the scan screen as the scanner's callback does. */
    private static void scan(QRScanActivity scan, String text) {
        // The callback is read by reflection, so the test can feed a result without any camera
        // frame.
        BarcodeCallback callback = ReflectionHelpers.getField(scan, "barcodeCallback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void deepLinkCodePairsAndMainShowsCode() {
        // With phone-state permission granted up front, the splash screen registers straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start(SplashActivity.class, link(server.issueCode()));
        // Registration is asynchronous, so the loopers run until some screen has been started.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), started());
        String id = credentialId();
        assertTrue(server.credentials().contains(id));
        // The stored secret equals the seed the server issued for this credential.
        assertEquals(server.seed(id), OTPDataManager.getInstance().getSharedSecret(app));
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        TextView code = main.findViewById(R.id.otpcode);
        // The main screen shows the code as three digit pairs separated by spaces, for example 12
        // 34 56.
        runUntil(() -> code.getText().toString().matches("\\d\\d \\d\\d \\d\\d"));
    }

    @Test
    public void deepLinkWithoutPhonePermissionIsRegisteredByWelcomeOnceGranted() {
        String code = server.issueCode();
        start(SplashActivity.class, link(code));
        // Without the permission the code is kept as a retry code and nothing is registered.
        assertEquals(code, OTPDataManager.getInstance().getRetryCode());
        run(Duration.ofMillis(500));
        assertNull(credentialId());

        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        // The positive button of the welcome screen's dialog leads to the permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The result callback is driven by hand after granting, as the system would call it after
        // the user's answer.
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {GRANTED});
        // Drains the started-activity queue, including the system's permission screen, so the wait
        // below sees only a newly started screen.
        while (nextStarted() != null) {
            // the system's permission screen
        }

        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(server.credentials().contains(credentialId()));
        // A successful retry clears the stored retry code.
        assertNull(OTPDataManager.getInstance().getRetryCode());
    }

    @Test
    public void otpauthLinkWithOtherIssuerIsRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Setting the subdomain to null reads back as the empty string, which the refused link
        // must leave unchanged.
        OTPDataManager.getInstance().setSubdomain(null);
        int paired = server.credentials().size();
        start(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("otpauth://totp/acme:jane?secret=" + server.issueCode() + "&issuer=Other")));
        // With a non-matching issuer the splash screen starts nothing, stores no shard or
        // subdomain, and the server's credential count stays the same.
        run(Duration.ofMillis(500));

        assertNull(started());
        assertEquals("", OTPDataManager.getInstance().getSubdomain());
        assertNull(app.getSharedPreferences("com.talvalor.app", 0).getString("shardCode", null));
        assertEquals(paired, server.credentials().size());
    }

    @Test
    public void qrCodeFromSetupButtonPairs() {
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        welcome.findViewById(R.id.setup_button).performClick();
        ShadowActivity.IntentForResult toScan = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(QRScanActivity.class.getName(), toScan.intent.getComponent().getClassName());

        QRScanActivity scan = start(QRScanActivity.class, toScan.intent);
        // Idling the main looper lets the permission request run.
        shadowOf(Looper.getMainLooper()).idle();
        // RxPermissions asks the system for the camera.
        String[] asked = nextStarted().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // No camera is opened until the permission is granted.
        assertNull(scan.barcodeView.getBarcodeView().getCameraInstance());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant goes to every fragment, which reaches the one the permission library added.
        for (Fragment f : scan.getFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {GRANTED});
        }
        assertNotNull(scan.barcodeView.getBarcodeView().getCameraInstance());

        // 01-123 is refused with a toast while the camera keeps running for another scan.
        scan(scan, "01-123");
        assertEquals("Wrong registration code", ShadowToast.getTextOfLatestToast());
        assertNotNull(scan.barcodeView.getBarcodeView().getCameraInstance());

        scan(scan, server.issueCode());
        runUntil(() -> "Device registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.credentials().contains(credentialId()));
        // After the success toast the screen waits before finishing; three seconds covers that
        // wait.
        run(Duration.ofSeconds(3));
        assertTrue(scan.isFinishing());
        // Handing the scan screen's result back makes the welcome screen go on to the main screen.
        shadowOf(welcome).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void typedCodePairsAfterRefusals() {
        QRScanActivity scan = start(QRScanActivity.class, new Intent(app, QRScanActivity.class));
        scan.findViewById(R.id.manual_entry_button).performClick();
        ShadowActivity.IntentForResult toEntry = shadowOf(scan).getNextStartedActivityForResult();
        ManualEntryActivity entry = start(ManualEntryActivity.class, toEntry.intent);
        EditText shard = entry.findViewById(R.id.manual_entry_code);
        EditText number = entry.findViewById(R.id.manual_entry_number);
        // One Enter key event on the number box submits the typed code.
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

        // Empty boxes: Enter sends nothing.
        number.dispatchKeyEvent(enter);
        run(Duration.ofMillis(300));
        assertNull(ShadowToast.getLatestToast());

        shard.setText("01");
        // A well-formed code the server does not know is refused, leaving the entry screen open
        // and nothing stored.
        number.setText("0000000");
        number.dispatchKeyEvent(enter);
        runUntil(() -> "Registration code not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(entry.isFinishing());
        assertNull(credentialId());

        // Issued codes put the shard before the dash and the number after it, so the split fills
        // the two boxes.
        String[] code = server.issueCode().split("-");
        shard.setText(code[0]);
        number.setText(code[1]);
        number.dispatchKeyEvent(enter);
        runUntil(entry::isFinishing);
        assertTrue(server.credentials().contains(credentialId()));
        // The entry screen returns the code rejoined with a dash under resultCode.
        assertEquals(code[0] + "-" + code[1], shadowOf(entry).getResultIntent().getStringExtra("resultCode"));

        // The scan screen hands the typed code on as a scanned one.
        shadowOf(scan).receiveResult(toEntry.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertTrue(scan.isFinishing());
        assertEquals(code[0] + "-" + code[1], shadowOf(scan).getResultIntent().getStringExtra(QRScanActivity.QR_SCAN_RESULT_FIELD));
    }

    @Test
    public void helpScreensFromScanAndTypedCode() {
        QRScanActivity scan = start(QRScanActivity.class, new Intent(app, QRScanActivity.class));
        scan.findViewById(R.id.find_barcode).performClick();
        // The help button starts the help screen, whose text and title depend on which screen
        // opened it.
        HelpAuthActivity help = start(HelpAuthActivity.class, nextStarted());
        assertEquals(app.getString(R.string.qr_help_str), text(help, R.id.help_4_text));
        assertEquals(app.getString(R.string.qr_help_bar), text(help, R.id.actionBarLogo));

        ManualEntryActivity entry = start(ManualEntryActivity.class, new Intent(app, ManualEntryActivity.class));
        entry.findViewById(R.id.manual_entry_code_where).performClick();
        help = start(HelpAuthActivity.class, nextStarted());
        assertEquals(app.getString(R.string.manual_entry_help_str), text(help, R.id.help_4_text));
        assertEquals(app.getString(R.string.manual_help_bar), text(help, R.id.actionBarLogo));

        // Without a known help type the screen closes.
        assertTrue(start(HelpAuthActivity.class, new Intent(app, HelpAuthActivity.class)).isFinishing());
        // An unknown type value, here 3, also closes the screen.
        assertTrue(start(HelpAuthActivity.class, new Intent(app, HelpAuthActivity.class).putExtra("activity", 3)).isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

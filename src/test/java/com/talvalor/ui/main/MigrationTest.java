/*
 * Tests handing the account over to a second app. When that app is installed with this app's
 * signing certificate, MainActivity opens it and finishes. An export request carrying the new
 * app's EC public key makes MainActivity start that app's import service with the account
 * encrypted; with another signer no service starts. A remote-config flag that requires migration
 * shows a banner with the grace days left and an upgrade dialog at most once a day. Once grace
 * runs out the dialog shows on every start and declining it closes the app.
 */
package com.talvalor.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvalor.AppRunner;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MigrationTest extends AppRunner {

    private static final String PROTECT = "com.talvalor.protect";
    private static final String EXPORT = "com.talvalor.newotp.action.EXPORT";
    /**
     * One day in milliseconds, used to back-date the time the upgrade dialog was last shown.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Framework code (DateUtils) reads Robolectric's clock, which starts in 1970, and Date() the wall clock: align them as on a device. */
    @Before
    public void setClockToNow() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void restoreRemoteConfig() {
        // requireMigration writes into the defaults of the shared remote-config instance, so each
        // test reloads them from the XML to undo that change.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.firebase_remote_config_default);
    }

    @Test
    public void signedNewAppTakesOverAndExportHandsItTheAccountEncrypted() throws Exception {
        String id = pair();
        installProtect(true);
        // Only onCreate runs here, so finishing is decided there, before the screen would appear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(PROTECT, nextStarted().getComponent().getPackageName());
        assertTrue(main.isFinishing());

        KeyPair ours = keyPair();
        Intent importing = export(ours);
        assertEquals(new ComponentName(PROTECT, "com.talvalor.data.service.MigrationIntentService"), importing.getComponent());
        assertEquals("com.talvalor.protect.action.IMPORT", importing.getAction());

        @SuppressWarnings("unchecked")
        Map<String, byte[]> payload = (Map<String, byte[]>) importing.getSerializableExtra("MIGRATION_PAYLOAD");
        // Playing the new app, the test agrees a secret from its own private key and the public
        // key in the payload; ECDH gives the exporting side the same secret, which serves as the
        // AES key.
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(ours.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(payload.get("pubkey"))), true);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(agreement.generateSecret(), "AES"));
        // The plaintext is UTF-8 JSON holding the credential id, the seed the server knows for it
        // and the shard.
        JSONObject account = new JSONObject(new String(cipher.doFinal(payload.get("data")), StandardCharsets.UTF_8));
        assertEquals(id, account.getString("credentialId"));
        assertEquals(server.seed(id), account.getString("seed"));
        assertEquals("01", account.getString("shard"));
        // After the export no push token remains stored.
        assertNull(OTPDataManager.getInstance().getGoogleToken(app));
    }

    @Test
    public void exportToAnAppSignedOtherwiseStartsNothing() throws Exception {
        pair();
        installProtect(false);
        assertNull(export(keyPair()));
    }

    @Test
    public void migrationRequiredShowsBannerAndDialogAndCountsGraceDownOnceADay() throws Exception {
        pair();
        // Paired by link, MainActivity would go back to the portal (finish) after 3 s.
        OTPDataManager.getInstance().setRedirectToPortal(false);
        requireMigration();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.migration_required_banner).getVisibility());
        // The first start counts the grace period down by one day and shows the dialog; declining
        // keeps the app open with a reminder toast.
        assertEquals("29 days left to upgrade", daysLeft(main));
        answer(upgradeDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("We will remind you to migrate again tomorrow.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A second start the same day shows the same count and no dialog.
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("29 days left to upgrade", daysLeft(main));
        assertNull(upgradeDialog());

        // Back-dating the last showing by a day makes the next start count down to 28 and show the
        // dialog again, whose positive button opens the new app's store page.
        migrationPrefs().edit().putLong("migrationRequiredLastShown", System.currentTimeMillis() - DAY).commit();
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("28 days left to upgrade", daysLeft(main));
        answer(upgradeDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=" + PROTECT, nextStarted().getDataString());
    }

    @Test
    public void graceRunOutShowsDialogEveryTimeAndCancelClosesApp() throws Exception {
        pair();
        OTPDataManager.getInstance().setRedirectToPortal(false);
        requireMigration();
        // With one day left and the last showing a day ago, the first start brings the count to 0
        // and shows a dialog, which is discarded.
        migrationPrefs().edit().putInt("migrationRequiredGracePeriod", 1)
                .putLong("migrationRequiredLastShown", System.currentTimeMillis() - DAY).commit();
        start(MainActivity.class, new Intent(app, MainActivity.class));
        upgradeDialog();

        // At 0 the dialog shows again on a same-day start, and declining it now finishes the
        // screen.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("0 days left to upgrade", daysLeft(main));
        answer(upgradeDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    /** Installs the new app with a launcher screen, signed with this app's certificate or another. */
    private void installProtect(boolean sameSigner) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // This app's own package gets a signature, and the new app gets either the same one or a
        // different one.
        Signature signer = new Signature("c0ffee");
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signer};
        PackageInfo protect = new PackageInfo();
        protect.packageName = PROTECT;
        protect.signatures = new Signature[]{sameSigner ? signer : new Signature("bad0")};
        pm.installPackage(protect);
        // A launcher activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for the new app.
        ComponentName launcher = new ComponentName(PROTECT, PROTECT + ".Launcher");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** The new app's key pair (P-256, the curve of the app's own EC keys). */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** Asks MainActivity to export for the key pair's public key; returns the service it started, or null. */
    private Intent export(KeyPair keys) {
        // Drains every service started so far, so the one returned can only have been started by
        // the export.
        while (shadowOf(app).getNextStartedService() != null) {
            // the push token issued at start
        }
        Intent intent = new Intent(EXPORT).setClass(app, MainActivity.class).putExtra("PUBLIC_KEY", keys.getPublic().getEncoded());
        // The export request is handled in onCreate, which finishes the activity.
        assertTrue(Robolectric.buildActivity(MainActivity.class, intent).create().get().isFinishing());
        return shadowOf(app).getNextStartedService();
    }

    /** Remote config's value as MainActivity reads it: the stand-in's defaults from the XML. */
    @SuppressWarnings("unchecked")
    private static void requireMigration() throws Exception {
        // Puts the flag into the private defaults map of the shared instance by reflection, so it
        // reads true without a fetch.
        Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        defaults.setAccessible(true);
        ((Map<String, String>) defaults.get(FirebaseRemoteConfig.getInstance())).put("migrationRequired", "true");
    }

    private SharedPreferences migrationPrefs() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);
    }

    private static String daysLeft(MainActivity main) {
        return ((TextView) main.findViewById(R.id.migration_required_text)).getText().toString();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as a toast or a started intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The upgrade dialog shown since the last call, or null. */
    private static AlertDialog upgradeDialog() {
        AlertDialog found = null;
        // Keeps the last matching dialog; the reset afterwards makes the next call see only
        // dialogs shown later.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Upgrade Required".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        ShadowDialog.reset();
        return found;
    }
}

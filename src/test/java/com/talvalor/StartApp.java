package com.talvalor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (no test): runs the app under Robolectric, its host here. Starts the API server
 * stand-in on localhost:443 and points the app at it (otpBaseUrl), launches the launcher activity
 * of the manifest, with the deep link of -Dstart.uri if given, follows the screens it opens,
 * prints the texts each shows and saves a PNG of each window under target/start/. Once paired,
 * it taps send and prints what the server made of the code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String link = System.getProperty("start.uri", "");
        Uri uri = link.isEmpty() ? null : Uri.parse(link);
        String code = uri == null ? null
                : uri.getQueryParameter(uri.getQueryParameter("code") != null ? "code" : "secret");
        ApiServer server = code == null ? new ApiServer() : new ApiServer(code);
        server.start(443, "target/server-trust.p12");

        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.talvalor.app", 0).edit().putString("otpBaseUrl", "https://localhost").commit();
        // What Android does for the app at its start, and the user granting what the app asks for.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talvalor.newotp.firebaseinitprovider");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (uri != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(uri);
        }
        new File("target/start").mkdirs();
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            run(Duration.ofSeconds(3));
            show(screen, activity);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && OTPDataManager.getInstance().getCredentialId(app) != null
                    && activity.findViewById(R.id.sendbutton) != null) {
                activity.findViewById(R.id.sendbutton).performClick();
                run(Duration.ofSeconds(3));
                String credential = OTPDataManager.getInstance().getCredentialId(app);
                System.out.println("Server's verdicts on the codes sent for " + credential + ": "
                        + server.verdicts(credential));
            }
        }
        server.stop();
    }

    /** Lets the main looper run for the given time while the app's background threads work. */
    private static void run(Duration time) throws InterruptedException {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        System.out.println("== Screen " + screen + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(window saved as " + png + ")");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

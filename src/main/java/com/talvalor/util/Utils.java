package com.talvalor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talvalor.OTPData;
import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.BuildConfig;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;
import com.talvalor.ui.SettingsActivity;
import com.talvalor.ui.SplashActivity;
import com.talvalor.ui.WelcomeActivity;
import com.talvalor.ui.info.InfoActivity;
import com.talvalor.ui.main.MainActivity;
import com.talvalor.ui.security.OnPostGetSecurity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens, managers and services.
 */
public class Utils {

    private static final String PREFERENCES = "app.talvalor.com";
    private static final String PROTECT_PACKAGE = "com.talvalor.protect";

    /**
     * "appName/versionName (versionCode) http.agent", the shape DomainInterceptor sends.
     */
    public static String generateUserAgentString(Context context, String appName) {
        return String.format(Locale.US, "%s/%s (%d) %s", appName, BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE, System.getProperty("http.agent"));
    }

    /**
     * The device's ANDROID_ID, or where there is none a random id made once and kept in the
     * preferences. It keys the secure store, so it never changes.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        id = preferences.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes of value.
     */
    public static String sha256(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The hash stored beside the secret; null for a null secret, so clearing the secret clears it.
     */
    public static String getSecretHash(String secret) {
        return secret == null ? null : sha256(secret);
    }

    /**
     * Whether the running app is debuggable.
     */
    public static boolean isDebugBuild(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns whether permission is granted; if not, explains with title and message and, on OK,
     * asks for it. The activity's onRequestPermissionsResult receives the answer.
     */
    public static boolean checkPermission(final Activity activity, final String permission, final int requestCode,
                                          String message, String title) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode))
                .show();
        return false;
    }

    /**
     * Sets up the hamburger action bar and the side menu (Info, Settings) as MainActivity does.
     */
    public static void initialMenuAndActionBar(final AppCompatActivity activity) {
        final SlidingMenu menu = new SlidingMenu(activity);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.sidemenu);
        menu.setBehindWidthRes(R.dimen.sliding_menu_width);

        ((ListView) activity.findViewById(R.id.sidemenu)).setOnItemClickListener((parent, view, position, id) -> {
            String item = (String) parent.getItemAtPosition(position);
            ProtectApplication.registerAction(Action.CLICK, item);
            Class<?> screen = null;
            if (item.equals(activity.getString(R.string.menu_info))) {
                screen = InfoActivity.class;
            } else if (item.equals(activity.getString(R.string.settings_label))) {
                screen = SettingsActivity.class;
            }
            if (screen != null) {
                ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, screen.getSimpleName());
                activity.startActivity(new Intent(activity, screen));
            }
        });

        activity.getSupportActionBar().setCustomView(R.layout.actionbar_hamburger);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(activity, R.color.main_dark_color)));
        activity.findViewById(R.id.menu_open).setOnClickListener(v -> {
            ProtectApplication.registerAction(Action.CLICK, "Open menu");
            if (!menu.isMenuShowing()) {
                menu.showMenu();
            } else {
                menu.toggle();
            }
        });

        MainActivity.addVersionToMenu(activity.getApplicationContext(), menu);
    }

    /**
     * Opens WelcomeActivity as the only screen of a new task.
     */
    public static void startWelcomeScreen(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Forgets the pairing (credential id, secret and its hash, push state) and opens the welcome
     * screen.
     */
    public static void unpairDevice(Context context) {
        OTPDataManager otpDataManager = OTPDataManager.getInstance();
        otpDataManager.setCredentialId(context, null);
        otpDataManager.setSharedSecret(context, null);
        otpDataManager.setShowPush(false, context);
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove("showPushEnableDialog").remove("showPushEnableView").apply();
        startWelcomeScreen(context);
    }

    /**
     * Fetches the device's security settings, stores them (or unpairs when the server no longer
     * knows the device), then calls back postGetSecurity.
     */
    public static void getSecuritySettings(final OnPostGetSecurity onPostGetSecurity) {
        final Context context = onPostGetSecurity.getActivity().getApplicationContext();
        final OTPDataManager otpDataManager = OTPDataManager.getInstance();
        LauncherApi launcherApi = LauncherApi.getInstance(context,
                generateUserAgentString(context, context.getString(R.string.user_agent_app_name)));
        launcherApi.getSettingsDevice(otpDataManager.getCredentialId(context)).executeAsync(
                new LauncherResult<JSONObject>(context) {
                    @Override
                    public void success(JSONObject result) {
                        if (result == null) {
                            return;
                        }
                        if (result.optBoolean("unpaired")) {
                            unpairDevice(context);
                            return;
                        }
                        JSONObject settings = result.optJSONObject("settings");
                        if (settings != null) {
                            otpDataManager.setCheckJailbrokenOrRooted(context, settings.optBoolean("disallowJailbrokenOrRooted"));
                            otpDataManager.setCheckLockProtection(context, settings.optBoolean("forceLockProtection"));
                        }
                    }

                    @Override
                    public void postExecute() {
                        onPostGetSecurity.postGetSecurity(onPostGetSecurity.getActivity());
                    }
                });
    }

    /**
     * False when the stored policy forbids this device (rooted, or no secure lock screen); the user
     * is told why, by a dialog whose OK closes the activity, or a Toast without an activity.
     */
    public static boolean checkSecurity(Context context) {
        OTPDataManager otpDataManager = OTPDataManager.getInstance();
        String message;
        if (otpDataManager.isCheckJailbrokenOrRooted(context) && isDeviceRooted(context)) {
            message = context.getString(R.string.utils_rooted_message);
        } else if (otpDataManager.isCheckLockProtection(context) && !deviceHaveSecuritySetup(context)) {
            message = context.getString(R.string.utils_lock_message);
        } else {
            return true;
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final Activity activity = (Activity) context;
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.utils_security_title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Root signs: the "isRooted" debug setting, a test-keys build or an su binary.
     */
    public static boolean isDeviceRooted(Context context) {
        if (OLServiceSettings.isDeviceRoot(context) || (Build.TAGS != null && Build.TAGS.contains("test-keys"))) {
            return true;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/system/sd/xbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a secure lock screen (PIN, pattern, password) is set.
     */
    public static boolean deviceHaveSecuritySetup(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /**
     * The stored secret can't be read.
     */
    public static void showErrorDialog(Context context) {
        Toast.makeText(context, R.string.utils_secret_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the send-code error through SplashActivity, which works from any context.
     */
    public static void showSendCodeErrorDialog(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("send_code_error", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isProtectAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PROTECT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the newer app is signed with the same certificate as this one.
     */
    public static boolean isProtectAppSignatureValid(Context context) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), PROTECT_PACKAGE)
                == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Gets the push token from the push host and stores it, also where the older callers read it.
     */
    public static void registerGoogleGCM(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        OTPDataManager.getInstance().setGoogleToken(token, context);
        OTPData.getInstance().setGoogleToken(token);
    }

    /**
     * Drops the push token at the push host and here.
     */
    public static void unregisterGoogleFCM(Context context) {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        OTPDataManager.getInstance().setGoogleToken(null, context);
    }
}

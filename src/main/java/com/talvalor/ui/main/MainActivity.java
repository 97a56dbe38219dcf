/*
 * Runs the home screen of an authenticator that turns a stored shared secret into a six-digit
 * time-based code, shows the code with a per-digit fade and a circular countdown, and can send the
 * current code to the server. onCreate first routes away when it can: an export intent encrypts
 * the stored data for the new app and finishes, and an installed new app is launched instead;
 * otherwise it builds the screen, the side menu and the push-notification prompts. onResume
 * refreshes the send button and, when both secret and credential id are stored, starts the
 * repeating countdown that onPause cancels. Shared preferences carry the push prompt flags and the
 * shard code across launches, and injected preferences carry the upgrade grace period.
 */
package com.talvalor.ui.main;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.f2prateek.rx.preferences2.Preference;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talvalor.ProtectApplication;
import com.talvalor.data.MigrationCompleted;
import com.talvalor.data.MigrationRequired;
import com.talvalor.data.MigrationRequiredGracePeriod;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.authentication.OLTotpToken;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;
import com.talvalor.ui.SettingsActivity;
import com.talvalor.ui.UrlTestingActivity;
import com.talvalor.ui.base.OneLoginActivity;
import com.talvalor.ui.info.InfoActivity;
import com.talvalor.ui.misc.SideMenuArrayAdapter;
import com.talvalor.ui.security.OnPostGetSecurity;
import com.talvalor.util.SeedConvertor;
import com.talvalor.util.Utils;

import dagger.android.AndroidInjection;

import io.reactivex.Observable;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Homepage
 */
public class MainActivity extends OneLoginActivity implements OnPostGetSecurity {

    //intents
    public static final int MANUAL_ENTRY_REQUEST_CODE = 5;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and only
     * SETTINGS_REQUEST_CODE changes any stored state.
     */
    public static final int QR_SCAN_REQUEST_CODE = 6;
    public static final String RESULT_CODE = "resultCode";
    static final int SETTINGS_REQUEST_CODE = 3;
    /**
     * Codes passed to tryAgain to choose which request to repeat; only REQUEST_SEND_OTP has a
     * retry branch there.
     */
    private static final int REQUEST_GET_CREDENTIAL = 1;
    private static final int REQUEST_SEND_OTP = 2;
    /**
     * Static, so the generator built in startOTP is shared by every instance of this activity and
     * outlives recreation; sendCode, tryAgain and getToken treat null as not ready yet.
     */
    private static OLTotpToken token;
    /**
     * Set back to false when the user confirms unpairing in showUnpairWindow.
     */
    @Inject
    @MigrationCompleted
    Preference<Boolean> migrationCompleted;
    /**
     * Time of the last upgrade dialog; checkMigrationRequired compares it with today to limit
     * grace-day decrements and dialogs to one per day.
     */
    @Inject
    @MigrationRequired
    Preference<Long> migrationRequiredLastShown;
    @Inject
    @MigrationRequiredGracePeriod
    Preference<Integer> migrationRequiredGracePeriod;
    @BindView(R.id.migration_required_banner)
    View migrationRequiredBanner;
    @BindView(R.id.migration_required_text)
    TextView migrationRequiredText;
    @BindView(R.id.migrate_button)
    TextView migrateButton;
    /**
     * ACTION_EXPORT makes onCreate run handleActionExport instead of building the screen,
     * EXTRA_PUBLIC_KEY names the peer key bytes in that intent, and ALGORITHM names both the
     * derived key type and the cipher.
     */
    private final String ACTION_EXPORT = "com.talvalor.newotp.action.EXPORT";    private final String EXTRA_PUBLIC_KEY = "PUBLIC_KEY";    private final String ALGORITHM = "AES";    TextView urlTestDisplay;
    TextView otpTimerDisplay;
    TextView otpCodeDisplay;
    TextView otpCredDisplay;
    /**
     * Last code shown; setOTPCodeDisplay restarts the animations only when a generated code
     * differs from it, so the 250 ms ticks don't restart them each time.
     */
    String displayedOtp;
    /**
     * Request code for the phone state permission; a denial returned for it closes the screen in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_READ_PHONE_STATE_PERMISSION = 201;
    /**
     * Side menu labels; the click handler switches on the label text, so its cases fire only when
     * the string resources resolve to exactly those literals.
     */
    private ArrayList<String> menuItems;
    private LauncherApi launcherApi;
    private LinearLayout OLPCodeLayout;
    private SlidingMenu menu;
    private AlertDialog migrationRequiredDialog;
    /**
     * Replaced by each displayProgressDialog call; network callbacks, onPause and onDestroy
     * dismiss whichever dialog is current.
     */
    private ProgressDialog pDialog;
    private Button btn_send;
    private Context otpContext;
    private final OTPDataManager otpDataManager = OTPDataManager.getInstance();
    /**
     * Hex seed derived in startOTP and checked there against a hex pattern before the timer
     * starts.
     */
    private String seed = "";
    /**
     * Self-restarting countdown created in startOTP on each resume with complete data and
     * cancelled in onPause.
     */
    private CountDownTimer counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens before checkMigrationRequired and showUnpairWindow read the injected
        // preferences.
        AndroidInjection.inject(this);

        checkPushNotification();

        setContentView(R.layout.activity_main);

        // Binding must follow setContentView so the @BindView fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);
        Intent intent = getIntent();

        // Export requests are served without building any UI: the peer key bytes are handed on and
        // the activity finishes at once.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(ACTION_EXPORT)) {
            byte[] publicKeyRaw = intent.getByteArrayExtra(EXTRA_PUBLIC_KEY);
            handleActionExport(publicKeyRaw);
            finish();
        } else if (Utils.isProtectAppInstalled(this)) {
            Intent newAppIntent = getPackageManager().getLaunchIntentForPackage("com.talvalor.protect");
            startActivity(newAppIntent);
            finish();
        } else {
            otpContext = this;

            urlTestDisplay = findViewById(R.id.urlSetForTesting);
            Button btn_test = findViewById(R.id.testbutton);
            // The URL testing label and button are filled and wired only in debug builds;
            // otherwise they stay in the layout but invisible.
            if (Utils.isDebugBuild(this)) {
                urlTestDisplay.setText(OLServiceSettings.getOTPUrl(this));
                btn_test.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProtectApplication.registerAction(Action.CLICK, btn_test.getText());
                        Intent intent = new Intent(view.getContext(), UrlTestingActivity.class);
                        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, UrlTestingActivity.class.getSimpleName());
                        startActivity(intent);
                    }
                });
            } else {
                urlTestDisplay.setVisibility(View.INVISIBLE);
                btn_test.setVisibility(View.INVISIBLE);
            }
            btn_send = findViewById(R.id.sendbutton);
            btn_send.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProtectApplication.registerAction(Action.CLICK, btn_send.getText());
                    sendCode();
                }
            });
            otpTimerDisplay = findViewById(R.id.otptimer);
            otpCodeDisplay = findViewById(R.id.otpcode);
            otpCredDisplay = findViewById(R.id.otpcedendials);
            OLPCodeLayout = findViewById(R.id.OLPCode);

            // Left-side sliding menu opened by a margin swipe or the action bar icon; its width
            // comes from a dimension resource.
            menu = new SlidingMenu(this);
            menu.setMode(SlidingMenu.LEFT);
            menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            menu.setFadeDegree(0.35f);
            menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
            menu.setMenu(R.layout.sidemenu);
            menu.setBehindWidthRes(R.dimen.sliding_menu_width);

            menuItems = new ArrayList<>(Arrays.asList(getString(R.string.menu_info), getString(R.string.settings_label), getString(R.string.menu_unpair)));
            ((ListView) findViewById(R.id.sidemenu)).setAdapter(new SideMenuArrayAdapter(this, menuItems.toArray(new String[0])));

            ((ListView) findViewById(R.id.sidemenu)).setOnItemClickListener((parent, view, position, id) -> {
                ProtectApplication.registerAction(Action.CLICK, menuItems.get(position));
                // Settings uses startActivityForResult so onActivityResult can update the
                // notification banner from the settings outcome.
                switch (menuItems.get(position)) {
                    case "Info":
                        Intent infoIntent = new Intent(getApplicationContext(), InfoActivity.class);
                        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, InfoActivity.class.getSimpleName());
                        startActivity(infoIntent);
                        break;
                    case "Settings":
                        Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, SettingsActivity.class.getSimpleName());
                        startActivityForResult(settingsIntent, SETTINGS_REQUEST_CODE);
                        break;
                    case "Unpair this Device":
                        showUnpairWindow();
                        break;
                }
            });

            getSupportActionBar().setCustomView(R.layout.actionbar_hamburger);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));
            ImageView menuImageView = findViewById(R.id.menu_open);

            menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProtectApplication.registerAction(Action.CLICK, "Open menu");
                    if (!menu.isMenuShowing()) {
                        menu.showMenu();
                    } else {
                        menu.toggle();
                    }
                }
            });

            // Sizes the logo row to the theme's action bar height when the attribute resolves;
            // otherwise the layout height is kept.
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                findViewById(R.id.logoLayout).getLayoutParams().height = actionBarHeight;
            }

            // One LauncherApi instance serves device discovery, push subscription and code sending
            // for this activity.
            launcherApi = new LauncherApi(this, Utils.generateUserAgentString(this, getString(R.string.user_agent_app_name)));

            ImageButton closeButton = findViewById(R.id.enable_notif_close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProtectApplication.registerAction(Action.CLICK, "Enable notification close button");
                    // Hides the banner for this session only; the showPushEnableView flag is left
                    // set, so the banner returns on the next launch.
                    findViewById(R.id.enable_notifications_view).setVisibility(View.INVISIBLE);
                }
            });

            //get common data saved in the Preferences file
            SharedPreferences settings = getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
            if (settings != null) {
                // Push prompt flags: the dialog is offered until answered, the banner after a
                // refusal, and newDeviceRegistered marks a fresh pairing.
                Boolean showPushEnableDialog = settings.getBoolean("showPushEnableDialog", true);
                Boolean showPushEnableView = settings.getBoolean("showPushEnableView", false);
                Boolean newDeviceRegistered = settings.getBoolean("newDeviceRegistered", false);

                String credentialID = otpDataManager.getCredentialId(this);
                // Without a credential id the code either starts device discovery when no
                // shardCode is stored and a secret exists, or opens the welcome screen and
                // finishes.
                if (credentialID == null) {
                    if (hasCompleteData()) {
                        SharedPreferences sp = getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE);
                        if (sp != null) {
                            Timber.d("credentialID = %s", credentialID);
                            sp.getString("shardCode", null);
                            if (!sp.contains("shardCode")) {
                                //reload the shard
                                Timber.d("start deviceDiscovery");
                                String sharedSecret = otpDataManager.getSharedSecret(this);
                                if (sharedSecret != null) {
                                    deviceDiscovery(credentialID, sharedSecret);
                                }
                            } else {
                                Utils.startWelcomeScreen(this);
                                finish();
                            }
                        }
                    } else {
                        Utils.startWelcomeScreen(this);
                        finish();
                    }
                } else {
                    // With a credential id, at most one push step runs, in this order: the
                    // permission dialog, then the banner, then direct enrolment after a fresh
                    // registration when push is allowed.
                    if (showPushEnableDialog) {
                        deviceRegisteredAction();
                    } else if (showPushEnableView) {
                        showEnableNotificationView(false);
                    } else if (newDeviceRegistered && otpDataManager.isShowPush(this)) {
                        enablePushNotifications();
                    }
                }

                // Cleared after the checks above have read it, so enrolment triggered by this flag
                // happens once per registration.
                if (newDeviceRegistered) {
                    SharedPreferences.Editor editor = settings.edit();
                    if (editor != null) {
                        editor.putBoolean("newDeviceRegistered", false);
                        editor.apply();
                    }
                }
            }

            //set the 'Tap to copy' as disabled until the OTP is initialized
            OLPCodeLayout.setEnabled(false);
            // Copying stays disabled until startOTP builds a token from a valid seed and enables
            // this layout.
            OLPCodeLayout.setOnClickListener(new OnMainActivityClick(OnMainActivityClick.TypeTap.TAP_TO_COPY, this));

            TextView tapToCopyTextView = findViewById(R.id.tapToCopyTextView);
            tapToCopyTextView.setOnClickListener(new OnMainActivityClick(OnMainActivityClick.TypeTap.TAP_TO_SEND, this));

            addVersionToMenu(getApplicationContext(), menu);

            // Runs on each creation of the home screen, which is the only place the grace period
            // counts down.
            checkMigrationRequired();

            //Redirect back to portal if immediate verification
            if (otpDataManager.getRedirectToPortal()) {
                // The flag is cleared before scheduling so a later recreation doesn't close the
                // screen again; after three seconds the activity finishes itself.
                otpDataManager.setRedirectToPortal(false);

                Observable.timer(3, TimeUnit.SECONDS)
                        .subscribe(
                                success -> finish(),
                                error -> Timber.d(error, "Timer failed"));
            }
        }
    }

    /**
     * Shows the upgrade banner and, at most once a day while grace days remain, a non-cancelable
     * dialog, whenever remote config sets migrationRequired. Example: grace 3 and last shown
     * yesterday gives grace 2, the banner reads 2 days left, the dialog shows and the stamp
     * becomes now; reopening the same day changes nothing and shows no dialog. Once grace reaches
     * 0 the dialog appears on every call and Cancel closes the activity.
     */
    private void checkMigrationRequired() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (!isFinishing() && remoteConfig != null && remoteConfig.getBoolean("migrationRequired")) {
            // The decrement reads the stamp before this call updates it, so both day checks in
            // this method see the same value.
            if ((migrationRequiredGracePeriod.get()) > 0 && !DateUtils.isToday(migrationRequiredLastShown.get())) {
                migrationRequiredGracePeriod.set(migrationRequiredGracePeriod.get() - 1);
            }

            migrationRequiredBanner.setVisibility(View.VISIBLE);
            migrateButton.setOnClickListener(v ->
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.talvalor.protect"))));
            migrationRequiredText.setText(String.format(Locale.US, "%d days left to upgrade", migrationRequiredGracePeriod.get()));

            // Skips while a dialog is already showing, so repeated calls don't stack dialogs.
            if (migrationRequiredDialog == null || !migrationRequiredDialog.isShowing()) {
                if (!((migrationRequiredGracePeriod.get()) > 0 && DateUtils.isToday(migrationRequiredLastShown.get()))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Upgrade Required")
                            .setCancelable(false)
                            .setMessage("We have released a new version of the application in the Play Store. This version of the app is no" +
                                    " longer supported. Please install the new application.")
                            .setPositiveButton("Upgrade", (dialog, which) -> {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.talvalor.protect")));
                            })
                            .setNegativeButton("Cancel", (dialog, which) -> {
                                if (migrationRequiredGracePeriod.get() < 1) {
                                    finish();
                                } else {
                                    Toast.makeText(this, "We will remind you to migrate again tomorrow.", Toast.LENGTH_LONG).show();
                                }
                            });
                    // The stamp is written only when the dialog actually shows, which is what
                    // limits both decrements and dialogs to one per day.
                    migrationRequiredDialog = builder.show();
                    migrationRequiredDialog.setCanceledOnTouchOutside(false);
                    migrationRequiredLastShown.set((new Date()).getTime());
                }
            }
        }
    }

    /**
     * Asks for confirmation before unpairing; confirming also marks migration as not completed,
     * and cancelling only logs the click.
     */
    private void showUnpairWindow() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.menu_unpair)
                    .setMessage(getString(R.string.this_will_unpair_relationship))
                    .setPositiveButton(getString(R.string.unpair), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Utils.unpairDevice(getApplicationContext());
                            migrationCompleted.set(false);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ProtectApplication.registerAction(Action.CLICK, "Cancel unpair");
                        }
                    });
            ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, getResources().getString(R.string.menu_unpair));
            builder.show();
        }
    }

    /**
     * Handles the discovery reply: success stores the zone as shardCode in the app preferences and
     * then offers push notifications; success false logs the message and opens the welcome screen;
     * a null reply trims the side menu through errorDeviceDiscovery. A malformed reply is only
     * logged.
     */
    private void deviceDiscoverySuccessAction(JSONObject result) {
        // The progress dialog from deviceDiscovery is dismissed first, so every outcome, a JSON
        // error included, leaves no spinner behind.
        pDialog.dismiss();

        Timber.d("Device Discovery success");

        try {
            if (result != null) {
                Timber.d("result = %s", result.toString());
                boolean success = result.getBoolean("success");
                if (success) {
                    String shard = result.getString("zone");
                    SharedPreferences settings = getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE);
                    if (settings != null) {
                        SharedPreferences.Editor editor = settings.edit();
                        if (editor != null) {
                            editor.putString("shardCode", shard);
                            editor.apply();
                        }
                    }

                    deviceRegisteredAction();
                } else {
                    String message = result.getString("message");
                    Timber.d(message);

                    Utils.startWelcomeScreen(this);
                }
            } else {
                Timber.d("result == null");
                errorDeviceDiscovery();
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Asks the server for this device's zone using the credential id and secret. A reply is
     * handled after 2000 ms through a Handler when no push token is stored yet, otherwise at once;
     * an error only dismisses the dialog and logs.
     */
    private void deviceDiscovery(String credentialId, String seed) {
        displayProgressDialog("Checking Device ...");

        launcherApi.deviceDiscovery(credentialId, seed).executeAsync(new LauncherResult<JSONObject>(this) {
            @Override
            public void success(JSONObject result) {
                if (otpDataManager.getGoogleToken(MainActivity.this) == null) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            deviceDiscoverySuccessAction(result);
                        }
                    }, 2000);
                } else {
                    deviceDiscoverySuccessAction(result);
                }
            }

            @Override
            public void error(Exception ex) {
                pDialog.dismiss();
                Timber.d("Push Enrollment Exception");
                Timber.d(ex);
            }
        });
    }

    /**
     * Replaces the side menu with Info as its only entry; the listener dispatches by position, so
     * index 0 opens InfoActivity.
     */
    private void errorDeviceDiscovery() {
        final String[] items = {getString(R.string.menu_info)};
        ((ListView) findViewById(R.id.sidemenu)).setAdapter(new SideMenuArrayAdapter(MainActivity.this, items));

        ((ListView) findViewById(R.id.sidemenu)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProtectApplication.registerAction(Action.CLICK, items[position]);
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, InfoActivity.class.getSimpleName());
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Non-cancelable push prompt, so one button must be chosen. Both buttons clear
     * showPushEnableDialog so it isn't asked again; Allow enrols right away, Deny records push as
     * off and shows the banner.
     */
    private void deviceRegisteredAction() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notification_dialog_title)
                    .setMessage(R.string.notification_dialog_message)
                    .setPositiveButton(R.string.notificatoin_dialog_allow, (dialogInterface, i) -> {
                        ProtectApplication.registerAction(Action.CLICK, getResources().getString(R.string.notificatoin_dialog_allow));
                        Utils.setBooleanPreference(this, "showPushEnableDialog", false);
                        enablePushNotifications();
                    })
                    .setNegativeButton(R.string.notificatoin_dialog_deny, (dialogInterface, i) -> {
                        Utils.setBooleanPreference(this, "showPushEnableDialog", false);
                        Utils.setBooleanPreference(this, "showPushEnableView", true);
                        otpDataManager.setShowPush(false, getApplicationContext());
                        ProtectApplication.registerAction(Action.CLICK, getResources().getString(R.string.notificatoin_dialog_deny));
                        showEnableNotificationView(false);
                    });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Persists the banner flag and the push-off state before showing the banner, so onCreate shows
     * it again on the next launch; showMessage adds an error toast for failed enrolments.
     */
    private void showEnableNotificationView(boolean showMessage) {
        Utils.setBooleanPreference(this, "showPushEnableView", true);
        otpDataManager.setShowPush(false, getApplicationContext());
        View enableNotificationsView = findViewById(R.id.enable_notifications_view);
        enableNotificationsView.setVisibility(View.VISIBLE);
        if (showMessage) {
            Toast.makeText(this, R.string.enable_push_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Subscribes the credential's push token on the server. Missing or empty values and transport
     * errors fall back to the banner with a toast; a reply with success false also shows an error
     * dialog; success true records push as enabled; a null reply changes nothing.
     */
    private void enablePushNotifications() {
        String googleToken = otpDataManager.getGoogleToken(this);
        String credentialId = otpDataManager.getCredentialId(this);
        if (googleToken == null || googleToken.isEmpty() || credentialId == null || credentialId.isEmpty()) {
            Timber.d("Unable to enable Push Notifications because of null or empty values - token: %s, credentialId: %s ", googleToken, credentialId);
            showEnableNotificationView(true);
        } else {
            launcherApi.pushSubscribe(otpDataManager.getCredentialId(this), otpDataManager.getGoogleToken(this)).executeAsync(
                    new LauncherResult<JSONObject>(this) {
                        @Override
                        public void success(JSONObject result) {
                            Timber.d("Push Enrollment success");
                            if (result != null) {
                                try {
                                    boolean success = result.getBoolean("success");
                                    if (!success) {
                                        String message = result.getString("message");
                                        Timber.d(message);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        builder.setTitle(R.string.enable_push_error_title)
                                                .setMessage(R.string.enable_push_error_message)
                                                .setPositiveButton("OK", (dialogInterface, i) -> {
                                                });
                                        // The dialog is skipped while the activity is closing, but
                                        // the banner state below is still stored.
                                        if (!isFinishing()) {
                                            builder.show();
                                        }

                                        showEnableNotificationView(true);
                                        otpDataManager.setShowPush(false, getApplicationContext());
                                    } else {
                                        otpDataManager.setShowPush(true, getApplicationContext());
                                    }
                                } catch (JSONException e) {
                                    Timber.e(e);
                                }
                            }
                        }

                        @Override
                        public void error(Exception ex) {
                            showEnableNotificationView(true);
                            Timber.d("Push Enrollment Exception");
                            Timber.d(ex);
                        }
                    });
        }
    }

    /**
     * Manual entry and QR results only show a toast with the returned text. A settings result with
     * RESULT_OK and the settings boolean stores its inverse as showPushEnableView and removes the
     * banner with GONE when true or shows it when false; other result codes leave state untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MANUAL_ENTRY_REQUEST_CODE) {
            if (data != null && data.hasExtra("manualetnryres")) {
                Toast.makeText(this, "Manually entered: " + data.getStringExtra("manualetnryres"), Toast.LENGTH_LONG).show();
            }
        } else {
            if (requestCode == QR_SCAN_REQUEST_CODE) {
                if (data != null) {
                    if (data.hasExtra("scanres")) {
                        Toast.makeText(this, "Scanned: " + data.getStringExtra("scanres"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Scanned: no scanres extra", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Scanned: no data", Toast.LENGTH_LONG).show();
                }

            } else if (requestCode == SETTINGS_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("com.talvalor.app.settings")) {
                        Boolean settingsResult = data.getBooleanExtra("com.talvalor.app.settings", false);

                        //get common preferences file
                        SharedPreferences sharedPreferences =
                                getSharedPreferences("app.talvalor.com", Context.MODE_PRIVATE);
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            if (editor != null) {
                                editor.putBoolean("showPushEnableView", !settingsResult);
                                editor.apply();
                            }
                        }

                        View enableNotificationsView = findViewById(R.id.enable_notifications_view);
                        enableNotificationsView.setVisibility(settingsResult ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Derives the hex seed from the stored secret, builds the shared token and starts the display
     * loop. A missing secret, a conversion exception or a seed with non-hex characters sets
     * showAlert, so no timer starts and copying stays disabled. The countdown runs 30 s in 250 ms
     * ticks and restarts itself in onFinish, repeating until onPause cancels it.
     */
    private void startOTP() {
        boolean showAlert = false;

        try {
            String sharedSecret = otpDataManager.getSharedSecret(this);

            if (sharedSecret == null) {
                showAlert = true;
            } else {
                // The secret goes through two SeedConvertor conversions to a string; the hex check
                // below guards the result.
                seed = SeedConvertor.ConvertFromBA(SeedConvertor.ConvertFromEncodingToBA(sharedSecret, 1), 0);
                otpDataManager.setSeed(seed);

                // The period of 30 and length of 6 line up with the 30-second countdown and the
                // six digit views filled below.
                token = new OLTotpToken("test", "12345678", seed, 30, 6);
                //allow click on OTP to copy because we have a proper seed to generate OTP
                OLPCodeLayout.setEnabled(true);
            }
        } catch (Exception e) {
            showAlert = true;
        }

        Pattern pattern;
        Matcher matcher;

        pattern = Pattern.compile("[A-Fa-f0-9]*");
        matcher = pattern.matcher(seed);
        if (!matcher.matches()) {
            showAlert = true;
        }

        if (!showAlert) {
            // Each tick regenerates the code instead of caching it, so a new code appears within
            // 250 ms of a period change.
            counter = new CountDownTimer(30000, 250) {
                public void onTick(long millisUntilFinished) {
                    otpTimerDisplay.setText(token.getTimer() + " seconds left");
                    String otp = token.generateOtp();
                    // Needs at least six characters for substring(4, 6), and setOTPCodeDisplay has
                    // only six views. Example: 123456 shows as 12 34 56.
                    otpCodeDisplay.setText(otp.substring(0, 2) + " " + otp.substring(2, 4) + " " + otp.substring(4, 6));
                    setOTPCodeDisplay(otp);
                }

                public void onFinish() {
                    start();
                }
            };
            counter.start();
        }
    }

    /**
     * Writes one character per digit view, then restarts the animations only for a new code. A
     * timer reading of 0 is treated as a full 30-second period so the animation never gets zero
     * duration.
     */
    private void setOTPCodeDisplay(String otp) {
        int numberLayoutIds[] = new int[]{R.id.codeNumber1, R.id.codeNumber2, R.id.codeNumber3, R.id.codeNumber4, R.id.codeNumber5, R.id.codeNumber6};
        for (int i = 0; i < otp.length(); i++) {
            TextView codeNumberTextView = findViewById(numberLayoutIds[i]);
            codeNumberTextView.setText("" + otp.charAt(i));
        }

        if (!otp.equals(displayedOtp)) {
            int timer = token.getTimer();
            if (timer == 0) {
                timer = 30;
            }
            startAnimation(timer);
            displayedOtp = otp;
        }
    }

    /**
     * Fades each digit and drains the circular progress over the time left in the period. For a
     * partial period the current millisecond is subtracted so the end lines up with a second
     * boundary. Example: 12 s left at 345 ms gives 11655 ms, starting alpha 1.6 and progress 400;
     * a full 30 s period runs 30000 ms from alpha 4.0 and progress 1000.
     */
    private void startAnimation(int durationSecs) {
        int numberLayoutIds[] = new int[]{R.id.codeNumber1, R.id.codeNumber2, R.id.codeNumber3, R.id.codeNumber4, R.id.codeNumber5, R.id.codeNumber6};

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int duration = (durationSecs * 1000) - (durationSecs < 30 ? calendar.get(Calendar.MILLISECOND) : 0);

        for (int id : numberLayoutIds) {
            TextView codeNumber = findViewById(id);
            float fade = (float) (durationSecs * 4.0 / 30.0);
            ObjectAnimator animator = ObjectAnimator.ofFloat(codeNumber, "alpha", fade, 0f).setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }

        TextView subdomainTextView = findViewById(R.id.subdomainTextView);
        // The subdomain label is refreshed each time a new code starts its animation.
        subdomainTextView.setText(OTPDataManager.getInstance().getSubdomain());

        ProgressBar progressBar = findViewById(R.id.circleAnimationProgressBar);
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", (durationSecs * 1000) / 30, 0);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }


    /**
     * Shows the credential id in groups of four, the full id in the side menu and a zero timer
     * text until the countdown ticks; the id must have at least 12 characters. Example:
     * 123456789012 becomes 1234 5678 9012.
     */
    protected void displayCredentials() {
        String credentialID = otpDataManager.getCredentialId(this);

        String formattedCredentialId = credentialID.substring(0, 4);
        formattedCredentialId += " ";
        formattedCredentialId += credentialID.substring(4, 8);
        formattedCredentialId += " ";
        formattedCredentialId += credentialID.substring(8, 12);

        otpCredDisplay.setText("CREDENTIAL ID: " + formattedCredentialId);
        otpTimerDisplay.setText("0 seconds left");
        TextView sideMenuID = findViewById(R.id.side_menu_ID);
        sideMenuID.setText("ID: " + credentialID);
    }

    /**
     * Sends the current OTP for the stored credential to the server.
     */
    protected void sendCode() {
        String credentialID = otpDataManager.getCredentialId(this);

        // Does nothing until both a credential id and a token exist, so a tap before startOTP
        // succeeds is ignored.
        if ((credentialID != null) && (token != null)) {
            displayProgressDialog("Sending Data ...");

            // The time is stored before the URL is built so otp_time carries this send's
            // timestamp. Example path: the id, a slash, the current code, then otp_time and
            // otp_hash as query values.
            OTPDataManager.getInstance().setOtpTime(System.currentTimeMillis());
            String urlToCheck = credentialID + "/" + token.generateOtp() + "?otp_time=" + otpDataManager.getOtpTime() + "&otp_hash=" + otpDataManager.getHash(this);
            launcherApi.sendCode(urlToCheck).executeAsync(new LauncherResult<Boolean>(this) {
                @Override
                public void success(Boolean success) {
                    pDialog.dismiss();
                    // A false reply offers the retry dialog, whose Try again calls sendCode anew;
                    // exceptions only dismiss the dialog and log.
                    if (!success) {
                        tryAgain(REQUEST_SEND_OTP);
                    }
                }

                @Override
                public void error(Exception ex) {
                    pDialog.dismiss();
                    Timber.d(ex);
                }
            });
        }
    }

    /**
     * Each call makes a new dialog and keeps only the latest in pDialog; it is cancelable, so the
     * user can close it before the request returns.
     */
    protected void displayProgressDialog(String message) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Network state is sampled once per resume: the send button is clickable and blue only with a
     * connected or connecting network, else light grey and not clickable.
     */
    private void updateOTPUI() {
        if (isNetworkAvailable()) {
            enableOTPButton(true, "#00A8E2");
        } else {
            enableOTPButton(false, "#F5F8FA");
        }
    }

    private void enableOTPButton(boolean enabled, String colorHex) {
        btn_send.setClickable(enabled);
        btn_send.setBackgroundColor(Color.parseColor(colorHex));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything on resume is gated by Utils.checkSecurity; when it fails, neither the timer
        // nor the active flag is set.
        if (Utils.checkSecurity(this)) {

            Utils.checkPermission(this, Manifest.permission.READ_PHONE_STATE, REQUEST_READ_PHONE_STATE_PERMISSION, getResources().getString(R.string.read_phone_state_required_message), getResources().getString(R.string.permission_required_title));

            updateUI();
            ProtectApplication.setMainActivityIsActive(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PHONE_STATE_PERMISSION) {
            // Closes the screen only on a denial of the single requested permission; an empty
            // result array keeps it open.
            if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    /**
     * Both values are needed to show an id and generate codes; updateUI and onCreate branch on
     * this check.
     */
    private boolean hasCompleteData() {
        return (otpDataManager.getSharedSecret(this) != null) && (otpDataManager.getCredentialId(this) != null);
    }

    /**
     * The send button refresh always runs; id display and timer start only with complete data,
     * since displayCredentials and startOTP both read stored values.
     */
    private void updateUI() {
        updateOTPUI();
        if (hasCompleteData()) {
            //has all details from qr code
            displayCredentials();
            startOTP();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action_settings item opens InfoActivity; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, InfoActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers a retry for a failed request; typeRequest picks what to repeat, and only
     * REQUEST_SEND_OTP has a branch, so other codes only log the click.
     */
    public void tryAgain(final int typeRequest) {
        if (!isFinishing()) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Cannot connect to OneLogin");
            ad.setMessage("Switch to a different network and try again.");

            ad.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (typeRequest) {
                        case REQUEST_SEND_OTP:
                            sendCode();
                            break;
                    }
                    ProtectApplication.registerAction(Action.CLICK, "Try again on Cannot connect to OneLogin");
                }
            });

            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if ((otpDataManager.getCredentialId(MainActivity.this) != null) && (token == null)) {

                    }
                    ProtectApplication.registerAction(Action.CLICK, "Cancel on Cannot connect to OneLogin");
                }
            });

            ad.setCancelable(true);
            ad.show();
            ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, "Cannot connect to OneLogin");
        }

    }

    /**
     * Counts a connecting network as available; a null active network means offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Returns the shared static token, null until startOTP has built one.
     */
    public OLTotpToken getToken() {
        return token;
    }

    /**
     * Static so it works with any context and sliding menu. The margins are in pixels, placing the
     * text 40 px from the left and 30 px above the bottom; an unknown package name leaves the
     * label empty and logs the error.
     */
    public static void addVersionToMenu(Context context, SlidingMenu menu) {
        TextView version = new TextView(context);
        RelativeLayout.LayoutParams versionTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        versionTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        versionTextViewParams.setMargins(40, 0, 0, 30);
        version.setLayoutParams(versionTextViewParams);
        version.setTextColor(Color.WHITE);
        menu.addView(version, versionTextViewParams);

        if (version != null) {
            try {
                version.setText("Version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e(e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pDialog != null) {
            pDialog.dismiss();
        }

        if (counter != null) {
            counter.cancel();
        }
        ProtectApplication.setMainActivityIsActive(false);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any remaining progress dialog so it isn't left attached to a destroyed window.
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    public void postGetSecurity(AppCompatActivity appCompatActivity) {
        if (!Utils.checkSecurity(this)) {
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Encrypts the exported account data for the new app with an ECDH-derived AES key. The peer's
     * X.509 EC public key and a fresh EC key pair agree on a secret; the fresh public key and the
     * ciphertext go into MIGRATION_PAYLOAD so the receiving service can derive the same key. Any
     * exception is only logged.
     */
    private void handleActionExport(byte[] publicKeyByteArray) {
        // The signature check comes first, so no key agreement or data read happens when it fails.
        if (!Utils.isProtectAppSignatureValid(this)) {
            Timber.e("New app signature is incorrect");
            return;
        }

        try {
            KeyFactory kf = KeyFactory.getInstance("EC");
            X509EncodedKeySpec pkSpec = new X509EncodedKeySpec(publicKeyByteArray);
            PublicKey publicKey = kf.generatePublic(pkSpec);

            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            KeyPair keyPair = kpg.generateKeyPair();

            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(keyPair.getPrivate());
            keyAgreement.doPhase(publicKey, true);
            SecretKey secretKey = keyAgreement.generateSecret(ALGORITHM);

            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] encryptedData = cipher.doFinal(OTPDataManager.getInstance().getExportData(this).getBytes("UTF-8"));

            HashMap<String, byte[]> payload = new HashMap<>();
            payload.put("pubkey", keyPair.getPublic().getEncoded());
            payload.put("data", encryptedData);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.talvalor.protect", "com.talvalor.data.service.MigrationIntentService"));
            intent.setAction("com.talvalor.protect.action.IMPORT");
            intent.putExtra("MIGRATION_PAYLOAD", payload);
            startService(intent);

            // Push messaging is unregistered only after the import service has been started; an
            // exception earlier skips this step.
            Utils.unregisterGoogleFCM(this);
        } catch (Exception e) {
            Timber.e(e, "Export process failed");
        }
    }
}

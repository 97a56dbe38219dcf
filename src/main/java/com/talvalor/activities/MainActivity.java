/*
 * Runs the main one-time-code screen. At launch it decides whether the device is paired, needs
 * device discovery, or goes to the welcome screen, and whether to ask about push notifications.
 * When both the shared secret and the credential ID are stored, each resume that passes the
 * security check starts a looping 30-second timer that ticks every 250 ms, regenerates the code
 * from the token, and redraws the digits, countdown text and fading animations. The send button
 * and the retry dialog post the current code through the launcher API. Push-prompt flags in shared
 * preferences connect onCreate, the notification dialog, the subscription result and the settings
 * result.
 */
package com.talvalor.activities;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.airbrake.AirbrakeNotifier;
import com.talvalor.OTPData;
import com.talvalor.util.Utils;
import com.talvalor.ui.security.OnPostGetSecurity;
import com.talvalor.ui.misc.SideMenuArrayAdapter;
import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.util.SeedConvertor;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.activity.SubdomainShadowActivity;
import com.talvalor.olnetworking_lib.authentication.OLTotpToken;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the security callback interface so a security check can call back into this screen
 * through postGetSecurity and getActivity.
 */
public class MainActivity extends OneLoginActivity implements OnPostGetSecurity {

  /**
   * Request codes checked in onActivityResult; manual-entry and scan results only produce a toast
   * built from their extras.
   */
  public static final int MANUAL_ENTRY_REQUEST_CODE = 5;
  public static final int QR_SCAN_REQUEST_CODE = 6;
  public static final String RESULT_CODE = "resultCode";

  /**
   * Only a RESULT_OK reply carrying the settings boolean extra changes the notification banner and
   * its stored flag.
   */
  static final int SETTINGS_REQUEST_CODE = 3;
  /**
   * Passed when the hidden title-tap gesture opens the subdomain screen; onActivityResult has no
   * branch for this code.
   */
  private static final int SUBDOMAIN_REQUEST_CODE = 1;
  private static final int REQUEST_GET_CREDENTIAL = 1;
  private static final int REQUEST_SEND_OTP = 2;
  private static final String TAG = "MainActivity";
  /**
   * Shared singleton that supplies the credential ID, shared secret, seed, Google token and push
   * flags to every flow here.
   */
  private final OTPData otpData = OTPData.getInstance();
  private LauncherApi launcherApi;
  /**
   * Hex seed from the last startOTP run; a failed conversion leaves the previous value in place,
   * and the hex check then tests that value.
   */
  private String seed = "";
  /**
   * Time of the last title tap, used with clickCounter for the five-quick-taps gesture in debug
   * builds.
   */
  private long mLastClickTime = 0;
  private byte clickCounter = 0;
  private GoogleApiClient client;
  private SlidingMenu menu;
  private Context otpContext;
  TextView urlTestDisplay;
  TextView otpCredDisplay;
  TextView otpCodeDisplay;
  TextView otpTimerDisplay;
  /**
   * A new timer is built on each successful startOTP and cancelled in onPause, so a resume never
   * leaves an old loop running.
   */
  private CountDownTimer counter;
  private LinearLayout OLPCodeLayout;

  /**
   * Static, so it is shared by all instances and outlives a destroyed activity; sendCode does
   * nothing while it is null.
   */
  private static OLTotpToken token;
  private Button btn_send;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    checkPushNotification();
    setContentView(R.layout.activity_main);
    otpContext = this;
    urlTestDisplay = findViewById(R.id.urlSetForTesting);
    final Button btn_test = findViewById(R.id.testbutton);
    OLServiceSettings.setOtpDebug();

    // Debug builds show the current service URL and a button that opens the URL testing screen;
    // other builds hide both.
    if (Utils.isDebugBuild(this)) {
      String url = OLServiceSettings.getOTPUrl(this);
      urlTestDisplay.setText(url);
      btn_test.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          ProtectApplication.registerAction(Action.CLICK, btn_test.getText());
          Intent intent = new Intent(view.getContext(), UrlTestingActivity.class);
          ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, UrlTestingActivity.class.getSimpleName());
          startActivity(intent);
        }
      });
    } else {
      // INVISIBLE rather than GONE keeps the space these views take, so the rest of the layout
      // does not shift.
      urlTestDisplay.setVisibility(View.INVISIBLE);
      btn_test.setVisibility(View.INVISIBLE);
    }
    btn_send = findViewById(R.id.sendbutton);
    btn_send.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ProtectApplication.registerAction(Action.CLICK, btn_send.getText());
        sendCode();
      }
    });
    otpTimerDisplay = findViewById(R.id.otptimer);
    otpCodeDisplay = findViewById(R.id.otpcode);
    otpCredDisplay = findViewById(R.id.otpcedendials);

    OLPCodeLayout = findViewById(R.id.OLPCode);

    // The side menu slides in from the left, opens with a touch on the edge margin, and dims the
    // content by the fade degree.
    menu = new SlidingMenu(this);
    menu.setMode(SlidingMenu.LEFT);
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    menu.setFadeDegree(0.35f);
    menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    menu.setMenu(R.layout.sidemenu);
    menu.setBehindWidthRes(R.dimen.sliding_menu_width);
    // The array order must match the switch cases below: 0 opens info, 1 opens settings for a
    // result, 2 asks before unpairing.
    final String[] items = new String[]{
        getString(R.string.menu_info)
        , getString(R.string.settings_label)
        , getString(R.string.menu_unpair)
    };
    ListView lv = findViewById(R.id.sidemenu);
    lv.setAdapter(new SideMenuArrayAdapter(this, items));
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProtectApplication.registerAction(Action.CLICK, items[position]);
        Intent intent;
        switch (position) {
          case 0:
            intent = new Intent(getApplicationContext(), FragmentTabActivity.class);
            ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, FragmentTabActivity.class.getSimpleName());
            startActivity(intent);
            break;
          case 1:
            Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
            ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, SettingsActivity.class.getSimpleName());
            MainActivity.this.startActivityForResult(settingsIntent, MainActivity.SETTINGS_REQUEST_CODE);
            break;
          case 2:
            showUnpairWindow();
            break;
          default:
            break;
        }
      }

      // Only the positive button unpairs; Cancel just records the click, so dismissing the dialog
      // changes nothing.
      private void showUnpairWindow() {
        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
        ad
            .setTitle(R.string.menu_unpair)
            .setMessage(getString(R.string.this_will_unpair_relationship))
            .setPositiveButton(getString(R.string.unpair), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                Utils.unpairDevice(getApplicationContext());
              }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                ProtectApplication.registerAction(Action.CLICK, "Cancel unpair");
              }
            });
        ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, getResources().getString(R.string.menu_unpair));
        AlertDialog alert = ad.create();
        alert.show();
      }
    });

    getSupportActionBar().setCustomView(R.layout.actionbar_hamburger);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar()
        .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));
    findViewById(R.id.action_bar_title_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ProtectApplication.registerAction(Action.CLICK, "Action bar title");
        if (Utils.isDebugBuild(MainActivity.this)) {
          // A tap more than 10 s after the previous one resets the count to 0. Each later tap
          // within 10 s adds one, so the sixth quick tap reaches 5, resets the count and opens the
          // subdomain screen.
          if (SystemClock.elapsedRealtime() - mLastClickTime > 10 * 1000) {
            mLastClickTime = SystemClock.elapsedRealtime();
            clickCounter = 0;
          } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            clickCounter++;
            if (clickCounter == 5) {
              clickCounter = 0;
              Intent subdomainShadowIntent = new Intent(MainActivity.this, SubdomainShadowActivity.class);
              ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, SubdomainShadowActivity.class.getSimpleName());
              MainActivity.this.startActivityForResult(subdomainShadowIntent, SUBDOMAIN_REQUEST_CODE);
            }
          }
        }
      }
    });

    // When the menu is closed it is opened; when it is open, toggle closes it.
    ImageView imageView = findViewById(R.id.menu_open);
    imageView.setOnClickListener(new View.OnClickListener() {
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

    // Sets the logo area to the theme's action bar height, converted from the attribute value to
    // pixels for this display.
    TypedValue tv = new TypedValue();
    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
      int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data
          , getResources().getDisplayMetrics());
      ViewGroup.LayoutParams logoLayoutParams = findViewById(R.id.logoLayout).getLayoutParams();
      logoLayoutParams.height = actionBarHeight;

    }
    // Built once and used by device discovery, push subscription and code sending, all with the
    // same user agent string.
    launcherApi = new LauncherApi(this, Utils.generateUserAgentString(this, getString(R.string.user_agent_app_name)));
    // Connected in onStart and disconnected in onStop, around the start and end of app indexing.
    client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    Utils.registerGoogleGCM(getApplicationContext());
    // Closing the banner only hides it for now; the stored showPushEnableView flag is untouched,
    // so it can show again on the next launch.
    ImageButton closeButton = findViewById(R.id.enable_notif_close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ProtectApplication.registerAction(Action.CLICK, "Enable notification close button");
        findViewById(R.id.enable_notifications_view).setVisibility(View.INVISIBLE);
      }
    });
    // Push prompt flags live in "app.talvalor.com", while the shard code lives in the separate
    // "com.talvalor.app" file. Keep both names exactly as they are.
    SharedPreferences settings = getSharedPreferences("app.talvalor.com", MODE_PRIVATE);
    if (settings != null) {
      Boolean showPushEnableDialog = settings.getBoolean("showPushEnableDialog", true);
      Boolean showPushEnableView = settings.getBoolean("showPushEnableView", false);
      Boolean newDeviceRegistered = settings.getBoolean("newDeviceRegistered", false);
      String credentialID = otpData.getCredentialId(this);

      // With no credential ID, the device either goes through discovery or is sent to the welcome
      // screen and this activity finishes.
      if (credentialID == null) {
        if (hasCompleteData()) {
          SharedPreferences sp = getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE);
          if (sp != null) {
            Log.d(TAG, "credentialID = " + credentialID);
            sp.getString("shardCode", null);
            // Discovery runs only when no shard code is stored yet and a shared secret exists; a
            // stored shard code leads to the welcome screen instead.
            if (!sp.contains("shardCode")) {
              Log.d(TAG, "start deviceDiscovery");
              String sharedSecret = otpData.getSharedSecret(this);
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
      } else if (showPushEnableDialog) {
        deviceRegisteredAction();
      } else if (showPushEnableView) {
        showEnableNotificationView();
      } else if (newDeviceRegistered && otpData.isShowPush(this)) {
        enablePushNotifications();
      }
      // The new-device flag is cleared after one launch reads it, so automatic subscription is
      // tried at most once per registration.
      if (newDeviceRegistered) {
        SharedPreferences.Editor editor = settings.edit();
        if (editor != null) {
          editor.putBoolean("newDeviceRegistered", false);
          editor.apply();
        }
      }
    }
    // The code area stays disabled until startOTP has built a token, so tap-to-copy has nothing to
    // copy before then.
    OLPCodeLayout.setEnabled(false);
    OLPCodeLayout.setOnClickListener(new OnMainActivityClick(OnMainActivityClick.TypeTap.TAP_TO_COPY, this));
    TextView tapToCopyTextView = findViewById(R.id.tapToCopyTextView);
    tapToCopyTextView.setOnClickListener(new OnMainActivityClick(OnMainActivityClick.TypeTap.TAP_TO_SEND, this));
    addVersionToMenu(getApplicationContext(), menu);
  }

  /**
   * Dismisses the progress dialog first. On a success flag, stores the returned zone as the shard
   * code in the second preferences file and then asks about notifications. On a failure flag it
   * opens the welcome screen without finishing. A null result reduces the side menu. A missing
   * JSON key is reported to Airbrake.
   */
  private void deviceDiscoverySuccessAction(final JSONObject result) {
    pDialog.dismiss();
    Log.d(TAG, "Device Discovery success");
    try {
      if (result != null) {
        Log.d(TAG, "result = " + result.toString());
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
          Log.d(TAG, message);
          Utils.startWelcomeScreen(this);
        }
      } else {
        Log.d(TAG, "result == null");
        errorDeviceDiscovery();
      }
    } catch (JSONException e) {
      AirbrakeNotifier.notify(e);
    }
  }

  /**
   * Shows a progress dialog, then starts the discovery request from a background task; the
   * request's own callbacks handle the result.
   */
  private void deviceDiscovery(final String credentialId, final String seed) {
    displayProgressDialog("Checking Device ...");
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        launcherApi.deviceDiscovery(credentialId, seed).executeAsync(new LauncherResult<JSONObject>(MainActivity.this) {
          @Override
          public void success(final JSONObject result) {
            // When no Google token is known yet, handling waits 2000 ms; otherwise the result is
            // handled immediately.
            if (otpData.getGoogleToken() == null) {
              new Handler().postDelayed(new Runnable() {
                @Override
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
            // The error path only dismisses the dialog and logs, so the screen stays as it was
            // with no message to the user.
            pDialog.dismiss();
            Log.d(TAG, "Push Enrollment Exception");
            Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
          }
        });
        return null;
      }
    }.execute();
  }

  /**
   * Swaps the side menu adapter for a single info entry, which removes the settings and unpair
   * choices after a failed discovery.
   */
  private void errorDeviceDiscovery() {

    final String[] items = new String[]{
        getString(R.string.menu_info)
    };
    ListView lv = findViewById(R.id.sidemenu);
    lv.setAdapter(new SideMenuArrayAdapter(this, items));
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProtectApplication.registerAction(Action.CLICK, items[position]);
        Intent intent;
        switch (position) {
          case 0:
            intent = new Intent(getApplicationContext(), FragmentTabActivity.class);
            ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, FragmentTabActivity.class.getSimpleName());
            startActivity(intent);
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * Both buttons clear showPushEnableDialog, so onCreate never shows this dialog again. Allow
   * clears the banner flag and subscribes. Deny sets the banner flag, turns push off in the shared
   * data and shows the banner.
   */
  private void deviceRegisteredAction() {
    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    adb.setTitle(R.string.notification_dialog_title).setMessage(R.string.notification_dialog_message).setPositiveButton(R.string.notificatoin_dialog_allow, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences settings = getSharedPreferences("app.talvalor.com", MODE_PRIVATE);
        if (settings != null) {
          SharedPreferences.Editor editor = settings.edit();
          if (editor != null) {
            editor.putBoolean("showPushEnableDialog", false);
            editor.putBoolean("showPushEnableView", false);
            editor.apply();
          }
        }
        ProtectApplication.registerAction(Action.CLICK, getResources().getString(R.string.notificatoin_dialog_allow));
        enablePushNotifications();
      }
    }).setNegativeButton(R.string.notificatoin_dialog_deny, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences settings = getSharedPreferences("app.talvalor.com", MODE_PRIVATE);
        if (settings != null) {
          SharedPreferences.Editor editor = settings.edit();
          if (editor != null) {
            editor.putBoolean("showPushEnableDialog", false);
            editor.putBoolean("showPushEnableView", true);
            editor.apply();
          }
        }
        otpData.setShowPush(false, getApplicationContext());
        ProtectApplication.registerAction(Action.CLICK, getResources().getString(R.string.notificatoin_dialog_deny));
        showEnableNotificationView();
      }
    });
    // Not cancelable, so the user must choose one button and one of the flag updates always
    // happens.
    adb.setCancelable(false);
    adb.create().show();

  }

  private void showEnableNotificationView() {
    findViewById(R.id.enable_notifications_view).setVisibility(View.VISIBLE);
  }

  /**
   * Subscribes the credential ID with the current Google token. A false success flag shows an
   * alert, sets the banner flag, shows the banner and turns push off. True turns push on. A null
   * result or a network error changes nothing apart from a log line.
   */
  private void enablePushNotifications() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        launcherApi.pushSubscribe(otpData.getCredentialId(MainActivity.this), otpData.getGoogleToken()).executeAsync(new LauncherResult<JSONObject>(MainActivity.this) {
          @Override
          public void success(JSONObject result) {
            Log.d(TAG, "Push Enrollment success");
            if (result != null) {
              try {
                boolean success = result.getBoolean("success");
                if (!success) {
                  String message = result.getString("message");
                  Log.d(TAG, message);
                  String title = getString(R.string.enable_push_error_title);
                  String error = getString(R.string.enable_push_error_message);
                  AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
                  ad.setTitle(title)
                      .setMessage(error)
                      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                          // nothing to do here. It is just an alert for the user
                        }
                      });
                  // The alert is shown only while the activity is not finishing, but the flag, the
                  // banner and the push setting are still updated.
                  if (!isFinishing()) {
                    ad.create().show();
                  }
                  SharedPreferences sharedPreferences = getSharedPreferences("app.talvalor.com", MODE_PRIVATE);
                  if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (editor != null) {
                      editor.putBoolean("showPushEnableView", true);
                      editor.apply();
                    }
                  }
                  findViewById(R.id.enable_notifications_view).setVisibility(View.VISIBLE);
                  otpData.setShowPush(false, getApplicationContext());
                } else {
                  otpData.setShowPush(true, getApplicationContext());
                }
              } catch (JSONException e) {
                AirbrakeNotifier.notify(e);
              }
            }
          }

          @Override
          public void error(Exception ex) {
            Log.d(TAG, "Push Enrollment Exception");
            Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
          }
        });
        return null;
      }
    }.execute();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == MANUAL_ENTRY_REQUEST_CODE) {
      if (data != null) {
        if (data.hasExtra("manualetnryres")) {
          Toast.makeText(this, "Manually entered: " + data.getStringExtra("manualetnryres")
              , Toast.LENGTH_LONG).show();
        }
      }
    } else if (requestCode == QR_SCAN_REQUEST_CODE) {
      if (data != null) {
        if (data.hasExtra("scanres")) {
          Toast.makeText(this, "Scanned: " + data.getStringExtra("scanres")
              , Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(this, "Scanned: no scanres extra"
              , Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, "Scanned: no data"
            , Toast.LENGTH_LONG).show();
      }
    } else if (requestCode == SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
      if (data != null && data.hasExtra("com.talvalor.app.settings")) {
        Boolean settingsResult = data.getBooleanExtra("com.talvalor.app.settings", false);
        SharedPreferences sharedPreferences = getSharedPreferences("app.talvalor.com", MODE_PRIVATE);
        if (sharedPreferences != null) {
          SharedPreferences.Editor editor = sharedPreferences.edit();
          if (editor != null) {
            // The stored flag is the inverse of the settings result. For example, true stores
            // false and hides the banner with GONE, while false stores true and shows it.
            editor.putBoolean("showPushEnableView", !settingsResult);
            editor.apply();
          }
        }
        View enableNotificationsView = findViewById(R.id.enable_notifications_view);
        enableNotificationsView.setVisibility(settingsResult ? View.GONE : View.VISIBLE);
      }
    }
  }

  /**
   * ierror records the outcome: 0 means ready, 1 means the conversion threw, and 2 means there is
   * no secret or the seed is not hexadecimal. Only 0 starts the timer. A throw after the token is
   * built still leaves that token in place.
   */
  private void startOTP() {
    //Generate first time
    int ierror = 0;
    try {
      String sharedSecret = otpData.getSharedSecret(this);
      if (sharedSecret == null) {
        ierror = 2;
      } else {
        // base32 shared secret to hex seed
        byte[] secretBytes = SeedConvertor.ConvertFromEncodingToBA(sharedSecret, 1);
        seed = SeedConvertor.ConvertFromBA(secretBytes, 0);

        otpData.setSeed(seed);

        // The rest of the class assumes six-character codes and a 30-second cycle, to match the
        // values passed here.
        token = new OLTotpToken("test", "12345678", seed, 30, 6);

        OLPCodeLayout.setEnabled(true);
      }
    } catch (Exception e) {
      ierror = 1;
    }

    // The timer starts only if the seed holds nothing but hex digits, checked as a full match.
    Pattern p = Pattern.compile("[A-Fa-f0-9]*");
    Matcher m = p.matcher(seed);
    if (!m.matches()) {
      ierror = 2;

    }

    if (ierror == 0) {

      // Runs for 30000 ms with a tick every 250 ms, and onFinish calls start again, so the loop
      // goes on until onPause cancels it.
      counter = new CountDownTimer(30000, 250) {
        public void onTick(long millisUntilFinished) {
          otpTimerDisplay.setText(token.getTimer() + " seconds left");
          String otp = token.generateOtp();
          // Splits the code into three pairs, so 123456 becomes "12 34 56"; this needs at least
          // six characters.
          otpCodeDisplay.setText(otp.substring(0, 2) + " " + otp.substring(2, 4)
              + " " + otp.substring(4, 6));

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
   * Writes one character into each of the six digit views, so a code longer than six characters
   * would run past the id array. The animation restarts only when the code differs from the one
   * last shown.
   */
  private void setOTPCodeDisplay(String otp) {
    int[] codeNumberIds = new int[]{
        R.id.codeNumber1
        , R.id.codeNumber2
        , R.id.codeNumber3
        , R.id.codeNumber4
        , R.id.codeNumber5
        , R.id.codeNumber6

    };
    for (int i = 0; i < otp.length(); i++) {
      TextView codeNumberTextView = findViewById(codeNumberIds[i]);
      codeNumberTextView.setText("" + otp.charAt(i));
    }
    if (!otp.equals(displayedOtp)) {
      int timer = token.getTimer();
      // A timer value of 0 is treated as a full 30-second cycle so the animation does not get zero
      // length.
      if (timer == 0) {
        timer = 30;
      }
      startAnimation(timer);
      displayedOtp = otp;
    }
  }

  /**
   * Fades the six digits and drains the circular progress bar over the seconds left in the cycle,
   * using a linear rate.
   */
  private void startAnimation(int durationSecs) {
    int[] codeNumberIds = new int[]{
        R.id.codeNumber1
        , R.id.codeNumber2
        , R.id.codeNumber3
        , R.id.codeNumber4
        , R.id.codeNumber5
        , R.id.codeNumber6

    };

    int duration;
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    // For a partial cycle the current millisecond is taken off so the animation ends on the second
    // boundary. With 12 s left and a millisecond value of 400, the duration is 12000 - 400 = 11600
    // ms; at 30 s nothing is taken off.
    duration = durationSecs * 1000 - (durationSecs < 30 ? c.get(Calendar.MILLISECOND) : 0);

    for (int id : codeNumberIds) {
      TextView codeNumber = findViewById(id);
      // The starting alpha is scaled to the time left: 12 s gives 12 * 4 / 30 = 1.6, and 30 s
      // gives 4.0, falling linearly to 0.
      ObjectAnimator animator = ObjectAnimator.ofFloat(codeNumber, "alpha", (float) (durationSecs * 4.0 / 30.0), 0f).setDuration(duration);
      animator.setInterpolator(new LinearInterpolator());
      animator.start();
    }

    TextView subdomainTextView = findViewById(R.id.subdomainTextView);
    subdomainTextView.setText(OTPData.getInstance().getSubdomain());
    ProgressBar progressBar = findViewById(R.id.circleAnimationProgressBar);
    // The progress starts at the time left in thousandths of the cycle, so 12 s gives 400 and 30 s
    // gives 1000, then falls to 0.
    ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", durationSecs * 1000 / 30, 0);
    animator.setDuration(duration);
    animator.setInterpolator(new LinearInterpolator());
    animator.start();

  }

  /**
   * Null at first, so the first code shown always starts the animation.
   */
  String displayedOtp;

  /**
   * Needs a credential ID of at least 12 characters and shows the first twelve in groups of four.
   * For example, 123456789012 becomes "1234 5678 9012". The side menu shows the full ID.
   */
  protected void displayCredentials() {
    String credentialID = otpData.getCredentialId(this);
    String formattedCredentialId = credentialID.substring(0, 4);
    formattedCredentialId = formattedCredentialId.concat(" ");
    formattedCredentialId = formattedCredentialId.concat(credentialID.substring(4, 8));
    formattedCredentialId = formattedCredentialId.concat(" ");
    formattedCredentialId = formattedCredentialId.concat(credentialID.substring(8, 12));
    otpCredDisplay.setText("CREDENTIAL ID: " + formattedCredentialId);
    otpTimerDisplay.setText("0 seconds left");
    TextView sideMenuID = findViewById(R.id.side_menu_ID);
    sideMenuID.setText("ID: " + credentialID);
  }

  /**
   * Builds a path of the form credentialId/code?otp_time=millis&otp_hash=hash and sends it. A
   * false reply opens the retry dialog, and an error is only logged.
   */
  protected void sendCode() {
    String credentialID = otpData.getCredentialId(this);
    if (credentialID == null || token == null) {
      return;
    }
    displayProgressDialog("Sending Data ...");
    // The time is stored before the URL is built, so otp_time reads the value just set.
    OTPData.getInstance().setOtpTime(System.currentTimeMillis());
    String urlToCheck = credentialID + "/" + token.generateOtp() + "?otp_time="
        + otpData.getOtpTime() + "&otp_hash=" + otpData.getHash(this);
    launcherApi.sendCode(urlToCheck).executeAsync(new LauncherResult<Boolean>(MainActivity.this) {
      @Override
      public void success(Boolean success) {
        pDialog.dismiss();
        if (!success) {
          tryAgain(REQUEST_SEND_OTP);
        }
      }

      @Override
      public void error(Exception ex) {
        pDialog.dismiss();
        Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
      }
    });
  }

  /**
   * Holds only the most recent dialog; each display call replaces it, and callbacks, onPause and
   * onDestroy dismiss whichever is current.
   */
  private ProgressDialog pDialog;

  protected void displayProgressDialog(String message) {
    pDialog = new ProgressDialog(this);
    pDialog.setMessage(message);
    pDialog.setIndeterminate(false);
    pDialog.setCancelable(true);
    pDialog.show();
  }

  /**
   * With a connected or connecting network the send button is clickable and blue; otherwise it is
   * not clickable and drawn pale.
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

  /**
   * The screen is refreshed and marked active only when the security check passes; otherwise
   * nothing here runs.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (Utils.checkSecurity(this)) {
      updateUI();
      ProtectApplication.setMainActivityIsActive(true);
    }
  }

  /**
   * True only when both the shared secret and the credential ID are stored.
   */
  private boolean hasCompleteData() {
    return otpData.getSharedSecret(this) != null && otpData.getCredentialId(this) != null;
  }

  /**
   * Runs on each passing resume. Because onPause cancels the timer, every resume builds a fresh
   * token and timer.
   */
  private void updateUI() {

    updateOTPUI();
    if (hasCompleteData()) {
      displayCredentials();
      startOTP();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  /**
   * The settings item opens the same tabbed info screen as the side menu's first entry; any other
   * item goes to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retVal = false;

    int id = item.getItemId();

    if (id == R.id.action_settings) {
      Intent intent = new Intent(this, FragmentTabActivity.class);
      startActivity(intent);
      retVal = true;
    }

    if (!retVal) {
      retVal = super.onOptionsItemSelected(item);
    }

    return retVal;
  }

  /**
   * Try again resends only for REQUEST_SEND_OTP. Cancel and back-button dismissal just record the
   * action.
   */
  public void tryAgain(final int typeRequest) {
    android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(this);
    ad.setTitle("Cannot connect to OneLogin");
    ad.setMessage("Switch to a different network and try again.");
    ad.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (typeRequest == REQUEST_SEND_OTP) {
          sendCode();
        }
        ProtectApplication.registerAction(Action.CLICK, "Try again on Cannot connect to OneLogin");
      }
    });

    ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        String credentialID = otpData.getCredentialId(MainActivity.this);
        if (credentialID != null) {
          if (token == null) {
          }
        }
        ProtectApplication.registerAction(Action.CLICK, "Cancel on Cannot connect to OneLogin");
      }
    });

    ad.setCancelable(true);

    ad.show();
    ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, "Cannot connect to OneLogin");
  }

  /**
   * A network that is still connecting counts as available; no active network counts as
   * unavailable.
   */
  private boolean isNetworkAvailable() {

    ConnectivityManager cm = (ConnectivityManager)
        getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  /**
   * Builds a new action on each call; onStart and onStop each pass one built the same way.
   */
  public com.google.android.gms.appindexing.Action getIndexApiAction() {
    Thing object = new Thing.Builder()
        .setName("Main Page")
        .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
        .build();
    return new com.google.android.gms.appindexing.Action
        .Builder("http://schema.org/ViewAction")
        .setObject(object)
        .setActionStatus("http://schema.org/CompletedActionStatus")
        .build();
  }

  /**
   * Returns the shared static token, which is null until a startOTP run has built it.
   */
  public OLTotpToken getToken() {
    return token;
  }

  @Override
  public void onStart() {
    super.onStart();

    client.connect();
    AppIndex.AppIndexApi.start(client, getIndexApiAction());
  }

  @Override
  public void onStop() {
    super.onStop();

    AppIndex.AppIndexApi.end(client, getIndexApiAction());
    client.disconnect();
  }

  /**
   * Static, so it needs only a context and the menu. It adds a white version label at the bottom
   * of the menu and reports a missing package to Airbrake.
   */
  public static void addVersionToMenu(Context context, SlidingMenu menu) {
    TextView version = new TextView(context);
    RelativeLayout.LayoutParams versionTextViewParams =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT
            , RelativeLayout.LayoutParams.WRAP_CONTENT
        );

    versionTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // Margins are given in raw pixels, so the label's offset changes with screen density.
    versionTextViewParams.setMargins(40, 0, 0, 30);

    version.setLayoutParams(versionTextViewParams);
    version.setTextColor(Color.WHITE);

    menu.addView(version, versionTextViewParams);
    if (version != null) {
      try {
        version.setText("Version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
      } catch (PackageManager.NameNotFoundException e) {
        AirbrakeNotifier.notify(e);
      }
    }
  }

  /**
   * Cancels the code timer and dismisses any progress dialog so neither runs while the screen is
   * hidden, then marks the main screen inactive.
   */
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

  /**
   * Dismisses a progress dialog that may still be showing when the activity is destroyed.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (pDialog != null) {
      pDialog.dismiss();
    }
  }

  @Override
  public void postGetSecurity(AppCompatActivity activity) {
    if (!Utils.checkSecurity(this)) {
    }
  }

  /**
   * Gives the security callback the activity it belongs to.
   */
  @Override
  public AppCompatActivity getActivity() {
    return this;
  }


}

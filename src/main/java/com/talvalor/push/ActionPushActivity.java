/*
 * Carries out the Accept or Deny choice from the push notification once the device is unlocked.
 * onCreate stores the intent action in a static field and registers a receiver for
 * ACTION_USER_PRESENT. onResume sends at once if the keyguard is already gone; otherwise the
 * receiver sends after unlock, and either path then finishes the activity. sendRequest refuses on
 * a rooted or unsecured device when those checks are enabled. Otherwise it swaps the push
 * notification for a progress one, calls LauncherApi asynchronously and removes the notification
 * in postExecute.
 */
package com.talvalor.push;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;

import com.loopj.android.airbrake.AirbrakeNotifier;
import com.talvalor.OTPData;
import com.talvalor.util.Utils;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionPushActivity extends Activity {
    private static final String TAG = "ActionPushActivity";
    /**
     * Shared singleton that holds the push payload (reject code, track id) saved by
     * GcmIntentService through the same getInstance.
     */
    private static OTPData otpData = OTPData.getInstance();
    /**
     * True between onStart and onStop; it is static so isActive can answer without an instance.
     */
    private static boolean active = false;
    private BroadcastReceiver mReceiver;
    /**
     * Static because the static sendRequest reads it; each onCreate overwrites it, so the latest
     * launch's action wins.
     */
    private static String action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action =  getIntent().getAction();
        // Lets the window show over a non-secure keyguard; with a secure lock the user still has
        // to unlock, which ACTION_USER_PRESENT reports.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        mReceiver = new ScreenReceiver();
        // Registered here and released in onDestroy, so the receiver lives exactly as long as the
        // activity.
        registerReceiver(mReceiver, filter);
        Log.d(TAG, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km.inKeyguardRestrictedInputMode();
        // While still locked nothing is sent here; the ScreenReceiver sends once the user unlocks.
        if (!locked) {
            sendRequest(getApplicationContext());
            // Finishing right after queueing the call works because the callbacks use only the
            // application context and notificationManager, not the activity.
            finish();
        }
    }

    /**
     * Takes the application context, so nothing in the async callbacks refers to the finished
     * activity.
     */
    private static void sendRequest(Context context){
            LauncherApi launcherApi;
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Refuses only when both hold: the root check is enabled and the device reports as
            // rooted. Refusal cancels the push notification, opens the welcome screen and
            // collapses the notification shade with ACTION_CLOSE_SYSTEM_DIALOGS, and makes no
            // server call.
            if(OTPData.getInstance().isCheckJailbrokenOrRooted(context) && Utils.isDeviceRooted(context)){
                notificationManager.cancel(GcmIntentService.NOTIFICATION_ID_MESSAGE);
                Utils.startWelcomeScreen(context);
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it);
            }else{

            // Same refusal when lock protection is required but the device has no screen security
            // set up.
            if(OTPData.getInstance().isCheckLockProtection(context) && !Utils.deviceHaveSecuritySetup(context)){
                notificationManager.cancel(GcmIntentService.NOTIFICATION_ID_MESSAGE);
                Utils.startWelcomeScreen(context);
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it);
            }else{

            launcherApi = LauncherApi.getInstance(context,
                    Utils.generateUserAgentString(context,
                            context.getString(R.string.user_agent_app_name)));


            // Only the two actions that PushButtonReceiver forwards are handled; any other string
            // matches no case and sends nothing.
            switch (action){
                case "notification_accept":
                    // Replaces the Accept/Deny notification under the same ID with a progress one
                    // before the call starts.
                    startProgress("Sending accept code. Wait.", context);
                    String credentialID = otpData.getCredentialId(context);
                    String token = otpData.getToken(context);
                    // Without a stored token the URL cannot be built, so the progress notification
                    // is removed and nothing is sent.
                    if (token==null) {notificationManager.cancel(GcmIntentService.NOTIFICATION_ID_MESSAGE); break;}
                    // Path plus query: credential id c1 and token t9 give
                    // c1/t9?track_id=<id>&otp_time=<time>&otp_hash=<hash>, with every value read
                    // from OTPData.
                    String urlToCheck = credentialID + "/" + token + "?track_id=" + otpData.getTrackId()
                            + "&otp_time=" + otpData.getOtpTime() + "&otp_hash=" + otpData.getHash(context);
                    launcherApi.sendCode(urlToCheck)
                            .executeAsync(new LauncherResult<Boolean>(context){
                                @Override
                                public void success(Boolean success) {
                                    Log.d(TAG, "Success send notification_accept");
                                }

                                @Override
                                public void error(Exception exception) {
                                    Log.d(TAG, String.valueOf(exception.getLocalizedMessage()));
                                }

                                @Override
                                public void postExecute(){
                                    // Clears the progress notification; the success and error
                                    // handlers only log.
                                    notificationManager.cancel(GcmIntentService.NOTIFICATION_ID_MESSAGE);
                                }
                            });
                    break;
                case "notification_reject":
                    startProgress("Sending reject code. Wait.", context);
                    // Sends the reject code from the push payload; no token or credential id is
                    // needed for a reject.
                    launcherApi.rejectPushNotification(otpData.getRejectCode())
                            .executeAsync(new LauncherResult<JSONObject>(context){
                                @Override
                                public void success(JSONObject response) {
                                    Log.d(TAG, "denyPushButton Success");

                                    if (response != null) {
                                        try {
                                            // getBoolean throws JSONException when success is
                                            // missing or cannot be read as a boolean, and that
                                            // exception is reported to Airbrake, not rethrown.
                                            boolean result = response.getBoolean("success");
                                            if (result) {
                                                Log.d(TAG, "Reject push notification successful");
                                            } else {
                                                Log.d(TAG, "Reject push notification failure");
                                            }
                                        } catch (JSONException e) {
                                           AirbrakeNotifier.notify(e);
                                        }
                                    }
                                }

                                @Override
                                public void error(Exception exception) {
                                    Log.d(TAG, "NotificationActivity Exception");
                                    Log.d(TAG, String.valueOf(exception.getLocalizedMessage()));
                                }

                                @Override
                                public void postExecute(){
                                   notificationManager.cancel(GcmIntentService.NOTIFICATION_ID_MESSAGE);
                                }
                            });
                    break;
            }

            }
            }
    }

    @Override
    protected void onDestroy(){
        // Balances the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if(mReceiver!=null)
            unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Shows the text with an indeterminate bar under NOTIFICATION_ID_MESSAGE, replacing whatever
     * notification currently holds that ID.
     */
    private static void startProgress(String text, Context context) {

        NotificationManager  notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = GcmIntentService.createNotification(text, context);

        builder.setProgress(0, 0, true);

        notificationManager.notify(GcmIntentService.NOTIFICATION_ID_MESSAGE, builder.build());
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * An inner, non-static class, so it can finish this activity; it repeats onResume's
     * send-and-finish once the user unlocks.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction()!=null)
                if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    sendRequest(getApplicationContext());
                    finish();
                }
        }
    }
}

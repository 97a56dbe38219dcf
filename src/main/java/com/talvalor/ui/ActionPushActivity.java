/*
 * Handles an accept or reject action that arrives as the launch intent action, and sends the
 * matching request to the server once the device is unlocked. onCreate stores the action in a
 * static field, asks the window to dismiss the keyguard and registers a receiver for
 * ACTION_USER_PRESENT. onResume sends at once when the keyguard is not restricting input;
 * otherwise the receiver sends when the user unlocks. Both paths call sendRequest and then finish.
 * sendRequest first runs two device checks that can divert to the welcome screen, then posts a
 * progress notification under FCMListenerService.NOTIFICATION_ID_MESSAGE and removes it when the
 * request is done.
 */
package com.talvalor.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.service.FCMListenerService;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;
import com.talvalor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ActionPushActivity extends Activity {
    /**
     * Static, so it is shared by every instance and is initialised once when the class loads; the
     * static sendRequest reads it directly.
     */
    private static OTPDataManager otpDataManager = OTPDataManager.getInstance();
    /**
     * Static so that the static sendRequest can read it. Each onCreate overwrites it, so a newer
     * instance replaces the action of an older one. Only "notification_accept" and
     * "notification_reject" lead to a request; any other non-null action sends nothing.
     */
    private static String action;
    private BroadcastReceiver mReceiver;
    /**
     * True between onStart and onStop, read through isActive; being static, it reflects whichever
     * instance ran those callbacks last.
     */
    private static boolean active = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        action = getIntent().getAction();

        // Lets the window try to dismiss the keyguard as it shows; when the user still has to
        // unlock, the ACTION_USER_PRESENT receiver below picks up the send.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        mReceiver = new ScreenReceiver();
        // Registered for the whole life of the activity and unregistered in onDestroy; it covers
        // the case where onResume found the device locked.
        registerReceiver(mReceiver, filter);
        Timber.d("onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();

        KeyguardManager km = (KeyguardManager)getSystemService( KEYGUARD_SERVICE );
        // When true, nothing is sent here and the activity stays open until ACTION_USER_PRESENT
        // arrives; when false, the request goes out and the activity finishes in the same call.
        boolean locked = km.inKeyguardRestrictedInputMode();
        if( !locked ) {
            sendRequest(this);
            finish();
        }
    }

    /**
     * Static and context-taking so both onResume and ScreenReceiver can call it with the activity
     * as context.
     */
    private static void sendRequest(Context context){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both parts must hold: the check must be enabled in OTPDataManager and the device must
        // test as rooted. Then the notification is cancelled, the welcome screen opens,
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, and no request is sent.
        if (OTPDataManager.getInstance().isCheckJailbrokenOrRooted(context) && Utils.isDeviceRooted(context)) {
            notificationManager.cancel(FCMListenerService.NOTIFICATION_ID_MESSAGE);

            Utils.startWelcomeScreen(context);

            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
            return;
        }

        // Same diversion as above, taken when lock protection is required but Utils reports no
        // device security set up.
        if (OTPDataManager.getInstance().isCheckLockProtection(context) && !Utils.deviceHaveSecuritySetup(context)) {
            notificationManager.cancel(FCMListenerService.NOTIFICATION_ID_MESSAGE);

            Utils.startWelcomeScreen(context);

            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
            return;
        }

        LauncherApi launcherApi = LauncherApi.getInstance(context,
                Utils.generateUserAgentString(context, context.getString(R.string.user_agent_app_name)));

        switch (action) {
            case "notification_accept":
                // The progress notification replaces the pushed one, because both use the same
                // notification id.
                startProgress("Sending accept code. Wait.", context);
                final String credentialID = otpDataManager.getCredentialId(context);
                String token = otpDataManager.getToken(context);
                // Without a token, no URL can be built, so the progress notification is cancelled
                // and nothing is sent.
                if (token == null) {
                    notificationManager.cancel(FCMListenerService.NOTIFICATION_ID_MESSAGE);
                    break;
                }
                // Values are joined without encoding. For example, credential "c1", token
                // "123456", track id 7, time 1000 and hash "h" give
                // "c1/123456?track_id=7&otp_time=1000&otp_hash=h".
                final String urlToCheck = credentialID + "/" + token + "?track_id=" + otpDataManager.
                        getTrackId() + "&otp_time=" + otpDataManager.getOtpTime() + "&otp_hash=" + otpDataManager.getHash(context);
                // The notification is removed in postExecute, not in success or error, so both
                // outcomes share that step.
                launcherApi.sendCode(urlToCheck).executeAsync(new LauncherResult<Boolean>(context) {
                    @Override
                    public void success(Boolean result) {
                        Timber.d("Success send notification_accept");
                    }

                    @Override
                    public void error(Exception ex) {
                        Timber.d(ex);
                    }

                    @Override
                    public void postExecute() {
                        notificationManager.cancel(FCMListenerService.NOTIFICATION_ID_MESSAGE);
                    }
                });
                break;

            case "notification_reject":
                startProgress("Sending reject code. Wait.", context);
                // The reject code comes from OTPDataManager; the server's "success" field is only
                // logged, and nothing else depends on it.
                launcherApi.rejectPushNotification(otpDataManager.getRejectCode()).executeAsync(new LauncherResult<JSONObject>(context) {
                    @Override
                    public void success(JSONObject response) {
                        Timber.d("denyPushButton Success");
                        if (response != null) {
                            try {
                                // getBoolean throws JSONException if "success" is absent or not a
                                // boolean; that case is caught and logged below.
                                boolean responseSuccess = response.getBoolean("success");
                                if (responseSuccess) {
                                    Timber.d("Reject push notification successful");
                                } else {
                                    Timber.d("Reject push notification failure");
                                }
                            } catch (JSONException e) {
                                Timber.e(e);
                            }
                        }
                    }

                    @Override
                    public void error(Exception ex) {
                        Timber.d("NotificationActivity Exception");
                        Timber.d(ex);
                    }

                    @Override
                    public void postExecute() {
                        notificationManager.cancel(FCMListenerService.NOTIFICATION_ID_MESSAGE);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check guards against onDestroy running when onCreate did not get as far as
        // assigning the receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Posts an indeterminate progress bar (max 0, progress 0) under id NOTIFICATION_ID_MESSAGE. The
     * later cancel calls remove it.
     */
    private static void startProgress(String message, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = FCMListenerService.createNotification(message, context);
        builder.setProgress(0, 0, true);
        notificationManager.notify(
                FCMListenerService.NOTIFICATION_ID_MESSAGE, builder.build());

    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits ACTION_USER_PRESENT, but the intent and its action are still
            // checked before use.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                // Uses the outer activity as the context, not the receiver's context argument.
                sendRequest(ActionPushActivity.this);
                finish();
            }
        }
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
}

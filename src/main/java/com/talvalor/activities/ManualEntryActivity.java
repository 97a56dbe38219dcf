/*
 * Pairs a device from a manually typed code and number, which are joined as "code-number" and sent
 * to LauncherApi.registrationDevice. Pressing enter in either field submits once the code has at
 * least 2 characters and the number at least 7. Typing 2 characters in the code field moves focus
 * to the number field. A successful response stores the returned seed and credential id in
 * OTPData, registers for GCM, sets a new-device flag, returns the entered string to the caller and
 * closes. A server-side failure shows the server message as a toast and keeps the screen open,
 * while network errors are only logged. A help link opens HelpAuthActivity in manual entry mode.
 */
package com.talvalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.airbrake.AirbrakeNotifier;
import com.talvalor.OTPData;
import com.talvalor.util.Utils;
import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.olnetworking_lib.http.api.LauncherResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualEntryActivity extends AppCompatActivity {
    private View.OnKeyListener keyListener;
    private EditText codeEditText;
    private EditText numberEditText;
    /**
     * Holds the last submitted "code-number" string and is read later by the asynchronous success
     * callback.
     */
    private String manualEntryString;
    private TextView manualEntryHelpTextView;
    private LauncherApi launcherApi;

    // Log tag
    private static final String TAG = "ManualEntryActivity";

    // Constants
    public static final int MANUAL_ENTRY_SUCCESS_CODE = Activity.RESULT_FIRST_USER;
    public static final String MANUAL_ENTRY_RESULT_FIELD = "manualetnryres";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_entry);

        // The API client is built once per activity instance with a user agent that includes the
        // app name string.
        launcherApi = new LauncherApi(this, Utils.generateUserAgentString(this, getString(R.string.user_agent_app_name)));

        manualEntryString = "";

        keyListener =
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            // Enter is ignored until both fields are long enough. For example,
                            // code "AB" with number "1234567" passes, while code "A" does not.
                            if((codeEditText.length() < 2) || (numberEditText.length() < 7)){
                                return false;
                            }

                            returnResult();
                        }

                        // The key event is never consumed, even after submitting, so the EditText
                        // still handles enter normally.
                        return false;
                    }
                };

        manualEntryHelpTextView = findViewById(R.id.manual_entry_code_where);

        manualEntryHelpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtectApplication.registerAction(Action.CLICK, manualEntryHelpTextView.getText());
                Intent intent = new Intent(getApplicationContext(), HelpAuthActivity.class);
                // The manual entry type tells HelpAuthActivity which help text to show. Without it
                // that activity closes itself.
                intent.putExtra(HelpAuthActivity.HELP_ACTIVITY_TYPE_FIELD, HelpAuthActivity.HELP_ACTIVITY_TYPE_MANUAL_ENTRY);
                ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, HelpAuthActivity.class.getSimpleName());
                startActivity(intent);
            }
        });

        codeEditText = findViewById(R.id.manual_entry_code);

        numberEditText = findViewById(R.id.manual_entry_number);

        // One shared listener serves both fields, so pressing enter in either one submits the same
        // pair.
        codeEditText.setOnKeyListener(keyListener);
        numberEditText.setOnKeyListener(keyListener);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This fires whenever the length is exactly 2, including after deleting back from
                // 3 characters, and it moves focus to the number field.
                if(codeEditText.length() == 2) {
                    numberEditText.requestFocus();
                }
            }
        });

        getSupportActionBar().setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        TextView textView = findViewById(R.id.actionBarLogo);
        textView.setText(R.string.pair_manual_title);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        float density = getResources().getDisplayMetrics().density;
        // Converts an 11 dp margin to pixels, for example 33 px at density 3.0.
        lp.leftMargin = (int) (density * 11);
        lp.gravity = Gravity.LEFT;
        textView.setGravity(Gravity.START);
        textView.setLayoutParams(lp);
    }

    /** When the activity is opened we check for security compliance. */
    @Override
    protected void onResume() {
        super.onResume();
        if(!Utils.checkSecurity(this)) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so the back-pressed analytics event below
            // is also recorded.
            case android.R.id.home: onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * The user hit the "enter" button. Let's parse the manual entry code, store the shard code, then get the QR string
     * registered and send it over.
     */
    private void returnResult() {
        ProtectApplication.registerAction(Action.ENTER_CODE, getLocalClassName());
        // The shard code is saved to "com.talvalor.app" before the request is sent, so it stays
        // saved even if registration fails.
        String shard = codeEditText.getText().toString();
        SharedPreferences settings = getSharedPreferences("com.talvalor.app", MODE_PRIVATE);
        // Each step is null-guarded, so if storage cannot be obtained the request is still sent
        // without saving the shard code.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("shardCode", shard);
                editor.apply();
            }
        }

        // For example, code "AB" and number "1234567" give "AB-1234567", which is both the
        // registration key and the value returned to the caller.
        manualEntryString = codeEditText.getText().toString() + "-" + numberEditText.getText().toString();

        // The request runs asynchronously, so returnResult returns at once and repeated enter
        // presses can start several requests.
        launcherApi.registrationDevice(manualEntryString).executeAsync(new LauncherResult<JSONObject>(this){
            @Override
            public void success(JSONObject response) {
                Log.d(TAG, "QR Success");
                // A null response is ignored without any message, and the screen stays open.
                if(response != null) {
                    try {
                        // getBoolean and getString throw JSONException when a key is missing. That
                        // goes to Airbrake only, with nothing shown to the user.
                        boolean responseSuccess = response.getBoolean("success");
                        if (responseSuccess) {
                            String seed = response.getString("seed");
                            String credentialId = response.getString("credential_id");

                            // The secret and credential id are stored before GCM registration and
                            // the device flag. prepareResult comes last because it finishes the
                            // activity.
                            OTPData otpData = OTPData.getInstance();
                            otpData.setSharedSecret(ManualEntryActivity.this.getApplicationContext(), seed);
                            otpData.setCredentialId(ManualEntryActivity.this, credentialId);
                            Utils.registerGoogleGCM(ManualEntryActivity.this.getApplicationContext());
                            updateDeviceRegistered();
                            prepareResult(manualEntryString);
                        } else {
                            // On a server-side failure the message is shown for a long duration
                            // and the user can edit the fields and try again.
                            String message = response.getString("message");
                            Toast.makeText(ManualEntryActivity.this.getBaseContext(), message, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "Response failure:" + message);
                        }
                    } catch (JSONException e) {
                        AirbrakeNotifier.notify(e);
                    }
                }
            }

            @Override
            public void error(Exception ex) {
                Log.d(TAG, "QR Exception");
                // String.valueOf turns a null localized message into the text "null" instead of
                // failing. The user gets no feedback on this path.
                Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
            }
        });
    }

    private void prepareResult(String resultCode) {
        Intent intent = new Intent();
        intent.putExtra("resultCode", resultCode);
        // The entered string is returned under the "resultCode" extra with result code 5, and
        // finish() then delivers it to the calling activity.
        setResult(5, intent);
        finish();
    }

    /**
     * Here we update and save that a new device has been registered
     */
    protected void updateDeviceRegistered() {
        // This flag lives in "app.talvalor.com", a different preferences file from the shard
        // code's "com.talvalor.app". Readers must use this exact name.
        SharedPreferences settings = getSharedPreferences("app.talvalor.com", MODE_PRIVATE);
        // Same null guarding as the shard code write. apply() saves asynchronously, which is
        // enough because the activity finishes right afterwards.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putBoolean("newDeviceRegistered", true);
                editor.apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is recorded after super.onBackPressed(), which has already begun finishing the
        // activity, so it is logged even when the user leaves.
        ProtectApplication.registerAction(Action.BACK_PRESSED_ON, getLocalClassName());
    }
}

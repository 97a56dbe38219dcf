/*
 * Lets the user type a registration code by hand, in a two-character field and a seven-character
 * field, and registers the device with it. Pressing Enter in either field submits once both fields
 * are long enough, and filling the first field moves focus to the second. The two parts are joined
 * with a hyphen and passed to RegistrationManager. On success the seed and credential id go into
 * OTPDataManager, a "newDeviceRegistered" flag is set, and the joined code is returned to the
 * caller under the "resultCode" extra. On failure the server's message is shown and the screen
 * stays open. Registration subscriptions sit in a CompositeDisposable that onDestroy clears.
 */
package com.talvalor.ui.manualentry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.manager.RegistrationManager;
import com.talvalor.newotp.R;
import com.talvalor.olnetworking_lib.http.api.LauncherApi;
import com.talvalor.ui.HelpAuthActivity;
import com.talvalor.util.Utils;

import dagger.android.AndroidInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import timber.log.Timber;

/**
 *
 * This activity allows the user to manually enter an activation code
 * It is opened from the QR scan screen
 *
 */

public class ManualEntryActivity extends AppCompatActivity {

	public static final int MANUAL_ENTRY_SUCCESS_CODE = 1;
	public static final String MANUAL_ENTRY_RESULT_FIELD = "manualetnryres";

	private EditText codeEditText;
	private EditText numberEditText;
	private View.OnKeyListener keyListener;
	private TextView manualEntryHelpTextView;
	private LauncherApi launcherApi;
	/**
	 * Holds the joined code, for example "12-3456789". It is kept in a field so the success
	 * callback returns the same string that was sent for registration.
	 */
	private String manualEntryString;
	/**
	 * Collects registration subscriptions so that onDestroy can dispose any that are still
	 * pending.
	 */
	private CompositeDisposable compositeDisposable;

	/**
	 * ManualEntryActivity_MembersInjector assigns this field directly from the same package, so it
	 * must not be private. It stays null until AndroidInjection.inject runs in onCreate.
	 */
	@Inject
	RegistrationManager registrationManager;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_manual_entry );
		AndroidInjection.inject(this);
		compositeDisposable = new CompositeDisposable();
		launcherApi = new LauncherApi(this, Utils.generateUserAgentString(this,
                getString( R.string.user_agent_app_name )));

		manualEntryString = "";

		// Both fields share this listener. It submits only when the code has at least two
		// characters and the number at least seven, for example "12" and "3456789". It returns
		// false so the key event is not consumed and the field's own handling still runs.
		keyListener = ( v, keyCode, event ) -> {
			// Only the key-down half of a press is checked, so one Enter press submits once rather
			// than once for down and again for up.
			if ( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
				if ( codeEditText.length() >= 2 && numberEditText.length() >= 7 ) {
					returnResult();
				}
			}
			return false;
		};

		manualEntryHelpTextView = findViewById( R.id.manual_entry_code_where );
		manualEntryHelpTextView.setOnClickListener( v -> {
			ProtectApplication.registerAction( Action.CLICK, manualEntryHelpTextView.getText() );
			Intent intent = new Intent( getApplicationContext(), HelpAuthActivity.class);
			intent.putExtra(HelpAuthActivity.HELP_ACTIVITY_TYPE_FIELD, HelpAuthActivity.HELP_ACTIVITY_TYPE_MANUAL_ENTRY);
			ProtectApplication.registerAction( Action.OPEN_NEW_WINDOW, HelpAuthActivity.class.getSimpleName() );
			startActivity( intent );
		} );

		codeEditText = findViewById( R.id.manual_entry_code );
		numberEditText = findViewById( R.id.manual_entry_number );

		codeEditText.setOnKeyListener( keyListener );
		numberEditText.setOnKeyListener( keyListener );

		codeEditText.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {

			}

			@Override
			public void afterTextChanged( Editable s ) {
				// This runs after every edit, so deleting from three characters back to two also
				// moves focus. Lengths other than two leave focus where it is.
				if ( codeEditText.length() == 2 ) {
					numberEditText.requestFocus();
				}
			}
		} );

		// The activity theme must supply an action bar, because getSupportActionBar is used here
		// without a null check.
		getSupportActionBar().setCustomView( R.layout.actionbar_custom_view );
		getSupportActionBar().setDisplayShowCustomEnabled( true );
		getSupportActionBar().setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.main_dark_color ) ) );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		getSupportActionBar().setHomeButtonEnabled( true );
		TextView actionBarLogoTv = findViewById( R.id.actionBarLogo );
		actionBarLogoTv.setText( R.string.pair_manual_title );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 11 dp to pixels, and the cast truncates: at density 1.5 the value 16.5 becomes
		// 16 px, and at density 2.0 it is 22 px.
		params.leftMargin = (int)( 11.0f * scale );
		params.gravity = Gravity.LEFT;
		actionBarLogoTv.setGravity( Gravity.START );
		actionBarLogoTv.setLayoutParams( params );
	}

	@Override
	protected void onResume() {

		super.onResume();

		if ( !Utils.checkSecurity( this ) ) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposes any registration still in flight, so its callback cannot set results or show
		// toasts for a destroyed activity.
		compositeDisposable.clear();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		switch(item.getItemId()) {

			// The up arrow goes through onBackPressed, so it is logged the same way as the system
			// back key.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Records the action, stores the shard code, then starts registration. The result is delivered
	 * later, from the subscription callback.
	 */
	private void returnResult() {
		ProtectApplication.registerAction( Action.ENTER_CODE, getLocalClassName() );
		String shardCode = codeEditText.getText().toString();
		SharedPreferences settings = getSharedPreferences("com.talvalor.app", MODE_PRIVATE);
		if ( settings != null ) {
			SharedPreferences.Editor editor = settings.edit();
			if ( editor != null ) {

				// The first field is saved as "shardCode" before the request is made, so it stays
				// stored even if registration fails. apply writes to disk asynchronously.
				editor.putString("shardCode", shardCode);
				editor.apply();
			}
		}

		// Produces the same "two digits, hyphen, seven digits" shape that QRScanPresenter checks
		// for. Here only lengths are enforced, through the key listener.
		manualEntryString = codeEditText.getText().toString() + "-" + numberEditText.getText().toString();
		Disposable disposable = registrationManager.registerDevice(manualEntryString).subscribe(registrationResponse -> {

					// A response that reports failure shows its message and leaves the form open
					// for another try. A stream error at the end of the subscription is only
					// logged.
					if ( !registrationResponse.isSuccess() ) {
						Toast.makeText( getBaseContext(), registrationResponse.getMessage(), Toast.LENGTH_LONG ).show();
						Timber.d( "Response failure: %s", registrationResponse.getMessage() );
					} else {

						OTPDataManager dataManager = OTPDataManager.getInstance();
						// The seed returned by the server becomes the stored shared secret, and it
						// is saved together with the credential id before the result is sent back.
						dataManager.setSharedSecret( getApplicationContext(), registrationResponse.getSeed() );
						dataManager.setCredentialId( this, registrationResponse.getCredentialId() );
						Utils.setBooleanPreference( this, "newDeviceRegistered", true );
						prepareResult(manualEntryString);
					}
				},
				error -> Timber.e(error, "QR Exception"));
		compositeDisposable.add(disposable);
	}

	/**
	 * Returns the code under "resultCode" with result code 5 and closes the screen. QRScanActivity
	 * checks for that extra, not for the result code.
	 */
	private void prepareResult( String result ) {

		Intent intent = new Intent();
		intent.putExtra( "resultCode", result );
		setResult( 5, intent );
		finish();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		ProtectApplication.registerAction( Action.BACK_PRESSED_ON, getLocalClassName() );
	}
}

/*
 * Scans a registration code with the camera and reports the outcome to whoever started it. It is
 * the view half of a pair: decoded text goes to QRScanPresenter, which validates it, registers the
 * device and calls back the show methods here. The camera permission is requested through
 * RxPermissions, and the grant result turns the scanner on or off through the presenter. After a
 * successful registration the screen waits three seconds, then returns the code under
 * QR_SCAN_RESULT_FIELD with QR_SCAN_SUCCESS_RESULT_CODE. A code typed in ManualEntryActivity is
 * relayed back in the same form.
 */
package com.talvalor.ui.scan;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.talvalor.ProtectApplication;
import com.talvalor.data.analytics.Action;
import com.talvalor.data.manager.RegistrationManager;
import com.talvalor.newotp.R;
import com.talvalor.ui.HelpAuthActivity;
import com.talvalor.ui.base.BaseActivity;
import com.talvalor.ui.main.MainActivity;
import com.talvalor.ui.manualentry.ManualEntryActivity;
import com.talvalor.util.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import dagger.android.AndroidInjection;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Scans a registration QR code to register the device
 * The code can also be entered manually in ManualEntryActivity
 *
 */
public class QRScanActivity extends BaseActivity<QRScanContract.View, QRScanContract.Presenter> implements QRScanContract.View {

    /**
     * The extra key under which the caller receives the registration code, both for a scanned code
     * and for one relayed from manual entry.
     */
    public static final String QR_SCAN_RESULT_FIELD = "scanres";

    public static final int QR_SCAN_SUCCESS_RESULT_CODE = 1;
	@BindView(R.id.scanner_border) public ImageView borderView;
	@BindView(R.id.accept_sign) public ImageView acceptSign;
	@BindView(R.id.barcode_scanner) public DecoratedBarcodeView barcodeView;

	@Inject public RegistrationManager registrationManager;
	/**
	 * Returned by initPresenter, and called directly by the click handlers and the barcode
	 * callback.
	 */
	@Inject public QRScanPresenter presenter;

	/**
	 * Ensures the decoder setup runs only once. Later showScanner calls only pause or resume the
	 * camera.
	 */
	private boolean scannerInitialized = false;
	/**
	 * Created in onCreate, so requestPermissions must not run before onCreate has finished.
	 */
	private RxPermissions rxPermissions;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Injection runs before super.onCreate, so the presenter field is already set when any
		// base-class code calls initPresenter.
		AndroidInjection.inject(this);
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_qr );
		// Must follow setContentView, because the binding looks the views up in the inflated
		// layout.
		ButterKnife.bind(this);

		rxPermissions = new RxPermissions(this);
	}

    /**
     * With continuous decoding this fires for every decoded barcode until the camera is paused.
     * showQrFound pauses it on the first hit, so only one code is processed at a time.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult( BarcodeResult result ) {

			ProtectApplication.registerAction( Action.SCAN_BARCODE, getLocalClassName() );
			presenter.processQrCode(result.getText());
        }

        @Override
        public void possibleResultPoints( List<ResultPoint> resultPoints ) {
        }
    };

    @Override
    protected void onResume() {

        super.onResume();

        Utils.checkSecurity( this );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key. The activity's own handling runs
        // only when the scanner does not consume the key.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// Only the manual entry launch (MANUAL_ENTRY_REQUEST_CODE) with a "resultCode" extra is
		// handled. Its string is passed on under QR_SCAN_RESULT_FIELD with QR_SCAN_SUCCESS_RESULT_CODE, so the
		// caller gets the same result as for a scanned code. Backing out of manual entry brings no
		// data and leaves the scanner open.
		if ( requestCode == MainActivity.MANUAL_ENTRY_REQUEST_CODE && data != null && data.hasExtra("resultCode") ) {
			ProtectApplication.registerAction( Action.ACTIVITY_CLOSE, getLocalClassName() );
			Intent intent = new Intent();
			intent.putExtra(QR_SCAN_RESULT_FIELD, data.getStringExtra("resultCode"));
			setResult(QR_SCAN_SUCCESS_RESULT_CODE, intent);
			finish();
		}
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        ProtectApplication.registerAction( Action.BACK_PRESSED_ON, getLocalClassName() );
    }

	@Override
	protected @NotNull QRScanContract.Presenter initPresenter() {
		return presenter;
	}

	@Override
	public void showQrFound() {
		// Marks the frame as accepted and pauses the camera while the presenter validates the
		// code. The error paths resume the camera.
		borderView.setImageResource( R.drawable.border_acceped );
		acceptSign.setVisibility( View.VISIBLE );
		barcodeView.pause();
	}


	/**
	 * The first call configures decoding even when show is false, for example after a denied
	 * permission, but the camera stays paused in that case.
	 */
	@Override
	public void showScanner(boolean show) {
		if (!scannerInitialized) {
			Collection<BarcodeFormat> formats = Arrays.asList(
					BarcodeFormat.QR_CODE,
					BarcodeFormat.CODE_39
			);

			// Restricts decoding to QR and Code 39, with no extra hints or character set.
			barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats, null, null, false));
			barcodeView.setStatusText("");
			barcodeView.decodeContinuous( barcodeCallback );
			scannerInitialized = true;
		}

		if (show) {
			barcodeView.resume();
		} else {
			barcodeView.pause();
		}
	}

	@Override
	public void showHelp() {
        ProtectApplication.registerAction( Action.CLICK, "Scan Help" );
        Intent intent = new Intent( getApplicationContext(), HelpAuthActivity.class);
        intent.putExtra(HelpAuthActivity.HELP_ACTIVITY_TYPE_FIELD, HelpAuthActivity.HELP_ACTIVITY_TYPE_QR);
        ProtectApplication.registerAction( Action.OPEN_NEW_WINDOW, HelpAuthActivity.class.getSimpleName() );
        startActivity( intent );
	}

	@Override
	public void showManualEntry() {
        ProtectApplication.registerAction( Action.CLICK, "Manual Entry" );
        Intent intent = new Intent( getApplicationContext(), ManualEntryActivity.class);
        ProtectApplication.registerAction( Action.OPEN_NEW_WINDOW, ManualEntryActivity.class.getSimpleName() );
        // The request code is the one onActivityResult matches to pick up the manually entered
        // code.
        startActivityForResult(intent, MainActivity.MANUAL_ENTRY_REQUEST_CODE);
	}

	@Override
	public void showDeviceRegistered(String code) {

		Toast.makeText( this, "Device registered", Toast.LENGTH_SHORT ).show();

		// The three-second delay runs on the main thread, so the toast and the accepted frame stay
		// visible before the result is set and the screen closes.
		Completable completable =  Completable
				.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread());
		completable.subscribe(() -> {
			Intent intent = new Intent();
			intent.putExtra(QR_SCAN_RESULT_FIELD, code);
			setResult(QR_SCAN_SUCCESS_RESULT_CODE, intent);
			finish();
		});
	}

	@Override
	public void showDeviceRegistrationError() {
		Toast.makeText( this, "Device Registration Failed. Please try again.", Toast.LENGTH_SHORT ).show();
		// Restarts the camera, which showQrFound had paused, so the user can scan again.
		barcodeView.resume();
	}

	@Override
	public void showQrError() {
		Toast.makeText( getApplicationContext(), "Wrong registration code", Toast.LENGTH_LONG ).show();
		barcodeView.resume();
	}

	@Override
	public void requestPermissions() {
		// Each grant result goes to the presenter, which turns it into showScanner(granted).
		rxPermissions.request(Manifest.permission.CAMERA)
				.subscribe(granted -> presenter.handlePermissionGranted(granted));
	}

	/**
	 * Clicks are routed through the presenter, which calls back showHelp or showManualEntry only
	 * while a view is attached.
	 */
	@OnClick(R.id.find_barcode)
    public void onHelpClicked() {
		presenter.onHelpClicked();
	}

	@OnClick(R.id.manual_entry_button)
	public void onManualEntryClicked() {
		presenter.onManualEntryClicked();
	}
}

/*
 * Scans a QR code with the camera, registers the device with the scanned code, and hands the
 * outcome back to the calling screen. onCreate sizes a square scan frame from the screen width and
 * fits the border and accept images to it. It then arms a single decode, whose callback pauses
 * scanning and calls Registration.registerDevice. On success, returnResult finishes the screen
 * after a delay; on error, scanning resumes and a new single decode is armed. A manual-entry
 * screen is the other route: its result returns through onActivityResult and is forwarded under
 * the same extra. Scanning resumes in onResume only when Utils.checkSecurity passes, and it pauses
 * in onPause.
 */
package com.talvalor.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.talvalor.util.Utils;
import com.talvalor.data.analytics.Action;
import com.talvalor.ProtectApplication;
import com.talvalor.newotp.R;
import com.talvalor.registration.Registration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QRScanActivity extends PermissionActivity implements DecoratedBarcodeView.TorchListener {

    /**
     * Extra key under which the registration result string goes back to the caller;
     * WelcomeActivity checks only that this extra is present.
     */
    public final static String QR_SCAN_RESULT_FIELD = "scanres";

    /**
     * Passed to setResult on both success paths. Its value of 1 equals Activity.RESULT_FIRST_USER,
     * not RESULT_OK, so a caller that tests the result code must compare against this constant.
     */
    public final static int QR_SCAN_SUCCESS_RESULT_CODE = 1;

    private static final String TAG = "QRScanActivity";

    private DecoratedBarcodeView barcodeScannerView;

    private ImageView borderView, acceptSign;

    private TextView manualEntryTextView, qrHelpTextView;

    private Registration registration;

    /**
     * decodeSingle delivers one result and then stops decoding, so every path that wants another
     * scan must arm it again with this same callback, as onError does.
     */
    private BarcodeCallback myCallBack = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            ProtectApplication.registerAction(Action.SCAN_BARCODE, QRScanActivity.this.getLocalClassName());
            // Shows the accepted border and check mark, and pauses the preview so no further
            // frames are decoded while the network registration is running.
            borderView.setImageResource(R.drawable.border_acceped);
            acceptSign.setVisibility(View.VISIBLE);
            barcodeScannerView.pause();
            final String code = result.getText();
            // The code is saved before registration is attempted, so the save happens whether
            // registerDevice later succeeds or fails.
            registration.saveShardCode(code);
            registration.registerDevice(code, new Registration.RegistrationCallback() {
                @Override
                public void onSuccess(String resultCode) {
                    returnResult(resultCode);
                }

                @Override
                public void onError(Exception ex) {
                    Toast.makeText(QRScanActivity.this, "Device Registration Failed. Please try again.", Toast.LENGTH_SHORT).show();
                    acceptSign.setVisibility(View.INVISIBLE);
                    barcodeScannerView.resume();
                    barcodeScannerView.getBarcodeView().decodeSingle(myCallBack);
                }
            });
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Every camera state callback is empty; the listener is registered in onCreate but reacts to
     * nothing.
     */
    private final CameraPreview.StateListener stateListener = new CameraPreview.StateListener() {
        public void previewSized() {
        }

        public void previewStarted() {
        }

        public void previewStopped() {
        }

        public void cameraError(Exception error) {
        }

        public void cameraClosed() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        registration = new Registration(this);

        borderView = findViewById(R.id.scaner_border);
        acceptSign = findViewById(R.id.accept_sign);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);

        manualEntryTextView = findViewById(R.id.qr_manual_entry);
        qrHelpTextView = findViewById(R.id.qr_where_code);
        final TextView barcodeHelpTextView = findViewById(R.id.find_barcode);
        barcodeHelpTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProtectApplication.registerAction(Action.CLICK, barcodeHelpTextView.getText());
                Intent intent = new Intent(getApplicationContext(), HelpAuthActivity.class);
                intent.putExtra(HelpAuthActivity.HELP_ACTIVITY_TYPE_FIELD, HelpAuthActivity.HELP_ACTIVITY_TYPE_QR);
                ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, HelpAuthActivity.class.getSimpleName());
                startActivity(intent);
            }
        });

        final Button manualEntryButton = findViewById(R.id.manual_entry_button);
        manualEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtectApplication.registerAction(Action.CLICK, manualEntryButton.getText());
                Intent intent = new Intent(getApplicationContext(), ManualEntryActivity.class);
                ProtectApplication.registerAction(Action.OPEN_NEW_WINDOW, ManualEntryActivity.class.getSimpleName());
                startActivityForResult(intent, MainActivity.MANUAL_ENTRY_REQUEST_CODE);
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The scan frame is a square 70% of the screen width in pixels; for example, a 1080 px
        // wide screen gives int(756.0) = 756 px.
        int frameSize = (int) (0.7 * outMetrics.widthPixels);

        Size frame = new Size(frameSize, frameSize);

        BarcodeView mBarcodeView = findViewById(R.id.zxing_barcode_surface);

        // Limits decoding to the centred square, so only codes inside the drawn border are read.
        mBarcodeView.setFramingRectSize(frame);

        // The border image has the same size and centring as the framing rect, so it outlines
        // exactly the decoded area.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(frameSize, frameSize);
        lps.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        borderView.setLayoutParams(lps);

        // The check mark is 75% of the frame; with a 756 px frame that is int(567.0) = 567 px,
        // centred inside the border.
        FrameLayout.LayoutParams acceptLps = new FrameLayout.LayoutParams((int) (frameSize * 0.75), (int) (frameSize * 0.75));
        acceptLps.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        acceptSign.setLayoutParams(acceptLps);

        getSupportActionBar().setCustomView(R.layout.actionbar_custom_view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_dark_color)));
        TextView title = findViewById(R.id.actionBarLogo);
        title.setText(R.string.pair_qr_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.LEFT;

        Resources r = this.getResources();
        // Converts 15 dp to pixels for the title's left margin; at density 2.0 this is 30 px.
        float px = 15 * r.getDisplayMetrics().density;

        layoutParams.leftMargin = (int) px;
        title.setGravity(Gravity.START);
        title.setLayoutParams(layoutParams);

        barcodeScannerView.getBarcodeView().addStateListener(stateListener);

        // Applies any scanner settings carried by the intent before decoding starts on the
        // following line.
        initializeFromIntent(getIntent());

        // Arms the first single decode only after the frame size is set, so decoding uses the 70%
        // square.
        mBarcodeView.decodeSingle(myCallBack);
    }

    public void initializeFromIntent(Intent intent) {
        Window window = getWindow();
        // Keeps the screen on while this window is showing, so the display does not sleep while
        // the user aims the camera.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // if the intent was started with a specific scan action, start listening for that instead
        if (intent != null && Intents.Scan.ACTION.equals(intent.getAction())) {
            barcodeScannerView.initializeFromIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the security check fails, the preview stays paused after onResume, and the scanner
        // resumes only on a later onResume that passes.
        if (Utils.checkSecurity(this)) {
            barcodeScannerView.resume();
        }
    }

    @Override
    public void requestPermissions(List<String> permissions) {
        permissions.add(Manifest.permission.CAMERA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing on every onPause releases the preview; onResume restarts it only when the
        // security check passes.
        barcodeScannerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; only when it returns false does the default
        // activity handling run.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Torch state changes are received but ignored.
     */
    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    /**
     * Sets the result intent containing the scan data string
     * with QR_SCAN_SUCCESS_RESULT_CODE.
     *
     * @param resString - string with result of scanning/entering code
     */
    private void prepareResult(String resString) {
        Intent resIntent = new Intent();
        resIntent.putExtra(QR_SCAN_RESULT_FIELD, resString);
        setResult(QR_SCAN_SUCCESS_RESULT_CODE, resIntent);
    }

    /**
     * Shows a toast, then after 3 s sets the result and finishes. The timer has a 3 s period, but
     * run() cancels the timer first, so it fires only once, on the Timer's own thread, which then
     * ends.
     */
    private void returnResult(final String resultCode) {
        Toast.makeText(this, "Device registered", Toast.LENGTH_SHORT).show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                prepareResult(resultCode);
                finish();
            }
        }, 3000, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MANUAL_ENTRY_REQUEST_CODE is the manual-entry screen started in onCreate. Its
        // "resultCode" extra is passed back under QR_SCAN_RESULT_FIELD. The result code is not
        // read, and without the extra this screen stays open.
        switch (requestCode) {
            case MainActivity.MANUAL_ENTRY_REQUEST_CODE:
                if (data != null && data.hasExtra("resultCode")) {
                    prepareResult(data.getStringExtra("resultCode"));
                    ProtectApplication.registerAction(Action.ACTIVITY_CLOSE, this.getLocalClassName());
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the screen with no result intent, so the caller receives
        // null data; the back action is logged afterwards.
        super.onBackPressed();
        ProtectApplication.registerAction(Action.BACK_PRESSED_ON, QRScanActivity.this.getLocalClassName());
    }
}

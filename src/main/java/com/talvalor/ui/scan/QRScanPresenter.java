/*
 * Validates scanned text and registers the device with it, driving the scan view through
 * null-checked calls, since the view may be detached. An otpauth TOTP URI is unpacked: its secret
 * becomes the code, its issuer must match a fixed name, and its label must split into a subdomain
 * and a user name. The code, whether unpacked or raw, must be exactly two digits, a hyphen and
 * seven digits, otherwise the view shows a QR error. A valid code is saved as the shard code and
 * sent to RegistrationManager, which reports success with showDeviceRegistered and errors with
 * showDeviceRegistrationError. Lifecycle hooks request the permission on resume and stop the
 * scanner on pause.
 */
package com.talvalor.ui.scan;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.net.Uri;

import com.talvalor.data.manager.OTPDataManager;
import com.talvalor.data.manager.RegistrationManager;
import com.talvalor.ui.base.BasePresenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class QRScanPresenter extends BasePresenter<QRScanContract.View> implements QRScanContract.Presenter {

    private RegistrationManager registrationManager;
    /**
     * Holds the registration subscriptions. onPresenterDestroy clears them.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;

    public QRScanPresenter(RegistrationManager registrationManager) {
        this.registrationManager = registrationManager;
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void processQrCode(String code) {
        // The scanner is paused before any validation, so it also stays paused for a rejected code
        // until showQrError resumes it.
        if (getView() != null) {
            getView().showQrFound();
            getView().showScanner(false);
        }

        String[] creds = null;
        if (code.startsWith("otpauth://totp")) {

            final Uri uri = Uri.parse(code);

            code = uri.getQueryParameter("secret");
            final String issuer = uri.getQueryParameter("issuer");
            String upn = uri.getLastPathSegment();

            if (upn != null) {
                creds = upn.split(":");
            }

            // Rejects a URI with no secret, no colon in its label, or an issuer that differs from
            // the expected name, ignoring case.
            if (code == null || creds == null || creds.length < 2 || issuer == null || !issuer.equalsIgnoreCase("OneLogin")) {
                Timber.e(new Exception("QR code format incorrect"));
                if (getView() != null) {
                    getView().showQrError();
                }
                return;
            }
        }

        // matches() requires the whole string to fit. "12-3456789" passes, while "12-34567890" and
        // " 12-3456789" fail.
        Pattern p = Pattern.compile("[0-9]{2}-[0-9]{7}");
        Matcher m = p.matcher(code);
        if (!m.matches()) {
            Timber.e(new Exception("QR code format incorrect"));
            if (getView() != null) {
                getView().showQrError();
            }
        } else {
            // An otpauth code's subdomain and user name are stored only once its secret passes.
            if (creds != null) {
                OTPDataManager.getInstance().setSubdomain(creds[0]);
                OTPDataManager.getInstance().setUserName(creds[1]);
            }
            registerDevice(code);
        }
    }

    /**
     * The shard code is saved before the request is made, so it stays stored even if registration
     * fails.
     */
    private void registerDevice(String code) {
        if (code != null && !code.isEmpty()) {

            registrationManager.saveShardCode(code);
            // Any emitted response counts as success, and the validated code, not the response, is
            // handed to the view. Only the error path reports a failure.
            Disposable disposable = registrationManager.registerDevice(code).subscribe(registrationResponse -> {

                        if (getView() != null) {
                            getView().showDeviceRegistered(code);
                        }
                    },
                    error -> {
                        Timber.e(error, "Unable to perform device registration");

                        if (getView() != null) {
                            getView().showDeviceRegistrationError();
                        }
                    });

                compositeDisposable.add(disposable);
        }
    }

    @Override
    public void onHelpClicked() {
        if (getView() != null) {
            getView().showHelp();
        }
    }

    @Override
    public void onManualEntryClicked() {
        if (getView() != null) {
            getView().showManualEntry();
        }
    }

    @Override
    public void handlePermissionGranted(boolean granted) {
        if (getView() != null) {
            getView().showScanner(granted);
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void initialize() {
        if (getView() != null) {
            getView().requestPermissions();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (getView() != null) {
            getView().showScanner(false);
        }
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        Timber.d("Presenter destroyed");
        // The view is detached before the subscriptions are cleared, so any callback that still
        // runs sees getView return null.
        detachView();
        compositeDisposable.clear();
    }
}

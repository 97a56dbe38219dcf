/*
 * Declares the calls between the scan screen and its presenter: the presenter tells the view what
 * to show, and the view reports user and scanner events back to it.
 */
package com.talvalor.ui.scan;

import com.talvalor.ui.base.BaseContract;

public interface QRScanContract {

    interface View extends BaseContract.View {

        void showQrFound();
        void showScanner(boolean show);
        void showHelp();
        void showManualEntry();
        /**
         * Receives the validated registration code that the screen returns to its caller.
         */
        void showDeviceRegistered(String code);
        void showDeviceRegistrationError();
        void showQrError();
        void requestPermissions();
    }

    interface Presenter extends BaseContract.Presenter<View> {
        /**
         * Starts the permission request, which leads to the scanner being shown.
         */
        void initialize();

        void processQrCode(String code);
        void handlePermissionGranted(boolean granted);
        void onHelpClicked();
        void onManualEntryClicked();
    }
}

package com.talvalor.data.analytics;

import java.util.Locale;

/**
 * The user actions logged to analytics.
 */
public enum Action {
    CLICK,
    OPEN_NEW_WINDOW,
    BACK_PRESSED_ON,
    ACTIVITY_CLOSE,
    CHANGE,
    ENTER_CODE,
    SCAN_BARCODE;

    /**
     * The analytics event name, e.g. "open_new_window".
     */
    public String getName() {
        return name().toLowerCase(Locale.US);
    }
}

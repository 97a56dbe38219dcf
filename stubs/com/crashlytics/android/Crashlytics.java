// Stand-in for Crashlytics: keeps the custom keys and logs each exception with them. Not the real library.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class Crashlytics {
    private static final Map<String, String> keys = new TreeMap<>();

    public static synchronized void setInt(String key, int value) {
        keys.put(key, String.valueOf(value));
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal " + keys, throwable);
    }
}

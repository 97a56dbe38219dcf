// Stand-in for Firebase Crash Reporting: writes the given log lines and reports to android.util.Log. Not the real library.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static boolean enabled;

    public static void setCrashCollectionEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    /** Logs the report while collection is enabled. */
    public static void report(Throwable throwable) {
        if (enabled) {
            Log.e("FirebaseCrash", "report", throwable);
        }
    }
}

// Stand-in for the Airbrake notifier: logs the exception it is given. Not the real library.
package com.loopj.android.airbrake;

import android.util.Log;

public final class AirbrakeNotifier {
    public static void notify(Exception e) {
        Log.e("AirbrakeNotifier", "notify", e);
    }
}

/*
 * Sets up process-wide services when the app starts and supplies the object graph that
 * DaggerApplication injects into the app and its activities. onCreate runs the superclass first,
 * then stores the analytics instance used by the static registerAction methods. It next installs a
 * Timber tree that forwards warnings and errors to crash reporting, and on Android O or later it
 * registers the notification channel. A static flag records whether the main activity is active.
 */
package com.talvalor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.talvalor.data.analytics.Action;
import com.talvalor.newotp.R;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import timber.log.Timber;

public class ProtectApplication extends DaggerApplication {

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static boolean mainActivityIsActive = false;

    public static final String NOTIFICATION_CHANNEL_ID = "onelogin-protect-notification";

    @Override
    public void onCreate() {
        // DaggerApplication's onCreate performs injection through applicationInjector, so this
        // call must stay before the code below.
        super.onCreate();

        // registerAction reads this static field, so both overloads require onCreate to have run
        // first.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Timber.plant(new CrashReportingTree());

        FirebaseCrash.setCrashCollectionEnabled(true);

        // Notification channels exist from Android O onward; registering the same ID again on
        // later starts does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            getString(R.string.notification_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return DaggerProtectComponent.builder().application(this).build();
    }


    public static boolean isMainActivityIsActive() {
        return mainActivityIsActive;
    }

    public static void setMainActivityIsActive(boolean mainActivityIsActive) {
        ProtectApplication.mainActivityIsActive = mainActivityIsActive;
    }

    public static void registerAction(Action action, CharSequence category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category.toString());
        mFirebaseAnalytics.logEvent(action.getName(), bundle);
    }

    /**
     * putLong takes a primitive long, so value is unboxed here and a null value throws.
     */
    public static void registerAction(Action action, CharSequence category, Long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category.toString());
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(action.getName(), bundle);
    }

    private class CrashReportingTree extends Timber.Tree {
        private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
        private static final String CRASHLYTICS_KEY_TAG = "tag";
        private static final String CRASHLYTICS_KEY_MESSAGE = "message";

        @Override
        protected void log(int priority, String tag, @NonNull String message, Throwable t) {
            // Drops VERBOSE, DEBUG and INFO, so only higher priorities such as WARN, ERROR and
            // ASSERT reach Crashlytics and FirebaseCrash.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return;
            }

            // Example: Timber.w("timeout") passes no throwable, so an Exception with message
            // "timeout" is created and reported, with the priority, tag and message attached as
            // keys.
            Throwable throwable = t != null ? t : new Exception(message);
            Crashlytics.setInt(CRASHLYTICS_KEY_PRIORITY, priority);
            Crashlytics.setString(CRASHLYTICS_KEY_TAG, tag);
            Crashlytics.setString(CRASHLYTICS_KEY_MESSAGE, message);
            Crashlytics.logException(throwable);

            FirebaseCrash.logcat(priority,tag,message);
            FirebaseCrash.report(throwable);
        }
    }

}

package com.melvarix.fallame.fallameandroid.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports caught exceptions that the app goes on from to Crashlytics as non-fatal.
 */
public final class ExceptionLogger {

    private static final String TAG = "ExceptionLogger";

    private ExceptionLogger() {
    }

    public static void logException(Throwable throwable) {
        // Also logged locally, so it shows in logcat whatever Crashlytics does.
        Log.e(TAG, "Handled exception", throwable);
        // getInstance() needs the default FirebaseApp to be started already.
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}

/*
 * Stand-in for Crashlytics (crash reporting, not to be had here): what the app reports goes to
 * the console.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    private Crashlytics() {
    }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    /**
     * Only logged here, whereas Crashlytics itself also records the exception as a non-fatal
     * report.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception", throwable);
    }
}

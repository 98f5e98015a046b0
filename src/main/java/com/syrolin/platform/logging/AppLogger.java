package com.syrolin.platform.logging;

import android.util.Log;

/**
 * The platform's log: the service-discovery and player classes write their debug, info and error lines and
 * the exceptions they catch here.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logException(Throwable e) {
        Log.e("Platform", String.valueOf(e.getMessage()), e);
    }
}

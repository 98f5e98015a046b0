/*
 * Logs through android.util.Log at debug, info, warning and error levels, each method passing the
 * tag through unchanged and turning the message into a string with String.valueOf.
 */
package com.lorvinor.olamoneyrest.utils;

import android.util.Log;

/**
 * The wallet's logger: thin wrappers over android.util.Log by level. A null message is logged as
 * "null".
 */
public final class OlaLog {

    /**
     * Only static methods; no instances are made.
     */
    private OlaLog() {
    }

    /**
     * Writes the same debug entry as logDebugWithThrowable, with the throwable's stack trace after
     * the message.
     */
    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Writes at info level, like logInfo.
     */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logDebugWithThrowable(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logInfoWithThrowable(String tag, String message, Throwable throwable) {
        Log.i(tag, String.valueOf(message), throwable);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}

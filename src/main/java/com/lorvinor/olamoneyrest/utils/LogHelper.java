/*
 * Forwards each call to the OlaLog method of its level. The throwable overload folds the stack
 * trace into the message text, because it logs through the text-only OlaLog.logError.
 */
package com.lorvinor.olamoneyrest.utils;

import android.util.Log;

/**
 * Logging of the KYC screens, through OlaLog.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void debug(String tag, String message) {
        OlaLog.logDebug(tag, message);
    }

    public static void warn(String tag, String message) {
        OlaLog.logWarning(tag, message);
    }

    public static void error(String tag, String message) {
        OlaLog.logError(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        // The trace is put on its own line after the message; Log.getStackTraceString gives "" for
        // a null throwable, which leaves just the message and a newline.
        OlaLog.logError(tag, message + '\n' + Log.getStackTraceString(throwable));
    }
}

package com.lorvinor.olamoneyrest.utils;

/**
 * Logging of the biller screens, through OlaLog.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void debug(String tag, String message) {
        OlaLog.logDebug(tag, message);
    }

    public static void error(String tag, String message) {
        OlaLog.logError(tag, message);
    }
}

/*
 * Maps each call onto an OlaLog method. Both error overloads and logError go to
 * OlaLog.logDebugWithThrowable rather than OlaLog.logError, so errors logged here take the same
 * path as debug output that carries a throwable.
 */
package com.lorvinor.olamoneyrest.utils;

/**
 * Older logging entry points of the wallet; they log through OlaLog.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        OlaLog.logDebug(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        OlaLog.logDebugWithThrowable(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        // Passes a null throwable, so this logs the same way as error(tag, message, null).
        OlaLog.logDebugWithThrowable(tag, message, null);
    }

    public static void log(String tag, String message) {
        OlaLog.log(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        OlaLog.logDebugWithThrowable(tag, message, throwable);
    }
}

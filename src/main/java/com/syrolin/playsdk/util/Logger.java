/*
 * Static wrappers over android.util.Log, each taking the caller's tag except logException, plus
 * two helpers that show a short Toast.
 */
package com.syrolin.playsdk.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        // Passes the message as given, whereas the other log methods turn a null message into the
        // text null.
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void exception(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }

    /**
     * Short names that forward to the longer methods.
     */
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message, Throwable e) {
        Log.d(tag, String.valueOf(message), e);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    /**
     * The tag is always PlaySdk, and the message is the throwable's own, or the text null when it
     * has none.
     */
    public static void logException(Throwable e) {
        Log.e("PlaySdk", String.valueOf(e.getMessage()), e);
    }

    public static void showMessage(Context context, String message) {
        // A null context shows nothing instead of failing.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}

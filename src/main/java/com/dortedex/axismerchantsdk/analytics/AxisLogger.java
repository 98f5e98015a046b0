package com.dortedex.axismerchantsdk.analytics;

import android.util.Log;

/** The UPI SDK's log: errors and caught exceptions, under the caller's tag. */
public class AxisLogger {

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}

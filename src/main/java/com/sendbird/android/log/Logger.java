package com.sendbird.android.log;

import android.util.Log;

/**
 * Debug log of the chat library.
 */
public final class Logger {

    private static final String TAG = "SendBird";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}

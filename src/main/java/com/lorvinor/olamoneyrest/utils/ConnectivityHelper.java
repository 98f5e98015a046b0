/*
 * Passes the network check straight to Utils.isNetworkAvailable and adds nothing of its own.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;

/**
 * Network state checks.
 */
public final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return Utils.isNetworkAvailable(context);
    }
}

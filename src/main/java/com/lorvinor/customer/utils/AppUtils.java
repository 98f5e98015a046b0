package com.lorvinor.customer.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** App-wide settings read from the default preferences. */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Whether the map shows its traffic layer; off until the setting is stored.
     */
    public static boolean isTrafficLayerEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("traffic_layer_enabled", false);
    }
}

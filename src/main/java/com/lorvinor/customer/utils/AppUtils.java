package com.lorvinor.customer.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorvinor.customer.app.OlaApp;

import yoda.nogps.FlowType;
import yoda.nogps.NoGpsPreferences;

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

    public static boolean isLocationEnabled(Context context) {
        return StringUtils.isLocationEnabled(context);
    }

    public static int getLocationMode(Context context) {
        return StringUtils.getLocationMode(context);
    }

    /** No-GPS mode is on when system location is off and a no-GPS flow other than DEFAULT is set. */
    public static boolean isNoGpsMode(Context context) {
        return !isLocationEnabled(context) && NoGpsPreferences.INSTANCE.getNoGpsMode() != FlowType.DEFAULT;
    }

    /** Whether a location permission request was made; false until the flag is stored. */
    public static boolean isLocationPermissionRequested() {
        return PreferenceManager.getDefaultSharedPreferences(OlaApp.appContext).getBoolean("location_permission_requested", false);
    }

    /** Whether a location settings failure may fall back to the last known location; off until stored. */
    public static boolean isLocationFallbackEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(OlaApp.appContext).getBoolean("location_fallback_enabled", false);
    }

    public static String orDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }
}

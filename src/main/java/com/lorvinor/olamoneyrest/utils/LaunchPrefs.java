package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * What is kept of the launch of the app.
 */
public class LaunchPrefs {

    public static final String KEY_LAUNCH_HANDLED = "launch_handled";

    private final SharedPreferences preferences;

    public LaunchPrefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The link the app was launched with has been handled. */
    public boolean isLaunchHandled() {
        return preferences.getBoolean(KEY_LAUNCH_HANDLED, false);
    }
}

/*
 * Reads integers from the app's default shared preferences, giving 0 when a key is absent.
 */
package com.lorvinor.customer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsReader {
    private SharedPreferences preferences;

    public SharedPrefsReader(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A stored 0 and a missing key both return 0.
     */
    public int readInt(String key) {
        return preferences.getInt(key, 0);
    }
}

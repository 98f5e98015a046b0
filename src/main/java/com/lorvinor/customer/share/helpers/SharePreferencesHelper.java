package com.lorvinor.customer.share.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the share screens keep across their restarts, such as the driver's waiting countdown;
 * a value never saved reads as -1.
 */
public class SharePreferencesHelper {

    private final SharedPreferences preferences;

    private SharePreferencesHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
    }

    public static SharePreferencesHelper getInstance(Context context) {
        return new SharePreferencesHelper(context);
    }

    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public long getLong(String key) {
        return preferences.getLong(key, -1L);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}

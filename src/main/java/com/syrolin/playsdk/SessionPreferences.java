package com.syrolin.playsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the current listening session (its type: music, videos or FM), kept on the device.
 */
public class SessionPreferences {

    private final SharedPreferences prefs;

    SessionPreferences(Context context) {
        prefs = context == null ? null : context.getSharedPreferences("play_session", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}

/*
 * Opens a private preferences file, caches its stored response hash at construction, and can wipe
 * every key in that file.
 */
package com.lorvinor.communicationhub.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HubPreferenceStore {

    private final SharedPreferences preferences;
    private String responseHash;
    public HubPreferenceStore(Context context) {
        preferences = context.getSharedPreferences("Hub Preference", Context.MODE_PRIVATE);
        responseHash = preferences.getString("hub response hash", "");
    }

    public void clearPreferences() {
        // Clears synchronously through commit; the cached responseHash field keeps its old value.
        preferences.edit().clear().commit();
    }
}

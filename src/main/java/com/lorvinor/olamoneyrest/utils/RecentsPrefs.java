/*
 * Stores recent-activity data in the private "recentpref" preferences: a recents string, one
 * boolean flag per RecentsEnum type, and an image path. The recents string is written encrypted
 * under "recents_new" and read back by getRecentsNew, which decrypts it; getRecents reads the
 * separate "recents" key instead. Every method treats a null prefs as empty, doing nothing or
 * returning "".
 */
package com.lorvinor.olamoneyrest.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorvinor.olamoneyrest.models.RecentsEnum;

import org.apache.commons.codec.binary.Base64;

public class RecentsPrefs {
    private SharedPreferences prefs;

    RecentsPrefs(final Context context) {
        prefs = context.getSharedPreferences("recentpref", Context.MODE_PRIVATE);
    }

    @SuppressLint("ApplySharedPref")
    void clear() {
        if (prefs != null) {
            // commit writes synchronously, so the preferences are already cleared on disk when
            // this returns.
            prefs.edit().clear().commit();
        }

    }

    String getRecents() {
        if (prefs != null) {
            return prefs.getString("recents", "");
        } else {
            return "";
        }

    }

    boolean isRecentFlagSet(RecentsEnum type) {
        // Each enum constant's toString is its own key, and a missing key reads as false.
        return prefs != null && prefs.getBoolean(type.toString(), false);
    }

    String getRecentsNew() {
        if (prefs != null) {
            String recentsString = prefs.getString("recents_new", "");
            if (recentsString != null && !recentsString.isEmpty()) {
                try {
                    // Only text that passes the Base64 check is decrypted; other stored text is
                    // returned unchanged, and any exception during decryption gives "".
                    if (Base64.isArrayByteBase64(recentsString.getBytes())) {
                        recentsString = EncryptionScheme.decrypt(recentsString);

                    }
                    return recentsString;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }

    }

    String getRecentsImagePath() {
        if (prefs != null) {
            return prefs.getString("recents_image_path", "");
        } else {
            return "";
        }

    }

    void setRecentFlag(RecentsEnum type, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(type.toString(), value).apply();
        }

    }

    void setRecents(String value) {
        // A null value is skipped entirely, so the stored recents are never overwritten with null.
        if (prefs != null && value != null) {
            // For Encryption
            final EncryptionScheme scheme = new EncryptionScheme();
            value = EncryptionScheme.encrypt(value);
            prefs.edit().putString("recents_new", value).apply();
        }

    }

    void setRecentsImagePath(String value) {
        if (prefs != null) {
            prefs.edit().putString("recents_image_path", value).apply();
        }

    }
}

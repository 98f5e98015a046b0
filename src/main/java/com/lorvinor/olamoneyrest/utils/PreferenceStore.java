/*
 * Typed getters and setters over the private "olamoney_pref" SharedPreferences file, covering the
 * session id, refresh token, access-token timing values, user ids and a background flag. The
 * session id and refresh token are kept encrypted with EncryptionScheme under keys ending in
 * "_new". Reading those keys moves a value still found under the older plain key: the old key is
 * removed and the value is re-saved through the encrypting saver, so the first read after the old
 * key was written does the move. The user id has a similar move from "encryptedUserId" to
 * "userId". Every setter writes with apply; only clearAll uses commit.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

class PreferenceStore {

    private SharedPreferences prefs;

    PreferenceStore(Context context) {
        // Every accessor in this class reads and writes this one file, opened in private mode.
        prefs = context.getSharedPreferences("olamoney_pref", Context.MODE_PRIVATE);
    }

    void clearAll() {
        // commit writes synchronously, so the cleared file is on disk before this returns, unlike
        // the setters, which use apply.
        prefs.edit().clear().commit();
    }

    /**
     * With unencrypted true, only the legacy plain key is read and nothing is moved. Once a call
     * with false has moved the value, that key is gone and this mode returns null.
     */
    String getSessionId(boolean unencrypted) {
        String sessionId;
        if (!unencrypted) {
            sessionId = prefs.getString("auth_session_id_new", null);
            if (sessionId != null) {
                // An empty stored string is returned as is and never passed to decrypt, which
                // matches saveSessionId storing empty strings without encrypting them.
                if (!sessionId.isEmpty()) {
                    sessionId = EncryptionScheme.decrypt(sessionId);
                }
            } else {
                // Copy the sessionId from the older non-encrypted tag
                // to the new encrypted tag and remove the older tag's entry
                sessionId = prefs.getString("auth_session_id", null);
                if (sessionId != null) {
                    prefs.edit().remove("auth_session_id").apply();
                    // Encrypts the legacy value and stores it under the new key. The plain value
                    // is still returned here, and later calls take the decrypt branch.
                    saveSessionId(false, sessionId);
                }
            }
        } else {
            sessionId = prefs.getString("auth_session_id", null);
        }
        return sessionId;
    }

    /**
     * The three token-timing values are raw longs that default to 0 when never stored.
     */
    long getAccessTokenDate() {
        return prefs.getLong("access_token_date", 0);
    }

    long getAccessTokenExpiryFromNow() {
        return prefs.getLong("access_token_expiry_from_now", 0);
    }

    long getAccessTokenExpiryFromServer() {
        return prefs.getLong("access_token_expiry_from_server", 0);
    }

    boolean isFromBackground() {
        return prefs.getBoolean("isFromBG", false);
    }

    /**
     * If "encryptedUserId" holds a non-empty value, it is copied unchanged, with no decryption,
     * into "userId" and its key is removed. Otherwise "userId" is read, which may be null.
     */
    String getUserId() {
        String userId;
        if (TextUtils.isEmpty(userId = prefs.getString("encryptedUserId", null))) {
            userId = prefs.getString("userId", null);
        } else {
            setUserId(userId);
            prefs.edit().remove("encryptedUserId").apply();
        }
        return userId;
    }

    String getExternalUserId() {
        return prefs.getString("externalUserID", null);
    }

    /**
     * Same read-and-move logic as getSessionId(false): empty values skip decryption, and a legacy
     * "refresh_token" is re-saved encrypted and then removed.
     */
    String getRefreshToken() {
        String refreshToken;
        refreshToken = prefs.getString("refresh_token_new", null);
        if (refreshToken != null) {
            if (!refreshToken.isEmpty()) {
                refreshToken = EncryptionScheme.decrypt(refreshToken);
            }
        } else {
            // Copy the refreshtoken from the older non-encrypted tag
            // to the new encrypted tag and remove the older tag's entry
            refreshToken = prefs.getString("refresh_token", null);
            if (refreshToken != null) {
                prefs.edit().remove("refresh_token").apply();
                saveRefreshToken(refreshToken);
            }
        }
        return refreshToken;
    }

    String getSecondaryEncUserId() {
        return prefs.getString("secondaryEncUserId", null);
    }

    /**
     * Returns false only for a null id, which writes nothing. An empty id is stored under the
     * chosen key without encryption.
     */
    boolean saveSessionId(boolean unencrypted, String sessionId) {
        if (sessionId != null) {
            if (!unencrypted) {
                if (!sessionId.isEmpty()) {
                    new EncryptionScheme();
                    sessionId = EncryptionScheme.encrypt(sessionId);
                }
                prefs.edit().putString("auth_session_id_new", sessionId)
                        .apply();
            } else {
                prefs.edit().putString("auth_session_id", sessionId).apply();
            }
            return true;
        }
        return false;
    }

    void setAccessTokenDate(long date) {
        prefs.edit().putLong("access_token_date", date).apply();
    }

    void setAccessTokenExpiryFromNow(long time) {
        prefs.edit().putLong("access_token_expiry_from_now", time).apply();
    }

    void setAccessTokenExpiryFromServer(long time) {
        prefs.edit().putLong("access_token_expiry_from_server", time).apply();
    }

    void setFromBackground(boolean value) {
        prefs.edit().putBoolean("isFromBG", value).apply();
    }

    void setUserId(String userId) {
        prefs.edit().putString("userId", userId).apply();
    }

    void setExternalUserId(String userID) {
        prefs.edit().putString("externalUserID", userID).apply();
    }

    /**
     * A null token is ignored without any write. An empty token is stored as an empty string
     * without encryption.
     */
    void saveRefreshToken(String token) {
        if (token != null) {
            if (!token.isEmpty()) {
                new EncryptionScheme();
                token = EncryptionScheme.encrypt(token);
            }
            prefs.edit().putString("refresh_token_new", token).apply();
        }
    }

    void setSecondaryEncUserId(String userId) {
        prefs.edit().putString("secondaryEncUserId", userId).apply();
    }

}

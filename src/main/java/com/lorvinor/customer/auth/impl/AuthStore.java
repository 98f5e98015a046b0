/*
 * Holds the session id, refresh token, expiry and refresh threshold in memory and mirrors each
 * change into SharedPreferences. Every plain field is read and written under a ReentrantLock
 * supplied by the owner, and the getters return stored values only after load() has run. Hashes of
 * the two tokens live in volatile fields that are read without the lock, and toString prints these
 * instead of the raw tokens.
 */
package com.lorvinor.customer.auth.impl;

import android.content.SharedPreferences;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.utils.MurMurUtil;

import java.util.concurrent.locks.ReentrantLock;

import yoda.utils.ObjectsUtils;

public class AuthStore {

    private String sessionId;
    private long sessionExpiry;
    private String refreshToken;
    private long refreshThreshold;
    private boolean authEnabled = false;

    /**
     * Recomputed whenever the matching token is loaded or replaced, so it always follows the
     * in-memory value.
     */
    private volatile String hashedSessionId;
    private volatile String hashedRefreshToken;

    private SharedPreferences preferences;
    private ReentrantLock lock;

    public AuthStore(SharedPreferences preferences, ReentrantLock lock) {
        this.preferences = preferences;
        this.lock = lock;
    }

    public String getSessionId() {
        lock.lock();
        try {
            return sessionId;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns null while auth is disabled. The flag and the id are read under two separate lock
     * acquisitions, so they can change between the two reads.
     */
    public String getActiveSessionId() {
        return isAuthEnabled() ? getSessionId() : null;
    }

    public long getSessionExpiry() {
        lock.lock();
        try {
            return sessionExpiry;
        } finally {
            lock.unlock();
        }
    }

    public String getHashedSessionId() {
        return hashedSessionId;
    }

    public String getHashedRefreshToken() {
        return hashedRefreshToken;
    }

    public String getRefreshToken() {
        lock.lock();
        try {
            return refreshToken;
        } finally {
            lock.unlock();
        }
    }

    /** The access token: the session id, under the name the web parameter builders use. */
    public String getAccessToken() {
        return getSessionId();
    }

    public String getAuthRefreshToken() {
        return getRefreshToken();
    }

    public long getRefreshThreshold() {
        lock.lock();
        try {
            return refreshThreshold;
        } finally {
            lock.unlock();
        }
    }

    public boolean isAuthEnabled() {
        lock.lock();
        try {
            return authEnabled;
        } finally {
            lock.unlock();
        }
    }

    public boolean isSessionExpiring() {
        final long expiry = getSessionExpiry();
        // An expiry of 0 means none is known, so the session never counts as expiring. For
        // example, an expiry 20 minutes from now minus the default 30-minute threshold lies 10
        // minutes in the past, so the session is expiring.
        return expiry != 0 && (expiry - getRefreshThreshold()) <= System.currentTimeMillis();
    }

    public void
    load() {
        // Missing keys fall back to empty tokens, expiry 0, a 30-minute threshold (1,800,000 ms)
        // and auth enabled.
        lock.lock();
        sessionId = preferences.getString("auth_session_id", "");
        sessionExpiry = preferences.getLong("auth_session_expiry", 0);
        refreshToken = preferences.getString("auth_refresh_token", "");
        refreshThreshold = preferences.getLong("auth_threshold", 30 * 60 * 1000);
        authEnabled = preferences.getBoolean("is_auth_enabled", true);
        hashedSessionId = MurMurUtil.murmurHash(sessionId);
        hashedRefreshToken = MurMurUtil.murmurHash(refreshToken);
        lock.unlock();
    }


    public void
    setAuthEnabled(boolean status) {
        lock.lock();
        authEnabled = status;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_auth_enabled", authEnabled);
        // apply() updates the preferences in memory at once and writes them to disk in the
        // background.
        editor.apply();
        lock.unlock();
    }

    public void
    setSessionId(String sessionId) {
        lock.lock();
        // A null or empty id is logged and ignored, and the previous id and its hash are kept.
        if (ObjectsUtils.isNotEmpty(sessionId)) {
            this.sessionId = sessionId;
            this.hashedSessionId = MurMurUtil.murmurHash(sessionId);
            preferences.edit().putString("auth_session_id", sessionId).apply();
        } else {
            OLog.logThrowable(new Throwable("Empty auth token"), "auth token is ", sessionId == null ? "null" : "empty");
        }
        lock.unlock();
    }

    public void
    setSessionExpiry(long expiry) {
        lock.lock();
        this.sessionExpiry = expiry;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("auth_session_expiry", sessionExpiry);
        editor.apply();
        lock.unlock();
    }

    public void
    setRefreshToken(String refreshToken) {
        lock.lock();
        // As with the session id, a null or empty token is only logged, and the stored token and
        // its hash stay unchanged.
        if (ObjectsUtils.isNotEmpty(refreshToken)) {
            this.refreshToken = refreshToken;
            this.hashedRefreshToken = MurMurUtil.murmurHash(refreshToken);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("auth_refresh_token", this.refreshToken);
            editor.apply();
        } else {
            OLog.log("refreshtoken is %s",
                    refreshToken == null ? "null" : "empty");
        }
        lock.unlock();
    }

    public void
    setRefreshThreshold(long threshold) {
        lock.lock();
        this.refreshThreshold = threshold;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("auth_threshold", refreshThreshold);
        editor.apply();
        lock.unlock();
    }

    @Override
    public String toString() {
        // Prints the token hashes rather than the tokens themselves.
        return String.format("AuthStore : [ authEnabled = %s mRefreshToken = %s, mAuthToken = %s, mExpiryFromNow = %s, mAuthThreshold = %s]",
                authEnabled, hashedRefreshToken, hashedSessionId, sessionExpiry, refreshThreshold);
    }

}

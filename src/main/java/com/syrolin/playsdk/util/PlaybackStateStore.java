package com.syrolin.playsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the cab last played, kept across restarts: the last play command, the last playlist query's answer,
 * the catalogue, provider and playlist of the current play, and whether the cab's state is being recovered
 * after a reboot.
 */
public final class PlaybackStateStore {

    private static PlaybackStateStore instance;
    private final SharedPreferences prefs;
    private volatile boolean dxcRecovering;

    private PlaybackStateStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("play_state", Context.MODE_PRIVATE);
    }

    public static synchronized PlaybackStateStore getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackStateStore(context);
        }
        return instance;
    }

    public void saveQueryResponse(JSONObject response) {
        prefs.edit().putString("query_response", response.toString()).apply();
    }

    public void saveLastPlayed(JSONObject lastPlayed) {
        prefs.edit().putString("last_played", lastPlayed.toString()).apply();
    }

    /** The last play command, or null. */
    public JSONObject getLastPlayed() {
        String text = prefs.getString("last_played", null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setCatalogId(String catalogId) {
        prefs.edit().putString("catalog_id", catalogId).apply();
    }

    public String getCatalogId() {
        return prefs.getString("catalog_id", "");
    }

    public void setProviderId(String providerId) {
        prefs.edit().putString("provider_id", providerId).apply();
    }

    public void setPlaylistName(String playlistName) {
        prefs.edit().putString("playlist_name", playlistName).apply();
    }

    public void setDxcRecovering(boolean recovering) {
        dxcRecovering = recovering;
    }

    public boolean isDxcRecovering() {
        return dxcRecovering;
    }
}

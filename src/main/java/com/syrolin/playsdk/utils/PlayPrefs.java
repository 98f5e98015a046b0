package com.syrolin.playsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrolin.playsdk.models.ContentItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The player screen's state kept across screens and restarts: the last media played (its JSON, with "item_pos"
 * or a station's "pos"), whether a player is up and its last action and time, the playlist it plays, and the
 * volume the rider set.
 */
public final class PlayPrefs {

    private static PlayPrefs instance;
    private final SharedPreferences prefs;

    private PlayPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("play_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PlayPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new PlayPrefs(context);
        }
        return instance;
    }

    /** The last media played, or null. */
    public JSONObject getLastMedia() {
        String text = prefs.getString("last_media", null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setLastMedia(JSONObject json) {
        prefs.edit().putString("last_media", json.toString()).apply();
    }

    public boolean isMediaActive() {
        return prefs.getBoolean("media_active", false);
    }

    public void setMediaActive(boolean active) {
        prefs.edit().putBoolean("media_active", active).apply();
    }

    /** "action_play" or "action_pause": the player's last action. Literal constants, as callers compare them. */
    public String getPlayerAction() {
        String action = prefs.getString("player_action", "action_play");
        return "action_pause".equals(action) ? "action_pause" : "action_play";
    }

    public void setPlayerAction(String action) {
        prefs.edit().putString("player_action", action).apply();
    }

    public long getPlayerTime() {
        return prefs.getLong("player_time", 0L);
    }

    public void setPlayerTime(long time) {
        prefs.edit().putLong("player_time", time).apply();
    }

    public void setPlaylistData(ArrayList<ContentItem> items) {
        prefs.edit().putString("playlist_data", new Gson().toJson(items == null ? new ArrayList<ContentItem>() : items)).apply();
    }

    public ArrayList<ContentItem> getPlaylistData() {
        ArrayList<ContentItem> items = new Gson().fromJson(prefs.getString("playlist_data", "[]"),
                new TypeToken<ArrayList<ContentItem>>() { }.getType());
        return items == null ? new ArrayList<ContentItem>() : items;
    }

    /** The list pages are left: no playlist plays from them any more. */
    public void resetPlaylist() {
        prefs.edit().remove("playlist_data").remove("playlist_name").remove("album").remove("media_id").apply();
    }

    public String getPlaylistName() {
        return prefs.getString("playlist_name", "");
    }

    public void setPlaylistName(String name) {
        prefs.edit().putString("playlist_name", name).apply();
    }

    public String getAlbum() {
        return prefs.getString("album", "");
    }

    public String getMediaId() {
        return prefs.getString("media_id", "");
    }

    public void setMediaId(String mediaId) {
        prefs.edit().putString("media_id", mediaId).apply();
    }

    /** The rider's volume, 0 to 100; 0 until set. */
    public int getVolume() {
        return prefs.getInt("volume", 0);
    }

    public void setVolume(int volume) {
        prefs.edit().putInt("volume", volume).apply();
    }

    /** The phone's music stream level the rider last dragged to. */
    public void setStreamVolume(int volume) {
        prefs.edit().putInt("stream_volume", volume).apply();
    }
}

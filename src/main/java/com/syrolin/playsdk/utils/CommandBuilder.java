/*
 * Static builders of the JSON commands sent to the cab's media and radio services. Each starts a
 * fresh JSONObject and fills keys through put, which logs and skips a key that cannot be set
 * rather than throwing. buildPlaylistPageCommand extends buildPlaylistCommand, and addSessionInfo
 * adds session keys to a command built by any of them.
 */
package com.syrolin.playsdk.utils;

import com.google.gson.Gson;
import com.syrolin.playsdk.models.MediaInfo;
import com.syrolin.playsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commands of the media screens to the cab's media and radio services: play an item of a playlist, ask for a
 * playlist's items (all, or a page), start or stop a station, and the session they belong to.
 */
public final class CommandBuilder {

    private static final String TAG = "CommandBuilder";

    private CommandBuilder() {
    }

    /**
     * JSONObject.put with a null value removes the key, so a null argument leaves that key out of
     * the command.
     */
    private static void put(JSONObject command, String name, Object value) {
        try {
            command.put(name, value);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    public static JSONObject buildPlayCommand(String command, String action, String itemId, int itemIndex, String playlistId,
                                              int playingMode, String catalogType, MediaInfo media) {
        JSONObject json = new JSONObject();
        put(json, "command", command);
        put(json, "action", action);
        put(json, "item_id", itemId);
        put(json, "item_pos", itemIndex);
        put(json, "catalog_id", playlistId);
        put(json, "playing_mode", playingMode);
        put(json, "catalog_type", catalogType);
        // media_info is added only for non-null media, as Gson's JSON of it parsed into a nested
        // object.
        if (media != null) {
            try {
                json.put("media_info", new JSONObject(new Gson().toJson(media)));
            } catch (JSONException e) {
                Logger.error(TAG, e.getMessage());
            }
        }
        return json;
    }

    /** Asks for the items of a catalogue entry; the answer comes as action_getcatalogue_reply of that type. */
    public static JSONObject buildPlaylistCommand(String catalogType, String catalogId, String providerId) {
        JSONObject json = new JSONObject();
        put(json, "command", "action_getcatalogue");
        put(json, "catalog_type", catalogType);
        put(json, "catalog_id", catalogId);
        // No provider id means no key; buildPlaylistPageCommand relies on this by passing null.
        if (providerId != null) {
            put(json, "provider_id", providerId);
        }
        return json;
    }

    public static JSONObject buildPlaylistPageCommand(String catalogType, String catalogId, String page, String contentType) {
        // Example: (playlist, 42, 2, video) gives command action_getcatalogue, catalog_type
        // playlist, catalog_id 42, page 2 and content_type video.
        JSONObject json = buildPlaylistCommand(catalogType, catalogId, null);
        put(json, "page", page);
        put(json, "content_type", contentType);
        return json;
    }

    public static JSONObject buildRadioCommand(String command, String stationId, int index, String sessionId) {
        JSONObject json = new JSONObject();
        put(json, "command", command);
        put(json, "station_id", stationId);
        put(json, "item_pos", index);
        put(json, "session_id", sessionId);
        return json;
    }

    /**
     * Writes into the given command in place and returns nothing; a null group name leaves that
     * key out.
     */
    public static void addSessionInfo(JSONObject command, String sessionType, String groupName) {
        put(command, "session_type", sessionType);
        put(command, "group_name", groupName);
    }
}

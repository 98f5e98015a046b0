package com.syrolin.playsdk.util;

import android.content.Context;

import com.syrolin.platform.servicediscovery.ConnectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commands of the background receiver to the cab's services: a catalogue query (its answer comes back as
 * action_getcatalogue_reply with the same catalog_type), the FM stations of a city, and the cab's status;
 * and the video screen's volume and play commands. Each carries this phone's id.
 */
public final class CommandBuilder {

    private CommandBuilder() {
    }

    private static JSONObject command(Context context, String name) {
        JSONObject command = new JSONObject();
        try {
            command.put("command", name);
            command.put("device_id", ConnectionUtil.getDeviceId(context));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return command;
    }

    public static JSONObject buildCommand(Context context, String catalogType, String catalogId, String providerId) {
        JSONObject command = command(context, "action_getcatalogue");
        try {
            command.put("catalog_type", catalogType);
            command.put("catalog_id", catalogId);
            command.put("provider_id", providerId);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return command;
    }

    public static JSONObject buildCommand(Context context, String city) {
        JSONObject command = command(context, "action_getfmstations");
        try {
            command.put("city", city);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return command;
    }

    public static JSONObject buildDxcStatusCommand(Context context) {
        return command(context, "action_getdxcstatus");
    }

    /** The volume (0 to 100) or mute level (0.0 muted, 1.0 not) under the given action. */
    public static JSONObject buildVolumeCommand(Context context, String action, double volume) {
        JSONObject command = command(context, action);
        try {
            command.put("volume", volume);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return command;
    }

    /** A play, pause, resume, seek or stop of the item the phone plays, with where it stands. */
    public static JSONObject buildMediaCommand(Context context, String lastAction, String action, String name, String album,
                                               String url, String imageUrl, long seekPosition, int position, String mediaId,
                                               String sessionToken, int mediaType, String playlistName, String source) {
        JSONObject command = command(context, action);
        try {
            command.put("last_action", lastAction);
            command.put("name", name);
            command.put("album", album);
            command.put("url", url);
            command.put("imgurl", imageUrl);
            command.put("pos", seekPosition);
            command.put("item_pos", position);
            command.put("media_id", mediaId);
            command.put("session_token", sessionToken);
            command.put("media_type", mediaType);
            command.put("playlist_name", playlistName);
            command.put("source", source);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return command;
    }
}

/*
 * Each method returns a new JSON object whose "command" key names the action; volumeCommand starts
 * from the same helper and adds the level under "pos".
 */
package com.syrolin.playsdk.utils;

import com.syrolin.playsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player controls as commands to the cab's media service: play, pause, next, previous and the volume (0 to
 * 100).
 */
public final class JsonCommands {

    private JsonCommands() {
    }

    /**
     * A failed put is only logged, so a caller always gets an object back, never null.
     */
    private static JSONObject command(String name) {
        JSONObject json = new JSONObject();
        try {
            json.put("command", name);
        } catch (JSONException e) {
            Logger.error("JsonCommands", e.getMessage());
        }
        return json;
    }

    public static JSONObject playCommand() {
        return command("action_resume");
    }

    public static JSONObject pauseCommand() {
        return command("action_pause");
    }

    public static JSONObject nextCommand() {
        return command("action_next");
    }

    public static JSONObject previousCommand() {
        return command("action_previous");
    }

    public static JSONObject volumeCommand(String name, double level) {
        JSONObject json = command(name);
        try {
            // A NaN or infinite level makes put throw, and the command is then returned without
            // "pos".
            json.put("pos", level);
        } catch (JSONException e) {
            Logger.error("JsonCommands", e.getMessage());
        }
        return json;
    }
}

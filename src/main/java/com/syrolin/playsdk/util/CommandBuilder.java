package com.syrolin.playsdk.util;

import android.content.Context;

import com.syrolin.platform.servicediscovery.ConnectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commands of the background receiver to the cab's services: a catalogue query (its answer comes back as
 * action_getcatalogue_reply with the same catalog_type), the FM stations of a city, and the cab's status.
 * Each carries this phone's id.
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
}

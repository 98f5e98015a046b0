package com.syrolin.playsdk;

import android.content.Context;

import com.syrolin.platform.servicediscovery.DiscoveryManager;
import com.syrolin.playsdk.util.Logger;

import org.json.JSONObject;

/**
 * Sends the media screens' commands to the cab's services (its media service and its FM radio) over the
 * connections the discovery keeps.
 */
public class ServiceBridge {

    /** The cab's media service (songs, videos, playlists). */
    public static final String MEDIA_SERVICE = "OlaPlayService";

    /** The cab's FM radio service. */
    public static final String FM_SERVICE = "OlaFMService";

    ServiceBridge() {
    }

    /** Answers the request id the command carries, or -1 when the SDK has no app yet to reach the cab from. */
    public int sendCommand(String serviceName, JSONObject command, int priority) {
        Context context = PlaySdk.getInstance().getAppContext();
        if (context == null) {
            Logger.error("ServiceBridge", "Not sent to " + serviceName + ": " + command);
            return -1;
        }
        return DiscoveryManager.getInstance(context).sendCommand(serviceName, command, priority);
    }
}

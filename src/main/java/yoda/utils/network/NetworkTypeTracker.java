package yoda.utils.network;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Reports the connection type seen at a point of the app.
 */
public final class NetworkTypeTracker {

    private NetworkTypeTracker() {
    }

    public static void trackNetworkType(String source) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("source", source);
        attributes.put("network_type", NetworkUtils.getNetworkType());
        attributes.put("download_speed", String.valueOf(NetworkUtils.downloadSpeed()));
        Analytics.trackEvent("network_type", attributes);
    }
}

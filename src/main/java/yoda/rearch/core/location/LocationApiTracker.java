/*
 * Sends location analytics through one shared instance. A fallback event also records its source
 * ("cache" or "default"), and every later API response event carries that source as
 * location_source until reset clears it. The public methods are synchronized, so the recorded
 * source and the events that read it share the instance's lock.
 */
package yoda.rearch.core.location;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * Tracks where the location the app falls back to came from (the stored cache or the 0,0
 * default) and the latency of the location APIs (search), one event each.
 */
public class LocationApiTracker {

    public static final LocationApiTracker INSTANCE = new LocationApiTracker();

    private static final String SOURCE_CACHE = "cache";
    private static final String SOURCE_DEFAULT = "default";

    /**
     * Null at start and after reset; while it is null, response events leave out location_source.
     */
    private String locationSource;

    private LocationApiTracker() {
    }

    public synchronized void onCachedLocationUsed(double lat, double lng, float accuracy, long time) {
        locationSource = SOURCE_CACHE;
        Map<String, String> params = new HashMap<>();
        params.put("source", SOURCE_CACHE);
        params.put("latitude", String.valueOf(lat));
        params.put("longitude", String.valueOf(lng));
        params.put("accuracy", String.valueOf(accuracy));
        params.put("location_time", String.valueOf(time));
        Analytics.trackEvent("fallback_location_used", params);
    }

    /**
     * Forgets the source recorded before, ahead of falling back to the default.
     */
    public synchronized void reset() {
        locationSource = null;
    }

    public synchronized void onDefaultLocationUsed() {
        trackDefault("location");
    }

    public synchronized void onDefaultLocationDataUsed() {
        trackDefault("location_data");
    }

    /**
     * Only the synchronized methods call this, so it runs under the same lock. The type marks
     * whether a plain location or a location data fallback was used.
     */
    private void trackDefault(String type) {
        locationSource = SOURCE_DEFAULT;
        Map<String, String> params = new HashMap<>();
        params.put("source", SOURCE_DEFAULT);
        params.put("type", type);
        Analytics.trackEvent("fallback_location_used", params);
    }

    public synchronized void onApiStarted(String endPoint) {
        Map<String, String> params = new HashMap<>();
        params.put("end_point", endPoint);
        Analytics.trackEvent("location_api_called", params);
    }

    public synchronized void onApiResponse(String endPoint, String status, int responseCode, long latency) {
        Map<String, String> params = new HashMap<>();
        params.put("end_point", endPoint);
        // String.valueOf turns a null status into the text "null" instead of failing.
        params.put("status", String.valueOf(status));
        params.put("response_code", String.valueOf(responseCode));
        params.put("latency", String.valueOf(latency));
        if (locationSource != null) {
            params.put("location_source", locationSource);
        }
        Analytics.trackEvent("location_api_response", params);
    }
}

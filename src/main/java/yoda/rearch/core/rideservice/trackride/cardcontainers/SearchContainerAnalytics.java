/*
 * Sends the two analytics events raised by the search card container, each with a String-to-String
 * parameter map.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Analytics wrapper for search container
 */
public class SearchContainerAnalytics {
    public void trackEditDropClick(boolean newEditDropFlow) {
        HashMap<String, String> analyticsParams = new HashMap<>(1);
        analyticsParams.put("new_edit_drop_flow", String.valueOf(newEditDropFlow));
        Analytics.trackEvent("track_edit_drop_click", analyticsParams);
    }

    public void trackRideShared(String rideType) {
        HashMap<String, String> data = new HashMap<>();
        // With no ride type the event is still sent, just with an empty parameter map.
        if (rideType != null) {
            data.put("cab_category", rideType);
        }
        Analytics.trackEvent("Ride shared", data);
    }
}

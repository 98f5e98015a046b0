/*
 * Sends an analytics event whose attributes are turned into strings, with the screen name fixed at
 * construction added to them.
 */
package com.lorvinor.customer.events;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/** Tracks the events of one screen: each event carries the screen's name. */
public class EventTracker {

    private final String screenName;

    public EventTracker(String screenName) {
        this.screenName = screenName;
    }

    public void trackEvent(String eventName, Map<String, ?> attributes) {
        HashMap<String, String> params = new HashMap<>();
        if (attributes != null) {
            for (Map.Entry<String, ?> entry : attributes.entrySet()) {
                // A null value stays null instead of becoming the text "null". Other values go
                // through String.valueOf, so for example 3 becomes "3".
                params.put(entry.getKey(), entry.getValue() != null ? String.valueOf(entry.getValue()) : null);
            }
        }
        // This is put last, so a caller attribute named screen is overwritten by this tracker's
        // name.
        params.put("screen", screenName);
        Analytics.trackEvent(eventName, params);
    }
}

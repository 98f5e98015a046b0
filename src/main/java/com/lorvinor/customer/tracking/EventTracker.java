/*
 * Static helpers that forward an event, with or without attributes, to Analytics; neither of them
 * uses the context.
 */
package com.lorvinor.customer.tracking;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * Tracks an event of a screen, with or without attributes.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(Context context, String eventName) {
        Analytics.trackEvent(eventName);
    }

    public static void track(Context context, String eventName, Map<String, String> attributes) {
        // Passes a copy, so the caller's later edits to its map don't reach the event; a null map
        // stays null.
        Analytics.trackEvent(eventName, attributes != null ? new HashMap<>(attributes) : null);
    }
}

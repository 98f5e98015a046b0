package com.lorvinor.customer.analytics;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The shuttle rides screen's rebooking of an upcoming trip, as a ticket or as a pass.
 */
public final class RebookTracker {

    private RebookTracker() {
    }

    /** type: "ticket" or "pass". */
    public static void track(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        Analytics.trackEvent("Shuttle_rebook", params);
    }
}

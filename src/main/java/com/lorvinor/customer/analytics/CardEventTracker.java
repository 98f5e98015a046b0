package com.lorvinor.customer.analytics;

import java.util.HashMap;

import yoda.analytics.Analytics;

/** The payments screen's card events. */
public final class CardEventTracker {

    private CardEventTracker() {
    }

    /** A saved card opened to be removed, with whether auto pay is on for it. */
    public static void trackDeleteCard(String source, String siEnabled) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source == null ? "NA" : source);
        params.put("si_enabled", siEnabled);
        Analytics.trackEvent("delete card clicked", params);
    }
}

package com.lorvinor.customer.analytics;

import java.util.HashMap;

import yoda.analytics.Analytics;

/** Card events (auto pay offered, its know-more, the choice made) with the screen they came from. */
public final class CardEventLogger {

    private CardEventLogger() {
    }

    public static void logEvent(String event, String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source == null ? "NA" : source);
        Analytics.trackEvent(event, params);
    }

    public static void logAutoPayChoice(String source, boolean enabled) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source == null ? "NA" : source);
        params.put("auto_pay", String.valueOf(enabled));
        Analytics.trackEvent("auto_pay_choice", params);
    }
}

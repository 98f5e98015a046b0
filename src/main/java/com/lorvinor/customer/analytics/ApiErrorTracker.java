package com.lorvinor.customer.analytics;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Failures of the app's API calls: a call that failed (with why) or answered with nothing usable.
 */
public final class ApiErrorTracker {

    private ApiErrorTracker() {
    }

    public static void trackFailure(String api, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", api);
        params.put("reason", reason);
        Analytics.trackEvent("api_failure", params);
    }

    public static void trackInvalidResponse(String api) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", api);
        params.put("reason", "invalid_response");
        Analytics.trackEvent("api_failure", params);
    }

    /** A short reason for the failure: "no_network", "timeout", the http status, or "unknown". */
    public static String errorDetails(Throwable error) {
        return AnalyticsTracker.getErrorReason(error);
    }
}

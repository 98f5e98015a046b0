package com.lorvinor.customer.logging;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * Logs the steps of a flow as events: a step that went through by its name, a failed one by its
 * name with the details of the failure.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void logEvent(Context context, String name) {
        Analytics.trackEvent(name);
    }

    public static void logFailure(Context context, String name, Map<String, String> details) {
        Analytics.trackEvent(name, details != null ? new HashMap<>(details) : new HashMap<>());
    }
}

/*
 * Both methods end in logError. It copies the caller's details into a new map, adds the screen
 * name taken from the context's class, writes the event and its params to OLog, and then tracks
 * the event.
 */
package com.lorvinor.customer.analytics;

import android.content.Context;

import com.lorvinor.customer.app.OLog;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/** A payment screen's steps, logged and tracked with the screen's name; failures carry their details. */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(Context context, String event) {
        logError(context, event, null);
    }

    public static void logError(Context context, String event, Map<String, String> details) {
        HashMap<String, String> params = new HashMap<>();
        if (details != null) {
            params.putAll(details);
        }
        // The screen is put after the details, so a "screen" key passed in the details is
        // replaced. A null context is sent as "NA".
        params.put("screen", context == null ? "NA" : context.getClass().getSimpleName());
        OLog.log(event + " " + params);
        Analytics.trackEvent(event, params);
    }
}

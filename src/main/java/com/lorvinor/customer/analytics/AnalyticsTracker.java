package com.lorvinor.customer.analytics;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * The app's analytics session. The application starts it on create and stops it on terminate;
 * while it runs, events it tracks carry the utm source of the link the app was opened with.
 */
public class AnalyticsTracker {

    private static volatile AnalyticsTracker sInstance;

    private boolean started;
    private String utmSource;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AnalyticsTracker.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsTracker();
                }
            }
        }
        return sInstance;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        utmSource = null;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** The utm source of the link that opened the app; added to the events tracked here. */
    public synchronized void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public synchronized String getUtmSource() {
        return utmSource;
    }

    public void trackEvent(String eventName) {
        HashMap<String, String> attributes = new HashMap<>();
        String source = getUtmSource();
        if (source != null) {
            attributes.put("utm_source", source);
        }
        Analytics.trackEvent(eventName, attributes);
    }

    /** The event with its attributes and, when known, the utm source. */
    public void trackEvent(String eventName, Map<String, String> attributes) {
        HashMap<String, String> all = attributes != null ? new HashMap<>(attributes) : new HashMap<String, String>();
        String source = getUtmSource();
        if (source != null) {
            all.put("utm_source", source);
        }
        Analytics.trackEvent(eventName, all);
    }

    /** A short reason for a failed request: "no_network", "timeout", the http status, or "unknown". */
    public static String getErrorReason(Throwable error) {
        if (error instanceof NoConnectionError) {
            return "no_network";
        }
        if (error instanceof TimeoutError) {
            return "timeout";
        }
        if (error instanceof VolleyError) {
            NetworkResponse response = ((VolleyError) error).networkResponse;
            if (response != null) {
                return String.valueOf(response.statusCode);
            }
        }
        return "unknown";
    }

    public static void trackLocalityError(String searchType, String reason) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("search_type", searchType);
        attributes.put("status", "failure");
        attributes.put("failure_reason", reason);
        Analytics.trackEvent("locality_search", attributes);
    }

    public static void trackLocalityFailure(String searchType) {
        trackLocalityError(searchType, "invalid_response");
    }
}

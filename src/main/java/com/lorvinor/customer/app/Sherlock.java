package com.lorvinor.customer.app;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * Instrumentation events ("Ins ..."): timed traces and outcomes of key flows, sent as analytics
 * events with the device's base attributes.
 */
public final class Sherlock {

    private static final Map<String, Long> traceStarts = new HashMap<>();
    private static Context context;

    private Sherlock() {
    }

    /** Sets the context the base attributes are read from. */
    public static synchronized void attach(Context ctx) {
        context = ctx != null ? ctx.getApplicationContext() : null;
    }

    public static void refreshContext(Context ctx) {
        attach(ctx);
    }

    /** Device, OS and network of this launch. */
    public static HashMap<String, String> getBaseAttributes(Context ctx) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("Device", Build.MANUFACTURER + " " + Build.MODEL);
        attributes.put("OS Version", Build.VERSION.RELEASE);
        attributes.put("Network Type", StringUtils.getNetworkType(ctx));
        return attributes;
    }

    public static void startTrace(String name) {
        synchronized (traceStarts) {
            traceStarts.put(name, SystemClock.elapsedRealtime());
        }
    }

    /** Drops a started trace without sending it. */
    public static void cancelTrace(String name) {
        synchronized (traceStarts) {
            traceStarts.remove(name);
        }
    }

    /** Ends the trace and sends it with its duration in ms; a trace never started is dropped. */
    public static void stopTrace(String name, Map<String, String> params) {
        Long start;
        synchronized (traceStarts) {
            start = traceStarts.remove(name);
        }
        if (start == null) {
            OLog.debug("Sherlock trace not started - %s", name);
            return;
        }
        HashMap<String, String> attributes = attributes(params);
        attributes.put("Duration", String.valueOf(SystemClock.elapsedRealtime() - start));
        send(name, attributes);
    }

    /** Sends the trace's params as they are; the message, when given, goes with them. */
    public static void logTrace(String name, String message, Map<String, String> params) {
        HashMap<String, String> attributes = attributes(params);
        if (message != null) {
            attributes.put("Message", message);
        }
        send(name, attributes);
    }

    public static void logEvent(String name) {
        send(name, attributes(null));
    }

    /** A flow's outcome: failed or not, with the request error and message when there are. */
    public static void log(String name, VolleyError error, String message, boolean isFailure) {
        HashMap<String, String> attributes = attributes(null);
        attributes.put("Status", isFailure ? "Failure" : "Success");
        if (message != null) {
            attributes.put("Message", message);
        }
        if (error != null) {
            NetworkResponse response = error.networkResponse;
            attributes.put("Error", response != null ? String.valueOf(response.statusCode) : error.getClass().getSimpleName());
        }
        send(name, attributes);
    }

    public static void logError(String name, VolleyError error, String message, boolean isFailure) {
        log(name, error, message, isFailure);
    }

    public static void logVolleyError(String name, VolleyError error, String message, boolean isFailure) {
        log(name, error, message, isFailure);
    }

    /** The event with the flow's own params besides the base attributes. */
    public static void logEvent(String name, Map<String, String> params) {
        send(name, attributes(params));
    }

    /** A screen reached in a flow, sent as its event. */
    public static void logScreen(String name) {
        logEvent(name);
    }

    /** A failed request of the flow, with the flow's own params. */
    public static void logError(String name, VolleyError error, Map<String, String> params) {
        HashMap<String, String> attributes = attributes(params);
        attributes.put("Status", "Failure");
        if (error != null) {
            NetworkResponse response = error.networkResponse;
            attributes.put("Error", response != null ? String.valueOf(response.statusCode) : error.getClass().getSimpleName());
        }
        send(name, attributes);
    }

    /** The flow failed with this message and request error. */
    public static void logFailure(String name, String message, VolleyError error) {
        log(name, error, message, true);
    }

    public static void logEventFailure(String name, VolleyError error, String message, boolean isFailure) {
        log(name, error, message, isFailure);
    }

    /** The network type of the device (as the base attributes carry it). */
    public static String getNetworkState(Context ctx) {
        return StringUtils.getNetworkType(ctx);
    }

    /** Whether a trace of this name was started and not yet stopped. */
    public static boolean isTimerRunning(String name) {
        synchronized (traceStarts) {
            return traceStarts.containsKey(name);
        }
    }

    /** Whether the trace of this name is running, so that its event is due. */
    public static boolean shouldLog(String name) {
        return isTimerRunning(name);
    }

    private static HashMap<String, String> attributes(Map<String, String> params) {
        HashMap<String, String> attributes;
        synchronized (Sherlock.class) {
            attributes = getBaseAttributes(context != null ? context : OlaApp.appContext);
        }
        if (params != null) {
            attributes.putAll(params);
        }
        return attributes;
    }

    private static void send(String name, HashMap<String, String> attributes) {
        Analytics.trackEvent(name, attributes);
    }
}

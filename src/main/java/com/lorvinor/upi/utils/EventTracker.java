/*
 * Forwards analytics events to a single Listener held through a static WeakReference, so the
 * tracker never keeps that listener alive. When no listener is set or it has been collected, both
 * log methods do nothing.
 */
package com.lorvinor.upi.utils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class EventTracker {
    private static WeakReference<Listener> listener;

    public static void logEvent(String eventName) {
        if (listener == null || listener.get() == null || eventName == null) {
            return;
        }
        listener.get().onEvent(eventName);
    }

    public static void logEventWithParams(String eventName, Map<String, String> properties) {
        // Also drops calls with a null or empty properties map, so a listener never receives an
        // empty map.
        if (listener == null || listener.get() == null || eventName == null || properties == null || properties.isEmpty()) {
            return;
        }
        listener.get().onEventWithParams(eventName, properties);

    }

    public interface Listener {
        void onEvent(String eventName);
        void onEventWithParams(String eventName, Map<String, String> properties);
    }
}

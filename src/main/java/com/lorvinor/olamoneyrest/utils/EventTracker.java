/*
 * Forwards named events to a single listener held through a weak reference, so registering does
 * not keep the listener alive. setListener replaces any earlier listener. Each sendEvent call
 * reads the reference afresh and silently drops the event when no listener is set, the listener
 * has been collected, or an argument is missing.
 */
package com.lorvinor.olamoneyrest.utils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class EventTracker {

    private static WeakReference<OlaMoneyEventInterface> eventListener = null;

    public interface OlaMoneyEventInterface {
        void receivedOlaMoneyEvent(String event);
        void receivedOlaMoneyEvent(String event, Map<String, String> details);
    }
    public static void setListener(OlaMoneyEventInterface listener) {
        EventTracker.eventListener = new WeakReference<>(listener);
    }

    public static void sendEvent(String event) {
        OlaMoneyEventInterface listener = EventTracker.eventListener != null ? EventTracker.eventListener.get() : null;
        if (listener != null && event != null) {
            listener.receivedOlaMoneyEvent(event);
        }
    }

    /**
     * A null or empty details map drops the event entirely rather than falling back to the
     * one-argument callback.
     */
    public static void sendEvent(String event, Map<String, String> details) {
        OlaMoneyEventInterface listener = EventTracker.eventListener != null ? EventTracker.eventListener.get() : null;
        if (listener != null && event != null &&
                details != null && !details.isEmpty()) {
            listener.receivedOlaMoneyEvent(event, details);
        }
    }
}

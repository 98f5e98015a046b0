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
        if (EventTracker.eventListener != null && EventTracker.eventListener.get() != null && event != null) {
            EventTracker.eventListener.get().receivedOlaMoneyEvent(event);
        }
    }

    public static void sendEvent(String event, Map<String, String> details) {
        if (EventTracker.eventListener != null && EventTracker.eventListener.get() != null && event != null &&
                details != null && !details.isEmpty()) {
            EventTracker.eventListener.get().receivedOlaMoneyEvent(event, details);
        }
    }
}

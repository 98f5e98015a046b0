package olacore.analytics.screen;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/** Tracks an event of a screen, with the screen's name as its one attribute. */
public final class ScreenEventTracker {

    private ScreenEventTracker() {
    }

    /** The event of the screen that the context is (its class's simple name). */
    public static void track(android.content.Context screen, String eventName) {
        track(eventName, screen != null ? screen.getClass().getSimpleName() : "NA");
    }

    public static void track(String eventName, String screenName) {
        Map<String, String> params = new HashMap<>();
        params.put("screen", screenName);
        Analytics.trackEvent(eventName, params);
    }
}

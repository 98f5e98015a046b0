package olacore.analytics.screen;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/** Tracks an event of a screen, with the screen's name as its one attribute. */
public final class ScreenEventTracker {

    private ScreenEventTracker() {
    }

    public static void track(String eventName, String screenName) {
        Map<String, String> params = new HashMap<>();
        params.put("screen", screenName);
        Analytics.trackEvent(eventName, params);
    }
}

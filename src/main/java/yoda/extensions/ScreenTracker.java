package yoda.extensions;

import android.content.Context;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Reports that a screen was shown.
 */
public class ScreenTracker {

    protected ScreenTracker() {
    }

    public static void trackScreen(Context context, String screenName) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen_name", screenName);
        Analytics.trackEvent("screen_viewed", attributes);
    }
}

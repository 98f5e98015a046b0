package yoda.extensions;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * Reports that a screen was shown.
 */
public class ScreenTracker {

    /** The shared tracker, for callers that report through an instance. */
    public static final ScreenTracker instance = new ScreenTracker();

    protected ScreenTracker() {
    }

    /** Reports that the caller's screen was shown, with no screen name. */
    public void trackScreenShown() {
        Analytics.trackEvent("screen_viewed");
    }

    /** Reports a click on the caller's screen. */
    public void trackClick() {
        Analytics.trackEvent("screen_clicked");
    }

    public static void trackScreen(Context context, String screenName) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen_name", screenName);
        Analytics.trackEvent("screen_viewed", attributes);
    }

    public static void trackScreen(String screenName) {
        trackScreen(null, screenName);
    }

    /**
     * Reports the screen when it is first created, not when it is restored from savedState.
     */
    public static void track(Bundle savedState, String screenName) {
        if (savedState == null) {
            trackScreen(null, screenName);
        }
    }
}

package com.syrolin.platform.tracking;

import android.content.Context;

import com.syrolin.playsdk.analytics.Analytics;

/**
 * Tracks what the rider opens on the cab's platform: a visit to a content item, with the app and phone it was
 * opened from, goes to the SDK's tracker as a "visit" event.
 */
public final class PlatformTracker {

    private static PlatformTracker instance;

    private PlatformTracker() {
    }

    public static synchronized PlatformTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PlatformTracker();
        }
        return instance;
    }

    public void trackVisit(int contentId, String contentType, String clientId, String deviceId) {
        Analytics.logEvent("visit", contentType, contentId, clientId, deviceId);
    }
}

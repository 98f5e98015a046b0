package com.syrolin.platform.stats;

import android.content.Context;

import com.syrolin.playsdk.analytics.Analytics;

/**
 * Reports what the rider watched: one playback span of a content item (its type, where it started and stopped, in
 * seconds), where the cab was, and the media and queue position it was played from. It goes to the SDK's tracker
 * as listening time.
 */
public final class StatsReporter {

    private static StatsReporter instance;

    private StatsReporter() {
    }

    public static synchronized StatsReporter getInstance(Context context) {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void reportPlayback(int contentId, String contentType, int fromSeconds, int toSeconds, double latitude,
                               double longitude, int mediaId, int position) {
        Analytics.logListenDuration(contentType, contentId, fromSeconds, toSeconds, latitude, longitude, mediaId, position);
    }
}

package yoda.rearch.analytics;

import yoda.analytics.Analytics;

/** Tracks that the user dismissed a booking sheet (the booking layer or the confirm sheet). */
public final class DismissTracker {

    private DismissTracker() {
    }

    /** The booking layer was dismissed while the map layer showed. */
    public static void trackMapLayerDismissed() {
        Analytics.trackEvent("booking_layer_dismissed_map_layer");
    }

    /** The booking layer was dismissed. */
    public static void trackDismissed() {
        Analytics.trackEvent("booking_layer_dismissed");
    }

    /** A sheet was dismissed in the alternate way its screen marks. */
    public static void trackAlternateDismiss() {
        Analytics.trackEvent("sheet_dismissed_alternate");
    }

    /** A sheet was dismissed. */
    public static void trackDismiss() {
        Analytics.trackEvent("sheet_dismissed");
    }
}

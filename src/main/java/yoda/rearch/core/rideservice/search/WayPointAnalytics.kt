package yoda.rearch.core.rideservice.search

import yoda.analytics.Analytics

/**
 * Events of the dialog that asks before edited stops are discarded.
 */
object WayPointAnalytics {
    @JvmStatic
    fun trackDiscardDialogShown() {
        Analytics.trackEvent("way_points_discard_dialog_shown")
    }

    @JvmStatic
    fun trackDiscardCancelled() {
        Analytics.trackEvent("way_points_discard_cancelled")
    }

    @JvmStatic
    fun trackDiscardConfirmed() {
        Analytics.trackEvent("way_points_discard_confirmed")
    }
}

package yoda.rearch.core.rideservice.search

import yoda.analytics.Analytics

/**
 * Tracks that the stops of a trip were sent back from the search.
 */
object WayPointTracker {
    @JvmStatic
    fun trackWayPointsUpdated() {
        Analytics.trackEvent("way_points_updated")
    }
}

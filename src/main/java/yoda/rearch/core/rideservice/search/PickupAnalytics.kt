package yoda.rearch.core.rideservice.search

import yoda.analytics.Analytics

/**
 * Events of the pickup search.
 */
object PickupAnalytics {
    @JvmStatic
    fun trackCurrentLocationPickup() {
        Analytics.trackEvent("pickup_current_location_selected")
    }
}

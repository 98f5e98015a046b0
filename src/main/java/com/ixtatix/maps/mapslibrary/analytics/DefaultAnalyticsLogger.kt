package com.ixtatix.maps.mapslibrary.analytics

/**
 * Sends the map SDK's events to the tracker given in the maps config; without one nothing is sent.
 */
class DefaultAnalyticsLogger(private val tracker: EventTracker?) : AnalyticsLogger {
    override fun logEvent(event: OlaMapEvent, params: Map<*, *>?) {
        tracker?.let { EventTracker.EventTrackerDefaults.trackEvent(it, event, params) }
    }

    override fun logEvent(event: OlaMapEvent, message: String) {
        tracker?.let { EventTracker.EventTrackerDefaults.trackEvent(it, event, message) }
    }
}

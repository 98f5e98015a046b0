package yoda.rearch.core.rideservice.search

import yoda.analytics.Analytics

/**
 * Events of the drop search and of the stops of a trip.
 */
object SearchTracker {
    private var dropSearchOpened = false

    /** Starts a new round: the next opening of the drop search is tracked again. */
    @JvmStatic
    fun reset() {
        dropSearchOpened = false
    }

    @JvmStatic
    fun trackDropSearchOpened(source: String?, category: String?, trackingSource: String?) {
        if (dropSearchOpened) return
        dropSearchOpened = true
        Analytics.track("drop_search_opened", mapOf("source" to source, "category" to category,
                "tracking_source" to trackingSource))
    }

    @JvmStatic
    fun trackDropSelected(source: String?, address: String?, type: String?) {
        Analytics.track("drop_selected", mapOf("source" to source, "address" to address, "type" to type))
    }

    @JvmStatic
    fun trackSearchClosed() {
        Analytics.trackEvent("search_closed")
    }

    @JvmStatic
    fun trackStopRemoved() {
        Analytics.trackEvent("stop_removed")
    }
}

package yoda.rearch.core.rideservice.search

import yoda.analytics.Analytics

/**
 * Logs that the user left the search screen.
 */
object SearchEventLogger {
    @JvmStatic
    fun logSearchExit() {
        Analytics.trackEvent("search_exit")
    }
}

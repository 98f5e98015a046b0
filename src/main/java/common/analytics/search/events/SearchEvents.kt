package common.analytics.search.events

import yoda.analytics.Analytics

/**
 * Events of the search screen as the olaone discovery tabs open it.
 */
object SearchEvents {

    /** The search screen was opened (the event BookingAnalytics.trackSearchOpened sends). */
    @JvmStatic
    fun onSearchOpened() {
        Analytics.trackSimpleEvent("search_opened")
    }
}

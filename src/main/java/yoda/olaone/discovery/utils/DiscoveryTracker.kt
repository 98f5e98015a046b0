package yoda.olaone.discovery.utils

import yoda.analytics.Analytics

/**
 * Analytics events of the olaone discovery tabs.
 */
object DiscoveryTracker {

    /** The self-drive discovery tab was created. */
    @JvmStatic
    fun onCreated() {
        Analytics.trackSimpleEvent("drive_discovery_created")
    }

    /** The self-drive date and time picker was shown. */
    @JvmStatic
    fun onDateTimeShown() {
        Analytics.trackSimpleEvent("drive_discovery_date_time_shown")
    }

    object Events {

        /** The popular places list was shown with this many places, in a row or a column. */
        @JvmStatic
        fun trackPopularPlacesShown(count: Int, isHorizontal: Boolean) {
            Analytics.logEvent(
                "popular_places_shown",
                hashMapOf("count" to count.toString(), "is_horizontal" to isHorizontal.toString())
            )
        }

        /** The discovery data could not be loaded. */
        @JvmStatic
        fun trackDiscoveryFailure() {
            Analytics.trackSimpleEvent("discovery_failure")
        }
    }
}

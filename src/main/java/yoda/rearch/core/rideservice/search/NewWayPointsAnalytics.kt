/*
 * Logs the waypoint editor's screen, click and discard-route prompt events through Analytics, with
 * one stateless static method per event. Only trackWaypointAdd attaches data; every other method
 * sends just the event name.
 */
package yoda.rearch.core.rideservice.search

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

class NewWayPointsAnalytics {
    companion object {
        @JvmStatic
        fun trackDiscardRouteNoClick() {
            Analytics.logEvent("discard_route_no_click")
        }

        @JvmStatic
        fun trackDiscardRouteShown() {
            Analytics.logEvent("discard_route_shown")
        }

        @JvmStatic
        fun trackDiscardRouteYesClick() {
            Analytics.logEvent("discard_route_yes_click")
        }

        @JvmStatic
        fun trackWaypointAdd(
            source: String,
            crn: String?,
            category: String?
        ) {
            val singleLevelMap = HashMap<String, String>()
            // The spelling and case of these keys (Source, CRN, sourceCat) are part of the
            // recorded event, so changing them changes what analytics receives.
            singleLevelMap["Source"] = source
            // The nullable crn and category go through blankToNA, while the non-null source is
            // logged unchanged.
            singleLevelMap["CRN"] = crn.blankToNA()
            singleLevelMap["sourceCat"] = category.blankToNA()
            Analytics.logEvent("waypoint_add_click", singleLevelMap)
        }

        @JvmStatic
        fun trackWaypointBack() {
            Analytics.logEvent("waypoint_back_click")
        }

        @JvmStatic
        fun trackWaypointConfirmRoute() {
            Analytics.logEvent("waypoint_confirm_route_click")
        }

        @JvmStatic
        fun trackWaypointDelete() {
            Analytics.logEvent("waypoint_delete_click")
        }

        @JvmStatic
        fun trackWaypointScreenShown() {
            Analytics.logEvent("waypoint_screen_shown")
        }

        @JvmStatic
        fun trackWaypointSwap() {
            Analytics.logEvent("waypoint_swap_click")
        }
    }
}

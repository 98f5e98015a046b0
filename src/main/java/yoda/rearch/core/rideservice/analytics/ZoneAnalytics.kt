/*
 * Reports zone-selection analytics: when zone data arrives from the API, when the selection screen
 * appears and when a pickup zone is chosen. Each call builds a new map with camelCase keys, passes
 * every nullable field through blankToNA and sends it via Analytics.trackEvent.
 */
package yoda.rearch.core.rideservice.analytics

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object ZoneAnalytics {

    @JvmStatic
    fun trackZoneFromApi(sourceScreen: String?, showZoneValue: String?) {
        val data: MutableMap<String, String> = HashMap()
        data["sourceScreen"] = sourceScreen.blankToNA()
        data["showZoneValue"] = showZoneValue.blankToNA()
        Analytics.trackEvent("show_zone_from_api_response", data)
    }

    @JvmStatic
    fun trackZoneSelected(pickupId: String?, pickupName: String?, latlng: String?) {
        val data: MutableMap<String, String> = HashMap()
        data["pickupId"] = pickupId.blankToNA()
        data["pickupName"] = pickupName.blankToNA()
        // The coordinates go out as one preformatted string, not as separate fields.
        data["latlng"] = latlng.blankToNA()
        Analytics.trackEvent("zone_selected", data)
    }

    @JvmStatic
    fun trackZoneSelectionShown(sourceScreen: String?) {
        val data: MutableMap<String, String> = HashMap()
        data["sourceScreen"] = sourceScreen.blankToNA()
        Analytics.trackEvent("zone_selection_screen_shown", data)
    }
}

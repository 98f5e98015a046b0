/*
 * Sends manual pickup-point events for a hotspot: entering it, clicking the manual-location
 * option, and confirming a point. Callers get the methods through getInstance, which creates one
 * shared object on first use and returns it afterwards. The object has no fields, so every call
 * depends only on its arguments.
 */
package yoda.rearch.analytics

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

class ManualPickupAnalytics {

    companion object {
        private var instance: ManualPickupAnalytics? = null

        // Lazily creates the shared instance on first access.
        fun getInstance(): ManualPickupAnalytics {
            if (instance == null) {
                instance = ManualPickupAnalytics()
            }
            // On this path instance has just been assigned if it was null, so the cast only
            // narrows the nullable field to the return type.
            return instance as ManualPickupAnalytics
        }
    }

    fun trackHotspotEntry(hotspotId: String?, currentLocation: String?) {
        val data = hashMapOf(
            "hotspot_id" to hotspotId.blankToNA(),
            "current_location" to currentLocation.blankToNA()
        )
        Analytics.trackEvent("hotspot_entry", data)
    }

    /**
     * The entry and option-click events share hotspot_id and current_location. Confirmation keeps
     * hotspot_id but sends selected_location and the distance string in place of current_location.
     */
    fun trackManualPickupConfirmed(hotspotId: String?, selectedLocation: String?, distanceFromNearestPredefinedPoint: String?) {
        val data = hashMapOf(
            "hotspot_id" to hotspotId.blankToNA(),
            "selected_location" to selectedLocation.blankToNA(),
            "distance_from_nearest_predefined_point" to distanceFromNearestPredefinedPoint.blankToNA()
        )
        Analytics.trackEvent("manual_pickup_point_confirmed", data)
    }

    fun trackManualLocationOptionClicked(hotspotId: String?, currentLocation: String?) {
        val data = hashMapOf(
            "hotspot_id" to hotspotId.blankToNA(),
            "current_location" to currentLocation.blankToNA()
        )
        Analytics.trackEvent("select_manual_location_option_clicked", data)
    }

}

/*
 * Sends ride-screen interaction events through Analytics.trackEvent, each with a fixed event name
 * and a small attribute map built from the caller's arguments.
 */
package yoda.rearch

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object RideScreenAnalytics {

    /**
     * JvmStatic lets Java callers write RideScreenAnalytics.trackCallDriverClicked(...) without
     * going through INSTANCE, and every method here carries it.
     */
    @JvmStatic
    fun trackCallDriverClicked(source: String) {
        Analytics.trackEvent(
            "call_driver_clicked",
            hashMapOf(
                "source" to source
            )
        )
    }

    @JvmStatic
    fun trackEditPickupLocationClick(bookingId: String?) {
        Analytics.trackEvent(
            "edit_pickup_location_click",
            hashMapOf(
                "booking_id" to bookingId.blankToNA()
            )
        )
    }

    @JvmStatic
    fun trackFareEstimateInfoSheetOpened() {
        Analytics.trackEvent("fare_estimate_info_sheet_opened")
    }

    @JvmStatic
    fun trackCategoryInfoSheetOpened(source: String) {
        Analytics.trackEvent(
            "category_info_sheet_opened",
            hashMapOf(
                "source" to source
            )
        )
    }

    @JvmStatic
    fun trackEditPickupTimeClicked(bookingId: String?, pickupTime: Long) {
        // pickupTime is turned into text with toString so that every value in the map is a String,
        // so 1500 is sent as "1500".
        Analytics.trackEvent(
            "edit_pickup_time_clicked",
            hashMapOf(
                "booking_id" to bookingId.blankToNA(),
                "pickup_time" to pickupTime.toString()
            )
        )
    }
}

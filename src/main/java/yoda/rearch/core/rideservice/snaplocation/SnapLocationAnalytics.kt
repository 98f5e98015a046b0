/*
 * Builds and sends analytics events for the pickup review and snap-to-road flow. Each public
 * method fires one fixed event name, and most attach a small string map. Every method is static
 * for Java callers and keeps no state. The private pickupTypeName turns a SearchSource into the
 * label sent as pickup_type.
 */
package yoda.rearch.core.rideservice.snaplocation

import com.lorvinor.customer.ui.search.SearchSource
import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.rearch.core.BookingRepository

object SnapLocationAnalytics {

    /**
     * Maps a source to its event label. For example, SearchSource.GOOGLE gives "googleResult". A
     * null source, or any source not listed in the when, falls through to "mapPan".
     */
    private fun pickupTypeName(type: SearchSource?): String {
        var typeName = "mapPan"
        // A null source returns before the when, keeping the "mapPan" default.
        type ?: return typeName

        when (type) {
            SearchSource.GOOGLE -> typeName = "googleResult"
            SearchSource.CURRENT -> typeName = "currentLocation"
            SearchSource.USUAL_PICKUP -> typeName = "usual_pickup"
            SearchSource.RECENTS -> typeName = "recent"
            SearchSource.FAVOURITES -> typeName = "favorite"
            SearchSource.ZONE_POINT -> typeName = "zone"
            SearchSource.SNAP_TO_ROAD -> typeName = "snap_to_road"
            SearchSource.COMMUNITY_PICKUP -> typeName = "community_pickup"
            SearchSource.CURATED_PICKUP -> typeName = "curated_pickup"
            SearchSource.PLACES -> typeName = "places"
            SearchSource.CURATED_WITH_DEMAND_CLUSTER_PICKUP -> typeName = "curated_with_demand_cluster_pickup"
            SearchSource.DS_WITH_DEMAND_CLUSTER_PICKUP -> typeName = "ds_with_demand_cluster_pickup"
            else -> {}
        }
        return typeName
    }

    @JvmStatic
    fun trackAcceptFarePickupReview() {
        Analytics.trackEvent("accept_fare_pickup_review")
    }

    @JvmStatic
    fun trackConfirmPickupClick(isCityLimitExceeded: Boolean) {
        val eventMap = HashMap<String, String>()
        // The flag is sent as the text "true" or "false" under pricing_call_triggered.
        eventMap["pricing_call_triggered"] = isCityLimitExceeded.toString()
        Analytics.trackEvent(
            "confirm_pickup_review_click",
            eventMap
        )
    }

    @JvmStatic
    fun trackCurrentLocationClick() {
        val eventMap = HashMap<String, String>()
        eventMap["source"] = "pickup_review"
        Analytics.trackEvent(
            "current_location_click",
            eventMap
        )
    }

    @JvmStatic
    fun trackFareUpdateFailed() {
        Analytics.trackEvent("fare_update_failed_pickup_review")
    }

    @JvmStatic
    fun trackPickupEntered(type: SearchSource?, requestId: String?, deeplinkId: String?, address: String?) {
        val eventMap = HashMap<String, String>()
        // pickupTypeName never returns null, so this key always carries one of the labels from the
        // when or "mapPan".
        val pickupType = pickupTypeName(type)
        eventMap["pickup_type"] = StringUtils.valueOrNA(pickupType)
        // Null or blank ids and addresses go through blankToNA before being put in the map.
        eventMap["request_id"] = requestId.blankToNA()
        eventMap["deeplink_id"] = deeplinkId.blankToNA()
        eventMap["address"] = address.blankToNA()
        // The user id is read from the current value of the BookingRepository state LiveData. The
        // ?. chain yields null when no state has been posted, and that null goes to valueOrNA.
        val userId = StringUtils.valueOrNA(BookingRepository.getInstance().stateLive.value?.userId)
        eventMap["user_id"] = userId
        Analytics.trackEvent("pickup_entered",eventMap)
    }

    @JvmStatic
    fun trackPickupReviewIntentChanged() {
        val eventMap = HashMap<String, String>()
        eventMap["source"] = "pickup_review"
        Analytics.trackEvent("pickup_review_intent_changed",eventMap)
    }

    @JvmStatic
    fun trackPickupReviewShown(last: Float?) {
        val eventMap = HashMap<String, String>()
        // A null accuracy is sent as the text "null", because Kotlin's toString on a nullable
        // receiver returns that. A value such as 12.5f is sent as "12.5".
        eventMap["gps_accuracy"] = last.toString()
        Analytics.trackEvent("pickup_review_screen_shown",eventMap)
    }

    @JvmStatic
    fun trackFareUpdatePickupReview(oldFare: String?, newFare: String?) {
        val eventMap = HashMap<String, String>()
        eventMap["old_price"] = StringUtils.valueOrNA(oldFare)
        eventMap["new_price"] = StringUtils.valueOrNA(newFare)
        Analytics.trackEvent("fare_update_pickup_review",eventMap)
    }

    @JvmStatic
    fun trackConfirmClick() {
        val eventMap = HashMap<String, String>()
        eventMap["source"] = "pickup_review"
        Analytics.trackEvent("pickup_confirm_click", eventMap)
    }

    @JvmStatic
    fun trackFareUpdateShown(category: String?, fare: String?) {
        val eventMap = HashMap<String, String>()
        eventMap["category"] = StringUtils.valueOrNA(category)
        eventMap["fare"] = StringUtils.valueOrNA(fare)
        Analytics.trackEvent("fare_update_shown_pickup_review", eventMap)
    }

    @JvmStatic
    fun trackSnapMarkerClick(id: String) {
        val eventMap = HashMap<String,String>()
        // The id goes in unchanged with no NA fallback, since the parameter is non-null.
        eventMap["id"] = id
        Analytics.trackEvent("snap_marker_click",eventMap)
    }
}

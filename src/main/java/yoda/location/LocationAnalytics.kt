/*
 * Sends location and GPS events to Analytics as maps of string keys to string values. The two GPS
 * prompt methods add base params through BaseAnalyticsParams. Some methods send only an event name
 * or a map built from their arguments. The rest run inside AnalyticsEventTagger.tagEvent: its
 * callback gets timestampInfo, which either becomes the whole param map through toHashMap or is
 * merged into a built map through putPair, and only then is the event tracked. The object keeps no
 * state, so the methods can be called in any order.
 */
package yoda.location

import android.location.Location
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.extensions.toStringOrNA
import yoda.perf.AnalyticsEventTagger
import yoda.rearch.payment.BaseAnalyticsParams

object LocationAnalytics {

    @JvmStatic
    fun logTurnGpsOnClicked() {
        val params = HashMap<String, String>()
        // The result of addBaseParams is ignored, so anything it contributes must go into params
        // itself, and it has to run before trackEvent.
        BaseAnalyticsParams.addBaseParams(params)
        Analytics.trackEvent("turn_gps_on_clicked", params)
    }

    @JvmStatic
    fun logTurnGpsOnShown() {
        val params = HashMap<String, String>()
        BaseAnalyticsParams.addBaseParams(params)
        Analytics.trackEvent("turn_gps_on_shown", params)

    }

    @JvmStatic
    fun logUpdateBookingAck(status: String, type: String, source: String) {
        // Unlike the GPS prompt events, no base params are added; the three arguments are sent as
        // given.
        val params=hashMapOf("status" to status,
            "type" to type,
            "source" to source)
        Analytics.trackEvent("update_booking_ack_response", params)
    }

    fun logFusedLocationStopped() {
        Analytics.trackEvent("fused location stopped")
    }

    fun logLastLocationThresholdExceeded(l: Location?) {
        // Safe calls on the nullable l mean a null location still sends all four keys, each built
        // from toStringOrNA on null.
        val params=hashMapOf("latitude" to l?.latitude.toStringOrNA(),
            "longitude" to l?.longitude.toStringOrNA(),
            "accuracy" to l?.accuracy.toStringOrNA(),
            "location_time" to l?.time.toStringOrNA())
        Analytics.trackEvent("last_location_threshold_exceed", params)
    }

    fun logDeviceLocationEmpty() {
        Analytics.trackEvent("device location empty")
    }

    fun logLocationException(isCancelled: Boolean, isCompleted: Boolean, isSuccessful: Boolean) {
        // The three Task-style flags are sent as the strings "true" or "false".
        val params=hashMapOf("isCancelled" to isCancelled.toString(),
            "isCompleted" to isCompleted.toString(),
            "isSuccessful" to isSuccessful.toString())
        Analytics.trackEvent("location_exception", params)

    }

    fun logFusedLocationRequested() {
        // No params of its own: the timestampInfo map from toHashMap is the whole payload.
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            Analytics.trackEvent("fused location requested", AnalyticsEventTagger.toHashMap(timestampInfo))
        }
    }

    fun logFusedLocationHighAccuracyRequested() {
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            Analytics.trackEvent("fused location with high accuracy requested", AnalyticsEventTagger.toHashMap(timestampInfo))
        }
    }

    fun logMapLoaded(currentLocation: Location?, mapType: String?, isOlaMap: Boolean) {
        // The location keys are built first, then apply makes the map this, so putPair can add the
        // timestamp entries before the event is tracked.
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            hashMapOf(
                "latitude" to currentLocation?.latitude.toStringOrNA(),
                "longitude" to currentLocation?.longitude.toStringOrNA(),
                "accuracy" to currentLocation?.accuracy.toStringOrNA(),
                "location_time" to currentLocation?.time.toStringOrNA(),
                "map_type" to mapType.blankToNA(),
                "ola_map_ab_flag" to isOlaMap.toStringOrNA()
            ).apply {
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.trackEvent("map loaded", this)
            }
        }
    }

    fun logPublishLocation(loc: Location?,locType: String) {
        // locType is non-null yet still goes through blankToNA, the same as mapType in
        // logMapLoaded.
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            hashMapOf(
                "latitude" to loc?.latitude.toStringOrNA(),
                "longitude" to loc?.longitude.toStringOrNA(),
                "accuracy" to loc?.accuracy.toStringOrNA(),
                "locationType" to locType.blankToNA(),
                "location_time" to loc?.time.toStringOrNA()
            ).apply {
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.trackEvent("publish location", this)
            }

        }
    }

    fun logUpdateLocationRequired() {
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            Analytics.trackEvent("update_location_required", AnalyticsEventTagger.toHashMap(timestampInfo))
        }
    }
}

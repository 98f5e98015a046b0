/*
 * Sends live-location analytics events through Analytics.trackEvent, each under a fixed event name
 * and with an attribute map whose values are all strings. Nullable inputs are turned into strings
 * before sending: failure reasons go through blankToNA, coordinates through toStringOrNA, and a
 * null consent state becomes the literal "NA". trackDeviceLocationToggle sends the same event as
 * trackLocationToggle, passing null for the pickup and cab coordinates. The @JvmStatic markers let
 * Java callers call these methods without going through INSTANCE.
 */
package yoda.livelocation

import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.extensions.toStringOrNA

object LiveLocationAnalytics {
    @JvmStatic
    fun trackGetCredentialsState(status: String, failureReason: String?) {
        // Shares its attribute layout with trackUpdateConsentState and differs only in the event
        // name, so a reporting query can read both events the same way.
        Analytics.trackEvent("get_user_credentials_api_state", hashMapOf(
            "status" to status,
            "failure_reason" to blankToNA(failureReason)))
    }

    @JvmStatic
    fun trackUpdateConsentState(status: String, failureReason: String?) {
        Analytics.trackEvent("update_consent_api_state", hashMapOf(
            "status" to status,
            "failure_reason" to blankToNA(failureReason)))
    }

    @JvmStatic
    fun trackConsentSheetOpen(state: Boolean?,
                              isLocationEnabled: Boolean,
                              isAutoOpen: Boolean) {
        // A null state is written directly as "NA" here rather than through an extension, so
        // "unknown" stays apart from the strings "true" and "false".
        Analytics.trackEvent("live_location_consent_sheet_open", hashMapOf(
            "state" to (state?.toString() ?: "NA"),
            "is_location_enabled" to isLocationEnabled.toString(),
            "automatic_open" to isAutoOpen.toString()
        ))
    }

    @JvmStatic
    fun trackConsentCtaClicked() {
        Analytics.trackEvent("live_location_consent_cta_clicked")
    }

    @JvmStatic
    fun trackLocationToggle(deviceLat: Double?,
                            deviceLng: Double?,
                            pickupLat: Double?,
                            pickupLng: Double?,
                            carLat: Double?,
                            carLng: Double?,
                            source: String,
                            state: Boolean) {
        // Every attribute is sent, null or not, so each event always carries all eight keys.
        Analytics.trackEvent("live_location_toggle", hashMapOf(
            "user_lat" to deviceLat.toStringOrNA(),
            "user_lng" to deviceLng.toStringOrNA(),
            "pickup_lat" to pickupLat.toStringOrNA(),
            "pickup_lng" to pickupLng.toStringOrNA(),
            "cab_lat" to carLat.toStringOrNA(),
            "cab_lng" to carLng.toStringOrNA(),
            "screen" to source,
            "state" to state.toString()
        ))
    }

    @JvmStatic
    fun trackDeviceLocationToggle(deviceLat: Double?,
                            deviceLng: Double?,
                            source: String,
                            state: Boolean) {
      // The four null pickup and cab coordinates are converted by toStringOrNA inside
      // trackLocationToggle.
      trackLocationToggle(deviceLat, deviceLng, null, null,
              null, null, source, state)
    }
}

/*
 * Sends three coin-redemption analytics events, each built as a fresh string map and handed to
 * Analytics.trackEvent under a fixed event name. Booleans are sent as "true" or "false", and every
 * nullable text goes through blankToNA, so the map holds only non-null String values.
 */
package yoda.rearch.core.rideservice.analytics

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object CoinRedeemAnalytics {
    @JvmStatic
    fun trackRedeemState(state: Boolean, text: String?) {
        val data: MutableMap<String, String> = HashMap()
        data["state"] = state.toString()
        data["redeem_text"] = text.blankToNA()
        Analytics.trackEvent("coin_redeem_state_changed", data)
    }

    @JvmStatic
    fun trackRedeemApi(status: String, reason: String? = "NA") {
        val data: MutableMap<String, String> = HashMap()
        data["status"] = status
        data["reason"] = reason.blankToNA()
        Analytics.trackEvent("coins_redemption_api", data)
    }
    @JvmStatic
    fun trackRedeemStripShown(source: String?, defOptStatus: Boolean, bookingId: String?, rideState: String?) {
        val data: MutableMap<String, String> = HashMap()
        data["source"] = source.blankToNA()
        data["default_opt_status"] = defOptStatus.toString()
        data["booking_id"] = bookingId.blankToNA()
        data["ride_state"] = rideState.blankToNA()
        Analytics.trackEvent("coin_redeem_strip_shown", data)
    }
}

/*
 * Sends bidding-flow analytics events. Each method passes its nullable arguments through blankToNA
 * into a new map and hands that map to Analytics.trackEvent under a fixed event name. Methods
 * without arguments send only the event name. No state is kept, so the methods can be called in
 * any order.
 */
package yoda.rearch.analytics

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object BidAnalytics {

    @JvmStatic
    fun trackBidAcceptResponse(status: String?, message: String?) {
        val data = hashMapOf(
            "status" to status.blankToNA(),
            "message" to message.blankToNA()
        )
        Analytics.trackEvent("bid_accept_response", data)
    }

    @JvmStatic
    fun trackBidCardAcceptClick(bidIndex: String?) {
        val data = hashMapOf(
            "bid_index" to bidIndex.blankToNA()
        )
        Analytics.trackEvent("bid_card_accept_click", data)
    }

    @JvmStatic
    fun trackBidCardExpired(bidIndex: String?) {
        val data = hashMapOf(
            "bid_index" to bidIndex.blankToNA()
        )
        Analytics.trackEvent("bid_card_expired", data)
    }

    @JvmStatic
    fun trackBidCardRejectClick(bidIndex: String?) {
        val data = hashMapOf(
            "bid_index" to bidIndex.blankToNA()
        )
        Analytics.trackEvent("bid_card_reject_click", data)
    }

    @JvmStatic
    fun trackBidCardShown(bidIndex: String?) {
        val data = hashMapOf(
            "bid_index" to bidIndex.blankToNA()
        )
        Analytics.trackEvent("bid_card_shown", data)
    }

    @JvmStatic
    fun trackBidFareConfirm(amount: String?, isAutoAllocate: String?) {
        val data = hashMapOf(
            "fare_amount" to amount.blankToNA(),
            "is_auto_allocate" to isAutoAllocate.blankToNA()
        )
        Analytics.trackEvent("bid_fare_confirm", data)
    }

    @JvmStatic
    fun trackBidListFromApi() {
        Analytics.trackEvent("bid_list_from_api")
    }

    @JvmStatic
    fun trackBiddingFaresLoaded(listOfFaresSize: String?, defaultFareSelected: String?, source: String?) {
        val data = hashMapOf(
            "list_fares_size" to listOfFaresSize.blankToNA(),
            "default_fare" to defaultFareSelected.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("bidding_fares_loaded", data)
    }

    @JvmStatic
    fun trackBidFareExpiryAcceptClick() {
        Analytics.trackEvent("bid_fare_expiry_accept_click")
    }

    @JvmStatic
    fun trackBidFareExpiryCancelClick() {
        Analytics.trackEvent("bid_fare_expiry_cancel_click")
    }

    @JvmStatic
    fun trackBidFareExpiryDismissClick() {
        Analytics.trackEvent("bid_fare_expiry_dismiss_click")
    }

    @JvmStatic
    fun trackBidFareExpiryDialogShown() {
        Analytics.trackEvent("bid_fare_expiry_dialog_shown")
    }

    @JvmStatic
    fun trackBidAcceptStatus(status: String?, message: String?) {
        val data = hashMapOf(
            "status" to status.blankToNA(),
            "message" to message.blankToNA()
        )
        // This sends the same event name and keys as trackBidAcceptResponse, so records from the
        // two methods look identical downstream.
        Analytics.trackEvent("bid_accept_response", data)
    }

    @JvmStatic
    fun trackReviseCardShown() {
        Analytics.trackEvent("revise_card_shown")
    }

}

/*
 * Sends two cashless-payment events: one when the upsell bottom sheet is shown and one when its
 * pay-online button is clicked. Each passes every argument through blankToNA into a map for
 * Analytics.trackEvent.
 */
package yoda.rearch.analytics

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object CashlessAnalytics {

    @JvmStatic
    fun trackPayOnlineCtaClicked(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        blockerType: String?,
        bsHeader: String?,
        bsText: String?,
        instrumentChange: String?,
        source: String?
    ) {
        // This has the same sheet fields as the shown event plus instrument_change and source, but
        // no ride_type, so click and impression records can only be joined on the keys they share.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "blocker_type" to blockerType.blankToNA(),
            "bs_header" to bsHeader.blankToNA(),
            "bs_text" to bsText.blankToNA(),
            "instrument_change" to instrumentChange.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("pay_online_cta_clicked", data)
    }

    @JvmStatic
    fun trackUpsellCashlessBottomsheetShown(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        blockerType: String?,
        bsHeader: String?,
        bsText: String?,
        rideType: String?
    ) {
        // ride_type is sent only with this impression event, so ride context for a click has to be
        // read from the matching shown record.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "blocker_type" to blockerType.blankToNA(),
            "bs_header" to bsHeader.blankToNA(),
            "bs_text" to bsText.blankToNA(),
            "ride_type" to rideType.blankToNA()
        )
        Analytics.trackEvent("upsell_cashless_bottomsheet_shown", data)
    }

}

/*
 * Sends the postpaid payment funnel events, from strips and bottom sheets being shown, through
 * button clicks and instrument changes, to redirection results. Every method passes its nullable
 * string arguments through blankToNA into a new map and sends it to Analytics.trackEvent under a
 * fixed event name. Nothing is shared between calls and no call order is enforced. Related shown,
 * clicked and response events reuse keys such as user_type and instrument_selected, so their
 * records can be joined downstream; the comments below note where the key sets differ.
 */
package yoda.rearch.analytics

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object PostpaidAnalytics {

    @JvmStatic
    fun trackActivateNowCtaClicked(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        blockerType: String?,
        bsHeader: String?,
        bsText: String?,
        source: String?
    ) {
        // This seven-key bottom-sheet set, ending in source, is repeated unchanged by
        // trackChangeInstrument, trackPayCashLaterCtaClicked and trackPayWithPostpaidCtaClicked,
        // so only the event name tells those clicks apart.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "blocker_type" to blockerType.blankToNA(),
            "bs_header" to bsHeader.blankToNA(),
            "bs_text" to bsText.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("activate_now_cta_clicked", data)
    }

    @JvmStatic
    fun trackActivateNowInstrumentList(
        userType: String?,
        instrumentSelected: String?,
        redirectionStatus: String?,
        source: String?
    ) {
        // This drops the fare and sheet fields but adds redirection_status, the same status key
        // the strip and bottom-sheet response events send.
        val data = hashMapOf(
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "redirection_status" to redirectionStatus.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("activate_now_instrument_list", data)
    }

    @JvmStatic
    fun trackActivatePostpaidStripClicked(
        userType: String?,
        textShown: String?,
        instrumentSelected: String?,
        rideType: String?
    ) {
        // The keys match trackActivatePostpaidStripShown exactly, so shown and clicked counts for
        // the strip can be compared by text_shown and ride_type.
        val data = hashMapOf(
            "user_type" to userType.blankToNA(),
            "text_shown" to textShown.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "ride_type" to rideType.blankToNA()
        )
        Analytics.trackEvent("activate_postpaid_strip_clicked", data)
    }

    @JvmStatic
    fun trackActivatePostpaidStripResponse(
        userType: String?,
        instrumentSelected: String?,
        redirectionStatus: String?
    ) {
        // The response events for this strip and for the postpaid bottom sheet send the same three
        // keys and differ only in event name.
        val data = hashMapOf(
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "redirection_status" to redirectionStatus.blankToNA()
        )
        Analytics.trackEvent("activate_postpaid_strip_response", data)
    }

    @JvmStatic
    fun trackActivatePostpaidStripShown(
        userType: String?,
        textShown: String?,
        instrumentSelected: String?,
        rideType: String?
    ) {
        // text_shown holds the strip text the caller passes, and it pairs with the clicked event
        // built by trackActivatePostpaidStripClicked.
        val data = hashMapOf(
            "user_type" to userType.blankToNA(),
            "text_shown" to textShown.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "ride_type" to rideType.blankToNA()
        )
        Analytics.trackEvent("activate_postpaid_strip_shown", data)
    }

    @JvmStatic
    fun trackActivatedUserPostpaidOfferShown(
        userType: String?,
        instrumentSelected: String?,
        rideType: String?
    ) {
        // The offer shown and clicked events share these three keys and carry no fare or source.
        val data = hashMapOf(
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "ride_type" to rideType.blankToNA()
        )
        Analytics.trackEvent("activated_user_postpaid_offer_shown", data)
    }

    @JvmStatic
    fun trackActivatedUserPostpaidOfferClicked(
        userType: String?,
        instrumentSelected: String?,
        rideType: String?
    ) {
        val data = hashMapOf(
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "ride_type" to rideType.blankToNA()
        )
        Analytics.trackEvent("activated_user_postpaid_offer_clicked", data)
    }

    @JvmStatic
    fun trackChangeInstrument(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        blockerType: String?,
        bsHeader: String?,
        bsText: String?,
        source: String?
    ) {
        // The keys are the same as in trackActivateNowCtaClicked, so only the event name
        // change_instrument marks this record.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "blocker_type" to blockerType.blankToNA(),
            "bs_header" to bsHeader.blankToNA(),
            "bs_text" to bsText.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("change_instrument", data)
    }

    @JvmStatic
    fun trackChoosePostpaidStripClicked(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        stripHeader: String?,
        source: String?
    ) {
        // The choose-postpaid strip events send their header text as strip_header and have no
        // blocker or sheet-text fields.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "strip_header" to stripHeader.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("choose_postpaid_strip_clicked", data)
    }

    @JvmStatic
    fun trackChoosePostpaidStripShown(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        stripHeader: String?,
        source: String?
    ) {
        // The keys are identical to trackChoosePostpaidStripClicked, so a click can be matched to
        // its impression on strip_header and source.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "strip_header" to stripHeader.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("choose_postpaid_strip_shown", data)
    }

    @JvmStatic
    fun trackInstrumentChangedToPostpaid(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        source: String?
    ) {
        // This is shorter than the click events: only fare, user type, instrument and source.
        // instrument_selected holds whatever instrument string the caller passes.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("instrument_changed_to_postpaid", data)
    }

    @JvmStatic
    fun trackPayCashLaterCtaClicked(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        blockerType: String?,
        bsHeader: String?,
        bsText: String?,
        source: String?
    ) {
        // These are the same seven keys as the activate-now and pay-with-postpaid clicks.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "blocker_type" to blockerType.blankToNA(),
            "bs_header" to bsHeader.blankToNA(),
            "bs_text" to bsText.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("pay_cash_later_cta_clicked", data)
    }

    @JvmStatic
    fun trackPayWithPostpaidCtaClicked(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        blockerType: String?,
        bsHeader: String?,
        bsText: String?,
        source: String?
    ) {
        // The keys are identical to trackPayCashLaterCtaClicked, so the two clicks can be compared
        // field by field.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "blocker_type" to blockerType.blankToNA(),
            "bs_header" to bsHeader.blankToNA(),
            "bs_text" to bsText.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("pay_with_postpaid_cta_clicked", data)
    }

    @JvmStatic
    fun trackPostpaidBottomsheetShown(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        blockerType: String?,
        bsHeader: String?,
        bsText: String?,
        rideType: String?
    ) {
        // This sends ride_type where the click events send source, which is the same key set
        // CashlessAnalytics uses for its upsell bottom sheet.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "blocker_type" to blockerType.blankToNA(),
            "bs_header" to bsHeader.blankToNA(),
            "bs_text" to bsText.blankToNA(),
            "ride_type" to rideType.blankToNA()
        )
        Analytics.trackEvent("postpaid_bottomsheet_shown", data)
    }

    @JvmStatic
    fun trackPostpaidBottomsheetResponse(
        userType: String?,
        instrumentSelected: String?,
        redirectionStatus: String?
    ) {
        // This sends only user type, instrument and redirection status; no fare or sheet text goes
        // with the response.
        val data = hashMapOf(
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "redirection_status" to redirectionStatus.blankToNA()
        )
        Analytics.trackEvent("postpaid_bottomsheet_response", data)
    }

    @JvmStatic
    fun trackSwitchToPostpaidStripClicked(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        bsHeader: String?,
        source: String?
    ) {
        // The header goes under bs_header here, while trackSwitchToPostpaidStripShown sends it as
        // strip_header, so joining this click to its impression needs the two keys mapped to each
        // other.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "bs_header" to bsHeader.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("switch_to_postpaid_strip_clicked", data)
    }

    @JvmStatic
    fun trackSwitchToPostpaidStripClickedResponse(redirectionStatus: String?) {
        // redirection_status is the only attribute, so there are no user or instrument keys to
        // join this record to the click.
        val data = hashMapOf<String, String>("redirection_status" to redirectionStatus.blankToNA())
        Analytics.trackEvent("switch_to_postpaid_strip_clicked_response", data)
    }

    @JvmStatic
    fun trackSwitchToPostpaidStripShown(
        fareAmount: String?,
        userType: String?,
        instrumentSelected: String?,
        stripHeader: String?,
        source: String?
    ) {
        // The header is sent as strip_header, matching the choose-postpaid strip events rather
        // than the switch click.
        val data = hashMapOf(
            "fare_amount" to fareAmount.blankToNA(),
            "user_type" to userType.blankToNA(),
            "instrument_selected" to instrumentSelected.blankToNA(),
            "strip_header" to stripHeader.blankToNA(),
            "source" to source.blankToNA()
        )
        Analytics.trackEvent("switch_to_postpaid_strip_shown", data)
    }

}

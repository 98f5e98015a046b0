/*
 * Turns payment-screen UI moments into analytics events. Each method builds a string-to-string
 * parameter map and hands a mutable copy of it to Analytics.trackEvent, or calls the
 * single-argument trackEvent when there is nothing to attach. Most optional inputs pass through
 * blankToNA, so their key is present even when the input is null or blank. A few keys are instead
 * left out entirely through the private runIfNotBlank helper. Methods that begin with
 * BaseAnalyticsParams.addBaseParams put the shared parameters in first, so any key they also set
 * afterwards replaces the shared value; the object keeps no state, so calls can come in any order.
 */
package yoda.rearch.payment

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.extensions.toStringOrNA
import yoda.payment.model.InstrumentAttributes

object PaymentAnalytics {
    @JvmStatic
    fun sendOfferScreenShown(offerTexts: String?, offerCount: Int) {
        // offerTexts is normalized by blankToNA, while offerCount is sent as its decimal text, so
        // a count of 0 becomes "0".
        val params: Map<String, String> = hashMapOf(
            "offer_text" to offerTexts.blankToNA(),
            "offer_count" to offerCount.toString()
        )
        // toMutableMap copies the read-only map into a new mutable map, so trackEvent receives a
        // map separate from the local one.
        Analytics.trackEvent(
            "payment_offer_screen_shown",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendPaymentItemClicked(instrumentId: String?, title: String?) {
        val params: Map<String, String> = hashMapOf(
            "instrument_id" to instrumentId.blankToNA(),
            "title" to title.blankToNA()
        )
        Analytics.trackEvent(
            "Payment Page Item Clicked",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendPendingContinueClicked(screenSource: String?, response: Boolean, userType: String?, status: String?) {
        // Built with apply so each put below targets the new map; addBaseParams runs first, so on
        // a key clash the values put after it win.
        val params = HashMap<String, String>().apply {
            BaseAnalyticsParams.addBaseParams(this)
            // screen_source is put only when screenSource is non-null and has a non-whitespace
            // character; otherwise the key is absent from the event rather than filled with a
            // placeholder.
            screenSource?.runIfNotBlank {
                put("screen_source", screenSource)
            }
            // The Boolean maps to one of two fixed phrases, e.g. true gives "payment success" and
            // false gives "payment failure".
            put("response", if (response) "payment success" else "payment failure")
            put("user_type", userType.blankToNA())
            put("status", status.blankToNA())
        }
        Analytics.trackEvent("payment pending continue to pay clicked", params.toMutableMap())
    }

    @JvmStatic
    fun sendPaymentSheetShown(
        screenSource: String?,
        utmSource: String?,
        serviceType: String?,
        segmentationStatus: Boolean?,
        showForcePaymentSheet: Boolean
    ) {
        // Same base-params-first order as sendPendingContinueClicked, so the service and flag
        // entries below override any same-named shared key.
        val params = HashMap<String, String>().apply {
            BaseAnalyticsParams.addBaseParams(this)
            screenSource?.runIfNotBlank {
                put("screen_source", screenSource)
            }
            // utm_source follows the same omit-when-blank rule as screen_source, so either key can
            // be missing independently.
            utmSource?.runIfNotBlank {
                put("utm_source", utmSource)
            }
            // service goes through StringUtils.valueOrNA rather than blankToNA, the only key in
            // this method filled through that helper.
            put("service", StringUtils.valueOrNA(serviceType))
            // segmentationStatus is nullable, and Kotlin's toString on a null Boolean? yields the
            // text "null", so this key carries "true", "false" or "null".
            put("segmentation_status", segmentationStatus.toString())
            put("force_mode", showForcePaymentSheet.toString())
        }
        Analytics.trackEvent("payment_sheet_shown", params.toMutableMap())
    }

    @JvmStatic
    fun sendSkipClicked(isInternational: Boolean) {
        val params: Map<String, String> = hashMapOf(
            "international" to isInternational.toString()
        )
        Analytics.trackEvent(
            "payment_skip_clicked",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendPaymentStatusValidation(source: String?, status: String?, ctaAction: String?) {
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA(),
            "status" to status.blankToNA(),
            "cta_action" to ctaAction.blankToNA()
        )
        Analytics.trackEvent(
            "payment_status_validation",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendPendingScreenShown(screenSource: String?) {
        // No base params here. If screenSource is null or blank, the map stays empty and the event
        // is tracked with no parameters.
        val params = HashMap<String, String>().apply {
            screenSource?.runIfNotBlank {
                put("screen_source", screenSource)
            }
        }
        Analytics.trackEvent("pending_payment_screen_shown", params.toMutableMap())
    }

    @JvmStatic
    fun sendSetupPaymentFeedClicked() {
        // Uses the single-argument trackEvent overload because this event carries no parameters.
        Analytics.trackEvent(
            "setup_payment_feed_clicked"
        )
    }

    @JvmStatic
    fun sendOtpScreenTriggered(source: String?) {
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA()
        )
        Analytics.trackEvent(
            "trigger_otp_screen",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendUpiAddedSuccessfully(source: String?) {
        // The argument is named source but is reported under the key screen_source.
        val params: Map<String, String> = hashMapOf(
            "screen_source" to source.blankToNA()
        )
        Analytics.trackEvent(
            "Upi Added Successfully",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendUpiIntentPaymentStatus(status: String, source: String) {
        // status and source are non-null and are sent as given without blankToNA, so an empty
        // string is sent empty.
        val params: Map<String, String> = hashMapOf(
            "status" to status,
            "source" to source
        )
        Analytics.trackEvent(
            "upi_intent_payment_status",
            params.toMutableMap()
        )
    }


    @JvmStatic
    fun trackUpiIntentOpened(source: String?) {
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA()
        )
        Analytics.trackEvent(
            "upi_intent_opened",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun trackPaymentFlow(source: String?) {
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA()
        )
        Analytics.trackEvent(
            "payment_flow",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendUpiIntentSetupClicked(source: String?) {
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA()
        )
        Analytics.trackEvent(
            "upi_intent_setup_clicked",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendAddWalletClicked(source: String?, instrument: String) {
        // Only source is normalized; instrument is sent exactly as passed.
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA(),
            "instrument" to instrument
        )
        Analytics.trackEvent(
            "add_wallet_clicked",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendWalletLowBalanceShown(source: String?, instrument: String) {
        // Uses the same keys and normalization as sendAddWalletClicked.
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA(),
            "instrument" to instrument
        )
        Analytics.trackEvent(
            "wallet_low_balance_message_shown",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendContinueToPayClicked(screenSource: String?, instrumentAttributes: InstrumentAttributes?) {
        val params = HashMap<String, String>().apply {
            BaseAnalyticsParams.addBaseParams(this)
            screenSource?.runIfNotBlank {
                put("screen_source", screenSource)
            }
            // The elvis fallback gives the literal "N/A" when instrumentAttributes is null, and
            // likewise when its type or mode is null.
            put("payment mode", instrumentAttributes?.type ?: "N/A")
            put("card mode", instrumentAttributes?.mode ?: "N/A")
        }
        Analytics.trackEvent("Continue to Pay clicked", params.toMutableMap())
    }


    /**
     * Runs block only when the receiver has a non-whitespace character; null, "" and "  " all skip
     * it. It returns nothing, so callers do their put inside the block, and being private it
     * serves only this object's methods.
     */
    private fun String?.runIfNotBlank(block: () -> Unit) {
        if (!this.isNullOrBlank()) block()
    }

    @JvmStatic
    fun sendPendingCardResponse(pageLoaded: Boolean, ppUpsellShown: Boolean) {
        val params = HashMap<String, String>().apply {
            BaseAnalyticsParams.addBaseParams(this)
            // The response text depends only on pageLoaded, e.g. false gives "payment pending page
            // not opened".
            val response = if (pageLoaded) "Payment pending page opened" else "payment pending page not opened"
            put("response", response)
            // pp_upsell_visible is added only when the page loaded. With pageLoaded false,
            // ppUpsellShown is dropped and the event has no such key.
            if (pageLoaded) {
                put("pp_upsell_visible", ppUpsellShown.toString())
            }
        }
        Analytics.trackEvent("Pay outstanding card Click response", params.toMutableMap())
    }

    @JvmStatic
    fun sendActivatePayClicked() {
        Analytics.trackEvent("activate_pay_clicked")

    }

    @JvmStatic
    fun sendAddAndPayClicked(source: String?) {
        val params: Map<String, String> = hashMapOf(
            "screen_source" to source.blankToNA()
        )
        Analytics.trackEvent(
            "add_and_pay_clicked",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendAddPaymentInstrument(instrument: String, source: String?, instrumentId: String?) {
        // instrument is non-null yet still passes through blankToNA, so an empty or blank value is
        // normalized like the nullable ones.
        val params: Map<String, String> = hashMapOf(
            "instrument" to instrument.blankToNA(),
            "screen_source" to source.blankToNA(),
            "instrument_id" to instrumentId.blankToNA()
        )
        Analytics.trackEvent(
            "Add Payment Instrument",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendDisclaimerCardShown(paymentType: String?, source: String?, isTrustedUser: Boolean, template: String?) {
        // Keys here mix spaces and underscores, such as "payment mode" next to "source", and are
        // sent exactly as written.
        val params: Map<String, String> = hashMapOf(
            "payment mode" to paymentType.blankToNA(),
            "trusted" to isTrustedUser.toString(),
            "source" to source.blankToNA(),
            "template" to template.blankToNA()
        )
        Analytics.trackEvent("payment_disclaimer_card_shown", params.toMutableMap())
    }

    @JvmStatic
    fun sendDefaultUpiAppNotFound(appName: String?) {
        // appName here may be null or blank and is normalized, unlike the non-null appName in
        // sendDefaultUpiAppSelected.
        val params: Map<String, String> = hashMapOf(
            "upi_app_name" to appName.blankToNA()
        )
        Analytics.trackEvent("default_upi_app_not_found", params.toMutableMap())
    }

    @JvmStatic
    fun sendDefaultUpiAppSelected(previousAppName: String?, appName: String, status: String) {
        // Only the previous app name is normalized; appName and status are sent as given.
        val params: Map<String, String> = hashMapOf(
            "previous_upi_app_name" to previousAppName.blankToNA(),
            "upi_app_name" to appName,
            "status" to status
        )
        Analytics.trackEvent("default_upi_app_selected", params.toMutableMap())
    }

    @JvmStatic
    fun sendTransactionValidated(source: String?, status: String?, isValid: Boolean?) {
        // isValid is a nullable Boolean passed through toStringOrNA, unlike segmentation_status in
        // sendPaymentSheetShown, which uses plain toString.
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA(),
            "status" to status.blankToNA(),
            "is_valid" to isValid.toStringOrNA()
        )
        Analytics.trackEvent("validate_transaction_response", params.toMutableMap())
    }

    @JvmStatic
    fun sendFetchBalanceRequest(bookingId: String?, tripAmount: String?) {
        // The booking id and trip amount arrive as text and are sent without parsing.
        val params: Map<String, String> = hashMapOf(
            "Booking Id" to bookingId.blankToNA(),
            "Trip Amount" to tripAmount.blankToNA()
        )
        Analytics.trackEvent("Fetch Instrument Balance Request", params.toMutableMap())
    }

    @JvmStatic
    fun sendFooterCtaClicked() {
        Analytics.trackEvent("footer_cta_clicked")
    }

    @JvmStatic
    fun sendForcePaymentSheetEligible() {
        Analytics.trackEvent("force_payment_sheet_eligible_to_show")
    }

    @JvmStatic
    fun sendFtuxDismissed(closeAction: String) {
        // closeAction is non-null but is still normalized through blankToNA.
        val params: Map<String, String> = hashMapOf(
            "Dismissed action" to closeAction.blankToNA()
        )
        Analytics.trackEvent("FTUX Page dismissed", params.toMutableMap())
    }

    @JvmStatic
    fun sendInactiveInstrumentShown(instrumentType: String?) {
        val params: Map<String, String> = hashMapOf(
            "instrument type" to instrumentType.blankToNA()
        )
        Analytics.trackEvent("inactive_instrument_layout_shown", params.toMutableMap())
    }

    @JvmStatic
    fun sendWalletBalanceStripUpdate(olaMoneyBalance: String?, rideAmountRequired: String?, tripAmount: String?) {
        // Keys are matched by name, not position: olaMoneyBalance is the first argument but fills
        // the second entry, "Ola Money Balance".
        val params: Map<String, String> = hashMapOf(
            "Ride Amount Required" to rideAmountRequired.blankToNA(),
            "Ola Money Balance" to olaMoneyBalance.blankToNA(),
            "Trip Amount" to tripAmount.blankToNA()
        )
        Analytics.trackEvent(
            "Ola Money Balance Update In Strip",
            params.toMutableMap()
        )
    }

    @JvmStatic
    fun sendOtpValidation(
        source: String?,
        status: String?,
        message: String?,
        code: String?,
        totalTime: Long
    ) {
        // totalTime is sent as its decimal text with no unit conversion, e.g. 1500L becomes
        // "1500".
        val params: Map<String, String> = hashMapOf(
            "source" to source.blankToNA(),
            "status" to status.blankToNA(),
            "message" to message.blankToNA(),
            "code" to code.blankToNA(),
            "total_time" to totalTime.toString()
        )
        Analytics.trackEvent("otp_validation", params.toMutableMap())
    }

    @JvmStatic
    fun sendPpUpsellClicked() {
        Analytics.trackEvent("pp_upsell_clicked")
    }

    @JvmStatic
    fun sendOfferStripClicked(source: String?, text: String?) {
        val params: Map<String, String> = hashMapOf(
            "screen_source" to source.blankToNA(),
            "title" to text.blankToNA()
        )
        Analytics.trackEvent("Payment Sheet Offer Strip Clicked", params.toMutableMap())
    }

    @JvmStatic
    fun sendOfferStripShown(source: String?, text: String?, offerCount: Int) {
        // Uses the same keys as sendOfferStripClicked, plus offer_count as decimal text.
        val params: Map<String, String> = hashMapOf(
            "screen_source" to source.blankToNA(),
            "title" to text.blankToNA(),
            "offer_count" to offerCount.toString()
        )
        Analytics.trackEvent("Payment Sheet Offer Strip Shown", params.toMutableMap())
    }

    @JvmStatic
    fun sendFtuxOfferStripClicked(source: String?, reactivatedUser: Boolean) {
        // reactivatedUser is sent under "Reactivated Ftux" as "true" or "false".
        val params: Map<String, String> = hashMapOf(
            "screen_source" to source.blankToNA(),
            "Reactivated Ftux" to reactivatedUser.toString()
        )
        Analytics.trackEvent("Payment Sheet FTUX Offer Strip Clicked", params.toMutableMap())
    }

    @JvmStatic
    fun sendFtuxOfferStripShown(source: String?, reactivatedUser: Boolean) {
        val params: Map<String, String> = hashMapOf(
            "screen_source" to source.blankToNA(),
            "Reactivated Ftux" to reactivatedUser.toString()
        )
        Analytics.trackEvent("Payment Sheet FTUX Offer Strip shown", params.toMutableMap())
    }

    @JvmStatic
    fun sendPaymentSheetCtaClicked(
        instruments: String,
        selectedInstrument: String,
        source: String?,
        prevInstrumentId: String?,
        paymentMode: String?,
        trustedUser: Boolean,
        isForceMode: Boolean
    ) {
        // instruments and selectedInstrument are non-null but still normalized. trustedUser goes
        // through toStringOrNA, while isForceMode uses plain toString.
        val params: Map<String, String> = hashMapOf(
            "instrument list" to instruments.blankToNA(),
            "instrument" to selectedInstrument.blankToNA(),
            "screen_source" to source.blankToNA(),
            "prev_instrument" to prevInstrumentId.blankToNA(),
            "payment mode" to paymentMode.blankToNA(),
            "trusted" to trustedUser.toStringOrNA(),
            "force_mode" to isForceMode.toString()
        )
        Analytics.trackEvent("Payment Sheet Cta Clicked", params.toMutableMap())
    }

    @JvmStatic
    fun sendInstrumentListShown(instruments: String?, source: String?) {
        // Both arguments are nullable here, unlike the non-null instrument list in
        // sendPaymentSheetCtaClicked.
        val params: Map<String, String> = hashMapOf(
            "instrument list" to instruments.blankToNA(),
            "screen_source" to source.blankToNA()
        )
        Analytics.trackEvent("Payment Instrument List Shown", params.toMutableMap())
    }

    /**
     * The track-ride events share the "booking state" and "trusted" keys, with trustedUser sent as
     * "true" or "false".
     */
    fun sendTrackRideOfferClicked(text: String?, bookingState: String?, trustedUser: Boolean) {
        val params: Map<String, String> = hashMapOf(
            "title" to text.blankToNA(),
            "booking state" to bookingState.blankToNA(),
            "trusted" to trustedUser.toString()
        )
        Analytics.trackEvent("Track Ride Offer Strip Clicked", params.toMutableMap())
    }

    fun sendTrackRideOfferShown(text: String?, bookingState: String?, trustedUser: Boolean) {
        val params: Map<String, String> = hashMapOf(
            "title" to text.blankToNA(),
            "booking state" to bookingState.blankToNA(),
            "trusted" to trustedUser.toString()
        )
        Analytics.trackEvent("Track Ride Offer Strip Shown", params.toMutableMap())
    }

    fun sendTrackRidePaymentCtaClicked(ctaText: String?, bookingState: String?, trustedUser: Boolean) {
        val params: Map<String, String> = hashMapOf(
            "cta" to ctaText.blankToNA(),
            "booking state" to bookingState.blankToNA(),
            "trusted" to trustedUser.toString()
        )
        Analytics.trackEvent("Track Ride Payment Card Cta Clicked", params.toMutableMap())
    }

    /**
     * paymentType is reported under "instrument type", the same key that
     * sendInactiveInstrumentShown uses.
     */
    fun sendTrackRidePaymentCardShown(
        text: String?,
        subText: String?,
        ctaText: String?,
        paymentType: String?,
        bookingState: String?,
        trustedUser: Boolean
    ) {
        val params: Map<String, String> = hashMapOf(
            "title" to text.blankToNA(),
            "sub title" to subText.blankToNA(),
            "cta" to ctaText.blankToNA(),
            "instrument type" to paymentType.blankToNA(),
            "booking state" to bookingState.blankToNA(),
            "trusted" to trustedUser.toString()
        )
        Analytics.trackEvent("Track Ride Payment Card Shown", params.toMutableMap())
    }

    /**
     * The clicked and shown sticky events build identical maps; only the event name differs.
     */
    fun sendStickyClicked(
        text: String?,
        subText: String?,
        ctaText: String?,
        bookingState: String?,
        trustedUser: Boolean,
        ftux: Boolean
    ) {
        val params: Map<String, String> = hashMapOf(
            "title" to text.blankToNA(),
            "sub title" to subText.blankToNA(),
            "cta" to ctaText.blankToNA(),
            "booking state" to bookingState.blankToNA(),
            "trusted" to trustedUser.toString(),
            "ftux" to ftux.toString()
        )
        Analytics.trackEvent("Sticky Clicked", params.toMutableMap())
    }

    fun sendStickyShown(
        text: String?,
        subText: String?,
        ctaText: String?,
        bookingState: String?,
        trustedUser: Boolean,
        ftux: Boolean
    ) {
        val params: Map<String, String> = hashMapOf(
            "title" to text.blankToNA(),
            "sub title" to subText.blankToNA(),
            "cta" to ctaText.blankToNA(),
            "booking state" to bookingState.blankToNA(),
            "trusted" to trustedUser.toString(),
            "ftux" to ftux.toString()
        )
        Analytics.trackEvent("Sticky Shown", params.toMutableMap())
    }

    /**
     * These are the parameterless FTUX counterparts of the track-ride card events, sent with the
     * single-argument trackEvent.
     */
    fun sendFtuxTrackRideCtaClicked() {
        Analytics.trackEvent("FTUX Track Ride Payment Card Cta Clicked")
    }

    fun sendFtuxTrackRideCardShown() {
        Analytics.trackEvent("FTUX Track Ride Payment Card Shown")
    }
}

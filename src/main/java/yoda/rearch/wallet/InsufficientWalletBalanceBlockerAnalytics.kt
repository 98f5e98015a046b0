/*
 * Builds string-keyed parameter maps for the insufficient-wallet-balance blocker and hands each
 * map to Analytics.sendEvent, one send per method call, with no state kept between calls. Nullable
 * inputs such as source, payload, wallet balance, sufficient balance and upfront amount go through
 * blankToNA or toStringOrNA so that every map value is a String.
 */
package yoda.rearch.wallet

import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.extensions.toStringOrNA

class InsufficientWalletBalanceBlockerAnalytics {
    companion object {
        fun trackEvent(
            eventName: String,
            ctaName: String,
            backArrowClicked: Boolean,
            source: String?,
            instrument: String,
        ) {
            // backArrowClicked is sent as "true" or "false" through toString, and the caller
            // chooses the event name.
            val params = hashMapOf(
                "cta_name" to ctaName,
                "back_arrow_clicked" to backArrowClicked.toString(),
                "source" to source.blankToNA(),
                "instrument" to instrument
            )
            Analytics.sendEvent(eventName, params)
        }

        fun trackMissingData(parameters: String?) {
            val params = hashMapOf(
                "payload" to parameters.blankToNA()
            )
            // The event name is fixed here, and the payload string is the only parameter sent.
            Analytics.sendEvent("insufficient_blocker_data_missing", params)
        }

        fun trackBlockerShown(
            eventName: String,
            rideStatus: String,
            instrument: String,
            walletBalance: String?,
            sufficientBalance: Long?,
            upfrontAmount: Int?,
            header: String,
            subHeader: String,
            cta1Name: String,
            cta2Name: String,
            cta3Name: String,
            cta1Action: String,
            cta2Action: String,
            cta3Action: String,
            source: String?,
        ) {
            // There are fourteen keys, one for each argument except eventName, and the three CTA
            // names and actions are sent as given.
            val params = hashMapOf(
                "ride_status" to rideStatus,
                "instrument" to instrument,
                "wallet_balance" to walletBalance.blankToNA(),
                "sufficient_balance" to sufficientBalance.toStringOrNA(),
                "upfront_amount" to upfrontAmount.toStringOrNA(),
                "header" to header,
                "subheader" to subHeader,
                "cta1_name" to cta1Name,
                "cta2_name" to cta2Name,
                "cta3_name" to cta3Name,
                "cta1_action" to cta1Action,
                "cta2_action" to cta2Action,
                "cta3_action" to cta3Action,
                "source" to source.blankToNA()
            )
            Analytics.sendEvent(eventName, params)
        }
    }
}

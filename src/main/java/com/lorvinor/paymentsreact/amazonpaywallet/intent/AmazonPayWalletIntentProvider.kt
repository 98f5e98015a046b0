/*
 * Turns an AmazonPayWalletIntentRequestObject into an Intent that opens PaymentReactActivity.
 * Headers and analytics go into a Bundle as HashMaps. A PaymentSdkRequestBuilder collects the
 * instrument attributes plus the fields for the chosen mode, and each IntentMode picks the
 * LAUNCH_ACTION, CONTEXT and THEME strings. The built request is parcelled under
 * TRANSACTION_REQUEST and the Bundle is attached as extras, so the activity reads every value by
 * these keys.
 */
package com.lorvinor.paymentsreact.amazonpaywallet.intent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorvinor.paymentsreact.appcontract.request.PaymentSdkRequestBuilder
import com.lorvinor.paymentsreact.contracts.IntentProvider
import com.lorvinor.paymentsreact.contracts.IntentRequest
import com.lorvinor.paymentsreact.ui.PaymentReactActivity

class AmazonPayWalletIntentProvider: IntentProvider {

    override fun createIntent(context: Context, intentRequestObject: IntentRequest): Intent {
        // The unchecked cast throws ClassCastException for any other IntentRequest, so callers
        // must pass this provider's own request type.
        val amazonPayIntentRequestObject = intentRequestObject as AmazonPayWalletIntentRequestObject
        val intent = Intent(context, PaymentReactActivity::class.java)
        val bundle = Bundle()
        // Each map is copied into a HashMap because putSerializable needs a Serializable value,
        // which the Map interface does not promise; the copy also keeps the Bundle apart from
        // later changes to the caller's map.
        bundle.putSerializable("HEADERS", HashMap<String, String>(amazonPayIntentRequestObject.headers))
        bundle.putSerializable("ANALYTICS", HashMap<String, String>(amazonPayIntentRequestObject.analyticsMap))

        // Attributes are set for every mode, and the branches below only add fields.
        val builder = PaymentSdkRequestBuilder()
            .setAttributes(amazonPayIntentRequestObject.instrumentAttributeJsonString)

        when(amazonPayIntentRequestObject.mode) {
            IntentMode.LINK -> {
                bundle.putString("LAUNCH_ACTION", AmazonPayWalletIntentProvider.Companion.ACTION.ADD_INSTRUMENT)
                bundle.putString("CONTEXT", AmazonPayWalletIntentProvider.Companion.CONTEXT.INSTRUMENT_AMAZONPAY_WALLET)
                // LINK is the only mode with a transparent theme, and the rest use WHITE.
                bundle.putString("THEME", "TRANSPARENT")
                builder.setMobileNumber(amazonPayIntentRequestObject.mobileNumber)
            }
            IntentMode.RECHARGE -> {
                bundle.putString("LAUNCH_ACTION", AmazonPayWalletIntentProvider.Companion.ACTION.ADD_MONEY)
                bundle.putString("CONTEXT", AmazonPayWalletIntentProvider.Companion.CONTEXT.INSTRUMENT_AMAZONPAY_WALLET)
                bundle.putString("THEME", "WHITE")
                builder
                    .setAmount(amazonPayIntentRequestObject.rechargeAmount.toString())
                    .setRechargeTimerConfig(amazonPayIntentRequestObject.rechargeTimerConfigJsonString)
            }
            IntentMode.VIEW -> {
                bundle.putString("LAUNCH_ACTION", AmazonPayWalletIntentProvider.Companion.ACTION.VIEW_INSTRUMENT)
                bundle.putString("CONTEXT", AmazonPayWalletIntentProvider.Companion.CONTEXT.VIEW_INSTRUMENT)
                bundle.putString("THEME", "WHITE")
                builder.setWalletBalance(amazonPayIntentRequestObject.walletBalance)
                    // The currency is forwarded only when a symbol was supplied, so a null leaves
                    // the builder untouched.
                    amazonPayIntentRequestObject.currencySymbol?.let {
                        builder.setCurrencyCode(it)
                    }
            }
            IntentMode.PAY_OUTSTANDING -> {
                bundle.putString("LAUNCH_ACTION", AmazonPayWalletIntentProvider.Companion.ACTION.INITIATE)
                bundle.putString("CONTEXT", AmazonPayWalletIntentProvider.Companion.CONTEXT.OUTSTANDING)
                bundle.putString("THEME", "WHITE")
                builder.setPaymentBreakup(amazonPayIntentRequestObject.paymentBreakupJsonString)
                // The lambda parameter shadows the method's intentRequestObject, and both refer to
                // the same request.
                amazonPayIntentRequestObject.let { intentRequestObject ->
                    intentRequestObject.instrumentType?.let {
                        builder.setInstrumentType(it)
                    }

                    intentRequestObject.instrumentId?.let {
                        builder.setInstrumentId(it)
                    }
                }
            }
            IntentMode.TIPPING -> {
                bundle.putString("LAUNCH_ACTION", AmazonPayWalletIntentProvider.Companion.ACTION.INITIATE)
                bundle.putString("CONTEXT", AmazonPayWalletIntentProvider.Companion.CONTEXT.FEEDBACK)
                bundle.putString("THEME", "WHITE")
                builder.setPaymentPayload(amazonPayIntentRequestObject.paymentPayloadJsonString)
                // Each optional tipping field reaches the builder only when non-null, and baseUrl
                // is passed as the request URL.
                amazonPayIntentRequestObject.let { intentRequestObject ->
                    intentRequestObject.userId?.let {
                        builder.setUserId(it)
                    }
                    intentRequestObject.bookingId?.let {
                        builder.setBookingId(it)
                    }
                    intentRequestObject.feedbackResponse?.let {
                        builder.setFeedbackResponse(it)
                    }
                    intentRequestObject.instrumentId?.let {
                        builder.setInstrumentId(it)
                    }
                    intentRequestObject.instrumentType?.let {
                        builder.setInstrumentType(it)
                    }
                    intentRequestObject.baseUrl?.let {
                        builder.setRequestUrl(it)
                    }
                }
            }
        }
        // All mode branches have run by this point, so the parcelled request carries the shared
        // fields and the mode-specific fields together.
        bundle.putParcelable("TRANSACTION_REQUEST", builder.build())
        intent.putExtras(bundle)
        return intent
    }

    companion object {
        /**
         * These values are written under the CONTEXT key. FEEDBACK is lowercase unlike the others,
         * so the receiver must match that exact string.
         */
        class CONTEXT {
            companion object {
                const val INSTRUMENT_AMAZONPAY_WALLET = "INSTRUMENT_AMAZONPAY_WALLET"
                const val VIEW_INSTRUMENT = "VIEW_INSTRUMENT"
                const val OUTSTANDING = "OUTSTANDING"
                const val FEEDBACK = "feedback"
            }
        }

        /**
         * These values are written under LAUNCH_ACTION. PAY_OUTSTANDING and TIPPING both use
         * INITIATE and differ only by their CONTEXT value and payload.
         */
        class ACTION {
            companion object {
                const val ADD_INSTRUMENT = "ADD_INSTRUMENT"
                const val VIEW_INSTRUMENT = "VIEW_INSTRUMENT"
                const val ADD_MONEY = "ADD_MONEY"
                const val INITIATE = "INITIATE"
            }
        }
    }
}

/*
 * Turns a wallet intent request into an Intent that opens PaymentReactActivity. createIntent
 * copies headers and analytics into extras, then picks the launch action, context and theme
 * strings by mode. It also feeds that mode's fields into a PaymentSdkRequestBuilder, whose built
 * parcelable goes under TRANSACTION_REQUEST. Callers should build the PaytmWalletIntentRequest
 * with the constructor that fits its mode, because each branch reads only the fields that
 * constructor sets.
 */
package com.lorvinor.paymentsreact.paytmwallet.intent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorvinor.paymentsreact.appcontract.request.PaymentSdkRequestBuilder
import com.lorvinor.paymentsreact.contracts.IntentProvider
import com.lorvinor.paymentsreact.contracts.IntentRequest
import com.lorvinor.paymentsreact.ui.PaymentReactActivity
import java.util.HashMap

class PaytmWalletIntentProvider : IntentProvider {

    override fun createIntent(context: Context, intentRequestObject: IntentRequest): Intent {
        // Any other IntentRequest type makes this cast throw ClassCastException, and there is no
        // fallback.
        val intentRequest = intentRequestObject as PaytmWalletIntentRequest
        val intent = Intent(context, PaymentReactActivity::class.java)
        val extras = Bundle()

        // Copying into java.util.HashMap gives a Serializable value for putSerializable, which the
        // incoming Map type is not declared to be.
        extras.putSerializable("HEADERS", HashMap(intentRequest.headers))
        extras.putSerializable("ANALYTICS", HashMap(intentRequest.analyticsMap))

        // Attributes are passed for every mode, though requests from the first and second
        // constructors leave them null.
        val sdkRequestBuilder = PaymentSdkRequestBuilder()
                .setAttributes(intentRequest.instrumentAttributeJson)

        // TIPPING and PAY_OUTSTANDING share the INITIATE action and differ only in context and
        // payload. LINK is the only mode with the TRANSPARENT theme.
        when (intentRequest.mode) {

            IntentMode.LINK -> {
                extras.putString("LAUNCH_ACTION", ACTION.ADD_INSTRUMENT)
                extras.putString("CONTEXT", CONTEXT.INSTRUMENT_PAYTM_WALLET)
                extras.putString("THEME", "TRANSPARENT")
                // Only LINK passes a device id, and only the first constructor can set one.
                extras.putString("DEVICE_ID", intentRequest.deviceId)

                sdkRequestBuilder.setMobileNumber(intentRequest.mobileNumber)
            }

            IntentMode.VIEW -> {
                extras.putString("LAUNCH_ACTION", ACTION.VIEW_INSTRUMENT)
                extras.putString("CONTEXT", CONTEXT.VIEW_INSTRUMENT)
                extras.putString("THEME", "WHITE")

                sdkRequestBuilder.setWalletBalance(intentRequest.walletBalance)

                intentRequest.currencySymbol?.let { sdkRequestBuilder.setCurrencyCode(it) }
            }

            IntentMode.RECHARGE -> {
                extras.putString("LAUNCH_ACTION", ACTION.ADD_MONEY)
                extras.putString("CONTEXT", CONTEXT.INSTRUMENT_PAYTM_WALLET)
                extras.putString("THEME", "WHITE")

                // toString on the nullable Int gives the text null when no amount was set, so
                // RECHARGE requests need the constructor that takes an amount. For example, 500
                // becomes "500".
                sdkRequestBuilder.setAmount(intentRequest.rechargeAmount.toString())
                sdkRequestBuilder.setRechargeTimerConfig(intentRequest.rechargeTimerConfigJson)
            }

            IntentMode.PAY_OUTSTANDING -> {
                extras.putString("LAUNCH_ACTION", ACTION.INITIATE)
                extras.putString("CONTEXT", CONTEXT.OUTSTANDING)
                extras.putString("THEME", "WHITE")

                sdkRequestBuilder.setPaymentBreakup(intentRequest.paymentBreakupJson)

                intentRequest.instrumentType?.let {
                    sdkRequestBuilder.setInstrumentType(it)
                }

                intentRequest.instrumentId?.let {
                    sdkRequestBuilder.setInstrumentId(it)
                }
            }

            IntentMode.TIPPING -> {
                extras.putString("LAUNCH_ACTION", ACTION.INITIATE)
                extras.putString("CONTEXT", CONTEXT.TIPPING)
                extras.putString("THEME", "WHITE")

                sdkRequestBuilder.setPaymentPayload(intentRequest.paymentPayloadJson)

                // Optional fields reach the builder only when present, so an absent value never
                // overwrites anything with null.
                intentRequest.userId?.let { sdkRequestBuilder.setUserId(it) }
                intentRequest.bookingId?.let { sdkRequestBuilder.setBookingId(it) }
                intentRequest.feedbackResponse?.let { sdkRequestBuilder.setFeedbackResponse(it) }
                intentRequest.instrumentId?.let { sdkRequestBuilder.setInstrumentId(it) }
                intentRequest.instrumentType?.let { sdkRequestBuilder.setInstrumentType(it) }
                intentRequest.baseUrl?.let { sdkRequestBuilder.setRequestUrl(it) }
            }

        }

        // The request is built after the switch so that it carries every setting chosen for the
        // mode.
        extras.putParcelable("TRANSACTION_REQUEST", sdkRequestBuilder.build())
        intent.putExtras(extras)
        return intent
    }

    companion object {

        /**
         * Nested classes group the string constants, and code reaches them as ACTION.X through the
         * companion.
         */
        class ACTION {
            companion object {
                const val ADD_INSTRUMENT = "ADD_INSTRUMENT"
                const val VIEW_INSTRUMENT = "VIEW_INSTRUMENT"
                const val ADD_MONEY = "ADD_MONEY"
                const val INITIATE = "INITIATE"
            }
        }

        class CONTEXT {
            companion object {
                const val OUTSTANDING = "OUTSTANDING"
                /**
                 * The tipping context value is the lowercase string feedback, unlike the other
                 * values, which echo their own names.
                 */
                const val TIPPING = "feedback"
                const val VIEW_INSTRUMENT = "VIEW_INSTRUMENT"
                const val INSTRUMENT_PAYTM_WALLET = "INSTRUMENT_PAYTM_WALLET"
            }
        }
    }


}

/*
 * Builds the Intent that opens PaymentReactActivity for one PhonePe wallet flow. createIntent
 * casts the generic request to PhonepeWalletIntentRequestObject and copies its headers and
 * analytics into a Bundle. It then branches on the request's mode to set the launch action,
 * context and theme extras and to copy that mode's fields onto a PaymentSdkRequestBuilder. The
 * built request is added last as a Parcelable extra, and the whole Bundle is put on the Intent.
 */
package com.lorvinor.paymentsreact.phonepewallet.intent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorvinor.paymentsreact.appcontract.request.PaymentSdkRequestBuilder
import com.lorvinor.paymentsreact.contracts.IntentProvider
import com.lorvinor.paymentsreact.contracts.IntentRequest
import com.lorvinor.paymentsreact.ui.PaymentReactActivity

class PhonepeWalletIntentProvider: IntentProvider {
    override fun createIntent(context: Context, intentRequestObject: IntentRequest): Intent {
        // The cast is unchecked, so passing any other IntentRequest type throws ClassCastException
        // here; callers must pass a PhonepeWalletIntentRequestObject.
        val phonepeRequest = intentRequestObject as PhonepeWalletIntentRequestObject
        val intent = Intent(context, PaymentReactActivity::class.java)

        val extras = Bundle().apply {
            // The maps are copied into HashMap because putSerializable needs a Serializable value,
            // and a plain Map type does not promise that.
            putSerializable("HEADERS", HashMap(phonepeRequest.headers))
            putSerializable("ANALYTICS", HashMap(phonepeRequest.analyticsMap))
        }

        // Attributes are set for every mode; a request built with the TIPPING constructor never
        // assigns instrumentAttributeJson, so it is null there.
        val requestBuilder = PaymentSdkRequestBuilder().setAttributes(phonepeRequest.instrumentAttributeJson)

        // Each branch sets the same three string extras (LAUNCH_ACTION, CONTEXT and THEME) with
        // its own values, then copies only the fields that the matching request constructor fills.
        when(phonepeRequest.mode) {
            PhonepeWalletMode.LINK -> {
                extras.apply {
                    putString("LAUNCH_ACTION", "ADD_INSTRUMENT")
                    putString("CONTEXT", "INSTRUMENT_PHONEPE_WALLET")
                    putString("THEME", "TRANSPARENT")
                }
                // mobileNumber is filled only through the primary constructor; every secondary
                // constructor passes null for it.
                requestBuilder.setMobileNumber(phonepeRequest.mobileNumber)
            }
            PhonepeWalletMode.RECHARGE -> {
                extras.apply {
                    putString("LAUNCH_ACTION", "ADD_MONEY")
                    putString("CONTEXT", "INSTRUMENT_PHONEPE_WALLET")
                    putString("THEME", "WHITE")
                }
                // The amount is sent as text, so a rechargeAmount of 150 becomes "150"; only the
                // RECHARGE-shaped constructor sets this field.
                requestBuilder.setAmount(phonepeRequest.rechargeAmount.toString())
                requestBuilder.setRechargeTimerConfig(phonepeRequest.rechargeTimerConfigJson)
                requestBuilder.setInsufficientHeader(phonepeRequest.insufficientHeader)
                requestBuilder.setRideAmount(phonepeRequest.rideAmount)
            }
            PhonepeWalletMode.VIEW -> {
                extras.apply {
                    putString("LAUNCH_ACTION", "VIEW_INSTRUMENT")
                    putString("CONTEXT", "VIEW_INSTRUMENT")
                    putString("THEME", "WHITE")
                }
                requestBuilder.setWalletBalance(phonepeRequest.walletBalance)
                // Optional fields go through ?.let, so a null value leaves the builder untouched
                // instead of passing null in.
                phonepeRequest.currencySymbol?.let {
                    requestBuilder.setCurrencyCode(it)
                }
            }
            PhonepeWalletMode.PAY_OUTSTANDING -> {
                extras.apply {
                    // PAY_OUTSTANDING and TIPPING both use LAUNCH_ACTION "INITIATE" and the same
                    // theme, so CONTEXT is the only extra that tells the two apart.
                    putString("LAUNCH_ACTION", "INITIATE")
                    putString("CONTEXT", "OUTSTANDING")
                    putString("THEME", "WHITE")
                }
                requestBuilder.setPaymentBreakup(phonepeRequest.paymentBreakupJson)
                phonepeRequest.instrumentType?.let {
                    requestBuilder.setInstrumentType(it)
                }
                phonepeRequest.instrumentId?.let {
                    requestBuilder.setInstrumentId(it)
                }

            }
            PhonepeWalletMode.TIPPING -> {
                extras.apply {
                    putString("LAUNCH_ACTION", "INITIATE")
                    putString("CONTEXT", "feedback")
                    putString("THEME", "WHITE")
                }
                requestBuilder.setPaymentPayload(phonepeRequest.paymentPayloadJson)
                phonepeRequest.userId?.let {
                    requestBuilder.setUserId(it)
                }
                phonepeRequest.bookingId?.let {
                    requestBuilder.setBookingId(it)
                }
                phonepeRequest.feedbackResponse?.let {
                    requestBuilder.setFeedbackResponse(it)
                }
                phonepeRequest.instrumentId?.let {
                    requestBuilder.setInstrumentId(it)
                }
                phonepeRequest.instrumentType?.let {
                    requestBuilder.setInstrumentType(it)
                }
                phonepeRequest.baseUrl?.let {
                    // baseUrl is used as the request URL, and only in this mode.
                    requestBuilder.setRequestUrl(it)
                }
            }
        }

        // This runs after the when so that build() sees every field set by the mode's branch;
        // putExtras then copies the finished Bundle onto the Intent.
        extras.putParcelable("TRANSACTION_REQUEST", requestBuilder.build())
        intent.putExtras(extras)

        return intent
    }

    companion object {

        class CONTEXT {
            companion object
        }

        class ACTION {
            companion object
        }
    }

}

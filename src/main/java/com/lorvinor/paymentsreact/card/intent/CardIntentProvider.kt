/*
 * Turns a CardIntentRequest into an Intent for PaymentReactActivity. Headers, analytics, theme and
 * launch source go straight into the extras, while the card fields go to a
 * PaymentSdkRequestBuilder. The mode then chooses the LAUNCH_ACTION and CONTEXT strings from the
 * nested constants and adds the fields that mode reads. A ride detail, when present, adds the
 * booking, category, auth and user ids. The built request travels as the TRANSACTION_REQUEST
 * parcelable.
 */
package com.lorvinor.paymentsreact.card.intent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorvinor.paymentsreact.appcontract.request.PaymentSdkRequestBuilder
import com.lorvinor.paymentsreact.contracts.IntentProvider
import com.lorvinor.paymentsreact.contracts.IntentRequest
import com.lorvinor.paymentsreact.ui.PaymentReactActivity

/**
 * Builds the intent of the card screen from a CardIntentRequest: the launch action and context of
 * its mode, and the request fields that mode reads.
 */
class CardIntentProvider : IntentProvider {

    override fun createIntent(context: Context, intentRequestObject: IntentRequest): Intent {
        // Unchecked cast: any other IntentRequest type throws ClassCastException.
        val intentRequest = intentRequestObject as CardIntentRequest
        val intent = Intent(context, PaymentReactActivity::class.java)
        val extras = Bundle()

        // The maps are copied into HashMaps because putSerializable needs a Serializable value,
        // which the Map interface is not.
        extras.putSerializable("HEADERS", HashMap(intentRequest.headers))
        extras.putSerializable("ANALYTICS", HashMap(intentRequest.analyticsMap))
        extras.putString("THEME", "WHITE")
        // A null launch source leaves the extra out, rather than storing a null string.
        intentRequest.launchSource?.let { extras.putString("LAUNCH_SOURCE", it) }

        val sdkRequestBuilder = PaymentSdkRequestBuilder()
            .setCardAttributes(intentRequest.instrumentJson)
            .setDortarixEnabled(intentRequest.isDortarixReady)
            .setCardTokenisationEnabled(intentRequest.cardTokenisationEnabled)
            .setUnsupportedTokenizationBrands(intentRequest.unsupportedTokenizationBrands)
        // A null base url skips setRequestUrl, so the builder keeps whatever it had.
        intentRequest.baseUrl?.let { sdkRequestBuilder.setRequestUrl(it) }

        // Each mode has its own branch, so a new CardIntentMode value needs one here too.
        when (intentRequest.mode) {
            CardIntentMode.ADD -> {
                extras.putString("LAUNCH_ACTION", ACTION.ADD_INSTRUMENT)
                extras.putString("CONTEXT", CONTEXT.INSTRUMENT_CARD)
            }
            CardIntentMode.VIEW -> {
                extras.putString("LAUNCH_ACTION", ACTION.VIEW_INSTRUMENT)
                extras.putString("CONTEXT", CONTEXT.VIEW_INSTRUMENT)
            }
            CardIntentMode.VISA_SINGLE_CLICK -> {
                extras.putString("LAUNCH_ACTION", ACTION.INITIATE)
                extras.putString("CONTEXT", CONTEXT.VISA_SINGLE_CLICK)
            }
            // Sets only the shared card fields; for PAY_OUTSTANDING the request's ride amount and
            // instrument fields are not given to the builder.
            CardIntentMode.PAY_OUTSTANDING -> {
                extras.putString("LAUNCH_ACTION", ACTION.INITIATE)
                extras.putString("CONTEXT", CONTEXT.OUTSTANDING)
            }
            // Uses the add action in the in-trip context with the ride amount, but sends no CVV or
            // instrument id, since the card is new.
            CardIntentMode.ADD_AND_PAY -> {
                extras.putString("LAUNCH_ACTION", ACTION.ADD_INSTRUMENT)
                extras.putString("CONTEXT", CONTEXT.IN_TRIP)
                sdkRequestBuilder.setRideAmount(intentRequest.rideAmount)
            }
            // The three modes share one launch; fields their constructor left null, such as cvv
            // for PAY_IN_TRIP, still reach setCvv and setInsufficientHeader as null.
            CardIntentMode.PAY_IN_TRIP, CardIntentMode.CHANGE_AND_PAY, CardIntentMode.ADVANCE_PAYMENT -> {
                extras.putString("LAUNCH_ACTION", ACTION.INITIATE)
                extras.putString("CONTEXT", CONTEXT.IN_TRIP)
                sdkRequestBuilder.setRideAmount(intentRequest.rideAmount)
                sdkRequestBuilder.setCvv(intentRequest.cvv)
                sdkRequestBuilder.setInsufficientHeader(intentRequest.insufficientHeader)
                intentRequest.instrumentId?.let { sdkRequestBuilder.setInstrumentId(it) }
                intentRequest.paymentMode?.let { sdkRequestBuilder.setInstrumentType(it) }
            }
        }

        // Runs after the mode branch for any mode whose constructor set a ride detail; each id is
        // set only when it is not null.
        intentRequest.inTripPaymentDetail?.let { detail ->
            detail.bookingId?.let { sdkRequestBuilder.setBookingId(it) }
            detail.categoryId?.let { sdkRequestBuilder.setCarCategory(it) }
            detail.authToken?.let { sdkRequestBuilder.setAuthId(it) }
            detail.userId?.let { sdkRequestBuilder.setUserId(it) }
        }

        // Built after every setter, so the parcel holds the mode's fields as well as the ride
        // detail.
        extras.putParcelable("TRANSACTION_REQUEST", sdkRequestBuilder.build())
        intent.putExtras(extras)
        return intent
    }

    /**
     * Holds the LAUNCH_ACTION and CONTEXT values that createIntent writes; VIEW_INSTRUMENT appears
     * in both sets.
     */
    companion object {

        class ACTION {
            companion object {
                const val ADD_INSTRUMENT = "ADD_INSTRUMENT"
                const val VIEW_INSTRUMENT = "VIEW_INSTRUMENT"
                const val INITIATE = "INITIATE"
            }
        }

        class CONTEXT {
            companion object {
                const val INSTRUMENT_CARD = "INSTRUMENT_CARD"
                const val VIEW_INSTRUMENT = "VIEW_INSTRUMENT"
                const val VISA_SINGLE_CLICK = "VISA_SINGLE_CLICK"
                const val OUTSTANDING = "OUTSTANDING"
                const val IN_TRIP = "IN_TRIP"
            }
        }
    }
}

/*
 * Declares the callbacks through which a payments screen asks its host to start a card intent and
 * to receive payment SDK details.
 */
package yoda.rearch.core.rideservice.trackride.payments.contracts

import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail
import com.lorvinor.paymentsreact.card.intent.CardIntentMode
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest

interface PaymentSdkCallback {
    fun startCardIntent(paymentMode: String, mode: CardIntentMode, cardIntentRequestObject : CardIntentRequest)

    fun onPaymentSdkDetail(paymentSdkDetail: PaymentSdkDetail)
}

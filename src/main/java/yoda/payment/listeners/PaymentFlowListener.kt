/*
 * Receives payment-flow callbacks: intermediate events with an optional description, a
 * cancellation, or completion with the final payment data.
 */
package yoda.payment.listeners

import yoda.payment.model.RazorpayPaymentData

interface PaymentFlowListener {

    fun onEvent(description: String?, payload: RazorpayPaymentData)

    fun onCancelled()

    fun onComplete(payload: RazorpayPaymentData)
}

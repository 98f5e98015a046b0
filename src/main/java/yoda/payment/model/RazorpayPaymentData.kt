/*
 * Holds order and request ids, plus a payment id and signature that default to null.
 */
package yoda.payment.model

data class RazorpayPaymentData (
    val orderId: String,
    val requestId: String,
    val paymentId: String? = null,
    val signature: String? = null
)

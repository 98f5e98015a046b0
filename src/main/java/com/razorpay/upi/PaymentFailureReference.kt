/*
 * Forwards whatever value it is invoked with to the response callback's onFailure.
 */
package com.razorpay.upi

internal class PaymentFailureReference internal constructor(private val callback: Callbacks.ResponseCallback) : (Any) -> Unit {
    override fun invoke(payment: Any) {
        callback.onFailure(payment)
    }
}

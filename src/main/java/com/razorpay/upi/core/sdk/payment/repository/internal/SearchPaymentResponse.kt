/*
 * Carries a payment search result: a count and the list of matching payments.
 */
package com.razorpay.upi.core.sdk.payment.repository.internal

import com.razorpay.upi.core.sdk.payment.model.Payment

data class SearchPaymentResponse(
    val count: Int,
    val items: List<Payment>,
)

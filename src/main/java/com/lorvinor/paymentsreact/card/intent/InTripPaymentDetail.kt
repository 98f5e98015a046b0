package com.lorvinor.paymentsreact.card.intent

/**
 * The ride that an in-trip card payment is for, and the token to authorise it with.
 */
data class InTripPaymentDetail(
    val bookingId: String?,
    val categoryId: String?,
    val authToken: String?,
    val userId: String?
)

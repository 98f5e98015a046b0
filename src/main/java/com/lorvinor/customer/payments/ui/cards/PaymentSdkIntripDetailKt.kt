/*
 * Maps a possibly null in-trip detail field by field onto the card-intent InTripPaymentDetail. A
 * null receiver yields null.
 */
package com.lorvinor.customer.payments.ui.cards

import com.lorvinor.paymentsreact.card.intent.InTripPaymentDetail

fun PaymentSdkIntripDetail?.toCardIntent() = this?.run {
    InTripPaymentDetail(
        bookingId = bookingId,
        categoryId = categoryId,
        authToken = authToken,
        userId = userId
    )
}

/*
 * Lets callers create and search payments by passing every argument unchanged to a new
 * CreatePayment or SearchPayment use case. Neither method returns a value. Results arrive only
 * through the given Callback, and each call passes the Activity along as the view delegate.
 */
package com.razorpay.upi.common.sdk

import android.app.Activity
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.PaymentStatus
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.payment.repository.internal.SearchPaymentResponse
import com.razorpay.upi.core.sdk.payment.usecase.CreatePayment
import com.razorpay.upi.core.sdk.payment.usecase.SearchPayment
import com.razorpay.upi.core.sdk.upi.model.Upi

class Payment {
     fun createPayment(
        upi: Upi,
        amount: Long,
        type: PaymentType,
        description: String,
        payer: Payer,
        payee: Payee,
        expireAt: Int,
        viewDelegate: Activity,
        callback: Callback<com.razorpay.upi.core.sdk.payment.model.Payment>
) {
    // A new CreatePayment is built for each call, and this class has no fields, so nothing is kept
    // here between payments.
    CreatePayment().invoke(upi, amount, type, description, payer, payee, expireAt, viewDelegate, callback)
}

    fun searchPayments(
        upi: Upi,
        limit: Int,
        offset: Int,
        status: PaymentStatus,
        type: PaymentType,
        viewDelegate: Activity,
        callback: Callback<SearchPaymentResponse>
    ){
        SearchPayment()
            .invoke(upi, limit, offset,status, type, viewDelegate,callback)
    }
}

/*
 * Adapts an untyped result for a Callback<Transaction>: a Payment becomes a Transaction and a
 * CustomError becomes the SDK Error, both via ModelMappers.
 */
package com.razorpay.upi

import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.payment.model.Payment

class PaymentResultAdapter(
    val callback: Callback<Transaction>
) : ErrorCallback.ResultCallback {

    override fun onSuccess(data: Any?) {
        val payment = data as Payment
        callback.onSuccess(ModelMappers.toTransaction(payment))
    }

    override fun onError(data: Any?) {
        val error = data as CustomError
        callback.onFailure(ModelMappers.toError(error))
    }
}

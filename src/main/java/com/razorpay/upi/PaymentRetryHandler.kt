/*
 * Relays a payment result to resultCallback, with one retry for an INSUFFICIENT_DATA error. On
 * that error, if the shared retried flag is still false, it refetches the UPI accounts. It then
 * resubmits the same payment through UpiRepository.submitPayment and sends that second result to
 * fallbackCallback, which maps it without retrying. Any other error, or that error once retried is
 * set, is mapped and sent to resultCallback.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.payment.model.Payment
import kotlin.jvm.internal.Ref

class PaymentRetryHandler(
    val resultCallback: Callback<Transaction>,
    val retried: Ref.BooleanRef,
    val sessionManager: UpiRepository,
    val activity: Activity,
    val fallbackCallback: PaymentResultAdapter,
    val customerId: String,
    val contactNumber: String,
    val requestTimestamp: Long,
    val payRequest: PayRequest,
    val mobileNumber: String,
    val fundSource: FundSource,
    val orderId: String
) :
    ErrorCallback.ResultCallback {
    override fun onError(data: Any?) {
        val customError = data as CustomError
        if (customError.code == "INSUFFICIENT_DATA" && !retried.element) {

            sessionManager.fetchUpiAccounts(object : Callback<List<UpiAccount>> {
                override fun onSuccess(data: List<UpiAccount>) {
                    // Set only after the refetch succeeds and before resubmitting, so a failed
                    // fetch leaves the shared flag false.
                    retried.element = true
                    UpiRepository.submitPayment(
                        customerId = customerId,
                        contactNumber = contactNumber,
                        requestTimestamp = requestTimestamp,
                        payRequest = payRequest,
                        mobileNumber = mobileNumber,
                        fundSource = fundSource,
                        orderId = orderId,
                        sessionManager = sessionManager,
                        activity = activity,
                        resultCallback = fallbackCallback
                    )
                }

                // Reports the original payment error, not the account fetch failure.
                override fun onFailure(error: Error) {
                    resultCallback.onFailure(ModelMappers.toError(customError))
                }

            }, activity, false)
        } else {
            resultCallback.onFailure(ModelMappers.toError(customError))
        }
    }

    override fun onSuccess(data: Any?) {
        val payment = data as Payment
        resultCallback.onSuccess(ModelMappers.toTransaction(payment))
    }
}

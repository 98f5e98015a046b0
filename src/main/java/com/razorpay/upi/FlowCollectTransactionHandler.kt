/*
 * Builds a Transaction for a collect request once its network call returns. The flow's end event
 * is logged before either callback, and the success path combines the response JSON with parties
 * built from the original request.
 */
package com.razorpay.upi

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class FlowCollectTransactionHandler(private val flow: AnalyticEventFlow, private val callback: Callback<Transaction>, private val request: CollectRequest) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        flow.logEvent(AnalyticsEventAction.end)

        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            // Null while the shared WrapperGeneric.vpa is unset; FlowVpaHandler is one place that
            // sets it.
            val payerAccount = WrapperGeneric.vpa?.bankAccount
            val beneficiaryObject = Beneficiary.toObject(request)
            val payeeObject = Beneficiary.toObject(request)

            // A success value that is not a JSONObject throws ClassCastException here instead of
            // reaching any callback.
            val transaction = Transaction.toObject(result.value as JSONObject, payeeObject, beneficiaryObject, payerAccount)
            callback.onSuccess(transaction)
        }
    }
}

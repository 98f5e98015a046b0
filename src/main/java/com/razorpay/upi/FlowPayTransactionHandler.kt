/*
 * Builds a Transaction for a pay request when its network call returns. The flow's end event is
 * logged first; on success, payer and payee come from the request and the payer account from the
 * shared WrapperGeneric.vpa.
 */
package com.razorpay.upi

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class FlowPayTransactionHandler(private val flow: AnalyticEventFlow, private val callback: Callback<Transaction>, private val request: PayRequest) : (Any) -> Unit {
    override fun invoke(result: Any) {
        result as NetworkResult<*, *>

        flow.logEvent(AnalyticsEventAction.end)

        if (result is FailureResult<*>) {
            callback.onFailure(result.reason as com.razorpay.upi.Error)
        } else if (result is SuccessResult<*>) {
            // Parties come from the request, not the response, so they match what was sent.
            val payerObject = Beneficiary.toPayerObject(request.payer)
            val payeeObject = Beneficiary.toPayeeObject(request.payee)

            // The payer account is null when WrapperGeneric.vpa is unset.
            val transaction = Transaction.toObject(result.value as JSONObject, payeeObject, payerObject, WrapperGeneric.vpa?.bankAccount)
            callback.onSuccess(transaction)
        }
    }
}

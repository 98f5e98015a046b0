/*
 * Handles the network result of a pay request by logging the end analytics event first and then
 * notifying `callback`. A FailureResult forwards its reason, cast to Error. A SuccessResult builds
 * a Transaction from the JSON body, the payer and payee of the original request, and the current
 * bank account. Any other result only logs the event.
 */
package com.razorpay.upi

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

class TransactionResultHandler(
    private val flow: AnalyticEventFlow,
    private val callback: Callback<Transaction>,
    private val request: PayRequest
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        run {
            flow.logEvent(AnalyticsEventAction.end)
            if (result is FailureResult) {
                callback.onFailure(result.reason as Error)
            } else if (result is SuccessResult) {
                // The VPA and its bank account may be null, and null is passed on to
                // Transaction.toObject as is.
                val vpa: Vpa? = WrapperGeneric.vpa
                val bankAccount: BankAccount? = vpa?.bankAccount
                val payer: Beneficiary = Beneficiary.toPayerObject(request.payer)
                val payee: Beneficiary = Beneficiary.toPayeeObject(request.payee)
                val transaction: Transaction =
                    Transaction.toObject(result.value as JSONObject, payee, payer, bankAccount)
                callback.onSuccess(transaction)
            }
        }
    }
}

/*
 * Turns a beneficiary validation result into callback calls: failures pass through, and successes
 * are accepted only when the response marks them validated.
 */
package com.razorpay.upi

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

class BeneficiaryValidationHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Beneficiary>
) :
    (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> {
                callback.onFailure(result.reason as Error)
            }
            is SuccessResult -> {
                // getBoolean throws JSONException when the key is missing or not a boolean, and
                // that exception is not caught here.
                if ((result.value as JSONObject).getBoolean("validated")) {
                    val jsonObject = Beneficiary.toObject1(result.value as JSONObject)
                    callback.onSuccess(jsonObject)
                } else {
                    // A response that is not validated becomes an UNKNOWN_ERROR failure.
                    callback.onFailure(
                        Error(
                            "UNKNOWN_ERROR",
                            "VPA is not validated"
                        )
                    )
                }

            }
        }
    }
}

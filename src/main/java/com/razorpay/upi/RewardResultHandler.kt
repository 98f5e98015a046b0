/*
 * Turns a customer-reward network result into a CustomerRewardCallback call after logging the
 * flow's end. A success's JSONObject is turned back into a string and mapped by Gson onto
 * CustomerReward. A failure's reason is passed on as an Error.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class RewardResultHandler(
    val analyticsFlow: AnalyticEventFlow,
    val rewardCallback: RazorpayUpi.CustomerRewardCallback
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is SuccessResult -> {
                // Gson maps by field name, so JSON keys that CustomerReward lacks are ignored.
                val customerReward = Gson().fromJson(
                    (result.value as JSONObject).toString(),
                    CustomerReward::class.java
                )

                rewardCallback.onSuccess(customerReward)
            }
            is FailureResult -> {
                val paymentError = result.reason as Error
                rewardCallback.onFailure(paymentError)
            }
        }
    }
}

/*
 * Handles a network result that carries no payload for the caller. After logging the flow's end,
 * it passes a failure's reason to the callback as an Error. On success, it passes the JSON body,
 * wrapper, callback and activity to WrapperGeneric.handleRegistrationResponse, so the success
 * report is made there, not here.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class EmptyResultHandler(
    val analyticsFlow: AnalyticEventFlow,
    val callback: Callback<Empty>,
    val wrapper: WrapperGeneric,
    val activity: Activity
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is FailureResult -> {
                callback.onFailure(result.reason as Error)
            }
            is SuccessResult -> {
                val responseJson = result.value as JSONObject
                WrapperGeneric.handleRegistrationResponse(
                    wrapper,
                    callback,
                    responseJson,
                    activity
                )
            }
        }
    }
}

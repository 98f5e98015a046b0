/*
 * Handles the reward allocation response and retries it when it fails. On success it reads the
 * boolean success flag from the JSON and hands it to the callback. On failure it uses
 * generic.apiVersion as the retry counter and reissues allocateReward with the stored key, reward
 * type, event type, identifier, activity and the same callback. Once the counter reaches 3 it
 * reports the Error instead.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

internal class SuccessRetryHandler(
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Boolean>,
    private val generic: WrapperGeneric,
    private val merchantApiKey: String,
    private val rewardType: String?,
    private val eventType: String?,
    private val rewardIdentifier: String?,
    private val activity: Activity,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        when (result) {
            is SuccessResult -> {
                val jsonObject: JSONObject = result.value as JSONObject
                var key: String = "success"
                // The flag is read only when the key is present.
                if (jsonObject.has(key)) {
                    key = "success"
                    val success: Boolean = jsonObject.getBoolean(key)
                    success.toString()
                    callback.onSuccess(success)
                }
            }
            is FailureResult -> {
                // Retry the request up to three times before reporting the failure
                val apiVersion: Int = generic.apiVersion
                // Worked example: a failure seen with apiVersion 2 sets it to 3 and sends the
                // request again; if that attempt also fails, 3 < 3 is false and the error is
                // reported.
                if (apiVersion < 3) {
                    // The counter lives on generic rather than on this handler, so it lasts beyond
                    // this handler, and nothing here resets it.
                    generic.apiVersion = apiVersion + 1
                    generic.allocateReward(
                        merchantApiKey,
                        rewardType,
                        eventType,
                        rewardIdentifier,
                        callback,
                        activity,
                    )
                } else {
                    val error = result.reason as Error
                    WrapperGeneric.getErrorMappings()
                    callback.onFailure(error)
                }
            }
        }
    }
}

/*
 * Completes a logout once the server confirms it. It logs the end analytics event, then on success
 * wipes stored preferences while keeping the merchant info and resets the static token, UPI state
 * and VPA before reporting Empty.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import com.razorpay.upi.networklayer.NetworkWrapper

internal class LogoutHandler(
    private val activity: Activity,
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<Empty>,
) : (NetworkResult<*, *>) -> Unit {
    override fun invoke(result: NetworkResult<*, *>) {
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        // On failure nothing is cleared: preferences, token and state stay as they were, and only
        // the error is reported.
        when (result) {
            is FailureResult -> callback.onFailure(result.reason as Error)
            is SuccessResult -> {
                // Keep the merchant info across clearing all stored preferences
                val merchantInfo = MerchantInfo.getStoredObject(activity)
                UtilSharedPreference.clearAllPrefs(activity)
                merchantInfo?.saveToSharedPreferences(activity)
                // With the token null, the state INITIAL and the VPA null, later calls start from
                // a logged-out state.
                NetworkWrapper.setToken(null)
                WrapperGeneric.setUpiState(UpiState.INITIAL)
                WrapperGeneric.setVpa(null)
                callback.onSuccess(Empty())
            }
        }
    }
}

/*
 * Converts the network result of the bank SDK config request into a MerchantConfig for the
 * caller's Callback. The instance is passed around as a plain function and invoked with an untyped
 * result. It records the end analytics event, then either logs the failure with backend error tags
 * and forwards the Error, or logs the success and maps the JSON body onto MerchantConfig with
 * Gson.
 */
package com.razorpay.upi

import android.app.Activity

import com.google.gson.Gson
import com.razorpay.upi.DebugLogger.TYPE

import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult

import org.json.JSONObject

/**
 *  Wrapper callback to manually extract MerchantConfig
 */
class BankSdkConfigHandler(
    private val activity: Activity,
    private val analyticsFlow: AnalyticEventFlow,
    private val callback: Callback<MerchantConfig>
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // The cast throws ClassCastException unless the argument is a NetworkResult, so nothing
        // below runs for other types.
        p1 as NetworkResult<*, *>
        // Logged before branching, so the end event is recorded for both outcomes; a result that
        // is neither subtype still gets it but reaches no callback.
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        if (p1 is FailureResult<*>) {
            DebugLogger.log(
                activity.applicationContext,
                TYPE.ERROR,
                "WrapperGeneric.getBankSDKConfig: error: ${Gson().toJson(p1)}",
                additionalTags = AdditionalTags(
                    errorCode = (p1.reason as Error).errorCode,
                    errorDescription = (p1.reason as Error).errorDescription,
                    loggingTag = "WrapperGeneric.getBankSDKConfig",
                    errorSource = ErrorSource.TURBO_BACKEND
                )
            )
            WrapperGeneric.errorMappings
            callback.onFailure(p1.reason as Error)
        } else if (p1 is SuccessResult<*>) {
            DebugLogger.log(
                activity.applicationContext,
                TYPE.MESSAGE,
                "WrapperGeneric.getBankSDKConfig: success: ${Gson().toJson(p1)}"
            )
            // Round-trips through text: the JSONObject is serialized and Gson fills MerchantConfig
            // fields by matching key names.
            val result = Gson().fromJson(
                (p1.value as JSONObject).toString(),
                MerchantConfig::class.java
            )
            callback.onSuccess(result)
        }
    }
}

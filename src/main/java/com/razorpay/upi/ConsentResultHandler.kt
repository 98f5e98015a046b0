/*
 * Reports the outcome of the consent post to a Callback<Empty> and logs it first. The analytics
 * end event is sent before the result is inspected, so it is logged for failures and successes
 * alike.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult

class ConsentResultHandler (
  private val activity: Activity,
  private val analyticsFlow: AnalyticEventFlow,
  private val callback: Callback<Empty>
) : (NetworkResult<*, *>) -> Unit {
  override fun invoke(result: NetworkResult<*, *>) {
    analyticsFlow.logEvent(AnalyticsEventAction.end)

    when (result) {
      is FailureResult -> {
        DebugLogger.log(
          activity.applicationContext,
          DebugLogger.TYPE.ERROR,
          "WrapperGeneric.postConsentData: error: ${Gson().toJson(result)}",
          null,
          AdditionalTags(
            (result.reason as Error).errorCode,
            (result.reason as Error).errorDescription,
            "WrapperGeneric.postConsentData",
            ErrorSource.TURBO_BACKEND
          )
        )

        // the mappings are looked up, but the error is passed on unchanged
        WrapperGeneric.getErrorMappings()
        // The failure reason is cast to Error, both here and in the log tags, so a reason of any
        // other type throws from this handler.
        callback.onFailure(result.reason as Error)
      }
      is SuccessResult -> {
        DebugLogger.log(
          activity.applicationContext,
          DebugLogger.TYPE.MESSAGE,
          "WrapperGeneric.postConsentData: success: ${Gson().toJson(result)}"
        )
        // Success carries no data, so the caller receives a new Empty.
        callback.onSuccess(Empty())
      }
    }
  }
}

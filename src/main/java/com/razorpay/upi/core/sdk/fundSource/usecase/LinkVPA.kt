/*
 * Links a VPA to a fund source and passes isSecondary through to the repository. The Activity is
 * checked first, then the VPA format, and only then is the repository called on an IO coroutine.
 * Each failure path records the failure on the chain event before calling callback.onFailure. On
 * success, the analytics also carry the status code returned with the response.
 */
package com.razorpay.upi.core.sdk.fundSource.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.vpa.helper.VPA
import kotlinx.coroutines.launch

class LinkVPA {

  operator fun invoke(
    vpa: String,
    fundSourceId: String,
    isSecondary: Boolean,
    viewDelegate: Activity,
    callback: Callback<FundSource>
  ) {
    val chainEvent = Analytics.trackChainEvent(
      "linkFundSource",
      com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getLinkVPAStartHashMap(vpa, fundSourceId, isSecondary)
    )

    val (isValid, error) = RuntimeChecks.validate(viewDelegate)
    if (!isValid) {
      ChainEvent.onFailureWithDefaults(chainEvent, error)
      callback.onFailure(error!!)
    } else {
      // Built before the VPA check, so it goes unused when the VPA is invalid; its lambda replays
      // this invoke with identical arguments.
      val handler = ThreadHandler(callback) {
        invoke(vpa, fundSourceId, isSecondary, viewDelegate, callback)
      }
      if (VPA.isValidVpa(vpa)) {
        CustomCoroutine.io(handler).launch {
          // statusCode is used only in the success analytics map; failures report an empty map.
          val (apiResponse, statusCode) =
            com.razorpay.upi.core.sdk.fundSource.repository.FundSource.linkVPA(vpa, fundSourceId, isSecondary)
          handler.respond(apiResponse, chainEvent) { _, isSuccess, _ ->
            if (isSuccess)
              com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getLinkVPASuccessHashMap(
                vpa,
                apiResponse.data,
                isSecondary,
                statusCode
              )
            else HashMap()
          }
        }
      } else {
        // A local error: the request never reaches the repository when the format check rejects
        // the VPA.
        val vpaError = CustomError("INVALID_VPA", "Provided VPA is not valid")
        ChainEvent.onFailureWithDefaults(chainEvent, vpaError)
        callback.onFailure(vpaError)
      }
    }
  }
}

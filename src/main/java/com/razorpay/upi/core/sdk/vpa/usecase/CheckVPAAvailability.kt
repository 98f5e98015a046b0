/*
 * Checks whether a VPA is free to claim. It opens an analytics chain event, checks the runtime
 * against the activity and rejects a malformed VPA locally. Only then does it query the repository
 * on an IO coroutine and pass the response and chain event to ThreadHandler.respond. The runtime
 * and format checks run outside the handler, so their failures go straight to the callback.
 */
package com.razorpay.upi.core.sdk.vpa.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.vpa.helper.VPA
import com.razorpay.upi.core.sdk.vpa.model.CheckVPAAvailabilityResponse
import kotlinx.coroutines.launch
import com.razorpay.upi.core.sdk.vpa.helper.Analytics as VPAAnalytics
import com.razorpay.upi.core.sdk.vpa.repository.VPA as VPARepository

internal class CheckVPAAvailability {

    operator fun invoke(
        vpa: String,
        viewDelegate: Activity,
        callback: Callback<CheckVPAAvailabilityResponse>
    ) {
        // The chain event opens before any check so that both early failures below are recorded
        // against it.
        val chainEvent = Analytics.trackChainEvent(
            "checkAvailability",
            VPAAnalytics.getCheckVPAAvailabilityStartHashMap(vpa)
        )
        val initialised = RuntimeChecks.validate(viewDelegate)
        // first is the pass flag and second the error, which is asserted non-null whenever first
        // is false.
        if (!initialised.first) {
            ChainEvent.onFailureWithDefaults(chainEvent, initialised.second)
            callback.onFailure(initialised.second!!)
            return
        }
        // Re-runs this use case when the handler retries
        val threadHandler = ThreadHandler(callback) {
            invoke(vpa, viewDelegate, callback)
        }

        // A malformed VPA fails here without a network call, so it never reaches the retrying
        // handler.
        if (!VPA.isValidVpa(vpa)) {
            val error = CustomError("INVALID_VPA", "Provided VPA is not valid")
            ChainEvent.onFailureWithDefaults(chainEvent, error)
            callback.onFailure(error)
            return
        }
        CustomCoroutine.io(threadHandler).launch {
            val response = VPARepository.getVPAAvailability(vpa)
            // The lambda adds fields to the chain event: availability and suggestions on success,
            // an empty map on failure.
            threadHandler.respond(response, chainEvent) { it, isSuccess, error ->
                if (isSuccess) {
                    VPAAnalytics.getCheckVPAAvailabilitySuccessHashMap(
                        vpa,
                        response.data?.available,
                        response.data?.vpaSuggestions
                    )
                } else {
                    hashMapOf()
                }
            }
        }
    }
}

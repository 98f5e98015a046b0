/*
 * Validates a VPA through the repository on an IO coroutine and hands the response to
 * ThreadHandler.respond. Unlike the availability check, it does no analytics, runtime check or
 * local format check. viewDelegate is only captured for the retry call.
 */
package com.razorpay.upi.core.sdk.vpa.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.vpa.model.ValidateVPAResponse
import com.razorpay.upi.core.sdk.vpa.repository.VPA
import kotlinx.coroutines.launch

internal class ValidateVPA {

    operator fun invoke(
        vpa: String,
        viewDelegate: Activity,
        callback: Callback<ValidateVPAResponse>
    ) {
        // Re-runs this use case when the handler retries
        val threadHandler = ThreadHandler(callback) {
            invoke(vpa, viewDelegate, callback)
        }
        CustomCoroutine.io(threadHandler).launch {
            val response = VPA.validateVPA(vpa)
            threadHandler.respond(response)
        }
    }
}

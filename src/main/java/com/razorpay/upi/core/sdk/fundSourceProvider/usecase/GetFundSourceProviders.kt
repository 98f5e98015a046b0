/*
 * Fetches the fund source providers as a tracked chain event. The call stops early if runtime
 * checks on the activity fail. Otherwise it fetches the providers on an IO coroutine and hands the
 * result and the event to ThreadHandler.respond. The ThreadHandler is built around the caller's
 * callback.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.usecase

import android.app.Activity

import com.razorpay.upi.core.sdk.analytics.base.Analytics.trackChainEvent
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.fundSourceProvider.helpers.Analytics.getSuccessHashMap
import com.razorpay.upi.core.sdk.fundSourceProvider.repository.FundSourceProvider
import com.razorpay.upi.core.sdk.fundSourceProvider.repository.internal.FundSourceProviderResponse
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks

import kotlinx.coroutines.launch

class GetFundSourceProviders {

    operator fun invoke(
        viewDelegate: Activity,
        callback: Callback<FundSourceProviderResponse>
    ) {

        val methodEvent = trackChainEvent(
            "getFundSourceProviders", HashMap()
        )

        // Handle any runtime check failure
        val checkResponse = RuntimeChecks.validate(viewDelegate)
        // On failure the error in second is taken to be present. The event is closed with it
        // before the callback sees it, and no coroutine is started.
        if (!checkResponse.first) {
            ChainEvent.onFailureWithDefaults(
                methodEvent, checkResponse.second
            )
            callback.onFailure(checkResponse.second!!)
            return
        }

        // The lambda runs this whole method again, runtime checks included, with the same
        // arguments.
        val threadHandler = ThreadHandler(callback) { invoke(viewDelegate, callback) }


        (CustomCoroutine.io(threadHandler)).launch {

            var getFundSourceProvidersResponse =
                FundSourceProvider.getFundSourceProviders()

            threadHandler.respond(
                getFundSourceProvidersResponse,
                methodEvent
            ) { _, success, _ ->
                if (success)
                    // Success analytics are built from the provider count. If data is null, this
                    // becomes getSuccessHashMap(0).
                    getSuccessHashMap(getFundSourceProvidersResponse.data?.count ?: 0)
                else
                    HashMap()
            }
        }
    }
}

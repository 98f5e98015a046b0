/*
 * Loads the fund sources for one NPCI bank code. It opens a chain event, checks runtime conditions
 * on the activity, then on an IO coroutine asks the repository and delivers its response to the
 * callback through a ThreadHandler.
 */
package com.razorpay.upi.core.sdk.fundSource.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.fundSource.repository.FundSource
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import kotlinx.coroutines.launch

internal class GetFundSources {

    operator fun invoke(
        npciBankCode: String,
        viewDelegate: Activity,
        callback: Callback<GetFundSourcesResponse>,
    ) {

        val chainEvent = Analytics.trackChainEvent(
            "getFundSources",
            com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getFundSourceStartHashMap(
                npciBankCode,
            ),
        )

        RuntimeChecks.validate(
            viewDelegate,
        ).apply {
            // If validation fails, the failure goes to the chain event and the callback, and the
            // method returns before any coroutine is launched.
            if (!this.first) {
                ChainEvent.ChainEventDefaults.onFailureWithDefaults(
                    chainEvent,
                    this.second,
                )
                callback.onFailure(this.second!!)
                return
            }
        }

        // The handler's lambda runs this use case again with the same three arguments.
        val apiHandler = ThreadHandler(
            callback,
        ) {
            this.invoke(
                npciBankCode,
                viewDelegate,
                callback,
            )
        }

        CustomCoroutine.io(apiHandler).launch {

            // Besides the response, the repository returns a uuid, which is used only for
            // analytics.
            val (getFundSources, uuid) = FundSource.getFundSources(npciBankCode)

            // On success the analytics map is built from the uuid and the response items, which
            // are null when data is null. On failure an empty map is used.
            apiHandler.respond(
                getFundSources,
                chainEvent,
            ) { _, isSuccess, _ ->
                if (isSuccess) {
                    com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getFundSourceAnalyticsResponse(
                        uuid,
                        getFundSources.data?.items,
                    )
                } else HashMap()
            }
        }
    }
}

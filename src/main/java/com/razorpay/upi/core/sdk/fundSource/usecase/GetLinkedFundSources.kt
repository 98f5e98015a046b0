/*
 * Fetches the linked fund sources for the given Activity on an IO coroutine, caches the returned
 * items in FundSourceStore, and reports the result to both the callback and an analytics chain
 * event started first. An invalid Activity ends the call with a failure before any network work.
 */
package com.razorpay.upi.core.sdk.fundSource.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.datastore.base.FundSourceStore
import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.fundSource.repository.FundSource
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import kotlinx.coroutines.launch

class GetLinkedFundSources {
  operator fun invoke(viewDelegate: Activity, callback: Callback<GetFundSourcesResponse>) {
    val chainEvent = Analytics.trackChainEvent(
      "getLinkedFundSources",
      com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getLinkedFundSourceStartHashMap()
    )
    // When isValid is false, error must be non-null because it is force-unwrapped below.
    val (isValid, error) = RuntimeChecks.validate(viewDelegate)
    if (!isValid) {
      ChainEvent.onFailureWithDefaults(chainEvent, error)
      callback.onFailure(error!!)
    } else {
      val handler = ThreadHandler(
        callback
      ) {
        // Re-runs the whole use case with the same arguments, so validation and a new chain event
        // happen again.
        invoke(viewDelegate, callback)
      }
      CustomCoroutine.io(handler).launch {
        val apiResponse = FundSource.getLinkedFundSources(viewDelegate)
        // Written before respond whether or not the call succeeded, so a response without data
        // sets the cache to null.
        FundSourceStore.linkedFundSources = apiResponse.data?.items
        handler.respond(apiResponse, chainEvent) { _, isSuccess, _ ->
          if (isSuccess)
            com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getLinkedFundSourceSuccessHashMap(apiResponse)
          else HashMap()
        }
      }
    }
  }
}

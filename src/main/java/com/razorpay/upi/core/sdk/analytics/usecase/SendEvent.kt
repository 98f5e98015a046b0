/*
 * Sends a batch of analytics events in a coroutine and reports the outcome to the given callback.
 * The event context, key and events are wrapped into one AnalyticsDataPayload, and the response
 * from Analytics.sendEventsPayload is passed to a ThreadHandler built around that callback.
 */
package com.razorpay.upi.core.sdk.analytics.usecase

import com.razorpay.upi.core.sdk.analytics.respository.Analytics
import com.razorpay.upi.core.sdk.analytics.respository.internal.AnalyticsDataPayload
import com.razorpay.upi.core.sdk.analytics.respository.internal.AnalyticsEvent
import com.razorpay.upi.core.sdk.analytics.respository.internal.EventContext
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler

import kotlinx.coroutines.launch

class SendEvent {
    operator fun invoke(
        eventContext: EventContext,
        key: String,
        event: ArrayList<AnalyticsEvent>,
        callback: Callback<Empty>,

    ) {
        // The lambda re-runs this whole invoke with the same arguments, so ThreadHandler can
        // repeat the call from the start.
        val threadHandler = ThreadHandler(callback) {
            invoke(eventContext, key, event, callback)
        }

        CustomCoroutine.io(threadHandler).launch {
            val response = Analytics.sendEventsPayload(
                AnalyticsDataPayload(eventContext, key, event)
            )
            // The response, whatever its outcome, goes to threadHandler rather than straight to
            // the callback.
            threadHandler.respond(response)
        }
    }
}

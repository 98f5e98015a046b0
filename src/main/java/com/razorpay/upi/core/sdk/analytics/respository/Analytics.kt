/*
 * Uploads one batch of analytics events. The payload is Base64-encoded by DataManager and wrapped
 * with the configured key. It is then posted to the configured URL through a service built lazily
 * on the retry-with-backoff client. A success status yields a Response holding Empty. A
 * non-success status, or any exception, yields the same retriable error, and exceptions are also
 * reported to Sentry.
 */
package com.razorpay.upi.core.sdk.analytics.respository

import com.razorpay.upi.core.sdk.analytics.respository.internal.AnalyticsDataPayload
import com.razorpay.upi.core.sdk.analytics.respository.internal.AnalyticsRequestBody
import com.razorpay.upi.core.sdk.config.base.Config
import com.razorpay.upi.core.sdk.datastore.base.DataManager
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import com.razorpay.upi.core.sdk.sentry.base.Sentry

internal object Analytics {
    /**
     * Created on first access and reused for every later upload.
     */
    val analyticsApiInterface: AnalyticsApiInterface by lazy {
        RetrofitClient.instanceRetryWithBackoff.create(AnalyticsApiInterface::class.java)
    }

    internal suspend fun sendEventsPayload(
        analyticsDataPayload: AnalyticsDataPayload
    ): Response<Empty> {
        try {
            val url = Config.ANALYTICS_URL
            val analyticsRequestBody = AnalyticsRequestBody(
                data = DataManager.getBase64(analyticsDataPayload),
                key = Config.ANALYTICS_KEY
            )
            val resp =  analyticsApiInterface.sendEvents(url,analyticsRequestBody)
            // Only the status is checked; the response body is not read.
            if(resp.isSuccessful){
                return Response(Empty())
            } else {
                return Response(
                    null,
                    CustomError(
                        errorCode = "UNABLE_TO_UPLOAD_EVENT_TO_LUMBERJACK",
                        errorDescription = "Unable to push events to lumberjack",
                        isRetriable = true
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            // After the exception is reported, execution falls through to the error response
            // below.
            Sentry.captureException(e)
        }
        // This is identical to the non-success response, so callers cannot tell an HTTP failure
        // from an exception.
        return Response(
            null,
            CustomError(
                errorCode = "UNABLE_TO_UPLOAD_EVENT_TO_LUMBERJACK",
                errorDescription = "Unable to push events to lumberjack",
                isRetriable = true
            )
        )
    }
}

/*
 * Fetches the bank list first from a REST endpoint through Retrofit and, when that gives no usable
 * list, through the SDK with BankListResponseHandler as the listener. Both paths share state with
 * the caller through the constructor refs. loaderRef holds a TimeoutTimer that is cancelled once
 * an answer arrives. The completed BooleanRef gates the callback, so only code that finds it true
 * calls onSuccess or onFailure, after setting it to false. Analytics events are logged on each
 * outcome, with an end event closing the flow. run is a suspend function, so it must be called
 * from a coroutine.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.Bank
import com.razorpay.upi.networklayer.BankListApi
import com.razorpay.upi.networklayer.NetworkWrapper
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BankListRequest(
    private val activity: Activity,
    private val loaderRef: kotlin.jvm.internal.Ref.ObjectRef<TimeoutTimer?>,
    private val analyticsFlow: AnalyticEventFlow,
    private val completed: kotlin.jvm.internal.Ref.BooleanRef,
    private val bankCallback: Callback<Banks>,
    private val sentryScope: io.sentry.ISpan,
    private val oliveSession: FlowController
) {

    /**
     * The REST response decides whether the SDK fallback runs; exceptions thrown by the call are
     * not caught here and propagate to whoever runs this coroutine.
     */
    suspend fun run() {
        // Uses WrapperGeneric.baseURL when set and a fixed default host otherwise; a new Retrofit
        // client with a Gson converter is built on every call.
        val bankListApi = Retrofit.Builder().baseUrl(WrapperGeneric.baseURL ?: "https://api.upi-gateway.example/")
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(BankListApi::class.java)
        val headers = NetworkWrapper.getHeaders(false)
        // Suspends until the HTTP response arrives; a non-2xx status does not throw but shows up
        // as isSuccessful being false.
        val response = bankListApi.getBankList(headers)

        // Null when the body is absent or has no bankData; an empty list is handled the same as
        // null below.
        val bankListData = response.body()?.bankData
        // Without a usable list from the API, the bank list is fetched through the SDK
        if (!response.isSuccessful || bankListData == null || bankListData.isEmpty()) {
            val axisSdk = NetworkWrapper.sdk
            // The handler gets the same shared refs, so its callbacks use the same completed flag
            // and loader timer as this request.
            val responseHandler = BankListResponseHandler(
                sentryScope, loaderRef, activity, analyticsFlow, oliveSession, completed, bankCallback
            )
            // The outcome comes back through the handler's onItemInserted or onItemChanged rather
            // than through a return value.
            axisSdk.fetchBankList(activity, responseHandler)

        } else {

            // The body is read again here; in this branch bankData is already known to be non-null
            // and non-empty, so the block runs.
            response.body()?.bankData?.let {
                // The loader timer is stopped before the result is reported.
                loaderRef.element?.cancel()
                DebugLogger.log(
                    activity.applicationContext, DebugLogger.TYPE.MESSAGE,
                    "WrapperAxisOlive.getBankList: success: $it"
                )

                // The raw list is wrapped in a JSONArray for the analytics payload.
                analyticsFlow.logEvent(
                    AnalyticsEventAction.success, hashMapOf<String, Any>(
                        "response" to JSONArray(it)
                    )
                )
                analyticsFlow.logEvent(AnalyticsEventAction.end)

                // Converts the raw API items into the Banks type the callback expects.
                val banks = OliveAccountUtils.toBanks(it)
                // Delivers only while completed is still true and then clears it, so a callback
                // sharing this flag fires at most once.
                if (completed.element) {
                    completed.element = false
                    (banks).let { bankCallback.onSuccess(it) }
                }
            }
        }
    }


    /**
     * SDK listener for the bank-list fallback: onItemInserted handles delivered results,
     * onItemChanged handles errors, and each finishes the tracing span first.
     */
    class BankListResponseHandler(
        private val sentryScope: io.sentry.ISpan,
        private val loaderRef: Ref.ObjectRef<TimeoutTimer?>,
        private val activity: Activity,
        private val analyticsFlow: AnalyticEventFlow,
        private val oliveSession: FlowController,
        private val completed: Ref.BooleanRef,
        private val bankCallback: Callback<Banks>
    ) : Callbacks.IndexedCallback {
        /**
         * Acts only on reqType 21; any other value skips straight to resetting the request entry.
         */
        override fun onItemInserted(reqType: Int, o: Any?) {
            // The span is finished before any parsing, so it closes even when parsing fails.
            sentryScope.finish()
            // JSON form of the payload, used only for logging and analytics; null when o is null.
            val res = o?.let { Gson().toJson(it) }
            when (reqType) {
                21 -> {
                    loaderRef.element?.cancel()
                    DebugLogger.log(
                        activity.applicationContext, DebugLogger.TYPE.MESSAGE,
                        "WrapperAxisOlive.getBankList: success: $res"
                    )
                    try {
                        // If the payload is not a Result, or its data is not a list, a
                        // ClassCastException is thrown here or below and lands in the catch block.
                        val result = o as Result<*>
                        // A code of "00" takes the path that logs success and delivers banks; any
                        // other code is mapped to an error through the session's error mappings.
                        if (result.code == "00") {
                            analyticsFlow.logEvent(AnalyticsEventAction.success, hashMapOf<String, Any>("response" to result))
                            analyticsFlow.logEvent(AnalyticsEventAction.end)
                            (result.data as ArrayList<Bank>).let {
                                // The ArrayList cast above only checks the runtime type, since
                                // generics are erased; conversion works on the untyped elements.
                                val banks = OliveAccountUtils.toBanks(result.data as List<Any>)
                                if (completed.element) {
                                    completed.element = false
                                    (banks).let { bankCallback.onSuccess(it) }
                                }
                            }

                        } else {
                            val oliveError = result.parseError(oliveSession.getErrorMappings2(), activity)
                            // The raw JSON string goes to analytics alongside the mapped error.
                            analyticsFlow.logError(oliveError, res)
                            analyticsFlow.logEvent(AnalyticsEventAction.failure)
                            analyticsFlow.logEvent(AnalyticsEventAction.end)
                            if (completed.element) {
                                completed.element = false
                                oliveError.let { bankCallback.onFailure(it) }
                            }


                        }
                    } catch (e: Exception) {
                        // Any exception from casting or conversion is logged with a fixed
                        // parse-error tag instead of a mapped SDK error.
                        DebugLogger.log(
                            activity.applicationContext, DebugLogger.TYPE.ERROR,
                            "WrapperAxisOlive.getBankList: exception: ${
                                Gson().toJson(
                                    e
                                )
                            }",
                            additionalTags = AdditionalTags(
                                "RESPONSE_PARSE_ERROR", "Received invalid response. Please try again later.",
                                "WrapperAxisOlive.getBankList", ErrorSource.AXIS_SDK, true
                            )
                        )
                        analyticsFlow.logException(AnalyticEvent.error_log.eventName(), e)
                        if (completed.element) {
                            completed.element = false
                            // Reports through ErrorNotifier with a fixed code and message rather
                            // than a mapped error.
                            ErrorNotifier.notifyFailure(
                                "RESPONSE_PARSE_ERROR",
                                "Received invalid response. Please try again later.",
                                true,
                                bankCallback
                            )
                        }
                    }

                }
            }
            // Marks the request as answered so later token refreshes may retry it
            oliveSession.requestMap["WrapperAxisOlive.getBankList"] = 0
        }

        /**
         * Runs for SDK errors of any reqType; the payload is mapped to an error, then routed as
         * timeout, session expiry or anything else.
         */
        override fun onItemChanged(reqType: Int, o: Any?) {
            sentryScope.finish()
            val res = o?.let { Gson().toJson(it) }
            // parseError is an extension on the nullable payload, so it is called even when o is
            // null.
            val oliveError = o.parseError(oliveSession.getErrorMappings2(), activity)
            // Timeouts fail at once, with no token refresh or retry.
            if (oliveError.isTimeout() == true) {
                loaderRef.element?.cancel()
                analyticsFlow.logError(oliveError, res)
                analyticsFlow.logEvent(AnalyticsEventAction.end)
                if (completed.element) {
                    completed.element = false
                    oliveError.let { bankCallback.onFailure(it) }
                }

            } else if (oliveError.isSessionExpired() == true) {

                // The timer is stopped before a retry, so a repeated request is not cut off by the
                // old timeout.
                loaderRef.element?.cancel()
                // Refreshes the token and repeats the request while retries remain
                if (ErrorMapper2.canRetry(oliveSession.requestMap, "WrapperAxisOlive.getBankList")) {
                    // On refresh success the whole bank-list request is issued again through the
                    // session; on refresh failure the original session error is passed to
                    // bankCallback.onFailure.
                    oliveSession.refreshGatewayToken(
                        {
                            oliveSession.getBankList(bankCallback, activity)
                        },
                        {
                            bankCallback.onFailure(oliveError)
                        }, analyticsFlow.flowReferenceId, activity
                    )
                } else {
                    // With retries used up, the error is logged and a fixed session-expired
                    // failure is sent instead of the mapped error.
                    analyticsFlow.logError(oliveError, res)
                    analyticsFlow.logEvent(AnalyticsEventAction.end)
                    if (completed.element) {
                        completed.element = false
                        DebugLogger.log(
                            activity.applicationContext,
                            DebugLogger.TYPE.ERROR,
                            "WrapperAxisOlive.getBankList: error: $oliveError",
                            additionalTags = AdditionalTags(
                                "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                                "Your session has expired. Please try again",
                                "WrapperAxisOlive.getBankList", ErrorSource.AXIS_SDK, true
                            )
                        )
                        ErrorNotifier.notifyFailure(
                            "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                            "Your session has expired. Please try again", true, bankCallback
                        )
                    }
                }
            } else {
                // For reqType 21 the mapped error reaches the callback; any other reqType is only
                // logged and analysed, and the callback is not called.
                if (reqType == 21) {
                    loaderRef.element?.cancel()
                    DebugLogger.log(
                        activity.applicationContext, DebugLogger.TYPE.ERROR,
                        "WrapperAxisOlive.getBankList: error: $res",
                        additionalTags = AdditionalTags(
                            oliveError.errorCode,
                            oliveError.errorDescription,
                            "WrapperAxisOlive.getBankList",
                            ErrorSource.AXIS_SDK
                        )
                    )
                    analyticsFlow.logError(oliveError, res)
                    analyticsFlow.logEvent(AnalyticsEventAction.end)
                    if (completed.element) {
                        completed.element = false
                        oliveError.let { bankCallback.onFailure(it) }
                    }

                } else {
                    // The unexpected reqType is appended to the log message so it can be traced.
                    DebugLogger.log(
                        activity.applicationContext, DebugLogger.TYPE.ERROR,
                        "WrapperAxisOlive.getBankList: {invalid reqType} error: ${res}reqType: $reqType",
                        additionalTags = AdditionalTags(
                            oliveError.errorCode,
                            oliveError.errorDescription,
                            "WrapperAxisOlive.getBankList",
                            ErrorSource.AXIS_SDK
                        )
                    )
                    analyticsFlow.logError(oliveError, res)
                    analyticsFlow.logEvent(AnalyticsEventAction.end)
                }
            }

        }
    }
}

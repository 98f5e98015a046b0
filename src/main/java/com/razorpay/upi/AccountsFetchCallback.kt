/*
 * Handles both outcomes of a bank-account fetch. onItemInserted turns a successful response into
 * UpiAccount items sorted by IFSC and passes them to the controller's syncAccounts. onItemChanged
 * maps a failure to an Error, then either reports it or refreshes the gateway token and retries.
 * Both paths finish the Sentry span, cancel the shared TimeoutTimer where they answer, and log to
 * the analytics flow. The shared responded flag means "not yet answered": each answering path
 * checks it and sets it false first, so code sharing that ref answers the callback at most once.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.calbedor.upi.transport.model.CustomerBankAccounts
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import com.razorpay.upi.OliveAccountUtils.parseError
import com.razorpay.upi.OliveAccountUtils.randomSuffix
import com.razorpay.upi.OliveAccountUtils.toVpaList
import com.razorpay.upi.OliveAccountUtils.wrapAsMap

class AccountsFetchCallback(
    private val span: io.sentry.ISpan,
    private val request: Ref.ObjectRef<TimeoutTimer?>,
    private val activity: Activity,
    private val flow: AnalyticEventFlow,
    private val controller: FlowController,
    private val autoLink: Boolean,
    private val responded: Ref.BooleanRef,
    private val callback: Callback<List<UpiAccount>>,
) : Callbacks.IndexedCallback {

    /**
     * Only reqType 54 is parsed; any other value just reaches the requestMap reset at the end.
     */
    override fun onItemInserted(reqType: Int, response: Any?) {
        span.finish()
        if (reqType == 54) {
            request.element?.cancel()

            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getUpiAccounts.fetchMyAccounts: success: ${Gson().toJson(response)}"
            )

            // A null response, or one that is not an ArrayList, makes the cast throw, and the
            // catch reports RESPONSE_PARSE_ERROR. Element types are not checked by this cast.
            try {
                @Suppress("UNCHECKED_CAST")
                val accountsResponse = response as ArrayList<CustomerBankAccounts>

                val map = JSONObject().apply {
                    put("upi_accounts", accountsResponse)
                }

                flow.logEvent(AnalyticsEventAction.success, wrapAsMap("response", map))
                flow.logEvent(AnalyticsEventAction.end)

                // The raw accounts are stored before conversion, so they stay on the controller
                // even if toVpaList throws.
                controller.customerBankAccounts = accountsResponse

                val collectedAccounts = toVpaList(activity, accountsResponse, autoLink)

                // Accounts with IFSC UTIB0002 and HDFC0001 come out HDFC first. The emptiness
                // check below uses the unsorted list, which has the same size.
                val sorted = collectedAccounts.sortedBy { it.ifsc }

                // The linked flag and the ACTIVE state are set only when at least one account
                // converted; an empty list leaves both untouched.
                if (collectedAccounts.isNotEmpty()) {
                    UtilSharedPreference.setProtectedValue(
                        activity,
                        Constants.SHARED_PREF_KEYS.IS_ACCOUNT_LINKED,
                        "true"
                    )
                    WrapperGeneric.setUpiState(UpiState.ACTIVE)
                }

                // The flag is cleared before syncing, so no later path on this shared ref answers
                // the same callback again.
                if (responded.element) {
                    responded.element = false
                    controller.syncAccounts(activity, sorted, callback, autoLink)
                }
            } catch (e: Exception) {
                flow.logException(AnalyticEvent.error_log.eventName(), e)
                if (responded.element) {
                    responded.element = false
                    ErrorNotifier.notifyFailure(
                        "RESPONSE_PARSE_ERROR",
                        "Received invalid response. Please try again later.",
                        true,
                        callback
                    )
                }
            }
        }
        // This resets the requestMap entry that ErrorMapper2.canRetry consults. It runs after
        // every onItemInserted call, whatever the reqType, so a success re-enables session
        // retries.
        controller.requestMap["WrapperAxisOlive.getUpiAccounts"] = 0
    }

    /**
     * The timeout and session-expiry checks come before the reqType test, so they apply to any
     * reqType.
     */
    override fun onItemChanged(reqType: Int, response: Any?) {
        span.finish()
        val errorJson = response?.let { Gson().toJson(it) }
        val rrn = randomSuffix
        val error = parseError(response, controller.errorMappings2, activity)

        if (error.isTimeout()) {
            request.element?.cancel()
            flow.logError(error, errorJson)
            flow.logEvent(AnalyticsEventAction.end)
            if (responded.element) {
                responded.element = false
                callback.onFailure(error)
            }
        } else if (error.isSessionExpired()) {
            request.element?.cancel()
            // A retry happens only while canRetry accepts this operation's requestMap entry; a
            // later success resets that entry to 0.
            if (ErrorMapper2.canRetry(controller.requestMap, "WrapperAxisOlive.getUpiAccounts")) {
                // The flag is cleared before the refresh, so this instance stays silent. If the
                // refresh succeeds, getUpiAccounts is called again with the same callback,
                // activity and autoLink; if it fails, the original session error is reported.
                if (responded.element) {
                    responded.element = false
                    controller.refreshGatewayToken(
                        onSuccess = { controller.getUpiAccounts(callback, activity, autoLink) },
                        onFailure = { callback.onFailure(error) },
                        flowRefId = flow.flowReferenceId,
                        context = activity
                    )
                }
            } else {
                // With retries used up, the caller gets REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED
                // rather than the mapped error.
                flow.logError(error, errorJson)
                flow.logEvent(AnalyticsEventAction.end)
                if (responded.element) {
                    responded.element = false
                    DebugLogger.log(
                        activity.applicationContext,
                        DebugLogger.TYPE.MESSAGE,
                        "WrapperAxisOlive.getUpiAccounts.fetchMyAccounts: error: $error",
                        additionalTags = AdditionalTags(
                            "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                            "Your session has expired. Please try again",
                            "WrapperAxisOlive.getUpiAccounts.fetchMyAccounts",
                            ErrorSource.AXIS_SDK,
                            true
                        )
                    )
                    ErrorNotifier.notifyFailure(
                        "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                        "Your session has expired. Please try again",
                        true,
                        callback
                    )
                }
            }
        } else if (reqType == 54) {
            // Any other failure for reqType 54 is logged with its mapped code and passed to the
            // callback once.
            request.element?.cancel()
            DebugLogger.log(
                context = activity.applicationContext,
                type = DebugLogger.TYPE.MESSAGE,
                message = "WrapperAxisOlive.getUpiAccounts.fetchMyAccounts: error: $errorJson",
                additionalTags = AdditionalTags(
                    errorCode = error.errorCode,
                    errorDescription = error.errorDescription,
                    displayName = "WrapperAxisOlive.getUpiAccounts.fetchMyAccounts",
                    errorSource = ErrorSource.AXIS_SDK,
                )
            )
            flow.logError(error, errorJson)
            flow.logEvent(AnalyticsEventAction.end)
            if (responded.element) {
                responded.element = false
                callback.onFailure(error)
            }
        } else {
            // Failures for other reqTypes are logged as errors and end the flow, but they neither
            // clear responded nor answer the callback.
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.getUpiAccounts.fetchMyAccounts: {invalid reqType} error: $errorJson\nreqType: $reqType",
                additionalTags = AdditionalTags(
                    errorCode = error.errorCode,
                    errorDescription = error.errorDescription,
                    displayName = "WrapperAxisOlive.getUpiAccounts.fetchMyAccounts",
                    errorSource = ErrorSource.AXIS_SDK,
                )
            )
            flow.logError(error, errorJson)
            flow.logEvent(AnalyticsEventAction.end)
        }
    }
}

/*
 * Turns the results of a VPA link request into one outcome for the caller. onItemInserted handles
 * success-channel results: on code "00" it stores the returned accounts, marks the account linked,
 * builds the UpiAccount and reports success, while other codes and parse failures become errors.
 * onItemChanged handles error results: timeouts fail at once, expired sessions refresh the gateway
 * token and retry, and taken handles re-register with a new suffix. Both close the span and report
 * only while the shared flag ref is true, clearing it first.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.Account
import com.calbedor.upi.transport.model.CustomerBankAccounts
import io.sentry.ISpan
import kotlin.jvm.internal.Ref

/**
 * vpaHandle holds the handle being registered and baseHandle is the stem that new handles are
 * built from. ref is the one-shot flag, also passed to LinkVpaFailure. timeoutTimer is read
 * through its ref, so a null element just skips cancellation.
 */
class VpaCallback(
    val timer: ISpan,
    val controller: FlowController,
    val timeoutTimer: Ref.ObjectRef<TimeoutTimer?>,
    val activity: Activity,
    val bankAccount: BankAccount,
    val flow: AnalyticEventFlow,
    val ref: Ref.BooleanRef,
    val callback: Callback<UpiAccount>,
    val vpaAccount: Account,
    val vpaHandle: Ref.ObjectRef<String>,
    val baseHandle: String
) : Callbacks.IndexedCallback {

    /**
     * Only reqType 55 is acted on. The span, the handle retry counter and the requestMap entry are
     * reset for every type.
     */
    override fun onItemInserted(reqType: Int, t: Any?) {
        timer.finish()
        // Serialised to JSON only for log and analytics text; a null result stays null.
        val convertToStringMsg = if (t != null) Gson().toJson(t) else null
        // Any received result ends the run of handle-taken retries that onItemChanged counts.
        controller.vpaRetryCount = 0
        when (reqType) {
            55 -> {
                // Stops the pending timeout so it does not fire after a real response.
                timeoutTimer.element?.cancel()
                try {
                    val applicationContext = activity.applicationContext
                    val debugType = DebugLogger.TYPE.MESSAGE
                    val functionTag = "WrapperAxisOlive.createDefaultVpa.linkVpa: success: $convertToStringMsg"
                    DebugLogger.log(applicationContext, debugType, functionTag)
                    // If t is null or not a Result, this cast throws, and the catch below reports
                    // it as RESPONSE_PARSE_ERROR.
                    val response = t as Result<List<CustomerBankAccounts>>
                    // Only code "00" counts as success. Any other code is mapped to an Error
                    // through the controller's error mappings.
                    if (response.code == "00") {
                        // Linked state is persisted and the global UpiState set before the account
                        // is matched. A later exception in this block leaves them set.
                        controller.merchantInfo.saveToSharedPreferences(activity)
                        UtilSharedPreference.setProtectedValue(
                            activity,
                            Constants.SHARED_PREF_KEYS.IS_ACCOUNT_LINKED,
                            "true"
                        )
                        WrapperGeneric.upiState = UpiState.ACTIVE
                        // The response list replaces the controller's cached customer accounts,
                        // which onItemChanged later uses to pick a free handle suffix.
                        controller.customerBankAccounts = response.data
                        val userBankAccount = OliveAccountUtils.findMatchingAccount(
                            bankAccount.accountNumber,
                            bankAccount.ifsc,
                            controller.customerBankAccounts
                        )
                        // This line throws if no account matches the request's account number and
                        // IFSC, or if the list is null or empty, and the catch then reports
                        // RESPONSE_PARSE_ERROR. Otherwise the bank name of the list's first entry
                        // is copied onto the match.
                        userBankAccount!!.bankName = controller.customerBankAccounts!![0].bankName
                        val vpa = OliveAccountUtils.toVpa(userBankAccount)
                        val upiAccount = ErrorMapper2.toUpiAccount(vpa)
                        // The requested bank's logo and name override the mapped values only when
                        // they are non-null.
                        val bankLogoURL = bankAccount.bank?.imageUrl
                        if (bankLogoURL != null) {
                            upiAccount.bankLogoURL = bankLogoURL
                        }
                        val bankName = bankAccount.bank?.name
                        if (bankName != null) {
                            upiAccount.bankName = bankName
                        }
                        WrapperGeneric.vpa = upiAccount.vpa
                        val actionName = AnalyticsEventAction.success
                        val argument = userBankAccount
                        flow.logEvent(
                            actionName,
                            OliveAccountUtils.wrapAsMap("response", argument)
                        )
                        flow.logEvent(AnalyticsEventAction.end)
                        // Whichever path clears the flag first is the only one that calls back.
                        if (ref.element) {
                            ref.element = false
                            callback.onSuccess(upiAccount)
                        }
                    } else {
                        val error = OliveAccountUtils.parseError(
                            response,
                            controller.getErrorMappings2(),
                            activity
                        )
                        flow.logError(error, convertToStringMsg)
                        flow.logEvent(AnalyticsEventAction.end)
                        if (ref.element) {
                            ref.element = false
                            callback.onFailure(error)
                        }
                    }
                } catch (ex: Exception) {
                    val applicationContext = activity.applicationContext
                    val debugType = DebugLogger.TYPE.EXCEPTION
                    val functionTag = "WrapperAxisOlive.createDefaultVpa.linkVpa: exception"
                    DebugLogger.log(
                        applicationContext,
                        debugType,
                        functionTag,
                        ex
                    )
                    // The exception goes to both the debug log and analytics, even if the caller
                    // was already answered.
                    flow.logException(AnalyticEvent.error_log.eventName(), ex)
                    // The caller gets RESPONSE_PARSE_ERROR only if nothing has reported yet, for
                    // example when the cast or the account matching threw.
                    if (ref.element) {
                        ref.element = false
                        ErrorNotifier.notifyFailure(
                            "RESPONSE_PARSE_ERROR",
                            "Received invalid response. Please try again later.",
                            true,
                            callback
                        )
                    }
                }
            }
            else -> Unit
        }
        // Sets the count that onItemChanged passes to ErrorMapper2.canRetry under the same key
        // back to 0, after any result including an exception.
        val functionName = "WrapperAxisOlive.createDefaultVpa"
        val retryCount = 0
        controller.requestMap.put(functionName, retryCount)
    }

    /**
     * Parses t into an Error and routes it as a timeout, an expired session or, by reqType, a link
     * error.
     */
    override fun onItemChanged(reqType: Int, t: Any?) {
        timer.finish()
        val convertToStringMsg = if (t != null) Gson().toJson(t) else null
        // The pending VPA on vpaAccount is cleared for every error result, before any routing.
        vpaAccount.vpa = null
        val error = OliveAccountUtils.parseError(
            t,
            controller.getErrorMappings2(),
            activity
        )
        // A timeout error fails at once with no retry.
        if (OliveAccountUtils.isTimeout(error)) {
            timeoutTimer.element?.cancel()
            flow.logError(error, convertToStringMsg)
            flow.logEvent(AnalyticsEventAction.end)
            if (ref.element) {
                ref.element = false
                callback.onFailure(error)
            }
        } else {
            val requestMap = controller.requestMap
            val functionTag = "WrapperAxisOlive.createDefaultVpa"
            // For an expired session, the timeout is cancelled whether or not a retry follows.
            if (OliveAccountUtils.isSessionExpired(error)) {
                timeoutTimer.element?.cancel()
                // With retries left, the gateway token is refreshed. On success RetryLinkVpa
                // re-registers with the current vpaHandle, and on failure LinkVpaFailure reports
                // this error once. The analytics flow is not ended here.
                if (ErrorMapper2.canRetry(requestMap, functionTag)) {
                    controller.refreshGatewayToken(
                        RetryLinkVpa(controller, bankAccount, vpaHandle, callback, activity),
                        LinkVpaFailure(ref, callback, error),
                        flow.flowReferenceId,
                        activity
                    )
                } else {
                    // With no retries left, the flow is ended and the caller gets
                    // REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED instead of the parsed error. The debug
                    // entry is written only if the flag was still set.
                    flow.logError(error, convertToStringMsg)
                    flow.logEvent(AnalyticsEventAction.end)
                    if (ref.element) {
                        ref.element = false
                        val applicationContext = activity.applicationContext
                        val debugType = DebugLogger.TYPE.ERROR
                        val functionTag = "WrapperAxisOlive.createDefaultVpa.linkVpa: error: $error"
                        val additionalTags = AdditionalTags(
                            "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                            "Your session has expired. Please try again",
                            "WrapperAxisOlive.createDefaultVpa.linkVpa",
                            ErrorSource.AXIS_SDK,
                            true
                        )
                        DebugLogger.log(
                            applicationContext,
                            debugType,
                            functionTag,
                            null,
                            additionalTags
                        )
                        ErrorNotifier.notifyFailure(
                            "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
                            "Your session has expired. Please try again",
                            true,
                            callback
                        )
                    }
                }
            } else when (reqType) {
                55 -> {
                    timeoutTimer.element?.cancel()
                    val applicationContext = activity.applicationContext
                    val debugType = DebugLogger.TYPE.ERROR
                    val functionTag = "WrapperAxisOlive.createDefaultVpa.linkVpa: error: $convertToStringMsg"
                    val additionalTags = AdditionalTags(
                        error.errorCode,
                        error.errorDescription,
                        "WrapperAxisOlive.createDefaultVpa.linkVpa",
                        ErrorSource.AXIS_SDK
                    )
                    DebugLogger.log(
                        applicationContext,
                        debugType,
                        functionTag,
                        null,
                        additionalTags
                    )
                    // Retries only for SDK code "01" with one of these two descriptions. The
                    // post-increment compares the old count, so 0 to 4 pass and at most five
                    // retries run in a row. Short-circuiting means the counter grows only when the
                    // first two tests hold, and onItemInserted resets it.
                    if (error.sdkErrorCode == "01" &&
                        (error.sdkErrorDescription == "VPA not allowed for this customer" ||
                            error.sdkErrorDescription == "VPA already exist!") &&
                        controller.vpaRetryCount++ <= 4
                    ) {
                        // Handle is taken: retry with the number after the current "-" suffix
                        var suffix = 1
                        // Examples: "name-2" gives suffix 3, while "name" or "name-x" gives 1.
                        // vpaHandle must be non-null here.
                        if (vpaHandle.element!!.contains("-")) {
                            suffix = vpaHandle.element!!.substringAfterLast("-").toIntOrNull()?.plus(1) ?: 1
                        }
                        val customerBankAccounts = controller.customerBankAccounts
                        // The free-handle lookup starts from the computed suffix. It uses the
                        // cached customer accounts when present, otherwise the controller's user
                        // accounts.
                        val newVpaHandle = if (customerBankAccounts != null) {
                            OliveAccountUtils.resolveFreeVpaSuffix(
                                baseHandle,
                                customerBankAccounts,
                                suffix
                            )
                        } else {
                            OliveAccountUtils.findFreeVpaHandle(
                                baseHandle,
                                controller.userBankAccounts,
                                suffix
                            )
                        }
                        // The retry neither ends the flow nor reports. callback and activity are
                        // handed to a fresh registerAccount call with the new handle.
                        controller.registerAccount(bankAccount, newVpaHandle, callback, activity)
                    } else {
                        // Any other link error, or a handle clash past the retry limit, is logged
                        // and reported once.
                        flow.logError(error, convertToStringMsg)
                        flow.logEvent(AnalyticsEventAction.end)
                        if (ref.element) {
                            ref.element = false
                            callback.onFailure(error)
                        }
                    }
                }
                else -> {
                    // For an unhandled reqType the error is logged and the flow ended. This branch
                    // neither cancels the timeout nor calls callback.
                    val applicationContext = activity.applicationContext
                    val debugType = DebugLogger.TYPE.ERROR
                    val functionTag = "WrapperAxisOlive.createDefaultVpa.linkVpa: {invalid reqType} error: $convertToStringMsg" + "reqType: $reqType"
                    val additionalTags = AdditionalTags(
                        error.errorCode,
                        error.errorDescription,
                        "WrapperAxisOlive.createDefaultVpa.linkVpa",
                        ErrorSource.AXIS_SDK
                    )
                    DebugLogger.log(
                        applicationContext,
                        debugType,
                        functionTag,
                        null,
                        additionalTags
                    )
                    flow.logError(error, convertToStringMsg)
                    flow.logEvent(AnalyticsEventAction.end)
                }
            }
        }
    }
}

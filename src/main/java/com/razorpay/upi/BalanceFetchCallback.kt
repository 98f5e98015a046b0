/*
 * Turns the indexed replies of a balance request into one AccountBalance or one failure for the
 * caller's Callback. onItemInserted handles replies for index 19: response code "00" is parsed
 * into an AccountBalance, and any other code is mapped to an error. onItemChanged handles error
 * replies. It checks them in turn for a timeout, a user abort and an expired session, and then
 * goes by the index. Every call to the callback is guarded by the shared callbackPending flag.
 * Most paths close the analytics flow with an end event.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import kotlin.jvm.internal.Ref
import com.razorpay.upi.OliveAccountUtils.wrapAsMap

/**
 * Implements IndexedCallback. The constructor arguments are kept as public vals so that both
 * handlers and the token-refresh retry can reach them.
 */
class BalanceFetchCallback(activity : Activity,
                           analyticsFlow: AnalyticEventFlow,
                           bankAccount : BankAccount,
                           callbackPending: Ref.BooleanRef,
                           callback: Callback<AccountBalance>,
                           flowState: FlowController,
                           upiAccount : UpiAccount


) :
  Callbacks.IndexedCallback {

  val activity = activity
  val flowState = flowState
  val analyticsFlow = analyticsFlow
  val upiAccount = upiAccount
  /**
   * Shared flag that is true while the caller still waits for a result. Every branch checks it and
   * sets it to false before calling the callback, so anything else holding this reference sees the
   * result as delivered.
   */
  val callbackPending = callbackPending
  val callback = callback
  val bankAccount = bankAccount
  override fun onItemInserted(index: Int, payload: Any?) {
    // JSON of the payload, or null when there is no payload; it is attached to each logged error.
    var texxt =  payload?.let { Gson().toJson(it) }
    when (index) {
      19 -> {
        try {
          DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.getBalance.fetchBalance: success: ${Gson().toJson(payload)}")
          // Any of these throws here or below and ends in the catch block: a payload that is not a
          // Result, data that is not a String, an amount that is not numeric, or a null
          // bankAccount.id.
          val resp = payload as Result<*>
          when (resp.code) {
            "00" -> {
              analyticsFlow.logEvent(
                AnalyticsEventAction.success,
                wrapAsMap("response", resp)
              )
              analyticsFlow.logEvent(AnalyticsEventAction.end)
              // Removes the decimal point before parsing, so data "1250.50" becomes 125050L.
              val aTxnDebitLimit = (resp.data as String)
                .replace(".", "")
                .toLong()

              val aTxnCreditLimit  : Long
              val limit = resp.ledgerBalance

              // A null or empty ledgerBalance is stored as 0 instead of failing in toLong.
              if(limit.isNullOrEmpty())
                aTxnCreditLimit = 0L
              else
                aTxnCreditLimit = (resp.ledgerBalance)
                  .replace(".", "")
                  .toLong()
              val balance = AccountBalance(
                bankAccount.id!!,
                aTxnDebitLimit,
                "INR",
                aTxnCreditLimit
              )

              // if callback is pending, call callback
              if (callbackPending.element) {
                // The flag is cleared before the call. If onSuccess throws, the catch block finds
                // the flag already false and sends no second failure.
                callbackPending.element = false
                callback.onSuccess(balance)
              }
            }
            else -> {
              val trailer = OliveAccountUtils.randomSuffix
              // Codes other than "00" are mapped to an Error through flowState.errorMappings.
              var error = payload.parseError(flowState.errorMappings, activity)

              analyticsFlow.logError(error, texxt)
              analyticsFlow.logEvent(
                AnalyticsEventAction.end
              )

              if (callbackPending.element) {
                callbackPending.element = false
                callback.onFailure(error)
              }
            }
          }
        } catch (e: Exception) {
          DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.EXCEPTION,
            "WrapperAxisOlive.getBalance.fetchBalance: exception",
            e
          )
          analyticsFlow.logException(AnalyticEvent.error_log.eventName(), e)
          if (callbackPending.element) {
            callbackPending.element = false
            // Any parsing or casting problem reaches the caller as RESPONSE_PARSE_ERROR.
            ErrorNotifier.notifyFailure(
              "RESPONSE_PARSE_ERROR",
              "Received invalid response. Please try again later.",
              true,
              callback
            )
          }
        }
      }
    }
    // Stores 0 under the key that ErrorMapper2.canRetry reads when a session expires.
    flowState.requestMap.put("WrapperAxisOlive.getBalance", 0)
  }
  /**
   * The checks run in a fixed order, so an error that is both a timeout and a session expiry is
   * handled as a timeout.
   */
  override fun onItemChanged(index: Int, payload: Any?) {
    val texxt =  payload?.let { Gson().toJson(it) }
    val trailer = OliveAccountUtils.randomSuffix
    val error = payload.parseError(flowState.errorMappings, activity)
    if(error.isTimeout()){
      analyticsFlow.logError(error, texxt)
      analyticsFlow.logEvent(AnalyticsEventAction.end)
      if (callbackPending.element) {
        callbackPending.element = false
        callback.onFailure(error)
      }
    } else if(flowState.isUserAbortedError(activity.applicationContext, payload)){
      DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.ERROR, "WrapperAxisOlive.getBalance.fetchBalance: user aborted: ${Gson().toJson(payload)}", null,
        AdditionalTags("USER_CANCELED", "Flow aborted by the user", "WrapperAxisOlive.getBalance.fetchBalance", ErrorSource.TURBO_SDK))
      analyticsFlow.logError(error, texxt)
      analyticsFlow.logEvent(AnalyticsEventAction.end)
      if (callbackPending.element) {
        callbackPending.element = false
        callback.onFailure(error)
      }
    } else if(error.isSessionExpired()){
      // When a retry is allowed, a new gateway token is fetched and getAccountBalance runs again
      // with the same callback. This path logs no error or end event itself.
      if(ErrorMapper2.canRetry(flowState.requestMap, "WrapperAxisOlive.getBalance")) {
        flowState.refreshGatewayToken(
          { flowState.getAccountBalance(upiAccount, callback, activity) },
          {
            // the original error is reported when the token refresh fails
            if (callbackPending.element) {
              callbackPending.element = false
              callback.onFailure(error)
            }
          },
          analyticsFlow.flowReferenceId, activity)
      }else{
        // With no retry left, the caller gets REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED rather than the
        // parsed error.
        analyticsFlow.logError(error, texxt)
        analyticsFlow.logEvent(AnalyticsEventAction.end)
        if (callbackPending.element) {
          callbackPending.element = false
          DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.ERROR, "WrapperAxisOlive.getBalance.fetchBalance: error: $error", null,
            AdditionalTags("REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED", "Your session has expired. Please try again", "WrapperAxisOlive.getBalance.fetchBalance", ErrorSource.AXIS_SDK, true))
          ErrorNotifier.notifyFailure(
            "REFRESH_TOKEN_RETRY_ATTEMPT_EXCEEDED",
            "Your session has expired. Please try again",
            true, callback
          )
        }
      }
    }else {

      when (index) {
        19  -> {
          DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.ERROR,
            "WrapperAxisOlive.getBalance.fetchBalance: error: ${Gson().toJson(payload)}",
            null,
            AdditionalTags(
              error.errorCode,
              error.errorDescription,
              "WrapperAxisOlive.getBalance.fetchBalance",
              ErrorSource.AXIS_SDK))
          analyticsFlow.logError(error, texxt)
          analyticsFlow.logEvent(AnalyticsEventAction.end)

          if (callbackPending.element) {
            callbackPending.element = false
            callback.onFailure(error)
          }
        }
        else -> {
          // Errors for any other index are logged with that index appended to the message.
          DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.ERROR,
            "WrapperAxisOlive.getBalance.fetchBalance: {invalid reqType} error: ${Gson().toJson(payload)}" +
                    "reqType: $index",
            null,
            AdditionalTags(
              error.errorCode,
              error.errorDescription,
              "WrapperAxisOlive.getBalance.fetchBalance",
              ErrorSource.AXIS_SDK))
          analyticsFlow.logError(error, texxt)
          analyticsFlow.logEvent(AnalyticsEventAction.end)
        }
      }
    }
  }
}

/*
 * Fetches the user's UPI accounts after the SIM check passes. It opens an analytics flow and a
 * span, may arm a timeout with TimeoutErrorHandler, then calls NetworkWrapper.sdk.showPinScreen
 * with an AccountsFetchCallback. That callback gets the span, timer box, flag and refresh value,
 * and it delivers the result.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.NetworkWrapper
import kotlin.jvm.internal.Ref

/**
 * refresh is not read here; it is only forwarded to AccountsFetchCallback.
 */
internal class UpiAccountsSimCheck(private val activity: Activity, private val callback: Callback<List<UpiAccount>>, private val controller: FlowController, private val refresh: Boolean): (Boolean)->Unit {
    override fun invoke(isSimFound: Boolean) {
        if (!isSimFound) {
            callback.onFailure(Error("SIM_NOT_FOUND","Required SIM is not present in device. Please try again."))
        } else {
            // Shared with both TimeoutErrorHandler and AccountsFetchCallback, so each sees whether
            // a result has been delivered.
            val callbackPending = Ref.BooleanRef().apply { element = true }
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getUpiAccounts: entry"
            )
            val analyticsFlow = AnalyticEventFlow(AnalyticEvent.get_upi_accounts)
            analyticsFlow.logEvent(AnalyticsEventAction.start)
            analyticsFlow.logEvent(
                AnalyticsEventAction.called
            )
            val span = startTransaction("SdkOlive.fetchMyAccounts", ErrorSource2.AXIS_SDK.source)

            val oliveSDKRequestTimer = Ref.ObjectRef<TimeoutTimer?>()
            // A timeout of zero or less arms no timer, leaving the box null for
            // AccountsFetchCallback.
            if(RazorpayUpi.oliveSDKTimeOut>0L) {
                oliveSDKRequestTimer.element = TimeoutTimer(
                    RazorpayUpi.oliveSDKTimeOut,
                    TimeoutErrorHandler(
                        span, analyticsFlow, callbackPending, callback
                    )
                )
                oliveSDKRequestTimer.element?.start()
            }

            NetworkWrapper.sdk.showPinScreen(
                activity, AccountsFetchCallback(
                    span, oliveSDKRequestTimer, activity, analyticsFlow, controller,
                    refresh, callbackPending, callback
                )
            )
            // Logged once showPinScreen returns, which need not be after the accounts arrive.
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getUpiAccounts: exit"
            )
        }

    }
}

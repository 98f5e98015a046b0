/*
 * Runs the account-removal flow after the SIM check passes. It looks up the UPI account's bank
 * account by number and IFSC in controller.customerBankAccounts and fails at once if none matches.
 * Otherwise it opens a span, may arm a timeout, and passes the account to
 * NetworkWrapper.sdk.setupUpiPin with a RemoveCallback. The span, timer and flag are then closed
 * from that callback.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.NetworkWrapper
import kotlin.jvm.internal.Ref

internal class RemoveAccountSimCheck(private val activity: Activity, private val callback: Callback<Empty>, private val upiAccount: UpiAccount, private val controller: FlowController): (Boolean)->Unit {
    override fun invoke(isSimFound: Boolean) {
        if (!isSimFound) {
            callback.onFailure(Error("SIM_NOT_FOUND","Required SIM is not present in device. Please try again."))
        } else {
            val callbackPending = Ref.BooleanRef().apply { element = true }
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.removeAccount: entry"
            )
            // Throws NullPointerException if the VPA has no bank account, before the analytics
            // flow exists.
            val rzpvpa = upiAccount.vpa.bankAccount!!
            val analyticsFlow = AnalyticEventFlow(AnalyticEvent.delink_vpa)
            analyticsFlow.logEvent(AnalyticsEventAction.start)
            analyticsFlow.logEvent(
                AnalyticsEventAction.called, hashMapOf<String, Any>("request" to rzpvpa)
            )
            // Searches only the customer accounts, unlike the balance flow, which also checks
            // userBankAccounts.
            val account = OliveAccountUtils.findMatchingAccount(rzpvpa.accountNumber, rzpvpa.ifsc,
                controller.customerBankAccounts
            )

            // Fails before any span or timer is created, so there is nothing to cancel or finish
            // here.
            if (account == null) {
                callbackPending.element = false
                callback.onFailure(Error("ACCOUNT_NOT_FOUND", "Bank account for this UPI account was not found. Please try again."))
                return
            }

            val span = startTransaction("SdkOlive.removeAccount", ErrorSource2.AXIS_SDK.source)
            var oliveSDKRequestTimer = Ref.ObjectRef<TimeoutTimer?>()
            // A timeout of zero or less leaves the timer box null, and RemoveCallback then gets an
            // empty box.
            if(RazorpayUpi.oliveSDKTimeOut>0L){
                oliveSDKRequestTimer.element = TimeoutTimer(
                    RazorpayUpi.oliveSDKTimeOut,
                    TimeoutErrorHandler2(span, analyticsFlow, callbackPending, callback)
                )
                oliveSDKRequestTimer.element?.start()
            }
            // RemoveCallback gets the same span, timer box and flag that TimeoutErrorHandler2
            // holds, along with the UPI account.
            NetworkWrapper.sdk.setupUpiPin(
                account, activity, RemoveCallback(span, oliveSDKRequestTimer, activity,
                    analyticsFlow, callbackPending, callback, controller, upiAccount)
            )
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.removeAccount: exit"
            )
        }

    }
}

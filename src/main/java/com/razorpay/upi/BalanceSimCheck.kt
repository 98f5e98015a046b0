/*
 * Runs once the SIM check finishes for a balance request. With no SIM it fails the callback at
 * once. Otherwise it finds the bank account behind the UPI account and registers it with
 * NetworkWrapper.sdk, passing a BalanceFetchCallback. The callbackPending flag, the analytics flow
 * and the controller all go to that callback, so the state and events started here carry on after
 * invoke returns.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.NetworkWrapper
import kotlin.jvm.internal.Ref

internal class BalanceSimCheck(
    private val activity: Activity,
    private val callback: Callback<AccountBalance>,
    private val upiAccount: UpiAccount,
    private val controller: FlowController): (Boolean)->Unit {
    override fun invoke(isSimFound: Boolean) {
        if (!isSimFound) {
            callback.onFailure(Error("SIM_NOT_FOUND","Required SIM is not present in device. Please try again."))
        } else {
            // Starts true and is a shared mutable box, so BalanceFetchCallback, which receives it,
            // reads and writes the same value after invoke has returned.
            val callbackPending = Ref.BooleanRef().apply { element = true }

            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getBalance: entry"
            )
            // Throws NullPointerException if the VPA has no bank account, before any analytics
            // event is logged.
            val rzpvpa = upiAccount.vpa.bankAccount!!
            val analyticsFlow = AnalyticEventFlow(AnalyticEvent.get_balance)
            analyticsFlow.logEvent(AnalyticsEventAction.start)
            analyticsFlow.logEvent(
                AnalyticsEventAction.called, hashMapOf<String, Any>("request" to rzpvpa)
            )
            // The callback is told of the failure when no account in either list matches. The balance itself is
            // delivered through BalanceFetchCallback.
            val account = OliveAccountUtils.findAccountFor(rzpvpa, controller.userBankAccounts, controller.customerBankAccounts)
                ?: run {
                    val error = Error("ACCOUNT_NOT_FOUND", "Bank account for this UPI account was not found.")
                    analyticsFlow.logError(error, null)
                    analyticsFlow.logEvent(AnalyticsEventAction.end)
                    callback.onFailure(error)
                    // Because run is inline, this returns from invoke itself, so registerAccount
                    // is never reached without an account.
                    return
                }
            NetworkWrapper.sdk.registerAccount(
                account!!,
                activity, BalanceFetchCallback(
                    activity, analyticsFlow, rzpvpa, callbackPending,
                    callback, controller, upiAccount
                )
            )
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getBalance: exit"
            )
        }
    }
}

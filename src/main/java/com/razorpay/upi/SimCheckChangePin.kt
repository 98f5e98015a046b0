/*
 * Continues a change-PIN request once the SIM check delivers a Boolean. A false result fails the
 * callback with SIM_NOT_FOUND. A true result logs entry, opens a change_pin analytics flow and
 * looks up the requested account in the controller's user and customer account lists. A match goes
 * to NetworkWrapper.sdk.fetchAccountDetails with a ChangeUpiPinCallback that carries the flow, a
 * fresh one-shot flag and the caller's callback. No match fails with ACCOUNT_NOT_FOUND.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.NetworkWrapper
import kotlin.jvm.internal.Ref

internal class SimCheckChangePin(
    private val activity: Activity,
    private val callback: Callback<UpiAccount>,
    private val upiAccount: UpiAccount,
    private val controller: FlowController
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
                // A null or non-Boolean argument makes this cast throw.
                val it = p1 as Boolean
                if (!it) {
                    callback.onFailure(
                        Error(
                            errorCode = "SIM_NOT_FOUND",
                            errorDescription = "Required SIM is not present in device. Please try again."
                        )
                    )
                } else {
                    // A new flag per request, starting true, is handed only to
                    // ChangeUpiPinCallback. The two direct failures in this method don't consult
                    // it.
                    val isFirstCallback = Ref.BooleanRef()
                    isFirstCallback.element = true
                    val applicationContext = activity.applicationContext
                    val debugType =
                        DebugLogger.TYPE.MESSAGE
                    val functionTag = "WrapperAxisOlive.changeUpiPin: entry"
                    DebugLogger.log(
                        applicationContext,
                        debugType,
                        functionTag
                    )
                    // Throws NullPointerException if the VPA has no bank account, and does so
                    // before any analytics event is logged.
                    val requestBankAccount = upiAccount.vpa.bankAccount!!

                    // Analytics log
                    val eventFlow = AnalyticEventFlow(AnalyticEvent.change_pin)
                    eventFlow.logEvent(AnalyticsEventAction.start)
                    val actionName = AnalyticsEventAction.called
                    val argument = requestBankAccount
                    // The request is logged as called before the lookup. A failed lookup therefore
                    // leaves the flow with start and called events but no end.
                    eventFlow.logEvent(actionName, OliveAccountUtils.wrapAsMap("request", argument))

                    val userBankAccount = OliveAccountUtils.findAccountFor(
                        requestBankAccount,
                        controller.userBankAccounts,
                        controller.customerBankAccounts
                    )
                    if (userBankAccount != null) {
                        NetworkWrapper.sdk.fetchAccountDetails(
                            userBankAccount,
                            activity,
                            ChangeUpiPinCallback(activity, eventFlow, isFirstCallback, callback, upiAccount, controller)
                        )
                        // Exit is logged once fetchAccountDetails returns. The change-PIN outcome
                        // reaches the caller through ChangeUpiPinCallback, not through this
                        // method.
                        val applicationContext = activity.applicationContext
                        val debugType =
                            DebugLogger.TYPE.MESSAGE
                        val functionTag = "WrapperAxisOlive.changeUpiPin: exit"
                        DebugLogger.log(
                            applicationContext,
                            debugType,
                            functionTag
                        )
                    } else {
                        callback.onFailure(
                            Error(
                                errorCode = "ACCOUNT_NOT_FOUND",
                                errorDescription = "Requested bank account was not found. Please try again."
                            )
                        )
                    }
                }
    }
}

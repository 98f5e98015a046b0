package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.razorpay.upi.networklayer.NetworkWrapper
import kotlin.jvm.internal.Ref

internal class FlowController {

    /**
     * Reports both outcomes of PIN setup, logging the end event either way; success returns the
     * UpiAccount given at construction, not the BankAccount received.
     */
    internal class SetupUpiPinCallback(
        private val activity: Activity,
        private val flow: AnalyticEventFlow,
        private val callback: Callback<UpiAccount>,
        private val account: UpiAccount
    ): Callback<Any?> {

        override fun onFailure(error: Error) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.resetUpiPin.setupUpiPin: error: ${Gson().toJson(error)}"
            )
            flow.logError(error, null)
            flow.logEvent(AnalyticsEventAction.end)
            callback.onFailure(error)
        }

        override fun onSuccess(arg: Any?) {
            // The success result must be a BankAccount; any other type throws ClassCastException.
            val bankAccount = arg as BankAccount

            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.resetUpiPin.setupUpiPin: success: ${Gson().toJson(bankAccount)}"
            )
            flow.logEvent(
                AnalyticsEventAction.success, OliveAccountUtils.wrapAsMap("response", bankAccount)
            )

            flow.logEvent(AnalyticsEventAction.end)
            callback.onSuccess(account)
        }
    }

    /**
     * Receives the SIM-check result and starts PIN setup only when that result is true.
     */
    internal class SimCheckHandler(
        val activity: Activity,
        val bankAccount: BankAccount,
        val callback: Callback<BankAccount>,
        val card: Card,
        val flowController: FlowController
    ): (Any?) -> Unit {
        override fun invoke(arg: Any?) {
            val isPresent = arg as Boolean

            // This failure returns before the analytics flow is created, so no start or end events
            // are logged.
            if(!isPresent) {
                callback.onFailure(
                    Error("SIM_NOT_FOUND",
                        "Required SIM is not present in device. Please try again."))
                return
            }

            // A mutable flag, initially true, shared with UpiPinCallback.
            val success = Ref.BooleanRef().apply { element = true }
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.setupUpiPin: entry"
            )
            val flow =
                AnalyticEventFlow(AnalyticEvent.set_pin)
            flow.logEvent(AnalyticsEventAction.start)
            flow.logEvent(
                AnalyticsEventAction.called,
                OliveAccountUtils.wrapAsMap("request", bankAccount)
            )

            val account = OliveAccountUtils.findAccountFor(bankAccount, flowController.userBankAccounts, flowController.customerBankAccounts)
            // Runs only when a matching account is found among the user and customer accounts.
            account?.let {
                // A two-digit year gets "20" in front, so month 7 with year "27" gives "7/2027",
                // while "2027" is kept as it is. The month is used as given.
                val cardExpiry =
                    "${card.expiryMonth}/${
                        if (card.expiryYear.length == 2) ("20" + card.expiryYear) else {
                            card.expiryYear
                        }
                    }"
                NetworkWrapper.instance.getSdk().validateVpa(
                    account,
                    card.lastSixDigits,
                    cardExpiry,
                    activity,
                    UpiPinCallback(
                        activity,
                        flow,
                        bankAccount,
                        success,
                        callback,
                        flowController,
                        card
                    )
                )
                DebugLogger.log(
                    activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.setupUpiPin: exit"
                )
            }

        }


    }
}

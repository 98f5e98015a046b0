/*
 * Handles the SIM check result for listing bank accounts. With no SIM it fails at once. Otherwise
 * it asks the controller to fetch the given bank's accounts by IIN and leaves
 * CreditBankAccountsCallback to finish the request. The entry and exit logs bracket only the call
 * that starts the fetch, not its result.
 */
package com.razorpay.upi

import android.app.Activity
import java.util.ArrayList

internal class BankAccountsSimCheck(private val activity: Activity, private val bank: Bank, private val callback: Callback<BankAccounts>, private val controller: FlowController): (Boolean)->Unit {
    override fun invoke(isSimFound: Boolean) {
        if (!isSimFound) {
            callback.onFailure(Error("SIM_NOT_FOUND","Required SIM is not present in device. Please try again."))
        } else {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getBankAccount: entry"
            )
            // Starts empty and is passed to CreditBankAccountsCallback; invoke never reads it
            // again.
            val addressedToAll: ArrayList<BankAccount> = ArrayList()
            controller.fetchAccountsByIin(
                bank, activity, "OTHERS",
                CreditBankAccountsCallback(controller, bank, addressedToAll, activity, callback)
            )
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperAxisOlive.getBankAccount: exit"
            )
        }
    }
}

/*
 * Collects bank accounts into a list shared across calls and, after each success or failure, hands
 * the same refresh flag, list and final callback to the controller's handleBankAccounts.
 */
package com.razorpay.upi

import java.util.ArrayList

class BankAccountsCallback(
    private val paymentController: FlowController,
    private val refresh: Boolean,
    private val accounts: ArrayList<BankAccount>,
    private val callback: Callback<BankAccounts>
) : Callback<BankAccounts> {
    override fun onFailure(error: Error) {
        synchronized(this) {
            // A failure records the error as the controller's default error but still passes on
            // the accounts gathered so far.
            paymentController.defaultError = error
        }
        paymentController.handleBankAccounts(refresh, false, accounts, callback)
    }

    override fun onSuccess(response: BankAccounts) {
        synchronized(this) {
            accounts.addAll(response.bankAccounts)
        }
        paymentController.handleBankAccounts(refresh, true, accounts, callback)
    }
}

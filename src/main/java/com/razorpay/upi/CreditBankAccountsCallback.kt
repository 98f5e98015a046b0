/*
 * Handles the first account fetch for a bank and, when credit is supported, chains a CREDIT fetch.
 * The account list and the last error are shared with the next callback, which gets true after a
 * success and false after a failure.
 */
package com.razorpay.upi

import android.app.Activity

internal class CreditBankAccountsCallback(
    private val fetcher: FlowController,
    private val bank: Bank,
    private val accounts: ArrayList<BankAccount>,
    private val activity: Activity,
    private val callback: Callback<BankAccounts>
) : Callback<BankAccounts> {
    override fun onFailure(error: Error) {
        synchronized(this) {
            // Stored on the shared controller and read back below when credit is unsupported.
            fetcher.defaultError = error
        }
        if (RazorpayUpi.isCreditSupported()) {
            fetcher.fetchAccountsByIin(
                bank,
                activity,
                "CREDIT",
                BankAccountsCallback(fetcher, false, accounts, callback)
            )
        } else {
            callback.onFailure(fetcher.defaultError)
        }
    }

    override fun onSuccess(data: BankAccounts) {
        val err = data as BankAccounts
        synchronized(this) { accounts.addAll(err.bankAccounts) }
        if (RazorpayUpi.isCreditSupported()) {
            fetcher.fetchAccountsByIin(
                bank,
                activity,
                "CREDIT",
                BankAccountsCallback(fetcher, true, accounts, callback)
            )
        } else {
            // Without credit support, the accumulated list is delivered as it stands.
            callback.onSuccess(BankAccounts(accounts))
        }
    }
}

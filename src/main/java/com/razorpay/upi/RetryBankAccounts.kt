/*
 * Zero-argument action that repeats controller.getBankAccounts with the bank, callback and
 * activity captured at construction.
 */
package com.razorpay.upi

import android.app.Activity

internal class RetryBankAccounts(
    private val activity: Activity,
    private val bank: Bank,
    private val callback: Callback<BankAccounts>,
    private val controller: FlowController
) : () -> Unit {
    override fun invoke() {
                controller.getBankAccounts(bank, callback, activity)
    }
}

/*
 * Adapts the helper's result to UpiTurboResultListener: the bank account list goes to
 * onSuccessGetLinkedBankAccounts and an error goes to onError.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Error
import com.razorpay.upi.LinkedBankAccount

internal class RazorpayTurboGetLinkedBankAccountsListener(private val listener: UpiTurboResultListener) :
    HelperListener<List<LinkedBankAccount>> {
    override fun onSuccess(result: List<LinkedBankAccount>) {
        listener.onSuccessGetLinkedBankAccounts(result)
    }

    override fun onFailure(error: Error) {
        listener.onError(error)
    }
}

package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.LinkedBankAccount
import com.razorpay.upi.UpiAccount

/**
 * Receives the linked accounts of the customer. A merchant overrides the success it asked for:
 * UPI accounts, or linked bank accounts.
 */
abstract class UpiTurboResultListener {
    open fun onSuccess(accList: List<UpiAccount>) {}

    open fun onSuccessGetLinkedBankAccounts(accList: List<LinkedBankAccount>) {}

    abstract fun onError(error: Error)
}

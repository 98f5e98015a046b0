package com.razorpay

import com.razorpay.upi.BankAccount
import com.razorpay.upi.Callback
import com.razorpay.upi.Error

/** Answers setting up the UPI PIN of a bank account. */
interface UpiPinListener : Callback<BankAccount> {
    fun onError(error: Error?)
    fun onSuccess()

    override fun onSuccess(result: BankAccount) = onSuccess()
    override fun onFailure(error: Error) = onError(error)
}

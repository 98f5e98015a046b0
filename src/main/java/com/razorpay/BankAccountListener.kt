package com.razorpay

import com.razorpay.upi.Error

/** Answers a call for bank accounts or for the UPI account of a bank account. */
interface BankAccountListener {
    fun onError(error: Error?)
    fun onSuccess(accounts: Any?)
}

package com.razorpay

import com.razorpay.upi.Error

/** Answers a call for banks (the bank list or the popular banks), as Banks. */
interface BanksListener {
    fun onError(error: Error?)
    fun onSuccess(banks: Any?)
}

package com.razorpay

import com.razorpay.upi.AllAccounts
import com.razorpay.upi.Error

/**
 * The outcome of prefetch-and-link with the SDK's screens: the accounts found, the result of the
 * payment started from them, or the error.
 */
interface UpiTurboPrefetchLinkAccountsResultListener {
    fun onResponse(accounts: AllAccounts)

    fun onSuccess(response: Any?)

    fun onError(error: Error?)
}

package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.AllAccounts
import com.razorpay.upi.Error

/** Answers the linked accounts of the prefetch flow, as a map of the accounts with and without UPI PIN. */
interface LinkedAccountsListener : HelperListener<AllAccounts> {
    fun onError(error: Error)
    fun onPublicLinkedAccounts(prefetchData: Map<Any, Any?>?)

    override fun onSuccess(success: AllAccounts) = onPublicLinkedAccounts(
        mapOf("accountsWithPinSet" to success.accountsWithPinSet, "accountsWithPinNotSet" to success.accountsWithPinNotSet))
    override fun onFailure(failure: Error) = onError(failure)
}

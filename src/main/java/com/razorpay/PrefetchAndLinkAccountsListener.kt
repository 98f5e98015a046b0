package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.AllAccounts
import com.razorpay.upi.Error

/** Answers prefetching and linking the accounts of the consented banks. */
interface PrefetchAndLinkAccountsListener : HelperListener<AllAccounts> {
    fun onError(error: Error?)
    fun onPrefetchAndLinkData(response: Any?)

    override fun onSuccess(success: AllAccounts) = onPrefetchAndLinkData(success)
    override fun onFailure(failure: Error) = onError(failure)
}

/*
 * Routes the helper's Empty success to the no-argument onSuccess and its failure to onError; the
 * account and loader methods are not reached through these two overrides.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Empty
import com.razorpay.upi.Error

/** Answers SIM registration. */
interface SimRegistrationListener : HelperListener<Empty> {
    fun onError(error: Error)
    fun onLinkedAccounts(data: Any?)
    fun onAllUpiAccounts(data: Any?)
    fun onSuccess()
    fun sendLoaderData(message: String)

    override fun onSuccess(success: Empty) = onSuccess()
    override fun onFailure(failure: Error) = onError(failure)
}

/*
 * Adapts the helper's typed callbacks: a success drops its Empty value and calls
 * onPostUserConsent, and a failure calls onError.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Empty
import com.razorpay.upi.Error

/** Answers posting the user's consent. */
interface PostUserConsentListener : HelperListener<Empty> {
    fun onError(error: Error?)
    fun onPostUserConsent()

    override fun onSuccess(success: Empty) = onPostUserConsent()
    override fun onFailure(failure: Error) = onError(failure)
}

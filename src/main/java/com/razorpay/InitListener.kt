/*
 * Adapts the headless SDK's generic helper callbacks to init: a success carries no value and
 * becomes onSuccess(), and a failure becomes onError.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Empty
import com.razorpay.upi.Error

/** Answers init of the headless SDK. */
interface InitListener : HelperListener<Empty> {
    fun onError(error: Error?)
    fun onSuccess()
    fun sendAnalyticsEvents(events: HashMap<String, Any>)

    override fun onSuccess(success: Empty) = onSuccess()
    override fun onFailure(failure: Error) = onError(failure)
}

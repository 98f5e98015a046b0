/*
 * Adapts the helper's typed callbacks: a success drops its Empty value and calls onSuccess(), and
 * a failure calls onError.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Empty
import com.razorpay.upi.Error

/** Answers a permission check or request. */
interface PermissionListener : HelperListener<Empty> {
    fun onError(error: Error?)
    fun onSuccess()

    override fun onSuccess(success: Empty) = onSuccess()
    override fun onFailure(failure: Error) = onError(failure)
}

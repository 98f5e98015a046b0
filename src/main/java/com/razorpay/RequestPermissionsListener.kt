/*
 * Receives permission request results and discards both success and failure without taking any
 * action.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.Permission

class RequestPermissionsListener : RazorpayTurboHelper.HelperListener<Permission> {

    override fun onSuccess(result: Permission) {
        // ignored
    }

    override fun onFailure(error: Error) {
        // ignored
    }
}

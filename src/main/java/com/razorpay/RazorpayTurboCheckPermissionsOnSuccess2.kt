/*
 * Failure step that sends the error to the permission failure handling.
 */
package com.razorpay

import com.razorpay.upi.Error

internal class RazorpayTurboCheckPermissionsOnSuccess2(private val turbo: RazorpayTurbo) : (Error) -> Unit {
    override fun invoke(error: Error) {
        turbo.handleCheckPermissionFailure(error)
    }
}

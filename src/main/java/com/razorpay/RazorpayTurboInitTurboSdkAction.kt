/*
 * A shared no-argument action whose invocation does nothing.
 */
package com.razorpay

object RazorpayTurboInitTurboSdkAction: () -> Unit {
    override fun invoke() {

    }
}

/*
 * A zero-argument callback whose invocation has no effect.
 */
package com.razorpay

internal object RazorpayTurboCallMethod3 : () -> Unit {
    override fun invoke() {
    }
}

/*
 * Success step that continues the link flow with the bank list.
 */
package com.razorpay

internal class RazorpayTurboCheckPermissionsOnSuccess1(private val turbo: RazorpayTurbo) : () -> Unit {
    override fun invoke() {
        turbo.getBankList()
    }
}

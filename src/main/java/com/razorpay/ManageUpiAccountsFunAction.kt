package com.razorpay

/**
 * Function reference to manageUpiAccountsFun() on the receiver instance.
 */
internal class ManageUpiAccountsFunAction(private val receiver: RazorpayTurbo) : () -> Unit {
    /**
     * Lets manageUpiAccountsFun be passed wherever a () -> Unit is expected.
     */
    override fun invoke() {
        receiver.manageUpiAccountsFun()
    }
}

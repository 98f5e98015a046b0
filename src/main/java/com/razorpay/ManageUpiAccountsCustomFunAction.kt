package com.razorpay

/**
 * Function reference to manageUpiAccountsFun() on the receiver instance,
 * used by the custom manage-accounts flow.
 */
internal class ManageUpiAccountsCustomFunAction(private val receiver: RazorpayTurbo) : () -> Unit {
    /**
     * Lets manageUpiAccountsFun be passed wherever a () -> Unit is expected.
     */
    override fun invoke() {
        receiver.manageUpiAccountsFun()
    }
}

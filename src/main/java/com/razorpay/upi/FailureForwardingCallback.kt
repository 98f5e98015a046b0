/*
 * Relays each failure unchanged to the wrapped Callback<Empty>.
 */
package com.razorpay.upi

class FailureForwardingCallback(
    private val callback: Callback<Empty>
) : Callbacks {
    override fun onFailure(error: Error) {
        callback.onFailure(error)
    }
}

package com.razorpay

/**
 * How a plugin reports a payment it processed back to the checkout: the success response (the
 * payment id or the whole result JSON), or an error code with its response.
 */
interface RzpInternalCallback {
    fun onPaymentSuccess(response: String?)

    fun onPaymentError(code: Int, response: String?)
}

/*
 * Casts the received value to Boolean, stores it as the model's consent, then passes the model to
 * the callback.
 */
package com.razorpay.upi

class ConsentCallback(
    private val model: CFBDisplayModel,
    private val callback: Callback<CFBDisplayModel>,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        model.consent = p1 as Boolean
        callback.onSuccess(model)
    }
}

package com.razorpay

/** A plugin's result for a checkout call: the response object, or the error. */
interface GenericPluginCallback {
    fun onResponse(response: Any?)

    fun onError(error: Any?)
}

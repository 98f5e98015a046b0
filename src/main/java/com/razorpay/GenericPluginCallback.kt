package com.razorpay

/** A plugin's result for a checkout call: the response object, or the error. */
interface GenericPluginCallback {
    fun onResponse(response: Any?)

    fun onError(error: Any?)

    /** The same as onResponse. */
    fun onSuccess(response: Any?) = onResponse(response)
}

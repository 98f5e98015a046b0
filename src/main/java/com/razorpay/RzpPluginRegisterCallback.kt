package com.razorpay

/** Answers whether a plugin is registered on this device. */
interface RzpPluginRegisterCallback {
    fun onResponse(isRegistered: Boolean)
}

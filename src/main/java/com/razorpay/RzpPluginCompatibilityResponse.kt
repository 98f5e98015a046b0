package com.razorpay

/** A plugin's answer to the checkout's version: whether it can run with it, and if not, why. */
class RzpPluginCompatibilityResponse(val isCompatible: Boolean, val errorMessage: String?)

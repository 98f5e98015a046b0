/*
 * Pairs a wrapper string with the ServerEnvironment held as sdkConfig.
 */
package com.razorpay.upi

class WrapperConfig(
    val wrapper: String,
    val sdkConfig: ServerEnvironment
)

package com.razorpay.upi

/**
 * sdkKey may be null. lumberjackDebugUpiKey is only a constructor parameter and is not kept as a
 * property.
 */
class LumberjackKeys(
    val sdkKey : String?,
    lumberjackDebugUpiKey: String,
    val lumberjackReleaseUpiKey: String
) : RazorpayUpiResponse {
    /** The key the SDK's protected preferences are encrypted with. */
    val value: String?
        get() = sdkKey
}

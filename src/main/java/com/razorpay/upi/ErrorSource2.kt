package com.razorpay.upi

/**
 * Lists the places an error can come from, each paired with a lowercase string form.
 */
enum class  ErrorSource2(val source: String) {
    AXIS_SDK("axis_sdk"),
    TURBO_SDK("turbo_sdk"),
    TURBO_BACKEND("turbo_backend"),
}

package com.razorpay.upi

/** Where an error came from; source is the lowercase label sent with logs. */
enum class ErrorSource(val source: String) {
    AXIS_SDK("axis_sdk"),
    TURBO_SDK("turbo_sdk"),
    TURBO_BACKEND("turbo_backend"),
    none("none")
}

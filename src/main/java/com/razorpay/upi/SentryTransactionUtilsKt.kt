package com.razorpay.upi

/**
 * Returns the span built from name and errorSource.source.
 */
fun startSpan(
    errorSource: ErrorSource2,
    name: String,
    description: String
): io.sentry.a0 {
    val span = io.sentry.j1.z(name, errorSource.source)
    return span
}

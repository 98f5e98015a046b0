package com.razorpay.upi

/**
 * Returns the span built from name and errorSource.source.
 */
fun startSpan(
    errorSource: ErrorSource2,
    name: String,
    description: String
): io.sentry.ISpan {
    val span = io.sentry.Sentry.startTransaction(name, errorSource.source)
    return span
}

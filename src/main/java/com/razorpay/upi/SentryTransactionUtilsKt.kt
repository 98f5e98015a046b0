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

/**
 * Starts a Sentry transaction named name for the operation (the source of an ErrorSource2).
 */
fun startTransaction(name: String, operation: String): io.sentry.ISpan =
    io.sentry.Sentry.startTransaction(name, operation)

package com.razorpay.upi

/**
 * Returns the span built from fnName and errorSource.source.
 */
fun startSpan(
    errorSource: ErrorSource2,
    fnName: String,
    name: String
): io.sentry.ISpan {
    val span = io.sentry.Sentry.startTransaction(fnName, errorSource.source)
    return span
}

/**
 * Starts a Sentry transaction named name for the operation (the source of an ErrorSource2).
 */
fun startTransaction(name: String, operation: String): io.sentry.ISpan =
    io.sentry.Sentry.startTransaction(name, operation)

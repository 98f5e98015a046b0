package com.razorpay.upi

/**
 * What the caller should do after an [Error]: nothing, or start device verification again. The
 * server sends the name in an error's "action" field.
 */
enum class ErrorAction {
    none,
    initiateVerification
}

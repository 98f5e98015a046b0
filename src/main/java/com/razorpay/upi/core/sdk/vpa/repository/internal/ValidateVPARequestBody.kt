/*
 * Wraps the single VPA string whose validation is requested.
 */
package com.razorpay.upi.core.sdk.vpa.repository.internal

data class ValidateVPARequestBody(
    val vpa: String,
)

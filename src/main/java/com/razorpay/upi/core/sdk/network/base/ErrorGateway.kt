/*
 * Holds a single optional error string, which is null by default.
 */
package com.razorpay.upi.core.sdk.network.base

data class ErrorGateway(
    val error: String? = null
)

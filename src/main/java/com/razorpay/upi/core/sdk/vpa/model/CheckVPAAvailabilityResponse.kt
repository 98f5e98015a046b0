/*
 * Availability check result; available defaults to false and suggestions may be null.
 */
package com.razorpay.upi.core.sdk.vpa.model

data class CheckVPAAvailabilityResponse(
    val available: Boolean = false,

    val vpaSuggestions: List<String>?
)

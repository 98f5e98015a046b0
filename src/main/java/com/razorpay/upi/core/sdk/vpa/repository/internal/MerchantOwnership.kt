/*
 * Wraps the merchant's ownership type string, read from MerchantType's Ownership key.
 */
package com.razorpay.upi.core.sdk.vpa.repository.internal

data class MerchantOwnership(
    val type: String,
)

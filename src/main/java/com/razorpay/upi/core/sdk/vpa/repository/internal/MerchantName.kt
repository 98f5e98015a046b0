/*
 * Holds a merchant's brand, legal and franchise names, nested under MerchantType's Name key.
 */
package com.razorpay.upi.core.sdk.vpa.repository.internal

data class MerchantName(
    val brand: String,
    val legal: String,
    val franchise: String,
)

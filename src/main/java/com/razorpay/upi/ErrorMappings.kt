/*
 * Root of the Gson error mapping: a gateways section, common entries by key, and a fallback.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class ErrorMappings(
    val gateways: Gateways,
    @SerializedName("common")
    val common: Map<String, ErrorDetails>,
    val fallback: Fallback
)

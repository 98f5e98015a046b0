/*
 * Holds the gateway token that Gson reads from the gateway_token key.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Token(
    @SerializedName("gateway_token")
    val gatewayToken: String? = null
)

/*
 * Maps the upi_axisolive JSON key to error details keyed by string.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Gateways(
    @SerializedName("upi_axisolive") val upiAxisOlive: Map<String, ErrorDetails>
)

/*
 * Gson maps a JSON object with a version string and a nullable mandatory flag.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.repository.internal

import com.google.gson.annotations.SerializedName

data class UpiVersionSupported(
    @SerializedName("version")
    val version: String,
    @SerializedName("mandatory")
    val mandatory: Boolean?
)

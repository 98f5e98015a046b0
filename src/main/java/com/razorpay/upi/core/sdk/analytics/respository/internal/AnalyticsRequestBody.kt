/*
 * Gson-mapped request body pairing a data string with a key.
 */
package com.razorpay.upi.core.sdk.analytics.respository.internal

import com.google.gson.annotations.SerializedName

internal data class AnalyticsRequestBody(
    @SerializedName("data")
    val data: String,
    @SerializedName("key")
    val key: String
)

/*
 * Holds the SDK type, version and build number, serialised by Gson under those exact JSON keys.
 */
package com.razorpay.upi.core.sdk.analytics.respository.internal

import com.google.gson.annotations.SerializedName

data class SdkContext(
    @SerializedName("type")
    val type: String,

    @SerializedName("version")
    val version: String,

    @SerializedName("buildNumber")
    val buildNumber: String
)

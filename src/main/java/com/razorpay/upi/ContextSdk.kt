/*
 * Gson serializes each field under its @SerializedName key, so renaming a Kotlin property leaves
 * the JSON unchanged.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

// Identifies this SDK by type, version and build number

data class ContextSdk(
    @SerializedName("type")
    val type: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("buildNumber")
    val buildNumber: String,
) {
    companion object {
        /**
         * Type and version are fixed literals, and buildNumber is BuildConfig.VERSION_CODE turned
         * into text.
         */
        fun contextSDKInfo(): ContextSdk {
            return ContextSdk(
                type = "prod",
                version = "2.0.0",
                buildNumber = BuildConfig.VERSION_CODE.toString(),
            )
        }
    }
}

/*
 * Carries an optional public key, read from the JSON key pubKey.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class ConfigCredentials(
    @SerializedName("pubKey")
    val publicKey: String? = null
)

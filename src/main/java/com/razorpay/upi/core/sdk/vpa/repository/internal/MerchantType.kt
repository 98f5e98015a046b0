/*
 * Groups a merchant's identifier, names and ownership. SerializedName maps them from capitalized
 * JSON keys.
 */
package com.razorpay.upi.core.sdk.vpa.repository.internal

import com.google.gson.annotations.SerializedName

data class MerchantType(
    @SerializedName("Identifier")
    val identifier: MerchantIdentifier,

    @SerializedName("Name")
    val merchantName: MerchantName,

    @SerializedName("Ownership")
    val ownership: MerchantOwnership,
)

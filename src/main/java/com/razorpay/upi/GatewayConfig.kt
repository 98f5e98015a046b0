/*
 * Holds merchant, sub-merchant and MCC identifiers, read from snake_case JSON keys via Gson.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null when built in Kotlin.
 */
data class GatewayConfig(
    @SerializedName("merchant_channel_id") val merchantChannelId: String? = null,
    @SerializedName("merchant_id") val merchantId: String? = null,
    @SerializedName("mcc_code") val mccCode: String? = null,
    @SerializedName("sub_merchant_id") val subMerchantId: String? = null
)

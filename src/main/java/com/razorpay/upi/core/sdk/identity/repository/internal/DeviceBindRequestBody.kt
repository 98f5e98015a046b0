/*
 * Holds the JSON body for a device binding request. Gson writes each field under the snake_case
 * key given in its annotation.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName

/**
 * Only mobile may be null. If a caller omits verificationType, it defaults to "sms".
 */
data class DeviceBindRequestBody(
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("verification_type") val verificationType: String = "sms",
    @SerializedName("sms") val sms: Sms,
    @SerializedName("uuid") val uuid: String,
    @SerializedName("app") val app: String,
    @SerializedName("ssid") val ssid: String,
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("model") val model: String,
    @SerializedName("os") val os: String,
    @SerializedName("os_version") val osVersion: String,
)

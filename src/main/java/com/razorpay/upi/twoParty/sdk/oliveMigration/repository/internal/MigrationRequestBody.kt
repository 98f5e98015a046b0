/*
 * Holds the body of a device migration request; Gson serializes each field under the snake_case
 * key named in its SerializedName annotation.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal

import com.google.gson.annotations.SerializedName

/**
 * Each request carries both the current and the replacement uuid and ssid values.
 */
internal data class MigrationRequestBody(
  @SerializedName("mobile") val mobile: String,
  @SerializedName("uuid") val uuid: String,
  @SerializedName("new_uuid") val newUuid: String,
  @SerializedName("app") val appId: String,
  @SerializedName("ssid") val ssid: String,
  @SerializedName("new_ssid") val newSsid: String,
  @SerializedName("manufacturer") val manufacturer: String,
  @SerializedName("model") val model: String,
  @SerializedName("os") val os: String,
  @SerializedName("os_version") val osVersion: String
)

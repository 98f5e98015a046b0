/*
 * Gson model of the deregistration reply, echoing the device's mobile, uuid, app, ssid, hardware
 * and OS details with a plain status string.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError

/**
 * Only error is declared nullable, but Gson sets fields reflectively, so any field missing from
 * the JSON can still read as null.
 */
internal data class DeRegisterApiResponse(
  @SerializedName(value = "error")
  val error: CustomError?,

  @SerializedName(value = "status")
  val status: String,

  @SerializedName(value = "mobile")
  val mobile: String,

  @SerializedName(value = "uuid")
  val uuid: String,

  @SerializedName(value = "app")
  val app: String,

  @SerializedName(value = "ssid")
  val ssid: String,

  @SerializedName(value = "manufacturer")
  val manufacturer: String,

  @SerializedName(value = "model")
  val model: String,

  @SerializedName(value = "os")
  val os: String,

  @SerializedName(value = "os_version")
  val osVersion: String,
)

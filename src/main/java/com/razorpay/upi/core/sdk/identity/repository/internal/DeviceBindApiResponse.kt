/*
 * Gson model of the reply to getDeviceBindStatus. It carries the same device fields as the
 * deregister reply, plus an entity string and a status typed as an enum.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.identity.model.DeviceBindStatusEnum
import com.razorpay.upi.core.sdk.network.base.CustomError

/**
 * Gson matches the status string against DeviceBindStatusEnum constants, and a value matching none
 * of them deserializes to null.
 */
internal data class DeviceBindApiResponse(
  @SerializedName(value = "error")
  val error: CustomError?,

  @SerializedName(value = "entity")
  val entity: String,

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

  @SerializedName(value = "status")
  val status: DeviceBindStatusEnum,
)

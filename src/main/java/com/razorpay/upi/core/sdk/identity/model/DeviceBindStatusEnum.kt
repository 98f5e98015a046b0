/*
 * Lists the device-binding statuses a verification response can report. Each SerializedName equals
 * the constant's value, so the wire string and the value property stay identical and must be
 * changed together.
 */
package com.razorpay.upi.core.sdk.identity.model

import com.google.gson.annotations.SerializedName

enum class DeviceBindStatusEnum(val value: String) {
  @SerializedName("mobile_verification_pending") MOBILE_VERIFICATION_PENDING("mobile_verification_pending"),
  @SerializedName("mobile_verification_expired") MOBILE_VERIFICATION_EXPIRED("mobile_verification_expired"),
  @SerializedName("mobile_verification_mismatch") MOBILE_VERIFICATION_MISMATCH("mobile_verification_mismatch"),
  @SerializedName("verified") VERIFIED("verified"),
  @SerializedName("mobile_verification_failed") MOBILE_VERIFICATION_FAILED("mobile_verification_failed"),
  @SerializedName("device_already_verified") DEVICE_ALREADY_VERIFIED("device_already_verified")
}

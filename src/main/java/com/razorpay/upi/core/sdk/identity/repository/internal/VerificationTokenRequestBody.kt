/*
 * Builds the Gson-annotated body for a verification token request: an optional network provider
 * and mobile, a verification type, and a device map filled from registration and location details.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.device.model.DeviceLocationDetails
import com.razorpay.upi.core.sdk.device.model.RegisterDeviceDetails

/**
 * The primary constructor is private, so every instance comes from one of the two secondary
 * constructors, and both of them set device.
 */
internal class VerificationTokenRequestBody private constructor(
  @SerializedName("network_provider") val networkProvider: String? = null,
  @SerializedName("mobile") val mobile: String? = null,
  @SerializedName("verification_type") val verificationType: String = "sms",
) {
  @SerializedName("device") lateinit var device: HashMap<String, String>

  /**
   * Leaves networkProvider and mobile null, and fills only the verification type and the device
   * map.
   */
  constructor(
    registerDeviceDetails: RegisterDeviceDetails,
    deviceLocationDetails: DeviceLocationDetails,
    verificationType: String,
  ) : this(verificationType = verificationType) {
    device = Device.getDeviceFullDetails(registerDeviceDetails, deviceLocationDetails)
  }

  constructor(
    registerDeviceDetails: RegisterDeviceDetails,
    deviceLocationDetails: DeviceLocationDetails,
    networkProvider: String,
    mobile: String,
    verificationType: String,
  ) : this(networkProvider, mobile, verificationType) {
    device = Device.getDeviceFullDetails(registerDeviceDetails, deviceLocationDetails)
  }
}

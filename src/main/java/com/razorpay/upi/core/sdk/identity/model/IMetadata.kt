/*
 * Pairs registered device details with device location details, serialized under the JSON keys
 * device and deviceLocation.
 */
package com.razorpay.upi.core.sdk.identity.model

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.device.model.DeviceLocationDetails
import com.razorpay.upi.core.sdk.device.model.RegisterDeviceDetails

data class IMetadata(
  @SerializedName("device") val registerDeviceDetails: RegisterDeviceDetails,
  @SerializedName("deviceLocation") val deviceLocationDetails: DeviceLocationDetails
)

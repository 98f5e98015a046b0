/*
 * Pairs a network provider name with the number from the mobile JSON field.
 */
package com.razorpay.upi.core.sdk.identity.model

import com.google.gson.annotations.SerializedName

data class ReceiverNumber(
  @SerializedName("network_provider") val name: String,
  @SerializedName("mobile") val virtualMobileNumber: String
)

/*
 * Carries the SMS content, an expire_at string and a list of provider numbers, all mapped from
 * snake_case JSON keys.
 */
package com.razorpay.upi.core.sdk.identity.model

import com.google.gson.annotations.SerializedName

internal data class GetVerificationTokenResponse(
  @SerializedName("network_providers") val networkProviders: List<ReceiverNumber>,
  @SerializedName("sms_content") val smsContent: String,
  @SerializedName("expire_at") val expireAt: String
)

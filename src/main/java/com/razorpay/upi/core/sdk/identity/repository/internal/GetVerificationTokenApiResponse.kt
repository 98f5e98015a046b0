/*
 * Maps a verification token response: the verification type, the SMS details, an expiry stored as
 * a Long, and an optional error.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError

data class GetVerificationTokenApiResponse(
    @SerializedName("error") val error: CustomError?,
    @SerializedName("verification_type") val verificationType: String,
    @SerializedName("sms") val sms: Sms,
    @SerializedName("expire_at") val expireAt: Long
)

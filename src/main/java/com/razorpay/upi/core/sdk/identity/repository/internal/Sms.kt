/*
 * Holds SMS content and an optional list of receiver numbers. The bind request and the
 * verification response both embed it.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.identity.model.ReceiverNumber

data class Sms(
    @SerializedName("content") val content: String,
    @SerializedName("receiver_number") val receiverNumbers: List<ReceiverNumber>?
)

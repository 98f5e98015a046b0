/*
 * Maps an auth keys response: a key code, an XML payload kept as a string, and an optional error.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError

data class GetAuthKeysApiResponse(
    @SerializedName("key_code") val keyCode: String,
    @SerializedName("payload") val xmlPayload: String,
    @SerializedName("error") val error: CustomError?
)

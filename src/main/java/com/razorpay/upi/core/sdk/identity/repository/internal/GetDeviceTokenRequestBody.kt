/*
 * Holds the JSON body for a device token request, with three non-null string fields.
 */
package com.razorpay.upi.core.sdk.identity.repository.internal

import com.google.gson.annotations.SerializedName

data class GetDeviceTokenRequestBody(
    @SerializedName("upi_transaction_id") val upiTransactionId: String,
    @SerializedName("challenge") val challenge: String,
    @SerializedName("operation_type") val operationType: String,
)

/*
 * Carries the fields sent to create a payment, which Gson writes out as JSON under the snake_case
 * keys given by each @SerializedName annotation.
 */
package com.razorpay.upi.core.sdk.payment.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.device.model.DeviceLocationDetails
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer

/**
 * No property is nullable; upiCredentials is an untyped HashMap, so Gson writes its entries as a
 * nested JSON object under the upi_credentials key.
 */
data class CreatePaymentRequestBody(
    @SerializedName("upi_transaction_id") val upiTransactionId: String,

    @SerializedName("reference_id") val referenceId: String,

    @SerializedName("device") val device: DeviceLocationDetails,

    @SerializedName("currency") val currency: String,

    @SerializedName("amount") val amount: Long,

    @SerializedName("description") val description: String,

    @SerializedName("payer") val payer: Payer,

    @SerializedName("upi_credentials") val upiCredentials: HashMap<*, *>,

    @SerializedName("payees") val payees: List<Payee>
)

/*
 * Models the JSON reply to a payment creation call, which Gson reads by mapping each snake_case
 * key named in @SerializedName onto the matching camelCase property.
 */
package com.razorpay.upi.core.sdk.payment.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.payment.model.PaymentParty
import com.razorpay.upi.core.sdk.payment.model.PaymentStatus

/**
 * Only error and description are declared nullable; amount arrives as a Long, created_at and
 * updated_at stay as raw strings, and the single payer and each entry of payees share the
 * PaymentParty type.
 */
data class CreatePaymentApiResponse(
    @SerializedName("error")
    val error : CustomError?,

    @SerializedName("entity")
    val entity: String,

    @SerializedName("upi_transaction_id")
    val upiTransactionId: String,

    @SerializedName("reference_id")
    val referenceId: String,

    @SerializedName("upi_customer_reference_number")
    val customerReferenceNumber: String,

    @SerializedName("currency")
    val currency: String,

    @SerializedName("amount")
    val amount: Long,

    @SerializedName("description")
    val description: String?,

    @SerializedName("payer")
    val payer: PaymentParty,

    @SerializedName("payees")
    val payees: List<PaymentParty>,

    @SerializedName("status")
    val status: PaymentStatus,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("updated_at")
    val updatedAt: String,
)

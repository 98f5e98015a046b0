/*
 * Describes one payment as listed in search results, with Gson copying each snake_case JSON key
 * into its property, such as upi_customer_reference_number into upiCustomerReferenceNumber.
 */
package com.razorpay.upi.core.sdk.payment.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.payment.model.PaymentParty
import com.razorpay.upi.core.sdk.payment.model.PaymentStatus
import com.razorpay.upi.core.sdk.payment.model.PaymentType

/**
 * Every property is non-nullable and there is no error field. The JSON key payees maps to the
 * singular property payee, which still holds a list of parties.
 */
internal data class PaymentApiResponse(
    @SerializedName("entity")
    val entity: String,
    @SerializedName("upi_transaction_id")
    val upiTransactionId: String,
    @SerializedName("upi_timestamp")
    val upiTimeStamp: String,
    @SerializedName("upi_customer_reference_number")
    val upiCustomerReferenceNumber: String,
    @SerializedName("reference_id")
    val referenceId: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("payees")
    val payee: List<PaymentParty>,
    @SerializedName("payer")
    val payer: PaymentParty,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("amount")
    val amount: Long,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("type")
    val type: PaymentType,
    @SerializedName("status")
    val status: PaymentStatus
)

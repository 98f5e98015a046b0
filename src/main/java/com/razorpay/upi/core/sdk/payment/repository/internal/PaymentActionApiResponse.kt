/*
 * Holds the JSON reply to an action on a payment, which Gson fills through the @SerializedName
 * keys. It carries an optional error next to the payment's id, payer and payees, UPI details,
 * status, typed amount, type and timestamps.
 */
package com.razorpay.upi.core.sdk.payment.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.payment.model.PaymentParty
import com.razorpay.upi.core.sdk.payment.model.PaymentStatus
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.upi.model.Upi

/**
 * Only error and the three timestamps are declared nullable. Amount is an Amount object here,
 * whereas PaymentApiResponse keeps a plain Long amount with a separate currency string.
 */
internal data class PaymentActionApiResponse(
    @SerializedName("error")
    val error: CustomError?,
    @SerializedName("entity")
    val entity: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("payer")
    val payer: PaymentParty,
    @SerializedName("payees")
    val payees: List<PaymentParty>,
    @SerializedName("upi")
    val upi: Upi,
    @SerializedName("status")
    val status: PaymentStatus,
    @SerializedName("amount")
    val amount: Amount,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("expire_at")
    val expireAt: String?,
    @SerializedName("type")
    val type: PaymentType
)

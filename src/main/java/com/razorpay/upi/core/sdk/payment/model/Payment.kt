/*
 * Models a UPI payment read through Gson and lets the caller answer it as a collect request.
 * approve and reject each build a fresh use case object and invoke it at once. Each passes along
 * the given Upi, the Activity and a callback typed to Payment.
 */
package com.razorpay.upi.core.sdk.payment.model

import android.app.Activity

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.payment.usecase.ApproveCollect
import com.razorpay.upi.core.sdk.payment.usecase.RejectCollect
import com.razorpay.upi.core.sdk.upi.model.Upi

data class Payment (
    @SerializedName("id")
    val id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("payees")
    val payee: List<PaymentParty>,
    @SerializedName("payer")
    val payer: PaymentParty,
    @SerializedName("upi")
    val upi: Upi,
    @SerializedName("amount")
    val amount: Amount,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("expire_at")
    val expireAt: String?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("type")
    val type: PaymentType,
    @SerializedName("status")
    val status: PaymentStatus
) {
    /**
     * Forwards this payment's payer VPA and fund source to ApproveCollect. The upi parameter
     * shadows the upi property, so the argument is passed rather than this payment's own upi.
     */
    fun approve(upi: Upi,
                viewDelegate: Activity,
                callback: Callback<Payment>) {
        ApproveCollect().invoke(upi, viewDelegate, payer.vpa, payer.fundSource, callback)
    }
    /**
     * Unlike approve, this passes nothing from this payment to RejectCollect, only the given upi,
     * activity and callback.
     */
    fun reject(upi: Upi,
               viewDelegate: Activity,
               callback: Callback<Payment>) {
        RejectCollect().invoke(upi, viewDelegate, callback)
    }
}

/*
 * Holds the fee, tax and amount figures that Gson reads, plus a mutable consent flag and
 * actualAmount.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/**
 * originalAmount and originalAmounts are separate fields for the camel-case and snake-case keys.
 * Parsed values default to null, and actualAmount has no default.
 */
data class CFBDisplayModel(
    @SerializedName("fees")
    val fees: Double? = null,
    @SerializedName("amount")
    val amount: Double? = null,
    @SerializedName("originalAmount")
    val originalAmount: Int? = null,
    @SerializedName("original_amount")
    val originalAmounts: Int? = null,
    @SerializedName("razorpay_fee")
    val razorpayFee: Int? = null,
    @SerializedName("tax")
    val tax: Double? = null,
    @SerializedName("currency")
    val currency: String? = null,
    var consent: Boolean = false,
    var actualAmount: Long
)

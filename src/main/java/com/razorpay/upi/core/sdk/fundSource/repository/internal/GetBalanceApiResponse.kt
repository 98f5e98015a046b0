/*
 * Holds the fund-source balance reply as Gson reads it from JSON, with each snake_case key bound
 * to a camelCase property by @SerializedName. Amounts arrive as strings, not numbers, so any
 * arithmetic needs a parse first.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError

/**
 * error, outstandingAmount and upiIIN are the only nullable fields, and vpa alone has a Kotlin
 * default.
 */
data class GetBalanceApiResponse(
    @SerializedName("error")
    val error: CustomError?,
    @SerializedName("entity")
    val entity: String,
    @SerializedName("fundsource_id")
    val fundSourceId: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("outstanding_amount")
    val outstandingAmount: String?,
    @SerializedName("customer_reference")
    val customerReference: String,
    @SerializedName("vpa")
    val vpa: String = "",
    @SerializedName("upi_transaction_id")
    val upiTransactionId: String,
    @SerializedName("masked_account_number")
    val maskedAccountNumber: String,
    @SerializedName("upi_iin")
    val upiIIN: String?
)

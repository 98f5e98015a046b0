/*
 * Holds one bank account; Gson maps the first three fields to snake_case keys and the two URL
 * fields to their own names.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class TPVBankAccount(
    @SerializedName("account_number")
    var accountNumber: String? = null,
    @SerializedName("ifsc")
    var ifsc: String? = null,
    @SerializedName("bank_name")
    var bankName: String? = null,
    var bankLogoUrl: String? = null,
    var bankPlaceholderUrl: String? = null,
)

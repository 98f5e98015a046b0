/*
 * Holds a UPI bank account's name, number, IFSC and icon URL as nullable JSON fields;
 * toOlaUpiAccount builds one.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class OlaUpiAccount(
    @SerializedName("bank_name") val bankName: String?,
    @SerializedName("account_number") val accountNumber: String?,
    @SerializedName("ifsc") val ifscCode: String?,
    @SerializedName("icon_url") val iconUrl: String?
)

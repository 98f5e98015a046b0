/*
 * Gson target for a wallet balance reply: a string-keyed map of BalanceDetail entries plus texts
 * for insufficient and low balance, every field nullable.
 */
package com.lorvinor.customer.model.payment

import com.google.gson.annotations.SerializedName

data class WalletBalanceResponse(
        @SerializedName("request_type")
        val requestType: String?,
        @SerializedName("response")
        val response: HashMap<String, BalanceDetail>?,
        @SerializedName("insufficient_balance_text")
        val insufficientBalanceText: String?,
        @SerializedName("low_wallet_balance_text")
        val lowWalletBalanceText: String?
)

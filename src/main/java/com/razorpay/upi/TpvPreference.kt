package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/**
 * The "tpv" part of the SDK's preferences: whether payments are restricted to the order's bank
 * accounts, and those accounts.
 */
data class TpvPreference(
    @SerializedName("restrict_bank_accounts")
    val restrictBankAccounts: Boolean = false,
    @SerializedName("tpv_accounts")
    val tpvAccounts: List<TPVBankAccount>? = null,
)

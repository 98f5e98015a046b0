/*
 * Describes who receives a payment for Gson. Its secondary constructors each set exactly one
 * identifier: a VPA, a fund source or a bank account.
 */
package com.razorpay.upi.core.sdk.payment.model

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.fundSource.model.FundSource

data class Payee (
    @SerializedName("name")
    val name: String?,
    @SerializedName("mcc")
    val mcc: String?,
    @SerializedName("vpa")
    val vpa: String?,
    @SerializedName("fundsource")
    val fundSource: FundSource?,
    @SerializedName("bank_account")
    val bankAccount: BankAccount?
) {
    /**
     * Each constructor leaves the other two identifiers null; e.g. Payee("x@y", name, mcc) gives
     * vpa "x@y" with null fundSource and bankAccount.
     */
    constructor(fundSource: FundSource, name: String?, mcc: String?) : this(name, mcc, null, fundSource, null)
    constructor(bankAccount: BankAccount, name: String?, mcc: String?) : this(name, mcc, null, null, bankAccount)
    constructor(vpa: String, name: String?, mcc: String?) : this(name, mcc, vpa, null, null)
}

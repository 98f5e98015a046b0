package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/**
 * Holds the bank details of a linked account; pin length and type come from the VPA's bank account
 * when it has one.
 */
class UpiAccount(
    accountNumber: String,
    ifsc: String,
    bankName: String,
    bankId: String,
    bankLogoURL: String?,
    vpa: Vpa,
    id: String,
    beneficiaryName: String,
) : RazorpayUpiResponse {

    @SerializedName("account_number")
    val accountNumber: String

    @SerializedName("ifsc")
    val ifsc: String

    var type: String?

    @SerializedName("bank_name")
    var bankName: String

    @SerializedName("bank_logo_url")
    var bankLogoURL: String

    internal var isRewardAllocated = false

    var bankPlaceholderUrl: String =
        "https://cdn.razorpay.com/placeholder/bank_placeholder.png"

    @SerializedName("bank_id")
    val bankId: String

    @SerializedName("beneficiary_name")
    val beneficiaryName: String

    @SerializedName("vpa")
    internal val vpa: Vpa

    @SerializedName("id")
    internal val id: String

    var pinLength: Int?

    init {
        this.accountNumber = accountNumber
        this.ifsc = ifsc
        this.bankName = bankName
        this.bankId = bankId
        this.vpa = vpa
        // Without an id, the account is identified by its number and IFSC
        this.id = if (id.isEmpty()) {
            "${this.accountNumber}_${this.ifsc}"
        } else {
            id
        }
        // type is captured once here and can be reassigned later, while accountType always reads
        // the VPA again.
        type = vpa.bankAccount?.type
        this.beneficiaryName = beneficiaryName
        // Null when the VPA has no bank account or no credentials.
        pinLength = vpa.bankAccount?.accountCredentials?.pinLength
        // A missing logo URL becomes an empty string, so the field is never null.
        this.bankLogoURL = bankLogoURL ?: ""
    }

    fun getId(): String = id

    /** The bank account of this UPI account, as a linked bank account (its UPI PIN counted as not set). */
    fun toLinkedBankAccount() = LinkedBankAccount(id, ifsc, type, accountNumber, beneficiaryName,
        vpa.bankAccount?.accountCredentials, vpa.bankAccount?.bank, vpa.address).apply { state = BankAccountState.UPI_PIN_NOT_SET }

    /** The address of the account's VPA; null while none is set. */
    val address: String?
        get() = vpa.address

    val accountType: String?
        get() = vpa.bankAccount?.type

    /**
     * Prefers the bank id from the VPA's bank account and falls back to bankId when either is
     * absent.
     */
    val bankIIN: String
        get() = vpa.bankAccount?.bank?.id ?: bankId

    fun isVpaSet(): Boolean {
        // An address made only of whitespace counts as not set.
        return vpa.address != null && vpa.address!!.trim().isNotEmpty()
    }
}

/*
 * Holds one bank account, either entered locally by account number and IFSC or returned by the
 * server with a type, credentials and a bank. Its methods pass the account to the shared wrapper,
 * which sets up the UPI PIN or validates the account and reports back through the callback. If the
 * wrapper is null, neither method does anything.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.annotations.SerializedName

open class BankAccount : RazorpayUpiResponse {
    @SerializedName("id")
    internal var id: String
        private set
    @SerializedName("ifsc")
    var ifsc: String
        private set
    @SerializedName("type")
    var type: String? = null
        private set
    @SerializedName("masked_account_number")
    var accountNumber: String
        private set
    @SerializedName("beneficiary_name")
    var beneficiaryName: String? = null
        private set
    @SerializedName("creds")
    var accountCredentials: AccountCredentials? = null
    @SerializedName("bank")
    var bank: Bank? = null
        private set
    /**
     * Only the eight-argument constructor sets state. Reading it on an account built any other
     * way, including by Gson when no value is given, throws UninitializedPropertyAccessException.
     */
    lateinit var state: BankAccountState

    /**
     * The id is derived from the inputs: account number 1234 with IFSC ABCD0001 gives
     * 1234_ABCD0001. Type, credentials and bank stay null.
     */
    constructor(
            ifsc: String,
            accountNumber: String,
            beneficiaryName: String) {
        // Local accounts are identified by account number and IFSC
        this.id = accountNumber + "_" + ifsc
        this.ifsc = ifsc
        this.accountNumber = accountNumber
        this.beneficiaryName = beneficiaryName
    }


    constructor(
            id: String,
            ifsc: String,
            type: String?,
            accountNumber: String,
            beneficiaryName: String?,
            accountCredentials: AccountCredentials?,
            bank: Bank?) {
        this.id = id
        this.bank = bank
        this.ifsc = ifsc
        this.type = type
        this.accountNumber = accountNumber
        this.beneficiaryName = beneficiaryName
        this.accountCredentials = accountCredentials
    }

    constructor(
            id: String,
            ifsc: String,
            type: String?,
            accountNumber: String,
            beneficiaryName: String?,
            accountCredentials: AccountCredentials?,
            bank: Bank?,
            state: BankAccountState) {
        this.id = id
        this.bank = bank
        this.ifsc = ifsc
        this.type = type
        this.accountNumber = accountNumber
        this.beneficiaryName = beneficiaryName
        this.accountCredentials = accountCredentials
        this.state = state
    }

    constructor(id: String,
                ifsc: String,
                accountNumber: String,
                beneficiaryName: String,
                accountCredentials: AccountCredentials,
                bank: Bank) {
        this.id = id
        this.bank = bank
        this.ifsc = ifsc
        this.accountNumber = accountNumber
        this.beneficiaryName = beneficiaryName
        this.accountCredentials = accountCredentials
    }

    /**
     * Gives public read access to the internal id, which keeps a private setter.
     */
    fun getId(): String = id

    fun setupUpiPin(card: Card, callback: Callback<BankAccount>, activity: Activity) {
        // Sends this account and the card to the wrapper for PIN setup. The updated account comes
        // back through the callback.
        RazorpayUpi.getWrapperInstance()?.addCardToBankAccount(this, card, callback, activity)
    }

    fun validateBankAccount(callback: Callback<Beneficiary>, activity: Activity) {
        // For server accounts, beneficiaryName may be null and is passed on as it is.
        RazorpayUpi.getWrapperInstance()?.validateBankAccount(this.accountNumber,
                activity,
                this.ifsc,
                callback,
                this.beneficiaryName)
    }

}

package com.razorpay.upi

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * A UPI payment or collect request as the backend returns it, with the parties and the payer's
 * bank account the SDK knows of.
 */
class Transaction : RazorpayUpiResponse {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("flow")
    var flow: String? = null
    @SerializedName("amount")
    var amount: Long = 0
    @SerializedName("currency")
    var currency: String? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("status")
    var status: String? = null
    @SerializedName("error_code")
    var errorCode: String? = null
    @SerializedName("error_description")
    var errorDescription: String? = null
    @SerializedName("expire_at")
    var expireAt: Long = 0
    @SerializedName("created_at")
    var createdAt: Long = 0
    @SerializedName("concern_eligible")
    var isConcernEligible: Boolean = false
    @SerializedName("payer")
    var payer: Beneficiary? = null
    @SerializedName("payee")
    var payee: Beneficiary? = null
    @SerializedName("bank_account")
    var bankAccount: BankAccount? = null
    @SerializedName("upi")
    var upiEntity: UpiEntity? = null
    @SerializedName("concern")
    var concern: Concern? = null

    /** The merchant order the payment was made for, when there is one. */
    @SerializedName("order_id")
    var orderId: String? = null

    constructor()

    /** A transaction the SDK made itself: method is its type (P2M...), channel its flow. */
    constructor(
        id: String?,
        method: String?,
        channel: String?,
        amount: Long,
        currency: String?,
        intent: String?,
        status: String?,
        payer: Beneficiary?,
        payee: Beneficiary?,
        account: BankAccount?,
    ) {
        this.id = id
        this.type = method
        this.flow = channel
        this.amount = amount
        this.currency = currency
        this.description = intent
        this.status = status
        this.payer = payer
        this.payee = payee
        this.bankAccount = account
    }

    /** A transaction rebuilt from what the screens kept of it. */
    constructor(
        id: String?,
        type: String?,
        flow: String?,
        amount: Long,
        currency: String?,
        description: String?,
        status: String?,
        errorCode: String?,
        errorDescription: String?,
        expireAt: Long,
        createdAt: Long,
        payer: Beneficiary?,
        payee: Beneficiary?,
        bankAccount: BankAccount?,
        upiEntity: UpiEntity?,
    ) : this(id, type, flow, amount, currency, description, status, payer, payee, bankAccount) {
        this.errorCode = errorCode
        this.errorDescription = errorDescription
        this.expireAt = expireAt
        this.createdAt = createdAt
        this.upiEntity = upiEntity
    }

    /** The same, with whether a concern can be raised; a transaction with a concern raised keeps none here. */
    constructor(
        id: String?,
        type: String?,
        flow: String?,
        amount: Long,
        currency: String?,
        description: String?,
        status: String?,
        errorCode: String?,
        errorDescription: String?,
        expireAt: Long,
        createdAt: Long,
        isConcernEligible: Boolean,
        isConcernRaised: Boolean,
        payer: Beneficiary?,
        payee: Beneficiary?,
        bankAccount: BankAccount?,
        upiEntity: UpiEntity?,
    ) : this(id, type, flow, amount, currency, description, status, errorCode, errorDescription, expireAt, createdAt,
        payer, payee, bankAccount, upiEntity) {
        this.isConcernEligible = isConcernEligible
    }

    companion object {
        /**
         * Reads the transaction from a backend response; the parties and bank account given
         * replace those of the response. The "upi" details are read when present.
         */
        @JvmStatic
        fun toObject(json: JSONObject, payee: Beneficiary?, payer: Beneficiary?, bankAccount: BankAccount?): Transaction {
            val transaction = Gson().fromJson(json.toString(), Transaction::class.java)
            transaction.payee = payee
            transaction.payer = payer
            transaction.bankAccount = bankAccount
            if (json.has("upi")) transaction.upiEntity = UpiEntity.toObject(json)
            return transaction
        }

        /** Reads a transaction of a list, with its parties and concern as the response has them. */
        @JvmStatic
        fun toObjectWithConcern(json: JSONObject): Transaction {
            val transaction = Gson().fromJson(json.toString(), Transaction::class.java)
            if (json.has("upi")) transaction.upiEntity = UpiEntity.toObject(json)
            return transaction
        }
    }
}

/*
 * Models a payment beneficiary (an address, its handle, a name and validated/blocked/spam flags)
 * and builds one from a collect request, a transaction, a Vpa, another beneficiary, or JSON whose
 * key names differ by source. Gson reads the fields through the SerializedName annotations, while
 * the companion factories read org.json objects by hand, with opt* defaults for missing keys.
 * Instance methods put this beneficiary into the payee or payer slot of a PayRequest or
 * CollectRequest and pass the request to RazorpayUpi.wrapperInstance; if that instance is null,
 * nothing runs and the callback is never called.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

/**
 * Gson accepts either beneficiary_name or username for the name; type is nullable because the
 * secondary constructor leaves it null.
 */
class Beneficiary(
@SerializedName("id") val id: String,
@SerializedName(value = "beneficiary_name", alternate = ["username"]) val userName: String?,
@SerializedName("handle") val handle: String,
@SerializedName("address") val address: String,
@SerializedName("type") val type: String?,
@SerializedName("validated") val isValidated: Boolean,
@SerializedName("blocked") val isBlocked: Boolean,
@SerializedName("spammed") val isSpam: Boolean,
@SerializedName("blocked_at") val blockedAt: Long): RazorpayUpiResponse {

    /**
     * Builds a beneficiary with no type; the factories that copy from a payer, a payee or a Vpa
     * use it.
     */
    constructor(
        id: String,
        userName: String?,
        handle: String,
        address: String,
        validated: Boolean,
        isBlocked: Boolean,
        isSpam: Boolean,
        blockedAt: Long
    ) : this(id,userName,handle,address,null,validated,isBlocked,isSpam,blockedAt)
    /**
     * None of the factories set this, so it stays false unless it is assigned or Gson reads a
     * verified key.
     */
    @SerializedName("verified")
    var isVerified = false

    companion object {
        @JvmStatic
        fun toObject(collectRequest: CollectRequest): Beneficiary? {
            // Copies the payer's fields but not its type; returns null when the request has no
            // payer.
            collectRequest.payer?.let {
                return Beneficiary(it.id,it.userName,it.handle,it.address,it.isValidated, it.isBlocked,it.isSpam, it.blockedAt)
            }
            return null
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toObject1(jsonObject: JSONObject): Beneficiary {
            // A missing address gives an empty string, so split yields one part and getOrElse
            // falls back to an empty handle. For example, "user@bank" splits into ["user",
            // "bank"], which gives the handle bank.
            val address = jsonObject.optString("address")
            // the handle is the part of the address after '@'
            val parts = address.split("@").toTypedArray()
            // validated is read with getBoolean, so a missing or non-boolean value throws
            // JSONException. The spam flag and blocked time come from the keys spam and blockedAt
            // here, not spammed and blocked_at.
            return Beneficiary(jsonObject.optString("id"),jsonObject.optString("beneficiary_name"),parts.getOrElse(1) { "" },address,jsonObject.optString("type"),jsonObject.getBoolean("validated"),jsonObject.optBoolean("blocked"),jsonObject.optBoolean("spam"),jsonObject.optLong("blockedAt"))
        }

        @JvmStatic
        fun toObject2(jsonObject: JSONObject): Beneficiary {
            val id = jsonObject.optString("id")
            // The name comes from username here, while toObject and toObject1 read
            // beneficiary_name.
            val userName = jsonObject.optString("username")
            val handle = jsonObject.optString("handle")
            val address = jsonObject.optString("address")
            // In this variant the type is read from the entity key.
            val type = jsonObject.optString("entity")
            val isValidated = jsonObject.optBoolean("validated")
            val isBlocked = jsonObject.optBoolean("blocked")
            val isSpam = jsonObject.optBoolean("spammed")
            val blockedAt = jsonObject.optLong("blocked_at")
            return Beneficiary(id,userName,handle,address,type,isValidated,isBlocked,isSpam, blockedAt)
        }

        /**
         * Uses the same keys as toObject2, except that the type comes from type instead of entity.
         */
        @JvmStatic
        fun toObjects(jsonObject: JSONObject): Beneficiary {
            val id = jsonObject.optString("id")
            val userName = jsonObject.optString("username")
            val handle = jsonObject.optString("handle")
            val address = jsonObject.optString("address")
            val type = jsonObject.optString("type")
            val isValidated = jsonObject.optBoolean("validated")
            val isBlocked = jsonObject.optBoolean("blocked")
            val isSpam = jsonObject.optBoolean("spammed")
            val blockedAt = jsonObject.optLong("blocked_at")
            return Beneficiary(id,userName,handle,address,type,isValidated,isBlocked,isSpam,blockedAt)
        }

        /**
         * Reads the snake_case keys Gson uses and takes the name from beneficiary_name; missing
         * keys become empty strings, false or 0 and never throw.
         */
        @JvmStatic
        fun toObject(jsonObject: JSONObject): Beneficiary {
            val id = jsonObject.optString("id")
            val userName = jsonObject.optString("beneficiary_name")
            val handle = jsonObject.optString("handle")
            val address = jsonObject.optString("address")
            val type = jsonObject.optString("type")
            val isValidated = jsonObject.optBoolean("validated")
            val isBlocked = jsonObject.optBoolean("blocked")
            val isSpam = jsonObject.optBoolean("spammed")
            val blockedAt = jsonObject.optLong("blocked_at")
            return Beneficiary(id,userName,handle,address,type,isValidated,isBlocked,isSpam,blockedAt)
        }

        @JvmStatic
        fun toObject(transaction: Transaction): Beneficiary {
            // When the transaction has a payer, its fields are copied; the payer's userName must
            // be non-null, or !! throws NullPointerException.
            transaction.payer?.let {
                return Beneficiary(it.id,it.userName!!,it.handle,it.address,it.isValidated,it.isBlocked,it.isSpam,it.blockedAt)
            }
            return Beneficiary(transaction.payer?.id!!,transaction.payer?.userName!!,transaction.payer?.handle!!,transaction.payer?.address!!,transaction.payer?.isValidated!!,transaction.payer?.isBlocked?:false,transaction.payer?.isSpam?:false,transaction.payer?.blockedAt?:0)
        }

        /**
         * Builds a new instance through the secondary constructor, so the copy has a null type and
         * isVerified false.
         */
        @JvmStatic
        fun toPayeeObject(payee: Beneficiary): Beneficiary {
            return Beneficiary(payee.id,payee.userName,payee.handle,payee.address,payee.isValidated,payee.isBlocked,payee.isSpam, payee.blockedAt)
        }

        @JvmStatic
        fun toPayerObject(payer: Vpa?): Beneficiary {
            // Prefers beneficiaryName and falls back to username. The payer and its id, chosen
            // name, handle and address must be non-null, or !! throws. blocked and spam are always
            // false and blockedAt is 0.
            return Beneficiary(payer?.id!!,(payer.beneficiaryName?:payer.username)!!,payer.handle!!,payer.address!!,payer.isValidated,false,false,0L)
        }
    }

    /**
     * This beneficiary becomes the payee, and the payer is the vpa of RazorpayUpi.instance, or
     * null when that instance is null.
     */
    @Throws(JSONException::class)
    fun pay(payRequest: PayRequest,transactionResponseCallback: Callback<Transaction>,activity: Activity) {
        payRequest?.payee = this
        payRequest?.payer =  RazorpayUpi.instance?.vpa
        payRequest?.isSelfTransfer = false
        RazorpayUpi.wrapperInstance?.payVpa(payRequest,transactionResponseCallback,activity)
    }

    /**
     * Works like the other pay, but the caller supplies the payer VPA.
     */
    fun pay(payRequest: PayRequest, vpa: Vpa?, transactionResponseCallback: Callback<Transaction>, activity: Activity) {
        payRequest?.payee = this
        payRequest?.payer =  vpa
        payRequest?.isSelfTransfer = false
        RazorpayUpi.wrapperInstance?.payVpa(payRequest,transactionResponseCallback,activity)
    }

    /**
     * Uses the given payee instead of this, and the payee must be non-null; isSelfTransfer is set
     * to true before the request goes to payVpa.
     */
    fun selfTransfer(payRequest: PayRequest, payee: Beneficiary?, payer: Vpa?, transactionResponseCallback: Callback<Transaction>, activity: Activity) {
        payRequest?.payee = payee!!
        payRequest?.payer =  payer
        payRequest.isSelfTransfer = true
        RazorpayUpi.wrapperInstance?.payVpa(payRequest,transactionResponseCallback,activity)
    }

    /**
     * Passes this beneficiary and the callback to addBeneficiary on the wrapper.
     */
    fun save(callback: Callback<Beneficiary>,activity: Activity) {
        RazorpayUpi.wrapperInstance?.addBeneficiary(this,callback, activity)
    }

    /**
     * Reverses the roles of pay: this beneficiary becomes the payer and the default VPA becomes
     * the payee of the collect request.
     */
    fun request(collectRequest: CollectRequest, transactionResponseCallback: Callback<Transaction>,activity: Activity) {
        collectRequest?.payer = this
        collectRequest?.payee =  RazorpayUpi.instance?.vpa
        RazorpayUpi.wrapperInstance?.requestMoney(collectRequest,transactionResponseCallback,activity)
    }

    /**
     * Works like the other request, but the caller supplies the payee VPA.
     */
    fun request(collectRequest: CollectRequest, vpa: Vpa?, transactionResponseCallback: Callback<Transaction>, activity: Activity) {
        collectRequest?.payer = this
        collectRequest?.payee = vpa
        RazorpayUpi.wrapperInstance?.requestMoney(collectRequest,transactionResponseCallback,activity)
    }

    fun unblock(callback: Callback<Beneficiary>, activity: Activity) {
        RazorpayUpi.wrapperInstance?.unblockBeneficiary(this,callback, activity)
    }

}

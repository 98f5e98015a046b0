/*
 * Holds a UPI transaction's identifiers, initiation mode and optional response fields, which Gson
 * maps to snake_case JSON keys.
 */
package com.razorpay.upi.core.sdk.upi.model

import com.google.gson.annotations.SerializedName

data class Upi(
        @SerializedName("transaction_id")
        val transactionId :   String,
        @SerializedName("initiation_mode")
        val initiationMode : UpiInitiationModeEnum,
        @SerializedName("reference_id")
        val referenceId : String,
        @SerializedName("response_status")
        val responseStatus : String?,
        @SerializedName("response_code")
        val responseCode : String?,
        @SerializedName("response_message")
        val responseMessage : String?,
    ){
        /**
         * Uses NO_VALUE as the mode and an empty reference id, and leaves all three response
         * fields null.
         */
        constructor(transactionId: String): this(transactionId, UpiInitiationModeEnum.NO_VALUE,"",  null, null,null)
        constructor(transactionId: String,referenceId: String): this( transactionId,UpiInitiationModeEnum.NO_VALUE, referenceId, null, null,null)
        /**
         * The reference id comes before the initiation mode here, the reverse of the primary
         * constructor's order.
         */
        constructor(transactionId: String,referenceId: String, initiationMode: UpiInitiationModeEnum): this( transactionId,initiationMode,referenceId, null, null,null)
    }

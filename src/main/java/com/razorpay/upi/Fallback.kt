/*
 * A Gson-read entry with the same fields as ErrorDetails, used as the error mapping's fallback.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Fallback(
    @SerializedName("public_error_code")
    val publicErrorCode: String,
    @SerializedName("error_description")
    val errorDescription: String,
    @SerializedName("reason")
    val reason: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("step")
    val step: String
)

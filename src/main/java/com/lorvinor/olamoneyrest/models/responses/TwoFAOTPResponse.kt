/*
 * Carries status, code, message and a data payload; all four are declared non-null.
 */
package com.lorvinor.olamoneyrest.models.responses

import com.google.gson.annotations.SerializedName

data class TwoFAOTPResponse(
    val status : String,
    val code : String,
    val message : String,
    @SerializedName("data")
    val data : DataGenerateValidateOTP)

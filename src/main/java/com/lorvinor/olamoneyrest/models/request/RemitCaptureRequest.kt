/*
 * Bundles amount, account details, OTP and reference ids for a remittance capture request.
 */
package com.lorvinor.olamoneyrest.models.request

data class RemitCaptureRequest(
    val amount : Int,
    val name : String,
    val accountNo : String,
    val ifscCode : String,
    val uniqueId : String,
    val otp : String,
    val remarks : String?,
    val beneficiary_intermediate_ref :String
)

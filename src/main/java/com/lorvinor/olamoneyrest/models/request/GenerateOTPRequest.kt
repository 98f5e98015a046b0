/*
 * Holds an OTP request's mutable fields; tenant and source use defaults unless passed, and may be
 * null.
 */
package com.lorvinor.olamoneyrest.models.request

data class GenerateOTPRequest(
    var phone_number: String,
    var amount: String,
    var tenant: String? = "ola_money",
    var source: String? = "app",
    var flow: String,
    var transaction_id: String
)

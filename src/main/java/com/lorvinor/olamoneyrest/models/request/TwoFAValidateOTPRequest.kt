/*
 * All five non-null string fields are var, so callers may reassign them after construction.
 */
package com.lorvinor.olamoneyrest.models.request

data class TwoFAValidateOTPRequest(
        var otp: String,
        var tenant: String,
        var source: String,
        var flow: String,
        var transaction_id : String)

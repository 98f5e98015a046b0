/*
 * Mutable pair of transactionId and otp strings, both non-null but reassignable after
 * construction.
 */
package com.lorvinor.olamoneyrest.models.request

data class ValidateAndDebitRequest(
        var transactionId: String,
        var otp: String
)

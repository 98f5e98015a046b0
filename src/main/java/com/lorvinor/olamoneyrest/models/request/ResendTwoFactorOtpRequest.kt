/*
 * Immutable single-field holder for the transactionId of a two-factor OTP resend.
 */
package com.lorvinor.olamoneyrest.models.request

data class ResendTwoFactorOtpRequest(
    val transactionId: String
)

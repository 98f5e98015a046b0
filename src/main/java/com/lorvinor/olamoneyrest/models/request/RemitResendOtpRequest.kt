/*
 * Immutable single-field holder for the uniqueBillId of a remittance OTP resend.
 */
package com.lorvinor.olamoneyrest.models.request

data class RemitResendOtpRequest(val uniqueBillId: String)

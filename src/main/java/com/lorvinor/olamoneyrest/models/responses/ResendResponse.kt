package com.lorvinor.olamoneyrest.models.responses

/**
 * Answer to a request to send the two-factor OTP again.
 */
data class ResendResponse(
    val status: String? = null,
    val message: String? = null
)

package com.lorvinor.olamoneyrest.models.responses

/**
 * data in generate otp API
 */
data class DataGenerateValidateOTP (
        val transaction_id: String?
)

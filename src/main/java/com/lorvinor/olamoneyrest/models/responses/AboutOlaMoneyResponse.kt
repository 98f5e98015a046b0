package com.lorvinor.olamoneyrest.models.responses

/**
 * About response
 * status and message with the about data
 *
 */
data class AboutOlaMoneyResponse (
        val status: String,
        val message: String,
        val data: AboutDataResponse
)

package com.lorvinor.olamoneyrest.models.responses

/**
 * Data of the about response
 * holds the about description text
 *
 */
data class AboutDataResponse (
        val aboutDescription: String
)

/*
 * Carries a single WhatsApp consent flag as the pitch page request body.
 */
package com.lorvinor.olamoneyrest.models.request

data class PitchPageRequestBody (
    val whatsAppConsent : Boolean
)

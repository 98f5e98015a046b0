package com.lorvinor.paymentsreact.card.model

/**
 * If used as a DortarixRequest payload, these property names become the JSON keys.
 */
data class DortarixEligibilityPayload(
    val action: String,
    val amount: String,
    val data: DortarixEligibilityCardPayload
)

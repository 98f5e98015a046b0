package com.lorvinor.paymentsreact.card.model

/**
 * is a wrapper over request
 * which will be created from
 * the request data model
 */
data class DortarixEligibilityCardPayload(
        val cards: ArrayList<DortarixEligibilityCardItemPayload>
)

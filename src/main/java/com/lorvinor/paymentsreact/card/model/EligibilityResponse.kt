/*
 * Top of the response; reaching the cards takes three nullable steps: payload, payload, cards.
 */
package com.lorvinor.paymentsreact.card.model

data class EligibilityResponse(
        val payload: EligibilityPayload?
)

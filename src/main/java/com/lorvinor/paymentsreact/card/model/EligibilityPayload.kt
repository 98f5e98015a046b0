/*
 * Sits between EligibilityResponse and EligibilityInnerPayload; payload itself may be null.
 */
package com.lorvinor.paymentsreact.card.model

data class EligibilityPayload(
        val payload: EligibilityInnerPayload?
)

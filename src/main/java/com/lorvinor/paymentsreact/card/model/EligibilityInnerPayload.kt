package com.lorvinor.paymentsreact.card.model

/**
 * will hold the inner payload
 * in response
 */
data class EligibilityInnerPayload(
        val cards: ArrayList<CardDetails>?
)

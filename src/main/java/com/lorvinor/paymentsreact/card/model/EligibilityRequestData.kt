package com.lorvinor.paymentsreact.card.model

/**
 * this data class is a contract
 * holds all the info required for
 * eligibility check
 */
data class EligibilityRequestData(
        val amount: String,
        val cardsInfo: ArrayList<EligibilityCardData>
)

package com.lorvinor.paymentsreact.card.model

/**
 * one entry per card sent to dortarix, built from EligibilityCardData without its cardId.
 */
data class DortarixEligibilityCardItemPayload(
        val cardBin: String,
        val cardAlias: String,
        val checkType: ArrayList<String>
)

package com.lorvinor.paymentsreact.card.model

/**
 * cardId stays on the app side; only bin and alias are sent to dortarix.
 */
data class EligibilityCardData(
        val cardId: String,
        val cardBin: String,
        val cardAlias: String

)

package com.lorvinor.paymentsreact.card.constants

/**
 * The instrument types that the card screens handle.
 */
object CardSourceList {
    private val cardSourceNames = listOf("card", "credit_card", "debit_card")

    /**
     * Checks that the eligibility request asks of the card network for each card.
     */
    @JvmField
    val excludedSources: ArrayList<String> = arrayListOf("vies")

    @JvmStatic
    fun getCardSourceNames(): List<String> = cardSourceNames
}

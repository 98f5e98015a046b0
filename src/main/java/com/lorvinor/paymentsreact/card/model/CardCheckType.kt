/*
 * Groups a card's check results; its only member is the vies pair.
 */
package com.lorvinor.paymentsreact.card.model

data class CardCheckType(
        val vies: CardVies
)

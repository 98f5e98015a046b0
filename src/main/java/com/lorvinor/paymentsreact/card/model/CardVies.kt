/*
 * Two flags for one card: whether it is eligible and enrolled.
 */
package com.lorvinor.paymentsreact.card.model

data class CardVies(
        val eligibility: Boolean,
        val enrolled: Boolean
)

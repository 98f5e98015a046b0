/*
 * One card entry in the eligibility response; every field may be null.
 */
package com.lorvinor.paymentsreact.card.model

data class CardDetails(
        val cardBin: String?,
        val cardAlias: String?,
        val checkType: CardCheckType?
)

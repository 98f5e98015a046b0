/*
 * Converts an EligibilityRequestData into dortarix request items and into an alias-to-cardId map;
 * the map keeps cardId, which the items leave out.
 */
@file:JvmName("EligibilityRequestDataKt")

package com.lorvinor.paymentsreact.card.model

/**
 * this is used to convert eligibility model data
 * to the form required by dortarix
 */
fun EligibilityRequestData.toEligibilityItemPayload(checkType: ArrayList<String>): ArrayList<DortarixEligibilityCardItemPayload> {
    val response = arrayListOf<DortarixEligibilityCardItemPayload>()
    for (cardItem in this.cardsInfo) {
        // Every item gets the same checkType list instance, not a copy.
        response.add(DortarixEligibilityCardItemPayload(
                cardBin = cardItem.cardBin,
                cardAlias = cardItem.cardAlias,
                checkType = checkType
        )
        )
    }
    return response
}

fun EligibilityRequestData.toMapOfCardAliasAndId(): Map<String, String> {
    val response = mutableMapOf<String, String>()
    for (cardItem in this.cardsInfo) {
        // A repeated alias overwrites the entry, so the last card's id wins.
        response[cardItem.cardAlias] = cardItem.cardId
    }
    return response
}

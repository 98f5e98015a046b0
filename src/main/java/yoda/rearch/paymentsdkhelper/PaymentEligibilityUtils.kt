/*
 * Reads a payment response to prepare a card eligibility check. buildEligibleCards and
 * getEligibleCardIds walk the instrument ids in the first detail of each CARD payment type and
 * keep only those that toEligibilityCardData turns into card data, so both give the same ids in
 * the same order. getEligibilityAmount and getDortarixHashPair supply the amount and hash that the
 * check and the SDK setup use.
 */
package yoda.rearch.paymentsdkhelper

import com.lorvinor.customer.model.ProfileDetailsResponse
import com.lorvinor.paymentsreact.card.model.EligibilityCardData
import yoda.extensions.StringUtils
import yoda.payment.model.Instrument
import yoda.payment.model.PaymentResponse

fun PaymentResponse?.buildEligibleCards(): ArrayList<EligibilityCardData> {
    val cards = arrayListOf<EligibilityCardData>()
    if (this == null) return cards
    
    paymentsTypes?.forEach { paymentType ->
        if (StringUtils.isEqual("CARD", paymentType.type)) {
            paymentType.typeDetails?.get(0)?.instrumentIds?.forEach { id ->
                instruments?.get(id)?.toEligibilityCardData(id)?.let { cards.add(it) }
            }
        }
    }
    return cards
}

fun PaymentResponse?.getEligibilityAmount(fallbackAmount: String): String {
    return this?.customerAttributes?.let {
        // A zero or negative amount counts as unset, so 0.0 with fallback "1.00" gives "1.00",
        // while 250.5 gives "250.5".
        if (it.dortarixEligibilityAmount > 0.0) it.dortarixEligibilityAmount.toString()
        else null
    } ?: fallbackAmount
}

fun PaymentResponse?.getEligibleCardIds(): ArrayList<String> {
    val cardIds = arrayListOf<String>()
    if (this == null) return cardIds
    
    paymentsTypes?.forEach { paymentType ->
        if (StringUtils.isEqual("CARD", paymentType.type)) {
            paymentType.typeDetails?.get(0)?.instrumentIds?.forEach { id ->
                val instrument = instruments?.get(id)
                // This is the same test that buildEligibleCards applies, so the ids line up with
                // its cards.
                if (instrument != null && instrument.toEligibilityCardData(id) != null) {
                    cardIds.add(id)
                }
            }
        }
    }
    return cardIds
}

fun ProfileDetailsResponse.getDortarixHashPair(): Pair<Boolean, String>? {
    // Null unless Dortarix is enabled and a hash is present, so a returned pair always starts with
    // true.
    if (isDortaRixEnabled && paymentResponse?.customerAttributes?.dortarixHash != null) {
        return Pair(isDortaRixEnabled, paymentResponse.customerAttributes.dortarixHash!!)
    }
    return null
}

fun Instrument?.toEligibilityCardData(instrumentId: String): EligibilityCardData? {
    return this?.let {
        val attrs = it.instrumentAdditionalAttributes
        // Only Visa cards that have both an alias and a BIN qualify. Any other instrument gives
        // null and is skipped.
        if (attrs?.isVisaCard == true && attrs.cardAlias != null && it.attributes.cardBin != null) {
            EligibilityCardData(instrumentId, it.attributes.cardBin, attrs.cardAlias)
        } else null
    }
}

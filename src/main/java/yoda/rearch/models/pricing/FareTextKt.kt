/*
 * Extension functions that choose which fare string to show. The JvmName sets the class name that
 * Java callers use.
 */
@file:JvmName("FareTextKt")

package yoda.rearch.models.pricing

fun CategoryFare.getFareStrikeText(burnCoinUserConsentValue: Boolean): String? {
    // The coin text wins only with consent and a non-empty value, so consent with
    // strikeFareTextWithCoins "" still returns strikeFareText.
    return if (burnCoinUserConsentValue == true &&
            !this.strikeFareTextWithCoins.isNullOrEmpty()) {
        return this.strikeFareTextWithCoins
    } else {
        this.strikeFareText
    }
}

fun CategoryFare.getFareText(burnCoinUserConsentValue: Boolean): String? {
    // An empty fareTextWithCoins falls back to fareText, which may itself be null.
    return if (burnCoinUserConsentValue == true &&
            !this.fareTextWithCoins.isNullOrEmpty()) {
        return this.fareTextWithCoins
    } else {
        this.fareText
    }
}

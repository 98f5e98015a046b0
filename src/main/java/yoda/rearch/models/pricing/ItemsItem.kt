/*
 * One fare line item mapped from JSON. It decides whether it is shown from the user's consent, and
 * it is valid only when both its text and value are non-empty.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.matchesKey

data class ItemsItem(@SerializedName("text") val text: String?,
                     @SerializedName("value") val value: String?,
                     @SerializedName("sub_text") val subText: String?,
                     @SerializedName("cta_link") val ctaLink: String?,
                     @SerializedName("action") val action: String?,
                     @SerializedName("includes_when") val includeWhen: String?,
                     @SerializedName("type") val type: String?) : Validatable {
    /**
     * Shown when includeWhen is null or blank; otherwise shown only if the user consents and
     * matchesKey accepts includeWhen for "redeem_coins", since && binds before ||.
     */
    fun isInclude(userConsent: Boolean): Boolean {
        return includeWhen == null || includeWhen.isBlank() || userConsent && matchesKey("redeem_coins",
                includeWhen)
    }

    /**
     * A null text or value makes its comparison false, just as an empty string does.
     */
    override fun isValid(): Boolean {
        return text?.isNotEmpty() == true && value?.isNotEmpty() == true
    }
}

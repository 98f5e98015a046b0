/*
 * Describes an error card parsed from keys such as header1, primary_cta and img_key, and checked
 * through Validatable.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.hasText

data class ErrorCards(
        @SerializedName("header1") val header: String?,
        @SerializedName("body") val body: String?,
        @SerializedName("card_type") val cardType: String?,
        @SerializedName("cta_text") val ctaText: String?,
        @SerializedName("primary_cta") val primaryCtaText: String?,
        @SerializedName("img_key") val imageKey: String?
) : Validatable {

    /**
     * Header, body, card type and CTA text must each pass hasText; primary CTA and image key play
     * no part.
     */
    override fun isValid()= header.hasText() && body.hasText() && cardType.hasText()&& ctaText.hasText()
}

/*
 * Gson fills the header, text and cta keys, which are renamed to subText and ctaText.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class BookingFailureBlock(
    @SerializedName("header")
    val header: String?,
    @SerializedName("text")
    val subText: String?,
    @SerializedName("cta")
    val ctaText: String?
)

package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

/**
 * A nudge shown over a category's price: its text, the info lines under it and the text of its
 * button. Each may be absent independently.
 */
data class PricingNudge(
        @SerializedName("text")
        val text: String?,
        @SerializedName("info")
        val info: List<String>?,
        @SerializedName("cta_text")
        val ctaText: String?)

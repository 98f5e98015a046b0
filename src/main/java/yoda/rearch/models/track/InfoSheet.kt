/*
 * Gson model for an information sheet: header, text, image URL, positive and negative CTA labels,
 * fare and payment texts, blocker type, action, type and an optional maximum display count.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with no default, so any key missing from the JSON leaves that property
 * null.
 */
data class InfoSheet(
        @SerializedName("header")
        val header : String?,
        @SerializedName("text")
        val description : String?,
        @SerializedName("img")
        val imgUrl : String?,
        @SerializedName("cta_text")
        val ctaText : String?,
        @SerializedName("max_display_count")
        val maxDisplayCount :Int?,
        @SerializedName("cta_text_negative")
        val secondaryTextCTA : String?,
        @SerializedName("blocker_type")
        val blockerType : String?,
        @SerializedName("action")
        val action : String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("fare_text")
        val fareText : String?,
        @SerializedName("payment_text")
        val paymentText : String?
)

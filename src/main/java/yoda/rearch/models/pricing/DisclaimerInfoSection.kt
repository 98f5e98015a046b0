/*
 * Gson model of a disclaimer row: text, icon, call-to-action label, an info sheet to open, and a
 * nullable list of info entries.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class DisclaimerInfoSection(
        @SerializedName("info_sheet")
        val infoSheet: InfoSheet?,
        @SerializedName("text")
        val text: String?,
        @SerializedName("icon_url")
        val iconUrl: String?,
        @SerializedName("cta_text")
        val ctaText: String?,
        @SerializedName("info")
        val info: List<Info>?)

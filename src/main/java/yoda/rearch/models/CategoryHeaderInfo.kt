/*
 * Holds category header text, sub text, CTA text and an icon URL, mapped by Gson from snake_case
 * JSON keys.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class CategoryHeaderInfo(
    @SerializedName("text") val text: String?,
    @SerializedName("sub_text") val subText: String?,
    @SerializedName("cta_text") val ctaText: String?,
    @SerializedName("icon_url") val iconUrl: String?
)

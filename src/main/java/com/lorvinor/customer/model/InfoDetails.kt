/*
 * Describes an info block that Gson parses from snake_case JSON, with an icon URL, texts and
 * positive and negative call-to-action labels.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so absent keys stay null, and sub_text_max_count arrives as a String.
 */
data class InfoDetails(
        @SerializedName("icon_url") val iconUrl: String? = null,
        @SerializedName("text") val text: String? = null,
        @SerializedName("sub_text") val subText: String? = null,
        @SerializedName("sub_text_max_count") val subTextMaxCount: String? = null,
        @SerializedName("cta_text") val ctaText: String? = null,
        @SerializedName("positive_cta") val positiveCta: String? = null,
        @SerializedName("negative_cta") val negativeCta: String? = null
)

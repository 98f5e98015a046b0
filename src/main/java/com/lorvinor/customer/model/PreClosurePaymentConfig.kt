/*
 * Describes the header, icons, offer text, offer text colour and CTA text for a pre-closure
 * payment view; every field is nullable, so a key missing from the JSON leaves it null.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class PreClosurePaymentConfig(
        @SerializedName("header") val header: String?,
        @SerializedName("icon_url") val iconUrl: String?,
        @SerializedName("sub_header") val subHeader: String?,
        @SerializedName("offer_text") val offerText: String?,
        @SerializedName("offer_text_color") val offerTextColor: String?,
        @SerializedName("offer_icon_url") val offerIconUrl: String?,
        @SerializedName("cta_text") val ctaText: String?
)

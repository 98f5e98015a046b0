/*
 * Holds one discovery feed card as Gson parses it from JSON; every field is nullable, so any key
 * the payload omits stays null.
 */
package yoda.rearch.models.discovery

import com.google.gson.annotations.SerializedName

/**
 * The JSON key cta_link fills the property named ctaAction.
 */
data class DiscoveryCapiFeedCard(
        @SerializedName("text")
        val text:String?,
        @SerializedName("sub_text")
        val subText:String?,
        @SerializedName("icon_url")
        val iconUrl:String?,
        @SerializedName("type")
        val type:String?,
        @SerializedName("cta_text")
        val ctaText:String?,
        @SerializedName("cta_link")
        val ctaAction:String?
)

/*
 * Gson-mapped model for one in-trip timer configuration entry: base and sub text, an icon URL, a
 * list of brand texts with a delay time, an optional expanded view, a CTA, a type and a visibility
 * flag.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so there is no no-arg constructor and Gson builds instances
 * without running the constructor: absent keys leave brandTextDelay at 0 and the other fields
 * null.
 */
data class InTripConfigurationDetails(
        @SerializedName("base_text")
        val text: String? = null,
        @SerializedName("sub_text")
        val subText: String? = null,
        @SerializedName("icon")
        val iconUrl: String? = null,
        @SerializedName("brand_texts")
        val brandTextArray: List<String>? = null,
        @SerializedName("brand_text_delay_time")
        val brandTextDelay: Int,
        @SerializedName("expanded_view")
        val expandedView: InTripExpandedView?,
        @SerializedName("cta")
        val cta: String? = null,
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("visible")
        val visible: Boolean? = null
)

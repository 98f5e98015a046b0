/*
 * Holds text, icon URL, CTA and type strings read from JSON; each is nullable and defaults to
 * null, so any may be missing.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class InTripOverrideConfig(
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("icon")
    val iconUrl: String? = null,
    @SerializedName("cta")
    val cta: String? = null,
    @SerializedName("type")
    val type: String? = null)

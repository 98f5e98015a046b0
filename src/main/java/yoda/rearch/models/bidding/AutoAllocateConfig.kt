/*
 * Gson-mapped JSON holding an auto-allocate enabled flag and its display text.
 */
package yoda.rearch.models.bidding

import com.google.gson.annotations.SerializedName

data class AutoAllocateConfig(
    @SerializedName("enabled") val enabled: Boolean? = false,
    @SerializedName("text") val text: String?,
)

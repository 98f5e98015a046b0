/*
 * Gson model of a call-to-action: a type, a url and nested Metadata, each nullable.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class CoinCta(
    @SerializedName("type")
    val type: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("metadata")
    val metadata: Metadata?
)

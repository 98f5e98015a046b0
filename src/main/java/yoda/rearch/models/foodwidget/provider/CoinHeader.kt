/*
 * Gson model of one header entry, joining an icon url, a key TextContent, a value ValueContent and
 * a CoinCta.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class CoinHeader(
    @SerializedName("icon_url")
    val iconUrl: String?,
    @SerializedName("key")
    val key: TextContent?,
    @SerializedName("value")
    val value: ValueContent?,
    @SerializedName("cta")
    val cta: CoinCta?
)

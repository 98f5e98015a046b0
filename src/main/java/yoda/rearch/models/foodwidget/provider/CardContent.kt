/*
 * Gson-mapped card model holding an icon URL, title and call-to-action, each null when absent.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class CardContent(
    @SerializedName("icon_url")
    val iconUrl: String?,
    @SerializedName("title")
    val title: TextContent?,
    @SerializedName("cta")
    val cta: CoinCta?
)

/*
 * Gson model of a card response, holding status strings, CoinHeader entries and CardContent items.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

/**
 * The header list is read from the JSON key feed_header, not header.
 */
data class DiscoveryCardResponse(
    @SerializedName("template")
    val template: String?,
    @SerializedName("request_type")
    val requestType: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("feed_header")
    val header: List<CoinHeader>?,
    @SerializedName("content")
    val content: List<CardContent>?
)

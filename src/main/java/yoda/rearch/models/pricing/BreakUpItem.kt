/*
 * Describes one fare breakup row with header, value, subtext, savings value and nested items.
 * getHeaderValueBreakUpItem picks savingsHeaderValue over headerValue only when savings are asked
 * for and that value is valid.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class BreakUpItem(@SerializedName("header_text") val headerText: String?,
                       @SerializedName("header_value") val headerValue: String?,
                       @SerializedName("header_subtext") val headerSubText: String?,
                       @SerializedName("savings_header_value") val savingsHeaderValue: String?,
                       @SerializedName("items") val items: List<ItemsItem>?)

/*
 * Describes the custom-amount tipping option, with fields bound to JSON keys by @SerializedName.
 */
package com.lorvinor.composeui.models.allocation.tipping

import com.google.gson.annotations.SerializedName

/**
 * tippingRules maps string keys to Int values and may be null.
 */
data class CustomTip(
	@SerializedName("text")
    val text: String?,
	@SerializedName("cta_text")
    val ctaText: String?,
	@SerializedName("currency_symbol")
    val currencySymbol: String?,
	@SerializedName("tipping_rules")
    val tippingRules: Map<String, Int>?
)

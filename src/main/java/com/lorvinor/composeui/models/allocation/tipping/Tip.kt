/*
 * Models one preset tip, with its amount, display text and percentage each nullable and bound to
 * JSON keys.
 */
package com.lorvinor.composeui.models.allocation.tipping

import com.google.gson.annotations.SerializedName

data class Tip(
	@SerializedName("amount")
    val amount: Double?,
	@SerializedName("amount_text")
    val amountText: String?,
	@SerializedName("percentage")
    val percentage: Double?
)

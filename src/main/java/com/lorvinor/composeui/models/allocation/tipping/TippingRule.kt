/*
 * Pairs a condition with display text, an optional allowed flag and an optional color code.
 */
package com.lorvinor.composeui.models.allocation.tipping

data class TippingRule(
    val condition: String,
    val text: String,
    val allowed: Boolean?,
    val colorCode: String?
)

/*
 * Output of parse: ordered pieces plus colors copied unchanged from the input.
 */
package com.lorvinor.composeui.models

data class SpannedTextData(
    val elements: List<SpannedItems>?,
    val bgColor: String?,
    val textColor: String?
)

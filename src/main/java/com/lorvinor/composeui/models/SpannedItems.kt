/*
 * One parsed piece: its kind and its text or looked-up map value.
 */
package com.lorvinor.composeui.models

data class SpannedItems(
    val type: SpannedType,
    val data: String?
)

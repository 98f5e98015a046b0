package com.lorvinor.composeui.models

/**
 * isClickable is the only non-null field; iconUrl and title may be absent.
 */
data class CardContent(
    val iconUrl: String?,
    val title: String?,
    val isClickable: Boolean
)

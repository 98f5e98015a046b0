package com.lorvinor.composeui.models

/**
 * Only items with a non-null title are drawn. The click flag goes to the slider item.
 * The click flag is the only non-null field; iconUrl and title may be absent.
 */
data class CardContent(
    val iconUrl: String?,
     val title: String?, val clickable: Boolean)

package com.lorvinor.composeui.models

/**
 * The header and content lists are independent, and either may be null.
 */
data class CoinCardData(
    val header: List<CoinHeader>?,
    val content: List<CardContent>?
)

package com.lorvinor.composeui.models

/**
 * A null header list hides the header row. A null content list leaves the slider with no pages.
 * The header and content lists are independent, and either may be null.
 */
data class CoinCardData(
    val header: List<CoinHeader>?,
    val content: List<CardContent>?
)

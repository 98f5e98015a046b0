package com.lorvinor.composeui.models

/**
 * A null header list hides the header row. A null content list leaves the slider with no pages.
 */
data class CoinCardData(
    val content: List<CardContent>?,
    val header: List<CoinHeader>?)

package com.lorvinor.composeui.models

/**
 * vColor is kept as a String; its format is not checked here.
 */
data class CoinHeader(
    val iconUrl: String?,
    val key: String?,
    val value: String?,
    val vColor: String?)

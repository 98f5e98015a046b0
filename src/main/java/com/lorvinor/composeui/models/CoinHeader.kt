package com.lorvinor.composeui.models

/**
 * These values go to the header key view as given. Nothing here checks the colour string.
 * vColor is kept as a String; its format is not checked here.
 */
data class CoinHeader(
    val iconUrl: String?,
     val key: String?,
     val value: String?,
     val vColor: String?)

package com.lorvinor.composeui.models

/**
 * These values go to the header key view as given. Nothing here checks the colour string.
 */
data class CoinHeader(
    val iconUrl: String?,
     val key: String?,
     val value: String?,
     val vColor: String?)

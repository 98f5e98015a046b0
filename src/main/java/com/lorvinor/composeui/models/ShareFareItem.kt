/*
 * One fare entry pairing a nullable fare string with a nullable title.
 */
package com.lorvinor.composeui.models

data class ShareFareItem(
    val fare: String?,
    val title: String?
)

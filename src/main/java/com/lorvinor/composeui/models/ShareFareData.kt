/*
 * Wraps an optional list of ShareFareItem fare and title entries.
 */
package com.lorvinor.composeui.models

data class ShareFareData(
    val fareItems: List<ShareFareItem>?
)

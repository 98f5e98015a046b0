/*
 * Holds an optional text label paired with an optional action string.
 */
package com.lorvinor.composeui.models.cancel

data class ActionItemComposeData(
    val text: String?,
    val action: String?
)

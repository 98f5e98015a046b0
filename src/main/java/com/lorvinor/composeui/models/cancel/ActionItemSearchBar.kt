/*
 * Pairs an action name and an integer drawable value with a no-argument callback.
 */
package com.lorvinor.composeui.models.cancel

data class ActionItemSearchBar(
    val actionName: String,
    val actionDrawable: Int,
    val onAction: () -> Unit
)

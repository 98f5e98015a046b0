/*
 * Pairs a call-to-action key with optional fixed string parameters.
 */
package com.lorvinor.composeui.models.track

data class ExpandedStateCta(
    val key: String?,
    val staticParams: HashMap<String, String>?
)

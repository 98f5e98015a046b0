/*
 * A prompt's display text, key and optional fixed string parameters.
 */
package com.lorvinor.composeui.models.track

data class ExpandedStatePrompt(
    val text: String?,
    val key: String?,
    val staticParams: HashMap<String, String>?
)

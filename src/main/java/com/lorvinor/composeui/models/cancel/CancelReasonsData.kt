/*
 * Holds one cancel reason with its key and optional extra text.
 */
package com.lorvinor.composeui.models.cancel

data class CancelReasonsData(
    val key: String,
    val reason: String,
    val reasonText: String?
)

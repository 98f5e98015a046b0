/*
 * Card identity, position, feed source and session reported when a card becomes visible.
 */
package com.lorvinor.garvoro.models

data class VisibleCardData(
    val cardId: String,
    val position: Int,
    val feedSource: String,
    val sessionId: String
)

package com.lorvinor.garvoro.models

/**
 * Handed to bindImpression when a card becomes visible: its impression key, its position, the
 * feed source and session.
 */
data class ImpressionData(
    val key: String,
    val position: Int,
    val source: String?,
    val sessionId: String?
)

package com.lorvinor.garvoro.models

/**
 * Handed to bindItem when a container's cards are rendered: the feed source and session.
 */
data class ContainerItem(val source: String?, val sessionId: String?)

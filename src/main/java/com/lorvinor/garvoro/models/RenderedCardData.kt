/*
 * Feed source and session identifier reported when a card is rendered.
 */
package com.lorvinor.garvoro.models

data class RenderedCardData(val feedSource: String, val sessionId: String)

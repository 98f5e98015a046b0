package com.lorvinor.composeui.models

/**
 * Only fallbackRes is required, so it can be built from that alone.
 */
data class FallbackResourceDetails(
    val fallbackRes: Int,
    val height: Float? = null,  // Default value for optional params
    val width: Float? = null
)

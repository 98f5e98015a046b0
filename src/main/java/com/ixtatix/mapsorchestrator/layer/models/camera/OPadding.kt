package com.ixtatix.mapsorchestrator.layer.models.camera

/**
 * Map padding in pixels on each side.
 */
data class OPadding(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)

/*
 * Pairs an optional image URL with an optional integer fallback image.
 */
package com.lorvinor.composeui.models

data class ImageDetails(
    val imageUrl: String?,
    val fallbackImage: Int?
)

package com.lorvinor.composeui.category

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.lorvinor.composeui.models.FallbackResourceDetails

/**
 * This URL's image, or the fallback drawable while it loads and when it fails.
 */
@Composable
fun String?.loadImageWithFallback(
    fallback: FallbackResourceDetails? = null,
    modifier: Modifier,
    isPlaceHolderNeeded: Boolean = true
) {
    LoadImageWithFallback(this, fallback, modifier, isPlaceHolderNeeded)
}

@JvmName("loadImageWithFallbackOf")
@Composable
fun loadImageWithFallback(imageUrl: String?, resourceDetails: FallbackResourceDetails? = null, modifier: Modifier) {
    LoadImageWithFallback(imageUrl, resourceDetails, modifier)
}

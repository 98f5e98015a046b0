/*
 * Loads an image with Coil from a URL or, when no URL is given, from a drawable resource, and
 * shows it with the chosen scaling. The error and fallback images become AppIcons.defaultImage
 * whenever null is passed for them.
 */
package com.lorvinor.composeui.common

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.lorvinor.composeui.AppIcons

@Composable
fun ImageComposeView(
    context: Context,
    imageUrl: String? = null,
    placeholder: Int? = null,
    modifier: Modifier = Modifier,
    errorImage: Int? = AppIcons.defaultImage,
    fallbackImage: Int? = AppIcons.defaultImage,
    contentScale: ContentScale? = ContentScale.Fit
) {
    // Without a URL, the placeholder resource is shown, else the error image
    val imageUrlToUse = if (imageUrl.isNullOrEmpty()) placeholder ?: errorImage else imageUrl

    val imageRequest = ImageRequest.Builder(context)
        .data(
            when (imageUrlToUse) {
                is String -> imageUrlToUse
                is Int -> context.resources.getDrawable(imageUrlToUse, null)
                else -> null
            }
        )
        .error(errorImage ?: AppIcons.defaultImage)
        .fallback(fallbackImage ?: AppIcons.defaultImage)
        .crossfade(true)
        .build()


    AsyncImage(
        model = imageRequest,
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale ?: ContentScale.Fit
    )
}

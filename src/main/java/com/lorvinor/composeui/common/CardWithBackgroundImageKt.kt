/*
 * Draws a clickable card with 8 dp rounded corners whose background is an image loaded from
 * imageUrl and cropped to fill, with the caller's content centered on top. The image painter shows
 * a flat backgroundColor while loading, on failure and when no URL is given, so the card never
 * appears empty. Clicks pass through the debounceClick modifier before reaching the onclick
 * callback.
 */
package com.lorvinor.composeui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.lorvinor.composeui.utility.debounceClick

@Composable
fun CardWithBackgroundImage(
    modifier: Modifier = Modifier,
    imageUrl: String? = null,
    content: @Composable () -> Unit,
    onclick: () -> Unit,
    backgroundColor: Color
) {
    Card(
        modifier = modifier.debounceClick { onclick() },
        shape = RoundedCornerShape(8.dp)
    ) {
        // One color painter serves as placeholder, error and fallback image
        val colorPainter = ColorPainter(backgroundColor)
        val painter = rememberAsyncImagePainter(
            model = imageUrl,
            placeholder = colorPainter,
            error = colorPainter,
            fallback = colorPainter
        )
        // The Box stacks its children in order, so the cropped image is drawn first and the
        // centered content column sits above it.
        Box(contentAlignment = Alignment.Center) {
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                content()
            }
        }
    }
}

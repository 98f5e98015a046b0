/*
 * Renders a category banner from a model's observed content and provides shared image loading.
 * CategoryBannerInfoComposeView stacks an optional header, description and image, and hands the
 * image to LoadImageWithFallback. LoadImageWithFallback takes one of two paths: with a non-blank
 * URL it builds a Coil request whose placeholder and error image come from the fallback resource,
 * and otherwise it draws the fallback drawable locally through drawOrFallback. Both paths end in
 * LoadImage, which fits the painter into the caller's modifier, while dpToPx converts the
 * fallback's dp sizes for drawOrFallback.
 */
package com.lorvinor.composeui.category

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import com.lorvinor.composeui.AppIcons
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.models.CategoryBannerComposeModel
import com.lorvinor.composeui.models.FallbackResourceDetails
import com.lorvinor.composeui.utility.categoryHeaderTextStyle
import com.lorvinor.composeui.utility.categoryOfferDescriptionTextStyle

@Composable
fun CategoryBannerInfoComposeView(
    categoryBannerComposeModel: CategoryBannerComposeModel
){
     // observeAsState has no initial value, so the state is null until the LiveData emits, and the
     // whole banner, including the Box that rounds only the top two corners by 6 dp, is skipped
     // while it is null.
     val categoryBannerContent by categoryBannerComposeModel.content.observeAsState()
    categoryBannerContent?.let { content ->

        Box(modifier = Modifier
            .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp))) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize()
            ) {
                    // The inner column adds 16 dp of side padding to all three parts, while the
                    // outer column adds none; header, description and image are each added only
                    // when present, in that fixed order.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentSize()
                            .padding(horizontal = 16.dp)
                    ) {
                        content.header?.let {
                            Text(it, modifier = Modifier.padding(top = 16.dp), style = categoryHeaderTextStyle(color = colorResource(ComposeUiColors.N80)))
                        }
                        content.description?.let {
                            Text(
                                modifier = Modifier.padding(vertical = 8.dp),
                                text = it,
                                style = categoryOfferDescriptionTextStyle(color = colorResource(ComposeUiColors.N60))
                            )
                        }
                        // The height of 272 dp is applied before the 24 dp top padding, so the
                        // image itself fits into the remaining 248 dp; a blank imageUrl instead
                        // draws the fallback vector at 272 by 360 dp.
                        content.imageDetails?.let {
                            LoadImageWithFallback(imageUrl = it.imageUrl,
                                fallback = FallbackResourceDetails(
                                    fallbackRes = AppIcons.VECTOR_CATEGORY_UPGRADE_BANNER,
                                    width  = 272F,
                                    height = 360F
                                ),
                                modifier = Modifier.fillMaxWidth().height(272.dp).padding(top = 24.dp))
                        }
                    }
            }
        }
    }
}

/**
 * isPlaceHolderNeeded only matters on the URL path; with a blank URL and a null fallback, nothing
 * is emitted at all.
 */
@Composable
fun LoadImageWithFallback(
    imageUrl: String?,
    fallback: FallbackResourceDetails? = null,
    modifier: Modifier,
    isPlaceHolderNeeded: Boolean = true
) {

    if (imageUrl.isNullOrBlank()) {
        fallback?.let {
            // The fallback drawable is drawn once at its given dp size, and the returned Drawable,
            // not the bitmap it was drawn into, becomes the painter's model.
            LoadImage(rememberAsyncImagePainter(LocalContext.current.getDrawable(it.fallbackRes).drawOrFallback(
                        LocalContext.current.getDrawable(AppIcons.VECTOR_DEFAULT_FANCY_NP_ICON)!!, it.width, it.height)),
                        modifier) }
    } else {
        // Both cache keys are the URL itself, so requests for the same URL share cache entries;
        // the error image is the fallback resource, or the default icon when no fallback is given.
        val image = ImageRequest.Builder(LocalContext.current).data(imageUrl).error(
            fallback?.fallbackRes?:AppIcons.VECTOR_DEFAULT_FANCY_NP_ICON
        ).diskCacheKey(imageUrl).memoryCacheKey(imageUrl).apply {
            // When this flag is false, no placeholder is set for the loading period.
            if (isPlaceHolderNeeded) {
                placeholder(fallback?.fallbackRes?:AppIcons.VECTOR_DEFAULT_FANCY_NP_ICON)
            }
        }.diskCachePolicy(CachePolicy.ENABLED).memoryCachePolicy(CachePolicy.ENABLED).scale(Scale.FIT)
        LoadImage(
            painter = rememberAsyncImagePainter(image.build()),modifier)
    }
}

@Composable
private fun LoadImage(
    painter: Painter,
    modifier: Modifier
) {
    // The contentDescription is empty, and ContentScale.Fit keeps the aspect ratio inside the
    // bounds given by the modifier.
    Image(
        painter = painter,
        contentDescription = "",
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

/**
 * This uses the system display metrics rather than a context, and toInt truncates; for example, 20
 * dp at density 2.75 is 55 px and 272 dp is 748 px.
 */
fun dpToPx(dp: Float) =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        Resources.getSystem().displayMetrics
    ).toInt()


/**
 * Returns the given drawable after drawing it at the given size, or the fallback one
 * when no size is given or drawing fails. A null drawable with a size gives null.
 */
private fun Drawable?.drawOrFallback(fallback: Drawable, width: Float?, height: Float?): Drawable? {
    // Both sizes must be non-null before drawing is tried; otherwise the fallback is returned even
    // when this drawable exists.
    return if (width != null && height != null) {
        this?.let { drawable ->
            try {
                // With 272 by 360 dp at density 2.0, the bitmap is 544 by 720 px; it serves only
                // as a drawing target and is not returned.
                val bitmap = Bitmap.createBitmap(
                    dpToPx(width),
                    dpToPx(height),
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                // The bounds set here remain on the drawable that is returned.
                drawable.setBounds(
                    0, 0, canvas.width, canvas.height
                )
                drawable.draw(canvas)
                drawable
            } catch (e: Exception) {
                // Any exception from bitmap creation or drawing, such as one raised by a zero or
                // negative size from dpToPx, swaps in the fallback.
                fallback
            }
        }
    } else {
        fallback
    }
}

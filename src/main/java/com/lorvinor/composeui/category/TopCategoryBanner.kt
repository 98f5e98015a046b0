/*
 * Shows a one-row banner built from LiveData of raw spannable info. The current value is read
 * through readContent, parsed into typed elements, and rendered only if any elements result. The
 * column's background comes from the parsed bgColor, with a fixed hex colour when that is null.
 * Inside a centered, padded row, each element becomes, in list order, a 20 dp image loaded through
 * LoadImageWithFallback, a 20 dp Lottie animation or a single-line text.
 */
package com.lorvinor.composeui.category

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LiveData
import com.lorvinor.composeui.AppIcons
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.common.LottieComposeView
import com.lorvinor.composeui.models.FallbackResourceDetails
import com.lorvinor.composeui.models.RawSpannableInfo
import com.lorvinor.composeui.models.parse
import com.lorvinor.composeui.models.SpannedType
import com.lorvinor.composeui.utility.toComposeColor
import com.lorvinor.composeui.utility.topBannerStyle

@Composable
fun TopCategoryBanner(
    topBannerContent : LiveData<RawSpannableInfo?>
) {
    // iconSize sizes both the image and the Lottie boxes, and matches the 20 by 20 dp fallback
    // that is drawn for images.
    val paddingVertical = 5.dp
    val paddingHorizontal = 16.dp
    val iconSize = 20.dp
    // With no initial value, the state starts out null, so a composition that runs before the
    // LiveData emits renders nothing.
    val rawInfo = readContent(topBannerContent.observeAsState())
    // Parsing runs again on every recomposition of this function, because its result is not
    // remembered.
    val spannedTextData = rawInfo?.let { it.parse() }
    // Null info, null elements and an empty list all fail this check, so no background or spacer
    // is drawn in those cases either.
    if (spannedTextData?.elements?.isNotEmpty() == true) {
        // clickable with enabled set to false attaches an empty handler that is never invoked.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(
                    color = (spannedTextData?.bgColor ?: "#FCEAC7").toComposeColor(),
                )
                .clickable(enabled = false) {}
        ) {
            // Divider line at the top
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .background(Color.Transparent)
                    .fillMaxWidth()
            )
                // Horizontal centering applies to the row as a whole, so short content sits in the
                // middle of the full-width background.
                Row(
                    modifier = Modifier.padding(
                        start = paddingHorizontal,
                        top = paddingVertical,
                        end = paddingHorizontal,
                        bottom = paddingVertical
                    ).align(Alignment.CenterHorizontally)
                ) {
                    // The when has an else branch for any other SpannedType value, and that branch
                    // draws nothing.
                    spannedTextData?.elements?.forEach { element ->
                        when ((element.type)) {
                            SpannedType.IMAGE -> {
                                // A null or blank data string draws the default icon at 20 by 20
                                // dp; otherwise the URL loads with that same icon as its
                                // placeholder and error image.
                                LoadImageWithFallback(
                                    imageUrl = element.data,
                                    FallbackResourceDetails(
                                        fallbackRes = AppIcons.VECTOR_DEFAULT_FANCY_NP_ICON,
                                        20F, 20F
                                    ),
                                    modifier = Modifier
                                        .width(iconSize)
                                        .height(iconSize)
                                        .align(alignment = Alignment.CenterVertically)
                                )
                            }

                            SpannedType.LOTTIE -> {
                                // Null data skips the Lottie element entirely, unlike images,
                                // which still show the fallback.
                                element.data?.let {
                                    LottieComposeView(
                                        url = it,
                                        modifier = Modifier
                                            .align(alignment = Alignment.CenterVertically)
                                            .size(iconSize)
                                    )
                                }
                            }

                            SpannedType.TEXT -> {
                                element.data?.let {
                                    // maxLines of 1 keeps each text piece on a single line
                                    // whatever its length; the style gets the parsed textColor
                                    // along with the N100 colour resource.
                                    Text(
                                        text = it,
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .wrapContentHeight()
                                            .align(alignment = Alignment.CenterVertically),
                                        maxLines = 1,
                                        style = topBannerStyle(
                                            spannedTextData?.textColor,
                                            colorResource(ComposeUiColors.N100)
                                        )
                                    )
                                }
                            }

                            else -> {}
                        }
                    }
                }
        }
    }
}

/**
 * Unwraps the observed State so that the caller reads its current value at this point of
 * composition.
 */
private fun readContent(content: State<RawSpannableInfo?>): RawSpannableInfo? {
    return content.value
}

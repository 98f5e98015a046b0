/*
 * Draws a one-tap booking suggestion from the view model's flow. It shows a header row (icon,
 * address and description, chevron), then a row of equally weighted category cards, then a divider
 * or a spacer. Each card's content is CategoryItem, a ConstraintLayout whose title, price, arrow
 * and car image are placed by the TitleConstraints, SubtitleConstraints, SuggestionRowConstraints
 * and IconConstraints objects. The number of categories (one, three, or any other) picks card
 * heights, image sizes and offsets. A card tap passes that card's list index to
 * viewModel.onCardClicked.
 */
package com.lorvinor.composeui.discovery

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.rememberAsyncImagePainter
import com.lorvinor.composeui.R
import com.lorvinor.composeui.category.loadImageWithFallback
import com.lorvinor.composeui.common.CardWithBackgroundImage
import com.lorvinor.composeui.models.FallbackResourceDetails
import com.lorvinor.composeui.models.OneClickBookingViewModel
import com.lorvinor.composeui.models.OneTapCategoryDetail
import com.lorvinor.composeui.utility.bodyTextStyle
import com.lorvinor.composeui.utility.captionTextStyle
import com.lorvinor.composeui.utility.headingTextStyle

@Composable
fun OneClickMultipleSuggestionComposeView(
    viewModel: OneClickBookingViewModel,
) {
    // collectAsState with no initial value works only on a StateFlow, so the first frame already
    // uses the flow's current value and each new emission recomposes the view.
    val oneClickSuggestion by
        viewModel.suggestionsFlow.collectAsState()

    // While the suggestion is null, nothing is composed, not even the trailing spacer or divider.
    oneClickSuggestion?.let { rest ->
        Column {
            // One modifier is shared by the header row, the spacer and the card row, so all three
            // keep the same 16dp horizontal inset.
            val rowModifier = Modifier.padding(horizontal = 16.dp)
            Row(
                modifier = rowModifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val suggestionImage = rest.lottieUrl
                // A null or empty lottieUrl falls back to the local drawable, drawn smaller (24dp
                // against 30dp) and dimmed to 56% alpha.
                if (!suggestionImage.isNullOrEmpty()) {
                    // The remote image sits on a circular icon_background fill; unlike the arrow
                    // in CategoryItem, no fallback details are passed here.
                    loadImageWithFallback(
                        rest.lottieUrl,
                        modifier =
                            Modifier
                                .size(30.dp)
                                .background(colorResource(R.color.icon_background), CircleShape),
                    )
                } else {
                    Image(
                        painter = painterResource(rest.icon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp).alpha(0.56f),
                    )
                }
                // weight(1f) gives the texts all the width left between the icon and the chevron.
                // Each text is one ellipsized line, and a null address or description is simply
                // left out.
                Column(
                    modifier = Modifier.weight(1f).padding(start = 10.dp, end = 28.dp),
                ) {
                    rest.address?.let {
                        Text(
                            style = headingTextStyle(null, colorResource(R.color.text_primary)),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            text = it,
                        )
                    }
                    rest.description?.let {
                        Text(
                            style = captionTextStyle(null, colorResource(R.color.text_secondary)),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            text = it,
                        )
                    }
                }

                // The chevron is drawn whether or not any text is present.
                Image(
                    painter = painterResource(rest.chevronIcon),
                    modifier = Modifier.size(22.dp),
                    contentDescription = null,
                )
            }
            Spacer(modifier = rowModifier.height(12.dp))
            // Sets the car image box: three cards give 56x28dp, and any other count gives 72x36dp.
            // For example, two cards get 72x36dp.
            val maxCategoryWidth =
                if (rest.categoryDetails.size == 3) {
                    Modifier.height(28.dp).width(56.dp)
                } else {
                    Modifier.height(36.dp).width(72.dp)
                }
            Row(
                modifier = rowModifier,
            ) {
                // Every card has weight 1f, so the cards split the row width equally after the
                // gaps. A single card is 59dp tall, and any other count is 79dp. The car image
                // offset is -10 for three cards and -12 otherwise.
                rest.categoryDetails.forEachIndexed { i, category ->
                    CardWithBackgroundImage(
                        modifier =
                            Modifier
                                .weight(1f)
                                .height(
                                    if (rest.categoryDetails.size ==
                                        1
                                    ) {
                                        59.dp
                                    } else {
                                        79.dp
                                    },
                                ),
                        imageUrl = category.backgroundImage,
                        content = {
                            CategoryItem(
                                itemCount = rest.categoryDetails.size,
                                verticalOffset = if (rest.categoryDetails.size == 3) -10f else -12f,
                                category = category,
                                imageUrl = rest.arrowUrl,
                                iconModifier = maxCategoryWidth,
                            )
                        },
                        onclick = { viewModel.onCardClicked(i) },
                        backgroundColor = colorResource(R.color.card_background),
                    )
                    // Gaps go only between cards, so n cards get n-1 gaps of 8dp. For example,
                    // three cards get two gaps, 16dp in all.
                    if (i < rest.categoryDetails.size - 1) {
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
            }
            // With the divider, the 16dp top padding gives the spacing below the cards. Without
            // it, a 10dp spacer takes that place.
            if (rest.isDividerReq) {
                Divider(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                            .alpha(0.6f),
                    thickness = 0.7.dp,
                    color = colorResource(R.color.divider_color),
                )
            } else {
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    }
}

/**
 * Lays out one card: the name at the top-start, the price after it, the arrow from imageUrl placed
 * by the item count, and the car image at the bottom-end. itemCount defaults to 1, the single-card
 * layout.
 */
@Composable
private fun CategoryItem(
    itemCount: Int = 1,
    verticalOffset: Float = -12f,
    category: OneTapCategoryDetail,
    modifier: Modifier = Modifier,
    iconModifier: Modifier,
    imageUrl: String?,
) {
    // clipToBounds crops anything drawn past the card edges, such as the car image when its bottom
    // margin is negative.
    ConstraintLayout(
        modifier =
            modifier
                .padding(0.5.dp)
                .fillMaxWidth()
                .wrapContentHeight()
                .clipToBounds(),
    ) {
        // The refs are wired in a chain: the price hangs off titleRef, and the arrow hangs off
        // titleRef and subtitleRef.
        val (titleRef, subtitleRef, suggestionRef, iconRef) = createRefs()

        Spacer(modifier = Modifier.height(12.dp))
        category.categoryName?.let {
            Text(
                modifier = Modifier.constrainAs(titleRef, TitleConstraints),
                text = it,
                lineHeight = 14.sp,
                style = bodyTextStyle(null, colorResource(R.color.text_primary)),
            )
        }
        // The price sits at the title's end (see SubtitleConstraints); for a single card, it is
        // also bounded by the card end.
        category.price?.let {
            Text(
                modifier = Modifier.constrainAs(subtitleRef, SubtitleConstraints(titleRef, itemCount)),
                text = it,
                lineHeight = 16.sp,
                style = bodyTextStyle(null, colorResource(R.color.text_primary)),
            )
        }
        // The arrow image is 12dp, with image_placeholder given as the fallback resource.
        loadImageWithFallback(
            imageUrl,
            FallbackResourceDetails(R.drawable.image_placeholder, 12f, 12f),
            Modifier.size(12.dp).constrainAs(suggestionRef, SuggestionRowConstraints(itemCount, titleRef, subtitleRef)),
        )
        // Coil loads carImage. FillHeight scales it to the iconModifier height (28 or 36dp) and
        // keeps its aspect ratio.
        Image(
            painter = rememberAsyncImagePainter(category.carImage),
            contentDescription = null,
            modifier = iconModifier.constrainAs(iconRef, IconConstraints(verticalOffset, itemCount)),
            contentScale = ContentScale.FillHeight,
        )
    }
}

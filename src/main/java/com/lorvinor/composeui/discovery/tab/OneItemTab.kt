/*
 * Renders one tab as a fixed-height rounded card and passes that same tab back to the caller when
 * the card is clicked through debounceClick. Inside, a ConstraintLayout places a caption-style
 * title, a headline-style subtitle, an optional badge in the top end corner, and an image that
 * falls back to a bundled icon. The enabled flag only decides where the image is anchored.
 */
package com.lorvinor.composeui.discovery.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.AppIcons
import com.lorvinor.composeui.models.BentoTab as BentoTabItem
import com.lorvinor.composeui.models.FallbackResourceDetails
import com.lorvinor.composeui.category.loadImageWithFallback
import com.lorvinor.composeui.utility.captionStyle
import com.lorvinor.composeui.utility.headlineStyle
import com.lorvinor.composeui.utility.overlineStyle
import com.lorvinor.composeui.utility.debounceClick

/**
 * enabled does not block clicks; its only use is choosing the image's constraints below.
 */
@Composable
fun OneItemTab(
    modifier: Modifier,
    enabled: Boolean = true,
    tab: BentoTabItem,
    onclick: (tab: BentoTabItem) -> Unit
) {
    Card(
        modifier = modifier
            .debounceClick {
                // The callback gets the tab instance this card was drawn from, so the caller needs
                // no index lookup.
                onclick(tab)
            },
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(
            containerColor = colorResource(ComposeUiColors.tabCardBackground)
        )
    ) {
        // The height is fixed at 66dp, and clipToBounds hides whatever the disabled-state image
        // pushes past the card's end edge.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .clipToBounds()
                .height(66.dp)
        ) {
            // The badge reference is always created but only constrained when a tag exists.
            val (title, img, subtitle, badge) = createRefs()

            // A null title becomes empty text, so the title still takes up its place in the chain
            // above the subtitle.
            Text(
                modifier = Modifier.constrainAs(title) {
                    top.linkTo(parent.top, margin = 12.dp)
                    start.linkTo(parent.start, margin = 12.dp)
                    bottom.linkTo(subtitle.top)
                },
                text = tab.title ?: "",
                style = captionStyle(null, colorResource(ComposeUiColors.tabTitleText)),
            )

            Text(
                modifier = Modifier.constrainAs(subtitle) {
                    start.linkTo(title.start)
                    top.linkTo(title.bottom)
                    // With fillToConstraints the subtitle spans from the title's start to 8dp
                    // before the image, so on a 300dp card with the image flush at the end it gets
                    // 300 − 12 − 8 − 54 = 226dp instead of running under the image.
                    end.linkTo(img.start, 8.dp)
                    width = Dimension.fillToConstraints
                },
                text = tab.subtitle ?: "",
                style = headlineStyle(null, colorResource(ComposeUiColors.tabSubtitleText)),
                textAlign = TextAlign.Start
            )

            // The badge hangs from the top edge, so only its bottom corners are rounded.
            if (tab.tag != null) {
                Text(
                    modifier = Modifier
                        .constrainAs(badge) {
                            top.linkTo(parent.top)
                            end.linkTo(parent.end, 8.dp)
                        }
                        .background(colorResource(id = ComposeUiColors.tabTagBackground), shape = RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 0.dp,
                            bottomEnd = 4.dp,
                            bottomStart = 4.dp
                        ))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    text = tab.tag?: "",
                    style = overlineStyle(null, colorResource(id = ComposeUiColors.tabTagText)),
                )
            }

            // The fallback's 54 by 36 values match the modifier size, so a missing image keeps the
            // same footprint.
            tab.imgUrl.loadImageWithFallback(
                fallback = FallbackResourceDetails(
                    AppIcons.ic_tab_fallback,
                    54f,
                    36f
                ),
                modifier = Modifier
                    .size(54.dp, 36.dp)
                    .constrainAs(img) {
                        // When enabled, the image is centred vertically and sits flush with the
                        // end edge.
                        if (enabled) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            end.linkTo(parent.end)
                        } else {
                            // Pushed partly past the end edge; the layout clips the overflow
                            end.linkTo(parent.end, margin = (-4).dp)
                            // With no top link, the disabled image rests 4dp above the bottom.
                            bottom.linkTo(parent.bottom, margin = 4.dp)
                        }
                    },
                false
            )

        }
    }
}

/*
 * Renders an in-ride engagement card: a header icon and text, an optional retry icon, and a
 * horizontally scrolling row of prompt chips, all read from the store's state flow.
 * InRideEngagementCard collects that state and wraps InRideEngagementExpandCard in a rounded white
 * container whose tap reports an "expanded" CTA click to the store's listener. The inner card
 * shows a shimmer placeholder while the data's loading flag is set, and otherwise the real
 * content, forwarding prompt and retry taps to the same listener along with the expanded flag.
 * shimmerEffect sweeps a gradient over any element once its size is known, and backgroundForCard
 * uses the configured colour only when the card is expanded.
 */
package com.lorvinor.composeui.track

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt

import com.lorvinor.composeui.R
import com.lorvinor.composeui.common.ImageComposeView as CommonImageView
import com.lorvinor.composeui.models.track.InRideEngagementData
import com.lorvinor.composeui.models.track.InRideEngagementStore
import com.lorvinor.composeui.utility.clickableWithoutRipple
import com.lorvinor.composeui.utility.headerTextStyle
import com.lorvinor.composeui.utility.promptTextStyle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Outer entry point: reads the latest store state, clips everything to 6dp rounded corners on
 * white, and turns a tap anywhere on the card into a CTA click.
 */
@Composable
fun InRideEngagementCard(
    inRideEngagementModelData: InRideEngagementStore,
    expanded: Boolean = false
) {
    // collectAsState makes this composable recompose on every new emission; data may be null, and
    // then the card still renders with no icon, header or prompts, and a tap passes a null cta.
    val data = inRideEngagementModelData.state.collectAsState().value
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(6.dp))
            .background(Color.White)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clickableWithoutRipple {
                    // The literal "expanded" tells the listener where the click came from; the
                    // current expanded flag is passed through unchanged so the listener can decide
                    // what to toggle.
                    inRideEngagementModelData.listener.onCtaClick("expanded", data?.cta, expanded)
                },
            contentAlignment = Alignment.Center
        ) {
            // The same store is handed down so that nested prompt and retry taps reach the same
            // listener as the card tap.
            InRideEngagementExpandCard(expanded, inRideEngagementModelData, data)
        }
    }
}

@Composable
fun InRideEngagementExpandCard(
    expanded: Boolean,
    inRideEngagementModelData: InRideEngagementStore,
    data: InRideEngagementData?
) {
    // Holds the text of the most recently tapped prompt; it is remembered, so it survives
    // recomposition and resets only when this composable leaves the composition.
    val position = remember {
        mutableStateOf<String?>(null)
    }
    // The shimmer appears only when data is non-null and flagged as loading; a null data value
    // falls through to the normal layout with empty content.
    if (data != null && data.isShimmerLoading) {
        InRideEngagementExpandCardShimmer()
    } else {
        // The colour is white unless the card is expanded and a feed background colour is
        // configured.
        Box(
            modifier = Modifier
                .background(backgroundForCard(expanded, data?.configStyles?.feedBgColor))
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(vertical = 16.dp),
                verticalArrangement = Arrangement.Top
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The header image is the source of the 29dp icon. The icon is only present
                    // when the image URL is non-null.
                    data?.imgUrl?.let {
                        // The icon is drawn at a fixed 29dp with the header placeholder drawable
                        // supplied for the image view.
                        CommonImageView(
                            LocalContext.current,
                            it,
                            null,
                            Modifier.size(29.dp),
                            R.drawable.header_placeholder,
                            null
                        )
                    }

                    // The fixed 60dp height and weight(1f) let the header take whatever width the
                    // icon and retry icon leave, wrapping to at most three lines.
                    data?.header?.let {
                        Text(
                            text = it,
                            modifier =
                            Modifier
                                .height(60.dp)
                                .weight(1f)
                                .padding(start = 12.dp),
                            maxLines = 3,
                            style = headerTextStyle(null, colorResource(R.color.app_font_color))
                        )
                    }

                    // Data is smart-cast to non-null inside this block, because a true comparison
                    // is impossible when data is null.
                    if (data?.isRetryVisible == true) {
                        Spacer(modifier = Modifier.width(8.dp))
                        // The tap flips this remembered flag each time; it belongs to this retry
                        // icon and persists across recompositions.
                        val isRetryTapped = remember { mutableStateOf(false) }
                        val context = LocalContext.current
                        val placeholder = R.drawable.icon_placeholder
                        CommonImageView(
                            context,
                            data.configStyles?.retryImgUrl,
                            null,
                            Modifier
                                .size(32.dp)
                                .clickableWithoutRipple {
                                    isRetryTapped.value = !isRetryTapped.value
                                    // Tapping the retry icon reports a dismiss, not a retry,
                                    // carrying the expanded flag.
                                    inRideEngagementModelData.listener.onDismiss(expanded)
                                },
                            placeholder,
                            placeholder
                        )
                    }
                }

                // Separates the header row from the prompt chips.
                Spacer(modifier = Modifier.height(26.dp))
                Row(
                    modifier =
                    Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    LazyRow(
                        modifier = Modifier.fillMaxHeight(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Zero-width spacer items sit at both ends of the row, mirroring the
                        // shimmer layout.
                        item {
                            Spacer(modifier = Modifier.padding(
                                horizontal = 0.dp
                            ))
                        }
                        // Null prompts become an empty list, so the row then holds only the two
                        // spacers.
                        items(
                            items = data?.prompts ?: emptyList()
                        ) { item ->

                            val interactionSource = remember { MutableInteractionSource() }
                            // isPressed is true only while a finger is down, which drives the
                            // inverted chip look during the hold.
                            val isPressed by interactionSource.collectIsPressedAsState()

                            val bgColor = colorResource(R.color.app_white_bg_tick_color)
                            val fontColor = colorResource(R.color.app_font_color)
                            val pressedBgColor = colorResource(R.color.app_font_color)

                            // Per-chip colour state: the click handler switches it to the pressed
                            // colour and restores it after 100 ms, so the highlight outlives a
                            // quick tap that releases before a frame shows isPressed.
                            val bgBackground = remember {
                                mutableStateOf(
                                    bgColor
                                )
                            }

                            val fontBackground = remember {
                                mutableStateOf(
                                    fontColor
                                )
                            }

                            // While pressed the chip uses the font colour as its background and
                            // drops its 1dp grey border; otherwise it uses the remembered colour,
                            // which the click handler changes briefly.
                            Box(modifier = Modifier
                                .padding(start = 10.dp)
                                .clip(RoundedCornerShape(99.dp))
                                .background(if (isPressed) fontColor else bgBackground.value)
                                .border(
                                    width = if (isPressed) 0.dp else 1.dp,
                                    color = if (isPressed) Color.Transparent else colorResource(R.color.app_grey_shimmer_color),
                                    shape = RoundedCornerShape(99.dp)
                                )
                                .clickableWithoutRipple {
                                    // Pressed styling is set explicitly here because by the time a
                                    // click fires the press has ended and isPressed is already
                                    // false again.
                                    fontBackground.value = Color.White
                                    bgBackground.value = pressedBgColor
                                    position.value = item.text

                                    // The listener receives the tapped prompt item itself together
                                    // with the card's expanded flag.
                                    inRideEngagementModelData.listener.onPromptClick(item, expanded)
                                    // Restores the colours captured at composition time after the
                                    // delay; for example a tap sets white text on the dark
                                    // background, and 100 ms later both revert to the defaults.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        delay(100) // restore the default chip colours after a short press feedback
                                        bgBackground.value = bgColor
                                        fontBackground.value = fontColor
                                    }
                                }
                                .padding(start = 16.dp, top = 6.dp, end = 12.dp, bottom = 6.dp)
                            ) {

                                Row(verticalAlignment = Alignment.CenterVertically) {

                                    // A null prompt text renders as an empty string, so the chip
                                    // still appears with only its icon and padding.
                                    Text(
                                        text = item.text ?: "",
                                        maxLines = 1,
                                        style = promptTextStyle(
                                            null,
                                            if (isPressed) Color.White else fontBackground.value
                                        )
                                    )

                                    Spacer(modifier = Modifier.width(2.dp))

                                    // The redirection arrow is shown only when config styles
                                    // exist; while pressed it switches to the selected-state image
                                    // URL.
                                    val styles = data?.configStyles
                                    if (styles != null) {
                                        val context = LocalContext.current
                                        val redirectionImage = if (isPressed) styles.redirectionSelectedImageUrl
                                        else styles.redirectionImageUrl
                                        val placeholder = R.drawable.icon_placeholder
                                        CommonImageView(
                                            context,
                                            redirectionImage,
                                            null,
                                            Modifier.size(20.dp),
                                            placeholder,
                                            placeholder
                                        )
                                    }
                                }
                            }
                        }
                        item {
                            Spacer(modifier = Modifier.padding(
                                horizontal = 0.dp
                            ))
                        }
                    }

                }

            }


        }
    }
}




/**
 * Loading placeholder laid out like the real card: a 29dp circle, a 60dp header bar, and three
 * 70dp pill chips, each running the shimmer sweep.
 */
@Composable
fun InRideEngagementExpandCardShimmer() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(vertical = 16.dp)
            .background(Color.White),
        verticalArrangement = Arrangement.Top
    ) {
        // header shimmer
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        ) {
            Box(
                Modifier
                    .width(29.dp)
                    .height(29.dp)
                    .clip(CircleShape)
                    .shimmerEffect()
            )

            Spacer(Modifier.width(8.dp))

            // fillMaxWidth here takes the rest of the row after the circle and the 8dp spacer.
            Box(
                Modifier
                    .height(60.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(6.dp))
                    .shimmerEffect()
            )
        }

        Spacer(Modifier.height(27.dp))

        LazyRow(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            item {
                Spacer(modifier = Modifier.padding(
                    horizontal = 0.dp
                ))
            }
            // The number of placeholder chips is fixed at three, whatever prompt count eventually
            // arrives.
            items(3) {
                Box(
                    Modifier
                        .padding(horizontal = 12.dp)
                        .fillMaxHeight()
                        .width(70.dp)
                        .clip(RoundedCornerShape(28.dp))
                        .background(colorResource(R.color.app_grey_shimmer_color))
                        .shimmerEffect()
                )
            }
            item {
                Spacer(modifier = Modifier.padding(
                    horizontal = 0.dp
                ))
            }
        }
    }
}

/**
 * Built with composed so that each element using the modifier gets its own remembered size and its
 * own infinite transition.
 */
fun Modifier.shimmerEffect(): Modifier = composed {
    // measured size of the shimmering element, the gradient sweeps across its width
    var size by remember {
        // The size stays Zero until the first layout pass; until then the animation runs from 0 to
        // 0 and the drawing below is skipped.
        mutableStateOf(IntSize.Zero)
    }
    // Offset sweeps from -width to +width in 1000 ms and then restarts. For example, with a width
    // of 300 px the band spans offset to offset+300, so it starts fully left of the element and
    // ends fully past its right edge.
    val offset by rememberInfiniteTransition().animateFloat(
        initialValue = -size.width.toFloat(),
        targetValue = size.width.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1000,
                easing = FastOutSlowInEasing
            )
        ), label = ""
    )

    // The gradient runs grey to light to grey, putting the highlight in the middle of the moving
    // band.
    val colors = listOf(
        colorResource(R.color.app_grey_shimmer_color),
        colorResource(R.color.app_white_bg_tick_color),
        colorResource(R.color.app_grey_shimmer_color)
    )

    // The content is drawn first so that the gradient is laid on top of it rather than replacing
    // it.
    drawWithContent {
        drawContent()
        // Skips the overlay before measurement, when a zero width would collapse the gradient's
        // start and end to the same point.
        if (size != IntSize.Zero) {
            // The rectangle covers the whole draw area, and SrcAtop composites the gradient over
            // pixels already present at the destination.
            drawRect(
                brush = Brush.linearGradient(
                    colors = colors,
                    start = Offset(offset, 0f),
                    end = Offset(offset + size.width, 0f)
                ),
                size = this.size,
                blendMode = BlendMode.SrcAtop
            )
        }
    }.onGloballyPositioned {
        // Storing the measured size triggers recomposition, which updates the animation's bounds
        // to the element's real width.
        size = it.size
    }
}

/**
 * Returns white when the card is collapsed or no colour is configured. Otherwise it parses the
 * string with toColorInt, which throws IllegalArgumentException for text it cannot parse; for
 * example "#FF0000" yields red.
 */
private fun backgroundForCard(isBgEnabled: Boolean, bgColor: String?): Color {
    return if (isBgEnabled) {
        if (bgColor != null)
            Color(bgColor.toColorInt()) else Color.White
    } else {
        Color.White
    }
}

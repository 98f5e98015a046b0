/*
 * Renders one coin-burn row from the state in CoinBurnModel.coinBurnFlow, as either an animated
 * Lottie variant or a static image variant. BurnCoinComposeView chooses the variant, and each
 * variant then collects the same flow again on its own, so each one re-checks for a null value.
 * Both variants show an optional title and a CustomSwitchComposeView, and both pass switch taps to
 * coinBurnModel.onSwitch. The Lottie variant keeps its own remembered checked flag. While that
 * flag is unchecked, it hides the switch and shows a toggle animation in its place.
 */
package com.lorvinor.composeui.category.coin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.lorvinor.composeui.AppIcons
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.category.LoadImageWithFallback
import com.lorvinor.composeui.models.CoinBurnModel
import com.lorvinor.composeui.models.FallbackResourceDetails
import com.lorvinor.composeui.utility.h4
import com.lorvinor.composeui.utility.throttleClick

@Composable
fun BurnCoinComposeView(
    coinBurnModel: CoinBurnModel
) {
    // collectAsState re-reads the flow on every emission, and a null value renders nothing at all.
    val state = coinBurnModel.coinBurnFlow.collectAsState()
    state.value?.let {
        // The animated variant needs both URLs, so if either one is missing, the row falls back to
        // the image variant.
        if (it.coinLottieUrl != null && it.toggleLottieUrl != null) {
            BurnCoinLottieView(coinBurnModel)
        } else {
            BurnCoinImageView(coinBurnModel)
        }
    }
}

@Composable
fun BurnCoinImageView(
    coinBurnModel: CoinBurnModel
) {
    // This collects the flow again rather than taking a value from the caller, so a null emission
    // here draws nothing even after the caller's check passed.
    val state = coinBurnModel.coinBurnFlow.collectAsState()
    state.value?.let {
        Row(
            modifier = Modifier
                .height(37.dp)
                .padding(start = 12.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The fallback icon is sized 20 by 20 to match the 20dp image slot beside it.
            LoadImageWithFallback(
                imageUrl = it.imgUrl,
                fallback = FallbackResourceDetails(
                    fallbackRes = AppIcons.ic_default_icon,
                    width = 20f,
                    height = 20f
                ),
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.CenterVertically),
            )
            // When text is null, no weighted Text exists, so the switch sits right after the image
            // instead of being pushed to the end of the row.
            it.text?.let { title ->
                Text(
                    text = title, modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 4.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = h4(
                        null,
                        color = colorResource(id = ComposeUiColors.bodyTextDark)
                    )
                )
            }
            // The checked look comes straight from the flow, so a tap changes nothing on screen
            // until onSwitch leads to a new emission with a different isChecked.
            CustomSwitchComposeView(isChecked = it.isChecked,
                modifier = Modifier.scale(1f),
                onCheckedChange = { checked ->
                    coinBurnModel.onSwitch(checked)
                })
        }
    }
}

@Composable
fun BurnCoinLottieView(
    coinBurnModel: CoinBurnModel
) {
    val state = coinBurnModel.coinBurnFlow.collectAsState()
    state.value?.let { bookProductModel ->
        if (bookProductModel.coinLottieUrl != null && bookProductModel.toggleLottieUrl != null) {
            // Both compositions load from their URLs, and their value stays null until loading
            // finishes, so nothing is drawn before then.
            val switchLottie = rememberLottieComposition(
                spec = LottieCompositionSpec.Url(bookProductModel.toggleLottieUrl)
            )

            val coinLottie = rememberLottieComposition(
                spec = LottieCompositionSpec.Url(bookProductModel.coinLottieUrl)
            )

            // remember has no key, so this flag takes isChecked from the first emission only.
            // Later isChecked changes in the flow do not reset it. From then on, only taps on the
            // switch change it.
            var isChecked by remember { mutableStateOf(bookProductModel.isChecked) }

            // The coin animation loops for as long as this composable stays in composition.
            val coinProgress by animateLottieCompositionAsState(
                composition = coinLottie.value,
                iterations = LottieConstants.IterateForever
            )

            // The toggle animation plays counter times and then stops. With counter 2, for
            // example, it runs twice and holds its final frame.
            val progress by animateLottieCompositionAsState(
                composition = switchLottie.value,
                iterations = bookProductModel.counter
            )

            // The row uses the same 37dp height and the same padding as the image variant, so
            // switching variants does not change the row's size.
            Row(
                modifier = Modifier
                    .height(37.dp)
                    .padding(start = 12.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The title and the coin animation are stacked in this Box. The coin animation is
                // the later child, so it is drawn over the text.
                Box(modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 4.dp)) {
                    bookProductModel.text?.let { title ->
                        Text(
                            text = title, modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 22.dp, top = 8.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = h4(
                                null,
                                color = colorResource(id = ComposeUiColors.bodyTextDark)
                            )
                        )
                    }
                    // The negative x offset moves where the coin animation is drawn without
                    // changing its layout size, so part of it can extend past the slot's start
                    // edge.
                    Box(
                        modifier = Modifier
                            .height(40.dp)
                            .padding(bottom = 2.dp),
                    ) {
                        LottieAnimation(
                            composition = coinLottie.value,
                            progress = coinProgress,
                            modifier = Modifier
                                .width(280.dp)
                                .offset(x = (-18).dp),
                        )
                    }
                }

                // The switch and the toggle animation share this Box and overlap, and the Box
                // wraps to fit whichever is larger.
                Box(
                    modifier = Modifier
                        .wrapContentWidth()
                        .wrapContentHeight()
                        .align(Alignment.CenterVertically)
                        .padding(bottom = 4.dp),
                ) {
                    // The switch is scaled away while unchecked; the toggle animation is shown instead
                    CustomSwitchComposeView(isChecked = isChecked,
                        modifier = Modifier.scale(if (isChecked) 1f else 0f),
                        onCheckedChange = {
                            isChecked = !isChecked
                            coinBurnModel.onSwitch(it)
                        })

                    // The local flag is flipped on the same tap that sends the switch's inverted
                    // value to onSwitch, so the flag and the reported value agree. After the row
                    // is checked, this animation leaves the composition.
                    if (!isChecked) {
                        LottieAnimation(
                            composition = switchLottie.value,
                            progress = progress,
                            modifier = Modifier
                                .width(40.dp)
                                .height(23.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * The switch holds no state of its own. It draws whatever isChecked it is given and reports the
 * opposite value on a tap, so the caller must update isChecked for the switch to visibly change.
 */
@Composable
fun CustomSwitchComposeView(
    isChecked: Boolean,
    modifier: Modifier,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The thumb sits at the end when checked and at the start when unchecked. Its 14dp size plus
    // 3dp padding on each side fills the 20dp height. On the 34dp width, that leaves 14dp between
    // the two positions.
    Box(
        modifier = modifier
            .width(34.dp)
            .height(20.dp)
            .background(
                color = if (isChecked) colorResource(id = ComposeUiColors.switchBackgroundChecked)
                else colorResource(id = ComposeUiColors.switchBackgroundUnChecked),
                shape = RoundedCornerShape(10.dp)
            )
            .throttleClick(backgroundClickEvent = {
                onCheckedChange(!isChecked)
            }),
        contentAlignment = if (isChecked) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        // The thumb color is the same in both states. Only the track color and the thumb's
        // alignment tell checked from unchecked.
        Box(
            modifier = Modifier
                .padding(3.dp) // Padding inside the outer Box
                .size(14.dp)
                .background(
                    color = colorResource(id = ComposeUiColors.switchThumbColor),
                    shape = CircleShape
                )
        )
    }
}

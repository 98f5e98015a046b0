/*
 * Two rounded card rows for the coin feed card. AnimatedCoinKey shows an optional small icon, a
 * key cut with an ellipsis, and a value that cross-fades when it changes. CoinSliderItem shows a
 * large icon and dark text, and its tap can be turned off. Both clip to 10 dp corners before
 * painting the background, so the colour and the tap ripple follow the rounded shape.
 */
package com.lorvinor.composeui.discovery.feedcards.coin

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lorvinor.composeui.CardBackground
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.utility.captionStyle
import com.lorvinor.composeui.utility.coloredTextStyle
import com.lorvinor.composeui.utility.labelLargeStyle

/**
 * One header key of the coin card: icon, key and value. A change of value cross-fades; vColor
 * colours the value, and a malformed colour gives the primary text colour.
 */
@Composable
fun AnimatedCoinKey(
    key: String?,
    value: String?,
    vColor: String?,
    iconUrl: String?,
    modifier: Modifier = Modifier,
    clickListener: () -> Unit = {}
) {
    // Padding comes after clickable, so the whole padded card takes the tap, not just its content.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(CardBackground.COIN_SLIDER.color)
            .clickable { clickListener() }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null or empty URL drops both the icon and its spacer, so the key starts at the card's
        // padded edge.
        if (!iconUrl.isNullOrEmpty()) {
            AsyncImage(
                model = iconUrl,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                contentScale = ContentScale.Fit,
            )
            Spacer(Modifier.width(4.dp))
        }
        // A null key shows as empty text. weight(1f) gives the key only the width left after the
        // icon and the value are measured, so a long key is ellipsised instead of pushing the
        // value out.
        Text(
            text = key ?: "",
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = captionStyle(null, colorResource(ComposeUiColors.secondaryTextGrey)),
        )
        Spacer(Modifier.width(4.dp))
        // Crossfade is keyed on the shown string, so null and empty count as the same state and
        // switching between them does not animate. Any other change fades the old text out while
        // the new one fades in.
        Crossfade(targetState = value ?: "", label = "coin_value") { shown ->
            Text(
                text = shown,
                maxLines = 1,
                style = labelLargeStyle(vColor, colorResource(ComposeUiColors.textPrimary)),
            )
        }
    }
}

/**
 * One page of the coin slider. Only a clickable item reacts to taps.
 */
@Composable
fun CoinSliderItem(
    text: String,
    iconUrl: String?,
    clickable: Boolean,
    background: CardBackground,
    clickListener: () -> Unit
) {
    // With clickable false the modifier stays in place, but taps are ignored and no ripple shows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(background.color)
            .clickable(enabled = clickable) { clickListener() }
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Unlike AnimatedCoinKey, the icon always takes 48 dp, even for a null URL, so the text on
        // every page starts at the same offset.
        AsyncImage(
            model = iconUrl,
            contentDescription = null,
            modifier = Modifier
                .size(48.dp),
            contentScale = ContentScale.Fit,
        )
        // The text colour is fixed whatever background is passed in.
        Text(
            text = text,
            style = coloredTextStyle(color = Color(0xFF383838)),
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp, end = 4.dp)
        )
    }
}

/*
 * Renders one clickable, full-width coin option. A remotely loaded image comes first, with the
 * local iconRes drawable as fallback. Grey content text fills the middle, and a check mark appears
 * when checked is true. The whole row is the click target. The caller owns the checked state, so
 * the tick only changes if the caller recomposes with a new value after onClick.
 */
package com.lorvinor.composeui.discovery.feedcards.coin

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.utility.coloredTextStyle

/**
 * iconRes must be a valid drawable id, because painterResource resolves it on every composition
 * for both the placeholder and the error image.
 */
@Composable
fun CoinContent(
    content: String,
    iconUrl: String?,
    checked: Boolean,
    iconRes: Int,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same drawable serves as placeholder and error painter, so the 48x68dp slot shows
        // iconRes while loading or after a failed load. Fit keeps the aspect ratio within that
        // box.
        Image(
            painter = rememberAsyncImagePainter(
                model = iconUrl,
                placeholder = painterResource(iconRes),
                error = painterResource(iconRes),
                filterQuality = FilterQuality.Low
            ),
            contentDescription = "Coin Content",
            modifier = Modifier
                .height(48.dp)
                .width(68.dp),
            contentScale = ContentScale.Fit,
        )

        // weight(1f) gives the text all space between the image and the optional check. The 4dp
        // horizontal padding sits inside that weighted slot.
        Text(
            text = content,
            style = coloredTextStyle(
                color = colorResource(ComposeUiColors.secondaryTextGrey)
            ),
            modifier = Modifier
                .weight(1f)
                .padding(start = 4.dp, end = 4.dp)
        )

        // When unchecked, no space is reserved for the icon, so the text slot widens by 24dp.
        if (checked) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
        }
    }
}

/*
 * Draws a full-width, clickable balance row: an optional remote icon, then a bold title, then a
 * subtitle. The icon is shown only for a non-empty iconUrl. The title stretches to push the
 * subtitle to the right edge. The subtitle's style comes from the font string passed to
 * fontTextStyle, with the theme's primary text colour. A null title or subtitle renders as empty
 * text rather than being left out.
 */
package com.lorvinor.composeui.discovery.feedcards.coin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.utility.fontTextStyle

/**
 * The title defaults to an empty string and the subtitle to null, but both are mapped to empty
 * text below, so either default shows nothing. The border is drawn with the same shape as the
 * Card, so the outline follows the rounded corners.
 */
@Composable
fun BalanceCard(
    title: String? = "",
    subtitle:String? = null,
    font:String? = null,
    iconUrl: String? = null,
    modifier: Modifier = Modifier,
    color: Color = Color(0xFFF3F4F5),
    shape: Shape = RoundedCornerShape(10.dp),
    border: BorderStroke = BorderStroke(1.dp, Color(0x12000000)),
    onClick: () -> Unit = {}
) {
    // The caller's modifier comes first in the chain. A width the caller sets there therefore
    // still bounds the card before fillMaxWidth is applied.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .border(border, shape),
        shape = shape,
    ) {
        // The background sits on the inner Row, not on the Card. Because padding comes after it,
        // the colour also fills the 10dp inset around the content.
        Row(
            modifier = Modifier
                .background(color)
                .padding(10.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon
            if (!iconUrl.isNullOrEmpty()) {
                // ContentScale.Fit keeps the image's aspect ratio inside the fixed 20dp square.
                AsyncImage(
                    model = iconUrl,
                    contentDescription = "Balance Icon",
                    modifier = Modifier.size(20.dp),
                    contentScale = ContentScale.Fit,
                )
                // The 2dp gap is added only with the icon, so no stray space appears when iconUrl
                // is null or empty.
                Spacer(Modifier.width(2.dp))
            }

            // With weight(1f), the title gets whatever width is left once the icon, spacers and
            // subtitle are measured. This keeps the subtitle at the right end.
            Text(
                text = title ?: "",
                modifier = Modifier.weight(1f),
                style = TextStyle(
                    color = Color(0xFF383838),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                ),
            )

            // This 4dp gap is always present, even when the subtitle text is empty.
            Spacer(Modifier.width(4.dp))

            // Subtitle
            Text(
                text = subtitle?:"",
                style = fontTextStyle(
                    font,
                    colorResource(ComposeUiColors.textPrimary)
                ),
            )
        }
    }
}

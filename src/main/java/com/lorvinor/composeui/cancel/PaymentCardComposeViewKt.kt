/*
 * Renders a payment summary card: a white rounded card inside a padded box with a faint custom
 * shadow, holding a row with up to two lines of text on the left and a 32dp logo on the right.
 * Each text line appears only when its field is non-null. The logo is picked in priority order: a
 * supplied bitmap, then a non-zero icon resource id, then the default icon resource.
 */
package com.lorvinor.composeui.cancel

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinor.composeui.AppIcons
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.models.cancel.TripDetailsComposeData.PaymentDetailsComposeData
import com.lorvinor.composeui.utility.customShadow
import com.lorvinor.composeui.utility.headlineStyle

@Composable
fun PaymentCardComposeView(paymentDetails: PaymentDetailsComposeData) {

    // The outer Box carries the padding and the shadow, whose 6dp corner radius matches the card
    // shape so the shadow follows the card's rounded edges.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 8.dp)
            .customShadow(
                color = Color.Black.copy(alpha = 0.06f),
                cornerRadius = 6.dp,
                blurRadius = 3.dp,
                offsetY = (-1).dp,
            )
    ) {
        ElevatedCard(
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            colors = CardDefaults.elevatedCardColors(containerColor = Color.White),
            elevation = CardDefaults.elevatedCardElevation(defaultElevation = 2.dp),
            ) {
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text column all the width left after the fixed 32dp logo, so
                // long text wraps instead of pushing the logo off the row.
                Column(modifier = Modifier.weight(1f)) {
                    // The headline and the 4dp gap below it are skipped together when text is
                    // null, so no empty space is left above the secondary line.
                    paymentDetails.text?.let {
                        Text(
                            text = it,
                            style = headlineStyle(null, Color.Black)
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }

                    paymentDetails.subText?.let {
                        Text(
                            text = it,
                            color = colorResource(id = ComposeUiColors.weirdoGanda),
                            style = TextStyle(
                                fontSize = 14.sp,
                                lineHeight = 20.sp,
                            )
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }

                // Starts as the default icon and is replaced below only when a bitmap or a usable
                // icon id is present.
                var painter: Painter = painterResource(id = AppIcons.ic_ola)
                // The bitmap is converted again only when a different bitmap is supplied
                val imgPainter: BitmapPainter? = remember(paymentDetails.imageBitmap) {
                    paymentDetails.imageBitmap?.let { bitmap: Bitmap ->
                        bitmap.asImageBitmap()?.let {
                            BitmapPainter(it)
                        }
                    }
                }
                // A bitmap takes precedence: when both a bitmap and an icon id are given, only the
                // bitmap is shown.
                if (imgPainter == null) {
                    // Zero counts as no icon, since 0 is never a valid Android resource id; for
                    // example iconId = 0 with no bitmap keeps the default icon.
                    if (paymentDetails.iconId != null && paymentDetails.iconId != 0) {
                        painter = painterResource(id = paymentDetails.iconId)
                    }
                } else {
                    painter = imgPainter
                }
                Image(
                    painter = painter,
                    contentDescription = "Payment Logo",
                    modifier = Modifier.size(32.dp)
                )
            }
        }
    }
}

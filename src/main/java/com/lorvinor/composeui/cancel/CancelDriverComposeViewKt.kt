/*
 * Builds the ride cancel sheet. It starts with a header row that shows either a fixed allocation
 * image or a car picture overlapped by a circular driver avatar. Optional HTML text blocks follow,
 * then a vertical stack of action buttons. All content comes from the passed
 * CancelDetailsComposeData. Each button's style is chosen from its action label and the number of
 * items, and its click handler comes from getAction with the three callbacks. HTML strings are
 * rendered by HtmlText through a wrapped TextView rather than Compose text.
 */
package com.lorvinor.composeui.cancel

import android.graphics.Typeface
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import coil.compose.rememberAsyncImagePainter
import com.lorvinor.composeui.models.cancel.CancelDetailsComposeData
import com.lorvinor.composeui.models.FallbackResourceDetails
import com.lorvinor.composeui.category.loadImageWithFallback
import com.lorvinor.composeui.utility.headlineStyle
import com.lorvinor.composeui.ComposeUiColors
import com.lorvinor.composeui.AppIcons

/**
 * A null header, static text, subheader or action list simply leaves its part out, while the 16dp
 * and 32dp section gaps are always drawn.
 */
@Composable
fun CancelDriverComposeView(
    cancelDetailsComposeData: CancelDetailsComposeData,
    isAllocationScreen: Boolean,
    onClose: () -> Unit,
    onCancel: () -> Unit,
    onReallot: () -> Unit
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = 24.dp,
                bottom = 16.dp
            )
    ) {

        // Ride details row
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Header
            val header = cancelDetailsComposeData.header
            // The header takes all remaining width via weight, which pushes the image box to the
            // row's end. Without a header, neither the text nor its 22dp gap is added, and the box
            // sits at the start.
            if (header != null) {
                Text(
                    text = header,
                    style = headlineStyle(
                        null,
                        defaultColor = colorResource(id = ComposeUiColors.primaryText),
                    ),
                    lineHeight = 24.sp,
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(22.dp))
            }

            // Right side: car + avatar

            Box(
                modifier = Modifier.wrapContentSize(),
                contentAlignment = Alignment.TopEnd
            ) {
                // Allocation screens show one 54dp static image. Otherwise the car and the avatar
                // are stacked inside this TopEnd box.
                if (cancelDetailsComposeData.isAllocationScreen) {
                    Image(
                        painter = painterResource(AppIcons.allocationImage),
                        contentDescription = null,
                        modifier = Modifier.size(54.dp),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // With the 30dp start padding, the box grows to 110dp by 44dp. The car spans
                    // 30 to 110dp, and the 44dp avatar, aligned top-end and drawn after it, covers
                    // the car's right 44dp (66 to 110dp).
                    loadImageWithFallback(
                        imageUrl = cancelDetailsComposeData.carCategoryImgUrl,
                        resourceDetails = FallbackResourceDetails(
                            fallbackRes = cancelDetailsComposeData.carCategoryFallback,
                            width = 80f,
                            height = 44f
                        ),
                        modifier = Modifier
                            .padding(start = 30.dp).size(width = 80.dp, height = 44.dp)
                    )

                    // Coil loads the driver picture by URL, and the fallback painter is used when
                    // that URL is null. The avatar is cropped to a 44dp circle with a 2dp white
                    // ring.
                    Image(
                        painter = rememberAsyncImagePainter(
                            model = cancelDetailsComposeData.driverImgUrl,
                            fallback = painterResource(cancelDetailsComposeData.driverFallback)
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(44.dp)
                            .border(2.dp, Color.White, CircleShape)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Static (fixed) text

        val staticText = cancelDetailsComposeData.staticText
        // Static text and subheader each render HTML with 4dp above and below, and either one may
        // be absent independently.
        if (staticText != null) {
            HtmlText(
                html = staticText,
                modifier = Modifier
                    .padding(vertical = 4.dp)
            )
        }

        // Subheader
        val subHeader = cancelDetailsComposeData.subHeader
        if (subHeader != null) {
            HtmlText(
                html = subHeader,
                modifier = Modifier
                    .padding(vertical = 4.dp)
            )
        }


        Spacer(Modifier.height(32.dp))

        val actionItems = cancelDetailsComposeData.actionItems
        // A null or empty list draws no buttons, leaving only the 32dp gap above.
        if (actionItems?.isNotEmpty() == true) {
            // Size counts null entries too, so a three-item list with one null still makes close
            // NEUTRAL even though only two buttons appear.
            val isThreeButtons = actionItems.size == 3
            actionItems.forEach { action ->
                action?.let {

                    // Labels are compared by exact, case-sensitive equality, unlike
                    // CancelAction.fromLabel. For example, [cancel, reallot, close] gives
                    // POSITIVE, NEGATIVE, NEUTRAL, and [cancel, close] gives POSITIVE, NEGATIVE.
                    // Any other label is NEGATIVE.
                    val variant: ButtonVariant = when {
                        action.action == CancelAction.CANCEL.action -> ButtonVariant.POSITIVE
                        action.action == CancelAction.CLOSE.action -> if (isThreeButtons) ButtonVariant.NEUTRAL else ButtonVariant.NEGATIVE
                        action.action == CancelAction.REALLOT.action -> ButtonVariant.NEGATIVE
                        else -> ButtonVariant.NEGATIVE
                    }
                    // The click handler is chosen by getAction from the same label and the three
                    // callbacks.
                    ActionButton(
                        data = action,
                        variant = variant,
                        onClick = getAction(action.action, onClose, onCancel, onReallot)
                    )
                    // Every button, the last one included, is followed by an 8dp gap.
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}

/**
 * Shows an HTML string in a platform TextView, so the spans produced from the markup are rendered.
 */
@Composable
fun HtmlText(
    html: String,
    modifier: Modifier = Modifier
) {
    // The factory builds and styles the TextView once. Update runs after it and again on
    // recompositions with new html, resetting only the text, so size, colour and typeface stay as
    // first set.
    AndroidView(
        factory = { context ->
            TextView(context).apply {
                // Compact mode separates block-level elements with single line breaks rather than
                // blank lines.
                text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
                // The plain textSize setter takes its value in sp.
                textSize = 12f
                setTextColor(ContextCompat.getColor(context, ComposeUiColors.primaryText))
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
        },
        update = { textView ->
            textView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
        },
        modifier = modifier
    )
}

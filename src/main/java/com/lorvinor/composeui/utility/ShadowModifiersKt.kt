/*
 * Adds a shadow drawn behind the content. customShadow chains the given modifier with a drawBehind
 * step that paints one rounded rectangle the component's size. The rectangle is grown by spread on
 * every side, moved by the offsets, filled in the given colour and blurred when a radius is set.
 */
package com.lorvinor.composeui.utility

import android.graphics.BlurMaskFilter

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.customShadow(
    color: Color = Color.Black,
    cornerRadius: Dp = 0.dp,
    blurRadius: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    spread: Dp = 0.dp,
    modifier: Modifier = Modifier,
) = then(
    modifier.drawBehind {
        drawIntoCanvas { canvas ->
            val paint = Paint()
            val frameworkPaint = paint.asFrameworkPaint()
            val spreadPixel = spread.toPx()
            // With spread 4dp and offsetX 2dp at density 1 on a 100px-wide box, left is -2 and
            // right is 106, so the shadow is 108px wide.
            val leftPixel = (0f - spreadPixel) + offsetX.toPx()
            val topPixel = (0f - spreadPixel) + offsetY.toPx()
            val rightPixel = (size.width + spreadPixel) + offsetX.toPx()
            val bottomPixel = (size.height + spreadPixel) + offsetY.toPx()

            // BlurMaskFilter needs a positive radius, so zero skips it and the shape keeps hard
            // edges.
            if (blurRadius != 0.dp) {
                frameworkPaint.maskFilter =
                    (BlurMaskFilter(blurRadius.toPx(), BlurMaskFilter.Blur.NORMAL))
            }
            frameworkPaint.color = color.toArgb()
            canvas.drawRoundRect(
                left = leftPixel,
                top = topPixel,
                right = rightPixel,
                bottom = bottomPixel,
                radiusX = cornerRadius.toPx(),
                radiusY = cornerRadius.toPx(),
                paint = paint,
            )
        }
    },
)

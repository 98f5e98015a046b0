package yoda.rearch.core.rideservice.discovery

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws the spanned text in textColor on a rounded backgroundColor box, padded by paddingPx on
 * the left and right. The box spans the line from top to bottom.
 */
class PlaceholderBackgroundSpan(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val cornerRadiusPx: Float,
    private val paddingPx: Float
) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (text == null) return 0
        return (paint.measureText(text, start, end) + 2 * paddingPx).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (text == null) return
        val width = paint.measureText(text, start, end)
        val originalColor = paint.color
        paint.color = backgroundColor
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + width + 2 * paddingPx, bottom.toFloat()), cornerRadiusPx, cornerRadiusPx, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + paddingPx, y.toFloat(), paint)
        paint.color = originalColor
    }
}

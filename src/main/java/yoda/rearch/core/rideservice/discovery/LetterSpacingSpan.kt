/*
 * Adds a fixed letter spacing, given in pixels, to spanned text. It applies the spacing in both
 * the measure and draw passes so the measured width matches what is drawn.
 */
package yoda.rearch.core.rideservice.discovery

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class LetterSpacingSpan(private val letterSpacingPx: Float) : MetricAffectingSpan() {

    private fun applyLetterSpacing(paint: TextPaint) {
        // Paint letterSpacing is in ems, so divide by the text size. For example, 4px at a 16px
        // text size gives 0.25.
        paint.letterSpacing = letterSpacingPx / paint.textSize
    }

    override fun updateDrawState(textPaint: TextPaint) {
        applyLetterSpacing(textPaint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyLetterSpacing(textPaint)
    }
}

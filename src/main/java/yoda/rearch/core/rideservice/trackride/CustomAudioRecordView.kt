/*
 * addAmplitude stores each value's magnitude, raises the running maximum and drops the oldest
 * entries that no longer fit the current width, then asks for a redraw. onDraw walks the list from
 * newest to oldest, right to left, and scales each chunk against the largest value seen since the
 * last reset. reset empties the list and restores the maximum.
 */
package yoda.rearch.core.rideservice.trackride

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws a voice note as a wave of vertical chunks, one per amplitude added, newest on the right.
 */
class CustomAudioRecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val amplitudes = ArrayList<Int>()
    private val chunkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        strokeCap = Paint.Cap.ROUND
    }
    private val chunkWidth = 3 * resources.displayMetrics.density
    private val chunkSpace = 2 * resources.displayMetrics.density
    /**
     * Starts at 1 so the division in onDraw never divides by zero.
     */
    private var maxAmplitude = 1

    fun setChunkColor(color: Int) {
        chunkPaint.color = color
        invalidate()
    }

    fun applyChunkColor(color: Int) {
        setChunkColor(color)
    }

    fun addAmplitude(amplitude: Int) {
        val value = Math.abs(amplitude)
        if (value > maxAmplitude) {
            maxAmplitude = value
        }
        amplitudes.add(value)
        // With density 2 and width 100 px, a chunk is 6 and a gap 4, so (100 + 4) / 10 = 10.4
        // gives 10. Before layout the width is 0, fits becomes 0, and nothing is trimmed.
        val fits = ((width + chunkSpace) / (chunkWidth + chunkSpace)).toInt()
        while (fits > 0 && amplitudes.size > fits) {
            amplitudes.removeAt(0)
        }
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate()
    }

    fun reset() {
        amplitudes.clear()
        maxAmplitude = 1
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        chunkPaint.strokeWidth = chunkWidth
        val centerY = height / 2f
        var x = width - chunkWidth / 2
        for (i in amplitudes.indices.reversed()) {
            // The floor of half a chunk width makes a zero amplitude still draw a round dot. With
            // height 40, maximum 100 and amplitude 50, half is 50 × 20 / 100 = 10.
            val half = Math.max(chunkWidth / 2, amplitudes[i] * (height / 2f) / maxAmplitude)
            canvas.drawLine(x, centerY - half, x, centerY + half, chunkPaint)
            x -= chunkWidth + chunkSpace
            // Chunks past the left edge are not drawn.
            if (x < 0) {
                break
            }
        }
    }
}

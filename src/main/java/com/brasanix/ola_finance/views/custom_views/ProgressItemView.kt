/*
 * The caller sets the step counts, each setter redraws, and onDraw splits the width into equal
 * segments separated by fixed gaps.
 */
package com.brasanix.ola_finance.views.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * A bar of one segment per step of the journey: the completed steps filled, the others grey.
 */
class ProgressItemView(context: Context?) : View(context) {

    private var totalSteps = 0
    private var completedSteps = 0
    private val completedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = COMPLETED_COLOR }
    private val pendingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = PENDING_COLOR }

    fun setTotalSteps(totalSteps: Int): ProgressItemView {
        // Negative values become 0, and a total of 0 draws nothing.
        this.totalSteps = maxOf(0, totalSteps)
        invalidate()
        return this
    }

    fun setCompletedSteps(completedSteps: Int): ProgressItemView {
        this.completedSteps = maxOf(0, completedSteps)
        invalidate()
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is 4 dp in pixels, truncated (density 2.75 gives 11 px), then resolved against
        // the parent's spec.
        val height = (BAR_HEIGHT_DP * resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Also keeps the division below from dividing by zero.
        if (totalSteps == 0) return
        val gap = GAP_DP * resources.displayMetrics.density
        // The width minus the gaps is shared out: 300 px wide at density 2 with 5 steps gives (300
        // - 4 × 8) / 5 = 53.6 px per segment.
        val segment = (width - gap * (totalSteps - 1)) / totalSteps
        for (i in 0 until totalSteps) {
            val left = i * (segment + gap)
            // Segments whose index is below completedSteps are filled, so a count above the total
            // fills them all.
            canvas.drawRect(left, 0f, left + segment, height.toFloat(), if (i < completedSteps) completedPaint else pendingPaint)
        }
    }

    private companion object {
        const val BAR_HEIGHT_DP = 4
        const val GAP_DP = 4
        val COMPLETED_COLOR = Color.parseColor("#1A8E45")
        val PENDING_COLOR = Color.parseColor("#DDDDDD")
    }
}

/*
 * Draws a rounded-rectangle countdown badge: the outline is traced by a progress stroke, and the
 * centre shows the remaining time. start2 stores the totals and runs two things. A ValueAnimator
 * sweeps progress from the current percentage down to zero and rebuilds progressPath from
 * circlePath through PathMeasure on each frame. A CountDownTimer updates the remaining seconds
 * once per second and calls the TimerListener when it ends. onDraw rebuilds circlePath on every
 * draw, so the progress segment is measured along the outline from the previous draw. Detaching
 * cancels both the timer and the animator, and reattaching starts them again from the seconds
 * still left.
 */
package com.lorvinor.composeui.common

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.res.ResourcesCompat
import com.lorvinor.composeui.FontRes
import java.util.Locale

class CircularTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /* -------------------------------------------------------------
     *  STATE
     * ----------------------------------------------------------- */
    private var totalSeconds      = 0
    private var remainingSeconds  = 0
    private var progress          = 0f          // 0–100
    /**
     * Non-null only while a countdown runs; reset and onDetachedFromWindow set it back to null,
     * and onAttachedToWindow checks for that to decide whether to restart.
     */
    private var timer: CountDownTimer? = null

    private var listener: TimerListener? = null

    /* -------------------------------------------------------------
     *  STYLE
     * ----------------------------------------------------------- */
    private var showTimerText  = false
    /**
     * May contain the placeholder {time}, which onDraw replaces with the remaining seconds.
     */
    private var timerText      : String? = null
    /**
     * Colour strings in a form Color.parseColor accepts, such as #RRGGBB; setTimerStyle replaces
     * null with a default.
     */
    private var timerTextColor : String? = null
    private var progressColor  : String? = null
    private var backgroundColor: String? = null

    /* -------------------------------------------------------------
     *  PAINTS & GEOMETRY
     * ----------------------------------------------------------- */
    private val backgroundPaint: Paint = Paint().apply {
        style       = Paint.Style.STROKE
        // backgroundColor is still null while this initializer runs, so white is used until
        // setTimerStyle is called.
        color       = Color.parseColor(backgroundColor ?: "#FFFFFF")
        strokeWidth = 1.2f * context.resources.displayMetrics.density
    }

    private val progressPaint: Paint = Paint().apply {
        style       = Paint.Style.STROKE
        color       = Color.parseColor(progressColor ?: "#000000")
        strokeWidth = 1.5f * context.resources.displayMetrics.density
        // Round caps give rounded ends to the partial segment drawn along the outline.
        strokeCap   = Paint.Cap.ROUND
    }

    private val textPaint: Paint = Paint().apply {
        color     = Color.parseColor(timerTextColor ?: "#000000")
        textAlign = Paint.Align.CENTER
        // scaledDensity makes the text size follow the user's font scale as well as the screen
        // density.
        textSize  = 12f * context.resources.displayMetrics.scaledDensity
        typeface = ResourcesCompat.getFont(context, FontRes.timer)

    }

    /**
     * onDraw rebuilds circlePath each frame; progressPath holds the part of it that updatePath
     * copies out through pathMeasure.
     */
    private val circlePath   = Path()
    private val pathMeasure  = PathMeasure()
    private val progressPath = Path()

    /* Animator reference */
    private var animator: ValueAnimator? = null

    init {
        initAnimator()
    }
    /**
     * The JVM name keeps this private method apart from View's static resolveSize, which has the
     * same parameter types.
     */
    @JvmName("resolveMeasuredSize")
    private fun resolveSize(minimumSize: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.EXACTLY   -> size
            // For example, a minimum of 50 under AT_MOST 200 gives 50, EXACTLY 300 gives 300, and
            // UNSPECIFIED gives 50.
            MeasureSpec.AT_MOST   -> minimumSize.coerceAtMost(size)
            else                  -> minimumSize
        }
    }

    /* -------------------------------------------------------------
     *  CREATE ANIMATOR ONCE
     * ----------------------------------------------------------- */
    private fun initAnimator() {
        // Created once with no values; start2 sets the range and duration each time before
        // starting it.
        animator = ValueAnimator().apply {
            interpolator = LinearInterpolator()
            addUpdateListener { updateProgress(it) }
        }
    }

    private fun updateProgress(animation: ValueAnimator) {
        // The cast holds because start2 only ever sets float values.
        progress = animation.animatedValue as Float
        updatePath()
        invalidate()
    }

    // Rebuilds the progress segment along the background outline, wrapping past the path's end
    private fun updatePath() {
        // Before the first onDraw, circlePath is empty, so its length is 0 and the segment stays
        // empty.
        pathMeasure.setPath(circlePath, false)
        val totalLength = pathMeasure.length
        val progressLength = totalLength * (progress / 100f)
        progressPath.reset()

        // With a length of 400 and progress 80, start is 100 and end is 420, which is past 400.
        // The else branch then copies 100 to 400 and then 0 to 20.
        val start = totalLength * 0.25f
        val end   = start + progressLength

        if (end <= totalLength) {
            // Passing true for startWithMoveTo makes each copied piece begin its own contour.
            pathMeasure.getSegment(start, end, progressPath, true)
        } else {
            pathMeasure.getSegment(start, totalLength, progressPath, true)
            pathMeasure.getSegment(0f, end - totalLength, progressPath, true)
        }
    }

    /* -------------------------------------------------------------
     *  PUBLIC API
     * ----------------------------------------------------------- */
    fun setTimerStyle(
        showTimerText:  Boolean,
        timerText:      String?,
        timerTextColor: String?,
        progressColor:  String?,
        backgroundColor:String?
    ) {
        this.showTimerText  = showTimerText
        this.timerText      = timerText
        this.timerTextColor = timerTextColor  ?: "#000000"
        this.progressColor  = progressColor   ?: "#000000"
        this.backgroundColor= backgroundColor ?: "#FFFFFF"

        // The non-null assertions hold because the fields were just assigned non-null values.
        backgroundPaint.color = Color.parseColor(this.backgroundColor!!)
        progressPaint.color   = Color.parseColor(this.progressColor!!)
        textPaint.color       = Color.parseColor(this.timerTextColor!!)
        invalidate()
    }

    fun start2(totalSeconds: Int, remainingSeconds: Int) {
        this.totalSeconds     = totalSeconds
        this.remainingSeconds = remainingSeconds
        /* ---------------- INITIAL GEOMETRY ---------------- */
        progress = remainingSeconds * 100f / totalSeconds
        /* ---------------- SET‑UP ANIMATOR ---------------- */
        animator?.cancel()                       // <- guarantees a clean restart
        // With 30 of 60 seconds left, progress is 50, and the animator runs from 50 to 0 over (30
        // - 1) * 1000 = 29000 ms. A remaining time of 0 or 1 gives a duration of 0.
        animator?.setFloatValues(progress, 0f)
        animator?.duration = (remainingSeconds - 1).coerceAtLeast(0) * 1000L
        animator?.start()
        /* ---------------- SET‑UP TIMER ------------------ */
        timer?.cancel()
        if (remainingSeconds > 0) {
            // Ticks once per second for the whole remaining time.
            timer = object : CountDownTimer(remainingSeconds * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, so 29600 ms left shows as 29.
                    this@CircularTimerView.remainingSeconds = (millisUntilFinished / 1000).toInt()
                    // This changes progress but not progressPath. Only the animator's updates
                    // rebuild the path, so the border follows the animator while the text follows
                    // the ticks.
                    progress = this@CircularTimerView.remainingSeconds * 100f / this@CircularTimerView.totalSeconds
                    invalidate()
                }
                override fun onFinish() {
                    this@CircularTimerView.remainingSeconds = 0
                    progress = 0f
                    invalidate()
                    // Called only after the full countdown has run without being cancelled.
                    listener?.onTimerFinished()
                }
            }.start()
        } else {
            /* ----- timer had *already* expired ----- */
            reset()                 // also cancels the idle animator
            // The listener still hears about the finish even when no countdown was started.
            listener?.onTimerFinished()
        }
    }
    /**
     * Stops both the countdown and the animator, and clears the progress and the remaining time.
     * The progress path is cleared as well.
     */
    fun reset() {
        timer?.cancel()
        timer = null
        animator?.cancel()
        remainingSeconds = 0
        progress = 0f
        progressPath.reset()
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A countdown stopped by a detach goes on from the time it had left.
        if (timer == null && remainingSeconds > 0) {
            start2(totalSeconds, remainingSeconds)
        }
    }

    override fun onDetachedFromWindow() {
        // Clearing the reference while keeping remainingSeconds and totalSeconds lets
        // onAttachedToWindow resume at the same fraction.
        timer?.cancel()
        timer = null
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    /* -------------------------------------------------------------
     *  DRAW
     * ----------------------------------------------------------- */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val paddingLeft   = paddingLeft.toFloat()
        val paddingTop    = paddingTop.toFloat()
        val paddingRight  = paddingRight.toFloat()
        val paddingBottom = paddingBottom.toFloat()

        // The drawable area inside the padding; the outline and text are placed within it.
        val usefulWidth  = width  - paddingLeft - paddingRight
        val usefulHeight = height - paddingTop  - paddingBottom

        // A corner radius of 15 dp, converted to pixels.
        val cornerRadiusPx = 15 * context.resources.displayMetrics.density

        // Build timer string and bubble width
        val mins = remainingSeconds / 60
        val secs = remainingSeconds % 60
        // For example, with 125 seconds left, "Ends in {time}s" gives "Ends in 125s"; without a
        // template the fixed sentence is used.
        val text = if (showTimerText) {
            timerText?.replace("{time}", remainingSeconds.toString())
                ?: "Expire in $remainingSeconds sec"
        } else {
            // For 125 seconds this gives "02:05".
            String.format(Locale.getDefault(), "%02d:%02d", mins, secs)
        }

        val textWidth  = textPaint.measureText(text)

        // The width is the text plus 16 dp of margin on each side, but never narrower than the
        // padded width.
        val pillWidth  = (textWidth + 16 * context.resources.displayMetrics.density * 2f).coerceAtLeast(usefulWidth)

        /* ---------- Draw background pill ---------- */
        circlePath.reset()
        circlePath.addRoundRect(
            paddingLeft,
            paddingTop,
            paddingLeft + pillWidth,
            paddingTop + usefulHeight,
            cornerRadiusPx,
            cornerRadiusPx,
            Path.Direction.CW
        )
        // The background is drawn first, so the progress stroke lies on top of it.
        canvas.drawPath(circlePath, backgroundPaint)

        /* ---------- Draw progress border ---------- */
        canvas.drawPath(progressPath, progressPaint)

        /* ---------- Draw centred text ---------- */
        val cx = paddingLeft + pillWidth / 2f
        val cy = paddingTop + usefulHeight / 2f
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred on cy.
        canvas.drawText(
            text,
            cx,
            cy - (textPaint.descent() + textPaint.ascent()) / 2f,
            textPaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // These come from the view's minimum size or its background, so without them an
        // unconstrained measure gives the view no size.
        val desiredWidth  = suggestedMinimumWidth
        val desiredHeight = suggestedMinimumHeight
        val w = resolveSize(desiredWidth,  widthMeasureSpec)
        val h = resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    fun setTimerListener(listener: TimerListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.listener = listener
    }

}

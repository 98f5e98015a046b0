/*
 * Text button that can swap its label for three pulsing dots while work is in progress.
 * Constructors read colours (and, with attributes only, the initial progress flag), then
 * initialize builds the paints and one AnimatorSet of three staggered animators. Each animator
 * tick writes a dot's radius fraction and invalidates, so onDraw repaints. startProgress and
 * stopProgress toggle showProgress, the animation and the enabled state together; window attach,
 * detach and visibility changes call them.
 */
package com.lorvinor.fileupload.ui.widgets

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.animation.PathInterpolatorCompat
import com.lorvinor.fileupload.R
import kotlin.math.min

class ProgressButton : AppCompatTextView {

  @ColorInt private var dotColor: Int = 0
  @ColorInt private var backgroundColor: Int = 0
  private var cornerRadius = 0
  /**
   * Stays null until onSizeChanged runs, so the background is drawn only after layout.
   */
  private var bounds: RectF? = null
  private var dotPaint: Paint? = null
  private var backgroundPaint: Paint? = null
  /**
   * Starting fractions, used until the animators write their own values in the 0.67 to 1 range.
   */
  private var dot1RadiusFraction = 0.55f
  private var dot2RadiusFraction = 0.55f
  private var dot3RadiusFraction = 0.55f
  private lateinit var animatorSet: AnimatorSet
  private var showProgress: Boolean = false

  constructor(context: Context) : super(context) {
    dotColor = resources.getColor(android.R.color.white)
    backgroundColor = Color.argb(0, 0, 0, 0)
    initialize()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    val a = context.theme.obtainStyledAttributes(attrs, R.styleable.progressButton, 0, 0)
    try {
      showProgress = a.getBoolean(R.styleable.progressButton_showProgress, false)
      // A button created already showing progress starts disabled; the three-argument constructor
      // leaves the progress flag and enabled state at their defaults.
      isEnabled = !showProgress
      dotColor = a.getColor(
        R.styleable.progressButton_progressDotColor,
        resources.getColor(android.R.color.white)
      )
      backgroundColor = a.getColor(
        R.styleable.progressButton_progressBackgroundColor,
        Color.argb(0, 0, 0, 0)
      )
    } finally {
      a.recycle()
    }
    initialize()
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    val a = context.theme.obtainStyledAttributes(attrs, R.styleable.progressButton, defStyle, 0)
    try {
      dotColor = a.getColor(
        R.styleable.progressButton_progressDotColor,
        resources.getColor(android.R.color.white)
      )
      backgroundColor = a.getColor(
        R.styleable.progressButton_progressBackgroundColor,
        Color.argb(0, 0, 0, 0)
      )
    } finally {
      a.recycle()
    }
    initialize()
  }

  /**
   * Must run after the colours are read, because the paints copy them at creation.
   */
  private fun initialize() {
    dotPaint = Paint().apply {
      color = dotColor
    }
    cornerRadius = resources.getDimension(R.dimen.margin_4).toInt()
    backgroundPaint = Paint().apply {
      color = backgroundColor
    }
    animatorSet = AnimatorSet()
    // One set starts and cancels all three dots together; the 100, 300 and 600 ms delays make the
    // pulses run out of step.
    animatorSet.playTogether(
      createAnimator(100) { dot1RadiusFraction = it },
      createAnimator(300) { dot2RadiusFraction = it },
      createAnimator(600) { dot3RadiusFraction = it }
    )
  }

  private fun createAnimator(delayed: Long, onUpdate: (Float) -> Unit): ValueAnimator =
    ValueAnimator.ofFloat(0.67f, 1f)
      .apply {
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
        // Ease-in-out curve; with REVERSE each dot grows for 600 ms and then shrinks for 600 ms,
        // indefinitely.
        interpolator = PathInterpolatorCompat.create(0.785f, 0.135f, 0.15f, 0.86f)
        duration = 600
        startDelay = delayed
        addUpdateListener {
          onUpdate(it.animatedValue as Float)
          invalidate()
        }
      }

  fun startProgress() {
    showProgress = true
    // The guard stops a second call from restarting the set; the button is disabled only when the
    // animation actually starts.
    if (!animatorSet.isStarted) {
      animatorSet.start()
      isEnabled = false
    }
  }

  fun stopProgress() {
    showProgress = false
    // Only a running set is cancelled and redrawn; the flag is cleared either way, so onDraw goes
    // back to the text.
    if (animatorSet.isStarted) {
      animatorSet.cancel()
      isEnabled = true
      invalidate()
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (showProgress) {
      startProgress()
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stopProgress()
  }

  /**
   * Integer maths, e.g. width 200 and height 48: dotRadius 6, offset 15, so dots sit at centre
   * -15, 0 and +15 with radii 4.02 to 6.
   */
  override fun onDraw(canvas: Canvas) {
    if (showProgress) {
      val dotRadius = min(width, height) / 8
      val translationX = (dotRadius * 2.6).toInt()
      bounds?.let {
        backgroundPaint?.let { paint ->
          canvas.drawRoundRect(it, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
        }
      }

      dotPaint?.let {
        canvas.drawCircle(
          (canvas.width / 2 - translationX).toFloat(),
          (canvas.height / 2).toFloat(),
          (dotRadius * dot1RadiusFraction),
          it
        )
      }

      dotPaint?.let {
        canvas.drawCircle(
          (canvas.width / 2).toFloat(), (canvas.height / 2).toFloat(),
          (dotRadius * dot2RadiusFraction), it
        )
      }

      dotPaint?.let {
        canvas.drawCircle(
          (canvas.width / 2 + translationX).toFloat(),
          (canvas.height / 2).toFloat(),
          (dotRadius * dot3RadiusFraction),
          it
        )
      }
    } else {
      // The label is drawn only outside progress mode.
      super.onDraw(canvas)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    bounds = RectF(
      0f,
      0f,
      w.toFloat(),
      h.toFloat()
    )
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    when (visibility) {
      View.VISIBLE -> {
        if (showProgress) {
          startProgress()
        }
      }
      View.INVISIBLE, View.GONE -> stopProgress()
    }
  }
}

/*
 * Draws a row of dots that follows a ViewPager, where each dot is an inflated pair: a pager dot
 * that grows and changes colour as pages scroll, and a progress dot whose width a ValueAnimator
 * stretches during auto-play. startAutoPlay binds the current pair and animates its width from
 * dotsSize to maxDotWidth. When the animation ends, animatorListener settles the widths and
 * advances the pager, and onPageSelected then starts the next dot's animation. Dragging, clicking
 * another dot or cancelAnimation sets the shared cancelled flag, which stops that chain. When the
 * pager returns to idle, the flag is cleared and auto-play restarts if autoPlay or playTriggered
 * is set.
 */
package com.lorvinor.viewpagerdotsindicator

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.viewpager.widget.ViewPager

/**
 * Material designed dots page indicator which responds to [ViewPager] state automatically
 * and supports reactive animations for the created dots.
 */
class DotsIndicator @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  BaseDotsIndicator(
    context, attrs, defStyleAttr
  ) {
  private var previousDotsColored = false
  private var expandWidth = false
  private var selectedColor = 0
  private var lastDotHighlight = false
  private var lastDotColor = 0
  /**
   * Used by getDurationAt when no per-page list is set; startAutoPlay shows a toast and returns
   * without animating if the value is 0 or less.
   */
  private var animationDuration = -1L
  /**
   * Set once the animation finishes on the last dot; with lastDotHighlight it keeps that dot at
   * base size in onPageScrolled, and startAutoPlay clears it.
   */
  private var reachedEnd = false
  /**
   * Assigned only in startAutoPlay, which also creates animator; the listeners and the dragging
   * branch run only once animator exists, so these are set by then.
   */
  private lateinit var selectedDot: ImageView
  private lateinit var selectedProgressDot: ImageView
  private var selectedDotParams: ViewGroup.LayoutParams? = null
  private var selectedProgressParams: ViewGroup.LayoutParams? = null
  private var maxDotWidth = 0
  /**
   * Multiple of dotsSize that the selected dot reaches; values under 1 fall back to 2.5.
   */
  private var scaleFactor = 0f
  private var animationDurations: MutableList<Long>? = null
  /**
   * Blocks the end callback and page advance after a user drag, a dot click or cancelAnimation;
   * cleared by startAutoPlay or on scroll idle.
   */
  private var cancelled = false
  private val colorEvaluator: ArgbEvaluator = ArgbEvaluator()
  private var animationListener: AnimationEndListener? = null
  private var animator: ValueAnimator? = null
  var selectedPosition = 0
  /**
   * Runs on each animation frame, writing the animated width into the progress dot; reassigning
   * layoutParams makes the view lay out again at that width.
   */
  private val updateListener = { valueAnimator: ValueAnimator ->
    val animatedWidth = valueAnimator.animatedValue as Int
    selectedProgressParams?.width = animatedWidth
    selectedProgressDot.layoutParams = selectedProgressParams
  }
  private val animatorListener = object : Animator.AnimatorListener {
    // Sets the final widths once an animation stops. Without a pager the count is 0, so the bound
    // is -1 and every position takes the last-page branch; with 4 pages, position 3 is the last.
    // Only on the last page, and only when not cancelled, is animationListener told the run is
    // over.
    private fun updateDotWidths() {
      if (expandWidth) {
        if (selectedPosition < (pager?.count ?: 0) - 1) {
          selectedProgressParams?.width = dotsSize.toInt()
        } else {
          if (!cancelled) {
            animationListener?.onAnimationEnd()
          }
          if (lastDotHighlight) {
            selectedProgressParams?.width = dotsSize.toInt()
            selectedDotParams?.width = dotsSize.toInt()
          } else {
            selectedProgressParams?.width = 0
          }
        }
      } else {
        if (selectedPosition < (pager?.count ?: 0) - 1) {
          selectedProgressParams?.width = 0
        } else {
          if (!cancelled) {
            animationListener?.onAnimationEnd()
          }
          if (lastDotHighlight) {
            selectedProgressParams?.width = dotsSize.toInt()
            selectedDotParams?.width = dotsSize.toInt()
          } else {
            selectedDotParams?.width = dotsSize.toInt()
            selectedProgressParams?.width = 0
          }
        }
      }
      selectedDot.layoutParams = selectedDotParams
      selectedProgressDot.layoutParams = selectedProgressParams
    }

    override fun onAnimationStart(animation: Animator) {}
    // ValueAnimator.cancel() also reaches this method, with cancelled already true, so only the
    // widths are reset and the pager is not moved.
    override fun onAnimationEnd(animation: Animator) {
      updateDotWidths()
      detachAnimatorListeners()
      if (!cancelled) {
        if (selectedPosition == dots.size - 1) {
          reachedEnd = true
        } else {
          // setCurrentItem triggers onPageSelected, which restarts auto-play for the new page
          // because this animator is no longer running.
          moveToNextPage()
        }
      }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

    // Throws if no pager is attached, because of the non-null assertion.
    private fun moveToNextPage() {
      if (!cancelled) {
        selectedPosition += 1
        pager!!.setCurrentItem(selectedPosition, true)
      }
    }
  }
  /**
   * Holds one inflated view per dot in the same order as dots and progressDots; removeDot relies
   * on this.
   */
  private var dotsContainer: LinearLayout? = null

  var selectedDotColor: Int
    get() = selectedColor
    set(selectedColor) {
      this.selectedColor = selectedColor
      invalidateDots()
    }

  init {
    // Created before initFromAttributes, because edit mode creates dots that are added into this
    // container.
    dotsContainer = LinearLayout(context)
    dotsContainer!!.orientation = LinearLayout.HORIZONTAL
    addView(dotsContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    initFromAttributes(attrs)
  }

  fun setAnimationListener(anim: AnimationEndListener) {
    animationListener = anim
  }

  /**
   * Inflates one dot pair, sizes and colours both views, then appends them to dots, progressDots
   * and the container so that all three stay index-aligned.
   */
  public override fun addDot(dot: Int) {
    val inflater = LayoutInflater.from(context)
    val dotView = inflater.inflate(DotsIndicatorLayoutIds.dotLayoutId, this, false)
    val pagerDot = dotView.findViewById<ImageView>(DotsIndicatorViewIds.pagerViewId)!!
    val progressDot = dotView.findViewById<ImageView>(DotsIndicatorViewIds.dotsContainerId)!!
    // Keeps the child views laid out left to right even under an RTL locale.
    dotView.layoutDirection = LAYOUT_DIRECTION_LTR

    setDotWidth(pagerDot)
    setProgressDotWidth(
      progressDot
    )
    initDotDrawable(dot, pagerDot)
    initProgressDotDrawable(dot, progressDot)
    dotView.setOnClickListener { onDotClick(dot, it) }
    dots.add(pagerDot)
    progressDots.add(progressDot)
    dotsContainer!!.addView(dotView)
  }

  /**
   * Clicking the dot already selected is ignored, so its animation keeps running. Any other click
   * cancels the animation, which also clears autoPlay, and jumps only if dots are clickable and
   * the index is below the pager count.
   */
  private fun onDotClick(position: Int, view: View) {
    if (selectedPosition == position) {
      return
    }
    cancelAnimation()
    if (dotsClickable && position < (pager?.count ?: 0)) {
      pager!!.setCurrentItem(position, true)
    }
  }

  /**
   * Ignores its argument and always drops the last dot from all three collections.
   */
  public override fun removeDot(dot: Int) {
    dotsContainer!!.removeViewAt(dotsContainer!!.childCount - 1)
    dots.removeAt(dots.size - 1)
    progressDots.removeAt(progressDots.size - 1)
  }

  public override fun createPageChangeListener() = object : OnPageChangeListenerHelper() {
    override fun getCount(): Int {
      return dots.size
    }

    // Trades size between the two dots. With dotsSize 16, scaleFactor 2.5 and offset 0.25, the
    // selected dot gets 16+16*1.5*0.75 = 34 and the next gets 16+24*0.25 = 22.
    override fun onPageScrolled(selectedPosition: Int, nextPosition: Int, positionOffset: Float) {
      val selectedDot = dots[selectedPosition]
      val dotSize = (dotsSize + dotsSize * (scaleFactor - 1) * (1 - positionOffset)).toInt()
      setDotSize(selectedDot, dotSize)
      if (containsIndex(dots, nextPosition)) {
        val nextDot = dots[nextPosition]
        // With lastDotHighlight, once auto-play has ended on the last dot, that dot stays at base
        // size instead of growing.
        val nextDotSize = if (nextPosition == dots.size - 1 && lastDotHighlight && reachedEnd) {
          dotsSize.toInt()
        } else {
          (dotsSize + dotsSize * (scaleFactor - 1) * positionOffset).toInt()
        }
        setDotSize(nextDot, nextDotSize)
        updateDotColors(selectedPosition, nextPosition, selectedDot, nextDot, positionOffset)
      }

      invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
      if (animator == null) {
        return
      }
      when (state) {
        // Restarts only after a drag-cancel, and only if the animator has not already started
        // again.
        ViewPager.SCROLL_STATE_IDLE -> if (cancelled && !animator!!.isStarted) {
          cancelled = false
          restartAutoPlayIfNeeded()
        }
        // A drag hides the progress dot and stops the animation; cancelled is set before cancel()
        // so onAnimationEnd does not advance the pager.
        ViewPager.SCROLL_STATE_DRAGGING -> if (animator != null && animator!!.isRunning) {
          selectedProgressParams?.width = 0
          selectedProgressDot.layoutParams = selectedProgressParams
          cancelled = true
          animator?.cancel()
          detachAnimatorListeners()
        }
      }
    }

    // selectedPosition is updated before the animator check, so click and swipe changes are
    // tracked even when auto-play has never run.
    override fun onPageSelected(index: Int) {
      selectedPosition = index
      if (animator == null) {
        return
      }
      if (!animator!!.isRunning) {
        // With lastDotHighlight, the progress dot of any page but the last is set back to
        // dotsColor before auto-play restarts there.
        if (index != dots.size - 1 && lastDotHighlight) {
          (progressDots[index].background as DotsGradientDrawable).color = dotsColor
        }

        restartAutoPlayIfNeeded()
      }
    }

    // Returns the page being left to base size, with its colour chosen by updateDotAppearance.
    override fun onPageUnselected(index: Int) {
      val dot = dots[index]
      setDotSize(dot, dotsSize.toInt())
      updateDotAppearance(index)
    }
  }

  /**
   * Clears autoPlay, but playTriggered stays set, so restartAutoPlayIfNeeded can still start
   * auto-play again later.
   */
  fun cancelAnimation() {
    if (animator != null && animator!!.isRunning) {
      cancelled = true
      autoPlay = false
      animator!!.cancel()
      detachAnimatorListeners()
    }
  }

  override fun getType(): IndicatorType {
    return IndicatorType.DEFAULT
  }

  /**
   * Runs only when dots are clickable and selectedPosition is below the pager count; dots must
   * already hold that index.
   */
  override fun startAutoPlay(autoPlay: Boolean) {
    playTriggered = true
    if (dotsClickable && selectedPosition < (pager?.count ?: 0)) {
      reachedEnd = false
      cancelled = false
      val animationDuration = getDurationAt(selectedPosition)
      if (animationDuration <= 0) {
        Toast.makeText(context, "Animation duration should be > 0", Toast.LENGTH_SHORT).show()
        return
      }
      selectedDot = dots[selectedPosition]
      selectedDotParams = selectedDot.layoutParams

      selectedProgressDot = progressDots[selectedPosition]
      selectedProgressParams = selectedProgressDot.layoutParams

      val drawable = selectedProgressDot.background as DotsGradientDrawable


      // The last dot's progress fill takes lastDotColor when lastDotHighlight is on.
      if (selectedPosition == dots.size - 1 && lastDotHighlight) {
        drawable.color = lastDotColor
      }


      // A new animator is created on every call; with dotsSize 16 and scaleFactor 2.5 it runs from
      // 16 to 40 after a 150 ms delay.
      animator = ValueAnimator.ofInt(dotsSize.toInt(), maxDotWidth)
      animator?.addUpdateListener(updateListener)
      animator?.addListener(animatorListener)
      animator?.duration = animationDuration
      animator?.startDelay = 150
      animator?.start()
    }
  }

  /**
   * A per-page list takes precedence over the single duration; get throws if the list is shorter
   * than the position.
   */
  private fun getDurationAt(position: Int) = animationDurations?.get(position) ?: animationDuration

  private fun detachAnimatorListeners() {
    animator?.removeUpdateListener(updateListener)
    animator?.removeListener(animatorListener)
  }

  /**
   * Pages before the current item keep selectedColor when previousDotsColored is set; other pages
   * use dotsColor.
   */
  override fun updateDotAppearance(index: Int) {
    val dot = dots[index]
    val dotDrawable = dot.background as DotsGradientDrawable
    if (index != pager!!.currentItem) {
      if (previousDotsColored && index < pager!!.currentItem) {
        dotDrawable.color = selectedColor
      } else {
        dotDrawable.color = dotsColor
      }
    } else {
      dotDrawable.color = selectedColor
    }
    ViewUtils.setBackground(dot, dotDrawable)
    dot.invalidate()
  }

  fun setAnimationDuration(duration: Long) {
    animationDuration = duration
  }

  fun setAnimationDuration(durations: MutableList<Long>) {
    animationDurations = durations
  }

  /**
   * Every setting has a default, and maxDotWidth is computed only after scaleFactor has been read.
   */
  private fun initFromAttributes(attrs: AttributeSet?) {
    scaleFactor = 2.5f
    if (attrs != null) {
      val typedArray = context.obtainStyledAttributes(
        attrs,
        ResStyleable.DotsIndicator
      )
      scaleFactor =
        typedArray.getFloat(ResStyleable.DotsIndicator_scaleFactor, 2.5f)
      if (scaleFactor < 1.0f) {
        scaleFactor = 2.5f
      }
      previousDotsColored =
        typedArray.getBoolean(ResStyleable.DotsIndicator_previousDotsColored, false)
      selectedDotColor =
        typedArray.getColor(ResStyleable.DotsIndicator_selectedDotColor, Color.CYAN)
      autoPlay = typedArray.getBoolean(ResStyleable.DotsIndicator_autoPlay, false)
      expandWidth = typedArray.getBoolean(ResStyleable.DotsIndicator_expandWidth, false)
      lastDotHighlight = typedArray.getBoolean(ResStyleable.DotsIndicator_lastDotHighlight, false)
      lastDotColor = typedArray.getColor(ResStyleable.DotsIndicator_lastDotColor, 0)
      // If the attribute is missing this is 0, which startAutoPlay rejects.
      animationDuration = typedArray.getInt(ResStyleable.DotsIndicator_animationDuration, 0).toLong()

      typedArray.recycle()
    }

    //create few dots to prevent this indicator from collapsing
    if (isInEditMode) {
      createDots(5)
      initPager()
    }

    // Equals dotsSize*scaleFactor, for example 16*2.5 = 40, the end value for the progress
    // animation.
    maxDotWidth = (dotsSize + dotsSize * (scaleFactor - 1)).toInt()


  }


  private fun restartAutoPlayIfNeeded() {
    if (autoPlay || playTriggered) {
      startAutoPlay()
    }
  }

  /**
   * Blends the two dots' colours with ArgbEvaluator by the scroll offset. The blend is skipped
   * when both colours are equal, and with previousDotsColored a dot at or before the current item
   * stays fully selectedColor.
   */
  private fun updateDotColors(
    selectedPos: Int,
    nextPos: Int,
    selectedDot: ImageView,
    nextDot: ImageView,
    positionOffset: Float
  ) {

    val selectedDotDrawable = selectedDot.background as DotsGradientDrawable
    val nextDotDrawable = nextDot.background as DotsGradientDrawable
    val nextProgressDotDrawable = progressDots[nextPos].background as DotsGradientDrawable

    if (selectedColor != dotsColor) {
      val firstDotColor = colorEvaluator.evaluate(
        positionOffset,
        selectedColor,
        dotsColor
      ) as Int
      val secondDotColor = colorEvaluator.evaluate(
        positionOffset,
        dotsColor,
        selectedColor
      ) as Int
      nextDotDrawable.color = secondDotColor

      if (previousDotsColored) {
        if (selectedPos <= pager!!.currentItem) {
          selectedDotDrawable.color = selectedColor
        } else {
          selectedDotDrawable.color = firstDotColor
        }
      } else {
        selectedDotDrawable.color = firstDotColor
      }
    }

    // The last progress dot fades from dotsColor toward lastDotColor as it is approached.
    if (nextPos == dots.size - 1 && lastDotHighlight) {
      val lastDotEvaluatedColor =
        colorEvaluator.evaluate(positionOffset, dotsColor, lastDotColor) as Int
      nextProgressDotDrawable.color = lastDotEvaluatedColor

    }
  }

  private fun initDotDrawable(position: Int, dotView: ImageView) {
    val dotDrawable = DotsGradientDrawable()
    dotDrawable.cornerRadius = dotsCornerRadius
    if (isInEditMode) {
      dotDrawable.color = if (position == 0) selectedColor else dotsColor
    } else {
      dotDrawable.color =
        if (pager!!.currentItem == position) selectedColor else dotsColor
    }

    ViewUtils.setBackground(dotView, dotDrawable)
  }

  private fun initProgressDotDrawable(position: Int, progressDot: ImageView) {
    val dotDrawable = DotsGradientDrawable()
    dotDrawable.cornerRadius = dotsCornerRadius
    dotDrawable.color = if (pager!!.currentItem == position) selectedColor else dotsColor
    ViewUtils.setBackground(progressDot, dotDrawable)
  }

  /**
   * Requires RelativeLayout params from the inflated layout; the cast fails otherwise.
   */
  private fun setDotWidth(dotView: ImageView) {
    val layoutParams = dotView.layoutParams as RelativeLayout.LayoutParams
    layoutParams.width = dotsSize.toInt()
    layoutParams.height = dotsSize.toInt()
    layoutParams.setMargins(dotsSpacing.toInt(), 0, dotsSpacing.toInt(), 0)
  }

  /**
   * The progress dot starts at dotsSize wide when autoPlay is on, otherwise at width 0.
   */
  private fun setProgressDotWidth(progressDotView: ImageView) {

    val layoutParams =
      progressDotView.layoutParams as RelativeLayout.LayoutParams
    if (autoPlay) {
      layoutParams.width = dotsSize.toInt()
      layoutParams.height = dotsSize.toInt()
    } else {
      layoutParams.height = dotsSize.toInt()
      layoutParams.width = 0
    }
    layoutParams.setMargins(dotsSpacing.toInt(), 0, dotsSpacing.toInt(), 0)
  }

  /**
   * Called when an animation ends on the last page without being cancelled.
   */
  interface AnimationEndListener {
    fun onAnimationEnd()
  }

  companion object
}

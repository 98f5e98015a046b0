/*
 * Lays the dots out in a horizontal strip and puts one filled view, the worm, over them. The
 * worm's translationX and width follow the pager. The base indicator calls addDot and removeDot to
 * match the page count. It feeds scroll progress through the helper from createPageChangeListener,
 * which moves and stretches the worm between neighbouring dots. Every drawable is built fresh from
 * the current colour, size and corner radius.
 */
package com.lorvinor.viewpagerdotsindicator

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Dots page indicator whose selection is a "worm": a filled bar that stretches from the selected
 * dot towards the next one while the pager scrolls, then pulls its tail in. The dots themselves are
 * drawn as outlines in [dotsColor].
 */
class WormDotsIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseDotsIndicator(context, attrs, defStyleAttr) {

    private val strip = LinearLayout(context)
    /**
     * This is a sibling of the strip in the frame, so it draws over the dots. Its left edge starts
     * at dotsSpacing, where the first dot's margin ends.
     */
    private val worm = ImageView(context)

    init {
        strip.orientation = LinearLayout.HORIZONTAL
        addView(strip, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        worm.background = dotDrawable(true)
        addView(worm, LayoutParams(dotsSize.toInt(), dotsSize.toInt()))
        worm.translationX = dotsSpacing
    }

    private fun dotDrawable(filled: Boolean): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = dotsCornerRadius
        if (filled) {
            drawable.setColor(dotsColor)
        } else {
            // The outline is an eighth of the dot size wide and at least one pixel: 16 px gives 2,
            // and 6 px would give 0 and becomes 1.
            drawable.setStroke((dotsSize / 8f).toInt().coerceAtLeast(1), dotsColor)
        }
        return drawable
    }

    override fun addDot(index: Int) {
        val dot = ImageView(context)
        val params = LinearLayout.LayoutParams(dotsSize.toInt(), dotsSize.toInt())
        params.setMargins(dotsSpacing.toInt(), 0, dotsSpacing.toInt(), 0)
        dot.background = dotDrawable(false)
        dot.setOnClickListener {
            // With no pager the count is 0, so a click does nothing; dots past the pager's pages
            // are ignored too.
            if (dotsClickable && index < (pager?.count ?: 0)) {
                pager?.setCurrentItem(index, true)
            }
        }
        dots.add(dot)
        strip.addView(dot, params)
    }

    override fun removeDot(index: Int) {
        strip.removeViewAt(strip.childCount - 1)
        dots.removeAt(dots.size - 1)
    }

    override fun createPageChangeListener(): OnPageChangeListenerHelper {
        return object : OnPageChangeListenerHelper() {
            override fun getCount(): Int = dots.size

            override fun onPageScrolled(selectedPosition: Int, nextPosition: Int, positionOffset: Float) {
                // Each dot takes dotsSize plus a margin on both sides. With size 16 and spacing 4,
                // step is 24 and dot 1 starts at 28. At offset 0 the worm spans 28 to 44, at 0.25
                // it spans 28 to 56, and at 0.75 it spans 40 to 68.
                val step = dotsSize + dotsSpacing * 2
                val start = dotsSpacing + step * selectedPosition
                // First half of the scroll: the head moves to the next dot; second half: the tail follows.
                val left = start + step * ((positionOffset - 0.5f) * 2).coerceIn(0f, 1f)
                val right = start + dotsSize + step * (positionOffset * 2).coerceIn(0f, 1f)
                worm.translationX = left
                val params = worm.layoutParams as FrameLayout.LayoutParams
                params.width = (right - left).toInt()
                worm.layoutParams = params
            }

            override fun onPageUnselected(index: Int) {}
        }
    }

    override fun getType(): IndicatorType = IndicatorType.WORM

    override fun updateDotAppearance(index: Int) {
        if (containsIndex(dots, index)) {
            dots[index].background = dotDrawable(false)
        }
        worm.background = dotDrawable(true)
    }

    override fun startAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }
}

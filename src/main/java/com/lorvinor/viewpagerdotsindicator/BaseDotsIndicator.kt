/*
 * Keeps a row of dots in step with a ViewPager or ViewPager2, which setViewPager and setViewPager2
 * wrap behind the one Pager interface. refreshDots runs on attach and after a pager is set. It
 * posts to the view's queue a pass that matches the dot count to the page count, redraws colours
 * and widths, and replaces the page listener. Subclasses draw the dots: they add and remove them
 * and build the listener that moves the highlight.
 */
package com.lorvinor.viewpagerdotsindicator

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

/**
 * The common part of the dots indicators: one dot per page of the attached pager, kept in step
 * with it, with the size, spacing, corner radius and colour read from the view's attributes.
 */
abstract class BaseDotsIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The pager the dots follow.
     */
    interface Pager {
        val isNotEmpty: Boolean
        val currentItem: Int
        val isEmpty: Boolean
        val count: Int
        fun setCurrentItem(item: Int, smoothScroll: Boolean)
        fun removeOnPageChangeListener()
        fun addOnPageChangeListener(onPageChangeListenerHelper: OnPageChangeListenerHelper)
    }

    /**
     * addDot must append its view here and removeDot must take out the last one. createDots and
     * removeDots call them with dots.size and dots.size - 1, and would repeat the same index
     * otherwise.
     */
    @JvmField
    protected val dots = ArrayList<ImageView>()

    @JvmField
    protected val progressDots = ArrayList<ImageView>()

    var pager: Pager? = null

    var dotsClickable: Boolean = true

    /**
     * In init the dots list is still empty, so the refresh this setter triggers there does
     * nothing.
     */
    var dotsColor: Int = DEFAULT_POINT_COLOR
        set(value) {
            field = value
            refreshDotsColors()
        }

    /**
     * 16dp in pixels, for example 32px at density 2, which gives a default corner radius of 16px,
     * half the size.
     */
    protected var dotsSize = dpToPxF(16f)
    protected var dotsCornerRadius = dotsSize / 2f
    protected var dotsSpacing = dpToPxF(4f)

    var autoPlay: Boolean = false
    var playTriggered: Boolean = false

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, ResStyleable.DotsIndicator)
            dotsColor = typedArray.getColor(ResStyleable.DotsIndicator_dotsColor, DEFAULT_POINT_COLOR)
            dotsSize = typedArray.getDimension(ResStyleable.DotsIndicator_dotsSize, dotsSize)
            // Read after the size so its default is half the size just read: a 10dp dotsSize gives
            // a 5dp radius unless dotsCornerRadius is set.
            dotsCornerRadius = typedArray.getDimension(ResStyleable.DotsIndicator_dotsCornerRadius, dotsSize / 2f)
            dotsSpacing = typedArray.getDimension(ResStyleable.DotsIndicator_dotsSpacing, dotsSpacing)
            dotsClickable = typedArray.getBoolean(ResStyleable.DotsIndicator_dotsClickable, true)
            typedArray.recycle()
        }
    }

    protected abstract fun addDot(index: Int)

    protected abstract fun removeDot(index: Int)

    protected abstract fun createPageChangeListener(): OnPageChangeListenerHelper

    abstract fun getType(): IndicatorType

    abstract fun updateDotAppearance(index: Int)

    abstract fun startAutoPlay(autoPlay: Boolean = true)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshDots()
    }

    /**
     * With 3 dots and 5 pages it adds two dots, at index 3 and 4; with 5 dots and 2 pages it
     * removes indices 4, 3 and 2. No pager counts as 0 pages.
     */
    private fun refreshDotsCount() {
        val count = pager?.count ?: 0
        if (dots.size < count) {
            createDots(count - dots.size)
        } else if (dots.size > count) {
            removeDots(dots.size - count)
        }
    }

    protected fun refreshDotsColors() {
        for (i in dots.indices) {
            updateDotAppearance(i)
        }
    }

    protected fun createDots(count: Int) {
        for (i in 0 until count) {
            addDot(dots.size)
        }
    }

    private fun removeDots(count: Int) {
        for (i in 0 until count) {
            removeDot(dots.size - 1)
        }
    }

    /**
     * Makes one dot per page and starts following the pager.
     */
    fun refreshDots() {
        if (pager == null) {
            return
        }
        // Posted to the view's message queue, so the pass runs later on the UI thread; each step
        // reads pager again when it runs.
        post {
            refreshDotsCount()
            refreshDotsColors()
            refreshDotsSize()
            refreshOnPageChangedListener()
        }
    }

    private fun refreshDotsSize() {
        val current = pager?.currentItem ?: return
        // Only dots before the current page get the base width: on page 2, that is dots 0 and 1.
        // coerceAtMost keeps the range inside the list when there are fewer dots than that.
        for (i in 0 until current.coerceAtMost(dots.size)) {
            dots[i].setWidth(dotsSize.toInt())
        }
    }

    private fun refreshOnPageChangedListener() {
        val currentPager = pager ?: return
        if (currentPager.isNotEmpty) {
            // The old listener goes first so only one is registered; an empty pager skips both
            // steps and keeps whatever listener it had.
            currentPager.removeOnPageChangeListener()
            val listener = createPageChangeListener()
            currentPager.addOnPageChangeListener(listener)
            // Replays the current page at offset 0 so the dots match it at once, before any
            // scroll.
            listener.onPageScrolled(currentPager.currentItem, 0f)
        }
    }

    protected fun invalidateDots() {
        refreshDotsColors()
        invalidate()
    }

    /**
     * Puts the dots in place before the pager is known: used while editing the layout.
     */
    protected fun initPager() {
        // Only the colours are redrawn; count, widths and listener wait for refreshDots.
        refreshDotsColors()
    }

    protected fun setDotSize(dot: View, size: Int) {
        dot.setWidth(size)
    }

    protected fun containsIndex(list: List<*>, index: Int): Boolean = index >= 0 && index < list.size

    private fun View.setWidth(width: Int) {
        // A dot not yet given layout params is left as it is.
        val params = layoutParams ?: return
        params.width = width
        requestLayout()
    }

    private fun dpToPxF(dp: Float): Float = context.resources.displayMetrics.density * dp

    fun setViewPager(viewPager: ViewPager) {
        pager = object : Pager {
            private var listener: ViewPagerPageListener? = null
            // A pager without an adapter counts as empty, with 0 pages.
            override val isNotEmpty: Boolean get() = (viewPager.adapter?.count ?: 0) > 0
            override val currentItem: Int get() = viewPager.currentItem
            override val isEmpty: Boolean get() = (viewPager.adapter?.count ?: 0) == 0
            override val count: Int get() = viewPager.adapter?.count ?: 0
            override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
                viewPager.setCurrentItem(item, smoothScroll)
            }

            override fun removeOnPageChangeListener() {
                listener?.let { viewPager.removeOnPageChangeListener(it) }
            }

            override fun addOnPageChangeListener(onPageChangeListenerHelper: OnPageChangeListenerHelper) {
                val pageListener = ViewPagerPageListener(progressListenerOf(onPageChangeListenerHelper))
                listener = pageListener
                viewPager.addOnPageChangeListener(pageListener)
            }
        }
        refreshDots()
    }

    fun setViewPager2(viewPager2: ViewPager2) {
        pager = object : Pager {
            private var callback: ViewPager2PageCallback? = null
            override val isNotEmpty: Boolean get() = (viewPager2.adapter?.itemCount ?: 0) > 0
            override val currentItem: Int get() = viewPager2.currentItem
            override val isEmpty: Boolean get() = (viewPager2.adapter?.itemCount ?: 0) == 0
            override val count: Int get() = viewPager2.adapter?.itemCount ?: 0
            override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
                viewPager2.setCurrentItem(item, smoothScroll)
            }

            override fun removeOnPageChangeListener() {
                callback?.let { viewPager2.unregisterOnPageChangeCallback(it) }
            }

            override fun addOnPageChangeListener(onPageChangeListenerHelper: OnPageChangeListenerHelper) {
                val pageCallback = ViewPager2PageCallback(progressListenerOf(onPageChangeListenerHelper))
                callback = pageCallback
                viewPager2.registerOnPageChangeCallback(pageCallback)
            }
        }
        refreshDots()
    }

    /**
     * Adapts the helper to the listener type the page wrappers take, passing scrolls, scroll state
     * and selections straight through.
     */
    private fun progressListenerOf(helper: OnPageChangeListenerHelper): PageProgressListener {
        return object : PageProgressListener {
            override fun a(position: Int, positionOffset: Float) {
                helper.onPageScrolled(position, positionOffset)
            }

            override fun b(state: Int) {
                helper.onPageScrollStateChanged(state)
            }

            override fun a(position: Int) {
                helper.onPageSelected(position)
            }
        }
    }

    companion object {
        /**
         * Cyan, used when no dotsColor attribute is given.
         */
        const val DEFAULT_POINT_COLOR = Color.CYAN
    }
}

/*
 * Extends HorizontalScrollView to report scrolling to a single listener. On each change it sends,
 * in order, a start signal, the direction and the raw offsets. Direction is judged against the x
 * offset the view itself last recorded, not against oldl.
 */
package daltetia.cards

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class ObservableHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle) {

    private var scrollListener: ScrollViewListener? = null
    /**
     * Updated only while a listener is set, so it stays 0 until one is attached; the first change
     * after attaching then fires onScrollStarted even if the view was already scrolled.
     */
    private var lastScrollX: Int = 0

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (scrollListener != null) {
            // first horizontal movement away from the start position
            if (lastScrollX == 0 && l != 0) {
                // Fires again each time the view returns to x = 0 and then leaves it.
                scrollListener?.onScrollStarted()
            }
            // An unchanged x offset reports false.
            val scrollRight = l > lastScrollX
            scrollListener?.onScrollRightChanged(scrollRight)
            scrollListener?.onScrollChanged(l, t, oldl, oldt)
            lastScrollX = l
        }
    }

    fun setScrollViewListener(listener: ScrollViewListener) {
        scrollListener = listener
    }

    interface ScrollViewListener {
        fun onScrollRightChanged(isScrollingRight: Boolean)
        fun onScrollStarted()
        fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }
}

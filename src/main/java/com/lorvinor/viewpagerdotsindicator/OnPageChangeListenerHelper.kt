package com.lorvinor.viewpagerdotsindicator

/**
 * Turns the pager's scroll callbacks into calls per pair of dots: the selected one and the one
 * coming in, with how far the scroll has gone, and tells which page stopped being selected.
 */
abstract class OnPageChangeListenerHelper {
    private var lastLeftPosition: Int = -1
    private var lastRightPosition: Int = -1

    abstract fun getCount(): Int

    abstract fun onPageScrolled(selectedPosition: Int, nextPosition: Int, positionOffset: Float)

    abstract fun onPageUnselected(index: Int)

    open fun onPageScrollStateChanged(state: Int) {}

    open fun onPageSelected(index: Int) {}

    fun onPageScrolled(position: Int, positionOffset: Float) {
        var offset = position + positionOffset
        val lastPageIndex = (getCount() - 1).toFloat()
        if (offset == lastPageIndex) {
            offset = lastPageIndex - .0001f
        }
        val leftPosition = offset.toInt()
        val rightPosition = leftPosition + 1
        if (rightPosition > lastPageIndex || leftPosition == -1) {
            return
        }
        onPageScrolled(leftPosition, rightPosition, offset % 1)
        if (lastLeftPosition != -1) {
            if (leftPosition > lastLeftPosition) {
                (lastLeftPosition until leftPosition).forEach { onPageUnselected(it) }
            }
            if (rightPosition < lastRightPosition) {
                onPageUnselected(lastRightPosition)
                ((rightPosition + 1)..lastRightPosition).forEach { onPageUnselected(it) }
            }
        }
        lastLeftPosition = leftPosition
        lastRightPosition = rightPosition
    }
}

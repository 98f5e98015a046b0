/*
 * Wraps content in a RelativeLayout that shows each touch event to a listener first. If the
 * listener returns true, the children never get the event.
 */
package yoda.rearch.olamap

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.RelativeLayout
import yoda.rearch.map.TouchInterceptor

@SuppressLint("ViewConstructor")
class TouchInterceptLayout(context: Context, val listener: TouchInterceptor) :
    RelativeLayout(context) {

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return listener.onInterceptTouch(ev) || super.dispatchTouchEvent(ev)
    }

}

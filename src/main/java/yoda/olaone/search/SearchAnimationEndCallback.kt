/*
 * Animation listener that calls the held action's execute on animation end; the null check lets
 * callers pass no action.
 */
package yoda.olaone.search

import android.animation.Animator
import yoda.editpickup.listener.DefaultAnimatorListener as AnimatorAdapter
import quanolor.functional.Action as CameraCallback

class SearchAnimationEndCallback(private val callback: CameraCallback?) : AnimatorAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        if (callback != null) {
            callback!!.execute()
        }
    }
}

package yoda.olaone.search

import android.animation.Animator
import common.ui.animation.AnimatorAdapter
import maps.camera.CameraCallback

/**
 * Runs the camera callback at animation end; a null callback is skipped.
 */
class SearchAnimationEndCallback(private val callback: CameraCallback?) : AnimatorAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        if (callback != null) {
            callback!!.execute()
        }
    }
}

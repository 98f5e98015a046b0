/*
 * Runs the held action's execute when an animation ends; a null action makes it do nothing there.
 */
package yoda.olaone.rideservice.snaplocation

import android.animation.Animator
import yoda.editpickup.listener.DefaultAnimatorListener as AnimatorAdapter
import quanolor.functional.Action as CameraCallback

internal class ReviewAnimationEndCallback constructor(private val callback: CameraCallback?) : AnimatorAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        callback?.execute()
    }
}

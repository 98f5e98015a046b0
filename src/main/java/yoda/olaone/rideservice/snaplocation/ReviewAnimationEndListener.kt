/*
 * Animator listener that runs the given Runnable when an animation ends, after the base handler;
 * null means no-op.
 */
package yoda.olaone.rideservice.snaplocation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class ReviewAnimationEndListener(private val onEnd: Runnable?) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        onEnd?.run()
    }
}

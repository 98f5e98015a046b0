/*
 * Animates a view's scaleX and scaleY between the values captured before and after a scene change,
 * as an androidx Transition. Both capture hooks store the current scale in the TransitionValues
 * map under the companion keys. createAnimator reads those values back to build one ValueAnimator
 * with two named float channels. removeViewAnimated in ViewUtils uses it to shrink a view before
 * removing it.
 */
package com.ixtatix.mapsorchestrator.utils

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil

class ScaleTransition : Transition() {
    /**
     * Start and end captures share this method because the transition only reads the two scale
     * properties.
     */
    private fun captureScale(transitionValues: TransitionValues) {
        transitionValues.values[PROPNAME_SCALE_X] = transitionValues.view.scaleX
        transitionValues.values[PROPNAME_SCALE_Y] = transitionValues.view.scaleY
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureScale(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureScale(transitionValues)
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Without a capture on both sides there is nothing to interpolate, so no animator is
        // returned and the view is skipped.
        if (endValues == null || startValues == null) return null
        val startScaleX = startValues.values[PROPNAME_SCALE_X] as Float
        val startScaleY = startValues.values[PROPNAME_SCALE_Y] as Float
        val endScaleX = endValues.values[PROPNAME_SCALE_X] as Float
        val endScaleY = endValues.values[PROPNAME_SCALE_Y] as Float

        // An unchanged scale needs no animation, so none is created.
        if (startScaleX == endScaleX && startScaleY == endScaleY) {
            return null
        }
        // The animator drives the start view, and the update listener keeps a reference to it for
        // the whole run.
        val view = startValues.view

        val valueAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat(
                PROPNAME_SCALE_X,
                startScaleX,
                endScaleX
            ),
            PropertyValuesHolder.ofFloat(
                PROPNAME_SCALE_Y,
                startScaleY,
                endScaleY
            )
        )
        // The pivot is reset to the centre on every frame, so the view shrinks or grows about its
        // middle even if its size changes during the run.
        valueAnimator.addUpdateListener { valueAnimator ->
            view.pivotX = view.width / 2f
            view.pivotY = view.height / 2f
            view.scaleX = valueAnimator.getAnimatedValue(PROPNAME_SCALE_X) as Float
            view.scaleY = valueAnimator.getAnimatedValue(PROPNAME_SCALE_Y) as Float
            // Logs the current X scale on each frame under the tag addUpdateListener.
            LogUtil.logTagged("addUpdateListener", "..." + valueAnimator.getAnimatedValue(PROPNAME_SCALE_X) as Float)
        }
        return valueAnimator;
    }
    companion object {
        /**
         * The keys double as the names of the PropertyValuesHolder channels, which is how
         * getAnimatedValue finds them.
         */
        private const val PROPNAME_SCALE_X = "PROPNAME_SCALE_X"
        private const val PROPNAME_SCALE_Y = "PROPNAME_SCALE_Y"
    }
}

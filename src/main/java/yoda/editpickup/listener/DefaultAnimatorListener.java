package yoda.editpickup.listener;

import android.animation.Animator;

/**
 * An animator listener that ignores every callback, so callers override only the ones they need.
 */
public abstract class DefaultAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

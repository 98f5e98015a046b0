package com.lorvinor.customer.utils;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing, so a caller overrides only the callback it needs.
 */
public class DefaultAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

package com.lorvinor.customer.ui.widgets.interpolator;

import android.view.animation.Interpolator;

/**
 * Moves a meter needle like a damped pointer: it swings past the target and back, each swing
 * smaller, and rests on the target at the end (0 at the start, 1 at the end).
 */
public class NeedleInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        float remaining = 1 - input;
        return (float) (1 - remaining * remaining * Math.cos(3 * Math.PI * input));
    }
}

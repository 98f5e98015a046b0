package com.lorvinor.customer.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared animation settings of the booking screen.
 */
public final class AnimUtils {

    /** The ease-in-out curve of the price panel animations. */
    public static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private AnimUtils() {
    }
}

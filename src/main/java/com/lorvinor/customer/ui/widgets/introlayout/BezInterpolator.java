/*
 * Keeps three sets of cubic Bezier control points behind one lazily created shared instance and
 * turns the ease-out set into an interpolator.
 */
package com.lorvinor.customer.ui.widgets.introlayout;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class BezInterpolator {
    private static BezInterpolator instance;
    private final float[] easePoints = {0.25f, 0.10f, 0.25f, 1f};
    private final float[] easeInPoints = {0f, 0f, 0.58f, 1f};
    private final float[] easeOutPoints = {0.42f, 0f, 1f, 1f};


    public static BezInterpolator getInstance() {
        if (instance == null) {
            instance = new BezInterpolator();
        }
        return instance;
    }

    /**
     * Each call builds a new interpolator whose curve runs from (0,0) to (1,1) with control points
     * (0.42,0) and (1,1).
     */
    public Interpolator getEaseOutInterpolator() {
        return PathInterpolatorCompat.create(easeOutPoints[0], easeOutPoints[1], easeOutPoints[2], easeOutPoints[3]);
    }

}

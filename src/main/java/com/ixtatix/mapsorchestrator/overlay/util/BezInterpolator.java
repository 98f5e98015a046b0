package com.ixtatix.mapsorchestrator.overlay.util;

/**
 * Cubic Bezier control points for easing curves.
 */
public class BezInterpolator {
    /**
     * Each array holds x1, y1, x2, y2 of a cubic Bezier from (0,0) to (1,1).
     */
    private final float[] easeIn = new float[]{0f, 0f, 0.58f, 1f};
    private final float[] easeOut = new float[]{0.42f, 0f, 1f, 1f};
    private final float[] ease = new float[]{0.25f, 0.1f, 0.25f, 1f};
}

/*
 * Feeds every MotionEvent to both a TouchDetector, with this class as its gesture and double-tap
 * listener, and a ScaleDetector. Gesture and tap callbacks are forwarded unchanged to the supplied
 * listeners, and scale callbacks go to GestureCallback wrapped in ScaleEvents. A pinch that ends
 * within 300 ms, with a summed span change of at most 22 density-scaled units, is reported as a
 * scale-bounce click instead of a final scale event.
 */
package com.google.android.m4b.maps.panorama;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TouchGestureListener implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, TouchHandler {
    /** Maximum time to interpret a scale operation as a scale-bounce click */
    private static final long MAX_SCALE_BOUNCE_CLICK_TIME = 300;
    /** Maximum scale operation size to interpret as a scale-bounce click */
    private static final int MAX_SCALE_BOUNCE_CLICK_SIZE = 22;
    private final TouchDetector touchDetector;

    private final ScaleDetector scaleDetector;
    private final GestureCallback callback;
    private final GestureDetector.OnGestureListener listener;
    private final GestureDetector.OnDoubleTapListener tapListener;
    private long scaleStartTime;
    private float scaleAccum = 0f;
    private final float slop;

    public TouchGestureListener(
            Context ctx,
            GestureDetector.OnGestureListener listener,
            GestureDetector.OnDoubleTapListener tapListener,
            GestureCallback callback) {
        this.listener = listener;
        this.tapListener = tapListener;
        this.touchDetector = new TouchDetector(ctx, this);
        // Double taps are routed through this class so they reach tapListener.
        this.touchDetector.setOnDoubleTapListener(this);
        this.touchDetector.setIsLongpressEnabled(true);
        this.callback = callback;
        this.scaleDetector = new ScaleDetector(this);
        // Display density, used as a multiplier. For example, density 2 makes the bounce-click
        // size limit 44 pixels.
        this.slop = ctx.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onScaleEnd(ScaleDetector detector) {
        // Measured from onScaleBegin, which resets the start time for each pinch.
        long elapsed = SystemClock.elapsedRealtime() - scaleStartTime;
        // A quick and small scale operation counts as a scale-bounce click.
        boolean accumulatedChange = scaleAccum <= slop * MAX_SCALE_BOUNCE_CLICK_SIZE;
        if (elapsed < MAX_SCALE_BOUNCE_CLICK_TIME && accumulatedChange) {
            callback.onScaleBounceClick();
        } else {
            callback.onScaleEvent(new ScaleEvent(detector));
        }

    }

    @Override
    public boolean onScale(ScaleDetector detector) {
        // Absolute values make pinching in and then out both count toward the total.
        scaleAccum += Math.abs(detector.getCurrentSpan() - detector.getPreviousSpan());
        return callback.onScaleEvent(new ScaleEvent(detector));
    }

    @Override
    public boolean onScaleBegin(ScaleDetector detector) {
        // Cleared at the start of each pinch so the bounce test sees only this gesture.
        scaleAccum = 0;
        scaleStartTime = SystemClock.elapsedRealtime();
        return callback.onScaleEvent(new ScaleEvent(detector));
    }

    public boolean handleTouch(MotionEvent event) {
        // Return a logical OR of the results so that all listeners are notified.
        return touchDetector.onTouchEvent(event) | scaleDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return tapListener.onDoubleTap(event);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return tapListener.onDoubleTapEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return listener.onDown(event);
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return  listener.onFling(arg0, arg1, arg2, arg3);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        listener.onLongPress(event);
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return listener.onScroll(arg0, arg1, arg2, arg3);
    }

    @Override
    public void onShowPress(MotionEvent event) {
        listener.onShowPress(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return tapListener.onSingleTapConfirmed(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return listener.onSingleTapUp(event);
    }

}

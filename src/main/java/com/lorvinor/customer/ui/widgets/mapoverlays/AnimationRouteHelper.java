/*
 * Animates a route line drawn by RouteOverlayView through the dash offset of paint l(). A 2000 ms
 * accelerating shrink phase moves the offset from pathLength to zero so the line draws in, then
 * grow and color phases run together, sliding the dash on and blending paint d() from c() to k().
 * reset() must measure path e() before start(), which tears down old animators through
 * setListener(null), rebuilds them and plays the sequence. After each normal end of the parallel
 * phase, style.n() decides whether it loops again or style.y() is called and it stops.
 */
package com.lorvinor.customer.ui.widgets.mapoverlays;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.DashPathEffect;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Keep;

import com.lorvinor.customer.ui.widgets.mapoverlays.contract.OverlayController;
import com.lorvinor.customer.ui.widgets.mapoverlays.contract.OverlayListener;

public class AnimationRouteHelper implements OverlayController {

    protected boolean running;
    protected float pathLength;
    protected float[] dashArray;
    /**
     * True from start() until the next teardown in setListener().
     */
    private boolean active;
    // View to be invalidated
    private RouteOverlayView view;
    private RouteOverlayView.RouteEntry style;
    private ObjectAnimator shrinkAnimator;
    private ObjectAnimator growAnimator;
    private ValueAnimator colorAnimator;
    private AnimatorSet parallelSet;
    private AnimatorSet sequence;

    private AnimationRouteHelper(RouteOverlayView view, RouteOverlayView.RouteEntry style) {
        this.view = view;
        this.style = style;
    }

    public static AnimationRouteHelper create(RouteOverlayView view, RouteOverlayView.RouteEntry style) {
        return new AnimationRouteHelper(view, style);
    }

    @Override
    public void reset() {
        // Call before start(): a 500-unit path gives dashArray {500, 500}, so an offset of 500
        // hides the line and 0 shows all of it.
        PathMeasure measure = new PathMeasure(style.e(), false);
        pathLength = measure.getLength();
        dashArray = new float[]{pathLength, pathLength};
    }

    @Override
    public void setListener(OverlayListener overlayListener) {
        // Ignores its argument; each animator is ended, cancelled and nulled so that
        // buildAnimators() creates new ones.
        if (sequence != null) {
            sequence.end();
            sequence.cancel();
            sequence = null;
        }
        if (parallelSet != null) {
            parallelSet.end();
            parallelSet.cancel();
            parallelSet = null;
        }
        if (shrinkAnimator != null) {
            shrinkAnimator.end();
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }
        if (growAnimator != null) {
            growAnimator.end();
            growAnimator.cancel();
            growAnimator = null;
        }
        if (colorAnimator != null) {
            colorAnimator.end();
            colorAnimator.cancel();
            colorAnimator = null;
        }
        active = false;
    }

    /**
     * start() calls this right after setListener() has nulled every field, so each run gets fresh
     * animators and a single set of listeners.
     */
    public void buildAnimators() {

        if (shrinkAnimator == null) {
            shrinkAnimator = ObjectAnimator.ofFloat(this, "update", new float[]{1f, 0f});
            shrinkAnimator.setDuration(2000);
            shrinkAnimator.setInterpolator(new AccelerateInterpolator());
        }

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                running = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (growAnimator == null) {
            growAnimator = ObjectAnimator.ofFloat(this, "update1", new float[]{0f, 1f});
            growAnimator.setDuration(2000);
            growAnimator.setInterpolator(new AccelerateInterpolator());
        }


        if (colorAnimator == null) {
            colorAnimator = ValueAnimator
                    .ofObject(new ArgbEvaluator(), style.c(), style.k());
            colorAnimator.setDuration(1500);
            // Color waits 1000 ms and runs 1500 ms, so the parallel phase ends at 2500 ms, 500 ms
            // after grow; the dash slide and the color blend overlap from 1000 ms to 2000 ms.
            colorAnimator.setStartDelay(1000);
        }
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                style.d().setColor((Integer) animation.getAnimatedValue());
                view.invalidate();
            }
        });

        colorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the line, since an offset of pathLength places the whole path in the gap,
                // and puts d() back to c() before the next loop or the stop.
                DashPathEffect dashPath = new DashPathEffect(new float[]{pathLength, pathLength}, pathLength);
                style.l().setPathEffect(dashPath);
                style.d().setColor(style.c());
                view.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        parallelSet = new AnimatorSet();
        sequence = new AnimatorSet();

        parallelSet.playTogether(growAnimator, colorAnimator);

        // cancel() also triggers onAnimationEnd, so the flag keeps a cancelled set from restarting
        // itself.
        parallelSet.addListener(new AnimatorListenerAdapter() {

            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // While style.n() is false the parallel phase loops; once it is true, style.y()
                // runs and nothing restarts.
                if (!style.n()) {
                    animation.start();
                } else {
                    style.y();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }
        });

        sequence.playSequentially(shrinkAnimator, parallelSet);

        // A parallelSet that has restarted itself runs outside the sequence, so a cancel is
        // forwarded to it directly.
        sequence.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (parallelSet != null) {
                    parallelSet.cancel();
                }
            }
        });
    }

    public void start() {
        setListener(null);
        buildAnimators();
        if (sequence != null) {
            sequence.start();
        }
        // Set after the sequence starts; the next setListener() call clears it again.
        active = true;
    }

    /**
     * Animates the dash path by effecting the offset
     */
    @Keep
    public void setUpdate(float value) {

        // Driven from 1 to 0 with acceleration, so most of the line appears near the end; with
        // pathLength 400 and value 0.25 the offset is 100, leaving 300 units drawn.
        DashPathEffect dashPath = new DashPathEffect(dashArray, pathLength
                * value);

        style.l().setPathEffect(dashPath);

        view.invalidate();

    }

    @Keep
    public void setUpdate1(float value) {

        // Grow phase: the offset runs from 0 to -pathLength, and since it wraps over the 2 ×
        // pathLength pattern, -pathLength matches +pathLength, where the line is hidden.
        DashPathEffect dashPath = new DashPathEffect(dashArray, (-pathLength)
                * value);

        style.l().setPathEffect(dashPath);

        view.invalidate();

    }


}

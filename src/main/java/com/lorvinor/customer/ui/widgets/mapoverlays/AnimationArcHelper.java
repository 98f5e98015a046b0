/*
 * Animates a route line drawn by RouteOverlayView through the dash offset of paint l(). A 1000 ms
 * shrink phase moves the offset from pathLength to zero so the line draws in, then a grow phase
 * and a color phase run together, sliding the dash on while blending paint d() from c() to k().
 * reset() must measure path e() before start(), which tears down old animators through
 * setListener(null), rebuilds them and plays the sequence. The parallel phase restarts itself
 * after each normal end, so it loops until cancelled. ObjectAnimator reaches setUpdate and
 * setUpdate1 by reflection through the property names "update" and "update1".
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

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lorvinor.customer.ui.widgets.introlayout.BezInterpolator;
import com.lorvinor.customer.ui.widgets.mapoverlays.contract.OverlayController;
import com.lorvinor.customer.ui.widgets.mapoverlays.contract.OverlayListener;

public class AnimationArcHelper implements OverlayController {

    /**
     * Set by the shrink animator's listener: running is true only while that phase plays, and
     * hasStarted stays true once it has begun.
     */
    protected boolean running;
    protected boolean hasStarted;
    /**
     * Length of path e() measured by reset(); dashArray holds one dash and one gap of that length,
     * so the dash offset alone decides how much of the line shows.
     */
    protected float pathLength;
    protected float[] dashArray;
    /**
     * This pair feeds paint i() and is applied only when secondDashArray is non-null.
     */
    protected float secondaryPathLength;
    protected float[] secondDashArray;
    // View to be invalidated
    private RouteOverlayView view;
    private RouteOverlayView.RouteEntry style;
    private ObjectAnimator shrinkAnimator;
    private ObjectAnimator growAnimator;
    private ValueAnimator colorAnimator;
    private AnimatorSet parallelSet;
    private AnimatorSet sequence;

    private AnimationArcHelper(RouteOverlayView view, RouteOverlayView.RouteEntry style) {
        this.view = view;
        this.style = style;
    }

    public static AnimationArcHelper create(RouteOverlayView view, RouteOverlayView.RouteEntry style) {
        AnimationArcHelper helper = new AnimationArcHelper(view, style);
        return helper;
    }

    /**
     * Reuses an animator only when its field is non-null; start() nulls every field first, so each
     * start gets fresh animators with a single set of listeners.
     */
    private void buildAnimators() {
        if (shrinkAnimator == null) {
            shrinkAnimator = ObjectAnimator.ofFloat(this, "update", new float[]{1f, 0f});
            shrinkAnimator.setDuration(1000);
            shrinkAnimator.setInterpolator(BezInterpolator.getInstance().getEaseOutInterpolator());
        }

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                running = true;
                hasStarted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                // With no path effect, i() draws solid once the line has filled in.
                style.i().setPathEffect(null);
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
            // Grow and color run together, but color waits 250 ms, so the parallel phase lasts 250
            // + 1500 = 1750 ms after the 1000 ms shrink.
            growAnimator.setDuration(1500);
            growAnimator.setInterpolator(BezInterpolator.getInstance().getEaseOutInterpolator());
        }


        if (colorAnimator == null) {
            colorAnimator = ValueAnimator
                    .ofObject(new ArgbEvaluator(), style.c(), style.k());
            colorAnimator.setDuration(1500);
            colorAnimator.setStartDelay(250);
        }
        colorAnimator.addUpdateListener(animation -> onColorUpdate(animation));

        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An offset of pathLength puts the whole path in the gap, hiding the line, and d()
                // goes back to c() so the next loop starts from the first color.
                DashPathEffect dashPath = new DashPathEffect(new float[]{pathLength, pathLength}, pathLength);
                style.l().setPathEffect(dashPath);
                style.d().setColor(style.c());
                view.invalidate();
            }
        });
        parallelSet = new AnimatorSet();
        sequence = new AnimatorSet();

        parallelSet.playTogether(growAnimator, colorAnimator);

        // The flag separates a cancel-driven end from a normal one, because cancel() also triggers
        // onAnimationEnd; only a normal end restarts the set.
        parallelSet.addListener(new AnimatorListenerAdapter() {

            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (!cancelled) {
                    animation.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }
        });

        sequence.playSequentially(shrinkAnimator, parallelSet);

        // Once parallelSet has restarted itself it runs outside the sequence, so cancelling the
        // sequence must cancel it directly to stop the loop.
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


    /**
     * Writes the ARGB value blended between c() and k() into paint d() and redraws on every frame.
     */
    private void onColorUpdate(ValueAnimator animation) {
        style.d().setColor((Integer) animation.getAnimatedValue());
        view.invalidate();
    }

    @Override
    public void reset() {
        // Must run before start(), since setUpdate and setUpdate1 read dashArray; a path length of
        // 300 gives dashArray {300, 300}.
        PathMeasure measure = new PathMeasure(style.e(), false);
        pathLength = measure.getLength();
        dashArray = new float[]{pathLength, pathLength};
    }

    /**
     * Ignores its argument and tears down every animator: end() jumps each to its final value,
     * cancel() stops it, and nulling the field makes buildAnimators() create a new one.
     */
    @Override
    public void setListener(OverlayListener overlayListener) {
        if (sequence != null) {
            sequence.end();
            sequence.cancel();
            sequence = null;
        }

        if (colorAnimator != null) {
            colorAnimator.end();
            colorAnimator.cancel();
            colorAnimator = null;
        }

        if (growAnimator != null) {
            growAnimator.end();
            growAnimator.cancel();
            growAnimator = null;
        }

        if (shrinkAnimator != null) {
            shrinkAnimator.end();
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }

        if (parallelSet != null) {
            parallelSet.end();
            parallelSet.cancel();
            parallelSet = null;
        }
    }

    /**
     * Teardown comes first so a repeated start() does not leave an older sequence running beside
     * the new one.
     */
    public void start() {
        setListener(null);
        buildAnimators();
        if (sequence != null) {
            sequence.start();
        }
    }

    /**
     * Animates the dash path by effecting the offset
     */
    @Keep
    public void setUpdate(float value) {

        // Update the dash in path 1 from an empty to filled line
        DashPathEffect dashPath = new DashPathEffect(dashArray, pathLength
                * value);

        // Driven from 1 to 0: with pathLength 300, value 0.5 gives offset 150, so the first 150
        // units fall in the dash and show.
        style.l().setPathEffect(dashPath);

        if (secondDashArray != null) {
            DashPathEffect dashPath2 = new DashPathEffect(secondDashArray, secondaryPathLength
                    * value);
            style.i().setPathEffect(dashPath2);
        }

        // Force a view invalidation to cause a draw
        view.invalidate();

    }

    /**
     * Driven from 0 to 1 by the grow animator; the offset runs negative and wraps over the 2 ×
     * pathLength pattern, so value 1 gives -pathLength, the same hidden state as +pathLength.
     */
    @Keep
    public void setUpdate1(float value) {

        DashPathEffect dashPath = new DashPathEffect(dashArray, (-pathLength)
                * value);

        style.l().setPathEffect(dashPath);

        // Force a view invalidation to cause a draw
        view.invalidate();

    }


}

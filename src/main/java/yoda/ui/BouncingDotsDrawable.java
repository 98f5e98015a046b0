/*
 * Draws three dots across the drawable and animates them as a looping wave. Each dot shrinks and
 * fades to nothing, then grows and fades back, with the center and right dots starting later than
 * the left. Update listeners write each dot's scale and alpha into float fields that draw reads to
 * size the radius and set the paint alpha. start builds the animator tree once and adds a listener
 * that restarts it when it ends. stop removes that listener before cancelling, then resets every
 * dot to full size and opacity.
 */
package yoda.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.lorvinor.customer.R;
import yoda.editpickup.listener.DefaultAnimatorListener;
import com.lorvinor.customer.utils.StringUtils;

public class BouncingDotsDrawable extends Drawable
        implements Animatable {
    private Paint leftPaint;
    private Paint centerPaint;
    private Paint rightPaint;
    /**
     * Full-size radius in pixels; each dot's drawn radius is this value times its scale.
     */
    private int dotRadius;
    /**
     * Root of the animator tree, built lazily in start and reused afterwards; isRunning reads its
     * state.
     */
    private Animator animatorSet;

    /**
     * Curve for the shrink phase; easeOutInterpolator drives the grow phase.
     */
    private final Interpolator fastOutSlowInInterpolator =
            PathInterpolatorCompat.create(0.6f, 0.0f, 0.29f, 1.0f);
    private final Interpolator easeOutInterpolator =
            PathInterpolatorCompat.create(0.17f, 0.0f, 0.24f, 1.0f);
    /**
     * Alpha changes linearly, while scale follows the phase's curve.
     */
    private final LinearInterpolator linearInterpolator =
            new LinearInterpolator();

    /**
     * All start at 1, so the dots are drawn full-size and opaque before start and after stop.
     */
    private float leftScale = 1f;
    private float centerScale = 1f;
    private float rightScale = 1f;
    private float leftAlpha = 1f;
    private float centerAlpha = 1f;
    private float rightAlpha = 1f;

    public BouncingDotsDrawable(Context context) {
        // The default dot radius is 6dp converted to pixels.
        setColorAndRadius(ContextCompat.getColor(context, R.color.ola_black_semi_transparency),
                (int) StringUtils.dpToPx(6.0F));
    }

    /**
     * aSize becomes the radius in pixels, not the diameter.
     */
    public BouncingDotsDrawable(int aSize, int aColor) {
        setColorAndRadius(aColor, aSize);
    }

    /**
     * Held as fields so each dot's fade-out and fade-in animators write into the same scale and
     * alpha fields.
     */
    private ValueAnimator.AnimatorUpdateListener leftScaleListener =
            valueAnimator -> onLeftScaleUpdate(valueAnimator);
    private ValueAnimator.AnimatorUpdateListener centerScaleListener =
            valueAnimator -> onCenterScaleUpdate(valueAnimator);
    private ValueAnimator.AnimatorUpdateListener rightScaleListener =
            valueAnimator -> onRightScaleUpdate(valueAnimator);
    private ValueAnimator.AnimatorUpdateListener leftAlphaListener =
            valueAnimator -> onLeftAlphaUpdate(valueAnimator);
    private ValueAnimator.AnimatorUpdateListener centerAlphaListener =
            valueAnimator -> onCenterAlphaUpdate(valueAnimator);
    private ValueAnimator.AnimatorUpdateListener rightAlphaListener =
            valueAnimator -> onRightAlphaUpdate(valueAnimator);

    /**
     * Both animators take the same ints values and a 420 ms duration, so scale and alpha run from
     * the same start to the same end together; only the scale uses the given interpolator.
     */
    @NonNull
    private AnimatorSet createDotAnimator(ValueAnimator.AnimatorUpdateListener scaleListener,
                                          ValueAnimator.AnimatorUpdateListener alphaListener,
                                          Interpolator interpolator,
                                          float... ints) {

        AnimatorSet set = new AnimatorSet();
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(ints);
        scaleAnimator.setDuration(420);
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.addUpdateListener(scaleListener);
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(ints);
        alphaAnimator.setDuration(420);
        alphaAnimator.setInterpolator(linearInterpolator);
        alphaAnimator.addUpdateListener(alphaListener);
        set.playTogether(alphaAnimator, scaleAnimator);
        return set;
    }

    @NonNull
    private AnimatorSet createFadeOutAnimator(ValueAnimator.AnimatorUpdateListener scaleListener,
                                              ValueAnimator.AnimatorUpdateListener alphaListener) {
        // Runs from 1 to 0: from full size and opacity down to nothing.
        return createDotAnimator(scaleListener, alphaListener, fastOutSlowInInterpolator,
                1, 0);
    }

    @NonNull
    private AnimatorSet createFadeInAnimator(ValueAnimator.AnimatorUpdateListener scaleListener,
                                             ValueAnimator.AnimatorUpdateListener alphaListener) {
        // Runs from 0 back to 1, restoring size and opacity.
        return createDotAnimator(scaleListener, alphaListener, easeOutInterpolator,
                0, 1);
    }

    private void setColorAndRadius(int aColor, int aRadius) {
        initPaints(aColor);
        dotRadius = aRadius;
    }

    private void onLeftScaleUpdate(ValueAnimator valueAnimator) {
        leftScale = (float) valueAnimator.getAnimatedValue();
        invalidateSelf();
    }

    private void onCenterScaleUpdate(ValueAnimator valueAnimator) {
        centerScale = (float) valueAnimator.getAnimatedValue();
        invalidateSelf();
    }

    private void onRightScaleUpdate(ValueAnimator valueAnimator) {
        rightScale = (float) valueAnimator.getAnimatedValue();
        invalidateSelf();
    }

    /**
     * Alpha updates don't call invalidateSelf; the scale animator runs in step with them and
     * triggers the redraw that picks up the new alpha.
     */
    private void onLeftAlphaUpdate(ValueAnimator valueAnimator) {
        leftAlpha = (float) valueAnimator.getAnimatedValue();
    }

    private void onCenterAlphaUpdate(ValueAnimator valueAnimator) {
        centerAlpha = (float) valueAnimator.getAnimatedValue();
    }

    private void onRightAlphaUpdate(ValueAnimator valueAnimator) {
        rightAlpha = (float) valueAnimator.getAnimatedValue();
    }

    /**
     * Each dot has its own Paint because draw sets a different alpha on each one.
     */
    private void initPaints(int aColor) {
        leftPaint = new Paint();
        leftPaint.setColor(aColor);
        leftPaint.setStyle(Paint.Style.FILL);

        centerPaint = new Paint();
        centerPaint.setColor(aColor);
        centerPaint.setStyle(Paint.Style.FILL);

        rightPaint = new Paint();
        rightPaint.setColor(aColor);
        rightPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Canvas aCanvas) {
        // The y offset dotRadius - leftRadius keeps each dot's bottom at height/2 + dotRadius, so
        // shrinking dots sink instead of collapsing toward their center. With dotRadius 6 and
        // scale 0.5, the radius is 3 and the center sits 3 px below mid-height.
        float leftRadius = dotRadius * leftScale;
        // Alpha from 0 to 1 becomes 0 to 255; 0.5 gives 127.
        leftPaint.setAlpha((int) (leftAlpha * 255));
        // Horizontal centers come from integer arithmetic at 2/7, 1/2 and 5/7 of the width; a
        // canvas 70 px wide gives 20, 35 and 50.
        aCanvas.drawCircle(aCanvas.getWidth()  * 2 / 7,
                aCanvas.getHeight() / 2 + dotRadius - leftRadius, leftRadius, leftPaint);

        float centerRadius = dotRadius * centerScale;
        centerPaint.setAlpha((int) (centerAlpha * 255));
        aCanvas.drawCircle(aCanvas.getWidth() / 2,
                aCanvas.getHeight() / 2 + dotRadius - centerRadius, centerRadius, centerPaint);

        float rightRadius = dotRadius * rightScale;
        rightPaint.setAlpha((int) (rightAlpha * 255));
        aCanvas.drawCircle(aCanvas.getWidth() * 5 / 7,
                aCanvas.getHeight() / 2 + dotRadius - rightRadius, rightRadius, rightPaint);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return animatorSet != null && animatorSet.isRunning();
    }

    @Override
    public void start() {
        // The tree is built only once; later starts reuse it.
        if (animatorSet == null) {
            AnimatorSet leftAnimatorFadeOutSet =
                    createFadeOutAnimator(leftScaleListener, leftAlphaListener);
            AnimatorSet centerAnimatorFadeOutSet =
                    createFadeOutAnimator(centerScaleListener, centerAlphaListener);
            AnimatorSet rightAnimatorFadeOutSet =
                    createFadeOutAnimator(rightScaleListener, rightAlphaListener);
            AnimatorSet leftAnimatorFadeInSet =
                    createFadeInAnimator(leftScaleListener, leftAlphaListener);
            AnimatorSet centerAnimatorFadeInSet =
                    createFadeInAnimator(centerScaleListener, centerAlphaListener);
            AnimatorSet rightAnimatorFadeInSet =
                    createFadeInAnimator(rightScaleListener, rightAlphaListener);

            AnimatorSet leftDotAnimatorSet = new AnimatorSet();
            leftDotAnimatorSet.playSequentially(leftAnimatorFadeOutSet, leftAnimatorFadeInSet);

            AnimatorSet centerDotAnimatorSet = new AnimatorSet();
            // Start delays of 70 and 140 ms make the center and right dots lag the left one. Each
            // dot takes 840 ms (420 out, 420 in), so one full cycle ends after 980 ms and then
            // restarts.
            centerDotAnimatorSet.setStartDelay(70);
            centerDotAnimatorSet.
                    playSequentially(centerAnimatorFadeOutSet, centerAnimatorFadeInSet);

            AnimatorSet rightDotAnimatorSet = new AnimatorSet();
            rightDotAnimatorSet.setStartDelay(140);
            rightDotAnimatorSet.playSequentially(rightAnimatorFadeOutSet, rightAnimatorFadeInSet);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(leftDotAnimatorSet, centerDotAnimatorSet, rightDotAnimatorSet);
            this.animatorSet = animatorSet;
        }
        // This check stops repeated start calls from stacking restart listeners, each of which
        // would call start again when the animation ends.
        if (this.animatorSet.getListeners() == null ||
                this.animatorSet.getListeners().size() == 0) {
            // restart on end to loop the animation
            this.animatorSet.addListener(new DefaultAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarting from onAnimationEnd loops the whole three-dot cycle indefinitely.
                    animation.start();
                }
            });
        }
        this.animatorSet.start();
    }

    @Override
    public void stop() {
        if (animatorSet != null) {
            // Listeners are removed before cancel because AnimatorSet.cancel calls onAnimationEnd,
            // which would otherwise restart the loop. Removing them also lets the next start add
            // the loop listener again.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        // Resetting to 1 and invalidating redraws the dots full and opaque instead of frozen
        // mid-bounce.
        leftScale = 1f;
        centerScale = 1f;
        rightScale = 1f;
        leftAlpha = 1f;
        centerAlpha = 1f;
        rightAlpha = 1f;
        invalidateSelf();
    }
}

/*
 * Animates three dots that each shrink to nothing and fade out, then grow back and fade in, with
 * the second and third dot lagging the first, looping until stopped. start builds a nested
 * AnimatorSet once; per-dot update listeners write scale and alpha fields that draw reads to size,
 * place and tint each circle. A listener on the outer set restarts it whenever it ends, and stop
 * removes that listener before cancelling, then resets every dot to full size and opacity.
 */
package daltetia.loaders;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.animation.PathInterpolatorCompat;

import yoda.editpickup.listener.DefaultAnimatorListener;

public class ThreeDotsDrawable extends Drawable implements Animatable {

    private final Interpolator easeInInterpolator = PathInterpolatorCompat.create(0.6f, 0f, 0.29f, 1f);
    private final Interpolator easeOutInterpolator = PathInterpolatorCompat.create(0.17f, 0f, 0.24f, 1f);

    // Shared by the alpha animators of all three dots.
    private final LinearInterpolator linearInterpolator = new LinearInterpolator();
    private Animator animator;
    private float dotRadius;
    /**
     * Each scale multiplies dotRadius and each alpha, from 0 to 1, is mapped to 0..255 in draw;
     * all start at 1, so an unstarted drawable shows three full dots.
     */
    private float scale1 = 1, scale2 = 1, scale3 = 1, alpha1 = 1, alpha2 = 1, alpha3 = 1;
    private Paint leftPaint, centerPaint, rightPaint;

    // Listeners are created once and shared between the shrink and grow animators.
    private AnimatorUpdateListener scaleListener1 = animation -> onScale1Update(animation);
    private AnimatorUpdateListener scaleListener2 = animation -> onScale2Update(animation);
    private AnimatorUpdateListener scaleListener3 = animation -> onScale3Update(animation);

    /**
     * The alpha callbacks do not invalidate; the scale animator that runs beside each alpha
     * animator for the same 420 ms triggers the redraw that picks up the new alpha.
     */
    private AnimatorUpdateListener alphaListener1 = animation -> onAlpha1Update(animation);
    private AnimatorUpdateListener alphaListener2 = animation -> onAlpha2Update(animation);
    private AnimatorUpdateListener alphaListener3 = animation -> onAlpha3Update(animation);

    public ThreeDotsDrawable(float radius, @ColorInt int dotColor) {
        initialize(dotColor, radius);
    }

    private void initialize(int colorInt, float radius) {
        createPaints(colorInt);
        dotRadius = radius;
    }

    private void onScale1Update(ValueAnimator animation) {
        scale1 = (float) animation.getAnimatedValue();
        invalidateSelf();
    }

    private void onScale2Update(ValueAnimator animation) {
        scale2 = (float) animation.getAnimatedValue();
        invalidateSelf();
    }

    private void onScale3Update(ValueAnimator animation) {
        scale3 = (float) animation.getAnimatedValue();
        invalidateSelf();
    }

    private void onAlpha1Update(ValueAnimator animation) {
        alpha1 = (float) animation.getAnimatedValue();
    }

    private void onAlpha2Update(ValueAnimator animation) {
        alpha2 = (float) animation.getAnimatedValue();
    }

    private void onAlpha3Update(ValueAnimator animation) {
        alpha3 = (float) animation.getAnimatedValue();
    }

    @NonNull
    private AnimatorSet createShrinkAnimator(AnimatorUpdateListener scaleUpdateListener,
                                             AnimatorUpdateListener alphaUpdateListener) {
        return createDotAnimatorSet(scaleUpdateListener, alphaUpdateListener, easeInInterpolator, 1f, 0f);
    }

    @NonNull
    private AnimatorSet createGrowAnimator(AnimatorUpdateListener scaleUpdateListener,
                                           AnimatorUpdateListener alphaUpdateListener) {
        return createDotAnimatorSet(scaleUpdateListener, alphaUpdateListener, easeOutInterpolator, 0f, 1f);
    }

    @NonNull
    private AnimatorSet createDotAnimatorSet(AnimatorUpdateListener scaleUpdateListener,
                                             AnimatorUpdateListener alphaUpdateListener,
                                             Interpolator interpolator, float... values) {
        // Scale
        AnimatorSet dotAnimatorSet = new AnimatorSet();
        // The same values drive both scale and alpha, so a dot's size and opacity travel together
        // from 1 to 0 when shrinking and from 0 to 1 when growing, only with different easing.
        ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(values);
        shrinkAnimator.setDuration(420);
        shrinkAnimator.setInterpolator(interpolator);
        shrinkAnimator.addUpdateListener(scaleUpdateListener);

        // Alpha
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(values);
        alphaAnimator.setDuration(420);
        alphaAnimator.setInterpolator(linearInterpolator);
        alphaAnimator.addUpdateListener(alphaUpdateListener);
        dotAnimatorSet.playTogether(alphaAnimator, shrinkAnimator);
        return dotAnimatorSet;
    }

    private void createPaints(final int color) {
        leftPaint = new Paint();
        leftPaint.setColor(color);
        leftPaint.setStyle(Paint.Style.FILL);
        centerPaint = new Paint();
        centerPaint.setColor(color);
        centerPaint.setStyle(Paint.Style.FILL);
        rightPaint = new Paint();
        rightPaint.setColor(color);
        rightPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The left dot
        float radius = dotRadius * scale1;
        leftPaint.setAlpha((int) (alpha1 * 255));
        // The centre y is height / 2 + dotRadius - radius, which keeps the dot's bottom edge fixed
        // at height / 2 + dotRadius as it scales; with dotRadius 10 and scale 0.5 the radius is 5
        // and the centre drops 5 px. x uses integer division, so a width of 70 puts the dots at
        // 20, 35 and 50.
        canvas.drawCircle(getBounds().width() * 2 / 7, (getBounds().height() / 2) + dotRadius - radius, radius, leftPaint);

        // The center dot
        radius = dotRadius * scale2;
        centerPaint.setAlpha((int) (alpha2 * 255));
        canvas.drawCircle(getBounds().width() / 2, (getBounds().height() / 2) + dotRadius - radius, radius, centerPaint);

        // The right dot
        radius = dotRadius * scale3;
        rightPaint.setAlpha((int) (alpha3 * 255));
        canvas.drawCircle(getBounds().width() * 5 / 7, (getBounds().height() / 2) + dotRadius - radius, radius, rightPaint);
    }

    @Override
    public void start() {
        // The animator tree is built only once and reused by later starts, so the same listeners
        // and timings apply each time.
        if (animator == null) {
            // One shrinking
            AnimatorSet shrink1 = createShrinkAnimator(scaleListener1, alphaListener1);
            AnimatorSet shrink2 = createShrinkAnimator(scaleListener2, alphaListener2);
            AnimatorSet shrink3 = createShrinkAnimator(scaleListener3, alphaListener3);

            // Then grow for all
            AnimatorSet grow1 = createGrowAnimator(scaleListener1, alphaListener1);
            AnimatorSet grow2 = createGrowAnimator(scaleListener2, alphaListener2);
            AnimatorSet grow3 = createGrowAnimator(scaleListener3, alphaListener3);

            // Connect shrink and grow for first dot
            AnimatorSet dot1AnimatorSet = new AnimatorSet();
            dot1AnimatorSet.playSequentially(shrink1, grow1);

            // and do the same for two and three with a delay
            AnimatorSet dot2AnimatorSet = new AnimatorSet();
            // Each dot cycle lasts 840 ms; with the 70 and 140 ms delays the outer set ends after
            // 980 ms, so the first dots rest at full size briefly before the loop restarts.
            dot2AnimatorSet.setStartDelay(70);
            dot2AnimatorSet.playSequentially(shrink2, grow2);

            AnimatorSet dot3AnimatorSet = new AnimatorSet();
            dot3AnimatorSet.setStartDelay(140);
            dot3AnimatorSet.playSequentially(shrink3, grow3);

            // Glue the sets together.
            animator = new AnimatorSet();
            ((AnimatorSet) animator).playTogether(dot1AnimatorSet, dot2AnimatorSet, dot3AnimatorSet);
        }

        // Prevent adding duplicate listeners
        if (animator.getListeners() == null || animator.getListeners().size() == 0) {
            animator.addListener(new DefaultAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarting from onAnimationEnd is what makes the set loop, since an
                    // AnimatorSet has no repeat count of its own.
                    animation.start();
                }
            });
        }
        // Restarts itself on end, so it loops.
        animator.start();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void stop() {
        if (animator != null) {
            // Listeners must go before cancel, because cancel also reports onAnimationEnd and the
            // restart listener would otherwise start the set again.
            animator.removeAllListeners();
            animator.cancel();
        }
        // Resetting to 1 and invalidating redraws the dots at full size and opacity instead of
        // freezing them mid-shrink.
        scale1 = scale2 = scale3 = alpha1 = alpha2 = alpha3 = 1f;
        invalidateSelf();
    }
}

/*
 * Animates a horizontal ProgressBar's primary and secondary progress with one reusable
 * ValueAnimator each, so a new target starts from wherever the last animation stopped.
 * setProgressWithDuration sets the duration that setProgress then uses. setProgresses posts a
 * chain of setProgress calls to a Handler, each with its own delay and duration. setAnimate(false)
 * makes both setters apply values at once, and detaching from the window drops pending steps and
 * cancels running animators.
 */
package com.lorvinor.customer.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

/**
 * Horizontal progressbar with animation
 */
public class OlaProgressBar extends ProgressBar {

    private static final Interpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator progressAnimator;
    private ValueAnimator secondaryAnimator;
    /**
     * Starts at 0, so setProgress before any duration is set reaches its target without a visible
     * animation.
     */
    private int animationDuration;
    private Handler handler;
    /**
     * A field rather than a local, so the last step's delay carries over to the first step of the
     * next setProgresses call.
     */
    private int delay;

    public OlaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        handler = new Handler();
        delay = 0;
    }

    /**
     * Calls the parent setter directly, because calling the overridden setProgress would start a
     * new animation on every frame.
     */
    private void applyAnimatedProgress(ValueAnimator animation) {
        super.setProgress((Integer) animation.getAnimatedValue());
    }

    public void setProgressWithDuration(int progress, int durationMillis) {
        animationDuration = durationMillis;
        setProgress(progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears every step that setProgresses has posted but not yet run.
        handler.removeCallbacksAndMessages(null);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        if (secondaryAnimator != null) {
            secondaryAnimator.cancel();
        }
    }

    private boolean animate = true;

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * Make the progress animated.
     */
    @Override
    public synchronized void setProgress(int progress) {
        if (!animate) {
            super.setProgress(progress);
        } else {
            // Cancelling leaves getProgress() at the last animated value, so the restart below
            // continues from there instead of jumping.
            if (progressAnimator != null) {
                progressAnimator.cancel();
            } else {
                progressAnimator = ValueAnimator.ofInt(getProgress(), progress);
                progressAnimator.setInterpolator(accelerateInterpolator);
                progressAnimator.addUpdateListener(this::applyAnimatedProgress);
            }
            progressAnimator.setDuration(animationDuration);
            progressAnimator.setIntValues(getProgress(), progress);
            progressAnimator.start();
        }
    }

    /**
     * Set progress without running the animation, overriding the animation configuration.
     *
     */
    public void setProgressWithoutAnim(int progress) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.setProgress(progress);
    }

    /**
     * Set a sequence of progresses with different delays and durations.
     * Takes in an array of int. The array is of the format [<progress>,<delay>]
     * For example [25,1000,50,500,75,800]
     *
     */
    public void setProgresses(final int... values) {
        // An empty or odd-length array does nothing. Note that the passed array is modified in
        // place.
        final int length = values.length;
        if (length < 1 || length % 2 == 1) {
            return;
        }
        animationDuration = values[1];
        // For [25,1000,50,500,75,800], steps are posted at 0, 1000 and 1500 ms. The array becomes
        // [25,1000,75,1500,150,2300], so the targets are 25, 75 and 150, animated over 1000, 500
        // and 800 ms.
        for (int index = 0; index < length; index += 2) {
            final int position = index;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each later step's duration is the gap between its accumulated delay and the
                    // previous one, read when the step runs, after accumulation.
                    if (position > 1) {
                        animationDuration = (values[position + 1] - values[position - 1]);
                    }
                    setProgress(values[position]);
                }
            }, delay);
            delay = values[index + 1];
            // accumulate progress and delay so that later steps are relative to earlier ones
            if (index + 2 < length) {
                values[index + 2] += values[index];
                values[index + 3] += values[index + 1];
            }
        }
    }

    /**
     * Anmate the secondary progress of the progressbar.
     *
     */
    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        if (!animate) {
            super.setSecondaryProgress(secondaryProgress);
        } else {
            if (secondaryAnimator != null) {
                secondaryAnimator.cancel();
            }
            if (secondaryAnimator == null) {
                // The animation starts from the primary progress, not the current secondary value.
                // No duration is set, so ValueAnimator's default of 300 ms applies.
                secondaryAnimator = ValueAnimator.ofInt(getProgress(), secondaryProgress);
                secondaryAnimator.setInterpolator(accelerateInterpolator);
                secondaryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        OlaProgressBar.super.setSecondaryProgress((Integer) animation.getAnimatedValue());
                    }
                });
            } else {
                secondaryAnimator.setIntValues(getProgress(), secondaryProgress);
            }
            secondaryAnimator.start();
        }
    }
}

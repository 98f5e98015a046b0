package com.lorvinor.customer.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that grows over the view (reveal in) or shrinks away (reveal out), and tells its listener when it is done.
 */
public class CircleRevealView extends View {

    /** REVEAL_IN grows the circle over the screen, REVEAL_OUT shrinks it away. */
    public enum TYPE {
        REVEAL_IN, REVEAL_OUT
    }

    /** Told when a reveal ends (with its type's ordinal), and asked whether the reveal waits. */
    public interface OnViewRevealedListener {
        default boolean isRevealPaused() {
            return false;
        }

        default void onViewRevealed(int state) {
        }
    }

    private static final long REVEAL_DURATION = 600L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnViewRevealedListener listener;
    private ValueAnimator animator;
    private float centerX = -1f;
    private float centerY = -1f;
    private float radius;
    private int progress;
    public boolean revealActive;

    public CircleRevealView(Context context) {
        super(context);
    }

    public CircleRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewRevealedListener(OnViewRevealedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** The time the reveal takes, in milliseconds. */
    public long getTotalWaitDuration() {
        return REVEAL_DURATION;
    }

    /** Reveals around the view's centre; a radius below zero reveals the whole view. */
    public void reveal(TYPE type, float radius) {
        startReveal(type, -1f, -1f, radius);
    }

    /**
     * Reveals around the point (the view's centre for a coordinate below zero). REVEAL_IN grows
     * the circle from nothing to the radius, REVEAL_OUT shrinks it from the radius to nothing; a
     * radius below zero is the view's diagonal.
     */
    public void startReveal(final TYPE type, float x, float y, float radius) {
        stopAnimation(false);
        centerX = x;
        centerY = y;
        float full = radius >= 0 ? radius : (float) Math.hypot(getWidth(), getHeight());
        float from = type == TYPE.REVEAL_IN ? 0f : full;
        float to = type == TYPE.REVEAL_IN ? full : 0f;
        revealActive = true;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(REVEAL_DURATION);
        animator.addUpdateListener(animation -> {
            if (listener != null && listener.isRevealPaused()) {
                return;
            }
            this.radius = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealActive = false;
                if (!cancelled && listener != null) {
                    listener.onViewRevealed(type.ordinal());
                }
            }
        });
        animator.start();
    }

    /** Grows or shrinks the circle to the radius from where it is. */
    public void animateToRadius(float target) {
        stopAnimation(false);
        animator = ValueAnimator.ofFloat(radius, target);
        animator.setDuration(REVEAL_DURATION);
        animator.addUpdateListener(animation -> {
            radius = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void pauseReveal() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    /** Stops the reveal where it is; with notify the listener hears that it ended. */
    public void stopAnimation(boolean notify) {
        boolean wasActive = revealActive;
        revealActive = false;
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        if (notify && wasActive && listener != null) {
            listener.onViewRevealed(TYPE.REVEAL_OUT.ordinal());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = centerX >= 0 ? centerX : getWidth() / 2f;
        float y = centerY >= 0 ? centerY : getHeight() / 2f;
        canvas.drawCircle(x, y, radius, paint);
    }
}

package com.lorvinor.customer.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.lorvinor.customer.retry.RetryConfig;

/**
 * The circle of the booking and retry screens: it grows from a point to cover the view
 * (REVEAL_IN) or shrinks back to it (REVEAL_OUT), and can be held at a radius while a retry waits.
 * The listener hears when a reveal ends, unless it reports the reveal paused.
 */
public class CircleRevealView extends View {

    public enum TYPE {
        REVEAL_IN, REVEAL_OUT
    }

    public interface OnViewRevealedListener {

        /** While true, an ended reveal is not reported. */
        boolean isRevealPaused();

        /** A reveal ended (the state is the ordinal of its TYPE), or the retry wait ran out (-1). */
        void onViewRevealed(int state);
    }

    private static final long REVEAL_DURATION = 500L;

    /** A reveal is running or holding its circle. */
    public boolean revealActive;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnViewRevealedListener listener;
    private ValueAnimator animator;
    private float centerX;
    private float centerY;
    private float radius;
    private int progress;
    private long totalWaitDuration;

    public CircleRevealView(Context context) {
        super(context);
        init();
    }

    public CircleRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleRevealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setOnViewRevealedListener(OnViewRevealedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The wait of the retry shown (its timeout), in milliseconds. */
    public void bindRetryData(RetryConfig config) {
        totalWaitDuration = config != null ? config.getTimeoutSeconds() * 1000L : 0;
    }

    public long getTotalWaitDuration() {
        return totalWaitDuration;
    }

    /** The share (0-100) of the retry wait that has passed; at 100 the wait has run out. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (progress >= 100 && listener != null && !listener.isRevealPaused()) {
            listener.onViewRevealed(-1);
        }
    }

    /**
     * Starts a reveal around (x, y); a negative coordinate means the view's centre on that axis, a
     * negative radius the radius that covers the whole view.
     */
    public void startReveal(TYPE type, float x, float y, float targetRadius) {
        centerX = x < 0 ? getWidth() / 2f : x;
        centerY = y < 0 ? getHeight() / 2f : y;
        float full = targetRadius < 0 ? coveringRadius() : targetRadius;
        float from = type == TYPE.REVEAL_IN ? 0f : full;
        float to = type == TYPE.REVEAL_IN ? full : 0f;
        animate(from, to, type);
    }

    /** A reveal around the view's centre; a negative radius covers the whole view. */
    public void reveal(TYPE type, float targetRadius) {
        startReveal(type, -1f, -1f, targetRadius);
    }

    /** Moves the circle to the radius and holds it there. */
    public void animateToRadius(float targetRadius) {
        animate(radius, targetRadius, null);
    }

    /** Holds the circle where it is. */
    public void pauseReveal() {
        if (animator != null) {
            animator.pause();
        }
    }

    /** Stops the reveal; with reset, the circle is cleared too. */
    public void stopAnimation(boolean reset) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        revealActive = false;
        if (reset) {
            radius = 0;
            progress = 0;
            invalidate();
        }
    }

    private float coveringRadius() {
        float dx = Math.max(centerX, getWidth() - centerX);
        float dy = Math.max(centerY, getHeight() - centerY);
        return (float) Math.hypot(dx, dy);
    }

    private void animate(float from, float to, final TYPE type) {
        stopAnimation(false);
        revealActive = true;
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(REVEAL_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            radius = (float) animation.getAnimatedValue();
            invalidate();
        });
        if (type != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    revealActive = type == TYPE.REVEAL_IN;
                    if (listener != null && !listener.isRevealPaused()) {
                        listener.onViewRevealed(type.ordinal());
                    }
                }
            });
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation(false);
        super.onDetachedFromWindow();
    }
}

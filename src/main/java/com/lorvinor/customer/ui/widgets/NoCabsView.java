/*
 * Draws three dots in a row that pulse in turn. Each dot's radius scales from 1 to 1.8 and back
 * over 400 ms. Each animator's end listener starts the next dot's animator, and the third restarts
 * the first, so the loop runs until it is cancelled. Animation starts when the view is attached
 * while visible or when show is called, and stops on detach or hide. startAnimations attaches the
 * listeners that cancelAnimators strips, which is why the two are paired.
 */
package com.lorvinor.customer.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;

public class NoCabsView extends View {

    private float dotRadius;
    /**
     * One sixth of the width; the dots sit at 2, 3 and 4 units, centred across the view.
     */
    private float horizontalUnit;
    /**
     * One third of the height; onDraw doubles it, so the dots sit two thirds of the way down.
     */
    private float centerY;

    private int dotColor;

    private Paint paint;

    private ValueAnimator firstDotAnimator;
    private ValueAnimator secondDotAnimator;
    private ValueAnimator thirdDotAnimator;

    private float firstDotScale = 1f;
    private float secondDotScale = 1f;
    private float thirdDotScale = 1f;

    public NoCabsView(Context context) {
        this(context, null);
    }

    public NoCabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoCabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 300x90 view gives unit 50 and centerY 30, so the dots are drawn at x 100, 150
        // and 200, all at y 60.
        horizontalUnit = w / 6f;
        centerY = h / 3f;
    }

    private void init(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = getContext()
                .obtainStyledAttributes(attributeSet, Styleables.NoCabsView);
        // The dot color comes from the styled attribute, or from the app color resource when it is
        // absent.
        dotColor = typedArray.getColor(0,
                ContextCompat.getColor(context, R.color.no_cabs_dot_color));
        typedArray.recycle();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dotColor);

        dotRadius = context.getResources().getDimension(R.dimen.dot_radius);

        // These animators have no target; the update listeners read each value into a scale field.
        firstDotAnimator = ObjectAnimator.ofFloat(1f, 1.8f, 1f);
        secondDotAnimator = ObjectAnimator.ofFloat(1f, 1.8f, 1f);
        thirdDotAnimator = ObjectAnimator.ofFloat(1f, 1.8f, 1f);

        firstDotAnimator.setDuration(400);
        secondDotAnimator.setDuration(400);
        thirdDotAnimator.setDuration(400);

        // Each pulse, including each step of the chain, waits 10 ms before it runs.
        firstDotAnimator.setStartDelay(10);
        secondDotAnimator.setStartDelay(10);
        thirdDotAnimator.setStartDelay(10);
    }

    /**
     * Only the first animator is started, and the end listeners carry the chain on. Nothing
     * happens while any dot is running, so a second call mid-pulse attaches no extra listeners.
     */
    private void startAnimations() {
        if (!firstDotAnimator.isRunning()
                && !secondDotAnimator.isRunning()
                && !thirdDotAnimator.isRunning()) {
            firstDotAnimator.addListener(firstDotListener);
            secondDotAnimator.addListener(secondDotListener);
            thirdDotAnimator.addListener(thirdDotListener);

            firstDotAnimator.addUpdateListener(firstDotUpdateListener);
            secondDotAnimator.addUpdateListener(secondDotUpdateListener);
            thirdDotAnimator.addUpdateListener(thirdDotUpdateListener);

            firstDotAnimator.start();
        }
    }

    /**
     * Listeners are removed so the next startAnimations can attach them without duplicates, and
     * before the cancels, whose end callbacks would otherwise start the next dot.
     */
    private void cancelAnimators() {
        firstDotAnimator.removeAllListeners();
        secondDotAnimator.removeAllListeners();
        thirdDotAnimator.removeAllListeners();

        firstDotAnimator.cancel();
        secondDotAnimator.cancel();
        thirdDotAnimator.cancel();

        firstDotAnimator.removeAllUpdateListeners();
        secondDotAnimator.removeAllUpdateListeners();
        thirdDotAnimator.removeAllUpdateListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while GONE waits for show to start animating.
        if (getVisibility() == VISIBLE) {
            startAnimations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimators();
    }

    public void hide() {
        setVisibility(GONE);
        cancelAnimators();
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius scales with the animated value: a 6px dotRadius at the 1.8 peak draws a
        // 10.8px circle.
        canvas.drawCircle(horizontalUnit * 2, centerY * 2, dotRadius * firstDotScale, paint);
        canvas.drawCircle(horizontalUnit * 3, centerY * 2, dotRadius * secondDotScale, paint);
        canvas.drawCircle(horizontalUnit * 4, centerY * 2, dotRadius * thirdDotScale, paint);
    }

    private Animator.AnimatorListener firstDotListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The first dot's end hands over to the second.
            secondDotAnimator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener secondDotListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            thirdDotAnimator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Animator.AnimatorListener thirdDotListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        // The third dot's end restarts the first, closing the loop.
        @Override
        public void onAnimationEnd(Animator animation) {
            firstDotAnimator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private ValueAnimator.AnimatorUpdateListener firstDotUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame stores the scale and invalidates, so onDraw redraws all three dots with
            // the latest values.
            firstDotScale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    private ValueAnimator.AnimatorUpdateListener secondDotUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            secondDotScale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    private ValueAnimator.AnimatorUpdateListener thirdDotUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            thirdDotScale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

}

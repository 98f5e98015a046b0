/*
 * Draws three filled dots in a row and pulses them one after another as a loading indicator. Each
 * dot has its own ValueAnimator that scales its radius from 1 to 1.8 and back. When one animator
 * ends, its end listener starts the next, so the pulse runs from dot 1 to dot 2 to dot 3 and back
 * to dot 1. Update listeners store the current scale in a field and request a redraw, and onDraw
 * reads the three scale fields. show, hide and the window attach and detach callbacks start or
 * stop the chain.
 */
package daltetia.search;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.daltetia.ColorRes;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.Styleable;

public class LoadingSearchView extends View {

    /**
     * Set in onSizeChanged to a sixth of the width and a third of the height; onDraw places the
     * dots at columns 2, 3 and 4 and at 1.5 rows, which is the vertical center.
     */
    private float columnWidth;
    private float rowHeight;
    private float dotRadius;

    /**
     * Radius multipliers for the three dots. They start at 1 and are written only by the update
     * listeners.
     */
    private float dot1Scale = 1f, dot2Scale = 1f, dot3Scale = 1f;
    private Paint paint;
    private ValueAnimator dot1Animator;
    private ValueAnimator dot2Animator;
    private ValueAnimator dot3Animator;

    /**
     * Only onAnimationEnd does anything here: it starts the next dot, which chains the pulses
     * together.
     */
    private Animator.AnimatorListener dot1AnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            dot2Animator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private Animator.AnimatorListener dot2AnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            dot3Animator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private Animator.AnimatorListener dot3AnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            dot1Animator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Each update copies the animator's current value into the dot's scale and invalidates the
     * view. The cast holds because the animators are built with ofFloat.
     */
    private ValueAnimator.AnimatorUpdateListener dot1UpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            dot1Scale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };
    private ValueAnimator.AnimatorUpdateListener dot2UpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            dot2Scale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    private ValueAnimator.AnimatorUpdateListener dot3UpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            dot3Scale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    public LoadingSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads the dot color from the styled attribute, falling back to the loadingDot color
     * resource, and recycles the TypedArray once the color is read. The animators are configured
     * here, but they get their listeners only in startAnimations.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleable.loadingSearchView);
        int color = attributes.getColor(Styleable.loadingSearchViewDotColor, ContextCompat.getColor(context, ColorRes.loadingDot));
        attributes.recycle();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        dotRadius = context.getResources().getDimension(Dimens.loadingDotRadius);
        // Keyframes 1, 1.8, 1 make the dot grow to 1.8 times its radius and shrink back within one
        // 400 ms run, after a 10 ms start delay.
        dot1Animator = ValueAnimator.ofFloat(1f, 1.8f, 1f);
        dot2Animator = ValueAnimator.ofFloat(1f, 1.8f, 1f);
        dot3Animator = ValueAnimator.ofFloat(1f, 1.8f, 1f);

        dot1Animator.setDuration(400);
        dot2Animator.setDuration(400);
        dot3Animator.setDuration(400);

        dot1Animator.setStartDelay(10);
        dot2Animator.setStartDelay(10);
        dot3Animator.setStartDelay(10);
    }

    /**
     * Returns early if any dot animator is running, so calling show while already attached and
     * visible does not add the listeners a second time. Only dot 1 is started here; the end
     * listeners start the others in turn.
     */
    private void startAnimations() {
        if (dot1Animator.isRunning() || dot2Animator.isRunning() || dot3Animator.isRunning())
            return;


        dot1Animator.addListener(dot1AnimationListener);
        dot2Animator.addListener(dot2AnimationListener);
        dot3Animator.addListener(dot3AnimationListener);

        dot1Animator.addUpdateListener(dot1UpdateListener);
        dot2Animator.addUpdateListener(dot2UpdateListener);
        dot3Animator.addUpdateListener(dot3UpdateListener);

        dot1Animator.start();

    }


    /**
     * Cancels all three animators and removes every listener, so the next startAnimations adds a
     * fresh set without duplicates.
     */
    private void stopAnimations() {
        dot1Animator.cancel();
        dot2Animator.cancel();
        dot3Animator.cancel();

        dot1Animator.removeAllListeners();
        dot2Animator.removeAllListeners();
        dot3Animator.removeAllListeners();

        dot1Animator.removeAllUpdateListeners();
        dot2Animator.removeAllUpdateListeners();
        dot3Animator.removeAllUpdateListeners();
    }

    public void hide() {
        setVisibility(GONE);
        stopAnimations();
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimations();
    }

    /**
     * Restarts the pulse when the view is attached while visible. Detaching stops it and drops the
     * listeners.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE)
            startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 300 by 90 view gives columnWidth 50 and rowHeight 30, so the dot centers are
        // (100, 45), (150, 45) and (200, 45), each with radius dotRadius times its scale.
        canvas.drawCircle(columnWidth * 2, rowHeight * 1.5f, dotRadius * dot1Scale, paint);
        canvas.drawCircle(columnWidth * 3, rowHeight * 1.5f, dotRadius * dot2Scale, paint);
        canvas.drawCircle(columnWidth * 4, rowHeight * 1.5f, dotRadius * dot3Scale, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        columnWidth = w / 6f;
        rowHeight = h / 3f;
    }
}

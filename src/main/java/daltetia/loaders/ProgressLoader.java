/*
 * Draws three filled dots that pulse one after another in an endless loop, larger and more widely
 * spaced toward the right than in the other loaders. An AnimatorSet plays three ValueAnimators in
 * sequence; their listeners store each dot's scale and invalidate, and onDraw multiplies the base
 * radius by those scales. The set's end listener restarts it, so stopAnimators strips listeners
 * before cancelling. show, hide and window attach and detach start and stop the loop.
 */
package daltetia.loaders;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.Styleable;

public class ProgressLoader extends View {
    private int loaderColor;
    private float radius;
    private float centerX;
    private float centerY;
    private Paint paint;
    /**
     * Starts at 1.4 to match the animators' first value, so the dots do not jump when animation
     * begins.
     */
    private float firstScale = 1.4f;
    private float secondScale = 1.4f;
    private float thirdScale = 1.4f;
    private AnimatorSet animatorSet = new AnimatorSet();
    private ValueAnimator firstAnimator;
    private ValueAnimator secondAnimator;
    private ValueAnimator thirdAnimator;

    /**
     * Each time the set finishes, this starts it again, giving the loop.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animatorSet.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private ValueAnimator.AnimatorUpdateListener firstUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            firstScale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };
    private ValueAnimator.AnimatorUpdateListener secondUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            secondScale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };
    private ValueAnimator.AnimatorUpdateListener thirdUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            thirdScale = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    public ProgressLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Reads the same olaLoader attributes as OlaLoader; with no color given it falls back to
        // 0, a fully transparent ARGB value.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleable.olaLoader);
        loaderColor = typedArray.getColor(Styleable.olaLoaderColor, 0);
        typedArray.recycle();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(loaderColor);
        radius = context.getResources().getDimension(Dimens.loaderDotRadius);

        // Each dot goes 1.4 to 2.2 and back; a 10 px base radius rests at 14 px and peaks at 22
        // px.
        firstAnimator = ValueAnimator.ofFloat(1.4f, 2.2f, 1.4f);
        secondAnimator = ValueAnimator.ofFloat(1.4f, 2.2f, 1.4f);
        thirdAnimator = ValueAnimator.ofFloat(1.4f, 2.2f, 1.4f);
        // Applies to each child, so every dot pulses for 400 ms and a full cycle takes 1200 ms.
        animatorSet.setDuration(400);
        animatorSet.playSequentially(firstAnimator, secondAnimator, thirdAnimator);
    }

    private void startAnimators() {
        // Skipping while running avoids adding the same listeners a second time.
        if (animatorSet.isRunning()) {
            return;
        }

        firstAnimator.addUpdateListener(firstUpdateListener);
        secondAnimator.addUpdateListener(secondUpdateListener);
        thirdAnimator.addUpdateListener(thirdUpdateListener);
        animatorSet.addListener(animatorListener);
        animatorSet.start();

    }

    private void stopAnimators() {
        firstAnimator.removeAllUpdateListeners();
        secondAnimator.removeAllUpdateListeners();
        thirdAnimator.removeAllUpdateListeners();
        // Must come before cancel, because cancel also calls onAnimationEnd, which would restart
        // the set.
        animatorSet.removeAllListeners();
        animatorSet.cancel();
    }

    public void hide() {
        setVisibility(GONE);
        stopAnimators();
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimators();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a visible loader starts on attach; a hidden one waits for show.
        if (getVisibility() == VISIBLE) {
            startAnimators();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimators();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(2 * centerX, 2 * centerY, radius * firstScale, paint);
        // Dots sit at 2, 3.2 and 4.4 sixths of the width: 300 px wide gives x 100, 160 and 220,
        // leaving room for the larger radii. The cast is needed because the factor is a double.
        canvas.drawCircle((float) (3.2 * centerX), 2 * centerY, radius * secondScale, paint);
        canvas.drawCircle((float) (4.4 * centerX), 2 * centerY, radius * thirdScale, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both stay 0 until the first layout, so an earlier draw puts the dots at the origin.
        centerX = w / 6f;
        centerY = h / 3f;
    }

    public void setLoaderColor(int color) {
        // Used from the next draw onward; during animation each frame's invalidate causes one.
        this.loaderColor = color;
        paint.setColor(color);
    }

}

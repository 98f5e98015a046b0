/*
 * Draws a horizontal line along the top edge whose length and color show password strength. WEAK,
 * GOOD and STRONG fill one, two or three thirds of the width in the weak, good or strong color.
 * setStrength animates the length from the previous target to the new one over 200 ms, with this
 * view as the update listener, and reset snaps it back to zero. segmentWidth is set on the first
 * global layout, so a strength set before layout animates to zero length.
 */
package com.lorvinor.customer.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;
import com.lorvinor.customer.security.passwordpolicy.PasswordStrength;

public class PasswordStrengthIndicator extends View implements ValueAnimator.AnimatorUpdateListener{


    /**
     * currentWidth is the length drawn now; startWidth is the last target, where the next
     * animation begins.
     */
    private float currentWidth;
    private float segmentWidth;
    private float startWidth = 0;
    private float targetWidth = 0;

    private ValueAnimator animator;

    private int weakColor;
    private int goodColor;
    private int strongColor;
    private Paint paint;

    private float strokeWidth;


    public PasswordStrengthIndicator(Context context) {
        this(context, null);
        init();
    }

    public PasswordStrengthIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public PasswordStrengthIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, Styleables.PasswordStrengthIndicator);
        weakColor = array.getColor(2, getResources().getColor(R.color.password_weak));
        goodColor = array.getColor(1, getResources().getColor(R.color.password_good));
        strongColor = array.getColor(3, getResources().getColor(R.color.password_strong));
        // Stroke width in pixels, read as a plain float with a default of 25.
        strokeWidth = array.getFloat(0, 25f);

        array.recycle();

        init();

    }

    private void init() {
        // These 0 to 1 values are placeholders; each setStrength replaces them through
        // setFloatValues.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener(this);

        paint = new Paint();
        paint.setColor(weakColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        ViewTreeObserver obs = getViewTreeObserver();
        if (obs != null) {
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so segmentWidth is computed once, and later
                    // width changes do not update it.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // getWidth() is an int, so this is integer division: a 100px width gives 33,
                    // and STRONG reaches 99 rather than 100.
                    segmentWidth = getWidth() / 3;
                }
            });
        }
    }

    public void reset() {
        // targetWidth and the paint color are kept, and the next setStrength animates up from
        // zero.
        currentWidth = 0;
        startWidth = 0;
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animated Float is read back by formatting it as a string and parsing that string.
        String value = valueAnimator.getAnimatedValue().toString();
        currentWidth = Float.parseFloat(value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The line starts at the left edge on y 0 and grows rightward with currentWidth.
        canvas.drawLine(0, 0, currentWidth, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int hm = MeasureSpec.getMode(widthMeasureSpec);

        // An AT_MOST width spec, as wrap_content gives in most parents, throws; otherwise the spec
        // sizes are used as they are.
        if (wm == MeasureSpec.AT_MOST) {
            throw new IllegalStateException("AnimatedPathView cannot have a WRAP_CONTENT property");
        }

        if (hm == MeasureSpec.AT_MOST) {
            throw new IllegalStateException("AnimatedPathView cannot have a WRAP_CONTENT property");
        }

        setMeasuredDimension(width, height);
    }

    public void setColor(int color) {
        // Overwritten by the next setStrength, which sets its own color.
        paint.setColor(color);
    }

    /**
     * Example: at 300px width the segment is 100, so WEAK then STRONG animates 100 to 300 in the
     * strong color. The color changes at once, before the length moves.
     */
    public void setStrength(PasswordStrength.Strength strength) {
        switch (strength) {
            case WEAK:
                paint.setColor(weakColor);
                targetWidth = segmentWidth;
                break;

            case GOOD:
                paint.setColor(goodColor);
                targetWidth = segmentWidth * 2;
                break;

            case STRONG:
                paint.setColor(strongColor);
                targetWidth = segmentWidth * 3;
                break;

        }

        animator.setFloatValues(startWidth, targetWidth);
        // startWidth moves to the target at once, so a call made mid-animation starts from the
        // previous target, not from the length currently drawn.
        startWidth = targetWidth;
        animator.start();
    }


}

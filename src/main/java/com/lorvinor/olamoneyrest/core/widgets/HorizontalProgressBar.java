/*
 * Animates an indeterminate bar through a self-reposting Runnable on a main-looper Handler: each
 * run invalidates the view and reschedules itself, and each onDraw draws the band and advances its
 * edges. onMeasure sets barWidth, which onDraw uses only once, to place the starting edges.
 * setVisibility and the window attach and detach callbacks stop and restart the loop. The drawing
 * state is leftEdge, rightEdge and the two rectangles, all reused across frames.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.StyleableRes;

/**
 * Indeterminate bar: two filled rectangles move right 15 px per frame and wrap. They are redrawn
 * every 5 ms on the main looper from construction until hidden or detached from the window.
 */
public class HorizontalProgressBar extends View {
    private int color;
    private Paint paint;
    /**
     * Half the measured width; sets the initial span between the two edges.
     */
    private float barWidth;
    /**
     * X where the band ends; it grows by 15 each frame and wraps to 0 past the width.
     */
    private int leftEdge;
    /**
     * X where the band starts; it moves and wraps like leftEdge.
     */
    private int rightEdge;
    private RectF leftRect;
    private RectF rightRect;
    private Handler handler;
    /**
     * Each run schedules the next, so the loop continues until removeCallbacks cancels the pending
     * post.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            handler.postDelayed(scrollRunnable, 5L);
        }
    };

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styleArray = context.obtainStyledAttributes(attrs, StyleableRes.HorizontalProgressBar);
        try {
            // barColor falls back to colorPrimary; the array is recycled even if reading the color
            // throws.
            color = styleArray.getColor(StyleableRes.HorizontalProgressBar_barColor, getResources().getColor(ColorRes.colorPrimary));
        } finally {
            styleArray.recycle();
        }
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The animation starts here at construction, before the view is attached.
        handler = new Handler(context.getMainLooper());
        startScrolling();
    }

    private void startScrolling() {
        // Removing first keeps at most one run pending, so repeated starts do not speed up the
        // animation.
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts after reattachment only when the view is visible.
        if (getVisibility() == VISIBLE) {
            startScrolling();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending run so the handler stops redrawing a detached view.
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangles are created and the edges set only on the first draw, when the width is
        // known. For example, width 400 gives barWidth 200, leftEdge 100 and rightEdge 300: a band
        // running from 300 across the right edge to 100.
        if (leftRect == null || rightRect == null) {
            this.rightRect = new RectF(0,
                    0,
                    this.getWidth(),
                    this.getHeight()
            );
            this.leftRect = new RectF(0,
                    0,
                    this.getWidth(),
                    this.getHeight()
            );
            leftEdge = (int) (barWidth/2);
            rightEdge = (int) (this.getWidth() - barWidth/2);
        }

        // At most one edge wraps per frame: with width 400, rightEdge 405 becomes 0 while leftEdge
        // is 205.
        if (rightEdge >= getWidth()) {
            rightEdge = 0;
        } else if (leftEdge >= getWidth()) {
            leftEdge = 0;
        }

        // When leftEdge > rightEdge the band is contiguous, and both rectangles cover rightEdge to
        // leftEdge. Otherwise it wraps and is drawn as rightEdge to the width plus 0 to leftEdge.
        rightRect.left = rightEdge;
        rightRect.right = leftEdge > rightEdge ? leftEdge: getWidth();
        leftRect.right = leftEdge;
        leftRect.left = leftEdge > rightEdge ? rightEdge: 0;

        canvas.drawRect(rightRect, paint);
        canvas.drawRect(leftRect, paint);

        // Each draw advances both edges 15 px however much time has passed, so the speed follows
        // the frame rate.
        rightEdge += 15;
        leftEdge += 15;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // barWidth is half the width from the spec, for example 400 → 200.
        this.barWidth = MeasureSpec.getSize(widthMeasureSpec) * 0.5f;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE and INVISIBLE stop the loop; any other value restarts it, even if the view is
        // detached.
        if(visibility == GONE || visibility == INVISIBLE) {
            handler.removeCallbacks(scrollRunnable);
        }else {
            startScrolling();
        }
        super.setVisibility(visibility);
    }
}

/*
 * Scroll view whose height can be capped by a max height read from a styleable attribute or set in
 * code, with -1 meaning no cap. Measuring rewrites the parent's height constraint to at most the
 * cap and then delegates to ScrollView.
 */
package com.lorvinor.customer.outstation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.lorvinor.customer.Res;
import com.lorvinor.customer.app.OLog;
public class ScrollViewOla extends ScrollView {

    /**
     * -1 means uncapped, and any other value is a height limit in pixels.
     */
    private int maxHeight = -1;

    public ScrollViewOla(Context context) {
        super(context);
    }

    public ScrollViewOla(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
    }

    public ScrollViewOla(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context, attrs);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Res.ResourceStyleables.ScrollViewOla, 0, 0);
        try {
            // Index 0 of the styleable array holds the max height, and when it is absent the -1
            // default leaves the view uncapped. The finally block recycles the array even if
            // reading fails.
            maxHeight = a.getDimensionPixelSize(0, -1);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int measureSpec = MeasureSpec.getSize(heightMeasureSpec);
            // An UNSPECIFIED parent gives no usable size, so the cap replaces it; otherwise the
            // smaller of the parent size and the cap is kept. For example, UNSPECIFIED with
            // maxHeight 300 measures within 300.
            if (maxHeight != -1 && (measureSpec > maxHeight || mode == MeasureSpec.UNSPECIFIED)) {
                measureSpec = maxHeight;
            }
            // The mode is AT_MOST unless the parent is unspecified and there is no cap. For
            // example, a parent offering 800px with maxHeight 500 gives AT_MOST 500.
            if (maxHeight != -1 || mode != MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureSpec, MeasureSpec.AT_MOST);
            }
        } catch (Exception e) {
            // log the error and continue
            OLog.e("onMeasure", "Error forcing height", e);
        } finally {
            // Runs whether or not the rewrite succeeded, so measuring always completes, at worst
            // with the parent's original spec.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass, because this method requests no layout; pass -1 to
     * remove the cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}

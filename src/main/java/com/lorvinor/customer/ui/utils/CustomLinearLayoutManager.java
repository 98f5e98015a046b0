/*
 * Makes RecyclerView smooth scrolls run at a speed set per instance: smoothScrollToPosition builds
 * a LinearSmoothScroller whose time per pixel comes from the millisPerInch given to the
 * constructor.
 */
package com.lorvinor.customer.ui.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private Context context;
    /**
     * Per instance, so each instance scrolls at the speed given to its own constructor.
     */
    private float speedFactor;

    public CustomLinearLayoutManager(Context context, float millisPerInch) {
        super(context);
        this.context = context;
        this.speedFactor = millisPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager so the scroller knows whether to move toward
                // lower or higher positions.
                return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }


            // Time per pixel, scaled by the screen density
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing milliseconds per inch by dots per inch gives milliseconds per pixel:
                // 100 at 400 dpi gives 0.25 ms, so 1000 pixels take about 250 ms.
                return speedFactor /
                        displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}

package com.lorvinor.customer.ui.com;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * LinearLayoutManager that measures its children itself when the parent does not impose
 * exact dimensions, so the RecyclerView can wrap its content.
 */

public class CustomLinearLayoutManager extends LinearLayoutManager {

    /** measure cache */
    private final int[] measureCache = new int[2];
    /** upper bound for the measured height when the height is bounded; zero means no extra bound. */
    private int maxSpan;


    /** RecyclerView whose over-scroll mode is adjusted after measuring. */
    private final RecyclerView recyclerView ;
    /** self explaining, default value for unmeasurable child dimensions */
    private int defaultSize = 100;
    private int overScrollMode = 0;
    private final Rect decorRect = new Rect();

    private static Field cachedField;
    private static boolean reflectionAllowed = true;

    private boolean skipMeasure;



    /**
     * Seeds the cache only while both entries are zero, that is on first use or after an
     * orientation change. Later calls keep the last measured child size. For example, vertical
     * with width 1080 seeds {1080, defaultSize}.
     */
    private void cacheMeasure(int availableWidth, int availableHeight, boolean useH) {
        if (measureCache[0] == 0 && measureCache[1] == 0) {
            if (useH) {
                // seed with the available width and the default height
                measureCache[0] = availableWidth;
                measureCache[1] = defaultSize;
            } else {
                // seed with the default width and the available height
                measureCache[0] = defaultSize;
                measureCache[1] = availableHeight;
            }
        }
    }

    /**
     * The Field is looked up once and shared by all instances. Any lookup or access failure turns
     * this off for the whole process, and it stays off.
     */
    private static void markInsetsDirty(RecyclerView.LayoutParams child) {

        if (!reflectionAllowed) {
            return;
        }

        try {
            if (cachedField == null) {
                cachedField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                cachedField.setAccessible(true);
            }

            cachedField.set(child, true);
        } catch (NoSuchFieldException e) {
            disableReflection();
        } catch (IllegalAccessException e) {
            disableReflection();
        }
    }




    /**
     * Size 0 with UNSPECIFIED lets a child take whatever size it wants along the scrolling axis.
     */
    public static int unspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * re-measure the given child position, and cache the measurements
     *
     * @param recycler recycler
     * @param i        child index
     * @param wSpec    available width
     * @param hSpec    available height
     * @param cache    cache array
     */
    private void measureChildWithCache(RecyclerView.Recycler recycler, int i, int wSpec, int hSpec, int[] cache) {
        final View child;

        // An invalid position leaves the cache untouched, so the loop still counts the previous
        // child's size for it.
        try {
            child = recycler.getViewForPosition(i);
        } catch (IndexOutOfBoundsException e) {
            // the position is no longer valid, skip measuring it.
            return;
        }

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        final int horizontalMargin = lp.leftMargin + lp.rightMargin;
        final int verticalMargin = lp.topMargin + lp.bottomMargin;

        // mark insets dirty so the item decorations are calculated again
        markInsetsDirty(lp);
        calculateItemDecorationsForChild(child, decorRect);
        final int horizontalDecoration = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        final int verticalDecoration = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        // Each child spec takes the parent spec minus the padding, margin and decoration totals
        // computed above.
        child.measure(RecyclerView.LayoutManager.getChildMeasureSpec(wSpec,
                        horizontalPadding + horizontalMargin + horizontalDecoration, lp.width, canScrollHorizontally()),
                RecyclerView.LayoutManager.getChildMeasureSpec(hSpec,
                        verticalPadding + verticalMargin + verticalDecoration, lp.height, canScrollVertically()));
        // The cache records the measured size plus margins. Decorations are only subtracted from
        // the spec and are not added here.
        cache[0] = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        cache[1] = getDecoratedMeasuredHeight(child) + lp.bottomMargin + lp.topMargin;
        markInsetsDirty(lp);

        recycler.recycleView(child);
    }

    private static void disableReflection() {
        // if the field was not found, its name changed. disable further reflection.
        reflectionAllowed = false;
    }


    /**
     * Create a layout manager that measures its children when the size is not exact.
     *
     * @param context       context
     * @param orientation   orientation
     * @param reverseLayout reverse layout
     */
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.recyclerView = null;


    }

    @Override
    public void setOrientation(int orientation) {
        // reset measure cache, if orientation is actually changed.
        if ((measureCache != null) && (getOrientation() != orientation)) {
            measureCache[0] = measureCache[1] = 0;
        }

        super.setOrientation(orientation);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final int width = View.MeasureSpec.getSize(widthSpec);
        final int height = View.MeasureSpec.getSize(heightSpec);

        /* the parent imposes a bound */
        final boolean widthWrap = (widthMode != View.MeasureSpec.UNSPECIFIED);
        final boolean heightWrap = (heightMode != View.MeasureSpec.UNSPECIFIED);
        /* the parent imposes an exact size */
        final boolean widthFinal = (widthMode == View.MeasureSpec.EXACTLY);
        final boolean heightFinal = (heightMode == View.MeasureSpec.EXACTLY);
        final int unspecified = unspecifiedSpec();

        // Only fully exact specs skip custom measuring. A single exact side still goes through the
        // loop and is kept as is below.
        if (widthFinal && heightFinal) {
            // exact dimensions, let the original implementation handle it.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        final boolean vertical = getOrientation() == VERTICAL;

        cacheMeasure(width, height, vertical);
        recycler.clear();

        final int count = getItemCount();
        final int stateItemCount = state.getItemCount();

        // accumulated content dimensions
        int contentWidth = 0;
        int contentHeight = 0;

        // start measuring children
        for (int i = 0; i < count; i++) {


            // Positions that are skipped (skipMeasure, or at or past stateItemCount) are not
            // measured but still add the last cached size.
            if (vertical) {
                // measure children
                if ((!skipMeasure) && (i < stateItemCount)) {
                    measureChildWithCache(recycler, i, width, unspecified, measureCache);
                }

                // add-up heights
                contentHeight += measureCache[1];
                // width is taken from the first child
                if (i == 0) {
                    contentWidth = measureCache[0];
                }
                // Stops once the bound is reached. For example, with a 300 bound and 100-high
                // children it stops after the third child, since 300 >= 300.
                if (heightWrap && contentHeight >= height) {
                    // enough to fill the bounds
                    break;
                }
            } else {
                // measure children
                if ((!skipMeasure) && (i < stateItemCount)) {
                    measureChildWithCache(recycler, i, unspecified, height, measureCache);
                }

                // add-up widths
                contentWidth += measureCache[0];
                // height is taken from the first child
                if (i == 0) {
                    contentHeight = measureCache[1];
                }
                if (widthWrap && contentWidth >= width) {
                    // enough to fill the bounds
                    break;
                }
            }
        }

        // account for paddings and bounds
        int finalWidth;
        if (widthFinal) {
            finalWidth = width;
        } else {
            // Example: content 250 plus paddings 20 gives 270. An AT_MOST bound of 200 then clamps
            // it to 200.
            finalWidth = contentWidth + (getPaddingLeft() + getPaddingRight());
            if (widthWrap) {
                finalWidth = Math.min(finalWidth, width);
            }
        }
        int finalHeight;
        if (heightFinal) {
            finalHeight = height;
        } else {
            finalHeight = contentHeight + (getPaddingTop() + getPaddingBottom());
            if (heightWrap) {
                if (maxSpan == 0) {
                    finalHeight = Math.min(finalHeight, height);
                } else {
                    // A nonzero maxSpan adds a further cap on top of the parent bound.
                    finalHeight = Math.min(Math.min(finalHeight, height), maxSpan);
                }
            }
        }

        setMeasuredDimension(finalWidth, finalHeight);

        // Over-scroll is switched only when the configured mode is "if content scrolls". Content
        // fills when the bounded size on the scrolling axis is reached.
        if (recyclerView != null && overScrollMode == View.OVER_SCROLL_IF_CONTENT_SCROLLS) {
            // allow over-scroll only if the content fills the bounds in the scrolling direction
            final boolean contentFills = vertical
                    ? (heightWrap && finalHeight >= height)
                    : (widthWrap && finalWidth >= width);
            recyclerView.setOverScrollMode(contentFills ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        }
    }
}

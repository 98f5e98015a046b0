/*
 * Draws a selection indicator and a bottom border under a row of tab views, and recolors tab
 * titles. The tabs are either direct children (fixed mode) or children of a LinearLayout held by a
 * HorizontalScrollView that is the first direct child (scrollable mode). getEffectiveChildCount
 * and getEffectiveChildAt hide that difference from onDraw and from SlidingTabLayout, which builds
 * the tabs. Callers report swipe progress through setScrollPosition, which stores a tab index plus
 * a fraction toward the next tab and invalidates. onDraw then blends the indicator's edges and
 * color between those two tabs.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.R;

class SlidingTabStrip extends LinearLayout {

    /**
     * The styleable mode integer is matched to these constants by ordinal: 0 gives fixed, 1 gives
     * scrollable.
     */
    protected enum ModeEnum {
        MODE_FIXED,
        MODE_SCROLLABLE
    }

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    private final int defaultBottomBorderColor;
    private final Paint bottomBorderPaint;
    private final DefaultTabColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer customTabColorizer;
    protected ModeEnum mode;
    /**
     * Index of the tab the indicator starts from; selectionOffset (0 to 1) is how far it has moved
     * toward the next tab. Only setScrollPosition changes these two fields.
     */
    private int selectedPosition;
    private float selectionOffset;
    private float density;
    /**
     * Border height in pixels is thickness in dips times density, so 1 dip at density 3.0 gives 3
     * px. The thickness starts at 0, so no border shows until setDefaultBottomBorderThicknessDips
     * is called.
     */
    private int bottomBorderHeight;
    private int bottomBorderThickness = 0;
    private int unselectedTitleColor;
    private int selectedTitleColor;
    /**
     * Reused by every getLocationOnScreen call in onDraw, so drawing allocates no array.
     */
    private int[] screenLocation = new int[2];


    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, which would leave the indicator and border
        // undrawn.
        setWillNotDraw(false);

        mode = ModeEnum.MODE_FIXED;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout,
                    0, 0);
            if (a != null) {
                try {
                    int val = a.getInteger(R.styleable.SlidingTabLayout_mode, ModeEnum.MODE_FIXED.ordinal());
                    // An out-of-range attribute value leaves the mode fixed.
                    if (val >= 0 && val < ModeEnum.values().length) {
                        mode = ModeEnum.values()[val];
                    }

                } finally {
                    a.recycle();
                }
            }
        }

        density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);

        // Keeps the theme foreground's RGB but replaces its alpha with 0x26, giving a faint border
        // color.
        defaultBottomBorderColor = withAlpha(outValue.data, (byte) 0x26);
        defaultColorizer = new DefaultTabColorizer();
        // A single color means every position maps to it through the modulo in getIndicatorColor.
        defaultColorizer.setColors(-13388315);

        bottomBorderHeight = (int) (bottomBorderThickness * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        // The indicator is 2 dp thick, for example 4 px at density 2.0.
        selectedIndicatorThickness = (int) (density * 2);
        selectedIndicatorPaint = new Paint();
    }

    void setDefaultBottomBorderThicknessDips(int count){
        bottomBorderThickness = count;
        // Recomputed here because the constructor derived the height from the initial thickness of
        // 0.
        bottomBorderHeight = (int) (bottomBorderThickness * density);
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom color is null
        customTabColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    void setTitleTextColor(int unselected,int selected){
        // A value of 0 counts as not set: onDraw then uses the resource color for unselected
        // titles and the indicator color for the selected one.
        unselectedTitleColor = unselected;
        selectedTitleColor = selected;
    }

    void setScrollPosition(int i, float positionOffset) {
        selectedPosition = i;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int tabCount = getEffectiveChildCount();
        View selectedTitle;
        int color = 0;
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer : defaultColorizer;

        if (tabCount > 0) {

            // Every title is reset to the unselected color on each draw; the selected title is
            // recolored further down.
            for (int i = 0; i < tabCount; i++) {
                View childView = getEffectiveChildAt(i);
                if (childView != null) {
                    if (childView instanceof TextView) {
                        if (unselectedTitleColor != 0) {
                            ((TextView) childView).setTextColor(unselectedTitleColor);
                        } else {
                            ((TextView) childView).setTextColor(getResources().getColor(R.color.ola_sub_text_color));
                        }
                    }
                }
            }

            selectedTitle = getEffectiveChildAt(selectedPosition);
            // Edges come from each tab's on-screen x position, taken relative to this strip's
            // on-screen x position. screenLocation is reused so drawing does not allocate.
            getLocationOnScreen(screenLocation);
            // Tab edges are measured relative to the strip, which also works when tabs sit inside
            // the scroll view.
            final int stripX = screenLocation[0];
            selectedTitle.getLocationOnScreen(screenLocation);
            int left = screenLocation[0] - stripX;
            int right = left + selectedTitle.getWidth();


            color = tabColorizer.getIndicatorColor(selectedPosition);

            if (selectedTitle instanceof TextView) {
                if (selectedTitleColor != 0){
                    ((TextView) selectedTitle).setTextColor(selectedTitleColor);
                } else {
                    ((TextView) selectedTitle).setTextColor(color);
                }
            }

            // Blending happens only partway through a swipe and only when a next tab exists.
            if (selectionOffset > 0f && selectedPosition < (tabCount - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);

                if (color != nextColor) {
                    // The next tab's color takes a share equal to the offset. With offset 0.25, a
                    // red channel of 200 on the next tab and 100 on the current one gives 0.25*200
                    // + 0.75*100 = 125.
                    color = blendColors(nextColor, color, selectionOffset);
                }
                // Draw the selection partway between the tabs
                View nextTitle = getEffectiveChildAt(selectedPosition + 1);
                nextTitle.getLocationOnScreen(screenLocation);
                int left2 = screenLocation[0] - stripX;
                int right2 = left2 + nextTitle.getWidth();

                // Linear interpolation of both edges: current left 0, next left 100 and offset 0.3
                // give a left edge of 30.
                left = (int)(selectionOffset * left2 + (1.0f - selectionOffset) * left);
                right = (int)(selectionOffset * right2 + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The indicator spans the interpolated edges and sits on the bottom edge of the strip.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Set a color with the specified {@code alpha}. This is useful if you need to have a color
     * defined as a constant, but modify its alpha value.
     *
     * @param color int representing a color
     * @param alpha alpha component [0..255] of the color
     * @return color with the specified alpha value
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue((color)));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     * 0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Channels are truncated to int, and Color.rgb makes the result fully opaque.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public int getEffectiveChildCount() {
        int tabCount = super.getChildCount();

        if (mode == ModeEnum.MODE_SCROLLABLE) {
            HorizontalScrollView scrollView = getScrollView();
            if (scrollView != null) {
                // In scrollable mode the tabs live in the scroll view's single LinearLayout child,
                // so that container's children are counted instead.
                tabCount = ((LinearLayout) scrollView.getChildAt(0)).getChildCount();
            }
        }

        return tabCount;
    }

    /**
     * Implementation of {@link SlidingTabLayout.TabColorizer} which simply proxies requests to an underlying
     * sets of colors.
     */
    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Positions wrap around the array: with three colors, position 4 gets colors[1].
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

    }

    public View getEffectiveChildAt(int index) {
        View child = null;
        if (mode == ModeEnum.MODE_SCROLLABLE) {
            HorizontalScrollView scrollView = getScrollView();
            if (scrollView != null) {
                ViewGroup container = (LinearLayout) scrollView.getChildAt(0);
                // An index at or past the end yields null rather than a view.
                if (index < container.getChildCount()) {
                    child = container.getChildAt(index);
                }
            }
        } else {
            if (index < getChildCount()) {
                return super.getChildAt(index);
            }
        }
        return child;
    }

    public HorizontalScrollView getScrollView() {
        HorizontalScrollView hsv = null;
        if (mode == ModeEnum.MODE_SCROLLABLE) {
            // In scrollable mode SlidingTabLayout adds the scroll view as the first direct child
            // before any tabs, so only index 0 is checked.
            View child = super.getChildAt(0);
            if (child instanceof HorizontalScrollView) {
                hsv = (HorizontalScrollView) child;
            }
        }
        return hsv;
    }
}

package com.lorvinor.customer.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.Styleables;

/**
 * Page indicator for a viewpager.
 * Example of usage:
 * ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
 * viewPager.setAdapter(new SomePagerAdapter());
 * ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.viewpagerindicator);
 * indicator.setViewPager(viewPager);
 */
public class ViewPagerIndicator extends LinearLayout {

    private Drawable selectedDrawable, unselectedDrawable;
    private int spacing;
    private int count;
    /**
     * -1 means no indicator is selected. setCount resets to it because the old children are gone.
     */
    private int selectedIndex = -1;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public ViewPagerIndicator(Context context) {
        super(context);
        loadAttributes(null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    /**
     * Provide the built-in view pager onto which this indicator will be added.
     *
     * @param viewPager to get the page count info.
     */
    public void setViewPager(ViewPager viewPager) {
        ViewPager oldPager = this.viewPager;
        // Must be set before refresh, which reads the pager directly.
        this.viewPager = viewPager;
        refresh();

        // The listener is created on the first call. Later calls move it when the pager changes.
        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int paramInt) {
                }

                @Override
                public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
                }

                @Override
                public void onPageSelected(int paramInt) {
                    // Forwards the position it receives to setSelected.
                    setSelected(paramInt);
                }
            };

            this.viewPager.addOnPageChangeListener(pageChangeListener);
        } else if (oldPager != viewPager) {
            if (oldPager != null) {
                oldPager.removeOnPageChangeListener(pageChangeListener);
            }
            this.viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Refresh the number of pages and select the current page.
     */
    public void refresh() {
        // A pager without an adapter leaves the indicators unchanged.
        if (viewPager.getAdapter() != null) {
            // The adapter's getCount() result is taken as the number of indicators.
            setCount(viewPager.getAdapter().getCount());
            this.setSelected(viewPager.getCurrentItem());
        }
    }

    private void createIndicators() {
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this.getContext());
            // Added first so LinearLayout assigns its own LayoutParams, which the next line casts
            // to set the right margin. Every dot, including the last, gets it.
            this.addView(imageView);
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).rightMargin = spacing;

            StateListDrawable stateListDrawable = new StateListDrawable();
            // The selected state must come before the empty state set, which matches everything
            // and would otherwise always win.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            stateListDrawable.addState(new int[]{}, unselectedDrawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(stateListDrawable);
            } else {
                //noinspection deprecation
                imageView.setBackgroundDrawable(stateListDrawable);
            }
        }
    }

    /**
     * Set the number of pages that should be represented by the views being displayed.
     *
     * @param count pages in the view
     */
    private void setCount(int count) {
        this.count = count;
        this.removeAllViews();
        createIndicators();
        this.selectedIndex = -1;
    }

    /**
     * Set the current page of the indicator.
     *
     * @param position which page to set the index to
     */
    private void setSelected(int position) {
        // Positions at or past count only log, leaving the current selection unchanged.
        if (position < count) {
            // Deselect the old child first so exactly one indicator is selected.
            if (selectedIndex != -1) {
                this.getChildAt(selectedIndex).setSelected(false);
            }
            this.selectedIndex = position;
            this.getChildAt(selectedIndex).setSelected(true);
        } else {
            OLog.logError("Index out of bounds. Are the pageCount attribute and view pager page count same?");
        }
    }

    /**
     * Load the selected and unselected drawables and the space that should appear between each item.
     *
     * @param attrs attributed to be loaded from style attributes
     */
    private void loadAttributes(AttributeSet attrs) {
        TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(attrs, Styleables.ViewPagerIndicator, 0, 0);
        try {
            // Indices follow the order of Styleables.ViewPagerIndicator. Spacing defaults to 0 px.
            this.selectedDrawable = typedArray.getDrawable(1);
            this.unselectedDrawable = typedArray.getDrawable(2);
            this.spacing = typedArray.getDimensionPixelOffset(0, 0);
        } finally {
            typedArray.recycle();
        }
    }
}

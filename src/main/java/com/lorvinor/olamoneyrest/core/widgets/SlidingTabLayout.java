package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.graphics.Typeface;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.R;

/**
 * Tab row that mirrors a ViewPager. In MODE_SCROLLABLE the tabs sit in an inner LinearLayout
 * inside a HorizontalScrollView, which is this view's only direct child. In MODE_FIXED the tabs
 * are direct children.
 */
public class SlidingTabLayout extends SlidingTabStrip {

    private int screenWidth;
    private int tabPaddingLeft = -1;
    private int tabPaddingTop = -1;
    private int tabPaddingRight = -1;
    private int tabPaddingBottom = -1;
    private int titleTextSize = 10;
    private int firstTabLeftDrawable;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int customTabLayoutId;
    private int customTabTextViewId;
    private ViewPager viewPager;
    private SparseArray<String> contentDescriptions = new SparseArray<>();
    private boolean distributeEvenly;



    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Read once here and used to centre the selected tab on screen in onPageSelected.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    @Override
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        super.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets whether the tabs should share the available width evenly or not
     * @param distributeEvenly whether to set each child view to having an equal weight
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color as the array will result in that color being used for
     * all the indicators.
     *
     * @param colors an array of colors to be used
     */
    @Override
    public void setSelectedIndicatorColors(int... colors) {
        super.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so
     * that the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        customTabLayoutId = layoutResId;
        customTabTextViewId = textViewId;
    }

    /**
     * Set a left drawable for the first tab, drawn with a negative drawable padding
     * @param drawable drawable resource id
     */
    public void setFirstTabLeftDrawable(int drawable){
        firstTabLeftDrawable = drawable;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears earlier tabs, or the scroll wrapper, so calling this again rebuilds the tabs
        // instead of adding a second set.
        removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager. Outside listeners are only reached
            // through the forwarding in PageChangeListener.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabs();
        }
    }

    /**
     * Default tab view, used when no custom layout is set. It reads titleTextSize and the padding
     * fields, so setters for those must run before setViewPager.
     */
    protected TextView createTabView(Context context) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        // Theme ripple or highlight, so the tab shows touch feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        textView.setAllCaps(true);

        setPadding(textView);

        return textView;
    }

    /**
     * Builds one tab per adapter page. It reads the custom layout, first-tab drawable,
     * distributeEvenly and content descriptions, so they only take effect if set before
     * setViewPager.
     */
    private void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        LinearLayout container = this;
        // getScrollView and getEffectiveChildAt expect the scroll view at index 0 and the tab
        // container as its first child, so keep this nesting.
        if (mode == ModeEnum.MODE_SCROLLABLE) {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);

            HorizontalScrollView hsv = new HorizontalScrollView(getContext());
            hsv.setHorizontalScrollBarEnabled(false);
            addView(hsv);

            hsv.addView(container);
        }

        TextView tabTextView;
        View tabView;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Check for a custom layout
            View customTabView = null;
            TextView customTabTitleTextView = null;
            if (customTabLayoutId != 0) {
                // Passing this as the parent, without attaching, gives the root LinearLayout
                // params. The distributeEvenly cast below relies on that.
                customTabView = LayoutInflater.from(getContext())
                        .inflate(customTabLayoutId, this, false);
                customTabTitleTextView = (TextView) customTabView.findViewById(customTabTextViewId);
            }

            // If there was a custom tab view, use it
            tabView = customTabView;
            if (tabView == null) {
                // Otherwise create the default tab view
                tabView = createTabView(getContext());
            }
            tabTextView = customTabTitleTextView;
            // A custom layout without the given text view id can still supply its title if its
            // root is itself a TextView.
            if (tabTextView == null && TextView.class.isInstance(tabView)) {
                tabTextView = (TextView) tabView;
            }

            if (i == 0) {
                if (firstTabLeftDrawable != 0) {
                    if (tabTextView != null) {
                        tabTextView.setCompoundDrawablesWithIntrinsicBounds(firstTabLeftDrawable, 0, 0, 0);
                        // The drawable padding comes from R.dimen.negative_16 and applies only to
                        // the first tab.
                        tabTextView.setCompoundDrawablePadding((int) getContext().getResources().getDimension(R.dimen.negative_16));
                    }
                }
            }

            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LayoutParams) tabView.getLayoutParams();
                // Width 0 with weight 1 makes every tab take an equal share of the row.
                lp.width = 0;
                lp.weight = 1;
            }

            tabTextView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            // Descriptions are keyed by adapter position. A missing entry leaves the tab's
            // description unchanged.
            String desc = contentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            container.addView(tabView);

            // Select the current tab as we create the view.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    /**
     * Stored by tab index. It applies only to tabs built by a later setViewPager call.
     */
    public void setContentDescription(int i, String desc) {
        contentDescriptions.put(i, desc);
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    @Override
    public void setTitleTextColor(int unselected,int selected){
        super.setTitleTextColor(unselected, selected);
    }

    @Override
    public void setDefaultBottomBorderThicknessDips(int count){
        super.setDefaultBottomBorderThicknessDips(count);
    }

    /**
     * Set the padding to use for each tab view ({@link TextView})
     * @param left left padding, in dips
     * @param top top padding, in dips
     * @param right right padding, in dips
     * @param bottom bottom padding, in dips
     */
    public void setTabViewPaddingDips(float left, float top, float right, float bottom)
    {
        // Fractions are truncated by the int cast. Any value below zero keeps the default computed
        // in setPadding.
        tabPaddingLeft = (int) left;
        tabPaddingTop = (int) top;
        tabPaddingRight = (int) right;
        tabPaddingBottom = (int) bottom;
    }

    /**
     * Negative fields mean unset. They get defaults from 16dp, and the result is written back, so
     * later tabs reuse it. At density 2.0, 16dp is 32px: left and right 16px, top and bottom 32px.
     */
    private void setPadding(TextView titleTextView) {
        final float density = getResources().getDisplayMetrics().density;

        int dpAs16 = (int) (16 * density);
        if (tabPaddingLeft < 0) {
            tabPaddingLeft = dpAs16 / 2;
        }

        if (tabPaddingTop < 0) {
            tabPaddingTop = dpAs16;
        }

        if (tabPaddingRight < 0) {
            tabPaddingRight = dpAs16 / 2;
        }

        if (tabPaddingBottom < 0) {
            tabPaddingBottom = dpAs16;
        }

        titleTextView.setPadding(tabPaddingLeft, tabPaddingTop,
                tabPaddingRight, tabPaddingBottom);
    }

    /**
     * Select current tab and set current Item in ViewPager.
     * @param position
     */
    public void setCurrentTab(int position){
        // Out-of-range positions are clamped. With 5 tabs, 7 selects tab 4 and -2 selects tab 0.
        int tabCount = getEffectiveChildCount();
        if (position >= 0){
            if(position < tabCount) {
                View selectedChild = getEffectiveChildAt(position);
                selectedChild.setSelected(true);
                viewPager.setCurrentItem(position);
                setScrollPosition(position, 0);
            } else {
                View selectedChild = getEffectiveChildAt(tabCount - 1);
                selectedChild.setSelected(true);
                viewPager.setCurrentItem(tabCount - 1);
                setScrollPosition(tabCount - 1, 0);
            }
        } else {
            View selectedChild = getEffectiveChildAt(0);
            selectedChild.setSelected(true);
            viewPager.setCurrentItem(0);
            setScrollPosition(0, 0);
        }
    }

    /**
     * Finds the tapped tab by identity among the effective children. A view that isn't a tab is
     * ignored.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < getEffectiveChildCount(); i++) {
                if (v == getEffectiveChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = getEffectiveChildCount();
            // Ignores pager positions with no matching tab, so the strip never indexes past its
            // children.
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }

            SlidingTabLayout.this.setScrollPosition(position, positionOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int tabCount = getEffectiveChildCount();

            if (mode == ModeEnum.MODE_SCROLLABLE) {
                HorizontalScrollView scrollView = getScrollView();
                if (scrollView != null) {
                    ViewGroup container = (LinearLayout) scrollView.getChildAt(0);
                    View itemView = container.getChildAt(position);
                    // Scrolls so the tab's centre meets the screen centre. A tab at left 600 with
                    // width 200 on a 1080px screen gives 700 - 540 = 160.
                    int scrollAmount = (itemView.getLeft() + (itemView.getWidth() / 2))
                            - (screenWidth / 2);
                    scrollView.smoothScrollTo(scrollAmount, 0);
                }
            }

            // Only while settling does the indicator jump to the new page with offset 0. During a
            // drag, onPageScrolled keeps moving it.
            if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                setScrollPosition(position, 0f);
            }

            // Exactly one tab is marked selected and every other one is cleared.
            for (int i = 0; i < tabCount; i++) {
                getEffectiveChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }
    public interface TabColorizer{
        /**
         * Get the color to indicate that the {@code position} is selected
         * @param position
         * @return
         */
        int getIndicatorColor(int position);
    }
}

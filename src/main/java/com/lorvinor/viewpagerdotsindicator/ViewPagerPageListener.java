/*
 * Forwards only scroll progress from a classic ViewPager to a(position, offset). Scroll-state
 * changes and page selection are ignored, unlike in ViewPager2PageCallback.
 */
package com.lorvinor.viewpagerdotsindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Page listener for  {@link androidx.viewpager.widget.ViewPager}
 */
public final class ViewPagerPageListener implements ViewPager.OnPageChangeListener {

    final PageProgressListener listener;

    ViewPagerPageListener(PageProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffsetPixels is not forwarded.
        listener.a(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }
}

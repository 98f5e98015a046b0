/*
 * Forwards ViewPager2 page events to a PageProgressListener. Scroll progress goes to a(position,
 * offset), scroll-state changes go to b(state), and selection goes to a(position).
 */
package com.lorvinor.viewpagerdotsindicator;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page callback for  {@link androidx.viewpager2.widget.ViewPager2}
 */
public final class ViewPager2PageCallback extends ViewPager2.OnPageChangeCallback {

    final PageProgressListener listener;

    /**
     * Package-private, so instances are created from within this package.
     */
    ViewPager2PageCallback(PageProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // positionOffsetPixels is dropped; only the page index and fractional offset are passed
        // on.
        listener.a(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        listener.b(state);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        listener.a(position);
    }
}

package com.lorvinor.viewpagerdotsindicator;

/**
 * What the pager listeners pass on to the indicator: scroll progress, scroll state and the
 * selected page.
 */
interface PageProgressListener {
    /**
     * The pager scrolled: position is the first visible page, positionOffset how far the next
     * one has come in.
     */
    void a(int position, float positionOffset);

    /**
     * The scroll state changed, as ViewPager.SCROLL_STATE_*.
     */
    void b(int state);

    /**
     * A page was selected.
     */
    void a(int position);
}

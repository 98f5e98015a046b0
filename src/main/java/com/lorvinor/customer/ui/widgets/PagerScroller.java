/*
 * Stretches or shortens each scroll it starts by a set factor: startScroll multiplies the
 * requested duration and passes the result on.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller for SlowPagerView: every scroll takes its duration times the factor set (1 at first).
 */
public class PagerScroller extends Scroller {

    private double scrollDurationFactor = 1;

    public PagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        scrollDurationFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, 200 ms with a factor of 2.5 becomes 500 ms. The cast drops any fraction,
        // and a factor of 0 gives a zero duration.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
    }
}

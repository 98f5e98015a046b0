/*
 * A ViewPager whose swiping can be turned off. While pagingEnabled is false, both touch handling
 * and interception return false, so swipes no longer change pages. It starts enabled.
 */
package com.lorvinor.customer.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SelectViewPager extends ViewPager {
    private boolean pagingEnabled;

    public SelectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);

    }

    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

}

/*
 * A ViewPager that ignores all user touches, so pages change only from code and without animation.
 * Once a header view is set, the pager's height follows that header's measured height.
 */
package yoda.rearch.core.rideservice.discovery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DiscoveryViewPager extends ViewPager {
    private View headerView = null;

    public DiscoveryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryViewPager(Context context) {
        super(context);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here and in onTouchEvent means swipes never reach the pager.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // WRAP_CONTENT, match parent width
            headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Measures a second time with an exact height equal to the header's height, so the
            // pager is as tall as the header, not its pages.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, headerView.getMeasuredHeight()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Any page change jumps straight to the page without a smooth scroll.
        super.setCurrentItem(item, false);
    }
}

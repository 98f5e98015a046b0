/*
 * ViewPager subclass whose page-scroll duration can be scaled. On construction it uses reflection
 * to replace ViewPager's private scroller with a PagerScroller built on ViewPager's own static
 * interpolator. If either field lookup or access fails, the error is logged and scroller stays
 * null, so setScrollDurationFactor silently does nothing.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.lorvinor.customer.app.OLog;
import java.lang.reflect.Field;

public class SlowPagerView extends ViewPager {

    private static final String TAG = SlowPagerView.class.getSimpleName();
    private PagerScroller scroller = null;

    public SlowPagerView(Context context) {
        super(context);
        initScroller();
    }

    public SlowPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Replaces ViewPager's private scroller so the scroll duration can be changed
    private void initScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            // The interpolator field is static, so it is read with a null instance.
            scroller = new PagerScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (IllegalAccessException e) {
            OLog.logError("Reflection failed", e);
        } catch (NoSuchFieldException e) {
            OLog.logError("Reflection failed", e);
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.setScrollDurationFactor(scrollFactor);
        }
    }
}

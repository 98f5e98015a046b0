package com.lorvinor.customer.start;

import android.view.View;
import android.widget.ViewSwitcher;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Host stand-in for a switcher's next view: Robolectric's ViewAnimator shadow keeps the child shown in a field of its
 * own, while the framework's getNextView reads the animator's field, which then never moves, and names the second child
 * every time. A TextSwitcher's setText would put every other text into the child it hides. The next view is the child
 * not shown, as on a device.
 */
@Implements(ViewSwitcher.class)
public class ShadowViewSwitcher extends ShadowViewAnimator {

    @RealObject
    private ViewSwitcher switcher;

    @Implementation
    protected View getNextView() {
        return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}

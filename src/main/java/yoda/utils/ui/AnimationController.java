package yoda.utils.ui;

import android.graphics.Point;
import android.view.Display;
import android.view.View;
import androidx.core.widget.NestedScrollView;

/**
 * Scrolls content so a view sits in the visible part of the screen.
 */
public class AnimationController {

    private final int screenHeight;

    public AnimationController(Display display) {
        Point size = new Point();
        display.getSize(size);
        this.screenHeight = size.y;
    }

    /**
     * Smoothly scrolls so the target view lies in the upper half of the screen.
     */
    public void scrollToView(NestedScrollView scrollView, View target) {
        if (scrollView == null || target == null) {
            return;
        }
        scrollView.post(() -> {
            int top = 0;
            View view = target;
            while (view != null && view != scrollView) {
                top += view.getTop();
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            scrollView.smoothScrollTo(0, Math.max(0, top - screenHeight / 4));
        });
    }
}

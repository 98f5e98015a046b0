/*
 * A FrameLayout that CoordinatorLayout gives OlaSnackBarBehavior by default, so it and its
 * children shift below a shown Snackbar.
 */
package yoda.rearch.ui.topsnackbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

@CoordinatorLayout.DefaultBehavior(OlaSnackBarBehavior.class)
public class MovableLayout extends FrameLayout {

    public MovableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * An AppCompatImageView that CoordinatorLayout pairs with OlaSnackBarBehavior by default, so it
 * moves below a shown Snackbar.
 */
package yoda.rearch.ui.topsnackbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

@CoordinatorLayout.DefaultBehavior(OlaSnackBarBehavior.class)
public class MovableImageView extends AppCompatImageView {

    public MovableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

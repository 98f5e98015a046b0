/*
 * Moves a CoordinatorLayout child down by the visible height of a Snackbar in the same layout.
 * CoordinatorLayout calls layoutDependsOn to choose dependencies, then calls
 * onDependentViewChanged whenever one of them changes.
 */
package yoda.rearch.ui.topsnackbar;

import com.google.android.material.snackbar.Snackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class OlaSnackBarBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * A constant switch: while it is true, every Snackbar layout counts as a dependency.
     */
    private static final boolean enabled = true;

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                   @NonNull View child,
                                   @NonNull View dependency) {

        // Only Snackbar layouts are treated as dependencies.
        return enabled && (dependency instanceof Snackbar.SnackbarLayout);
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent,
                                          @NonNull View child,
                                          @NonNull View dependency) {

        // Visible height is height plus translation, clamped at 0. For example, height 120 with
        // translationY -40 gives 80, while translationY -150 gives -30, which is clamped to 0.
        float newTranslationY = Math.max(0,
                dependency.getHeight() + dependency.getTranslationY());

        child.setTranslationY(newTranslationY);

        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }

}

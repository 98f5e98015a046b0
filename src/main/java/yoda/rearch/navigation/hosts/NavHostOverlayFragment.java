/*
 * Host for the overlay layer that reports whether it is empty or at its root screen and routes
 * back presses to its current child.
 */
package yoda.rearch.navigation.hosts;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.ui.BackPressListener;

public class NavHostOverlayFragment extends NavHostFragment {

    public static NavHostOverlayFragment newInstance() {
        return new NavHostOverlayFragment();
    }

    public boolean isEmptyOrRoot() {
        // True when no fragment is found for this host's id or the back stack holds exactly 1 entry.
        return getChildFragmentManager().findFragmentById(getId()) == null || getChildFragmentManager().getBackStackEntryCount() == 1;
    }

    /**
     * The current child handles the back press itself if it is a BackPressListener; otherwise one
     * back stack entry is popped immediately, and the result says whether anything was popped.
     */
    public boolean onBackPressed() {
        Fragment fragment = getChildFragmentManager().findFragmentById(getId());
        if (fragment != null) {
            if (fragment instanceof BackPressListener) {
                return ((BackPressListener) fragment).onBackPressed();
            } else {
                return getChildFragmentManager().popBackStackImmediate();
            }
        }
        // With no child fragment, the press is left to the caller.
        return false;
    }

}

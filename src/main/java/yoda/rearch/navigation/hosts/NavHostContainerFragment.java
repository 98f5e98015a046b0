package yoda.rearch.navigation.hosts;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.ui.BackPressListener;

import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment;
import yoda.rearch.navigation.core.NavCommand;
import yoda.rearch.navigation.core.data.NavDestination;

/**
 * Custom navhost fragment to support the discovery as entrypoint
 */
public class NavHostContainerFragment extends NavHostFragment {

    private NavCommand createDiscoveryEntry() {
        return new NavCommand(NavDestination.DISCOVERY, null, null);
    }

    public static NavHostContainerFragment newInstance() {
        return new NavHostContainerFragment();
    }

    /**
     * Navigates to discovery only when no fragment is found for this host's id and the navigator
     * exists. The navigator is null before onCreate and after onDestroy.
     */
    public void showDiscoveryIfEmpty() {
        if (getChildFragmentManager().findFragmentById(getId()) == null && getNavigator() != null) {
            getNavigator().navigateTo(createDiscoveryEntry(), false);
        }
    }

    public void setFragmentVisible(boolean visible) {
        Fragment fragment = getChildFragmentManager().findFragmentById(getId());
        // Children that are not a BaseFragment are left untouched.
        if (fragment instanceof BaseFragment) {
            if (visible) {
                ((BaseFragment) fragment).onNavigationPrepared();
            } else {
                ((BaseFragment) fragment).onPrepared();
            }
        }
    }

    /**
     * Pops the top screen of this host without waiting for a back press.
     */
    public void popBackStack() {
        if (!getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager().popBackStack();
        }
    }

    public boolean onBackPressed() {
        Fragment fragment = getChildFragmentManager().findFragmentById(getId());
        // Returning false for discovery leaves the back press to the caller.
        if (fragment instanceof DiscoveryFragment) {
            return false;
        } else if (fragment instanceof BackPressListener) {
            return ((BackPressListener) fragment).onBackPressed();
        } else {
            return getChildFragmentManager().popBackStackImmediate();
        }
    }
}

package yoda.rearch.navigation.core;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import daltetia.utils.Utils;

import yoda.rearch.navigation.core.model.NavOptions;
import yoda.rearch.navigation.navigators.FragmentNavigator;

/**
 * Wrapper class around navigators
 */
public class NavigatorWrapper {

    private FragmentNavigator navigator;

    public NavigatorWrapper(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * After release the wrapper holds no navigator, so any further call throws
     * NullPointerException.
     */
    public void release() {
        navigator.release();
        navigator = null; // hold no strong reference
    }

    /**
     * Resumes the wrapped navigator
     */
    public void resume() {
        navigator.resume();
    }

    /**
     * Navigates to targeted fragment after applying the given options
     * @see FragmentNavigator#commitFragment(Fragment, String, NavOptions, boolean)
     */
    public void navigateToFragment(@NonNull Fragment target, String tag, @NonNull NavOptions action) {
        // Options are applied first, so the back stack is trimmed by tag before the target is
        // added. This path always passes false as the backstack flag.
        applyOptions(action);
        navigator.commitFragment(target, tag, action, false);
    }


    /**
     * Navigates targeted fragment using {@link NavCommand}
     * @see FragmentNavigator#navigate(NavCommand, boolean)
     */
    public void navigateTo(@NonNull NavCommand command, boolean backstackName) {
        // Same order as navigateToFragment: options are applied before the command is handed on.
        applyOptions(command.getOptions());
        navigator.navigate(command, backstackName);
    }

    /**
     * It removes fragment from backstack @see FragmentNavigator#popBackStackTo(String tag, int flags)
     * @param tag - tag of candidate
     * @param src - backstack behavior
     */
    public void applyOptionValue(String tag, int src) {
        navigator.popBackStackTo(tag, src);
    }

    public void applyOptions(NavOptions options) {
        // Null options or a blank tag do nothing. Otherwise the inclusive flag maps to 1 or 0,
        // e.g. tag "Home" with inclusive true calls removeFragmentsFromBackstack("Home", 1).
        if (options != null) {
            if (!Utils.isNotDefined(options.getTag())) {
                int value = (options.isInclusive() ? 1 : 0);
                applyOptionValue(options.getTag(), value);
            }
        }
    }


}

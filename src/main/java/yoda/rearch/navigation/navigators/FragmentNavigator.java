package yoda.rearch.navigation.navigators;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.customer.app.OLog;

import java.util.List;

import yoda.rearch.navigation.core.NavCommand;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavOptions;
import yoda.utils.ObjectsUtils;

/**
 * Provides a way to insert {@link Fragment} to the fragment backstack.
 */
public class FragmentNavigator {

    private final int containerId;

    private Context context;

    private FragmentManager fragmentManager;

    public FragmentNavigator(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * When isNotEmpty fails for the tag, the class name is used, so untagged destinations of one
     * class share a tag.
     */
    private String getTagOrClassName(NavDestination destination) {
        return ObjectsUtils.isNotEmpty(destination.getTag()) ? destination.getTag() : destination.getDefinedClass().getName();
    }

    private void handleIllegalState(IllegalStateException exception, String tag, int flags) {
        // Only this exact message, ignoring case, leads to the asynchronous popBackStack. Any other message ends
        // here with no further action.
        boolean isOperationValid = exception.getMessage() != null && exception.getMessage().equalsIgnoreCase("FragmentManager is already executing transactions");
        if (isOperationValid) {
            fragmentManager.popBackStack(tag, flags);
        }
    }


    private void showOrAddFragment(Fragment fragment, String tag, NavOptions navOptions) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int enter = -1, exit = -1, popEnter = -1, popExit = -1;
        enter = navOptions != null ? navOptions.getEnterAnim() : -1;
        exit = navOptions != null ? navOptions.getExitAnim() : -1;
        popEnter = navOptions != null ? navOptions.getPopEnterAnim() : -1;
        popExit = navOptions != null ? navOptions.getPopExitAnim() : -1;
        // -1 means unset. Once any id is set, the unset ones become 0; for example enter 5 with
        // the rest -1 gives (5, 0, 0, 0).
        if (enter != -1 || exit != -1 || popEnter != -1 || popExit != -1) {
            enter = enter == -1 ? 0 : enter;
            exit = exit == -1 ? 0 : exit;
            popEnter = popEnter == -1 ? 0 : popEnter;
            popExit = popExit == -1 ? 0 : popExit;
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);

        }
        // isAdded is true when findFragmentByTag finds nothing for the tag. Only then is the passed fragment
        // used.
        boolean isAdded = fragmentManager.findFragmentByTag(tag) == null;
        if (isAdded) {
            transaction.add(containerId, fragment, tag);
        } else {
            List<Fragment> fragments = fragmentManager.getFragments();
            // Tags match ignoring case. The matching fragment is shown and every other one is
            // hidden.
            for (Fragment persistedFragment : fragments) {
                if (persistedFragment.getTag() != null && persistedFragment.getTag().equalsIgnoreCase(tag)) {
                    transaction.show(persistedFragment);
                } else {
                    transaction.hide(persistedFragment);
                }
            }
        }
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * containerId is kept while the context and manager are dropped. popBackStack is the only
     * method that checks for this.
     */
    public void release() {
        context = null;
        fragmentManager = null;
    }

    /**
     * With useShow false, a fresh transaction is always built with replace, whatever fragments already
     * hold the tag.
     */
    public void commitFragment(Fragment fragment, String tag, NavOptions navOptions, boolean useShow) {
        if (useShow) {
            showOrAddFragment(fragment, tag, navOptions);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            int enter = -1, exit = -1, popEnter = -1, popExit = -1;

            enter = navOptions != null ? navOptions.getEnterAnim() : -1;
            exit = navOptions != null ? navOptions.getExitAnim() : -1;
            popEnter = navOptions != null ? navOptions.getPopEnterAnim() : -1;
            popExit = navOptions != null ? navOptions.getPopExitAnim() : -1;
            if (enter != -1 || exit != -1 || popEnter != -1 || popExit != -1) {
                enter = enter == -1 ? 0 : enter;
                exit = exit == -1 ? 0 : exit;
                popEnter = popEnter == -1 ? 0 : popEnter;
                popExit = popExit == -1 ? 0 : popExit;

                transaction.setCustomAnimations(enter, exit, popEnter, popExit);
            }

            transaction.replace(containerId, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    public void navigate(NavCommand command, boolean stackManipulation) {
        NavDestination destination = command.getDestination();
        // The same bundle goes to instantiate and setArguments, so a null bundle leaves the
        // arguments null.
        Fragment fragment = Fragment.instantiate(context, destination.getDefinedClass().getName(), command.getBundle());
        fragment.setArguments(command.getBundle());
        commitFragment(fragment, getTagOrClassName(command.getDestination()), command.getOptions(), stackManipulation);
    }

    public void popBackStack() {
        // Logs and skips once release has nulled the manager, or when its state is already saved.
        if (fragmentManager == null) {
            OLog.log("Fragment Manager is null, Cannot perform popBackStack ");
        } else if (fragmentManager.isStateSaved()) {
            OLog.log("Fragment Manager state is already saved, Cannot perform popBackStack ");
        } else {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Shows the fragment on top of the back stack again if a later navigation hid it. Does
     * nothing once released or with an empty back stack.
     */
    public void resume() {
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.getBackStackEntryCount() == 0) {
            return;
        }
        String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        Fragment top = fragmentManager.findFragmentByTag(tag);
        if (top != null && top.isHidden()) {
            fragmentManager.beginTransaction().show(top).commit();
        }
    }

    public void popBackStackTo(String tag, int flags) {
        try {
            // An IllegalStateException from popBackStackImmediate goes to handleIllegalState. Other exceptions
            // propagate.
            fragmentManager.popBackStackImmediate(tag, flags);
        } catch (IllegalStateException e) {
            handleIllegalState(e, tag, flags);
        }

    }

}

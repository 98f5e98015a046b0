package yoda.rearch.navigation.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.ui.BaseAppcompatActivity;

import daltetia.utils.Utils;

import java.util.ArrayDeque;

import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.navigation.core.data.NavActions;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.data.NavGraphData;
import yoda.rearch.navigation.core.data.NavGraphLayer;
import yoda.rearch.navigation.core.data.NavTargetType;
import yoda.rearch.navigation.core.model.NavGraph;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.rearch.navigation.hosts.NavHostContainerFragment;
import yoda.rearch.navigation.hosts.NavHostOverlayFragment;
import yoda.rearch.navigation.navigators.ActivityNavigator;

/**
 * Configures and manages lifecycle of Navigator
 */
public class NavigationController {

    private final BaseAppcompatActivity activity;
    private final FrameLayout rootLayout;
    private final FrameLayout overlayLayout;
    private final NavHostContainerFragment containerFragment;
    private final NavHostOverlayFragment overlayFragment;
    private final Handler mainHandler;
    private final Runnable delayedHide = this::onDelayedHide;

    private NavGraphData navGraphData;
    private ArrayDeque<NavRequest> backStack;
    private final ActivityNavigator navigator;

    // region Initializers

    public NavigationController(BaseAppcompatActivity activity, FrameLayout rootLayout, FrameLayout overlayLayout,
                                @NonNull NavHostContainerFragment containerFragment, @NonNull NavHostOverlayFragment overlayFragment) {

        // Handler() binds to the looper of the constructing thread, so the controller must be
        // built on the main thread for the delayed overlay hide to run there.
        mainHandler = new Handler();
        this.activity = activity;
        this.rootLayout = rootLayout;
        this.overlayLayout = overlayLayout;
        this.containerFragment = containerFragment;
        this.overlayFragment = overlayFragment;
        initGraphData();
        backStack = new ArrayDeque<>();
        navigator = new ActivityNavigator(activity);
    }

    // endregion

    // region Navigation decision making

    public boolean navigate(@NonNull NavDestination destination) {
        return navigateWithBundle(destination, null);
    }

    public boolean navigate(@NonNull NavDestination destination, Bundle bundle) {
        return navigateWithBundle(destination, bundle);
    }

    /**
     * The discovery tabs name their targets by NavActions: an action that NavDestination names too
     * goes through the graph; any other action whose class is an activity starts it with the
     * bundle as its extras. Any other (a fragment the graph does not know) is not navigated.
     */
    public boolean navigate(@NonNull NavActions action, Bundle bundle) {
        for (NavDestination destination : NavDestination.values()) {
            if (destination.name().equals(action.name())) {
                return navigateWithBundle(destination, bundle);
            }
        }
        if (!isLifecycleStarted() || !android.app.Activity.class.isAssignableFrom(action.getDefinedClass())) {
            return false;
        }
        Intent intent = new Intent(activity, action.getDefinedClass());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Returns false without navigating when the activity is below STARTED or the destination is
     * already on top of its host. Nothing is queued for later.
     */
    public boolean navigateWithBundle(@NonNull NavDestination destination, Bundle bundle) {
        NavGraph navGraph = findNavGraph(destination);

        // Every destination needs an entry in NavGraphData. An unmapped one throws rather than
        // returning false.
        if (navGraph == null) {
            throw new IllegalArgumentException("Define Navigation data in NavGraphData.java");
        }

        if (isLifecycleStarted() && !isAlreadyShowing(destination, navGraph)) {
            // The caller name is read before navigating, so it names the screen being left.
            if (bundle == null) {
                bundle = new Bundle();
            }
            putCallerScreen(bundle);
            performNavigation(destination, bundle, navGraph, false);
            return true;
        }
        return false;
    }

    /**
     * navigateIfAlreadyVisible skips the duplicate check. backStackFlag reaches only the container
     * host, because the overlay host always navigates with false.
     */
    public boolean navigateIfReady(@NonNull NavDestination destination, Bundle bundle, final boolean navigateIfAlreadyVisible, boolean backStackFlag) {
        NavGraph navGraph = findNavGraph(destination);
        if (navGraph == null) {
            throw new IllegalArgumentException("Define Navigation data in NavGraphData.java");
        }

        if (isLifecycleStarted() && (navigateIfAlreadyVisible || !isAlreadyShowing(destination, navGraph))) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            putCallerScreen(bundle);
            performNavigation(destination, bundle, navGraph, backStackFlag);
            return true;
        }
        return false;
    }

    /**
     * @param sourceTag    - tag for source
     * @param destination  - tag for destination
     * @param requestCode  - request code
     * @return true if navigation was performed
     */
    public boolean navigateForResult(@NonNull String sourceTag,
                                     NavDestination destination,
                                     int requestCode) {
        return navigateForResultWithArgs(sourceTag, destination, requestCode, null);
    }

    public boolean navigateForResult(@NonNull String sourceTag, NavDestination destination, int requestCode, Bundle bundle) {
        return navigateForResultWithArgs(sourceTag, destination, requestCode, bundle);
    }

    /**
     * @param sourceTag    - tag for source
     * @param destination  - tag for destination
     * @param requestCode  - request code
     * @param bundle       - bundle for adding extres
     * @return true if navigation was performed
     */
    public boolean navigateForResultWithArgs(@NonNull String sourceTag,
                                             @NonNull NavDestination destination,
                                             int requestCode,
                                             Bundle bundle) {
        // Computed before navigating, while overlay visibility still reflects the source host.
        // onFragmentClosed later reads it to re-show the overlay.
        boolean backstackFlag = needsHostSwitch(destination);
        NavRequest request = new NavRequest(requestCode, sourceTag, backstackFlag, destination);
        backStack.push(request);

        if (bundle == null) {
            bundle = new Bundle();
        }
        // The target reads these keys to address its result. deliverResult matches on the source
        // tag.
        bundle.putInt("nav_requestcode", requestCode);
        bundle.putString("source_tag", sourceTag);

        boolean navigated = navigateWithBundle(destination, bundle);
        if (!navigated) {
            backStack.removeFirstOccurrence(request);
        }
        return navigated;

    }

    public boolean navigateTo(@NonNull NavDestination destination) {
        return navigate(destination);
    }

    public boolean navigateTo(@NonNull NavDestination destination, Bundle bundle) {
        return navigateWithBundle(destination, bundle);
    }

    public boolean navigateWithArgs(@NonNull NavDestination destination, Bundle bundle) {
        return navigateWithBundle(destination, bundle);
    }

    public boolean startForResult(@NonNull String sourceTag, @NonNull NavDestination destination,
                                  int requestCode, Bundle bundle) {
        return navigateForResultWithArgs(sourceTag, destination, requestCode, bundle);
    }

    /**
     * @param destination - fragment to be navigated to
     * @return true if fragment already in backstack for fragment type else false
     */
    private boolean isAlreadyShowing(@NonNull NavDestination destination, NavGraph navGraph) {
        // A host switch never counts as already showing.
        if (needsHostSwitch(destination)) {
            return false;
        }
        // Only animated graphs are deduplicated. The destination's fully qualified class name is
        // compared with the name of the top back stack entry in its host.
        if (navGraph.getOptions().isAnimated()) {
            String currentScreenName = getTopBackStackName(navGraph.getHostViewType());
            return destination.getDefinedClass().getName().equals(currentScreenName);
        }
        return false;
    }

    /**
     * Decides whether back press should be handeled or ignored
     *
     * @return true if back press client handeled, false otherwise
     */
    public boolean handleBackPressed() {

        // The overlay handles back first. If that leaves it empty or at its root, it is hidden and
        // the container shown again. The overlay's own answer is returned either way.
        if (isOverlayVisible()) {
            boolean backpressed = overlayFragment.onBackPressed();
            dismissOverlay(overlayFragment.isEmptyOrRoot());
            return backpressed;
        } else {
            return containerFragment.onBackPressed();
        }
    }
    // endregion

    // region common utils

    /**
     * gets the current screen class
     */
    private String getSimpleClassName(String currentScreenName) {
        // Null or an unknown class name yields an empty string, so callers never get null.
        if (currentScreenName == null) {
            return "";
        }
        String name = "";
        try {
            name = Class.forName(currentScreenName).getSimpleName();
        } catch (ClassNotFoundException e) {
            OLog.e("Class not found with name : " + currentScreenName);
        }
        return name;
    }

    /**
     * It returns current screen name in backstack irrespective of up stream
     */
    private String getCurrentScreenName() {
        // The overlay is read only when it is added and visible. Returns null when no host is
        // added or the chosen host's back stack is empty.
        FragmentManager fm = null;
        if (overlayFragment.isAdded() && isOverlayVisible()) {
            fm = overlayFragment.getChildFragmentManager();
        } else if (containerFragment.isAdded()) {
            fm = containerFragment.getChildFragmentManager();
        }
        if (fm != null) {
            if (fm.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                if (backEntry != null) {
                    return backEntry.getName();
                }
            }
        }
        return null;
    }

    /**
     * It checks if uplevel host is {@link NavGraphLayer#OVERLAY} view
     */
    private boolean isOverlay(NavGraphLayer layerType) {
        return NavGraphLayer.OVERLAY.equals(layerType);
    }


    /**
     * returns top back stack entry based on traget host
     *
     * @param layerType - downstream host view type i.e {@link NavGraphLayer#CONTAINER}, {@link NavGraphLayer#OVERLAY}
     */
    private String getTopBackStackName(NavGraphLayer layerType) {
        FragmentManager fm;
        // The host is chosen by the graph's layer, not by current visibility, so a hidden host can
        // be inspected.
        if (isOverlay(layerType)) {
            fm = overlayFragment.getChildFragmentManager();
        } else {
            fm = containerFragment.getChildFragmentManager();
        }
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            if (backEntry != null) {
                return backEntry.getName();
            } else {
                return null;
            }
        }
        return null;
    }

    private boolean isFragmentType(NavTargetType targetType) {
        return NavTargetType.FRAGMENT.equals(targetType);
    }

    /**
     * @param destination - fragment to be navigated to
     * @return true if fragment upstream host is different than currently visible host
     */
    private boolean needsHostSwitch(@NonNull NavDestination destination) {
        // Compares the target's host with the visible host, which is judged only by overlay layout
        // visibility.
        NavGraphLayer currentHostType = getCurrentHostType();
        NavGraph navGraph = findNavGraph(destination);
        if (navGraph == null) {
            throw new IllegalArgumentException("Navigation data must be present in NavGraphData.java");
        }
        return !navGraph.getHostViewType().equals(currentHostType);
    }

    /**
     * @return true if the current host is the container and the target host is the overlay
     */
    private boolean isOverlayOverContainer(NavGraphLayer hostViewType) {
        return getCurrentHostType().equals(NavGraphLayer.CONTAINER) && isOverlay(hostViewType);
    }

    /**
     * @return current host type, based on overlay visibility
     */
    private NavGraphLayer getCurrentHostType() {
        // Overlay layout visibility alone decides the current host. A hide still waiting on its
        // 200 ms delay counts as overlay.
        return (isOverlayVisible() ? NavGraphLayer.OVERLAY : NavGraphLayer.CONTAINER);
    }

    private void onDelayedHide() {
        hideOverlayLayout();
    }

    //endregion

    // region Graph Data
    /**
     * @return respective {@link NavGraph} from {@link NavGraphData}
     */
    private NavGraph findNavGraph(NavDestination destination) {
        return navGraphData.getGraph(destination);
    }

    private void initGraphData() {
        navGraphData = new NavGraphData();
    }
    // endregion

    // region View State

    public boolean isCurrentScreen(Class aClass) {
        return aClass.getName().equals(getCurrentScreenName());
    }

    public boolean isLifecycleStarted() {
        // Navigation is refused below STARTED, for example after onStop.
        return activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * @return true if visible else false
     */
    public boolean isOverlayVisible() {
        return overlayLayout.getVisibility() == View.VISIBLE;
    }

    // endregion

    // region View Visibility

    private void hideOverlayLayout() {
        overlayLayout.setVisibility(View.GONE);
    }

    public void showOverlayLayout() {
        overlayLayout.setVisibility(View.VISIBLE);
    }

    // endregion


    //region Host coordination

    /**
     * Handles destination according to host type. Fragment destinations are delivered as a
     * {@link NavCommand} to the respective host fragment, other destinations go to the activity navigator.
     *
     * @param destination - fragment to be navigated to
     * @param bundle      - bundle to be delivered
     * @param navGraph    - navigation graph
     * @param flag        - backstack flag for the container host
     */
    private void performNavigation(NavDestination destination, Bundle bundle,
                                   @NonNull NavGraph navGraph, boolean flag) {
        // Order matters: the host switch check and clearing must run before toggleOverlay changes
        // the visibility that needsHostSwitch reads.
        if (needsHostSwitch(destination)) {
            clearContainerForGraph(navGraph);
        }
        // Overlay targets show the overlay at once. Any other target hides it only after 200 ms.
        toggleOverlay(isOverlay(navGraph.getHostViewType()));
        NavCommand navCommand = createCommand(destination, bundle, navGraph);
        if (isFragmentType(navGraph.getNavigatorType())) {
            dispatchToHost(navCommand, navGraph.getHostViewType(), flag);
        } else {
            // Non-fragment targets go to the activity navigator, together with the simple name of
            // the screen being left.
            navigator.navigate(navCommand, getSimpleClassName(getCurrentScreenName()));
        }

    }

    private void dismissOverlay(boolean dismiss) {
        // A false argument leaves both hosts as they are.
        if (dismiss) {
            hideOverlayLayout();
            containerFragment.setFragmentVisible(true);
        }
    }

    /**
     * @param bundle - bundle to which the caller screen name is added
     */
    private void putCallerScreen(Bundle bundle) {
        // Key caller_screen holds the simple class name. It is empty when the visible host's stack
        // is empty.
        String caller = getSimpleClassName(getCurrentScreenName()); // passing via bundle
        Bundle temp = (bundle == null ? new Bundle() : bundle);
        temp.putString("caller_screen", caller);
    }

    private void toggleOverlay(boolean isOverlay) {
        if (isOverlay) {
            mainHandler.removeCallbacks(delayedHide);
            showOverlayLayout();
        } else {
            // The hide is deferred by 200 ms on the main handler. clearPendingCallbacks drops a
            // pending hide.
            mainHandler.postDelayed(delayedHide, 200);
        }
    }

    private NavCommand createCommand(@NonNull NavDestination destination, Bundle bundle, NavGraph navGraph) {
        return new NavCommand(destination, bundle, navGraph.getOptions());
    }

    /**
     * Dispatches command to the respective host fragment
     *
     * @param command   - command to be delivered
     * @param hostType  - target host type
     * @param backStack - backstack flag
     */
    private void dispatchToHost(NavCommand command, NavGraphLayer hostType, boolean backStack) {
        // If the overlay has no navigator, an overlay target falls through to the container. With
        // no container navigator either, the command is dropped.
        if (isOverlay(hostType) && overlayFragment.getNavigator() != null) {
            overlayFragment.getNavigator().navigateTo(command, false); // always false backstack
        } else {
            if (containerFragment.getNavigator() != null) {
                containerFragment.getNavigator().navigateTo(command, backStack);
            }
        }
    }

    // endregion

    // region Host visibility

    /**
     * Handle container backstack if anyscreens open in any visible host at this moment
     *
     * @param navGraph - {@link NavGraph} of respective destination
     */
    private void clearContainerForGraph(NavGraph navGraph) {
        // Container to overlay: the container is hidden but keeps its stack. Any other switch: the
        // graph's options trim the overlay back stack by tag.
        if (isOverlayOverContainer(navGraph.getHostViewType())) {
            containerFragment.setFragmentVisible(false);
        } else {
            if (overlayFragment.getNavigator() != null) {
                overlayFragment.getNavigator().applyOptions(navGraph.getOptions());
            }
        }
    }

    // endregion

    //region Backstack receiver

    public void popContainerBackStack() {
        containerFragment.popBackStack();
    }

    /**
     * Pops the top screen of the visible host.
     */
    public void popBackStack() {
        if (isOverlayVisible() && overlayFragment.isAdded()) {
            FragmentManager fm = overlayFragment.getChildFragmentManager();
            if (!fm.isStateSaved()) {
                fm.popBackStackImmediate();
            }
            dismissOverlay(overlayFragment.isEmptyOrRoot());
        } else {
            popContainerBackStack();
        }
    }

    /**
     * Takes the given screen, and any screen opened above it, off its host, then lets the host
     * show what is left below. The pop runs once the caller returns, so a screen may remove itself
     * from its own callbacks (a sheet of it closes itself after telling it).
     */
    public void removeFragment(@NonNull Fragment fragment) {
        Fragment host = fragment.getParentFragment();
        if (host == null || !host.isAdded()) {
            return;
        }
        FragmentManager fm = host.getChildFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        if (fragment.getTag() != null) {
            fm.popBackStack(fragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fm.popBackStack();
        }
        if (fragment instanceof BaseFragment) {
            onFragmentClosed((BaseFragment) fragment);
        }
    }

    public void close(@NonNull Fragment fragment) {
        removeFragment(fragment);
    }

    public void popFragment(@NonNull Fragment fragment) {
        removeFragment(fragment);
    }

    public void navigateBack(@NonNull Fragment fragment) {
        removeFragment(fragment);
    }

    public void finish(@NonNull Fragment fragment) {
        removeFragment(fragment);
    }

    public boolean isShowing(Class aClass) {
        return isCurrentScreen(aClass);
    }

    /**
     * True when a screen of the given class is anywhere in either host's back stack.
     */
    public boolean containsFragment(Class aClass) {
        return hasBackStackEntry(containerFragment, aClass.getName()) || hasBackStackEntry(overlayFragment, aClass.getName());
    }

    public boolean contains(Class aClass) {
        return containsFragment(aClass);
    }

    public boolean handleBack() {
        return handleBackPressed();
    }

    /**
     * Leaves the current screen as a back press would.
     */
    public boolean goBack() {
        return handleBackPressed();
    }

    /**
     * Opens the home screen (discovery).
     */
    public boolean navigateToHome() {
        return navigate(NavDestination.DISCOVERY);
    }

    private boolean hasBackStackEntry(Fragment host, String name) {
        if (!host.isAdded()) {
            return false;
        }
        FragmentManager fm = host.getChildFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }
    //endregion

    // region - Request Queue and Result Delivery

    /**
     * pop {@link NavRequest} from top of backstack
     */
    @Nullable
    public NavRequest popRequest() {
        // ArrayDeque.pop throws on an empty deque, so the empty case returns null instead.
        return backStack.isEmpty() ? null : backStack.pop();
    }

    /**
     * peek {@link NavRequest} from top of backstack
     */
    @Nullable
    public NavRequest peekRequest() {
        return backStack.isEmpty() ? null : backStack.peek();
    }

    /**
     * Set result to {@link NavRequest}
     */
    public void deliverResult(NavResult result) {
        // The result message carries the source tag, and a blank one throws. Only the top request
        // receives it, and only on a tag match. The request stays stacked until popRequest.
        if (Utils.isNotDefined(result.message)) {
            throw new IllegalArgumentException("Source tag absent");
        }
        NavRequest request = backStack.peek();
        if (request != null && result.message.equals(request.getSourceTag())) {
            request.setResult(result);
        }
    }

    /**
     * Handles a closed fragment in the visible host and shows the overlay again
     * if the top request was made from another host.
     */
    public void onFragmentClosed(@NonNull BaseFragment fragment) {
        // Resumes the navigator of whichever host is visible now. The overlay is dismissed if it
        // is left empty or at its root.
        if (isOverlayVisible() && overlayFragment.getNavigator() != null) {
            overlayFragment.getNavigator().resume();
            dismissOverlay(overlayFragment.isEmptyOrRoot());

        } else {
            if (containerFragment.getNavigator() != null) {
                containerFragment.getNavigator().resume();
            }
        }

        //retain overlay if has backstack
        if (!backStack.isEmpty() && backStack.peek() != null) {
            // A top request made across hosts shows the overlay again, even right after
            // dismissOverlay hid it.
            if (backStack.peek().hasBackStack()) {
                showOverlayLayout();
            }
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment curFrag;
        if (isOverlayVisible()) {
            // Looks up the child fragment by the host's own id. Without a match the result is
            // dropped.
            curFrag = overlayFragment.getChildFragmentManager().findFragmentById(overlayFragment.getId());
        } else {
            curFrag = containerFragment.getChildFragmentManager().findFragmentById(containerFragment.getId());
        }
        if (curFrag != null) {
            curFrag.onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion

    public void clearPendingCallbacks() {
        // Also removes any pending delayed overlay hide, so no hide runs after this point.
        mainHandler.removeCallbacksAndMessages(null);
    }

}

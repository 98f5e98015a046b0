/*
 * Builds argument bundles for each kind of search screen and routes the user out of search after a
 * location is chosen. Every static factory funnels into buildArgs, which combines a screen state,
 * flow type and focus with the transaction location; several factories are aliases for others. An
 * instance binds a fragment to its host screen name. navigate picks a destination from that name,
 * and for allocation it pops the back stack and publishes an updated-location result through
 * RideServiceViewModel. Both navigate and closeSearch do nothing unless the fragment is at least
 * RESUMED.
 */
package yoda.rearch.core.rideservice.search;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.LocationData;

import org.parceler.Parcels;

import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.favourite.FavouriteDialogFragment;
import yoda.rearch.core.rideservice.favourite.FavouriteFragment;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.navigation.core.data.NavDestination;

public class SearchNavigator {
    private final BaseFragment fragment;
    /**
     * The host screen key matched in navigate. Any value other than the four listed cases closes
     * the fragment instead.
     */
    private final String screenName;
    private final FragmentManager fragmentManager;
    private final Lifecycle lifecycle;
    private final RideServiceViewModel rideService;
    private final NavigationController navigator;

    public SearchNavigator(String screenName, BaseFragment fragment, RideServiceViewModel rideService) {
        this.screenName = screenName;
        this.fragment = fragment;
        // Captured once at construction. getFragmentManager() returns null for a fragment that is
        // not attached, which is why popFragmentBackStack checks for null.
        this.fragmentManager = fragment.getFragmentManager();
        this.lifecycle = fragment.getLifecycle();
        this.rideService = rideService;
        this.navigator = fragment.getNavigator();
        OLog.e("Search Navigator created");
    }

    /**
     * zone_availability is derived from the flow rather than passed in. For example,
     * editPickupArgs gets false even though its focus is pickup. The location is wrapped with
     * Parceler under search_req_loc, so readers must use Parcels.unwrap.
     */
    private static Bundle buildArgs(String screenState, String flowType, String searchFocus, LocationData txnLocationData) {
        Bundle args = new Bundle();
        args.putString(SearchConstants.SCREEN_STATE, screenState);
        args.putString(SearchConstants.FOCUS, searchFocus);
        args.putString(SearchConstants.FLOW_TYPE, flowType);
        args.putBoolean("zone_availability", isPickupFlow(flowType));
        args.putParcelable("search_req_loc", Parcels.wrap(txnLocationData));
        return args;
    }

    /**
     * Only the flow is checked, case-insensitively. parcelDropArgs therefore reports zone
     * availability as true despite its drop focus, while drop, edit_pickup, favourite and
     * way-points flows report false.
     */
    private static boolean isPickupFlow(String flowType) {
        return SearchConstants.PICKUP_FLOW.equalsIgnoreCase(flowType)
                || SearchConstants.PICKUP_DROP_FLOW.equalsIgnoreCase(flowType)
                || SearchConstants.PARCEL_FLOW.equalsIgnoreCase(flowType);
    }

    public static Bundle dropSearchArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.EXPANDED_STATE,
                SearchConstants.DROP_FLOW,
                SearchConstants.DROP_FOCUS,
                txnLocationData);
    }

    /**
     * Alias of dropSearchArgs: the bundles are identical. rentalPickupArgs, pickupSearchArgs,
     * manualSearchArgs and wayPointDropArgs are aliases in the same way.
     */
    public static Bundle dropArgs(LocationData txnLocationData) {
        return dropSearchArgs(txnLocationData);
    }

    public static Bundle pickupDropDestinationArgs(LocationData txnLocationData) {
        return buildArgs(
                SearchConstants.EXPANDED_STATE,
                SearchConstants.PICKUP_DROP_FLOW,
                SearchConstants.DROP_FOCUS,
                txnLocationData);
    }

    public static Bundle editPickupArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.CONFIRM_LOCATION_STATE,
                SearchConstants.EDIT_PICKUP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    /**
     * Starts from the confirm-location favourite bundle and adds two Serializable extras, which
     * readers must fetch with getSerializable under the same keys.
     */
    public static Bundle favouriteArgs(LocationData txnLocationData, FavouriteDialogFragment.FavouriteType
            type, FavouriteFragment.FavouriteSource favSource) {
        Bundle args = buildArgs(SearchConstants.CONFIRM_LOCATION_STATE,
                SearchConstants.FAVOURITE_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
        args.putSerializable("favourite_type", type);
        args.putSerializable("favourite_screen", favSource);
        return args;
    }

    public static Bundle parcelDropArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.CONFIRM_LOCATION_STATE,
                SearchConstants.PARCEL_FLOW,
                SearchConstants.DROP_FOCUS,
                txnLocationData);
    }

    public static Bundle parcelPickupArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.CONFIRM_LOCATION_STATE,
                SearchConstants.PARCEL_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle pickupArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.CONFIRM_LOCATION_STATE,
                SearchConstants.PICKUP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle rentalPickupArgs(LocationData txnLocationData) {
        return pickupArgs(txnLocationData);
    }

    public static Bundle collapsedPickupDropArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.COLLAPSED_STATE,
                SearchConstants.PICKUP_DROP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle confirmPickupDropArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.CONFIRM_LOCATION_STATE,
                SearchConstants.PICKUP_DROP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle expandedPickupDropArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.EXPANDED_STATE,
                SearchConstants.PICKUP_DROP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle zoneCollapsedPickupDropArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.ZONE_COLLAPSED_STATE,
                SearchConstants.PICKUP_DROP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle expandedPickupArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.EXPANDED_STATE,
                SearchConstants.PICKUP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle pickupSearchArgs(LocationData txnLocationData) {
        return expandedPickupArgs(txnLocationData);
    }

    public static Bundle manualSearchArgs(LocationData txnLocationData) {
        return expandedPickupArgs(txnLocationData);
    }

    public static Bundle collapsedPickupArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.COLLAPSED_STATE,
                SearchConstants.PICKUP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle zoneCollapsedPickupArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.ZONE_COLLAPSED_STATE,
                SearchConstants.PICKUP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    public static Bundle wayPointsArgs(LocationData txnLocationData) {
        // The state "way_points_collapsed" is a literal with no matching constant in
        // SearchConstants.
        return buildArgs("way_points_collapsed",
                SearchConstants.PICKUP_WAY_POINTS_FLOW,
                SearchConstants.WAY_POINTS_FOCUS,
                txnLocationData);
    }

    public static Bundle wayPointDropArgs(LocationData txnLocationData) {
        return wayPointsArgs(txnLocationData);
    }

    /**
     * The search arguments the category screen opens its zone intro with.
     */
    public static Bundle createSearchBundle(LocationData txnLocationData) {
        return zoneIntroArgs(txnLocationData);
    }

    public static Bundle zoneIntroArgs(LocationData txnLocationData) {
        return buildArgs(SearchConstants.ZONE_INTRO_STATE,
                SearchConstants.PICKUP_FLOW,
                SearchConstants.PICKUP_FOCUS,
                txnLocationData);
    }

    /**
     * Acts only after a pop is requested. It reuses the view model's allocation bundle, or a new
     * one when none is held. It adds the pickup mediator's current location as UPDATED_LOCATION
     * and sets UPDATED_PRICE to true, then posts the bundle wrapped in an Event on the result
     * LiveData. navigate ignores the returned flag.
     */
    private boolean popWithUpdatedLocation() {
        boolean stackPopped = popFragmentBackStack();
        if (stackPopped) {
            Bundle resultBundle = rideService.getAllocationBundle();
            if (resultBundle == null) {
                resultBundle = new Bundle();
            }
            resultBundle.putParcelable("UPDATED_LOCATION", Parcels.wrap(rideService.getPickupMediatorLive().getValue()));
            resultBundle.putBoolean("UPDATED_PRICE", true);
            // LiveData.setValue must be called on the main thread.
            rideService.getResultBundleLive().setValue(new Event<>(resultBundle));
        }
        return stackPopped;
    }

    /**
     * FragmentManager.popBackStack only enqueues the pop, so true means the pop was requested, not
     * completed. The allocation config is reset to null together with it.
     */
    private boolean popFragmentBackStack() {
        if (fragmentManager == null) {
            return false;
        }
        fragmentManager.popBackStack();
        rideService.getAllocationConfigLive().setValue(null);
        return true;
    }

    /**
     * Lifecycle states are ordered, so isAtLeast(RESUMED) is true only while the fragment is
     * resumed.
     */
    public boolean isResumed() {
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Switches on screenName, which must be non-null because switching on a null String throws.
     * bundle is used only by the category_screen and allocation_without_category_details cases;
     * the other cases ignore it.
     */
    public void navigate(Bundle bundle) {
        // Calls made while the fragment is below RESUMED are dropped, not queued.
        if (!isResumed()) return;
        switch (screenName) {
            case "discovery_screen":
                navigator.navigate(NavDestination.DISCOVERY);
                break;
            case "category_screen":
                navigator.navigateWithBundle(NavDestination.CATEGORY_FROM_SEARCH, bundle);
                break;
            case "allocation":
                popWithUpdatedLocation();
                break;
            case "allocation_without_category_details":
                navigator.navigateWithBundle(NavDestination.ALLOCATION_FROM_SEARCH, bundle);
                break;
            default:
                navigator.onFragmentClosed(fragment);
                break;
        }
    }

    /**
     * Uses the same resumed-state guard as navigate and then closes the fragment through the
     * navigation controller.
     */
    public void closeSearch() {
        if (!isResumed()) return;
        navigator.onFragmentClosed(fragment);
    }

}

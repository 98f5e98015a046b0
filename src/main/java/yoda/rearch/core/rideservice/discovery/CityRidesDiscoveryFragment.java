/*
 * Shows the discovery screen's destination search bar and the frequent drops under it, and turns
 * taps on them into navigation. In onCreateView the fragment sets up the bar, the stored profile
 * and the activity-scoped RideServiceViewModel. onActivityCreated then creates the
 * FrequentDropsViewModel, so the observers can use all of these. Each frequent-drops emission
 * rebuilds the whole bar model. A bar tap opens destination search. A row tap either resolves a
 * place or goes straight to the category screen. A tap on a one-tap strip jumps to allocation.
 * Every tap handler runs through the parent DiscoveryFragment's runAction.
 */
package yoda.rearch.core.rideservice.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.search.PlaceLocationResolver;
import com.lorvinor.customer.ui.search.SearchCallback;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.composeui.models.OneTapCategoryDetail;
import com.lorvinor.composeui.models.OneTapCategorySuggestions;

import daltetia.search.dashboard.DashboardSearchBar;
import daltetia.search.dashboard.SearchFrequentList;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.core.rideservice.discovery.cityrides.FrequentDropsViewModel;
import yoda.rearch.core.rideservice.favourite.FavouriteDialogFragment;
import yoda.rearch.core.rideservice.favourite.FavouriteFragment;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.models.CategoryDetail;
import yoda.rearch.models.CategorySuggestion;
import yoda.rearch.models.FrequentDropsDisplayModel;
import yoda.rearch.models.FrequentDropsResponseModel;
import yoda.rearch.models.SavedAddressMetaData;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.payment.PaymentOptionsManager;
import yoda.utils.ObjectsUtils;
import quanolor.functional.Action;

public class CityRidesDiscoveryFragment extends BaseFragment implements SearchCallback {

    /**
     * Also passed to PlaceLocationResolver as this caller's identifier.
     */
    public static final String TAG = "CityRidesDiscoveryFragment";
    /**
     * Makes logSearchBarShown fire at most once per fragment instance; it is set only on a render
     * where hasFeedEnabled is true.
     */
    boolean analyticsSent;
    private DashboardSearchBar searchBar;
    private FrequentDropsViewModel cityRidesViewModel;
    private RideServiceViewModel rideServiceViewModel;
    private Group ftueGroup;
    private PlaceLocationResolver locationSearchController;
    /**
     * Stored profile from DataManager's current ride. It supplies the waypoint flag and the search
     * FTUX flag, and updateFtueVisibility writes that flag back after showing the ftue group once.
     */
    private UserProfile discoveryConfig;
    /**
     * Copied from NewMainActivity.isFromSplashScreen in onCreateView; it stays false when there is
     * no context then.
     */
    private boolean hasFeedEnabled;

    /**
     * A true toggle triggers one refetch with the flag false, then resets the toggle. The reset
     * re-notifies this same observer with false, which does nothing, so each true value causes
     * exactly one fetch.
     */
    private static void updateLoadingState(FrequentDropsViewModel viewModel, Boolean toggleLiveData){
        if(toggleLiveData){
            viewModel.fetchFrequentDrops(false);
            viewModel.getToggleLiveData().setValue(false);

        }
    }

    /**
     * Runs on every pickup emission and refetches with the flag true. onDropClick later reads the
     * pickup from the view model's LiveData, not from here.
     */
    private static void showLoading(FrequentDropsViewModel viewModel, LocationData getPickupLocation){
        viewModel.fetchFrequentDrops(true);
    }

    public static CityRidesDiscoveryFragment newInstance() {
        return new CityRidesDiscoveryFragment();
    }


    /**
     * When getNavigator returns null the navigation is dropped without any error.
     */
    private void navigate(NavDestination destination, Bundle args) {
        NavigationController navigationController = getNavigator();
        if (navigationController != null) {
            navigationController.navigateWithBundle(destination, args);
        }
    }

    /**
     * Makes the picked location the only waypoint and opens the category screen for the "daily"
     * service. It marks daily as the selected service and logs the destination with source "p2p".
     */
    private void onDropSelected(LocationData locationData) {
        List<LocationData> locationDataList = new ArrayList<>();
        locationDataList.add(locationData);
        cityRidesViewModel.getWaypointsLiveData().setValue(new ArrayList<>(locationDataList));

        // Open Category Screen
        Bundle categoryArgs = new Bundle();
        categoryArgs.putString("service_id", ServiceType.daily().toString());
        navigate(NavDestination.CATEGORY_FROM_DISCOVERY, categoryArgs);

        rideServiceViewModel.getSelectedServiceLive()
                .setValue(ServiceType.daily().toString());

        // The last argument is the drop's type enum name in lower case; getType must return
        // non-null here.
        DiscoveryAnalytics.trackDestinationEntered("p2p", locationData.getBookingDropAddress(), locationData.getType().name().toLowerCase());
    }


    /**
     * Maps the tapped label to HOME or WORK and opens SEARCH for a result under request code 1000,
     * keyed to this class's name.
     */
    private void onFavouriteClick(String type) {
        Bundle bundle = SearchNavigator.favouriteArgs(null, toFavouriteType(type), FavouriteFragment.FavouriteSource.FROM_DISCOVERY_DROP);
        // The search that SEARCH opens (OneSearchFragment) reads its own package's type, as OneCityRidesDiscoveryFragment puts it.
        bundle.putSerializable("favourite_type", yoda.olaone.rideservice.favourite.FavouriteType.valueOf(toFavouriteType(type).name()));
        OLog.log("Favourite Click");
        getNavigator().navigateForResultWithArgs(CityRidesDiscoveryFragment.class.getName(), NavDestination.SEARCH, 1000, bundle);
    }

    /**
     * Without a pickup in the view model nothing happens: no navigation, no analytics, and no
     * service selection.
     */
    private void onDropClick(String type) {

        final LocationData pickupLocation = cityRidesViewModel.getPickupLocationLiveData().getValue();

        if (pickupLocation == null) {
            return;
        }

        Bundle bundle = SearchNavigator.pickupDropDestinationArgs(null);
        // discoveryConfig is set in onCreateView, so this runs only after the view exists.
        bundle.putBoolean("is_way_points_supported", discoveryConfig.getWayPointsEnabledState());
        bundle.putString("source_screen", "discovery_screen");
        bundle.putString("next_screen", "category_screen");
        bundle.putString("service_type", "p2p");
        addSkipDestinationExtras(bundle);
        OLog.log("Drop click");
        DiscoveryAnalytics.logDropSearchClick();

        // The selected service and the services' pickup are written before navigating, so both are
        // in place when the search screen opens.
        rideServiceViewModel.getSelectedServiceLive()
                .setValue(ServiceType.daily().toString());
        // The search shows the pickup the home shows: it reads it from the services' pickup.
        new ViewModelProvider(requireActivity()).get(ServicesViewModel.class).getPickupLiveData().setValue(pickupLocation);
        navigate(NavDestination.SEARCH, bundle);
    }

    /**
     * Called from onDestroyView; it removes the frequent-drops observers whose owner is the
     * fragment itself.
     */
    private void detachViewModel() {
        if (cityRidesViewModel != null) {
            cityRidesViewModel.getFrequentDrops().removeObservers(this);
        }
    }

    /**
     * Runs on each emission and on the initial null call. A null model binds a bar that carries
     * only the destination entry. Frequent-drops analytics fire on every render that has a
     * non-empty list, unlike the one-time bar-shown event.
     */
    private void renderFrequentDrops(FrequentDropsDisplayModel frequentUIModel) {
        searchBar.bind(DashboardSearchBar.SearchBarMode.Drop, buildSearchBarModel(frequentUIModel));

        if (!analyticsSent && hasFeedEnabled) {
            DiscoveryAnalytics.logSearchBarShown();
            analyticsSent = true;
        }

        if (ObjectsUtils.isNonNull(frequentUIModel) && ObjectsUtils.isNotEmptyList(frequentUIModel.frequentDropsList)) {
            DiscoveryAnalytics.logFrequentDropsShown(frequentUIModel.frequentDropsList, hasFeedEnabled);
        }
        updateFtueVisibility();
    }

    /**
     * The skip-destination flag and CTA are added only when the repository's state holds a
     * profile; otherwise the bundle leaves them out.
     */
    private void addSkipDestinationExtras(Bundle bundle) {
        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();
        if (profile != null) {
            bundle.putBoolean("skip_enabled", profile.isSkipDestinationEnabled());
            bundle.putString("skip_enabled_cta", profile.getSkipDestinationCta());
        }
    }

    /**
     * Without a parent fragment the action is silently dropped. A parent of any type other than
     * DiscoveryFragment fails the cast.
     */
    private void runInParent(Action action) {
        if (getParentFragment() != null) {
            ((DiscoveryFragment) getParentFragment()).runAction(action);
        }
    }

    /**
     * Builds one item per drop, in list order, so a tapped position maps straight back to the same
     * index in frequentDropsList. In the index-pair callback, i1 is that drop index and i2 is the
     * index of the category chosen in the one-tap strip.
     */
    private SearchFrequentList.FrequentInfo buildFrequentInfo(List<FrequentDropsResponseModel> frequentDropsList) {
        SearchFrequentList.FrequentInfo frequentInfo = new SearchFrequentList.FrequentInfo();
        frequentInfo.onItemClick = position -> onFrequentItemTap(frequentDropsList, position);
        frequentInfo.itemCallback = new SearchFrequentList.IndexPairCallback() {
            @Override
            public void onIndexPair(int i1, int i2) {
                runInParent(() -> {
                    FrequentDropsResponseModel frequentDropsResponseModel = frequentDropsList.get(i1);
                    LocationData locationData;
                    // A drop counts as having coordinates only if lat or lng is positive. For
                    // example, (0, 0) or (-12.0, -77.0) makes the one-tap tap do nothing, while
                    // (-33.8, 151.2) goes ahead.
                    if (frequentDropsResponseModel.lat > 0
                            || frequentDropsResponseModel.lng > 0) {
                        LatLng latLng = new LatLng(frequentDropsResponseModel.lat, frequentDropsResponseModel.lng);
                        String address = frequentDropsResponseModel.address;
                        SearchLocationType searchSource = toSearchSource(frequentDropsResponseModel.type);
                        locationData = new LocationData(
                                address,
                                latLng,
                                ObjectsUtils.isNotEmpty(frequentDropsResponseModel.name) ? frequentDropsResponseModel.name : "",
                                frequentDropsResponseModel.isFavourite,
                                false,
                                searchSource,
                                frequentDropsResponseModel.placeId);

                        List<LocationData> locationDataList = new ArrayList<>();
                        locationDataList.add(locationData);
                        cityRidesViewModel.getWaypointsLiveData().setValue(new ArrayList<>(locationDataList));
                        // Without one-tap parameters the category falls back to "book_any".
                        String categoryId = frequentDropsResponseModel.oneTapBookingParams != null
                                ? frequentDropsResponseModel.oneTapBookingParams.getCategoryId(i2)
                                : "book_any";

                        InstrumentItem selectedInsrument = null;

                        // The current payment selection is reused only when the trip is ready or
                        // the ride type is "personal". If it is still null, the preferred "NOW"
                        // instrument for this category is looked up, which needs a context.
                        if (getRideServiceViewModel().isTripReady() || "personal".equalsIgnoreCase(getRideServiceViewModel().getEffectiveRideType())) {
                            selectedInsrument = getRideServiceViewModel().getPaymentSelectionLive().getValue();
                        }

                        if (getContext() != null && selectedInsrument == null) {
                            selectedInsrument = PaymentOptionsManager.getInstance(getContext()).getPreferredInstrument(getRideServiceViewModel().getRideCategory(),
                                    "NOW", categoryId, CustomerSession.getInstance(getContext()).isToShowPaymentCard());
                        }

                        DiscoveryAnalytics.trackOneTapBookingStripClicked(frequentDropsResponseModel.name, frequentDropsResponseModel.oneTapBookingParams,
                                frequentDropsResponseModel.lat, frequentDropsResponseModel.lng, i2);
                        // The allocation repo is always the "book_any" one; the chosen category
                        // reaches the bundle through the one-tap parameters and index i2.
                        Bundle bundle = cityRidesViewModel.buildAllocationBundle(getRideServiceViewModel().getAllocationRepo("book_any"),
                                selectedInsrument, frequentDropsResponseModel.oneTapBookingParams, i2);

                        // Asks the allocation screen to go back to the category screen rather than
                        // to discovery.
                        bundle.putBoolean("force_back_to_category", true);
                        navigate(NavDestination.ALLOCATION, bundle);
                    }
                });
            }
        };
        frequentInfo.items = new ArrayList<>();
        for (int i = 0; i < frequentDropsList.size(); i++) {
            SearchFrequentList.FrequentInfo.FrequentItem item = new SearchFrequentList.FrequentInfo.FrequentItem();
            FrequentDropsResponseModel frequentDropsResponseModel = frequentDropsList.get(i);
            // A missing display address shows as an empty title.
            item.title = StringUtils.valueOrDefault(frequentDropsResponseModel.displayAddress, "");
            // An empty type is treated as "RECENT" for the icon; the result is a drawable id, not
            // a string.
            item.itemId = iconForCategory(ObjectsUtils.isEmpty(frequentDropsResponseModel.type)
                    ? "RECENT" : frequentDropsResponseModel.type);
            item.highlighted = true;
            // Only drops with one-tap parameters are tappable as strips.
            item.tappable = (frequentDropsResponseModel.oneTapBookingParams != null);
            if (ObjectsUtils.isNonNull(frequentDropsResponseModel.oneTapBookingParams)) {
                CategorySuggestion category = frequentDropsResponseModel.oneTapBookingParams.getCategorySuggestion();
                if (ObjectsUtils.isNonNull(category)) {
                    List<CategoryDetail> categoryDetailList = category.getCategoryDetails();
                    List<OneTapCategoryDetail> suggestionList = new ArrayList<>();
                    if (ObjectsUtils.isNotEmptyList(categoryDetailList)) {
                        // At most the first three category details are read, and any without a
                        // category id is dropped. For example, with five details where the second
                        // lacks an id, indexes 0 and 2 are kept, giving two suggestions.
                        for (int index = 0; index < categoryDetailList.size() && index < 3; index++) {
                            CategoryDetail categoryDetail = categoryDetailList.get(index);
                            OneTapCategoryDetail oneTapCategoryDetail = new OneTapCategoryDetail(
                                    categoryDetail.getCategoryId(),
                                    categoryDetail.getCategoryName(),
                                    categoryDetail.getCarImage(),
                                    categoryDetail.getBackgroundImage(),
                                    frequentDropsResponseModel.oneTapBookingParams.getFareText(categoryDetail.getCategoryId())
                            );
                            if (oneTapCategoryDetail.getHasCategoryId()) {
                                suggestionList.add(oneTapCategoryDetail);
                            }
                        }
                    }

                    // The boolean is true for every row except the last. With three drops the rows
                    // get true, true and false.
                    item.categorySuggestions = new OneTapCategorySuggestions(frequentDropsResponseModel.displayAddress,
                            category.getLottieUrl(), category.getDescription(),
                            category.getArrowUrl(), i != frequentDropsList.size() - 1, item.itemId,
                            R.drawable.ic_chevron_right_grey, suggestionList);
                }

                item.subtitle = frequentDropsResponseModel.oneTapBookingParams.getTemplateId();
                item.iconUrl = frequentDropsResponseModel.oneTapBookingParams.getCategoryName();
                // The label is the fare text for the parameters' own default category id. The tag
                // is the view model's one-click booking text.
                String fareText = frequentDropsResponseModel.oneTapBookingParams.getFareText(frequentDropsResponseModel.oneTapBookingParams.getCategoryId());
                item.label = fareText;
                item.tag = cityRidesViewModel.getOneClickBookingText();
                // Logged each time the model is rebuilt, so every emission logs the strip again.
                // The host context must be a NewMainActivity for this cast.
                DiscoveryAnalytics.trackOneTapBookingStripShown(frequentDropsResponseModel.name, frequentDropsResponseModel.oneTapBookingParams,
                        ((NewMainActivity) getContext()).isFromSplashScreen());
            }
            frequentInfo.items.add(item);
        }
        return frequentInfo;
    }

    /**
     * Only an exact match with the localized home string gives HOME; any other label, including an
     * empty one, gives WORK.
     */
    private FavouriteDialogFragment.FavouriteType toFavouriteType(String category) {
        return category.equals(getString(R.string.home)) ? FavouriteDialogFragment.FavouriteType.HOME : FavouriteDialogFragment.FavouriteType.WORK;
    }

    /**
     * Clicking the bar's destination entry calls openDestinationSearch.
     */
    private DashboardSearchBar.UiModel.SearchBarInfo populateSearchInfo() {
        DashboardSearchBar.UiModel.SearchBarInfo searchBarInfo = new DashboardSearchBar.UiModel.SearchBarInfo();
        searchBarInfo.name = getString(R.string.search_destination);
        searchBarInfo.clickCallback = this::openDestinationSearch;
        return searchBarInfo;
    }

    /**
     * With a non-empty drop list the frequent rows are shown. With an empty one, the add-address
     * container is shown according to isAddAdressEnabled, and its taps go to onFavouriteClick.
     */
    private DashboardSearchBar.UiModel buildSearchBarModel(FrequentDropsDisplayModel model) {
        DashboardSearchBar.UiModel destinationModel = new DashboardSearchBar.UiModel();
        DashboardSearchBar.UiModel.SearchBarInfo searchBarInfo = populateSearchInfo();
        destinationModel.dropInfo = searchBarInfo;

        if (model == null) { // stub UI
            return destinationModel;
        }

        if (ObjectsUtils.isNotEmptyList(model.frequentDropsList)) {
            destinationModel.frequentInfo = buildFrequentInfo(model.frequentDropsList);
        } else {
            destinationModel.showFrequentContainer = model.isAddAdressEnabled;
            destinationModel.addressCallback = this::onFavouriteClick;
        }

        return destinationModel;

    }

    /**
     * HOME, WORK and OTHER map to FAVOURITES and RECENT maps to RECENTS. PLACES, null and any
     * other value, including a different letter case, stay GOOGLE.
     */
    private SearchLocationType toSearchSource(String category) {
        SearchLocationType searchSource = SearchLocationType.GOOGLE;
        if (category != null) {
            switch (category) {
                case "HOME":
                    searchSource = SearchLocationType.FAVOURITES;
                    break;

                case "WORK":
                    searchSource = SearchLocationType.FAVOURITES;
                    break;

                case "OTHER":
                    searchSource = SearchLocationType.FAVOURITES;
                    break;

                case "RECENT":
                    searchSource = SearchLocationType.RECENTS;
                    break;

                case "PLACES":
                    break;
            }
        }
        return searchSource;
    }

    /**
     * Matching is exact and case-sensitive; any unlisted type gets the recent-location icon.
     */
    @DrawableRes
    private int iconForCategory(String category) {
        switch (category) {
            case "HOME":
                return R.drawable.icr_home;
            case "WORK":
                return R.drawable.icr_office;
            case "OTHER":
                return R.drawable.icr_fav_selected;
            case "RECENT":
                return R.drawable.icr_recent_location;
            case "POPULAR PLACES":
                return R.drawable.icr_popular_locations;
        }
        return R.drawable.icr_recent_location;
    }

    private RideServiceViewModel getRideServiceViewModel() {
        return rideServiceViewModel;
    }

    /**
     * The ftue group is shown at most once per stored profile. It appears only if the flag is
     * unset and the bar is visible; the flag is then set, so later renders skip it. Nothing here
     * hides the group again.
     */
    private void updateFtueVisibility() {
        if (!discoveryConfig.getDiscoverySearchFTUX() && searchBar.getView().getVisibility() == View.VISIBLE) {
            ftueGroup.setVisibility(View.VISIBLE);
            discoveryConfig.setDiscoverySearchFTUX(true);
        }
    }

    /**
     * This runs after onCreateView, so searchBar and rideServiceViewModel exist before the
     * observers and the stub render use them. The null render draws the bar before any data
     * arrives.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cityRidesViewModel = FrequentDropsViewModel.forFragment(this);
        observeViewModel(cityRidesViewModel);
        renderFrequentDrops(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cityRidesLayout = inflater.inflate(R.layout.city_rides_discovery_fragment, container, false);
        searchBar = new DashboardSearchBar(cityRidesLayout.findViewById(com.razorpay.R.id.search_bar));
        if (getContext() != null) {
            hasFeedEnabled = ((NewMainActivity) getContext()).isFromSplashScreen();
        }
        searchBar.getView().setVisibility(View.GONE);
        ftueGroup = cityRidesLayout.findViewById(R.id.drop_ftue_group);
        locationSearchController = new PlaceLocationResolver(getActivity(), this, TAG);
        discoveryConfig = DataManager.getInstance(getContext()).getCurrentRide();
        rideServiceViewModel = new ViewModelProvider(requireActivity()).get(RideServiceViewModel.class);
        return cityRidesLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        detachViewModel();
    }

    /**
     * The observers are tied to the view lifecycle, so they stop when the view is destroyed. The
     * pickup observer makes every pickup change refetch the drops.
     */
    private void observeViewModel(FrequentDropsViewModel viewModel) {
        viewModel.getFrequentDrops().observe(getViewLifecycleOwner(), this::renderFrequentDrops);
        viewModel.getToggleLiveData().observe(getViewLifecycleOwner(), toggleLiveData -> updateLoadingState(viewModel, toggleLiveData));
        viewModel.getPickupLocationLiveData().observe(getViewLifecycleOwner(), pickupLocation -> showLoading(viewModel, pickupLocation));
        rideServiceViewModel.getSearchBarVisibility().observe(getViewLifecycleOwner(), this::setSearchBarVisible);
    }

    /**
     * A true value shows the bar only if it is not already visible; a false value always sets it
     * to GONE.
     */
    private void setSearchBarVisible(Boolean visible) {
        if (visible) {
            if (searchBar.getView().getVisibility() != View.VISIBLE) {
                searchBar.getView().setVisibility(View.VISIBLE);
            }
        } else {
            searchBar.getView().setVisibility(View.GONE);
        }
    }

    private void onDropClickDefault() {
        onDropClick("drop");
    }

    /**
     * Popular places keep their name and pass true as the fifth argument; other places get an
     * empty name and false. Neither is marked as a favourite.
     */
    @Override
    public void onLocationResolved(LatLng latLng, PlaceSuggestion resolvedFrom) {
        String address = resolvedFrom.getAddress();
        SearchLocationType searchSource = toSearchSource(resolvedFrom.getType());
        if (resolvedFrom.isPopularLocation) {
            onDropSelected(
                    new LocationData(
                            address,
                            latLng,
                            resolvedFrom.getName(),
                            false, true, searchSource, resolvedFrom.getPlaceId()));
        } else {
            onDropSelected(
                    new LocationData(
                            address,
                            latLng,
                            "",
                            false, false, searchSource, resolvedFrom.getPlaceId()));
        }
    }

    @Override
    public void onLocationFailed() {
    }

    /**
     * Open search screen to search for destination.
     */
    private void openDestinationSearch() {
        runInParent(this::onDropClickDefault);
    }

    /**
     * Returns on an empty list or position -1. If neither lat nor lng is positive, the place is
     * first resolved, and its result comes back through onLocationResolved. Otherwise the drop
     * goes straight to the category screen. For example, (0, 0) resolves, while (12.9, 77.6) goes
     * direct.
     */
    private void onFrequentItemClick(List<FrequentDropsResponseModel> frequentDropsList, int position) {
        if (!ObjectsUtils.isNotEmptyList(frequentDropsList) || position == -1) {
            return;
        }
        if (!(frequentDropsList.get(position).lat > 0)
                && !(frequentDropsList.get(position).lng > 0)) {
            // This match ignores case, while iconForCategory matches exactly.
            boolean popularLocation = "POPULAR PLACES"
                    .equalsIgnoreCase(frequentDropsList.get(position).type);
            // The resolver gets the tag "frequentDropClick" and the value 2 along with the
            // suggestion.
            locationSearchController.resolve(new PlaceSuggestion(
                    frequentDropsList.get(position).id,
                    frequentDropsList.get(position).address,
                    frequentDropsList.get(position).name,
                    null,
                    frequentDropsList.get(position).placeId,
                    popularLocation), "frequentDropClick", 2);
        } else {
            new LatLng(frequentDropsList.get(position).lat, frequentDropsList.get(position).lng);
            FrequentDropsResponseModel responseModel = frequentDropsList.get(position);
            String address = responseModel.address;
            SearchLocationType searchSource = toSearchSource(responseModel.type);
            // The metadata carries the drop's name, an empty string and its contact mobile.
            SavedAddressMetaData metaData = new SavedAddressMetaData(
                    responseModel.name,
                    "",
                    responseModel.entityMobile);
            // Both branches use the drop's own favourite flag and the source for its type;
            // they differ only in whether the name is kept.
            if (ObjectsUtils.isNotEmpty(responseModel.name)) {
                LocationData locationData = new LocationData(
                        responseModel.id,
                        responseModel.address,
                        new LatLng(responseModel.lat, responseModel.lng),
                        responseModel.name,
                        responseModel.isFavourite, false, searchSource, "", responseModel.entityName, responseModel.entityMobile, responseModel.flatDetail, metaData);
                onDropSelected(locationData);
            } else {
                LocationData locationData = new LocationData(
                        responseModel.id,
                        responseModel.address,
                        new LatLng(responseModel.lat, responseModel.lng),
                        "",
                        responseModel.isFavourite, false, searchSource, "", responseModel.entityName, responseModel.entityMobile, responseModel.flatDetail, metaData);
                onDropSelected(locationData);
            }
            // Frequent-location analytics fire only on this direct branch; a resolved drop logs
            // only through onDropSelected.
            DiscoveryAnalytics.trackFrequentLocationClicked(frequentDropsList.get(position), position);
        }
    }

    /**
     * Delays the click until the parent runs it; position i is an index into frequentDropsList.
     */
    private void onFrequentItemTap(List<FrequentDropsResponseModel> frequentDropsList, int i) {
        runInParent(() -> onFrequentItemClick(frequentDropsList, i));
    }
}

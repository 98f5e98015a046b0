/*
 * Shows the outstation discovery panel: a drop-address bar that opens search, and popular
 * destinations that, when tapped, set the drop location and open the category screen.
 * onViewCreated reads the bento flag, builds the view models, then observes the pickup location.
 * Each changed, non-null pickup clears the shown list and asks the view model to fetch discovery
 * data. That data arrives in the shared RideServiceViewModel LiveData observed in
 * updateBentoLayout and is drawn by showPopularDestinations. The chosen adapter reports taps back
 * here, where the position indexes the stored model's destination list, and bento mode changes
 * styling and dismisses a parent bottom sheet before navigating.
 */
package yoda.rearch.core.rideservice.discovery.outstation;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.ui.search.SearchSource;
import com.lorvinor.customer.ui.widgets.mapoverlays.util.Util;

import daltetia.search.dashboard.DashboardDropAddressBar;
import daltetia.utils.AccessibilityKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import yoda.rearch.category.core.ConsentService;
import yoda.rearch.category.outstation.OutstationApi;
import yoda.rearch.category.outstation.repo.OutstationRepository;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.FragmentContainerBottomSheet;
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.models.outstation.DestinationItemModel;
import yoda.rearch.models.outstation.OutstationDiscoveryModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.utils.ObjectsUtils;

public class OutstationDiscoveryFragment extends BaseFragment implements DestinationClickListener, View.OnClickListener {

    private OutstationDiscoveryViewModel viewModel;
    private RideServiceViewModel rideServiceViewModel;
    private DashboardDropAddressBar dropBar;
    private FrameLayout popularPlacesLayout;
    /**
     * Last model drawn; onDestinationClick resolves tapped positions against its
     * popularDestinationList.
     */
    private OutstationDiscoveryModel outstationModel;
    /**
     * Last pickup that triggered a fetch. The pickup observer compares against it, so repeated
     * emissions of the same coordinates do not refetch.
     */
    private LocationData currentLocation;
    private AppCompatImageView bentoImage;
    private ConstraintLayout contentLayout;
    private AppCompatTextView headerText;
    /**
     * Boxed flag set in onViewCreated before any method that reads it. Those reads unbox it, so it
     * must be set first.
     */
    private Boolean isBentoEnabled;

    /**
     * True when exactly one of the two is null, or when both are present and either coordinate
     * field a or b differs. Example: null then a location gives true, two nulls give false, and
     * two locations with the same a and b give false.
     */
    private boolean isLocationChanged(LocationData oldLocation, LocationData newLocation) {
        return (oldLocation != null && newLocation == null)
                || (oldLocation == null && newLocation != null)
                || (ObjectsUtils.isNonNull(oldLocation) && ObjectsUtils.isNonNull(newLocation)
                && (oldLocation.getLatLng().a != newLocation.getLatLng().a || oldLocation.getLatLng().b != newLocation.getLatLng().b));
    }

    /**
     * The two activity-scoped view models are the same instances for every caller with this
     * activity, while viewModel is scoped to this fragment and built by the factory below. The
     * discovery event LiveData is then reset to null.
     */
    private void initViewModels() {
        MainActivityViewModel mainActivityViewModel = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);
        rideServiceViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        viewModel = ViewModelProviders.of(this, new OutstationViewModelFactory(requireActivity().getApplication(), rideServiceViewModel.getRideSearchRepository(), rideServiceViewModel.getZonesLive(), rideServiceViewModel.getPickupLocationLive(), mainActivityViewModel.mapReady, rideServiceViewModel)).get(OutstationDiscoveryViewModel.class);
        if (ObjectsUtils.isNonNull(rideServiceViewModel)) {
            rideServiceViewModel.getDiscoveryEventLive().setValue(null);
        }
    }

    /**
     * Stores the model before drawing, so later taps index the same list that was displayed.
     */
    private void showModel(OutstationDiscoveryModel model) {
        outstationModel = model;
        showPopularDestinations(model.popularDestinationList);
    }

    /**
     * Runs from onCreateView, so these fields are set before onViewCreated uses them. Taps on the
     * drop bar go to onClick.
     */
    private void bindViews(View view) {
        dropBar = view.findViewById(R.id.drop_bar);
        bentoImage = view.findViewById(R.id.bento_image);
        contentLayout = view.findViewById(com.razorpay.R.id.constraintLayout);
        headerText = view.findViewById(R.id.header);
        dropBar.setVisibility(View.VISIBLE);
        AccessibilityKt.setDropAddressBarHeading(dropBar);
        dropBar.setOnClickListener(this);
        popularPlacesLayout = view.findViewById(R.id.popular_places_layout);
    }

    /**
     * A null flag leaves the key out of the arguments, and onViewCreated then reads it as false.
     */
    public static OutstationDiscoveryFragment newInstance(Boolean isBentoEnable) {
        OutstationDiscoveryFragment fragment = new OutstationDiscoveryFragment();
        Bundle args = new Bundle();
        if (isBentoEnable != null)
            args.putBoolean("isBentoEnable", isBentoEnable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers the observer that draws discovery data, then styles the content card and banner
     * for bento or standard mode. It must run after isBentoEnabled is set and after
     * initViewModels, since it reads both.
     */
    private void updateBentoLayout() {
        if (ObjectsUtils.isNonNull(rideServiceViewModel)) {
            // Observes with the view lifecycle, so the observer stops with the view. A null
            // resource, or one without data, such as the null set by the pickup observer, is
            // skipped.
            rideServiceViewModel.getOutstationDiscoveryLive().observe(getViewLifecycleOwner(), new Observer<Resource<OutstationDiscoveryModel, HttpsErrorCodes>>() {
                @Override
                public void onChanged(Resource<OutstationDiscoveryModel, HttpsErrorCodes> outstationDiscoveryModelHttpsErrorCodesResource) {
                    if (ObjectsUtils.isNonNull(outstationDiscoveryModelHttpsErrorCodesResource) && ObjectsUtils.isNonNull(outstationDiscoveryModelHttpsErrorCodesResource.getData()))
                        showModel(outstationDiscoveryModelHttpsErrorCodesResource.getData());
                }
            });
        }
        // Current value of the configuration LiveData, read once here; a null value hides the
        // banner below.
        ConfigurationResponse configurationResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        // 8 dp converted to pixels, used as the left and right margin in standard mode.
        int left = (int) Util.dpToPx(8f, requireContext());
        // Bento mode shows the header and removes the card margins. Standard mode hides the header
        // and applies the white card background and 8 dp side margins.
        if (isBentoEnabled) {
            headerText.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(p);
        } else {
            headerText.setVisibility(View.GONE);
            Drawable background = ContextCompat.getDrawable(requireContext(), R.drawable.bgr_card_white);
            contentLayout.setBackground(background);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            p.setMargins(left, 0, left, 0);
            contentLayout.setLayoutParams(p);
        }
        // The banner appears only in bento mode, and only when the configuration, its bento tab
        // and the image value are all present. The top corners are rounded by 6 dp and the bottom
        // stays square, with the mock drawable shown while loading and on error.
        if (isBentoEnabled && configurationResponse != null && configurationResponse.getBentoTab() != null && Objects.nonNull(configurationResponse.getBentoTab().getOutStationPopPupImg())) {
            bentoImage.setVisibility(View.VISIBLE);
            GlideHelper.withContext(requireContext()).load(configurationResponse.getBentoTab().getOutStationPopPupImg())
                    .apply(new RequestOptions().transform(new GranularRoundedCorners(Util.dpToPx(6f, requireContext()), Util.dpToPx(6f, requireContext()), 0f, 0f)))
                    .placeholder(R.drawable.drawable_mock_image)
                    .error(R.drawable.drawable_mock_image)
                    .into(bentoImage);
        } else {
            bentoImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false at the first item whose imageUrl is empty, and a null or empty list returns
     * true. Example: three items with one missing image give false, so the compact list is used.
     */
    private boolean allHaveImages(List<DestinationItemModel> items) {
        if (ObjectsUtils.isNotEmptyList(items)) {
            for (DestinationItemModel item : items) {
                if (!ObjectsUtils.isNotEmpty(item.imageUrl))
                    return false;
            }
        }
        return true;
    }

    /**
     * In bento mode the outstation service is selected and a parent bottom sheet is dismissed
     * before navigating to search with the source, next-screen and service tags.
     */
    private void openSearchScreen() {
        Bundle bundle = SearchNavigator.pickupDropDestinationArgs(null);
        bundle.putString("source_screen", "discovery_screen");
        bundle.putString("next_screen", "category_screen");
        bundle.putString("service_type", "outstation");
        OLog.l("Outstation drop click");
        if (isBentoEnabled) {
            rideServiceViewModel.getSelectedServiceLive().setValue("outstation");
            Fragment fragment = getParentFragment();
            if (fragment instanceof FragmentContainerBottomSheet)
                ((FragmentContainerBottomSheet) fragment).dismiss();
        }
        getNavigator().navigateWithBundle(NavDestination.SEARCH, bundle);
    }

    /**
     * Unlike openSearchScreen, this does not set the selected service; onDestinationClick sets it
     * before calling here in bento mode.
     */
    private void openCategoryScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("service_id", "outstation");
        if (isBentoEnabled) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof FragmentContainerBottomSheet)
                ((FragmentContainerBottomSheet) fragment).dismiss();
        }
        getNavigator().navigateWithBundle(NavDestination.CATEGORY, bundle);
    }

    /**
     * Each call inflates and attaches a new section, and an empty or null list hides the container
     * instead.
     */
    private void showPopularDestinations(List<DestinationItemModel> popularDestinations) {
        if (ObjectsUtils.isNotEmptyList(popularDestinations)) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                // Inflated without a parent and attached to popularPlacesLayout only further down.
                @SuppressLint("InflateParams") View inflate = layoutInflater.inflate(R.layout.layout_outstation_popular_destinations, null, false);
                AccessibilityKt.setTextViewHeading((TextView) inflate.findViewById(R.id.popular_destination_tv));
                RecyclerView popularDestinationRecyclerView = inflate.findViewById(R.id.popular_destination_rv);

                // Image cards in a row when every destination has an image, otherwise a compact list
                if (allHaveImages(popularDestinations)) {
                    // Horizontal image cards show the whole list.
                    PopularDestinationsAdapter popularDestinationsAdapter = new PopularDestinationsAdapter(getContext(), popularDestinations, this);
                    popularDestinationRecyclerView.setAdapter(popularDestinationsAdapter);
                    popularDestinationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                } else {
                    // The compact list shows at most three items, the first three of this same
                    // list, so tapped positions still match.
                    CompactDestinationsAdapter compactDestinationsAdapter = new CompactDestinationsAdapter(popularDestinations, this);
                    popularDestinationRecyclerView.setAdapter(compactDestinationsAdapter);
                    popularDestinationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                }
                // Removes the previous section so that repeated data emissions do not stack
                // copies.
                popularPlacesLayout.removeAllViews();
                popularPlacesLayout.addView(inflate);
                popularPlacesLayout.setVisibility(View.VISIBLE);
            }
        } else {
            popularPlacesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The position comes from the adapter and is used directly as an index into the stored model
     * list; this holds for both adapters because the compact one shows a prefix. The destination
     * name becomes the address only when it is non-empty, while the coordinates always come from
     * lat and lng.
     */
    @Override
    public void onDestinationClick(int position) {
        if(ObjectsUtils.isNonNull(rideServiceViewModel) && ObjectsUtils.isNonNull(outstationModel) && ObjectsUtils.isNotEmptyList(outstationModel.popularDestinationList)) {
            DestinationItemModel destinationItemModel = outstationModel.popularDestinationList.get(position);
            LocationData locationData = new LocationData();
            if (ObjectsUtils.isNotEmpty(destinationItemModel.name))
                locationData.mAddress = destinationItemModel.name;
            locationData.mLatLng = new LatLng(destinationItemModel.lat, destinationItemModel.lng);
            rideServiceViewModel.setDropLocation(locationData);
            if (isBentoEnabled)
                rideServiceViewModel.getSelectedServiceLive().setValue("outstation");
            // The drop location and, in bento mode, the selected service are set before
            // navigating.
            openCategoryScreen();
            OutstationAnalytics.logPopularDestinationClicked(destinationItemModel.name);
            // The search source is logged as the lowercased enum name, "google".
            OutstationAnalytics.logDestinationEntered("outstation", locationData.getBookingDropAddress(),
                    SearchSource.GOOGLE.name().toLowerCase());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the drop bar's id is handled; other views routed here are ignored.
        if(v.getId() == R.id.drop_bar) {
            OutstationAnalytics.logEnterDestinationClicked();
            openSearchScreen();
        }
    }

    /**
     * Builds the fragment's view model from values passed to its constructor.
     */
    private static class OutstationViewModelFactory implements ViewModelProvider.Factory {

        private Application application;
        private RideSearchRepository searchRepository;
        private RideServiceViewModel rideServiceViewModel;
        private final MutableLiveData<ArrayList<LocationData>> zonesLive;
        private final MutableLiveData<Boolean> enabledLive;
        private final LiveData<LocationData> locationLive;

        public OutstationViewModelFactory(Application application, RideSearchRepository searchRepository, MutableLiveData<ArrayList<LocationData>> zonesLive, LiveData<LocationData> locationLive, MutableLiveData<Boolean> enabledLive, RideServiceViewModel rideServiceViewModel) {
            this.application = application;
            this.rideServiceViewModel = rideServiceViewModel;
            this.searchRepository = searchRepository;
            this.zonesLive = zonesLive;
            this.locationLive = locationLive;
            this.enabledLive = enabledLive;
        }

        /**
         * Creates the API and consent services through BookingRepository and tags the repository
         * with the string "outstation".
         */
        private OutstationRepository createRepository() {
            OutstationApi api = BookingRepository.getInstance().createService(OutstationApi.class);
            ConsentService consentService = BookingRepository.getInstance().createService(ConsentService.class);
            return new OutstationRepository(api, consentService, "outstation");
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new OutstationDiscoveryViewModel(application, createRepository(), rideServiceViewModel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_outstation_discovery, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the calls below, which unbox the flag.
        isBentoEnabled = getArguments() != null && getArguments().getBoolean("isBentoEnable", false);
        initViewModels();
        updateBentoLayout();
        // Each changed, non-null pickup clears the shared data and the shown section, then fetches
        // for the new location, and the same coordinates emitted again do nothing. currentLocation
        // is stored after the fetch call. The current booking's pickup coordinates are updated
        // only while the fragment has a context.
        rideServiceViewModel.getPickupMediatorLive().observe(getViewLifecycleOwner(), new Observer<LocationData>() {
            @Override
            public void onChanged(LocationData locationData) {
                if (isLocationChanged(currentLocation, locationData)
                        && ObjectsUtils.isNonNull(rideServiceViewModel)
                        && ObjectsUtils.isNonNull(locationData)) {
                    // Clears the shared data so that the old result is not delivered again; the
                    // drawing observer skips this null.
                    rideServiceViewModel.getOutstationDiscoveryLive().setValue(null);
                    popularPlacesLayout.removeAllViews();
                    viewModel.updateLocation(locationData);
                    currentLocation = locationData;
                    if(getContext()!= null) DataManager.getInstance(getContext()).getCurrentBooking().pickupLatLng = locationData.getLatLng();
                }
            }
        });
    }
}

/*
 * Lists rental packages for the current pickup, with an optional special-package list and intro
 * note, and sends a chosen package on to the category screen. onViewCreated reads the bento flag,
 * gets an activity-scoped RideServiceViewModel and a fragment-scoped RentalsViewModel, subscribes
 * to their LiveData and then either replays the cached response or fetches a new one. Responses
 * arrive through showRentalData, errors through showError, and pickup changes through
 * onPickupChanged, which reloads only when the pickup differs from lastLocation. setLoadingState
 * switches between shimmer, list and failure card, and a package id read from a deep link in
 * onResume is selected on the next non-empty load.
 */
package yoda.rearch.core.rideservice.discovery.rental;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.ui.widgets.mapoverlays.util.Util;

import daltetia.cards.FailureRetryCard;
import daltetia.helper.GravitySnapHelper;
import daltetia.utils.AccessibilityKt;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RentalsRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.FragmentContainerBottomSheet;
import yoda.rearch.core.rideservice.discovery.rental.analytics.RentalAnalytics;
import yoda.rearch.models.RentalsErrorCodes;
import yoda.rearch.models.rentals.PackageMetaData;
import yoda.rearch.models.rentals.RentalsResponse;
import yoda.rearch.models.rentals.SpecialPackageCard;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.utils.ObjectsUtils;

public class RentalsDiscoveryFragment extends BaseFragment implements PackageAdapter.PackageListener {

    /**
     * Per instance, set from this fragment's own arguments in onViewCreated.
     */
    private boolean isBentoEnabled = false;
    private RecyclerView selectPackageRecycler;
    private RecyclerView specialPackageRecycler;
    private AppCompatTextView header;
    private AppCompatImageView bentoImage;
    private AppCompatTextView selectPackageHeader;
    private AppCompatTextView specialPackageHeader;
    private AppCompatTextView introNote;
    private ConstraintLayout contentLayout;
    private LinearLayout specialPackageLayout;
    private ShimmerFrameLayout shimmerLoader;
    private LinearLayout selectPackageLayout;
    private FailureRetryCard failureView;
    private PackageAdapter packageAdapter;
    private SpecialPackageAdapter specialPackageAdapter;
    /**
     * Package id taken from the deep link in onResume; it waits here until showPackages receives a
     * non-empty list.
     */
    private String pendingPackageId;
    private RentalsViewModel rentalsViewModel;
    private RideServiceViewModel rideServiceViewModel;
    /**
     * Pickup last handled by handleLocation; onPickupChanged compares each new pickup with it to
     * skip reloads for the same place.
     */
    private LocationData lastLocation;

    // Snap callback; nothing to do when a package card snaps into place.
    private static void onSnapped(int position) {

    }

    /**
     * RentalsViewModel takes constructor arguments, so the provider needs this factory; the
     * requested class is not checked, so the cast holds only when RentalsViewModel is asked for,
     * as in onViewCreated.
     */
    protected static class RentalsViewModelFactory implements ViewModelProvider.Factory {

        private final RideServiceViewModel rideService;
        private final RentalsRepository repository;

        public RentalsViewModelFactory(RideServiceViewModel rideService, RentalsRepository repository) {
            this.rideService = rideService;
            this.repository = repository;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> aClass) {
            return (T) new RentalsViewModel(rideService, repository);
        }

    }

    /**
     * Every subscription uses the view lifecycle owner, so delivery stops with the view; this must
     * run after both view models are assigned in onViewCreated.
     */
    private void observeViewModels() {
        rentalsViewModel.getErrorCodes().observe(getViewLifecycleOwner(), this::showError);

        rentalsViewModel.getRentals().observe(getViewLifecycleOwner(), this::showRentalData);

        rideServiceViewModel.getPickupMediatorLive().observe(getViewLifecycleOwner(), this::onPickupChanged);

        // Toggle values pass through EventObserver to onBentoChanged, which ignores null.
        rentalsViewModel.getToggleEvents().observe(getViewLifecycleOwner(), new EventObserver<>(this::onBentoChanged));

    }

    private void onBentoChanged(Boolean isBento) {
        if (ObjectsUtils.isNonNull(isBento)){
            refreshSpecialPackageBentoChange(isBento);
        }
    }

    private void retry() {
        requestPackages();
    }

    /**
     * Shows the shimmer and hides list, intro note and failure card before fetching with the
     * current pickup and booking id; the result comes back through the rentals or error LiveData
     * observed above.
     */
    private void requestPackages() {
        setLoadingState(true, false);
        rentalsViewModel.fetchPackages(rideServiceViewModel.getPickupMediatorLive().getValue(), BookingRepository.getInstance().getBookingIdLive().getValue());
    }

    /**
     * A null flag leaves the argument unset, which onViewCreated reads as false.
     */
    public static RentalsDiscoveryFragment newInstance(Boolean isServiceExpanded) {
        RentalsDiscoveryFragment rentalsDiscoveryFragment = new RentalsDiscoveryFragment();
        Bundle bundle = new Bundle();
        if (isServiceExpanded != null)
            bundle.putBoolean("isBentoEnable", isServiceExpanded);
        rentalsDiscoveryFragment.setArguments(bundle);
        return rentalsDiscoveryFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.rentals_discovery_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or a missing key both give false, which selects the non-bento layout.
        isBentoEnabled = args != null && args.getBoolean("isBentoEnable", false);
        // Activity scope, so pickup and selected-service state are shared with the other screens
        // of that activity.
        rideServiceViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        // Fragment scope; the factory hands it the shared ride-service model and that model's fare
        // repository.
        rentalsViewModel =
                ViewModelProviders.of(this, new RentalsViewModelFactory(rideServiceViewModel, rideServiceViewModel.getFareRepo()))
                        .get(RentalsViewModel.class);
        observeViewModels();
        // LiveData delivers its first values once the view lifecycle starts, and by then
        // lastLocation already holds this pickup, so that first pickup emission does not start a
        // second load.
        lastLocation = rideServiceViewModel.getPickupMediatorLive().getValue();
        handleLocation(lastLocation);
        ConfigurationResponse configurationResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        int marginTopDp8 = (int) Util.dpToPx(8, requireContext());
        int marginTopDp16 = (int) Util.dpToPx(16, requireContext());
        int marginTopDp20 = (int) Util.dpToPx(20, requireContext());
        // Bento mode shows the header, removes the package block's margins and draws the intro
        // note as a white rounded card inset 16 dp at the sides and 20 dp below; otherwise the
        // header is hidden, the packages sit in a white card with 8 dp side margins, the note is
        // green with rounded bottom corners, and the content moves 20 dp down.
        if (isBentoEnabled) {
            header.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams selectPackageLayoutParams = (ViewGroup.MarginLayoutParams) selectPackageLayout.getLayoutParams();
            selectPackageLayoutParams.setMargins(0, 0, 0, 0);
            selectPackageLayout.setLayoutParams(selectPackageLayoutParams);
            introNote.setTextColor(ContextCompat.getColor(requireContext(),R.color.compose_black));
            introNote.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bgr_rounded_corner_white));
            ViewGroup.MarginLayoutParams introNoteLayoutParams = (ViewGroup.MarginLayoutParams) introNote.getLayoutParams();
            introNoteLayoutParams.setMargins(marginTopDp16, 0, marginTopDp16, marginTopDp20);
            introNote.setLayoutParams(introNoteLayoutParams);
            ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.setMargins(0,0, 0,0);
            contentLayout.setLayoutParams(contentLayoutParams);
        } else {
            header.setVisibility(View.GONE);
            Drawable selectDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.bgr_card_white);
            selectPackageLayout.setBackground(selectDrawable);
            ViewGroup.MarginLayoutParams selectPackageLayoutParams = (ViewGroup.MarginLayoutParams) selectPackageLayout.getLayoutParams();
            selectPackageLayoutParams.setMargins(marginTopDp8,0,marginTopDp8,0);
            selectPackageLayout.setLayoutParams(selectPackageLayoutParams);
            introNote.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bgr_bottom_rounded_green));
            introNote.setTextColor(ContextCompat.getColor(requireContext(),R.color.dk_white));
            ViewGroup.MarginLayoutParams introNoteLayoutParams = (ViewGroup.MarginLayoutParams) introNote.getLayoutParams();
            introNoteLayoutParams.setMargins(0, 0, 0, 0);
            introNote.setLayoutParams(introNoteLayoutParams);
            ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.setMargins(0,marginTopDp20, 0,0);
            contentLayout.setLayoutParams(contentLayoutParams);
        }

        // The banner appears only in bento mode and only when the configuration carries a rental
        // pop-up image; its top two corners are rounded by 6 dp and the mock drawable shows while
        // loading and on error.
        if (isBentoEnabled && configurationResponse!=null && configurationResponse.getBentoTab()!=null && Objects.nonNull(configurationResponse.getBentoTab().getRentalPopPupImg())) {
            bentoImage.setVisibility(View.VISIBLE);
            GlideHelper.withContext(requireContext()).load(configurationResponse.getBentoTab().getRentalPopPupImg()).apply(new RequestOptions().transform(new GranularRoundedCorners(Util.dpToPx(6, requireContext()), Util.dpToPx(6, requireContext()), 0, 0))).placeholder(R.drawable.drawable_mock_image).error(R.drawable.drawable_mock_image).into(bentoImage);
        } else {
            bentoImage.setVisibility(View.GONE);
        }
    }

    private void handleLocation(LocationData newLocation) {
        String category = rideServiceViewModel.getEffectiveRideType();
        boolean isCorp = rentalsViewModel.isCorporate();

        // Built from the same inputs that fetchPackages passes to the repository, so an unchanged
        // pickup, ride type and set of corporate reasons give an equal map.
        Map<String, Object> params = RentalUtils.buildAnalyticsParams(newLocation, category,
                isCorp ? rideServiceViewModel.getCorpReasons() : null);
        // Same request parameters as the last fetch: reuse the cached response,
        // otherwise fetch the packages again.

        if (params.equals(rentalsViewModel.getParams())) {
            showRentalData(rentalsViewModel.getRentals().getValue());
        } else {
            requestPackages();
        }
    }

    private void showRentalData(RentalsResponse data) {
        // Null or invalid responses change nothing on screen, which includes the null written by
        // refreshSpecialPackageBentoChange.
        if(data!=null && data.isValid()) {
            showPackages(data.getPackageMetadata());
            showSpecialPackage(data.getSpecialPackageCard());
            if (ObjectsUtils.isNotEmpty(data.getIntroNote())) {
                introNote.setText(data.getIntroNote());
                introNote.setVisibility(View.VISIBLE);
            } else {
                introNote.setVisibility(View.GONE);
            }
        }
    }

    private void showSpecialPackage(SpecialPackageCard specialPackageCard) {
        // Special packages never show in bento mode; a blank title keeps whatever header text was
        // there before.
        if (specialPackageCard != null && specialPackageCard.isValid() && !isBentoEnabled) {
            specialPackageLayout.setVisibility(View.VISIBLE);
            if(ObjectsUtils.isNotEmpty(specialPackageCard.getTitle())) {
                specialPackageHeader.setText(specialPackageCard.getTitle());
            }
            specialPackageAdapter.setItems(specialPackageCard.getSpecialPackageItems());
        } else {
            specialPackageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty list shows the packages and applies a pending deep-link id once; an empty list
     * clears the adapter and keeps the shimmer running instead of showing the failure card.
     */
    private void showPackages(ArrayList<PackageMetaData> packages) {
        if (ObjectsUtils.isNotEmptyList(packages)) {
            setLoadingState(false, true);
            packageAdapter.setPackages(packages);
            packageAdapter.notifyDataSetChanged();
            RentalAnalytics.trackPackagesLoaded(true);

            if (ObjectsUtils.isNotEmpty(pendingPackageId)) {
                autoSelectPackage(packages);
                // Cleared after one attempt so later reloads neither reselect nor navigate again.
                pendingPackageId = null;
            }
        } else {
            setLoadingState(true, false);
            packageAdapter.setPackages(new ArrayList<PackageMetaData>());
            packageAdapter.notifyDataSetChanged();
            RentalAnalytics.trackPackagesLoaded(false);
        }
    }

    /**
     * Called from onCreateView, so every view field is set before onViewCreated uses it.
     */
    private void bindViews(View view) {
        header = view.findViewById(R.id.header);
        bentoImage = view.findViewById(R.id.bento_image);
        contentLayout = view.findViewById(com.razorpay.R.id.constraintLayout);
        selectPackageHeader = view.findViewById(R.id.header_select_package);
        specialPackageHeader = view.findViewById(R.id.header_special_package);
        selectPackageRecycler = view.findViewById(R.id.recycler_select_package);
        specialPackageRecycler = view.findViewById(R.id.recycler_special_package);
        introNote = view.findViewById(R.id.rental_intro_note);
        shimmerLoader = view.findViewById(R.id.shimmer_loader);
        selectPackageLayout = view.findViewById(R.id.layout_select_package);
        specialPackageLayout = view.findViewById(R.id.layout_special_package);
        failureView = view.findViewById(R.id.failure_view);
        // Regular packages scroll horizontally and special packages vertically; both adapters
        // report taps to this fragment.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(selectPackageRecycler.getContext(), RecyclerView.HORIZONTAL, false);
        LinearLayoutManager specialPackageLinearLayoutManager = new LinearLayoutManager(specialPackageRecycler.getContext(), RecyclerView.VERTICAL, false);
        selectPackageRecycler.setLayoutManager(linearLayoutManager);
        specialPackageRecycler.setLayoutManager(specialPackageLinearLayoutManager);
        packageAdapter = new PackageAdapter(this);
        selectPackageRecycler.setAdapter(packageAdapter);
        specialPackageAdapter = new SpecialPackageAdapter(this);
        specialPackageRecycler.setAdapter(specialPackageAdapter);

        // Snaps the first visible card to the start edge of the horizontal list; the snap callback
        // does nothing.
        new GravitySnapHelper(Gravity.START, true, position -> onSnapped(position))
                .attachToRecyclerView(selectPackageRecycler);
        AccessibilityKt.setAppCompatTextViewHeading(selectPackageHeader);
    }

    /**
     * Only expanding clears anything: the rentals LiveData is set to null and the special list
     * hidden, while collapsing leaves the screen as it is.
     */
    private void refreshSpecialPackageBentoChange(boolean isBentoExpanded) {
        if (isBentoExpanded) {
            rentalsViewModel.getRentals().setValue(null);
            showSpecialPackage(null);
        }
    }

    /**
     * Every error code gives the same card; (false, false) hides shimmer and list and shows the
     * failure card, whose retry calls requestPackages and brings the shimmer back.
     */
    private void showError(RentalsErrorCodes errorCode) {
        setLoadingState(false, false);
        FailureRetryCard.UiModel uiModel = new FailureRetryCard.UiModel();
        uiModel.title = getResources().getString(R.string.rental_failure_text);
        uiModel.buttonText = getResources().getString(R.string.retry_button);
        failureView.setUiModel(uiModel);
        failureView.setClickListener(this::retry);
    }

    /**
     * Runs on each resume; the id is moved into pendingPackageId and then cleared in the deep-link
     * info.
     */
    private void readDeepLink() {
        DeepLinkInfo deepLinkInfo = DataManager.getInstance(getActivity()).getDeepLinkInfo();
        pendingPackageId = deepLinkInfo.getPackageId();
        deepLinkInfo.clearThePackageId();
    }

    /**
     * lastLocation is set in onViewCreated and on every reload, so each new pickup is compared with
     * the one last handled.
     */
    private void onPickupChanged(LocationData newPickup) {

        // Reload only if the pickup moved or its favourite flag changed
        if (lastLocation == null || lastLocation.getLatLng().b != newPickup.getLatLng().b
                || lastLocation.getLatLng().a != newPickup.getLatLng().a
                || lastLocation.isFavourite != newPickup.isFavourite) {
            // Updated before handleLocation, so a repeat emission of the same pickup is skipped.
            lastLocation = newPickup;
            handleLocation(newPickup);
        }
        // The current booking's pickup coordinates are written on every emission, moved or not,
        // whenever the fragment is attached.
        if (getContext() != null) {
            DataManager.getInstance(getContext()).getCurrentBooking().pickupLatLng = newPickup.getLatLng();
        }
    }

    private void removeObservers() {
        rentalsViewModel.getErrorCodes().removeObservers(this);
        rentalsViewModel.getRentals().removeObservers(this);
        rideServiceViewModel.getPickupMediatorLive().removeObservers(this);
        rentalsViewModel.getToggleEvents().removeObservers(this);
    }

    /**
     * lastLocation is dropped with the view, so any pickup handled before the next onViewCreated
     * counts as changed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lastLocation = null;
        removeObservers();
    }

    @Override
    public void onResume() {
        super.onResume();
        readDeepLink();
    }

    /**
     * Each matching entry calls onPackageClicked with position 0, because a deep-linked id carries
     * no list position; the comparison ignores case.
     */
    private void autoSelectPackage(ArrayList<PackageMetaData> packages) {
        for (PackageMetaData packageMetaData : packages) {
            if (packageMetaData.getPackageId().equalsIgnoreCase(pendingPackageId)) {
                // position here is default position because we can get packageId from deepLink
                onPackageClicked(pendingPackageId, 0);
            }
        }
    }

    /**
     * Examples: (true, false) shows only the shimmer; (false, true) shows the list and intro note;
     * (false, false) shows only the failure card. The header uses the select-packages title only
     * when packages are available.
     */
    private void setLoadingState(boolean isLoading, boolean isAvailable) {
        if (isLoading) {
            shimmerLoader.startShimmer();
        } else {
            shimmerLoader.stopShimmer();
        }
        shimmerLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        selectPackageRecycler.setVisibility(isLoading || !isAvailable ? View.GONE : View.VISIBLE);
        introNote.setVisibility(isLoading || !isAvailable ? View.GONE : View.VISIBLE);
        failureView.setVisibility(isLoading || isAvailable ? View.GONE : View.VISIBLE);
        if (isAvailable) {
            selectPackageHeader.setText(getResources().getString(R.string.select_packages_title));
        } else {
            selectPackageHeader.setText(getResources().getString(R.string.rental_packages_title));
        }
    }

    /**
     * Empty ids are ignored. The id is stored in the view model before navigating to the category
     * screen with service_id rental; in bento mode the enclosing bottom sheet is dismissed and the
     * selected service is set to rental first. Analytics get the current city when booking details
     * exist, otherwise null.
     */
    @Override
    public void onPackageClicked(String packageId, int position) {
        if (ObjectsUtils.isNotEmpty(packageId)) {
            rentalsViewModel.setSelectedPackageId(packageId);
            Bundle bundle = new Bundle();
            bundle.putString("service_id", "rental");
            if (isBentoEnabled) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof FragmentContainerBottomSheet) {
                    ((FragmentContainerBottomSheet) parentFragment).dismiss();
                }
                rideServiceViewModel.getSelectedServiceLive().setValue("rental");
            }
            getNavigator().navigate(NavDestination.CATEGORY, bundle);
            RentalAnalytics.trackRentalPackageSelected(packageId, false, true, position, BookingRepository.getInstance().getDetailsLive().getValue() != null ? BookingRepository.getInstance().getDetailsLive().getValue().getCurrentCity() : null);
        }
    }

    /**
     * Reached right after onPackageClicked for the same tap on a special card, so navigation has
     * already started; the card's header text, not its id, is stored as the special package id.
     */
    @Override
    public void onSpecialPackageClicked(String packageId, String header, int position) {

        rentalsViewModel.setSpecialPackageId(header);
        RentalAnalytics.trackRentalPackageSelected(packageId, true, true, position, BookingRepository.getInstance().getDetailsLive().getValue() != null ? BookingRepository.getInstance().getDetailsLive().getValue().getCurrentCity() : null);
    }
}

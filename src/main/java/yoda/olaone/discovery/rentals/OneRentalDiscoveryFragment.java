/*
 * Shows rental packages for the current pickup location and sends a package choice on to the
 * category screen. onViewCreated gets an activity-scoped ServicesViewModel and a fragment-scoped
 * RentalDiscoveryViewModel, observes their error, response, location and reset LiveData, and
 * requests packages for the current location. Responses pass through showRentalsResponse and
 * showPackages into PackageAdapter, while setLoadingState switches between the shimmer, the
 * package list and the retry card. When a refresh's request map matches the last request, the
 * cached response is redrawn instead of fetching again. A package id from a deep link, read on
 * resume, is selected automatically once a non-empty package list arrives.
 */
package yoda.olaone.discovery.rentals;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.LocationData;

import daltetia.olaone.DestinationSelectionView;
import daltetia.olaone.cards.OneFailureRetryCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import kotlin.Unit;
import kotlin.text.StringsKt;

import daltetia.helper.GravitySnapHelper;

import yoda.analytics.AnalyticsTracker;

import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.discovery.rental.PackageAdapter;
import yoda.rearch.core.rideservice.discovery.rental.RentalUtils;
import yoda.rearch.core.rideservice.discovery.rental.SpecialPackageAdapter;
import yoda.rearch.core.rideservice.discovery.rental.analytics.RentalAnalytics;
import yoda.rearch.core.rideservice.favourite.FavouriteViewModel;
import yoda.rearch.models.RentalsErrorCodes;
import yoda.rearch.models.rentals.PackageMetaData;
import yoda.rearch.models.rentals.RentalsResponse;
import yoda.rearch.models.rentals.SpecialPackageCard;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.utils.StringUtils;

public final class OneRentalDiscoveryFragment extends BaseFragment implements
        PackageAdapter.PackageListener, OneFailureRetryCard.RetryListener {
    private DestinationSelectionView dropBar;
    private ShimmerFrameLayout shimmerLoader;
    private OneFailureRetryCard failureView;

    private LinearLayout rentalIntroNote;
    private RecyclerView packageRecycler;
    private LinearLayout specialLayout;
    private RecyclerView specialRecycler;
    private AppCompatTextView specialHeader;

    private PackageAdapter packageAdapter;
    private SpecialPackageAdapter specialAdapter;
    /**
     * Activity-scoped, so the same instance is shared across the activity; it supplies location,
     * category, user type and corporate reasons.
     */
    private ServicesViewModel servicesViewModel;
    /**
     * Fragment-scoped and built by RentalViewModelFactory; it holds the response, error and reset
     * LiveData and the last request map.
     */
    private RentalDiscoveryViewModel rentalViewModel;
    /**
     * Package id taken from a deep link, replaced on each resume and cleared after a non-empty
     * package list has been handled.
     */
    private String pendingPackageId;
    /**
     * Location of the last refresh; onLocationChanged compares against it to skip repeat
     * refreshes, and onDestroyView sets it back to null.
     */
    private LocationData lastLocation;

    @SuppressWarnings("unchecked")
    private void observeLiveData() {
        if (rentalViewModel != null) {
            LiveData<RentalsErrorCodes> errorLiveData = rentalViewModel.getErrorLiveData();
            if (errorLiveData != null) {
                errorLiveData.observe(getViewLifecycleOwner(), this::forwardFailure);
            }
        }

        if (rentalViewModel != null) {
            LiveData<RentalsResponse> rentalsLiveData = rentalViewModel.getResponseLiveData();
            if (rentalsLiveData != null) {
                rentalsLiveData.observe(getViewLifecycleOwner(), this::forwardRentals);
            }
        }

        if (servicesViewModel != null) {
            LiveData<LocationData> locationLiveData = servicesViewModel.getCombinedLocation();
            if (locationLiveData != null) {
                locationLiveData.observe(getViewLifecycleOwner(), this::forwardLocation);
            }
        }

        if (rentalViewModel != null) {
            // Raw LiveData type, hence the unchecked suppression; values are wrapped in
            // EventObserver before reaching forwardReset.
            LiveData reset = rentalViewModel.getResetLiveData();
            if (reset != null) {
                reset.observe(getViewLifecycleOwner(), new EventObserver<>(this::forwardReset));
            }
        }

    }

    @SuppressWarnings("unchecked")
    private void removeObservers() {
        if (rentalViewModel != null) {
            LiveData<RentalsErrorCodes> rentalErrLiveData = rentalViewModel.getErrorLiveData();
            if (rentalErrLiveData != null) {
                rentalErrLiveData.removeObservers(this);
            }
        }
        if (rentalViewModel != null) {
            LiveData<RentalsResponse> rentalsLiveData = rentalViewModel.getResponseLiveData();
            if (rentalsLiveData != null) {
                rentalsLiveData.removeObservers(this);
            }
        }
        if (servicesViewModel != null) {
            LiveData<LocationData> locationLiveData = servicesViewModel.getCombinedLocation();
            if (locationLiveData != null) {
                locationLiveData.removeObservers(this);
            }
        }
        if (rentalViewModel != null) {
            LiveData reset = rentalViewModel.getResetLiveData();
            if (reset != null) {
                reset.removeObservers(this);
            }
        }

    }

    /**
     * Shows the shimmer and hides the package list, intro note and retry card before asking for
     * data; the result returns through the response or error LiveData, not as a return value.
     */
    private void loadRentals() {
        setLoadingState(true, false);
        if (rentalViewModel != null) {
            LocationData location = null;
            if (servicesViewModel != null) {
                LiveData<LocationData> locationLiveData = servicesViewModel.getCombinedLocation();
                if (locationLiveData != null) {
                    location = locationLiveData.getValue();
                }
            }
            // Passes the value the combined location LiveData holds right now, which is null if it
            // has none yet, together with the selected category.
            rentalViewModel.fetchRentals(location,
                    servicesViewModel != null ? servicesViewModel.getSelectedCategory().getValue() : null);
        }
    }

    /**
     * Reads the package id and clears it at the source, so later reads do not act on the same deep
     * link again; each call overwrites any earlier pendingPackageId.
     */
    private void consumeDeepLinkPackage() {
        DeepLinkInfo deepLinkInfo = AppComponent.getInstance(getActivity()).getDeepLinkInfo();
        pendingPackageId = deepLinkInfo.getPackageId();
        deepLinkInfo.clearThePackageId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_rentals_discovery_fragment,
                container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forgetting the last location makes the next onViewCreated start fresh instead of
        // comparing against a location from the destroyed view.
        lastLocation = null;
        removeObservers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so the pending id applies to package lists shown from this
        // point on.
        consumeDeepLinkPackage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        servicesViewModel = new ViewModelProvider(requireActivity())
                .get(ServicesViewModel.class);
        // The factory is only invoked when no RentalDiscoveryViewModel exists yet in this
        // fragment's store; later calls return the stored one.
        rentalViewModel = new ViewModelProvider(this,
                new RentalViewModelFactory(servicesViewModel,
                        servicesViewModel == null ? null :
                                servicesViewModel.getAnalyticsTracker()))
                .get(RentalDiscoveryViewModel.class);
        // Observers are registered before the first refresh, but delivery waits until the view
        // lifecycle is started.
        observeLiveData();
        LocationData location = null;
        if (servicesViewModel != null) {
            LiveData<LocationData> locationLiveData = servicesViewModel.getCombinedLocation();
            if (locationLiveData != null) {
                location = locationLiveData.getValue();
            }
        }
        // Setting lastLocation before the location observer first fires means a first delivery
        // with the same coordinates and favourite flag counts as unchanged and does not refresh a
        // second time.
        lastLocation = location;
        refreshRentals(lastLocation);
    }

    private void bindViews(View view) {
        dropBar = view.findViewById(R.id.drop_bar);
        specialHeader = view.findViewById(R.id.header_special_package);
        packageRecycler = view.findViewById(R.id.recycler_select_package);
        specialRecycler = view.findViewById(R.id.recycler_special_package);
        rentalIntroNote = view.findViewById(R.id.rental_intro_note);
        shimmerLoader = view.findViewById(R.id.shimmer_loader);
        LinearLayout packageLayout = view.findViewById(R.id.layout_select_package);
        specialLayout = view.findViewById(R.id.layout_special_package);
        failureView = view.findViewById(R.id.failure_view);

        // Packages scroll horizontally; special packages stack vertically.
        LinearLayoutManager packageManager =
                new LinearLayoutManager(packageRecycler == null ? null : packageRecycler.getContext(),
                        LinearLayoutManager.HORIZONTAL, false);

        LinearLayoutManager specialManager =
                new LinearLayoutManager(specialRecycler == null ? null : specialRecycler.getContext(),
                        LinearLayoutManager.VERTICAL, false);
        if (packageRecycler != null) {
            packageRecycler.setLayoutManager(packageManager);
        }
        if (specialRecycler != null) {
            specialRecycler.setLayoutManager(specialManager);
        }
        packageAdapter = new PackageAdapter(this);
        if (packageRecycler != null) {
            packageRecycler.setAdapter(packageAdapter);
        }
        specialAdapter = new SpecialPackageAdapter(this);
        if (specialRecycler != null) {
            specialRecycler.setAdapter(specialAdapter);
        }

        // Snaps the horizontal package list with start gravity; the snap callback does nothing
        // with the position.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START, true,
                OneRentalDiscoveryFragment::onPackageSnapped);
        snapHelper.attachToRecyclerView(packageRecycler);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Creates or fetches the activity-scoped FavouriteViewModel through
            // FavouriteViewModelFactory.
            new ViewModelProvider(activity, new FavouriteViewModelFactory())
                    .get(FavouriteViewModel.class);
        }
    }

    // The snapped position is not used.
    private static void onPackageSnapped(int position) {
    }

    /**
     * Drop bar title: true gives select_packages_title, false gives rental_packages_title.
     */
    private String getHeaderTitle(boolean dataAvail) {
        return getResources().getString(dataAvail ? R.string.select_packages_title : R.string.rental_packages_title);
    }

    @Override
    public void onSpecialPackageClicked(String source, String selection, int position) {
        if (rentalViewModel != null) {
            rentalViewModel.setDestination(selection);
        }
        RentalAnalytics.trackRentalPackageSelected(source, true,
                true, 0, "");
    }

    /**
     * Refreshes when there was no previous location, or when k0, j0 or isFavourite differs. For
     * example, the same coordinates with isFavourite going from false to true still refresh.
     */
    private void onLocationChanged(@NonNull LocationData data) {
        LatLng lastLatLng = lastLocation == null ? null : lastLocation.getLatLng();
        if (lastLocation != null
                && Objects.equals(lastLatLng == null ? null : lastLatLng.k0, data.getLatLng().k0)
                && Objects.equals(lastLatLng == null ? null : lastLatLng.j0, data.getLatLng().j0)
                && lastLocation.isFavourite == data.isFavourite) {
            // Same location as before, nothing to refresh.
        } else {
            lastLocation = data;
            refreshRentals(data);
        }
        // The session's pickup point is updated on every delivery, including those that skip the
        // refresh.
        if (getContext() != null) {
            AppComponent.getInstance(getContext()).getSessionInfo().pickupLatLng = data.getLatLng();
        }
    }

    /**
     * Builds a request map from the location, user type and corporate reasons, then compares it
     * with the view model's last request map. Equal maps redraw the cached response; otherwise a
     * new fetch starts.
     */
    private void refreshRentals(LocationData data) {
        String userType = servicesViewModel != null ? servicesViewModel.getEffectiveUserType() : null;
        // The map is null when the user type is null. Corporate reasons are passed only when
        // isCorporateRequest is TRUE and servicesViewModel exists; otherwise null is passed.
        HashMap<String, Object> objectHashMap = userType != null ? RentalUtils.buildAnalyticsParams(data, userType,
                Objects.equals(rentalViewModel == null ? null : rentalViewModel.isCorporateRequest(),
                        Boolean.TRUE) && servicesViewModel != null ? servicesViewModel.getCorpReasons() : null) : null;
        // Objects.equals counts two nulls as equal. So a null map with no last request map takes
        // the cached path, where a null response changes nothing on screen.
        if (Objects.equals(objectHashMap, rentalViewModel == null ? null : rentalViewModel.getLastRequestMap())) {
            RentalsResponse prevResponse = null;
            if (rentalViewModel != null) {
                LiveData<RentalsResponse> liveData = rentalViewModel.getResponseLiveData();
                if (liveData != null) {
                    prevResponse = liveData.getValue();
                }
            }
            showRentalsResponse(prevResponse);
        } else {
            loadRentals();
        }
    }

    @Override
    public void onPackageClicked(@Nullable String packageId, int position) {
        // A null or empty id is ignored; otherwise the package is selected, the category screen
        // opens with service_id set to rental, and the choice is tracked.
        if (!(packageId == null || packageId.length() == 0)) {
            if (rentalViewModel != null) {
                rentalViewModel.selectPackage(packageId);
            }
            Bundle bundle = new Bundle();
            bundle.putString("service_id", "rental");
            getNavigator().navigate(NavDestination.CATEGORY, bundle);
            RentalAnalytics.trackRentalPackageSelected(packageId, false,
                    true, 0, "");
        }
    }

    @Override
    public void onRetry() {
        OneRentalEventTracker.INSTANCE.trackRetryClicked();
        // Retry reuses the normal load path, which brings the shimmer back before fetching.
        loadRentals();
    }

    private void showFailure(RentalsErrorCodes error) {
        // setLoadingState(false, false) is what makes the retry card visible. The rest only fills
        // its text and registers this fragment as its listener, so a tap calls onRetry.
        setLoadingState(false, false);
        OneFailureRetryCard.UiModel uiModel = new OneFailureRetryCard.UiModel();
        uiModel.title = getResources().getString(R.string.rental_failure_text);
        uiModel.buttonText = getResources().getString(R.string.retry_button);
        if (failureView != null) {
            failureView.setUiModel(uiModel);
        }
        if (failureView != null) {
            failureView.setClickListener(this);
        }
        OneRentalEventTracker.INSTANCE.trackFailureShown();
    }

    /**
     * Three states: loading shows only the shimmer; not loading with data shows the package list
     * and intro note; not loading without data shows only the retry card. The drop bar title
     * follows dataAvailable in every state.
     */
    private void setLoadingState(boolean isLoading, boolean dataAvailable) {
        if (isLoading) {
            if (shimmerLoader != null) {
                shimmerLoader.startShimmer();
            }
        } else {
            if (shimmerLoader != null) {
                shimmerLoader.stopShimmer();
            }
        }
        if (shimmerLoader != null) {
            shimmerLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        if (packageRecycler != null) {
            packageRecycler.setVisibility(!isLoading && dataAvailable ? View.VISIBLE : View.GONE);
        }
        // showRentalsResponse may override this right afterwards, depending on whether the
        // response carries an intro note.
        rentalIntroNote.setVisibility(!isLoading && dataAvailable ? View.VISIBLE : View.GONE);
        if (failureView != null) {
            failureView.setVisibility(!isLoading && !dataAvailable ? View.VISIBLE : View.GONE);
        }
        if (dropBar != null) {
            dropBar.setDrop(R.drawable.one_icr_rental_packages,
                    getHeaderTitle(dataAvailable), false);
        }
    }

    private void forwardRentals(RentalsResponse rentalsResponse) {
        showRentalsResponse(rentalsResponse);
    }

    private void forwardLocation(LocationData locationData) {
        // Null locations are dropped, so onLocationChanged always receives a value.
        if (locationData != null) {
            onLocationChanged(locationData);
        }
    }

    private void forwardFailure(@Nullable RentalsErrorCodes error) {
        // A null error value leaves the screen as it is.
        if (error != null) {
            showFailure(error);
        }
    }

    private void forwardReset(boolean reset) {
        // Goes ahead only when StringUtils.isTrue accepts the flag; the work itself is done in
        // resetSpecialPackages.
        if (StringUtils.isTrue(reset)) {
            resetSpecialPackages(reset);
        }
    }

    private void resetSpecialPackages(boolean reset) {
        if (reset) {
            // Setting the response LiveData to null notifies the response observer, and
            // showRentalsResponse ignores the null. It also means a later cached refresh redraws
            // nothing. The special package section is hidden afterwards.
            MutableLiveData<RentalsResponse> responseLiveData = rentalViewModel == null ? null :
                    rentalViewModel.getResponseLiveData();
            if (responseLiveData != null) {
                responseLiveData.setValue(null);
            }
            showSpecialPackages(null);
        }
    }

    private void showRentalsResponse(@Nullable RentalsResponse rentalsResponse) {
        // A null or invalid response leaves the current UI untouched.
        if (rentalsResponse != null && rentalsResponse.isValid()) {
            ArrayList<PackageMetaData> metadata = rentalsResponse.getPackageMetadata();
            showPackages(metadata);
            // The list holds exactly the single note from getIntroNote, so the note row is hidden
            // only when getIntroNote returns null.
            ArrayList<String> introNotes = rentalsResponse.getIntroNote() != null ? new ArrayList<>(Collections.singletonList(rentalsResponse.getIntroNote())) : null;
            if (introNotes == null || introNotes.isEmpty()) {
                rentalIntroNote.setVisibility(View.GONE);
            } else {
                rentalIntroNote.setVisibility(View.VISIBLE);
                showIntroNotes(introNotes);
            }
        }
    }

    /**
     * The section ends up visible only when the card is valid and the adapter exists; a null card,
     * an invalid card or a missing adapter all end with it hidden. An empty title keeps whatever
     * header text was already there.
     */
    private void showSpecialPackages(@Nullable SpecialPackageCard specialItems) {
        Unit shown = null;
        if (specialItems != null) {
            if (specialItems.isValid()) {
                if (specialLayout != null) {
                    specialLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isNotEmpty(specialItems.getTitle()) && specialHeader != null) {
                    specialHeader.setText(specialItems.getTitle());
                }
                if (specialAdapter != null) {
                    specialAdapter.setItems(specialItems.getSpecialPackageItems());
                    // shown records that the card was handled; if it stays null, the block below
                    // hides the section.
                    shown = Unit.INSTANCE;
                }
            } else {
                if (specialLayout != null) {
                    specialLayout.setVisibility(View.GONE);
                    shown = Unit.INSTANCE;
                }
            }
        }
        if (shown == null) {
            if (specialLayout != null) {
                specialLayout.setVisibility(View.GONE);
            }
        }
    }

    // Shows at most the first two notes.
    private void showIntroNotes(ArrayList<String> introNotes) {
        int count = 0;
        rentalIntroNote.removeAllViews();
        // The body runs before the bound is checked, so introNotes must hold at least one entry;
        // with the single note from showRentalsResponse the loop runs once.
        do {
            View itemView = LayoutInflater.from(requireContext()).inflate(R.layout.drive_ftux_line_items, null);
            AppCompatTextView noteText = itemView.findViewById(R.id.line_text);
            noteText.setText(introNotes.get(count));
            rentalIntroNote.addView(itemView);
            count++;
        } while (count < 2 && count < introNotes.size());
    }

    private void showPackages(ArrayList<PackageMetaData> response) {
        // A list that hasItems accepts ends loading with data, fills the adapter, tracks the count
        // and then handles any deep-link id. Any other list puts the screen back into loading with
        // an empty adapter, so the shimmer stays rather than the retry card.
        if (StringUtils.hasItems(response)) {
            setLoadingState(false, true);
            if (packageAdapter != null) {
                packageAdapter.setPackages(response);
            }
            if (packageAdapter != null) {
                packageAdapter.notifyDataSetChanged();
            }
            RentalAnalytics.trackPackagesLoaded(true);
            OneRentalEventTracker.INSTANCE.trackPackagesLoaded(response.size());
            if (StringUtils.isNotEmpty(pendingPackageId)) {
                scrollToPendingPackage(response);
                // Cleared whether or not a package matched, so a deep link is tried against one
                // list only.
                pendingPackageId = null;
            }
        } else {
            setLoadingState(true, false);
            if (packageAdapter != null) {
                packageAdapter.setPackages(new ArrayList<>());
            }
            if (packageAdapter != null) {
                packageAdapter.notifyDataSetChanged();
            }
            RentalAnalytics.trackPackagesLoaded(false);
        }
    }

    private void scrollToPendingPackage(ArrayList<PackageMetaData> packages) {
        // Nothing here scrolls the list: each matching item is selected through onPackageClicked,
        // which also navigates. For ids x, Y, z and a pending y, only the second item matches and
        // position is 1.
        int position = -1;
        // position is incremented before the comparison, so it is the zero-based index of the
        // item. Matching ignores case, and every match calls onPackageClicked, so duplicate ids
        // navigate more than once.
        for (PackageMetaData item : packages) {
            position++;
            boolean matched = StringsKt.equals(item == null ? null : item.getPackageId(),
                    pendingPackageId, true);
            if (matched) {
                onPackageClicked(pendingPackageId, position);
                OLog.log("imt: Events ->  Rental package position :" + position);
            }
        }
    }

    /**
     * Ignores the requested class and always builds RentalDiscoveryViewModel from the stored
     * services model and tracker; onViewCreated passes a null tracker when there is no services
     * model.
     */
    public static final class RentalViewModelFactory implements ViewModelProvider.Factory {
        private final ServicesViewModel servicesViewModel;
        private final AnalyticsTracker callback;

        public RentalViewModelFactory(
                ServicesViewModel servicesViewModel, AnalyticsTracker callback) {
            this.servicesViewModel = servicesViewModel;
            this.callback = callback;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new RentalDiscoveryViewModel(servicesViewModel, callback);
        }
    }

}

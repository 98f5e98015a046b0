package yoda.rearch.category.core.ui;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.mapoverlays.marker.OverlayMarker;
import com.lorvinor.customer.utils.MessageDialog;
import daltetia.confirmation.BookingCta;
import daltetia.confirmation.ProfileSection;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingRideMode;
import daltetia.search.booking.BookingSearchBar;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.parceler.Parcels;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bfse.BfseSession;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.parcel.ParcelDeliveryDetailFragment;
import yoda.rearch.map.LocationLabel;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.RoutePolylineAnimator;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.UpsellInfo;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.FareTextKt;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.pricing.RouteMetadata;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.TypedLatLng;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.payment.PaymentOptions;
import yoda.rearch.payment.PaymentOptionsManager;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener,
        DateTimePickerListener, FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener,
        SearchCallbacks,
        BaseCategorySpliceAdapter.SpliceListener,
        FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener,
        CreditsSoftBlockFragment.BlockListener,
        BookingConsentDialog.ConsentListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener,
        FareExpiryDialog.FareExpiryListener,
        BiddingPricesListFragment.BidConfirmListener {
    /**
     * Five minutes expressed in milliseconds (5 × 60 × 1000 = 300000).
     */
    private static final long PICKUP_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5L);
    /**
     * Tag for the route drawn on the Ola map. releaseMapResources removes the polyline by this
     * same tag, so both must stay equal.
     */
    private static final String ROUTE_POLYLINE_TAG = "route_polyline_" + CategoryFragment.class.getSimpleName();
    private CabMarkerManager cabMarkerManager;
    private RoutePolylineAnimator mapController;
    private LocationData pickupLocation;
    private Marker marker;
    private LocationData dropLocation;
    private ArrayList<LocationData> nearbyLocations;
    private OverlayMarker overlayMarker;
    private ConstraintLayout bottomContainer2;
    private CategoryInfo selectedCategory;
    private String fareExpirySubtext;
    private MainActivityViewModel mainViewModel3;
    private FareExpiryDialog fareExpiryDialog;
    private boolean arcDrawn;
    private View contentView;
    private int selectedPosition;
    private CategoryAnalytics categoryAnalytics;
    private CategoryAdapter categoryAdapter;
    private String selectedCategoryId;
    private RecyclerView categoryListRecycler;
    private PaymentManager paymentManager;
    private BookingCta confirmationView;
    private BookingSearchBar.UiModel searchBarModel;
    private BookingSearchBar searchBar;
    private CategoryListSize categoryListSize;
    private Boolean bookAccepted;
    private AppCompatImageView closeIcon;
    private SheetState sheetState;
    private com.google.android.material.bottomsheet.c_2 fareExpirySheetDialog;
    private FrameLayout blockerFrame;
    private BookingRideMode rideMode;
    private RideServiceViewModel rideService;
    private boolean layoutInitialized;
    private DataManager dataManager;
    private MapViewModel mapViewModel;
    private com.google.android.m4b.maps.model.l_2 mapCamera;
    private OlaMapViewModel olaMapViewModel;
    private boolean isBookingEnabled;
    private CategoryBaseViewModel categoryViewModel;
    private boolean isFareExpired;
    private BaseCategorySpliceAdapter spliceAdapter;
    private MessageDialog alertDialogBuilder;
    private LinearLayout buttonContainer;
    private boolean bookingFlag;
    private CreditsSoftBlockFragment creditsSoftBlockFragment;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private boolean sheetShown;
    private BookingConsentDialog bookingConsentDialog;
    private WalletBalanceViewModel walletViewModel;
    private ImageView arrowIcon;
    private String serviceType = "";
    private List<Marker> markers = new ArrayList<>();
    private int markerCount = 0;
    private String bookingId = "";
    int listTopMargin = 0;
    private boolean forceBackToCategory = false;
    private List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Instrument set aside when updatePaymentInstrument falls back to another qualifying one. It
     * is restored and cleared once it qualifies again.
     */
    private InstrumentItem paymentInfo;
    // adapter click listener
    private CategoryAdapter.CategoryListener adapterListener;
    private final EventObserver archObserver;

    /**
     * Whether the bottom sheet is collapsed or expanded. updateMapPadding uses it to choose map
     * padding.
     */
    private enum SheetState {
        minimize,
        maximize
    }

    /**
     * Picks and binds the payment instrument, but only while the CTA is in book mode. Order of
     * preference: the remembered paymentInfo if it still qualifies, then the session or preferred
     * instrument matched by id, then the first qualifying instrument that has an id.
     */
    private void updatePaymentInstrument(String event) {
        if (confirmationView.isBook()) {
            InstrumentItem item = null;
            // The ride service's current selection is reused only during an active booking or for
            // the personal category. Otherwise it starts from the preferred instrument.
            if (isBookingActive() || "personal".equalsIgnoreCase(rideService.getRideCategory())) {
                item = (InstrumentItem) rideService.getPaymentSelectionLive().f();
            }
            if (item == null) {
                item = PaymentOptionsManager.getInstance(getContext()).getPreferredInstrument(rideService.getRideCategory(), event, bookingId, shouldUseDefaultInstrument());
            }
            if (item != null) {
                boolean l = categoryViewModel.isSyncEnabled();
                // Sync enabled means a ride now, so qualifying instruments are filtered for "NOW".
                // Otherwise they are filtered for "LATER".
                String time = (l) ? "NOW" : "LATER";
                InstrumentFilter request = buildWalletPaymentRequest(time, rideService.getRideCategory());
                PaymentOptionFilter excludeRequest = buildPaymentRequest(time);
                List<InstrumentItem> qualifyingInstruments = paymentManager.fetchOptions(request, excludeRequest);
                boolean isPaymentItemExists = ObjectsUtils.isNonNull(paymentInfo) && qualifyingInstruments.contains(paymentInfo);
                boolean isInstrumentMatched = false;
                for (InstrumentItem instrumentItem : qualifyingInstruments) {
                    // Ids are compared ignoring case. On a match, the instance from the qualifying
                    // list replaces the candidate, so later binding uses that list's data.
                    if (ObjectsUtils.isNonNull(item.mInstrument) && ObjectsUtils.isNonNull(instrumentItem.mInstrument) && ObjectsUtils.isNotEmpty(item.mInstrument.instrumentId) && item.mInstrument.instrumentId.equalsIgnoreCase(instrumentItem.mInstrument.instrumentId)) {
                        item = instrumentItem;
                        isInstrumentMatched = true;
                        break;
                    }
                }
                // A previously set-aside instrument that qualifies again wins over the match. It
                // is cleared so it is restored only once.
                if (isPaymentItemExists) {
                    item = paymentInfo;
                    paymentInfo = null;
                } else if (!isInstrumentMatched && ObjectsUtils.isNonNull(qualifyingInstruments.size())) {
                    // Fall back to the first usable instrument and remember the previous one
                    for (InstrumentItem instrumentItem : qualifyingInstruments) {
                        if (ObjectsUtils.isNonNull(instrumentItem.mInstrument) && ObjectsUtils.isNotEmpty(instrumentItem.mInstrument.instrumentId)) {
                            // The candidate that did not qualify is kept in paymentInfo, so it can
                            // come back once the filters accept it again.
                            paymentInfo = item;
                            item = instrumentItem;
                            break;
                        }
                    }
                }
                CharSequence method = getCompactLabelText(item);
                // Binding and the payment params update are skipped when no label can be built.
                // The selection below is still published.
                if (method != null) {
                    confirmationView.bindPaymentMethod(method.toString(), item.mInstrument.instrumentId, item.drawableMedium, item.imageBitmap, item.imageUrl, item.mInstrument.attributes.expired, WalletBalanceHelper.getWalletBalance(getUpfrontFare(), item));
                    paymentManager.updatePaymentParams(buildPaymentParams(rideService.getRideCategory()));
                }
            } else {
                // No instrument could be found at all, so the user is asked to set one up and no
                // selection is published.
                showSetupPaymentPrompt();
            }
            if (ObjectsUtils.isNonNull(item)) {
                rideService.getPaymentSelectionLive().r(item);
            }
        }
    }

    /**
     * Acts on the book button label. An empty or null label does nothing, and any unlisted label
     * refreshes the category data.
     */
    private void handleDeeplinkAction() {
        String label = getBookButtonLabel();
        if (!ObjectsUtils.isNotEmpty(label)) return;
        switch (label) {
            case "MORE_DETAILS":
                openMoreDetails();
                break;
            case "DROP_REQUIRED":
                // The bottom container is hidden first. The drop search then reopens on a deferred
                // run rather than straight away.
                bottomContainer2.setVisibility(View.GONE);
                runDeferred(() -> {
                    reopenDropSearch();
                });
                break;
            default:
                refreshCategoryData2();
                break;
        }
    }

    /**
     * Stores the given location as pickupLocation. Without a map pickup, the drop is asked for
     * through the parcel detail sheet and comes back via onDropSelected. With a map pickup, only
     * the route is redrawn.
     */
    private void handleDropLocation(boolean isMapPickup, LocationData intermediate) {
        pickupLocation = intermediate;
        boolean isCalculationRequired = !isMapPickup;
        if (isCalculationRequired) {
            ParcelDeliveryDetailFragment frag = ParcelDeliveryDetailFragment.newInstance("drop", dropLocation, getResultRegistry());
            frag.setLocationListener((data) -> {
                CategoryFragment.this.onDropSelected(data);
            });
            frag.show(getChildFragmentManager(), null);
        } else {
            updateMapRoute();
        }
    }

    /**
     * Does nothing when detached from the activity. A non-null data bundle is filled in and passed
     * on as it is, not copied.
     */
    private void openPickupReview(Bundle data, List<BookingBlockerSheetData> sheetCategory) {
        if (isAttachedWithActivity()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Map width is the full display width in pixels. Height comes from the ride detail map
            // dimension.
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int mapHeight = getResources().getDimensionPixelSize(R.dimen.ola_ride_detail_map_height);
            Bundle bundle = (data != null) ? data : new Bundle();

            putTipBlockerData(bundle);

            bundle.putInt("map_height", mapHeight);
            bundle.putInt("map_width", width);
            bundle.putString("state", "ALLOCATION");
            bundle.putString("alloc_title_text", getSelectedZone());
            bundle.putParcelable("Pickup location", Parcels.wrap(pickupLocation));

            bundle.putStringArrayList("book_any_category_list", categoryViewModel.getBookAnyCategories());

            LocationData pricingLocation = (LocationData) categoryViewModel.getLocationLive().f();
            // Pricing falls back to the pickup location when the view model has no pricing
            // location yet.
            if (pricingLocation == null) {
                pricingLocation = pickupLocation;
            }
            bundle.putParcelable("service_type", Parcels.wrap(serviceType));
            bundle.putBoolean("coin_redemeption_user_consent", rideService.isBookable());
            bundle.putParcelable("Pricing location", Parcels.wrap(pricingLocation));
            bundle.putParcelable("booking_consent_data", Parcels.wrap(sheetCategory));
            bundle.putBoolean("bidding_applicable", isBiddingEligible());

            // The result comes back under request code 1006, which must match where results are
            // handled.
            getNavigator().navigateForResult(CategoryFragment.class.getName(), NavDestination.PICKUP_REVIEW_FROM_CATEGORY, 1006, bundle);
        }
    }

    private void markFirstTimeExperienceShown() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("NEW_CATEGORY_FIRST_TIME_EXP", 1);
        // apply() writes asynchronously, so a read straight after in another process may not see
        // the flag yet.
        editor.apply();
    }

    /**
     * Returns a boxed Boolean that may be null, so callers must not unbox it blindly.
     */
    static Boolean getBiddingApplicable(CategoryFragment fragment) {
        return fragment.bookAccepted;
    }

    static void updatePaymentInstrumentFor(CategoryFragment fragment, String event) {
        fragment.updatePaymentInstrument(event);
    }

    /**
     * The rental-only cleanup runs at most once per held map object, because the field is nulled
     * afterwards. The bounds-ready event is posted for every service type.
     */
    private void resetRentalMap() {
        if ("rental".equalsIgnoreCase(serviceType)) {
            if (mapCamera != null) {
                mapCamera.a();
                mapCamera = null;
            }
            searchBar.setCalendarVisible(false);
        }
        mapViewModel.getBoundsReady().r(new Event<>(Boolean.TRUE));
    }

    /**
     * The deep-link category is cleared once a category arrives with it set, so it is applied a
     * single time.
     */
    private void clearDeeplinkCategory(CabCategoryModel category) {
        String deeplinkCategory = dataManager.getDeepLinkInfo().getDeeplinkCategory();
        boolean isCategoryValid = ObjectsUtils.isNonNull(category) && ObjectsUtils.isNotEmpty(deeplinkCategory);
        if (isCategoryValid) {
            dataManager.getDeepLinkInfo().setDeeplinkCategory("");
        }
    }

    private void updateDropLocation(LocationData position) {
        dropLocation = position;
        updateMapRoute();
    }

    /**
     * Positions in the update list are used directly as adapter positions. The list must match the
     * adapter's order and size.
     */
    private void refreshCategoryItems(List<CategoryInfo> update) {
        for (int i = 0; i < update.size(); i++) {
            CategoryInfo item = update.get(i);
            boolean isChanged = item.isUpdated;
            if (isChanged) {
                categoryAdapter.notifyItemChanged(i);
            }
        }
    }

    private void updateBottomSheetVisibility(boolean isExpanded) {
        // The measured height is 0 before the frame has been laid out, which makes the animation a
        // no-op.
        int viewHeight = blockerFrame.getMeasuredHeight();
        animateViewHeight(blockerFrame, 0, viewHeight);
        if (isExpanded) {
            closeIcon.setVisibility(View.GONE);
            setSheetExpanded(false);
        } else {
            closeIcon.setVisibility(View.VISIBLE);
        }
        // Reapplies the current sheet state after the close icon changes.
        setSheetState(sheetState);
    }

    static boolean isMinimizedFor(CategoryFragment fragment) {
        return fragment.bookingFlag;
    }

    static void clearFareExpiry(CategoryFragment fragment) {
        fragment.resetFareAndPricing();
    }

    /**
     * The arcDrawn guard makes repeated calls no-ops. Clearing goes to whichever map is active
     * now, so the active map must not change between drawing and release.
     */
    private void releaseMapResources() {
        if (arcDrawn) {
            RoutePolylineAnimator rideMapHelper = mapController;
            if (rideMapHelper != null)
                rideMapHelper.reset();
            if (mainViewModel3.isOlaMapActive()) {
                olaMapViewModel.removePolyline(ROUTE_POLYLINE_TAG);
                olaMapViewModel.setRoutePoints(null);
            } else {
                mapViewModel.drawRoute(null);
                mapViewModel.drawArc(null);
            }
            this.arcDrawn = false;
        }
    }

    private void onCouponStateChanged(boolean hidden) {
        if (hidden) {
            updateFareBreakdown();
        }
    }

    private void onFareDialogDismissed(DialogInterface dialog) {
        categoryAnalytics.trackDialogDismissed();
    }

    /**
     * Almost every observer is bound to the view lifecycle owner and goes away with the view.
     */
    private void observeViewModels() {
        categoryViewModel.getDiscoveryData2().k(getViewLifecycleOwner(), rental -> onRentalUpdate(rental));
        categoryViewModel.getBookingMessage().k(getViewLifecycleOwner(), message -> showCancellationFee(message));
        categoryViewModel.getPickupReady().k(getViewLifecycleOwner(), show -> onCouponToggle(show));
        categoryViewModel.getPricingDataLive().k(getViewLifecycleOwner(), pricing -> onFareDetailsReceived(pricing));
        categoryViewModel.getCategoryEnabled().k(getViewLifecycleOwner(), enabled -> hideCoupons(enabled));
        categoryViewModel.getSearchBarLive().k(getViewLifecycleOwner(), action -> onSearchAction(action));
        categoryViewModel.getCategoryListSizeLive().k(getViewLifecycleOwner(),
                new EventObserver<CategoryListSize>(size -> updateCategorySize(size)));
        categoryViewModel.getGateLive().k(getViewLifecycleOwner(),
                new EventObserver<Boolean>(showing -> onGateChanged(showing)));
        categoryViewModel.getCategoryInfoLive().k(getViewLifecycleOwner(),
                new EventObserver<List>(categories -> onCategoriesLoaded(categories)));
        categoryViewModel.getLoadingLive().k(getViewLifecycleOwner(), loading -> onBlockerChanged(loading));
        categoryViewModel.getRouteMetadataLive().k(getViewLifecycleOwner(),
                new EventObserver<RouteMetadata>(metadata -> updateRouteCategory(metadata)));
        categoryViewModel.getCabCategoryLive().k(getViewLifecycleOwner(), category -> updateCabCategory(category));
        categoryViewModel.getBlockerShownLive().k(getViewLifecycleOwner(), shown -> handleFlagChanged(shown));
        categoryViewModel.getPricingReadyLive().k(getViewLifecycleOwner(), ready -> onPaymentCancelled(ready));
        categoryViewModel.getCabsLive().k(getViewLifecycleOwner(), cabs -> updateCabMarkers(cabs));
        // A snapshot of pickup, waypoints and drop is pushed into the category view model before
        // the ride service observers below are attached.
        pickupLocation = (LocationData) rideService.getPickupMediatorLive().f();
        nearbyLocations = (ArrayList) rideService.getWaypoints().f();
        dropLocation = (LocationData) rideService.getDropLocationLive().f();
        categoryViewModel.getPickupLocationLive().r(pickupLocation);
        categoryViewModel.getDropLocationLive().r(dropLocation);
        // Outstation draws its route at once, but only when both ends have coordinates.
        if ("outstation".equalsIgnoreCase(serviceType) && pickupLocation != null && ObjectsUtils.isNonNull(pickupLocation.getLatLng()) && dropLocation != null
                && ObjectsUtils.isNonNull(dropLocation.getLatLng())) {
            drawRoute(pickupLocation.getLatLng(), dropLocation.getLatLng());
        }
        categoryViewModel.getTitleRefreshLive().k(getViewLifecycleOwner(), shown -> refreshTitle(shown));
        rideService.getPickupMediatorLive().k(getViewLifecycleOwner(), location -> onPickupChanged(location));
        rideService.getWaypoints().k(getViewLifecycleOwner(), stops -> onStopsChanged(stops));
        rideService.getPricingEvent().k(getViewLifecycleOwner(),
                new EventObserver<PricingResponseData>(pricing -> onPricingUpdated(pricing))
        );
        mapViewModel.getMapEvents().k(getViewLifecycleOwner(), new EventObserver<LocationLabel>(location -> handleMapState(location)));
        olaMapViewModel.getEvents().k(getViewLifecycleOwner(), new EventObserver<TypedLatLng>(latLng -> onOlaMapEvent(latLng)));
        rideService.getCorpReasonsLive().k(getViewLifecycleOwner(), reasons -> handleCorpReasons(reasons));
        // Unlike the others, archObserver is registered without a lifecycle owner.
        rideService.getPaymentStatusLive().l(archObserver);
        categoryViewModel.getCityLive().k(getViewLifecycleOwner(), city -> onCityLoaded(city));
        rideService.getResultBundleLive().k(getViewLifecycleOwner(), new EventObserver<Bundle>(bundle -> proceedWithBooking(bundle)));
        rideService.getAllocationConfigLive().k(getViewLifecycleOwner(), config -> showBookingBlocker(config));
        // Registered only so the payment result stream has an observer while the view exists. The
        // callback does nothing but log.
        BookingRepository.getInstance().getPaymentResultLive().k(getViewLifecycleOwner(), new Observer<PaymentResponse>() {
            @Override
            public void onChanged(PaymentResponse response) {
                OLog.e("Dummy observer to fix payment data issue");
            }
        });
        rideService.getUpsellInfoLive().k(getViewLifecycleOwner(), new EventObserver<UpsellInfo>(upsellInfo -> applyUpsell(upsellInfo)));
        categoryViewModel.getFareExpirySheetLive().k(getViewLifecycleOwner(), fareExpirySheet -> showFareExpirySheet(fareExpirySheet));
        walletViewModel.getInstrumentsLiveData().k(getViewLifecycleOwner(), response -> onInstrumentsLoaded(response));
        rideService.getBlockerSheetEvent().k(getViewLifecycleOwner(), new EventObserver<BasicResponse2>(basicResponse2 -> onBookingSuccess(basicResponse2)));
        rideService.getBlockerErrorEvent().k(getViewLifecycleOwner(), new EventObserver<HttpsErrorCodes>(errorCodes -> showBookingError(errorCodes)));
        categoryViewModel.getDestinationClickEvent().k(getViewLifecycleOwner(), new EventObserver<Boolean>(x -> onDestinationClick(x)));
        mainViewModel3.getEventState().k(getViewLifecycleOwner(), new EventObserver<Boolean>(x -> onCouponStateChanged(x)));
    }

    static boolean isFareExpiredFor(CategoryFragment fragment) {
        return fragment.isFareExpired;
    }

    static void refreshPricing(CategoryFragment fragment) {
        fragment.updateRentalBoundary();
    }

    /**
     * Observers are removed before the value is cleared, so this fragment never receives the null.
     */
    private void removeUpsellObserver() {
        rideService.getUpsellInfoLive().q(this);
        rideService.getUpsellInfoLive().r(null);
    }

    /**
     * Missing CTA and subtext fall back to string resources. The subtext is kept for
     * updateFareExpiryDialog, and a missing text becomes "".
     */
    private void showFareExpirySheet(HttpsErrorCodes.FareExpirySheet sheetContent) {
        if (sheetContent != null) {
            String buttonText = ObjectsUtils.isNotEmpty(sheetContent.ctaText)
                    ? sheetContent.ctaText
                    : getResources().getString(R.string.accept_fare);
            fareExpirySubtext = ObjectsUtils.isNotEmpty(sheetContent.subtext)
                    ? sheetContent.subtext
                    : getString(R.string.fare_expiry_subtext_category_screen);
            String toastText = sheetContent.text;
            String text = ObjectsUtils.isNotEmpty(toastText) ? toastText : "";
            startFareFetch(text, buttonText);
        } else {
            Boolean loaderVisible = (Boolean) categoryViewModel.getLoaderVisibleLive().f();
            // A null sheet hides the loader only if it is visible. A null loader state counts as
            // hidden.
            if (loaderVisible == null || !loaderVisible) return;
            hideLoader();
        }
    }

    private void updateMapPadding() {
        boolean isMinimized = sheetState == SheetState.minimize;
        requestMapPadding(isMapPaddingRequired(categoryViewModel.listExpanded, isMinimized));
    }

    private void showSnackbar(int type) {
        startPaymentRequest(type, null, false);
    }

    private void showConfirmationSheet(String profileImageUrl) {
        // Only a ProfileSection confirmation view gets profile binding. The session is started
        // before the profile is set.
        if (confirmationView instanceof ProfileSection) {
            BfseSession.start();
            ProfileSection profile = (ProfileSection) confirmationView;
            profile.setProfile(profileImageUrl, isCorpUser(), rideService.corpRide);
            profile.setProfileClickListener(() -> onProfileClicked());
        }
    }

    static boolean isPaymentFlowFor(CategoryFragment fragment) {
        return fragment.isBookingEnabled;
    }

    static void runOnUiAction(CategoryFragment fragment, quanolor.functional.Action action) {
        fragment.runAction(action);
    }

    /**
     * Refreshes first, then clears the expiry event so it is not handled again.
     */
    private void resetFareAndPricing() {
        refreshCategoryData2();
        categoryViewModel.getFareExpiryEvent().r(null);
    }

    private void updateFareExpiryDialog(PricingResponseData pricing) {
        // Runs only while the expiry sheet is showing. With new pricing it re-enables the CTA and
        // allows dismissal again, using the subtext stored by showFareExpirySheet.
        if (fareExpirySheetDialog.isShowing()) {
            if (ObjectsUtils.isNonNull(selectedCategory)) {
                CategoryFare categoryFare = categoryViewModel.getCategoryFare(selectedCategory.catId);
                if (categoryFare != null) {
                    // An empty fare text is shown as blank. A missing fare for the selected
                    // category leaves the old text.
                    String fareText = FareTextKt.getFareText(categoryFare, rideService.isBookable());
                    fareExpiryDialog.setFareText(TextUtils.isEmpty(fareText) ? "" : fareText);
                }
            }
            fareExpiryDialog.setSubtext(fareExpirySubtext);
            fareExpiryDialog.setCtaEnabled(true);
            fareExpirySheetDialog.setCancelable(true);
            fareExpirySheetDialog.setCanceledOnTouchOutside(true);
        }
    }

    private void handlePaymentState(PaymentOptions q1) {
        // Nothing happens while a bottom sheet is showing, or when options are null or not
        // cancelable.
        if (!isBottomSheetShowing()) {
            if (q1 != null && q1.isCancelable()) {
                if (q1.isCorporate()) {
                    // Corporate rides use the live corp reasons when present, and otherwise those
                    // held by the ride service.
                    startBookingPayment("corporate", (ObjectsUtils.isNonNull(rideService.getCorpReasonsLive().f())) ? (CorpReasons) rideService.getCorpReasonsLive().f() : rideService.getCorpReasons());
                } else {
                    startBookingPayment("personal", null);
                }
            }
        }
    }
}

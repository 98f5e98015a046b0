package yoda.rearch.category.core.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.utils.BalanceLoader;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.paymentsreact.extension.LogExtensionsKt;
import com.squareup.phrase.Phrase;
import daltetia.confirmation.BookingCta;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingRideMode;
import daltetia.search.booking.BookingSearchBar;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.functional.Action;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import yoda.payment.model.Instrument;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bfse.BfseContactSheet;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CouponSheetController;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.core.ui.upsell.UpSellBottomSheetLauncher;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.favourite.FavouriteViewModel;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.utils.MapUtils;
import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.CabInfo;
import yoda.rearch.models.PickupPoint;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.payment.PaymentsRepository;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.rearch.wallet.WalletBalanceHelper;
import yoda.utils.ObjectsUtils;

/**
 * Hosts the category bottom sheet, search bar, booking CTA and map markers, and receives callbacks
 * from the many dialogs and sheets it opens. Most state is held in fields and mutated from
 * LiveData observers and layout listeners.
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener, DateTimePickerListener, FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener
        , SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener, FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener,
        CreditsSoftBlockFragment.CreditsListener, BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerClickListener, FareExpiryDialog.FareExpiryListener
        , BiddingPricesListFragment.BidConfirmListener {

    /**
     * Prefix for stop and drop marker tags; markerCount is appended, e.g. the fourth marker gets
     * "fixed_drop_point_CategoryFragment3".
     */
    private static final String FIXED_DROP_TAG = "fixed_drop_point_" + CategoryFragment.class.getSimpleName();
    private int pendingCategoryIndex;
    private int listHeight;
    private int collapsedHeight;
    private int marginLarge;
    private int cardStartMargin;
    private int baseBottomOffset;
    private CabMarkerManager cabMarkerManager;
    private LocationData pickupLocation;
    private FavouriteViewModel favouriteHelper;
    private LocationData dropLocation;
    private ArrayList<LocationData> nearbyLocations;
    private ConstraintLayout bottomContainer2;
    private CategoryInfo categoryInfo;
    private MainActivityViewModel mainViewModel3;
    private LinearLayoutManager bottomSheetLayoutManager;
    private View contentView2;
    private int defaultListHeight;
    private CategoryAnalytics analytics;
    private CustomerSession appConfig;
    private CategoryAdapter categoryAdapter;
    private boolean isPaymentVisible;
    private String pendingTag;
    private String bookingSource;
    private RecyclerView categoryRecycler;
    private PaymentManager paymentManager;
    private BookingCta confirmationView;
    private int currentListHeight;
    private View bottomSheetView;
    private BfseContactSheet bfseController;
    private BookingSearchBar.UiModel searchBarModel;
    private BookingSearchBar searchBar;
    private CategoryListSize categoryListSize;
    private SheetState sheetState;
    private com.google.android.material.bottomsheet.c_2 bottomSheetDialog2;
    private BookingRideMode rideMode;
    private RideServiceViewModel rideService;
    private BannerStripController bannerStripView;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private CategoryBaseViewModel categoryViewModel;
    private UpSellBottomSheetLauncher upsellController;
    private CouponSheetController couponManager;
    private boolean fareRequested;
    private boolean bookingFlag;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener2;
    private boolean categoryVisible;
    private boolean isBannerShown;
    private BookingConsentDialog blockerSheet;
    private String serviceType = "";
    private int selectedIndex = -1;
    /**
     * Only ever incremented in the shown code, so each added marker gets a distinct tag across
     * repeated calls.
     */
    private int markerCount = 0;
    private String bookingId = "";
    private int fareEstimateCount = 0;
    private int cityRideCount = 0;
    private CategoryAdapter.CategoryListener adapterListener;

    /**
     * While minimize is set, the list's layout manager refuses vertical scrolling.
     */
    private enum SheetState {
        minimize,
        maximize
    }

    /**
     * The loop index is passed to areTrailingLocationsLocked, so the DROP or STOP type depends on
     * the position in nearbyLocations. Entries without a valid LatLng are skipped.
     */
    private void addStopMarkers() {
        if (ObjectsUtils.hasItems(nearbyLocations)) {
            for (int i = 0; i < nearbyLocations.size(); i++) {
                LocationData locationData = nearbyLocations.get(i);
                LatLng latLng = locationData.getLatLng();
                if (hasValidLatLng(latLng)) {
                    if (mainViewModel3.isOlaMapActive()) {
                        boolean isDrop = MapUtils.areTrailingLocationsLocked(i, nearbyLocations);
                        MarkerType markerType  = isDrop ? MarkerType.DROP : MarkerType.STOP;
                        olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(FIXED_DROP_TAG+markerCount,markerType)
                                .setPosition(latLng)
                                .build());
                        markerCount++;
                    } else {

                        String s = MapUtils.areTrailingLocationsLocked(i, nearbyLocations) ? "DROP" : "STOP";
                        addMarkerAt(latLng, s);
                    }
                }
            }
        }
    }

    /**
     * Lazily cached. The repository value is preferred, with the session singleton as the
     * fallback. Once non-null, the cached value is returned without re-reading either source.
     */
    private CustomerSession getAppConfig() {
        if (appConfig == null) {
            appConfig = (CustomerSession) BookingRepository.getInstance().getDetailsLive().f();
            if (appConfig == null){
                appConfig = CustomerSession.getInstance(getContext());
            }
        }
        return appConfig;
    }

    private void openPickupSearch() {
        openSearchScreen("pickup");
    }

    /**
     * Returns before refreshPaymentView when the item or its label is null, so the CTA keeps its
     * previous binding. The balance check uses getUpfrontFare, which is 0 when no category info is
     * present.
     */
    private void updatePaymentDisplay(InstrumentItem instrumentItem) {
        if (instrumentItem == null) return;

        CharSequence paymentText = getCompactLabelText(instrumentItem);
        if (paymentText == null) return;

        refreshPaymentView();

        Instrument instrument = instrumentItem.mInstrument;
        boolean isInstrumentExpired = instrument.attributes.expired;

        boolean isBalanceSufficient = WalletBalanceHelper
                .isBalanceSufficient(getUpfrontFare(), instrumentItem);

        confirmationView.bindPaymentMethod(
                paymentText.toString(),
                instrument.instrumentId,
                instrumentItem.drawableMedium,
                instrumentItem.imageBitmap,
                instrumentItem.imageUrl,
                isInstrumentExpired,
                isBalanceSufficient
        );
    }

    /**
     * Action 101 updates the instrument and books. Action 109 first selects the OLA_CREDIT option
     * when it is found, then does the same. Any other action does nothing.
     */
    private void onCreditsBlockAction(int action) {
        if (action != 101) {
            if (action == 109) {
                InstrumentItem instrument = paymentManager.findOptionByType("OLA_CREDIT");
                if (ObjectsUtils.isNotNull(instrument)) {
                    this.rideService.getPaymentSelectionLive().r(instrument);
                }
                updateInstrument(getPaymentTypeEnum());
                triggerBooking();
            }
        } else {
            updateInstrument(getPaymentTypeEnum());
            triggerBooking();
        }
    }

    /**
     * Acts only when the drop exists and its display address is empty or still the loading
     * placeholder, compared case-insensitively. Otherwise the current address is kept.
     */
    private void refreshDropAddress(boolean fetchAddress) {
        LocationData drop = dropLocation;
        if (drop != null && (ObjectsUtils.isNullOrEmpty(drop.getDisplayAddress())
                || "Loading Drop Address...".equalsIgnoreCase(dropLocation.getDisplayAddress()))) {
            if (fetchAddress) {
                fetchDropAddress(dropLocation.mLatLng);
            } else {
                dropLocation.mAddress = getString(R.string.drop_address_substitute);
                rideService.setDropLocation(dropLocation);
            }
        }
    }

    /**
     * Static accessors below let the anonymous listener and animation classes reach private state.
     */
    static CouponSheetController getCouponManager(CategoryFragment instance) {
        return instance.couponManager;
    }

    static void setCategoryInfo(CategoryFragment instance, CategoryInfo selected) {
        instance.categoryInfo = selected;
    }

    /**
     * Runs only while the category sheet is not yet shown and the confirmation container is
     * visible.
     */
    private void showBookingUi(@NonNull CategoryListSize size) {
        boolean visible = confirmationView.isContainerVisible();
        if (!categoryVisible && visible) {
            searchBar.setEnabledState(true);
            rideMode.setCalendarVisibility(true);
            refreshCtaIfNeeded();
            setBookingVisible(!bookingFlag);
            ViewTreeObserver observer2 = contentView2.getViewTreeObserver();
            if (observer2.isAlive()) {
                observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered until the content has a non-zero height,
                        // so it may fire several times. The categoryVisible flag below keeps the
                        // expansion to a single run.
                        if (CategoryFragment.getContentHeight(CategoryFragment.this) > 0) {
                            CategoryFragment.getContentView(CategoryFragment.this).getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                        if (!CategoryFragment.isCategoryVisible(CategoryFragment.this)) {
                            // The state must be set before refreshSheetLayout, which lays out for
                            // the state it reads.
                            CategoryFragment.setSheetState(CategoryFragment.this, SheetState.maximize);
                            CategoryFragment fragment = CategoryFragment.this;
                            CategoryFragment.refreshSheetLayout(fragment, CategoryFragment.getSheetState(fragment));
                            CategoryFragment fragment1 = CategoryFragment.this;
                            CategoryFragment.animateSheetHeight(fragment1, CategoryFragment.getBottomContainer(fragment1),
                                    CategoryFragment.computeSizeValue(CategoryFragment.this, size));
                            CategoryFragment.setCategoryVisible(CategoryFragment.this, true);
                        }
                    }
                });
            }

        }
    }

    /**
     * Returns null when no manager exists, so callers must handle a null map.
     */
    private Map<String, Boolean> getPaymentFlags() {
        DortarixManager manager = DortarixManager.getManager();
        if (ObjectsUtils.isNotNull(manager)) {
            return manager.getEnrolledCards();
        }
        return null;
    }

    private void schedulePickupSearch() {
        runAfterLoad(this::openPickupSearch);
    }

    private void resetCategoryState() {
        dismissFareSheet();
        analytics.trackFareDisclaimerHide();
    }

    private void updateSearchBar(BookingSearchBar.UiModel model) {
        if (categoryViewModel.isCabAvailable()) {
            searchBar.updateMode(BookingSearchBar.SearchBarType.Pickup_Drop, model);
        } else {
            searchBar.updateMode(BookingSearchBar.SearchBarType.Pickup, model);
        }
    }

    private void updateDropAddressUi() {

        if (dropLocation != null && ObjectsUtils.hasText(dropLocation.getDisplayAddress())){
            bookingSource = dropLocation.getDisplayAddress();
            getSearchBarModel().dropInfo.address = dropLocation.getDisplayAddress();
            getSearchBarModel().dropInfo.stopsText = getStopsText();

        } else {
            getSearchBarModel().dropInfo.address = "";
            getSearchBarModel().dropInfo.stopsText = "";
        }
    }

    static BookingCta getConfirmationView(CategoryFragment instance) {
        return instance.confirmationView;
    }

    static void setSelectedCategoryIndex(CategoryFragment instance, int selected) {
        instance.selectedIndex = selected;
    }

    private void animateHeight2(View view, int height) {
        animateViewHeight(view, height, null);
    }

    /**
     * The last location is the drop itself, so stops are size minus one. For example, 3 locations
     * give "2" to the plural string. With one or no location the text is empty.
     */
    private String getStopsText() {
        int count = ObjectsUtils.hasItems(nearbyLocations) ? nearbyLocations.size() : 0;
        String textToShow = "";
        if (count > 1) {
            count = count - 1;
            textToShow = Phrase.from(getResources().getQuantityString(R.plurals.drop_stops_to_text, count))
                    .put("count", count).format().toString();
        }
        return textToShow;
    }

    private void openDropSearch() {
        openSearchScreen("drop");
    }

    /**
     * The params are always set back on bottomContainer2, so they must belong to that view.
     */
    private void applyAnimatedHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator animator) {
        layoutParams.height = (Integer) animator.getAnimatedValue();
        bottomContainer2.setLayoutParams(layoutParams);
    }

    /**
     * adapterListener is captured when the adapter is built, so it must be assigned before this
     * runs.
     */
    private void setupCategoryList() {
        sheetState = SheetState.minimize;
        bottomSheetLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                if (CategoryFragment.getSheetState(CategoryFragment.this) != SheetState.minimize) {
                    return super.canScrollVertically();
                }
                return false;
            }
        };
        categoryAdapter = new CategoryAdapter(adapterListener);
        categoryRecycler.setLayoutManager(bottomSheetLayoutManager);
        categoryRecycler.setAdapter(categoryAdapter);
        mapViewModel.setZoomTarget(0.0F);
        olaMapViewModel.setPaddingTop(0);
        mapViewModel.getTrafficEnabled().r(Boolean.FALSE);
        olaMapViewModel.setEnabled(false);
    }

    /**
     * A null list is ignored entirely. The drop is taken from the pending secondary favourite
     * first, which is cleared so it is used once. Next comes a favourite matching the current
     * drop, and last the raw live drop.
     */
    private void onStopsChanged(ArrayList<LocationData> list) {
        if (list != null) {
            LocationData drop;
            if (favouriteHelper.getSecondaryLocation().f() != null) {
                drop = (LocationData) favouriteHelper.getSecondaryLocation().f();
                favouriteHelper.setSecondaryLocation(null);
            } else {
                drop = findFavouriteLocation((LocationData) rideService.getDropLocationLive().f());
            }
            // Assigned before updateDropAddressUi, because getStopsText reads this list.
            nearbyLocations = list;
            if (drop != null) {
                dropLocation = drop;
            } else {
                dropLocation = (LocationData) rideService.getDropLocationLive().f();
            }
            categoryViewModel.getDropLocationLive().r(dropLocation);
            updateDropAddressUi();
        }
    }

    static View getSheetView(CategoryFragment instance) {
        return instance.bottomSheetView;
    }

    static void setFareRequested(CategoryFragment instance, boolean value) {
        instance.fareRequested = value;
    }

    /**
     * The start height comes from currentListHeight, not from the view. With a target of 0, or a
     * target equal to the last one, nothing animates and the callback runs at once.
     */
    private void animateViewHeight(View view, int targetHeight, Action callback) {
        if (targetHeight != 0) {
            int startHeight = currentListHeight;
            if (startHeight != targetHeight) {
                // Updated at the start, so a repeated call with the same target during the
                // animation skips straight to the callback.
                currentListHeight = targetHeight;
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                        // Linear blend of the two heights. For example, start 400, target 800 and
                        // interpolatedTime 0.5 give 600.
                        int height = Math.abs((int) (startHeight + (targetHeight - startHeight) * interpolatedTime));
                        view.getLayoutParams().height = height;
                        view.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation endedAnimation) {
                        // The animation can end after the fragment is detached. In that case the
                        // callback and scroll restore are skipped.
                        if (CategoryFragment.this.isAdded()) {
                            CategoryFragment.getSheetView(CategoryFragment.this).setVisibility(View.GONE);
                            CategoryFragment.invokeCallback(CategoryFragment.this, callback);
                            // Keeps the selected category in view after collapsing. Position 0
                            // needs no offset scroll.
                            if (CategoryFragment.getCategoryAdapter(CategoryFragment.this).getSelectedPosition() > 0
                                    && CategoryFragment.getSheetState(CategoryFragment.this) == SheetState.minimize) {
                                CategoryFragment.getListLayoutManager(CategoryFragment.this)
                                        .scrollToPositionWithOffset(CategoryFragment.getCategoryAdapter(CategoryFragment.this).getSelectedPosition(),
                                        CategoryFragment.getScrollOffset(CategoryFragment.this));
                            }
                            CategoryFragment.onSheetAnimationEnd(CategoryFragment.this);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation repeatedAnimation) {}

                    @Override
                    public void onAnimationStart(Animation startedAnimation) {}
                });
                // Rental uses a 150 ms duration and every other service type uses 300 ms.
                animation.setDuration(!"rental".equalsIgnoreCase(serviceType) ? 300L : 150L);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                view.startAnimation(animation);
                return;
            }
        }
        runCallback(callback);
    }

    /**
     * A size that maps to 0 falls back to the last animated height.
     */
    private int getCurrentListHeight() {
        int height = getHeightForSize(categoryListSize);
        return height == 0 ? currentListHeight : height;
    }

    private void scheduleDropSearch() {
        runAfterLoad(this::openDropSearch);
    }

    private void requestCategories() {
        // Skipped when not attached. Categories are cleared before the fetch so the loading state
        // does not show stale items.
        if (isAdded() && getActivity() != null) {
            categoryViewModel.clearCategories();
            showCategoriesLoading();
            categoryViewModel.getCategoryRepository().fetchCategories(pickupLocation, nearbyLocations, dropLocation,
                    categoryViewModel.isSyncEnabled(), rideService.getPickupTime(), rideService.getBookingMode());
        }
    }

    private void showCabMarkers(List<CabInfo> cabs) {
        // A null or empty list leaves the existing cab markers as they are.
        if (ObjectsUtils.hasItems(cabs)) {
            if (mainViewModel3.isOlaMapActive()) {
                List<CabMarker> markers = new ArrayList<>();
                for (CabInfo cab : cabs) {
                    markers.add(new CabMarker.Builder(String.valueOf(cab.getId()), bookingId)
                            .setBearing(cab.getLocation().getBearing()).setLat(cab.getLocation().getLat()).setLng(cab.getLocation().getLng())
                            .setCategoryId((String) categoryViewModel.getSelectedCategoryLive().f()).build());
                }
                olaMapViewModel.showCabMarkers(markers);
            } else {
                CategoryFragment fragment = this;
                cabMarkerManager.updateMarkers(cabs, cab -> fragment.toCabMarker(cab));
            }
        }
    }

    private void onBannerStripVisibilityChanged(Boolean visible) {
        // A null value throws on unboxing.
        if (visible) {
            layoutListener2 = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first layout pass, so the list is resized once each time the
                    // strip is shown. The new height is the base height plus the strip's measured
                    // height.
                    CategoryFragment.getBannerStrip(CategoryFragment.this).getView().getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    CategoryFragment fragment = CategoryFragment.this;
                    CategoryFragment.requestListResize(fragment,
                            CategoryFragment.getBaseListHeight(fragment)
                            + CategoryFragment.getBannerStrip(CategoryFragment.this).getView().getMeasuredHeight(), null);
                    LogExtensionsKt.logDebug("compose_logs", "getBannerStripCompose onGlobalLayout");
                }
            };
            bannerStripView.getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener2);
        } else {
            resizeList(defaultListHeight, null);
        }
    }

    static SheetState getSheetState(CategoryFragment instance) {
        return instance.sheetState;
    }

    static void setUpsellView(CategoryFragment instance, UpSellBottomSheetLauncher value) {
        instance.upsellController = value;
    }

    /**
     * Returns null unless the CTA is in book state. The first unserviceable reason overrides both
     * BOOK and MORE_DETAILS.
     */
    private String getBookButtonLabel() {
        if (confirmationView.isBook()) {
            String label = confirmationView.isCouponApplied() ? "MORE_DETAILS" : "BOOK";
            if (categoryInfo != null && categoryInfo.unServiceableReasons != null && categoryInfo.unServiceableReasons.size() > 0) {
                label = categoryInfo.unServiceableReasons.get(0);
            }
            return label;
        }
        return null;
    }

    private int getBottomOffset() {
        int offset = baseBottomOffset;
        offset += getResources().getDimensionPixelSize(R.dimen.margin_16);
        // Extra spacing is added when booking review is off.
        if (!isBookingReviewEnabled()) {
            offset += getResources().getDimensionPixelSize(R.dimen.margin_8);
        }


        // Assured outstation categories reserve room for the benefit list and disclaimer only when
        // each is present.
        if ("outstation".equalsIgnoreCase(serviceType) && categoryInfo != null && categoryInfo.isAssuredCategory) {
            if (ObjectsUtils.hasItems(categoryInfo.benefitList)) {
                offset += getResources().getDimensionPixelSize(R.dimen.dk_margin_56);//assured benefit list
            }
            if (ObjectsUtils.hasText(categoryInfo.assuredDisclaimerText)) {
                offset += getResources().getDimensionPixelSize(R.dimen.dk_margin_32);//assured disclaimer text
            }
        }
        return offset;
    }

    private void applyMapPaddingAnimation(int topStart, int topDelta, int bottomStart, int bottomDelta, ValueAnimator animator) {
        // Map padding is left untouched while the payment view is visible.
        if (isPaymentVisible) {
            return;
        }
        // The animated value is treated as a percentage. For example, topStart 100, topDelta 200
        // and a value of 50 give a top padding of 200. The animator must produce Float values for
        // this cast.
        float fraction = (Float) animator.getAnimatedValue();
        int top = (int) (topStart + fraction * topDelta / 100f);
        int bottom = (int) (bottomStart + fraction * bottomDelta / 100f);
        mapViewModel.setMapPadding(0, top, 0, bottom);
        // The second map uses fareEstimateCount as horizontal padding and adds cityRideCount to
        // both top and bottom.
        olaMapViewModel.setMapPadding(fareEstimateCount, top+cityRideCount, fareEstimateCount, bottom+cityRideCount);
    }

    private void registerPaymentListener(WeakReference<BalanceLoadListener> weakReference2) {
        new BalanceLoader(requireContext()).fetchBalance(weakReference2);
    }

    private void updateRideMode(BookingSearchBar.RideType rideType ) {
        // When sync is disabled, any ride type other than NA is shown as RideLater.
        BookingSearchBar.RideType mode = rideType != BookingSearchBar.RideType.NA && !categoryViewModel.isSyncEnabled() ?
                BookingSearchBar.RideType.RideLater : rideType;
        rideMode.bind(mode, getSearchBarModel());
    }

    private void updatePickupAddressUi(){
        //set pickup text
        if (pickupLocation != null && ObjectsUtils.hasText(pickupLocation.getDisplayAddress())) {
            getSearchBarModel().pickupInfo.address = pickupLocation.getDisplayAddress();
            getSearchBarModel().pickupInfo.locationDirty = rideService.isLocationDirty();
        } else {
            getSearchBarModel().pickupInfo.address = getString(R.string.your_location);
            if (pickupLocation != null) {
                pickupLocation.mAddress = getString(R.string.your_location);
            }
        }
    }

    static BookingConsentDialog getPricingHelper(CategoryFragment instance) {
        return instance.blockerSheet;
    }

    static void setPendingTag(CategoryFragment instance, String value) {
        instance.pendingTag = value;
    }

    private void refreshCategories(boolean isRouteChange){
        rideService.getPreBookingFlagLive().r(null);
        categoryViewModel.setPricingLoading(false);
        categoryViewModel.setCategoryConsent((String) BookingRepository.getInstance().getBookingIdLive().f(), isRouteChange);
    }

    /**
     * Returns 0 when no category info is present.
     */
    private int getUpfrontFare() {
        return rideService.getCategoryInfoLive().f() != null ? ((CategoryInfo) rideService.getCategoryInfoLive().f()).upfrontFare : 0;
    }

    private void onCategorySelected(CabCategoryModel categoryModel) {
        handleCabCategories(categoryModel);

    }

    /**
     * Each call creates a new repository and registers a fresh observer bound to this fragment's
     * lifecycle.
     */
    private void loadOlaCreditBalance() {
        CustomerSession session = (CustomerSession) BookingRepository.getInstance().getDetailsLive().f();
        if (session != null) {
            PaymentsRepository repository = new PaymentsRepository();
            repository.fetchOutstandingAmount(session.getCurrencyCode(), "ola_credit");
            repository.getOutstandingLiveData().k(this, this::handlePaymentResult);
        }
    }

    /**
     * Markers and categories are refreshed before the address fields, and the search bar is
     * updated last so it shows the new addresses.
     */
    private void refreshBookingState(){
        updateRouteMarkers();
        refreshCategories(isRideFlagSet());
        refreshDropAddress(true);
        updatePickupAddressUi();
        updateDropAddressUi();
        if (searchBarModel != null){
            updateSearchBar(searchBarModel);
        }
    }

    private void onPickupChanged(LocationData value) {
        LocationData fav;
        // A pending favourite is used once and then cleared.
        if (favouriteHelper.getLocation().f() != null) {
            fav = (LocationData) favouriteHelper.getLocation().f();
            favouriteHelper.setLocation(null);
        } else {
            fav = findFavouriteLocation(value);
        }
        // The favourite replaces the raw pickup only for a manual pickup type other than CHOOSE.
        if (fav != null && value != null && value.manualPickupType != null &&
                !PickupPoint.Companion.getCHOOSE().equalsIgnoreCase(value.manualPickupType)) {
            pickupLocation = fav;
        } else {
            pickupLocation = value;
        }
        // Dereferences value and the appConfig field directly, so value must be non-null and
        // appConfig already loaded. This stores the raw pickup's LatLng even when the favourite
        // was chosen.
        appConfig.pickupLatLng = value.getLatLng();
        categoryViewModel.getPickupLocationLive().r(pickupLocation);
        rideService.getOutstationDiscoveryLive().r(null);
        updatePickupAddressUi();
    }

    static LocationData getDropLocation(CategoryFragment instance) {
        return instance.dropLocation;
    }

    static void refreshBookingUi(CategoryFragment instance) {
        instance.updateRouteMarkers();
    }

    private void computeLayoutHeights() {
        boolean resizeFinalCategoryList = false;
        if (appConfig != null && appConfig.getFeatureConfig() != null) {
            resizeFinalCategoryList = appConfig.getFeatureConfig().getCategoryListResize();
        }
        // The list takes 38% or 45% of pendingCategoryIndex depending on the feature flag. For
        // example, 2000 gives 760 or 900.
        listHeight = (int) (pendingCategoryIndex * (resizeFinalCategoryList ? 0.38 : 0.45));
        // The collapsed height never drops below map_min_height.
        collapsedHeight = Math.max(listHeight, (int) getResources().getDimension(R.dimen.map_min_height));
        marginLarge = (int) getContext().getResources().getDimension(R.dimen.dk_margin_96);
        cardStartMargin = (int) getContext().getResources().getDimension(R.dimen.dk_margin_72);
    }

    private int getUpsellContainerHeight() {
        // Space is reserved only when upsell metadata exists for the current bookingId.
        return categoryViewModel.getUpsellMetadata(bookingId) != null ?
                getResources().getDimensionPixelSize(R.dimen.dk_upsell_container_height) : 0;
    }

    private void reopenDropSearch() {
        openSearchScreen("drop");
    }
}

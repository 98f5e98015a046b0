package yoda.rearch.category.core.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.l_2;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.mapoverlays.marker.OverlayMarker;
import com.lorvinor.customer.utils.DisplayUtils;

import daltetia.cabcategory.CategoryType;
import daltetia.confirmation.BookingCta;
import daltetia.confirmation.BookingCtaFactory;
import daltetia.model.CategoryInfo;
import daltetia.payment.PaymentParams;
import daltetia.search.SearchCallbacks;
import java.util.ArrayList;
import java.util.List;
import yoda.editpickup.listener.DefaultAnimatorListener;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bfse.BfseContactSheet;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CouponHost;
import yoda.rearch.category.core.coupons.CouponsController;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.CategoryRideServiceViewModel;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.RoutePolylineAnimator;
import yoda.rearch.map.utils.MapUtils;
import yoda.rearch.map.utils.MoveResult;
import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.models.NearbyCab;
import yoda.rearch.models.pricing.RouteMetadata;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.olamap.OlaMarkerState;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.payment.PaymentOptionsManager;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.WalletBlockerSheet;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class CategoryFragment extends BaseFragment
    implements View.OnClickListener, DebounceClickListener, DateTimePickerListener,
    FareDetailsCard.RateCardListener, BackPressListener,
    ConnectivityListener, SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener,
    FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener,
    CreditsSoftBlockFragment.CreditsSoftBlockListener,
    ConsentDialog.ConsentListener, WalletBlockerSheet.BlockerClickListener, FareExpiryDialog.FareExpiryListener,
    BiddingPricesListFragment.BidConfirmListener {
    /**
     * Key for the fixed pickup pin. clearMapOverlays removes it by this name, so it must match the
     * key used when the pin is added.
     */
    private static final String FIXED_PICKUP_POINT = "fixed_pickup_point_" + CategoryFragment.class
        .getSimpleName();
    /**
     * Prefix for the indexed drop marker keys. A suffix from 0 to markerCount - 1 is appended.
     */
    private static final String FIXED_DROP_POINT = "fixed_drop_point_" + CategoryFragment.class
        .getSimpleName();
    private MainActivityViewModel mainViewModel;
    private MapViewModel mapViewModel;
    private DataManager dataManager;
    private CategoryRideServiceViewModel rideServiceViewModel;
    private CategoryBaseViewModel categoryViewModel;
    private OlaMapViewModel olaMapViewModel;
    private PaymentManager paymentManager;
    private View contentView;
    private TextSwitcher titleSwitcher;
    private CategoryAdapter categoryAdapter;
    private BaseCategorySpliceAdapter spliceAdapter;
    private LinearLayout buttonContainer;
    private ConstraintLayout bottomContainer2;
    private int marginLarge;
    private String serviceType = "";
    private int selectedIndex = -1;
    private LocationData pickupLocation, dropLocation;
    private List<Marker> markers = new ArrayList<>();
    private Marker pickupMarker;
    private int markerCount = 0;
    private ValueAnimator exitAnimator;
    private int collapsedHeight;
    private FrameLayout bottomContainer3;

    private BookingCta confirmationSheetView;
    private int largeMarginPx;
    private View placeholderView;
    private String bookingId = "";
    private FrameLayout blockerFrame;
    private SheetState sheetState;
    private boolean isCollapsed;
    private RecyclerView categoryRecycler;
    private Boolean bookAccepted;
    private int campaignPosition;
    private CategoryAnalytics categoryAnalytics;
    private Handler handler = null;
    private Runnable pendingRunnable = null;
    private int offerIndex = 0;
    private CouponHost couponCallback = new CouponHost() {
        @Override
        public int getCouponCount() {
            return CategoryFragment.getPaymentManager(CategoryFragment.this).getCouponCount();
        }

        @Override
        public String getState() {
            // Reported as "expanded" only while the CTA uses its tall layout.
            return CategoryFragment.getConfirmationCta(CategoryFragment.this).isTallLayout() ? "expanded" : "collapsed";
        }
    };
    private BfseContactSheet bfseController;
    private int cityRideCount = 0;
    private boolean bookingFlag;
    private OverlayMarker overlayMarker;
    private ConstraintLayout bottomContainer;
    private OverlayMarker dropOverlay;
    private l_2 mapOverlay;
    private CustomerSession customerSession;
    private BannerStripView bannerStripView;
    private CategoryAdapter.CategoryListener adapterListener;
    private CategoryListSize categoryListSize;
    private final EventObserver archObserver;
    private RoutePolylineAnimator mapController;
    private boolean isFareExpired;
    private boolean isBookingEnabled;
    private CategoryInfo categoryInfo;

    private void clearMapOverlays() {
        if (pickupMarker != null) {
            pickupMarker.remove();
        }
        olaMapViewModel.removeMarker(FIXED_PICKUP_POINT);
        clearCabMarkers();
        if (overlayMarker != null) {
            overlayMarker.remove();
        }
        if (dropOverlay != null) {
            dropOverlay.remove();
        }
    }

    /**
     * A minimized sheet logs "zoom_in" and a maximized one logs "zoom_out".
     */
    private void logZoomEvent() {
        switch (sheetState) {
            case minimize:
                categoryAnalytics.trackMapZoom("zoom_in");
                break;
            case maximize:
                categoryAnalytics.trackMapZoom("zoom_out");
                break;
            default:
                break;
        }
    }

    static CategoryAnalytics getAnalytics(CategoryFragment categoryFragment) {
        return categoryFragment.categoryAnalytics;
    }

    static void setIsCollapsed(CategoryFragment categoryFragment, boolean flag) {
        categoryFragment.isCollapsed = flag;
    }

    static void refreshBooking(CategoryFragment categoryFragment) {
        categoryFragment.refreshBookingState();
    }

    /**
     * Fills the payment widget params from the current fare. balance is always 0. creditBalance is
     * left unset when there is no user profile. The payment type is taken from the live selection,
     * then from the session's preferred mode for the category, and is "" when neither exists.
     */
    private PaymentParams buildPaymentParams(String category) {
        UserProfile user = BookingRepository.getInstance().getStateLive().f();
        PaymentParams instrument = new PaymentParams();
        instrument.amountText = getFareAmount() + "";
        if (user != null) {
            instrument.creditBalance = user.getOlaCreditBalance();
        }
        instrument.balance = 0;
        instrument.amount = getFareAmount();
        instrument.isEnabled = true;
        InstrumentItem selected = rideServiceViewModel.getPaymentSelectionLive().f();
        if (selected == null) {
            if (customerSession != null) {
                selected = customerSession.getPreferredPaymentMode(getContext(), category);
            }
        }
        instrument.paymentType = selected != null ? selected.getType() : "";
        return instrument;
    }

    /**
     * Shows one offer and reposts pendingRunnable to show the next one after delay. offerIndex is
     * reset to 0 if the list has shrunk below it. An empty or null list clears the text instead.
     */
    private void rotateOfferText(List<String> offers, long delay) {
        if (ObjectsUtils.hasItems(offers)) {
            if (offerIndex >= offers.size()) {
                offerIndex = 0;
            }
            showOfferText(offers.get(offerIndex));
            if (offers.size() > 1) {
                // Advances with wrap-around. With 3 offers, index 2 shows the third offer and then
                // moves to 0. A single offer is shown once and never reposted. Nothing is reposted
                // while handler is still null.
                offerIndex = (offerIndex + 1) % offers.size();
                if (ObjectsUtils.isNotNull(handler)) {
                    handler.postDelayed(pendingRunnable, delay);
                }
            }
        } else {
            showOfferText(null);
        }
    }

    /**
     * Returns null when the cab has no location or an empty id, so callers must handle a missing
     * marker.
     */
    private CabMarker buildCabMarker(NearbyCab cab) {
        if (cab.getLocation() == null || ObjectsUtils.isEmpty(cab.getId())) {
            return null;
        } else {
            return new CabMarker.Builder(String.valueOf(cab.getId()), bookingId)
                .setBearing(cab.getLocation().getBearing())
                .setLat(cab.getLocation().getLat())
                .setLng(cab.getLocation().getLng()).setCabCategory(categoryViewModel.getUpsellTypeLive().f())
                .build();
        }
    }

    /**
     * Releases every source this fragment observes with itself as owner. The booking event stream
     * is tied to archObserver instead, so it is handled through that instance.
     */
    private void unregisterObservers() {
        if (ObjectsUtils.isNotNull(spliceAdapter)) {
            spliceAdapter.clearContent();
        }
        dataManager.getNetworkState().q(this);
        rideServiceViewModel.getPickupMediatorLive().q(this);
        rideServiceViewModel.getCategoryDetailsLive().q(this);
        rideServiceViewModel.getSelectedCategoryLive().r(null);
        categoryViewModel.getDiscoveryLive().q(this);
        categoryViewModel.getPricingDataLive().q(this);
        categoryViewModel.getCategoryInfoLive().q(this);
        categoryViewModel.getCategoryListSizeLive().q(this);
        categoryViewModel.getPickupReady().q(this);
        categoryViewModel.getPickupReady().r(null);
        categoryViewModel.getCabCategoryLive().q(this);
        categoryViewModel.getGateLive().q(this);
        categoryViewModel.getRouteMetadataLive().q(this);
        categoryViewModel.getRouteMetadataLive().r(null);
        categoryViewModel.getCityLive().r(null);
        mapViewModel.getBoundsReady().r(new Event<>(Boolean.TRUE));
        rideServiceViewModel.getAllocationConfigLive().r(null);
        rideServiceViewModel.getAllocationConfigLive().q(this);
        BookingRepository.getInstance().getPaymentResultLive().q(this);
        rideServiceViewModel.getBookingEventLive().p(archObserver);
        rideServiceViewModel.getBlockerSheetEvent().q(this);
        rideServiceViewModel.getBlockerErrorEvent().q(this);
        categoryViewModel.getLoadingLive().q(this);
        removeUpsellObserver();
        getLifecycle().d(bfseController);
    }

    /**
     * Every reported field falls back to "NA" when its source is missing. The coupon name is taken
     * from the category name.
     */
    private void reportCouponDetails() {
        String paymentModeName = "NA";
        String couponName = "NA";
        String couponType = "NA";
        String couponCode = "NA";
        String offerText = "NA";
        InstrumentItem instrumentItem = rideServiceViewModel.getPaymentSelectionLive().f();
        if (instrumentItem != null && instrumentItem.title != null) {
            paymentModeName = instrumentItem.title.toString();
        }
        if (categoryInfo != null && categoryInfo.categoryName != null) {
            couponName = categoryInfo.categoryName;
        }
        if (categoryInfo != null && categoryInfo.couponType != null) {
            couponType = categoryInfo.couponType;
        }
        if (categoryViewModel != null && categoryViewModel.getAppliedCoupon() != null && categoryViewModel
            .getAppliedCoupon().getCode() != null) {
            couponCode = categoryViewModel.getAppliedCoupon().getCode();
        }
        if (titleSwitcher != null && ObjectsUtils.isNotNull(((TextView) titleSwitcher.getCurrentView()).getText())) {
            offerText = ((TextView) titleSwitcher.getCurrentView()).getText().toString();
        }
        categoryViewModel.getAnalytics().trackCouponDetails(offerText, couponName, paymentModeName, couponCode, couponType);
    }

    static CategoryAdapter.CategoryListener getCategoryCallbacks(CategoryFragment categoryFragment) {
        return categoryFragment.adapterListener;
    }

    static void setPendingFlag(CategoryFragment categoryFragment, Boolean bool) {
        categoryFragment.bookAccepted = bool;
    }

    /**
     * A view can have only one parent. The view is detached from its current parent first, and
     * that parent loses all of its other children too. Only then is it added to blockerFrame. A
     * null view is ignored.
     */
    private void showCardView(View view) {
        if (ObjectsUtils.isNotNull(view)) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            blockerFrame.addView(view);
            blockerFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "NOW" when sync is enabled, otherwise "LATER".
     */
    private String getRideTypeLabel() {
        return categoryViewModel.isSyncEnabled() ? "NOW" : "LATER";
    }

    private void hidePlaceholder() {
        placeholderView.setVisibility(View.GONE);
    }

    private void refreshRouteState() {
        refreshNoInternet();
    }

    /**
     * Releases map resources for every service type except "outstation", including the initial
     * empty type.
     */
    private void refreshNonOutstation() {
        if (!"outstation".equalsIgnoreCase(serviceType)) {
            releaseMapResources();
        }
    }

    /**
     * Animates bottomContainer2 over 300 ms. The container is hidden when the animation ends,
     * whatever the target height is.
     */
    private void animateFareHeight(int from, int to) {
        ViewGroup.LayoutParams params = bottomContainer2.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300L);
        animator.addUpdateListener(valueAnimator -> applyLayoutHeight(params, valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                CategoryFragment.getFareContainer(CategoryFragment.this).setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    static BannerStripView getSheetController(CategoryFragment categoryFragment) {
        return categoryFragment.bannerStripView;
    }

    /**
     * Writes isBookingEnabled.
     */
    static void setFareVisible(CategoryFragment categoryFragment, boolean flag) {
        categoryFragment.isBookingEnabled = flag;
    }

    /**
     * Invalid coordinates are dropped silently. locationData itself must be non-null.
     */
    private void addLatLngIfValid(List<LatLng> list, LocationData locationData) {
        LatLng latLng = locationData.getLatLng();
        if (isValidLatLng(latLng)) {
            list.add(latLng);
        }
    }

    /**
     * The live payment selection is used only when the user has a corporate profile on a
     * non-corporate ride, or when the ride category is "personal". Otherwise a fallback is looked
     * up: the default instrument for "corporate", and the preferred instrument for any other
     * category. Returns null when nothing is found.
     */
    private String resolvePaymentInstrumentId(String category, String subProduct) {
        InstrumentItem selected = null;
        if ((hasCorporateProfile() && !rideServiceViewModel.corpRide) || "personal"
            .equalsIgnoreCase(rideServiceViewModel.getRideCategory())) {
            selected = rideServiceViewModel.getPaymentSelectionLive().f();
        }

        if ("corporate".equalsIgnoreCase(category)) {
            if (selected == null) {
                selected = PaymentOptionsManager.getInstance(getContext())
                    .getDefaultInstrument(category);
            }
        } else {
            if (selected == null) {
                selected = PaymentOptionsManager.getInstance(getContext())
                    .getPreferredInstrument(
                        category,
                        subProduct,
                        bookingId, isPaymentFilterEnabled()
                    );
            }
        }
        return selected != null ? selected.mInstrument.instrumentId : null;
    }

    private void hidePlaceholderForMap(MoveResult result) {
        placeholderView.setVisibility(View.GONE);
    }

    private void refreshSummary() {
        continueOutstationBooking();
    }

    private void clearCabMarkers() {
        if (ObjectsUtils.hasItems(markers)) {
            for (Marker marker : markers) {
                if (ObjectsUtils.isNotNull(marker)) {
                    marker.remove();
                }
            }
            markers.clear();
        }
        // drop markers on the Ola map are keyed by index
        while (markerCount > 0) {
            // Decrementing before the removal makes the keys run from markerCount - 1 down to 0.
            // With 3 drop markers this removes suffixes 2, 1 and 0 and leaves markerCount at 0,
            // ready for the next set.
            markerCount = markerCount - 1;
            olaMapViewModel.removeMarker(FIXED_DROP_POINT + markerCount);
        }
    }

    /**
     * Pricing is requested here only when three things hold: the response asks for it, no pricing
     * data exists yet, and the service type is "daily" in any case.
     */
    private void handleCabCategories(CabCategoryModel response) {
        populateCategories(response);
        if (response.isToEnablePricingCall && categoryViewModel.getPricingDataLive().f() == null && "daily"
            .equalsIgnoreCase(serviceType)) {
            categoryViewModel.onCategoryChanged();
        }
    }

    static View getRootView(CategoryFragment categoryFragment) {
        return categoryFragment.contentView;
    }

    /**
     * Writes bookingFlag.
     */
    static void setWasShown(CategoryFragment categoryFragment, boolean flag) {
        categoryFragment.bookingFlag = flag;
    }

    /**
     * Clears all pins and overlays first, so repeated calls never stack markers.
     */
    private void updateRouteMarkers() {
        clearMapOverlays();
        Event<RouteMetadata> metadataEvent = categoryViewModel.getRouteMetadataLive().f();
        if (!mainViewModel.isOlaMapActive() && metadataEvent != null) {
            RouteMetadata routeMetadata = metadataEvent.peekContent();
            if (routeMetadata != null) {
                String metadata = routeMetadata.getType();
                if (ObjectsUtils.isNotEmpty(metadata)) {
                    // An "arch" route type draws only the two overlays and returns early. It skips
                    // both the pickup pin and the drop markers.
                    switch (metadata) {
                        case "arch":
                            if (pickupLocation != null) {
                                this.overlayMarker = new OverlayMarker();
                                overlayMarker.setIcon(BitmapFactory
                                    .decodeResource(getResources(), 2131232752));
                                overlayMarker.setLatLng(pickupLocation.getLatLng());
                                mapViewModel.setPickupOverlay(overlayMarker);
                            }
                            if (dropLocation != null) {
                                dropOverlay = new OverlayMarker();
                                dropOverlay.setIcon(BitmapFactory
                                    .decodeResource(getResources(), 2131232666));
                                dropOverlay.setLatLng(dropLocation.getLatLng());
                                mapViewModel.setDropOverlay(dropOverlay);
                            }
                            return;
                        default:
                    }
                }
            }
        }
        // The keyed pickup marker is used when isOlaMapActive() is true. Otherwise the marker
        // result is observed once, so the callback cannot fire again on later emissions.
        if (pickupLocation != null) {
            if (mainViewModel.isOlaMapActive()) {
                olaMapViewModel.addMarker(new OlaMarkerState.Builder(FIXED_PICKUP_POINT, MarkerType.PICKUP)
                    .setPosition(pickupLocation.getLatLng()).build());
            } else {
                RearchUtils
                    .observeOnce(mapViewModel.addMarker(new MarkerOptions()
                            .position(pickupLocation.getLatLng())
                            .b(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(2131232752))),
                        this::onPickupMarkerAdded);
            }
        }
        addDropMarkers();
    }

    /**
     * A null or empty card type returns an empty Bundle. Every type other than OUT_OF_SERVICE_AREA
     * gets drop search args.
     */
    private Bundle buildCardBundle(ErrorCards errorCards) {
        Bundle args = new Bundle();
        String cardType = errorCards.getCardType();
        if (ObjectsUtils.isNotEmpty(cardType)) {
            // only the out-of-service-area card opens the pickup search
            switch (cardType) {
                case "OUT_OF_SERVICE_AREA":
                    args = SearchNavigator.pickupSearchArgs(null);
                    break;
                default:
                    args = SearchNavigator.dropSearchArgs(null);
            }
        }
        return args;
    }

    private void setMapOverlay(l_2 overlay) {
        this.mapOverlay = overlay;
    }

    /**
     * The bottom padding never drops below 64dp. For example, on a screen where 64dp is 192px, an
     * animated value of 40 becomes 192.
     */
    private void applyMinZoom(ValueAnimator valueAnimator) {
        int bottomPadding = (int) valueAnimator.getAnimatedValue();
        int paddingPx = (int) DisplayUtils.dpToPx(64.0F);
        bottomPadding = Math.max(bottomPadding, paddingPx);
        olaMapViewModel.setBottomPadding(bottomPadding);
    }

    /**
     * Flips between the two sheet states. Expanding shows the selected category's offer and
     * rebinds every row. Collapsing clears the offer text. A state outside these two returns
     * without any change.
     */
    private void toggleExpandState() {
        int nextHeight;
        switch (sheetState) {
            case minimize:
                nextHeight = getMaximizedHeight();
                sheetState = SheetState.maximize;
                showExpandedViews();
                CategoryInfo info = categoryInfo;
                if (info != null) {
                    showOfferText(info.offerCouponText);
                }
                if (categoryRecycler.getAdapter() != null) {
                    categoryRecycler.getAdapter().notifyDataSetChanged();
                }
                bannerStripView.onExpanded();
                break;
            case maximize:
                nextHeight = getMinimizedHeight();
                sheetState = SheetState.minimize;
                showOfferText(null);
                bannerStripView.onCollapsed();
                break;
            default:
                return;
        }
        // The state is stored before any animation starts. When startX is 1 and there is a
        // campaign position, the map padding is animated instead of the sheet height.
        updateSheetState();
        if (categoryListSize.startX == 1 && campaignPosition > 0) {
            animateMapPadding(shouldAnimateMap(categoryViewModel.expandedByDefault, sheetState == SheetState.minimize));
        } else {
            animateSheetHeight(bottomContainer, nextHeight);
        }
    }

    /**
     * Does nothing for a null response or an empty category list.
     */
    private void populateCategories(CabCategoryModel response) {
        if (ObjectsUtils.isNotNull(response) && ObjectsUtils.hasItems(response.categoryList)) {
            categoryAdapter.setCategories(response.categoryList);
            updatePaymentInstrument(getRideTypeLabel());

            // The default category is applied only while buttonContainer is hidden. Once the
            // container is visible, the current selection is left as it is.
            if (buttonContainer.getVisibility() != View.VISIBLE) {
                for (int i = 0; i < response.categoryList.size(); i++) {
                    if (ObjectsUtils.isNotEmpty(response.defaultCategory)) {
                        if (response.defaultCategory
                            .equalsIgnoreCase(response.categoryList.get(i).catId)) {
                            if (categoryAdapter.getSelectedPosition() != i) {
                                categoryAdapter.setSelectedPosition(i);
                            }
                            break;
                        }
                    }
                }
            }
            // Only the first item's card type decides whether a campaign view is tracked.
            if (CategoryType.PROMO == response.categoryList.get(0).cardType) {
                categoryViewModel.trackCampaignView(CustomerSession.getInstance(getContext()));
            }
            // With accessibility on, items are refreshed through refreshCategoryItems instead of a
            // full data-set change.
            if (AccessibilityUtils.isAccessibilityEnabled(getContext())) {
                refreshCategoryItems(response.categoryList);
            } else {
                categoryAdapter.notifyDataSetChanged();
            }
            CategoryInfo info = categoryInfo;
            if (info != null) {
                categoryAnalytics.trackStrikethrough(response.categoryList, info);
            }
            // Position 0 never triggers this block. Scrolling and the offer update happen only
            // when the selection moved to a new position above 0.
            if (categoryAdapter.getSelectedPosition() > 0) {
                if (categoryAdapter.getSelectedPosition() != selectedIndex) {
                    selectedIndex = categoryAdapter.getSelectedPosition();
                    categoryRecycler.w1(selectedIndex);
                    if (categoryRecycler.getAdapter() != null) {
                        CategoryInfo categorys = ((CategoryAdapter) categoryRecycler.getAdapter())
                            .getCategory(selectedIndex);
                        if (categorys != null && categorys.offerCouponText != null) {
                            showOfferText(categorys.offerCouponText);
                        }
                    }
                }
            }
        }
    }

    static CouponHost getCouponCallback(CategoryFragment categoryFragment) {
        return categoryFragment.couponCallback;
    }

    /**
     * Writes isFareExpired.
     */
    static void setPendingRefresh(CategoryFragment categoryFragment, boolean flag) {
        categoryFragment.isFareExpired = flag;
    }

    /**
     * Nothing is added when the fragment has no context. A null LiveData result is ignored.
     */
    private void addMarkerAt(LatLng target, String markerName) {
        if (getContext() != null) {
            LiveData<Marker> liveData = mapViewModel.addMarker(new MarkerOptions()
                .icon(MapUtils.getMarkerIcon(getContext(), markerName))
                .position(target).b(0.5f, 0.5f));
            if (ObjectsUtils.isNotNull(liveData)) {
                RearchUtils.observeOnce(liveData, this::onMarkerAdded);
            }
        }
    }

    /**
     * A large panel uses the full marginLarge. Otherwise half is used, with integer division, so
     * 45 gives 22.
     */
    private int getPanelHeight() {
        return (ObjectsUtils.isNotNull(categoryViewModel) &&
            categoryViewModel.isLargePanel()
        ) ? marginLarge : marginLarge / 2;
    }

    private void setMapPresenter(RoutePolylineAnimator animator) {
        this.mapController = animator;
    }

    /**
     * Same clamp as applyMinZoom: padding is at least 64dp.
     */
    private void applyMinZoomLevel(ValueAnimator valueAnimator) {
        int bottomPadding = (int) valueAnimator.getAnimatedValue();
        int paddingPx = (int) DisplayUtils.dpToPx(64.0F);
        bottomPadding = Math.max(bottomPadding, paddingPx);
        olaMapViewModel.setBottomPadding(bottomPadding);
    }

    /**
     * The running animator is kept in exitAnimator. When it ends, a non-negative scroll position
     * is passed to the recycler. Negative values are skipped.
     */
    private void animateViewHeight(View targetView, int startHeight, int endHeight) {
        exitAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        exitAnimator.addUpdateListener(valueAnimator -> applyViewHeight(targetView, valueAnimator));
        exitAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        exitAnimator.setDuration(300L);
        exitAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (getScrollPosition(CategoryFragment.this) >= 0) {
                    getCategoryRecycler(CategoryFragment.this)
                        .F1(getScrollPosition(CategoryFragment.this));
                }
            }
        });
        exitAnimator.start();
    }

    /**
     * Acts only while the current CTA is a book CTA. It builds a fresh CTA of the same type from
     * the current template. The new view must exist before the sheet, coupon and card steps that
     * follow use it. Finally the CTA is enabled and the current selection is reported again.
     */
    private void refreshCtaIfNeeded() {
        if (confirmationSheetView.isBook()) {
            confirmationSheetView = BookingCtaFactory
                .create(categoryViewModel.getCtaTemplate(), getContext(),
                    confirmationSheetView.getCtaType());
            showConfirmationSheet(rideServiceViewModel.getRideType());
            confirmationSheetView.applyCoupon(null, paymentManager.getCouponCount());
            showCardView(confirmationSheetView.getParentView());
            refreshCtaViews();
            updatePaymentInstrument(getRideTypeLabel());
            setCtaEnabled(true);
            adapterListener.onSelectionStateChanged(categoryAdapter.getSelectedPosition(), false);
        }
    }

    static CouponsController getCouponsController(CategoryFragment categoryFragment) {
        return categoryFragment.couponsController;
    }

    /**
     * Writes bookingId, which is also used for cab markers and the preferred payment lookup.
     */
    static void setTrackingId(CategoryFragment categoryFragment, String str) {
        categoryFragment.bookingId = str;
    }

    private enum SheetState {
        minimize,
        maximize
    }
}

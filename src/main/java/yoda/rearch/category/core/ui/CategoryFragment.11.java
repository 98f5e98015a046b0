package yoda.rearch.category.core.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.model.ConfigStore;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import daltetia.TextExtensionsKt;
import daltetia.confirmation.BookingCta;
import daltetia.loaders.OlaLoader;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingRideMode;
import daltetia.search.booking.BookingSearchBar;
import daltetia.utils.AccessibilityKt;
import java.util.ArrayList;
import java.util.List;
import org.parceler.Parcels;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.functional.Action;
import yoda.extensions.FragmentExtensionsKt;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CouponSheetController;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoInternetModalFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.utils.MoveResult;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.pricing.RouteMetadata;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.utils.DrawingUtils;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener,
        DateTimePickerListener, FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener,
        SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener, FareDetailsCard.LinkListener,
        NoServiceDialog.NoServiceDialogListener, CreditsSoftBlockFragment.SoftBlockListener,
        BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerClickListener,
        FareExpiryDialog.FareExpiryListener, BiddingPricesListFragment.BidConfirmListener {

    /**
     * Fixed tag for every route this fragment draws on the Ola map, so each new route is sent
     * under the same key as the last one.
     */
    private static final String ROUTE_POLYLINE_TAG = "route_polyline_"
            + CategoryFragment.class.getSimpleName();

    private ConstraintLayout cabListLayout;
    private FrameLayout upsellCtaLayout;
    private FrameLayout dynamicLayout;

    private AppCompatImageView backButton;

    private TextSwitcher titleSwitcher;

    private View bottomLayout;

    private View bottomView;

    private BookingSearchBar searchBar;

    private ImageView arrowImage;

    private AppCompatTextView disclaimerText;

    private int itemPadding;

    private LinearLayoutManager bottomSheetLayoutManager;

    private AppCompatImageView closeIcon;

    private View bottomSheetView;

    private View cardView;

    private CouponSheetController couponManager;

    private Bundle pendingBundle;

    private View confirmationSearchView;

    private BookingCta confirmationView;

    private BottomSheetDialog bottomSheetDialog2;

    private View bookingCtaPanelShadow;

    private CategoryBannerController bannerStripView;

    private ConstraintLayout bottomContainer2;

    private OlaLoader loader;

    private View paymentOfferLayout;

    private TextView extraChargeText;

    private TextView extraFareText;

    private List<ValueAnimator> animators = new ArrayList<>();

    private boolean arcDrawn;

    private RecyclerView categoryRecycler;
    private CategoryListSize categoryListSize;

    private LinearLayout moreBelowLayout;

    private int activeAnimations = 0;
    private CoordinatorLayout coordinatorLayout;
    private BookingRideMode rideMode;

    private boolean isMapReady;

    private boolean bookingFlag;

    private CategoryAnalytics categoryAnalytics;
    private int collapsedHeight;

    private CategoryAdapter.CategoryListener adapterListener;

    private boolean fareRequested;
    private Handler handler2;
    private View recyclerViewTopShadow;
    private CreditsSoftBlockFragment softBlockDialog;
    private ConfigStore appConfig;
    private boolean blockerPending;
    private Action pendingAction = null;
    private MessageDialog alertDialogBuilder;
    private boolean blockersShown;
    private BookingConsentDialog blockerSheet;
    private PaymentManager paymentManager;
    private boolean bookingInProgress;
    private NoInternetModalFragment noInternetFragment;

    /**
     * Holds the measured pixel height of bottomContainer2, not a count. A value of 0 or less means
     * not yet measured.
     */
    private int campaignCount;
    private long lastFareUpdateMillis;

    /**
     * Starts empty, not null. An empty categoryId makes hasPickupRoute false.
     */
    private String serviceType = "";
    private String categoryId = "";
    private SheetState sheetState;

    /**
     * minimize's name doubles as the close icon's accessibility label, so renaming it changes what
     * is announced.
     */
    private enum SheetState {
        minimize,
        maximize
    }

    private RideServiceViewModel rideService;
    private MainActivityViewModel mainViewModel3;
    private CategoryBaseViewModel categoryViewModel;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private LocationData pickupLocation;
    private LocationData dropLocation;

    /**
     * Draws the route only when the encoded polyline decodes to at least one point. A null, empty
     * or pointless polyline leaves arcDrawn as it was.
     */
    private void drawRoutePolyline(String encodedPolyline) {
        int greenColor = ContextCompat.getColor(getActivity(),
                R.color.new_polyline_color);

        int greyColor = ContextCompat.getColor(getActivity(),
                R.color.new_grey_polyline_color);

        PolylineOptions polylineOptions = DrawingUtils.createPolylineOptions(
                getActivity().getResources().getDimension(R.dimen.dk_margin_3_2),
                greenColor, 2);


        PolylineOptions grayPolylineOptions = DrawingUtils.createPolylineOptions(getActivity().getResources().getDimension(
                R.dimen.dk_margin_3_2), greyColor, 2);
        List<LatLng> latLngArr = new ArrayList<>();
        if (ObjectsUtils.isNotEmpty(encodedPolyline)) {
            latLngArr.addAll(PolylineDecoder.decode(encodedPolyline, 10));
            if(latLngArr.size() > 0) {
                // The Ola map path gets the decoded points. The other path gets the encoded string
                // with both colour styles, and reports back through onRoutePolylineDrawn.
                if(mainViewModel3.isOlaMapEnabled()){
                    olaMapViewModel.drawPolyline(ROUTE_POLYLINE_TAG,latLngArr, false);
                }
                else {
                    RearchUtils.observeOnce(mapViewModel.addPolyline(new RoutePolylineStyle(encodedPolyline, greenColor, greyColor, polylineOptions, grayPolylineOptions)),
                            this::onRoutePolylineDrawn);
                }
                // Set as soon as the draw is requested, before the non-Ola callback has run.
                arcDrawn = true;
            }
        }
    }

    /**
     * categoryViewModel, confirmationView and olaMapViewModel must be set before this runs, since
     * they are used here. Booking starts disabled.
     */
    private void bindViews(View view) {
        bottomLayout = view.findViewById(R.id.bottom_layout);
        upsellCtaLayout = view.findViewById(R.id.upsell_cta_layout);
        paymentOfferLayout = view.findViewById(R.id.payment_offer_layout);
        titleSwitcher = view.findViewById(R.id.payment_offer_text_switcher);
        cardView = view.findViewById(R.id.disclaimer_sheet_content);
        arrowImage = view.findViewById(R.id.disclaimer_info_icon);
        disclaimerText = view.findViewById(R.id.disclaimer_text_holder);
        cabListLayout = view.findViewById(R.id.cab_list_layout);
        recyclerViewTopShadow = view.findViewById(R.id.recycler_view_top_shadow);
        dynamicLayout = view.findViewById(R.id.dynamic_layout);
        categoryRecycler = view.findViewById(R.id.bottom_sheet_rv);
        confirmationSearchView = view.findViewById(R.id.confirmation_search);
        bookingCtaPanelShadow = view.findViewById(R.id.booking_cta_panel_shadow);
        searchBar = new BookingSearchBar(getActivity(), confirmationSearchView, this);
        closeIcon = view.findViewById(R.id.maximize_viewport_button);
        closeIcon.setOnClickListener(this);
        AccessibilityKt.setAccessibilityLabel(closeIcon, SheetState.minimize.toString());
        bottomSheetView = view.findViewById(R.id.current_btn);
        bottomSheetView.setOnClickListener(this);
        bottomSheetDialog2 = new BottomSheetDialog(getActivity(), R.style.bottomSheetDialogStyle);
        moreBelowLayout = view.findViewById(R.id.more_below_layout);
        moreBelowLayout.setVisibility(View.GONE);
        bottomView = view.findViewById(R.id.extra_charges_layout);
        extraChargeText = bottomView.findViewById(R.id.extra_charge_txt);
        extraFareText = bottomView.findViewById(R.id.extra_fare);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.floating_button_parent);
        rideMode = (BookingRideMode) view.findViewById(R.id.ride_mode);
        bottomContainer2 = view.findViewById(R.id.upsell_subsription_strip);
        loader = view.findViewById(R.id.progress_loader);

        if (!categoryViewModel.showSearchDivider()) {
            view.findViewById(R.id.empty_line_top_panel).setVisibility(View.GONE);
            view.findViewById(R.id.confirmation_search_divider).setVisibility(View.GONE);
        }
        setupCategoryList();

        showCardView(confirmationView.getParentView());
        initBottomPanels();
        setBookingEnabled(false);

        backButton = view.findViewById(R.id.back_floating_button);
        backButton.setOnClickListener(this);
        titleSwitcher.setVisibility(View.GONE);
        TextExtensionsKt.initTextSwitcher(titleSwitcher);
        olaMapViewModel.initialize();
        titleSwitcher.setOnClickListener(this::onTitleSwitcherClick);

        categoryRecycler.n(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // scroll_start is tracked only while no refresh is pending; setting the flag stops
                // repeats until it is reset elsewhere.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !isPendingRefresh(CategoryFragment.this)){
                    getAnalytics(CategoryFragment.this).trackPickupDrop("scroll_start", getPickupLocation(CategoryFragment.this), getDropLocation(CategoryFragment.this));
                    setPendingRefresh(CategoryFragment.this, true);
                }

                // The shadow hides when the layout manager reports 0. Otherwise it is shown only
                // while the list can still scroll down, and is left as it was when it cannot.
                if (getLayoutManager(CategoryFragment.this).f2() == 0) {
                    getRecyclerViewTopShadow(CategoryFragment.this).setVisibility(View.GONE);
                } else {
                    if (recyclerView.canScrollVertically(1)) {
                        getRecyclerViewTopShadow(CategoryFragment.this).setVisibility(View.VISIBLE);
                    }
                }

                // scroll_end is tracked once per wasShown flag, and only when scrolling stops with
                // nothing further below.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!wasShown(CategoryFragment.this)) {
                        if (!recyclerView.canScrollVertically(1)) {
                            getAnalytics(CategoryFragment.this).trackPickupDrop("scroll_end", getPickupLocation(CategoryFragment.this), getDropLocation(CategoryFragment.this));
                            setWasShown(CategoryFragment.this, true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if(isMoreBelowEnabled(CategoryFragment.this)) {
                    getButtonContainer(CategoryFragment.this).setOnClickListener(CategoryFragment.this);
                    // The container hides on horizontal or upward movement, a maximized viewport,
                    // a list at its end or a minimized sheet. The fare is cleared only when the
                    // container was visible before hiding.
                    if (((dy <= 0) && (dx != 0)) || getViewModel(CategoryFragment.this).isViewportMaximized || !recyclerView.canScrollVertically(1) ||
                            getListState(CategoryFragment.this) == SheetState.minimize) {
                        if (getButtonContainer(CategoryFragment.this).getVisibility() == View.VISIBLE) {
                            setFareVisible(CategoryFragment.this, false);
                        }
                        getButtonContainer(CategoryFragment.this).setVisibility(View.GONE);
                    } else {
                        showCategoryOffers(CategoryFragment.this);
                        getButtonContainer(CategoryFragment.this).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        bottomLayout.addOnLayoutChangeListener(this::onCategoryLayoutChanged);
        AccessibilityUtils.setContentDescription(rideMode, R.string.acc_schedule_ride);
    }

    private void updateCabCategory(final CabCategoryModel model) {
        clearDeeplinkCategory(model);
        updateCategoryViews(model);
    }

    /**
     * A null resource is ignored. CACHED is handled like SUCCESS, and any state other than CACHED,
     * SUCCESS and FAILURE does nothing.
     */
    private void handlePaymentResult(Resource<RidePaymentDetail, HttpsErrorCodes> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.state) {
            case "CACHED":
            case "SUCCESS":
                RidePaymentDetail ridePaymentDetail = resource.getData();
                // A success with no payment detail neither opens the postpaid screen nor dismisses
                // the upsell sheet.
                if (ridePaymentDetail != null) {
                    Intent intent = new Intent(getActivity(), OMPostpaidActivity.class);
                    intent.putExtra("launch_state", 3);
                    intent.putExtra("source", "soft_block");
                    intent.putExtra("show_biometric", true);
                    // Request code 105 has to match whatever handles this activity result.
                    startActivityForResult(intent, 105);

                    // When the soft block dialog still has a root view, the dismissal is posted
                    // 100 ms later on that view; otherwise the sheet is dismissed at once.
                    if (this.softBlockDialog != null && this.softBlockDialog.getRootView() != null) {
                        this.softBlockDialog.getRootView().postDelayed(this::dismissUpsellSheet, 100);
                    } else {
                        dismissUpsellSheet();
                    }
                }
                break;
            case "FAILURE":
                dismissUpsellSheet();
                alertDialogBuilder.showOk(null, null);
                break;

        }
    }

    /**
     * Returns early when the fragment is detached, because requireContext would throw.
     */
    private void showDisclaimer(String title, String imgUrl) {
        if (!isAdded()) {
            return;
        }
        if (ObjectsUtils.isEmpty(title)) {
            animateHeight(cardView, 0);
        } else {
            cardView.setVisibility(View.VISIBLE);
            disclaimerText.setText(title);
            Glide.with(requireContext()).load(imgUrl).a0(R.drawable.bgr_gray_placeholder).into(arrowImage);
            // Measures with the parent's exact width and an unspecified height to get the card's
            // full height before animating to it. This needs the parent laid out; a parent width
            // of 0 measures the card at width 0.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(((View) (cardView.getParent())).getWidth(), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            cardView.measure(widthMeasureSpec, heightMeasureSpec);
            animateHeight(cardView, cardView.getMeasuredHeight());
            // Passes null when no payment mode is set.
            categoryAnalytics.trackDisclaimerShown(appConfig.getPaymentMode() != null ? appConfig.getPaymentMode().getSubType() : null);
        }
    }

    /**
     * Static accessor so the anonymous scroll listener can reach the field.
     */
    static View getRecyclerViewTopShadow(CategoryFragment presenter) {
        return presenter.recyclerViewTopShadow;
    }

    static boolean isBottomSheetEnabled(CategoryFragment presenter) {
        return presenter.isCityRideOpen();
    }

    /**
     * refreshNonOutstation runs even for null metadata. An empty type draws nothing.
     */
    private void drawRouteForMetadata(RouteMetadata routeMetData) {
        refreshNonOutstation();
        if (routeMetData != null) {
            String type = routeMetData.getType();
            if (ObjectsUtils.isNotEmpty(type)) {
                switch (type) {
                    case "arch":
                        // An arch needs both ends; if either location is unknown nothing is drawn.
                        if (pickupLocation != null && dropLocation != null) {
                            drawRoute(pickupLocation.getLatLng(), dropLocation.getLatLng());
                        }
                        break;
                    default:
                        drawRoutePolyline(routeMetData.getPolyline());
                        break;
                }
            }
        }
    }

    private boolean hasPickupRoute() {
        return ObjectsUtils.isNotEmpty(categoryId) && categoryViewModel.isBiddingApplicable(categoryId);
    }

    /**
     * A null flag counts as false. Pending callbacks are cancelled first, so only one message 1 is
     * queued per change.
     */
    private void handleFlagChanged(Boolean isPricing) {
        if (ObjectsUtils.nonNull(isPricing) && isPricing) {
            cancelPendingCallbacks();
            handler2.sendEmptyMessage(1);
        } else {
            cancelPendingCallbacks();
        }
    }

    /**
     * Removes every error-code observer this fragment registered, so later errors are not seen
     * here until it observes again. The coupon is cleared even without a coupon manager.
     */
    private void handleFailure(HttpsErrorCodes errorCode) {
        categoryViewModel.getErrorCodes().removeObservers(this);
        if (couponManager != null) {
            couponManager.onError(errorCode);
        }
        paymentManager.clearCoupon();
    }

    private boolean isAnyTrue(boolean isFlag1, boolean isFlag2) {
        return isFlag1 || isFlag2;
    }

    @Override
    public void onCloseRequested() {
        dismissFareSheet();
    }

    /**
     * Returns false until a profile has been loaded.
     */
    public boolean isCorpUser() {
        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();
        return profile != null && profile.isCorpUser();
    }

    /**
     * The consent sheet is always torn down and the shown time saved, even when the user declines.
     * Allocation opens only on proceed, while still attached, with the bundle saved earlier.
     */
    @Override
    public void onConsentFinished(boolean isProceed) {
        if (blockerSheet != null) {
            blockerSheet.dismissDialog();
            blockerSheet.dismissSilently();
            blockerSheet = null;
        }
        blockerPending = true;
        blockersShown = false;
        rideService.saveBlockersShownTime(getActivity());

        if (!isProceed || !FragmentExtensionsKt.isFragmentAttached(this)) {
            return;
        }
        openAllocation(pendingBundle);
    }

    /**
     * The pricing call flag is cleared before the new pickup time is stored and categories are
     * refreshed.
     */
    @Override
    public void onTimeConfirmed(long value) {
        categoryViewModel.getPricingCallLive().r(Boolean.FALSE);
        categoryViewModel.setPickupTime(value);
        dismissFareSheet();
        updateSearchBar(getSearchBarModel());
        updateRideMode(categoryViewModel.getSearchBarLive().getValue());
        refreshCategories(true);
        updateBottomPanels();
        categoryAnalytics.trackSchedulerConfirmClicked();
    }

    /**
     * Rental records the uptime and shows loading instead of reloading the panel. Uptime ignores
     * wall-clock changes.
     */
    @Override
    protected void onLayoutWidthChanged(int width) {
        super.onLayoutWidthChanged(width);
        fareRequested = true;
        if ("rental".equalsIgnoreCase(serviceType)) {
            lastFareUpdateMillis = SystemClock.uptimeMillis();
            categoryViewModel.setLoading(true);
        } else {
            runWhenMapReady(this::reloadPanel);
        }
        // measure(0, 0) gives both dimensions an unspecified spec, so the strip reports its
        // natural height. It is measured once; a result of 0 is retried on the next width change.
        if (campaignCount <= 0) {
            bottomContainer2.measure(0, 0);
            campaignCount = bottomContainer2.getMeasuredHeight();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Hides this view and its children from accessibility until onNavigationPrepared restores
        // them.
        getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

    }

    /**
     * Only RESULT_OK results with data are handled. Keys are checked in order, so a bundle with
     * drop_location never reaches the blocker or navigation branches.
     */
    @Override
    public void onNavResult(NavResult result) {
        super.onNavResult(result);
        if (result == null)
            return;
        Bundle resultData = result.data;
        if (result.resultCode != android.app.Activity.RESULT_OK
                || resultData == null)
            return;
        if (resultData.containsKey("drop_location")) {
            LocationData dropLocation = Parcels.unwrap(resultData
                    .getParcelable("drop_location"));
            rideService.setDropLocation(dropLocation);
        } else if (resultData.containsKey("BLOCKER_RESPONSE")) {
            Gson gson = new Gson();
            // BLOCKER_RESPONSE holds JSON that is parsed into an AllocationFailureResponse.
            AllocationFailureResponse res2 = gson.fromJson(resultData.getString("BLOCKER_RESPONSE"), AllocationFailureResponse.class);
            // The tip package is set only when both id and type are present. A missing tip_amount
            // reads as 0.0.
            if (resultData.containsKey("selected_tip_package_id") && resultData.containsKey("selected_tip_package_type")) {
                categoryViewModel.setTipPackage(resultData.getString("selected_tip_package_id"), resultData.getString("selected_tip_package_type"), resultData.getDouble("tip_amount"));
            }
            handlePaymentFailure(res2, resultData.getString("BOOKING_STATE"));

        } else {
            // For request 1005 the same pickup is pushed to the ride service result event, the
            // ride service pickup and the category view model before categories are recomputed.
            if (result.requestCode == 1005) {
                LocationData pickupLocation = Parcels
                        .unwrap(resultData.getParcelable("pickup_location"));
                rideService.getPickupResultLive().r(new Event<>(pickupLocation));
                rideService.getPickupLocationLive().r(pickupLocation);
                categoryViewModel.getPickupLocationLive().r(pickupLocation);
                categoryViewModel.onCategoryChanged();
            } else if (getNavigator() != null && resultData.containsKey("navigate_to_discovery")) {
                getNavigator().navigate(NavDestination.DISCOVERY);
            } else if (resultData.getBoolean("navigate_to_allocation")) {
                openAllocation(resultData);
                // The flag is cleared after use so the same bundle does not open allocation a
                // second time.
                resultData.putBoolean("navigate_to_allocation",
                        false);
            } else if (resultData.getBoolean("navigate_to_bidding_details")) {
                openBiddingDetails(resultData);
                // Cleared for the same reason: the bundle must not reopen bidding details.
                resultData.putBoolean("navigate_to_bidding_details",
                        false);
            }
        }
    }

    @Override
    public void onNavigationPrepared() {
        super.onNavigationPrepared();
        getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * bookingInProgress follows connectivity. The modal is toggled only when the connection comes
     * back.
     */
    @Override
    public void onStatusChanged(boolean isInternetAvailable) {
        bookingInProgress = isInternetAvailable;
        if (isInternetAvailable) {
            toggleNoInternetModal(isInternetAvailable);
        }
    }

    @Override
    public void onFareSheetDismissed() {
        dismissFareSheet();
    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.back_floating_button:
                getActivity().onBackPressed();
                break;
            case R.id.maximize_viewport_button:
                isMapReady = true;
                logZoomEvent();
                toggleExpandState();
                break;
            case R.id.current_btn:
                pendingAction = this::hidePlaceholder;
                // Treats the map as covering the screen when the viewport is maximized or the
                // sheet is minimized. A null result leaves pendingAction set and observes nothing.
                final LiveData<MoveResult> liveData = getMapMovedLiveData(isAnyTrue(categoryViewModel.isViewportMaximized, sheetState == SheetState.minimize));
                if (liveData != null) {
                    liveData.observe(this, this::hidePlaceholderForMap);
                }
                break;
            case R.id.more_below_layout:
                bookingFlag = false;
                CabCategoryModel categoryModelData = categoryViewModel.getCabCategoryLive().getValue();
                // Acts only when the category list has items. The position passed is the last
                // index, so 8 categories give 7.
                if (ObjectsUtils.nonNull(categoryModelData) && ObjectsUtils.hasItems(categoryModelData.categoryList)) {
                    markFirstTimeExperienceShown();
                    categoryRecycler.w();
                    moreBelowLayout.setVisibility(View.GONE);
                    categoryRecycler.F1(categoryModelData.categoryList.size() - 1);
                }
                break;
            case R.id.review_booking_btn:
                continueOutstationBooking();
                break;
            default:
                break;
        }
    }
}

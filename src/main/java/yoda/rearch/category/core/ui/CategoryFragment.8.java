package yoda.rearch.category.core.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import daltetia.confirmation.BookingCta;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingSearchBar;
import daltetia.utils.AccessibilityKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.parceler.Parcels;
import yoda.editpickup.listener.DefaultAnimatorListener;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.cityrides.viewmodel.CityRidesViewModel;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.core.ui.section.SectionController;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.parcel.ParcelDeliveryDetailFragment;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.map.utils.MoveResult;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.pricing.RouteMetadata;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.functional.Action;
import quanolor.utils.OptionalUtils;

public class CategoryFragment extends BaseFragment
        implements View.OnClickListener, DebounceClickListener, DateTimePickerListener,
        FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener, SearchCallbacks,
        BaseCategorySpliceAdapter.CategoryClickListener, FareDetailsCard.LinkListener,
        NoServiceDialog.NoServiceDialogListener, CreditsSoftBlockFragment.CreditsSoftBlockListener,
        BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerListener,
        FareExpiryDialog.FareExpiryListener, BiddingPricesListFragment.BidConfirmListener {

    /**
     * 5 minutes, which is 300,000 ms.
     */
    private static final long PICKUP_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5);

    private List<ValueAnimator> animators = new ArrayList<>();

    private int fareEstimateCount = 0;
    private int cityRideCount = 0;

    private boolean bookingInProgress;
    private Action pendingAction = null;

    private TextView extraFareText;
    private TextView extraChargeText;
    private int screenHeight;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    private ArrayList<LocationData> nearbyLocations;
    private ConstraintLayout bottomContainer;
    private ConstraintLayout bottomContainer2;
    private CategoryInfo categoryInfo;
    private boolean isMapReady;
    private MainActivityViewModel mainViewModel3;
    private View bookingCtaPanelShadow;
    private BookingSearchBar.UiModel searchBarUiModel;
    private BookingSearchBar searchBar;
    private CategoryListSize categoryListSize;
    private FrameLayout bottomContainer3;
    private RideServiceViewModel rideService;
    private MapViewModel mapViewModel;
    private com.google.android.m4b.maps.model.l_2 mapOverlay;
    private OlaMapViewModel olaMapViewModel;
    private CategoryBaseViewModel categoryViewModel;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * This holds the last panel height used for map padding. It starts at 0, so the first layout
     * with a non-zero height always re-pads the map.
     */
    private int lastBottomHeight;
    private boolean bottomHeightChanged;
    private SectionController sectionController;

    /**
     * Nothing happens without categoryInfo. A category coupon is always shown, but it is applied
     * to the payment manager only when its type is "auto". In every other case the payment
     * manager's coupon is reset.
     */
    private void applyCategoryCoupon() {
        if (categoryInfo != null) {
            if (ObjectsUtils.isNotEmpty(categoryInfo.couponCode)) {
                confirmationView.applyCoupon(categoryInfo.couponCode, paymentManager.getCouponCount());
                if (categoryInfo.couponType != null && categoryInfo.couponType.equals("auto")) {
                    paymentManager.applyCoupon(categoryInfo.couponCode);
                } else {
                    paymentManager.resetCoupon();
                }
            } else {
                List<String> tagList = rideService.getTagList().f();
                CouponApplyResponse coupon = this.categoryViewModel.getAppliedCoupon();
                // The view model's applied coupon is shown only when the tag list contains
                // bookingId. Otherwise the coupon display is cleared with null.
                confirmationView.applyCoupon(ObjectsUtils.isNonNull(coupon) && ObjectsUtils.isNotEmptyList(tagList) && tagList.contains(bookingId) ? coupon.getCode() : null,
                        paymentManager.getCouponCount());
                paymentManager.resetCoupon();
            }
        }
    }

    private void onPricingLoaded(PricingResponseData pricingData) {
        // A null pricing response leaves the CTA state and the view model untouched.
        if (pricingData != null) {
            confirmationView.setCtaEnabled(true);
            this.categoryViewModel.setPricingData(pricingData);
            this.rideService.getPricingEvent().q(this);
            this.rideService.getPricingEvent().r(null);
        }
    }

    private void captureScreenHeight() {
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    private boolean isSessionPaymentEnabled() {
        // This returns false while no profile is loaded.
        UserProfile userProfile = BookingRepository.getInstance().getStateLive().f();
        return userProfile != null && userProfile.getWayPointsEnabledState();
    }

    /**
     * This clears the saved address, refreshes the fare breakdown and then moves accessibility
     * focus to the back button.
     */
    private void handleBackPressed(View view) {
        rideService.getSavedAddress().r(null);
        updateFareBreakdown();
        AccessibilityUtils.postFocusEvent(backButton);
    }

    private boolean fareRequested;

    private View bottomLayout;
    private View bottomView;

    private BookingCta confirmationView;

    private AppCompatImageView closeIcon, backButton;
    private ImageView arrowImage;
    private FrameLayout blockerFrame;
    private CategoryBannerController bannerStripView;

    /**
     * Nothing happens unless both pickup and drop are set. An incomplete pickup address is asked
     * for first. The drop sheet appears only when the pickup needs no sheet, and the booking
     * screen opens only when neither sheet is needed.
     */
    private void resolveAddressesAndMove() {
        Log.d("taylor", "Before ---- pickupLocation:\n" + this.pickupLocation + "\n\ndrop location:\n" + this.dropLocation);
        LocationData pickup = this.pickupLocation;
        LocationData drop = this.dropLocation;
        if (pickup != null && drop != null) {
            boolean hasPickupAddress = pickup.isLocationAddressComplete();
            boolean hasDropAddress = drop.isLocationAddressComplete();
            if (!hasPickupAddress && this.categoryViewModel.getPopupBlocker("pickup")) {
                ParcelDeliveryDetailFragment fragment = ParcelDeliveryDetailFragment.newInstance("pickup", this.pickupLocation, getResultRegistry());
                // hasDropAddress is captured before the pickup sheet opens, so the listener sees
                // the drop state as it was at that moment.
                fragment.setLocationListener((LocationData updated) -> this.handleDropLocation(hasDropAddress, updated));
                fragment.show(getChildFragmentManager(), null);
            } else if (!hasDropAddress && this.categoryViewModel.getPopupBlocker("drop")) {
                ParcelDeliveryDetailFragment fragment = ParcelDeliveryDetailFragment.newInstance("drop", this.dropLocation, getResultRegistry());
                fragment.setLocationListener((LocationData updated) -> this.updateDropLocation(updated));
                fragment.show(getChildFragmentManager(), null);
            } else {
                navigateToBookingScreen();
            }
        }
    }

    private void configureBookingActions() {
        // In book mode, defaults are reset before the listeners are attached. Otherwise only the
        // coupon tap listener is set.
        if (confirmationView.isBook()) {
            confirmationView.resetDefaults();
            confirmationView.setPaymentAndCouponClickListener(() -> resetAnalyticsAndRefresh());
            confirmationView.setCouponClickListener(() -> updateFareBreakdown());
            confirmationView.setCtaClickListener(() -> refreshRouteState());
        } else {
            confirmationView.setCouponTapListener(() -> refreshSummary());
        }
    }

    private PaymentManager paymentManager;

    private void openZoneIntro(String sourceScreen, String nextScreen) {
        Bundle bundle = SearchNavigator.createSearchBundle((LocationData) OptionalUtils.ofSupplier(() -> getPickupLocation()).orElse(null));
        bundle.putString("source_screen", sourceScreen);
        bundle.putString("next_screen", nextScreen);
        bundle.putString("service_type", (String) rideService.getServiceTypeLive().f());
        OLog.info("Zone intro on category screen");
        // Only this source screen navigates without expecting a result. All others navigate for a
        // result under request code 1005.
        if ("zone_screen_after_booking_confirm".equals(sourceScreen)) {
            getNavigator().navigateTo(NavDestination.SEARCH, bundle);
        } else {
            getNavigator().navigateForResult(CategoryFragment.class.getName(), NavDestination.SEARCH, 1005, bundle);
        }
    }

    private void onPaymentResult(Intent intent, int requestCode) {
        // The wallet blocker is hidden first, whatever the payment outcome.
        InsufficientWalletBalanceBlocker walletHandler = this.walletHandler;
        if (walletHandler != null) {
            walletHandler.hide();
        }
        PaymentResultData resultData = PaymentResultParser.parse(intent);
        // A failure from any source other than the payment sheet does nothing further.
        if (resultData.isSuccessful()) {
            resetFareAndPricing();
        } else if ("payment_sheet".equalsIgnoreCase(resultData.getSource())) {
            requestBookingWithCurrentLocation();
        }
    }

    private void onMapPaddingApplied() {
        scheduleDelayedTask();
    }

    private void expandBottomSheet(Bundle args) {
        // Nothing happens while detached, since requireActivity and getResources need an attached
        // activity.
        if (isAttachedWithActivity()) {
            bottomContainer2.setVisibility(View.GONE);

            // Map preview spans the screen width with a fixed height
            DisplayMetrics metrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int mapWidth = metrics.widthPixels;
            int mapHeight = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.ola_ride_detail_map_height);
            if (args == null) {
                args = new Bundle();
            }
            putTipBlockerData(args);
            args.putInt("map_height", mapHeight);
            args.putInt("map_width", mapWidth);
            args.putString("state", "ALLOCATION");
            args.putString("alloc_title_text", getSelectedZone());
            args.putStringArrayList("book_any_category_list", this.categoryViewModel.getBookAnyCategories());
            // Both destinations report back under request code 1100. Only the sync-enabled path
            // marks the booking as eligible for cross-sell.
            if (this.categoryViewModel.isSyncEnabled()) {
                args.putBoolean("eligible_for_cross_sell", true);
                getNavigator().navigateForResult(CategoryFragment.class.getName(), NavDestination.ALLOCATION, 1100, args);
            } else {
                getNavigator().navigateForResult(CategoryFragment.class.getName(), NavDestination.ALLOCATION_RIDE_LATER, 1100, args);
            }
        }
    }

    private void updateBottomSheetBookingContainer(boolean visible) {
        confirmationView.setContainerVisible(visible);
        bookingCtaPanelShadow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The map padding call has two paths. The Ola map path takes the padding directly. The other
     * path applies it only while a view exists and the lifecycle is at least CREATED, so calls
     * made before the view is created or after it is destroyed do nothing.
     */
    private void applyMapPadding(int bottomHeight, Action onComplete) {
        if (mainViewModel3.isOlaMapActive()) {
            // A null onComplete does not overwrite a pendingAction stored by an earlier call.
            if (ObjectsUtils.isNonNull(onComplete)) {
                pendingAction = onComplete;
            }
            // fareEstimateCount and cityRideCount are added as extra padding. Both start at 0, so
            // by default the padding is just the top offset and bottomHeight.
            olaMapViewModel.setPadding(fareEstimateCount, getTopOffset() + cityRideCount, fareEstimateCount, bottomHeight + cityRideCount);
            olaMapViewModel.setBottomPadding(bottomHeight + fareEstimateCount);
        } else if (getView() != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            mapViewModel.setCameraBounds(0, getTopOffset(), 0, bottomHeight)
                    .k(getViewLifecycleOwner(), mapReadiness -> executeIfValid(onComplete, mapReadiness));
        }
    }

    private void onBookingStateUpdate(CabCategoryModel cabCategoryModel) {
        // Updates are ignored until a fare has been requested.
        if (ObjectsUtils.isNonNull(cabCategoryModel) && this.fareRequested) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            bottomContainer3.setVisibility("daily".equalsIgnoreCase(serviceType) ? View.GONE : View.VISIBLE);
            searchBar.updateListeners(true);
            closeIcon.setVisibility(View.VISIBLE);
            refreshCtaIfNeeded();
            // A null sheetState counts as not minimized. So the first update always maximizes and
            // animates the list height, and selects the category only after the animation.
            if (!isMapReady || sheetState != SheetState.minimize) {
                this.sheetState = SheetState.maximize;
                animateViewHeight(bottomContainer, computeListHeight(categoryListSize), () -> onCategorySelected(cabCategoryModel));

            } else {
                handleCabCategories(cabCategoryModel);
            }

            boolean isReviewEnabled = isBookingReviewEnabled();
            updateBottomSheetBookingContainer(isReviewEnabled);
            // When review is disabled, the blocker frame is hidden and emptied, so a stale blocker
            // view cannot reappear later.
            if (!isReviewEnabled) {
                blockerFrame.setVisibility(View.GONE);
                if (blockerFrame.getChildCount() > 0) {
                    blockerFrame.removeAllViews();
                }
            }
            // Offer text rotates for rental, and for outstation only when booking review is
            // enabled.
            if (("outstation".equalsIgnoreCase(serviceType) && isBookingReviewEnabled()) || "rental".equalsIgnoreCase(serviceType)) {
                startOfferTextRotation();
            }
        }
    }

    /**
     * This is skipped when categoryListSizeLive is set. Otherwise the map is re-padded only when
     * the panel height actually changes, so repeated layout passes at the same height cost
     * nothing.
     */
    private void onBottomLayoutChanged(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!categoryViewModel.categoryListSizeLive) {
            int height = bottom - top;
            if (lastBottomHeight != height) {
                // The banner strip sits on top of the panel, so its height counts towards the map padding
                int bannerHeight = bannerStripView.getBannerView().getVisibility() == View.VISIBLE
                        ? bannerStripView.getBannerView().getMeasuredHeight() : 0;
                lastBottomHeight = height;
                bottomHeightChanged = true;
                Action onComplete;
                // Rental passes no completion action, so onMapPaddingApplied and its delayed task
                // are not triggered for rental.
                if ("rental".equals(serviceType)) {
                    onComplete = null;
                } else {
                    onComplete = () -> onMapPaddingApplied();
                }
                applyMapPadding(height + bannerHeight, onComplete);
            }
        }
    }

    private void openBiddingPrices(Bundle bundle) {
        String fareId = null;
        if (this.categoryViewModel instanceof CityRidesViewModel) {
            fareId = ((CityRidesViewModel) this.categoryViewModel).getFareId();
        }
        // A null bundle is replaced with a new one. fareId stays null unless the view model is a
        // CityRidesViewModel.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("pickup", Parcels.wrap(pickupLocation));
        bundle.putString("fare_id", fareId);
        bundle.putParcelable("waypoint", Parcels.wrap((ArrayList) rideService.getWaypoints().f()));
        bundle.putString("pickup_mode", getRideTypeLabel());
        bundle.putString("service_type", serviceType);
        bundle.putString("profile", rideService.getProfile());
        bundle.putString("category", (String) ((CityRidesViewModel) this.categoryViewModel).getCategoryIdLive().f());
        bundle.putString("source", "category");
        BiddingPricesListFragment.newInstance(bundle, this).show(getFragmentManager(), "BiddingPricesList");
    }

    /**
     * Defaults to an empty string, so the case-insensitive service type checks match nothing until
     * it is set.
     */
    private String serviceType = "";
    private String bookingId = "";
    private InsufficientWalletBalanceBlocker walletHandler;
    private boolean forceBackToCategory = false;

    /**
     * The category id and category info are stored before the route is drawn.
     */
    private void storeCategorySelection(String zoneId, CategoryInfo category, RouteMetadata route) {
        this.categoryViewModel.getCategoryIdLive().r(zoneId);
        this.rideService.getCategoryInfoLive().r(category);
        drawRouteForMetadata(route);
    }

    private boolean isPaymentVisible;

    private enum SheetState {
        minimize, maximize
    }

    private SheetState sheetState;

    private boolean blockerShown;

    private boolean arcDrawn;

    /**
     * When b is set and there are nearby locations, the camera is fitted to the nearby points, the
     * pickup and the decoded route polyline. Otherwise it centres on the pickup at zoom 15. A
     * LiveData result is returned only on the non-Ola map path. The Ola path, and the case with no
     * pickup, return null.
     */
    private MutableLiveData<MoveResult> buildMapMoveRequest(boolean b) {
        if (b && ObjectsUtils.isNotEmptyList(nearbyLocations)) {
            List<LatLng> lat = new ArrayList<>();
            if (ObjectsUtils.isNotEmptyList(nearbyLocations)) {
                for (LocationData data : nearbyLocations) {
                    addLatLngIfValid(lat, data);
                }
            }
            if (pickupLocation != null) {
                lat.add(pickupLocation.getLatLng());
            }
            if (lat.size() > 0) {
                Event<RouteMetadata> ev = this.categoryViewModel.getRouteMetadataLive().f();
                String s = null;
                RouteMetadata routeMetadata = ev != null ? ev.peekContent() : null;
                if (routeMetadata != null) {
                    s = routeMetadata.getPolyline();
                }
                if (s != null) {
                    lat.addAll(PolylineDecoder.decode(s, 10));
                }
                // arcDrawn is set on both map paths, before the camera is moved.
                arcDrawn = true;
                if (!mainViewModel3.isOlaMapActive()) {
                    MapMovedOptions.Builder builder = new MapMovedOptions.Builder();
                    MapMovedOptions options = builder.setBounds(lat).setAnimated(true).setDuration((int) StringUtils.convertDpToPixel(20.0F)).build();
                    return mapViewModel.requestMapMoved(options);
                } else {
                    yoda.rearch.olamap.OlaCameraState.Builder olaMapStateBuilder = new yoda.rearch.olamap.OlaCameraState.Builder().setBounds(lat);
                    olaMapViewModel.setCameraState(olaMapStateBuilder.build());
                }
            }
        } else if (pickupLocation != null) {
            if (!mainViewModel3.isOlaMapActive()) {
                MapMovedOptions options = new MapMovedOptions.Builder().setTarget(pickupLocation.mLatLng)
                        .setZoom(15.0F).setAnimated(true).build();
                return mapViewModel.requestMapMoved(options);

            } else {
                yoda.rearch.olamap.OlaCameraState.Builder olaMapStateBuilder = new yoda.rearch.olamap.OlaCameraState.Builder().
                        setTarget(pickupLocation.getLatLng())
                        .setZoomLevel(15.0);
                olaMapViewModel.setCameraState(olaMapStateBuilder.build());
            }
        }
        return null;
    }

    /**
     * The name says duration, but this value is a pixel distance: panel height plus close-icon
     * height plus its bottom padding. For example, 600 + 48 + 8 = 656 px, so the panel and icon
     * start 656 px below and slide to 0. The actual duration is the fixed 300 ms set on the
     * AnimatorSet.
     */
    private void animateBottomPanelIn(Action action) {
        int animationDuration = (int) (bottomLayout.getMeasuredHeight() + closeIcon.getMeasuredHeight() + closeIcon.getPaddingBottom());
        ValueAnimator heightAnimator = null;
        // The list-height animator is built only when categoryListSizeLive is set. Without it,
        // only the panel and close icon move, and the map zoom animator is created but never
        // played.
        if (categoryViewModel.categoryListSizeLive) {
            heightAnimator = createHeightAnimator(scrollView, getTopOffset(), loadingView, animationDuration);
        }
        Animator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", animationDuration, 0);
        ValueAnimator mapAnimator = ValueAnimator.ofInt(0, animationDuration);
        mapAnimator.addUpdateListener(this::applyMinZoom);
        ObjectAnimator closerAnimator = ObjectAnimator.ofFloat(closeIcon, "translationY", new float[]{animationDuration, 0});
        bottomAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The action runs only while the fragment is still added, because the animation
                // can end after it has been removed.
                if (isAdded()) {
                    CategoryFragment.runOnUiAction(CategoryFragment.this, action);
                }
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        if (null != heightAnimator) {
            animatorSet.playTogether(heightAnimator, bottomAnimator, mapAnimator, closerAnimator);
        } else {
            animatorSet.playTogether(bottomAnimator, closerAnimator);
        }
        animatorSet.start();
    }

    /**
     * The state description names the other state, not the current one. For example, minimize
     * shows the collapse icon and describes "maximize".
     */
    private void updateSheetToggle(SheetState sheetState) {
        switch (sheetState) {
            case minimize:
                closeIcon.setImageResource(com.lorvinor.customer.R.drawable.icr_map_collapse);
                AccessibilityKt.setStateDescription(closeIcon, SheetState.maximize.toString());
                break;
            case maximize:
            default:
                closeIcon.setImageResource(com.lorvinor.customer.R.drawable.icr_map_expand);
                AccessibilityKt.setStateDescription(closeIcon, SheetState.minimize.toString());
                break;
        }
    }

    private void refreshCabsList() {
        categoryViewModel.updateCabsList();
    }

    /**
     * The drop must be stored first, because navigateToBookingScreen reads dropLocation.
     */
    private void setDropLocationAndNavigate(LocationData locationData) {
        dropLocation = locationData;
        navigateToBookingScreen();
    }

    private void navigateToBookingScreen() {
        Log.d("taylor", "pickupLocation:\n" + this.pickupLocation + "\n\ndrop location:\n" + this.dropLocation);
        Log.d("taylor", "navigating to booking screen");
        String rentalAttrs = null;
        if (this.categoryViewModel instanceof CityRidesViewModel) {
            rentalAttrs = ((CityRidesViewModel) this.categoryViewModel).getFareId();
        }
        // Without a selected category, nothing is navigated. fare_id is null unless the view model
        // is a CityRidesViewModel.
        if (null != categoryInfo) {

            Bundle args = new Bundle();
            args.putParcelable("pickup_location", Parcels.wrap(pickupLocation));
            args.putParcelable("drop_location", Parcels.wrap(dropLocation));
            args.putParcelable("route_metadata", Parcels.wrap(categoryViewModel.getRouteMetadata(categoryInfo.catId)));
            args.putParcelable("category_metadata", Parcels.wrap((HashMap) categoryViewModel.getCategoryMetadataLive().f()));
            args.putParcelable("selected_category_info", Parcels.wrap(categoryInfo));
            args.putParcelable("fare_id", Parcels.wrap(rentalAttrs));
            getNavigator().navigateTo(NavDestination.BIKE_PACKAGE, args);
        }
    }

    /**
     * This uses the same pixel distance as the slide-in, so the panel, close icon and banner leave
     * by exactly the offset they entered with. The back button moves up by its own bottom edge.
     */
    private void animateBottomPanelOut(Action action) {
        ValueAnimator bottomAnimatior = ValueAnimator.ofInt(bottomLayout.getMeasuredHeight(), 0);
        int animationDuration = (int) (bottomLayout.getMeasuredHeight() + closeIcon.getMeasuredHeight() + closeIcon.getPaddingBottom());
        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(backButton, "translationY", new float[]{0, -backButton.getBottom()});
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", new float[]{0, animationDuration});
        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(closeIcon, "translationY", new float[]{0, animationDuration});
        ObjectAnimator bannerAnimator = ObjectAnimator.ofFloat(bannerStripView.getBannerView(), "translationY", new float[]{0, animationDuration});
        ValueAnimator mapAnimator = ValueAnimator.ofInt(animationDuration, 0);
        mapAnimator.addUpdateListener(this::applyMinZoomLevel);
        bottomAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                CategoryFragment.runOnUiAction(CategoryFragment.this, action);
            }
        });
        // All six animators are also kept in the animators list, besides being played by the set.
        animators.addAll(Arrays.asList(bottomAnimatior, backAnimator, bottomAnimator, closeAnimator, bannerAnimator, mapAnimator));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(bottomAnimatior, backAnimator, bottomAnimator, closeAnimator, bannerAnimator, mapAnimator);
        animatorSet.start();
    }

}

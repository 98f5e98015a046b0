package yoda.rearch.category.core.ui;

import android.animation.ValueAnimator;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.Constants;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.squareup.phrase.Phrase;
import daltetia.cabcategory.SectionType;
import daltetia.loaders.OlaLoader;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingSearchBar;
import quanolor.clicklistener.DebounceClickListener;
import quanolor.functional.Action;
import quanolor.utils.ThreadPools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import yoda.extensions.LiveDataExtensionsKt;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CouponSheetController;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.category.outstation.viewmodel.OutstationCategoryViewModel;
import yoda.rearch.category.rental.viewmodel.RentalCategoryViewModel;
import yoda.rearch.category.core.ui.upsell.UpSellBottomSheetLauncher;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.ZoneAnalytics;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.Insets;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.outstation.category.CategoryInfoModel;
import yoda.rearch.models.outstation.category.OutstationCategoryModel;
import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.rearch.models.pricing.UpSellSubscriptionData;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.ui.topsnackbar.ConnectivitySnackbarManager;
import yoda.rearch.upsell.UpsellAnalytics;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;

/**
 * Fragment that shows the category bottom sheet for local, outstation and rental bookings.
 */
public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener, DateTimePickerListener, FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener, SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener, FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener, CreditsSoftBlockFragment.CreditsSoftBlockListener, BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerClickListener, FareExpiryDialog.FareExpiryListener, BiddingPricesListFragment.BidConfirmListener {

    private int pendingCategoryIndex;
    private int listHeight;
    private int collapsedHeight;
    private int cardStartMargin;
    private int baseBottomOffset;
    private int mapPaddingBottom2;
    private CabMarkerManager cabMarkerManager;
    private LocationData pickupLocation;
    private Marker pickupMarker;
    private LocationData dropLocation;
    private ConstraintLayout bottomContainer;
    private ConstraintLayout bottomContainer2;
    private OlaLoader loader;
    private CategoryInfo categoryInfo;
    private LinearLayoutManager bottomSheetLayoutManager;
    private CategoryAnalytics categoryAnalytics;
    private CategoryAdapter categoryAdapter;
    private String campaignKey;
    private RecyclerView categoryRecycler;
    private PaymentManager paymentManager;
    private boolean isCtaExpanded;
    private int categoryListOffset;
    private BookingSearchBar searchBar;
    private AppCompatImageView closeIcon;
    private int itemPadding;
    private SheetState sheetState;
    private int largeMarginPx;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout blockerFrame;
    private RideServiceViewModel rideService;
    private CategoryBaseViewModel categoryViewModel;
    private UpSellBottomSheetLauncher upsellController;
    private CouponSheetController couponManager;
    private boolean bookingFlag;
    private CreditsSoftBlockFragment softBlockDialog;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener2;
    private boolean categoryVisible;
    private OutstationCategoryModel outstationModel;
    private boolean blockersShown;
    private String serviceType = "";
    private List<Marker> markers = new ArrayList<>();
    private String bookingId = "";
    int listTopMargin = 0;
    private String couponCode = null;
    private String pendingSubtitle = null;
    private List<ValueAnimator> animators = new ArrayList<>();
    private int activeAnimations = 0;
    private Handler handler2;
    private CategoryAdapter.CategoryListener adapterListener;

    private enum SheetState {
        minimize, maximize
    }

    /**
     * Builds the payment option filter for the given pickup mode.
     */
    private PaymentOptionFilter buildPaymentRequest(String pickupMode) {
        // Deferred payment is always disabled for booking, and bookingId is sent as the car
        // category. Currency is added only when a customer session is loaded; otherwise the filter
        // is built without one.
        PaymentOptionFilter.FilterBuilder builder = PaymentOptionFilter.builder()
                .withContext(EntryPoint.booking)
                .withDeferredAllowed(false)
                .withCarCategory(bookingId)
                .withPickupMode(pickupMode);

        CustomerSession session = BookingRepository.getInstance().getDetailsLive().getValue();
        if (session != null) {
            builder.withCurrency(session.getCurrencyCode());
        }
        return builder.build();
    }

    /**
     * Checks if the trip is ready.
     *
     * @return true if the trip is ready
     */
    private boolean isBookingActive() {
        return rideService.isTripReady();
    }

    /**
     * Updates the bottom sheet height and applies the new LayoutParams.
     *
     * @param layoutParams The target LayoutParams.
     * @param animator     Animator supplying the height.
     */
    private void setBottomSheetHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator animator) {
        // The animator must produce Integer values, as from ValueAnimator.ofInt; a float animator
        // makes this cast throw ClassCastException.
        layoutParams.height = (int)animator.getAnimatedValue();
        bottomContainer2.setLayoutParams(layoutParams);
    }


    private void showUpsellBlocker() {
        // Each guard returns early, so the ride service receives an upsell blocker only when the
        // flag, the sheet key for bookingId and the sheet data are all present.
        if (!categoryViewModel.hasUpsellBlocker()) return;
        String blockerKey = bookingId != null ? categoryViewModel.getBlockerSheetKey(bookingId) : null;
        if (blockerKey == null) return;
        UpsellBlockerSheetData blockerData = categoryViewModel.getUpsellBlockerSheet(blockerKey);
        if (blockerData == null) return;
        rideService.setUpsellBlocker(blockerData);
    }

    /**
     * Checks if the subscriptionData contained in the upsell result should be displayed or discarded.
     *
     * @param subscriptionData The subscription data available in the upsell result
     * @return Whether the subscription data should be displayed or not
     */
    private boolean hasDisplayTitle(final UpSellSubscriptionData subscriptionData) {
        if(subscriptionData != null) {
            final HashMap<String, String> displayText = subscriptionData.getDisplayText();
            String displayTitle = null;

            final String selectedCategoryId = categoryViewModel.getCategoryIdLive().getValue();
            if (displayText != null && selectedCategoryId != null) {
                displayTitle = displayText.get(selectedCategoryId);
            }

            // For rental view models, the "local" key replaces the title looked up by the selected
            // category id. A category-specific title is then ignored.
            if (categoryViewModel instanceof RentalCategoryViewModel) {
                displayTitle = displayText != null ? displayText.get("local") : null;
            }

            // If no per-category title is found, the subscription still shows when the map has a
            // non-empty "display_title" entry. A null subscriptionData always returns false.
            if (ObjectsUtils.isNotEmpty(displayTitle)) {
                return ObjectsUtils.hasEntries(displayText) && ObjectsUtils.isNotEmpty(displayTitle);
            } else {
                return ObjectsUtils.hasEntries(displayText) && ObjectsUtils.isNotEmpty(displayText.get("display_title"));
            }
        }

        return false;
    }

    static CategoryBaseViewModel getCategoryViewModel(CategoryFragment fragment) {
        return fragment.categoryViewModel;
    }

    static void setCouponCount(CategoryFragment fragment, int count) {
        fragment.activeAnimations = count;
    }

    static void applyPendingTitle(CategoryFragment fragment, String title) {
        fragment.showPromoBanner(title);
    }

    /**
     * Gets the top offset from Discovery insets.
     *
     * @return top offset in pixels
     */
    private int getTopOffset() {
        // This falls back to 0 when there is no ride service yet or no discovery insets have been
        // posted.
        if (rideService == null) return 0;
        Insets discoveryInsets = rideService.getDiscoveryLive().getValue();
        return discoveryInsets != null ? discoveryInsets.top : 0;
    }

    /**
     * Checks if current booking is for donation program.
     *
     * @return true if donation campaign
     */
    private boolean isDonationCategory() {
        // The constant is compared first, so a null campaignKey returns false.
        return "donation".equals(campaignKey);
    }

    /**
     * Handles upsell CTA click to expand the view.
     * @param textUpsellSubscriptionInfoHeader Subscription header view
     * @param item Upsell data
     * @param view The clicked view
     */
    private void onUpsellCtaClicked(AppCompatTextView textUpsellSubscriptionInfoHeader, UpSellSubscriptionData item, View view) {
        textUpsellSubscriptionInfoHeader.setVisibility(View.GONE);
        isCtaExpanded = true;
        categoryAnalytics.trackUpsellRemoved(item.getCtaType());
        OLog.debug("***** remove text--");

        // The upsell is applied before the loader is shown. The bottom container is then disabled
        // so it cannot be clicked while the loader is up.
        handleUpsell(item.getUpsellAddOnType(), item.getPackageId());

        // show the loader while the upsell is being applied
        loader.setLoaderColor(getResources().getColor(R.color.my_rides_grey_text));
        loader.show();

        bottomContainer2.setEnabled(false);
    }

    /**
     * Queries address for the selected location.
     *
     * @param location selected map position
     */
    private void queryAddressForLocation(com.google.android.m4b.maps.model.h_2 location) {
        // The address lookup runs on the shared thread pool under the "queryAddress" key. Its
        // result goes to onLocationSelected, which ignores null location data.
        AddressResolver.LocationResultListener listener = (query, result) -> onLocationSelected(query, result);
        final AddressResolver resolver = new AddressResolver(new Geocoder(getContext(), Locale.getDefault()), location, getString(R.string.drop_address_substitute), new WeakReference<>(listener));
        ThreadPools.INSTANCE.post("queryAddress", resolver);
    }

    /**
     * Checks if daily pickup is available.
     *
     * @return true when daily pickup service is available
     */
    private boolean isDailyPickupAvailable() {
        if (!"daily".equalsIgnoreCase(serviceType)) {
            return false;
        }
        // A booking-ready LiveData with no value counts as false. Daily pickup also needs an
        // unscheduled ride and a zone config whose category pickups contain bookingId.
        boolean bookingStarted = LiveDataExtensionsKt.valueOrDefault(categoryViewModel.getBookingReadyLive(), Boolean.FALSE);
        final ZoneConfig zoneConfig = categoryViewModel.getAlertLive().getValue();
        return bookingStarted
                && !rideService.isScheduled()
                && zoneConfig != null
                && zoneConfig.getCategoryPickups() != null
                && zoneConfig.getCategoryPickups().containsKey(bookingId);
    }

    static BookingSearchBar getSearchBar(CategoryFragment fragment) {
        return fragment.searchBar;
    }

    static void setCouponManager(CategoryFragment fragment, CouponSheetController manager) {
        fragment.couponManager = manager;
    }

    static void applyOfferText(CategoryFragment fragment, String text) {
        fragment.showOfferText(text);
    }

    /**
     * Builds the instrument filter for the given pickup mode and instrument type.
     */
    private InstrumentFilter buildInstrumentFilter(String pickupMode, String instrumentType) {
        InstrumentFilter.FilterBuilder builder = InstrumentFilter.builder()
                .withContext(EntryPoint.booking)
                .withCarCategory(bookingId)
                .withInstrumentType(instrumentType)
                .withPickupMode(pickupMode);

        // As in buildPaymentRequest, currency is added only when a customer session is available.
        CustomerSession session = BookingRepository.getInstance().getDetailsLive().getValue();
        if (session != null) {
            builder.withCurrency(session.getCurrencyCode());
        }
        return builder.build();
    }

    private boolean hasValidLatLng(com.google.android.m4b.maps.model.h_2 location) {
        // Null and any location whose a or b is exactly 0.0 are rejected.
        return location != null
                && location.a != 0.0
                && location.b != 0.0;
    }

    private void onPrimaryLayoutClick(View view) {
        bottomContainer2.performClick();
    }

    private void onInstrumentsLoaded(InstrumentListResponse response) {
        paymentManager.reopenIfShown();
    }

    private void onDestinationClick(boolean selected) {
        // Zone selection and the screen transition are tracked only when the destination is
        // selected, the ride is not scheduled and a zone config is present.
        if (selected && !rideService.isScheduled() && categoryViewModel.getAlertLive().getValue() != null) {
            ZoneAnalytics.trackZoneSelectionShown("destination_click");
            trackScreenTransition("category_screen", "discovery_screen");
        }
    }

    static CategoryAdapter getCategoryController(CategoryFragment fragment) {
        return fragment.categoryAdapter;
    }

    static void setSheetState(CategoryFragment fragment, SheetState state) {
        fragment.sheetState = state;
    }

    static void refreshLayoutFromFragment(CategoryFragment fragment) {
        fragment.startOfferTextRotation();
    }

    /**
     * Computes final height for the category list panel in the bottom sheet.
     *
     * @param listSize Preferred CategoryListSize configuration
     * @return final height in pixels
     */
    private int computeListHeight(@NonNull CategoryListSize listSize) {
        // listTopMargin is recomputed on every call: 0 for the "daily" service type, the
        // dk_margin_132 dimension otherwise. Both branches below subtract it, so a daily list gets
        // that much more room.
        listTopMargin = "daily".equalsIgnoreCase(serviceType) ?
                0 : (int) getResources().getDimension(R.dimen.dk_margin_132);

        int panelHeight = getPanelHeight();
        int upsellContainer = getUpsellContainerHeight();
        int bannerHeight = getUpsellBannerHeight();

        // Each row kind has its own unit height: primary rows use baseBottomOffset, secondary rows
        // mapPaddingBottom2, tertiary rows categoryListOffset. With no tertiary rows, two
        // itemPadding units are added instead.
        int contentHeight = listSize.primaryCount * baseBottomOffset +
                listSize.secondaryCount * mapPaddingBottom2 +
                (listSize.tertiaryCount != 0 ? categoryListOffset * listSize.tertiaryCount : itemPadding * 2);

        int maxHeight = contentHeight + itemPadding + cardStartMargin + panelHeight +
                listTopMargin + upsellContainer + bannerHeight;
        // This is the space left after the full content height is laid out. For example, 2000 -
        // 1500 = 500 px.
        int remainingHeight = pendingCategoryIndex - maxHeight;

        // When the leftover space is no more than two largeMarginPx, or no more than
        // collapsedHeight, the list fills whatever the sheet allows instead of sizing to its
        // content. For example, 150 px left with largeMarginPx = 100 gives 150 - 100 = 50 <= 100,
        // so the list fills.
        if ((remainingHeight - largeMarginPx) <= largeMarginPx ||
                remainingHeight <= collapsedHeight) {
            int newHeight = pendingCategoryIndex - cardStartMargin - Math.max(collapsedHeight, listHeight) -
                    panelHeight - listTopMargin;
            // The discovery top inset is subtracted when listHeight is below collapsedHeight and
            // added otherwise. This branch reads the inset value without a null check, so
            // discovery insets must already be set.
            int finalHeight = listHeight < collapsedHeight ?
                    newHeight - rideService.getDiscoveryLive().getValue().top :
                    newHeight + rideService.getDiscoveryLive().getValue().top;
            DebugLogKt.logIfDogfood("category_item_height", "finalHeight : " + finalHeight);

            return finalHeight;
        } else {
            // The content-sized height differs from contentHeight above: the extra two itemPadding
            // units are added only when both secondary and tertiary counts are zero.
            int totalHeight = listSize.primaryCount * baseBottomOffset +
                    mapPaddingBottom2 * listSize.secondaryCount +
                    categoryListOffset * listSize.tertiaryCount + itemPadding;

            if (listSize.tertiaryCount == 0 && listSize.secondaryCount == 0) {
                totalHeight += itemPadding * 2;
            }
            totalHeight += getUpsellContainerHeight() + bannerHeight;

            int leftOverHeight = pendingCategoryIndex + rideService.getDiscoveryLive().getValue().top -
                    collapsedHeight - panelHeight - cardStartMargin - listTopMargin;
            // The content height is capped at the space above the collapsed area, so the list
            // never grows past leftOverHeight.
            if (totalHeight >= leftOverHeight) totalHeight = leftOverHeight;

            DebugLogKt.logIfDogfood("category_item_height", "maximumCategoryRecyclerHeight : " + totalHeight);
            return totalHeight;
        }
    }

    /**
     * Checks if the ride has valid way points.
     */
    private boolean hasWayPoints() {
        return ObjectsUtils.nonNull(categoryInfo) && categoryInfo.isWayPointsEnabled;
    }

    /**
     * Handles the CTA of the selected upsell.
     * @param upSellItem The upsell data contained in the CTA
     * @param textUpsellDescView The clicked view
     */
    private void onUpsellSelected(UpSellSubscriptionData upSellItem, View textUpsellDescView) {
        UpsellAnalytics.trackInfoClick(upSellItem.getUpsellAddOnType(), upSellItem.getPackageId(), "upsell");
        final String selectedCategoryId = categoryViewModel.getCategoryIdLive().getValue();
        if (ObjectsUtils.isNotEmpty(campaignKey) && isDonationCategory()) {
            // On the donation campaign, a new launcher replaces the current one only when a
            // launcher already exists and a category is selected. Otherwise the click records only
            // the info-click analytics.
            if(upsellController != null && ObjectsUtils.isNotEmpty(selectedCategoryId)) {
                isCtaExpanded = false;
                UpSellBottomSheetData upSellBottomSheetData = categoryViewModel.getUpsellBottomSheet(campaignKey);
                upsellController = new UpSellBottomSheetLauncher.Builder(selectedCategoryId, getNavigator())
                        .setUpSellData(upSellBottomSheetData)
                        .setPriceSelectionPosition(rideService.getCategoryIndex())
                        .setSource("upsell")
                        .build();
                // upsellShown is reset before the sheet opens, and isCtaExpanded is cleared, so
                // the donation sheet starts in a collapsed, not-yet-shown state.
                rideService.upsellShown = false;
                upsellController.openUpSellBottomSheet(campaignKey, serviceType);
            }
        } else if (("daily".equalsIgnoreCase(serviceType) || "rental".equalsIgnoreCase(serviceType))
                && ObjectsUtils.isNotEmpty(selectedCategoryId)) {
            showFareBreakdown(categoryViewModel.getFareBreakup(selectedCategoryId), categoryViewModel.getPricingSection(selectedCategoryId), SectionType.CATEGORY);
        }
    }

    /**
     * Refreshes categories for the current service type.
     */
    private void refreshCategories() {
        // For daily, pricing is cleared and loading is set so the list reloads. Other service
        // types instead reset the category consent for the current booking id to true.
        if ("daily".equalsIgnoreCase(serviceType)) {
            categoryViewModel.getPricingDataLive().setValue(null);
            categoryViewModel.setLoading(true);
        } else {
            categoryViewModel.setCategoryConsent(BookingRepository.getInstance().getBookingIdLive().getValue(), true);
        }
    }

    private void cancelPendingCallbacks() {
        if (handler2 != null) {
            // A null token removes every pending callback and message on this handler.
            handler2.removeCallbacksAndMessages(null);
        }
    }

    static RecyclerView getRecyclerView(CategoryFragment fragment) {
        return fragment.categoryRecycler;
    }

    static void setPendingSubtitle(CategoryFragment fragment, String subtitle) {
        fragment.pendingSubtitle = subtitle;
    }

    static void requestBooking(CategoryFragment fragment) {
        fragment.requestBookingWithCurrentLocation();
    }

    /**
     * Returns compact label or full title based on availability.
     *
     * @param instrument Payment instrument.
     * @return Compact or default title text.
     */
    private CharSequence getCompactLabelText(@NonNull InstrumentItem instrument) {
        // The compact label is used when present; a null or empty label falls back to the full
        // title.
        if (ObjectsUtils.isEmpty(instrument.getCompactLabel())) {
            return instrument.title;
        }
        return instrument.getCompactLabel();
    }

    /**
     * Stores the pickup marker.
     *
     * @param selectedMarker The pickup marker.
     */
    private void setSelectedMarker(Marker selectedMarker) {
        pickupMarker = selectedMarker;
    }

    private void onPickupReviewRequested(Bundle data, List blockers) {
        openPickupReview(data, blockers);
    }

    /**
     * Handles payment result and triggers enrollment update if applicable.
     *
     * @param responseCode   Payment response code.
     * @param clientId       Transaction client ID.
     * @param isSuccessful   True if payment successful.
     */
    private void handlePaymentResult(int responseCode, String clientId, boolean isSuccessful) {
        DortarixManager dortarixManager = DortarixManager.getInstance();
        // Enrollment is updated only for response code 101 on a successful payment, with a
        // DortarixManager instance and a non-empty client id. Card toggles are then refreshed from
        // the enrolled cards.
        if (responseCode == 101 && isSuccessful &&
                ObjectsUtils.nonNull(dortarixManager) && ObjectsUtils.isNotEmpty(clientId)) {
            dortarixManager.updateEnrollment(clientId, isSuccessful);
            paymentManager.setToggles(dortarixManager.getEnrolledCards(), true);
        }
    }

    private void showTopSnackbar() {
        ConnectivitySnackbarManager.init(
                (getActivity()).getWindow(),
                getContext(),
                coordinatorLayout,
                this,
                this,
                ((OlaApp) getActivity().getApplication()).getDataManager2(),
                StringUtils.isTablet(getContext()));
    }

    static LinearLayoutManager getLayoutManager(CategoryFragment fragment) {
        return fragment.bottomSheetLayoutManager;
    }

    static void setTitleText(CategoryFragment fragment, String title) {
        fragment.couponCode = title;
    }

    static void onCategoryReload(CategoryFragment fragment) {
        fragment.showRentalDialog();
    }

    private String formatCouponsText() {
        if (activeAnimations > 0) {
            // activeAnimations holds the coupon count set through setCouponCount. Zero or a
            // negative count returns null instead of a plural string.
            return Phrase.from(getResources().getQuantityString(R.plurals.coupons_text, activeAnimations))
                    .put("count", activeAnimations)
                    .format()
                    .toString();
        }
        return null;
    }

    private void addMarker(Marker marker) {
        // The null guard means the marker is dropped silently when the list is null.
        if (markers != null) {
            markers.add(marker);
        }
    }

    private void restoreFromBundle(Bundle bundle) {
        restoreState(bundle);
    }

    /**
     * Registers the broadcast receiver for back press events.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BACK_PRESSED_RECEIVER_NAME);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(hardwareBackReceiver, filter);
    }

    /**
     * Tracks the payment sheet click and requests the booking again.
     */
    private void resetAnalyticsAndRefresh() {
        categoryAnalytics.trackPaymentSheetClicked();
        requestBookingWithCurrentLocation();
    }

    static ConstraintLayout getHeaderLayout(CategoryFragment fragment) {
        return fragment.bottomContainer;
    }

    static void setCategoryVisible(CategoryFragment fragment, boolean visible) {
        fragment.categoryVisible = visible;
    }

    static void trackCategorySelection(CategoryFragment fragment, boolean isSpotlight, CategoryInfo categoryInfo) {
        fragment.trackCategoryAnalytics(isSpotlight, categoryInfo);
    }

    @NonNull
    private ValueAnimator createHeightAnimator(int startTop, int endTop, int startBottom, int endBottom) {
        // The animation runs as floats from 0 to 100. The deltas are computed once here, so each
        // frame gets the start values and deltas rather than the end values.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        final int deltaTop = endTop - startTop;
        final int deltaBottom = endBottom - startBottom;
        animator.addUpdateListener(animation -> applyMapPaddingAnimation(startTop, deltaTop, startBottom, deltaBottom, animation));
        return animator;
    }

    private LocationData getPickupLocation() {
        return rideService.getPickupMediatorLive().getValue();
    }

    private void onLocationSelected(String address, LocationData data) {
        // A null result leaves the current drop location unchanged.
        if (data != null) {
            rideService.setDropLocation(data);
        }
    }

    /**
     * Clears the header view by hiding the blocker frame and removing all of its child views.
     */
    private void clearHeaderView() {
        blockerFrame.setVisibility(View.GONE);
        // Views are removed only when the frame has children. The offer text is cleared in every
        // case.
        if (blockerFrame.getChildCount() > 0) {
            blockerFrame.removeAllViews();
        }
        showOfferText(null);
    }

    private void trackCategoryAnalytics(boolean isSpotlight, CategoryInfo categoryInfo) {
        CategoryAnalytics.CategoryAnalyticsData categoryData = categoryAnalytics.getCategoryData();
        if (categoryData != null) {
            // Position and category id are written only when analytics category data exists. The
            // spotlight tracking below runs either way.
            categoryData.position = categoryInfo.categoryPosition;
            categoryData.categoryId = bookingId;
        }

        if (isSpotlight) {
            trackRentalCategory();
            categoryAnalytics.trackCategorySelectedFromState(categoryInfo.rightText,
                    categoryInfo.rightSubText, categoryInfo.groupId, !categoryInfo.isDisabled);

            if ("outstation".equalsIgnoreCase(serviceType)) {
                // These casts rely on serviceType matching the view model type. "outstation" needs
                // an OutstationCategoryViewModel, while "local" and "rental" both need a
                // RentalCategoryViewModel.
                OutstationCategoryViewModel viewModel = (OutstationCategoryViewModel) categoryViewModel;
                categoryAnalytics.trackOutstationSubcategory(
                        viewModel.getSelectedCategoryLiveData().getValue(), bookingId);
                if (viewModel.getSelectedCategoryInfo() != null &&
                        viewModel.getSelectedCategoryInfo().isAssuredCategory && outstationModel != null) {
                    categoryAnalytics.trackAssuredOutstationSelected(outstationModel.dropCity, bookingId);
                }
            } else if ("local".equalsIgnoreCase(serviceType)
                    || "rental".equalsIgnoreCase(serviceType)) {
                RentalCategoryViewModel viewModel = (RentalCategoryViewModel) categoryViewModel;
                categoryAnalytics.trackRentalSubCategoryClick(viewModel.getSelectedPackageIdLiveData().getValue());
            }
        }
    }

    static CabMarkerManager getMarkerManager(CategoryFragment fragment) {
        return fragment.cabMarkerManager;
    }

    static void setSheetExpanded(CategoryFragment fragment, boolean value) {
        fragment.blockersShown = value;
    }

    static void applySheetState(CategoryFragment fragment, boolean isExpanding) {
        fragment.refreshDropAddress(isExpanding);
    }

    /**
     * Builds or updates {@link PreBookingData} with the latest category selection data
     * and stores it in the ride service.
     *
     * @param viewModel Outstation category view model holding the current selection.
     * @return The populated {@link PreBookingData} instance.
     */
    private PreBookingData buildPreBookingData(OutstationCategoryViewModel viewModel) {
        // The PreBookingData already stored in the ride service is reused when present. Fields
        // left unset below keep their previous values: the cities when the model has none, the
        // coupon fields when there is no coupon, and carModel when the category is missing from
        // catMap.
        PreBookingData preBookingData = rideService.getPreBookingDataLive().getValue();

        if (!ObjectsUtils.nonNull(preBookingData)) {
            preBookingData = new PreBookingData();
        }
        preBookingData.bookingId = bookingId;
        preBookingData.pickupLocation = pickupLocation;
        preBookingData.dropLocation = dropLocation;

        if (outstationModel != null) {
            if (outstationModel.pickupCity != null) {
                preBookingData.pickupCity = outstationModel.pickupCity;
            }
            if (outstationModel.dropCity != null) {
                preBookingData.dropCity = outstationModel.dropCity;
            }
        }

        preBookingData.tripType = viewModel.getSelectedCategoryLiveData().getValue();
        preBookingData.categorySubText = viewModel.getCategorySubText();
        preBookingData.loading = Boolean.TRUE.equals(rideService.getLoadingLive().getValue());
        preBookingData.merchandisingItem = categoryViewModel.getMerchandisingItem(bookingId);

        if (ObjectsUtils.nonNull(viewModel.getMerchandisingLive().getValue())) {
            preBookingData.imageBaseUrl =
                    viewModel.getMerchandisingLive().getValue().getImageBaseUrl();
        }

        // The category model LiveData must already hold a value. It is dereferenced here and below
        // without a null check.
        preBookingData.pickupTimings =
                viewModel.getCategoryModelLiveData().getValue().pickupTimings;

        preBookingData.assuredPickupTimings =
                viewModel.getCategoryModelLiveData().getValue().assuredPickupTimings;

        preBookingData.calendarTiming = viewModel.getCalendarTimingLiveData().getValue();
        preBookingData.categoryInfo = viewModel.getSelectedCategoryInfo();
        preBookingData.categoryMetadataMap = viewModel.getCategoryMetadataLive().getValue();

        // Only "two_way" trips get a duration, case-insensitively. startTime and endTime are not
        // set in this method; they come from whatever the reused object already holds.
        if ("two_way".equalsIgnoreCase(preBookingData.tripType)) {
            preBookingData.duration = String.valueOf(
                    StringUtils.getTimeDifference(
                            preBookingData.endTime - preBookingData.startTime));
        } else {
            preBookingData.duration = null;
        }

        preBookingData.bookingType = viewModel.getBookingTypeLive().getValue();

        if (viewModel.getCoupon() != null) {
            preBookingData.couponCode = viewModel.getCoupon().getCode();
            preBookingData.couponCategories = viewModel.getCoupon().getApplicableCategories();
        }

        if (ObjectsUtils.hasEntries(
                viewModel.getCategoryModelLiveData().getValue().catMap)) {

            CategoryInfoModel categoryInfo =
                    viewModel.getCategoryModelLiveData()
                            .getValue()
                            .catMap
                            .get(bookingId);

            if (ObjectsUtils.nonNull(categoryInfo)) {
                preBookingData.carModel = categoryInfo.carModelText;
            }
        }

        preBookingData.estimateId =
                viewModel.getCategoryModelLiveData()
                        .getValue()
                        .outstationEstimateId;

        preBookingData.pricingOnPaymentChange =
                viewModel.getCategoryModelLiveData()
                        .getValue()
                        .enablePricingOnPaymentChange;

        // setValue must be called on the main thread. The same instance is both stored and
        // returned, so later changes by the caller show up in the stored value.
        rideService.getPreBookingDataLive().setValue(preBookingData);

        return preBookingData;
    }


    private static void executeIfValid(Action runnable, Boolean flag) {
        if (ObjectsUtils.nonNull(runnable)) {
            runnable.execute();
        }
    }

    private static void setLayoutHeight(View outstationCaption, ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = outstationCaption.getLayoutParams();
        params.height = height;
        outstationCaption.setLayoutParams(params);
    }
}

package yoda.rearch.category.core.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import daltetia.model.CategoryInfo;
import daltetia.search.SearchCallbacks;
import daltetia.search.booking.BookingSearchBar;

import org.parceler.Parcels;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import yoda.analytics.FireBaseAnalytics;
import yoda.extensions.ScreenTracker;
import yoda.payment.model.Instrument;
import yoda.rearch.CategoryListSize;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.bfse.BfseContactSheet;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.CategoryAnalytics2;
import yoda.rearch.category.cityrides.viewmodel.CityRidesViewModel;
import yoda.rearch.category.core.BaseCategorySpliceAdapter;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.coupons.CouponSheetController;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.category.factory.CategorySpliceFactory;
import yoda.rearch.core.DebugStateLogger;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.ServiceAnalytics;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.NoServiceDialog;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.models.log.NonFatalTag;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.ui.topsnackbar.ConnectivitySnackbarManager;
import yoda.rearch.utils.BottomSheetWithSwitchDialog;
import yoda.rearch.utils.DateTimePickerListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, DebounceClickListener, DateTimePickerListener,
        FareDetailsCard.RateCardListener, BackPressListener, ConnectivityListener,
        SearchCallbacks, BaseCategorySpliceAdapter.SpliceListener, FareDetailsCard.LinkListener, NoServiceDialog.NoServiceDialogListener,
        CreditsSoftBlockFragment.SoftBlockListener, BookingConsentDialog.ConsentListener, InsufficientWalletBalanceBlocker.BlockerClickListener,
        FareExpiryDialog.FareExpiryListener, BiddingPricesListFragment.BidConfirmListener {

    /**
     * 5 minutes is 300,000 ms. After this much awake time away, onResume refreshes the categories.
     */
    private static final long PICKUP_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5L);
    private TextSwitcher textSwitcher;
    private ValueAnimator valueAnimator;
    private TextView infoTextView;
    private int categoryItemHeight;
    private int dkConst56;
    private CabMarkerManager cabMarkerManager;
    private int margin32;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    private ArrayList<LocationData> nearbyLocations;
    private CategoryInfo categoryInfo;
    private boolean isSheetSwiped;
    private MainActivityViewModel mainViewModel3;
    private NoServiceDialog blockerDialog;
    private LinearLayoutManager bottomSheetLayoutManager;
    private CategoryAnalytics categoryAnalytics;
    private View spliceView;
    private CustomerSession appConfig;
    private ArrayList<ParsedCampaign<Campaign>> campaigns;
    private String campaignId;
    private int scrollY;
    private PaymentManager paymentManager;
    private int headerOffset;
    private BfseContactSheet bfseController;
    private BookingSearchBar.UiModel searchBarModel;
    private int categoryHeaderHeight;
    private BottomSheetWithSwitchDialog switchBottomSheet;
    private CategoryListSize categoryListSize;
    private Boolean bookAccepted2;
    private int margin8;
    private SheetState sheetState;
    private int margin92;
    private BottomSheetDialog bottomSheetDialog2;
    private FrameLayout bottomContainer3;
    private CoordinatorLayout coordinatorLayout;
    private RideServiceViewModel rideService;
    private boolean isListExpanded;
    private CategoryBannerController bannerController;
    private MainActivityViewModel mainViewModel;
    private DataManager dataManager;
    private MapViewModel mapViewModel;
    private com.google.android.m4b.maps.model.l_2 mapOverlay;
    private OlaMapViewModel olaMapViewModel;
    private boolean layoutHandled;
    private CategoryBaseViewModel categoryViewModel;
    private boolean scrollHandled;
    private BaseCategorySpliceAdapter spliceAdapter;
    private long lastRefreshTime;
    private MessageDialog messageDialog;
    private CouponSheetController couponSheetController;
    private Bundle pendingBundle;
    private boolean isBookingEnabled;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener2;
    private boolean isRestoredState;
    private InsufficientWalletBalanceBlocker walletHandler;
    private View contentView;
    private String serviceType = "";
    private int selectedIndex = -1;
    private List<Marker> markers = new ArrayList<>();
    private String bookingId = "";
    private String entrySource = "";
    private boolean fromTopSheet = true;
    private Handler handler = null;
    private Runnable pendingRunnable = null;
    private boolean forceBackToCategory = false;
    private List<ValueAnimator> animators = new ArrayList<>();
    private int margin6 = 0;
    private int margin10 = 0;
    private CategoryUiHelper.Delegate uiDelegate;
    private BalanceLoadListener balanceLoadListener;

    @Override
    public void onSecondaryClick(ErrorCards errorCards) {
        // The dismiss listener is cleared before dismiss() so closing the blocker here does not
        // trigger its normal dismissal handling.
        NoServiceDialog dialog = blockerDialog;
        if (dialog != null) {
            dialog.trackEvent("daily_panel_change_location_click");
            blockerDialog.setOnDismissListener(null);
            blockerDialog.dismiss();
        }

        // Uses the selected category's waypoint support when one is chosen, otherwise the
        // service-level setting.
        boolean isWayPointsSupported;
        if (ObjectsUtils.isNonNull(categoryInfo)) {
            isWayPointsSupported = hasWayPoints();
        } else {
            isWayPointsSupported = isWayPointsEnabled();
        }

        Bundle bundle;

        // More than one nearby location with waypoint support opens waypoint search seeded with
        // the drop. Otherwise an error card decides the search screen, and with no card a plain
        // drop search opens.
        if (isWayPointsSupported && ObjectsUtils.isNotEmptyList(nearbyLocations) && nearbyLocations.size() > 1) {
            bundle = SearchNavigator.wayPointsArgs(dropLocation);
        } else if (errorCards != null) {
            bundle = buildCardBundle(errorCards);
        } else {
            bundle = SearchNavigator.dropSearchArgs(null);
        }

        // These extras are added whichever search bundle was built above. The cast requires the
        // stored waypoints to be an ArrayList, or it throws ClassCastException.
        bundle.putString("service_type", StringUtils.normalize(serviceType));
        bundle.putBoolean("is_way_points_supported", isWayPointsSupported);
        bundle.putString("selected_category", bookingId);
        bundle.putParcelable("way_points", Parcels.wrap((ArrayList<?>) rideService.getWaypoints().f()));
        OLog.breadcrumb("Change Location Button click");
        getNavigator().startForResult(CategoryFragment.class.getName(), NavDestination.SEARCH, 1003, bundle);
    }

    @Override
    public void showOverlay(View view, boolean shouldForceSheet, DialogInterface.OnDismissListener dismissListener) {
        showOverlaySheet(view, shouldForceSheet, dismissListener);
        PaymentUtils.expandBottomSheet(view);
    }

    @Override
    public void onChangeInstrument(String value) {
        // An instrument type the payment manager cannot find is handled as an unavailable
        // instrument, which opens the wallet blocker.
        InstrumentItem selectedInstrument = paymentManager.findOptionByType(value);
        if (ObjectsUtils.isNonNull(selectedInstrument)) {
            rideService.getPaymentSelectionLive().r(selectedInstrument);
            updatePaymentInstrument(getRideTypeLabel());
            refreshFare();
        } else {
            onInstrumentUnavailable();
        }
    }

    @Override
    public void removeOverlay(View view) {
        if (ObjectsUtils.isNonNull(view)) {
            // A view can have only one parent, so the calendar is detached before it becomes the
            // dialog's content. Otherwise setContentView would throw IllegalStateException.
            View calendarLayout = (LinearLayout) view.findViewById(com.lorvinor.customer.R.id.layout_outstation_calendar);
            if (calendarLayout.getParent() != null) {
                ((ViewGroup) calendarLayout.getParent()).removeView(calendarLayout);
            }
            bottomSheetDialog2.setOnDismissListener(null);
            bottomSheetDialog2.setCanceledOnTouchOutside(true);
            bottomSheetDialog2.setCancelable(true);
            bottomSheetDialog2.setContentView(calendarLayout);
            bottomSheetDialog2.show();
            // The calendar's parent is the sheet container only after setContentView, so the
            // expanded state is set after it and after show().
            BottomSheetBehavior.from((View) calendarLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
            PaymentUtils.expandBottomSheet(view);
        }
    }

    @Override
    public void onDateSelectionReset() {
        initSelectedDate();
    }

    @Override
    public void onCancelClicked() {
        bookAccepted2 = Boolean.FALSE;
        CategoryAnalytics2.trackCta("cancel");
        bottomSheetDialog2.dismiss();
    }

    @Override
    public void onOutstationClicked() {
        Dialog dialog = blockerDialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            blockerDialog.dismiss();
        }
        // The service type is switched to outstation before navigating, so the next category
        // screen reads the new type.
        rideService.getServiceTypeLive().r("outstation");
        Bundle bundle = new Bundle();
        bundle.putString("service_id", "outstation");
        getNavigator().navigate(NavDestination.CATEGORY_FROM_OUTSTATION_DIALOG, bundle);
    }

    @Override
    public void onConsentAccepted() {
        // Uses the bundle stored before consent was requested. It is null if none was stored.
        proceedWithBundle(pendingBundle);
    }

    public void updatePaymentAttributes() {
        HashMap<String, String> map = new HashMap<>();
        String profile = rideService.getProfile();
        InstrumentItem instrumentItem = (InstrumentItem) rideService.getPaymentSelectionLive().f();
        // With no live selection, the session's preferred mode for the current profile is used.
        // The map is published even when no instrument is found, empty in that case.
        if (instrumentItem == null) {
            CustomerSession session = appConfig;
            if (session != null) {
                instrumentItem = session.getPreferredPaymentMode(getContext(), profile);
            } else {
                instrumentItem = null;
            }
        }
        if (instrumentItem != null) {
            map.put("profile", profile);
            Instrument mInstrument = instrumentItem.mInstrument;
            // id and type are added only together, and only when the instrument has both
            // attributes and an id.
            if (mInstrument != null && mInstrument.attributes != null) {
                String instrumentId = mInstrument.instrumentId;
                if (instrumentId != null) {
                    map.put("id", instrumentId);
                    map.put("type", instrumentItem.mInstrument.attributes.subType);
                }
            }
        }
        rideService.getPaymentAttributesLive().r(map);
    }

    @Override
    public void onSwipeDown() {
        isSheetSwiped = true;
        sheetState = SheetState.maximize;
        updateSheetState();
        categoryAnalytics.trackSheetSwipe("swipe_down");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routing by request code: 101 goes to the payment SDK parser when it is enabled,
        // otherwise to onPaymentResult. 103 and 105 reload the wallet balance. 1015, 1020 and 1025
        // fall through to handleSearchResult. 1017, 1022, 1027, 109, 110, 116, 117 and 119 to 121
        // each have their own handler, and any other code is ignored.
        if (requestCode != 101) {
            // Only the contact pick (110) checks resultCode. Every other code is dispatched
            // whatever the result, so each handler must cope with a cancelled or null intent
            // itself.
            if (requestCode != 103 && requestCode != 105) {
                if (requestCode != 1015) {
                    if (requestCode == 1017) {
                        handleProfileResult(intent, requestCode);
                        return;
                    }
                    if (requestCode != 1020) {
                        if (requestCode == 1022) {
                            handleBookingResult(intent, requestCode);
                            return;
                        }
                        if (requestCode != 1025) {
                            if (requestCode != 1027) {
                                if (requestCode != 109) {
                                    if (requestCode != 110) {
                                        if (requestCode != 116 && requestCode != 117) {
                                            switch (requestCode) {
                                                case 119:
                                                    paymentManager.refreshInstruments();
                                                    return;
                                                case 120:
                                                case 121: {
                                                    // Only acts if the wallet blocker was created. The
                                                    // old coupon is cleared before refreshFare so it is
                                                    // not reapplied to the fare for the newly topped-up
                                                    // instrument.
                                                    InsufficientWalletBalanceBlocker blocker = this.walletHandler;
                                                    if (blocker != null) {
                                                        blocker.dismiss();
                                                        refreshWalletBalance(new WeakReference<>(balanceLoadListener));
                                                        updatePaymentInstrument(getRideTypeLabel());
                                                        categoryViewModel.getCouponCode().r(null);
                                                        categoryViewModel.getCouponResult().r(null);
                                                        refreshFare();
                                                    }
                                                    return;
                                                }
                                                default:
                                                    return;
                                            }
                                        }
                                        handleCouponResult();
                                        return;
                                    }
                                    // Contact picked for booking on behalf of someone else
                                    try {
                                        // -1 is Activity.RESULT_OK. A cancelled picker or a null
                                        // intent does nothing. When the profile switch sheet is
                                        // showing, it gets the contact instead of the contact
                                        // sheet.
                                        if (resultCode == -1 && ObjectsUtils.isNonNull(intent)) {
                                            if (isProfileSwitchSheetShown() && ObjectsUtils.isNonNull(switchBottomSheet)) {
                                                Uri data = intent.getData();
                                                switchBottomSheet.onContactPicked(data);
                                                return;
                                            }
                                            bfseController.onContactPicked(intent.getData());
                                        }
                                        return;
                                    } catch (SecurityException | CursorIndexOutOfBoundsException e) {
                                        new MessageDialog(requireContext())
                                                .showAlert("Failed", "Failed to get contact details.", "Okay");
                                        OLog.exception(e, "BookingProfileSelectionFragmentContactsException");
                                        return;
                                    }
                                }
                                onPaymentResult(requestCode);
                                return;
                            }
                            handleWebPaymentResult(intent, requestCode);
                            return;
                        }
                    }
                }
                handleSearchResult(intent);
            } else {
                // The listener goes in through a WeakReference, so a pending balance load does not
                // keep the listener alive.
                new OlaMoneyBalanceLoader(requireContext()).fetchBalance(new WeakReference<>(balanceLoadListener));
            }
        } else if (DortarixManager.isSdkEnabled()) {
            // The SDK result is parsed from the intent here. The legacy path below hands off only
            // the request code.
            PaymentResultData data = PaymentResultParser.parse(intent);
            handlePaymentSdkResult(requestCode, data.getStatus(), data.isSuccess());
        } else {
            onPaymentResult(requestCode);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (fromTopSheet) {
            categoryViewModel.getAnalytics().trackBackPress("back_press_software");
        }
        // Child fragments are popped first, and the category state is left untouched in that case.
        // Returning true in both branches means the activity never handles this back press itself.
        if (hasChildFragmentBackStack()) {
            getChildFragmentManager().l1();
            return true;
        }
        // Ride state and coupons are cleared before the exit animation is scheduled. The pop back
        // to the category screen runs only after that animation ends.
        rideService.setBookableFlag(null);
        rideService.setDropLocation(null);
        rideService.getBlockersShownTimeLive().r(null);
        resetCoupons();
        runAfterExitAnimation(() -> popBackToCategory());
        clearSelection();
        categoryViewModel.onExit(1);
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugStateLogger.logState(bundle, "category");
        mainViewModel3 = getMainViewModel();
        rideService = getRideServiceViewModel();
        initObservers();
        margin6 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.margin_6);
        margin10 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.margin_10);
        if (bundle != null) {
            ServiceAnalytics.trackStateRestored(getClass().getSimpleName());
            rideService.onStateRestored(getClass().getSimpleName());
            restoreState(bundle);
        }
        initCategoryViewModel();
        bannerController = new CategoryBannerController(categoryViewModel);
        bannerController.init();
        bannerController.setVisibilityListener(visible -> onBannerVisibilityChanged(visible));
        categoryListSize = new CategoryListSize();
        handler = new Handler();
        // Missing arguments or a missing key leave forceBackToCategory false.
        if (ObjectsUtils.isNonNull(getArguments())) {
            forceBackToCategory = getArguments().getBoolean("force_back_to_category");
        }
        OLog.breadcrumb("Category Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        ScreenTracker.trackScreen(requireContext(), "Category");
        categoryViewModel.prepare();
        setupPaymentManager();
        return inflater.inflate(com.lorvinor.customer.R.layout.fragment_category, group, false);
    }

    @Override
    public void onDestroy() {
        PaymentManager manager = paymentManager;
        if (manager != null) {
            manager.release();
        }
        Handler currentHandler = handler;
        if (currentHandler != null) {
            // Drops a pending runnable so it cannot run after the fragment is destroyed.
            currentHandler.removeCallbacks(pendingRunnable);
        }
        InsufficientWalletBalanceBlocker blocker = this.walletHandler;
        if (blocker != null) {
            blocker.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view-scoped fields below are reset because the fragment may outlive its view and
        // build a new one. -1 means no selected category, and 0 offsets are the starting state
        // onViewCreated expects.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(j3);
        bannerController.release();
        this.categoryViewModel.getAnalytics().reset();
        this.categoryViewModel.clear();
        ConnectivitySnackbarManager.dismiss();
        scrollY = 0;
        selectedIndex = -1;
        campaignProvider.clear();
        campaignCountProvider.clear();
        headerOffset = 0;
        // Markers are cleared and the map is re-enabled with a camera reset, so the next screen
        // gets the map back in its default state.
        cabMarkerManager.updateMarkers(new ArrayList<>(), null);
        olaMapViewModel.clearMap();
        stopTimers();
        hideViews();
        removeMarkers();
        disableMap();
        mapViewModel.getResetCameraLive().r(Boolean.TRUE);
        olaMapViewModel.setEnabled(true);
        isSheetSwiped = false;
        // Listeners are removed so a running animator cannot call back into views that no longer
        // exist.
        Animator animator = valueAnimator;
        if (animator != null) {
            animator.removeAllListeners();
        }
        if (layoutListener2 != null) {
            bannerController.getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener2);
        }
        CategoryBaseViewModel viewModel = this.categoryViewModel;
        // Only the city rides view model keeps extra state, which is cleared here with the entry
        // source.
        if (viewModel instanceof CityRidesViewModel) {
            entrySource = "";
            ((CityRidesViewModel) viewModel).clearState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        rideService.getCategoriesLive().q(this);
        mapViewModel.getPauseEvent().r(new Event<>(Boolean.TRUE));
        categoryViewModel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unpause event is sent only when a map overlay exists. onPause sends the pause event
        // unconditionally.
        if (ObjectsUtils.isNonNull(mapOverlay)) {
            mapViewModel.getPauseEvent().r(new Event<>(Boolean.FALSE));
        }
        // Refresh categories when coming back after the timeout
        if (lastRefreshTime != 0L && ObjectsUtils.isNonNull(categoryViewModel)
                && SystemClock.uptimeMillis() - lastRefreshTime >= PICKUP_TIMEOUT_MILLIS) {
            // uptimeMillis stops during deep sleep, so only awake time counts toward the timeout.
            // Example: last refresh at 1,000,000 ms and now 1,300,000 ms gives 300,000 ms, five
            // minutes, so the list refreshes. A lastRefreshTime of 0 means no refresh time was
            // recorded and never triggers this.
            categoryViewModel.refresh();
        }
        categoryViewModel.onResume();
        int resumedCount = 0;
        // Resumes animators that onSaveInstanceState paused, and reports how many through
        // analytics and the non-fatal log.
        for (ValueAnimator animator : animators) {
            if (animator.isPaused()) {
                animator.resume();
                resumedCount++;
            }
        }
        if (resumedCount > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("animation_state", "resumed");
            map.put("animation_count", String.valueOf(resumedCount));
            FireBaseAnalytics.logEvent("exit_animation_state_change", map);
            OLog.report(NonFatalTag.NF_CATEGORY_EXIT_ANIMATION_STATE_CHANGE, null, new Object[]{map});
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        RideServiceViewModel viewModel = this.rideService;
        if (viewModel != null) {
            viewModel.onSaveState(getClass().getSimpleName());
        }
        // The selected category is stored under selected_category_live. It may be null when
        // nothing is selected.
        bundle.putString("selected_category_live", (String) categoryViewModel.getSelectedCategoryLive().f());
        // isStarted also covers an animator still in its start delay. Pausing them keeps their end
        // callbacks from running while state is being saved, and onResume resumes them.
        int pausedCount = 0;
        for (ValueAnimator animator : animators) {
            if (animator.isStarted() || animator.isRunning()) {
                animator.pause();
                pausedCount++;
            }
        }
        if (pausedCount > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("animation_state", "paused");
            map.put("animation_count", String.valueOf(pausedCount));
            FireBaseAnalytics.logEvent("exit_animation_state_change", map);
            OLog.report(NonFatalTag.NF_CATEGORY_EXIT_ANIMATION_STATE_CHANGE, null, new Object[]{map});
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A missing navigator is logged as a non-fatal and patched with the fragment's own
        // navigator, so the screen still works.
        if (categoryViewModel.getNavigator() == null) {
            OLog.nonFatal(new Throwable(), "NavControll is null");
            categoryViewModel.setNavigator(getNavigator());
        }
        headerOffset = 0;
        messageDialog = new MessageDialog(getContext());
        isBookingEnabled = isBookNowEnabled();
        dataManager = ((OlaApp) getActivity().getApplication()).getDataManager();
        categoryAnalytics = categoryViewModel.getAnalytics();
        initArguments();
        initViews(view);
        attachMapViewModel(mapViewModel);
        CustomerSession session = getCustomerSession();
        if (mainViewModel3.isOlaMapEnabled()) {
            attachOlaMapViewModel(olaMapViewModel);
        }
        observeData();
        checkConnectivity();
        updatePaymentInstrument("NOW");
        updateSearchBar(getSearchBarModel());
        setupObservers();
        // The wallet balance is fetched up front only for rental and outstation services.
        if (isRentalService(serviceType) || isOutstationService(serviceType)) {
            refreshWalletBalance(null);
        }
        spliceAdapter = CategorySpliceFactory.create(serviceType);
        spliceView = spliceAdapter.createView(getContext(), this, categoryViewModel, rideService, this);
        // Some services have no extra bottom view. Their container is hidden instead of left
        // empty.
        if (spliceView != null) {
            bottomContainer3.setVisibility(View.VISIBLE);
            bottomContainer3.addView(spliceView);
        } else {
            bottomContainer3.setVisibility(View.GONE);
        }
        // Row height is the item height plus its card padding.
        categoryItemHeight = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.category_item_height)
                + getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.category_card_padding);
        dkConst56 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_const_56);
        categoryHeaderHeight = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.category_header_height);
        margin8 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_8);
        this.margin92 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_92);
        cabMarkerManager = new CabMarkerManager(getContext(), mapViewModel);
        margin32 = getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_32);
        setupTransitions();
        registerListeners();
        observeCampaigns();
        categoryViewModel.getAnalytics().trackScreenOpened(pickupLocation, nearbyLocations, entrySource);
        scrollHandled = false;
        layoutHandled = false;
        bfseController = new BfseContactSheet(requireActivity(), rideService, requireActivity().getActivityResultRegistry());
        getLifecycle().a(bfseController);
        // When the screen opens in picture-in-picture but the user does not want it, the task is
        // sent to the background.
        if (session.isInPIPMode() && !session.doesWantToBeInPip() && getActivity() != null) {
            OLog.breadcrumb("Category opened from PIP , so force to move background");
            getActivity().moveTaskToBack(false);
        }
        bannerController.bind(view, getViewLifecycleOwner());
        bannerController.setAnalytics(categoryAnalytics);
    }

    @Override
    public void onAcceptClicked() {
        // The choice is recorded before dismiss(), so it is already set when the dialog's
        // dismissal is handled.
        bookAccepted2 = Boolean.TRUE;
        CategoryAnalytics2.trackCta("accept_book");
        bottomSheetDialog2.dismiss();
        categoryViewModel.confirmBooking();
    }

    @Override
    public void onViewShown() {}

    @Override
    public void onSwipeUp() {
        isSheetSwiped = true;
        sheetState = SheetState.minimize;
        updateSheetState();
        categoryAnalytics.trackSheetSwipe("swipe_up");
    }

    @Override
    public void onBidConfirmed(Bundle bundle) {
        proceedWithBundle(bundle);
    }

    @Override
    public void onHidden() {}

    @Override
    public void onRetry() {
        retryFetch();
    }

    @Override
    public void onResetClicked() {
        categoryViewModel.getRefreshLive().r(Boolean.TRUE);
        // A scheduled time of 0 means no scheduled ride. Categories are refreshed after the date,
        // search bar and ride mode are reset.
        categoryViewModel.setScheduledTime(0L);
        initSelectedDate();
        updateSearchBar(getSearchBarModel());
        updateRideMode((BookingSearchBar.RideMode) categoryViewModel.getRideModeLive().f());
        refreshCategories(true);
        resetBookingState();
    }

    @Override
    public void onOptionSelected(String value) {
        // A null option is ignored. Any other option clears the coupon, because it was applied to
        // the previous fare.
        if (value != null) {
            categoryViewModel.getSelectedOptionLive().r(value);
            categoryViewModel.getCouponCode().r(null);
            categoryViewModel.getCouponResult().r(null);
            refreshFare();
        }
    }

    @Override
    public void onInstrumentUnavailable() {
        categoryViewModel.getCouponCode().r(null);
        categoryViewModel.getCouponResult().r(null);
        showWalletBlocker(rideService.getProfile(), rideService.getCorpReasons());
    }

    /**
     * A swipe down sets maximize and a swipe up sets minimize, and updateSheetState applies the
     * state.
     */
    private enum SheetState {
        minimize,
        maximize
    }
}

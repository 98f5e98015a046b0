package yoda.rearch.allocation.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvinor.customer.R;
import com.lorvinor.customer.locscheduler.LocationTaskService;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.Features;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.TrackBooking;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import com.lorvinor.tracker.BookingDetailsShareModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;
import yoda.booking.model.OverrideDQMessage;
import yoda.booking.model.PipDetails;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.StockOutDetails;
import yoda.booking.model.WaitScreenMessages;
import yoda.extensions.FragmentExtensionsKt;
import yoda.payment.model.PaymentData;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.UpsellAnalytics;
import yoda.rearch.allocation.ui.presenters.AllocationAnimationPresenter;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.allocation.vm.BookingAllocationViewModelKt;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.DebugStateLogger;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.PipAnalytics;
import yoda.rearch.core.ServiceAnalytics;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.MerchandisingCategoryData;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.CategoryMap;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class BookingAllocationFragment extends BaseFragment implements BackPressListener, DebounceClickListener,
        AllocationStatusView.Listener, FareExpiryDialog.Listener, FareDetailsCard.BackListener,
        FareDetailsCard.LinkClickListener, BiddingPricesListFragment.Listener {

    private com.google.android.material.bottomsheet.c_2 bottomSheet;
    private AppCompatImageView backButton2;
    private String bookingState;
    private String bookingStatus;
    private String categoryType = "";
    private int categoryFare = 0;
    private String categoryId2;
    private ImageView stockOutImage;
    private UpsellBlockerSheetData cachedUpsellData;
    private BottomSheetMessageDialog allocationView;
    private FareExpiryDialog allocationCardView;
    private Handler handler;
    private AllocationAnimationPresenter allocationPresenter;
    private AllocationState allocationState;
    boolean isDismissHandled;
    private Map<String, UpsellBlockerSheetData> blockerSheets;
    private String blockerSheetKey;
    private int allocatedEta;
    private LocationData pickupLocation;
    private LocationData savedPickupLocation;
    private LocationData savedDropLocation;
    private int retryCount;

    private ConstraintLayout rootLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextView pipBanner;
    private UserProfile customerProfile;
    private MapViewModel mapViewModel;
    private BookingAllocationViewModelKt allocationViewModel2;
    private boolean isVisibleToUser = true;
    private MainActivityViewModel mainViewModel2;
    private AllocationViewModel allocationViewModel;
    private OlaMapViewModel olaMapViewModel;
    private RetryDetails retryDetails;
    private List<WaitScreenMessages> waitMessages;
    private int accumulatedWaitSeconds;
    private int lastWaitMessageSeconds;
    private int animationDuration = 500;
    private PaymentData paymentData;
    private boolean crossSellFlag, eligibleForPreTripTip;
    private String bookingId = null;
    private ValueAnimator pulseAnimator;
    private StockOutDetails stockOutDetails;
    private OverrideDQMessage overrideDqMessage;
    private TextView titleText;
    private TextView descriptionText;
    private ImageView arrowImage;
    private ImageView backButton;
    private ArrayList<String> bookAnyCategories = null;
    private long bookingStartTime2 = 0;
    /**
     * Starts at construction time and is refreshed on every RETRY that continues.
     */
    long lastRetryTime = System.currentTimeMillis();
    private boolean pipFlowValid;
    private boolean paymentFailed;
    private String fromScreen;
    private String savedTenant;
    private BiddingPricesListFragment biddingFragment;
    private String bidId;
    private String savedBookingState;
    private CustomerSession pipController;
    private OutstationPreBookingModel.Notes notes;
    private ValueAnimator bounceAnimator;
    private boolean allocationComplete;
    private ValueAnimator sizeAnimator;
    private Handler biddingHandler;
    private Handler allocationHandler;
    private Handler pollHandler;
    private TripController tripController;
    private AllocationState allocationState2;
    private boolean forceBackToCategory;
    private Handler uiHandler;

    public enum ScreenType {
        DISCOVERY_SCREEN,
        CATEGORY_SCREEN,
        CATEGORY_SCREEN_LOW_GPS,
        TRACK_RIDE_SCREEN,
        FARE_EXPIRY_SCREEN,
        OUTSTATION_CONFIRMATION,
        SEARCH_SCREEN
    }
    /**
     * NA is also the name sent to analytics when no end state is set.
     */
    public enum AllocationState {
        NA, STOCK_OUT, REALLOTMENT, AUTH_ERROR, BOOKING_FAILURE, OFFLINE_PRICING_FAILURE
    }

    private interface AnimationCallback {
        void onAnimationStart();
        void onAnimationEnd();
    }

    /**
     * The category screen is opened only when the caller asks for it and the arguments set
     * force_back_to_category. Back press passes true; the cancel sheet passes false and always
     * pops.
     */
    private void navigateBackOrPop(boolean forceBack) {
        if (forceBack && forceBackToCategory) {
            openCategoryScreen();
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.l1();
        }
    }

    /**
     * Keys must match those used when the instance state is saved. A missing start time reads as
     * 0, and a missing end state leaves allocationState null.
     */
    private void restoreState(Bundle bundle) {
        bookingId = bundle.getString("saved_instance_booking_id");
        savedBookingState = bundle.getString("saved_instance_booking_state");
        savedPickupLocation = (LocationData) Parcels.unwrap(bundle.getParcelable("saved_instance_pickup"));
        savedDropLocation = (LocationData) Parcels.unwrap(bundle.getParcelable("saved_instance_drop"));
        allocationState = (AllocationState) bundle.get("saved_instance_end_state");
        savedTenant = bundle.getString("saved_instance_tenant");
        bookingStartTime2 = bundle.getLong("saved_instance_booking_start_time");
        bookAnyCategories = bundle.getStringArrayList("saved_instance_book_any_category_list");
    }

    private void openDiscoveryFromPayments() {
        getNavigator().navigateTo(NavDestination.DISCOVERY_FROM_PAYMENTS, null);
    }

    /**
     * Runs on biddingHandler, so it must not be called before onCreate.
     */
    private void scheduleRefresh(int delayMillis) {
        cancelScheduledRefresh();
        biddingHandler.postDelayed(this::refreshAllocation, delayMillis);
    }

    static void setPulseAnimator(BookingAllocationFragment fragment, ValueAnimator animator) {
        fragment.pulseAnimator = animator;
    }

    /**
     * The user id is left unset when no profile is loaded; city comes from pipController, which
     * onCreate sets.
     */
    private BookingDetailsShareModel buildShareModel() {
        BookingDetailsShareModel model = new BookingDetailsShareModel();
        model.setBookingId(allocationViewModel.getBookingId());
        UserProfile profile = customerProfile;
        if (profile != null) {
            model.setUserId(profile.getUserId());
        }
        model.setCityName(pipController.getCurrentCity());
        model.setBookingState(bookingState);
        model.setBookingCategory(allocationViewModel.getCategoryId());
        return model;
    }

    /**
     * AUTH_ERROR stops the pulse and hides the presenter before the auth error is shown; every
     * other state goes through handleAllocationState.
     */
    private void handleRestoredEndState() {
        AllocationState state = allocationState;
        AllocationAnalytics.trackEndState(state != null ? state.name() : "NA");
        switch (allocationState) {
            case AUTH_ERROR:
                cancelPulseAnimation();
                allocationPresenter.hide();
                showAuthError(null);
                break;
            default:
                handleAllocationState(allocationState);
                break;
        }
    }

    /**
     * A location task is scheduled only when the model carries a booking, using that booking's id
     * and background location config.
     */
    private void startLocationTask(AllocationModel allocationModel) {
        TrackBooking booking = allocationModel.getBooking;
        if (booking != null) {
            String bookingId = booking.getBookingId();
            LocationTaskService.scheduleLocationTask(
                    getContext(),
                    bookingId,
                    allocationModel.getBgLocCfg);
        }
    }

    /**
     * Static entry point used by the BidsHost created in onCreate to reach the private failure
     * handler.
     */
    static void callShowAllocationFailure(BookingAllocationFragment fragment, String cancelCategory, String cancelReason) {
        fragment.showAllocationFailure(cancelCategory, cancelReason);
    }

    /**
     * Returns early when not attached, because getViewLifecycleOwner throws if the fragment has no
     * view.
     */
    private void observeViewModels() {
        if(!FragmentExtensionsKt.isFragmentAttached(this)) {
            return;
        }

        allocationViewModel.getAllocationModel().k(getViewLifecycleOwner(),  this::handleAllocation);
        allocationViewModel.getAllocationResponse().k(getViewLifecycleOwner(), this::handleAllocationUpdate);
        allocationViewModel.getDriverBids().k(getViewLifecycleOwner(), this::onBidsReceived);
        allocationViewModel.getBidsError().k(getViewLifecycleOwner(), this::onRetryTimerChanged);
        allocationViewModel.getBidEvent().k(getViewLifecycleOwner(), this::handleBiddingEvent);
        allocationViewModel.getErrorEvent().k(getViewLifecycleOwner(), this::handleErrorEvent);
        allocationViewModel.getErrorCodes().k(getViewLifecycleOwner(), this::handleErrorCodes);
        allocationViewModel.getFailureResponse().k(getViewLifecycleOwner(), this::handleAllocationFailure);
        allocationViewModel.getTrackResponse().k(getViewLifecycleOwner(), this::handleTrackResponse);
        allocationViewModel.getCancellationDetail().k(getViewLifecycleOwner(), this::handleCancelStatus);
        allocationViewModel.getPricingResource().k(getViewLifecycleOwner(), this::handlePricingState);
        allocationViewModel.getBasicResponse().k(getViewLifecycleOwner(),  this::handleBasicResponse);
        allocationViewModel.getPreTippingEvent().k(getViewLifecycleOwner(), new EventObserver<>(this::handlePricingUpdate));
        allocationViewModel.getEligibility().k(getViewLifecycleOwner(), visible -> setCrossSellVisible(visible));
        allocationViewModel.getRideService().getLiveLocationEvent().k(getViewLifecycleOwner(),
                new EventObserver<>(this::handleLiveLocation));
        allocationViewModel.getRideService().getHttpsErrorEvent().k(getViewLifecycleOwner(),
                new EventObserver<>(this::handleHttpsError));
        allocationViewModel.getOfflineAutoEvent().k(getViewLifecycleOwner(), new EventObserver<>(this::handlePricingResult));
    }

    private ValueAnimator createSizeAnimator(int startHeight, int endHeight) {
        // Overshoot tension 1.25 makes the height pass its target slightly before settling; the
        // duration comes from animationDuration (500 ms by default).
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        sizeAnimator.setInterpolator(new OvershootInterpolator(1.25f));
        sizeAnimator.setDuration(animationDuration);
        sizeAnimator.addUpdateListener(this::onSizeAnimationUpdate);
        return sizeAnimator;
    }

    private void acceptUpsell(String categoryId,
                              String categoryParentId,
                              String categoryFare,
                              String serviceCategory,
                              PeakPricing pricingFlowModalData) {
        UpsellAnalytics.trackUpsellEvent(
                "upsell_accepted",
                allocationViewModel.getCategoryId(),
                categoryId,
                categoryFare,
                "stock_out",
                serviceCategory);
        // The accept event is always recorded, but the view model is updated only for a non-empty
        // category id. The booking is reset either way.
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            allocationViewModel.updateUpsellFare(categoryParentId, categoryFare, pricingFlowModalData);
            allocationViewModel.setUpsellCategoryId(categoryId);
            allocationViewModel.setUpsellAccepted(true);
        }
        // Set before resetBooking, so the dismiss handling that follows sees the upsell as already
        // handled.
        isDismissHandled = true;
        resetBooking();
    }

    private void handleAllocation(AllocationModel allocationModel) {
        if (allocationModel == null) {
            return;
        }
        startLocationTask(allocationModel);
        if (StringUtils.isLocationEnabled(getContext())) {
            Features feature = allocationModel.features;
            // && binds tighter than ||, so consent is sent when live location is on in both
            // features and consents, or whenever customerLocationPings is set. Either way the
            // device location must be enabled and features non-null.
            if (feature != null && (feature.liveLocationEnabled && allocationModel.consentsData != null
                    && allocationModel.consentsData.liveLocationEnabled || feature.customerLocationPings)) {
                UserProfile userProfile = UserProfile.getInstance();
                allocationViewModel.getRideService().sendLocationConsent(
                        "live_location",
                        DeviceInfo.getDeviceId(),
                        ObjectsUtils.isNonNull(userProfile) ? userProfile.getCity() :
                                "");
            }
        }

        // When pipFlowValid is false (not a ride-now request, or no ride request), this branch
        // returns early, so the booking-state switch below never runs. With advance payment
        // enabled, nothing happens unless both paymentData and a booking id are present.
        if(!pipFlowValid) {
            if (allocationModel.isAdvancePaymentEnabled) {
                if (paymentData != null) {
                    TrackBooking booking = allocationModel.getBooking;
                    if (booking != null && booking.getBookingId() != null) {
                        handlePaymentForAllocation(allocationModel);
                        resumeBookingFlow();
                    }
                }
            } else {
                AllocationAnalytics.trackAllocationStarted();
                showAllocationResult(allocationModel);
                resumeBookingFlow();
            }
            return;
        }
        if ("RETRY".equals(allocationModel.getBookingState)) {
            PipDetails pipDetails = allocationModel.getPipDetails;

            if (pipDetails != null) {
                // Analytics fires before setText, so it records the banner text being replaced,
                // and only when the subtitle changed.
                if (!isSameSubtitle(pipDetails))
                    PipAnalytics.trackPipUpdate("BookingAllocation",
                            bookingStatus, pipBanner.getText().toString(), allocationViewModel.getBookingId(), categoryType);
                pipBanner.setText(allocationModel.getPipDetails.getText());
            }
        }

        // An empty banner turns off both pip options for this session.
        if (pipBanner.getText() != null && pipBanner.getText().toString().isEmpty()) {
            pipController.pipEnabledFromRideStart(false);
            pipController.pipTillRideEndEnabled(false);

        }

        String newState = allocationModel.getBookingState;
        // These fields are refreshed before the null-state check, so they hold the latest model
        // even when the state is missing.
        stockOutDetails = allocationModel.getStockOutDetails;
        crossSellFlag = allocationModel.eligibleForPreTripTip;
        blockerSheets = allocationModel.blockerSheetData;
        blockerSheetKey = allocationModel.blockerSheetKey;
        // A missing booking state is treated as the stock-out sheet being dismissed; bookingState
        // keeps its previous value.
        if (newState == null) {
            onStockOutDismiss();
            return;
        }
        bookingState = newState;
        switch (newState) {
            case "TRACK_RIDE":
                cancelPulseAnimation();
                setBackgroundColor(R.color.dk_transparent);
                openTrackRide();
                break;
            case "AUTH_IN_PROGRESS":
                handleAuthDetails(allocationModel.getAuthDetails);
                scheduleRetry();
                break;
            case "RETRY":
                if (allocationModel.continueToRetry) {
                    // allocatedEta is taken from the first RETRY model only, so later RETRY
                    // updates keep the same base for the elapsed-time sum in applyRetryDetails.
                    if (allocatedEta == 0) {
                        allocatedEta = allocationModel.getAllocatedEta;
                    }
                    lastRetryTime = System.currentTimeMillis();
                    applyRetryDetails(allocationModel.getRetryDetails);
                    startRetryTimer(0);
                    handleBidMqttDetails(allocationModel.bidMqttDetails, false);
                }
                break;
            case "PRE_AUTH_IN_PROGRESS":
                if (allocationModel.continueToRetry) {
                    showAuthProgress(allocationModel.getAuthDetails);
                    // Pre-auth polls after 5000 ms, while RETRY starts its timer at once.
                    startRetryTimer(5000);
                }
                break;
            // Any state not listed above, including unknown server values, is handled as
            // stock-out.
            default:
                handleAllocationState(AllocationState.STOCK_OUT);
                break;
        }
    }

    private void showPickupMarker() {
        // The animator is built once and reused. A missing pickup location only blocks the first
        // build; later calls restart the existing animator.
        if (bounceAnimator == null) {
            if (pickupLocation == null) {
                return;
            }
            olaMapViewModel.prepareMarkerRotation();
            // One turn runs from 360 to 0 degrees over 150000 ms (150 s). A repeat count of 10
            // means 11 runs, about 27.5 minutes in total.
            bounceAnimator = ValueAnimator.ofFloat(360f, 0f);
            bounceAnimator.setDuration(150000);
            bounceAnimator.setInterpolator(new LinearInterpolator());
            bounceAnimator.addUpdateListener(animation -> animateMapZoom(360f, -360f, animation));
            bounceAnimator.setRepeatMode(ValueAnimator.RESTART);
            bounceAnimator.setRepeatCount(10);
        }
        olaMapViewModel.setMarkerRotating(true);
        bounceAnimator.start();
    }

    /**
     * Applies the provided RetryDetails details to the UI.
     *
     * @param retryDetails details of the retries
     */
    public void applyRetryDetails(RetryDetails retryDetails) {
        if (retryDetails == null) {
            return;
        }
        // retryCount is set once: only while still 0, only when opened from the discovery screen,
        // and only if time is left. It holds the time already waited, allocatedEta minus timeLeft;
        // for example an ETA of 60 with 45 left gives 15. Expects fromScreen to be non-null here.
        if (retryCount == 0 && fromScreen.equals(ScreenType.DISCOVERY_SCREEN.name()) && retryDetails.getTimeLeft() > 0) {
            retryCount = (allocatedEta - retryDetails.getTimeLeft());
            startRetryCountdown(retryCount, retryDetails);
        }
        waitMessages = retryDetails.getDqMessages();
        // The first details received move NOT_STARTED to IN_PROGRESS and start the wait messages
        // from the elapsed offset in retryCount, so they resume instead of restarting at zero.
        // Later calls only update the countdown.
        if (bookingStatus.equals("NOT_STARTED")) {
            bookingStatus = "IN_PROGRESS";
            accumulatedWaitSeconds = retryCount;
            lastWaitMessageSeconds = 0;
            scheduleRetryTick(0);
        } else {
            updateRetryCountdown();
        }
    }

    /**
     * Returns null when the pricing data, its map, or the entry for this category is missing.
     */
    public CategoryMap getCategoryPricing(String categoryId, PricingResponseData pricingData) {
        if (pricingData == null || pricingData.getCategoryMap() == null) {
            return null;
        }
        HashMap<String, CategoryMap> categoryPricingMap = pricingData.getCategoryMap();
        if (categoryPricingMap != null && categoryPricingMap.get(categoryId) != null) {
            return categoryPricingMap.get(categoryId);
        }
        return null;
    }

    public Pricing getPricing(String categoryId, PricingResponseData pricingData) {
        CategoryMap pricingData1 = getCategoryPricing(categoryId, pricingData);
        if (pricingData1 != null) {
            return pricingData1.getPricing();
        }

        return null;
    }

    public CategoryFare getFare(String categoryId, PricingResponseData pricingData) {
        CategoryFare mCategoryFare = null;

        if (ObjectsUtils.isNotEmpty(categoryId)) {
            Pricing pricingData1 = getPricing(categoryId, pricingData);
            if (pricingData1 != null) {
                HashMap<String, CategoryFare> fareMap = pricingData1.getFare();
                // The fare map is keyed by mapShareToSeat(categoryId), not by the raw category id
                // used for the outer lookup.
                if (fareMap != null && fareMap.get(mapShareToSeat(categoryId)) != null) {
                    mCategoryFare = fareMap.get(mapShareToSeat(categoryId));
                }
            }
        }

        return mCategoryFare;
    }

    /**
     * Returns null for missing data or an empty category id.
     */
    public MerchandisingData getMerchandising(String categoryId, MerchandisingCategoryData merchandisingData) {

        if (merchandisingData != null && ObjectsUtils.isNotEmpty(categoryId)) {
            HashMap<String, MerchandisingData> merchandisingDataHashMap = merchandisingData.getMerchandisingData();
            if (merchandisingDataHashMap != null) {
                return merchandisingDataHashMap.get(categoryId);
            }
        }
        return null;
    }

    @Override
    public void onRateCardBack() {
        dismissBottomSheetDialog();
    }

    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            // Both buttons share the back path, but only the floating back button records the
            // back-click event.
            case R.id.choose_another_ride:
            case R.id.back_floating_button:
                if(v.getId()==R.id.back_floating_button)
                    AllocationAnalytics.trackBackClick();
                handleBackPress(true);
                break;
            case R.id.retry_cancel:
                showRetryCancelDialog();
                break;
            // Requires allocationState2 to be non-null for the analytics call. The upsell blocker
            // replaces the search restart whenever either tip/cross-sell flag is set.
            case R.id.try_again:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                backButton2.setVisibility(View.GONE);
                AllocationAnalytics.trackCtaClick("try_again_cta", allocationState2.name());
                prepareRetry();
                resetBookingState();
                if (crossSellFlag || eligibleForPreTripTip) {
                    showUpsellBlocker(getUpsellBlockerSheet(), "stockout");
                } else {
                    restartSearch();
                    showPickupMarker();
                }
                break;
        }
    }

    @Override
    public void onLinkClick() {
        dismissBottomSheetDialog();
    }

    /**
     * Records the cancel, closes the sheet, then pops without forcing the category screen, and
     * closes the tip sheet last.
     */
    @Override
    public void onNegativeClick() {
        AllocationAnalytics.trackCancelSheetAction("cancel", "allocation_Screen");
        bottomSheet.dismiss();
        navigateBackOrPop(false);
        dismissTipSheet();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result for request code 1011. On success the default instrument type is sent, or "" if
        // any link in the chain is null. On failure the status is shown with a retry hook.
        // Anything else only sets paymentFailed.
        if (requestCode == 1011) {
            PaymentResultData paymentResultData = PaymentResultParser.parse(data);
            if (paymentResultData.isSuccess()) {
                InstrumentItem item = (InstrumentItem) allocationViewModel.getRideService().getSelectedInstrument().f();
                String instrument =
                        item != null && item.mInstrument!=null && item.mInstrument.attributes != null ? item.mInstrument.attributes.defaultInstrumentType : "";
                submitPaymentResult("SUCCESS", instrument, (AllocationModel) allocationViewModel.getAllocationModel().f(),null, null, null);
            } else if (paymentResultData.isFailure()) {
                allocationView.showPaymentStatus(paymentResultData.getOlaPayStatus(), paymentResultData.getObStatus(), paymentResultData.getPayuPayStatus());
                allocationView.setOnRetryListener(this::restartAllocation);
            } else {
                paymentFailed = true;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both map view models are activity-scoped and shared with the map screen.
        mapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        olaMapViewModel = ViewModelProviders.of(getActivity()).get(OlaMapViewModel.class);
        mapViewModel.getOrchestratorLive().k(this, this::attachMapLayer);
    }

    /**
     * Always returns true, so the back event is consumed. It navigates only once allocation is
     * complete, and analytics is sent only while the fragment is visible.
     */
    @Override
    public boolean onBackPressed() {
        if(isVisibleToUser)
            AllocationAnalytics.trackBackPress("back_press_software", allocationComplete);

        if (allocationComplete) {
            cancelPulseAnimation();
            setBackgroundColor(R.color.dk_transparent);
            navigateBackOrPop(true);
        }
        return true;
    }

    /**
     * Order matters here. The view models must exist before the ride request is read; restored
     * state is applied before the trip controller and the arguments; the handlers are created
     * before resetBookingState and before anything that posts to them. Calls to scheduleRefresh
     * before this point would find biddingHandler null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugStateLogger.logState(savedInstanceState, "booking_allocation");
        resetPaymentState();
        // Activity-scoped, so it is shared with other fragments of the same activity. The
        // allocation view models below are scoped to this fragment.
        mainViewModel2 = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);
        allocationViewModel = ViewModelProviders.of(this, createAllocationViewModel()).get(AllocationViewModel.class);
        allocationViewModel2 = ViewModelProviders.of(this).get(BookingAllocationViewModelKt.class);
        if (allocationViewModel.getRideRequest() != null) {
            pipFlowValid = allocationViewModel.getRideRequest().isRideNow();
        }

        if (savedInstanceState != null) {
            ServiceAnalytics.logRestoredScreen(getClass().getSimpleName());
            restoreState(savedInstanceState);
        }

        // The host returns the child fragment manager, so bid fragments nest under this fragment.
        // Cancel requests are routed to showAllocationFailure.
        this.tripController = new TripController(allocationViewModel, allocationViewModel2, new BidsHost() {
            @Override
            public @NonNull
            FragmentManager getFragmentManager() {
                return getChildFragmentManager();
            }

            @Override
            public void onCancelRequested(String cancelCategory, String cancelReason) {
                BookingAllocationFragment.callShowAllocationFailure(BookingAllocationFragment.this, cancelCategory, cancelReason);
            }
        });
        tripController.applyDefaults();
        Bundle bundle = getArguments();
        if (ObjectsUtils.isNonNull(bundle)) {
            // Bundle.getString returns null for a missing key, which replaces the "" default; a
            // missing category_fare gives 0.
            categoryType = bundle.getString("category_type");
            categoryFare = bundle.getInt("category_fare");
            cachedUpsellData = (UpsellBlockerSheetData) bundle.getParcelable("tipBlockerData");
            paymentData = (PaymentData) bundle.getParcelable("payment_payload");
            notes = (OutstationPreBookingModel.Notes) Parcels.unwrap(bundle.getParcelable("tnc_data"));
            categoryId2 = bundle.getString("category_id");
            forceBackToCategory = bundle.getBoolean("force_back_to_category");
            // The bid values are passed on only when their keys exist, so a missing key leaves the
            // view model's own default in place.
            if (bundle.containsKey("bid_id")) {
                bidId = bundle.getString("bid_id");
                allocationViewModel.setBidId(bidId);
            }
            if (bundle.containsKey("bid_auto_allocation")) {
                allocationViewModel.setBidAutoAllocation(bundle.getBoolean("bid_auto_allocation"));
            }
        }

        uiHandler = new Handler();
        allocationHandler = new Handler();
        biddingHandler = new Handler();
        handler = new Handler();
        pollHandler = new Handler();
        resetBookingState();
        // Set last, but buildShareModel and the pip banner handling read it; they must not run
        // before onCreate completes.
        pipController = CustomerSession.getInstance(getContext());
    }
}

package yoda.rearch.allocation.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtatix.mapsorchestrator.MapsOrchestrator;
import com.ixtatix.mapsorchestrator.layer.OLayer;
import com.lorvinor.biddingmqttsdk.BiddingMqttHelper;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.mqttbrokermodel.MqttParams;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.tracker.ShareLiveLocationService;
import com.lorvinor.tracker.utils.PermissionUtils2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yoda.booking.model.DemandTimer;
import yoda.booking.model.OverrideDQMessage;
import yoda.booking.model.PipDetails;
import yoda.booking.model.StockOutDetails;
import yoda.editpickup.listener.DefaultAnimatorListener;
import yoda.extensions.ServiceUtils;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.UpsellAnalytics;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.allocation.vm.BookingAllocationViewModelKt;
import yoda.rearch.allocation.ui.presenters.AllocationAnimationPresenter;
import yoda.rearch.allocation.ui.presenters.AllocationMapPresenter;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.Insets;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.models.allocation.AuthDetails;
import yoda.rearch.models.allocation.CancelMessage;
import yoda.rearch.models.allocation.CategoryCrossSellBlockerData;
import yoda.rearch.models.allocation.LocationDetails;
import yoda.rearch.models.allocation.RetryCancelResponse;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.allocation.WayPointsDetails2;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class BookingAllocationFragment extends BaseFragment implements BackPressListener, DebounceClickListener ,
        RideScheduledView.RideScheduledListener, FareExpiryDialog.FareExpiryListener, FareDetailsCard.RateCardListener,FareDetailsCard.LinkListener, BiddingPricesListFragment.BidConfirmListener {

    private RecyclerView bidsRecyclerView;

    private CustomerSession pipController;

    private BidsAdapter adapter;

    private Handler allocationHandler;

    private Handler handler;

    private Handler biddingHandler;

    private LocationData pickupLocation;

    private LocationData dropLocation;

    private String lastDisplayedText;

    private boolean appInBackground;

    private BottomSheetBehavior bottomSheetBehavior;

    private Map<String,UpsellBlockerSheetData> blockerSheetData;
    private String blockerSheetKey2;

    private TextView pendingButton;

    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;

    private ValueAnimator collapseAnimator;

    private boolean allocationComplete;

    private ValueAnimator startAnimator;

    private StockOutDetails stockOutDetails;

    private BiddingPricesListFragment biddingFragment;

    private BottomSheetDialog bottomSheetDialog;

    private OverrideDQMessage overrideDqMessage;

    private TripDetailsController tripController;

    private AllocationViewModel allocationViewModel;

    private String initialState;

    private ConstraintLayout contentLayout;

    private String statusMessage;

    private ProgressDialogManager dismissCallback;

    private ConstraintLayout allocatingLayout;

    private ConstraintLayout rootLayout;

    private AllocationAnimationPresenter allocationPresenter;

    private BookingAllocationViewModelKt allocationViewModel2;

    private AllocationMapPresenter cardPresenter;

    private ImageView backButton;

    private TextView titleText;

    private ValueAnimator bounceAnimator;

    private TextView pipBanner;

    private AppCompatImageView backButton2;

    /**
     * This stays 0 until set and is passed to applyCancelMessage.
     */
    private long bookingStartTime = 0L;

    /**
     * This is the start delay of the second sheet animation, in milliseconds.
     */
    private int startDelayMs = 1500;

    private AllocationState allocationState2; // Track application's current state.

    private OLayer mapLayer;

    private float mapBearing;

    private boolean isAnimating;

    private boolean isAdvancePaid;

    private boolean retryFlag;

    private boolean eligibleForPreTripTip;

    private boolean biddingApplicable;

    private String cityName;
    private String categoryId;
    private PeakPricing crossSellPricing;
    private String bookingId3;

    private BiddingMqttHelper biddingMqttHelper;

    private final BidsAdapterListener adapterListener;

    boolean isTryAgain;
    private boolean isRetryPending;

    private static final String PRE_AUTH_IN_PROGRESS = "PRE_AUTH_IN_PROGRESS";
    private static final String AUTH_IN_PROGRESS = "AUTH_IN_PROGRESS";
    private static final String RETRY = "RETRY";
    private static final String TRACK_RIDE = "TRACK_RIDE";

    public enum AllocationState{
        NA,STOCK_OUT,REALLOTMENT,AUTH_ERROR,BOOKING_FAILURE,OFFLINE_PRICING_FAILURE
    }

    private interface AnimationCallback {
        void onAnimationBegin();

        void onAnimationEnd();
    }

    private void animateDelayedFor(int targetWidth, int targetHeight) {
        // The delayed stage runs at most once per fragment, because startAnimator is created only
        // when null.
        if (startAnimator == null) {

            startAnimator = createSizeAnimator(targetWidth, targetHeight);
            // The second stage waits startDelayMs, 1500 by default, before starting.
            startAnimator.setStartDelay(startDelayMs);
            startAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Ride tracking is set and false is passed to setAdvancePaid only after the
                    // delayed stage ends, not when the first stage ends.
                    setRideTracking(BookingAllocationFragment.this, true);
                    setAdvancePaid(BookingAllocationFragment.this, false);

                }

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            startAnimator.start();

        }


    }

    private void handleCancelStatus(RetryCancelResponse cancelResponse) {
        // In the stock-out state the response is ignored. resetCancelFlow below still runs, even
        // for a null response.
        if(cancelResponse!=null&&allocationState2!= AllocationState.STOCK_OUT) {
            if("SUCCESS".equalsIgnoreCase(cancelResponse.getStatus())) {
                allocationComplete = true;
                setBackgroundColor(R.color.dk_transparent);
                cardPresenter.clearCabs();
                allocationPresenter.hide();
                if (isTryAgain) {

                    // Try Again Flow: Need to reset to allocation state.

                    backButton2.setVisibility(View.GONE);
                    AllocationAnalytics.reportFloatingBackButtonHidden("try_again_cta", allocationState2.name());
                    stopRetryTimers();
                    resetBookingState();
                    // The old booking is carried over only when bookingId3 is non-empty;
                    // resetBooking runs either way.
                    if(ObjectsUtils.isNotEmpty(bookingId3)) {
                        allocationViewModel.updateFareSurcharge(categoryId, cityName, crossSellPricing);
                        allocationViewModel.updateCategoryId(bookingId3);
                        allocationViewModel.updateOldBooking(true);
                    }

                    resetBooking();
                } else {
                    // Exit state.
                    bottomSheetBehavior.setHideable(true);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    animateHideView(contentLayout);

                    animateBottomSheet(true);
                }


            } else if("FAILURE".equalsIgnoreCase(cancelResponse.getStatus())){
                if(pipController != null)
                    pipController.wantToBeInPip(true);
                // Empty header or text from the server falls back to the local cancel-failed
                // strings.
                showStatusMessage(ObjectsUtils.isNotEmpty(cancelResponse.getHeader())?cancelResponse.getHeader():getResources().getString(R.string.cancel_failed_header),
                        ObjectsUtils.isNotEmpty(cancelResponse.getText())?cancelResponse.getText():getResources().getString(R.string.cancel_failed_message));


                // A cancel failure during re-allotment resumes the normal retry. Otherwise a
                // delayed retry is scheduled with 0.
                if("RE_ALLOTMENT".equals(initialState))
                    scheduleRetry();
                else {
                    scheduleDelayedRetry(0);
                }


            }
        }
        // Statuses other than SUCCESS and FAILURE change nothing except this reset.
        resetCancelFlow();
    }

    private void cancelPendingCallbacks() {
        // These clear the allocation, fare and bidding handlers. Callbacks posted on other
        // handlers are not removed.
        stopAllocationPolling();
        cancelFareCallbacks();
        stopBiddingPolling();
    }

    private LocationData dropLocationFrom(LocationDetails locationDetails) {
        // Returns null when there are no location details or no waypoints.
        if (!ObjectsUtils.isNonNull(locationDetails) || !ObjectsUtils.isNotEmptyList(locationDetails.getWayPointsDeatils())) {
            return null;
        }
        List<WayPointsDetails2> details2s = locationDetails.getWayPointsDeatils();
        // The last waypoint is taken as the drop. An address is copied only when non-empty.
        WayPointsDetails2 details = details2s.get(details2s.size()-1);
        LocationData data = new LocationData();
        data.mLatLng = new LatLng(details.getLat(), details.getLng());
        if (ObjectsUtils.isNotEmpty(details.getAddress())) {
            data.mAddress = details.getAddress();
        }
        return data;
    }

    private void dismissBottomSheetDialog() {
        if(bottomSheetDialog.isShowing())
        bottomSheetDialog.dismiss();
    }

    private void enterState(AllocationState currentState) {

        // The retry-completed event is reported even while the app is in the background.
        // Everything else waits for the foreground.
        AllocationAnalytics.reportRetryCompleted(currentState.toString(), appInBackground);

        if(!appInBackground) {
            allocationComplete = true;
            clearRetryState();
            allocationState2 = currentState;

            // Offline pricing failure shows the same retry UI but does not finish the allocation.
            if(!AllocationState.OFFLINE_PRICING_FAILURE.equals(currentState))
                finishAllocation("app_stockout");

            allocatingLayout.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);

            cancelPendingCallbacks();
            allocationPresenter.hide();

            resetAllocationUi();
            dismissDialog();

            switch (currentState) {
                case STOCK_OUT:
                case OFFLINE_PRICING_FAILURE:
                    // The PIP text must be set while still in PIP mode, which is why it comes
                    // before wantToBeInPip(false).
                    if (pipController.isInPIPMode()) {
                        if (stockOutDetails != null && stockOutDetails.getPipInfo()!= null)
                            showStockOutText(stockOutDetails.getPipInfo().getSubTitle(), stockOutDetails.getPipInfo().getTitle());
                        else
                            showStockOutText("", "");
                    }
                    pipController.wantToBeInPip(false);
                    animateHideView(contentLayout);
                    if (biddingFragment!= null)
                        biddingFragment.dismiss();

                    showRetryState();
                    CategoryCrossSellBlockerData categoryCrossSellBlockerData = getCategoryBlocker();
                    PricingResponseData pricingData = allocationViewModel.pricingData.getValue();
                    // With cross-sell data available, the cross-sell dialog replaces the stock-out
                    // view. The break also skips the delayed pending click.
                    if(allocationViewModel.isCrossSellEligible() && categoryCrossSellBlockerData != null && pricingData != null) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        showStockOutDialog(categoryCrossSellBlockerData,pricingData);
                        break;
                    }
                    if(allocationViewModel.isCrossSellEligible())
                        logStockOut("stock_out");
                    // getCategoryType() is dereferenced directly here, so it must not be null in
                    // the stock-out path.
                    if(allocationViewModel.getCategoryType().equals("bike_package")){
                        handleBikePackageStockOut(false);
                    }
                    else {
                        showStockOut(stockOutDetails);
                    }
                    // This handler is not one of the three cleared by cancelPendingCallbacks, so
                    // the click still fires 500 ms later.
                    new Handler().postDelayed(() -> triggerPendingClick(), 500);



                    break;

                case REALLOTMENT:
                    pipController.wantToBeInPip(false);
                    showPipBannerFor(allocationViewModel.getTrackInfo());
                    break;
                default:
                    break;
            }

            // The floating back button is shown only outside PIP mode.
            if(!pipController.isInPIPMode()) {
                backButton2.setVisibility(View.VISIBLE);
                AllocationAnalytics.reportFloatingBackButtonShown("retry_completed", allocationState2.name());

            }
            clearBookingViews();
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            clearLiveData();
        }
    }

    private void stopBiddingPolling() {
        // All queued bidding callbacks are dropped before the MQTT connection is closed.
        biddingHandler.removeCallbacksAndMessages(null);
        biddingMqttHelper.disconnect();
    }

    private String getFareId(PricingResponseData pricingData) {
        // A null pricing response gives a null fare id.
        return pricingData != null ? pricingData.getFareId() : null;
    }

    private void clearPendingTask() {
        if (dismissCallback!= null)
            dismissCallback.hide();
    }

    private void handleAllocationUpdate(RetryModel retryModel) {
        if(retryModel != null) {

            // A missing booking state keeps the previous one.
            String updateInitialState = retryModel.getBookingState();
            // A null booking state keeps the previous state only while it is PRE_AUTH_IN_PROGRESS.
            // In any other state the screen is dismissed and nothing else in the model is applied.
            if(updateInitialState == null) {
                if(!PRE_AUTH_IN_PROGRESS.equals(initialState)) {
                    onStockOutDismiss();
                    return;
                }
            }
            else
                initialState = updateInitialState;

            biddingApplicable = retryModel.isBiddingApplicable();

            if (biddingApplicable) {
                setupBottomSheet();
            }

            eligibleForPreTripTip = retryModel.getEligibleForPreTripTip();
            blockerSheetData = retryModel.getBlockerSheetData();
            blockerSheetKey2 = retryModel.getBlockerSheetKey();


            // This is replaced only by a non-null value, so the last known stock-out details
            // survive updates that omit them.
            if (retryModel.getStockOutDetails() != null)
                stockOutDetails = retryModel.getStockOutDetails();

            AuthDetails authDetails = retryModel.getAuthDetails();

            if (authDetails != null) {
                allocationViewModel.setAuthDetails(authDetails);

            }

            // An empty state skips the switch entirely, so no retry is scheduled from this update.
            if(ObjectsUtils.isNotEmpty(initialState)) {
                switch (initialState) {
                    case PRE_AUTH_IN_PROGRESS:

                        // Boolean.TRUE.equals treats a null flag as false, so a missing
                        // continue-to-retry value goes to the auth failure view.
                        if(Boolean.TRUE.equals(retryModel.getContinueToRetry())) {
                            retryModel.getStatus();

                            showAuthProgress(retryModel.getAuthDetails());
                            scheduleDelayedRetry(5000);
                        }
                        else {
                            allocationPresenter.hide();
                            showAuthFailure(allocationViewModel.getAuthDetails());
                        }
                        break;


                    case AUTH_IN_PROGRESS:
                        showAuthInProgress(allocationViewModel.getAuthDetails());
                        scheduleRetry();
                        break;
                    case RETRY:
                        // Only an explicit true keeps polling. A false or null value ends in the
                        // stock-out state.
                        if(Boolean.TRUE.equals(retryModel.getContinueToRetry())) {
                            // When a retry was pending and the response carries a non-empty
                            // override DQ message, retry timers and booking state are reset before
                            // the new retry details are applied. The flag is cleared so this
                            // happens once.
                            if(isRetryPending && ObjectsUtils.isNonNull(retryModel.getRetryDetails().getOverrideDqMessage()) && ObjectsUtils.isNotEmpty(retryModel.getRetryDetails().getOverrideDqMessage().getMessage())) {
                                isRetryPending = false;
                                stopRetryTimers();
                                resetBookingState();
                                clearRetryState();
                            }

                            updateRetryDetails(retryModel.getRetryDetails());
                            updateRetryTripDetails(retryModel);
                            applyRetryModel(retryModel);
                            tripController.setTripDetailsData(retryModel.getTripDetails());
                            handleTrackResponse(null,false);
                            scheduleDelayedRetry(5000);
                            allocationViewModel.setCrossCellBlocker(retryModel.getCategoryCrossSellBlocker());
                            allocationViewModel.setRideState(retryModel.getLocationDetails());
                            checkStockOutTimeout();
                            showOlaPaySetupDialog(retryModel.getInstrumentSetupBlockerKey());
                            showRetryDisclaimer(retryModel.getDisclaimerStripKey());
                            tripController.setAllocationData(retryModel);
                            allocationViewModel2.computeDriverTippingIfApplicable(retryModel, tripController.getTippingCallbacks());
                            updateRetryBookingDetails(retryModel);
                            break;
                        }
                        else {
                            enterState(BookingAllocationFragment.AllocationState.STOCK_OUT);
                        }
                        break;
                    case TRACK_RIDE:
                        cancelPendingCallbacks();
                        openTrackRide();
                        break; // For TRACK_RIDE, the app must show the tracking view
                    // Any unknown booking state is treated as a stock-out.
                    default:
                        enterState(BookingAllocationFragment.AllocationState.STOCK_OUT);
                        break;
                }
            }

        }
    }

    private void cancelPulseAnimation() {
        animateBottomSheet(false);
    }

    // Returns the try-again or choose-another-ride view for the button type, or null for other types.
    private View createRetryButtonView(RetryButton button) {
        View view = null;
        if (button != null) {
            int buttonType = button.getMButtonType();
            // Type 2 returns at once with the choose-another-ride view. Types 1 and 7 also store
            // the try-again text view in pendingButton; every other type returns null.
            if (buttonType == 2) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.choose_another_ride_rearch, null, false);
                TextView chooseAnotherRide = (TextView) view.findViewById(R.id.choose_another_ride);
                chooseAnotherRide.setOnClickListener(this);
                chooseAnotherRide.setText(button.getMButtonText());
                return view;
            }
            if (buttonType == 1 || buttonType == 7) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.try_again_rearch, null, false);
                pendingButton = (TextView) view.findViewById(R.id.try_again);
                pendingButton.setText(button.getMButtonText());
                pendingButton.setOnClickListener(this);
            }
        }
        return view;
    }

    private void onTrackResponse(TrackResponseModel model) {
        if (model != null) {
            allocationViewModel.setAuthDetails(model.getAuthDetails());
            TrackResponseModel.BookingDetail bookingDetails = model.getBookingDetails();
            if (bookingDetails != null) {
                String bookingState = bookingDetails.getBookingState();
                // A track response without a booking state dismisses the screen. It does not keep
                // the previous initialState.
                if (bookingState == null) {
                    onStockOutDismiss();
                    return;
                }
                initialState = bookingState;
                switch (bookingState) {
                    case "IN_PROGRESS":
                    case "CALL_DRIVER":
                    case "CLIENT_LOCATED":
                    case TRACK_RIDE:
                        cancelPendingCallbacks();
                        openTrackRide();
                        break;
                    case "RE_ALLOTMENT": {
                        TrackResponseModel.ReAllotmentInfo reallotmentInfo = model.getReallotmentInfo();
                        allocationViewModel.setReallotmentInfo(reallotmentInfo);
                        showReallotmentMessage(buildReallotmentText(reallotmentInfo));
                        // These timer pairs are fixed here and do not come from the reallotment
                        // info. Both values rise from one entry to the next.
                        List<DemandTimer> demandTimers = new ArrayList<>();
                        demandTimers.add(new DemandTimer(1, 5));
                        demandTimers.add(new DemandTimer(2, 20));
                        demandTimers.add(new DemandTimer(3, 40));
                        demandTimers.add(new DemandTimer(8, 50));
                        demandTimers.add(new DemandTimer(15, 60));
                        demandTimers.add(new DemandTimer(24, 80));
                        demandTimers.add(new DemandTimer(27, 90));
                        demandTimers.add(new DemandTimer(32, 100));
                        startDemandTimers(demandTimers);
                        handleTrackResponse(null, false);
                        tripController.setTripDetailsData(model.getTripDetails());
                        scheduleRetry();
                        break;
                    }
                    case AUTH_IN_PROGRESS:
                        showAuthInProgress(allocationViewModel.getAuthDetails());
                        scheduleRetry();
                        break;
                    // States not listed here, including PRE_AUTH_IN_PROGRESS and RETRY, fall
                    // through to the stock-out state.
                    default:
                        enterState(AllocationState.STOCK_OUT);
                        break;
                }
            }
        }
    }

    // Rotates the map bearing back to north.
    private void animateBottomSheet(boolean restorePickupMarker) {
        if (bounceAnimator != null) {
            olaMapViewModel.setAnimating(false);
            bounceAnimator.cancel();
        }
        // Unless called to restore the pickup marker, this returns early when there is no pickup,
        // the bearing is already 0 or a rotation is running. With restorePickupMarker true it
        // always animates, even from 0, so the marker gets shown and refreshed.
        if (!restorePickupMarker && (pickupLocation == null || this.mapBearing == 0.0F || isAnimating)) {
            return;
        }
        // Both offsets are fixed before the animation starts. For a bearing of 270 they are -270
        // and 90, and belowHalfTurn is false; for 90 they are -90 and 270, and belowHalfTurn is
        // true.
        float bearing = this.mapBearing;
        float toZero = 0.0F - bearing;
        float toFull = 360.0F - bearing;
        boolean belowHalfTurn = bearing < 180.0F;
        ValueAnimator animator = ValueAnimator.ofFloat(bearing, 0.0F);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(500L);
        animator.addUpdateListener(animation -> animateCameraZoom(belowHalfTurn, bearing, toZero, toFull, animation));
        animator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Zeroing the stored bearing here makes a later non-restoring call a no-op until
                // the bearing changes again.
                setMapBearing(BookingAllocationFragment.this, 0.0F);
                setAnimating(BookingAllocationFragment.this, false);
                if (restorePickupMarker) {
                    showPickupMarker(BookingAllocationFragment.this);
                    getOlaMapViewModel(BookingAllocationFragment.this).refreshMarker("allocation_pickup_marker");
                }
            }
        });
        animator.start();
        // This is set only after start(). The end listener clears it again, and until then other
        // non-restoring calls return early.
        isAnimating = true;
    }

    private String mapShareToSeat(String shareType) {
        // The match ignores case; any other share type maps to "default".
        if(shareType.equalsIgnoreCase("share"))
            return "seat1";
        else
            return "default";
    }

    private void initAdapter() {
        // The adapter and layout manager are attached only on the first call.
        if(adapter == null) {
            adapter = new BidsAdapter(getActivity(), adapterListener);
            bidsRecyclerView.setAdapter(adapter);
            bidsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        }
    }

    private void updateRetryBookingDetails(RetryModel model) {
                // The override DQ message is cleared when the new retry details lack one, so a
                // stale message is never kept.
                if (ObjectsUtils.isNonNull(model.getRetryDetails()) && ObjectsUtils.isNonNull(model.getRetryDetails().getOverrideDqMessage())) {
                    overrideDqMessage = model.getRetryDetails().getOverrideDqMessage();
                }
                else {
                    overrideDqMessage = null;
                }
    }

    private void stopAllocationPolling() {
        allocationViewModel.stopAllocation();
        allocationHandler.removeCallbacksAndMessages(null);
    }

    private void animateSheetTo(final int targetWidth, final int targetHeight) {
        // This is set before the first animation starts.
        isAdvancePaid = true;
        collapseAnimator = createSizeAnimator(0, targetWidth);

        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Listeners are removed so this end callback runs once. The second stage starts
                // only while the fragment is still added.
                animator.removeAllListeners();

                if(isAdded()) {
                    animateDelayedFor(targetWidth, targetHeight);
                }


            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        collapseAnimator.start();


    }

    private void handleRetryStatus(@NonNull String status) {
        switch (status) {

            // Allocation needs no action here, and re-allotment and auth-in-progress only
            // reschedule polling.
            case "ALLOCATION":
                return;

            case "RE_ALLOTMENT":
            case AUTH_IN_PROGRESS:
                scheduleRetry();
                return;

            case PRE_AUTH_IN_PROGRESS:
                // In pre-auth the flag is pushed only while it is false. In the default case it is
                // pushed whatever its value.
                if(!retryFlag)
                    allocationViewModel.updateRetryFlag(retryFlag);
                return;

            default:
                allocationViewModel.updateRetryFlag(retryFlag);
                return;
        }
    }

    private void cancelFareCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    private RetryButton createAuthFailureButton() {
        RetryButton button = new RetryButton();
        // Type 2 makes createRetryButtonView build the choose-another-ride view for this auth
        // failure.
        button.setMButtonType(2);
        button.setMButtonText(getString(R.string.auth_failure_cta));
        return button;
    }

    private boolean isSameSubtitle(PipDetails pipDetails) {
        // An empty subtitle never counts as the same as the banner text.
        return ObjectsUtils.isNotEmpty(pipDetails.getSubTitle()) && pipDetails.getSubTitle().equals(pipBanner.getText().toString());
    }

    private void updateHeaderText(String firstText, String secondText) {
        // A non-empty second text takes priority. lastDisplayedText stops the same text from
        // fading in again: two calls with "A" fade once.
        if(ObjectsUtils.isNotEmpty(secondText) && !secondText.equals(lastDisplayedText)) {
            fadeOutAndReturn(firstText, secondText);
            lastDisplayedText = secondText;
        }
        else if(ObjectsUtils.isEmpty(secondText) && ObjectsUtils.isNotEmpty(firstText) && !firstText.equals(lastDisplayedText)) {
            fadeOutAndReturn(firstText, secondText);
            lastDisplayedText = firstText;
        }
    }

    private void logAllocationEvent(String label, String value) {
        UpsellAnalytics.trackUpsellPromptDisplayed(allocationViewModel.getCategoryType(), label, bookingId3, value, "NA");
    }

    private int getStatusBarInset() {
        RideServiceViewModel viewModel = allocationViewModel.getRideService();
        // Returns 0 when there is no ride service or no insets yet.
        if (viewModel == null)
            return 0;

        Insets insets = viewModel.getDiscoveryLive().getValue();

        return insets != null ? insets.top : 0;
    }

    private boolean shouldShowOlaPaySetup(int maxSetupDialogDisplayCount) {

        DebugLogKt.logIfDogfood("ola_pay_ingestion_logs", "maxSetupDialogDisplayCount : " + maxSetupDialogDisplayCount + " , BOOKING_ID : " + allocationViewModel.getBookingId2() + " ," + "SESSION BOOKING ID : " +  pipController.getOlaPaySetupDialogBookingId()+ " , COUNT : " + pipController.getOlaPaySetupDisplayCount());

        // This shows once per booking: the booking id must be non-null and differ, ignoring case,
        // from the session's stored id. The count limit is inclusive, so with a maximum of 2,
        // counts 0 to 2 pass and 3 fails.
        return allocationViewModel.getBookingId2() != null && !allocationViewModel.getBookingId2().equalsIgnoreCase(pipController.getOlaPaySetupDialogBookingId())
                && pipController.getOlaPaySetupDisplayCount() <= maxSetupDialogDisplayCount;

    }

    private CancelMessage buildCancelBooking() {
        // The previous cancel flow is reset before the new cancel message is built and applied.
        resetCancelFlow();
        CancelMessage cancelMessage = new CancelMessage("NA",
                getString(R.string.cancel_booking_header),
                getString(R.string.cancel_booking_sub_header),
                getString(R.string.cancel_booking_positive_cta),
                getString(R.string.cancel_booking_negative_cta));
        // bookingStartTime is passed as it stands; its default is 0 until it is set.
        allocationViewModel.applyCancelMessage(cancelMessage, bookingStartTime);
        return cancelMessage;
    }

    private void logStockOut(String event) {
        UpsellAnalytics.trackUpsellError(allocationViewModel.getCategoryType(), event);
    }

    private boolean shouldStartLiveLocation() {
        boolean isServiceRunning = ServiceUtils.isServiceRunning(ShareLiveLocationService.class, getContext());
        boolean isLocationPermissionGranted = PermissionUtils2.hasLocationPermission(getContext());
        OLog.log("LIVE_LOCATION  INSIDE BAF startSharingLiveLocationService(), " + isServiceRunning + " , appInBackground : " + appInBackground
                + " , APP appInBackground : " + OlaApp.inBackground + " , Location permission : " + isLocationPermissionGranted);
        // The service starts only if it is not already running, the location permission is
        // granted, and both this fragment and the app are in the foreground.
        return !isServiceRunning && !appInBackground && !OlaApp.inBackground && isLocationPermissionGranted;
    }

    private void attachMapLayer(MapsOrchestrator mapsOrchestrator) {
        mapsOrchestrator.bindLayer(mapLayer, this);
        // Dropping the observers after the first bind keeps the layer from being bound again on
        // later orchestrator updates.
        mapViewModel.getOrchestratorLive().removeObservers(getViewLifecycleOwner());
    }

    private void updateDropLocation() {
        BookingData bookingData = allocationViewModel.getBookingData();
        // Without booking data the current dropLocation, possibly null, is reused. Nothing happens
        // without a pickup.
        if (bookingData != null && pickupLocation != null) {
            dropLocation = bookingData.getDropLocation();
            updateRouteLocations(pickupLocation, dropLocation);
        }
        else if(pickupLocation != null)
            updateRouteLocations(pickupLocation, dropLocation);

    }

    private MqttParams buildMqttParams(LiveLocationResponse.MqttParams2 mqttParamsResponse) {
        // Returns null when no MQTT parameters were sent.
        if(mqttParamsResponse != null)
            return new com.lorvinor.mqttbrokermodel.MqttParams(mqttParamsResponse.getSuQos(), mqttParamsResponse.getPubQos(), mqttParamsResponse.getConnectTimeout(),
                    mqttParamsResponse.getKeepAlive(), mqttParamsResponse.getCleanSession(), mqttParamsResponse.getAutoReconnect(),
                    mqttParamsResponse.getConnectionRetryCount(), mqttParamsResponse.getUid());

        return null;
    }

}

package yoda.rearch.allocation.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtatix.mapsorchestrator.layer.OLayer;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.InfoDetails;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PipController;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.payments.ui.cards.NoCvvHelper;
import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import com.lorvinor.qrcode_reader.ScanAnalytics;
import daltetia.search.track.TrackSearchBar;
import daltetia.utils.Utils;
import java.util.ArrayList;
import java.util.List;

import yoda.booking.model.DemandTimer;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.RetryElements;
import yoda.booking.model.StockOutDetails;
import yoda.payment.PaymentFlowHandler;
import yoda.payment.model.PaymentData;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.ui.presenters.AllocationMapPresenter;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.analytics.BidAnalytics;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.PipAnalytics;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.AuthDetails;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.bidding.DriverBidList;
import yoda.rearch.models.bidding.DriverBids;
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.FareTextKt;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.utils.ObjectsUtils;
import yoda.widget.ProgressLottieAnimationView;

import quanolor.clicklistener.DebounceClickListener;

public class BookingAllocationFragment extends BaseFragment implements BackPressListener,
        DebounceClickListener, RideScheduledView.RideScheduledListener, FareExpiryDialog.FareExpiryListener,
        FareDetailsCard.RateCardListener, FareDetailsCard.LinkListener,
        BiddingPricesListFragment.BidConfirmListener {

    private OlaProgressBar progressBar;
    View mainContainer;
    private PipController pipController;
    private String pendingMessage;
    private AllocationFailureResponse failureResponse;
    private String pendingSubtitle;
    private boolean wasPipExited;
    private double bidWaitSeconds;
    private int expandedTopPadding;
    private int bottomInset;
    private LocationData pickupLocation;
    private boolean pendingOfflineAutoBook;
    private AllocationState allocationState;
    private String savedBookingState;
    private TrackSearchBar searchBar;
    private BottomSheetMessageDialog allocationView;
    private TextView pendingButton;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private BottomSheetDialog bottomSheet;
    private BiddingPricesListFragment biddingFragment;
    private CancelSheetController cancelSheet;
    private AllocationViewModel allocationViewModel;
    private String bookingState;
    private ConstraintLayout contentLayout;
    private MainActivityViewModel mainViewModel2;
    private ProgressLottieAnimationView progressAnimation;
    private AppCompatTextView revisedBidTitle;
    private AppCompatTextView revisedBidSubtitle;
    private String fareExpirySubtext;
    private AppCompatImageView revisedBidIcon;
    private TextView retrySubTitle;
    private FareExpiryDialog allocationCardView;
    private PaymentData paymentData;
    private LottieAnimationView animationView;
    private List<DemandTimer> demandTimers;
    private OutstationPreBookingModel.Notes notes;
    private View allocationRoot;
    private ConstraintLayout allocatingLayout;
    private TextView infoText;
    private AllocationMapPresenter cardPresenter;
    private ImageView backButton;
    private RetryElements retryElements;
    private ImageView arrowButton;
    private RetryDetails retryDetails;
    private View pipOverlay;
    private boolean pendingPickupMarker;
    private TextView titleText;
    private TextView descriptionText;
    private ArrayList<DriverBidList> biddingPrices;
    private TextView pipBanner;
    private ImageView stockOutImage;
    private boolean isExpanded;
    private FrameLayout buttonContainer;
    private AppCompatImageView arrowImage;
    private BottomSheetDialog dialog;
    private String categoryType = "";
    private boolean isVisibleToUser = true;
    /**
     * Set when the fragment is created. checkRevisedBid measures elapsed seconds from this value.
     */
    long lastRetryTime = System.currentTimeMillis();
    private boolean isOfflineAutoFetching = false;
    private boolean pipFlowValid;
    private String fromScreen;
    private AllocationState currentState;
    private int demandTimerIndex;
    private OLayer mapLayer;
    private boolean isAnimating;
    private boolean isRideTracking;
    private boolean isAdvancePaid;
    private boolean crossSellFlag;
    private boolean eligibleForPreTripTip;
    private String categoryId2;
    private final int bottomMargin;

    /**
     * Each call uses one DemandTimer and moves the index forward. Once the list is null, empty or
     * used up, further calls do nothing.
     */
    private void advanceDemandTimer() {
        if (demandTimers == null || demandTimers.isEmpty() || demandTimerIndex >= demandTimers.size()) {
            return;
        }
        DemandTimer currentTimer = demandTimers.get(demandTimerIndex);
        // The stock-out is scheduled only when retry elements exist and the timer reaches 100
        // progress. It fires after that same timer's duration, so the bar finishes before the
        // stock-out screen appears.
        if (retryElements != null && currentTimer.getProgress() == 100) {
            // The Handler is not kept. The posted onStockOut call still runs after the delay
            // whatever happens to the screen in between.
            new Handler().postDelayed(this::onStockOut, currentTimer.getDurationMillis());
        }
        progressBar.setProgressWithDuration(currentTimer.getProgressScaled(), currentTimer.getDurationMillis());
        // The index moves forward only after the current timer has been applied, so no timer is
        // skipped.
        demandTimerIndex++;

        updateProgressDuration(currentTimer.getDurationMillis());
    }


    public enum AllocationState {
        NA,
        STOCK_OUT,
        REALLOTMENT,
        AUTH_ERROR,
        BOOKING_FAILURE,
        OFFLINE_PRICING_FAILURE
    }



    public enum ScreenType {
        DISCOVERY_SCREEN,
        CATEGORY_SCREEN,
        CATEGORY_SCREEN_LOW_GPS,
        TRACK_RIDE_SCREEN,
        FARE_EXPIRY_SCREEN,
        OUTSTATION_CONFIRMATION,
        SEARCH_SCREEN
    }

    private interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }


    /**
     * A null reallotment info falls back to the generic failure view. Otherwise only the failure
     * text and a single auth-failure button are shown.
     */
    private void showTrackFailure(TrackResponseModel.ReAllotmentInfo reallotmentInfo) {
        if (reallotmentInfo != null) {
            allocationView.dismissDialog();
            titleText.setText(reallotmentInfo.getFailureText());
            descriptionText.setVisibility(View.GONE);
            View view = createRetryButtonView(createAuthFailureButton());
            // The button row is replaced only when a view was created; a null view leaves the old
            // buttons in place.
            if (view != null) {
                buttonContainer.removeAllViews();
                buttonContainer.setVisibility(View.VISIBLE);
                buttonContainer.addView(view);
            }
        } else {
            showFailure(null);
        }
    }


    /**
     * Static setters like this write one field of the given instance and change nothing else.
     */
    static void setVisibleToUser(BookingAllocationFragment bookingAllocationFragment, boolean visibleToUser) {
        bookingAllocationFragment.isVisibleToUser = visibleToUser;
    }

    /**
     * PiP is allowed only for non-outstation categories when pipFlowValid is true; otherwise both
     * flags are cleared.
     */
    private void resumeBookingFlow() {
        if (!"outstation".equals(categoryType) && pipFlowValid) {
            pipController.validPipFlow(true);
            pipController.wantToBeInPip(true);
        } else {
            pipController.validPipFlow(false);
            pipController.wantToBeInPip(false);
        }
        if (pendingOfflineAutoBook) {
            // The flag is cleared before the fetch starts, so a second resume does not book or
            // fetch again.
            pendingOfflineAutoBook = false;
            if (isOfflineAutoFetching) {
                startOfflineAutoBooking();
            } else {
                startFareFetch("", getString(R.string.accept_fare));
            }
        } else {
            // Without a pending auto-book, a known pickup resets the view model and saves the
            // location again. A null pickup changes nothing.
            if (pickupLocation != null) {
                allocationViewModel.resetState();
                allocationViewModel.saveLocation(pickupLocation);
            }
        }
    }

    private void startOfflineAutoBooking() {
        ScanAnalytics.trackPricingCallTriggered();
        // The surcharge is cleared before the estimate so the offline booking does not reuse an
        // old one.
        allocationViewModel.updateFareSurcharge(null, null,null);
        allocationViewModel.fetchEstimate(pickupLocation, AllocationViewModel.EventTarget.OFFLINE_AUTO);
    }

    private void openTrackRide() {
        long bookingId = allocationViewModel.bookingInfo.bookingId;
        cleanUpAllocation();
        allocationView.dismissDialog();
        final String id = allocationViewModel.getBookingId2();
        Bundle b = new Bundle();
        // Booking extras and the allocated event are added only for a non-empty id. Navigation to
        // track ride happens in every case.
        if (ObjectsUtils.isNotEmpty(id)) {
            b.putString("booking_id", id);
            b.putString("tenant", allocationViewModel.getTenantName());
            b.putString("key_requested_category", categoryType);
            AllocationAnalytics.trackAllocated(id);
        }
        getNavigator().navigateTo(NavDestination.TRACK_RIDE, b);
    }

    /**
     * Returns early when the fragment is detached, since the views and context below need an
     * attached fragment.
     */
    private void showAllocationResult(AllocationModel model) {
        if (!isAdded()) {
            return;
        }
        allocatingLayout.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        allocationView.dismissDialog();
        if (ObjectsUtils.isNotNull(getContext())) {
            String serviceName = (String) allocationViewModel.getRideService().getSelectedServiceName().f();
            View rootView;
            // The outstation sheet is used only when booking data exists; otherwise the plain
            // scheduled view is shown even for outstation.
            if ("outstation".equalsIgnoreCase(serviceName)
                    && ObjectsUtils.isNotNull(allocationViewModel.getBookingData())) {
                OutstationRideSheet outstationRideSheet =
                        new OutstationRideSheet(getContext(), this, model, allocationViewModel.getBookingData().getPrebookingData(), serviceName);
                if (notes != null) {
                    outstationRideSheet.setNotes(notes);
                }
                outstationRideSheet.show(model.isAdvancePaymentEnabled);
                rootView = outstationRideSheet.getRootView();
            } else {
                RideScheduledView rideScheduledView = new RideScheduledView(getContext(), this, model);
                rideScheduledView.show();
                rootView = rideScheduledView.getRootView();
            }
            showBottomSheet(rootView, true, null, model.isAdvancePaymentEnabled);
            PaymentUtils.expandBottomSheet(rootView);
        }
    }


    static void setPipActive(BookingAllocationFragment bookingAllocationFragment, boolean isAnimating) {
        bookingAllocationFragment.isAnimating = isAnimating;
    }

    private RideServiceViewModel getRideServiceViewModel() {
        return new ViewModelProvider(requireActivity(),
                new RideServiceViewModelFactory((AppCompatActivity) requireActivity(), mainViewModel2.mapPadding))
                .get(RideServiceViewModel.class);
    }


    /**
     * Any success without a fare id counts as a pricing failure, the same as an API failure. Other
     * states such as LOADING are ignored.
     */
    private void handlePricingResult(Resource<PricingResponseData, HttpsErrorCodes> pricingResource) {
        if (pricingResource == null) {
            return;
        }

        switch (pricingResource.state) {
            case "SUCCESS":
                String fareId = getFareId(pricingResource.getData());
                if (ObjectsUtils.isNotEmpty(fareId)) {
                    ScanAnalytics.trackPricingSuccess();
                    allocationViewModel.updateFare(fareId, "");
                    resumeBookingFlow();
                } else {
                    ScanAnalytics.trackPricingFailure("fare is not available");
                    setAllocationState(AllocationState.OFFLINE_PRICING_FAILURE);
                }
                break;
            case "FAILURE":
                ScanAnalytics.trackPricingFailure("api failure");
                setAllocationState(AllocationState.OFFLINE_PRICING_FAILURE);
                break;
            default:
                break;
        }
    }

    /**
     * The instrument type is lowercased and treated as empty when missing. upi_intent goes through
     * PaymentFlowHandler, supported wallets go through the no-CVV flow, and any other type starts
     * no payment.
     */
    private void handlePaymentForAllocation(AllocationModel model) {
        String upsSource = "Outstation";
        String paymentType = paymentData != null && paymentData.getInstrumentType() != null
                ? paymentData.getInstrumentType().toLowerCase() : "";
        if ("upi_intent".equalsIgnoreCase(paymentType)) {
            PaymentFlowHandler paymentFlowHandler = new PaymentFlowHandler((AppCompatActivity) requireActivity(), upsSource);
            paymentFlowHandler.setPaymentListener((transactionId, status) ->
                    handlePaymentResponse(model, transactionId, status));
            paymentFlowHandler.startPayment(paymentData, true, model.getBooking.getBookingId(),model.categoryName);
        } else if (WalletUtils.isSupportedInstrument(paymentType)) {
            PaymentSdkDetail paymentDetail = allocationViewModel.buildPaymentDetail(paymentData, model.getBooking.getBookingId(), categoryId2);
            // A null payment detail from the view model means no payment screen is launched.
            if (paymentDetail != null) {
                NoCvvHelper.launchWithoutCvv(
                        getActivity(),
                        "Booking Allocation",
                        "AUTH_CAPTURE",
                        paymentDetail);
            }
        }
    }

    /**
     * Tears down the cancel sheet, pulse animation and cab markers before any stock-out text is
     * shown, so the old allocating UI does not remain over it.
     */
    private void showStockOut(StockOutDetails stockoutDetail) {
        cancelSheet.dismissCancelSheet();
        cancelPulseAnimation();
        setBackgroundColor(R.color.dk_transparent);
        cardPresenter.clearCabs();
        AllocationAnalytics.trackStockOut(allocationViewModel.getBookingId2());

        if (stockoutDetail != null) {
            allocationView.dismissDialog();
            titleText.setText(stockoutDetail.getRetryClosureText());
            if (ObjectsUtils.isNotEmpty(stockoutDetail.getRetryClosureSubText())) {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(stockoutDetail.getRetryClosureSubText());
            } else {
                descriptionText.setVisibility(View.GONE);
            }
            buttonContainer.removeAllViews();
            buttonContainer.setVisibility(View.GONE);
            stockOutImage.setImageResource(R.drawable.ic_stock_out);
            // Retry buttons are built only while no allocation state is set.
            if (allocationState == null) {

                ArrayList<RetryButton> retryButtons = stockoutDetail.getRetryButtons();
                if (retryButtons != null && !retryButtons.isEmpty()) {
                    // From the discovery screen, the server buttons are replaced by a single
                    // auth-failure button. The list returned by getRetryButtons is cleared and
                    // refilled in place.
                    if (fromScreen.equals(ScreenType.DISCOVERY_SCREEN.name())) {
                        retryButtons.clear();
                        retryButtons.add(createAuthFailureButton());
                    }
                    for (int i = 0; i < retryButtons.size(); i++) {
                        View view = createRetryButtonView(retryButtons.get(i));
                        // Only the first button that yields a view is added; later buttons are
                        // skipped once the container has a child.
                        if (view != null && buttonContainer.getChildCount() == 0) {
                            buttonContainer.setVisibility(View.VISIBLE);
                            buttonContainer.addView(view);
                        }
                    }
                }
            }

        } else {
            // A null stock-out detail falls back to the generic failure view, using the view
            // model's current failure response.
            showFailure((AllocationFailureResponse) allocationViewModel.getFailureResponse().f());
        }
    }

    static void setExpanded(BookingAllocationFragment bookingAllocationFragment, boolean isExpanded) {
        bookingAllocationFragment.isExpanded = isExpanded;
    }


    /**
     * Removes the cross-sell key so later reads of the same arguments do not see it again.
     */
    private void clearCrossSellArgument() {
        Bundle arguments = getArguments();
        if (ObjectsUtils.isNotNull(arguments)) {
            arguments.remove("eligible_for_cross_sell");
        }
    }

    /**
     * Entering PiP when the controller does not want it sends the task to the back instead. With
     * false, moveTaskToBack only acts if this activity is the root of its task.
     */
    private void handlePipToggle(boolean isInPictureInPictureMode) {
        if (isInPictureInPictureMode) {
            if (!pipController.doesWantToBeInPip()) {
                OLog.info("PIP allocation does not WantToBeInPip");
                hidePipOverlay();
                if (getActivity() != null) {
                    getActivity().moveTaskToBack(false);
                }
                return;
            }
            PipAnalytics.trackPipEntered("BookingAllocation", "ALLOCATION",
                    pipBanner.getText().toString(),
                    allocationViewModel.getBookingId2(),
                    categoryType);
            bottomSheet.dismiss();
            allocationView.dismissDialog();
            dismissBottomSheetDialog();
            arrowImage.setVisibility(View.GONE);
            AllocationAnalytics.trackViewMode("pip_mode", currentState.name());
            mainContainer.setVisibility(View.GONE);
            pipBanner.setVisibility(View.VISIBLE);
            if (mainViewModel2.isOlaMapActive()) {
                // In PiP the map keeps only a 40dp bottom padding. The expanded branch restores
                // expandedTopPadding and bottomInset.
                olaMapViewModel.setPadding(0, 0, 0, (int) StringUtils.dpToPx(40.0F));
                olaMapViewModel.setBottomPadding((int) StringUtils.dpToPx(40.0F));
            } else {
                mapViewModel.setCameraBounds(0, 0, 0, (int) StringUtils.dpToPx(40.0F));
            }
            prepareForPip();
            setFullLayout(progressAnimation);
        } else {
            // wasPipExited is consumed once. It decides whether leaving PiP is logged as an expand
            // or as an exit.
            if (wasPipExited) {
                wasPipExited = false;
                PipAnalytics.trackPipExpanded("BookingAllocation",
                        "ALLOCATION",
                        pipBanner.getText().toString(),
                        allocationViewModel.getBookingId2(),
                        categoryType,
                        false);

            } else {
                PipAnalytics.trackPipExited("BookingAllocation",
                        "ALLOCATION",
                        pipBanner.getText().toString(),
                        allocationViewModel.getBookingId2(),
                        categoryType);
            }
            pipOverlay.setVisibility(View.GONE);
            // The arrow appears only when an error state is active. NA hides it and logs the plain
            // view-mode event.
            if(!currentState.equals(AllocationState.NA)) {
                arrowImage.setVisibility(View.VISIBLE);
                AllocationAnalytics.trackViewModeWithError("expanded_mode", currentState.name());
            } else {
                arrowImage.setVisibility(View.GONE);
                AllocationAnalytics.trackViewMode("expanded_mode", currentState.name());
            }
            mainContainer.setVisibility(View.VISIBLE);
            pipBanner.setVisibility(View.GONE);
            cardPresenter.showCabs();
            if (mainViewModel2.isOlaMapActive()) {
                olaMapViewModel.setPadding(0, expandedTopPadding, 0, bottomInset);
                olaMapViewModel.setBottomPadding(bottomInset);
            } else {
                mapViewModel.setCameraBounds(0, expandedTopPadding, 0, bottomInset);
            }
            setBottomSheetLayout(progressAnimation);
            // A failure received while in PiP is stored in failureResponse and replayed here once
            // the full layout is back.
            AllocationFailureResponse response = failureResponse;
            if (response != null) {
                handleFailureResponse(response);
            }
        }
    }


    /**
     * Retry state is reset before the new estimate is requested.
     */
    private void retryCancel() {
        allocationViewModel.resetRetry();
        allocationViewModel.fetchEstimate(pickupLocation, AllocationViewModel.EventTarget.RETRY_CANCEL);
    }

    static void setRideTracking(BookingAllocationFragment bookingAllocationFragment, boolean a) {
        bookingAllocationFragment.isRideTracking = a;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    private void showAuthProgress(AuthDetails authDetails) {
        // An empty title is shown when auth details or their progress text are missing.
        showProgressTitle(authDetails != null && authDetails.getAuthProgressText() != null ? authDetails.getAuthProgressText() : "");
        retrySubTitle.setText("");
        setDefaultDriverImage();
    }

    private void resetPaymentState() {
        new OlaMoneyBalanceLoader(requireContext()).fetchBalance(null);
    }

    /**
     * A null view gives a target height of 0; the end callback checks for null before hiding.
     */
    private void animateHideView(View view) {
        int targetHeight = view != null ? view.getHeight() : 0;
        int targetMargin = 0;
        animateView(view, targetHeight, targetMargin, new AnimationCallback() {
            @Override
            public void onAnimationStart() {
                //Nothing
            }

            @Override
            public void onAnimationEnd() {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });

    }

    static void setAdvancePaid(BookingAllocationFragment bookingAllocationFragment, boolean isAdvancePaid) {
        bookingAllocationFragment.isAdvancePaid = isAdvancePaid;
    }

    /**
     * Fixes the animation height at 600dp, converted to pixels. setFullLayout is its PiP
     * counterpart and fills the parent.
     */
    private void setBottomSheetLayout(View anim) {
        int height = Utils.dpToPx(requireContext(), 600f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                 height // Height in pixels
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        anim.setLayoutParams(params);
    }

    /**
     * The fare card is updated only while the bottom sheet is showing, but the view model's fare
     * is always updated on success.
     */
    private void handlePricingState(Resource<PricingResponseData, HttpsErrorCodes> pricingResource) {
        if (pricingResource == null) {
            return;
        }

        switch (pricingResource.state) {
            case "SUCCESS":
                PricingResponseData pricingData = pricingResource.getData();
                if (pricingData != null) {
                    String newFareId = getFareId(pricingData);
                    BookingData bookingData = allocationViewModel.getBookingData();
                    String fareDetails = "";
                    if (bottomSheet.isShowing()) {
                        CategoryFare fare = bookingData != null ? getFare(bookingData.getCategoryId(), pricingData) : null;
                        if (fare != null) {
                            fareDetails = FareTextKt.getFareText(fare, shouldShowFareDecimals());
                            allocationCardView.setFareTitle(TextUtils.isEmpty(fareDetails) ? "" : fareDetails);
                        }
                        allocationCardView.setSubtitle(TextUtils.isEmpty(fareExpirySubtext) ? "" : fareExpirySubtext);
                        allocationCardView.setPositiveEnabled(true);
                    }
                    allocationViewModel.updateFare(newFareId, fareDetails);
                    // Live data is cleared before the new pricing event is published.
                    clearLiveData();
                    allocationViewModel.getRideService().getPricingEvent().r(new Event<>(pricingData));
                } else {
                    hideFareSheet();
                }
                break;
            case "LOADING":
                break;
            case "FAILURE":
                hideFareSheet();
                break;
            default:
                break;
        }

    }

    private void setFullLayout(View anim) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        anim.setLayoutParams(params);
    }

    /**
     * The view is made visible when the animation starts, so it can grow into bottomMargin.
     */
    private void animateShowView(View view) {
        int targetHeight = 0;
        int targetMargin = bottomMargin;
        animateView(view, targetHeight, targetMargin, new AnimationCallback() {
            @Override
            public void onAnimationStart() {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd() {
                //Nothing
            }
        });
    }

    static void applyTipAmount(BookingAllocationFragment bookingAllocationFragment, double tipAmount) {
        bookingAllocationFragment.bidWaitSeconds = tipAmount;
    }

    /**
     * Does nothing unless the bottom sheet is showing. The positive button stays enabled even
     * though the fare title is emptied.
     */
    private void hideFareSheet() {
        if (bottomSheet.isShowing()) {
            allocationViewModel.clearFareData();
            dismissTipSheet();
            allocationCardView.setFareTitle("");
            allocationCardView.setSubtitle(
                    TextUtils.isEmpty(fareExpirySubtext) ? "" : fareExpirySubtext);
            allocationCardView.setPositiveEnabled(true);
        }
    }

    private void onAllocationResumed() {
        AllocationAnalytics.trackResumed(savedBookingState);
        // Restore custom saved booking state if available
        if (savedBookingState != null) {
            restoreSavedBooking();
        }
        handleCaller(bookingState);
        // The pending pickup marker is shown once and the flag is cleared.
        if (pendingPickupMarker) {
            pendingPickupMarker = false;
            showPickupMarker();
        }
    }

    private void openCategoryScreen() {
        Bundle bundle = new Bundle();
        String serviceId = (String) allocationViewModel.getRideService().getSelectedServiceName().f();
        bundle.putString("service_id", serviceId);
        // Asks the category screen to force back navigation to category, with the selected service
        // name as service_id.
        bundle.putBoolean("force_back_to_category", true);

        getNavigator().navigateTo(NavDestination.CATEGORY, bundle);
    }

    private void fadeOutAndReturn(String successLottie, String normalLottie) {
        // Fades out over 100 ms, then reloads with normalLottie passed first and successLottie
        // second.
        animationView.animate().alpha(0f).setDuration(100).setInterpolator(new AccelerateInterpolator()).withEndAction(() -> {
            loadLottieAnimation(normalLottie, successLottie);
        }).start();
    }

    static void applyTipText(BookingAllocationFragment bookingAllocationFragment, String type) {
        bookingAllocationFragment.pendingMessage = type;
    }

    /**
     * Observers are detached and the fare cleared before the fetch, so no stale fare reaches the
     * new cancellation view.
     */
    private void startFareFetch(String fareRequestMessage, String proceedButtonText) {
        detachObservers();
        allocationViewModel.updateFare(null, null);
        allocationViewModel.fetchFares(pickupLocation);
        fareExpirySubtext = getString(R.string.fare_expiry_subtext);
        showCancellationView(fareRequestMessage, getString(R.string.fetching_fares_new),
                proceedButtonText, getString(R.string.cancel));
    }


    /**
     * Shows the revise-bid block once enough of the demand window has passed without any driver
     * bids. On RE_ALLOTMENT the values come from the track response's reallotment info; otherwise
     * they come from the RetryModel. When the chosen source is null, revised mode is off and
     * nothing is shown.
     */
    private void checkRevisedBid() {
        boolean isRevisedMode;
        int demandDuration = 0;
        int revisedPercentage = 20;
        RetryModel retryModel = (RetryModel) allocationViewModel.getAllocationResponse().f();
        TrackResponseModel response = (TrackResponseModel) allocationViewModel.getTrackResponse().f();
        if ("RE_ALLOTMENT".equalsIgnoreCase(bookingState)) {
            if (response != null && response.getReallotmentInfo() != null) {
                isRevisedMode = response.getReallotmentInfo().isReviseBidEnabled();
                demandDuration = response.getReallotmentInfo().getDemandDuration();
                revisedPercentage = response.getReallotmentInfo().getRevisedBidPercentage();
            } else {
                isRevisedMode = false;
            }
        } else {
            if (retryModel != null) {
                isRevisedMode = retryModel.isReviseBidEnabled();
                demandDuration = retryModel.getRetryDetails() != null ? retryModel.getRetryDetails().getDemandDuration() : 0;
                revisedPercentage = retryModel.getRevisedBidPercentage();
            } else {
                isRevisedMode = false;
            }
        }
        DriverBids driverBids = (DriverBids) allocationViewModel.getDriverBids().f();
        // All of these must hold: revised mode on, no bidding prices, a positive lastRetryTime and
        // a positive demand duration. A zero duration would give a zero interval, which is why it
        // is excluded.
        if (isRevisedMode && (biddingPrices == null || biddingPrices.size() == 0) && lastRetryTime > 0 && demandDuration > 0) {
            long currCount = StringUtils.toSeconds(System.currentTimeMillis() - lastRetryTime);
            // The threshold is a share of the demand duration, truncated to whole seconds. For
            // example, 60 s at 20% gives 12, and 45 s at 15% gives 6.75, which becomes 6. The
            // elapsed time must be strictly greater than this.
            final int INTERVAL = (int) (demandDuration * (revisedPercentage / 100f));
            OLog.debug("bidding : Revised bidding module: " + INTERVAL + " elapsed time: " + currCount);
            // The visibility check keeps the block from being animated in again while it is
            // already shown. The block also needs non-empty config text, so a missing config shows
            // nothing.
            if (currCount > INTERVAL && contentLayout.getVisibility() != View.VISIBLE) {
                ConfigurationResponse response2 = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().f();
                if (response2 != null && response2.biddingConfigs != null && response2.biddingConfigs.reviseBidBlock != null
                        && ObjectsUtils.isNotEmpty(response2.biddingConfigs.reviseBidBlock.getText())) {
                    InfoDetails infoDetails = response2.biddingConfigs.reviseBidBlock;
                    revisedBidTitle.setText(infoDetails.getText());
                    revisedBidSubtitle.setText(infoDetails.getSubText());
                    if (ObjectsUtils.isNotEmpty(infoDetails.getIconUrl())) {
                        Glide.with(revisedBidIcon).load(infoDetails.getIconUrl()).apply(RequestOptions.C0(R.drawable.drawable_mock_circle_image)).into(revisedBidIcon);
                    }
                    BidAnalytics.trackReviseBidShown();
                    animateShowView(contentLayout);

                }
            }
        }
    }



    private void showBiddingPrices() {
        Bundle bundle = new Bundle();
        bundle.putString("booking_id", allocationViewModel.getBookingId2());
        bundle.putString("source", "revise");
        biddingFragment = BiddingPricesListFragment.newInstance(bundle, this);
        biddingFragment.show(getFragmentManager(), "BiddingPricesList");
    }

    /**
     * The stored button is clicked at most once and only while cross-sell or pre-trip tip applies.
     * It is cleared after the click.
     */
    private void triggerPendingClick() {
        if (crossSellFlag||eligibleForPreTripTip) {
            if (pendingButton != null) {
                pendingButton.callOnClick();
                pendingButton = null; // Clear after executing
            }
        }
    }

    static void applyTipNote(BookingAllocationFragment bookingAllocationFragment, String tripCancellationNote) {
        bookingAllocationFragment.pendingSubtitle = tripCancellationNote;
    }
}

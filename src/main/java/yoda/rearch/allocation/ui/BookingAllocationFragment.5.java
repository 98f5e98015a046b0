package yoda.rearch.allocation.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.ixtatix.mapsorchestrator.layer.OLayer;
import com.ixtatix.mapsorchestrator.layer.models.camera.CameraUpdate;
import com.lorvinor.biddingmqttsdk.BiddingMqttHelper;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.mqttbrokermodel.BrokerCallback;
import com.lorvinor.mqttbrokermodel.MqttBrokerModel;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.squareup.phrase.Phrase;

import daltetia.cabcategory.CabCategorySource;
import daltetia.cabcategory.DefaultCabCategory;
import daltetia.search.track.TrackSearchBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.RetryElements;
import yoda.booking.model.StockOutDetails;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.AllocationDataHelper;
import yoda.rearch.allocation.StockOutAnalytics;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.AuthDetails;
import yoda.rearch.models.allocation.CancelMessage;
import yoda.rearch.models.allocation.CategoryCrossSellBlockerData;
import yoda.rearch.models.allocation.ExtendedRadiusCab;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.mqtt.BidMqttDetails;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.FareTextKt;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Hosts the allocation screen while a booking waits for a cab. It routes each failure to a sheet
 * (stock-out, cross-sell, fare expiry, auth, blocker) or navigates away, and it cancels the
 * booking unless a re-allotment is running.
 */
public class BookingAllocationFragment extends BaseFragment implements BackPressListener,
        DebounceClickListener, RideScheduledView.RideScheduledListener,
        FareExpiryDialog.FareExpiryListener, FareDetailsCard.RateCardListener,
        FareDetailsCard.LinkListener, BiddingPricesListFragment.BidConfirmListener {

    // Avoids duplicate fare expiry analytics when the sheet is dismissed.
    boolean analyticsSkipped;
    private CustomerSession pipController;
    private Handler handler;
    private String selectedTipPackageId;
    private AllocationFailureResponse failureResponse;
    private String selectedTipPackageType;
    private String statusText;
    private double tipAmount;
    private int retryCount;
    private LocationData pickupLocation;
    private AllocationState savedAllocationState;
    private String savedBookingState;
    private TrackSearchBar searchBar;
    private BottomSheetMessageDialog allocationView;
    private float currentZoom;
    private MapViewModel mapViewModel;
    private boolean allocationComplete;
    private StockOutDetails stockOutDetails;
    private BottomSheetDialog bottomSheet;
    private AllocationController tripController;
    private AllocationViewModel allocationViewModel;
    private String bookingState;
    private String bookingStatus;
    private String fareExpirySubtext;
    private View contentView;
    private ConstraintLayout rootLayout;
    private TextView titleText;
    private TextView headerView;
    private ImageView backButton;
    private ImageView stockOutImage;
    private RetryDetails retryDetails;
    private TextView subtitleView;
    private ImageView arrowImage;
    /**
     * Stays null until a booking is known. registerReceivers treats a null id like the ALLOCATION
     * state when a saved state exists.
     */
    private String bookingId = null;
    private long bookingStartTime = 0L;
    /**
     * Starts at construction time. checkStockOutTimeout does nothing while this is zero or
     * negative, so a non-positive value switches the stock-out timeout off.
     */
    long lastRetryTime = System.currentTimeMillis();
    private AllocationState allocationState;
    private OLayer mapLayer;
    private boolean crossSellFlag;
    private boolean eligibleForPreTripTip;
    private boolean pendingRefresh;
    private String crossSellFareText;
    private String crossSellPricingId;
    private PeakPricing crossSellPricing;
    private String categoryId;
    private String crossSellCategoryName;
    private FareBreakUp crossSellCategoryPricing;
    private FareBreakUp recentPricing;
    private String cityName;
    private boolean needsResumeRefresh;
    private BiddingMqttHelper biddingMqttHelper;
    BrokerCallback mqttListener;
    boolean isDismissHandled;

    /**
     * Enum to define allocation state type.
     */
    public enum AllocationState {
        NA,
        STOCK_OUT,
        REALLOTMENT,
        AUTH_ERROR,
        BOOKING_FAILURE,
        OFFLINE_PRICING_FAILURE
    }

    /**
     * Bind auth failure screen.
     */
    private void showAuthFailure(AuthDetails auth) {
        String header = getString(com.lorvinor.customer.R.string.auth_failure_header);
        String body = getString(com.lorvinor.customer.R.string.auth_failure_text);
        String cta1 = getString(com.lorvinor.customer.R.string.auth_failure_cta);

        if (!isAdded() || allocationView == null) {
            return;
        }
        allocationView.dismissDialog();

        if (auth != null) {
            if (ObjectsUtils.isNotEmpty(auth.getAuthFailureHeader())) {
                header = auth.getAuthFailureHeader();
            }
            if (ObjectsUtils.isNotEmpty(auth.getAuthFailureText())) {
                body = auth.getAuthFailureText();
            }
            if (ObjectsUtils.isNotEmpty(auth.getAuthFailureCTA())) {
                cta1 = auth.getAuthFailureCTA();
            }
        }
        // Set before the sheet is shown, so the allocation counts as finished even if the user
        // never taps the CTA.
        allocationComplete = true;
        allocationView.showMessageWithButton(header, body, cta1).setCloseListener(() ->
                openPaymentsDiscovery());
    }


    /**
     * Handles Reallotment state by setting appropriate title/subtitle and UI visibility.
     */
    private void handleReallotment(@NonNull String caller) {
        // Only the RE_ALLOTMENT caller changes the texts. Without arguments nothing is shown and
        // the search bar stays visible.
        if (!"RE_ALLOTMENT".equals(caller) || getArguments() == null) return;

        String title = getArguments().getString("reallotment_text");
        String subtitle = getArguments().getString("pip_reallotment_text");

        setTitleText(title);
        setSubtitleText(subtitle);
        searchBar.setVisibility(View.GONE);

    }

    static boolean isDismissed(BookingAllocationFragment bookingAllocationFragment) {
        return bookingAllocationFragment.crossSellFlag;
    }


    /**
     * Cancels the booking unless a re-allotment is in progress.
     */
     private void finishAllocation(String reason) {
        // A running re-allotment must not be cancelled, so both the PiP exit and the cancel call
        // are skipped in that state.
        if (!AllocationState.REALLOTMENT.equals(allocationState)) {
            if (pipController != null)
                pipController.wantToBeInPip(false);
            // Elapsed time is sent in whole seconds and truncated. For example, 95_400 ms since
            // bookingStartTime is sent as "95".
            allocationViewModel.cancelBooking(reason, "", String.valueOf((System.currentTimeMillis() - bookingStartTime) / 1000));
        }
    }


    private void handleBiddingMqtt(BidMqttDetails mqttDetails) {

        DebugLogKt.logIfDogfood("BIDDING_MQTT", "handleBiddingMqttConnection(), bidMqttDetails : " + mqttDetails);
        // Without MQTT details no connection is attempted.
        if (mqttDetails != null) {
            MqttBrokerModel mqttBrokerModel = toMqttBrokerModel(mqttDetails);
            DebugLogKt.logIfDogfood("BIDDING_MQTT", "-- handleBiddingMqttConnection 2 : model : " + (mqttBrokerModel != null ? mqttBrokerModel.toString() : "null"));
            biddingMqttHelper.connect(mqttBrokerModel, mqttListener);
        }

    }


    /**
     * Returns Unit so it can be passed where Kotlin expects a function returning Unit. p1 is a
     * color resource id, not a color value.
     */
    private Unit setStatusBarColor(int p1) {
        mapLayer.setColor(getResources().getColor(p1));
        return Unit.INSTANCE;
    }


    /**
     * Shows the retry/cancel dialog.
     */
    private void showRetryCancelDialog() {
        if (!isAdded() || allocationView == null) return;

        allocationView.dismissDialog();

        CancelMessage cancelBooking = buildCancelBooking();
        // With shouldClearAllocation false the blocker is always shown, whatever the cross-sell
        // state.
        showFailureDialog(
                cancelBooking.getHeader(),
                cancelBooking.getSubHeader(),
                cancelBooking.getPositiveCta(),
                cancelBooking.getNegativeCta(),
                cancelBooking.getDuration(),
                false,
                "user_retry_cancel",
                ""
        );

    }


    /**
     * p1 is the index of the allocation message now shown. The zoom applies only once that index
     * reaches the extended-radius message index, and only when the zoom is positive and differs
     * from the last one applied. For example, with messageIndex 3 and zoom 14.5, messages 0–2 are
     * ignored, message 3 animates, and later messages do not animate again.
     */
    private void updateZoomFromMessage(int p1) {
        ExtendedRadiusCab info = allocationViewModel.getExtendedRadiusInfo();
        if (ObjectsUtils.isNonNull(info) && p1 >= info.getMessageIndex()) {
            float f2 = info.getZoom();
            if (f2 > 0.0F && ObjectsUtils.isNonNull(mapViewModel.getZoomLevel().getValue())) {
                float f3 = (Float) mapViewModel.getZoomLevel().getValue();
                if (currentZoom != f2) {
                    currentZoom = f2;
                    updateMapZoom(f3, f2);

                }

            }

        }

    }


    static boolean isPaymentPending(BookingAllocationFragment bookingAllocationFragment) {
        return bookingAllocationFragment.eligibleForPreTripTip;
    }


    private void scheduleRetry() {
        // Retries after 5000 ms. Each call posts its own runnable, so calling twice schedules two
        // retries.
        handler.postDelayed(this::retryAllocation, 5000);
    }



    /**
     * A saved state in ALLOCATION, or one without a booking id, that is still NA defers work to
     * resume. A saved non-NA state goes straight to the end-state handling. Everything else,
     * including a null saved state, resumes allocation now.
     */
    private void registerReceivers() {

        if (savedBookingState != null &&
                ("ALLOCATION".equalsIgnoreCase(savedBookingState) || bookingId == null) &&
                AllocationState.NA.equals(savedAllocationState)) {

            needsResumeRefresh = true;
            return;
        }


        if (savedBookingState != null &&
                savedAllocationState != null &&
                !AllocationState.NA.equals(savedAllocationState)) {

            handleEndState();
            return;
        }

        onAllocationResumed();
    }

    /**
     * Configures bottom sheet behavior when shown.
     */
    private void expandBottomSheet(DialogInterface dialogInterface) {
        Activity activity = getActivity();
        if (activity == null) return;

        // Expects the dialog to hold the design_bottom_sheet container, because
        // BottomSheetBehavior.from needs that view.
        FrameLayout sheetView = ((BottomSheetDialog) dialogInterface).findViewById(com.razorpay.R.id.design_bottom_sheet);

        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheetView);
        ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();

        // Calculate screen height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;

        // The sheet is sized to the full display height in pixels (for example 2340 on a
        // 2340px-tall screen), so the expanded state covers the screen.
        if (layoutParams != null) {
            layoutParams.height = heightPixels;
        }
        sheetView.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Displays bottom sheet with specific content and configurations.
     */
    private void showBottomSheet(View sheetView, boolean keepLocked,
                                 DialogInterface.OnDismissListener dismissListener,
                                 boolean shouldExpand) {

        // Detach existing view if already attached
        if (sheetView.getParent() != null) {
            ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        }

        if (shouldExpand) {
            bottomSheet.setOnShowListener(this::expandBottomSheet);
        }

        bottomSheet.setOnDismissListener(dismissListener);
        bottomSheet.setContentView(sheetView);
        // keepLocked blocks both outside taps and the back button. Otherwise the sheet can be
        // dismissed either way.
        bottomSheet.setCanceledOnTouchOutside(!keepLocked);
        bottomSheet.setCancelable(!keepLocked);
        bottomSheet.show();
    }

    /**
     * Checks if stock-out timeout has exceeded, and triggers cross-sell if eligible.
     */
    private void checkStockOutTimeout() {
        AllocationModel model = (AllocationModel) allocationViewModel.getAllocationModel().getValue();

        if (lastRetryTime <= 0) {
            return;
        }

        // Compared with stockoutProbEta in seconds. For example, with an ETA of 90, the 91st
        // second after the last retry triggers the fetch.
        long timeSinceLastRetry = StringUtils.toSeconds(System.currentTimeMillis() - lastRetryTime);

        boolean isCrossSellEligible = model != null && model.crossSellEligible;
        boolean hasExceededStockOutThreshold = model != null &&
                model.stockoutProbEta > 0 &&
                timeSinceLastRetry > model.stockoutProbEta;



        // Runs only while no stock-out event is held, so a pending event is not requested again on
        // later checks.
        if (isCrossSellEligible && hasExceededStockOutThreshold &&
                allocationViewModel.getStockOutEvent().getValue() == null) {

            allocationViewModel.setStockOutData(null, null, null);
            allocationViewModel.fetchEstimateRetry(pickupLocation, AllocationViewModel.EstimateReason.STOCK_OUT);
        }
    }


    /**
     * Convenience method to access failure type.
     */
    static AllocationState getFailureType(BookingAllocationFragment bookingAllocationFragment) {
        return bookingAllocationFragment.allocationState;
    }

    /**
     * Shows the failure dialog or, when none is shown, cancels the booking directly.
     */
    private void showAllocationFailure(String reason, String context) {
        CancelMessage cancelMessage = buildCancelBooking();
        boolean dialogShown = showFailureDialog(
                cancelMessage.getHeader(),
                cancelMessage.getSubHeader(),
                cancelMessage.getPositiveCta(),
                cancelMessage.getNegativeCta(),
                cancelMessage.getDuration(),
                true, reason, context
        );

        // showFailureDialog returns true only when cross-sell data is still being fetched.
        // Otherwise no sheet was shown here, so the allocation is torn down and cancelled with
        // "NA" as the duration.
        if (!dialogShown) {
            clearAllocationUi();
            stopAllocationPolling();
            cancelFareCallbacks();
            stopBiddingPolling();
            if (pipController != null)
                pipController.wantToBeInPip(false);
            // UI, polling, fare callbacks and bidding are stopped before the cancel request is
            // sent.
            allocationViewModel.cancelBooking(reason, context, "NA");
        }
    }


    private void handleCaller(String caller) {
        if (caller == null) {
            OLog.log("Booking state is NUll hence returning");
            return;
        }
        OLog.debug("BookingAllocation", "handle caller" + caller);
        handleRetryStatus(caller);
        handleReallotment(caller);
    }


    private void onSheetDismiss(DialogInterface dialogInterface) {

        if (!analyticsSkipped)
            AllocationAnalytics.reportSetupSheetDismissed();

        // Reset after every dismiss, so a skip covers one dismiss only.
        analyticsSkipped = false;
    }

    /**
     * Displays the cancel blocker, with cross-sell content when the booking is eligible
     * and cross-sell data is available.
     *
     * @return true if the booking is cross-sell eligible but has no cross-sell data yet.
     */
    private boolean showFailureDialog(
            String title,
            String desc,
            String primaryCta,
            String secondaryCta,
            String failureDuration,
            boolean shouldClearAllocation,
            String reason, String context
    ) {
        // Reported on every call, even when no sheet is shown.
        AllocationAnalytics.reportCancelBlockerShown(failureDuration, allocationViewModel.getBookingId());

        boolean isCrossSellEligible = allocationViewModel.isCrossSellEligible();
        boolean hasCrossSellData = allocationViewModel.hasCrossSellData();
        // True when the booking qualifies for cross-sell but its data has not arrived. The sheet
        // then shows the select-cab variant, and the data is fetched below.
        boolean shouldPerformCrossSellSelectCab = isCrossSellEligible && !hasCrossSellData;
        ArrayList<String> featureTexts = new ArrayList<>();

        String header = title;
        String text = desc;
        String positiveCta = primaryCta;
        String negativeCta = secondaryCta;
        String crossSellUITemplate = null;
        String crossSellImageUrl = null;
        String crossSellSubHeader = null;
        String crossSellSubText = null;
        String bookButtonText = null;
        boolean hasCrossSellFare = false;
        boolean hasFareText = false;

        // Cross-sell texts replace the defaults only when both the blocker data and the pricing
        // response are present. Only the first category is used.
        if (isCrossSellEligible && hasCrossSellData) {
            CategoryCrossSellBlockerData blockerData = allocationViewModel.getBlockerData();
            PricingResponseData pricingResponse = allocationViewModel.getPricingResponse();
            if (blockerData != null && pricingResponse != null) {
                header = blockerData.getHeader();
                text = blockerData.getText();
                positiveCta = blockerData.getPositiveCta();
                negativeCta = blockerData.getNegativeCta();
                crossSellUITemplate = blockerData.getCrossSellUITemplate();
                ArrayList<CategoriesData> categoriesData = blockerData.getCategoriesData();
                CategoriesData category;
                if (ObjectsUtils.hasItems(categoriesData) && (category = categoriesData.get(0)) != null) {
                    crossSellCategoryName = category.getDisplayName();
                    crossSellSubHeader = category.getCrossSellSubHeader();
                    crossSellSubText = category.getCrossSellSubText();
                    bookButtonText = category.getBookButtonText();
                    crossSellPricingId = getPricingRequestId(pricingResponse);
                    categoryId = category.getId();
                    crossSellPricing = getCrossSellPricing(pricingResponse, categoryId);
                    featureTexts = category.getFeatureTexts();
                    crossSellImageUrl = category.getCrossSellImageUrl();
                    if (ObjectsUtils.isNotEmpty(categoryId)) {
                        CategoryFare categoryFare = getCategoryFare(categoryId, pricingResponse);
                        Pricing pricing = getCategoryPricing(categoryId, pricingResponse);
                        crossSellCategoryPricing = AllocationDataHelper.getCrossSellFare(pricing);
                        recentPricing = AllocationDataHelper.getRecentFare(pricing);
                        hasCrossSellFare = crossSellCategoryPricing != null;
                        // crossSellFareText is assigned inside the condition, only when a category
                        // fare exists. The subheader must contain a {fare_text} placeholder,
                        // because Phrase rejects a key missing from the pattern.
                        if (categoryFare != null
                                && ObjectsUtils.isNotEmpty(crossSellFareText = FareTextKt.getFareText(categoryFare, isFixedFare()))
                                && ObjectsUtils.isNotEmpty(crossSellSubHeader)) {
                            crossSellSubHeader = Phrase.from(crossSellSubHeader).put("fare_text", crossSellFareText)
                                    .format().toString();
                            hasFareText = true;
                        }
                        trackCrossSellCategory(blockerData, categoryId);
                    }
                }
            }
        }

        // "Shown" is reported only when fare text was merged, and "unavailable" only while data is
        // pending. Eligible bookings with data but no fare text report nothing.
        if (hasFareText) {
            trackCrossSellShown("user_cancellation", crossSellFareText);
        } else if (isCrossSellEligible && !hasCrossSellData) {
            trackCrossSellUnavailable("user_cancellation");
        }

        // && binds tighter than ||. The sheet is shown when not clearing the allocation, or when
        // clearing and cross-sell data is pending. Clearing with data present (or not eligible)
        // shows nothing and returns false.
        if (shouldClearAllocation && shouldPerformCrossSellSelectCab || !shouldClearAllocation) {
            allocationView.showCrossSellBlocker(header, text, positiveCta, negativeCta,
                    allocationViewModel.getAutocancelDuration(), com.lorvinor.customer.R.drawable.icr_alert, hasFareText,
                    crossSellSubHeader, crossSellSubText, bookButtonText, shouldPerformCrossSellSelectCab,
                    hasCrossSellFare, featureTexts, crossSellUITemplate, crossSellImageUrl);
            allocationView.setCancelListener(new BottomSheetMessageDialog.CancelListener() {
                @Override
                public void onNegativeClick() {
                    // Each action marks the dialog as handled before acting, so the dismiss that
                    // follows is not treated as a plain dismissal.
                    BookingAllocationFragment.markDialogActionTaken(BookingAllocationFragment.this);
                    AllocationAnalytics.reportCancelBlockerAction(failureDuration,
                            BookingAllocationFragment.getViewModel(BookingAllocationFragment.this).getBookingId());
                }

                @Override
                public void onPositiveClick() {
                    BookingAllocationFragment.markDialogActionTaken(BookingAllocationFragment.this);
                    BookingAllocationFragment.confirmCancellation(BookingAllocationFragment.this, reason, context);
                }
            });
            allocationView.setCrossSellListener(new BottomSheetMessageDialog.CrossSellListener() {
                @Override
                public void onBookClick() {
                    BookingAllocationFragment fragment = BookingAllocationFragment.this;
                    BookingAllocationFragment.openCrossSellBooking(fragment,
                            BookingAllocationFragment.getCrossSellCategoryId(fragment),
                            CabCategorySource.ALLOCATION,
                            BookingAllocationFragment.getCrossSellCategoryPricing(fragment),
                            BookingAllocationFragment.getRecentPricing(fragment),
                            BookingAllocationFragment.getCrossSellPricingId(fragment),
                            BookingAllocationFragment.getCrossSellFareDetails(fragment),
                            BookingAllocationFragment.getCityName(fragment), "user_cancellation");
                }

                @Override
                public void onCloseClick() {
                    BookingAllocationFragment.dismissCrossSell(BookingAllocationFragment.this);
                }
            });
        }

        // Fetched after the sheet is shown, so the select-cab variant is visible while the data
        // loads.
        if (isCrossSellEligible && !hasCrossSellData) {
            fetchCrossSellData();
        }
        return shouldPerformCrossSellSelectCab;
    }

    static FareBreakUp getCrossSellCategoryPricing(BookingAllocationFragment bookingAllocationFragment) {
        return bookingAllocationFragment.crossSellCategoryPricing;
    }

    /**
     * Moves the map camera to the cab positions of the retry response.
     */
    private void focusOnRetryCabs(RetryModel retryModel) {
        if (retryModel != null && retryModel.getRetryElements() != null
                && retryModel.getRetryElements().getElements() != null
                && retryModel.getRetryElements().getElements().size() > 0) {
            List<LatLng> points = new ArrayList<>();
            for (RetryElements.Element element : retryModel.getRetryElements().getElements()) {
                // Elements without a location are skipped, so the bounds may cover fewer points
                // than elements.
                if (element.getLocation() != null) {
                    points.add(new LatLng(element.getLocation().getLat(), element.getLocation().getLng()));
                }
            }
            MapViewModel model = mapViewModel;
            if (model != null) {
                LiveData data = model.animateToBounds(points);
                if (ObjectsUtils.isNonNull(data)) {
                    // Observed with the view lifecycle owner, so the camera updates stop when the
                    // view is destroyed.
                    data.observe(getViewLifecycleOwner(),
                            (Observer<CameraUpdate>) update -> onCameraUpdate(update));
                }
            }
        }
    }

    /**
     * Routes an allocation failure to the fare expiry sheet, pending payment, expired card,
     * blocker or stock-out flow.
     */
    private void handleAllocationFailure(AllocationFailureResponse response) {
        // A fare expiry sheet takes priority over any reason, and clears the stored failure
        // response.
        AllocationFailureResponse.FareExpirySheet fareExpirySheet = response.fareExpirySheet;
        if (fareExpirySheet != null) {
            failureResponse = null;
            String ctaText = ObjectsUtils.isNotEmpty(fareExpirySheet.ctaText) ? response.fareExpirySheet.ctaText
                    : getResources().getString(com.lorvinor.customer.R.string.accept_fare);
            AllocationFailureResponse.FareExpirySheet expirySheet = response.fareExpirySheet;
            fareExpirySubtext = expirySheet.subtext;
            String text = expirySheet.text;
            // Null or empty text is passed as an empty string.
            showFareExpirySheet(!ObjectsUtils.isNotEmpty(text) ? "" : text, ctaText);
            AllocationAnalytics.reportFareExpirySheetShown("allocation_Screen");
        } else if (ObjectsUtils.isNotEmpty(response.getReason()) && "PAYMENT_PENDING".equalsIgnoreCase(response.getReason())) {
            stopAllocationFlow();
            Bundle bundle = new Bundle();
            bundle.putString("PP_INSTRUMENT_TYPE", response.instrumentType);
            bundle.putString("PP_CURRENCY", response.currencyCode);
            bundle.putString("source", "allocation");
            getNavigator().navigate(NavDestination.PENDING_PAYMENT_FROM_ALLOCATION, bundle);
        } else if (ObjectsUtils.isNotEmpty(response.getReason()) && "EXPIRED_CARD".equalsIgnoreCase(response.getReason())) {
            stopAllocationFlow();
            allocationViewModel.getPaymentsViewModel().getExpiredCardResponse().setValue(response);
            getNavigator().close(this);
        } else if (isBlockerResponse(response)) {
            // The blocker result is sent only while the screen is active and an
            // insufficient-balance or inactive sheet is present. The fragment is closed either
            // way.
            if (isScreenActive() && (response.insufficientBalanceData != null || response.omInactiveSheet != null)) {
                detachObservers();
                stopAllocationFlow();
                Bundle bundle = new Bundle();
                // Tip details are forwarded only when both the package id and type are non-empty.
                if (ObjectsUtils.isNotEmpty(selectedTipPackageId) && ObjectsUtils.isNotEmpty(selectedTipPackageType)) {
                    bundle.putString("selected_tip_package_id", selectedTipPackageId);
                    bundle.putString("selected_tip_package_type", selectedTipPackageType);
                    bundle.putDouble("tip_amount", tipAmount);
                }
                bundle.putString("BLOCKER_RESPONSE", new Gson().toJson(response));
                bundle.putString("BOOKING_STATE", bookingState);
                // -1 is the value of Activity.RESULT_OK.
                sendResult(-1, bundle);
            }
            getNavigator().close(this);
        } else {
            // Any failure not matched above is treated as a stock-out.
            updateAllocationState(AllocationState.STOCK_OUT);
        }
    }

    private static void onLottieError(Throwable error) {
        OLog.error("BookingAllocation", "LottieError:" + error.toString());
    }

    /**
     * Shows the stock-out sheet offering another cab category.
     */
    private void showStockOutCrossSell(CategoryCrossSellBlockerData blockerData, PricingResponseData pricingResponse) {
        if (isAdded()) {
            BottomSheetMessageDialog dialog = allocationView;
            if (dialog != null) {
                dialog.dismissDialog();
            }
            boolean hasCategories = ObjectsUtils.hasItems(blockerData.getCategoriesData());
            String fareStrikeText = null;
            CategoriesData category;
            String id;
            // With no categories, or a null first category, the id stays null and is passed on as
            // is.
            if (hasCategories && ObjectsUtils.isNonNull(category = blockerData.getCategoriesData().get(0))) {
                id = category.getId();
            } else {
                id = null;
            }
            // Cleared before the sheet is shown. A stale true from an earlier sheet would suppress
            // this sheet's dismiss analytics.
            isDismissHandled = false;
            String positiveCta = ObjectsUtils.isNotEmpty(blockerData.getPositiveCta()) ? blockerData.getPositiveCta()
                    : getString(com.lorvinor.customer.R.string.cancel_booking_positive_cta);
            String negativeCta = ObjectsUtils.isNotEmpty(blockerData.getNegativeCta()) ? blockerData.getNegativeCta()
                    : getString(com.lorvinor.customer.R.string.cancel_booking_negative_cta);
            String pricingId = getPricingRequestId(pricingResponse);
            CategoryFare categoryFare = getCategoryFare(id, pricingResponse);
            String fareText;
            if (categoryFare != null) {
                fareText = FareTextKt.getFareText(categoryFare, isFixedFare());
                fareStrikeText = FareTextKt.getFareStrikeText(categoryFare, isFixedFare());
            } else {
                fareText = null;
            }
            PeakPricing pricing = getCrossSellPricing(pricingResponse, id);
            StockOutAnalytics.reportShown(allocationViewModel.getAllocationSource(), "stock_out", id, fareText, fareStrikeText);
            DefaultCabCategory.UiModel model = buildCabCategoryUiModel(blockerData, requireContext(), pricingResponse);
            TrackSearchBar.SearchMode searchMode = TrackSearchBar.SearchMode.Pickup;
            allocationView.showStockOutSheet(blockerData.getHeader(), blockerData.getText(), positiveCta, negativeCta,
                    model, null, searchMode);
            // fareStrikeText is reassigned above, so it is not effectively final. This copy lets
            // the anonymous listener capture it.
            String strikeText = fareStrikeText;
            allocationView.setStockOutListener(new BottomSheetMessageDialog.StockOutListener() {
                @Override
                public void onCancelClick() {
                    BookingAllocationFragment.onStockOutCancel(BookingAllocationFragment.this);
                }

                @Override
                public void onBookClick() {
                    BookingAllocationFragment.bookStockOutCategory(BookingAllocationFragment.this, id, pricingId,
                            fareText, strikeText, pricing);
                }

                @Override
                public void onDismiss() {
                    // A dismiss after a handled action skips the analytics and the stock-out state
                    // update. The flag is then cleared for the next dismiss.
                    if (!BookingAllocationFragment.this.isDismissHandled) {
                        StockOutAnalytics.reportDismissed();
                        BookingAllocationFragment.updateStockOutState(BookingAllocationFragment.this, false);
                    }
                    BookingAllocationFragment.this.isDismissHandled = false;
                }
            });
        }
    }

    static String getCityName(BookingAllocationFragment bookingAllocationFragment) {
        return bookingAllocationFragment.cityName;
    }

    /**
     * Checks that an asset exists by opening and closing it right away. A missing file
     * (IOException) or a detached fragment returns false.
     */
    private boolean isAssetAvailable(String fileName) {
        boolean available = false;
        try {
            if (getContext() != null) {
                getContext().getAssets().open(fileName).close();
                available = true;
            }
        } catch (IOException e) {}
        return available;
    }
}

package yoda.rearch.allocation.ui;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.BannerStrip;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.squareup.phrase.Phrase;
import daltetia.cabcategory.SectionType;
import daltetia.utils.Utils;
import java.util.ArrayList;
import java.util.List;
import yoda.booking.model.RetryElements;
import yoda.booking.model.WaitScreenMessages;
import yoda.payment.model.PaymentData;
import yoda.rearch.BookingAllocationView;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.AllocationDataHelper;
import yoda.rearch.allocation.UpsellAnalytics;
import yoda.rearch.allocation.ui.presenters.AllocationAnimationPresenter;
import yoda.rearch.allocation.ui.presenters.AllocationMapPresenter;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.allocation.vm.TrackViewModelFactory;
import yoda.rearch.analytics.BidAnalytics;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.trackride.TrackRepository;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.CategoryCrossSellBlockerData;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.bidding.DriverBids;
import yoda.rearch.models.bidding.DriverBidList;
import yoda.rearch.models.LiveLocation;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.FareTextKt;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.tip.PretripTipDialog;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Screen shown while a booking waits for allocation. It covers wait messages, driver bids, retry,
 * cross-sell and upsell sheets, fare details and the map zoom pulse.
 */
public class BookingAllocationFragment extends BaseFragment implements BackPressListener, DebounceClickListener,
        RideScheduledView.RideScheduledListener, FareExpiryDialog.FareExpiryListener, FareDetailsCard.RateCardListener,
        FareDetailsCard.LinkListener, BiddingPricesListFragment.BidConfirmListener {

    public String bookingId2;
    private AllocationViewModel allocationViewModel;
    private MainActivityViewModel mainViewModel2;
    private CustomerSession pipController;
    private TripController tripController;
    private BottomSheetBehavior bottomSheetBehavior;
    private MerchandisingData tripData;
    private FareExpiryDialog allocationCardView;
    private PretripTipDialog pretripTipDialog;
    private ValueAnimator pulseAnimator;
    private ValueAnimator collapseAnimator;
    private AllocationMapPresenter cardPresenter;
    private AllocationAnimationPresenter allocationPresenter;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private ConstraintLayout contentLayout;
    private ImageView backButton, arrowImage;
    private AppCompatImageView backButton2;
    private BottomSheetDialog dialog;
    private BottomSheetDialog bottomSheetDialog;
    boolean analyticsSkipped;
    private FrameLayout buttonContainer;
    private RecyclerView bidsRecyclerView;
    private LinearLayout disclaimerBanner;
    private AppCompatTextView disclaimerText;
    private TextView titleText, descriptionText;
    private TextView retrySubTitle;
    boolean isTryAgain;
    private boolean isRideTracking;
    private LottieAnimationView animationView;
    private PaymentData paymentData;
    private boolean allocationComplete;
    private float mapZoom;
    private boolean forceBackToCategory;
    private boolean crossSellFlag;
    private boolean retryFlag;
    private String initialState;
    /**
     * Refresh interval in milliseconds, taken from the bid response's nca seconds.
     */
    int ncaMillis;
    private String bookingId3;
    private String cityName;
    private PeakPricing crossSellPricing;
    private FareBreakUp crossSellCategoryPricing;
    private FareBreakUp recentPricing;
    private String crossSellCategoryName;
    private UpsellBlockerSheetData cachedUpsellData;
    private boolean pendingOfflineAutoBook;
    private String categoryId;
    private List<WaitScreenMessages> waitMessages;
    private int waitMessageIndex;
    //latlng to animate to
    private LocationData pickupLocation;
    /**
     * Time of the last wait message shown, in seconds, used as the base for the next gap.
     */
    private int lastWaitMessageSeconds;
    /**
     * Total of full gaps so far, in seconds, compared against allocatedEta.
     */
    private int accumulatedWaitSeconds;
    /**
     * Time budget in seconds for wait messages before the state turns to STOCK_OUT.
     */
    private int allocatedEta;
    private BookingAllocationView allocationView;
    private double bidWaitSeconds;
    private ArrayList<DriverBidList> biddingPrices;
    private BidsAdapter adapter;
    private AllocationState allocationState2;

    /**
     * Runs only for a non-null flag and only while the allocation view is on screen. Otherwise the
     * call does nothing. false hides the loaders, and true fills the cross-sell content.
     */
    private void setCrossSellVisible(Boolean visible) {
        if (visible != null && allocationView != null && allocationView.isShowing()) {
            if (visible) {
                String subHeader = null;
                String subText = null;
                String buttonText = null;
                String imageUrl = null;
                ArrayList<String> tagTexts = new ArrayList<>();
                String header = "";
                String text = "";
                String positiveCta = "";
                String negativeCta = "";
                String crossSellVariant = null;
                CategoryCrossSellBlockerData data = allocationViewModel.getCrossSellBlockerData();
                PricingResponseData pricingResponseData = allocationViewModel.getPricingResponse();
                boolean reportEvent = false;
                boolean replaceSubHeader = false;
                if (data != null && pricingResponseData != null) {
                    header = data.getHeader();
                    text = data.getText();
                    positiveCta = data.getPositiveCta();
                    negativeCta = data.getNegativeCta();
                    crossSellVariant = data.getCrossSellUITemplate();
                    ArrayList<CategoriesData> categories = data.getCategoriesData();
                    if (ObjectsUtils.hasItems(categories)) {
                        // Only the first category in the blocker data is offered as the
                        // cross-sell.
                        CategoriesData crossSellCategoryData = categories.get(0);
                        if (crossSellCategoryData != null) {
                            crossSellCategoryName = crossSellCategoryData.getDisplayName();
                            subText = crossSellCategoryData.getCrossSellSubText();
                            subHeader = crossSellCategoryData.getCrossSellSubHeader();
                            buttonText = crossSellCategoryData.getBookButtonText();
                            categoryId = getFareId(pricingResponseData);
                            // bookingId3 is assigned inline here to the cross-sell category id.
                            // The fare lookups, the blocker and the upsell analytics all read it
                            // later.
                            crossSellPricing = getCrossSellPeakPricing(pricingResponseData, bookingId3 = crossSellCategoryData.getId());
                            tagTexts = crossSellCategoryData.getFeatureTexts();
                            imageUrl = crossSellCategoryData.getCrossSellImageUrl();
                            if (ObjectsUtils.isNotEmpty(bookingId3)) {
                                CategoryFare categoryFare = getFare(bookingId3, pricingResponseData);
                                Pricing pricing = getPricing(bookingId3, pricingResponseData);
                                crossSellCategoryPricing = AllocationDataHelper.getDefaultFareBreakUp(pricing);
                                recentPricing = AllocationDataHelper.getDefaultRateCard(pricing);
                                // The view is told to report its event only when a default fare
                                // breakup exists for the cross-sell category.
                                reportEvent = crossSellCategoryPricing != null;
                                if (categoryFare != null) {
                                    cityName = FareTextKt.getFareText(categoryFare, isBiddingFlow());
                                    if (ObjectsUtils.isNotEmpty(cityName) && ObjectsUtils.isNotEmpty(subHeader)) {
                                        // The sub-header is a Phrase pattern, and its fare_text
                                        // key is filled with the fare text. It is replaced only
                                        // when both strings are non-empty, and that is also the
                                        // only case that logs the cancellation event.
                                        subHeader = Phrase.from(subHeader).put("fare_text", cityName).format().toString();
                                        replaceSubHeader = true;
                                    }
                                }
                                applyCrossSellBlocker(data, bookingId3);
                            }
                        }
                    }
                }
                if (replaceSubHeader) {
                    logAllocationEvent("user_cancellation", cityName);
                }
                allocationView.updateContentMessage(header, text, positiveCta, negativeCta, subHeader, subText, buttonText, replaceSubHeader, reportEvent, tagTexts, crossSellVariant, imageUrl);
            } else {
                allocationView.hideLoaderViews();
            }
        }
    }

    private void loadLottieAnimation(String lottieUrl, String lottiePath) {
        // A remote URL takes precedence over a bundled asset, and the placeholder image is used
        // when neither is available. The fade-in runs in every case.
        if (ObjectsUtils.isNotEmpty(lottieUrl)) {
            DebugLogKt.logIfDogfood("BookingAllocation", "lottie-url: " + lottieUrl);
            animationView.setFailureListener(BookingAllocationFragment::logLottieError);
            animationView.B(lottieUrl, lottieUrl);
            animationView.w();
        } else if (assetExists(lottiePath)) {
            DebugLogKt.logIfDogfood("BookingAllocation", "lottie-asset : " + lottiePath);
            animationView.setAnimation(lottiePath);
            animationView.w();
        } else {
            DebugLogKt.logIfDogfood("BookingAllocation", "lottie else placeholder");
            animationView.setImageResource(R.drawable.bgr_gray_placeholder);
        }
        animationView.animate().alpha(1f).setDuration(100).setInterpolator(new DecelerateInterpolator()).start();
    }

    private void setDefaultDriverImage() {
        animationView.setImageResource(R.drawable.ic_default_driver_image);
    }

    static MerchandisingData accessTripData(BookingAllocationFragment fragment) {
        return fragment.tripData;
    }

    private void fetchAllocation() {
        // A fresh upsell sheet from the ride service takes priority. A copy is cached so the sheet
        // can be shown again even after the ride service no longer holds it. Showing either sheet
        // clears any pending offline auto-book. The booking flow resumes only when no upsell data
        // exists at all.
        if (null != allocationViewModel.getRideService().getUpsellBlockerSheetData()) {
            pendingOfflineAutoBook = false;
            cachedUpsellData = allocationViewModel.getRideService().getUpsellBlockerSheetData();
            showUpsellBlockerSheet(cachedUpsellData, "category");
        } else if (cachedUpsellData != null) {
            pendingOfflineAutoBook = false;
            showUpsellBlockerSheet(cachedUpsellData, "category");
        } else {
            resumeBookingFlow();
        }
    }

    private void acceptUpsell() {
        isTryAgain = true;
        UpsellAnalytics.trackUpsellEvent("upsell_accepted", allocationViewModel.getCategoryId(), bookingId3, cityName, "user_cancellation", "NA");
        startRetryFlow("user_retry_cancel", "");
    }

    private void refreshAllocation() {
        allocationViewModel.refresh();
    }

    private void showStatusMessage(@NonNull String title, @NonNull String message) {
        // Skipped when the fragment is detached or the allocation view was never created.
        if (isAdded() && null != allocationView) {
            allocationView.dismiss();
            allocationView.showMessage(title, message);
        }
    }

    static OlaMapViewModel accessOlaMapViewModel(BookingAllocationFragment fragment) {
        return fragment.olaMapViewModel;
    }

    private void clearLiveData() {
        allocationViewModel.getBookingLiveData().r(null);
        allocationViewModel.getCancellationLiveData().r(null);
        allocationViewModel.getRetryLiveData().r(null);
        allocationViewModel.getFailureLiveData().r(null);
        allocationViewModel.getPricingLiveData().r(null);
        allocationViewModel.getTrackLiveData().r(null);
        allocationViewModel.getDriverBidsLiveData().r(null);
        allocationViewModel.getUpsellLiveData().r(null);
        allocationViewModel.getRetryElementsLiveData().r(null);
        allocationViewModel.getCrossSellLiveData().r(null);
        allocationViewModel.getStockOutLiveData().r(null);
        allocationViewModel.getReallotmentLiveData().r(null);
        allocationViewModel.getRideService().getBookingStatusLiveData().r(null);
        allocationViewModel.getRideService().getBookingErrorLiveData().r(null);
    }

    private void resetBooking() {
        allocationViewModel.resetState();
        // 4 is BottomSheetBehavior.STATE_COLLAPSED.
        bottomSheetBehavior.setState(4);
        backButton2.setVisibility(View.GONE);
        clearRetryState();
        resetBookingState();
        clearPendingViews();
        clearCrossSellArgument();
        // The booking flow resumes only after the retry, booking, pending-view and cross-sell
        // state has been cleared.
        resumeBookingFlow();
        showPickupMarker();
        if (isAdded() && null != allocationView && allocationView.isShowing()) {
            allocationView.dismiss();
        }
    }


    private void animateMapZoom(float start, float end, ValueAnimator animator) {
        if (pickupLocation == null) return;
        // end is added as a delta, not used as a target zoom. With start 15, end 2 and fraction
        // 0.5, the zoom is 16. The result is also stored in mapZoom, so later animations start
        // from where this one stopped.
        mapZoom = start + end * animator.getAnimatedFraction();
        if (mainViewModel2.isOlaMapEnabled()) {
            olaMapViewModel.moveCamera(new OlaCameraState.Builder()
                    .target(pickupLocation.mLatLng)
                    .zoom(mapZoom)
                    .build());
        } else {
            mapViewModel.moveMap(new MapMovedOptions.Builder()
                    .latLng(pickupLocation.mLatLng)
                    .zoom(mapZoom)
                    .build(), pulseAnimator);
        }
    }

    private void showFareDialog(FareBreakUp fareBreakUp, FareBreakUp rateCard, SectionType sectionType,
                                String dropAddress, MerchandisingData merchandiseData, String source) {
        // A null drop address is passed to the card as an empty string.
        FareDetailsCard fareDetailsCard = new FareDetailsCard(getActivity(), fareBreakUp, rateCard, this,
                dropAddress != null ? dropAddress : "", "dropAddress", merchandiseData, source, sectionType, "daily",
                isBiddingFlow(), this);
        fareDetailsCard.build();
        View view = fareDetailsCard.getView();
        showBottomSheet(view, false, null);
        PaymentUtils.expandBottomSheet(view);
    }

    static LocationData accessPickupLocation(BookingAllocationFragment fragment) {
        return fragment.pickupLocation;
    }

    private void dismissTipSheet() {
        allocationViewModel.getTipLiveData().q(this);
        allocationViewModel.getTipLiveData().r(null);
        allocationViewModel.clearTip();
    }

    private void handleTrackResponse(LiveLocation liveLocation, boolean showLoader) {
        RetryModel retryModel = allocationViewModel.getRetryLiveData().f();
        TrackResponseModel trackResponseModel = allocationViewModel.getTrackLiveData().f();
        boolean canShowRetry = retryModel != null && retryModel.isBiddingApplicable();
        boolean canShowRealloc = trackResponseModel != null && trackResponseModel.isBiddingApplicable();
        // Live location takes priority. Otherwise a refresh runs at once when a loader is
        // requested, or when bidding applies to the state the screen was entered with (RETRY or
        // RE_ALLOTMENT).
        if (liveLocation != null) {
            handleBiddingMqtt(liveLocation);
        } else if (showLoader || canShowRetry && "RETRY".equalsIgnoreCase(initialState)
                || canShowRealloc && "RE_ALLOTMENT".equalsIgnoreCase(initialState)) {
            // initialState is cleared so the entry-state refresh fires only once.
            initialState = "";
            scheduleDelayedRefresh(0);
        }
        checkRevisedBid();
    }

    private void updateRetryFlag() {
        allocationViewModel.proceedBooking(retryFlag);
    }

    /**
     * b marks a blocking sheet. When it is true, the sheet cannot be cancelled by back press or by
     * tapping outside.
     */
    private void showBottomSheet(View view, boolean b, DialogInterface.OnDismissListener listener) {
        if (null != view) {
            // A view can have only one parent, so it is detached from any previous container
            // before becoming the sheet content.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomSheetDialog.setOnDismissListener(listener);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.setCanceledOnTouchOutside(!b);
            bottomSheetDialog.setCancelable(!b);
            bottomSheetDialog.show();
        }
    }

    static FareBreakUp accessRecentPricing(BookingAllocationFragment fragment) {
        return fragment.recentPricing;
    }

    /**
     * Uses getViewLifecycleOwner, so it must run while the fragment's view still exists. Polling,
     * pending views and the collapse animator's listeners are stopped here along with the
     * observers.
     */
    private void detachObservers() {
        allocationPresenter.clear();
        allocationViewModel.getDriverBidsLiveData().q(getViewLifecycleOwner());
        allocationViewModel.getRetryLiveData().q(getViewLifecycleOwner());
        allocationViewModel.getFailureLiveData().q(getViewLifecycleOwner());
        allocationViewModel.getCancellationLiveData().q(getViewLifecycleOwner());
        allocationViewModel.getBookingLiveData().q(getViewLifecycleOwner());
        allocationViewModel.getTrackLiveData().q(getViewLifecycleOwner());
        allocationViewModel.getPricingLiveData().q(getViewLifecycleOwner());
        allocationViewModel.stopObserving();
        allocationViewModel.getRideService().getBookingStatusLiveData().q(getViewLifecycleOwner());
        allocationViewModel.getRideService().getBookingErrorLiveData().q(getViewLifecycleOwner());
        allocationViewModel.getRetryElementsLiveData().q(getViewLifecycleOwner());
        cancelFareCallbacks();
        stopAllocationPolling();
        stopBiddingPolling();
        clearPendingViews();
        if (collapseAnimator != null) collapseAnimator.removeAllUpdateListeners();
        allocationViewModel.release();
        cardPresenter.detach();
    }

    private void handleDriverBids(DriverBids driverBid) {
        // A null or empty bid list brings back the waiting animation and checks for a revised bid
        // instead.
        if (null != driverBid && null != driverBid.getDriverBids() && driverBid.getDriverBids().size() > 0) {
            initAdapter();
            adapter.updateBids(driverBid.getDriverBids());
            // The same list given to the adapter is kept for later use.
            biddingPrices = driverBid.getDriverBids();
            bidsRecyclerView.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            animateHideView(contentLayout);
        } else {
            animationView.setVisibility(View.VISIBLE);
            bidsRecyclerView.setVisibility(View.GONE);
            checkRevisedBid();
        }
    }

    private void startLiveLocationService(Intent intent) {
        // isAdded guards getActivity, which returns null once the fragment is detached.
        if (isAdded() && shouldStartLiveLocation()) {
            OLog.log("LIVE_LOCATION BF startService");
            getActivity().startService(intent);
        }
    }

    private void showCancellationView(String title, String description, String t2, String t1) {
        allocationCardView = new FareExpiryDialog(getContext(), this, title, description, t2, t1, bookingId2);
        allocationCardView.show();
        View view = allocationCardView.getView();
        // true makes the cancellation sheet blocking, so it can't be dismissed by tapping outside
        // or pressing back.
        showBottomSheetView(view, true, null, false);
        PaymentUtils.expandBottomSheet(view);
    }

    static boolean accessRideTracking(BookingAllocationFragment fragment) {
        return fragment.isRideTracking;
    }

    private void registerNavigationListener() {
        getNavigator().navigateBack(this);
    }

    /**
     * The flag is ignored. The refresh always uses the last interval set from bids.
     */
    private void onRetryTimerChanged(Boolean shouldRetry) {
        scheduleDelayedRefresh(ncaMillis);
    }

    /**
     * Unlike animateMapZoom, the mapZoom parameter hides the field and the field is never updated.
     * The animation always starts from the zoom the caller passes in.
     */
    private void animateCameraZoom(boolean isCameraZoomOut, float mapZoom, float zoomOutDelta, float zoomInDelta, ValueAnimator animation) {
        if (pickupLocation == null) return;
        float updatedZoom;
        if (isCameraZoomOut) {
            // Example: mapZoom 16, zoomOutDelta -2, fraction 0.25 gives 15.5. A negative delta
            // zooms out.
            updatedZoom = mapZoom + zoomOutDelta * animation.getAnimatedFraction();
        } else {
            updatedZoom = mapZoom + (zoomInDelta) * animation.getAnimatedFraction();
        }

        if (mainViewModel2.isOlaMapEnabled()) {
            olaMapViewModel.moveCamera(new OlaCameraState.Builder()
                    .target(pickupLocation.mLatLng)
                    .zoom(updatedZoom)
                    .build());
        } else {
            mapViewModel.moveMap(new MapMovedOptions.Builder()
                    .latLng(pickupLocation.mLatLng)
                    .zoom(updatedZoom)
                    .build(), pulseAnimator);
        }
    }

    private void showFailure(AllocationFailureResponse failureResponse) {
        cancelPulseAnimation();
        setBackgroundColor(R.color.dk_transparent);
        // When the response or its header or text is null or empty, the generic failure strings
        // are used instead.
        String title = failureResponse != null && ObjectsUtils.isNotEmpty(failureResponse.getHeader()) ? failureResponse.getHeader() : getResources().getString(R.string.generic_failure_header);
        String description = failureResponse != null && ObjectsUtils.isNotEmpty(failureResponse.getText()) ? failureResponse.getText() : getResources().getString(R.string.generic_failure_desc);
        buttonContainer.setVisibility(View.GONE);
        titleText.setText(title);
        descriptionText.setText(description);
        descriptionText.setVisibility(View.VISIBLE);
    }

    static RecyclerView accessBidsRecyclerView(BookingAllocationFragment fragment) {
        return fragment.bidsRecyclerView;
    }

    private void handleBackPress(boolean isSubscribed) {
        cardPresenter.onBackPressed();
        // forceBackToCategory takes effect only when isSubscribed is true. Otherwise the
        // navigator's normal back handling is used.
        if (isSubscribed && forceBackToCategory) {
            openCategoryScreen();
        } else {
            registerNavigationListener();
        }
    }

    private void onBidsReceived(DriverBids driverBids) {
        if (null != driverBids) {
            // nca arrives in seconds and ncaMillis is kept in milliseconds, so nca 5 gives 5000. A
            // zero or negative nca keeps the previous interval, which is 0 until a positive value
            // arrives.
            if (driverBids.getNca() > 0) {
                ncaMillis = driverBids.getNca() * 1000;
            }
            // The next refresh is scheduled before the bids are rendered, so polling goes on even
            // if rendering returns early.
            scheduleDelayedRefresh(ncaMillis);
            BidAnalytics.trackBidListFromApi();
            handleDriverBids(driverBids);
        }
    }

    /**
     * Shows the next wait-screen message and schedules the one after it. The delay is the gap
     * between this message's time and the previous one's, capped so the total never runs past
     * allocatedEta. Once the messages run out or the budget is spent, the state becomes STOCK_OUT.
     */
    private void advanceWaitMessage() {
        WaitScreenMessages msg;
        if (ObjectsUtils.hasItems(waitMessages) && waitMessageIndex < waitMessages.size()) {
            msg = waitMessages.get(waitMessageIndex);
            // Math.abs keeps the gap non-negative even if message times are out of order.
            int diff = Math.abs(msg.getTimeInSeconds() - lastWaitMessageSeconds);
            int adjustedDiff;
            // Example: lastWaitMessageSeconds 10, message time 25, so diff is 15. With
            // accumulatedWaitSeconds 40 and allocatedEta 50, 40 + 15 = 55 > 50, so the next delay
            // is capped to 50 - 40 = 10 seconds.
            if (accumulatedWaitSeconds + diff <= allocatedEta) {
                adjustedDiff = diff;
            } else if (allocatedEta - accumulatedWaitSeconds > 0) {
                adjustedDiff = allocatedEta - accumulatedWaitSeconds;
            } else {
                adjustedDiff = -1;
            }
            // The full diff is added, not the capped one. After any cap the total is past
            // allocatedEta, so the next call always lands on STOCK_OUT.
            accumulatedWaitSeconds = accumulatedWaitSeconds + diff;
            // A zero delay is still allowed. When the total equals the ETA exactly, the message is
            // shown and the next step is scheduled at once.
            if (adjustedDiff >= 0) {
                String text = ObjectsUtils.isNotEmpty(msg.getDisplayText()) ? msg.getDisplayText() : msg.getText();
                showWaitMessage(text, msg.getSubText(), msg.getLottieUrl(), msg.getLottieAsset());
                updateZoomFromMessage(waitMessageIndex);
                waitMessageIndex++;
                scheduleWaitMessage(adjustedDiff * 1000);
                lastWaitMessageSeconds = msg.getTimeInSeconds();
            } else {
                allocationState2 = AllocationState.STOCK_OUT;
                setAllocationState(allocationState2);
            }
        } else {
            allocationState2 = AllocationState.STOCK_OUT;
            setAllocationState(allocationState2);
        }
    }

    private void showRetryDisclaimer(String msgType) {
        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().f();
        // With no message type, no configuration or no entry for this type, the banner is hidden.
        if (!ObjectsUtils.isNotEmpty(msgType) || null == config
                || null == config.bookingRetryDisclaimer || null == config.bookingRetryDisclaimer.get(msgType)) {
            disclaimerBanner.setVisibility(View.GONE);
            return;
        }
        BannerStrip data = config.bookingRetryDisclaimer.get(msgType);
        // Analytics is reported only when the banner goes from hidden to visible, so repeated
        // calls for a banner already on screen are not counted again.
        if (disclaimerBanner.getVisibility() != View.VISIBLE) {
            AllocationAnalytics.reportInfoStripShown(msgType);
        }
        disclaimerText.setText(data.getText());
        disclaimerBanner.setVisibility(View.VISIBLE);

        String bgColor = data.getBgColor();
        // Color.parseColor throws on an unknown color, so invalid values are skipped and the
        // previous colors stay.
        if (ObjectsUtils.isNotEmpty(bgColor) && Utils.isValidColor(bgColor)) {
            disclaimerBanner.setBackgroundColor(Color.parseColor(bgColor));
        }
        String textColor = data.getTextColor();
        if (ObjectsUtils.isNotEmpty(textColor) && Utils.isValidColor(textColor)) {
            disclaimerText.setTextColor(Color.parseColor(textColor));
        }
    }

    static double accessBidWaitSeconds(BookingAllocationFragment fragment) {
        return fragment.bidWaitSeconds;
    }

    private void dismissPretripTip() {
        if (pretripTipDialog != null) {
            pretripTipDialog.hide();
        }
    }

    private void applyRetryAnimation(RetryElements elements) {
        if (ObjectsUtils.isNotNull(elements)) {
            RetryElements.AnimationType type = elements.getAnimationType();
            if (type != null) {
                allocationPresenter.playRetryAnimation(type.getValue());
                // Animation type values above 2 dim the background, and other values keep it
                // transparent.
                final int bg = type.getValue() > 2 ? R.color.dk_black_24 : R.color.dk_transparent;
                setBackgroundColor(bg);
            }
        }
    }

    private void onStockOut() {
        setAllocationState(AllocationState.STOCK_OUT);
    }

    private void showOlaPaySetupDialog(String actionSource) {
        final ConfigurationResponse.OlaPaySetupBlockerData data = getOlaPaySetupBlocker(actionSource);
        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().f();
        // When no configuration is loaded, the display limit falls back to 10.
        int displayCountLimit = null != config ? config.maxSetupDialogDisplayCount : 10;
        if (data != null && shouldShowOlaPaySetup(displayCountLimit)) {
            // The sheet is not stacked if one is already showing.
            if (dialog != null && dialog.isShowing()) return;
            dialog = new BottomSheetDialog(requireActivity(), R.style.bottomSheetDialogStyle);
            analyticsSkipped = false;
            dialog.setOnDismissListener(this::onSheetDismiss);
            final SetupBlockerView setupView = new SetupBlockerView(getContext(),
                    data, new SetupBlockerView.Listener() {
                @Override public void onSecondaryTap() {
                    analyticsSkipped = true;
                    AllocationAnalytics.reportSetupPositiveCtaClick();
                    onOlaPaySetupHandled(BookingAllocationFragment.this);
                }

                @Override public void onPrimaryTap() {
                    AllocationAnalytics.reportSetupSheetPositiveCta();
                    Bundle bundle = buildBundleFor(BookingAllocationFragment.this, true);
                    getNavigator().navigate(NavDestination.PAYMENTS, bundle);
                    analyticsSkipped = true;
                    onOlaPaySetupHandled(BookingAllocationFragment.this);
                }
            });
            setupView.show();
            View newView = setupView.getView();
            dialog.setContentView(newView);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // This is reported before the booking id is overwritten, so the event carries both the
            // current booking id and the one the sheet was last shown for.
            AllocationAnalytics.reportSetupSheetShown(displayCountLimit,
                    pipController.getOlaPaySetupDisplayCount(),
                    allocationViewModel.getBookingId(),
                    pipController.getOlaPaySetupDialogBookingId(),
                    actionSource);
            // The booking id and display count are updated only after the sheet is actually shown,
            // so they count real displays.
            pipController.setOlaPaySetupDialogBookingId(allocationViewModel.getBookingId());
            pipController.incrementOlaPaySetupDisplayCount();
        }
    }

    static void setMapZoom(BookingAllocationFragment bookingAllocationFragment, float mapZoom) {
        bookingAllocationFragment.mapZoom = mapZoom;
    }

    private TrackViewModelFactory createAllocationViewModel() {
        RideServiceViewModel rideServiceViewModel = getRideServiceViewModel();
        TrackRepository trackRepository = new TrackRepository();
        return TrackViewModelFactory.create(trackRepository, rideServiceViewModel, getArguments());
    }

    private void onStockOutDismiss() {
        setAllocationState(AllocationState.STOCK_OUT);
    }

    /**
     * Terminal and error states of the allocation screen that setAllocationState can switch to.
     */
    public enum AllocationState {
        NA,
        STOCK_OUT,
        REALLOTMENT,
        AUTH_ERROR,
        BOOKING_FAILURE,
        OFFLINE_PRICING_FAILURE
    }
}

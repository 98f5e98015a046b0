package yoda.rearch.allocation.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.ixtatix.mapsorchestrator.layer.OLayer;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerView;
import com.lorvinor.biddingmqttsdk.BiddingMqttHelper;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PictureInPicture;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.widgets.OlaProgressBar;
import com.lorvinor.customer.utils.DimensionUtils;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.mqttbrokermodel.BrokerCallback;
import com.lorvinor.mqttbrokermodel.ConnectionState;
import com.lorvinor.mqttbrokermodel.MqttBrokerModel;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.tracker.BookingDetailsShareModel;
import com.lorvinor.tracker.ShareLiveLocationService;
import daltetia.cabcategory.SectionType;
import daltetia.search.track.TrackSearchBar;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.parceler.Parcels;

import yoda.booking.model.DemandTimer;
import yoda.booking.model.OverrideDQMessage;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.RetryElements;
import yoda.booking.model.StockOutDetails;
import yoda.booking.model.WaitScreenMessages;
import yoda.editpickup.listener.DefaultAnimatorListener;
import yoda.extensions.CoroutineExtensions;
import yoda.payment.model.PaymentData;
import yoda.rearch.BottomSheetMessageDialog;
import yoda.rearch.FareExpiryDialog;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.UpsellAnalytics;
import yoda.rearch.allocation.ui.presenters.AllocationAnimationPresenter;
import yoda.rearch.allocation.ui.presenters.AllocationMapPresenter;
import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.allocation.vm.BookingAllocationViewModelKt;
import yoda.rearch.analytics.BidAnalytics;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.category.core.ui.fare.FareDetailsCard;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.CategoryCrossSellBlockerData;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.bidding.BidDecision;
import yoda.rearch.models.bidding.BiddingMessagePayload;
import yoda.rearch.models.bidding.DriverBidList;
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.tip.PretripTipDialog;
import yoda.utils.ObjectsUtils;
import yoda.widget.ProgressLottieAnimationView;

import quanolor.clicklistener.DebounceClickListener;

/**
 * Wait screen shown while a booking is being allocated. It handles retries and stock-out, bidding
 * over MQTT, live-location sharing, picture-in-picture and upsell.
 */
public class BookingAllocationFragment extends BaseFragment implements BackPressListener,
        DebounceClickListener, RideScheduledView.RideScheduledListener, FareExpiryDialog.FareExpiryListener,
        FareDetailsCard.RateCardListener, FareDetailsCard.LinkListener, BiddingPricesListFragment.BidConfirmListener {

    public enum ScreenType {
        DISCOVERY_SCREEN,
        CATEGORY_SCREEN,
        CATEGORY_SCREEN_LOW_GPS,
        TRACK_RIDE_SCREEN,
        FARE_EXPIRY_SCREEN,
        OUTSTATION_CONFIRMATION,
        SEARCH_SCREEN
    }

    public enum AllocationState {
        NA,
        STOCK_OUT,
        REALLOTMENT,
        AUTH_ERROR,
        BOOKING_FAILURE,
        OFFLINE_PRICING_FAILURE
    }

    private interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }
    private OlaProgressBar progressBar;
    View mainContainer;
    boolean retryInProgress;
    private RecyclerView bidsRecyclerView;
    private ComposeView composeView;
    private CustomerSession pipController;
    private BottomSheetMessageDialog messageDialog;
    private Handler uiHandler;
    private OMarkerView pickupMarker;
    private BidsAdapter adapter;
    private Handler allocationHandler;
    private UserProfile userProfile;
    private Handler handler;
    private String pendingMessage;
    private Handler demandHandler;
    private AllocationFailureResponse failureResponse;
    private String pendingSubtitle;
    private String lastDisplayedText;
    private boolean isPendingState;
    private double bidWaitSeconds;
    private int retryCount;
    private int collapsedHeight;
    private int waitMessageIndex;
    private int expandedHeight;
    private LocationData pickupLocation;
    private int expandedTopPadding;
    private LocationData pickupLocation2;
    private LocationData dropLocation;
    private int bottomInset;
    private Map<String, UpsellBlockerSheetData> upsellBlockerData;
    private LocationData dropLocation2;
    private boolean isRideTracking;
    private int allocatedEta;
    private String fareExpirySubtext;
    private AllocationState previousAllocationState;
    private String bookingId2;
    private boolean isSheetExpanded;
    private String dropTitle;
    private String lastBookingId;
    private BottomSheetBehavior bottomSheetBehavior;
    private String dropSubtitle;
    private ConstraintLayout rootLayout;
    private TrackSearchBar searchBar;
    private Map<String, UpsellBlockerSheetData> crossSellBlockerData;
    private ConstraintLayout retryCardsContainer;
    private BottomSheetMessageDialog allocationView;
    private String tipSource;
    private float currentZoom;
    private PretripTipDialog pretripTipDialog;
    private UpsellBlockerSheetData upsellSheetData;
    private TextView tippingCenterInfo;
    public String sourceScreen;
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private List<WaitScreenMessages> waitScreenMessages;
    private ValueAnimator collapseAnimator;
    private boolean appInBackground;
    private ValueAnimator startAnimator;
    private StockOutDetails stockOutDetails;
    private String searchSource;
    private com.google.android.material.bottomsheet.c_2 bottomSheetDialog;
    private BiddingPricesListFragment biddingFragment;
    private com.google.android.material.bottomsheet.c_2 dialog;
    private OverrideDQMessage overrideDqMessage;
    private BottomSheetMessageDialog messageDialog2;
    private AllocationView allocationCardView;
    private AllocationViewModel allocationViewModel;
    private String bookingState;
    private ConstraintLayout contentLayout;
    private MainActivityViewModel mainViewModel;
    private String errorCode;
    private ConstraintLayout flexContainer;
    private ProgressLottieAnimationView progressAnimation;
    private AppCompatTextView revisedBidTitle;
    private ImageView arrowImage;
    private AppCompatTextView revisedBidSubtitle;
    private TextSwitcher retryTitleSwitcher;
    private String categoryId;
    private AppCompatImageView revisedBidIcon;
    private TextView retrySubTitle;
    private FareExpiryDialog fareExpiryDialog;
    private PaymentData paymentData;
    private LottieAnimationView animationView;
    private TextView retryCancel;
    private List<DemandTimer> demandTimers;
    private OutstationPreBookingModel.Notes outstationNotes;
    private View mapAnimationView;
    private Handler timerHandler;
    private ProgressDialogManager progressDialogManager;
    private View pipOverlay;
    private ConstraintLayout containerLayout;
    private boolean isTryAgain;
    private LinearLayout disclaimerBanner;
    private ConstraintLayout allocatingLayout;
    private AllocationAnimationPresenter allocationPresenter;
    private AppCompatTextView disclaimerText;
    private TextView titleText;
    private BookingAllocationViewModelKt bookingViewModel;
    private TextView descriptionText;
    private View retryRadarParent;
    private AllocationMapPresenter cardPresenter;
    private ImageView stockOutImage;
    private RetryElements retryElements;
    private ImageView retryRadar;
    private RetryDetails retryDetails;
    private View contentView;
    private boolean isRetryPending;
    private TextView pipStockOutSubtext;
    private ValueAnimator pulseAnimator;
    private TextView pipBanner;
    private ValueAnimator fadeAnimator;
    private ArrayList<DriverBidList> biddingPrices;
    private TextView pendingButton;
    private ImageView retryRadar2;
    private boolean isExpanded;
    private FrameLayout buttonContainer;
    private AppCompatImageView backButton;
    private com.google.android.material.bottomsheet.c_2 upsellBottomSheet;
    private String categoryType = "";
    private int categoryFare = 0;
    private boolean isFirstLoad = true;
    private String bookingId = null;
    private ArrayList<String> bookAnyCategories = null;
    private long bookingStartTime = 0L;
    private long bookingStartTime2 = 0L;
    /**
     * Starts at the time of construction, not at the first retry.
     */
    long lastRetryTime = System.currentTimeMillis();
    private boolean paymentFailed = false;
    private int startDelayMs = 1500;
    private int animationDuration = 500;
    private final int fadeDurationMs;
    private ValueAnimator elevationAnimator;
    private boolean pipFlowValid;
    private String fromScreen;
    private AllocationState allocationState;
    private int demandTimerIndex;
    private boolean offlineAutoFlow;
    private OLayer mapLayer;
    private float mapZoom;
    private boolean retryFlag;
    private boolean crossSellFlag;
    private boolean eligibleForPreTripTip;
    private boolean biddingApplicable;
    private boolean isRetryPending2;
    private boolean wasPipExited;
    private boolean forceBackToCategory;
    private String upsellCategoryId;
    private String upsellMessage;
    private PeakPricing crossSellPricing;
    private String crossSellFareId;
    private String crossSellCategory;
    private FareBreakUp fareBreakUp;
    private FareBreakUp upsellFareBreakUp;
    private String upsellSource;
    private MerchandisingData tripData;
    private String bidSource;
    private boolean fareExpired;
    private BroadcastReceiver backPressReceiver;
    private boolean isReceiverRegistered;
    private boolean isPipEntered;
    int biddingPollIntervalMs;
    private BiddingMqttHelper biddingMqttHelper;
    private final int bidCardHeight;
    BrokerCallback biddingMqttCallback;
    boolean upsellAccepted;
    private final BidCallback bidCallback;
    boolean isBidSubmitted;
    private boolean fareQuoteReceived;

    public BookingAllocationFragment() {
        fadeDurationMs = 150;
        elevationAnimator = null;
        pipFlowValid = true;
        // fromScreen is kept as the enum name string, not as the enum.
        fromScreen = ScreenType.CATEGORY_SCREEN.name();
        // NA is the starting state, before any failure has been handled.
        allocationState = AllocationState.NA;
        demandTimerIndex = 0;
        offlineAutoFlow = false;
        mapLayer = new OLayer();
        mapZoom = 0.0F;
        retryFlag = false;
        crossSellFlag = false;
        eligibleForPreTripTip = false;
        biddingApplicable = false;
        isRetryPending2 = false;
        wasPipExited = false;
        forceBackToCategory = false;
        upsellCategoryId = null;
        upsellMessage = null;
        crossSellPricing = null;
        crossSellFareId = null;
        crossSellCategory = null;
        fareBreakUp = null;
        upsellFareBreakUp = null;
        upsellSource = null;
        tripData = null;
        bidSource = "";
        fareExpired = false;
        // hardware back press delivered as a broadcast
        backPressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AllocationAnalytics.trackBackClick("back_press_hardware",
                        BookingAllocationFragment.isInPipMode(BookingAllocationFragment.this));
                BookingAllocationFragment.handleBackPress(BookingAllocationFragment.this, false);
            }
        };
        isReceiverRegistered = false;
        isPipEntered = false;
        // The bidding poll interval is in milliseconds, 5 s by default.
        biddingPollIntervalMs = 5000;
        biddingMqttHelper = new BiddingMqttHelper();
        // 72 dp is converted to pixels once, at construction.
        bidCardHeight = (int) DimensionUtils.dpToPx(72.0F);
        biddingMqttCallback = new BrokerCallback() {
            // Returns Unit because runOnMain takes a Kotlin function. Bids are shown only when the
            // payload carries bidding data.
            private Unit parseBiddingMessage(String message) {
                BiddingMessagePayload payload = new Gson().fromJson(message, BiddingMessagePayload.class);
                if (payload.getBiddingData() != null) {
                    BookingAllocationFragment.showDriverBids(BookingAllocationFragment.this, payload.getBiddingData());
                }
                return Unit.INSTANCE;
            }

            @Override
            public void messageArrived(String topic, String message, long timestamp) {
                DebugLogKt.logIfDogfood("BIDDING_MQTT",
                        "-- biddingMqttCallback  Thread : " + Thread.currentThread() + " : messageArrived : " + message);
                // Empty messages are dropped before any parsing.
                if (ObjectsUtils.isEmpty(message)) {
                    return;
                }
                // Parsing and the bid update are posted to the main thread, whatever thread
                // delivered the message.
                CoroutineExtensions.INSTANCE.runOnMain(() -> parseBiddingMessage(message));
            }

            @Override
            public void connectionLost(Throwable cause, int retries) {
                DebugLogKt.logIfDogfood("BIDDING_MQTT",
                        "-- biddingMqttCallback : connectionLost , cause : " + cause + " , retryCount : " + retries);
                // After the third lost connection the bidding connection is stopped, as the log
                // line says. Earlier losses are only logged.
                if (retries >= 3) {
                    OLog.debug("BIDDING_MQTT : STOP CONNCETION");
                    BookingAllocationFragment.updateBiddingConnection(BookingAllocationFragment.this, null, true);
                }
            }

            @Override
            public void onConnectionMessage(@NonNull ConnectionState state, String msg) {
                DebugLogKt.logIfDogfood("BIDDING_MQTT",
                        "-- biddingMqttCallback : onConnectionMessage : " + state + " , msg : " + msg);
            }
        };
        upsellAccepted = false;
        bidCallback = new BidCallback() {

            // Removes the card from the list and rebinds the adapter. Once the list is empty the
            // recycler is hidden and the animation shown in its place.
            @Override
            public void onBidAccepted(@NonNull DriverBidList bid) {
                // Bids without an index are ignored entirely, with no analytics, removal or
                // submission.
                if (bid.getBidIndex() != null) {
                    BidAnalytics.trackBidCardExpired(bid.getBidIndex());
                    BookingAllocationFragment.getBidsList(BookingAllocationFragment.this).remove(bid);
                    BookingAllocationFragment.notifyBidRemoved(BookingAllocationFragment.this);
                    BookingAllocationFragment.getBidsAdapter(BookingAllocationFragment.this)
                            .setBids(BookingAllocationFragment.getBidsList(BookingAllocationFragment.this));
                    if (BookingAllocationFragment.getBidsList(BookingAllocationFragment.this).size() == 0) {
                        BookingAllocationFragment.getDriverBidsRecycler(BookingAllocationFragment.this).setVisibility(View.GONE);
                        BookingAllocationFragment.getAnimationView(BookingAllocationFragment.this).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onBidRejected(@NonNull DriverBidList bid) {
                if (bid.getBidIndex() != null) {
                    BidAnalytics.trackBidCardRejectClick(bid.getBidIndex());
                    BookingAllocationFragment.showBidSubmitting(BookingAllocationFragment.this);
                    // Only a rejected bid is stored on the view model before submitting. Accept
                    // does not touch bidModel.
                    BookingAllocationFragment.getBookingViewModel(BookingAllocationFragment.this).bidModel = bid;
                    BookingAllocationFragment.getBookingViewModel(BookingAllocationFragment.this)
                            .submitBid(bid.getBidIndex(), BidDecision.REJECT.name().toLowerCase(), bid.getImei());
                }
            }

            @Override
            public void onBidUpdated(@NonNull DriverBidList bid) {
                if (bid.getBidIndex() != null) {
                    BidAnalytics.trackBidCardAcceptClick(bid.getBidIndex());
                    BookingAllocationFragment.showBidSubmitting(BookingAllocationFragment.this);
                    BookingAllocationFragment.getBookingViewModel(BookingAllocationFragment.this)
                            .submitBid(bid.getBidIndex(), BidDecision.ACCEPT.name().toLowerCase(), bid.getImei());
                }
            }
        };
        isBidSubmitted = false;
        fareQuoteReceived = false;
    }

    /**
     * Does nothing when no progress dialog manager was set.
     */
    private void dismissProgressDialog() {
        ProgressDialogManager progressDialogManager = this.progressDialogManager;
        if (progressDialogManager != null) {
            progressDialogManager.dismiss();
        }
    }

    static void callOnAllocationCancelClicked(BookingAllocationFragment fragment) {
        fragment.onAllocationCancelClicked();
    }

    // title of the wait-screen message matching the time already spent in retry
    private String getWaitScreenTitle() {
        RetryDetails retryDetails = this.retryDetails;
        if (retryDetails != null) {
            // Elapsed retry time is the total minus what remains. For example, a duration of 60
            // with 45 remaining gives 15, and the first message whose tillDuration is at least 15
            // wins.
            int elapsed = retryDetails.getRetryDuration() - this.retryDetails.getRemainingDuration();
            if (this.retryDetails.getWaitScreenMessages() != null && this.retryDetails.getWaitScreenMessages().size() > 0) {
                for (WaitScreenMessages messages : this.retryDetails.getWaitScreenMessages()) {
                    // Messages are matched in list order, so the list must be sorted by ascending
                    // tillDuration. Null entries are skipped. Once elapsed is past every
                    // tillDuration the result is null.
                    if (messages != null && elapsed <= messages.getTillDuration()) {
                        return messages.getTitle();
                    }
                }
            }
        }
        return null;
    }

    /**
     * The flag is set before continueBooking runs.
     */
    private void onUpsellAccepted() {
        UpsellAnalytics.trackUpsellAccept(allocationViewModel.getCategoryId());
        upsellAccepted = true;
        continueBooking();
    }

    /**
     * Null responses are ignored. The response is kept on the field and the PIP wish is cleared
     * before choosing between the PIP error and full failure handling.
     */
    private void onAllocationFailure(AllocationFailureResponse failureResponse) {
        if (failureResponse != null) {
            this.failureResponse = failureResponse;
            pipController.wantToBeInPip(false);
            if (pipController.isInPIPMode()) {
                showPipError();
            } else {
                handleFailureResponse(failureResponse);
            }
        }
    }

    static void callAllocationStatus(BookingAllocationFragment fragment, boolean retry) {
        fragment.allocationStatus(retry);
    }

    // subtitle of the wait-screen message matching the time already spent in retry
    private String getWaitScreenSubtitle() {
        RetryDetails retryDetails = this.retryDetails;
        if (retryDetails != null) {
            // Same matching as getWaitScreenTitle, returning the subtitle instead. The two must
            // stay in step so title and subtitle come from the same message.
            int elapsed = retryDetails.getRetryDuration() - this.retryDetails.getRemainingDuration();
            if (this.retryDetails.getWaitScreenMessages() != null && this.retryDetails.getWaitScreenMessages().size() > 0) {
                for (WaitScreenMessages messages : this.retryDetails.getWaitScreenMessages()) {
                    if (messages != null && elapsed <= messages.getTillDuration()) {
                        return messages.getSubTitle();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Allocation polling, fare callbacks and bidding polling are all stopped before the cancel
     * request is sent. pipController is null-checked here.
     */
    private void cancelBooking(String cancelType, String cancelReason) {
        stopAllocationPolling();
        cancelFareCallbacks();
        stopBiddingPolling();
        CustomerSession session = pipController;
        if (session != null) {
            session.wantToBeInPip(false);
        }
        allocationViewModel.cancelBooking(cancelType, cancelReason, "NA");
    }

    private void onCancelBookingFailure(HttpsErrorCodes errorCodes) {}

    /**
     * Polling is stopped first, so updateRetryFlag runs once after backOffMillis on
     * allocationHandler. For example, 5000 gives 5 s.
     */
    private void scheduleRetry(int backOffMillis) {
        stopAllocationPolling();
        allocationHandler.postDelayed(() -> updateRetryFlag(), backOffMillis);
    }

    static void callDismissPretripTip(BookingAllocationFragment fragment) {
        fragment.dismissPretripTip();
    }

    /**
     * The switch is on string states. SUCCESS and FAILURE both dismiss the tip and resume booking,
     * so a pricing failure does not block the booking. LOADING does nothing.
     */
    private void handlePricingResult(Resource<PricingResponseData, HttpsErrorCodes> result) {
        if (result != null) {
            switch (result.state) {
                case "SUCCESS":
                    PricingResponseData data = result.getData();
                    // With no data, nothing is updated, yet the flow still resumes.
                    if (data != null) {
                        String fareId = getFareId(data);
                        this.allocationViewModel.updateFare(fareId, "");
                        AllocationViewModel allocationViewModel = this.allocationViewModel;
                        allocationViewModel.updateCartId(allocationViewModel.getCartId(data, categoryType));
                        // The tip package comes from the pending message and subtitle fields as
                        // they stand when the result arrives.
                        this.allocationViewModel.updateTipPackage(pendingMessage, pendingSubtitle);
                    }
                    dismissPretripTip();
                    resumeBookingFlow();
                    break;
                case "FAILURE":
                    dismissPretripTip();
                    resumeBookingFlow();
                    break;
                case "LOADING":
                    break;
            }
        }
    }

    /**
     * A null response is ignored.
     */
    private void onLiveLocationResponse(LiveLocationResponse response) {
        if (response != null) {
            startLiveLocation(response.getLiveLocation());
        }
    }

    private void startLiveLocation(LiveLocationResponse.LiveLocation liveLocation) {
        // The expiry check runs only when validTill is present and positive. A missing or zero
        // validTill skips the check and the flow goes on.
        if (liveLocation != null && liveLocation.getValidTill() != null && liveLocation.getValidTill() > 0) {
            long llExpiryTimestamp = liveLocation.getValidTill();
            long currentTimestamp = System.currentTimeMillis();
            // validTill is compared with System.currentTimeMillis(), so it is read as epoch
            // milliseconds. A time already past stops the flow before any service is started.
            if (llExpiryTimestamp - currentTimestamp <= 0) {
                OLog.debug("LIVE_LOCATION---- Past Till time");
                return;
            }
        }
        OLog.debug("LIVE_LOCATION---- start the service--" + Thread.currentThread().getName());
        Bundle bundle = new Bundle();
        Intent intent;
        MqttBrokerModel mqttCredentialModel = buildMqttModel(liveLocation);
        String notificationText = "";
        int ncaMillis = 0;
        BookingDetailsShareModel bookingDetailsShareModel = buildShareModel();
        // Without configuration or its customerLiveLocation block, the service gets empty
        // notification text and an NCA of 0.
        ConfigurationResponse config = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if (config != null && config.customerLiveLocation != null) {
            ConfigurationResponse.LiveLocation liveLocation2 = config.customerLiveLocation;
            notificationText = liveLocation2.notificationText;
            ncaMillis = liveLocation2.liveLocationNca;
        }
        // No credentials model means no service start and no log.
        if (mqttCredentialModel != null) {
            bundle.putParcelable("credentials_info", Parcels.wrap(mqttCredentialModel));
            bundle.putParcelable("location_data", Parcels.wrap(allocationViewModel.getLocation()));
            bundle.putString("notification_text", notificationText);
            bundle.putInt("live_location_nca", ncaMillis);
            bundle.putParcelable("booking_details", Parcels.wrap(bookingDetailsShareModel));
            intent = new Intent(getActivity(), ShareLiveLocationService.class);
            intent.putExtras(bundle);

            if (getContext() != null) {
                if (shouldStartLiveLocation()) {
                    // Started 500 ms later on a new main-looper handler. That handler is never
                    // stored, so the fragment's own handlers cannot remove this callback.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> startLiveLocationService(intent), 500);
                } else {
                    OLog.info("LIVE_LOCATION---- startService ELSE");
                }
            } else {
                OLog.info("LIVE_LOCATION---- INSIDE BAF startSharingLiveLocationService(), CONTEXT NULL");
            }
        }
    }

    static void callResumeBookingFlow(BookingAllocationFragment fragment) {
        fragment.resumeBookingFlow();
    }

    /**
     * The Boolean is unboxed only after a null check. Missing data or a missing consent counts as
     * false.
     */
    private boolean isCoinRedemptionConsented() {
        if (allocationViewModel.getBookingData() != null && allocationViewModel.getBookingData().getCoinRedemptionUserConsent() != null)
            return allocationViewModel.getBookingData().getCoinRedemptionUserConsent();
        return false;
    }

    /**
     * retryModel is dereferenced at once and must not be null. retryDetails is replaced even when
     * the model carries none.
     */
    private void onRetryResponse(RetryModel retryModel) {
        this.retryDetails = retryModel.getRetryDetails();
        if ((retryElements = retryModel.getRetryElements()) != null) {
            // Pending uiHandler work is dropped so that older messages cannot overlap the new
            // retry animation.
            uiHandler.removeCallbacksAndMessages(null);
            // In picture-in-picture the allocation card is not updated, but markers, animation and
            // countdown still are.
            if (!pipController.isInPIPMode()) {
                cardPresenter.onAllocationResponse(retryModel, categoryType);
            }
            showRetryMarkers(retryModel);
            applyRetryAnimation(retryModel.getRetryElements());
            RetryDetails retryDetails = this.retryDetails;
            // The countdown starts from the remaining duration, or from 0 when no retry details
            // came.
            startRetryCountdown(retryDetails != null ? retryDetails.getRemainingDuration() : 0);
        } else {
            // Without retry elements the cabs are cleared and only the details are applied.
            cardPresenter.clearCabs();
            applyRetryDetails(this.retryDetails);
        }
    }

    private void onUpsellSelected(String selectedCategoryId, SectionType sectionType, FareBreakUp currentFareBreakUp,
            FareBreakUp selectedFareBreakUp, String fareId, MerchandisingData merchandisingData, String source,
            String selectedSource) {
        UpsellAnalytics.trackUpsellSelect(selectedCategoryId, selectedSource);
        showUpsellFare(currentFareBreakUp, selectedFareBreakUp, sectionType, fareId, merchandisingData, source);
    }

    /**
     * Only one pulse animator runs at a time. Cancelling a started animator fires its listener's
     * onAnimationEnd, which nulls the field and clears isExpanded, so the new animator must be
     * assigned only after the cancel.
     */
    private void animateExpansion(float startElevation, float endElevation) {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

        pulseAnimator = ValueAnimator.ofFloat(startElevation, endElevation);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.setDuration(500);
        pulseAnimator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pulseAnimator = null;
                isExpanded = false;
            }
        });
        pulseAnimator.start();
        // Set after start(). With a 500 ms duration the end listener cannot have run yet, so
        // isExpanded stays true until the animation ends or is cancelled.
        isExpanded = true;
    }

    static void callRefreshAllocationView(BookingAllocationFragment fragment) {
        fragment.refreshAllocationView();
    }

    /**
     * Null when either the configuration or its picture-in-picture block is absent.
     */
    private PictureInPicture.ConfigPipDetails getPipConfigDetails() {
        if (pipController.getConfigurationResponse() != null && pipController.getConfigurationResponse().pictureInPicture != null) {
            return pipController.getConfigurationResponse().pictureInPicture.configPipDetails;
        }
        return null;
    }

    /**
     * The flag is set before the card is notified.
     */
    private void onFareQuoteResponse(BasicResponse response) {
        fareQuoteReceived = true;
        allocationCardView.onFareQuoteReceived();
    }

    /**
     * Only acts when both the error and the current bookingState are non-null. Unknown states are
     * ignored.
     */
    private void onAllocationError(HttpsErrorCodes errorCodes) {
        if (errorCodes != null) {
            String bookingState = this.bookingState;
            if (bookingState != null) {
                switch (bookingState) {
                    case "RE_ALLOTMENT":
                        cancelFareCallbacks();
                        handleFailureState(AllocationState.REALLOTMENT);
                        break;
                    case "AUTH_IN_PROGRESS":
                        // The state is set directly here, not through handleFailureState as for
                        // the other failures.
                        this.allocationState = AllocationState.AUTH_ERROR;
                        cancelFareCallbacks();
                        allocationPresenter.hide();
                        showAuthFailure(allocationViewModel.getAuthDetails());
                        break;
                    case "RETRY":
                        // Keeps polling every 5 s while not already stocked out and an ETA was
                        // allocated. Otherwise it falls into the stock-out state.
                        if (allocationState != AllocationState.STOCK_OUT && allocatedEta != 0) {
                            scheduleRetry(5000);
                            break;
                        }
                        handleFailureState(AllocationState.STOCK_OUT);
                        break;
                    case "PRE_AUTH_IN_PROGRESS":
                        // Pre-auth always retries after 5 s, with no limit in this method.
                        scheduleRetry(5000);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only the collapse and start animators are cancelled here. The pulse, fade and elevation
     * animators are left alone.
     */
    private void cancelAnimators() {
        ValueAnimator animator = collapseAnimator;
        if (animator != null) {
            animator.cancel();
        }
        ValueAnimator animator1 = startAnimator;
        if (animator1 != null) {
            animator1.cancel();
        }
    }

    static void callUpdateAllocationView(BookingAllocationFragment fragment, boolean visible) {
        fragment.updateAllocationView(visible);
    }

    /**
     * Null unless the data exists and has categories, so callers need only a null check.
     */
    private CategoryCrossSellBlockerData getCategoryAllocationData() {
        CategoryCrossSellBlockerData data = allocationViewModel.getAllocationData();
        if (ObjectsUtils.isNonNull(data) && ObjectsUtils.isNotEmpty(data.getCategoriesData())) {
            return data;
        }
        return null;
    }
}

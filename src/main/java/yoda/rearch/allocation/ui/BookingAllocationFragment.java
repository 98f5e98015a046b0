/*
 * Runs the screen shown while a booked ride is being matched to a driver. It takes the booking
 * from searching through retries to a tracked ride, a scheduled-ride sheet, or an end state such
 * as stock-out, auth failure or re-allotment. Server data arrives through LiveData observers
 * registered in observeViewModels and through a broker callback for driver bids; each handler keys
 * on the booking-state string (ALLOCATION, RETRY, RE_ALLOTMENT, AUTH_IN_PROGRESS,
 * PRE_AUTH_IN_PROGRESS, TRACK_RIDE) and updates bookingState, initialState, allocationState or
 * allocationState2 before changing views. Re-polling runs on several Handlers posting delayed
 * refreshes, which cancelPendingCallbacks clears together from enterState and onStop. The code
 * relies on lifecycle order: onAttach fetches the map view models, onCreate builds view models,
 * handlers and pipController, onCreateView binds views and presenters, onViewCreated registers
 * observers and picks the pickup, and onDestroyView detaches them again.
 */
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
import yoda.rearch.models.bidding.MqttMessagePayload;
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
import android.view.LayoutInflater;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtatix.mapsorchestrator.MapsOrchestrator;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.RetryButton;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.mqttbrokermodel.MqttParams;
import com.lorvinor.tracker.utils.PermissionUtils;
import yoda.booking.model.PipDetails;
import yoda.extensions.ServiceUtils;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.Insets;
import yoda.rearch.models.allocation.AuthDetails;
import yoda.rearch.models.allocation.CancelMessage;
import yoda.rearch.models.allocation.LocationDetails;
import yoda.rearch.models.allocation.RetryCancelResponse;
import yoda.rearch.models.allocation.WayPointsDetails;
import yoda.rearch.models.track.TrackResponseModel;
import android.content.IntentFilter;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.ixtatix.mapsorchestrator.layer.models.camera.ScreenPoint;
import com.lorvinor.customer.utils.Constants;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.mqttbrokermodel.BrokerDetails;
import daltetia.cabcategory.DefaultCabCategory;
import daltetia.model.OptionModel;
import daltetia.utils.CabImageUtils;
import java.util.HashMap;
import yoda.rearch.allocation.AllocationDataHelper;
import yoda.rearch.models.allocation.PickupDetails;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.models.MerchandisingCategoryData;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.FareTextKt;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingMerchandisingData;
import yoda.rearch.models.pricing.Tags;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import com.ixtatix.mapsorchestrator.layer.models.MapElement;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.PaymentStatusSheet;
import java.util.Objects;
import yoda.extensions.FragmentExtensionsKt;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.rearch.core.arch.Event;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.BookingFailureBlock;
import yoda.rearch.models.bidding.BiddingActionResponse;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaMarkerState;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import com.ixtatix.mapsorchestrator.layer.models.camera.CameraUpdate;
import com.squareup.phrase.Phrase;
import daltetia.cabcategory.CabCategorySource;
import java.io.IOException;
import yoda.rearch.allocation.StockOutAnalytics;
import yoda.rearch.models.allocation.ExtendedRadiusCab;
import yoda.rearch.navigation.core.data.NavDestination;
import android.graphics.Color;
import android.view.animation.DecelerateInterpolator;
import com.lorvinor.customer.model.BannerStrip;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import daltetia.utils.Utils;
import yoda.rearch.allocation.vm.TrackViewModelFactory;
import yoda.rearch.core.rideservice.trackride.TrackRepository;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.models.bidding.DriverBids;
import yoda.rearch.models.LiveLocationResponse.LiveLocation;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.model.InfoDetails;
import com.lorvinor.customer.payments.ui.cards.NoCvvHelper;
import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import com.lorvinor.qrcode_reader.ScanAnalytics;
import yoda.payment.PaymentFlowHandler;
import yoda.rearch.core.PipAnalytics;
import yoda.rearch.core.rideservice.RideServiceViewModelFactory;
import android.view.animation.OvershootInterpolator;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import com.lorvinor.customer.locscheduler.LocationTaskService;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.Features;
import com.lorvinor.customer.model.TrackBooking;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import yoda.rearch.core.DebugStateLogger;
import yoda.rearch.core.ServiceAnalytics;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.models.pricing.CategoryMap;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import daltetia.TextExtensionsKt;
import yoda.rearch.olamap.OlaLatLngConversionsKt;

/**
 * The fragment also listens to its own sheets. deBounceOnClick handles the retry buttons and the
 * floating back button. onPositiveClick and onNegativeClick answer the fare-expiry card,
 * onRateCardBack and onLinkClick close the fare-details card, onAction leaves the screen with a
 * result, and onBidConfirmed answers the bidding-prices list.
 */
public class BookingAllocationFragment extends BaseFragment implements BackPressListener,
        DebounceClickListener, RideScheduledView.RideScheduledListener, FareExpiryDialog.FareExpiryListener,
        FareDetailsCard.RateCardListener, FareDetailsCard.LinkListener, BiddingPricesListFragment.BidConfirmListener {

    /**
     * Source screens, compared by name. fromScreen starts as CATEGORY_SCREEN and onViewCreated
     * replaces it with the 'source' argument. DISCOVERY_SCREEN changes how the elapsed retry time
     * and the stock-out buttons are worked out, and CATEGORY_SCREEN_LOW_GPS keeps an updated price
     * only when the pickup has moved.
     */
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
     * End states of the allocation. NA means none has been reached. showStockOut adds retry
     * buttons only while allocationState is NA or null, and handlePipToggle shows the error arrow
     * for any other value. onSaveInstanceState stores endState, which is of this type, and
     * restoreState reads it back into allocationState.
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
     * Lets animateHeight run code at the two ends of a height animation: animateShowView makes its
     * view visible at the start, and animateHideView sets it GONE at the end.
     */
    private interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }
    /**
     * Demand progress bar. onCreateView sets its maximum to 1000000 so that a long countdown still
     * moves in fine steps. startRetryCountdown fills it to that maximum over the remaining
     * seconds, advanceDemandTimer steps it once per timer, and resetProgress drops it to 0 without
     * animation.
     */
    private OlaProgressBar progressBar;
    /**
     * Root of the allocation sheet. bottomSheetBehavior is attached to it, handlePipToggle hides
     * it in picture-in-picture and shows it again afterwards, and showBottomSheet() makes it
     * visible once content is first laid out.
     */
    View mainContainer;
    boolean retryInProgress;
    /**
     * Driver bid list. It and animationView are shown in turn: visible bids hide the animation,
     * and an empty or absent bid list brings the animation back.
     */
    private RecyclerView bidsRecyclerView;
    private ComposeView composeView;
    /**
     * Session object from CustomerSession.getInstance, assigned at the very end of onCreate. It
     * carries the picture-in-picture wish and mode, the feature and configuration objects, and the
     * per-booking setup-sheet counters, so it has to exist before any handler that touches PiP
     * runs.
     */
    private CustomerSession pipController;
    private BottomSheetMessageDialog messageDialog;
    /**
     * Posts the next wait-screen message in scheduleWaitMessage. onRetryResponse and clearHandlers
     * remove all of its callbacks, which stops the message chain.
     */
    private Handler uiHandler;
    private OMarkerView pickupMarker;
    private BidsAdapter adapter;
    /**
     * Carries the delayed proceedBooking call from scheduleRetry(int). stopAllocationPolling
     * clears it, and scheduleRetry(int) itself clears it before posting, so at most one such call
     * is pending.
     */
    private Handler allocationHandler;
    private UserProfile userProfile;
    /**
     * Carries the 5-second retryAllocation posts of scheduleRetry(). cancelFareCallbacks clears
     * it, so that method also cancels these retries.
     */
    private Handler handler;
    /**
     * Tip text from the pretrip tip dialog, set by applyTipText. handlePricingResult passes it
     * with pendingSubtitle to updateTipPackage after a successful pricing call.
     */
    private String pendingMessage;
    private Handler demandHandler;
    private AllocationFailureResponse failureResponse;
    /**
     * Tip note from the pretrip tip dialog, set by applyTipNote and paired with pendingMessage in
     * updateTipPackage.
     */
    private String pendingSubtitle;
    /**
     * Last value that updateHeaderText reloaded the animation with. A repeat of the same value
     * leaves the animation alone.
     */
    private String lastDisplayedText;
    private boolean isPendingState;
    /**
     * Holds the tip amount chosen in the pretrip tip dialog. applyTipAmount writes it and
     * getBidWaitSeconds reads it for requestPreTipping; it is 0 when the dialog gave no amount.
     */
    private double bidWaitSeconds;
    /**
     * Seconds of waiting already behind the user. For entries from the discovery screen,
     * applyRetryDetails sets it once to allocatedEta minus timeLeft and then uses it as the
     * starting accumulatedWaitSeconds. resetAllocationState returns it to 0.
     */
    private int retryCount;
    private int collapsedHeight;
    /**
     * Index into waitMessages of the next message to show. advanceWaitMessage increments it after
     * each shown message, adjustWaitMessages moves it past expired ones, and
     * showPreviousWaitMessage reads the one before it.
     */
    private int waitMessageIndex;
    private int expandedHeight;
    /**
     * Pickup used for the markers, camera animations, estimates and payment bundle. onViewCreated
     * picks it from the arguments, the view model or saved state, and updatePickupLocation fills
     * it from a retry response only while it is still null. Most map animations return early while
     * it is null.
     */
    private LocationData pickupLocation;
    /**
     * Top map padding in pixels, taken from the status-bar inset in onViewCreated.
     */
    private int expandedTopPadding;
    private LocationData pickupLocation2;
    private LocationData dropLocation;
    /**
     * Bottom map padding in pixels. It is the animation presenter's centre offset, read in
     * onViewCreated and applied again when picture-in-picture ends.
     */
    private int bottomInset;
    private Map<String, UpsellBlockerSheetData> upsellBlockerData;
    private LocationData dropLocation2;
    /**
     * Set true when the second step of the sheet-size animation ends and set false by
     * resetCrossSellData; read through accessRideTracking.
     */
    private boolean isRideTracking;
    /**
     * Expected allocation time in seconds. It is taken from the first model that reports a nonzero
     * value and kept after that. advanceWaitMessage caps the total message time at it, and
     * onAllocationError treats 0 in the RETRY state as a stock-out instead of retrying.
     */
    private int allocatedEta;
    /**
     * Subtitle for the fare-expiry card, set from the failure response or from the
     * fare_expiry_subtext string. The card shows an empty subtitle while it is null.
     */
    private String fareExpirySubtext;
    private AllocationState previousAllocationState;
    private String bookingId2;
    private boolean isSheetExpanded;
    private String dropTitle;
    private String lastBookingId;
    /**
     * Behaviour of mainContainer, created in onCreateView and left collapsed there. End states
     * expand it, retries and try-again collapse it, and the exit path after a cancel makes it
     * hideable and hides it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private String dropSubtitle;
    /**
     * The stock_out view, also held as retryLayout. setBackgroundColor paints it, and enterState
     * makes it visible while hiding allocatingLayout.
     */
    private ConstraintLayout rootLayout;
    private TrackSearchBar searchBar;
    private Map<String, UpsellBlockerSheetData> crossSellBlockerData;
    private ConstraintLayout retryCardsContainer;
    /**
     * Message sheet built in onCreateView. It hosts the cancel blocker, the cross-sell offer, the
     * stock-out offer, the auth failure and status messages, and most callers dismiss its current
     * content before showing new content.
     */
    private BottomSheetMessageDialog allocationView;
    private String tipSource;
    /**
     * Last extended-radius zoom applied. updateZoomFromMessage animates only when the target
     * differs from it, so each target value plays once.
     */
    private float currentZoom;
    private PretripTipDialog pretripTipDialog;
    private UpsellBlockerSheetData upsellSheetData;
    public String sourceScreen;
    /**
     * Activity-scoped map view models, fetched in onAttach so the map presenter and layout code
     * built later can use them.
     */
    private MapViewModel mapViewModel;
    private OlaMapViewModel olaMapViewModel;
    private List<WaitScreenMessages> waitScreenMessages;
    /**
     * First step of the two-step sheet animation started by animateSheetTo. cancelAnimators
     * cancels it together with startAnimator before picture-in-picture is entered.
     */
    private ValueAnimator collapseAnimator;
    /**
     * True between onStop and onStart. While it is true, enterState only reports analytics and
     * applies no end state, and live-location sharing does not start.
     */
    private boolean appInBackground;
    /**
     * Second step of the sheet animation. It is created once, and animateDelayedFor does nothing
     * while it is non-null.
     */
    private ValueAnimator startAnimator;
    /**
     * Stock-out texts and retry buttons from the latest model that carried them.
     * resetAllocationState clears it, and showStockOut falls back to the failure response when it
     * is null.
     */
    private StockOutDetails stockOutDetails;
    private String searchSource;
    private BiddingPricesListFragment biddingFragment;
    /**
     * Override for the wait-screen texts, taken from the latest retry details. showWaitMessage
     * shows it in place of the regular message when it has both a title and a message.
     */
    private OverrideDQMessage overrideDqMessage;
    private BottomSheetMessageDialog messageDialog2;
    private AllocationViewModel allocationViewModel;
    /**
     * Latest booking state, from the arguments, saved state or the allocation model. It is saved
     * with the instance state, and onAllocationError and checkRevisedBid branch on it.
     */
    private String bookingState;
    private ConstraintLayout contentLayout;
    private MainActivityViewModel mainViewModel;
    private String errorCode;
    /**
     * Container whose layout changes resize the sheet when flexLayoutEnabled is set. Its height
     * also adds to the expanded height in onAllocatingLayoutChange.
     */
    private ConstraintLayout flexContainer;
    /**
     * Radar animation view. onCreateView binds it first from the fragment layout and then again
     * from the map-animation layout, so the second binding is the one used by the presenter and by
     * the PiP layout helpers.
     */
    private ProgressLottieAnimationView progressAnimation;
    private AppCompatTextView revisedBidTitle;
    private ImageView arrowImage;
    private AppCompatTextView revisedBidSubtitle;
    /**
     * Title switcher of the wait screen. updateRetryTitle sets its text only on a change, so the
     * slide animation does not replay for the same title.
     */
    private TextSwitcher retryTitleSwitcher;
    /**
     * In the cross-sell paths this holds a category id (showFailureDialog) or the pricing fare id
     * (setCrossSellVisible, openCrossSellBooking). handleCancelStatus passes it as the first
     * argument of updateFareSurcharge when it rebooks.
     */
    private String categoryId;
    private AppCompatImageView revisedBidIcon;
    private TextView retrySubTitle;
    private FareExpiryDialog fareExpiryDialog;
    /**
     * Payment payload from the 'payment_payload' argument. Its instrument type chooses the
     * UPI-intent or the wallet path in handlePaymentForAllocation; without a payload no advance
     * payment starts.
     */
    private PaymentData paymentData;
    /**
     * Lottie view that shows the driver image or the wait animation. It takes turns with the bid
     * list, and loadLottieAnimation swaps its content.
     */
    private LottieAnimationView animationView;
    private TextView retryCancel;
    /**
     * Demand timers read by advanceDemandTimer at demandTimerIndex. startDemandTimers replaces the
     * list.
     */
    private List<DemandTimer> demandTimers;
    private OutstationPreBookingModel.Notes outstationNotes;
    private View mapAnimationView;
    private Handler timerHandler;
    private ProgressDialogManager progressDialogManager;
    private View pipOverlay;
    private ConstraintLayout containerLayout;
    /**
     * Set by acceptUpsell before the cancel call. When the cancel succeeds, handleCancelStatus
     * rebooks instead of leaving the screen; resetCancelFlow clears it.
     */
    private boolean isTryAgain;
    private LinearLayout disclaimerBanner;
    private ConstraintLayout allocatingLayout;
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
    /**
     * Set in onStop when the marker rotation was still running. The next RETRY response carrying
     * an override message uses it to reset timers and progress once, and then clears it.
     */
    private boolean isRetryPending;
    private TextView pipStockOutSubtext;
    private ValueAnimator pulseAnimator;
    private TextView pipBanner;
    private ValueAnimator fadeAnimator;
    /**
     * Current driver bids. The same list is handed to the adapter, so removing an entry and
     * calling setBids keeps both in step.
     */
    private ArrayList<DriverBidList> biddingPrices;
    /**
     * Try-again button from the latest createRetryButtonView. triggerPendingClick presses it once
     * and clears it.
     */
    private TextView pendingButton;
    private ImageView retryRadar2;
    private boolean isExpanded;
    /**
     * Holds the stock-out action button. showStockOut and handleBikePackageStockOut empty and hide
     * it, and showStockOut adds at most one button to it.
     */
    private FrameLayout buttonContainer;
    private AppCompatImageView backButton;
    private com.google.android.material.bottomsheet.BottomSheetDialog upsellBottomSheet;
    /**
     * Category type from the arguments. 'outstation' turns the picture-in-picture wish off in
     * resumeBookingFlow; the value is also reported in PiP analytics and passed on to the
     * track-ride screen.
     */
    private String categoryType = "";
    private int categoryFare = 0;
    private boolean isFirstLoad = true;
    /**
     * Set from the saved instance state. registerReceivers treats a null value as a booking that
     * is still being allocated.
     */
    private String bookingId = null;
    private ArrayList<String> bookAnyCategories = null;
    /**
     * Start of the booking in milliseconds, restored from saved state when present.
     * finishAllocation and the cancel blocker work out the elapsed time from it.
     */
    private long bookingStartTime = 0L;
    private long bookingStartTime2 = 0L;
    /**
     * Reference time for the stock-out threshold and the revised-bid timer, reset whenever a RETRY
     * model continues the retry. It starts at construction time, so both timers count from screen
     * creation until the first RETRY arrives.
     */
    long lastRetryTime = System.currentTimeMillis();
    /**
     * Set when a payment result is neither a success nor a failure. The next onResume then goes
     * back and clears it.
     */
    private boolean paymentFailed = false;
    /**
     * Delay in milliseconds before the second step of the sheet animation.
     */
    private int startDelayMs = 1500;
    /**
     * Duration in milliseconds of each sheet-size animation built by createSizeAnimator.
     */
    private int animationDuration = 500;
    private final int fadeDurationMs;
    private ValueAnimator elevationAnimator;
    /**
     * False when the ride request is not a ride-now request. handleAllocation then skips the
     * allocation states and either starts the advance payment or shows the scheduled-ride sheet,
     * and resumeBookingFlow turns picture-in-picture off.
     */
    private boolean pipFlowValid;
    /**
     * Name of the screen that opened this one, as a ScreenType name. onViewCreated replaces the
     * default with the 'source' argument.
     */
    private String fromScreen;
    /**
     * End state read by the views, the PiP analytics and showStockOut. It is separate from
     * allocationState2: setAllocationState, onAllocationError and restoreState write this field,
     * while enterState writes allocationState2.
     */
    private AllocationState allocationState;
    /**
     * Index of the next demand timer. advanceDemandTimer stops once it reaches the list size.
     */
    private int demandTimerIndex;
    /**
     * Map layer for the pickup and radar markers. attachMapLayer binds it to the orchestrator and
     * onDestroyView detaches it.
     */
    private OLayer mapLayer;
    /**
     * Zoom level written on each frame by animateMapZoom.
     */
    private float mapZoom;
    private boolean retryFlag;
    /**
     * Copied from the allocation model's eligibleForPreTripTip. It chooses which blocker-sheet map
     * getUpsellBlockerSheetData reads, and while it is set the try-again button opens the tip
     * sheet instead of restarting the search. isDismissed returns it.
     */
    private boolean crossSellFlag;
    /**
     * Copied from the retry model. Like crossSellFlag, it routes try-again through the tip sheet
     * and lets triggerPendingClick press the pending button.
     */
    private boolean eligibleForPreTripTip;
    /**
     * Whether the retry model applies bidding. isBiddingFlow returns it, and it is passed to
     * getFareText and to the fare-details card.
     */
    private boolean biddingApplicable;
    private boolean isRetryPending2;
    private boolean wasPipExited;
    /**
     * From the 'force_back_to_category' argument. When it is set, the exits that pass true go to
     * the category screen instead of the previous screen.
     */
    private boolean forceBackToCategory;
    private String upsellCategoryId;
    private String upsellMessage;
    /**
     * Peak pricing of the offered cross-sell category. handleCancelStatus passes it to
     * updateFareSurcharge when rebooking, and resetCrossSellData clears it.
     */
    private PeakPricing crossSellPricing;
    private String crossSellFareId;
    private String crossSellCategory;
    private FareBreakUp fareBreakUp;
    private FareBreakUp upsellFareBreakUp;
    private String upsellSource;
    private MerchandisingData tripData;
    private String bidSource;
    private boolean fareExpired;
    /**
     * Receiver for the hardware back-press broadcast. loadAllocationData registers it with
     * LocalBroadcastManager and onDestroyView unregisters it.
     */
    private BroadcastReceiver backPressReceiver;
    private boolean isReceiverRegistered;
    /**
     * Read by isInPipMode for the flag sent with the back-press analytics.
     */
    private boolean isPipEntered;
    int biddingPollIntervalMs;
    /**
     * Broker connection for live driver bids. handleBiddingMqtt connects it with
     * biddingMqttCallback, and stopBiddingPolling disconnects it.
     */
    private BiddingMqttHelper biddingMqttHelper;
    private final int bidCardHeight;
    /**
     * Receives driver-bid messages from the broker and stops the connection after repeated losses.
     */
    BrokerCallback biddingMqttCallback;
    boolean upsellAccepted;
    /**
     * Callbacks of the bid cards, passed to BidsAdapter in initAdapter.
     */
    private final BidCallback bidCallback;
    boolean isBidSubmitted;
    /**
     * Set when a fare-quote response arrives.
     */
    private boolean fareQuoteReceived;

    /**
     * Sets field defaults and builds the listener objects. The listeners reach views, handlers and
     * the view model, which are created later in onCreate and onCreateView, so they depend on
     * those having run before any callback fires.
     */
    public BookingAllocationFragment() {
        fadeDurationMs = 150;
        elevationAnimator = null;
        pipFlowValid = true;
        fromScreen = ScreenType.CATEGORY_SCREEN.name();
        allocationState = AllocationState.NA;
        // Wait-message progress. applyRetryDetails moves NOT_STARTED to IN_PROGRESS when it first
        // starts the message chain, and handleAllocationDetails fills allocatedEta and the search
        // bar only while the value is NOT_STARTED.
        bookingStatus = "NOT_STARTED";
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
                // A broadcast back press is reported with the isInPipMode flag and always goes
                // through handleBackPress(false), so it leaves the screen and never opens the
                // category screen.
                AllocationAnalytics.trackBackClick("back_press_hardware",
                        BookingAllocationFragment.isInPipMode(BookingAllocationFragment.this));
                BookingAllocationFragment.this.handleBackPress(false);
            }
        };
        isReceiverRegistered = false;
        isPipEntered = false;
        biddingPollIntervalMs = 5000;
        biddingMqttHelper = new BiddingMqttHelper();
        bidCardHeight = (int) StringUtils.dpToPx(72.0F);
        biddingMqttCallback = new BrokerCallback() {
            // Parses a broker message with Gson and hands its bidding data to onBidsReceived
            // through showDriverBids; a payload without bidding data changes nothing. It returns
            // Unit so it fits the Kotlin lambda that runOnMain expects.
            private Unit parseBiddingMessage(String message) {
                MqttMessagePayload payload = new Gson().fromJson(message, MqttMessagePayload.class);
                if (payload.getBiddingData() != null) {
                    BookingAllocationFragment.showDriverBids(BookingAllocationFragment.this, payload.getBiddingData());
                }
                return Unit.INSTANCE;
            }

            @Override
            public void messageArrived(String topic, String message, long timestamp) {
                DebugLogKt.logIfDogfood("BIDDING_MQTT",
                        "-- biddingMqttCallback  Thread : " + Thread.currentThread() + " : messageArrived : " + message);
                if (ObjectsUtils.isEmpty(message)) {
                    return;
                }
                CoroutineExtensions.INSTANCE.runOnMain(() -> parseBiddingMessage(message));
            }

            @Override
            public void connectionLost(Throwable cause, int retries) {
                DebugLogKt.logIfDogfood("BIDDING_MQTT",
                        "-- biddingMqttCallback : connectionLost , cause : " + cause + " , retryCount : " + retries);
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
        // Bid-card actions; a bid without an index is ignored. onBidAccepted drops the card
        // locally with no server call and reports it as expired. onBidRejected and onBidUpdated
        // show the progress bar and submit a reject or an accept decision.
        bidCallback = new BidCallback() {

            @Override
            public void onBidAccepted(@NonNull DriverBidList bid) {
                if (bid.getBidIndex() != null) {
                    BidAnalytics.trackBidCardExpired(bid.getBidIndex());
                    BookingAllocationFragment.getBidsList(BookingAllocationFragment.this).remove(bid);
                    BookingAllocationFragment.notifyBidRemoved(BookingAllocationFragment.this);
                    BookingAllocationFragment.getBidsAdapter(BookingAllocationFragment.this)
                            .setBids(BookingAllocationFragment.getBidsList(BookingAllocationFragment.this));
                    // With the last card gone, the list is hidden and the wait animation shown
                    // again.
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
                    // Kept so handleBidActionResponse can remove this exact bid once the reject
                    // response arrives; the accept path keeps no bid.
                    BookingAllocationFragment.getViewModel(BookingAllocationFragment.this).bidModel = bid;
                    BookingAllocationFragment.getViewModel(BookingAllocationFragment.this)
                            .submitBid(bid.getBidIndex(), BidDecision.REJECT.name().toLowerCase(), bid.getImei());
                }
            }

            @Override
            public void onBidUpdated(@NonNull DriverBidList bid) {
                if (bid.getBidIndex() != null) {
                    BidAnalytics.trackBidCardAcceptClick(bid.getBidIndex());
                    BookingAllocationFragment.showBidSubmitting(BookingAllocationFragment.this);
                    BookingAllocationFragment.getViewModel(BookingAllocationFragment.this)
                            .submitBid(bid.getBidIndex(), BidDecision.ACCEPT.name().toLowerCase(), bid.getImei());
                }
            }
        };
        isBidSubmitted = false;
        fareQuoteReceived = false;
    }

    private void dismissProgressDialog() {
        ProgressDialogManager progressDialogManager = this.progressDialogManager;
        if (progressDialogManager != null) {
            progressDialogManager.hide();
        }
    }

    /**
     * Static forwarders such as this one let the anonymous listeners and other classes of the
     * package reach private methods.
     */
    static void callOnAllocationCancelClicked(BookingAllocationFragment fragment) {
        fragment.onAllocationCancelClicked();
    }

    // title of the wait-screen message matching the time already spent in retry
    private String getWaitScreenTitle() {
        RetryDetails retryDetails = this.retryDetails;
        if (retryDetails != null) {
            // Elapsed retry seconds are demandDuration minus timeLeft, and the first message whose
            // duration is at least that wins. With demandDuration 60, timeLeft 45 and durations
            // 10, 20 and 40, elapsed is 15 and the second message's title comes back. Null entries
            // are skipped; null is returned without details, without messages, or when every
            // duration is shorter.
            int elapsed = retryDetails.getDemandDuration() - this.retryDetails.getTimeLeft();
            if (this.retryDetails.getDqMessages() != null && this.retryDetails.getDqMessages().size() > 0) {
                for (WaitScreenMessages messages : this.retryDetails.getDqMessages()) {
                    if (messages != null && elapsed <= messages.getDuration()) {
                        return messages.getDqTitle();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Records the upsell acceptance and then resumes the booking flow, which also sets the
     * picture-in-picture wish.
     */
    private void onUpsellAccepted() {
        UpsellAnalytics.trackUpsellAccept(allocationViewModel.getCategoryType());
        upsellAccepted = true;
        continueBooking();
    }

    /**
     * The response is kept so handlePipToggle can replay it when picture-in-picture ends; while in
     * PiP only the generic PiP error is shown. The PiP wish is dropped before either path, and a
     * null response is ignored.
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
            // Same elapsed-time rule as getWaitScreenTitle, but returns the subtitle of the
            // matching message.
            int elapsed = retryDetails.getDemandDuration() - this.retryDetails.getTimeLeft();
            if (this.retryDetails.getDqMessages() != null && this.retryDetails.getDqMessages().size() > 0) {
                for (WaitScreenMessages messages : this.retryDetails.getDqMessages()) {
                    if (messages != null && elapsed <= messages.getDuration()) {
                        return messages.getDqSubtitle();
                    }
                }
            }
        }
        return null;
    }

    /**
     * All three pollers are stopped and the PiP wish dropped before the cancel request, so no
     * posted refresh or retry runs against the booking being cancelled. The last argument is 'NA',
     * where finishAllocation passes elapsed seconds.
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
     * Stops allocation polling, which also clears allocationHandler, and then posts one
     * proceedBooking call with retryFlag after backOffMillis. Calling it again restarts the wait
     * instead of stacking calls.
     */
    private void scheduleRetry(int backOffMillis) {
        stopAllocationPolling();
        allocationHandler.postDelayed(() -> updateRetryFlag(), backOffMillis);
    }

    static void callDismissPretripTip(BookingAllocationFragment fragment) {
        fragment.dismissPretripTip();
    }

    /**
     * Pricing result for the pretrip tip and offline-auto flows. On success the fare id, the cart
     * id for categoryType and the tip package are pushed to the view model. Success and failure
     * both dismiss the tip sheet and resume the booking flow; LOADING does nothing.
     */
    private void handlePricingResult(Resource<PricingResponseData, HttpsErrorCodes> result) {
        if (result != null) {
            switch (result.state) {
                case "SUCCESS":
                    PricingResponseData data = result.getData();
                    if (data != null) {
                        String fareId = getFareId(data);
                        this.allocationViewModel.updateFare(fareId, "");
                        AllocationViewModel allocationViewModel = this.allocationViewModel;
                        allocationViewModel.updateCartId(allocationViewModel.getCartId(data, categoryType));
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

    private void onLiveLocationResponse(LiveLocationResponse response) {
        if (response != null) {
            startLiveLocation(response.getLiveLocation());
        }
    }

    private void startLiveLocation(LiveLocationResponse.LiveLocation liveLocation) {
        // validTill is an epoch time in milliseconds, and a value already in the past stops here.
        // A null or non-positive validTill skips this check and sharing goes ahead.
        if (liveLocation != null && liveLocation.getValidTill() != null && liveLocation.getValidTill() > 0) {
            long llExpiryTimestamp = liveLocation.getValidTill();
            long currentTimestamp = System.currentTimeMillis();
            if (llExpiryTimestamp - currentTimestamp <= 0) {
                OLog.debug("LIVE_LOCATION---- Past Till time");
                return;
            }
        }
        OLog.debug("LIVE_LOCATION---- start the service--" + Thread.currentThread().getName());
        Bundle bundle = new Bundle();
        Intent intent;
        // A null broker model, which comes from missing live-location data, means nothing is
        // started.
        MqttBrokerModel mqttCredentialModel = buildMqttModel(liveLocation);
        String notificationText = "";
        int ncaMillis = 0;
        BookingDetailsShareModel bookingDetailsShareModel = buildShareModel();
        // The notification text and the NCA interval come from configuration, with an empty text
        // and 0 when it is absent.
        ConfigurationResponse config = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if (config != null && config.customerLiveLocation != null) {
            ConfigurationResponse.LiveLocation liveLocation2 = config.customerLiveLocation;
            notificationText = liveLocation2.notificationText;
            ncaMillis = liveLocation2.liveLocationNca;
        }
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
                    // Started 500 ms later on the main looper. startLiveLocationService checks the
                    // conditions again because the fragment may have stopped in the meantime.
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
     * False when there is no booking data or its consent flag is null.
     */
    private boolean isCoinRedemptionConsented() {
        if (allocationViewModel.getBookingData() != null && allocationViewModel.getBookingData().getCoinRedemptionUserConsent() != null)
            return allocationViewModel.getBookingData().getCoinRedemptionUserConsent();
        return false;
    }

    /**
     * With retry elements, pending wait messages are cancelled, the cabs are drawn (not in PiP),
     * the camera fits them, the animation mode is set and the countdown restarts from timeLeft (0
     * without details). Without elements, the cabs are cleared and only the retry details are
     * applied.
     */
    private void onRetryResponse(RetryModel retryModel) {
        this.retryDetails = retryModel.getRetryDetails();
        if ((retryElements = retryModel.getRetryElements()) != null) {
            uiHandler.removeCallbacksAndMessages(null);
            if (!pipController.isInPIPMode()) {
                cardPresenter.onAllocationResponse(retryModel, categoryType);
            }
            showRetryMarkers(retryModel);
            applyRetryAnimation(retryModel.getRetryElements());
            RetryDetails retryDetails = this.retryDetails;
            startRetryCountdown(retryDetails != null ? retryDetails.getTimeLeft() : 0);
        } else {
            cardPresenter.clearCabs();
            applyRetryDetails(this.retryDetails);
        }
    }

    /**
     * Only the fare-details dialog opens here; the selection itself is not applied.
     */
    private void onUpsellSelected(String selectedCategoryId, SectionType sectionType, FareBreakUp currentFareBreakUp,
            FareBreakUp selectedFareBreakUp, String fareId, MerchandisingData merchandisingData, String source,
            String selectedSource) {
        UpsellAnalytics.trackUpsellSelect(selectedCategoryId, selectedSource);
        showFareDialog(currentFareBreakUp, selectedFareBreakUp, sectionType, fareId, merchandisingData, source);
    }

    /**
     * isExpanded is true from the start until the animation ends. A running animation is cancelled
     * first, so only one runs; it lasts 500 ms with accelerate-decelerate easing.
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
        isExpanded = true;
    }

    static void callRefreshAllocationView(BookingAllocationFragment fragment) {
        fragment.refreshAllocationView();
    }

    /**
     * Null when the session has no configuration or the configuration has no picture-in-picture
     * section.
     */
    private PictureInPicture.ConfigPipDetails getPipConfigDetails() {
        if (pipController.getConfigurationResponse() != null && pipController.getConfigurationResponse().pictureInPicture != null) {
            return pipController.getConfigurationResponse().pictureInPicture.configPipDetails;
        }
        return null;
    }

    /**
     * Marks the quote as received and tells the fare-expiry card built by showCancellationView.
     */
    private void onFareQuoteResponse(BasicResponse response) {
        fareQuoteReceived = true;
        allocationCardView.onFareQuoteReceived();
    }

    /**
     * The branch follows the current bookingState, not the error content; a null error does
     * nothing. RE_ALLOTMENT ends in the re-allotment state, AUTH_IN_PROGRESS shows the auth
     * failure, RETRY retries after 5 s unless already stocked out or allocatedEta is 0, and
     * PRE_AUTH_IN_PROGRESS retries after 5 s. For example, RETRY with allocatedEta 0 goes straight
     * to STOCK_OUT.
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
                        this.allocationState = AllocationState.AUTH_ERROR;
                        cancelFareCallbacks();
                        allocationPresenter.hide();
                        showAuthFailure(allocationViewModel.getAuthDetails());
                        break;
                    case "RETRY":
                        if (allocationState != AllocationState.STOCK_OUT && allocatedEta != 0) {
                            scheduleRetry(5000);
                            break;
                        }
                        handleFailureState(AllocationState.STOCK_OUT);
                        break;
                    case "PRE_AUTH_IN_PROGRESS":
                        scheduleRetry(5000);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stops both steps of the sheet animation; prepareForPip calls it before picture-in-picture.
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
     * Returns the cross-sell blocker only when it has at least one category, so callers need only
     * test for null.
     */
    private CategoryCrossSellBlockerData getCategoryAllocationData() {
        CategoryCrossSellBlockerData data = allocationViewModel.getCrossCellBlocker();
        if (ObjectsUtils.isNonNull(data) && ObjectsUtils.isNotEmpty(data.getCategoriesData())) {
            return data;
        }
        return null;
    }

    /**
     * Carries the delayed refreshAllocation posts of bid polling. stopBiddingPolling and
     * cancelScheduledRefresh clear it.
     */
    private Handler biddingHandler;

    /**
     * Blocker sheets and the key that picks one, from the latest retry model.
     * getUpsellBlockerSheetData uses them while crossSellFlag is false.
     */
    private Map<String,UpsellBlockerSheetData> blockerSheetData;
    private String blockerSheetKey2;

    /**
     * Set once an end state, an auth failure or a successful cancel is reached. onBackPressed
     * navigates only while it is set; before that the back press is swallowed, since onBackPressed
     * returns true either way.
     */
    private boolean allocationComplete;

    /**
     * Booking state as last seen by the retry and track handlers. A retry response without a state
     * keeps it only in PRE_AUTH_IN_PROGRESS. handleTrackResponse sets it to an empty string after
     * scheduling a refresh, so the same state does not schedule another.
     */
    private String initialState;

    private String statusMessage;

    /**
     * Progress dialog that clearPendingTask hides when it is set.
     */
    private ProgressDialogManager dismissCallback;

    private BookingAllocationViewModelKt allocationViewModel2;

    /**
     * Marker rotation animator, built once in showPickupMarker. animateBottomSheet cancels it, and
     * onStop checks whether it is running.
     */
    private ValueAnimator bounceAnimator;

    private AppCompatImageView backButton2;

    /**
     * Written by enterState and advanceWaitMessage. handleCancelStatus ignores cancel results
     * while it is STOCK_OUT, and its name goes out with the retry analytics.
     */
    private AllocationState allocationState2; // Track application's current state.

    /**
     * Current map bearing in degrees. animateBottomSheet animates from it and then sets it back to
     * 0.
     */
    private float mapBearing;

    /**
     * True while the bearing animation runs; animateBottomSheet(false) does not start a second one
     * meanwhile.
     */
    private boolean isAnimating;

    /**
     * True from the start of animateSheetTo until the second animation step ends.
     */
    private boolean isAdvancePaid;

    /**
     * The cross-sell paths store the fare text from getFareText here. It is reported in upsell
     * analytics and passed as the fare argument when rebooking.
     */
    private String cityName;
    /**
     * Id of the offered cross-sell category, set by setCrossSellVisible and openCrossSellBooking.
     * handleCancelStatus rebooks in it when it is non-empty.
     */
    private String bookingId3;


    /**
     * Booking-state strings as the server sends them. The switches compare them exactly, including
     * case.
     */
    private static final String PRE_AUTH_IN_PROGRESS = "PRE_AUTH_IN_PROGRESS";
    private static final String AUTH_IN_PROGRESS = "AUTH_IN_PROGRESS";
    private static final String RETRY = "RETRY";
    private static final String TRACK_RIDE = "TRACK_RIDE";

    /**
     * Second step of the sheet animation. After startDelayMs it animates the peek from targetWidth
     * to targetHeight, so the arguments act as start and end heights. It runs once because
     * startAnimator is never set back to null; at its end isRideTracking becomes true and
     * isAdvancePaid false.
     */
    private void animateDelayedFor(int targetWidth, int targetHeight) {
        if (startAnimator == null) {

            startAnimator = createSizeAnimator(targetWidth, targetHeight);
            startAnimator.setStartDelay(startDelayMs);
            startAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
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

    /**
     * Handles the cancel result unless it is null or allocationState2 is STOCK_OUT. SUCCESS ends
     * the flow: with isTryAgain the booking is made again, in the cross-sell category when one is
     * held; otherwise the sheet hides and the screen exits. FAILURE shows the message, restores
     * the PiP wish and resumes polling. isTryAgain is cleared at the end in every case.
     */
    private void handleCancelStatus(RetryCancelResponse cancelResponse) {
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
                    // bookingId3 is the cross-sell category id from openCrossSellBooking or
                    // setCrossSellVisible. When it is empty, the same category is booked again.
                    if(ObjectsUtils.isNotEmpty(bookingId3)) {
                        allocationViewModel.updateFareSurcharge(categoryId, cityName, crossSellPricing);
                        allocationViewModel.updateCategoryId(bookingId3);
                        allocationViewModel.updateOldBooking(true);
                    }

                    resetBooking();
                } else {
                    // Exit state.
                    bottomSheetBehavior.setHideable(true);
                    // Hidden first so the sheet is not left showing while handleBackPress(true)
                    // leaves the screen or opens the category screen.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    animateHideView(contentLayout);

                    animateBottomSheet(true);
                    handleBackPress(true);
                }


            } else if("FAILURE".equalsIgnoreCase(cancelResponse.getStatus())){
                if(pipController != null)
                    pipController.wantToBeInPip(true);
                showStatusMessage(ObjectsUtils.isNotEmpty(cancelResponse.getHeader())?cancelResponse.getHeader():getResources().getString(R.string.cancel_failed_header),
                        ObjectsUtils.isNotEmpty(cancelResponse.getText())?cancelResponse.getText():getResources().getString(R.string.cancel_failed_message));


                // After a failed cancel, re-allotment resumes with the 5-second retry on handler;
                // any other state retries at once through allocationHandler.
                if("RE_ALLOTMENT".equals(initialState))
                    scheduleRetry();
                else {
                    scheduleDelayedRetry(0);
                }


            }
        }
        resetCancelFlow();
    }

    private void cancelPendingCallbacks() {
        stopAllocationPolling();
        cancelFareCallbacks();
        stopBiddingPolling();
    }

    /**
     * The last waypoint is taken as the drop. Null comes back when the details or the waypoints
     * are missing, and the address is copied only when non-empty.
     */
    private LocationData dropLocationFrom(LocationDetails locationDetails) {
        if (!ObjectsUtils.isNonNull(locationDetails) || !ObjectsUtils.isNotEmptyList(locationDetails.getWayPointsDeatils())) {
            return null;
        }
        List<WayPointsDetails> details2s = locationDetails.getWayPointsDeatils();
        WayPointsDetails details = details2s.get(details2s.size()-1);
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

    /**
     * Applies an end state. The analytics event is sent even in the background, but nothing else
     * happens then and the state is not kept for later. In the foreground it marks the flow
     * complete, resets progress and counters (which also sets allocationState back to NA), stops
     * all polling, and for every state except OFFLINE_PRICING_FAILURE asks finishAllocation to
     * cancel with reason app_stockout. The state then drives the stock-out or re-allotment views;
     * finally the sheet expands and the view-model LiveData is cleared.
     */
    private void enterState(AllocationState currentState) {

        AllocationAnalytics.reportRetryCompleted(currentState.toString(), appInBackground);

        if(!appInBackground) {
            allocationComplete = true;
            clearRetryState();
            allocationState2 = currentState;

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
                    if (pipController.isInPIPMode()) {
                        if (stockOutDetails != null && stockOutDetails.getPipDetails()!= null)
                            showStockOutText(stockOutDetails.getPipDetails().getSubText(), stockOutDetails.getPipDetails().getText());
                        else
                            showStockOutText("", "");
                    }
                    // The stock-out views replace PiP, so the PiP wish is dropped after the PiP
                    // text is set.
                    pipController.wantToBeInPip(false);
                    animateHideView(contentLayout);
                    if (biddingFragment!= null)
                        biddingFragment.dismiss();

                    showRetryState();
                    CategoryCrossSellBlockerData categoryCrossSellBlockerData = getCategoryBlocker();
                    PricingResponseData pricingData = allocationViewModel.pricingData.getValue();
                    // With cross-sell eligibility plus both the blocker and the pricing data, the
                    // cross-sell stock-out sheet is shown; the break then skips the plain
                    // stock-out view and the automatic try-again, though the steps after the
                    // switch still run.
                    if(allocationViewModel.isCrossSellEligible() && categoryCrossSellBlockerData != null && pricingData != null) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        showStockOutDialog(categoryCrossSellBlockerData,pricingData);
                        break;
                    }
                    if(allocationViewModel.isCrossSellEligible())
                        logStockOut("stock_out");
                    // bike_package bookings get the stock-out view with the delivery wording and
                    // without retry buttons.
                    if(allocationViewModel.getCategoryType().equals("bike_package")){
                        handleBikePackageStockOut(false);
                    }
                    else {
                        showStockOut(stockOutDetails);
                    }
                    // After 500 ms the try-again button is pressed automatically, but only if the
                    // tip or cross-sell flag is set.
                    new Handler().postDelayed(() -> triggerPendingClick(), 500);



                    break;

                case REALLOTMENT:
                    pipController.wantToBeInPip(false);
                    showPipBannerFor(allocationViewModel.getTrackInfo());
                    break;
                default:
                    break;
            }

            if(!pipController.isInPIPMode()) {
                backButton2.setVisibility(View.VISIBLE);
                AllocationAnalytics.reportFloatingBackButtonShown("retry_completed", allocationState2.name());

            }
            // Clearing these LiveData values keeps old models from firing again when the observers
            // are registered anew.
            clearBookingViews();
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            clearLiveData();
        }
    }

    private void stopBiddingPolling() {
        biddingHandler.removeCallbacksAndMessages(null);
        biddingMqttHelper.disconnect();
    }

    private String getFareId(PricingResponseData pricingData) {
        return pricingData != null ? pricingData.getFareId() : null;
    }

    private void clearPendingTask() {
        if (dismissCallback!= null)
            dismissCallback.hide();
    }

    /**
     * Observer for allocation responses. A response without a booking state keeps the previous one
     * only during PRE_AUTH_IN_PROGRESS; otherwise allocationState becomes STOCK_OUT and handling
     * stops. The response's bidding, tip, blocker-sheet, stock-out and auth data are stored, then
     * the state picks the action: PRE_AUTH retries in 5 s or shows the auth failure,
     * AUTH_IN_PROGRESS retries, RETRY refreshes the whole wait screen and polls again in 5 s or
     * ends in stock-out, TRACK_RIDE opens tracking, and anything else is a stock-out.
     */
    private void handleAllocationUpdate(RetryModel retryModel) {
        if(retryModel != null) {

            // A missing booking state keeps the previous one.
            String updateInitialState = retryModel.getBookingState();
            if(updateInitialState == null) {
                if(!PRE_AUTH_IN_PROGRESS.equals(initialState)) {
                    onStockOutDismiss();
                    return;
                }
            }
            else
                initialState = updateInitialState;

            biddingApplicable = retryModel.isBiddingApplicable();

            // Bidding responses attach the sheet's layout listener, so the peek height follows the
            // size of the sheet's content.
            if (biddingApplicable) {
                setupBottomSheet();
            }

            eligibleForPreTripTip = retryModel.getEligibleForPreTripTip();
            blockerSheetData = retryModel.getBlockerSheetData();
            blockerSheetKey2 = retryModel.getBlockerSheetKey();


            // A response without stock-out details keeps the earlier ones.
            if (retryModel.getStockOutDetails() != null)
                stockOutDetails = retryModel.getStockOutDetails();

            AuthDetails authDetails = retryModel.getAuthDetails();

            if (authDetails != null) {
                allocationViewModel.setAuthDetails(authDetails);

            }

            if(ObjectsUtils.isNotEmpty(initialState)) {
                switch (initialState) {
                    case PRE_AUTH_IN_PROGRESS:

                        // A null continueToRetry counts as false.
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
                        if(Boolean.TRUE.equals(retryModel.getContinueToRetry())) {
                            // A retry resumed after onStop, with a non-empty override message,
                            // first resets the timers and progress once.
                            if(isRetryPending && ObjectsUtils.isNonNull(retryModel.getRetryDetails().getOverrideDQMessage()) && ObjectsUtils.isNotEmpty(retryModel.getRetryDetails().getOverrideDQMessage().getMessage())) {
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
                        // TRACK_RIDE stops all polling before opening the tracking screen, so no
                        // refresh lands after the navigation.
                        cancelPendingCallbacks();
                        openTrackRide();
                        break; // For TRACK_RIDE, the app must show the tracking view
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
            // Type 2 inflates the choose-another-ride layout, whose click goes back through
            // deBounceOnClick. Types 1 and 7 inflate the try-again layout and also keep it in
            // pendingButton for triggerPendingClick. Both take their label from the button; other
            // types give null.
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

    /**
     * Observer for track responses. The auth details are stored first, and a detail without a
     * state ends in stock-out. Ride-in-progress states stop polling and open tracking.
     * RE_ALLOTMENT stores the info, shows its text, starts a fixed list of eight demand timers,
     * checks for bids and retries in 5 s. AUTH_IN_PROGRESS shows progress and retries; anything
     * else is a stock-out.
     */
    private void onTrackResponse(TrackResponseModel model) {
        if (model != null) {
            allocationViewModel.setAuthDetails(model.getAuthDetails());
            TrackResponseModel.BookingDetail bookingDetails = model.getBookingDetails();
            if (bookingDetails != null) {
                String bookingState = bookingDetails.getBookingState();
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
                        allocationViewModel.setTrackInfo(reallotmentInfo);
                        showReallotmentMessage(buildReallotmentText(reallotmentInfo));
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
        // Without restorePickupMarker nothing starts when there is no pickup, the bearing is
        // already 0 or an animation is running. With it, the animation always runs so the marker
        // can be restored at its end.
        if (!restorePickupMarker && (pickupLocation == null || this.mapBearing == 0.0F || isAnimating)) {
            return;
        }
        // The update listener hands bearing, 0 − bearing and 360 − bearing to animateCameraZoom,
        // which picks the first delta below 180 degrees and the second otherwise, then applies
        // value + delta × fraction. Bearing 90 gives values from 90 down to 0; bearing 270 gives
        // values from 270 up to 360.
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
                setMapBearing(BookingAllocationFragment.this, 0.0F);
                setAnimating(BookingAllocationFragment.this, false);
                // Restoring restarts the marker rotation and refreshes the pickup marker on the
                // map view model.
                if (restorePickupMarker) {
                    showPickupMarker();
                    getOlaMapViewModel(BookingAllocationFragment.this).refreshMarker("allocation_pickup_marker");
                }
            }
        });
        animator.start();
        isAnimating = true;
    }

    /**
     * Fare-map key for a category: 'share' in any case maps to 'seat1', and every other value to
     * 'default'. getFare calls it with the category id.
     */
    private String mapShareToSeat(String shareType) {
        if(shareType.equalsIgnoreCase("share"))
            return "seat1";
        else
            return "default";
    }

    /**
     * Creates the adapter once. showRetryState sets it back to null, so the next bids build a
     * fresh one.
     */
    private void initAdapter() {
        if(adapter == null) {
            adapter = new BidsAdapter(getActivity(), bidCallback);
            bidsRecyclerView.setAdapter(adapter);
            bidsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        }
    }

    /**
     * The override message is replaced on every response, so one missing from the latest details
     * turns the override off.
     */
    private void updateRetryBookingDetails(RetryModel model) {
                if (ObjectsUtils.isNonNull(model.getRetryDetails()) && ObjectsUtils.isNonNull(model.getRetryDetails().getOverrideDQMessage())) {
                    overrideDqMessage = model.getRetryDetails().getOverrideDQMessage();
                }
                else {
                    overrideDqMessage = null;
                }
    }

    /**
     * Stops the view model's allocation work and drops any pending proceedBooking call.
     */
    private void stopAllocationPolling() {
        allocationViewModel.stopAllocation();
        allocationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * First step of the sheet animation, from 0 up to targetWidth. At its end the listeners are
     * removed and, if the fragment is still added, the second step runs from targetWidth to
     * targetHeight.
     */
    private void animateSheetTo(final int targetWidth, final int targetHeight) {
        isAdvancePaid = true;
        collapseAnimator = createSizeAnimator(0, targetWidth);

        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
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

    /**
     * Handles the ride-service booking status. ALLOCATION needs nothing; RE_ALLOTMENT and
     * AUTH_IN_PROGRESS retry after 5 s. PRE_AUTH_IN_PROGRESS and any other status push retryFlag
     * to the view model, the PRE_AUTH case only while retryFlag is false.
     */
    private void handleRetryStatus(@NonNull String status) {
        switch (status) {

            case "ALLOCATION":
                return;

            case "RE_ALLOTMENT":
            case AUTH_IN_PROGRESS:
                scheduleRetry();
                return;

            case PRE_AUTH_IN_PROGRESS:
                if(!retryFlag)
                    allocationViewModel.updateRetryFlag(retryFlag);
                return;

            default:
                allocationViewModel.updateRetryFlag(retryFlag);
                return;
        }
    }

    /**
     * Clears handler, which also carries the 5-second retries of scheduleRetry(), so those are
     * cancelled too.
     */
    private void cancelFareCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Button of type 2 with the auth-failure label, so createRetryButtonView inflates the
     * choose-another-ride layout for it.
     */
    private RetryButton createAuthFailureButton() {
        RetryButton button = new RetryButton();
        button.setMButtonType(2);
        button.setMButtonText(getString(R.string.auth_failure_cta));
        return button;
    }

    /**
     * True when the PiP subtext is non-empty and already shown in the banner; handleAllocation
     * uses it to avoid reporting the same banner twice.
     */
    private boolean isSameSubtitle(PipDetails pipDetails) {
        return ObjectsUtils.isNotEmpty(pipDetails.getSubText()) && pipDetails.getSubText().equals(pipBanner.getText().toString());
    }

    /**
     * Reloads the wait animation through fadeOutAndReturn only when the deciding value has
     * changed: secondText when present, else firstText. From showWaitMessage these are the
     * animation URL and asset name, so the same asset twice in a row does not reload.
     */
    private void updateHeaderText(String firstText, String secondText) {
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

    /**
     * Top inset in pixels from the ride service's discovery insets; 0 when either is missing.
     */
    private int getStatusBarInset() {
        RideServiceViewModel viewModel = allocationViewModel.getRideService();
        if (viewModel == null)
            return 0;

        Insets insets = viewModel.getDiscoveryLive().getValue();

        return insets != null ? insets.top : 0;
    }

    /**
     * The setup sheet is allowed only when the booking id is known, differs from the booking that
     * last showed the sheet, and the display count is at most the limit. With a limit of 10, a
     * count of 10 still allows it and a count of 11 does not.
     */
    private boolean shouldShowOlaPaySetup(int maxSetupDialogDisplayCount) {

        DebugLogKt.logIfDogfood("ola_pay_ingestion_logs", "maxSetupDialogDisplayCount : " + maxSetupDialogDisplayCount + " , BOOKING_ID : " + allocationViewModel.getBookingId() + " ," + "SESSION BOOKING ID : " +  pipController.getOlaPaySetupDialogBookingId()+ " , COUNT : " + pipController.getOlaPaySetupDisplayCount());

        return allocationViewModel.getBookingId() != null && !allocationViewModel.getBookingId().equalsIgnoreCase(pipController.getOlaPaySetupDialogBookingId())
                && pipController.getOlaPaySetupDisplayCount() <= maxSetupDialogDisplayCount;

    }

    /**
     * Clears isTryAgain first, so a cancel made from this blocker leaves the screen unless
     * acceptUpsell sets the flag again. The default texts go to applyCancelMessage with the
     * booking start time, and callers read the duration back from the message.
     */
    private CancelMessage buildCancelBooking() {
        resetCancelFlow();
        CancelMessage cancelMessage = new CancelMessage("NA",
                getString(R.string.cancel_booking_header),
                getString(R.string.cancel_booking_sub_header),
                getString(R.string.cancel_booking_positive_cta),
                getString(R.string.cancel_booking_negative_cta));
        allocationViewModel.applyCancelMessage(cancelMessage, bookingStartTime);
        return cancelMessage;
    }

    private void logStockOut(String event) {
        UpsellAnalytics.trackUpsellError(allocationViewModel.getCategoryType(), event);
    }

    /**
     * Sharing starts only when the service is not already running, neither the fragment nor the
     * app is in the background, and location permission is granted.
     */
    private boolean shouldStartLiveLocation() {
        boolean isServiceRunning = ServiceUtils.isServiceRunning(ShareLiveLocationService.class, getContext());
        boolean isLocationPermissionGranted = PermissionUtils.hasLocationPermission(getContext());
        OLog.log("LIVE_LOCATION  INSIDE BAF startSharingLiveLocationService(), " + isServiceRunning + " , appInBackground : " + appInBackground
                + " , APP appInBackground : " + OlaApp.isInBackground + " , Location permission : " + isLocationPermissionGranted);
        return !isServiceRunning && !appInBackground && !OlaApp.isInBackground && isLocationPermissionGranted;
    }

    /**
     * Binds the layer once, then removes the orchestrator observers so later emissions do not bind
     * it again.
     */
    private void attachMapLayer(MapsOrchestrator mapsOrchestrator) {
        mapsOrchestrator.bindLayer(mapLayer, this);
        mapViewModel.getOrchestratorLive().removeObservers(getViewLifecycleOwner());
    }

    /**
     * Uses the booking's drop when booking data exists, otherwise the current drop; both paths
     * need a pickup.
     */
    private void updateDropLocation() {
        BookingData bookingData = allocationViewModel.getBookingData();
        if (bookingData != null && pickupLocation != null) {
            dropLocation = bookingData.getDropLocation();
            updateRouteLocations(pickupLocation, dropLocation);
        }
        else if(pickupLocation != null)
            updateRouteLocations(pickupLocation, dropLocation);

    }

    /**
     * Copies the broker connection parameters. Null comes back when the response has none, and
     * buildBrokerModel then leaves the model's params unset.
     */
    private MqttParams buildMqttParams(LiveLocationResponse.MqttParams2 mqttParamsResponse) {
        if(mqttParamsResponse != null)
            return new com.lorvinor.mqttbrokermodel.MqttParams(mqttParamsResponse.getSuQos(), mqttParamsResponse.getPubQos(), mqttParamsResponse.getConnectTimeout(),
                    mqttParamsResponse.getKeepAlive(), mqttParamsResponse.getCleanSession(), mqttParamsResponse.getAutoReconnect(),
                    mqttParamsResponse.getConnectionRetryCount(), mqttParamsResponse.getUid());

        return null;
    }
    /**
     * Profile from the repository state, stored by isBiddingEnabled. It supplies the user id for
     * live sharing and the first-use counter in updateBookingInfo.
     */
    private UserProfile customerProfile;
    private String bookingStatus;
    /**
     * advanceWaitMessage's bookkeeping: the duration of the last shown message, and the seconds of
     * messages already scheduled.
     */
    private int lastWaitMessageSeconds;
    private int accumulatedWaitSeconds;
    /**
     * Blocker sheets and key from the allocation model, used by getUpsellBlockerSheetData while
     * crossSellFlag is set.
     */
    private Map<String, UpsellBlockerSheetData> blockerSheets;
    private String blockerSheetKey;
    /**
     * Initial wait-screen title from the 'alloc_title_text' argument; restoreAllocTitle puts it
     * back.
     */
    private String allocTitleText;
    /**
     * Wait-screen messages of the latest retry details, in display order.
     */
    private List<WaitScreenMessages> waitMessages;
    private boolean progressStarted;
    private MainActivityViewModel mainViewModel2;
    /**
     * Cleared together with uiHandler by clearHandlers before tracking opens.
     */
    private Handler pollHandler;
    /**
     * searchingLayout is the same view as allocatingLayout, and retryLayout the same as
     * rootLayout; onCreateView binds both names.
     */
    private ConstraintLayout searchingLayout;
    private ConstraintLayout retryLayout;
    private ImageView driverImage;
    private TextView reallotmentText;
    private boolean sheetDragging;
    private int progressIndex;
    private boolean progressRunning;
    /**
     * Set by showBottomSheet() when content is first laid out. After that, layout changes animate
     * the peek from its current value instead of running the first-time two-step animation.
     */
    private boolean isSheetInitialised;
    private boolean isSheetHidden;
    private String crossSellCategoryId;
    private String crossSellTitle;
    private String crossSellSubTitle;
    private BroadcastReceiver bookingReceiver;

    /**
     * Stores the repository's profile in customerProfile as a side effect. Bids are shown when the
     * profile asks for retry progress.
     */
    private boolean isBiddingEnabled() {
        customerProfile = BookingRepository.getInstance().getStateLive().getValue();
        return ObjectsUtils.isNonNull(customerProfile) && customerProfile.isShowRetryProgress();
    }

    /**
     * Registers the back receiver for the back-pressed broadcast; onDestroyView unregisters it.
     */
    private void loadAllocationData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BACK_PRESSED_RECEIVER_NAME);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(backPressReceiver, intentFilter);
    }

    /**
     * Runs only with a feature config that has cancellation V2 off. The bar shows pickup only when
     * there is no drop, else pickup and drop, and the map bottom padding becomes bottomInset plus
     * 20 dp.
     */
    private void updateSearchBar(@NonNull LocationData pickupLocation, LocationData dropLocation) {
        if (ObjectsUtils.isNonNull(pipController.getFeatureConfig()) && !pipController.getFeatureConfig().isCancellationV2Enabled()) {
            searchBar.setVisibility(View.VISIBLE);
            if (!ObjectsUtils.isNonNull(dropLocation)) {
                searchBar.bind(TrackSearchBar.BarMode.Pickup, buildSearchBarModel(pickupLocation, dropLocation));
            } else {
                searchBar.bind(TrackSearchBar.BarMode.PickupAndDrop, buildSearchBarModel(pickupLocation, dropLocation));
            }
            cardPresenter.applyPadding();
            olaMapViewModel.setPadding(0, expandedTopPadding, 0, bottomInset + (int) StringUtils.dpToPx(20));
            olaMapViewModel.setBottomPadding(bottomInset + (int) StringUtils.dpToPx(20));
        }
    }

    /**
     * Setup-blocker data for a type from configuration. Null comes back when the configuration,
     * the type or the data map is missing.
     */
    private ConfigurationResponse.OlaPaySetupBlockerData getOlaPaySetupBlocker(String type) {
        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (ObjectsUtils.isNonNull(config) && ObjectsUtils.isNotEmpty(type)
                && ObjectsUtils.isNonNull(config.olaPaySetupBlockerData)) {

            return config.olaPaySetupBlockerData.get(type);
        }
        return null;
    }

    /**
     * Delegates the insufficient-balance test to the payment instrument helper; false for a null
     * response.
     */
    private boolean isInsufficientWallet(AllocationFailureResponse response) {
        return ObjectsUtils.isNonNull(response)
                && PaymentInstrumentUtils.isWalletInsufficient(response.reason);
    }

    /**
     * Shows the wait animation instead of bids and drops the adapter after clearing its callbacks.
     */
    private void showRetryState() {
        animationView.setVisibility(View.VISIBLE);
        bidsRecyclerView.setVisibility(View.GONE);

        if (ObjectsUtils.isNonNull(adapter)) {
            adapter.clearCallbacks();
            adapter = null;
        }
    }

    /**
     * Increments the first-use counter on the profile when that experience is enabled and a
     * profile is loaded.
     */
    private void updateBookingInfo() {
        if (allocationViewModel.getRideService().isBfseFtuxEnabled()) {
            if (ObjectsUtils.isNonNull(customerProfile)) {
                int counter = customerProfile.getBfseFtuxCounter();
                customerProfile.setBfseFtuxCounter(++counter);
            }
        }
    }

    /**
     * Bundle for the payments screen opened from the setup sheet, carrying currency, booking id
     * and pickup. The UPI flag is added only when true.
     */
    private Bundle buildPaymentBundle(boolean isUpi) {
        Bundle bundle = new Bundle();
        bundle.putString("PAYMENT_CONST_CURRENCY", pipController.getLaunchCurrencyCode());
        bundle.putBoolean("PAYMENT_CONST_NEW_FLOW", true);
        bundle.putString("PAYMENT_CONST_HEADING", getContext().getString(R.string.payment_method));
        bundle.putString("PAYMENT_CONST_SOURCE_SCREEN", "hamburger".toLowerCase());
        bundle.putString("booking_id", allocationViewModel.getBookingId());
        bundle.putParcelable("PAYMENT_PICKUP_LOCATION", Parcels.wrap(pickupLocation));
        if (isUpi) {
            bundle.putBoolean("ola_pay_upi", isUpi);
        }
        bundle.putString("flow", "allocation_setup");
        return bundle;
    }

    /**
     * Sheet height for the retry cards: container height + margin_30 − bid-list height +
     * dk_const_140, worked out only once the layout has a positive height. Later changes animate
     * the peek to it; the first change shows the sheet and runs the two-step animation with that
     * value as both ends.
     */
    private void onRetryLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top > 0) {
            int sheetHeight = retryCardsContainer.getMeasuredHeight()
                    + getResources().getDimensionPixelSize(R.dimen.margin_30)
                    - bidsRecyclerView.getMeasuredHeight()
                    + getResources().getDimensionPixelSize(R.dimen.dk_const_140);
            if (isSheetInitialised) {
                animateSheetPeek(bottomSheetBehavior.getPeekHeight(), sheetHeight);
            } else if (!isSheetHidden) {
                showBottomSheet();
                animateSheetTo(sheetHeight, sheetHeight);
            }
        }
    }

    private void resetCrossSellData() {
        isRideTracking = false;
        crossSellCategoryId = null;
        crossSellTitle = null;
        crossSellSubTitle = null;
        crossSellPricing = null;
    }

    /**
     * Shows the message before waitMessageIndex, which advanceWaitMessage has already moved past
     * the shown one; with index 3, message 2 is shown. Nothing happens when that index is out of
     * range.
     */
    private void showPreviousWaitMessage() {
        int index = waitMessageIndex - 1;
        if (index >= 0) {
            List<WaitScreenMessages> messages = waitMessages;
            if (messages != null && index < messages.size()) {
                WaitScreenMessages message = waitMessages.get(index);
                showWaitMessage(ObjectsUtils.isNotEmpty(message.getDqTitle()) ? message.getDqTitle() : message.getText(),
                        message.getDqSubtitle(), message.getLottieAnimationUrl(), message.getLottieAnimationName());
                updateZoomFromMessage(index);
            }
        }
    }

    /**
     * Peak pricing of a category; null for an empty id or missing pricing.
     */
    private PeakPricing getPeakPricingFor(PricingResponseData pricingData, String categoryId) {
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            Pricing pricing = getPricing(categoryId, pricingData);
            if (pricing != null) {
                return pricing.getPeakPricing();
            }
        }
        return null;
    }

    /**
     * Peek height = allocatingLayout + margin_30, and expanded height = flex container + peek +
     * search bar, once the layout is non-empty. The first change shows the sheet and animates 0 →
     * peek → expanded; later changes animate from the current peek to the expanded height.
     */
    private void onAllocatingLayoutChange(View view, int left, int top, int right, int bottom,
                                          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top > 0) {
            titleText.getMeasuredHeight();
            int peekHeight = allocatingLayout.getMeasuredHeight()
                    + getResources().getDimensionPixelSize(R.dimen.margin_30);
            int expandedHeight = flexContainer.getMeasuredHeight() + peekHeight + searchBar.getMeasuredHeight();
            if (isSheetInitialised) {
                animateSheetPeek(bottomSheetBehavior.getPeekHeight(), expandedHeight);
            } else if (!isSheetHidden) {
                showBottomSheet();
                animateSheetTo(peekHeight, expandedHeight);
            }
        }
    }

    private void clearHandlers() {
        uiHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
    }

    // Skips the wait messages whose time has already passed and shortens the first pending one.
    private void adjustWaitMessages(int elapsedSeconds, RetryDetails details) {
        // Example: elapsed 25 with durations 10, 20 and 40 moves waitMessageIndex on by 2 and
        // shortens the third message to 15. The durations are changed in place on the retry
        // details; without messages nothing changes.
        if (details.getDqMessages() != null) {
            for (WaitScreenMessages message : details.getDqMessages()) {
                int duration = message.getDuration();
                if (duration > elapsedSeconds) {
                    message.setDuration(duration - elapsedSeconds);
                    return;
                }
                waitMessageIndex++;
            }
        }
    }

    /**
     * Builds a LocationData at the pickup coordinates; the address is copied only when non-empty.
     */
    private LocationData toLocationData(PickupDetails details) {
        LocationData data = new LocationData();
        data.mLatLng = new LatLng(details.getLat(), details.getLng());
        if (ObjectsUtils.isNotEmpty(details.getAddress())) {
            data.mAddress = details.getAddress();
        }
        return data;
    }

    /**
     * Each frame sets the peek height and, once the map reports ready, uses the same height as the
     * map view model's bottom padding.
     */
    private void onPeekAnimationUpdate(ValueAnimator animator) {
        int peekHeight = (Integer) animator.getAnimatedValue();
        bottomSheetBehavior.setPeekHeight(peekHeight);
        if (Boolean.TRUE.equals(mainViewModel2.mapReady.getValue())) {
            olaMapViewModel.setPadding(0, expandedTopPadding, 0, peekHeight);
            olaMapViewModel.setBottomPadding(peekHeight);
        }
    }

    /**
     * Empties the bar without animation and rewinds the progress counters.
     */
    private void resetProgress() {
        progressBar.setProgressWithoutAnim(0);
        progressRunning = false;
        progressIndex = 0;
    }

    /**
     * Needs pickup details; the drop is the last waypoint when there is one.
     */
    private void showSearchBar(LocationDetails details) {
        if (details != null) {
            PickupDetails pickupDetails = details.getPickupDetails();
            if (pickupDetails != null) {
                updateSearchBar(toLocationData(pickupDetails), dropLocationFrom(details));
            }
        }
    }

    private String getReAllotmentText(TrackResponseModel.ReAllotmentDetails details) {
        return details != null ? details.getReAllotmentText() : null;
    }

    private void restartTracking() {
        allocationViewModel.startTracking();
    }

    private void restoreAllocTitle() {
        setAllocTitle(allocTitleText);
        setDefaultDriverImage();
    }

    /**
     * Posts advanceWaitMessage on uiHandler after delayMs.
     */
    private void scheduleWaitMessage(int delayMs) {
        uiHandler.postDelayed(() -> advanceWaitMessage(), delayMs);
    }

    /**
     * Copies the primary and secondary broker settings, the retry, buffer, expiry and stop
     * settings, and the connection parameters into the model that the live-location service and
     * the bidding helper connect with. A missing broker leaves its slot unset, and a null config
     * gives null.
     */
    private MqttBrokerModel buildBrokerModel(LiveLocationResponse.LiveLocation config) {
        if (config != null) {
            MqttBrokerModel model = new MqttBrokerModel();
            LiveLocationResponse.BrokerDetails2 primaryBroker = config.getPrimaryBroker();
            if (primaryBroker != null) {
                BrokerDetails details = new BrokerDetails();
                details.setChannelId(primaryBroker.getChannelId());
                details.setClientId(primaryBroker.getClientId());
                details.setHost(primaryBroker.getHost());
                details.setUid(primaryBroker.getUid());
                details.setCode(primaryBroker.getCode());
                details.setPubTopic(primaryBroker.getPubTopic());
                details.setSubTopic(primaryBroker.getSubTopic());
                details.setPort(primaryBroker.getPort());
                details.setProtocol(primaryBroker.getProtocol());
                model.setPrimaryBroker(details);
            }
            LiveLocationResponse.BrokerDetails2 secondaryBroker = config.getSecondaryBroker();
            if (secondaryBroker != null) {
                BrokerDetails details = new BrokerDetails();
                details.setHost(secondaryBroker.getHost());
                details.setUid(secondaryBroker.getUid());
                details.setCode(secondaryBroker.getCode());
                details.setPubTopic(secondaryBroker.getPubTopic());
                details.setSubTopic(secondaryBroker.getSubTopic());
                details.setChannelId(secondaryBroker.getChannelId());
                details.setClientId(secondaryBroker.getClientId());
                details.setPort(secondaryBroker.getPort());
                details.setProtocol(secondaryBroker.getProtocol());
                model.setSecondaryBroker(details);
            }
            model.setConnectionRetryCount(config.getConnectionRetryCount());
            model.setBufferMaxDuration(config.getBufferMaxDuration());
            model.setValidTill(config.getValidTill());
            model.setStopConnection(config.getStopConnection());
            model.setMetadata(config.getMetadata());
            MqttParams params = buildMqttParams(config.getMqttParams());
            if (params != null) {
                model.setMqttParams(params);
            }
            return model;
        }
        return null;
    }

    /**
     * A parcel (bike package) booking that stocked out: the stock-out view, with the delivery
     * wording on the cancel button; the retry buttons stay only when showRetryButtons is set.
     */
    private void handleBikePackageStockOut(boolean showRetryButtons) {
        showStockOut(stockOutDetails);
        retryCancel.setText(R.string.cancel_delivery);
        if (!showRetryButtons) {
            buttonContainer.removeAllViews();
            buttonContainer.setVisibility(View.GONE);
        }
    }

    // The sheet's peek height moves from one height to the other.
    private void updateSheetRange(float fromHeight, float toHeight) {
        animateSheetPeek((int) fromHeight, (int) toHeight);
    }

    // Once the camera has moved to the retry cabs, the map padding is set back to the sheet's.
    private void onCameraUpdate(CameraUpdate update) {
        if (update != null && isAdded()) {
            cardPresenter.applyPadding();
        }
    }

    /**
     * Equal offsets are ignored; otherwise the peek animates from offsetX to offsetY.
     */
    private void onCameraChange(ScreenPoint point) {
        if (!sheetDragging && point != null) {
            float x = point.offsetX;
            float y = point.offsetY;
            if (x != y) {
                updateSheetRange(x, y);
            }
        }
    }

    /**
     * Returns the wait and demand counters to their start, allocationState to NA and bookingStatus
     * to NOT_STARTED, so the next applyRetryDetails restarts the message chain. The searching
     * layout is shown again when the presenter has a view.
     */
    private void resetAllocationState() {
        demandTimerIndex = 0;
        lastWaitMessageSeconds = 0;
        accumulatedWaitSeconds = 0;
        waitMessageIndex = 0;
        retryCount = 0;
        progressStarted = false;
        allocationState = AllocationState.NA;
        bookingStatus = "NOT_STARTED";
        stockOutDetails = null;
        if (allocationPresenter != null && allocationPresenter.getView() != null) {
            allocationPresenter.setMode(0);
            allocationPresenter.show();
            allocationPresenter.getView().setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An override with both title and message wins, and its message is passed on as the animation
     * argument. Otherwise an empty title falls back to the 'searching' string, an empty subtitle
     * hides the subtitle view, and the animation follows headerTitle and headerSubTitle.
     */
    private void showWaitMessage(String title, String subTitle, String headerTitle, String headerSubTitle) {
        if (ObjectsUtils.isNonNull(overrideDqMessage) && ObjectsUtils.isNotEmpty(overrideDqMessage.getDqTitle())
                && ObjectsUtils.isNotEmpty(overrideDqMessage.getMessage())) {
            setAllocTitle(overrideDqMessage.getDqTitle());
            updateHeaderText(overrideDqMessage.getMessage(), null);
        } else {
            setAllocTitle(!ObjectsUtils.isNotEmpty(title) ? getResources().getString(R.string.searching) : title);
            if (ObjectsUtils.isNotEmpty(subTitle)) {
                retrySubTitle.setText(subTitle);
                retrySubTitle.setVisibility(View.VISIBLE);
            } else {
                retrySubTitle.setVisibility(View.GONE);
            }
            updateHeaderText(headerTitle, headerSubTitle);
        }
    }

    /**
     * crossSellFlag chooses between the allocation model's sheets and the retry model's sheets;
     * null when the chosen map is null.
     */
    private UpsellBlockerSheetData getUpsellBlockerSheetData() {
        Map<String, UpsellBlockerSheetData> sheets;
        String key;
        if (crossSellFlag) {
            sheets = blockerSheets;
            key = blockerSheetKey;
        } else {
            sheets = blockerSheetData;
            key = blockerSheetKey2;
        }
        return sheets != null ? sheets.get(key) : null;
    }

    private void onSheetPeekUpdate(ValueAnimator animator) {
        int peekHeight = (Integer) animator.getAnimatedValue();
        bottomSheetBehavior.setPeekHeight(peekHeight);
    }

    /**
     * Puts the presenter back in mode 0 and shows the searching card instead of the stock-out
     * card.
     */
    private void showSearchingState() {
        allocationPresenter.setMode(0);
        allocationPresenter.show();
        allocationPresenter.getView().setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to the pip_reallotment_text string when the text is empty.
     */
    private void showReallotmentText(String text) {
        String defaultText = getString(R.string.pip_reallotment_text);
        String displayText = !ObjectsUtils.isNotEmpty(text) ? defaultText : text;
        reallotmentText.setText(displayText);
    }

    /**
     * Builds the card for the first cross-sell category from names, images, fares, tags and
     * feature icons in the blocker and pricing data. With no first category or no id, an empty
     * model comes back.
     */
    private DefaultCabCategory.UiModel buildCategoryModel(CategoryCrossSellBlockerData categoryCrossSellBlockerData,
                                                          Context context, PricingResponseData pricingResponseData) {
        DefaultCabCategory.UiModel model = new DefaultCabCategory.UiModel();
        String categoryId = null;
        List<CategoriesData> categoriesDataList = categoryCrossSellBlockerData.getCategoriesData();
        CategoriesData categoriesData = null;
        if (ObjectsUtils.isNotEmptyList(categoriesDataList)) {
            categoriesData = categoriesDataList.get(0);
        }
        if (ObjectsUtils.isNonNull(categoriesData)) {
            categoryId = categoriesData.getId();
        }

        if (ObjectsUtils.isNotEmpty(categoryId) && ObjectsUtils.isNonNull(categoriesData)) {
            model.loading = categoriesData.isRetryEnabled();
            if (ObjectsUtils.isNotEmpty(categoriesData.getDisplayName())) {
                model.title = categoriesData.getDisplayName();
                model.unusedFlag = true;
            }
            MerchandisingCategoryData merchandisingCategoryData = categoryCrossSellBlockerData.getMerchandisingCategoryData();
            String pathForScreenDensity = merchandisingCategoryData != null
                    ? merchandisingCategoryData.getImageBaseUrl() : null;
            MerchandisingData merchandisingData = getMerchandising(categoryId, merchandisingCategoryData);
            // detailText is empty when the category has no merchandising data.
            model.detailText = ObjectsUtils.isNonNull(merchandisingData) ? merchandisingData.getDisplayText() : "";

            Pricing pricing = getPricing(categoryId, pricingResponseData);
            if (pricing != null) {
                PricingMerchandisingData pricingMerchandising = pricing.getPricingMerchandisingData();
                if (pricingMerchandising != null) {
                    model.selectedDetail = pricingMerchandising.getDisplayText();
                }
                CategoryFare fare = getFare(categoryId, pricingResponseData);
                if (fare != null) {
                    // Both fare texts follow the coin-burn consent.
                    model.price = FareTextKt.getFareText(fare, hasCoinBurnConsent());
                    model.oldPrice = FareTextKt.getFareStrikeText(fare, hasCoinBurnConsent());
                }
                // The info badge is set only when a default fare breakdown exists.
                model.moreInfoEnabled = AllocationDataHelper.getDefaultFareBreakUp(pricing) != null;

                if (model.moreInfoEnabled) {
                    model.badgeDrawable = ContextCompat.getDrawable(context, R.drawable.icr_info);
                }
            }
            model.mainImage = CabImageUtils.loadCategoryDrawableReversed(categoriesData.getId(), categoryCrossSellBlockerData.getAssetsBundleName(), context);
            model.newBadgeVisible = categoriesData.isBannerEnabled();
            String eta = AllocationDataHelper.getDiscoveryEta(categoryId, categoryCrossSellBlockerData.getDiscoveryData());
            model.etaValue = ObjectsUtils.isNotEmpty(eta) ? eta : "";
            HashMap<String, String> featureTemplate = categoryCrossSellBlockerData.getFeatureTemplate();
            if (ObjectsUtils.isNotEmptyMap(featureTemplate)) {
                String templateType = featureTemplate.get(categoryId);
                ArrayList<OptionModel> optionModels = new ArrayList<>();
                // The 'merchandise' template builds options from features tagged category_panel
                // that have an icon and a base URL; any other template takes the helper's preset
                // images. The list is set only when it is non-empty.
                if ("merchandise".equalsIgnoreCase(templateType) && ObjectsUtils.isNonNull(merchandisingData)) {
                    ArrayList<FeaturesItem> merchandisingFeatures = merchandisingData.getFeatures();
                    String baseUrl = null;
                    if (ObjectsUtils.isNonNull(merchandisingCategoryData)) {
                        baseUrl = merchandisingCategoryData.getImageBaseUrl();
                    }
                    if (ObjectsUtils.isNotEmptyList(merchandisingFeatures)) {
                        for (FeaturesItem item : merchandisingFeatures) {
                            if ("category_panel".equalsIgnoreCase(item.getTag())
                                    && ObjectsUtils.isNotEmpty(baseUrl) && ObjectsUtils.isNotEmpty(item.getIconUrl())) {
                                OptionModel option = new OptionModel(AllocationDataHelper.buildDensityUrl(baseUrl, item.getIconUrl()), item.getText(), templateType);
                                optionModels.add(option);
                            }
                        }
                    }
                } else {
                    optionModels = AllocationDataHelper.getFeatureImages(templateType);
                }

                if (optionModels.size() > 0) {
                    model.items = optionModels;
                }
            }
            Map<String, ArrayList<String>> categoryFeatureTemplates = categoryCrossSellBlockerData.getCategoryFeatureTemplates();
            if (ObjectsUtils.isNotEmptyMap(categoryFeatureTemplates)
                    && ObjectsUtils.isNotEmptyList(categoryFeatureTemplates.get(categoryId))) {
                model.tags = categoryFeatureTemplates.get(categoryId);
            }
            String selectedCategoryId = categoryId;
            CategoriesData selectedCategory = categoriesData;
            // The card's action opens the fare details of this category.
            model.actionListener = sectionType ->
                    showStockOutFareDetails(pricing, selectedCategoryId, selectedCategory, merchandisingData, pathForScreenDensity, sectionType);
            Tags tags = AllocationDataHelper.getCategoryTags(categoryId, pricingResponseData);
            String energyType = null;
            boolean isPoiPricing = false;
            boolean hasCoupon = false;
            boolean hasSteadyEta = false;
            if (ObjectsUtils.isNonNull(tags)) {
                isPoiPricing = tags.getPass();
                hasSteadyEta = tags.getSelect();
                hasCoupon = tags.getCoupon();
                energyType = tags.getPeakType();
            }
            int dynamicPriceResource = 0;
            // 'lean' in any case adds the surge icon; any other peak type leaves none.
            if ("lean".equalsIgnoreCase(energyType)) {
                dynamicPriceResource = R.drawable.icr_surge;
            }
            model.secondaryIcon = dynamicPriceResource == 0 ? null : ContextCompat.getDrawable(context, dynamicPriceResource);
            model.primaryBadgeVisible = hasCoupon;
            model.featuredVisible = isPoiPricing;
            model.extraText = energyType;
            model.infoIconVisible = hasSteadyEta;
            model.categoryId = categoriesData.getId();
            model.colorHex = AllocationDataHelper.getBannerColor(categoryId, categoryCrossSellBlockerData.getNewBannerColorCodes());
        }
        return model;
    }
    private BottomSheetMessageDialog retryDialog;
    private BottomSheetMessageDialog paymentStatusDialog;
    private BottomSheetMessageDialog errorSheet;
    private Handler demandTimerHandler;
    private boolean demandTimerEnabled;
    private TextView headerView;
    private View pickupMarkerView;
    private ImageView pipImage;
    private ValueAnimator sizeAnimator;
    private boolean demandTimersStarted;
    private boolean flexLayoutEnabled;
    private String bookingStateName;
    private String crossSellCategoryName;
    private String imageBaseUrl;
    private MerchandisingData merchandisingData;

    /**
     * Only the pricing, the category's display name and data reach the dialog. The display name
     * goes in the address slot of showFareDialog, and the section is ALLOCATION whatever
     * sectionType is.
     */
    private void showStockOutFareDetails(Pricing pricing, String categoryId, CategoriesData categoriesData,
            MerchandisingData data, String subText, SectionType sectionType) {
        FareBreakUp fareBreakUp = AllocationDataHelper.getDefaultFareBreakUp(pricing);
        FareBreakUp secondaryFareBreakUp = AllocationDataHelper.getDefaultRateCard(pricing);
        showFareDialog(fareBreakUp, secondaryFareBreakUp, SectionType.ALLOCATION,
                categoriesData.getDisplayName(), data, "stock_out");
    }

    /**
     * Sets the switcher only for a new, non-null title, so it animates only on a change.
     */
    private void updateRetryTitle(String title) {
        String currentTitle = ((TextView) retryTitleSwitcher.getCurrentView()).getText().toString();
        if (title != null && !currentTitle.equals(title)) {
            retryTitleSwitcher.setText(title);
        }
    }

    /**
     * Posts showNextDemandTimer on demandTimerHandler after delay milliseconds.
     */
    private void scheduleDemandTimer(int delay) {
        demandTimerHandler.postDelayed(() -> showNextDemandTimer(), delay);
    }

    /**
     * Each side of the bar is filled only when its location is given.
     */
    private TrackSearchBar.UiModel buildTrackSearchUiModel(LocationData pickup, LocationData drop) {
        TrackSearchBar.UiModel model = new TrackSearchBar.UiModel();
        if (pickup != null) {
            TrackSearchBar.UiModel.Info info = new TrackSearchBar.UiModel.Info();
            info.text = pickup.getDisplayAddress();
            model.pickup = info;
        }
        if (drop != null) {
            TrackSearchBar.UiModel.Info info = new TrackSearchBar.UiModel.Info();
            info.text = drop.getDisplayAddress();
            model.drop = info;
        }
        return model;
    }

    private void resetBackPress() {
        handleBackPress(false);
    }

    /**
     * Runs only while a context is available.
     */
    private void runWithStatusBarColor(int statusBarColor) {
        FragmentExtensionsKt.runIfContextAvailable(this, () -> setStatusBarColor(statusBarColor));
    }

    /**
     * The list is replaced on every call, but the timer chain starts only once. Later lists are
     * read by the running chain from the current demandTimerIndex.
     */
    private void startDemandTimers(List<DemandTimer> demandTimers) {
        this.demandTimers = demandTimers;
        if (!demandTimersStarted) {
            demandTimersStarted = true;
            scheduleDemandTimer(0);
        }
    }

    /**
     * Resizes the sheet from the flex container when flexLayoutEnabled is set, otherwise from the
     * root layout.
     */
    private void addLayoutChangeListener() {
        if (flexLayoutEnabled) {
            flexContainer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom) -> onFlexLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom));
        } else {
            rootLayout.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom) -> onRootLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom));
        }
    }

    /**
     * Fills the pickup from a retry response only while none is known, and treats a latitude or
     * longitude of 0 as missing. It then restarts the marker rotation and adds the pickup marker
     * on whichever map is active.
     */
    private void updatePickupLocation(RetryModel model) {
        if (pickupLocation == null && model.getLocationDetails() != null) {
            PickupDetails pickupDetails = model.getLocationDetails().getPickupDetails();
            if (pickupDetails != null && pickupDetails.getLat() != 0.0 && pickupDetails.getLng() != 0.0) {
                LocationData data = new LocationData();
                data.mLatLng = new LatLng(pickupDetails.getLat(), pickupDetails.getLng());
                pickupLocation = data;
                showPickupMarker();
                if (pickupLocation != null) {
                    if (mainViewModel2.isOlaMapActive()) {
                        olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder("allocation_pickup_marker",
                                MarkerType.PICKUP).setPosition(pickupLocation.getLatLng()).build());
                        olaMapViewModel.setCameraState(new OlaCameraState.Builder()
                                .setTarget(pickupLocation.getLatLng()).build());
                    } else {
                        mapLayer.addMarker(new OMarkerViewOptions().withLatLng(pickupLocation.getLatLng())
                                .setDisableMapRotation(true).withView(pickupMarkerView));
                        MapElement marker = pickupMarker;
                        if (marker != null) {
                            marker.notifyAdded();
                        }
                        OMarkerViewOptions options = new OMarkerViewOptions()
                                .withLatLng(new LatLng(pickupLocation.getLatLng().latitude,
                                        pickupLocation.getLatLng().longitude));
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                com.lorvinor.customer.R.drawable.ic_pickup);
                        Context context = requireContext();
                        Objects.requireNonNull(context);
                        OMarkerViewOptions elevatedOptions = options.withElevatedBitmap(bitmap, context, 4);
                        pickupMarker = mapLayer.addMarker(elevatedOptions);
                    }
                }
            }
        }
    }

    /**
     * Processes the ride service's current booking status again.
     */
    private void refreshAllocationStatus() {
        handleAllocationStatus((String) allocationViewModel.getRideService().getBookingStatus().getValue());
    }

    /**
     * Keeps the merchandising image base URL and the category's merchandising data for the
     * cross-sell card.
     */
    private void updateMerchandisingData(CategoryCrossSellBlockerData blockerData, String categoryId) {
        MerchandisingCategoryData merchandisingCategoryData = blockerData.getMerchandisingCategoryData();
        if (merchandisingCategoryData != null) {
            imageBaseUrl = merchandisingCategoryData.getImageBaseUrl();
        }
        merchandisingData = buildMerchandisingData(categoryId, merchandisingCategoryData);
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes each animated value to the view's layout height over 500 ms; callback may be null.
     */
    private void animateHeight(View view, int fromHeight, int toHeight, AnimationCallback callback) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimator) {
                int intValue = (Integer) updatedAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = intValue;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationCallback animationCallback = callback;
                if (animationCallback != null) {
                    animationCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {
                AnimationCallback animationCallback = callback;
                if (animationCallback != null) {
                    animationCallback.onAnimationStart();
                }
            }
        });
        animator.setDuration(500L);
        animator.start();
    }

    /**
     * Status is matched in upper case. SUCCESS shows the allocation result. IN_PROGRESS and
     * FAILURE replace the payment-status sheet, only when attached and the dialog exists, and its
     * dismissal either checks the booking status again or goes back. Anything else checks the
     * booking status again.
     */
    private void handlePaymentStatus(String status, String instrumentType, AllocationModel model, String header,
            String text, String ctaText) {
        String upperStatus = status.toUpperCase(java.util.Locale.ROOT);
        switch (upperStatus) {
            case "SUCCESS":
                AllocationAnalytics.trackPaymentSuccess();
                AllocationAnalytics.reportBookingConfirmationStatus("success", instrumentType);
                handleAllocationSuccess(model);
                break;
            case "IN_PROGRESS":
                AllocationAnalytics.reportBookingConfirmationStatus("IN_PROGRESS", instrumentType);
                if (isAdded()) {
                    BottomSheetMessageDialog dialog = paymentStatusDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        paymentStatusDialog.setDismissAction(() -> refreshAllocationStatus());
                        paymentStatusDialog.showMessage(header, text, ctaText,
                                com.lorvinor.customer.R.drawable.ic_dialog_alert);
                    }
                }
                break;
            case "FAILURE":
                if (isAdded()) {
                    BottomSheetMessageDialog dialog = paymentStatusDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        AllocationAnalytics.reportBookingConfirmationStatus("failure", instrumentType);
                        paymentStatusDialog.setDismissAction(() -> resetBackPress());
                        paymentStatusDialog.showMessage(header, text, ctaText,
                                com.lorvinor.customer.R.drawable.ic_dialog_failure);
                    }
                }
                break;
            default:
                handleAllocationStatus((String) allocationViewModel.getRideService().getBookingStatus().getValue());
                break;
        }
    }

    private static void doNothing() {}

    /**
     * Uses the configured generic-failure texts and does nothing without them.
     */
    private void showPipGenericError() {
        PictureInPicture.ConfigPipDetails details = getPipConfig();
        if (details != null && details.genericFailure != null) {
            pipOverlay.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.INVISIBLE);
            headerView.setText(details.genericFailure.text);
            pipStockOutSubtext.setText(details.genericFailure.subText);
            pipImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    com.lorvinor.customer.R.drawable.ic_pip_app_error));
        }
    }

    /**
     * Cancels a running size animation before starting a 150 ms linear one.
     */
    private void animateSize(int from, int to) {
        ValueAnimator animator = sizeAnimator;
        if (animator != null) {
            animator.cancel();
        }
        (sizeAnimator = ValueAnimator.ofInt(from, to)).setInterpolator(new LinearInterpolator());
        sizeAnimator.setDuration(150L);
        sizeAnimator.addUpdateListener(updatedAnimator -> onSizeAnimationUpdate(updatedAnimator));
        sizeAnimator.start();
    }

    /**
     * Falls back to the auth_progress_text string when no progress text is given; the subtitle is
     * cleared even without details.
     */
    private void showAuthProgress(AuthDetails details) {
        if (details != null) {
            updateRetryTitle(details.getAuthProgressText() != null ? details.getAuthProgressText()
                    : getString(com.lorvinor.customer.R.string.auth_progress_text));
            animationView.setImageResource(com.lorvinor.customer.R.drawable.ic_auth_in_progress);
        }
        retrySubTitle.setText("");
    }

    /**
     * Builds the status-sheet texts. IN_PROGRESS defaults are replaced by non-empty texts from the
     * response's status sheet, FAILURE defaults by non-null booking-failure texts, and other
     * statuses get null texts. The instrument type for analytics is empty when no instrument is
     * selected.
     */
    private void onPaymentStatusReceived(AllocationModel model, String status, PaymentStatusResponse response) {
        DebugLogKt.logDebug("RazorpayManager", "Payment status call response status: " + status);
        InstrumentItem selectedInstrument = (InstrumentItem) allocationViewModel.getRideService()
                .getSelectedInstrument().getValue();
        Instrument mInstrument;
        InstrumentAttributes attributes;
        String defaultInstrumentType;
        if (selectedInstrument != null && (mInstrument = selectedInstrument.mInstrument) != null
                && (attributes = mInstrument.attributes) != null) {
            defaultInstrumentType = attributes.defaultInstrumentType;
        } else {
            defaultInstrumentType = "";
        }
        String upperStatus = status.toUpperCase(java.util.Locale.ROOT);
        String header;
        String text;
        String ctaText;
        if (!upperStatus.equals("IN_PROGRESS")) {
            if (!upperStatus.equals("FAILURE")) {
                header = null;
                text = null;
                ctaText = null;
            } else {
                header = getString(com.lorvinor.customer.R.string.payment_failed);
                text = getString(com.lorvinor.customer.R.string.payment_fail_message);
                ctaText = getString(com.lorvinor.customer.R.string.ok);
                BookingFailureBlock bookingFailureBlock = model.bookingFailureBlock;
                if (bookingFailureBlock != null) {
                    if (bookingFailureBlock.getHeader() != null) {
                        header = model.bookingFailureBlock.getHeader();
                    }
                    if (model.bookingFailureBlock.getSubText() != null) {
                        text = model.bookingFailureBlock.getSubText();
                    }
                    if (model.bookingFailureBlock.getCtaText() != null) {
                        ctaText = model.bookingFailureBlock.getCtaText();
                    }
                }
            }
        } else {
            header = getString(com.lorvinor.customer.R.string.payment_in_progress_header);
            text = getString(com.lorvinor.customer.R.string.payment_in_progress_text);
            ctaText = getString(com.lorvinor.customer.R.string.ok);
            if (response != null) {
                PaymentStatusSheet paymentStatusSheet = response.paymentStatusSheet;
                if (paymentStatusSheet != null) {
                    if (ObjectsUtils.isNotEmpty(paymentStatusSheet.getHeader())) {
                        header = paymentStatusSheet.getHeader();
                    }
                    if (ObjectsUtils.isNotEmpty(paymentStatusSheet.getSubheader())) {
                        text = paymentStatusSheet.getSubheader();
                    }
                }
            }
        }
        handlePaymentStatus(status, defaultInstrumentType, model, header, text, ctaText);
    }

    /**
     * A missing header or subtext shows the generic PiP error; otherwise the texts and the
     * category's cab image are shown.
     */
    private void showPipDetails(String header, String subText) {
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(subText)) {
            showPipGenericError();
            return;
        }
        pipOverlay.setVisibility(View.VISIBLE);
        arrowImage.setVisibility(View.VISIBLE);
        headerView.setText(header);
        pipStockOutSubtext.setText(subText);
        BookingData data = allocationViewModel.getBookingData();
        if (data != null) {
            pipImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    CabImageUtils.getCabImage(data.getCategoryId())));
        }
    }

    /**
     * The ETA (first nonzero value only) and the search bar are filled only before the wait chain
     * starts; the pickup check runs on every response.
     */
    private void handleAllocationDetails(RetryModel model) {
        if (bookingStatus.equals("NOT_STARTED")) {
            if (allocatedEta == 0) {
                allocatedEta = model.getAllocatedEta();
            }
            showLocationDetails(model.getLocationDetails());
        }
        updatePickupDetails(model);
    }

    /**
     * Starts timers only for a non-empty list while demandTimerEnabled is set.
     */
    private void onDemandTimersUpdated(List<DemandTimer> list) {
        if (ObjectsUtils.isNotEmptyList(list) && demandTimerEnabled) {
            startDemandTimers(list);
        }
    }

    /**
     * Hides the progress, reports the error against the pending decision and shows the error
     * sheet. A null event or content does nothing beyond hiding the progress.
     */
    private void handleBidActionError(Event<HttpsErrorCodes> event) {
        hideLoader();
        if (event != null) {
            HttpsErrorCodes codes = event.getContent();
            if (codes != null) {
                if (allocationViewModel.getBidAction().getValue() != null) {
                    String decision = (String) ((Event) allocationViewModel.getBidAction().getValue()).getContent();
                    if (BidDecision.REJECT.name().equalsIgnoreCase(decision)) {
                        BidAnalytics.trackBidAcceptStatus(codes.status, codes.getMessage());
                    } else if (BidDecision.ACCEPT.name().equalsIgnoreCase(decision)) {
                        BidAnalytics.trackBidAcceptResponse(codes.status, codes.getMessage());
                    }
                }
                (errorSheet = new BottomSheetMessageDialog(getActivity(), true))
                        .showMessageWithImage(codes.getHeader(), codes.getText(), codes.ctaText, codes.imageUrl,
                        com.lorvinor.customer.R.drawable.ic_dialog_failure);
                errorSheet.setDismissAction(() -> doNothing());
            }
        }
    }

    /**
     * Like handlePaymentStatus, this leaves the dialog alone when paymentStatusDialog is null.
     */
    private void dismissAllocationDialog() {
        if (paymentStatusDialog != null) {
            paymentStatusDialog.dismiss();
        }
        handleBackPress(false);
    }

    /**
     * The dialog's cancelable flag is the inverse of the argument. The second action cancels the
     * booking and leaves. The first collapses the sheet, stops polling, resets counters, and then
     * either restarts the booking or shows the tip sheet when a flag needs it.
     */
    private void showRetryDialog(boolean cancelable) {
        (retryDialog = new BottomSheetMessageDialog(getContext(), true))
                .showTwoActionMessage(getString(com.lorvinor.customer.R.string.allocation_failed),
                getString(com.lorvinor.customer.R.string.unable_to_find_a_partner),
                getString(com.lorvinor.customer.R.string.retry_text),
                getString(com.lorvinor.customer.R.string.cancel_booking),
                com.lorvinor.customer.R.drawable.ic_dialog_failure);
        retryDialog.setActionListener(new BottomSheetMessageDialog.ActionListener() {
            @Override
            public void onSecondAction() {
                BookingAllocationFragment.accessClearPendingTask(BookingAllocationFragment.this);
                BookingAllocationFragment.accessCancelBooking(BookingAllocationFragment.this, "user_retry_cancel", "");
                BookingAllocationFragment.accessRetryDialog(BookingAllocationFragment.this).dismiss();
                BookingAllocationFragment.accessCloseAllocation(BookingAllocationFragment.this);
            }

            @Override
            public void onFirstAction() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                BookingAllocationFragment.accessCollapseImage(BookingAllocationFragment.this).setVisibility(View.GONE);
                AllocationAnalytics.trackRetryAction("try_again_cta",
                        BookingAllocationFragment.accessAllocationState(BookingAllocationFragment.this).name());
                BookingAllocationFragment.accessStopRetryFlow(BookingAllocationFragment.this);
                BookingAllocationFragment.accessResetRetryState(BookingAllocationFragment.this);
                if (!BookingAllocationFragment.accessIsDismissed(BookingAllocationFragment.this)
                        && !BookingAllocationFragment.accessIsPaymentPending(BookingAllocationFragment.this)) {
                    BookingAllocationFragment.accessRestartBooking(BookingAllocationFragment.this);
                    showPickupMarker();
                } else {
                    BookingAllocationFragment fragment = BookingAllocationFragment.this;
                    fragment.showBlockerSheet(BookingAllocationFragment.accessBlockerSheet(fragment), "stockout");
                }
            }
        });
        retryDialog.setCancelable(!cancelable);
    }

    /**
     * A positive count refreshes the wait texts; 0 or less sets STOCK_OUT and runs enterState.
     * Nothing happens without retry elements.
     */
    private void onRetryCountUpdated(int retryCount) {
        RetryElements elements = this.retryElements;
        if (elements != null) {
            if (retryCount > 0) {
                showRetryCards(elements.getText(), this.retryElements.getSubText(), getAllocationTitle(),
                        getAllocationSubtitle());
            } else {
                updateAllocationState(allocationState = AllocationState.STOCK_OUT);
            }
        }
    }

    /**
     * Starts the demand timers from the details while demandTimerEnabled is set.
     */
    private void onRetryDetailsUpdated(RetryDetails details) {
        if (details != null && demandTimerEnabled) {
            startDemandTimers(details.getDqTimer());
        }
    }

    /**
     * A reject response removes the stored bid and hides the list once empty. An accept response
     * sets the sheet state to 0 and shows the animation instead of the list.
     */
    private void handleBidActionResponse(Event<BiddingActionResponse> event) {
        if (event != null) {
            BiddingActionResponse response = event.getContent();
            if (response != null) {
                hideLoader();
                if (allocationViewModel.getBidAction().getValue() != null) {
                    String decision = (String) ((Event) allocationViewModel.getBidAction().getValue()).getContent();
                    if (BidDecision.REJECT.name().equalsIgnoreCase(decision)) {
                        BidAnalytics.trackBidAcceptStatus(response.getStatus(), response.getHeader());
                        DriverBidList selectedBid = allocationViewModel.bidModel;
                        if (selectedBid != null) {
                            biddingPrices.remove(selectedBid);
                            refreshBidsCount();
                            adapter.setBids(biddingPrices);
                            if (biddingPrices.size() == 0) {
                                bidsRecyclerView.setVisibility(View.GONE);
                                animationView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (BidDecision.ACCEPT.name().equalsIgnoreCase(decision)) {
                        BidAnalytics.trackBidAcceptResponse(response.getStatus(), response.getHeader());
                        setBidsSheetState(0);
                        bidsRecyclerView.setVisibility(View.GONE);
                        animationView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // 2048 is AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
    private static void sendContentChangedEvent(View view) {
        AccessibilityUtils.getAccessibilityManager(view.getContext())
                .sendAccessibilityEvent(AccessibilityEvent.obtain(2048));
    }
    /**
     * Set when a CTA closed the setup sheet, so onSheetDismiss reports only plain dismissals;
     * reset after each dismissal.
     */
    boolean analyticsSkipped;
    /**
     * Tip package forwarded with the blocker result only when both ids are set.
     */
    private String selectedTipPackageId;
    private String selectedTipPackageType;
    private String statusText;
    private double tipAmount;
    private AllocationState savedAllocationState;
    private String savedBookingState;
    private BottomSheetDialog bottomSheet;
    private TextView subtitleView;
    private boolean pendingRefresh;
    private String crossSellFareText;
    private String crossSellPricingId;
    private FareBreakUp crossSellCategoryPricing;
    private FareBreakUp recentPricing;
    /**
     * Set by registerReceivers when the restored booking was still allocating. onResume then opens
     * payments discovery and clears it.
     */
    private boolean needsResumeRefresh;
    BrokerCallback mqttListener;
    /**
     * Set when a sheet action handled the dismissal, so the stock-out sheet's onDismiss does not
     * report it as a plain dismissal.
     */
    boolean isDismissHandled;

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

        // Each non-empty server text replaces its default.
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
        // Marks completion so back leaves the screen; closing the sheet opens payments discovery.
        allocationComplete = true;
        allocationView.showMessageWithButton(header, body, cta1).setCloseListener(() ->
                openPaymentsDiscovery());
    }

    /**
     * Handles Reallotment state by setting appropriate title/subtitle and UI visibility.
     */
    private void handleReallotment(@NonNull String caller) {
        if (!"RE_ALLOTMENT".equals(caller) || getArguments() == null) return;

        // The texts come from the arguments, not from a track response.
        String title = getArguments().getString("reallotment_text");
        String subtitle = getArguments().getString("pip_reallotment_text");

        setTitleText(title);
        setSubtitleText(subtitle);
        searchBar.setVisibility(View.GONE);

    }

    /**
     * Returns crossSellFlag, which the retry dialog uses to route through the tip sheet.
     */
    static boolean isDismissed(BookingAllocationFragment bookingAllocationFragment) {
        return bookingAllocationFragment.crossSellFlag;
    }

    /**
     * Cancels the booking unless a re-allotment is in progress.
     */
     private void finishAllocation(String reason) {
        if (!AllocationState.REALLOTMENT.equals(allocationState)) {
            if (pipController != null)
                pipController.wantToBeInPip(false);
            // The duration argument is in whole seconds: a start 65 400 ms ago gives '65'.
            allocationViewModel.cancelBooking(reason, "", String.valueOf((System.currentTimeMillis() - bookingStartTime) / 1000));
        }
    }

    /**
     * Connects only when details are given; the broker model comes from buildBrokerModel.
     */
    private void handleBiddingMqtt(LiveLocationResponse.LiveLocation mqttDetails) {

        DebugLogKt.logIfDogfood("BIDDING_MQTT", "handleBiddingMqttConnection(), bidMqttDetails : " + mqttDetails);
        if (mqttDetails != null) {
            MqttBrokerModel mqttBrokerModel = toMqttBrokerModel(mqttDetails);
            DebugLogKt.logIfDogfood("BIDDING_MQTT", "-- handleBiddingMqttConnection 2 : model : " + (mqttBrokerModel != null ? mqttBrokerModel.toString() : "null"));
            biddingMqttHelper.connect(mqttBrokerModel, biddingMqttCallback);
        }

    }

    /**
     * Returns Unit so it can be passed where Kotlin expects a function returning Unit. colorRes is a
     * color resource id, not a color value.
     */
    private Unit setStatusBarColor(int colorRes) {
        mapLayer.setColor(getResources().getColor(colorRes));
        return Unit.INSTANCE;
    }

    /**
     * Shows the retry/cancel dialog.
     */
    private void showRetryCancelDialog() {
        if (!isAdded() || allocationView == null) return;

        allocationView.dismissDialog();

        CancelMessage cancelBooking = buildCancelBooking();
        // shouldClearAllocation is false here, so the blocker is always shown.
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
     * shownMessageIndex is the index of the allocation message now shown. The zoom applies only once that index
     * reaches the extended-radius message index, and only when the zoom is positive and differs
     * from the last one applied. For example, with messageIndex 3 and zoom 14.5, messages 0–2 are
     * ignored, message 3 animates, and later messages do not animate again.
     */
    private void updateZoomFromMessage(int shownMessageIndex) {
        ExtendedRadiusCab info = allocationViewModel.getExtendedRadiusInfo();
        if (ObjectsUtils.isNonNull(info) && shownMessageIndex >= info.getMessageIndex()) {
            float targetZoom = info.getZoom();
            if (targetZoom > 0.0F && ObjectsUtils.isNonNull(mapViewModel.getZoomLevel().getValue())) {
                float fromZoom = (Float) mapViewModel.getZoomLevel().getValue();
                if (currentZoom != targetZoom) {
                    currentZoom = targetZoom;
                    updateMapZoom(fromZoom, targetZoom);

                }

            }

        }

    }

    /**
     * Returns eligibleForPreTripTip.
     */
    static boolean isPaymentPending(BookingAllocationFragment bookingAllocationFragment) {
        return bookingAllocationFragment.eligibleForPreTripTip;
    }

    /**
     * Posts retryAllocation on handler after 5 s. cancelFareCallbacks clears it;
     * stopAllocationPolling does not.
     */
    private void scheduleRetry() {
        handler.postDelayed(this::retryAllocation, 5000);
    }

    /**
     * Run from onStart. A restored booking still allocating (or with no id) and without an end
     * state is deferred to onResume. A restored end state is replayed. Otherwise the flow resumes
     * normally.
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
        // Stretches the dialog's sheet to the full display height and expands it; nothing happens
        // without an activity.
        Activity activity = getActivity();
        if (activity == null) return;

        FrameLayout sheetView = ((BottomSheetDialog) dialogInterface).findViewById(com.razorpay.R.id.design_bottom_sheet);

        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheetView);
        ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();

        // Calculate screen height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;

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

        // The view is first moved out of any earlier parent so it can become this dialog's
        // content. keepLocked blocks back presses and outside taps, and shouldExpand opens the
        // sheet at full height.
        if (shouldExpand) {
            bottomSheet.setOnShowListener(this::expandBottomSheet);
        }

        bottomSheet.setOnDismissListener(dismissListener);
        bottomSheet.setContentView(sheetView);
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

        // Example: stockoutProbEta 120 with 150 s since the last retry exceeds the threshold. The
        // estimate is fetched only while no stock-out event is pending, and a stockoutProbEta of 0
        // turns the check off.
        long timeSinceLastRetry = StringUtils.toSeconds(System.currentTimeMillis() - lastRetryTime);

        boolean isCrossSellEligible = model != null && model.crossSellEligible;
        boolean hasExceededStockOutThreshold = model != null &&
                model.stockoutProbEta > 0 &&
                timeSinceLastRetry > model.stockoutProbEta;



        if (isCrossSellEligible && hasExceededStockOutThreshold &&
                allocationViewModel.getStockOutEvent().getValue() == null) {

            allocationViewModel.setStockOutData(null, null, null);
            allocationViewModel.fetchEstimateRetry(pickupLocation, AllocationViewModel.EventTarget.STOCK_OUT);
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

        // showFailureDialog returns true exactly when it showed the blocker in this mode.
        // Otherwise polls and PiP are stopped and the booking is cancelled at once.
        if (!dialogShown) {
            clearAllocationUi();
            stopAllocationPolling();
            cancelFareCallbacks();
            stopBiddingPolling();
            if (pipController != null)
                pipController.wantToBeInPip(false);
            allocationViewModel.cancelBooking(reason, context, "NA");
        }
    }

    private void handleCaller(String caller) {
        // A null state is ignored; otherwise both the retry-status and the re-allotment handling
        // see it.
        if (caller == null) {
            OLog.log("Booking state is NUll hence returning");
            return;
        }
        OLog.debug("BookingAllocation", "handle caller" + caller);
        handleRetryStatus(caller);
        handleReallotment(caller);
    }

    private void onSheetDismiss(DialogInterface dialogInterface) {

        // Reports the dismissal only when no CTA caused it.
        if (!analyticsSkipped)
            AllocationAnalytics.reportSetupSheetDismissed();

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
        AllocationAnalytics.reportCancelBlockerShown(failureDuration, allocationViewModel.getBookingId());

        boolean isCrossSellEligible = allocationViewModel.isCrossSellEligible();
        boolean hasCrossSellData = allocationViewModel.hasCrossSellData();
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

        // Cross-sell content replaces the defaults only when both the blocker and the recent
        // pricing are present, and only the first category is used.
        if (isCrossSellEligible && hasCrossSellData) {
            CategoryCrossSellBlockerData blockerData = allocationViewModel.getCrossCellBlocker();
            PricingResponseData pricingResponse = allocationViewModel.getRecentPricing();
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
                        Pricing pricing = getCategoryPricing(categoryId, pricingResponse) != null ? getCategoryPricing(categoryId, pricingResponse).getPricing() : null;
                        crossSellCategoryPricing = AllocationDataHelper.getDefaultFareBreakUp(pricing);
                        recentPricing = AllocationDataHelper.getDefaultRateCard(pricing);
                        hasCrossSellFare = crossSellCategoryPricing != null;
                        if (categoryFare != null
                                && ObjectsUtils.isNotEmpty(crossSellFareText = FareTextKt.getFareText(categoryFare, hasCoinBurnConsent()))
                                && ObjectsUtils.isNotEmpty(crossSellSubHeader)) {
                            // Phrase fills the {fare_text} key of the sub-header; for example
                            // 'Book for {fare_text}' with fare text '120' becomes 'Book for 120'.
                            crossSellSubHeader = Phrase.from(crossSellSubHeader).put("fare_text", crossSellFareText)
                                    .format().toString();
                            hasFareText = true;
                        }
                        trackCrossSellCategory(blockerData, categoryId);
                    }
                }
            }
        }

        if (hasFareText) {
            trackCrossSellShown("user_cancellation", crossSellFareText);
        } else if (isCrossSellEligible && !hasCrossSellData) {
            trackCrossSellUnavailable("user_cancellation");
        }

        // Shown when not clearing the allocation, or when clearing while cross-sell data is still
        // being fetched. In clearing mode with data already loaded nothing is shown and the caller
        // cancels directly.
        if (shouldClearAllocation && shouldPerformCrossSellSelectCab || !shouldClearAllocation) {
            allocationView.showCrossSellBlocker(header, text, positiveCta, negativeCta,
                    allocationViewModel.getAutocancelDuration(), com.lorvinor.customer.R.drawable.icr_alert, hasFareText,
                    crossSellSubHeader, crossSellSubText, bookButtonText, shouldPerformCrossSellSelectCab,
                    hasCrossSellFare, featureTexts, crossSellUITemplate, crossSellImageUrl);
            allocationView.setCancelListener(new BottomSheetMessageDialog.CancelListener() {
                @Override
                public void onNegativeClick() {
                    // Marks the action as handled before reporting or cancelling.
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
                            BookingAllocationFragment.getCrossSellCategoryPricing(fragment),
                            BookingAllocationFragment.getCityName(fragment), "user_cancellation");
                }

                @Override
                public void onCloseClick() {
                    BookingAllocationFragment.dismissCrossSell(BookingAllocationFragment.this);
                }
            });
        }

        // The estimate's result later fills the blocker through setCrossSellVisible.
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
        // Cabs without a location are skipped. The camera-update observer restores the map padding
        // once the move completes.
        if (retryModel != null && retryModel.getRetryElements() != null
                && retryModel.getRetryElements().getCabs() != null
                && retryModel.getRetryElements().getCabs().size() > 0) {
            List<LatLng> points = new ArrayList<>();
            for (RetryElements.RetryCab element : retryModel.getRetryElements().getCabs()) {
                if (element.getLocation() != null) {
                    points.add(new LatLng(element.getLocation().getLatitude(), element.getLocation().getLongitude()));
                }
            }
            MapViewModel model = mapViewModel;
            if (model != null) {
                LiveData data = model.animateToBounds(points);
                if (ObjectsUtils.isNonNull(data)) {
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
        AllocationFailureResponse.FareExpirySheet fareExpirySheet = response.fareExpirySheet;
        // Fare expiry is checked first and clears failureResponse, so handlePipToggle does not
        // replay it.
        if (fareExpirySheet != null) {
            failureResponse = null;
            String ctaText = ObjectsUtils.isNotEmpty(fareExpirySheet.ctaText) ? response.fareExpirySheet.ctaText
                    : getResources().getString(com.lorvinor.customer.R.string.accept_fare);
            AllocationFailureResponse.FareExpirySheet expirySheet = response.fareExpirySheet;
            fareExpirySubtext = expirySheet.subtext;
            String text = expirySheet.text;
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
            allocationViewModel.getRideService().getAllocationFailureLive().setValue(response);
            getNavigator().close(this);
        } else if (isBlockerResponse(response)) {
            // The result bundle goes back only while the screen is active and the response has one
            // of the two sheets; the screen closes either way.
            if (isScreenActive() && (response.insufficientBalanceData != null || response.omInactiveSheet != null)) {
                detachObservers();
                stopAllocationFlow();
                Bundle bundle = new Bundle();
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
            updateAllocationState(AllocationState.STOCK_OUT);
        }
    }

    /**
     * Logs a failed remote animation load.
     */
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
            if (hasCategories && ObjectsUtils.isNonNull(category = blockerData.getCategoriesData().get(0))) {
                id = category.getId();
            } else {
                id = null;
            }
            // Reset so the sheet's later onDismiss counts as a plain dismissal unless a book or
            // cancel action marks it.
            isDismissHandled = false;
            String positiveCta = ObjectsUtils.isNotEmpty(blockerData.getPositiveCta()) ? blockerData.getPositiveCta()
                    : getString(com.lorvinor.customer.R.string.cancel_booking_positive_cta);
            String negativeCta = ObjectsUtils.isNotEmpty(blockerData.getNegativeCta()) ? blockerData.getNegativeCta()
                    : getString(com.lorvinor.customer.R.string.cancel_booking_negative_cta);
            String pricingId = getPricingRequestId(pricingResponse);
            CategoryFare categoryFare = getCategoryFare(id, pricingResponse);
            String fareText;
            if (categoryFare != null) {
                fareText = FareTextKt.getFareText(categoryFare, hasCoinBurnConsent());
                fareStrikeText = FareTextKt.getFareStrikeText(categoryFare, hasCoinBurnConsent());
            } else {
                fareText = null;
            }
            PeakPricing pricing = getCrossSellPricing(pricingResponse, id);
            StockOutAnalytics.reportShown(allocationViewModel.getAllocationSource(), "stock_out", id, fareText, fareStrikeText);
            DefaultCabCategory.UiModel model = buildCategoryModel(blockerData, requireContext(), pricingResponse);
            TrackSearchBar.BarMode searchMode = TrackSearchBar.BarMode.Pickup;
            allocationView.showStockOutSheet(blockerData.getHeader(), blockerData.getText(), positiveCta, negativeCta,
                    model, null, searchMode);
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
                    // A dismissal not caused by an action clears crossSellFlag.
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
     * Opening and closing the asset proves it exists; no context or an IOException gives false.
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
    /**
     * Fare-expiry card created by showCancellationView. The pricing handlers update its title,
     * subtitle and positive button.
     */
    private FareExpiryDialog allocationCardView;
    private BottomSheetDialog dialog;
    /**
     * Bid refresh delay in milliseconds. onBidsReceived sets it from the bids' nca seconds (7
     * becomes 7000); it is 0 until then and kept when a later response has no positive nca.
     */
    int ncaMillis;
    /**
     * Tip-sheet data from the 'tipBlockerData' argument or the ride service; fetchAllocation shows
     * it before booking.
     */
    private UpsellBlockerSheetData cachedUpsellData;
    /**
     * From the 'UPDATED_PRICE' argument. resumeBookingFlow then fetches a new fare before booking;
     * it is cleared once used or when a tip sheet is shown first.
     */
    private boolean pendingOfflineAutoBook;

    /**
     * Fills the open cancel blocker when the cross-sell fetch reports data, or hides its loaders
     * when it reports none. Null, a closed blocker or a missing dialog do nothing. Only the first
     * category is used, and its fare text replaces {fare_text} in the sub-header.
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
                CategoryCrossSellBlockerData data = allocationViewModel.getCrossCellBlockerData();
                PricingResponseData pricingResponseData = allocationViewModel.getRecentPricing();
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
                        CategoriesData crossSellCategoryData = categories.get(0);
                        if (crossSellCategoryData != null) {
                            crossSellCategoryName = crossSellCategoryData.getDisplayName();
                            subText = crossSellCategoryData.getCrossSellSubText();
                            subHeader = crossSellCategoryData.getCrossSellSubHeader();
                            buttonText = crossSellCategoryData.getBookButtonText();
                            categoryId = getFareId(pricingResponseData);
                            crossSellPricing = getCrossSellPeakPricing(pricingResponseData, bookingId3 = crossSellCategoryData.getId());
                            tagTexts = crossSellCategoryData.getFeatureTexts();
                            imageUrl = crossSellCategoryData.getCrossSellImageUrl();
                            if (ObjectsUtils.isNotEmpty(bookingId3)) {
                                CategoryFare categoryFare = getFare(bookingId3, pricingResponseData);
                                Pricing pricing = getPricing(bookingId3, pricingResponseData);
                                crossSellCategoryPricing = AllocationDataHelper.getDefaultFareBreakUp(pricing);
                                recentPricing = AllocationDataHelper.getDefaultRateCard(pricing);
                                reportEvent = crossSellCategoryPricing != null;
                                if (categoryFare != null) {
                                    cityName = FareTextKt.getFareText(categoryFare, isBiddingFlow());
                                    if (ObjectsUtils.isNotEmpty(cityName) && ObjectsUtils.isNotEmpty(subHeader)) {
                                        subHeader = Phrase.from(subHeader).put("fare_text", cityName).format().toString();
                                        replaceSubHeader = true;
                                    }
                                }
                                updateMerchandisingData(data, bookingId3);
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

    /**
     * Prefers the URL, then an existing asset, then the placeholder, and fades the view back in
     * over 100 ms.
     */
    private void loadLottieAnimation(String lottieUrl, String lottiePath) {
        if (ObjectsUtils.isNotEmpty(lottieUrl)) {
            DebugLogKt.logIfDogfood("BookingAllocation", "lottie-url: " + lottieUrl);
            animationView.setFailureListener(BookingAllocationFragment::onLottieError);
            animationView.setAnimationFromUrl(lottieUrl, lottieUrl);
            animationView.playAnimation();
        } else if (assetExists(lottiePath)) {
            DebugLogKt.logIfDogfood("BookingAllocation", "lottie-asset : " + lottiePath);
            animationView.setAnimation(lottiePath);
            animationView.playAnimation();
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

    /**
     * Shows the tip sheet first when the ride service or the cache has data, clearing
     * pendingOfflineAutoBook; otherwise goes straight to resumeBookingFlow.
     */
    private void fetchAllocation() {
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

    /**
     * Cancels the booking with isTryAgain set, so handleCancelStatus rebooks on success.
     */
    private void acceptUpsell() {
        isTryAgain = true;
        UpsellAnalytics.trackUpsellEvent("upsell_accepted", allocationViewModel.getCategoryType(), bookingId3, cityName, "user_cancellation", "NA");
        startRetryFlow("user_retry_cancel", "");
    }

    private void refreshAllocation() {
        allocationViewModel.refresh();
    }

    private void showStatusMessage(@NonNull String title, @NonNull String message) {
        if (isAdded() && null != allocationView) {
            allocationView.dismiss();
            allocationView.showMessage(title, message);
        }
    }

    static OlaMapViewModel accessOlaMapViewModel(BookingAllocationFragment fragment) {
        return fragment.olaMapViewModel;
    }

    /**
     * Sets every allocation LiveData back to null so that observers registered again do not replay
     * old values.
     */
    private void clearLiveData() {
        allocationViewModel.getAllocationModel().setValue(null);
        allocationViewModel.getCancellationDetail().setValue(null);
        allocationViewModel.getAllocationResponse().setValue(null);
        allocationViewModel.getFailureResponse().setValue(null);
        allocationViewModel.getPricingResource().setValue(null);
        allocationViewModel.getTrackResponse().setValue(null);
        allocationViewModel.getDriverBids().setValue(null);
        allocationViewModel.getUpsellLiveData().setValue(null);
        allocationViewModel.getRetryElementsLiveData().setValue(null);
        allocationViewModel.getCrossSellBlockerEvent().setValue(null);
        allocationViewModel.getStockOutEvent().setValue(null);
        allocationViewModel.getReallotmentLiveData().setValue(null);
        allocationViewModel.getRideService().getBookingStatusLiveData().setValue(null);
        allocationViewModel.getRideService().getBookingErrorLiveData().setValue(null);
    }

    /**
     * Resets the view-model and fragment booking state, closes the tip sheet, removes the
     * cross-sell argument, resumes booking and restarts the marker rotation. The message sheet is
     * closed last if it is showing.
     */
    private void resetBooking() {
        allocationViewModel.resetState();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        backButton2.setVisibility(View.GONE);
        clearRetryState();
        resetBookingState();
        clearPendingViews();
        clearCrossSellArgument();
        resumeBookingFlow();
        showPickupMarker();
        if (isAdded() && null != allocationView && allocationView.isShowing()) {
            allocationView.dismiss();
        }
    }

    /**
     * end is a delta: zoom = start + end × fraction. showPickupMarker passes 360 and −360, giving
     * 360 down to 0; updateMapZoom passes from and to − from, so 14 to 16 gives 14 + 2 × fraction.
     * Nothing happens without a pickup.
     */
    private void animateMapZoom(float start, float end, ValueAnimator animator) {
        if (pickupLocation == null) return;
        mapZoom = start + end * animator.getAnimatedFraction();
        if (mainViewModel2.isOlaMapActive()) {
            olaMapViewModel.setCameraState(new OlaCameraState.Builder()
                    .setTarget(pickupLocation.mLatLng)
                    .setZoomLevel(mapZoom)
                    .build());
        } else {
            mapViewModel.moveMap(new MapMovedOptions.Builder()
                    .setTarget(pickupLocation.mLatLng)
                    .setZoom(mapZoom)
                    .build(), pulseAnimator);
        }
    }

    /**
     * Shows the fare-breakdown card in the shared sheet dialog, not locked, and expands it.
     */
    private void showFareDialog(FareBreakUp fareBreakUp, FareBreakUp rateCard, SectionType sectionType,
                                String dropAddress, MerchandisingData merchandiseData, String source) {
        FareDetailsCard fareDetailsCard = new FareDetailsCard(getActivity(), fareBreakUp, rateCard, this,
                dropAddress != null ? dropAddress : "", "dropAddress", merchandiseData, source, sectionType, "daily",
                isBiddingFlow(), this);
        fareDetailsCard.inflate3();
        View view = fareDetailsCard.getRootView();
        showBottomSheet(view, false, null);
        PaymentUtils.expandBottomSheet(view);
    }

    static LocationData accessPickupLocation(BookingAllocationFragment fragment) {
        return fragment.pickupLocation;
    }

    /**
     * Stops observing pre-tipping and clears its event and the tip package.
     */
    private void dismissTipSheet() {
        allocationViewModel.getPreTippingEvent().removeObservers(this);
        allocationViewModel.getPreTippingEvent().setValue(null);
        allocationViewModel.updateTipPackage(null, null);
    }

    /**
     * With live-location details the bidding broker connects. Otherwise a refresh is scheduled at
     * once when asked, or in a bidding RETRY or RE_ALLOTMENT state; initialState is then emptied
     * so the same state does not schedule again. The revised-bid card is checked each time.
     */
    private void handleTrackResponse(LiveLocation liveLocation, boolean showLoader) {
        RetryModel retryModel = allocationViewModel.getAllocationResponse().getValue();
        TrackResponseModel trackResponseModel = allocationViewModel.getTrackResponse().getValue();
        boolean canShowRetry = retryModel != null && retryModel.isBiddingApplicable();
        boolean canShowRealloc = trackResponseModel != null && trackResponseModel.isBiddingApplicable();
        if (liveLocation != null) {
            handleBiddingMqtt(liveLocation);
        } else if (showLoader || canShowRetry && "RETRY".equalsIgnoreCase(initialState)
                || canShowRealloc && "RE_ALLOTMENT".equalsIgnoreCase(initialState)) {
            initialState = "";
            scheduleDelayedRefresh(0);
        }
        checkRevisedBid();
    }

    /**
     * Pushes retryFlag to proceedBooking; this is the call that scheduleRetry(int) delays.
     */
    private void updateRetryFlag() {
        allocationViewModel.proceedBooking(retryFlag);
    }

    /**
     * blocking marks a blocking sheet. When it is true, the sheet cannot be cancelled by back press or by
     * tapping outside.
     */
    private void showBottomSheet(View view, boolean blocking, DialogInterface.OnDismissListener listener) {
        if (null != view) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomSheetDialog.setOnDismissListener(listener);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.setCanceledOnTouchOutside(!blocking);
            bottomSheetDialog.setCancelable(!blocking);
            bottomSheetDialog.show();
        }
    }

    static FareBreakUp accessRecentPricing(BookingAllocationFragment fragment) {
        return fragment.recentPricing;
    }

    /**
     * Stops observing the allocation LiveData, unsubscribes the view model, stops all polling and
     * the collapse listeners, and detaches the map presenter. observeViewModels must run again
     * before updates reach the screen.
     */
    private void detachObservers() {
        allocationPresenter.hide();
        allocationViewModel.getDriverBids().removeObservers(getViewLifecycleOwner());
        allocationViewModel.getAllocationResponse().removeObservers(getViewLifecycleOwner());
        allocationViewModel.getFailureResponse().removeObservers(getViewLifecycleOwner());
        allocationViewModel.getCancellationDetail().removeObservers(getViewLifecycleOwner());
        allocationViewModel.getAllocationModel().removeObservers(getViewLifecycleOwner());
        allocationViewModel.getTrackResponse().removeObservers(getViewLifecycleOwner());
        allocationViewModel.getPricingResource().removeObservers(getViewLifecycleOwner());
        allocationViewModel.unsubscribeSources();
        allocationViewModel.getRideService().getBookingStatusLiveData().removeObservers(getViewLifecycleOwner());
        allocationViewModel.getRideService().getBookingErrorLiveData().removeObservers(getViewLifecycleOwner());
        allocationViewModel.getRetryElementsLiveData().removeObservers(getViewLifecycleOwner());
        cancelFareCallbacks();
        stopAllocationPolling();
        stopBiddingPolling();
        clearPendingViews();
        if (collapseAnimator != null) collapseAnimator.removeAllUpdateListeners();
        allocationViewModel.unsubscribeCancel();
        cardPresenter.detach();
    }

    /**
     * Non-empty bids show the list and collapse the revised-bid card. No bids show the animation
     * and check again whether to offer a revised bid.
     */
    private void handleDriverBids(DriverBids driverBid) {
        if (null != driverBid && null != driverBid.getDriverBids() && driverBid.getDriverBids().size() > 0) {
            initAdapter();
            adapter.setBids(driverBid.getDriverBids());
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

    /**
     * Re-checks attachment and the start conditions at run time.
     */
    private void startLiveLocationService(Intent intent) {
        if (isAdded() && shouldStartLiveLocation()) {
            OLog.log("LIVE_LOCATION BF startService");
            getActivity().startService(intent);
        }
    }

    /**
     * The fare expiry sheet shows while the new fare is fetched, as on the category screen: the
     * text as title, the CTA text on the positive button and cancel on the negative one.
     */
    private void showFareExpirySheet(String text, String ctaText) {
        showCancellationView(text, getString(com.lorvinor.customer.R.string.fetching_fares_new), ctaText,
                getString(com.lorvinor.customer.R.string.cancel));
    }

    // The cross-sell data is the pricing of the retry-cancel estimate.
    private void fetchCrossSellData() {
        allocationViewModel.fetchEstimate(pickupLocation, AllocationViewModel.EventTarget.RETRY_CANCEL);
    }

    /**
     * The card is shown locked, because showBottomSheetView passes its cancelable argument as
     * blocking.
     */
    private void showCancellationView(String title, String description, String positiveLabel, String negativeLabel) {
        allocationCardView = new FareExpiryDialog(getContext(), this, title, description, positiveLabel, negativeLabel, bookingId2);
        allocationCardView.show();
        View view = allocationCardView.getView();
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
     * Reschedules the bid refresh after ncaMillis.
     */
    private void onRetryTimerChanged(Boolean shouldRetry) {
        scheduleDelayedRefresh(ncaMillis);
    }

    /**
     * Applies mapZoom + delta × fraction as the camera zoom around the pickup, with zoomOutDelta
     * when isCameraZoomOut and zoomInDelta otherwise. Nothing happens without a pickup.
     */
    private void animateCameraZoom(boolean isCameraZoomOut, float mapZoom, float zoomOutDelta, float zoomInDelta, ValueAnimator animation) {
        if (pickupLocation == null) return;
        float updatedZoom;
        if (isCameraZoomOut) {
            updatedZoom = mapZoom + zoomOutDelta * animation.getAnimatedFraction();
        } else {
            updatedZoom = mapZoom + (zoomInDelta) * animation.getAnimatedFraction();
        }

        if (mainViewModel2.isOlaMapActive()) {
            olaMapViewModel.setCameraState(new OlaCameraState.Builder()
                    .setTarget(pickupLocation.mLatLng)
                    .setZoomLevel(updatedZoom)
                    .build());
        } else {
            mapViewModel.moveMap(new MapMovedOptions.Builder()
                    .setTarget(pickupLocation.mLatLng)
                    .setZoom(updatedZoom)
                    .build(), pulseAnimator);
        }
    }

    /**
     * Non-empty server header and text win; otherwise the generic failure strings are used. The
     * buttons are hidden.
     */
    private void showFailure(AllocationFailureResponse failureResponse) {
        cancelPulseAnimation();
        setBackgroundColor(R.color.dk_transparent);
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

    /**
     * isSubscribed together with forceBackToCategory opens the category screen; otherwise the
     * navigator goes back.
     */
    private void handleBackPress(boolean isSubscribed) {
        cardPresenter.onBackPressed();
        if (isSubscribed && forceBackToCategory) {
            openCategoryScreen();
        } else {
            registerNavigationListener();
        }
    }

    /**
     * A positive nca in seconds becomes ncaMillis, so 7 gives 7000, and the next refresh is
     * scheduled with it before the bids are shown.
     */
    private void onBidsReceived(DriverBids driverBids) {
        if (null != driverBids) {
            if (driverBids.getNca() > 0) {
                ncaMillis = driverBids.getNca() * 1000;
            }
            scheduleDelayedRefresh(ncaMillis);
            BidAnalytics.trackBidListFromApi();
            handleDriverBids(driverBids);
        }
    }

    /**
     * Shows the next wait message and schedules the one after, keeping the total within
     * allocatedEta. Each gap is the distance from the previous message's duration. With
     * allocatedEta 60 and durations 10, 30 and 90, gaps 10 and 20 fit (totals 10 and 30); the
     * third gap of 60 would reach 90, so it is cut to 30. The following call finds no message and
     * sets STOCK_OUT, as does a step starting past the ETA.
     */
    private void advanceWaitMessage() {
        WaitScreenMessages msg;
        if (ObjectsUtils.hasItems(waitMessages) && waitMessageIndex < waitMessages.size()) {
            msg = waitMessages.get(waitMessageIndex);
            int diff = Math.abs(msg.getDuration() - lastWaitMessageSeconds);
            int adjustedDiff;
            if (accumulatedWaitSeconds + diff <= allocatedEta) {
                adjustedDiff = diff;
            } else if (allocatedEta - accumulatedWaitSeconds > 0) {
                adjustedDiff = allocatedEta - accumulatedWaitSeconds;
            } else {
                adjustedDiff = -1;
            }
            accumulatedWaitSeconds = accumulatedWaitSeconds + diff;
            if (adjustedDiff >= 0) {
                String text = ObjectsUtils.isNotEmpty(msg.getDqTitle()) ? msg.getDqTitle() : msg.getText();
                showWaitMessage(text, msg.getDqSubtitle(), msg.getLottieAnimationUrl(), msg.getLottieAnimationName());
                updateZoomFromMessage(waitMessageIndex);
                waitMessageIndex++;
                scheduleWaitMessage(adjustedDiff * 1000);
                lastWaitMessageSeconds = msg.getDuration();
            } else {
                allocationState2 = AllocationState.STOCK_OUT;
                setAllocationState(allocationState2);
            }
        } else {
            allocationState2 = AllocationState.STOCK_OUT;
            setAllocationState(allocationState2);
        }
    }

    /**
     * Shows the configured disclaimer strip for the key, reporting it only when it becomes
     * visible, and applies colours only when they are valid. A missing key, configuration or entry
     * hides the strip.
     */
    private void showRetryDisclaimer(String msgType) {
        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (!ObjectsUtils.isNotEmpty(msgType) || null == config
                || null == config.bookingRetryDisclaimer || null == config.bookingRetryDisclaimer.get(msgType)) {
            disclaimerBanner.setVisibility(View.GONE);
            return;
        }
        BannerStrip data = config.bookingRetryDisclaimer.get(msgType);
        if (disclaimerBanner.getVisibility() != View.VISIBLE) {
            AllocationAnalytics.reportInfoStripShown(msgType);
        }
        disclaimerText.setText(data.getText());
        disclaimerBanner.setVisibility(View.VISIBLE);

        String bgColor = data.getBgColor();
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
            pretripTipDialog.dismissSheet();
        }
    }

    /**
     * Animation ids above 2 also dim the background.
     */
    private void applyRetryAnimation(RetryElements elements) {
        if (ObjectsUtils.isNotNull(elements)) {
            RetryElements.AnimationType type = elements.getAnimation();
            if (type != null) {
                allocationPresenter.setMode(type.getId());
                final int bg = type.getId() > 2 ? R.color.dk_black_24 : R.color.dk_transparent;
                setBackgroundColor(bg);
            }
        }
    }

    private void onStockOut() {
        setAllocationState(AllocationState.STOCK_OUT);
    }

    /**
     * Shows the setup sheet when configuration has data for the action source and the per-booking
     * display check allows it, with at most one open at a time. Either CTA marks the dismissal
     * handled and closes it. The session then records this booking and counts the display.
     */
    private void showOlaPaySetupDialog(String actionSource) {
        final ConfigurationResponse.OlaPaySetupBlockerData data = getOlaPaySetupBlocker(actionSource);
        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().getValue();
        // The limit defaults to 10 without configuration.
        int displayCountLimit = null != config ? config.maxSetupDialogDisplayCount : 10;
        if (data != null && shouldShowOlaPaySetup(displayCountLimit)) {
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
            AllocationAnalytics.reportSetupSheetShown(displayCountLimit,
                    pipController.getOlaPaySetupDisplayCount(),
                    allocationViewModel.getBookingId(),
                    pipController.getOlaPaySetupDialogBookingId(),
                    actionSource);
            pipController.setOlaPaySetupDialogBookingId(allocationViewModel.getBookingId());
            pipController.incrementOlaPaySetupDisplayCount();
        }
    }

    static void setMapZoom(BookingAllocationFragment bookingAllocationFragment, float mapZoom) {
        bookingAllocationFragment.mapZoom = mapZoom;
    }

    /**
     * Factory built from a new track repository, the ride service and the arguments.
     */
    private TrackViewModelFactory createAllocationViewModel() {
        RideServiceViewModel rideServiceViewModel = getRideServiceViewModel();
        TrackRepository trackRepository = new TrackRepository();
        return TrackViewModelFactory.create(trackRepository, rideServiceViewModel, getArguments());
    }

    private void onStockOutDismiss() {
        setAllocationState(AllocationState.STOCK_OUT);
    }
    private BookingAllocationDelegate cancelSheet;
    private OutstationPreBookingModel.Notes notes;
    private View allocationRoot;
    private TextView infoText;
    private ImageView arrowButton;
    private boolean pendingPickupMarker;
    private boolean isVisibleToUser = true;
    private boolean isOfflineAutoFetching = false;
    private String categoryId2;
    private int bottomMargin;

    /**
     * Starts the next timer's progress step and schedules the following one after its duration. A
     * timer at progress 100 with retry elements also schedules STOCK_OUT after that duration.
     */
    private void advanceDemandTimer() {
        if (demandTimers == null || demandTimers.isEmpty() || demandTimerIndex >= demandTimers.size()) {
            return;
        }
        DemandTimer currentTimer = demandTimers.get(demandTimerIndex);
        if (retryElements != null && currentTimer.getProgress() == 100) {
            new Handler().postDelayed(this::onStockOut, currentTimer.getDurationMillis());
        }
        progressBar.setProgressWithDuration(currentTimer.getProgressScaled(), currentTimer.getDurationMillis());
        demandTimerIndex++;

        updateProgressDuration(currentTimer.getDurationMillis());
    }

    /**
     * With info, the failure text and a choose-another-ride button replace the wait card; without
     * it, the generic failure shows.
     */
    private void showTrackFailure(TrackResponseModel.ReAllotmentInfo reallotmentInfo) {
        if (reallotmentInfo != null) {
            allocationView.dismissDialog();
            titleText.setText(reallotmentInfo.getFailureText());
            descriptionText.setVisibility(View.GONE);
            View view = createRetryButtonView(createAuthFailureButton());
            if (view != null) {
                buttonContainer.removeAllViews();
                buttonContainer.setVisibility(View.VISIBLE);
                buttonContainer.addView(view);
            }
        } else {
            showFailure(null);
        }
    }

    static void setVisibleToUser(BookingAllocationFragment bookingAllocationFragment, boolean visibleToUser) {
        bookingAllocationFragment.isVisibleToUser = visibleToUser;
    }

    /**
     * Sets the PiP wish for ride-now bookings that are not outstation. A pending updated price
     * triggers the offline-auto estimate or the fare-expiry fetch; otherwise, with a pickup, the
     * view model is reset and the pickup saved.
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
            pendingOfflineAutoBook = false;
            if (isOfflineAutoFetching) {
                startOfflineAutoBooking();
            } else {
                startFareFetch("", getString(R.string.accept_fare));
            }
        } else {
            if (pickupLocation != null) {
                allocationViewModel.resetState();
                allocationViewModel.saveLocation(pickupLocation);
            }
        }
    }

    /**
     * Clears the surcharge before the offline-auto estimate.
     */
    private void startOfflineAutoBooking() {
        ScanAnalytics.trackPricingCallTriggered();
        allocationViewModel.updateFareSurcharge(null, null,null);
        allocationViewModel.fetchEstimate(pickupLocation, AllocationViewModel.EventTarget.OFFLINE_AUTO);
    }

    /**
     * Stops the UI handlers, closes the message sheet and navigates to tracking. The booking id,
     * tenant and category go along only when the id is non-empty.
     */
    private void openTrackRide() {
        long bookingId = allocationViewModel.bookingInfo.bookingId;
        cleanUpAllocation();
        allocationView.dismissDialog();
        final String id = allocationViewModel.getBookingId();
        Bundle b = new Bundle();
        if (ObjectsUtils.isNotEmpty(id)) {
            b.putString("booking_id", id);
            b.putString("tenant", allocationViewModel.getTenantName());
            b.putString("key_requested_category", categoryType);
            AllocationAnalytics.reportCabAllotted(id);
        }
        getNavigator().navigateTo(NavDestination.TRACK_RIDE, b);
    }

    /**
     * An outstation service with booking data gets the outstation sheet, and the rest the
     * scheduled-ride view. The sheet is locked, and opens at full height when advance payment is
     * enabled.
     */
    private void showAllocationResult(AllocationModel model) {
        if (!isAdded()) {
            return;
        }
        allocatingLayout.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        allocationView.dismissDialog();
        if (ObjectsUtils.isNotNull(getContext())) {
            String serviceName = (String) allocationViewModel.getRideService().getSelectedServiceName().getValue();
            View rootView;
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
     * upi_intent runs the payment flow, whose result goes to handlePaymentResponse. A supported
     * wallet launches the no-CVV flow when details exist. Other types do nothing.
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
            PaymentSdkDetail paymentDetail = allocationViewModel.getPaymentSdkDetail(paymentData, model.getBooking.getBookingId(), categoryId2);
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
     * Dismisses the cancel sheet, stops the marker rotation and clears the cabs, then fills the
     * stock-out card from the details or, without them, from the failure response.
     */
    private void showStockOut(StockOutDetails stockoutDetail) {
        cancelSheet.dismissCancelSheet();
        cancelPulseAnimation();
        setBackgroundColor(R.color.dk_transparent);
        cardPresenter.clearCabs();
        AllocationAnalytics.reportStockout(allocationViewModel.getBookingId());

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
            // Retry buttons appear only while allocationState is NA or null. From the discovery
            // screen they are replaced by one auth-failure-label button, and only the first button
            // that inflates is added.
            if (allocationState == null || AllocationState.NA.equals(allocationState)) {

                ArrayList<RetryButton> retryButtons = stockoutDetail.getRetryButtons();
                if (retryButtons != null && !retryButtons.isEmpty()) {
                    if (fromScreen.equals(ScreenType.DISCOVERY_SCREEN.name())) {
                        retryButtons.clear();
                        retryButtons.add(createAuthFailureButton());
                    }
                    for (int i = 0; i < retryButtons.size(); i++) {
                        View view = createRetryButtonView(retryButtons.get(i));
                        if (view != null && buttonContainer.getChildCount() == 0) {
                            buttonContainer.setVisibility(View.VISIBLE);
                            buttonContainer.addView(view);
                        }
                    }
                }
            }

        } else {
            showFailure((AllocationFailureResponse) allocationViewModel.getFailureResponse().getValue());
        }
    }

    static void setExpanded(BookingAllocationFragment bookingAllocationFragment, boolean isExpanded) {
        bookingAllocationFragment.isExpanded = isExpanded;
    }

    private void clearCrossSellArgument() {
        Bundle arguments = getArguments();
        if (ObjectsUtils.isNotNull(arguments)) {
            arguments.remove("eligible_for_cross_sell");
        }
    }

    /**
     * Entering PiP without the wish hides the overlay and sends the task to the back. Otherwise
     * sheets close, the main container hides and the map padding drops to 40 dp. Leaving PiP
     * reports a close or an expand depending on wasPipExited, restores the layout and padding, and
     * replays a stored failure.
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
            PipAnalytics.trackPipScreenLaunched("BookingAllocation", "ALLOCATION",
                    pipBanner.getText().toString(),
                    allocationViewModel.getBookingId(),
                    categoryType);
            bottomSheet.dismiss();
            allocationView.dismissDialog();
            dismissBottomSheetDialog();
            arrowImage.setVisibility(View.GONE);
            AllocationAnalytics.trackViewMode("pip_mode", allocationState.name());
            mainContainer.setVisibility(View.GONE);
            pipBanner.setVisibility(View.VISIBLE);
            if (mainViewModel2.isOlaMapActive()) {
                olaMapViewModel.setPadding(0, 0, 0, (int) StringUtils.dpToPx(40.0F));
                olaMapViewModel.setBottomPadding((int) StringUtils.dpToPx(40.0F));
            } else {
                mapViewModel.setCameraBounds(0, 0, 0, (int) StringUtils.dpToPx(40.0F));
            }
            prepareForPip();
            setFullLayout(progressAnimation);
        } else {
            if (wasPipExited) {
                wasPipExited = false;
                PipAnalytics.trackPipScreenClosed("BookingAllocation",
                        "ALLOCATION",
                        pipBanner.getText().toString(),
                        allocationViewModel.getBookingId(),
                        categoryType,
                        false);

            } else {
                PipAnalytics.trackPipScreenExpanded("BookingAllocation",
                        "ALLOCATION",
                        pipBanner.getText().toString(),
                        allocationViewModel.getBookingId(),
                        categoryType);
            }
            pipOverlay.setVisibility(View.GONE);
            if(!allocationState.equals(AllocationState.NA)) {
                arrowImage.setVisibility(View.VISIBLE);
                AllocationAnalytics.trackViewModeWithError("expanded_mode", allocationState.name());
            } else {
                arrowImage.setVisibility(View.GONE);
                AllocationAnalytics.trackViewMode("expanded_mode", allocationState.name());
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
            AllocationFailureResponse response = failureResponse;
            if (response != null) {
                handleFailureResponse(response);
            }
        }
    }

    /**
     * Resets the view model and fetches the retry-cancel estimate for the pickup.
     */
    private void retryCancel() {
        allocationViewModel.resetState();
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

    /**
     * Starts a wallet-balance fetch with no callback.
     */
    private void resetPaymentState() {
        new OlaMoneyBalanceLoader(requireContext()).fetchBalance(null);
    }

    /**
     * Animates from the current height to 0 and then sets the view GONE.
     */
    private void animateHideView(View view) {
        int targetHeight = view != null ? view.getHeight() : 0;
        int targetMargin = 0;
        animateHeight(view, targetHeight, targetMargin, new AnimationCallback() {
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
     * Full width, 600 dp tall and centred horizontally.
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
     * Fare-expiry pricing. On success, while the card shows, it gets the new fare and an enabled
     * button; the fare is pushed, the allocation LiveData is cleared and the pricing event is
     * sent. Missing data or failure resets the card.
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
                            fareDetails = FareTextKt.getFareText(fare, hasCoinBurnConsent());
                            allocationCardView.setFareTitle(TextUtils.isEmpty(fareDetails) ? "" : fareDetails);
                        }
                        allocationCardView.setSubtitle(TextUtils.isEmpty(fareExpirySubtext) ? "" : fareExpirySubtext);
                        allocationCardView.setPositiveEnabled(true);
                    }
                    allocationViewModel.updateFare(newFareId, fareDetails);
                    clearLiveData();
                    allocationViewModel.getRideService().getPricingEvent().setValue(new Event<>(pricingData));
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
     * Measures at the parent's width with a free height, then animates from 0 to that height,
     * visible from the start.
     */
    private void animateShowView(View view) {
        int targetHeight = 0;
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bottomMargin = view.getMeasuredHeight();
        int targetMargin = bottomMargin;
        animateHeight(view, targetHeight, targetMargin, new AnimationCallback() {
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
     * Only while the card shows: clears the fare data and tip, empties the title and enables the
     * button again.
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

    /**
     * Restores a saved booking first, then handles the current state, then shows a marker that was
     * waiting.
     */
    private void onAllocationResumed() {
        AllocationAnalytics.reportStartRetryFlow(savedBookingState);
        // Restore custom saved booking state if available
        if (savedBookingState != null) {
            restoreSavedBooking();
        }
        handleCaller(bookingState);
        if (pendingPickupMarker) {
            pendingPickupMarker = false;
            showPickupMarker();
        }
    }

    /**
     * Opens the category screen for the selected service with force_back_to_category set.
     */
    private void openCategoryScreen() {
        Bundle bundle = new Bundle();
        String serviceId = (String) allocationViewModel.getRideService().getSelectedServiceName().getValue();
        bundle.putString("service_id", serviceId);
        bundle.putBoolean("force_back_to_category", true);

        getNavigator().navigateTo(NavDestination.CATEGORY, bundle);
    }

    private void fadeOutAndReturn(String successLottie, String normalLottie) {
        // Fades out over 100 ms, then reloads with successLottie as the URL and normalLottie as
        // the asset path.
        animationView.animate().alpha(0f).setDuration(100).setInterpolator(new AccelerateInterpolator()).withEndAction(() -> {
            loadLottieAnimation(successLottie, normalLottie);
        }).start();
    }

    static void applyTipText(BookingAllocationFragment bookingAllocationFragment, String type) {
        bookingAllocationFragment.pendingMessage = type;
    }

    /**
     * Stops observing and polling, clears the fare, requests new pricing and shows the locked fare
     * card until the result arrives.
     */
    private void startFareFetch(String fareRequestMessage, String proceedButtonText) {
        detachObservers();
        allocationViewModel.updateFare(null, null);
        allocationViewModel.refreshPricing(pickupLocation);
        fareExpirySubtext = getString(R.string.fare_expiry_subtext);
        showCancellationView(fareRequestMessage, getString(R.string.fetching_fares_new),
                proceedButtonText, getString(R.string.cancel));
    }

    /**
     * Shows the revised-bid card when revision is enabled, no bids are held, and the time since
     * the last retry exceeds a share of the demand duration. For example, demandDuration 120 and
     * 20% give 24 s, so at 25 s with the card hidden and configured text it appears. RE_ALLOTMENT
     * reads the settings from the track response, other states from the retry model.
     */
    private void checkRevisedBid() {
        boolean isRevisedMode;
        long demandDuration = 0;
        double revisedPercentage = 20;
        RetryModel retryModel = (RetryModel) allocationViewModel.getAllocationResponse().getValue();
        TrackResponseModel response = (TrackResponseModel) allocationViewModel.getTrackResponse().getValue();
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
        DriverBids driverBids = (DriverBids) allocationViewModel.getDriverBids().getValue();
        if (isRevisedMode && (biddingPrices == null || biddingPrices.size() == 0) && lastRetryTime > 0 && demandDuration > 0) {
            long currCount = StringUtils.toSeconds(System.currentTimeMillis() - lastRetryTime);
            final int INTERVAL = (int) (demandDuration * (revisedPercentage / 100f));
            OLog.debug("bidding : Revised bidding module: " + INTERVAL + " elapsed time: " + currCount);
            if (currCount > INTERVAL && contentLayout.getVisibility() != View.VISIBLE) {
                ConfigurationResponse response2 = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
                if (response2 != null && response2.biddingConfigs != null && response2.biddingConfigs.reviseBidBlock != null
                        && ObjectsUtils.isNotEmpty(response2.biddingConfigs.reviseBidBlock.getText())) {
                    InfoDetails infoDetails = response2.biddingConfigs.reviseBidBlock;
                    revisedBidTitle.setText(infoDetails.getText());
                    revisedBidSubtitle.setText(infoDetails.getSubText());
                    if (ObjectsUtils.isNotEmpty(infoDetails.getIconUrl())) {
                        Glide.with(revisedBidIcon).load(infoDetails.getIconUrl()).apply(RequestOptions.placeholderOf(R.drawable.drawable_mock_circle_image)).into(revisedBidIcon);
                    }
                    BidAnalytics.trackReviseCardShown();
                    animateShowView(contentLayout);

                }
            }
        }
    }

    /**
     * Opens the bidding-prices list for this booking with source 'revise'.
     */
    private void showBiddingPrices() {
        Bundle bundle = new Bundle();
        bundle.putString("booking_id", allocationViewModel.getBookingId());
        bundle.putString("source", "revise");
        biddingFragment = BiddingPricesListFragment.newInstance(bundle, this);
        biddingFragment.show(getFragmentManager(), "BiddingPricesList");
    }

    /**
     * Presses the try-again button once, and only when a tip or cross-sell flag is set.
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
    private LocationData savedPickupLocation;
    private LocationData savedDropLocation;
    private String savedTenant;
    private String bidId;
    private BookingAllocationDelegate tripController;

    /**
     * forceBack with forceBackToCategory opens the category screen; otherwise the back stack is
     * popped.
     */
    private void navigateBackOrPop(boolean forceBack) {
        if (forceBack && forceBackToCategory) {
            openCategoryScreen();
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Keys must match those used when the instance state is saved. A missing start time reads as
     * 0, and a missing end state leaves allocationState at NA.
     */
    private void restoreState(Bundle bundle) {
        bookingId = savedBookingId = bundle.getString("saved_instance_booking_id");
        savedBookingState = bundle.getString("saved_instance_booking_state");
        savedPickupLocation = (LocationData) Parcels.unwrap(bundle.getParcelable("saved_instance_pickup"));
        savedDropLocation = (LocationData) Parcels.unwrap(bundle.getParcelable("saved_instance_drop"));
        AllocationState restoredEndState = (AllocationState) bundle.get("saved_instance_end_state");
        allocationState = restoredEndState != null ? restoredEndState : AllocationState.NA;
        savedTenant = bundle.getString("saved_instance_tenant");
        savedBookingStartTime = bundle.getLong("saved_instance_booking_start_time");
        savedBookAnyCategories = bundle.getStringArrayList("saved_instance_book_any_category_list");
    }

    private void openDiscoveryFromPayments() {
        getNavigator().navigateTo(NavDestination.DISCOVERY_FROM_PAYMENTS, null);
    }

    /**
     * Keeps only one refresh pending by clearing earlier ones first.
     */
    private void scheduleRefresh(int delayMillis) {
        cancelScheduledRefresh();
        biddingHandler.postDelayed(this::refreshAllocation, delayMillis);
    }

    static void setPulseAnimator(BookingAllocationFragment fragment, ValueAnimator animator) {
        fragment.pulseAnimator = animator;
    }

    /**
     * Booking details sent with live-location sharing; the user id is added only when a profile is
     * loaded.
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
        model.setBookingCategory(allocationViewModel.getCategoryType());
        return model;
    }

    /**
     * AUTH_ERROR shows the auth failure with default texts; other states go to enterState.
     */
    private void handleRestoredEndState() {
        AllocationState state = allocationState;
        AllocationAnalytics.reportSavedEndState(state != null ? state.name() : "NA");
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
     * Schedules the background location task only when the model carries a booking.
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

    static void callShowAllocationFailure(BookingAllocationFragment fragment, String cancelCategory, String cancelReason) {
        fragment.showAllocationFailure(cancelCategory, cancelReason);
    }

    /**
     * Registers every observer against the view lifecycle, and returns early when the fragment is
     * not attached.
     */
    private void observeViewModels() {
        if(!FragmentExtensionsKt.isFragmentAttached(this)) {
            return;
        }

        allocationViewModel.getAllocationModel().observe(getViewLifecycleOwner(),  this::handleAllocation);
        allocationViewModel.getAllocationResponse().observe(getViewLifecycleOwner(), this::handleAllocationUpdate);
        allocationViewModel.getDriverBids().observe(getViewLifecycleOwner(), this::onBidsReceived);
        allocationViewModel.getBidsError().observe(getViewLifecycleOwner(), this::onRetryTimerChanged);
        allocationViewModel.getBidEvent().observe(getViewLifecycleOwner(), this::handleBiddingEvent);
        allocationViewModel.getErrorEvent().observe(getViewLifecycleOwner(), this::handleErrorEvent);
        allocationViewModel.getErrorCodes().observe(getViewLifecycleOwner(), this::handleErrorCodes);
        allocationViewModel.getFailureResponse().observe(getViewLifecycleOwner(), this::handleAllocationFailure);
        allocationViewModel.getTrackResponse().observe(getViewLifecycleOwner(), this::onTrackResponse);
        allocationViewModel.getCancellationDetail().observe(getViewLifecycleOwner(), this::handleCancelStatus);
        allocationViewModel.getPricingResource().observe(getViewLifecycleOwner(), this::handlePricingState);
        allocationViewModel.getBasicResponse().observe(getViewLifecycleOwner(),  this::handleBasicResponse);
        allocationViewModel.getPreTippingEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handlePricingUpdate));
        allocationViewModel.getEligibility().observe(getViewLifecycleOwner(), visible -> setCrossSellVisible(visible));
        allocationViewModel.getRideService().getLiveLocationEvent().observe(getViewLifecycleOwner(),
                new EventObserver<>(this::handleLiveLocation));
        allocationViewModel.getRideService().getHttpsErrorEvent().observe(getViewLifecycleOwner(),
                new EventObserver<>(this::handleHttpsError));
        allocationViewModel.getOfflineAutoEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handlePricingResult));
    }

    /**
     * Overshoot tension 1.25 over animationDuration (500 ms).
     */
    private ValueAnimator createSizeAnimator(int startHeight, int endHeight) {
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        sizeAnimator.setInterpolator(new OvershootInterpolator(1.25f));
        sizeAnimator.setDuration(animationDuration);
        sizeAnimator.addUpdateListener(this::onSizeAnimationUpdate);
        return sizeAnimator;
    }

    /**
     * Stock-out variant: the category, surcharge and upsell flag are set only for a non-empty
     * category id, the dismissal is marked handled, and the booking restarts.
     */
    private void acceptUpsell(String categoryId,
                              String categoryParentId,
                              String categoryFare,
                              String serviceCategory,
                              PeakPricing pricingFlowModalData) {
        UpsellAnalytics.trackUpsellEvent(
                "upsell_accepted",
                allocationViewModel.getCategoryType(),
                categoryId,
                categoryFare,
                "stock_out",
                serviceCategory);
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            allocationViewModel.updateFareSurcharge(categoryParentId, categoryFare, pricingFlowModalData);
            allocationViewModel.updateCategoryId(categoryId);
            allocationViewModel.setUpsellAccepted(true);
        }
        isDismissHandled = true;
        resetBooking();
    }

    /**
     * Observer for the allocation model. The location task and consent run first, then the
     * ride-now check, PiP banner, stored fields and the state switch. A null model is ignored.
     */
    private void handleAllocation(AllocationModel allocationModel) {
        if (allocationModel == null) {
            return;
        }
        startLocationTask(allocationModel);
        if (StringUtils.isLocationEnabled(getContext())) {
            Features feature = allocationModel.features;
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

        // Not ride-now: advance payment starts when enabled with a payload and booking id,
        // otherwise the scheduled-ride sheet shows; the allocation states are skipped.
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
            }
            return;
        }
        if ("RETRY".equals(allocationModel.getBookingState)) {
            PipDetails pipDetails = allocationModel.getPipDetails;

            if (pipDetails != null) {
                if (!isSameSubtitle(pipDetails))
                    PipAnalytics.trackPipScreenShown("BookingAllocation",
                            bookingStatus, pipBanner.getText().toString(), allocationViewModel.getBookingId(), categoryType);
                pipBanner.setText(allocationModel.getPipDetails.getText());
            }
        }

        // An empty PiP banner turns off PiP from ride start and until ride end.
        if (pipBanner.getText() != null && pipBanner.getText().toString().isEmpty()) {
            pipController.pipEnabledFromRideStart(false);
            pipController.pipTillRideEndEnabled(false);

        }

        String newState = allocationModel.getBookingState;
        stockOutDetails = allocationModel.getStockOutDetails;
        crossSellFlag = allocationModel.eligibleForPreTripTip;
        blockerSheets = allocationModel.blockerSheetData;
        blockerSheetKey = allocationModel.blockerSheetKey;
        // A missing state means stock-out; the fields above are still updated.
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
                // RETRY continues only with continueToRetry, and lastRetryTime restarts the
                // stock-out and revised-bid timers.
                if (allocationModel.continueToRetry) {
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
                    startRetryTimer(5000);
                }
                break;
            default:
                handleAllocationState(AllocationState.STOCK_OUT);
                break;
        }
    }

    /**
     * Builds the rotation once: 360 to 0 over 150 000 ms, restarting, with 10 repeats (11 turns).
     * Each call starts it again. On the first call nothing happens without a pickup.
     */
    private void showPickupMarker() {
        if (bounceAnimator == null) {
            if (pickupLocation == null) {
                return;
            }
            olaMapViewModel.prepareMarkerRotation();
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
        if (retryCount == 0 && fromScreen.equals(ScreenType.DISCOVERY_SCREEN.name()) && retryDetails.getTimeLeft() > 0) {
            retryCount = (allocatedEta - retryDetails.getTimeLeft());
            startRetryCountdown(retryCount, retryDetails);
        }
        waitMessages = retryDetails.getDqMessages();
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
     * Category entry of the pricing response; null when the response, its map or the entry is
     * missing.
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

    /**
     * Picks the seat fare for the category via mapShareToSeat; null for an empty id or missing
     * pricing.
     */
    public CategoryFare getFare(String categoryId, PricingResponseData pricingData) {
        CategoryFare mCategoryFare = null;

        if (ObjectsUtils.isNotEmpty(categoryId)) {
            Pricing pricingData1 = getPricing(categoryId, pricingData);
            if (pricingData1 != null) {
                HashMap<String, CategoryFare> fareMap = pricingData1.getFare();
                if (fareMap != null && fareMap.get(mapShareToSeat(categoryId)) != null) {
                    mCategoryFare = fareMap.get(mapShareToSeat(categoryId));
                }
            }
        }

        return mCategoryFare;
    }

    /**
     * Null for an empty id or missing merchandising data.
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
        // choose_another_ride and the floating back button leave through handleBackPress(true);
        // retry_cancel opens the cancel blocker; try_again collapses the sheet and either shows
        // the tip sheet or restarts the search.
        switch (v.getId()) {
            case R.id.choose_another_ride:
            case R.id.back_floating_button:
                if(v.getId()==R.id.back_floating_button)
                    AllocationAnalytics.reportAllocationBackPress();
                handleBackPress(true);
                break;
            case R.id.retry_cancel:
                showRetryCancelDialog();
                break;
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

    @Override
    public void onNegativeClick() {
        // Cancel on the fare-expiry card: closes it and leaves.
        AllocationAnalytics.trackCancelSheetAction("cancel", "allocation_Screen");
        bottomSheet.dismiss();
        navigateBackOrPop(false);
        dismissTipSheet();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1011 is handled. Success runs the SUCCESS path with null texts,
        // failure shows the status sheet whose retry resumes booking, and any other result sets
        // paymentFailed for onResume.
        if (requestCode == 1011) {
            PaymentResultData paymentResultData = PaymentResultParser.parseResult(data);
            if (paymentResultData.isSuccess()) {
                InstrumentItem item = (InstrumentItem) allocationViewModel.getRideService().getSelectedInstrument().getValue();
                String instrument =
                        item != null && item.mInstrument!=null && item.mInstrument.attributes != null ? item.mInstrument.attributes.defaultInstrumentType : "";
                handlePaymentStatus("SUCCESS", instrument, (AllocationModel) allocationViewModel.getAllocationModel().getValue(),null, null, null);
            } else if (paymentResultData.isFailure()) {
                allocationView.showPaymentStatus(paymentResultData.getHeader(), paymentResultData.getText(), paymentResultData.getCta());
                allocationView.setOnRetryListener(this::restartAllocation);
            } else {
                paymentFailed = true;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The map view models are activity-scoped; the layer binds once an orchestrator arrives.
        super.onAttach(context);
        mapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        olaMapViewModel = ViewModelProviders.of(getActivity()).get(OlaMapViewModel.class);
        mapViewModel.getOrchestratorLive().observe(this, this::attachMapLayer);
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed; the screen navigates only after completion.
        if(isVisibleToUser)
            AllocationAnalytics.reportDeviceBackPress("back_press_software", allocationComplete);

        if (allocationComplete) {
            cancelPulseAnimation();
            setBackgroundColor(R.color.dk_transparent);
            navigateBackOrPop(true);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order: view models first, then restored state, the delegate and the arguments, then the
        // handlers, resetBookingState and pipController. pipFlowValid follows isRideNow only when
        // a ride request exists.
        super.onCreate(savedInstanceState);
        DebugStateLogger.logSavedState(savedInstanceState, "booking_allocation");
        resetPaymentState();
        mainViewModel2 = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);
        allocationViewModel = ViewModelProviders.of(this, createAllocationViewModel()).get(AllocationViewModel.class);
        allocationViewModel2 = ViewModelProviders.of(this).get(BookingAllocationViewModelKt.class);
        if (allocationViewModel.getRideRequest() != null) {
            pipFlowValid = allocationViewModel.getRideRequest().isRideNow();
        }

        if (savedInstanceState != null) {
            ServiceAnalytics.trackRestoreSavedInstanceData(getClass().getSimpleName());
            restoreState(savedInstanceState);
        }

        this.tripController = cancelSheet = new BookingAllocationDelegate(allocationViewModel, allocationViewModel2, new BidsHost() {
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
            categoryType = bundle.getString("category_type");
            categoryFare = bundle.getInt("category_fare");
            cachedUpsellData = (UpsellBlockerSheetData) bundle.getParcelable("tipBlockerData");
            paymentData = (PaymentData) bundle.getParcelable("payment_payload");
            notes = (OutstationPreBookingModel.Notes) Parcels.unwrap(bundle.getParcelable("tnc_data"));
            categoryId2 = bundle.getString("category_id");
            forceBackToCategory = bundle.getBoolean("force_back_to_category");
            if (bundle.containsKey("bid_id")) {
                bidId = bundle.getString("bid_id");
                allocationViewModel.updateBidId(bidId);
            }
            if (bundle.containsKey("bid_auto_allocation")) {
                allocationViewModel.setBidAutoAllocate(bundle.getBoolean("bid_auto_allocation"));
            }
        }

        uiHandler = new Handler();
        allocationHandler = new Handler();
        biddingHandler = new Handler();
        handler = new Handler();
        pollHandler = new Handler();
        resetBookingState();
        pipController = CustomerSession.getInstance(getContext());
    }
    private ComposeView tippingCenterInfo;
    private int sheetPeekHeight;
    private AllocationState savedEndState;
    public String categoryUrl;
    /**
     * Shared dialog used by the three-argument showBottomSheet for fare cards, closed by
     * dismissBottomSheetDialog.
     */
    private BottomSheetDialog bottomSheetDialog;
    private View parentLayout;
    private boolean biddingVisible;
    /**
     * Radar presenter created in onCreateView.
     */
    private AllocationAnimationPresenter allocationPresenter;
    /**
     * Map-animation view used as the radar marker's content.
     */
    private View childView;
    private ImageView pipStockOutImage;
    /**
     * Booking id, categories and start time restored from saved state by restoreState.
     */
    private String savedBookingId = null;
    private ArrayList<String> savedBookAnyCategories = null;
    private long savedBookingStartTime = 0L;
    private boolean offlineAutoFlow = false;
    /**
     * Stored by onSaveInstanceState as saved_instance_end_state.
     */
    private AllocationState endState;
    private boolean biddingSheetShown;
    private String lastStatusText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views, two sheet dialogs, the sheet behaviour and the presenters. The PiP and
        // cancellation settings decide whether the cancel link and search bar show.
        contentView = inflater.inflate(R.layout.allocation_fragment, container, false);

        allocationView = new BottomSheetMessageDialog(getContext());

        searchBar = contentView.findViewById(R.id.address_bar);

        retryRadar = contentView.findViewById(R.id.retry_radar);
        progressAnimation = contentView.findViewById(R.id.retry_lottie_radar);
        retryTitleSwitcher = contentView.findViewById(R.id.retry_title_switcher);
        TextExtensionsKt.applySlideAnimations(retryTitleSwitcher);
        retrySubTitle = contentView.findViewById(R.id.retry_sub_title);
        pipBanner = contentView.findViewById(R.id.pip_text_view);
        headerView = contentView.findViewById(R.id.pip_stock_out_text);
        pipStockOutSubtext = contentView.findViewById(R.id.pip_stock_out_subtext);
        pipStockOutImage = contentView.findViewById(R.id.pip_stock_out_image);
        arrowImage = contentView.findViewById(R.id.pip_error);
        pipOverlay = contentView.findViewById(R.id.pip_stock_out);
        tippingCenterInfo = contentView.findViewById(R.id.tipping_center_info);
        animationView = contentView.findViewById(R.id.driver_image);
        animationView.setImageResource(R.drawable.ic_default_driver_image);
        retryCancel = contentView.findViewById(R.id.retry_cancel);
        retryCancel.setOnClickListener(this::onClick);
        parentLayout = contentView.findViewById(R.id.retry_radar_parent);
        // One view held under two names.
        backButton = backButton2 = contentView.findViewById(R.id.back_floating_button);
        backButton.setOnClickListener(this);
        AccessibilityUtils.setAccessibilityDescriptionRes(backButton, R.string.accessibility_back_button);
        final ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                backButton.getLayoutParams();
        // The back button sits below the status bar plus 8 dp.
        layoutParams.topMargin = getStatusBarInset() + getResources().getDimensionPixelSize(R.dimen.dk_margin_8);
        backButton.setLayoutParams(layoutParams);
        allocatingLayout = searchingLayout = contentView.findViewById(R.id.retry_card);
        rootLayout = retryLayout = contentView.findViewById(R.id.stock_out);

        titleText = contentView.findViewById(R.id.stockout_title);
        descriptionText = contentView.findViewById(R.id.stockout_subtitle);
        stockOutImage = contentView.findViewById(R.id.stockout_image);
        buttonContainer = contentView.findViewById(R.id.primary_container);
        retryCardsContainer = contentView.findViewById(R.id.retry_cards_container);
        flexContainer = contentView.findViewById(R.id.flex_container);
        bottomSheet = new BottomSheetDialog(getActivity(), R.style.bottomSheetDialogStyle);
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.bottomSheetDialogStyle);
        mainContainer = contentView.findViewById(R.id.main_container);
        bottomSheetBehavior = BottomSheetBehavior.from(mainContainer);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        biddingVisible = isBiddingEnabled();

        progressBar = contentView.findViewById(R.id.progress_bar);
        progressBar.setMax(1000000);
        bidsRecyclerView = contentView.findViewById(R.id.rv_bids_list);

        containerLayout = contentView.findViewById(R.id.container_layout);
        disclaimerBanner = contentView.findViewById(R.id.info_strip);
        disclaimerText = contentView.findViewById(R.id.info_strip_text);
        contentLayout = contentView.findViewById(R.id.revised_bidding_layout);
        contentLayout.setOnClickListener(new DebounceClickListener() {
            @Override
            public void deBounceOnClick(View v) {
                onRevisedBiddingClicked(BookingAllocationFragment.this);
            }
        });
        revisedBidTitle = contentView.findViewById(R.id.revised_bidding_text);
        revisedBidSubtitle = contentView.findViewById(R.id.revised_bidding_sub_text);
        revisedBidIcon = contentView.findViewById(R.id.revised_bidding_image);
        setBiddingVisibility(biddingVisible);
        setBackgroundColor(R.color.dk_transparent);

        // The radar animation is shown as a view marker on the map
        childView = inflater.inflate(R.layout.allocation_map_animation, null, false);
        // These rebinds replace the references bound from the fragment layout.
        parentLayout = childView.findViewById(R.id.retry_radar_parent);
        retryRadar = childView.findViewById(R.id.retry_radar);
        progressAnimation = childView.findViewById(R.id.retry_lottie_radar);
        setBottomSheetLayout(progressAnimation);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        childView.setLayoutParams(layoutParams2);

        allocationPresenter = new AllocationAnimationPresenter(getContext(), parentLayout, retryRadar, progressAnimation);

        cardPresenter = new AllocationMapPresenter(getContext(), mapViewModel, olaMapViewModel, mapLayer);
        allocationPresenter.show();

        if ("bike_package".equalsIgnoreCase(allocationViewModel.getCategoryType())) {
            retryCancel.setText(R.string.cancel_delivery);
        }
        // Cancellation V2 hides the cancel link and search bar but keeps their space.
        if (ObjectsUtils.isNonNull(pipController.getFeatureConfig()) && pipController.getFeatureConfig().isCancellationV2Enabled()) {
            retryCancel.setVisibility(View.INVISIBLE);
            searchBar.setVisibility(View.INVISIBLE);
        } else {
            retryCancel.setVisibility(View.VISIBLE);
        }

        setupBottomSheet();
        allocationViewModel.getRideService().setAllocationEvent(null);
        return contentView;
    }

    @Override
    public void onDestroyView(){
        // Stops the rotation, unregisters the receiver, restores the map state, removes the pickup
        // marker, detaches observers and the layer, and closes dialogs.
        cancelPulseAnimation();
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(backPressReceiver);
        cardPresenter.setShowLoader(true);
        olaMapViewModel.setEnabled(true);
        olaMapViewModel.removeMarker("allocation_pickup_marker");
        detachObservers();
        setBackgroundColor(R.color.dk_transparent);

        mapLayer.detachShared();

        AllocationAnalytics.reportAllocationDestroyed();

        dismissBottomSheetDialog();
        if (adapter != null) adapter.clearCallbacks();
        clearPendingTask();
        dismissDialog();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isPictureInPictureMode);
        // The mode is recorded in the session before the UI changes.
        pipController.setIsinPIPMode(isPictureInPictureMode);
        OLog.log("PIP Allocation onPictureInPictureModeChanged-" + isPictureInPictureMode);
        handlePipToggle(isPictureInPictureMode);

    }

    @Override
    public void onResume(){
        super.onResume();
        DebugLogKt.logIfDogfood("RazorpayManager", "on Resume for BookingAllocationFragment called");
        // A deferred restore runs first; otherwise a pending payment failure leaves the screen.
        if (needsResumeRefresh) {
            AllocationAnalytics.reportSavedStateAllocationFlow();
            openPaymentsDiscovery();
            needsResumeRefresh = false;
        } else if (paymentFailed) {
            handleBackPress(false);
            paymentFailed = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys must match restoreState; the booking id and tenant are stored only when non-empty.
        if (ObjectsUtils.isNonNull(allocationViewModel)) {
            if (ObjectsUtils.isNotEmpty(allocationViewModel.getBookingId())) {
                outState.putString("saved_instance_booking_id", allocationViewModel.getBookingId());
            }

            if (ObjectsUtils.isNotEmpty(allocationViewModel.getTenantName())) {
                outState.putString("saved_instance_tenant", allocationViewModel.getTenantName());
            }
        }

        outState.putString("saved_instance_booking_state", bookingState);
        outState.putParcelable("saved_instance_pickup", Parcels.wrap(pickupLocation));
        outState.putParcelable("saved_instance_drop", Parcels.wrap(dropLocation));
        outState.putSerializable("saved_instance_end_state", endState);
        outState.putLong("saved_instance_booking_start_time", bookingStartTime);
        outState.putStringArrayList("saved_instance_book_any_category_list", allocationViewModel.getBookAnyCategories());
    }

    @Override
    public void onStart() {
        super.onStart();
        // appInBackground is cleared first so end states apply; registerReceivers then decides the
        // restore, and the PiP UI is synced.
        appInBackground = false;
        registerReceivers();
        handlePipToggle(pipController.isInPIPMode());
        AllocationAnalytics.reportScreenStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks PiP exit and background, stops polls, and flags isRetryPending if the rotation was
        // running.
        wasPipExited = true;
        appInBackground = true;
        cancelPendingCallbacks();
        animationView.cancelAnimation();
        ValueAnimator animator = bounceAnimator;
        if (animator != null && animator.isRunning()) {
            isRetryPending = true;
            cancelPulseAnimation();
        }

        AllocationAnalytics.reportScreenStopped();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Disables traffic and the map view model's interaction, registers observers, then picks
        // the pickup.
        tripController.onViewCreated(view, getViewLifecycleOwner());
        cardPresenter.showLoadingWithPadding(getStatusBarInset(), allocationPresenter.getCenterOffset());
        expandedTopPadding = getStatusBarInset();
        bottomInset = allocationPresenter.getCenterOffset();
        mapViewModel.getTrafficEnabled().setValue(Boolean.FALSE);
        olaMapViewModel.setEnabled(false);
        observeViewModels();

        boolean pickupUpdated = false;
        if (getArguments() != null) {
            LocationData updatedLocation = Parcels.unwrap(getArguments().getParcelable("UPDATED_LOCATION"));
            final LocationData savedLocation = allocationViewModel.getPickupLocation();
            // Exact coordinate comparison; any difference counts as moved.
            pickupUpdated = updatedLocation != null && savedLocation != null
                    && (updatedLocation.getLatLng().latitude != savedLocation.getLatLng().latitude
                    || updatedLocation.getLatLng().longitude != savedLocation.getLatLng().longitude);
            pickupLocation = pickupUpdated ? updatedLocation : savedLocation;
            pendingOfflineAutoBook = getArguments().getBoolean("UPDATED_PRICE");
            offlineAutoFlow = getArguments().getBoolean("OFFLINE_AUTO_FLOW");
            categoryUrl = getArguments().getString("category_url");
            fromScreen = getArguments().getString("source");

            // From the low-GPS category screen the updated price only holds when the pickup has moved
            if (ScreenType.CATEGORY_SCREEN_LOW_GPS.toString().equalsIgnoreCase(fromScreen)) {
                pendingOfflineAutoBook = getArguments().getBoolean("UPDATED_PRICE") && pickupUpdated;
            }

            // Saved state takes precedence over the arguments.
            bookingState = !ObjectsUtils.isNotEmpty(savedBookingState) ? getArguments().getString("state") : savedBookingState;
            initialState = bookingState;
            // Keeps the original start time across recreation.
            bookingStartTime = savedBookingStartTime == 0L ? System.currentTimeMillis() : savedBookingStartTime;
            allocTitleText = getArguments().getString("alloc_title_text");
            setAllocTitle(allocTitleText);

            if (savedBookingState != null) {
                pickupLocation = savedPickupLocation;
                dropLocation = savedDropLocation;
                allocationViewModel.setBookingInfo(savedBookingId, savedTenant, savedBookAnyCategories);
                endState = savedEndState;
            } else {
                String bookingId = getArguments().getString("booking_id");
                String tenant = getArguments().getString("tenant");
                ArrayList<String> bookAnyIds = getArguments().getStringArrayList("book_any_category_list");
                categoryType = getArguments().getString("category_type");
                categoryFare = getArguments().getInt("category_fare");
                allocationViewModel.setBookingInfo(bookingId, tenant, bookAnyIds);
                // Only the ALLOCATION state starts fetching here; other states wait for server
                // updates.
                if ("ALLOCATION".equalsIgnoreCase(bookingState)) {
                    fetchAllocation();
                }
            }
        } else {
            pickupLocation = allocationViewModel.getPickupLocation();
            if (savedBookingState != null) {
                pickupLocation = savedPickupLocation;
            }
            AllocationAnalytics.reportCreateBookingWithoutArguments(savedBookingState);
            fetchAllocation();
        }

        if (pickupLocation != null) {
            if(mainViewModel2.isOlaMapActive()) {
                olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder("allocation_pickup_marker", MarkerType.PICKUP)
                        .setPosition(pickupLocation.getLatLng())
                        .build());
                olaMapViewModel.moveCameraTo(OlaLatLngConversionsKt.toOlaLatLng(pickupLocation.getLatLng()));
                showPickupMarker();
            }else{
                showPickupMarker();
                // Add the pickup location marker
                mapLayer.addMarker(new OMarkerViewOptions().withLatLng(pickupLocation.getLatLng()).setDisableMapRotation(true).withView(childView));
                if (pickupMarker != null) pickupMarker.notifyAdded();
                OMarkerViewOptions options = new OMarkerViewOptions()
                        .withLatLng(new LatLng(
                                pickupLocation.getLatLng().latitude,
                                pickupLocation.getLatLng().longitude
                        ));
                Bitmap pickupLoc = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_pick);
                OMarkerViewOptions markerView = options.withElevatedBitmap(pickupLoc, Objects.requireNonNull(requireContext()), 4);
                pickupMarker = mapLayer.addMarker(markerView);
            }
        }
        else{
            showPickupMarker();
        }

        updateBookingInfo();

        // Get the booking type
        Map<String, String> postBookingDetails = (Map) allocationViewModel.getRideService().getPostBookingDetails().getValue();
        String rideServiceType = postBookingDetails != null ? postBookingDetails.get("type") : "";

        // Report allocation shown analytics
        AllocationAnalytics.reportAllocationShown(pipController.isTrustedUser(), rideServiceType);
        loadAllocationData();
        AccessibilityUtils.runIfAccessibilityEnabled(() -> announceAccessibility(view));
        AccessibilityUtils.postFocusEvent(retryTitleSwitcher);

    }

    @Override
    public void onPositiveClick() {
        // Accepting the new fare closes the sheets, registers the observers again, subscribes the
        // sources and saves the pickup.
        AllocationAnalytics.reportFareExpiryCtaClicked("accept_book",
            "allocation_Screen");
        dismissTipSheet();
        bottomSheet.dismiss();
        resetBookingState();
        observeViewModels();
        allocationViewModel.subscribeSources();
        LocationData location = pickupLocation;
        if (location != null) {
            allocationViewModel.saveLocation(location);
        }
    }

    @Override
    public void onBidConfirmed(Bundle args) {
        // Shows the wait animation again after a bid is confirmed.
        showRetryState();
    }

    public void showPretripTipDialog(UpsellBlockerSheetData upsellTripResponse, final String dynamicOrOfflineFlow) {
        // Back clears the data and hides the stock-out card; a tip triggers pre-tipping; no tip
        // resets and restarts the booking.
        if (upsellTripResponse != null) {
            pretripTipDialog = new PretripTipDialog(requireContext(), upsellTripResponse, new PretripTipDialog.PretripTipListener() {

                @Override
                public void onBackPressed() {
                    allocationViewModel.getRideService().setUpsellBlockerData(null);
                    setRetryVisible(BookingAllocationFragment.this, false);
                }

                @Override
                public void onContinueWithTip(String tipText, String tipNote, Double tipAmount) {
                    applyTipText(BookingAllocationFragment.this, tipText);
                    applyTipNote(BookingAllocationFragment.this, tipNote);
                    applyTipAmount(BookingAllocationFragment.this, ObjectsUtils.isNonNull(tipAmount) ? tipAmount.doubleValue() : 0.0d);
                    allocationViewModel.getRideService().setUpsellBlockerData(null);
                    allocationViewModel.requestPreTipping(getPickupLocation(BookingAllocationFragment.this), tipText, tipNote, getBidWaitSeconds(BookingAllocationFragment.this));
                }

                @Override
                public void onContinueWithoutTip() {
                    allocationViewModel.getRideService().setUpsellBlockerData(null);
                    resetAllocation(BookingAllocationFragment.this);
                    restartBooking(BookingAllocationFragment.this);
                }
            }, dynamicOrOfflineFlow);
            pretripTipDialog.showSheet();
        }
    }

    @Override
    public void onAction(String action) {
        // Leaves with navigate_to_discovery and result -1 (Activity.RESULT_OK), then removes this
        // fragment.
        cancelPulseAnimation();
        setBackgroundColor(R.color.dk_transparent);
        bottomSheet.dismiss();
        Bundle data = new Bundle();
        data.putBoolean("navigate_to_discovery", true);
        completeTransactionWithData(-1, data);
        getNavigator().removeFragment(this);
    }

    // region helpers named by the calls above

    static AllocationState accessAllocationState(BookingAllocationFragment fragment) {
        return fragment.allocationState;
    }

    static void accessCancelBooking(BookingAllocationFragment fragment, String cancelType, String cancelReason) {
        fragment.cancelBooking(cancelType, cancelReason);
    }

    static void accessClearPendingTask(BookingAllocationFragment fragment) {
        fragment.clearPendingTask();
    }

    static void accessCloseAllocation(BookingAllocationFragment fragment) {
        fragment.navigateBackOrPop(false);
    }

    static ImageView accessCollapseImage(BookingAllocationFragment fragment) {
        return fragment.arrowImage;
    }

    static boolean accessIsDismissed(BookingAllocationFragment fragment) {
        return isDismissed(fragment);
    }

    static boolean accessIsPaymentPending(BookingAllocationFragment fragment) {
        return isPaymentPending(fragment);
    }

    static void accessResetRetryState(BookingAllocationFragment fragment) {
        fragment.resetAllocationState();
    }

    static void accessRestartBooking(BookingAllocationFragment fragment) {
        fragment.resumeBookingFlow();
    }

    static BottomSheetMessageDialog accessRetryDialog(BookingAllocationFragment fragment) {
        return fragment.retryDialog;
    }

    static void accessStopRetryFlow(BookingAllocationFragment fragment) {
        fragment.stopAllocationPolling();
    }

    static UpsellBlockerSheetData accessBlockerSheet(BookingAllocationFragment fragment) {
        return fragment.cachedUpsellData;
    }

    static LottieAnimationView getAnimationView(BookingAllocationFragment fragment) {
        return fragment.animationView;
    }

    static double getBidWaitSeconds(BookingAllocationFragment fragment) {
        return accessBidWaitSeconds(fragment);
    }

    static BidsAdapter getBidsAdapter(BookingAllocationFragment fragment) {
        return fragment.adapter;
    }

    static ArrayList<DriverBidList> getBidsList(BookingAllocationFragment fragment) {
        return fragment.biddingPrices;
    }

    static BookingAllocationViewModelKt getBookingViewModel(BookingAllocationFragment fragment) {
        return fragment.bookingViewModel;
    }

    static RecyclerView getDriverBidsRecycler(BookingAllocationFragment fragment) {
        return fragment.bidsRecyclerView;
    }

    static OlaMapViewModel getOlaMapViewModel(BookingAllocationFragment fragment) {
        return fragment.olaMapViewModel;
    }

    static LocationData getPickupLocation(BookingAllocationFragment fragment) {
        return fragment.pickupLocation;
    }

    static AllocationViewModel getViewModel(BookingAllocationFragment fragment) {
        return fragment.allocationViewModel;
    }

    static String getCrossSellCategoryId(BookingAllocationFragment fragment) {
        return fragment.crossSellCategoryId;
    }

    static String getCrossSellPricingId(BookingAllocationFragment fragment) {
        return fragment.crossSellPricingId;
    }

    static FareBreakUp getRecentPricing(BookingAllocationFragment fragment) {
        return accessRecentPricing(fragment);
    }

    static void markDialogActionTaken(BookingAllocationFragment fragment) {
        fragment.isDismissHandled = true;
    }

    static boolean isInPipMode(BookingAllocationFragment fragment) {
        return fragment.isPipEntered;
    }

    static void setAnimating(BookingAllocationFragment fragment, boolean animating) {
        fragment.isAnimating = animating;
    }

    static void setMapBearing(BookingAllocationFragment fragment, float bearing) {
        fragment.mapBearing = bearing;
    }

    static void setRetryVisible(BookingAllocationFragment fragment, boolean visible) {
        fragment.retryLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    static void notifyBidRemoved(BookingAllocationFragment fragment) {
        fragment.adapter.notifyDataSetChanged();
    }

    static void showBidSubmitting(BookingAllocationFragment fragment) {
        fragment.showProgress(true);
    }

    static void showDriverBids(BookingAllocationFragment fragment, DriverBids driverBids) {
        fragment.onBidsReceived(driverBids);
    }

    static Bundle buildBundleFor(BookingAllocationFragment fragment, boolean isUpi) {
        return fragment.buildPaymentBundle(isUpi);
    }

    static void onRevisedBiddingClicked(BookingAllocationFragment fragment) {
        fragment.checkRevisedBid();
    }

    static void onStockOutCancel(BookingAllocationFragment fragment) {
        fragment.onStockOutDismiss();
    }

    static void resetAllocation(BookingAllocationFragment fragment) {
        fragment.resetBooking();
    }

    static void restartBooking(BookingAllocationFragment fragment) {
        fragment.resumeBookingFlow();
    }

    static void updateStockOutState(BookingAllocationFragment fragment, boolean crossSell) {
        fragment.crossSellFlag = crossSell;
    }

    static void dismissCrossSell(BookingAllocationFragment fragment) {
        fragment.resetCrossSellData();
    }

    /**
     * The cross-sell card's book button on the cancel blocker: its category, fare id and fare text
     * are kept for the rebooking, then the current booking is cancelled as an accepted upsell;
     * once the cancel succeeds, handleCancelStatus books again in the cross-sell category. An empty
     * category or fare id keeps the one already held.
     */
    static void openCrossSellBooking(BookingAllocationFragment fragment, String crossSellCategoryId,
                                     CabCategorySource source, FareBreakUp fareBreakUp, FareBreakUp rateCard,
                                     String pricingId, FareBreakUp selectedFareBreakUp, String fareText,
                                     String cancelSource) {
        if (ObjectsUtils.isNotEmpty(crossSellCategoryId)) {
            fragment.bookingId3 = crossSellCategoryId;
        }
        if (ObjectsUtils.isNotEmpty(pricingId)) {
            fragment.categoryId = pricingId;
        }
        fragment.cityName = fareText;
        fragment.acceptUpsell();
    }

    /**
     * The stock-out sheet's book button: the booking (already stocked out) is made again in the
     * offered category, with that category's fare, as the cross-sell retry of handleCancelStatus
     * does. The dismiss that follows is not counted as a plain dismissal.
     */
    static void bookStockOutCategory(BookingAllocationFragment fragment, String categoryId, String pricingId,
                                     String fareText, String fareStrikeText, PeakPricing peakPricing) {
        fragment.isDismissHandled = true;
        AllocationViewModel viewModel = fragment.allocationViewModel;
        viewModel.setStockOutData(categoryId, fareText, peakPricing);
        viewModel.updateFareSurcharge(pricingId, fareText, peakPricing);
        viewModel.updateCategoryId(categoryId);
        viewModel.updateOldBooking(true);
        fragment.resetBooking();
    }

    static void confirmCancellation(BookingAllocationFragment fragment, String reason, String context) {
        fragment.cancelBooking(reason, context);
    }

    private void allocationStatus(boolean retry) {
        // retry is ignored; the current status is processed again.
        refreshAllocationStatus();
    }

    private void onAllocationCancelClicked() {
        showRetryCancelDialog();
    }

    private void refreshAllocationView() {
        loadAllocationData();
    }

    private void updateAllocationView(boolean visible) {
        allocatingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void continueBooking() {
        resumeBookingFlow();
    }

    private void showPipError() {
        showPipGenericError();
    }

    private void handleFailureResponse(AllocationFailureResponse response) {
        handleAllocationFailure(response);
    }

    private MqttBrokerModel buildMqttModel(LiveLocationResponse.LiveLocation liveLocation) {
        return buildBrokerModel(liveLocation);
    }

    private MqttBrokerModel toMqttBrokerModel(LiveLocationResponse.LiveLocation liveLocation) {
        return buildBrokerModel(liveLocation);
    }

    private void showRetryMarkers(RetryModel retryModel) {
        focusOnRetryCabs(retryModel);
    }

    private void handleFailureState(AllocationState state) {
        enterState(state);
    }

    private void setBackgroundColor(int colorRes) {
        // colorRes is a colour resource id, resolved against the context.
        rootLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), colorRes));
    }

    private void stopRetryTimers() {
        cancelPendingCallbacks();
    }

    private void resetBookingState() {
        // Only refreshes the wallet balance.
        resetPaymentState();
    }

    private void scheduleDelayedRetry(int delayMillis) {
        scheduleRetry(delayMillis);
    }

    private void resetCancelFlow() {
        isTryAgain = false;
    }

    private void clearRetryState() {
        resetProgress();
    }

    private void resetAllocationUi() {
        resetAllocationState();
    }

    private void showStockOutText(String subTitle, String title) {
        showPipDetails(title, subTitle);
    }

    private CategoryCrossSellBlockerData getCategoryBlocker() {
        return getCategoryAllocationData();
    }

    private void showStockOutDialog(CategoryCrossSellBlockerData blockerData, PricingResponseData pricingData) {
        showStockOutCrossSell(blockerData, pricingData);
    }

    private void showPipBannerFor(TrackResponseModel.ReAllotmentInfo reallotmentInfo) {
        showTrackFailure(reallotmentInfo);
    }

    private void clearBookingViews() {
        dismissBottomSheetDialog();
    }

    private void showAuthInProgress(AuthDetails authDetails) {
        showAuthProgress(authDetails);
    }

    private void updateRetryDetails(RetryDetails details) {
        applyRetryDetails(details);
    }

    private void updateRetryTripDetails(RetryModel model) {
        updateRetryBookingDetails(model);
    }

    private void applyRetryModel(RetryModel model) {
        handleAllocationDetails(model);
    }

    private void updateRouteLocations(LocationData pickup, LocationData drop) {
        updateSearchBar(pickup, drop);
    }

    private TrackSearchBar.UiModel buildSearchBarModel(LocationData pickup, LocationData drop) {
        return buildTrackSearchUiModel(pickup, drop);
    }

    private void animateSheetPeek(int fromHeight, int toHeight) {
        // Uses the animator's default duration.
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(this::onSheetPeekUpdate);
        animator.start();
    }

    private void setAllocTitle(String title) {
        updateRetryTitle(title);
    }

    private boolean isBiddingFlow() {
        return biddingApplicable;
    }

    // The cross-sell category offered when the booking is cancelled, and whether its offer could be shown.
    private void trackCrossSellCategory(CategoryCrossSellBlockerData blockerData, String categoryId) {
        AllocationAnalytics.reportCrossSellCategory(categoryId, allocationViewModel.getBookingId());
    }

    private void trackCrossSellShown(String source, String fareText) {
        AllocationAnalytics.reportCrossSellShown(source, fareText);
    }

    private void trackCrossSellUnavailable(String source) {
        AllocationAnalytics.reportCrossSellUnavailable(source);
    }

    // The user's consent to pay part of the fare with coins; the fare texts then show the coin fare.
    private boolean hasCoinBurnConsent() {
        return Boolean.TRUE.equals(allocationViewModel.getRideService().isBookable());
    }

    private void showNextDemandTimer() {
        advanceDemandTimer();
    }

    private void handleAllocationStatus(String status) {
        if (status != null) {
            handleRetryStatus(status);
        }
    }

    private MerchandisingData buildMerchandisingData(String categoryId, MerchandisingCategoryData data) {
        return getMerchandising(categoryId, data);
    }

    private void handleAllocationSuccess(AllocationModel model) {
        showAllocationResult(model);
    }

    private PictureInPicture.ConfigPipDetails getPipConfig() {
        return getPipConfigDetails();
    }

    private void onSizeAnimationUpdate(ValueAnimator animator) {
        onPeekAnimationUpdate(animator);
    }

    private void showLocationDetails(LocationDetails details) {
        showSearchBar(details);
    }

    private void updatePickupDetails(RetryModel model) {
        updatePickupLocation(model);
    }

    private void hideLoader() {
        showProgress(false);
    }

    private String getAllocationTitle() {
        return getWaitScreenTitle();
    }

    private String getAllocationSubtitle() {
        return getWaitScreenSubtitle();
    }

    private void updateAllocationState(AllocationState state) {
        enterState(state);
    }

    private void setBidsSheetState(int state) {
        // The int is passed straight to the sheet behaviour.
        bottomSheetBehavior.setState(state);
    }

    private void openPaymentsDiscovery() {
        openDiscoveryFromPayments();
    }

    private void setTitleText(String title) {
        titleText.setText(title);
    }

    private void setSubtitleText(String subtitle) {
        descriptionText.setText(subtitle);
    }

    private void cancelScheduledRefresh() {
        biddingHandler.removeCallbacksAndMessages(null);
    }

    private void cleanUpAllocation() {
        clearHandlers();
    }

    private void clearAllocationUi() {
        dismissAllocationDialog();
    }

    private void clearPendingViews() {
        dismissPretripTip();
    }

    private CategoryFare getCategoryFare(String categoryId, PricingResponseData pricingData) {
        return getFare(categoryId, pricingData);
    }

    private PeakPricing getCrossSellPeakPricing(PricingResponseData pricingData, String categoryId) {
        return getPeakPricingFor(pricingData, categoryId);
    }

    private PeakPricing getCrossSellPricing(PricingResponseData pricingData, String categoryId) {
        return getPeakPricingFor(pricingData, categoryId);
    }

    private String getPricingRequestId(PricingResponseData pricingData) {
        return getFareId(pricingData);
    }

    private UpsellBlockerSheetData getUpsellBlockerSheet() {
        return getUpsellBlockerSheetData();
    }

    private void handleAllocationState(AllocationState state) {
        enterState(state);
    }

    private void handleAuthDetails(AuthDetails authDetails) {
        showAuthProgress(authDetails);
    }

    private void handleEndState() {
        handleRestoredEndState();
    }

    private void hidePipOverlay() {
        pipOverlay.setVisibility(View.GONE);
    }

    private boolean isBlockerResponse(AllocationFailureResponse response) {
        return isInsufficientWallet(response);
    }

    private boolean isScreenActive() {
        return isAdded() && getActivity() != null;
    }

    private void prepareForPip() {
        cancelAnimators();
    }

    private void prepareRetry() {
        clearPendingTask();
    }

    private void restartSearch() {
        fetchAllocation();
    }

    private void restoreSavedBooking() {
        resumeBookingFlow();
    }

    private void scheduleDelayedRefresh(int delayMillis) {
        scheduleRefresh(delayMillis);
    }

    private void scheduleRetryTick(int delayMillis) {
        // Posts proceedBooking through scheduleRetry(int) after delayMillis.
        scheduleRetry(delayMillis);
    }

    private void startRetryTimer(int delayMillis) {
        scheduleRetry(delayMillis);
    }

    private void setAllocationState(AllocationState state) {
        this.allocationState = state;
    }

    private void setBiddingVisibility(boolean visible) {
        bidsRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showAuthError(AuthDetails authDetails) {
        showAuthFailure(authDetails);
    }

    private void showBottomSheetView(View view, boolean cancelable, DialogInterface.OnDismissListener listener, boolean expand) {
        showBottomSheet(view, cancelable, listener);
    }

    private void stopAllocationFlow() {
        stopAllocationPolling();
    }

    private void announceAccessibility(View view) {
        sendContentChangedEvent(view);
    }

    private boolean assetExists(String fileName) {
        return isAssetAvailable(fileName);
    }

    static void onOlaPaySetupHandled(BookingAllocationFragment fragment) {
        fragment.dismissDialog();
    }

    static void updateBiddingConnection(BookingAllocationFragment fragment,
                                        LiveLocationResponse.LiveLocation mqttDetails, boolean disconnect) {
        fragment.handleBidMqttDetails(mqttDetails, disconnect);
    }

    private void handleBidMqttDetails(LiveLocationResponse.LiveLocation mqttDetails, boolean disconnect) {
        // disconnect stops bid polling and the broker; otherwise it connects with the details.
        if (disconnect) {
            stopBiddingPolling();
        } else {
            handleBiddingMqtt(mqttDetails);
        }
    }

    private void sendResult(int resultCode, Bundle bundle) {
        completeTransactionWithData(resultCode, bundle);
    }

    private void refreshBidsCount() {
        // Updates the adapter and shows the animation once the list is empty.
        adapter.setBids(biddingPrices);
        if (biddingPrices.size() == 0) {
            bidsRecyclerView.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
        }
    }

    private void startRetryFlow(String cancelType, String cancelReason) {
        cancelBooking(cancelType, cancelReason);
    }

    private void showUpsellBlockerSheet(UpsellBlockerSheetData data, String source) {
        showPretripTipDialog(data, source);
    }

    private void showUpsellBlocker(UpsellBlockerSheetData data, String source) {
        showPretripTipDialog(data, source);
    }

    private void showBlockerSheet(UpsellBlockerSheetData data, String source) {
        showPretripTipDialog(data, source);
    }

    private void showReallotmentMessage(String text) {
        showReallotmentText(text);
    }

    private String buildReallotmentText(TrackResponseModel.ReAllotmentInfo reallotmentInfo) {
        return reallotmentInfo != null ? reallotmentInfo.getReAllotmentText() : null;
    }

    private void startRetryCountdown(int elapsedSeconds, RetryDetails details) {
        adjustWaitMessages(elapsedSeconds, details);
    }

    private void updateMapZoom(float fromZoom, float toZoom) {
        // Fraction 0 to 1 at the default duration; the zoom delta is passed on.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(valueAnimator -> animateMapZoom(fromZoom, toZoom - fromZoom, valueAnimator));
        animator.start();
    }

    private void updateProgressDuration(int durationMillis) {
        scheduleDemandTimer(durationMillis);
    }

    private void handleBiddingEvent(Event<BiddingActionResponse> event) {
        handleBidActionResponse(event);
    }

    private void handleErrorEvent(Event<HttpsErrorCodes> event) {
        handleBidActionError(event);
    }

    private void handleErrorCodes(HttpsErrorCodes errorCodes) {
        onAllocationError(errorCodes);
    }

    private void handleBasicResponse(BasicResponse response) {
        onFareQuoteResponse(response);
    }

    private void handlePricingUpdate(Resource<PricingResponseData, HttpsErrorCodes> result) {
        handlePricingResult(result);
    }

    private void handleLiveLocation(LiveLocationResponse response) {
        onLiveLocationResponse(response);
    }

    private void handleHttpsError(HttpsErrorCodes errorCodes) {
        onAllocationError(errorCodes);
    }

    private void retryAllocation() {
        refreshAllocation();
    }

    private void restartAllocation() {
        resumeBookingFlow();
    }

    private void setupBottomSheet() {
        addLayoutChangeListener();
    }

    private void showBottomSheet() {
        isSheetInitialised = true;
        mainContainer.setVisibility(View.VISIBLE);
    }

    private void onFlexLayoutChanged(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        onSheetContentResized(bottom - top, oldBottom - oldTop);
    }

    private void onRootLayoutChanged(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        onSheetContentResized(bottom - top, oldBottom - oldTop);
    }

    private void onSheetContentResized(int height, int oldHeight) {
        // Example: height 420 and old height 380 with the sheet shown animates the peek from its
        // current value to 420. An unchanged height or a sheet not yet shown does nothing.
        if (height != oldHeight && isSheetInitialised) {
            animateSheetPeek(bottomSheetBehavior.getPeekHeight(), height);
        }
    }

    private void startRetryCountdown(int remainingSeconds) {
        // Example: 45 fills the bar to its maximum over 45 000 ms.
        progressBar.setProgressWithDuration(progressBar.getMax(), remainingSeconds * 1000);
    }

    private void updateRetryCountdown() {
        startRetryCountdown(retryDetails != null ? retryDetails.getTimeLeft() : 0);
    }

    // PaymentFlowHandler's completion: the backend status and its response (null when none came).
    private void handlePaymentResponse(AllocationModel model, String status, PaymentStatusResponse response) {
        onPaymentStatusReceived(model, status, response);
    }

    private void showRetryCards(String title, String subTitle, String headerTitle, String headerSubTitle) {
        showWaitMessage(title, subTitle, headerTitle, headerSubTitle);
    }

    // endregion
}

package yoda.rearch.core.rideservice.trackride;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.m4b.maps.model.h_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.PaymentCallbacks;
import com.lorvinor.customer.cards.PaymentOption;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PreCancelResponse;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.trackride.DropLocationDialog;
import com.lorvinor.customer.utils.ProgressDialogManager;
import com.lorvinor.customer.utils.SharedPrefsReader;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.viewpagerdotsindicator.DotsIndicator;

import daltetia.Track.InTripFtuxCard;
import daltetia.Track.InTripPayCard;
import daltetia.payment.PaymentFlow;
import daltetia.widget.CurvedView;
import daltetia.widget.CustomLottieAnimationView;
import java.util.List;
import java.util.Map;
import java.util.Set;
import yoda.editpickup.model.UpdateLocationInTrack;
import yoda.payment.listeners.PaymentFlowListener;
import yoda.payment.model.Instrument;
import yoda.rearch.DialogHelper;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.base.BaseFragment;
import yoda.rearch.core.rideservice.CoinsViewModel;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.PollEventsManager;
import yoda.rearch.core.rideservice.cancel.CancelDialogView;
import yoda.rearch.core.rideservice.discovery.InboxCardContainer;
import yoda.rearch.core.rideservice.feedback.FeedbackFragment;
import yoda.rearch.core.rideservice.trackride.cardcontainers.BenefitCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.OffersCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.RideExpCardContainer;
import yoda.rearch.core.rideservice.trackride.cardmodels.DriverContainerData;
import yoda.rearch.core.rideservice.trackride.cards.ChatStripUiRenderer;
import yoda.rearch.core.rideservice.trackride.cards.PaymentCard;
import yoda.rearch.core.rideservice.trackride.cards.WeatherCard;
import yoda.rearch.core.rideservice.trackride.chat.model.NewMessageInfo;
import yoda.rearch.core.rideservice.trackride.model.SafetyCardsAdapter;
import yoda.rearch.core.rideservice.trackride.payments.contracts.PaymentSdkCallback;
import yoda.rearch.feed.source.FeedSourceManager;
import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerMover;
import yoda.rearch.map.MarkerObject;
import yoda.rearch.map.MarkerViewController;
import yoda.rearch.map.RoutePolylineAnimator;
import yoda.rearch.map.utils.cabmarkermanager.CabMarkerManager;
import yoda.rearch.models.track.DtmfResponse;
import yoda.rearch.olamap.OlaMapViewModel;
import yoda.rearch.payment.PaymentListener;
import yoda.rearch.payment.vm.WalletBalanceViewModel;
import yoda.rearch.paymentsdkhelper.SingleClickLoaderHandler;
import yoda.rearch.ui.topsnackbar.ConnectivityListener;
import yoda.rearch.wallet.InsufficientWalletBalanceBlocker;
import yoda.sos.model.SosData;
import quanolor.clicklistener.DebounceClickListener;

/**
 * The fragment itself implements the click, connectivity, payment-card timer and coins,
 * marker-position and wallet-blocker listener types, so it can be passed wherever any of those
 * listeners is expected.
 */
public class TrackRideFragment extends BaseFragment
        implements BackPressListener,
        DebounceClickListener,
        ConnectivityListener,
        PaymentCard.TimerListener,
        MarkerObject.LottieViewPositionListener,
        InsufficientWalletBalanceBlocker.BlockerClickListener,
        PaymentCard.CoinsListener {

    /**
     * The safetyMode field has no initializer, so it starts as null rather than NA until something
     * assigns it.
     */
    public enum SafetyMode {
        NA,
        SAFETY,
        EMERGENCY
    }

    //Tags
    private static final String fixedPickupPointKey = "fixed_pickup_point_" + TrackRideFragment.class.getSimpleName();
    /**
     * Each key joins a purpose prefix with this class's simple name, so renaming the class changes
     * every key and anything matching on the old text stops finding it.
     */
    private static final String routePolylineKey = "route_polyline_" + TrackRideFragment.class.getSimpleName();
    private static final String walkingPolylineTag = "walking_polyline_" + TrackRideFragment.class.getSimpleName();
    private static final String fixedDropKey = "fixed_drop_point_" + TrackRideFragment.class.getSimpleName();

    private View headerView;
    private CoordinatorLayout coordinatorLayout;
    private ConstraintLayout mainContainer;
    private View footerView;
    /**
     * Reference fields like this start as null until assigned, so readers must handle a missing
     * route before it has been set.
     */
    private List<h_2> routePoints;
    /**
     * Package-private, so other classes in this package can read and replace it.
     */
    ConstraintLayout bottomContainer;
    private Group headerGroup;
    private boolean isDestinationSet;
    private DotsIndicator dotsIndicator;
    private Context context;
    private ViewPager2 cardPager;
    private LayoutInflater inflater;
    private SafetyCardsAdapter safetyCardsAdapter;
    private String dropAddress;
    private OlaClient olaClient;
    private AppCompatButton gotItButton;
    private String pickupAddress;
    private UserProfile userProfile;
    private AppCompatTextView pagerTitleText;
    private String cancelMessage;
    private View detailView;
    private LinearLayoutManager layoutManager;
    private CardView cardView;
    private AppCompatTextView fareDisplayText;
    private boolean isInTrip;
    private View dividerView;
    private FrameLayout bottomCardFrame;
    private ValueAnimator slideAnimator;
    private AppCompatImageView brandingImage;
    private InTripPayCard inTripPayCard;
    private DeepLinkInfo deepLinkInfo;
    private RecyclerView brandingList;
    private InTripFtuxCard inTripFtuxCard;
    private Instrument selectedInstrument;
    private boolean isLoadingRoute;
    private DropLocationDialog dropLocationDialog;
    private Instrument paymentInstrument;
    private TextSwitcher brandingSwitcher;
    private NestedScrollView bottomSheetScroll;
    private PaymentFlowController paymentHandler;
    private AppCompatImageView iconImage;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private RideExpCardContainer rideExpCardContainer;
    private String driverId;
    private int pollInterval;
    private EpoxyRecyclerView epoxyRecyclerView;
    private BenefitCardContainer benefitCardContainer;
    private CardDetailResponse cardDetailResponse;
    private int currentState;
    private View bottomPanel;
    private TrackRideAnalytics analytics;
    private int cancellationCharges;
    private com.google.android.material.bottomsheet.c_2 cardDetailsSheet;
    private View bottomView;
    private PaymentCardContainer paymentCardContainer;
    private boolean isRefreshing;
    private TrackRideDelegate trackRideDelegate;
    private AppCompatTextView etaTextView;
    private com.google.android.material.bottomsheet.c_2 cancelSheet;
    private boolean isAutoRefresh;
    private PreCancelResponse preCancelResponse;
    private AppCompatTextView fareTextView;
    private com.google.android.material.bottomsheet.c_2 cancelDialog;
    private CustomerSession configStore;
    private LottieAnimationView lottieView;
    private Bundle savedState;
    private AppCompatTextView messageText;
    private FailureListener failureListener;
    /**
     * Boxed Boolean, so it can hold null as well as true and false; unboxing it while null throws
     * NullPointerException.
     */
    private Boolean gpsState;
    private boolean isTrackingEnabled;
    private AppCompatTextView ctaTextView;
    private DialogHelper alertDialogManager;
    private PaymentOption paymentOption;
    private boolean isHelpAndCancelEnabled;
    private FeedSourceManager feedSource;
    private Bundle navigationArgs;
    private PaymentListener paymentManager;
    private boolean isUserAtZeroBalance;
    private InboxCardContainer inboxCardContainer;
    private DataManager dataManager;
    private boolean isCallDriverTracked;
    private com.google.android.material.bottomsheet.c_2 liveLocationDialog;
    private TrackRideController controller;
    private SosData sosData;
    private boolean hasLoggedTracking;
    private com.google.android.material.bottomsheet.c_2 nogpsSheet;
    private AppCompatImageView closeButton;
    private UpdateLocationInTrack pickupUpdate;
    private TrackRideBlockerPresenter blockerPresenter;
    private RideServiceViewModel rideViewModel;
    private UpdateLocationInTrack dropUpdate;
    private TrackRideBlockerPresenter.Callback blockerCallback;
    private WalletBalanceViewModel walletBalanceViewModel;
    private LiveData<MarkerObject> markerLiveData;
    private InsufficientWalletBalanceBlocker insufficientWalletBalanceBlocker;
    private TrackRideViewModel trackRideViewModel;
    private Bundle pendingArgs;
    private RideStatusTracker rideStatusTracker;
    private TrackRideStore trackRideStore;
    private MarkerObject driverMarker;
    private boolean isRouteDrawn;
    private DirectionBottomSheet directionCard;
    private MapViewModel mapViewModel;
    private h_2 pickupLatLng;
    private TextView priceText;
    private OlaMapViewModel olaMapViewModel;
    private h_2 dropLatLng;
    private TextView timeText;
    private MainActivityViewModel mainViewModel;
    private List<h_2> walkingPoints;
    private TextView distanceText;
    private CabMarkerManager cabMarkerManager;
    private LiveData<MarkerViewController> cabMarkerLiveData;
    private TextView dropTextView;
    private MarkerMover mapMarkerHelper;
    private LiveData<MarkerViewController> pickupMarkerLiveData;
    private TextView currentLocationText;
    private boolean isBackgrounded;
    private FrameLayout bottomSheetContainer;
    private LiveData<MarkerViewController> dropMarkerLiveData;
    private TextView etaText;
    private View bannerView;
    private MarkerViewController pickupMarkerViewController;
    private ProgressDialogManager locationHelper;
    private boolean isOfflineMode;
    private View backgroundView;
    private MarkerViewController dropMarkerViewController;
    private TextView arrivalText;
    private CoinsViewModel coinsViewModel;
    private CurvedView curvedView;
    private LiveData<MarkerViewController> driverLocationData;
    private ImageView arrowImageView;
    private ChatNudgeBottomSheet chatNudgeSheet;
    private AppCompatTextView dialogTitle;
    private MarkerViewController currentLocationData;
    private TextView cancelHintText;
    private FeedbackFragment feedbackFragment;
    private AppCompatImageView avatarImageView;
    private LinearLayout actionsLayout;
    private TextView pipSubtext;
    private AppCompatTextView directionText;
    private AppCompatImageView actionImage;
    private TextView cancelActionView;
    /**
     * Starts at 0 until first set, so a time difference taken before that measures from the epoch.
     */
    private long lastUpdateTime;
    private AppCompatTextView subtitleText;
    private RoutePolylineAnimator mapHelper;
    private DriverContainerData driverData;
    private com.google.android.material.bottomsheet.c_2 rideSheet;
    private AppCompatTextView acceptanceTimeLeft;
    /**
     * Package-private like bottomContainer, so code in this package can reach this sheet directly.
     */
    com.google.android.material.bottomsheet.c_2 bottomSheetDialog;
    private String lastPaymentAction;
    private AppCompatTextView cancelTextView;
    private View backgroundColor;
    private SharedPrefsReader geoHelper;
    private AppCompatImageView callImageView;
    private View backgroundColorFull;
    private TextView pickupEtaText;
    private PollEventsManager pollEventsManager;
    private AppCompatTextView titleText;
    private View overlayView;
    private TextView fareText;
    private OffersCardContainer offersCardContainer;
    private AppCompatTextView statusText;
    private View shadowView;
    private LinearLayout bottomCardLayout;
    private AppCompatTextView infoText;
    private View directionCardView;
    /**
     * Package-private and starts false until assigned.
     */
    boolean containerVisible;
    private CustomLottieAnimationView customLottieView;
    private View progressView;
    private View anchorView;
    private ShimmerFrameLayout shimmerLayout;
    private AppCompatImageView closeButton2;
    private boolean isRideCompleted;
    private View loaderView;
    private AppCompatImageView menuButton;
    private boolean hasDriverAssigned;
    /**
     * These final keys have no initializer here, so every constructor must assign each of them
     * exactly once or the class does not compile.
     */
    private final String cabTitleKey;
    private final String driverTitleKey;
    private final String pickupTrackKey;
    private final String dropTrackKey;
    private final String intripSharePickupTrackKey;
    private final String dropTitleKey;
    private final String pickupTitleKey;
    private final String helpTitleKey;
    private int drawableId;
    private boolean isDialogShowing;
    private com.google.android.material.bottomsheet.c_2 pipSheet;
    private List<MarkerObject> markers;
    private Map<String, MarkerViewController> cabMarkers;
    private Set<String> activeMarkerIds;
    private boolean chatEnabled;
    private boolean creditAdded;
    private PaymentFlow paymentMode;
    private String tripUuid;
    /**
     * Final with no initializer, so every constructor must set it exactly once, and it cannot
     * change afterwards.
     */
    private final int requestCode;
    private SingleClickLoaderHandler loaderHandler;
    private boolean dropHintHidden;
    private boolean backPressHandled;
    /**
     * Starts as null, not SafetyMode.NA, so a switch on it before assignment throws
     * NullPointerException.
     */
    private SafetyMode safetyMode;
    private String pendingCancelReason;
    private int discoveryEnabledFor;
    /**
     * Starts at 0, so the first comparison against the current time sees a very large gap.
     */
    private long lastPollingTimeMillis;
    private BroadcastReceiver gpsReceiver;
    private BalanceLoadListener balanceLoadListener;
    private NewMessageInfo chatInfo;
    private ChatStripUiRenderer.SmartReplyState chatStripState;
    private EmergencyDialogView.EmergencyActionListener emergencyListener;
    private WeatherCard.WeatherListener weatherCardListener;
    private HelpAndCancelView.Listener helpAndCancelListener;
    private com.google.android.material.bottomsheet.c_2 driverDetailsSheet;
    private boolean isEmergency;
    private boolean isCancelPending;
    /**
     * Only the reference is fixed after construction; the object it points to is not made
     * immutable by final.
     */
    private final Toggleable layoutListener;
    private ContractListener contractListener;
    private InTripInfoView.NudgeListener inTripInfoListener;
    /**
     * Package-private boxed Boolean that starts as null; unboxing it before it is set throws
     * NullPointerException.
     */
    Boolean consentSheetResult;
    private ResponseListener<SosResponse, HttpsErrorCodes> sosCallback;
    private ResponseListener<SosResponse, HttpsErrorCodes> sosCancelCallback;
    private ResponseListener<DtmfResponse, HttpsErrorCodes> dtmfCallback;
    private OtpDialogView.GotItListener otpListener;
    private CancelDialogView.CancelActionListener cancelDialogListener;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    private TrackRideDelegate.Listener delegateListener;
    private String[] permissionList;
    private ActivityResultLauncher<String[]> permissionLauncher;
    private TrackRideNavigator.TrackRideActionListener navigator;
    /**
     * Package-private and null until assigned, so other code in this package may set or read it.
     */
    String pendingRouteUrl;
    private boolean hasPlayedVibration;
    private Handler handler;
    private Runnable pollRunnable;
    private String cancelTitleKey;
    private String cancelDescription;
    private PaymentCallbacks eventLogger;
    /**
     * Public and final, so any class can read these keys, but none can reassign them after
     * construction.
     */
    public final String tripStateKey;
    public final String rideTokenKey;
    public final String fareTitleKey;
    private PaymentFlowListener paymentListener;
    private PaymentSdkCallback paymentContract;
}

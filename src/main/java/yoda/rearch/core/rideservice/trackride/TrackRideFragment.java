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
import com.google.android.m4b.maps.model.LatLng;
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
import android.content.Intent;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.PaymentStatusSheet;
import com.lorvinor.customer.payments.ui.cards.NoCvvHelper;
import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.olamoneyrest.models.UserDetails;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.card.intent.CardIntentMode;
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.lorvinor.paymentsreact.utils.WalletUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.parceler.Parcels;
import yoda.payment.model.AuthCaptureStatusResponse;
import yoda.payment.model.AuthCaptureSuccess;
import yoda.payment.model.DialogData;
import yoda.payment.model.RazorpayPaymentData;
import yoda.rearch.analytics.PostpaidAnalytics;
import yoda.rearch.core.rideservice.SafetyAnalytics;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.payment.ExtendedPaymentListener;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.wallet.WalletBlockerAction;
import yoda.trackride.bottomsheetdialog.BottomMessageDialog;
import yoda.utils.ObjectsUtils;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.PayloadDetails;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.AmazonPayWalletIntentRequestObject;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletIntentRequestObject;
import com.lorvinor.paymentsreact.phonepewallet.intent.PhonepeWalletMode;
import yoda.editpickup.model.Payload;
import yoda.nogps.NoGpsAnalytics;
import yoda.nogps.NoGpsState;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.appactions.AppActionsTracker;
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo;
import yoda.rearch.map.MarkerViewOptions;
import yoda.rearch.models.Insets;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.olamap.MarkerType;
import yoda.rearch.olamap.OlaSnippetOptions;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.sos.SosEventHelper;
import yoda.sos.SosIntentBuilder;
import yoda.sos.ui.SosAlertActivity;
import yoda.sos.ui.SosCountdownActivity;
import yoda.waypoints.model.WayPointsDetails;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.utils.DefaultAnimationListener;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.mqttbrokermodel.MqttBrokerModel;
import com.lorvinor.paymentsreact.amazonpaywallet.intent.IntentMode;
import com.lorvinor.tracker.BookingDetailsShareModel;
import com.lorvinor.tracker.ShareLiveLocationService;
import yoda.booking.model.PipDetails;
import yoda.livelocation.LiveLocationBottomSheetView;
import yoda.payment.RazorpayManager;
import yoda.payment.model.RazorpayBasePayload;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.arch.Event;
import yoda.rearch.map.utils.MapMovedOptions;
import yoda.rearch.map.utils.MapUtils;
import yoda.rearch.map.utils.cabmarkermanager.CabMarker;
import yoda.rearch.models.track.VoiceNoteResponse;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.olamap.OlaCameraState;
import yoda.rearch.olamap.OlaMarkerState;
import quanolor.functional.Action;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.lorvinor.customer.auth.impl.AuthStore;
import com.lorvinor.customer.model.PayloadDetails;
import com.lorvinor.customer.model.SafetyCards;
import com.lorvinor.customer.model.SafetyToolKitFtuxCard;
import com.lorvinor.customer.utils.Constants;
import com.razorpay.upi.UpiAccount;
import java.util.concurrent.TimeUnit;
import yoda.payment.http.PaymentApi;
import yoda.payment.listeners.ResultCallback;
import yoda.payment.model.OlaUpiAccount;
import yoda.rearch.category.core.ui.RoutePolylineStyle;
import yoda.rearch.core.rideservice.trackride.cards.RatingCard;
import yoda.rearch.map.RouteRequest;
import yoda.rearch.utils.DrawingUtils;
import android.graphics.Rect;
import android.os.BaseBundle;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.mqttbrokermodel.BrokerDetails;
import com.lorvinor.mqttbrokermodel.MqttParams;
import java.lang.ref.WeakReference;
import yoda.rearch.ui.topsnackbar.ConnectivitySnackbarManager;
import android.location.Location;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.lorvinor.chatsdk.contracts.ChatTemplate;
import com.lorvinor.chatsdk.contracts.MessageStatus;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.InstrumentSelectionRequest;
import com.lorvinor.customer.ui.utils.OlaWebView;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.upi.utils.Utils;
import daltetia.payment.PaymentFlow;
import java.util.Arrays;
import java.util.Iterator;
import yoda.location.LocationTracker;
import yoda.payment.PaymentInstrumentLookup;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.rideservice.cancel.CancelAnalytics;
import yoda.rearch.core.rideservice.search.SearchNavigator;
import yoda.rearch.core.rideservice.trackride.chat.ChatFragment;
import yoda.rearch.models.dto.deeplink.DeeplinkNavigationInfo;
import yoda.utils.KeyboardAwarePopupWindow;
import android.view.ViewGroup;
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;
import com.lorvinor.customer.model.CancelReasonContent;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.TwoFactorUserResponse;
import com.lorvinor.paymentsreact.api.PaymentResultParser;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import yoda.livelocation.LiveLocationAnalytics;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.trackride.branding.BrandingViewModel;
import yoda.rearch.core.rideservice.trackride.payments.TripPaymentViewModel;
import yoda.rearch.map.LocationLabel;
import yoda.rearch.wallet.WalletBalanceHelper;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;
import com.lorvinor.customer.model.trackride.AllotmentMode;
import com.lorvinor.customer.ui.widgets.FeatureCardAdapter;
import yoda.extensions.ImageViewExtensionsKt;
import yoda.extensions.ServiceUtils;
import yoda.rearch.core.arch.EventObserver;
import yoda.rearch.core.rideservice.trackride.chat.ChatTemplateCache;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.track.ChatInfo;
import yoda.rearch.models.track.ChatTemplateResponseModel;
import yoda.utils.AndroidVersionBuild;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;
import com.lorvinor.customer.model.RideCancelResponse;
import com.lorvinor.tracker.utils.PermissionUtils;
import yoda.rearch.feed.impression.ScrollViewImpressionHandler;
import com.lorvinor.composeui.models.track.InRideEngagementStore;
import com.lorvinor.customer.databinding.LiveLocationConsentBottomSheetBinding;
import com.lorvinor.garvoro.models.ContainerData;
import yoda.extensions.LiveDataExtensionsKt;
import yoda.payment.model.PaymentOffer;
import yoda.rearch.core.rideservice.trackride.cardmodels.AddressContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.AmenitiesContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.BannerCardContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.BenefitContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.DirectionsContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.DisclaimerCardContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.DriverTippingContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.HelpAndCancelContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.OffersContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.RatingContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.RideExpCardContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.SearchContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.VehicleStatContainerData;
import yoda.rearch.core.rideservice.trackride.cardmodels.WeatherContainerData;
import yoda.rearch.feed.source.FeedSourceEntry;
import yoda.rearch.map.MapMarkerView;
import yoda.rearch.models.track.ShareTrackRideResponse;
import android.view.animation.AnimationUtils;
import com.lorvinor.chatsdk.contracts.MqttPayloadData;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;
import kotlin.Unit;
import org.json.JSONException;
import org.json.JSONObject;
import yoda.extensions.FragmentExtensionsKt;
import yoda.payment.listeners.AppStateListener;
import yoda.payment.listeners.UpiAccountSelectionListener;
import yoda.payment.model.AppDetails;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.TransactionStatus;
import yoda.payment.model.UpiAccountKt;
import yoda.payment.model.UpiIntentUpdateResponse;
import yoda.rearch.core.rideservice.trackride.chat.model.SocketMessageInfo;
import yoda.rearch.models.track.BookingMetaData;
import yoda.rearch.models.track.RideEngagement;
import yoda.rearch.models.track.SoftAllocationMetadata;
import yoda.rearch.olamap.TypedLatLng;
import com.lorvinor.customer.model.ReasonList;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import yoda.extensions.DoubleExtensionsKt;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.trackride.dialog.CallDriverView;
import yoda.trackride.PaymentStatus;
import android.graphics.Color;
import androidx.lifecycle.ViewModelProviders;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.model.InfoDetails;
import com.lorvinor.paymentsreact.phonepewallet.utils.PhonepeWalletPackageHelper;
import daltetia.TextExtensionsKt;
import yoda.rearch.core.rideservice.trackride.cardcontainers.AmenitiesCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.BannerCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.DirectionsCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.DisclaimerCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.DriverTippingCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.MockCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.RatingCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.SearchCardContainer;
import yoda.rearch.core.rideservice.trackride.cardcontainers.VehicleStatCardContainer;
import yoda.rearch.core.rideservice.trackride.chat.ChatViewModel;
import yoda.rearch.feed.source.FeedSource;
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager;
import android.app.Dialog;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.MarkerOptions;
import java.util.Locale;
import yoda.rearch.category.core.ui.CoRiderCardBinder;
import yoda.rearch.core.ChatMessageCleaner;
import yoda.rearch.core.PipAnalytics;
import com.lorvinor.customer.app.CallPoliceCommand;
import yoda.rearch.core.rideservice.trackride.cardmodels.PaymentContainerData;
import yoda.rearch.models.track.SoftAllocationMetadata;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.squareup.phrase.Phrase;
import daltetia.upsell.HeroSectionView;
import yoda.rearch.core.arch.EventHandler;
import yoda.rearch.core.rideservice.feedback.FeedbackAnalytics;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.rearch.models.wallet.InsufficientWalletBalanceData;
import yoda.rearch.wallet.InsufficientWalletBalanceBlockerAnalytics;
import yoda.extensions.ToastExtensionsKt;
import android.location.Geocoder;
import android.view.WindowManager;
import com.lorvinor.customer.databinding.PickupNotesDialogBinding;
import com.lorvinor.customer.search.AddressResolver;
import quanolor.utils.ThreadPools;
import java.util.UUID;
import yoda.rearch.core.rideservice.trackride.dialog.DirectionsBottomSheetDialog;
import yoda.rearch.payment.PaymentStatusRequest2;
import android.view.Gravity;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.ui.OlaWebViewActivity;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import yoda.rearch.navigation.core.model.NavResult;
import yoda.trackride.PaymentStatus;
import androidx.fragment.app.FragmentManager;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.model.PreClosurePaymentConfig;
import com.lorvinor.customer.utils.ApplicationUtils;
import com.lorvinor.customer.utils.ScrollHandler;
import yoda.extensions.AppAnalytics;
import yoda.nogps.NoGpsManager;
import yoda.rearch.core.rideservice.trackride.cardcontainers.TrackRideCardContainer;
import yoda.rearch.payment.PaymentEventLogger;
import quanolor.clicklistener.ClickListener;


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
    private List<LatLng> routePoints;
    /**
     * Package-private, so other classes in this package can read and replace it.
     */
    ConstraintLayout bottomContainer;
    private Group headerGroup;
    private boolean isDestinationSet;
    private DotsIndicator dotsIndicator;
    private Context context;
    private ViewPager2 cardPager;
    private SafetyCardsAdapter safetyCardsAdapter;
    private String dropAddress;
    private OlaClient olaClient;
    private AppCompatButton gotItButton;
    private String pickupAddress;
    private AppCompatTextView pagerTitleText;
    private View detailView;
    private LinearLayoutManager layoutManager;
    private CardView cardView;
    private AppCompatTextView fareDisplayText;
    private SafetyMode isInTrip;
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
    private String driverId;
    private int pollInterval;
    private EpoxyRecyclerView epoxyRecyclerView;
    private CardDetailResponse cardDetailResponse;
    private int currentState;
    private View bottomPanel;
    private TrackRideAnalytics analytics;
    private int cancellationCharges;
    private BottomSheetDialog cardDetailsSheet;
    private View bottomView;
    private boolean isRefreshing;
    private AppCompatTextView etaTextView;
    private BottomSheetDialog cancelSheet;
    private boolean isAutoRefresh;
    private PreCancelResponse preCancelResponse;
    private BottomSheetDialog cancelDialog;
    private CustomerSession configStore;
    private CustomLottieAnimationView lottieView;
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
    private BottomSheetDialog liveLocationDialog;
    private TrackRideController controller;
    private SosData sosData;
    private boolean hasLoggedTracking;
    private BottomSheetDialog nogpsSheet;
    private AppCompatImageView closeButton;
    private UpdateLocationInTrack pickupUpdate;
    private RideServiceViewModel rideViewModel;
    private UpdateLocationInTrack dropUpdate;
    private WalletBalanceViewModel walletBalanceViewModel;
    private LiveData<MarkerObject> markerLiveData;
    private TrackRideViewModel trackRideViewModel;
    private Bundle pendingArgs;
    private RideStatusTracker rideStatusTracker;
    private TrackRideStore trackRideStore;
    private MarkerObject driverMarker;
    private boolean isRouteDrawn;
    private DirectionBottomSheet directionCard;
    private MapViewModel mapViewModel;
    private LatLng pickupLatLng;
    private TextView priceText;
    private OlaMapViewModel olaMapViewModel;
    private LatLng dropLatLng;
    private TextView timeText;
    private List<LatLng> walkingPoints;
    private TextView distanceText;
    private CabMarkerManager cabMarkerManager;
    private LiveData<MarkerViewController> cabMarkerLiveData;
    private MarkerMover mapMarkerHelper;
    private LiveData<MarkerViewController> pickupMarkerLiveData;
    private TextView currentLocationText;
    private boolean isBackgrounded;
    private FrameLayout bottomSheetContainer;
    private LiveData<MarkerViewController> dropMarkerLiveData;
    private TextView etaText;
    private View bannerView;
    private MarkerViewController pickupMarkerViewController;
    private boolean isOfflineMode;
    private View backgroundView;
    private MarkerViewController dropMarkerViewController;
    private TextView arrivalText;
    private CoinsViewModel coinsViewModel;
    private CurvedView curvedView;
    private LiveData<MarkerViewController> driverLocationData;
    private ImageView arrowImageView;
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
    private BottomSheetDialog rideSheet;
    private AppCompatTextView acceptanceTimeLeft;
    /**
     * Package-private like bottomContainer, so code in this package can reach this sheet directly.
     */
    BottomSheetDialog bottomSheetDialog;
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
    private String fareText;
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
    private BottomSheetDialog pipSheet;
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
    private BottomSheetDialog driverDetailsSheet;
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
    private TrackRideStateListener delegateListener;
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

    /**
     * Each tag joins its prefix with the class's simple name, for example
     * "walking_polyline_TrackRideFragment".
     */
    private static final String WALKING_POLYLINE_TAG = "walking_polyline_" + TrackRideFragment.class.getSimpleName();
    private static final String FIXED_DROP_POINT_TAG = "fixed_drop_point_" + TrackRideFragment.class.getSimpleName();
    private NestedScrollView nestedScrollView;
    private BottomSheetDialog bottomSheetDialog3;
    private BottomSheetDialog activeDialog;
    private TrackViewModelKt cardController;
    private List<LatLng> routePoints2;
    private View contentView;
    private final String trackPickupKey;
    private final String trackDropKey;
    private final String trackInTripFormatKey;
    private final String trackInTripDropKey;
    private final String trackInTripSharePickupKey;
    private final String trackInTripShareDropKey;
    private int animationDuration;
    private boolean isMapLoaded;
    private String currentStateLabel;
    private int pollIntervalSeconds;
    // Tracks hardware back presses
    private BroadcastReceiver broadcastReceiver;
    private BalanceLoadListener paymentListener2;
    private final Toggleable layoutListener3;
    private ContractListener garvoRo;
    private ChatNudgeBottomSheet.ChatNudgeListener trackRideInnerListener;
    private TrackRideNavigator.TrackRideActionListener navigationCallback;
    private boolean isRefreshPending;
    private Runnable pendingRunnable;
    private String lastAction;
    private String lastActionSource;
    public final String statusSuccess;
    public final String statusFailure;
    public final String statusInProgress;

    /**
     * Every listener and callback is built once, when the fragment is constructed, and held in
     * fields. The defaults set here are: back presses count as handled, the payment flow is
     * OPEN_PAYMENTS, and the safety mode is NA.
     */
    public TrackRideFragment() {
        this.trackPickupKey = "track_pickup";
        this.trackDropKey = "track_drop";
        this.cabTitleKey = "track_pickup_parcel";
        this.driverTitleKey = "track_drop_parcel";
        // This key holds a single %s placeholder, to be filled before use.
        this.trackInTripFormatKey = "track_intrip_%s";
        this.trackInTripDropKey = "track_intrip_drop";
        this.trackInTripSharePickupKey = "track_intrip_share_pickup";
        this.trackInTripShareDropKey = "track_intrip_share_drop";
        this.pickupTrackKey = "track_pickup";
        this.dropTrackKey = "track_drop";
        this.intripSharePickupTrackKey = "track_intrip_share_pickup";
        this.pickupTitleKey = "pickup_title";
        this.dropTitleKey = "drop_title";
        this.helpTitleKey = "help_title";
        this.tripStateKey = "trip_state";
        this.rideTokenKey = "ride_token";
        this.fareTitleKey = "fare_title";
        this.etaTitleKey = "eta_title";
        this.screenTag = TrackRideFragment.class.getSimpleName();
        this.screenName = "track_ride";
        this.sheetOffset = 0;
        this.tagName = TrackRideFragment.class.getSimpleName();
        this.sourceName = "track_ride";
        this.defaultOffset = 0;
        this.TAG_NAME = TrackRideFragment.class.getSimpleName();
        this.TRACK_RIDE_REFRESH_FAILED = 1;
        this.tag = TrackRideFragment.class.getSimpleName();
        this.animationDuration = 700;
        this.backPressHandled = true;
        this.liveLocationDialog = null;
        this.markers = new ArrayList<>();
        this.cabMarkers = new HashMap<>();
        this.activeMarkerIds = new HashSet<>();
        this.isCancelPending = false;
        this.hasLoggedTracking = false;
        this.paymentMode = PaymentFlow.OPEN_PAYMENTS;
        this.lastPaymentAction = "none";
        this.requestCode = 10002;
        this.loaderHandler = new SingleClickLoaderHandler();
        this.isRouteDrawn = false;
        this.isMapLoaded = false;
        this.isInTrip = SafetyMode.NA;
        this.currentStateLabel = "";
        this.pollIntervalSeconds = 0;
        this.lastUpdateTime = 0L;
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The analytics object is created on first use so the back press can always be
                // tracked.
                if (analytics == null) {
                    setTrackAnalytics(TrackRideFragment.this, new TrackRideAnalytics());
                }
                analytics.trackBackPress("back_press_hardware");
                setCardVisibleFlag(TrackRideFragment.this, false);
            }
        };
        this.paymentListener2 = new BalanceLoadListener() {
            @Override
            public void onBalanceLoaded(double balance) {
                // The balance is refreshed only when a payment manager exists. Load failures are
                // ignored.
                if (getCardContainer(TrackRideFragment.this).getPaymentManager() != null) {
                    getCardContainer(TrackRideFragment.this).getPaymentManager().refreshInstruments();
                }
            }

            @Override
            public void onFailure() {

            }
        };
        this.chatInfo = null;
        this.chatStripState = ChatStripUiRenderer.SmartReplyState.DEFAULT;
        this.emergencyListener = new EmergencyDialogView.EmergencyActionListener() {
            @Override
            public void onSafetyLineClick() {
                SafetyAnalytics.trackCallSafetyLineClick();
                startSosFlow(TrackRideFragment.this);
                refreshFragment(TrackRideFragment.this);
            }

            @Override
            public void onShareTripClick() {
                SafetyAnalytics.trackNotifyEmergencyContacts();
                resetTracking(TrackRideFragment.this);
                trackSosEvent("call_ec");
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_EMERGENCY_FLOW", true);
                bundle.putParcelable("SOS_DATA", Parcels.wrap(sosData));
                // The result comes back under request code 1225. The bundle marks the emergency
                // flow and carries the SOS data wrapped with Parceler.
                TrackRideFragment.this.getNavigator().navigateForResult(TrackRideFragment.class.getName(), NavDestination.EMERGENCY_CONTACTS, 1225, bundle);
            }

            @Override
            public void onCallPolice(String number, boolean skipIvr, String message, String title, int code) {
                SafetyAnalytics.trackCallPoliceClick(skipIvr);
                trackSosEvent("call_police_and_no_ivr_play");
                trackRideViewModel.onPoliceCallInitiated();
                refreshRideView(TrackRideFragment.this);
                // With skipIvr the markers are refreshed; otherwise the number is forwarded.
                // Tracking is reset on both paths.
                if (skipIvr) {
                    refreshMarkers(TrackRideFragment.this);
                } else {
                    callPoliceDirect(number);
                }
                resetTracking(TrackRideFragment.this);
            }

            @Override
            public void onDismiss() {
                resetTracking(TrackRideFragment.this);
            }
        };
        this.weatherCardListener = new WeatherCard.WeatherListener() {
            @Override
            public void onDisplayText(String text) {
                String lat = null, lng = null;
                // Without a driver marker, null location strings are sent to analytics.
                if (ObjectsUtils.isNonNull(driverMarkerData)) {
                    lat = String.valueOf(driverMarkerData.latitude);
                    lng = String.valueOf(driverMarkerData.longitude);
                }
                analytics.trackWeatherStripShown(lat, lng, text);
            }

            @Override
            public void onAction() {
                String lat = null, lng = null;
                if (ObjectsUtils.isNonNull(driverMarkerData)) {
                    lat = String.valueOf(driverMarkerData.latitude);
                    lng = String.valueOf(driverMarkerData.longitude);
                }
                analytics.trackWeatherStripDismissed(lat, lng);
            }
        };
        this.helpAndCancelListener = new HelpAndCancelView.Listener() {
            @Override
            public void onHelpClick() {
                refreshSheetState();
                analytics.trackTemplateT2HelpClick();
            }

            @Override
            public void onCancelClick() {
                TrackRideFragment.this.restartTrackRide();
                analytics.trackTemplateT2CancelClicked();
            }
        };

        this.cancelDialog = null;
        this.isCallDriverTracked = false;
        this.isDialogShowing = false;
        // The layout listener only reports whether the fragment is shown.
        this.layoutListener3 = () -> isFragmentShown();
        this.layoutListener = layoutListener3;
        this.garvoRo = new ContractListener() {
            @Override
            public void onEvent() {
                // The model is applied only when it is non-null and the booking is not in PiP
                // mode. A model build is still requested whenever the controller exists.
                if (controller != null) {
                    TrackResponseModel model = (TrackResponseModel) trackRideViewModel.getTrackResponse().getValue();
                    if (model != null && !trackRideViewModel.isInPipMode()) {
                        buildContainers(model);
                        renderRideState(model);
                    }
                    controller.requestModelBuild();

                }
            }
        };

        this.inTripInfoListener = new InTripInfoView.NudgeListener() {
            @Override
            public void onPositiveClick(InTripInfoView.InTripInfoNudgeUiModel model) {
                if (ObjectsUtils.isNonNull(model)) {

                    // The type is matched without regard to case, but the upsell type switch below
                    // matches case exactly, so an upsell type with different casing falls to
                    // default.
                    if ("postpaid_upsell".equalsIgnoreCase(model.getType()) && model.getUpsellType() != null) {
                        String upsell = model.getUpsellType();

                        switch (upsell) {

                            case "payment":

                                PostpaidAnalytics.trackPayWithPostpaidCtaClicked(
                                        trackRideViewModel.getCategoryId(),
                                        getTrackTemplateName(TrackRideFragment.this),
                                        trackRideViewModel.getBookingId(),
                                        model.getPaymentLabel(),
                                        model.getTitle(),
                                        model.getSubTitle(),
                                        model.getType());

                                String instrumentId = PaymentInstrumentUtils.findInstrumentIdByType("ola_credit");
                                // Ola credit is requested only when an instrument of type
                                // "ola_credit" is found with a non-empty id; otherwise the click
                                // is only tracked.
                                if (instrumentId != null && !"".equals(instrumentId)) {
                                    trackRideViewModel.requestOlaCredit(true, instrumentId, "bottomsheet");
                                }
                                break;

                            case "activation":

                                PostpaidAnalytics.trackActivateNowCtaClicked(
                                        trackRideViewModel.getCategoryId(),
                                        getTrackTemplateName(TrackRideFragment.this),
                                        trackRideViewModel.getBookingId(),
                                        model.getPaymentLabel(),
                                        model.getTitle(),
                                        model.getSubTitle(),
                                        model.getType()
                                );
                                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_NUDGE_ACTIVATION, getActivity(), null);
                                break;

                            default:
                                break;
                        }


                    }

                }
            }

            @Override
            public void onPaymentClick(InTripInfoView.InTripInfoNudgeUiModel model) {

                if (ObjectsUtils.isNonNull(model)) {
                    if ("postpaid_upsell".equalsIgnoreCase(model.getType())) {
                        getCardContainer(TrackRideFragment.this).onChangePaymentClicked();
                        PostpaidAnalytics.trackChangeInstrument(trackRideViewModel.getCategoryId(),
                                getTrackTemplateName(TrackRideFragment.this),
                                trackRideViewModel.getBookingId(),
                                model.getPaymentLabel(),
                                model.getTitle(),
                                model.getSubTitle(),
                                "bottomsheet"
                        );
                    }
                }
            }


            @Override
            public int getIconResId() {
                // Without a selected instrument, the placeholder drawable is returned instead of
                // an instrument icon.
                if (ObjectsUtils.isNonNull(trackRideViewModel.getPaymentDetails())) {
                    return trackRideViewModel.getPaymentIconResId(getCardContainer(TrackRideFragment.this), trackRideViewModel.getPaymentDetails());
                } else
                    return R.drawable.drawable_mock_image;
            }

            @Override
            public void onNegativeClick(InTripInfoView.InTripInfoNudgeUiModel model) {

                // The pay-cash-later event is sent only when booking data, its instrument and the
                // model are all present; otherwise the click does nothing.
                if (ObjectsUtils.isNonNull(trackRideViewModel) && ObjectsUtils.isNonNull(trackRideViewModel.getPaymentDetails()) && ObjectsUtils.isNonNull(model)) {
                    PostpaidAnalytics.trackPayCashLaterCtaClicked(trackRideViewModel.getCategoryId(),
                            getTrackTemplateName(TrackRideFragment.this),
                            trackRideViewModel.getPaymentDetails().getInstrumentType(),
                            model.getPaymentLabel(),
                            model.getTitle(),
                            model.getSubTitle(),
                            "bottomsheet"
                    );
                }

            }
        };

        this.consentSheetResult = null;
        this.sosCallback = new ResponseListener<SosResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes code) {
                // A failed SOS request closes the sheet. A successful one changes nothing here.
                toggleSheet(TrackRideFragment.this, false);
            }

            @Override
            public void onSuccess(SosResponse result) {

            }
        };

        this.sosCancelCallback = new ResponseListener<SosResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes code) {
                // The toast text is taken from the error's text first, then its message, and falls
                // back to the generic failure string when both are empty or there is no error
                // code.
                String message = null;
                if (code != null) {
                    if (ObjectsUtils.isNotEmpty(code.getText())) {
                        message = code.getText();
                    } else if (ObjectsUtils.isNotEmpty(code.getMessage())) {
                        message = code.getMessage();
                    }
                }
                if (!ObjectsUtils.isNotEmpty(message)) {
                    message = getString(R.string.generic_failure_desc);
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                SafetyAnalytics.trackInformPoliceApiResponse("FAILURE");
                // The loader is hidden on failure and on success alike, so a cancel request never
                // leaves it spinning.
                alertDialogManager.hideLoader();

            }

            @Override
            public void onSuccess(SosResponse response) {
                SafetyAnalytics.trackInformPoliceApiResponse("SUCCESS");
                alertDialogManager.hideLoader();
                showSosResult(response);
            }
        };

        this.dtmfCallback = new ResponseListener<DtmfResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable error, HttpsErrorCodes code) {
                // The map state is refreshed whatever the outcome. A success with no phone number
                // is still tracked as "SUCCESS", but with false, and does not update the status
                // text.
                refreshMapState(TrackRideFragment.this);
                SafetyAnalytics.trackDtmfResponse("Failed", false);
            }

            @Override
            public void onSuccess(DtmfResponse result) {
                refreshMapState(TrackRideFragment.this);
                if (result != null && ObjectsUtils.isNotEmpty(result.getPhoneNumber())) {
                    SafetyAnalytics.trackDtmfResponse("SUCCESS", true);
                    resetTracking(TrackRideFragment.this);
                    callSos(result.getPhoneNumber());

                } else {
                    SafetyAnalytics.trackDtmfResponse("SUCCESS", false);
                }
            }
        };

        this.otpListener = () -> {
            dismissCancelBottomSheet();
        };

        this.cancelDialogListener = new CancelDialogView.CancelActionListener() {
            @Override
            public void onCancelConfirmed(String reason, String comments) {
                // Nothing happens unless the primary sheet exists. The PiP flag is set and the
                // wish to enter PiP is cleared before the cancel call goes out.
                if (bottomSheetDialog3 != null) {

                    setPipActive(TrackRideFragment.this, true);
                    appConfig.wantToBeInPip(false);
                    trackRideViewModel.onCancelInitiated();

                    // A pre-cancel response switches to the dynamic cancel call, which uses that
                    // response's cancellationId. Otherwise the click is tracked and the plain
                    // cancel call is made.
                    if (ObjectsUtils.isNonNull(preCancelResponse)) {

                        cardController.makeDynamicCancelCall(reason, "track_ride", preCancelResponse.cancellationId, comments);

                    } else {

                        analytics.trackCancelRideClicked(reason, trackRideViewModel.getBookingId());
                        cardController.makeCancelCall(reason, comments, "track_ride");
                    }

                }
            }

            // Declining the cancel clears the PiP flag and dismisses the sheet. Confirming leaves
            // the sheet open.
            @Override
            public void onDontCancel() {
                if (bottomSheetDialog3 != null) {
                    setPipActive(TrackRideFragment.this, false);
                    bottomSheetDialog3.dismiss();
                }
            }
        };
        this.bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View v, float slide) {
                // The ETA container moves by its measured height times the sheet's slide offset.
                // For example, a height of 200 and an offset of 0.5 move it 100 pixels, and at an
                // offset of 1 it moves by its full height.
                getEtaContainer(TrackRideFragment.this).setTranslationY(getEtaContainer(TrackRideFragment.this).getMeasuredHeight() * slide);
            }

            @Override
            public void onStateChanged(@NonNull View v, int state) {
                setSheetState(TrackRideFragment.this, state);
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    refreshTrackRide(TrackRideFragment.this);
                    if (isBikeTrip(TrackRideFragment.this)) {
                        getRootView(TrackRideFragment.this).setVisibility(View.GONE);
                        bottomOverlayView.setVisibility(View.VISIBLE);
                    } else {
                        getRootView(TrackRideFragment.this).setVisibility(View.GONE);
                        bottomOverlayView.setVisibility(View.GONE);
                    }
                    getEtaContainer(TrackRideFragment.this).setVisibility(View.GONE);
                } else {
                    // When the sheet is not expanded, the ETA container is shown only while
                    // allocation is active; otherwise its visibility is left as it was.
                    if (isAllocationActive(TrackRideFragment.this)) {
                        getEtaContainer(TrackRideFragment.this).setVisibility(View.VISIBLE);
                    }
                    // Outside the expanded state, the root view is visible only for bike trips,
                    // and the bottom overlay is always hidden.
                    if (isBikeTrip(TrackRideFragment.this)) {
                        getRootView(TrackRideFragment.this).setVisibility(View.VISIBLE);
                        bottomOverlayView.setVisibility(View.GONE);
                    } else {
                        getRootView(TrackRideFragment.this).setVisibility(View.GONE);
                        bottomOverlayView.setVisibility(View.GONE);
                    }
                }
            }
        };

        this.trackRideInnerListener = new ChatNudgeBottomSheet.ChatNudgeListener() {
            @Override
            public void onAction(String type) {
                // Action types are compared without regard to case. The chat sheet opens only when
                // ride callbacks exist, and types other than "chat" and "dismiss" are ignored.
                if ("chat".equalsIgnoreCase(type)) {
                    analytics.trackChatNudgeChatTapped();
                    Bundle bundle = new Bundle();
                    bundle.putString("driver_name", trackRideViewModel.getDriverName());
                    bundle.putString("vehicle_number", trackRideViewModel.getLicenseNumber());
                    bundle.putString("booking_state", trackRideViewModel.getBookingState());
                    if (ObjectsUtils.isNonNull(driverCallHandler)) {
                        driverCallHandler.dismiss();
                        showChatSheet(TrackRideFragment.this, bundle, trackRideViewModel.chatViewModel.getChatInfo(), true);
                    }
                } else if ("dismiss".equalsIgnoreCase(type)) {
                    analytics.trackChatNudgeCancelTapped();
                    if (ObjectsUtils.isNonNull(driverCallHandler)) {
                        driverCallHandler.dismiss();
                    }
                }
            }
        };
        this.permissionList = PermissionController.CALL_PERMISSIONS;
        // Permission results are routed to callDriverNumber with the requested permissions and the
        // grant result.
        this.permissionLauncher = PermissionController.INSTANCE.requestPermissionsWithoutPrimer(permissionList, this, (permissions, granted) -> callDriverNumber(permissions, granted));
        this.navigator = this.navigationCallback = (action, bundle) -> handleNavigatorAction(action, bundle);
        this.pendingRouteUrl = null;
        this.isRefreshPending = false;
        this.handler = null;
        this.pendingRunnable = null;
        this.lastAction = "";
        this.lastActionSource = "";
        this.eventLogger = new PaymentCallbacks() {

            private void onPaymentSheetAction(PaymentStatusSheet paymentStatusSheet, String action) {
                // The payment method change opens only when the sheet has an action and the action
                // passed in equals CHANGE_PAYMENT, ignoring case.
                if (ObjectsUtils.isNotEmpty(paymentStatusSheet.getAction()) && WalletBlockerAction.CHANGE_PAYMENT.toString().equalsIgnoreCase(action)) {
                    getCardContainer(TrackRideFragment.this).onChangePaymentClicked();
                }
            }

            @Override
            public void onCardDetailResponse(CardDetailResponse result) {
                // The loader is cleared for every response, but only results whose reason marks an
                // insufficient wallet are handled further.
                setSingleClickLoading(false);
                if (result != null) {
                    if (PaymentInstrumentUtils.INSTANCE.isWalletInsufficient(result.reason)) {
                        showInsufficientBalance(result);
                    }
                }
            }

            @Override
            public void onFailure4(String msg, String error_code) {
                forwardGdFeedback(TrackRideFragment.this, msg, error_code);
            }

            @Override
            public void onCardDetailUpdate(CardDetailResponse response) {
                // Card detail updates that arrive after the fragment has lost its activity are
                // dropped before any state is touched.
                if (getActivity() == null) {
                    return;
                }
                setCardDetail(TrackRideFragment.this, response);

                if (getPaymentSource(TrackRideFragment.this) != null) {
                    getPaymentSource(TrackRideFragment.this).onPaymentAction(getPaymentFlow(TrackRideFragment.this));
                }
                // The branch order matters. A CHANGE flow or a completed flow wins first, and a
                // VPA instrument only re-polls. So a VPA instrument that also carries a payload
                // never reaches the payload branch.
                if (getPaymentFlow(TrackRideFragment.this) == PaymentFlow.CHANGE || response.flowCompleted) {
                    onInstrumentSelected(selectedInstrument, true);
                    applyFlagState(TrackRideFragment.this, false);
                    trackRideViewModel.pollTrack(false);
                } else if (ObjectsUtils.isNonNull(selectedInstrument) && "VPA".equalsIgnoreCase(selectedInstrument.attributes.type)) {
                    trackRideViewModel.pollTrack(false);
                } else if (ObjectsUtils.isNonNull(response.mPaymentPayload) && ObjectsUtils.isNonNull(selectedInstrument) && ObjectsUtils.isNotEmpty(selectedInstrument.instrumentId) && ObjectsUtils.isNotEmpty(selectedInstrument.attributes.type)
                        && PaymentReactSdk.canHandlePayment(selectedInstrument.attributes.type, trackRideViewModel.paymentController.createSdkConfig())) {
                    PaymentPayload payload = response.mPaymentPayload;
                    // payload points to the same object as response.mPaymentPayload, so the
                    // polling interval and timeout set here are included in the JSON built on the
                    // next line.
                    payload.paymentPollingInterval = response.paymentInterval;
                    payload.paymentPollingTimeout = response.paymentTimeout;
                    ((ExtendedPaymentListener) getPaymentViewModel(TrackRideFragment.this)).onPaymentResult(selectedInstrument.attributes.type, selectedInstrument.instrumentId, new Gson().toJson(response.mPaymentPayload));
                } else {
                    alertDialogManager.showOkMessage(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
                }
            }

            @Override
            public void onStatusUpdate(String status, String statusMessage, String msg) {
                // The track is re-polled and the refresh time recorded before the OTP screen is
                // launched under request code 125.
                trackRideViewModel.pollTrack(false);
                setLastRefreshTime(TrackRideFragment.this, System.currentTimeMillis());

                PaymentAnalytics.sendOtpScreenTriggered("track_ride");

                // Mask all but the last four digits of the phone number
                String userNumber = UserProfile.getInstance().getPhoneNumber();
                if (ObjectsUtils.isNotEmpty(userNumber)) {
                    // Each character that still has at least four characters after it becomes "*".
                    // For example "9876543210" becomes "******3210", and a four-character number
                    // is left as it is.
                    userNumber = userNumber.replaceAll(".(?=.{4})", "*");
                } else
                    userNumber = "****";
                // The masked number goes out with msg, statusMessage and the 2FA threshold; the
                // raw number is never passed on.
                UserDetails userDetails = new UserDetails(userNumber, msg, statusMessage, getOm2faThreshold());
                onOlaMoneyLaunch(TrackRideFragment.this);
                startActivityForResult(OlaClient.buildUserDetailsIntent(getContext(), userDetails), 125);
            }

            public long getOm2faThreshold() {
                if (appConfig != null && appConfig.getConfigurationResponse() != null) {
                    return appConfig.getConfigurationResponse().om2faThreshold;
                } else {
                    // With no ride config or no configuration response, the threshold is 0.
                    return 0L;
                }
            }

            @Override
            public void onStatusFailureDismissed() {
                // The GPS state is reset to false before the current instrument is applied again.
                gpsState = Boolean.FALSE;
                onInstrumentSelected(selectedInstrument, true);
            }

            @Override
            public void onPaymentStatus(PaymentStatusResponse response) {
                // The bottom dialog needs an activity, so responses that arrive while detached are
                // ignored completely, including the analytics call.
                if (response != null && getActivity() != null) {
                    trackRideViewModel.pollTrack(false);
                    BottomMessageDialog bottomMessageDialog = new BottomMessageDialog(getActivity());
                    PaymentStatusSheet paymentStatusSheet = response.paymentStatusSheet;
                    int statusImageResId = PaymentInstrumentUtils.getStatusIconRes(response.status);
                    // The action is read once, here, so the click listener and the analytics call
                    // use the same value. It stays null when there is no status sheet.
                    String action = paymentStatusSheet != null ? paymentStatusSheet.getAction() : null;
                    if (paymentStatusSheet != null) {
                        bottomMessageDialog.setActionListener(() -> onPaymentSheetAction(paymentStatusSheet, action));

                        DebugLogKt.logIfDogfood("post_trip", "onPaymentStatusCheck()");
                        // Checking for Pre-Closure first then check for payment success/Failure
                        if ("PRE_CLOSURE".equalsIgnoreCase(trackRideViewModel.getBookingState())) {
                            if ("SUCCESS".equalsIgnoreCase(response.status)) {
                                bindPreClosurePayment(bottomMessageDialog);
                            } else {
                                DebugLogKt.logIfDogfood("post_trip", "onPaymentStatusCheck() isPostTripPaymentPopupCard FALSE paymentStatusSheet " + paymentStatusSheet);
                                bindPaymentStatusSheet(bottomMessageDialog, paymentStatusSheet, statusImageResId);
                            }
                        } else {
                            DebugLogKt.logIfDogfood("post_trip", "onPaymentStatusCheck() isPostTripPaymentPopupCard FALSE paymentStatusSheet " + paymentStatusSheet);
                            bindPaymentStatusSheet(bottomMessageDialog, paymentStatusSheet, statusImageResId);
                        }

                    } else {
                        // Without a status sheet, the response header and text are shown with a
                        // single OK button.
                        String btnText = context.getString(R.string.ok);
                        bottomMessageDialog.showWithButtonAndIcon(response.header, response.text, btnText, statusImageResId);

                    }
                    PaymentAnalytics.sendPaymentStatusValidation("track_ride", response.status, action);
                }
            }

            @Override
            public void onResponse(JsonObject response) {

                AuthCaptureStatusResponse checkStatusResponse = new Gson().fromJson(response.toString(), AuthCaptureStatusResponse.class);
                applyFlagState(TrackRideFragment.this, false);
                trackRideViewModel.pollTrack(false);
                // The result handler with code 116 is invoked only in the ADD_AND_PAY flow, after
                // the flag is cleared and the track is re-polled.
                if (getPaymentFlow(TrackRideFragment.this) == PaymentFlow.ADD_AND_PAY) {
                    handlePaymentResult(116);
                }
                if (checkStatusResponse != null) {
                    AuthCaptureSuccess captureSuccessResponse = checkStatusResponse.response;
                    // The success dialog appears only when the parsed response carries dialog
                    // data.
                    if (captureSuccessResponse != null && captureSuccessResponse.dialogData != null) {
                        DialogData dialogData = captureSuccessResponse.dialogData;
                        alertDialogManager.showMessageWithButtonAndImage(dialogData.getHeader(), dialogData.getMessage(), getString(R.string.ok),
                                R.drawable.ic_dialog_success);
                    }
                }


            }

            @Override
            public void onAuthCaptureCancelled() {
                setSingleClickLoading(false);
            }

            @Override
            public void onMessage(String mId, String msg) {
                forwardFeedback(TrackRideFragment.this, mId, msg);
            }
        };
        this.statusSuccess = "SUCCESS";
        this.statusFailure = "FAILURE";
        this.statusInProgress = "IN_PROGRESS";
        this.paymentListener = new PaymentFlowListener() {
            private void retryChangePayment() {
                getCardContainer(TrackRideFragment.this).onChangePaymentClicked();
            }

            @Override
            public void onEvent(String packageName, @NonNull RazorpayPaymentData paymentData) {
                // This callback is tracked as a failure and onComplete as a success. Both forward
                // the data with the "upi_intent" source.
                PaymentAnalytics.sendUpiIntentPaymentStatus("payment failure", "track");

                submitPayment(paymentData, "upi_intent");
            }

            @Override
            public void onCancelled() {
                // Any open dialog is dismissed first so the "UPI app not found" message is not
                // stacked on it. Closing that message reopens the payment change.
                if (alertDialogManager.isShowing()) {
                    alertDialogManager.dismissDialog();
                }
                alertDialogManager.showMessageWithButton(getString(R.string.upi_app_not_found), getString(R.string.upi_app_not_found_message), getString(R.string.change));
                alertDialogManager.setCloseListener(() -> retryChangePayment());
            }

            @Override
            public void onComplete(@NonNull RazorpayPaymentData paymentData) {
                PaymentAnalytics.sendUpiIntentPaymentStatus("payment success", "track");

                submitPayment(paymentData, "upi_intent");
            }
        };

        this.paymentContract = new PaymentSdkCallback() {
            @Override
            public void onPaymentSdkDetail(@NonNull PaymentSdkDetail paymentSdkDetail) {
                NoCvvHelper.launchWithoutCvv(getActivity(), "ola_ride", "AUTH_CAPTURE", paymentSdkDetail);
            }

            @Override
            public void startCardIntent(@NonNull String source, @NonNull CardIntentMode mode, @NonNull CardIntentRequest extras) {
                // Card intents start only while the fragment is attached and the source is
                // supported. Each mode uses its own request code: 1012, 1013 or 1014.
                if (getContext() != null && isAdded() && WalletUtils.isSupportedInstrument(source)) {
                    Intent intent = PaymentReactSdk.createIntent(source, requireContext(), extras);
                    switch (mode) {
                        case PAY_IN_TRIP:
                            startActivityForResult(intent, 1012);
                            break;
                        case ADD_AND_PAY:
                            startActivityForResult(intent, 1013);

                            // For ADD_AND_PAY, the add-and-pay launch follows the card intent that
                            // was just started.
                            PaymentInstrumentUtils.setCardIntentTransition(CardIntentMode.ADD_AND_PAY, (AppCompatActivity) requireActivity());
                            break;
                        case CHANGE_AND_PAY:
                            startActivityForResult(intent, 1014);
                            break;
                        // Any other mode starts nothing.
                        default:
                            break;
                    }
                }
            }
        };
    }
    ConstraintLayout bottomPanelLayout;
    private LayoutInflater layoutInflater;
    private String launchSource;
    private CustomerSession appConfig;
    private boolean cardsPrepared;
    private boolean hasBrandingCta;
    private PaymentCardContainer cardContainer;
    private PaymentOption cardsAdapter;
    private TextView contactPoliceText;
    private TextView contactSafetyText;
    private TextView shareRideDetailsText;
    private TextView trustedContactsText;
    private TextView safetyInfoText;
    private TextView guardianAlertText;
    private SharedPrefsReader prefsReader;
    private MarkerViewController dropMarker;
    private MarkerViewController pickupMarker;
    private AppCompatTextView headerText;
    private ProgressDialogManager progressDialog;
    private TextView etaValueText;
    private SafetyMode pendingSafetyAction;
    private String pendingSosSource;
    // Suffix that keeps every Ola map drop marker id unique.
    private int dropMarkerCount;

    /**
     * The dialog is created on first use and reused on later calls.
     */
    private void showProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialogManager(getContext());
        }
        ProgressDialogManager progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void onSafetyButtonClicked() {
        if (StringUtils.isLocationEnabled(OlaApp.appContext)) {
            CustomerSession session = DataManager.getInstance(context).getCustomerSession();
            String bookingId = trackRideViewModel.getBookingId();
            String categoryId = trackRideViewModel.getCategoryId();
            String stateId = trackRideViewModel.getBookingState();
            // A stored SOS state for this booking sends the user straight to the alert screen
            // instead of the option sheet.
            if (session.getSosState(bookingId) != null) {
                Intent intent = new Intent(context, SosAlertActivity.class);
                intent.putExtra("arg_source", launchSource);
                intent.putExtra("category_id", categoryId);
                intent.putExtra("booking_id", bookingId);
                intent.putExtra("state_id", stateId);
                // sosData is built from the same extras given to the alert screen, so later SOS
                // logging uses matching booking, category and state ids.
                sosData = new SosData(intent.getExtras());
                context.startActivity(intent);
                // A custom transition needs an Activity. With any other Context the screen still
                // opens, just without the slide.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.noanimation);
                }
            } else {
                // There is no parent because the dialog provides the container.
                View sheetView = layoutInflater.inflate(R.layout.emergency_bottom_sheet, null, false);
                bottomSheetDialog = showBottomSheetDialog(sheetView, -1);
                bottomSheetDialog.setOnDismissListener(dialog -> dismissDialogNoOp(dialog));
                contactSafetyText = (TextView) sheetView.findViewById(R.id.contact_ola_safety);
                contactSafetyText.setOnClickListener(this);
                contactPoliceText = (TextView) sheetView.findViewById(R.id.contact_police);
                // The police row keeps its layout text unless the session supplies a non-empty SOS
                // text.
                if (ObjectsUtils.isNotEmpty(session.getSOSText())) {
                    contactPoliceText.setText(session.getSOSText());
                }
                contactPoliceText.setOnClickListener(this);
                shareRideDetailsText = (TextView) sheetView.findViewById(R.id.share_ride_details);
                shareRideDetailsText.setOnClickListener(this);
                trustedContactsText = (TextView) sheetView.findViewById(R.id.trusted_contacts);
                trustedContactsText.setOnClickListener(this);
                safetyInfoText = (TextView) sheetView.findViewById(R.id.safety_info);
                safetyInfoText.setOnClickListener(this);
                guardianAlertText = (TextView) sheetView.findViewById(R.id.guardian_alert);
                guardianAlertText.setOnClickListener(this);
                bottomSheetDialog.show();
            }
        } else {
            NoGpsAnalytics.trackSosSafetyClick(TrackRideFragment.class.getName());
            // The interrupted action is remembered while location is off, and the shared no-GPS
            // state is signalled with TRUE.
            pendingSafetyAction = SafetyMode.SAFETY;
            NoGpsState.INSTANCE.getLocationValidData().postValue(Boolean.TRUE);
        }
    }

    /**
     * The edited pickup address is used only when the update status is "success" or
     * "request_forwarded" and the payload is present. "failure", any other status, an empty status
     * or a missing payload fall back to the booking's original address. getPickupLatLng follows
     * the same rules, so the address and position agree.
     */
    private String getPickupAddress() {
        UpdateLocationInTrack track = trackRideViewModel.getUpdateLocationInTrack();
        // This caches the latest update in pickupUpdate as a side effect of reading the address.
        pickupUpdate = track;
        if (track != null) {
            Payload payload = track.getPayload();
            String status = pickupUpdate.getStatus();
            if (ObjectsUtils.isNotNull(payload) && ObjectsUtils.isNotEmpty(status)) {
                switch (status) {
                    case "success":
                        return payload.getAddress();
                    case "failure":
                        return trackRideViewModel.getPickupAddress();
                    case "request_forwarded":
                        return payload.getAddress();
                    default:
                        break;
                }
            }
        }
        return trackRideViewModel.getPickupAddress();
    }

    /**
     * Any count of zero or below means no contacts.
     */
    private boolean hasEmergencyContacts() {
        return prefsReader.readInt("emergency_contact_count") > 0;
    }

    // Ignores repeated rating taps that come within 500 ms of the last one.
    private void onRatingSelected(PayloadDetails option, float rating) {
        if (SystemClock.elapsedRealtime() - lastUpdateTime < 500L) {
            return;
        }
        // lastUpdateTime moves only when a tap passes, so steady tapping still submits about once
        // every 500 ms. For example, taps at 0, 300 and 600 ms submit the first and third.
        lastUpdateTime = SystemClock.elapsedRealtime();
        startFeedback2(option, rating);
    }

    private void refreshCardContainer() {
        cardContainer.refresh();
    }

    private void startAmazonPayRecharge(String bookingId, long amount) {
        AmazonPayWalletIntentRequestObject requestObject = new AmazonPayWalletIntentRequestObject(IntentMode.RECHARGE,
                PaymentParameterProvider.getStandardHeaders(context),
                PaymentParameterProvider.getPaymentParamsForSource(context, "track screen"),
                PaymentInstrumentUtils.getInstrumentInfo("amazonpay_wallet"),
                PaymentInstrumentUtils.getRechargeConfigJson("amazonpay_wallet"), (int) amount);
        // Each wallet recharge uses its own request code (1022, 1027, 1017), so results can be
        // told apart. Keep them distinct.
        startActivityForResult(PaymentReactSdk.createIntent("amazonpay_wallet", context, requestObject), 1022);
    }

    /**
     * Every instrument change notifies the feed contract, so garvoRo must be set first.
     * resetState passes a null instrument through this path.
     */
    private void onInstrumentSelected(Instrument instrument, boolean offset) {
        setInstrumentCard(instrument, offset);
        garvoRo.onEvent();
    }

    private void setStatusText(String text) {
        if (ObjectsUtils.isNotNull(statusText)) {
            statusText.setText(text);
        }
    }

    /**
     * Emergency info takes priority over location, so its dialog opens even with location off.
     * With location on, SOS launches only when both the booking and category ids are non-empty,
     * and otherwise the tap does nothing. With location off, the source and EMERGENCY are kept
     * pending.
     */
    private void startSosFlow(String source) {
        if (trackRideViewModel.getEmergencyInfo() != null) {
            showEmergencyDialog();
            SafetyAnalytics.trackEmergencyDialogShown("track");
        } else if (StringUtils.isLocationEnabled(OlaApp.appContext)) {
            String bookingId = trackRideViewModel.getBookingId();
            String categoryId = trackRideViewModel.getCategoryId();
            if (ObjectsUtils.isNotEmpty(bookingId) && ObjectsUtils.isNotEmpty(categoryId)) {
                SosIntentBuilder.create(context)
                        .setBookingId(bookingId)
                        .setCategoryId(categoryId)
                        .setSource(source)
                        .launch();
            }
        } else {
            this.pendingSosSource = source;
            pendingSafetyAction = SafetyMode.EMERGENCY;
            NoGpsAnalytics.trackSosEmergencyClick(TrackRideFragment.class.getName());
            NoGpsState.INSTANCE.getLocationValidData().postValue(Boolean.TRUE);
        }
    }

    /**
     * Keep these status rules identical to getPickupAddress so the marker and the shown address
     * describe the same pickup.
     */
    private LatLng getPickupLatLng() {
        UpdateLocationInTrack track = trackRideViewModel.getUpdateLocationInTrack();
        pickupUpdate = track;
        if (track != null) {
            Payload payload = track.getPayload();
            String status = pickupUpdate.getStatus();
            if (ObjectsUtils.isNotNull(payload) && ObjectsUtils.isNotEmpty(status)) {
                switch (status) {
                    case "success":
                        return new LatLng(payload.getLat(), payload.getLng());
                    case "failure":
                        return trackRideViewModel.getPickupLatLng();
                    case "request_forwarded":
                        return new LatLng(payload.getLat(), payload.getLng());
                    default:
                        break;
                }
            }
        }
        return trackRideViewModel.getPickupLatLng();
    }

    /**
     * The instrument is cleared through onInstrumentSelected so the feed is notified as well.
     */
    private void resetState() {
        gpsState = Boolean.TRUE;
        cardsAdapter = null;
        onInstrumentSelected(null, false);
    }

    private void onRideActionSelected(String eventData) {
        showCallDriverDialog(eventData);
        AppActionsTracker.reportActionStatus(true, getActivity());
    }

    private void onCardsRetry() {
        cardContainer.refresh();
    }

    private void startPaytmRecharge(String bookingId, long amount) {
        PaytmWalletIntentRequest requestObject = new PaytmWalletIntentRequest(com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode.RECHARGE,
                PaymentParameterProvider.getStandardHeaders(context),
                PaymentParameterProvider.getPaymentParamsForSource(context, "track screen"),
                PaymentInstrumentUtils.getInstrumentInfo("paytm_wallet"),
                PaymentInstrumentUtils.getRechargeConfigJson("paytm_wallet"), (int) amount);
        startActivityForResult(PaymentReactSdk.createIntent("paytm_wallet", context, requestObject), 1027);
    }

    /**
     * pendingArgs is written before the null check below, so it must already exist when this runs.
     * The guardian extras are copied only when the guardian is active and arguments exist, and the
     * "req_id" argument is stored under "request_id".
     */
    private void startSosCountdown(View view) {
        boolean isContactsAvailable = hasEmergencyContacts();
        pendingArgs.putString("arg_source", BookingAllocationFragment.ScreenType.TRACK_RIDE_SCREEN.name());
        pendingArgs.putString("category_id", trackRideViewModel.getCategoryId());
        pendingArgs.putString("booking_id", trackRideViewModel.getBookingId());
        pendingArgs.putString("state_id", trackRideViewModel.getBookingState());
        if (trackRideViewModel.isGuardianActivated()) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                pendingArgs.putString("guardian_type", arguments.getString("guardian_type"));
                pendingArgs.putString("request_id", arguments.getString("req_id"));
                pendingArgs.putBoolean("is_guardian_activated", true);
            }
        }
        Bundle bundle = pendingArgs;
        if (bundle != null) {
            bundle.putBoolean("has_emergency_contacts", isContactsAvailable);
            pendingArgs.putBoolean("notify_contacts", true);
            SosCountdownActivity.start(view, getActivity(), pendingArgs);
            SosData data = sosData;
            // sosData is set only by onSafetyButtonClicked, so the trigger is logged only after
            // the alert screen was opened from there.
            if (data != null) {
                SosEventHelper.logSosTriggered(data, true, isContactsAvailable, getCurrentLocation());
            }
        }
    }

    /**
     * color is a color resource id, not a color value. With an icon the text is bold, and without
     * one the drawable is removed so an earlier icon does not linger.
     */
    private void setStatusTextWithIcon(String text, Drawable icon, int color) {
        if (ObjectsUtils.isNotNull(statusText)) {
            statusText.setText(text);
            statusText.setTextColor(ContextCompat.getColor(context, color));
            if (icon != null) {
                icon.setBounds(4, 4, 8, 8);
                statusText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                statusText.setPadding(10, 0, 8, 0);
                statusText.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold));
            } else {
                statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                statusText.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));
            }
        }
    }

    /**
     * Nothing happens unless both a location and non-empty pickup info are given. The first call
     * builds the overlays and observes the marker, and later calls only move the existing marker
     * and rebind its text.
     */
    private void showPickupMarker(LatLng location, String pickupInfo) {
        if (ObjectsUtils.isNotNull(location) && ObjectsUtils.isNotEmpty(pickupInfo)) {
            if (ObjectsUtils.isNotNull(pickupMarker)) {
                pickupMarker.setPosition(location);
                pickupMarker.provideView(view -> setEtaText(pickupInfo, view));
            } else {
                showGotoOverlay();
                showPickupOverlay(location);
                LiveData<MarkerViewController> markerData = this.pickupMarkerLiveData;
                if (markerData != null) {
                    markerData.observe(getViewLifecycleOwner(), marker -> setPickupEta(marker));
                }
            }
        }
    }

    /**
     * This returns null while no track response is loaded or it has no pickup notes.
     */
    private String getPickupNotesAction() {
        TrackResponseModel model = (TrackResponseModel) trackRideViewModel.getTrackResponse().getValue();
        if (model != null && model.getPickupNotes() != null) {
            return model.getPickupNotes().getAction();
        }
        return null;
    }

    /**
     * The view model's loading flag drives the progress dialog; null counts as not loading.
     */
    private void onLoadingChanged(Boolean loading) {
        if (Boolean.TRUE.equals(loading)) {
            showProgressDialog();
        } else {
            hideProgressDialog();
        }
    }

    private void hideProgressDialog() {
        ProgressDialogManager progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * Cancellation is reported as unsuccessful when the current state does not allow it, and no
     * action is sent.
     */
    private void onCancelRideAction() {
        if (canCancelRide(trackRideViewModel.getBookingState())) {
            navigator.onAction(TrackRideNavigator.TrackRideAction.CANCEL_RIDE, null);
            AppActionsTracker.reportActionStatus(true, getActivity());
        } else {
            AppActionsTracker.reportActionStatus(false, getActivity());
        }
    }

    private void setPaymentMode(PaymentCardInfo paymentModeInfo) {
        if (ObjectsUtils.isNotNull(paymentManager)) {
            paymentManager.onInfo(paymentModeInfo.getPaymentMode());
        }
    }

    private void startPhonePeRecharge(String bookingId, long amount) {
        PhonepeWalletIntentRequestObject requestObject = new PhonepeWalletIntentRequestObject(PhonepeWalletMode.RECHARGE,
                PaymentParameterProvider.getStandardHeaders(context),
                PaymentParameterProvider.getPaymentParamsForSource(context, "track screen"),
                PaymentInstrumentUtils.getInstrumentInfo("phonepe_wallet"),
                PaymentInstrumentUtils.getRechargeConfigJson("phonepe_wallet"), null,
                String.valueOf(trackRideViewModel.getTripAmountInt()), (int) amount);
        // Unlike the other two wallets, this request also carries the trip amount as a string next
        // to the recharge amount.
        startActivityForResult(PaymentReactSdk.createIntent("phonepe_wallet", context, requestObject), 1017);
    }

    /**
     * The animator is built on the first call and only restarted afterwards. Later calls therefore
     * ignore dismissSheet and do not reapply the header background, and the animation kind stays
     * whatever the first call chose.
     */
    private void startEmergencyPulse(boolean dismissSheet) {
        ValueAnimator animator = slideAnimator;
        if (animator != null) {
            animator.start();
            return;
        }
        if (trackRideViewModel.getTrackResponse().getValue() != null
                && ((TrackResponseModel) trackRideViewModel.getTrackResponse().getValue()).isSafetyToolkitEnabled()) {
            headerText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_emergency_activated));
            if (slideAnimator == null) {
                // With the safety toolkit, alpha fades from 0.6 to 0 over 1000 ms and restarts.
                slideAnimator = ValueAnimator.ofFloat(0.6F, 0.0F);
                slideAnimator.setDuration(1000L);
                slideAnimator.setInterpolator(new LinearInterpolator());
                slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
                slideAnimator.setRepeatMode(ValueAnimator.RESTART);
                slideAnimator.addUpdateListener(animation -> onFadeAnimationUpdate(animation));
            }
        } else if (slideAnimator == null) {
            // Without the toolkit, alpha runs from 1.0 to 0.2 and back in REVERSE mode, so one
            // full pulse takes 2 × 520 = 1040 ms.
            slideAnimator = ValueAnimator.ofFloat(1.0F, 0.2F);
            slideAnimator.setDuration(520L);
            slideAnimator.setInterpolator(new LinearInterpolator());
            slideAnimator.setRepeatCount(ValueAnimator.INFINITE);
            slideAnimator.setRepeatMode(ValueAnimator.REVERSE);
            slideAnimator.addUpdateListener(animation -> onAlphaAnimated(animation));
        }
        slideAnimator.start();
        if (dismissSheet) {
            dismissBottomSheetDialog();
        }
    }

    /**
     * Only IN_PROGRESS hides the close button and the map overlay, while the two pre-pickup states
     * show the overlay. An empty or unknown state leaves these views unchanged.
     */
    private void renderRideState(TrackResponseModel model) {
        String state = trackRideViewModel.getBookingState();
        if (ObjectsUtils.isNotEmpty(state)) {
            switch (state) {
                case "IN_PROGRESS":
                    closeButton.setVisibility(View.GONE);
                    setMapOverlayVisible(false);
                    markSessionActive();
                    sendInProgressChatMessage(state);
                    handlePipEnded(model);
                    break;
                case "CALL_DRIVER":
                    setMapOverlayVisible(true);
                    sendEtaChatMessage(state);
                    handlePipStart(model);
                    break;
                case "CLIENT_LOCATED":
                    setMapOverlayVisible(true);
                    sendArrivedMessage(state);
                    handlePipFlow(model);
                    break;
                default:
                    break;
            }
        }
        // The bottom views are touched only outside picture-in-picture, and their visibility
        // follows whether a country is known.
        if (!trackRideViewModel.isInPipMode()) {
            int visibility;
            if (ObjectsUtils.isNotNull(trackRideViewModel.getCountry())) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            bottomCardFrame.setVisibility(visibility);
            // The track response must already be loaded here, because its value is cast and used
            // without a null check.
            if (((TrackResponseModel) trackRideViewModel.getTrackResponse().getValue()).isSafetyToolkitEnabled()) {
                cancelTextView.setVisibility(View.GONE);
                // With the toolkit on, the header is shown only while the bottom panel is not
                // visible.
                if (bottomPanelLayout.getVisibility() != View.VISIBLE) {
                    headerText.setVisibility(visibility);
                }
            } else {
                headerText.setVisibility(View.GONE);
                cancelTextView.setVisibility(visibility);
            }
            if (isSheetIdle()) {
                updateSosState(false);
            }
            // The pending SOS is sent only before the safety first-run screen has been shown and
            // while the bottom panel is gone.
            if (!appConfig.isSafetyFTUXShown() && bottomPanelLayout.getVisibility() == View.GONE
                    && !trackRideViewModel.isInPipMode()) {
                sendPendingSos();
            }
        }
    }

    /**
     * The ETA is read first, but nothing is drawn unless the booking state equals "IN_PROGRESS",
     * ignoring case. With both an ETA value and unit, an existing drop marker is moved and
     * rebound, and otherwise one is created. Without an ETA but with a drop location, a plain
     * marker with no ETA is added. With neither, nothing is drawn.
     */
    private void drawEtaRoute(LatLng dropLatLng, List<WayPointsDetails> wayPoints) {
        TrackResponseModel.EtaInfoModel etaInfo = trackRideViewModel.getEtaInfo();
        String unit;
        String value;
        if (ObjectsUtils.isNotNull(etaInfo)) {
            unit = etaInfo.getUnit();
            value = etaInfo.getValue();
        } else {
            unit = null;
            value = null;
        }
        if (!"IN_PROGRESS".equalsIgnoreCase(trackRideViewModel.getBookingState())) {
            return;
        }
        if (getContext() != null && ObjectsUtils.isNotEmpty(value) && ObjectsUtils.isNotEmpty(unit)) {
            String etaValue = value;
            String etaUnit = unit;
            if (ObjectsUtils.isNotNull(dropMarker)) {
                refreshDropMarker();
                addStopMarkers(wayPoints);
                dropMarker.setPosition(dropLatLng);
                dropMarker.provideView(view -> setInfoTexts(etaValue, etaUnit, view));
            } else {
                prepareDropMarker();
                addStopMarkers(wayPoints);
                if (mainViewModel7.isOlaMapActive()) {
                    MarkerType markerType = getDropMarkerType();
                    // The id is fixedDropKey plus the current count. The count rises right after
                    // each add, so the next marker gets a different id.
                    OlaMarkerState.OlaMarkerStateBuilder builder = new OlaMarkerState.OlaMarkerStateBuilder(fixedDropKey + dropMarkerCount, markerType)
                            .setPosition(dropLatLng);
                    // Parcel rides get no ETA snippet on the Ola map. On the other map they get
                    // the parcel layout with no bounds and no ETA binding.
                    if (!isParcelRide()) {
                        builder.setSnippetOptions(new OlaSnippetOptions.OlaSnippetOptionsBuilder(value).setSubText(unit).setTextSize(20.0F)
                                .setSubTextSize(12.0F)
                                .setBackgroundColor(getResources().getString(R.color.dk_white))
                                .setTextColor(getResources().getString(R.color.dk_black_86)).setStrokeWidth(1.0F)
                                .setStrokeColor(getResources().getString(R.color.color_3D000000)).build());
                    }
                    olaMapViewModel.addMarker(builder.build());
                    dropMarkerCount++;
                } else {
                    MarkerViewOptions options = new MarkerViewOptions();
                    if (isParcelRide()) {
                        options.setLayoutRes(R.layout.drop_parcel);
                    } else {
                        options.setLayoutRes(R.layout.drop_round);
                        options.setOverlay(true);
                        int screenWidth = DeviceInfo.getScreenWidth();
                        Insets insets = mapInsets;
                        // This keeps the marker inside the screen width, below the top inset (0
                        // when there are no insets) and above the sheet's peek height. For
                        // example, a screen height of 2000 with a peek of 600 gives a lower bound
                        // of 1400.
                        options.setPadding(0, insets != null ? insets.top : 0, screenWidth,
                                DeviceInfo.getScreenHeight() - bottomSheetBehavior.getPeekHeight());
                        options.setViewProvider(markerView -> inflateInfoView(etaValue, etaUnit, markerView));
                    }
                    // The returned live data is stored in the field even when null, but it is only
                    // observed when non-null.
                    if (ObjectsUtils.isNotNull(dropMarkerLiveData = mapViewModel.addMarkerView(options.setPosition(dropLatLng)
                            .setText(value).setOffset(0.5F, 0.5F).setDelay(100L).setDuration(150L).setRadius(0.5F)))) {
                        dropMarkerLiveData.observe(getViewLifecycleOwner(), marker -> onDropMarkerUpdated(marker));
                    }
                }
            }
        } else if (ObjectsUtils.isNotNull(dropLatLng)) {
            prepareDropMarker();
            addStopMarkers(wayPoints);
            if (mainViewModel7.isOlaMapActive()) {
                MarkerType markerType = getDropMarkerType();
                olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedDropKey + dropMarkerCount, markerType)
                        .setPosition(dropLatLng).build());
                dropMarkerCount++;
            } else {
                String title = getDropMarkerTitle();
                markerLiveData = mapViewModel.addMarker(buildWayPointMarker(title, dropLatLng.a, dropLatLng.b), "track_drop");
            }
        }
    }

    /**
     * This returns null when the view is not bound or holds no text.
     */
    private String getEtaValueText() {
        if (ObjectsUtils.isNotNull(etaValueText) && ObjectsUtils.isNotNull(etaValueText.getText())) {
            return etaValueText.getText().toString();
        }
        return null;
    }

    private void showBanner(String message) {
        animateSafetyCardOut(message, null);
    }

    private void onTrackModelUpdate(TrackRideInfo data, boolean isChanged) {
        showRideStatus(data, isChanged);
    }
    private AppCompatImageView               animatedImage;
    private MainActivityViewModel            mainViewModel7;
    private LiveData<MarkerViewController>   markerLiveData2;
    private MarkerViewController activeMarkerView;
    private TextView               etaText2;
    private View                   loadingView;
    private Group                  contentGroup;

    private String bookingId;

    /**
     * Returns null unless details, a location and a non-empty category are present. Building a
     * marker also hides the Lottie view in PiP mode, or otherwise moves the safety loader to the
     * cab's position.
     */
    private CabMarker buildCabMarker(TrackResponseModel trackResponseModel, TrackResponseModel.AllocatedCabInfoDetails cabInfoDetails) {
        CabMarker cabMarker = null;
        if (cabInfoDetails != null && cabInfoDetails.getLocation() != null && ObjectsUtils.isNotEmpty(cabInfoDetails.getCategory())) {
            cabMarker = new CabMarker.CabMarkerBuilder(String.valueOf(cabInfoDetails.getId()), resolveCategory(cabInfoDetails.getCategory()))
                .setBearing((float) cabInfoDetails.getLocation().getBearing())
                .setLatitude(cabInfoDetails.getLocation().getLat())
                .setLongitude(cabInfoDetails.getLocation().getLng())
                .setIconName(trackResponseModel.getCategoryAssetMapKey())
                .setHighlighted(trackRideViewModel.brandingViewModel.isCallDriverState(trackRideViewModel.getBookingState()))
                .build();
            if (trackRideViewModel.isInPipMode()) {
                hideLottieView();
            } else {
                updateSafetyLoader(new LatLng(cabInfoDetails.getLocation().getLat(), cabInfoDetails.getLocation().getLng()));
            }
        }
        return cabMarker;
    }

    /**
     * A null event leaves the pending tag in place. Otherwise the tag is cancelled and cleared.
     */
    private void clearPendingSnackbar(Event<Boolean> isSnackbarVisible) {
        if (isSnackbarVisible != null) {
            StringUtils.cancelByTag(pendingRouteUrl);
            pendingRouteUrl = null;
        }
    }

    private void startLiveLocationService(LiveLocationResponse liveLocationResponse) {
        // An expired validTill stops here. A null or non-positive validTill is treated as having
        // no expiry, and the service still starts. For example, validTill 1000 ms before now gives
        // timeRemaining -1000 and returns.
        if (liveLocationResponse != null && liveLocationResponse.getLiveLocation() != null &&
            liveLocationResponse.getLiveLocation().getValidTill() != null && liveLocationResponse.getLiveLocation().getValidTill() > 0) {
            long timeRemaining = liveLocationResponse.getLiveLocation().getValidTill() - System.currentTimeMillis();
            if (timeRemaining <= 0) {
                OLog.debug("LIVE_LOCATION---- Past Till time");
                return;
            }
        }
        OLog.debug("LIVE_LOCATION---- start the service--" + Thread.currentThread().getName());
        Bundle bundle = new Bundle();
        ConfigurationResponse.LiveLocation liveLocationConfig = null;
        ConfigurationResponse storedConfig = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (storedConfig != null) {
            liveLocationConfig = storedConfig.customerLiveLocation;
        }
        // Without live-location configuration the service gets an empty notification text and an
        // nca of 0.
        String notificationText = "";
        int liveLocationNca = 0;
        if (liveLocationConfig != null) {
            notificationText = liveLocationConfig.notificationText;
            liveLocationNca = liveLocationConfig.liveLocationNca;
        }
        MqttBrokerModel mqttBrokerModel = buildMqttModel(liveLocationResponse);
        BookingDetailsShareModel brookingModel = buildShareModel();
        // Nothing starts without broker credentials, an attached activity and
        // shouldStartLiveLocation() returning true.
        if (mqttBrokerModel != null) {
            bundle.putParcelable("credentials_info", Parcels.wrap(mqttBrokerModel));
            bundle.putParcelable("location_data", Parcels.wrap(rideViewModel.getDeviceLocation().getValue()));
            bundle.putString("notification_text", notificationText);
            bundle.putInt("live_location_nca", liveLocationNca);
            bundle.putParcelable("booking_details", Parcels.wrap(brookingModel));
            if (getActivity() != null) {
                Intent startServiceIntent = new Intent(getActivity(), ShareLiveLocationService.class);
                startServiceIntent.putExtras(bundle);
                if (shouldStartLiveLocation()) {
                    // The intent is built now and launched 500 ms later on the main thread. The
                    // activity check above isn't repeated when the delay ends.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        startLiveLocationService(startServiceIntent);
                    }, 500);
                } else {
                    OLog.log("LIVE_LOCATION---- startService ELSE");
                }
            } else {
                OLog.log("LIVE_LOCATION---- INSIDE TF startSharingLiveLocationService(), ACTIVITY NULL");
            }
        }
    }

    private void refreshRouteView() {
        if(isLiveLocationPaused()) {
            removeWalkingPolyline();
        } else {
            updateWalkingPolyline();
        }
    }

    /**
     * Places or moves a drop marker keyed by id. Does nothing once the fragment has no context.
     */
    private void showOrUpdateMarker(String id, LatLng position, String markerType) {
        if (getContext() == null) {
            return;
        }
        if (mainViewModel7.isOlaMapActive()) {
            // Removing any marker with this id first means repeated calls replace the Ola marker
            // instead of stacking copies.
            if (activeMarkerIds.contains(id)) {
                olaMapViewModel.removeMarker(id);
            }
            OlaMarkerState.OlaMarkerStateBuilder dropLocationBuilder = new OlaMarkerState.OlaMarkerStateBuilder(id, MarkerType.IN_TRIP_DROP).setPosition(position);

            if (!isTripTypeT2()) {
                 dropLocationBuilder.setSnippetOptions(new OlaSnippetOptions.OlaSnippetOptionsBuilder(getResources().getString(com.lorvinor.customer.R.string.dropping_customer))
                        .setBackgroundColor(getResources().getString(com.razorpay.R.color.white))
                        .setTextColor(getResources().getString(com.lorvinor.customer.R.color.dk_black_86))
                        .setStrokeColor(getResources().getString(com.razorpay.R.color.white))
                        .setTextSize(14f)
                        .setRadius(10f)
                        .build());
            }
            olaMapViewModel.addMarker(dropLocationBuilder.build());
            activeMarkerIds.add(id);
        } else {
            // On the MapViewModel path an existing controller for the id is moved, not recreated.
            if (cabMarkers.containsKey(id)) {
                MarkerViewController cabMarker = cabMarkers.get(id);
                if (ObjectsUtils.isNonNull(cabMarker)) {
                    cabMarker.setPosition(position);
                }
            } else {
                MarkerViewOptions options = new MarkerViewOptions();
                if (!isTripTypeT2()) {
                    options.setOverlay(true);
                    int screenWidth = DeviceInfo.getScreenWidth();
                    // Top padding is 0 until system insets are known. Bottom padding is the screen
                    // height minus the sheet's peek height, e.g. 2000 and 600 give 1400.
                    int topInset = mapInsets != null ? mapInsets.top : 0;
                    options.setPadding(0, topInset, screenWidth, DeviceInfo.getScreenHeight() - bottomSheetBehavior.getPeekHeight());
                    options.setViewProvider(mapMarkerView -> inflateDroppingView(mapMarkerView));
                }
                LiveData<MarkerViewController> liveData = mapViewModel.addMarkerViewDirect(
                    options.setZIndex(getMarkerLayout(markerType))
                        .setPosition(position)
                        .setOffset(0.5f, 0.5f)
                        .setDuration(100L)
                        .setDelay(150L)
                        .setRadius(0.5f));
                if (ObjectsUtils.isNonNull(liveData)) {
                    // Only a controller already present in the LiveData is cached. If none is
                    // present yet, the id is not recorded.
                    if (!cabMarkers.containsKey(id) && ObjectsUtils.isNonNull(liveData.getValue())) {
                        cabMarkers.put(id, liveData.getValue());
                    }
                }
            }
        }
    }

    /**
     * Returns null when the ETA view or its text is missing.
     */
    private String getEtaText() {
        if(ObjectsUtils.isNonNull(etaText2) && ObjectsUtils.isNonNull(etaText2.getText())) {
            return etaText2.getText().toString();
        }
        return null;
    }

    /**
     * Shrinks the safety card and its image to nothing. When the card's animation ends, it hides
     * the bottom panel, shows the header and runs onAnimationEnd if one was given.
     */
    private void animateSafetyCardOut(String eventName, Action onAnimationEnd) {
        // Marked as shown before the animation starts, so it counts even if the animation never
        // finishes.
        appConfig.setIsSafetyFTUXShown(true);
        final float MIN_SCALE_VALUE = 0.0f;
        final float MAX_SCALE_VALUE = 1.0f;
        final float PIVOT_X = 1.0f;
        final float PIVOT_Y = -0.3f;
        // Read before anything changes, so analytics logs the page visible at dismissal.
        int viewPagerCurrentItem = dotsIndicator.getSelectedPosition();
        analytics.trackFtuxSafetyClosed(eventName, viewPagerCurrentItem);

        // Scales from 1 to 0 about a pivot at the view's right edge, 0.3 of its height above its
        // top.
        Animation scaleAnimationOut = new ScaleAnimation(MAX_SCALE_VALUE, MIN_SCALE_VALUE,
            MAX_SCALE_VALUE, MIN_SCALE_VALUE,
            Animation.RELATIVE_TO_SELF, PIVOT_X,
            Animation.RELATIVE_TO_SELF, PIVOT_Y);
        scaleAnimationOut.setDuration(500);
        // Fill-after keeps both views at scale 0 afterwards instead of springing back.
        scaleAnimationOut.setFillAfter(true);
        cardView.startAnimation(scaleAnimationOut);

        Animation scaleAnimation = new ScaleAnimation(MAX_SCALE_VALUE, MIN_SCALE_VALUE,
            MAX_SCALE_VALUE, MIN_SCALE_VALUE,
            Animation.RELATIVE_TO_SELF, PIVOT_X,
            Animation.RELATIVE_TO_SELF, PIVOT_Y);
        // Ends 90 ms before the card's 500 ms animation. Only the card's end triggers the listener
        // below.
        scaleAnimation.setDuration(410);
        scaleAnimation.setFillAfter(true);
        animatedImage.setAnimation(scaleAnimation);

        scaleAnimationOut.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                dotsIndicator.cancelAnimation();
                bottomPanelLayout.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                if (onAnimationEnd != null) {
                    onAnimationEnd.execute();
                }
            }
        });
    }

    /**
     * Sends the opposite of the current sharing state and keeps it in consentSheetResult. With
     * location services off nothing is sent; the no-GPS event fires and the PiP dialog is
     * dismissed.
     */
    private void toggleLiveLocationSharing(LiveLocationBottomSheetView.UiModel uiModel, boolean isConsent) {
        if (StringUtils.isLocationEnabled(OlaApp.appContext)) {
            observeRideUpdates();
            rideViewModel.sendConsent("live_location_sharing", !uiModel.isLiveLocationOn(), null, trackRideViewModel.getBookingId());
            consentSheetResult = !uiModel.isLiveLocationOn();
        } else {
            NoGpsState.INSTANCE.getNoGpsEvent().setValue(Boolean.TRUE);
            dismissPipDialog();
        }
    }

    private void setDriverMarker(MarkerObject markerObject) {
        driverMarker = markerObject;
    }

    private void resetTrackingSession() {
        CommunicationHub.setSession("track ride", CustomerSession.getSessionId());
        // Callbacks are registered first so that a reply to the request has a listener.
        trackRideViewModel.registerCampaignCallbacks();
        trackRideViewModel.requestCampaigns();
    }

    private void startPaymentFlow(int fareTextValue, String currency, String phone, String email, String intentApp, String bookingId, String screenName, PaymentFlowListener paymentListener) {
        RazorpayBasePayload payload = new RazorpayBasePayload(fareTextValue, currency, phone, email, intentApp, bookingId, screenName);
        RazorpayManager.INSTANCE.startIntentPayment(payload, paymentListener);
    }

    /**
     * Frames the cab, its route and the points that matter for the current booking state. In
     * SOFT_ALLOCATION it may instead zoom onto the drop point alone and return before any bounds
     * fit.
     */
    private void fitMapToTrackRide(@NonNull TrackResponseModel trackResponseModel) {
        List<LatLng> points = new ArrayList<>();

        TrackResponseModel.AllocatedCabInfoDetails cabInfoDetails = trackResponseModel.getAllocatedCabDetails();
        if (cabInfoDetails != null && cabInfoDetails.getLocation() != null) {
            points.add(new LatLng(cabInfoDetails.getLocation().getLat(), cabInfoDetails.getLocation().getLng()));
            if (!ObjectsUtils.isEmpty(cabInfoDetails.getPolyline())) {
                routePoints = PolylineDecoder.decode(cabInfoDetails.getPolyline(), 10);
            } else {
                // Reset when the response has no polyline, so a route from an earlier response
                // isn't framed again.
                routePoints = null;
            }
            if (routePoints != null) {
                points.addAll(routePoints);
            }
        }

        String bookingState = trackRideViewModel.getBookingState();

        if (ObjectsUtils.isNotEmpty(bookingState)) {
            switch (bookingState) {
                case "IN_PROGRESS":
                    if (ObjectsUtils.isNotEmptyList(routePoints2)) {
                        points.addAll(routePoints2);
                    }
                    break;
                case "CALL_DRIVER":
                case "CLIENT_LOCATED":
                    if (ObjectsUtils.isNonNull(dropLatLng)) {
                        points.add(dropLatLng);
                    }
                    break;
                case "SOFT_ALLOCATION":
                    if (ObjectsUtils.isNonNull(dropLatLng)) {
                        points.add(dropLatLng);
                        // Pickup joins the bounds only when GeoUtils.distance to drop is under
                        // 750.0. Otherwise the camera zooms on drop alone. With no configuration
                        // response the code falls through to the bounds fit with drop only.
                        if (ObjectsUtils.isNonNull(pickupLatLng) && GeoUtils.distance(dropLatLng, pickupLatLng) < 750.0) {
                            points.add(pickupLatLng);
                        } else if (ObjectsUtils.isNonNull(appConfig.getConfigurationResponse())) {
                            // Zoom onto the point alone, falling back to a default level when the configured one is unusable
                            double softAllocationDefaultZoom = appConfig.getConfigurationResponse().softAllocationDefaultZoom;
                            // For example, a configured zoom of 0, a negative value or NaN gives
                            // 19.0, while 16.5 is used as is.
                            float zoom = Double.isNaN(softAllocationDefaultZoom) || softAllocationDefaultZoom <= 0 ? 19.0f : (float) softAllocationDefaultZoom;
                            if (mainViewModel7.isOlaMapActive()) {
                                olaMapViewModel.setCameraState(new OlaCameraState.Builder().setTarget(dropLatLng).setZoomLevel(zoom).build());
                            } else {
                                MapMovedOptions mapMovedOptions = new MapMovedOptions.Builder().setTarget(dropLatLng).setAnimated(true).setZoom(zoom).build();
                                mapViewModel.requestMapMoved(mapMovedOptions);
                            }
                            // Returning skips the bounds fit below, which would otherwise override
                            // this zoom.
                            return;
                        }
                    }
                    break;
            }
        }

        boolean fitWithZoomThreshold = false;
        if (cabInfoDetails != null && cabInfoDetails.getLocation() != null) {
            // The threshold applies only when drop is known and the threshold is positive. With a
            // threshold of 500, a cab 400 m from drop takes the isCardOpen duration and one 600 m
            // away takes the default.
            if (dropLatLng != null && cabInfoDetails.getZoomDistanceThreshold() > 0) {
                LatLng driverLatLng = new LatLng(cabInfoDetails.getLocation().getLat(), cabInfoDetails.getLocation().getLng());
                double distanceMeters = MapUtils.getDistanceMeters(driverLatLng, dropLatLng);
                fitWithZoomThreshold = distanceMeters <= cabInfoDetails.getZoomDistanceThreshold();
            }
        }

        if (mainViewModel7.isOlaMapActive()) {
            // An empty bounds list leaves the Ola camera where it is. The MapViewModel path sends
            // the move request regardless.
            if (points.size() > 0) {
                olaMapViewModel.setCameraState(new OlaCameraState.Builder().setBounds(points).build());
            }
        } else {
            MapMovedOptions mapMovedOptions;
            if (fitWithZoomThreshold) {
                mapMovedOptions = new MapMovedOptions.Builder().setBounds(points)
                    .setDuration(getCardOffsetPx(appConfig.isInPIPMode())).setAnimated(true)
                    .build();
            } else {
                mapMovedOptions = new MapMovedOptions.Builder()
                    .setBounds(points)
                    .setDuration((int) StringUtils.dpToPx(10f))
                    .setAnimated(true)
                    .build();
            }
            mapViewModel.requestMapMoved(mapMovedOptions);
        }
    }

    private void updatePickupMarker(LatLng latlng) {

        String etaText = getEtaValue();
        String etaUnit = getEtaUnit();
        String bookingState = trackRideViewModel.getBookingState();
        boolean isEtaAvailable =  ObjectsUtils.isNotEmpty(etaText) && ObjectsUtils.isNotEmpty(etaUnit);

        // Only CALL_DRIVER, CLIENT_LOCATED and SOFT_ALLOCATION, compared case-insensitively, show
        // a pickup marker. Every other state leaves the map as it is.
        if (!"CALL_DRIVER".equalsIgnoreCase(bookingState) && !"CLIENT_LOCATED".equalsIgnoreCase(bookingState) && !"SOFT_ALLOCATION".equalsIgnoreCase(bookingState)) {
            return;
        }
        if (trackRideViewModel.isInPipMode()) {
            clearRouteOverlays();
            releaseResources();
        }
        handlePickupUpdate();
        String allocationType = trackRideViewModel.brandingViewModel.resolveBookingState(bookingState);

        // Falls back to a plain pickup marker with no ETA when there is no context. It does the
        // same when the ETA value or unit is missing and the allocation type isn't
        // SOFT_ALLOCATION. Soft allocation still gets the full marker without an ETA.
        if (getContext() == null || (!isEtaAvailable && !"SOFT_ALLOCATION".equalsIgnoreCase(allocationType))) {
            if (ObjectsUtils.isNonNull(latlng)) {
                // Clearing bookingId makes the next call that has an ETA rebuild the marker
                // instead of updating this plain one in place.
                bookingId = null;
                clearRouteOverlays();
                if (mainViewModel7.isOlaMapActive()) {
                    MarkerType type = getPickupMarkerType();
                    olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedPickupPointKey, type).setPosition(latlng).build());
                } else {
                    String pickupEventName = getPickupEventName();
                    RearchUtils.observeOnce(mapViewModel.addMarkerWithId(buildWayPointMarker(pickupEventName, latlng.latitude, latlng.longitude), "track_pickup"), this::setMarkerObject);
                }
            }
            return;
        }

        // The marker is updated in place only when the allocation type matches the one last drawn
        // (kept in bookingId) and a marker exists to update. The Ola map path always counts as
        // having one. Any other change rebuilds the marker from scratch.
        if (ObjectsUtils.isNotEmpty(bookingId) && bookingId.equalsIgnoreCase(allocationType)
            && (mainViewModel7.isOlaMapActive() || ObjectsUtils.isNonNull(activeMarkerView))) {
            if (mainViewModel7.isOlaMapActive()) {
                MarkerType type = getPickupMarkerType();
                String id = fixedPickupPointKey;
                // Removing before adding means the marker under the fixed key is replaced rather
                // than drawn twice.
                olaMapViewModel.removeMarker(id);
                OlaMarkerState.OlaMarkerStateBuilder alterPickupMarker = new OlaMarkerState.OlaMarkerStateBuilder(id, type).setPosition(latlng);

                // The ETA snippet is attached only when an ETA value exists and the trip isn't T2.
                if (etaText != null) {
                    if (!isTripTypeT2()) {
                        alterPickupMarker.setSnippetOptions(buildPipMarkerOptions(allocationType, etaText, etaUnit));
                    }
                }
                olaMapViewModel.addMarker(alterPickupMarker.build());
            } else {
                activeMarkerView.setPosition(latlng);
                activeMarkerView.provideView(view -> {
                    updateEtaViews(allocationType, etaText, etaUnit, view);
                });
            }
        } else {
            clearRouteOverlays();
            if (isSameTrack("request_forwarded")) {
                showPickupLocation(dropLatLng);
            } else {
                showPickupMarker(latlng, etaText, etaUnit, allocationType);
            }

            if (ObjectsUtils.isNonNull(markerLiveData2)) {
                // Observed with the view lifecycle owner, so the observer is dropped when the view
                // is destroyed.
                markerLiveData2.observe(getViewLifecycleOwner(), this::setMarkerLayer);
            }
        }
        // Records which allocation type was drawn, so the next call can take the update-in-place
        // branch.
        bookingId = allocationType;
    }

    /**
     * Picks the header for the result of an edit task. A null or empty task type always gets the
     * failure string. On SUCCESS every task type gets the same success string. On failure only
     * repricing and update_drop_waypoints get the edit-drop header.
     */
    private String getEditDropMessage(String taskType, TrackRideInfo.ResultStatus resultStatus) {
        if (ObjectsUtils.isNotEmpty(taskType)) {
            int headerTextResId;
            if (resultStatus == TrackRideInfo.ResultStatus.SUCCESS) {
                switch (taskType) {
                    case "cancel_ride":
                    case "repricing":
                    case "update_drop":
                    case "update_drop_waypoints":
                    default:
                        headerTextResId = com.razorpay.R.string.success;
                }
            } else {
                switch (taskType) {
                    case "cancel_ride":
                    case "update_drop":
                        headerTextResId = com.razorpay.R.string.failure;
                        break;
                    case "repricing":
                    case "update_drop_waypoints":
                        headerTextResId = com.lorvinor.customer.R.string.edit_drop_failure_header;
                        break;
                    default:
                        headerTextResId = com.razorpay.R.string.failure;
                }
            }
            return context.getString(headerTextResId);
        }
        return context.getString(com.razorpay.R.string.failure);
    }

    private void showContent() {
        shimmerLayout.stopShimmer();
        loadingView.setVisibility(View.GONE);
        contentGroup.setVisibility(View.VISIBLE);
    }

    private void showPipDetails(PipDetails pipDetails) {
        setSafetyTextVisible(true);
        setStatusTextWithIcon(pipDetails.getText(), null, com.razorpay.R.color.white);
        setStatusTextColor(com.razorpay.R.color.white);
    }

    private void launchAmazonPayWallet() {
        yoda.rearch.payment.PaymentAnalytics.sendAddWalletClicked("track screen", "amazonpay_wallet");
        AmazonPayWalletIntentRequestObject requestObject = new AmazonPayWalletIntentRequestObject(IntentMode.LINK,
            PaymentParameterProvider.getStandardHeaders(context),
            PaymentParameterProvider.getHeadersForSource(context, "track screen"),
            UserProfile.phoneNumber());
        Intent ise = PaymentReactSdk.createIntent("amazonpay_wallet", context, requestObject);
        // The result comes back with request code 1020, so the result handling must check for the
        // same code.
        startActivityForResult(ise, 1020);
    }

    private void onInstrumentListLoaded(InstrumentListResponse instrumentListResponse) {
        if (cardContainer != null) {
            // The loaded list itself is not read. Loading only releases the card container's
            // payment manager.
            cardContainer.releasePaymentManager();
        }
    }

    private void startPayment(String bookingId, String screenName) {
        String phone = null;
        String email = null;
        UserProfile userProfile = UserProfile.getInstance();
        if (userProfile != null) {
            phone = userProfile.getPhoneNumber();
            email = userProfile.getUserLoginEmail();
        }
        PaymentCardInfo paymentCardInfo = trackRideViewModel.getPaymentDetails();
        if (ObjectsUtils.isNonNull(paymentCardInfo)) {
            String upiPackage = cardContainer.getUpiIntentPackage(paymentCardInfo.getPaymentMode(), paymentCardInfo.getInstrumentId());
            // Fare text must parse as a whole number. It is multiplied by 100, so "250" is sent as
            // 25000. Nothing starts when there are no payment details.
            startPaymentFlow(Integer.parseInt(trackRideViewModel.getFareText()) * 100, appConfig.getCurrencyCode(),
                phone, email, upiPackage, bookingId, screenName, paymentListener);
        }

    }
    private void onTrackModelChanged(Event<VoiceNoteResponse> voiceNoteResponse) {
        if (voiceNoteResponse != null) {
            VoiceNoteResponse voiceNoteResponse1 = voiceNoteResponse.peekContent();
        }
    }
    private InboxCardContainer discoveryManager;
    private UserProfile coRiderSheet;
    private BenefitCardContainer cardContainerBuilder;
    private OffersCardContainer cardContainer2;
    private RideExpCardContainer cardDelegate;

    private yoda.rearch.core.rideservice.trackride.model.SafetyCardsAdapter cardAdapter;
    private MarkerViewController driverMarker2;
    private TrackRideBlockerPresenter mapCallback;
    private InTripInfoNudgeHelper bookingStateHolder;

    private void drawRoutePolyline(@NonNull String encodedPath) {
        int normalColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.new_polyline_color);
        int greyColor = ContextCompat.getColor(context, com.lorvinor.customer.R.color.new_grey_polyline_color);
        PolylineOptions polylineNormalOptions = DrawingUtils.createPolylineOptions(context.getResources()
                .getDimension(com.lorvinor.customer.R.dimen.dk_margin_3_2), normalColor, 2);
        PolylineOptions polylineGreyOptions = DrawingUtils.createPolylineOptions(context.getResources()
                .getDimension(com.lorvinor.customer.R.dimen.dk_margin_3_2), greyColor, 2);

        List<LatLng> path = new ArrayList<>();

        // An empty encoded path draws nothing and leaves the current route on the map.
        if (ObjectsUtils.isNotEmpty(encodedPath)) {
            path.addAll(PolylineDecoder.decode(encodedPath, 10));

            if (path.size() > 0) {
                if (trackRideViewModel.getCabLocation() != null) {
                    LatLng cabLatLng = new LatLng(trackRideViewModel.getCabLocation().getLat(), trackRideViewModel.getCabLocation().getLng());
                    // This is the gap in meters between the route start and the cab's reported
                    // position. Only gaps above 20 m are logged, so a route starting 35 m from the
                    // cab is reported and one at 10 m is not.
                    final float distance = yoda.rearch.map.utils.MapUtils.getDistanceMeters(path.get(0), cabLatLng);
                    if (distance > 20) {
                        analytics.trackMapPolyline(mainViewModel7.isOlaMapActive(), distance);
                    }
                }
                if (mainViewModel7.isOlaMapActive()) {
                    // The old route and traffic overlay are cleared first, so a redraw replaces
                    // them instead of stacking.
                    olaMapViewModel.removePolyline(routePolylineKey);
                    olaMapViewModel.clearTrafficInfo();
                    TrackResponseModel.AllocatedCabInfoDetails allocatedCabInfoDetails = trackRideViewModel.getAllocatedCab();
                    // With live location active and a travel advisory present, the allocated cab's
                    // own polyline is drawn as traffic info and the decoded path is not added.
                    if(isLiveLocationActive() && ObjectsUtils.isNotEmpty(allocatedCabInfoDetails.getTravelAdvisory())) {
                        olaMapViewModel.setTrafficInfo(allocatedCabInfoDetails.getPolyline(), allocatedCabInfoDetails.getTravelAdvisory());
                    } else {
                        olaMapViewModel.addPolyline(routePolylineKey, path, false);
                    }
                } else if(mapHelper == null){
                    LiveData<yoda.rearch.map.RoutePolylineAnimator> data = mapViewModel.createMapFromCategory(new RoutePolylineStyle(encodedPath, normalColor, greyColor, polylineNormalOptions, polylineGreyOptions));
                    RearchUtils.observeOnce(data, this::setMapSettings);
                } else {
                    mapHelper.updateRoute(encodedPath);
                }
            }
        }
    }

    private int getDialogImageRes(TrackRideInfo.ResultStatus status, String type) {
        if (status == TrackRideInfo.ResultStatus.FAILURE) {
            return com.lorvinor.customer.R.drawable.icr_failure_dialog_image_shadow;
        } else return isRepricing(type) ? 0 : com.lorvinor.customer.R.drawable.icr_success_dialog_image_shadow;
    }

    private void initServices() {
        analytics = new TrackRideAnalytics();
        appConfig = CustomerSession.getInstance(getContext());
        mTrackRide = CustomerSession.getInstance(getContext());
        coRiderSheet = UserProfile.getInstance(getContext());
        AuthStore authStore = ((OlaApp) OlaApp.appContext).getAuthManager().getStore();
        String contactLive = yoda.rearch.core.BookingRepository.getInstance().getContactLive()
                .getValue();
        // The session id and the live contact value are set as tokens on the shared OlaClient. A
        // null contact value is passed through as it is.
        olaClient = OlaClient.getInstance(getContext()).setTokens(authStore.getSessionId(), contactLive);
    }

    private void showWalletCard(PipDetails pipDetails) {
        setSafetyTextVisible(true);
        setBackgroundTint(com.razorpay.R.color.white);
        setStatusTextWithIcon(pipDetails.getText(), null, com.lorvinor.customer.R.color.black_86);
        setStatusTextColor(com.lorvinor.customer.R.color.dk_blue_282e99);
    }

    private void startPaytmWalletLink() {
        PaymentAnalytics.sendAddWalletClicked("track screen", "paytm_wallet");
        PaytmWalletIntentRequest request = new PaytmWalletIntentRequest(com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode.LINK,
                PaymentParameterProvider.getStandardHeaders(context),
                PaymentParameterProvider.getPaymentParamsForSource(context, "track screen"), DeviceInfo.getDeviceId(), UserProfile.phoneNumber());
        Intent intent = PaymentReactSdk.createIntent("paytm_wallet", context, request);
        // 1025 is the request code the activity result comes back with.
        startActivityForResult(intent, 1025);
    }

    private void handlePaymentResult(int postPaid) {
        // Result values not listed here are ignored.
        switch (postPaid) {
            case 122:
                String id = yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils.findInstrumentIdByType("ola_credit");
                // A null or empty instrument id is logged as failure and no credit is requested.
                if (id == null || "".equals(id)) {
                    PostpaidAnalytics.trackPostpaidBottomsheetResponse(getOmUserType(), id, "failure");
                } else {
                    PostpaidAnalytics.trackPostpaidBottomsheetResponse(getOmUserType(), id, "success");
                    PostpaidAnalytics.trackActivateNowInstrumentList(getOmUserType(), "ola_credit", "success", "bottomsheet");
                    trackRideViewModel.requestOlaCredit(false, id, "bottomsheet");
                }
                break;
            case 123:
                String id2 = yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils.findInstrumentIdByType("ola_credit");
                // A null or empty instrument id is logged as failure and no credit is requested.
                if (id2 == null || "".equals(id2)) {
                    PostpaidAnalytics.trackActivatePostpaidStripResponse(getOmUserType(), id2, "failure");
                } else {
                    PostpaidAnalytics.trackActivatePostpaidStripResponse(getOmUserType(), id2, "success");
                    trackRideViewModel.requestOlaCredit(false, id2, "ftux");
                    PostpaidAnalytics.trackActivateNowInstrumentList(getOmUserType(), "ola_credit", "success", "ftux");
                    // Only this strip flow sets creditAdded; the bottom sheet flow does not.
                    creditAdded = true;
                }
                break;
            case 101:
                // Restarts payment with the session's payment details and the current fare text.
                trackRideViewModel.paymentController.startPayment(appConfig.getPaymentDetails(), trackRideViewModel.getFareText(), true);
                break;
        }
    }

    /**
     * Pays the fare through the linked UPI account that matches the ride's payment instrument.
     */
    private void payWithUpi(String outstandingOrderId, String email) {
        // If no profile is available, phone and email go out as null.
        String phoneNumber = null;
        String emailId = null;
        final UserProfile profile = UserProfile.getInstance();
        if (profile != null) {
            phoneNumber = profile.getPhoneNumber();
            emailId = profile.getUserLoginEmail();
        }
        // The fare text is read as a decimal and sent in hundredths as an int, so "149.50" becomes
        // 14950. A fare text that is null or not numeric throws here, before any linked account is
        // fetched.
        final RazorpayBasePayload basePayload = new RazorpayBasePayload(
                (int) Math.round(Double.parseDouble(trackRideViewModel.getFareText()) * 100), appConfig.getCurrencyCode(),
                phoneNumber, emailId, null, outstandingOrderId, email);
        final RazorpayManager manager = RazorpayManager.INSTANCE;
        manager.fetchLinkedAccounts(true, new ResultCallback<List<UpiAccount>>() {
            @Override
            public void onSuccess(List<UpiAccount> upiAccounts) {
                OlaUpiAccount upiAccount;
                // PRE_CLOSURE bookings take the instrument from the booking's instrument type and
                // key. Every other state uses the payment details attached to the booking.
                if ("PRE_CLOSURE".equalsIgnoreCase(trackRideViewModel
                        .getBookingState())) {
                    upiAccount = getCardContainer(TrackRideFragment.this).getUpiAccountDetails(
                            trackRideViewModel.getInstrumentTypeValue(),
                            trackRideViewModel.getInstrumentKey());
                } else {
                    PaymentCardInfo cardInfo = trackRideViewModel.getPaymentDetails();
                    upiAccount = getCardContainer(TrackRideFragment.this)
                            .getUpiAccountDetails(cardInfo.getPaymentMode(), cardInfo.getInstrumentId());
                }
                UpiAccount razorpayAccount = manager.matchLinkedAccount(upiAccount);
                // When no linked account matches, no payment starts and nothing is shown to the
                // user.
                if (ObjectsUtils.isNotNull(razorpayAccount)) {
                    manager.startTurboPayment(razorpayAccount, basePayload, new PaymentFlowListener() {
                        @Override
                        public void onEvent(String s, @NonNull RazorpayPaymentData data) {
                            submitPayment(data, "upi_account");
                        }

                        // Cancelling leaves the screen as it is.
                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onComplete(@NonNull RazorpayPaymentData data) {
                            submitPayment(data, "upi_account");
                        }
                    });
                }
            }

            // Errors while fetching linked accounts are dropped and no payment starts.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void showContainer() {
        // While currentState is 3, the container is neither shown nor marked visible.
        if(currentState != 3) {
            containerVisible = true;
            bottomSheetContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Package-level static accessors give collaborators access to private members without widening
     * their visibility.
     */
    static PaymentFlowController getPaymentHandler(TrackRideFragment fragment) {
        return fragment.paymentHandler;
    }

    static void dispatchCardDetailResponse(TrackRideFragment fragment, CardDetailResponse response) {
        setCardDetail(fragment, response);
    }

    private void updateMarker(String id, LatLng mLatLng, String color, String num, String subtext) {
        if (mainViewModel7.isOlaMapActive()) {
            // Ola map markers are replaced, not moved. An id already drawn is removed before the
            // new state is added, and every drawn id is recorded in activeMarkerIds.
            if (activeMarkerIds.contains(id)) {
                olaMapViewModel.removeMarker(id);
            }
            OlaMarkerState.OlaMarkerStateBuilder olaMarkerStateBuilder = new OlaMarkerState.OlaMarkerStateBuilder(id, MarkerType.SHARE_RIDE)
                    .setPosition(mLatLng);
            // T2 trips draw the marker without a snippet.
            if(!isTripTypeT2()) {
                // The number is padded with one space on each side, so "4" shows as " 4 ". An
                // empty number leaves the label blank.
                String number ="";
                if(ObjectsUtils.isNotEmpty(num)) {
                     number = " " + num + " ";
                }
                OlaSnippetOptions.OlaSnippetOptionsBuilder builder = new OlaSnippetOptions.OlaSnippetOptionsBuilder(number)
                        .setBackgroundColor(getResources().getString(com.razorpay.R.color.white))
                        .setTextColor(getResources().getString(com.lorvinor.customer.R.color.dk_black_86))
                        .setStrokeColor(getResources().getString(com.lorvinor.customer.R.color.shadow_color))
                        .setStrokeWidth(getResources().getDimension(com.lorvinor.customer.R.dimen.dk_const_0_5))
                        .setTextSize(12f)
                        .setRadius(20f);
                if(ObjectsUtils.isNotEmpty(subtext)) {
                    builder.setSubText(subtext);
                    builder.setSubTextSize(12f);
                }
                olaMarkerStateBuilder.setSnippetOptions(builder.build());
            }
            olaMapViewModel.addMarker(olaMarkerStateBuilder.build());
            activeMarkerIds.add(id);
        }
        else {
            // On the other map an existing marker is moved in place. A new one is cached only if
            // addMarkerViewDirect already holds a value. Otherwise nothing is stored and the next
            // call adds it again.
            if (cabMarkers.containsKey(id)) {
                cabMarkers.get(id).setPosition(mLatLng);
            } else {
                // On this map, color only sets the z-index; num and subtext are not used.
                MarkerViewOptions markerViewOptions = new MarkerViewOptions()
                        .setZIndex(getMarkerLayout(color))
                        .setPosition(mLatLng)
                        .setOffset(0.5f, 0.5f);
                LiveData<MarkerViewController> liveData = mapViewModel.addMarkerViewDirect(markerViewOptions);
                if (liveData != null && ObjectsUtils.isNotNull(liveData.getValue())) {
                    cabMarkers.put(id, liveData.getValue());
                }
            }
        }
    }
    /**
     * A success always yields an empty message, whatever the type. A failure with an empty type,
     * cancel_ride or any unknown type gets the generic text.
     */
    private String getErrorMessage(String type, TrackRideInfo.ResultStatus resultStatus) {
        String message;
        if (ObjectsUtils.isNotEmpty(type)) {
            if (resultStatus == TrackRideInfo.ResultStatus.SUCCESS) {
                switch (type) {
                    case "repricing"://fallthrough
                    case "cancel_ride"://fallthrough
                    case "update_drop_waypoints":
                        message = "";
                        break;
                    case "update_drop":
                        message = "";
                        break;
                    default:
                        message = "";
                }
            } else {
                switch (type) {
                    case "repricing"://fallthrough
                    case "update_drop_waypoints":
                        message = context.getString(com.lorvinor.customer.R.string.edit_drop_failure_text);
                        break;
                    case "update_drop":
                        message = context.getString(com.lorvinor.customer.R.string.drop_location_update_failed);
                        break;
                    case "cancel_ride":
                    default:
                        message = context.getString(com.lorvinor.customer.R.string.something_went_wrong);
                }
            }
        } else {
            message = context.getString(com.lorvinor.customer.R.string.something_went_wrong);
        }
        return message;
    }

    private void showSafetyFtuxCards() {
        ConfigurationResponse configurationResponse = appConfig.getConfigurationResponse();
        TrackResponseModel trackResponseModel = trackRideViewModel.getTrackResponse().getValue();
        // Without a track response no cards are shown, and this method does not retry.
        if(null == trackResponseModel)
            return;
        List<String> ftuxCardId = trackResponseModel.getSafetyFTUXCard();
        if (!ObjectsUtils.hasItems(ftuxCardId) || configurationResponse == null
                || configurationResponse.safetyToolKitFTUXCard == null) {
            return;
        }

        SafetyToolKitFtuxCard safetyToolKitFtuxCard = configurationResponse.safetyToolKitFTUXCard;
        List<SafetyCards> cards = new ArrayList<>();
        ArrayList<Long> listOfDelays = new ArrayList<>();
        // Cards follow the order of ids in the track response. Ids with no configured card are
        // skipped, and only the first card with a matching id is used.
        for (String id : ftuxCardId) {
            for (SafetyCards card : safetyToolKitFtuxCard.getCards()) {
                if (card.getId().equals(id)) {
                    cards.add(card);
                    // Each card's time is in seconds and is stored in milliseconds, so 4 becomes
                    // 4000.
                    listOfDelays.add(TimeUnit.SECONDS.toMillis(card.getTime()));
                    break;
                }
            }
        }
        cardAdapter.setCards(cards);
        // The sequence starts after the toolkit's duration, given in seconds. Handler() binds to
        // the calling thread's looper, so this must be called from a looper thread, normally the
        // main one.
        new Handler().postDelayed(() -> {
            showSafetyCards(listOfDelays);
        }, safetyToolKitFtuxCard.getDuration() * 1000);
    }

    private void showSafetyCards(ArrayList listOfDelay) {
        animateCardsIn(listOfDelay);
    }

    private void startPhonePeWalletLink() {
        PaymentAnalytics.sendAddWalletClicked("track screen", "phonepe_wallet");
        PhonepeWalletIntentRequestObject request = new PhonepeWalletIntentRequestObject(PhonepeWalletMode.LINK,
                PaymentParameterProvider.getStandardHeaders(context),
                PaymentParameterProvider.getPaymentParamsForSource(context, "track screen"), UserProfile.phoneNumber());

        Intent intent = PaymentReactSdk.createIntent("phonepe_wallet", context, request);
        // 1015 is the request code the activity result comes back with.
        startActivityForResult(intent, 1015);
    }

    private void registerReceiver() {
        IntentFilter backPressIntentFilter = new IntentFilter();
        backPressIntentFilter.addAction(Constants.BACK_PRESSED_RECEIVER_NAME);
        // Registered with LocalBroadcastManager, so only in-process back-press broadcasts arrive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, backPressIntentFilter);
    }

    private void cancelAnimation() {
        // A repeated call does nothing, because the animator is set to null below.
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator.end();
            slideAnimator.removeUpdateListener(null);
            slideAnimator.removeAllUpdateListeners();
            slideAnimator = null;
            // The end state is applied by hand. A visible panel is hidden and the header gets the
            // emergency background; otherwise the cancel text is made fully opaque.
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                headerText.setBackground(ContextCompat.getDrawable(getContext(), com.lorvinor.customer.R.drawable.bg_emergency_voilet));
                bottomPanel.setVisibility(View.GONE);
            } else {
                cancelTextView.setAlpha(1);
            }
        }
    }

    static TrackRideNavigator.TrackRideActionListener getNavigator(TrackRideFragment fragment) {
        return fragment.navigator;
    }

    static void dispatchRefreshState(TrackRideFragment fragment) {
        fragment.refreshRideState();
    }

    private void updateWalkingPolyline() {
        final LatLng cabLatLng = pickupLatLng;
        final LatLng endPoint = dropLatLng;
        final String bookingState = trackRideViewModel.getBookingState();
        // The walking line exists only while the state is CALL_DRIVER or CLIENT_LOCATED and both
        // points are known. Any other state removes it. Here cabLatLng holds the pickup point and
        // endPoint the drop point.
        if (ObjectsUtils.isNotNull(cabLatLng) && ObjectsUtils.isNotNull(endPoint) && ("CALL_DRIVER".equalsIgnoreCase(bookingState)
                || "CLIENT_LOCATED".equalsIgnoreCase(bookingState))) {
            final float distance = yoda.rearch.map.utils.MapUtils.getDistanceMeters(cabLatLng, endPoint);
            if (mainViewModel7.isOlaMapActive()) {
                olaMapViewModel.removePolyline("walking_polyline_");
                // The straight two-point line appears only when the points are within the
                // edit-pickup radius. Farther apart, the old line is removed and none is drawn.
                if (distance <= appConfig.getEditPickupRadius("")) {
                    final List<LatLng> path = new ArrayList<>(2);
                    path.add(cabLatLng);
                    path.add(endPoint);
                    olaMapViewModel.addPolyline(walkingPolylineTag, path, true);
                }
            } else if (ObjectsUtils.isNotNull(mapMarkerHelper)) {
                mapMarkerHelper.moveMarker(cabLatLng, endPoint, distance);
            } else {
                LiveData<MarkerMover> data = mapViewModel.addRoute(new RouteRequest(cabLatLng, endPoint, false, distance, appConfig.getEditPickupRadius("")));
                RearchUtils.observeOnce(data, this::setMapMarkerListener);
            }
        } else {
            removeWalkingPolyline();
        }
    }

    private RatingCard.RatingListener createRatingListener(PayloadDetails payloadDetails) {
        // Each rating goes through rateWithThrottle, using the payload captured when the listener
        // was made.
        return (rating -> onRatingSelected(payloadDetails, rating));
    }

    private void setupCards() {
        // Order matters here. paymentHandler, dropLocationDialog and paymentManager must exist
        // before PaymentCardContainer, and cardContainer before TrackRideBlockerPresenter.
        // olaClient, appConfig and coRiderSheet are set by initServices, so that method must run
        // first.
        feedSource = new FeedSourceManager(garvoRo);
        discoveryManager = new InboxCardContainer(this, garvoRo);
        discoveryManager.setDataManager(dataManager);
        paymentHandler = PaymentFlowController.create((AppCompatActivity) getActivity(), "ola_ride", null, "", eventLogger);
        dropLocationDialog = new DropLocationDialog(getContext());
        paymentManager = getPaymentListener();
        PaymentApi paymentsApi = yoda.rearch.core.BookingRepository.getInstance().createService(PaymentApi.class);
        cardContainer = new PaymentCardContainer(this, olaClient, appConfig, coRiderSheet,
                paymentHandler, dropLocationDialog, alertDialogManager, rideViewModel,
                walletBalanceViewModel, getActivity(), paymentManager, this,
                trackRideViewModel.paymentController.getPaymentCallbacks(), paymentsApi, this,
                pollEventsManager);
        cardContainerBuilder = new BenefitCardContainer(this);
        cardContainer2 = new OffersCardContainer(this);
        cardDelegate = new RideExpCardContainer(this);
        animatorSetLayout = new TrackRideCardContainer();
        mapCallback = new TrackRideBlockerPresenter(context, this, trackRideViewModel, cardContainer, appConfig, coRiderSheet, layoutListener3);
        bookingStateHolder = new InTripInfoNudgeHelper(context, this, trackRideViewModel, appConfig, coRiderSheet, layoutListener3, inTripInfoListener);
        // Observers are bound to the view lifecycle owner. This method must therefore run once the
        // view exists, and the observers stop when the view is destroyed.
        walletBalanceViewModel.getInstrumentsLiveData().observe(getViewLifecycleOwner(), this::onInstrumentListLoaded);
        trackRideViewModel.documentEvent.observe(getViewLifecycleOwner(), this::onTrackModelChanged);
        trackRideViewModel.uploadResult.observe(getViewLifecycleOwner(), errorMessageEvent -> clearPendingSnackbar(errorMessageEvent));
        trackRideViewModel.fetchFailed.observe(getViewLifecycleOwner(), this::refreshAfterConsent);
    }

    private void onSafetyClicked(View view) {
        animateSafetyCardOut("CLICKED_SAFETY", this::onSafetyButtonClicked);
    }



    private void hideCardSheet() {
        trackRideViewModel.pollTrack(true);
    }

    private void clearMarkers() {
        // The driver marker is removed before its observers are detached.
        if (driverLocationData != null && driverLocationData.getValue() != null) {
            driverLocationData.getValue().remove();
            driverLocationData.removeObservers(getViewLifecycleOwner());
        }
        // driverMarker2 is cleared, so a repeated call skips it.
        if (driverMarker2 != null) {
            driverMarker2.remove();
            driverMarker2 = null;
        }
    }

    private void stopLiveLocationSharing() {
        // The sharing service is stopped only when it is running.
        if( isLiveLocationServiceRunning() ) {
            Intent mIntent = new Intent(getActivity(), ShareLiveLocationService.class);
            getActivity().stopService(mIntent);
        }
    }

    static PaymentCardContainer getCardContainer(TrackRideFragment fragment) {
        return fragment.cardContainer;
    }

    static void dispatchInstrumentSelected(TrackRideFragment fragment, Instrument instrument, boolean selected) {
        fragment.onInstrumentSelected(instrument, selected);
    }

    private yoda.rearch.olamap.MarkerType getDropMarkerType() {
        // T2 trips use the bike package drop marker.
        return isTripTypeT2() ?  yoda.rearch.olamap.MarkerType.BIKE_PACKAGE_DROP : yoda.rearch.olamap.MarkerType.DROP;
    }

    /**
     * The drop marker's icon key for the map marker path, the parcel drop for T2 trips.
     */
    private String getDropMarkerTitle() {
        return isTripTypeT2() ? "track_drop_parcel" : "track_drop";
    }
    private CoordinatorLayout showProgress;
    private AppCompatTextView otpTextT2;
    private LinearLayoutManager bottomSheetLayoutManager;
    private View brandingView;
    private LiveData<MarkerViewController> markerControllerLiveData;
    private View bottomOverlayView;
    private View
            actionView,
            directionCard2,
            vpaAcceptanceLayout;
    private AppCompatTextView
            carNameText,
            directionText2,
            subtitleText1;
    private LottieAnimationView loadingAnimation;
    /**
     * All three are in pixels and are set in bindViews.
     */
    private int maxSheetHeight, collapsedPeekHeight, fullSheetHeight;
    private LinearLayout pipTextLayout;

    /**
     * Returns null, not an empty list, when there is no nearby-locations event or the event holds
     * no data. The event data is cast to ArrayList without a check, so any other type throws
     * ClassCastException.
     */
    private List<WayPointsDetails> getWayPoints() {
        ArrayList nLocationList = rideViewModel.getNearbyLocationsEvent().getValue() != null ?
                ((ArrayList) ((Event) rideViewModel.getNearbyLocationsEvent().getValue()).getContent()) : null;
        if (null != nLocationList) {
            return trackRideViewModel.toWayPointsDetails(nLocationList);
        }
        return null;
    }

    /**
     * Dereferences mainViewModel7, olaMapViewModel and getActivity(). They must be set, and the
     * fragment attached, before this runs.
     */
    private void bindViews(View view) {
        context = view.getContext();
        mainContainer = view.findViewById(com.razorpay.R.id.constraintLayout);
        etaText2 = statusText = view.findViewById(R.id.pip_text_view);
        pipSubtext = etaValueText = view.findViewById(R.id.pip_subtext_view);
        pipTextLayout = view.findViewById(R.id.pip_text_layout);
        progressView = view.findViewById(R.id.pip_ride_completed);
        bannerView = view.findViewById(R.id.pip_driver_cancelled);
        otpTextView = view.findViewById(R.id.tv_otp);
        otpTitleTextView = view.findViewById(R.id.tv_otp_text);
        headerView = view.findViewById(R.id.otp_container);
        headerView.setOnClickListener(this);
        otpTextT2 = view.findViewById(R.id.tv_otp_t2);
        otpTitleTextT2 = view.findViewById(R.id.tv_otp_text_t2);
        bottomPanel = view.findViewById(R.id.dragBar);
        curvedView = view.findViewById(R.id.bottomSheetNotch);

        detailView = view.findViewById(R.id.otp_container_t2);
        otpTextView.setOnClickListener(this);
        otpTextT2.setOnClickListener(this);
        bottomSheetLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        epoxyRecyclerView = view.findViewById(R.id.bottom_sheet_epoxy_rv);
        backgroundColor = view.findViewById(R.id.background_color);
        backgroundColorFull = view.findViewById(R.id.background_color_full);
        epoxyRecyclerView.setLayoutManager(bottomSheetLayoutManager);
        epoxyRecyclerView.setHasFixedSize(false);
        // The first and last items get only partial insets so the list can sit flush with the
        // sheet edges. A one-item list takes the first-item branch, so it never gets the bottom
        // inset.
        epoxyRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                // This is the index of the last item, not the count. With 5 items it is 4:
                // positions 0 and 4 use the edge rules and 1 to 3 get the full inset. getAdapter()
                // must be non-null here.
                int itemCount = parent.getAdapter().getItemCount() - 1;
                if (itemPosition == 0) {
                    int itemSize = (int) StringUtils.dpToPx(getResources().getDimension(R.dimen.dk_margin_3));
                    outRect.top = 0;
                    // Side insets on the first item apply only to T2 trips. Other trips keep it
                    // edge to edge.
                    outRect.left = isTripTypeT2() ? itemSize : 0;
                    outRect.bottom = 0;
                    outRect.right = isTripTypeT2() ? itemSize : 0;
                } else if (itemPosition == itemCount) {
                    int itemSize = (int) StringUtils.dpToPx(getResources().getDimension(R.dimen.dk_margin_3));
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = 0;

                    // The bottom gap after the last item is added only for non-T2 trips.
                    outRect.bottom = !isTripTypeT2() ? itemSize : 0;
                } else {
                    int itemSize = (int) StringUtils.dpToPx(getResources().getDimension(R.dimen.dk_margin_3));
                    outRect.top = 0;
                    outRect.left = itemSize;
                    outRect.right = itemSize;
                    outRect.bottom = itemSize;
                }
            }
        });
        showProgress = view.findViewById(R.id.top_parent);
        actionImage = view.findViewById(R.id.profile_icon);
        bottomCardFrame = view.findViewById(R.id.ride_sos_emergency);
        bottomOverlayView = view.findViewById(R.id.ride_safety_anim_frame);
        cancelTextView = view.findViewById(R.id.tv_emergency);
        cancelTextView.setOnClickListener(this);
        iconImage = view.findViewById(R.id.share_icon);
        iconImage.setOnClickListener(this);

        headerText = view.findViewById(R.id.tv_safety);
        headerText.setOnClickListener(this);
        bottomCardLayout = view.findViewById(R.id.container_button);
        closeButton = view.findViewById(R.id.current_btn);
        view.findViewById(R.id.profile_icon).setOnClickListener(TrackRideFragment.this);
        closeButton.setOnClickListener(TrackRideFragment.this);


        overlayView = view.findViewById(R.id.container_black_strip);
        tripInfoView = view.findViewById(R.id.container_black_strip);
        footerView = view.findViewById(R.id.container_promotion_strip);
        dividerView = view.findViewById(R.id.container_green_strip);
        directionCard2 = view.findViewById(R.id.container_direction_card);
        directionText2 = view.findViewById(R.id.direction_card_text);
        subtitleText1 = view.findViewById(R.id.direction_card_subtext);
        lottieView = view.findViewById(R.id.walking_man);

        dividerView.setOnClickListener(this);
        directionCard2.setOnClickListener(this);
        messageText = view.findViewById(R.id.tv_message);
        overlayView.setOnClickListener(this);
        carNameText = view.findViewById(R.id.tv_promotion_message);
        avatarImageView = view.findViewById(R.id.promotion_image);
        footerView.setOnClickListener(this);
        actionView = view.findViewById(R.id.container_promotion_strip_square);
        subtitleText = view.findViewById(R.id.promo_square_tv_message);
        actionView.setOnClickListener(this);

        directionText = view.findViewById(R.id.tv_direction);
        closeButton2 = view.findViewById(R.id.btn_navigate);
        closeButton2.setOnClickListener(this);
        callImageView = view.findViewById(R.id.btn_live_location);
        callImageView.setOnClickListener(this);
        callImageView.setVisibility(View.GONE);
        shimmerLayout = view.findViewById(R.id.shimmer_loader);
        loadingView = view.findViewById(R.id.shimmer_layout);
        contentGroup = view.findViewById(R.id.loaded_group);
        alertDialogManager = new DialogHelper(context);
        bottomSheetContainer = view.findViewById(R.id.inTripPaymentLayout);
        brandingView = view.findViewById(R.id.branding_view);
        brandingSwitcher = view.findViewById(R.id.tv_branding_text);
        brandingImage = view.findViewById(R.id.img_branding);
        setSwitcherAnimations(brandingSwitcher);
        brandingList = view.findViewById(R.id.feature_list);
        bottomSheetScroll = view.findViewById(R.id.bottomsheet_scroll);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetScroll);
        // The sheet cannot be swiped fully hidden. It stays between its peek height and expanded
        // state.
        bottomSheetBehavior.setHideable(false);
        // 282 is a dp value converted to pixels for the device.
        collapsedPeekHeight = (int) StringUtils.dpToPx(282);
        // The sheet may use the screen height minus the minimum map height reserved above it. For
        // example, a 2000 px screen with a 400 px reserve gives 1600.
        maxSheetHeight = DeviceInfo.getScreenHeight() - getActivity().getResources().getDimensionPixelSize(R.dimen.discovery_min_map_port);
        // Same calculation with the T2 map reserve, so T2 trips can use a different sheet height.
        fullSheetHeight = DeviceInfo.getScreenHeight() - getActivity().getResources().getDimensionPixelSize(R.dimen.track_t2_min_map_port);
        bottomSheetBehavior.setPeekHeight(collapsedPeekHeight);
        // The field is read at this moment. A callback assigned after bindViews runs is not
        // registered.
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        if (mainViewModel7.isOlaMapActive()) {
            olaMapViewModel.setInPipMode(false);
            // Must follow setPeekHeight. The map padding is taken from the collapsed sheet height
            // so map content stays above the sheet.
            olaMapViewModel.setBottomPadding(bottomSheetBehavior.getPeekHeight());
        }

        vpaAcceptanceLayout = view.findViewById(R.id.vpa_acceptance_layout);
        acceptanceTimeLeft = vpaAcceptanceLayout.findViewById(R.id.acceptance_time_left);

        cabMarkerManager = new CabMarkerManager(view.getContext(), mapViewModel, this);

        // Runs before the safety-card views below are looked up. setupCards must not rely on
        // bottomPanelLayout, cardView, cardPager or the other fields bound after this line.
        setupCards();

        bottomPanelLayout = view.findViewById(R.id.safetyCardLayout);
        cardView = view.findViewById(R.id.safetyCardView);
        dotsIndicator = view.findViewById(R.id.dots_indicator);
        cardPager = view.findViewById(R.id.view_pager2);
        cardAdapter = new SafetyCardsAdapter(requireContext());
        gotItButton = view.findViewById(R.id.btnSafetyGotIt);
        etaTextView = view.findViewById(R.id.tv_safety_temp);
        animatedImage = view.findViewById(R.id.image_arrow);
        etaTextView.setOnClickListener(this::onSafetyClicked);
        gotItButton.setOnClickListener(this::onGotItClicked);
        bottomPanelLayout.setOnClickListener(this::onOutsideClicked);

    }

    private void onGotItClicked(View view) {
        showBanner("GOT_IT_CLICKED");
    }

    /**
     * The listener is held through a WeakReference, so the pending balance fetch does not keep it
     * from being garbage collected. Each call creates a new loader.
     */
    private void registerPaymentListener(WeakReference<BalanceLoadListener> listenerWeakReference) {
        OlaMoneyBalanceLoader olaMoneyBalanceLoader = new OlaMoneyBalanceLoader(requireContext());
        olaMoneyBalanceLoader.fetchBalance(listenerWeakReference);
    }

    /**
     * getViewLifecycleOwner() throws IllegalStateException when the fragment has no view, so call
     * this only while the view exists.
     */
    private void releaseResources() {
        if (ObjectsUtils.isNonNull(cabMarkerLiveData) && ObjectsUtils.isNonNull(cabMarkerLiveData.getValue())) {
            // The cab marker's timeout is fired before its observers are detached.
            cabMarkerLiveData.getValue().fireTimeout();
            cabMarkerLiveData.removeObservers(getViewLifecycleOwner());
        }

        if (ObjectsUtils.isNonNull(currentLocationData)) {
            currentLocationData.fireTimeout();
            // Cleared after firing so a second call does not fire the timeout again.
            currentLocationData = null;
        }

        if (this.markerLiveData != null && markerLiveData.getValue() != null) {
            // Only the marker's contents are cleared. The LiveData itself stays in place.
            markerLiveData.getValue().destroy();
        }

        clearMarkers2();
    }

    private void stopLiveTracking() {
        trackRideViewModel.paymentController.stop();
    }

    private String getDropEventName() {
        return isParcelRide() ? "track_drop_parcel" : "track_drop";
    }


    /**
     * Copies the live-location response into the broker model type. Returns null when the response
     * or its live location is missing. A missing primary or secondary broker is left unset rather
     * than failing the whole model.
     */
    private MqttBrokerModel buildMqttModel(LiveLocationResponse liveLocationResponse) {
        LiveLocationResponse.LiveLocation mqttData = null;

        if (null == liveLocationResponse) {
            return null;
        }

        MqttBrokerModel mqttBrokerModel = new MqttBrokerModel();
        mqttData = liveLocationResponse.getLiveLocation();
        if (null == mqttData) {
            return null;
        }

        LiveLocationResponse.BrokerDetails2 primaryBrokerData = mqttData.getPrimaryBroker();

        // Copied field by field because the response and broker types differ. A new broker field
        // must be added here and in the secondary block below.
        if (primaryBrokerData != null) {
            BrokerDetails localBrokerObj = new BrokerDetails();
            localBrokerObj.setChannelId(primaryBrokerData.getChannelId());
            localBrokerObj.setClientId(primaryBrokerData.getClientId());
            localBrokerObj.setHost(primaryBrokerData.getHost());
            localBrokerObj.setUid(primaryBrokerData.getUid());
            localBrokerObj.setCode(primaryBrokerData.getCode());
            localBrokerObj.setPubTopic(primaryBrokerData.getPubTopic());
            localBrokerObj.setSubTopic(primaryBrokerData.getSubTopic());
            localBrokerObj.setPort(primaryBrokerData.getPort());
            localBrokerObj.setProtocol(primaryBrokerData.getProtocol());
            mqttBrokerModel.setPrimaryBroker(localBrokerObj);
        }

        LiveLocationResponse.BrokerDetails2 secondaryBrokerData = mqttData.getSecondaryBroker();
        if (secondaryBrokerData != null) {
            BrokerDetails secondaryBrokerObj = new BrokerDetails();
            secondaryBrokerObj.setHost(secondaryBrokerData.getHost());
            secondaryBrokerObj.setUid(secondaryBrokerData.getUid());
            secondaryBrokerObj.setCode(secondaryBrokerData.getCode());
            secondaryBrokerObj.setPubTopic(secondaryBrokerData.getPubTopic());
            secondaryBrokerObj.setSubTopic(secondaryBrokerData.getSubTopic());
            secondaryBrokerObj.setChannelId(secondaryBrokerData.getChannelId());
            secondaryBrokerObj.setClientId(secondaryBrokerData.getClientId());
            secondaryBrokerObj.setPort(secondaryBrokerData.getPort());
            secondaryBrokerObj.setProtocol(secondaryBrokerData.getProtocol());
            mqttBrokerModel.setSecondaryBroker(secondaryBrokerObj);
        }

        // These are copied whether or not they are null.
        mqttBrokerModel.setConnectionRetryCount(mqttData.getConnectionRetryCount());
        mqttBrokerModel.setBufferMaxDuration(mqttData.getBufferMaxDuration());
        mqttBrokerModel.setValidTill(mqttData.getValidTill());
        mqttBrokerModel.setStopConnection(mqttData.getStopConnection());
        mqttBrokerModel.setMetadata(mqttData.getMetadata());

        MqttParams mqttParamsModel = toMqttParams(mqttData.getMqttParams());
        // Params are set only when the conversion produces a value, so the model's default is kept
        // otherwise.
        if (mqttParamsModel != null) {
            mqttBrokerModel.setMqttParams(mqttParamsModel);
        }

        return mqttBrokerModel;
    }

    private boolean isCashPayment(PaymentCardInfo paymentCardInfo) {
        // A null card or empty payment mode counts as not cash. The match ignores case.
        return ObjectsUtils.isNonNull(paymentCardInfo) && ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentMode())
                && "cash"
                .equalsIgnoreCase(paymentCardInfo.getPaymentMode().toLowerCase());
    }

    private void onOutsideClicked(View view) {
        showBanner("CLICKED_OUTSIDE");
    }

    /**
     * Requests the wallet balance at most once per call, even when both triggers fire together.
     * Without a card container nothing happens and neither flag changes, so a later call can still
     * use them.
     */
    private void updatePeekState(boolean isLoaded, boolean isViewVisible) {
        if (ObjectsUtils.isNonNull(cardContainer)) {
            boolean shouldRender = false;
            if (isLoaded && isMapLoaded) {
                shouldRender = true;
                isMapLoaded = false;
            }
            if (isViewVisible && !isRouteDrawn) {
                shouldRender = true;
                isRouteDrawn = true;
            }
            if (shouldRender) {
                cardContainer.requestWalletBalance();
            }
        }
    }

    private void hideLottieView() {
        if (loadingAnimation != null) {
            // Called before hiding and dropping the reference.
            loadingAnimation.cancelAnimation();
            loadingAnimation.setVisibility(View.GONE);
            // Nulling the field makes repeated calls no-ops. The view stays in the hierarchy as
            // GONE.
            loadingAnimation = null;
        }
    }

    private void showTopSnackbar() {
        // Needs an attached activity whose application is the app class. The current network state
        // is passed so the snackbar starts in the right state.
        ConnectivitySnackbarManager.init(getActivity().getWindow(), getContext(), showProgress,
                this, this,
                ((OlaApp) getActivity().getApplication()).getDataManager2(),
                StringUtils.isNetworkAvailable(getContext()));
    }

    private void readArguments() {
        BaseBundle arguments = getArguments();
        // Without arguments, the booking ids and pickupAddress keep their previous values. A
        // missing key yields null.
        if (arguments != null) {
            trackRideViewModel.setBookingIds(arguments.getString("booking_id"),
                    arguments.getString("tenant"));
            pickupAddress = arguments.getString("source");
        }
    }

    /**
     * content must be non-null. Every occurrence of the placeholder is replaced. The instrument
     * title is looked up only when the placeholder is present.
     */
    private String replaceCardDetails(String content) {
        String replacedContent = content;
        if (content.contains("{{card_details}}")) {
            replacedContent = content.replace("{{card_details}}",
                    getInstrumentTitle(String.valueOf(trackRideViewModel.getPaymentInstrumentId())));
        }
        return replacedContent;
    }

    private boolean isCashInfo(PaymentCardInfo cardInfo) {
        return isCashPayment(cardInfo);
    }

    private boolean isFragmentShown() {
        return getNavigator().isShowing(TrackRideFragment.class);
    }
    private ChatNudgeBottomSheet driverCallHandler;
    private boolean isCancelReasonShown;
    private List<LatLng> latLngList;
    private AppCompatTextView textView;

    /**
     * Does nothing without a booking id. The cancel sheet and keyboard are closed and this
     * fragment is reported closed before navigating. trackResponseModel must be non-null.
     */
    private void navigateToAllocation(TrackResponseModel trackResponseModel) {
        if (trackRideViewModel.getBookingId() != null) {
            hideKeyboard();
            if (bottomSheetDialog3 != null && bottomSheetDialog3.isShowing()) {
                bottomSheetDialog3.dismiss();
            }
            getNavigator().onFragmentClosed(this);
            Bundle bundle = new Bundle();
            bundle.putString("booking_id", trackRideViewModel.getBookingId());
            bundle.putString("tenant", trackRideViewModel.getTenant());
            bundle.putString("state", trackRideViewModel.getBookingState());
            bundle.putString("source", BookingAllocationFragment.ScreenType.TRACK_RIDE_SCREEN.name());
            bundle.putString("category_type", trackRideViewModel.getTenant());
            bundle.putString("reallotment_text", trackRideViewModel.getReAllotmentText());
            bundle.putString("pip_reallotment_text", trackRideViewModel.I0());
            // Only an exact, case-sensitive "bike_package" id chooses the bike package allocation
            // screen. Null details or any other id go to the general allocation screen.
            if (trackResponseModel.getBookingDetails() != null && trackResponseModel.getBookingDetails().getCategoryId() != null && trackResponseModel.getBookingDetails().getCategoryId().equals("bike_package")) {
                bundle.putString("car_category", trackResponseModel.getBookingDetails().getCategoryId());
                getNavigator().navigateWithBundle(NavDestination.BIKE_PACKAGE_ALLOCATION, bundle);
            } else {
                getNavigator().navigateWithBundle(NavDestination.ALLOCATION, bundle);
            }
        }
    }

    /**
     * Cab markers live in one of two stores depending on the active map: plain ids in
     * activeMarkerIds, or controllers in cabMarkers. On the id path the markers are removed from
     * the map, but the id set itself keeps its entries.
     */
    private void removeAllCabMarkers() {
        if (mainViewModel7.isOlaMapActive()) {
            if (activeMarkerIds != null) {
                for (String markerId : activeMarkerIds) {
                    olaMapViewModel.removeMarker(markerId);
                }
            }
            return;
        }
        if (ObjectsUtils.isNotEmptyMap(cabMarkers)) {
            // Entries are removed through the iterator, not cabMarkers.remove, so walking the key
            // set does not throw ConcurrentModificationException. Null controllers are still
            // removed.
            for (Iterator<String> iterator = cabMarkers.keySet().iterator(); iterator.hasNext(); ) {
                String carId = iterator.next();
                MarkerViewController markerViewController = cabMarkers.get(carId);
                if (ObjectsUtils.isNonNull(markerViewController)) {
                    markerViewController.fireTimeout();
                }
                iterator.remove();
            }
        }
    }

    private void observeChatMessages() {
        trackRideViewModel.chatViewModel.getMessages().observe(this, this::onChatMessageReceived);
    }

    /**
     * Builds the cancel sheet but shows it only when at least one reason exists. Otherwise a toast
     * appears, yet bottomSheetDialog3 still refers to the new, unshown dialog.
     */
    private void showCancelDialog() {
        int bottomSheetHeightPercentage = getSheetMaxHeight();
        View view = layoutInflater.inflate(CancelDialogView.getLayoutId(), null);
        KeyboardAwarePopupWindow keyboardAwarePopupWindow = new KeyboardAwarePopupWindow(getActivity(), view);
        CancelDialogView cancelDialogView = new CancelDialogView(view, cancelDialogListener, keyboardAwarePopupWindow);
        bottomSheetDialog3 = showBottomSheetDialog(cancelDialogView.getView(), bottomSheetHeightPercentage);
        bottomSheetDialog3.setOnDismissListener(this::onBottomSheetDismissed);
        String categoryId = trackRideViewModel.getCategoryId();
        CancelDialogView.UiModel uiModel = new CancelDialogView.UiModel();
        long uiActivationTime = 0;
        TrackResponseModel.CancellationInfo cancellationInfo = trackRideViewModel.getCancellationInfo();
        if (ObjectsUtils.isNonNull(cancellationInfo)) {
            uiModel.title = cancellationInfo.getHeader();
            uiModel.description = cancellationInfo.getText();
            uiActivationTime = cancellationInfo.getApplyTime();
        }
        // A missing or empty header falls back to the default title.
        if (!ObjectsUtils.isNotEmpty(uiModel.title)) {
            uiModel.title = getString(R.string.partner_is_on_the_way);
        }
        long allotmentTime = 0;
        TrackResponseModel.BookingDetail bookingDetail = trackRideViewModel.getBookingDetails();
        if (ObjectsUtils.isNonNull(bookingDetail)) {
            allotmentTime = bookingDetail.getAllotmentTime();
        }
        uiModel.staticText = getString(R.string.cancel_static_text);
        // Free text is allowed only when both times are positive and the time since allotment
        // exceeds the apply time, all in milliseconds against the wall clock. Example: allotment
        // 1,000,000, apply time 120,000, now 1,150,000 gives 150,000 elapsed, which is over
        // 120,000, so it is enabled.
        uiModel.openTextEnabled = allotmentTime > 0 && uiActivationTime > 0 && (System.currentTimeMillis() - allotmentTime) > uiActivationTime;

        CustomerSession customerSession = DataManager.getInstance(context).getCurrentBooking();
        uiModel.reasons = StringUtils.getCancelReasons(customerSession.getBookingCancelReasons(), categoryId, getAllotmentType().name());
        uiModel.reasonDetails = StringUtils.getCancelReasonMap(customerSession.getBookingCancelReasons(), categoryId, getAllotmentType().name());
        // This runs after the reason map is built and before bind, so the dialog is bound with the
        // map as this call leaves it.
        isCancelReasonShown = removeEditPickupReason(uiModel.reasonDetails);
        uiModel.defaultReason = customerSession.getCancelReasonContent();
        uiModel.showDivider = isPaymentPending();

        if (ObjectsUtils.isNotEmptyList(uiModel.reasons)) {
            cancelDialogView.bind(uiModel);
            CancelAnalytics.trackShowCancelDialog(false);
            bottomSheetDialog3.show();
        } else {
            if (context != null) {
                showToast(context.getString(R.string.generic_failure_desc));
            }
        }
    }

    private Location getCurrentLocation() {
        return dataManager.getLocation();
    }

    /**
     * A fragment that is attached but hidden counts as not visible.
     */
    private boolean isChatFragmentVisible() {
        Fragment chatFrag = getFragmentManager().findFragmentByTag(ChatFragment.Companion.getTag());
        return chatFrag != null && chatFrag.isVisible();
    }

    private void dismissCancelBottomSheet() {
        if (ObjectsUtils.isNonNull(bottomSheetDialog3))
            bottomSheetDialog3.dismiss();
    }

    private void handleDeepLink(DeeplinkNavigationInfo deepLinkInfo) {
        if (ObjectsUtils.isNonNull(deepLinkInfo)) {
            DeepLinkHandler.handleDeepLinkWithHub(getContext(), Uri.parse(deepLinkInfo.getRedirectionUrl()), deepLinkInfo.getProceedToLaunch(),
                    deepLinkInfo.getHttpMethod(), deepLinkInfo.getPostParams(),
                    deepLinkInfo.getSource(), deepLinkInfo.getToolbarTitle());
        }
    }

    /**
     * Drops every marker whose id is absent from the latest tracked driver ids. Example: markers
     * {A, B, C} and ids [B, D] remove A and C and keep B; D is not added here. An empty id list,
     * or no markers, leaves everything in place, so a full clear needs removeAllCabMarkers.
     */
    private void removeStaleCabMarkers(final ArrayList<String> trackDriverIds) {
        if (mainViewModel7.isOlaMapActive()) {
            if (activeMarkerIds.size() <= 0 || trackDriverIds.size() <= 0) {
                return;
            }
            final Set<String> trackSet = new HashSet<>(trackDriverIds);
            // Removing through the iterator keeps activeMarkerIds in step with the map without a
            // ConcurrentModificationException.
            for (Iterator<String> iterator = activeMarkerIds.iterator(); iterator.hasNext(); ) {
                String markerId = iterator.next();
                if (!trackSet.contains(markerId)) {
                    olaMapViewModel.removeMarker(markerId);
                    iterator.remove();
                }
            }
            return;
        }
        if (cabMarkers.size() <= 0 || trackDriverIds.size() <= 0) {
            return;
        }

        // The keys are copied into a separate list first, so removing entries from cabMarkers
        // inside the loop does not disturb the iteration.
        String[] cabIds = cabMarkers.keySet().toArray(new String[]{});
        if (cabIds == null) {
            return;
        }
        List<String> cabsToExclude = new ArrayList<>(Arrays.asList(cabIds));
        cabsToExclude.removeAll(trackDriverIds);
        for (final String cab : cabsToExclude) {

            final MarkerViewController markerViewController = cabMarkers.get(cab);
            if (ObjectsUtils.isNonNull(markerViewController))
                markerViewController.fireTimeout();
            cabMarkers.remove(cab);
        }
    }

    /**
     * Only analytics. Reasons other than the two listed, and a null or empty reason, are ignored.
     * Any result other than SUCCESS, null included, is logged as a failure.
     */
    private void handleRideUpdateEvent(TrackRideInfo trackRideInfo) {

        if (ObjectsUtils.isNotEmpty(trackRideInfo.reason)) {
            switch (trackRideInfo.reason) {
                case "update_drop_waypoints":
                    if (TrackRideInfo.ResultStatus.SUCCESS.equals(trackRideInfo.result)) {
                        analytics.trackWaypointsSuccess();
                    } else
                        analytics.trackWaypointsFailure(trackRideInfo.title);
                    break;
                case "repricing":
                    if (TrackRideInfo.ResultStatus.SUCCESS.equals(trackRideInfo.result)) {
                        analytics.trackFareUpdateSheetShown();
                        analytics.trackRepricingSuccess();
                    } else
                        analytics.trackRepricingFailure(trackRideInfo.title);
                    break;
            }
        }

        // Checked independently of reason and ignoring case. Calling equalsIgnoreCase on the
        // literal makes a null note simply not match.
        if ("LOCATION_OUT_OF_BOUNDS".equalsIgnoreCase(trackRideInfo.note)) {
            analytics.trackLocationOutOfBounds();
        }
    }

    /**
     * getBookingDetails() must be non-null here. Comparing from the literal keeps a null category
     * id from throwing, and any case of "bike_package" overrides the passed category.
     */
    private String resolveCategory(String category) {
        return "bike_package".equalsIgnoreCase(trackRideViewModel.getBookingDetails().getCategoryId())
                ? "bike_package" : category;
    }

    /**
     * Returns the configured voice note duration, or 15 when no configuration is loaded or the
     * value is zero or negative.
     */
    private int getVoiceNoteRecordDuration() {
        ConfigurationResponse res = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if (ObjectsUtils.isNonNull(res)) {
            int duration = res.voiceNoteRecordDuration;
            return duration > 0 ? duration : 15;
        }
        // Fallback when the configuration has no usable duration
        return 15;
    }

    private boolean isDefaultPeekHeightEnabled() {
        FirebaseRemoteConfigValue rcValue = FirebaseRemoteConfig.getInstance().getValue("track_default_peek_height");
        // A null remote value counts as disabled.
        final boolean isDefaultPeekHeightEnabled = rcValue != null && rcValue.asBoolean();
        DebugLogKt.logIfDogfood("coin_redemption_ui", "isEnableDefaultPeekHeight : " + isDefaultPeekHeightEnabled);
        return isDefaultPeekHeightEnabled;
    }

    /**
     * Dials only when the last navigator bundle holds a non-empty "driver_number". Uri.encode
     * escapes characters such as '#' that the tel: URI would otherwise read as syntax.
     */
    private void callDriverNumber(List permissions, boolean tag) {
        String driverNumber = savedState != null ? savedState.getString("driver_number") : null;
        if (ObjectsUtils.isNotEmpty(driverNumber)) {
            PermissionController.launchPhoneNumberInDialPad(getActivity(), "tel:" + Uri.encode(driverNumber));
        }
    }

    private void openDiscovery() {
        onLeaveScreen();
        getNavigator().navigate(NavDestination.DISCOVERY);
    }

    /**
     * Clears both marker stores and the route, walking and lottie overlays, since cabs may have
     * been drawn on either map.
     */
    private void resetTrackRideState() {
        cabMarkerManager.setMappedMarkers(new ArrayList<>(), null);
        olaMapViewModel.clearCabs();
        clearRouteOverlays();
        releaseResources();
        clearRoutePolyline();
        removeAllCabMarkers();
        removeWalkingPolyline();
        hideLottieView();
        clearMarkers();
    }


    /**
     * Pickup coordinates go as strings, or as null when no pickup is known.
     */
    private void trackCallDriverClick() {
        String lat = null;
        String lng = null;
        if (ObjectsUtils.isNonNull(pickupLatLng)) {
            lat = String.valueOf(pickupLatLng.a);
            lng = String.valueOf(pickupLatLng.b);
        }
        analytics.trackCallDriver(trackRideViewModel.getBookingState(), lat, lng,
                trackRideViewModel.getCountryCode(), trackRideViewModel.getCallMaskingFailed());
    }

    /**
     * Refreshes the linked UPI account only while the manager reports that accounts are not yet
     * refreshed.
     */
    private void ensureUpiAccount() {
        RazorpayManager manager = RazorpayManager.INSTANCE;
        if (!manager.isAccountsRefreshed()) {
            PaymentResponse result = (PaymentResponse) BookingRepository.getInstance().getPaymentResultLive().getValue();
            manager.refreshLinkedAccount(PaymentInstrumentLookup.getInstrumentDetails(result, "upi_account"));
        }
    }

    /**
     * The device id fills two positions of the VPA details, and empty strings fill the rest. The
     * action is the lower-cased toString of ADD_AND_PAY.
     */
    private InstrumentSelectionRequest buildVpaPaymentRequest(String vpa, String accountName, String bookingId) {
        InstrumentSelectionRequest.PreferredInstrument instrument = new InstrumentSelectionRequest.PreferredInstrument("", rideViewModel.getInstrumentId(),
                "vpa");
        String deviceId = DeviceInfo.getDeviceId();
        InstrumentSelectionRequest.VpaDetails vpaDetails = new InstrumentSelectionRequest.VpaDetails(trackRideViewModel.getPaymentId(), vpa,
                deviceId, accountName, deviceId, "", "");
        InstrumentSelectionRequest request = new InstrumentSelectionRequest(instrument,
                PaymentFlow.ADD_AND_PAY.toString().toLowerCase());
        request.vpaDetails = vpaDetails;
        request.bookingId = bookingId;
        return request;
    }

    /**
     * True while a waypoint update is still pending, or when the track id is "request_forwarded".
     */
    private boolean isRequestForwarded() {
        return trackRideViewModel.waypointUpdatePending
                || isTrackIdMatching("request_forwarded");
    }

    /**
     * savedState is overwritten by every action, including with null, so callDriverNumber always
     * reads the bundle of the most recent action, not necessarily the one that carried
     * CALL_DRIVER.
     */
    private void handleNavigatorAction(TrackRideNavigator.TrackRideAction action, Bundle arg) {
        savedState = arg;
        LocationData pickUp = null;
        switch (action) {
            case OLA_CREDIT_ONBOARDING:
                // A bundle is created when none was passed so billing_cycle can always be added.
                // Missing attributes send 0.
                if (arg == null) {
                    arg = new Bundle();
                }
                arg.putLong("billing_cycle", appConfig.getOmAttributes() == null ? 0L : appConfig.getOmAttributes().billingCycle);
                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_ONBOARDING, getActivity(), arg);
                break;
            case OLA_CREDIT_CLEAR_DUES:
                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_CLEAR_DUES, getActivity(), null);
                break;
            case SEARCH: {
                ArrayList<LocationData> dropList;
                boolean canEditWayPoints;
                if (arg != null) {
                    pickUp = Parcels.unwrap(arg.getParcelable("search_req_loc"));
                    dropList = Parcels.unwrap(arg.getParcelable("way_points"));
                    canEditWayPoints = arg.getBoolean("is_way_points_supported");
                } else {
                    dropList = null;
                    canEditWayPoints = false;
                }

                // Pickup falls back in order: the search location from the bundle, then a valid
                // device location, then a valid scheduled pickup. If none is valid, pickUp stays
                // null and search still opens.
                if (pickUp == null) {
                    final Location deviceLocation = (Location) rideViewModel.getDeviceLocation().getValue();
                    NoGpsState noGpsState = NoGpsState.INSTANCE;
                    if (!noGpsState.isInvalidLocation(deviceLocation)) {
                        pickUp = new LocationData("", new LatLng(deviceLocation.getLatitude(), deviceLocation.getLongitude()));
                    } else {
                        LocationData schedulePickLocation = (LocationData) rideViewModel.getPickupMediatorLive().getValue();
                        if (!noGpsState.isInvalidLocationData(schedulePickLocation)) {
                            pickUp = new LocationData("", schedulePickLocation.mLatLng);
                        }
                    }
                }
                collapseBottomSheet();
                Bundle bundle;
                // More than one drop opens waypoint search; zero or one drop opens plain drop
                // search. dropList is put into the bundle in both cases, even when null.
                if (dropList != null && dropList.size() > 1) {
                    bundle = SearchNavigator.wayPointsArgs(pickUp);
                } else {
                    bundle = SearchNavigator.dropSearchArgs(pickUp);
                }
                bundle.putParcelable("way_points", Parcels.wrap(dropList));
                bundle.putBoolean("is_way_points_supported", canEditWayPoints);
                bundle.putString("next_screen", "trackride");
                bundle.putString("source_screen", "trackride");
                bundle.putString("selected_category", trackRideViewModel.getCategoryId());
                bundle.putString("crn", trackRideViewModel.getCrn());
                bundle.putString("booking_state", trackRideViewModel.getBookingState());
                bundle.putString("service_type", StringUtils.getServiceTypeValue(trackRideViewModel.getServiceType()));
                OLog.l("Track Ride Navigator");
                getNavigator().navigateWithBundle(NavDestination.SEARCH, bundle);
                break;
            }
            case CANCEL_RIDE:
                restartTrackRide();
                break;
            case SHARE:
                trackAnalyticsWithLocation("share_ride_details_clicked");
                TrackRideNavigator.navigate(action, getActivity(), arg);
                break;
            case SUPPORT:
                TrackRideNavigator.navigate(action, getActivity(), arg);
                break;
            case CALL_DRIVER:
                trackCallDriverClick();
                // When call masking failed, the chat nudge sheet with the driver's number is shown
                // instead of the permission request.
                if (trackRideViewModel.getCallMaskingFailed()) {
                    driverCallHandler = new ChatNudgeBottomSheet(getContext(), trackRideViewModel.getDriverPhoneNumber(), trackRideInnerListener);
                    if (ObjectsUtils.isNonNull(driverCallHandler)) {
                        analytics.trackChatNudgeSheetShown();
                        driverCallHandler.show();
                    }
                } else
                    TrackRideNavigator.requestPermissions(action, getActivity(), arg, permissionList, permissionLauncher);
                break;
            case OLA_CREDIT_RECOVERY_SOFT:
            case ADD_OLA_MONEY:
                TrackRideNavigator.navigate(action, getActivity(), null);
                break;
            case MESSAGE_DRIVER:
                if (arg != null) {
                    openChatScreen(arg, trackRideViewModel.chatViewModel.getChatInfo(), true);
                }
                break;
            case SMART_REPLY:
                // The strip becomes SENDING even when there is no suggestion, in which case
                // nothing is sent and the state stays SENDING.
                chatStripState = ChatStripUiRenderer.SmartReplyState.SENDING;
                if (ObjectsUtils.isNonNull(chatInfo) && ObjectsUtils.isNotEmpty(chatInfo.getSuggestionText())) {
                    final ChatTemplate smartReply = new ChatTemplate(true, chatInfo.getSuggestionText(), MessageStatus.SENDING, chatInfo.getSuggestionId(), "new");
                    trackRideViewModel.chatViewModel.publishMessage(smartReply);
                    chatStripState = ChatStripUiRenderer.SmartReplyState.SENT;
                    scheduleChatReset();
                    if (ObjectsUtils.isNonNull(chatInfo))
                        trackRideViewModel.logChatEvent(chatInfo.getSuggestionText(), chatInfo.getSuggestionId());
                    garvoRo.onEvent();
                }
                break;
            case VIEW_ALL_OFFERS:
                getNavigator().navigate(NavDestination.PAYMENT_OFFER);
                getNavigator().navigate(NavDestination.PAYMENT_OFFER);
                break;
            case VIEW_SELECTED_OFFER:
                if (ObjectsUtils.isNonNull(arg)) {
                    String offerUrl = arg.getString("offer_cta");
                    OlaWebView.openWithHeader(requireActivity(), offerUrl, null, "Know More");
                }
                break;

            case PICKUP_NOTES_BOTTOM_SHEET:
                analytics.trackPickupNotesCardClicked();
                showDirectionsDialog();
                break;
            default:
                break;
        }
    }


    private void openParcelDetails() {
        onLeaveScreen();
        Bundle bundle = new Bundle();
        bundle.putString("car_category", trackRideViewModel.getCategoryId());
        if (trackRideViewModel.getBookingDetails() != null) {
            bundle.putString("booking_id", trackRideViewModel.getBookingDetails().getBookingId());
            bundle.putString("booking_ref_no", trackRideViewModel.getBookingDetails().getCrn());
        }
        getNavigator().navigateWithBundle(NavDestination.PARCEL_DETAILS, bundle);
    }

    /**
     * getViewLifecycleOwner() throws while the fragment has no view, so this must run only after
     * the view is created.
     */
    private void observeLiveData() {
        trackRideViewModel.getTrackResponse().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getLoading().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getTrackRideEvents().removeObservers(getViewLifecycleOwner());
        cardController.getCancelStatus().removeObservers(getViewLifecycleOwner());
        cardController.getRideCancel().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getCardSuccess().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getCardError().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getCardDetail().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getTrackLoaded().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getCampaigns().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getPreCancelResult().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.getPreCancelResult().setValue(null);
        mapViewModel.getMapEvents().removeObservers(getViewLifecycleOwner());
        LocationTracker.INSTANCE.currentLocation().removeObservers(getViewLifecycleOwner());
        rideViewModel.getNearbyLocationsEvent().removeObservers(getViewLifecycleOwner());
        ChatTemplateCache.Companion.getTemplateData().removeObservers(getViewLifecycleOwner());
        trackRideViewModel.voiceNoteEvent.removeObservers(getViewLifecycleOwner());
        trackRideViewModel.uploadResult.removeObservers(getViewLifecycleOwner());
        trackRideViewModel.fetchFailed.removeObservers(getViewLifecycleOwner());
        rideViewModel.getCredentialsEvent().removeObservers(getViewLifecycleOwner());
        rideViewModel.getCredentialsErrorEvent().removeObservers(getViewLifecycleOwner());
        observeViewModels();
        trackRideViewModel.getSosErrors().removeObservers(getViewLifecycleOwner());
        coinsViewModel.getRedemptionResult().removeObservers(getViewLifecycleOwner());
        coinsViewModel.getErrorMessage().removeObservers(getViewLifecycleOwner());
        coinsViewModel.clearResults();
        cardController.getDeeplinkLiveDataResult().removeObservers(getViewLifecycleOwner());
        cardController.getPurchaseError().removeObservers(getViewLifecycleOwner());
        cardController.getRideEngagement().removeObservers(getViewLifecycleOwner());
        cardController.clearRideEngagement();
        cardController.clearPurchaseState();
    }


    /**
     * Fires at most once per fragment instance, guarded by isCallDriverTracked.
     */
    private void trackCallDriverState() {
        if (!isCallDriverTracked) {
            isCallDriverTracked = true;
            HashMap<String, String> analyticsTags = new HashMap<>();

            String requestedCategory = getArguments() != null ? getArguments().getString("key_requested_category") : null;
            String allottedCategory = trackRideViewModel.getCategoryId();

            // An upgrade needs a requested category that is neither "book_any" nor equal, ignoring
            // case, to the allotted one. Example: requested "A" and allotted "B" give true; a null
            // request or "book_any" gives false.
            boolean isUpgrade = requestedCategory != null
                    && !(requestedCategory.equalsIgnoreCase("book_any") || requestedCategory.equalsIgnoreCase(allottedCategory));

            analyticsTags.put("allotted_category", StringUtils.getAnalyticsValue(allottedCategory));
            analyticsTags.put("requested_category", StringUtils.getAnalyticsValue(requestedCategory));
            analyticsTags.put("is_upgrade", String.valueOf(isUpgrade));
            analytics.trackCustomEvent("call_driver_state", getStatusMessage(), trackRideViewModel.getWaypointLocations(), trackRideViewModel.getPaymentMode(), analyticsTags);
        }
    }
    private long lastPollTime;
    private yoda.rearch.wallet.InsufficientWalletBalanceBlocker walletBlockerSheet;

    /**
     * Returns false for a null or empty map, for null entries, and whenever isPaymentPending() is
     * true. The map passed in is changed in place.
     */
    private boolean removeEditPickupReason(HashMap<String, CancelReasonContent> cancelReasonContents) {
        boolean isRemoved = false;
        if (ObjectsUtils.isNotEmptyMap(cancelReasonContents)) {
            for (Map.Entry<String, CancelReasonContent> entry : cancelReasonContents.entrySet()) {
                String cancelReason = entry.getKey();
                CancelReasonContent cancelReasonContent = entry.getValue();
                if (ObjectsUtils.isNonNull(cancelReasonContent)) {
                    if (!isPaymentPending() && "EP".equalsIgnoreCase(cancelReasonContent.cta)) {
                        isRemoved = true;
                        // Removing from the map while iterating its entrySet is only allowed
                        // because the loop breaks right after. Another step of the iterator would
                        // throw ConcurrentModificationException. Only the first entry whose cta
                        // equals "EP" (any case) is removed.
                        cancelReasonContents.remove(cancelReason);
                        break;
                    }
                }
            }
        }
        return isRemoved;
    }

    private void showGuardianAlert() {
        Bundle bundle = getArguments();
        if (ObjectsUtils.isNonNull(bundle) && !ObjectsUtils.isEmpty(bundle.getString("guardian_type"))) {
            // This writes "source" into the fragment's own arguments bundle, so the value stays
            // there for later reads of getArguments().
            bundle.putString("source", "trackride");
            new yoda.rearch.core.rideservice.guardianalert.GuardianAlertSheet(requireActivity(), bundle, getNavigator());
        }
    }

    private boolean isPaymentPending() {
        // Pending means edit pickup is enabled and the cancel reasons have not been shown yet.
        return trackRideViewModel.isEditPickupEnabled() && !isCancelReasonShown;
    }

    private void onInstrumentListResult(int requestCode, yoda.rearch.core.arch.Resource r) {
        // Only SUCCESS and FAILURE are handled; any other state, or a null resource, is ignored.
        // On success the payment response is stored in both the booking repository and the
        // customer session before handlePaymentResult runs.
        if (r != null && "SUCCESS".equals(r.state)) {
            InstrumentListResponse ir = (InstrumentListResponse) r.getData();
            if (ir != null && ir.paymentResponse != null) {
                yoda.rearch.core.BookingRepository.getInstance().setPaymentResult(ir.paymentResponse);
                CustomerSession.getInstance(getContext()).setPaymentDetails(ir.paymentResponse);
                handlePaymentResult(requestCode);
                garvoRo.onEvent();
            }
        } else if (r != null && "FAILURE".equals(r.state)) {
            PostpaidAnalytics.trackActivateNowInstrumentList(getOmUserType(), "ola_credit", "failure", "bottomsheet");
            alertDialogManager.showOkMessage(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc));
        }
    }

    private void startEditPickup(String nextScreen) {
        analytics.trackEditPickupShown(trackRideViewModel.getBookingId(), nextScreen);
        Bundle bundle = SearchNavigator.editPickupArgs(trackRideViewModel.getPickupLocationData());
        bundle.putString("booking_id", trackRideViewModel.getBookingId());
        // next_screen is always "trackride". The nextScreen parameter only goes to analytics and
        // the log.
        bundle.putString("next_screen", "trackride");
        OLog.l("Edit pickup " + nextScreen);
        // The result comes back to this fragment with request code 1111.
        getNavigator().navigateForResult(TrackRideFragment.class.getName(), NavDestination.SEARCH, 1111, bundle);
    }

    private void clearRouteOverlays() {
        // isVisible() is checked before getViewLifecycleOwner(), which throws when the fragment
        // has no view.
        if (markerLiveData2 != null && markerLiveData2.getValue() != null && isVisible()) {
            markerLiveData2.getValue().fireTimeout();
            markerLiveData2.removeObservers(getViewLifecycleOwner());
        }

        if (activeMarkerView != null) {
            activeMarkerView.fireTimeout();
            // Cleared after firing so a second call does not fire the same marker view again.
            activeMarkerView = null;
        }

        if (ObjectsUtils.isNonNull(driverMarker))
            driverMarker.destroy();

        // The fixed pickup marker is removed by its key on every call, even when nothing else was
        // cleared.
        olaMapViewModel.removeMarker(fixedPickupPointKey);
    }


    /**
     * Ride events that carry the pickup location, as trackPickupLocation logs them.
     */
    private void trackAnalyticsWithLocation(String eventName) {
        trackPickupLocation(eventName);
    }

    private void trackSosEvent(String eventName) {
        trackPickupLocation(eventName);
    }

    private void trackPickupLocation(String eventName) {
        if (ObjectsUtils.isNonNull(pickupLatLng)) {
            analytics.trackRideEvent(eventName, String.valueOf(pickupLatLng.latitude), String.valueOf(pickupLatLng.longitude), false);
        }
    }

    private void resetNavigation() {
        NewMainActivity activity = ((NewMainActivity) requireActivity());
        activity.removeBookAnotherRideMenu();
        activity.addBookAnotherRideMenu();
    }

    private InTripPayCard.ActionListener buildInTripPayCallback(InTripPayCard.UiModel model, TripPaymentViewModel.ActionCallback callback) {
        return trackRideViewModel.paymentController.createPayAction(model, callback);
    }

    /**
     * Skips all work once the activity is gone or finishing, since dialogs need a live activity.
     */
    private void onTwoFactorResponse(TwoFactorUserResponse response) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        trackRideViewModel.pollTrack(false);
        String errorMessage = null, errorCode = null,transactionStatus = null;
        DialogHelper dialogManager = new DialogHelper(getActivity());
        // A null response only shows the generic failure dialog. The analytics call below still
        // runs, with null status and error fields.
        if (response != null) {
            transactionStatus = response.getTransactionStatus();
            UserDetails userDetails = response.getUserDetails();
            if (userDetails != null) {
                paymentHandler.checkPaymentStatus(new yoda.rearch.payment.PaymentStatusRequest2(userDetails.getMTransactionID(),
                        userDetails.getMRequestId(), null, ""));
            }
            ErrorResponse errorResponse = response.getErrorResponse();
            if (errorResponse != null) {
                errorMessage = errorResponse.message;
                errorCode = errorResponse.errorCode;
            }

        } else {
            dialogManager.showOkMessage(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc));
        }
        // The last argument is the milliseconds elapsed since lastPollTime.
        PaymentAnalytics.sendOtpValidation("track_ride", transactionStatus, errorMessage, errorCode, System.currentTimeMillis() - lastPollTime);
    }

    private boolean isStatusChanged() {
        // This also stores the latest update in pickupUpdate as a side effect.
        pickupUpdate = trackRideViewModel.getUpdateLocationInTrack();
        if (pickupUpdate != null) {
            String status = pickupUpdate.getStatus();
            // equalsIgnoreCase(null) is false, so while lastPaymentAction is null any non-empty
            // status counts as a change. An empty or null status never does.
            if (ObjectsUtils.isNotEmpty(status) && !status.equalsIgnoreCase(lastPaymentAction)) {
                return true;
            }
        }
        return false;
    }



    private void onRouteRefresh(Integer toggleLocTracking) {
        reloadTrackRide();
    }

    private void openWayPointsSearch() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("search_req_loc", Parcels.wrap(trackRideViewModel.getLastWaypoint()));
        bundle.putBoolean("is_way_points_supported", trackRideViewModel.isWaypointEnabled());
        bundle.putString("selected_category", trackRideViewModel.getCategoryId());
        bundle.putString("crn", trackRideViewModel.getCrn());
        bundle.putString("booking_state", trackRideViewModel.getBookingState());
        bundle.putParcelable("way_points", Parcels.wrap(trackRideViewModel.getWaypointLocations()));
        OLog.l("waypoints click");
        navigator.onAction(TrackRideNavigator.TrackRideAction.SEARCH, bundle);
    }

    private void clearRoutePolyline() {
        if (ObjectsUtils.isNonNull(mapHelper)) {
            mapHelper.reset();
        }
        // Traffic info is cleared together with the route polyline, so neither stays on the map
        // without the other.
        olaMapViewModel.clearTrafficInfo();
        olaMapViewModel.removePolyline(routePolylineKey);
    }

    private void trackClientLocated() {
        // isDialogShowing works as a once-only guard: the event is sent again only after the flag
        // is cleared elsewhere.
        if (!isDialogShowing) {
            isDialogShowing = true;
            analytics.trackCustomEvent("client_located_state",
                    getStatusMessage(),
                    trackRideViewModel.getWaypointLocations(),
                    trackRideViewModel.getPaymentMode(),
                    null);
        }
    }

    private void showPickupOverlay(LatLng location) {
        MarkerViewOptions markerViewOptions = new MarkerViewOptions();
        // T2 trips get no clamping and no ETA info view, only the shared marker settings below.
        if (!isTripTypeT2()) {
            markerViewOptions.setOverlay(true);
            // The clamp box keeps the marker above the collapsed bottom sheet and below the top
            // inset. For example, a 2000 px screen with a 400 px peek height gives a bottom edge
            // of 1600. With no insets, the top edge is 0.
            markerViewOptions.setPadding(0,
                    mapInsets != null ? mapInsets.top : 0,
                    DeviceInfo.getScreenWidth(),
                    DeviceInfo.getScreenHeight() - bottomSheetBehavior.getPeekHeight());
            markerViewOptions.setInfoViewProvider(this::createEtaInfoView);

        }
        driverLocationData = mapViewModel.addMarkerView(markerViewOptions
                .setLayoutRes(R.layout.transparent_view)
                .setPosition(location)
                .setText(String.valueOf(getDryRunDistanceText()))
                .setOffset(0.5f, 0.5f)
                .setAnimated(true)
                .setDuration(100)
                .setHideDelay(150)
                .setRadius(0.5f)
        );
    }

    private String getPickupAudioId(TrackResponseModel.PickupNotes notes) {
        // Returns null when the notes or their note data are missing.
        return (notes != null && notes.getPickupNoteData() != null) ? notes.getPickupNoteData().getAudioId() : null;
    }

    private void handlePaymentIntent(Intent data) {
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        // The wallet blocker is dismissed first, whatever the result. On failure the payment sheet
        // is reopened only when the result asks for "payment_sheet" (any case).
        PaymentResultData paymentResultData = PaymentResultParser.parseResult(data);
        if (paymentResultData.isSuccess()) {
            setPaymentOptions(PaymentFlow.CHANGE);
        } else {
            if ("payment_sheet".equalsIgnoreCase(paymentResultData.getShowScreen())) {
                cardContainer.onChangePaymentClicked();
            }
        }
    }

    private boolean isPrePaidWalletPending() {
        String state = trackRideViewModel != null ? trackRideViewModel.getBookingState() : null;
        PaymentCardInfo cardInfo = trackRideViewModel != null ? trackRideViewModel.getPaymentDetails() : null;
        String instrumentId = trackRideViewModel != null ? trackRideViewModel.getPaymentInstrumentId() : null;
        // Every condition must hold: an active instrument, a prepaid card, booking state
        // IN_PROGRESS, and payment status PENDING or FAILED, all compared ignoring case. A missing
        // card gives false.
        return WalletBalanceHelper.isInstrumentActive(instrumentId) &&
                cardInfo != null &&
                cardInfo.isPrePayment() &&
                "IN_PROGRESS".equalsIgnoreCase(state) &&
                ("PENDING".equalsIgnoreCase(cardInfo.getPaymentStatus()) ||
                        "FAILED".equalsIgnoreCase(cardInfo.getPaymentStatus()));
    }


    private void updateCampaignCards(ArrayList campaigns) {
        onCampaignsLoaded(campaigns);
    }

    private void showBenefitConsent(String policyId, String screenType) {
        // Both the policy id and the screen type must be non-empty; otherwise nothing opens. 116
        // is the request code passed to open().
        if (ObjectsUtils.isNotEmpty(policyId) && ObjectsUtils.isNotEmpty(screenType)) {
            new AddOnSelfServeHandler.Builder()
                    .setContext(getContext())
                    .setPackageId(policyId)
                    .setCarCategory(String.valueOf(false))
                    .setConsentStatus("consent_sheet")
                    .setShowEditableConsent(screenType)
                    .setUrl(AddOnSelfServeHandler.getInsuranceUrl())
                    .setTitle("Benefit Details")
                    .build()
                    .open(116);
        }
    }

    /**
     * pollIntervalSeconds is used here as the count of drop markers added on the map under the
     * keys fixedDropKey + 0 up to fixedDropKey + (count - 1). Counting down removes each of those
     * keys and leaves the count at 0, so the next updateRouteMap starts again from key 0. On the
     * other map path the MarkerObject list is destroyed and emptied instead.
     */
    private void clearMarkers2() {
        if (mainViewModel7.isOlaMapActive()) {
            while (pollIntervalSeconds > 0) {
                pollIntervalSeconds--;
                olaMapViewModel.removeMarker(fixedDropKey + pollIntervalSeconds);
            }
        } else {
            if (ObjectsUtils.isNotEmptyList(markers)) {
                for (MarkerObject markerObject : markers) {
                    if (ObjectsUtils.isNonNull(markerObject)) {
                        markerObject.destroy();
                    }
                }
                markers.clear();
            }
        }
    }

    private void trackTapEvent(String msgId, String soMsgId) {
        trackRideViewModel.paymentController.showInfoMessage(msgId, soMsgId, null, true);
    }

    private void updateRouteMap() {
        List<WayPointsDetails> wayPointsDetailsList = getWayPoints();
        List<LatLng> focusPoints = new ArrayList<>();

        // The drop is framed only before the trip is in progress. Once it is IN_PROGRESS, the
        // remaining waypoints are framed instead (see below).
        if (!"IN_PROGRESS".equalsIgnoreCase(trackRideViewModel.getBookingState()) && dropLatLng != null) {
            focusPoints.add(dropLatLng);
        }
        // Falls back to the view model's waypoint locations when getWayPoints() gives nothing.
        if (!ObjectsUtils.isNotEmptyList(wayPointsDetailsList)) {
            ArrayList<LocationData> wayPoints = trackRideViewModel.getWaypointLocations();
            if (ObjectsUtils.isNotEmptyList(wayPoints)) {
                wayPointsDetailsList = trackRideViewModel.toWayPointsDetails(wayPoints);
            }
        }
        if (ObjectsUtils.isNotEmptyList(wayPointsDetailsList)) {
            List<WayPointsDetails> upWayPoints = new ArrayList<>();
            // routePoints2 is rebuilt only when there are waypoints; otherwise it keeps its
            // previous contents. Stops whose status is "reached" (any case) are skipped.
            routePoints2 = new ArrayList<>();
            for (WayPointsDetails each : wayPointsDetailsList) {
                if (!"reached".equalsIgnoreCase(each.getStopStatus())) {
                    upWayPoints.add(each);
                    routePoints2.add(new LatLng(each.getLat(), each.getLng()));
                }
            }
            if (ObjectsUtils.isNotEmptyList(upWayPoints)) {
                // The last unreached stop is treated as the drop point for the drop marker.
                WayPointsDetails dropPoint = upWayPoints.get(upWayPoints.size() - 1);
                addStopMarkers(upWayPoints);
                if ("IN_PROGRESS".equalsIgnoreCase(trackRideViewModel.getBookingState())) {
                    focusPoints.addAll(routePoints2);
                }
                if (mainViewModel7.isOlaMapActive()) {
                    MarkerType dropMarkerType = getDropMarkerType();
                    // The key uses the current count and the count is increased right after, so
                    // each drop marker gets its own key. For example, after two calls the keys end
                    // in 0 and 1 and the count is 2. clearMarkers2 relies on this numbering to
                    // remove them.
                    olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedDropKey + pollIntervalSeconds,
                            dropMarkerType).setPosition(new LatLng(dropPoint.getLat(), dropPoint.getLng())).build());
                    pollIntervalSeconds++;
                } else {
                    String eventAddMarkerWithEventKey = getDropEventName();
                    markerLiveData = mapViewModel.addMarkerWithId(
                            buildWayPointMarker(eventAddMarkerWithEventKey, dropPoint.getLat(), dropPoint.getLng()),
                            "track_drop");
                }
            }
        }

        if (mainViewModel7.isOlaMapActive()) {
            if (ObjectsUtils.isNotEmptyList(focusPoints)) {
                olaMapViewModel.setCameraState(
                        new OlaCameraState.Builder()
                                .setBounds(focusPoints)
                                .build());
            } else {
                double getDefaultZoom = appConfig.getConfigurationResponse().softAllocationDefaultZoom;
                // A config zoom that is NaN or not positive falls back to 19. For example, 16.5
                // gives 16.5f and 0 gives 19.0f.
                float zoomLevel = !Double.isNaN(getDefaultZoom) && (getDefaultZoom > 0)
                        ? (float) getDefaultZoom
                        : 19.0F;
                olaMapViewModel.setCameraState(
                        new OlaCameraState.Builder()
                                .setTarget(dropLatLng)
                                .setZoomLevel(zoomLevel)
                                .build());
            }
        } else {
            MapMovedOptions movedOptions = new MapMovedOptions.Builder()
                    .setBounds(focusPoints)
                    .setDuration((int) StringUtils.dpToPx(10.0F))
                    .setAnimated(true)
                    .build();

            mapViewModel.requestMapMoved(movedOptions);
        }
    }

    private String getAuthToken() {
        return ((OlaApp) OlaApp.appContext).getAuthManager().getStore().getSessionId();
    }

    private void showBrandingMessage() {
        analytics.trackBrandingClick();
        BrandingViewModel.BrandingMessageViewData brandingMsg = (BrandingViewModel.BrandingMessageViewData)
                trackRideViewModel.brandingViewModel.getBrandingMessageLiveData().getValue();
        if (brandingMsg != null) {
            DeepLinkHandler.handleDeepLinkString(requireContext(), brandingMsg.getCta());
        }
    }

    private boolean isPaymentDialogShowing() {
        // && binds tighter than ||, so this reads (manager present && its sheet showing) || the
        // payment handler's sheet showing. The second sheet alone is enough to report true.
        return cardContainer.getPaymentManager() != null && cardContainer.getPaymentManager().isSheetShowing()
                || ((paymentHandler.getBottomSheet()).isShowing());
    }

    private void handleMapChange(LocationLabel location) {
        onMapGestureEvent(location);

    }

    private void sendSosRequest(boolean isCancel) {
        trackRideViewModel.getSosRepository().triggerSos(isCancel, sosData, dataManager.getCurrentRide().getUserLocation(),
                dataManager.getCurrentRide().getUserId(), sosCancelCallback, sosCallback);
    }

    private void observeViewModels() {
        // This only removes the observers of the two blocker events from the view lifecycle owner;
        // it adds none.
        rideViewModel.getBlockerSheetEvent().removeObservers(getViewLifecycleOwner());
        rideViewModel.getBlockerErrorEvent().removeObservers(getViewLifecycleOwner());
    }

    private void trackStickyShown(String msgId, String soMsgId) {
        // The "Sticky Shown" entry in pollEventsManager keeps the FTUX message from being shown
        // more than once, and only while the bottom sheet container is visible.
        if (bottomSheetContainer.getVisibility() == View.VISIBLE && !pollEventsManager.containsEvent("Sticky Shown")) {
            trackRideViewModel.paymentController.showFtuxMessage(msgId, soMsgId, null, true);
            pollEventsManager.addEvent("Sticky Shown");
        }
    }

    private void updateSafetyLoader(LatLng source) {
        // The loader is inflated only once while guardian is active. loadingAnimation stays
        // non-null until guardian is turned off, and that blocks re-inflation.
        if (trackRideViewModel.isGuardianActivated() && loadingAnimation == null) {
            if (ObjectsUtils.isNonNull(layoutInflater)) {
                final View animationView = layoutInflater.inflate(R.layout.safety_alert_cab_loader, null);
                loadingAnimation = animationView.findViewById(R.id.safety_alert_loader_view);
                loadingAnimation.setRepeatCount(ValueAnimator.INFINITE);
                loadingAnimation.setVisibility(View.VISIBLE);
                // Without a source position the loader is inflated but no marker is placed.
                if (source != null) {
                    dropMarkerLiveData = mapViewModel.addMarkerViewDirect(new MarkerViewOptions()
                            .setLayoutRes(R.layout.pickup_round)
                            .setView(animationView)
                            .setPosition(new LatLng(source.latitude, source.longitude))
                            .setOffset(0.5f, 0.5f));
                }
            }
        } else if (!trackRideViewModel.isGuardianActivated()) {
            if (loadingAnimation != null) {
                loadingAnimation.cancelAnimation();
                loadingAnimation.setVisibility(View.GONE);
                // Reset to null so a later activation inflates a fresh loader.
                loadingAnimation = null;
            }
        }
    }

    private BookingDetailsShareModel buildShareModel() {
        final BookingDetailsShareModel model = new BookingDetailsShareModel();
        model.setUserId(dataManager.getCurrentRide().getUserId());
        model.setCityName(appConfig.getCurrentCity());
        model.setBookingId(trackRideViewModel.getBookingId());
        model.setBookingCategory(trackRideViewModel.getCategoryId());
        model.setBookingState(trackRideViewModel.getBookingState());
        return model;
    }

    private void handlePaymentSuccess(Intent data) {
        PaymentResultData paymentResultData = PaymentResultParser.parseResult(data);
        // A dialog is shown only for mandatory results; other results are ignored here.
        if (paymentResultData.isMandatory()) {
            alertDialogManager.showMessageWithButton(paymentResultData.getHeader(),
                    paymentResultData.getText(), paymentResultData.getCta());
        }
    }

    private boolean isRepricing(String fetchInsuranceScreen) {
        return "repricing".equalsIgnoreCase(fetchInsuranceScreen);
    }

    private void updateLocations(ArrayList locations) {
        onLocationsUpdated(locations);
    }


    private void observePayment(int requestCode)
    {
        rideViewModel.getPaymentsRepo().fetchInstrumentList((LocationData) rideViewModel.getPickupMediatorLive().getValue())
                .observe(getViewLifecycleOwner(), response -> {
                    onInstrumentListResult(requestCode, response);
                });
    }

    private void stopLottie() {
        lottieView.cancelAnimation();
        lottieView.clearAnimation();
    }

    private void sendLiveLocation() {

        // A missing pickup, drop or cab location is reported as 0.0 for that coordinate.
        double dropLatitude =0.0;
        double dropLongitude = 0.0;
        double pickupLatitude = 0.0;
        double pickupLongitude = 0.0;
        if(dropLatLng != null)
        {
            dropLatitude = dropLatLng.latitude;
            dropLongitude = dropLatLng.longitude;
        }
        if(pickupLatLng != null)
        {
            pickupLatitude = pickupLatLng.latitude;
            pickupLongitude = pickupLatLng.longitude;
        }
        double driverLatitude = 0.0, driverLongitude =0.0;
        TrackResponseModel.LocationDetail cabLocationDetail = trackRideViewModel.getCabLocation();
        if(ObjectsUtils.isNonNull(cabLocationDetail)) {
            driverLatitude = cabLocationDetail.getLat();
            driverLongitude = cabLocationDetail.getLng();
        }

        LiveLocationAnalytics.trackLocationToggle(pickupLatitude,pickupLongitude,dropLatitude,dropLongitude,driverLatitude,driverLongitude,"RIDE",
                consentSheetResult !=null && consentSheetResult);

    }


    private void showContainerView(View container) {
        if (ObjectsUtils.isNonNull(container)) {
            // A View can have only one parent, and addView would throw IllegalStateException
            // otherwise. Note that removeAllViews also detaches every other child of the old
            // parent, not just this container.
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeAllViews();
            }
            bottomSheetContainer.addView(container);
        }
    }
    private View secondaryView;
    private AppCompatTextView subHeaderText;
    private final String screenTag;

    /**
     * create ignores modelClass and always builds a TripPaymentViewModel, so this factory may only be
     * used to request that class.
     */
    private static class PaymentsViewModelFactory implements ViewModelProvider.Factory {
        private final PaymentSdkCallback contract;

        public PaymentsViewModelFactory(PaymentSdkCallback contract) {
            this.contract = contract;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new TripPaymentViewModel(contract);
        }
    }

    private boolean isLiveLocationServiceRunning() {
        return ServiceUtils.isServiceRunning(ShareLiveLocationService.class, getContext());
    }

    /**
     * Only a non-null redemption result triggers a track poll.
     */
    private void clearPendingPayment(BasicResponse2 basicResponse) {
        if (basicResponse != null) {
            trackRideViewModel.pollTrack(false);
        }
    }

    private void sendChatTemplate(ChatTemplateResponseModel chatTemplateResponseModel) {
        trackRideViewModel.chatViewModel.getTemplateResponse().setValue(chatTemplateResponseModel);
    }

    /**
     * Every subscription is bound to getViewLifecycleOwner(), which throws when the fragment has
     * no view. So this must run only after the view is created, and again for each new view.
     */
    private void observeViewModels2() {
        trackRideViewModel.getTrackResponse().observe(getViewLifecycleOwner(), this::updateTrackRide);
        trackRideViewModel.getNotFoundEvents().observe(getViewLifecycleOwner(), new EventObserver<>(this::onRouteRefresh));
        trackRideViewModel.getLoading().observe(getViewLifecycleOwner(), this::onLoadingChanged);
        cardController.getRideCancel().observe(getViewLifecycleOwner(), this::onRideCancelled);
        trackRideViewModel.getCardSuccess().observe(getViewLifecycleOwner(), this::trackOlaCreditClick);
        trackRideViewModel.getCardError().observe(getViewLifecycleOwner(), this::showErrorDialog);
        trackRideViewModel.getCardDetail().observe(getViewLifecycleOwner(), this::showPaymentResponse);
        trackRideViewModel.getPreCancelResult().observe(getViewLifecycleOwner(), this::onPreCancelLoaded);
        // handleRideAction receives both the track-ride events and the cancel status events on the
        // next line.
        trackRideViewModel.getTrackRideEvents().observe(getViewLifecycleOwner(), this::handleRideAction);
        cardController.getCancelStatus().observe(getViewLifecycleOwner(), this::handleRideAction);
        trackRideViewModel.getTrackLoaded().observe(getViewLifecycleOwner(), this::updateCardVisibility);
        trackRideViewModel.getCampaigns().observe(getViewLifecycleOwner(), this::updateCampaignCards);
        trackRideViewModel.chatViewModel.getAccessibilityState().observe(getViewLifecycleOwner(), this::updateAccessibility);
        mapViewModel.getMapEvents().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleMapChange));
        olaMapViewModel.getEvents().observe(getViewLifecycleOwner(), new EventObserver<>(this::onDragStart));
        LocationTracker.INSTANCE.currentLocation().observe(getViewLifecycleOwner(), this::onLocationUpdated);
        rideViewModel.getNearbyLocationsEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::updateLocations));
        ChatTemplateCache.Companion.getTemplateData().observe(getViewLifecycleOwner(), this::sendChatTemplate);
        trackRideViewModel.brandingViewModel.getBrandingMessageLiveData().observe(getViewLifecycleOwner(), this::showBranding);
        trackRideViewModel.paymentController.isEligibilityDataLoading().observe(getViewLifecycleOwner(), this::setSingleClickLoading);
        // The wallet load uses the pickup value at the moment of this call. Later pickup changes
        // do not reload it from here.
        walletBalanceViewModel.loadInstrumentsWithBalance((LocationData) rideViewModel.getPickupMediatorLive().getValue(), null);
        walletBalanceViewModel.getWalletBalanceLiveData().observe(getViewLifecycleOwner(), this::applyPaymentMethod);
        trackRideViewModel.repricingResult.observe(getViewLifecycleOwner(), this::dismissBottomSheetDialog);
        rideViewModel.getCredentialsEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::onRideInfoChanged));
        rideViewModel.getCredentialsErrorEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::onHttpsError));
        NoGpsState.INSTANCE.getNudgeVisibleData().observe(getViewLifecycleOwner(), this::onGpsStateChanged);
        trackRideViewModel.getSosErrors().observe(getViewLifecycleOwner(), this::handleErrorCodes);
        cardController.getDeeplinkLiveDataResult().observe(getViewLifecycleOwner(), this::handleValidResponse);
        cardController.getPurchaseError().observe(getViewLifecycleOwner(), this::reportPurchaseFailure);
        cardController.getRideEngagement().observe(getViewLifecycleOwner(), new EventObserver<>(this::onTrackInfoChanged));
        cardController.getDeeplinkEventsResult().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleDeepLink));
        coinsViewModel.getRedemptionResult().observe(getViewLifecycleOwner(), this::clearPendingPayment);
        coinsViewModel.getErrorMessage().observe(getViewLifecycleOwner(), this::handleErrorMessage);

    }

    /**
     * The mover is stopped and dropped before the polyline is removed, so a later walking route
     * gets a new mover. The polyline removal runs even when there was no mover.
     */
    private void removeWalkingPolyline() {
        if (ObjectsUtils.isNonNull(mapMarkerHelper)) {
            mapMarkerHelper.stop();
            mapMarkerHelper = null;
        }
        olaMapViewModel.removePolyline(walkingPolylineTag);
    }

    /**
     * trackLoaded is reported at most once per fragment instance.
     */
    private void reportRideStarted() {
        if (!hasDriverAssigned) {
            hasDriverAssigned = true;
            analytics.trackLoaded();
        }
    }

    static WalletBalanceViewModel getWalletBalanceViewModel(TrackRideFragment trackRideFragment) {
        return trackRideFragment.walletBalanceViewModel;
    }

    /**
     * With the Ola map active, the pickup becomes a marker state under fixedPickupPointKey;
     * otherwise it becomes a marker view. T2 trips get the plain marker and no info snippet. Both
     * helpers take allocationType first, then etaText and etaUnit.
     */
    private void showPickupMarker(LatLng latLng, String etaText, String etaUnit, String allocationType) {
        if (mainViewModel7.isOlaMapActive()) {
            MarkerType pickupMarkerType = getPickupMarkerType();
            OlaMarkerState.OlaMarkerStateBuilder position =
                    new OlaMarkerState.OlaMarkerStateBuilder(fixedPickupPointKey, pickupMarkerType)
                            .setPosition(latLng);
            if (!isTripTypeT2()) {
                position.setSnippetOptions(buildPipMarkerOptions(allocationType, etaText, etaUnit));
            }
            olaMapViewModel.addMarker(position.build());
        } else {
            MarkerViewOptions markerViewOptions = new MarkerViewOptions();
            if (isTripTypeT2()) {
                markerViewOptions.setZIndex(com.lorvinor.customer.R.layout.pickup_parcel);
            } else {
                markerViewOptions.setZIndex(com.lorvinor.customer.R.layout.pickup_round);
                markerViewOptions.setOverlay(true);
                int screenWidth = DeviceInfo.getScreenWidth();
                Insets insets = mapInsets;
                // Unlike collapseBottomSheet, this reads bottomSheetBehavior with no check, so it
                // must already be set. The last value is the screen height less the sheet's peek
                // height: a 2000 px screen with a 600 px peek gives 1400. A missing mapInsets
                // gives 0 for the second value.
                markerViewOptions.setPadding(0, insets != null ? insets.top : 0, screenWidth, DeviceInfo.getScreenHeight() - bottomSheetBehavior.getPeekHeight());
                markerViewOptions.setViewProvider(markerView -> getInfoWindow(allocationType, etaText, etaUnit, markerView));
            }
            // String.valueOf turns a null etaText into the tag "null". The new LiveData replaces the
            // previous one in markerLiveData2.
            markerLiveData2 = mapViewModel.addMarkerViewDirect(markerViewOptions.setPosition(latLng).setTag(String.valueOf(etaText))
                    .setOffset(.5f, .5f).setAnimated(true).setDuration(100).setDelay(150).setRadius(0.5f));
        }
    }

    /**
     * The dialog is built once and reused, and each call swaps in the given content view. A peek
     * height of -1 keeps the current peek. The sheet opens collapsed, cannot be hidden by swiping,
     * and still closes on an outside touch.
     */
    private BottomSheetDialog showBottomSheetDialog(View view, int i) {
        if (rideSheet == null) {
            rideSheet = new BottomSheetDialog(context, com.lorvinor.customer.R.style.bottomSheetDialogStyle);
        }
        rideSheet.setContentView(view);
        rideSheet.setCanceledOnTouchOutside(true);
        // setContentView must run before this line, because BottomSheetBehavior.from reads the
        // behavior from the view's new parent inside the dialog and throws when that parent has
        // none.
        BottomSheetBehavior from = BottomSheetBehavior.from((View) view.getParent());
        from.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (i != -1) {
            from.setPeekHeight(i);
        }
        from.setHideable(false);
        return rideSheet;
    }

    /**
     * Any non-null error message refreshes the coins card; its text is not used here.
     */
    private void handleErrorMessage(String errorMessage) {
        if (errorMessage != null) {
            refreshCoinsCard();
        }
    }

    private boolean canShowPaymentCard() {
        return isPaymentPending() && trackRideViewModel.shouldShowEditPickupTooltip();
    }

    /**
     * Skipped until cardContainer exists. garvoRo is notified only after the container has
     * the balance.
     */
    private void applyPaymentMethod(WalletBalanceResponse walletBalanceResponse) {
        PaymentCardContainer paymentCardContainer = cardContainer;
        if (paymentCardContainer != null) {
            paymentCardContainer.onWalletBalanceLoaded(walletBalanceResponse);
            garvoRo.onEvent();
        }
    }

    /**
     * Unlike the dialog sheet, this one becomes hideable. The peek height is reset before the
     * state change, so the collapsed sheet uses collapsedPeekHeight.
     */
    private void collapseBottomSheet() {
        BottomSheetBehavior<NestedScrollView> bottomSheetBehavior = this.bottomSheetBehavior;
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setPeekHeight(this.collapsedPeekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The same "Sticky Shown" string is both checked and added. While pollEventsManager holds it,
     * the sticky card is reported at most once, and only while the container is visible.
     */
    private void showStickyPayment(InTripPayCard.UiModel uiModel) {
        if (this.bottomSheetContainer.getVisibility() == View.VISIBLE && !this.pollEventsManager.containsEvent("Sticky Shown")) {
            this.trackRideViewModel.paymentController.showFtuxMessage(uiModel.title, uiModel.subtitle, uiModel.primaryAction, false);
            this.pollEventsManager.addEvent("Sticky Shown");
        }
    }

    /**
     * Sets backPressHandled on the given fragment.
     */
    static void setCardVisibleFlag(TrackRideFragment trackRideFragment, boolean backPressHandled) {
        trackRideFragment.backPressHandled = backPressHandled;
    }

    /**
     * Route overlays are cleared before the pickup marker is added. Nothing at all happens when
     * ObjectsUtils.b rejects the position.
     */
    private void showPickupLocation(LatLng latLng2) {
        if (ObjectsUtils.isNonNull(latLng2)) {
            clearRouteOverlays();
            if (mainViewModel7.isOlaMapActive()) {
                olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedPickupPointKey, MarkerType.PICKUP)
                        .setPosition(latLng2)
                        .build());
            } else {
                markerLiveData2 = mapViewModel.addMarkerViewDirect(new MarkerViewOptions()
                        .setZIndex(com.lorvinor.customer.R.layout.eta_marker_retry).setPosition(latLng2)
                        .setOffset(.5f, 1f)
                        .setOverlay(true)
                        .setDuration(100).setDelay(150).setRadius(0.5f));
            }
        }
    }

    /**
     * With no track response yet, the mode is POST_ALLOTMENT. Only soft allocation info in the
     * latest response gives SOFT_ALLOTMENT.
     */
    private AllotmentMode getAllotmentType() {
        TrackResponseModel trackResponseModel = (TrackResponseModel) trackRideViewModel.getTrackResponse().getValue();
        if (trackResponseModel != null && trackResponseModel.getSoftAllocationInfo() != null) {
            return AllotmentMode.SOFT_ALLOTMENT;
        } else {
            return AllotmentMode.POST_ALLOTMENT;
        }
    }

    /**
     * A value "1.2" with unit "km" gives "1.2 km". If either part fails ObjectsUtils.c, the result
     * is an empty string.
     */
    private String getDryRunDistanceText() {
        TrackResponseModel.DryRunDistanceModel dryRunDistance = trackRideViewModel.getDryRunDistance();
        if (ObjectsUtils.isNonNull(dryRunDistance) && ObjectsUtils.isNotEmpty(dryRunDistance.getValue()) && ObjectsUtils.isNotEmpty(dryRunDistance.getUnit())) {
            return dryRunDistance.getValue()+" "+dryRunDistance.getUnit();
        }
        return "";
    }

    /**
     * deepLinkSecondaryPage holds the pending deep-link action. It is cleared after the switch, so each
     * action runs at most once, and unknown values are consumed too.
     */
    private void handlePendingDeepLink() {
        if (ObjectsUtils.isNotEmpty(deepLinkSecondaryPage)) {
            DeepLinkInfo deepLinkInfo = this.deepLinkInfo;
            deepLinkInfo.getSecondaryPage(true);
            switch (deepLinkSecondaryPage) {
                case "call_driver":
                    String driverContactNumber = trackRideViewModel.getDriverContactNumber();
                    if (ObjectsUtils.isNotEmpty(driverContactNumber)) {
                        // The call is deferred by 1000 ms on a Handler for the current thread's
                        // looper. The number is captured now, not re-read when the delay ends.
                        new Handler().postDelayed(() -> onRideActionSelected(driverContactNumber), 1000);
                    } else {
                        // With no driver number, the action is reported as failed.
                        AppActionsTracker.reportActionStatus(false, getActivity());
                    }
                    break;
                case "guardian":
                    showGuardianAlert();
                    break;
                case "chat_window":
                    // Chat opens only when a track response exists and has chat enabled. Driver
                    // name and vehicle number go into the bundle only when those details are
                    // present.
                    TrackResponseModel value = (TrackResponseModel) trackRideViewModel.getTrackResponse().getValue();
                    if (ObjectsUtils.isNonNull(value) && value.isChatEnabled()) {
                        Bundle bundle = new Bundle();
                        TrackResponseModel.DriverDetail driverDetail = value.getDriverDetails();
                        if (ObjectsUtils.isNonNull(driverDetail)) {
                            bundle.putString("driver_name", driverDetail.getName());
                        }
                        TrackResponseModel.VehicleDetails vehicleDetails = value.getVehicleDetails();
                        if (ObjectsUtils.isNonNull(vehicleDetails)) {
                            bundle.putString("vehicle_number", vehicleDetails.getLicenseNumberText());
                        }
                        bundle.putString("booking_state", trackRideViewModel.getBookingState());
                        openChatScreen(bundle, trackRideViewModel.chatViewModel.getChatInfo(), false);
                    }
                    break;
                case "sos":
                    startSosFlow("deeplink");
                    break;
                case "guardian_info":
                    getNavigator().navigateTo(NavDestination.GUARDIAN_ALERT, null);
                    break;
                case "cancel_reservation":
                    // Cancel is also deferred by 1000 ms.
                    new Handler().postDelayed(() -> handleCancelRide(), 1000);
                    break;
                case "payment_sheet":
                    // The UTM source is marked handled after it is passed on, so it is used once.
                    cardContainer.onChangePaymentWithMessage(deepLinkInfo.getUtmSource());
                    deepLinkInfo.setUtmSourceHandled();
                    break;
                default:
                    break;
            }
            deepLinkSecondaryPage = null;
        }
    }

    /**
     * An update is needed only while the payment is not completed, and only if gpsState is exactly
     * FALSE (null does not count) or the selected instrument id is non-empty and differs from the
     * card's. The id check ignores case, so "abc" against "ABC" asks for no update.
     */
    private boolean isPaymentUpdateRequired(PaymentCardInfo paymentCardInfo) {
        return ObjectsUtils.isNonNull(paymentCardInfo)
                && !PaymentStatus.isPaymentCompleted(paymentCardInfo.getPaymentStatus())
                && (Boolean.FALSE.equals(gpsState)
                || (cardsAdapter != null &&
                !TextUtils.isEmpty(cardsAdapter.getInstrumentId())
                && !cardsAdapter.getInstrumentId().equalsIgnoreCase(paymentCardInfo.getInstrumentId())));
    }

    /**
     * The dialog is dismissed first. Only the "bike_package" category opens parcel details; any
     * other category, or null, opens discovery.
     */
    private void refreshRideState() {
        alertDialogManager.dismissDialog();
        if (trackRideViewModel.getCategoryId() != null && trackRideViewModel.getCategoryId().equals("bike_package"))
            openParcelDetails();
        else
            openDiscovery();
    }

    /**
     * The view is rebuilt, and view analytics logged, only when the new message differs from the
     * shown text, ignoring case. A repeat of the same message changes nothing except re-setting
     * the click listener. The cast needs the switcher to hold AppCompatTextView children.
     */
    private void showBranding(BrandingViewModel.BrandingMessageViewData brandingMessage) {
        if (ObjectsUtils.isNonNull(brandingMessage) && ObjectsUtils.isNotEmpty(brandingMessage.getMessage()) && !isTripTypeT2()) {
            String currentMessage = ((AppCompatTextView) this.brandingSwitcher.getCurrentView()).getText().toString();
            String message = brandingMessage.getMessage();
            if (ObjectsUtils.isNotEmpty(message) && !message.equalsIgnoreCase(currentMessage)) {
                brandingView.setVisibility(View.VISIBLE);
                if (!brandingMessage.isNested() && !ObjectsUtils.a(brandingMessage.getIconUrl())) {
                    brandingImage.setVisibility(View.VISIBLE);
                    ImageViewExtensionsKt.loadImage(brandingImage, brandingMessage.getIconUrl(), com.lorvinor.customer.R.drawable.bgr_gray_placeholder);
                } else {
                    brandingImage.setVisibility(View.GONE);
                }
                if (ObjectsUtils.isNotEmpty(brandingMessage.getCta())) {
                    analytics.trackEnggComm(brandingMessage.getCta());
                    brandingView.findViewById(com.lorvinor.customer.R.id.branding_cta).setVisibility(View.VISIBLE);
                } else {
                    brandingView.findViewById(com.lorvinor.customer.R.id.branding_cta).setVisibility(View.GONE);
                }
                if (brandingMessage.getExpandableView() != null && brandingMessage.getExpandableView().getText() != null && !brandingMessage.getExpandableView().getText().isEmpty()) {
                    brandingList.setVisibility(View.VISIBLE);
                    if (brandingMessage.getExpandableView().getCtaDetails() != null && brandingMessage.getExpandableView().getCtaDetails().getUrl() != null && !brandingMessage.getExpandableView().getCtaDetails().getUrl().isEmpty()) {
                        // Only ever set to true here. A later message without a CTA URL leaves it
                        // true.
                        hasBrandingCta = true;
                    }
                    FeatureCardAdapter featureCardAdapter = new FeatureCardAdapter(getActivity(), brandingMessage.getExpandableView().getText(), brandingMessage.getExpandableView().getCtaDetails(), trackRideViewModel.getBookingState());
                    brandingList.setItemAnimator(new DefaultItemAnimator());
                    brandingList.setAdapter(featureCardAdapter);
                } else {
                    brandingList.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_8),
                        getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_12),
                        0,
                        getResources().getDimensionPixelSize(com.lorvinor.customer.R.dimen.dk_margin_12));
                brandingSwitcher.setLayoutParams(layoutParams);
                brandingSwitcher.setText(brandingMessage.getMessage());
                // The safety colour is applied after setText, to the view now shown. The CTA tint
                // is applied only where background tint is supported.
                if (trackRideViewModel.isSafetyEnabled()) {
                    ((AppCompatTextView) brandingSwitcher.getCurrentView()).setTextColor(getResources().getColor(com.lorvinor.customer.R.color.faded_red));
                    if (AndroidVersionBuild.companion.supportsBackgroundTint())
                        brandingView.findViewById(com.lorvinor.customer.R.id.branding_cta)
                                .setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(com.lorvinor.customer.R.color.faded_red)));
                }
                // The message view is logged only when pickupLatLng passes ObjectsUtils.b.
                if (ObjectsUtils.isNonNull(pickupLatLng)) {
                    TrackRideViewModel trackRideViewModel = this.trackRideViewModel;
                    trackRideViewModel.brandingViewModel.logMessageView(brandingMessage, trackRideViewModel.getBookingId(), trackRideViewModel.getBookingState(), String.valueOf(pickupLatLng.a), String.valueOf(pickupLatLng.b), brandingList.getVisibility() == View.VISIBLE);
                }
            }
            brandingView.setOnClickListener(this);
        } else {
            brandingView.setVisibility(View.GONE);
            brandingSwitcher.setText(null);
        }
    }

    /**
     * The booking id is stored only when both live-location flags are on. Otherwise it is cleared,
     * so an earlier id does not remain.
     */
    private void updateLiveLocation(TrackResponseModel trackResponseModel) {
        if (trackResponseModel.getShowLiveLocationView()
                && trackResponseModel.getLiveLocationSharingEnabled()) {
            appConfig.setBookingIdForLiveLocation(trackResponseModel.getBookingDetails().getBookingId());
        } else {
            appConfig.setBookingIdForLiveLocation(null);
        }
    }

    /**
     * Trip-ended analytics are sent at most once, and only after isCancelPending is set.
     */
    private void reportTrackingShown() {
        if (!hasLoggedTracking && isCancelPending) {
            hasLoggedTracking = true;
            analytics.trackTripEnded(getStatusMessage(), trackRideViewModel.getWaypointLocations());
        }
    }

    /**
     * Writes currentState on the given fragment.
     */
    static void setSheetState(TrackRideFragment trackRideFragment, int i) {
        trackRideFragment.currentState = i;
    }

    /**
     * Does nothing without a view, since getViewLifecycleOwner() would throw. Each observer is
     * added only when h() on that source returns false.
     */
    private void observeRideUpdates() {
        if (getView() != null) {
            if (!rideViewModel.getBlockerSheetEvent().hasActiveObservers()) {
                rideViewModel.getBlockerSheetEvent()
                        .observe(getViewLifecycleOwner(), new EventObserver<>(this::handleCancel));
            }
            if (!rideViewModel.getBlockerErrorEvent().hasActiveObservers()) {
                rideViewModel.getBlockerErrorEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::showErrorToast));
            }
        }
    }

    /**
     * Falls back to the booking id when chatInfo is null or its channel id fails ObjectsUtils.c.
     */
    private String getChatChannelId(ChatInfo chatInfo) {
        String channelId = "";
        if (chatInfo != null) {
            channelId = chatInfo.getChatChannelId();
        }
        return !ObjectsUtils.isNotEmpty(channelId) ? trackRideViewModel.getBookingId() : channelId;
    }
    private boolean stateChanged;
    private String attrCvv;
    private CardDetailResponse cardDetail;
    private BottomSheetDialog cancelSheetDialog;
    private UserProfile liveLocationPrefs;
    private Boolean pendingFlag;
    private BottomSheetDialog infoSheetDialog;
    private MarkerObject markerObject;
    private boolean isPipActive;
    private boolean appInBackground;
    private EngagementCardHelper engagementHelper;
    private String tripType;
    private View tripInfoView;
    private final String screenName;
    private boolean tripStartedTracked;
    private final int sheetOffset;
    private int stopMarkerIndex;
    private boolean eventConsumed;

    /**
     * With trip details present, the update goes through onTrackModelUpdate after 200 ms on the
     * main thread. Without them, the status dialog is shown at once.
     */
    private void showAfterDelay(TrackRideInfo actionModel, boolean isRestoreEvent) {
        TrackResponseModel responseCard = trackRideViewModel.getTrackResponse().getValue();
        boolean hasTripDetails = responseCard != null && responseCard.getTripDetails() != null;

        if (hasTripDetails) {
            int delayMillis = 200;
            new Handler(Looper.getMainLooper()).postDelayed(() -> onTrackModelUpdate(actionModel, isRestoreEvent), delayMillis);
        } else {
            showRideStatus(actionModel, isRestoreEvent);
        }
    }

    /**
     * model must be non-null. The sheet is asked for only once, tracked through the consent
     * preference.
     */
    private boolean isLiveLocationConsentNeeded(TrackResponseModel model) {
        return model.getShowLiveLocationView() && !model.getLiveLocationSharingEnabled() && !liveLocationPrefs.getLiveLocationConsentSheetShown();
    }

    /**
     * PIP is requested again only when not already active. Clearing cancelSheetDialog lets the
     * next cancel flow create a new sheet.
     */
    private void onDialogDismissed(KeyboardAwarePopupWindow popupWindow, DialogInterface dialog) {
        CancelAnalytics.trackCancelDialogDismiss();
        hideKeyboard();
        if(!isPipActive) {
            appConfig.wantToBeInPip(true);
        }
        popupWindow.removeLayoutListener();
        cancelSheetDialog = null;
    }

    /**
     * A null response is ignored. PIP is turned off first, then the sheet, polling and the cancel
     * and card observers are torn down, so later emissions from those LiveData do not reach this
     * fragment.
     */
    private void onRideCancelled(RideCancelResponse cancelResponse) {
        if (ObjectsUtils.isNonNull(cancelResponse)) {
            appConfig.wantToBeInPip(false);
            dismissBottomSheetDialog();
            resetTrackRideState();
            headerView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            actionImage.setAlpha(0f);
            // The sheet must be made hideable first, since the behaviour only accepts STATE_HIDDEN
            // while hideable.
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            trackRideViewModel.stopLocationPolling();
            cardController.getRideCancel().removeObservers(getViewLifecycleOwner());
            trackRideViewModel.getCardError().removeObservers(getViewLifecycleOwner());
            trackRideViewModel.getCardDetail().removeObservers(getViewLifecycleOwner());
            trackRideViewModel.getCardSuccess().removeObservers(getViewLifecycleOwner());
            // In PIP mode this goes straight to discovery and shows no cancellation dialog.
            if (trackRideViewModel.isInPipMode()) {
                openDiscovery();
                return;
            }

            // Closing the cancellation dialog triggers a ride state refresh.
            alertDialogManager.setCloseListener(() -> refreshRideState());
            alertDialogManager.showOkMessageWithImage(cancelResponse.getHeader(), cancelResponse.getText(), R.drawable.icr_success_dialog_image_shadow);
        }
    }

    private void sendPendingSos() {
        if (sosData != null) {
            trackRideViewModel.sendSos(sosData);
        }
    }

    /**
     * Logs the trip start at most once per fragment instance.
     */
    private void markTripStarted(){
        if(!tripStartedTracked){
            tripStartedTracked=true;
            analytics.trackCustomEvent("trip_started",getStatusMessage(),trackRideViewModel.getWaypointLocations(), trackRideViewModel.getPaymentMode(), null);
        }
    }

    static void setPipActive(TrackRideFragment rideFragment, boolean pipActive) {
        rideFragment.isPipActive = pipActive;
    }

    /**
     * Every waypoint except the last gets a stop marker, so fewer than two points add nothing. On
     * the Ola map each key is fixedDropKey plus a counter that is never reset here. Example: three
     * points give keys ending 0 and 1, and a second call gives 2 and 3. The other map path reuses
     * the single id "STOP" for every marker.
     */
    private void addStopMarkers(final List<WayPointsDetails> routePoints) {
        if (routePoints.size() > 1) {
            for (int i = 0; i < routePoints.size() - 1; i++) {
                if (mainViewModel7.isOlaMapActive()) {
                    olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedDropKey + stopMarkerIndex, MarkerType.STOP).setPosition(new LatLng(routePoints.get(i).getLat(), routePoints.get(i).getLng())).build());
                    stopMarkerIndex++;
                } else {
                    final String id = "STOP";
                    RearchUtils.observeOnce(mapViewModel.addMarkerWithId(buildWayPointMarker(id, routePoints.get(i).getLat(), routePoints.get(i).getLng()), id), this::addMarker);
                }
            }
        }
    }

    /**
     * Returns null unless the chat fragment is both attached and visible.
     */
    private ChatFragment findChatFragment() {
        final ChatFragment chatFragment = (ChatFragment) getFragmentManager().findFragmentByTag(ChatFragment.Companion.getTag());
        if (chatFragment != null && chatFragment.isVisible()) {
            return chatFragment;
        }
        return null;
    }

    /**
     * A title or subtitle from the message wins. Otherwise text is derived from reason and result.
     */
    private void showRideStatus(final TrackRideInfo message, final boolean isRestoreSuccess) {
        final String headerMsg = ObjectsUtils.isNotEmpty(message.title) ? message.title : getEditDropMessage(message.reason, message.result);
        final String subTitle = ObjectsUtils.isNotEmpty(message.subtitle) ? replaceCardDetails(message.subtitle) : getErrorMessage(message.reason, message.result);

        // With two or more options, index 1 labels the positive action and index 0 labels the
        // cancel action. The dialog cannot be dismissed by the user and PIP stays off while it is
        // shown.
        if (ObjectsUtils.isNotEmptyList(message.options) && message.options.size() > 1) {
            appConfig.wantToBeInPip(false);
            final String actionButton = message.options != null ? message.options.get(1) : "Retry";
            final String cancelMessage = message.options != null ? message.options.get(0) : "Cancel";
            handleRideUpdateEvent(message);
            alertDialogManager.setDismissLocked(true);
            alertDialogManager.showLoaderMessage(headerMsg, subTitle, actionButton, cancelMessage, getDialogImageRes(message.result, message.reason), true);
            alertDialogManager.setPositiveVisible(true);
            alertDialogManager.setActionListener(new DialogHelper.ActionListener() {
                @Override
                public void onSecondAction() {
                    // Declining restores PIP, clears the pending flag and re-renders from the
                    // latest cached track response, if any.
                    appConfig.wantToBeInPip(true);
                    setFragmentFlag(TrackRideFragment.this, false);
                    if (trackRideViewModel.getTrackResponse().getValue() != null) {
                        updateTrackRideView(trackRideViewModel.getTrackResponse().getValue());
                    }
                    alertDialogManager.dismissDialog();
                }

                @Override
                public void onFirstAction() {
                    appConfig.wantToBeInPip(true);
                    // The note decides the path. Out of bounds drops the pending waypoint update
                    // and resets the cards. An invalid estimate reloads the waypoints behind a
                    // loader.
                    final boolean locationOutOfBounds = "LOCATION_OUT_OF_BOUNDS".equalsIgnoreCase(message.note);
                    final boolean inValidEstimate = "INVALID_RIDE_ESTIMATE_ID".equalsIgnoreCase(message.note);
                    if (locationOutOfBounds) {
                        trackRideViewModel.waypointUpdatePending = false;
                        alertDialogManager.dismissDialog();
                        resetRideCards(TrackRideFragment.this);
                    } else if (inValidEstimate) {
                        alertDialogManager.setPositiveVisible(false);
                        alertDialogManager.showLoader();
                        trackRideViewModel.loadWaypoints();
                    } else {
                        alertDialogManager.setPositiveVisible(false);
                        alertDialogManager.showLoader();
                        // A successful or restored update is applied from cache. The fare-accepted
                        // event is logged only for a fresh success, not a restore. Any other
                        // result reloads the waypoints.
                        if ("SUCCESS".equalsIgnoreCase(message.result.toString()) || isRestoreSuccess) {
                            if (!isRestoreSuccess) {
                                analytics.trackFareUpdateAccepted();
                            }
                            appConfig.editDropAckFlowShowed = false;
                            trackRideViewModel.updateWaypointsFromCache(isRestoreSuccess);
                        } else {
                            trackRideViewModel.loadWaypoints();
                        }
                    }
                }
            });
        } else {
            alertDialogManager.setDismissLocked(false);
            applyPipFlag(false);
            // A single option becomes a button only when this is not a restore. A restore with one
            // option falls through to a plain OK dialog.
            if (ObjectsUtils.isNotEmptyList(message.options) && message.options.size() == 1 && !isRestoreSuccess) {
                alertDialogManager.showMessageWithButtonAndImage(headerMsg, subTitle, message.options.get(0), getDialogImageRes(message.result, message.reason));
            } else {
                alertDialogManager.showOkMessageWithImage(headerMsg, subTitle, getDialogImageRes(message.result, message.reason));
            }
        }
    }

    /**
     * All four checks must pass. Both the fragment's own background flag and the app-wide one are
     * checked.
     */
    private boolean shouldStartLiveLocation() {
        boolean isServiceRunning = isLiveLocationServiceRunning();
        boolean hasLocationPermission = PermissionUtils.hasLocationPermission(context);
        OLog.log("LIVE_LOCATION INSIDE TF startSharingLiveLocationService(), " + isServiceRunning + " , appInBackground : " + appInBackground + " , APP appInBackground : " + OlaApp.isInBackground + " , Location permission : " + hasLocationPermission);
        return !isServiceRunning && !appInBackground && !OlaApp.isInBackground && hasLocationPermission;
    }

    private void hideDropHint(View footer) {
        dropHintHidden = true;
        bottomOverlayView.setVisibility(View.GONE);
    }

    /**
     * The map's insets, kept from the last non-null update; markers and the map padding stay
     * inside them.
     */
    private Insets mapInsets;

    /**
     * Null insets keep the previous value.
     */
    private void updateLocationCard(final Insets insets) {
        if (ObjectsUtils.isNonNull(insets)) {
            mapInsets = insets;
        }
    }

    /**
     * Does nothing until the bottom sheet layout manager is set.
     */
    private void prepareVisibleCards() {
        if (bottomSheetLayoutManager != null) {
            List<Integer> visibleCards = ScrollViewImpressionHandler.getVisibleCardPositions(bottomSheetLayoutManager, 0, 0, 0.5f);
            controller.prepareVisibleCards(visibleCards);
        }
    }

    static void setCardDetail(TrackRideFragment rideFragment, CardDetailResponse cardDetail) {
        rideFragment.cardDetail = cardDetail;
    }

    /**
     * An empty text or subtext counts as changed. Example: an empty subtext returns true even when
     * the text matches.
     */
    private boolean isPipDetailsChanged(PipDetails pipDetails, String text, String subText) {
        return !ObjectsUtils.isNotEmpty(pipDetails.getText()) || !pipDetails.getText().equalsIgnoreCase(text) || !ObjectsUtils.isNotEmpty(pipDetails.getSubText()) || !pipDetails.getSubText().equalsIgnoreCase(subText);
    }

    /**
     * Returns null until configuration is loaded, when it has no URL metadata, or for an empty
     * message type.
     */
    private ConfigurationResponse.TabMetaDeta getTabMetaData(String messageType) {
        ConfigurationResponse appConfig = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (appConfig != null && appConfig.urlMetaData != null && ObjectsUtils.isNotEmpty(messageType)) {
            return appConfig.urlMetaData.get(messageType);
        }
        return null;
    }

    /**
     * While a waypoint update is pending, the bottom views are hidden. Clearing the flag shows the
     * frame and the action image again but leaves the sheet container's visibility unchanged.
     */
    private void updateBottomViews() {
        if(trackRideViewModel.waypointUpdatePending){
            bottomCardFrame.setVisibility(View.GONE);
            actionImage.setVisibility(View.GONE);
            bottomSheetContainer.setVisibility(View.GONE);
        } else {
            bottomCardFrame.setVisibility(View.VISIBLE);
            actionImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is active in four states. isPreTripState below is the same set without IN_PROGRESS.
     */
    private boolean isBookingActive(@NonNull TrackResponseModel cardData) {
        TrackResponseModel.BookingDetail bookingDetail = cardData.getBookingDetails();
        return bookingDetail != null &&
                ("CALL_DRIVER".equalsIgnoreCase(bookingDetail.getBookingState()) ||
                        "CLIENT_LOCATED".equalsIgnoreCase(bookingDetail.getBookingState()) ||
                        "IN_PROGRESS".equalsIgnoreCase(bookingDetail.getBookingState()) ||
                        "SOFT_ALLOCATION".equalsIgnoreCase(bookingDetail.getBookingState()));
    }

    private void refreshSheetState() {
        dismissAllDialogs();
    }

    private void trackOlaCreditClick(String source) {
        PostpaidAnalytics.trackInstrumentChangedToPostpaid(trackRideViewModel.getFareText(), getOmUserType(), "ola_credit", source);
    }

    private void updateMapPadding() {
        applyMapPadding(rideViewModel.getDiscoveryLive().getValue());
    }

    private void renderCards() {
        RecyclerView.LayoutManager layoutManager = bottomSheetLayoutManager;
        if (layoutManager != null && layoutManager.getChildCount() > 0) {
            controller.prepareRenderedCards();
        }
    }

    static void setInfoSheetDialog(TrackRideFragment rideFragment, BottomSheetDialog dialog) {
        rideFragment.infoSheetDialog = dialog;
    }

    /**
     * The call is placed even without SOS data, but the police call event is only logged with it.
     */
    private void callPoliceDirect(String number) {
        trackSosEvent("call_police_direct_clicked");
        showSosOptions(false);
        callSos(number);
        if (sosData != null) {
            SosEventHelper.logPoliceCallEvent(sosData, getCurrentLocation());
        }
    }

    /**
     * Returns the first case-insensitive template match, or null for an empty list or no match.
     * template must be non-null.
     */
    private TrackResponseModel.CardCta findCardCta(String template) {
        List<TrackResponseModel.CardCta> ctaList = trackRideViewModel.getCardCtas();
        if (ObjectsUtils.isNotEmptyList(ctaList)) {
            for (TrackResponseModel.CardCta cta : ctaList) {
                if (template.equalsIgnoreCase(cta.getTemplate())) {
                    return cta;
                }
            }
        }
        return null;
    }

    private void centerOnDriverLocation() {
        if (ObjectsUtils.isNonNull(trackRideViewModel.getPickupLocationData())) {
            openNavigation(trackRideViewModel.getPickupLocationData().getLatLng());
        }
    }

    /**
     * Unlike the booking state checks, this comparison is case-sensitive.
     */
    private boolean isTripTypeT2() {
        return tripType != null && "T2".equals(tripType);
    }

    private void onSecondaryDialogDismissed(DialogInterface dialog) {
        cancelSheetDialog = null;
    }

    /**
     * While chat is visible, the main container and its children are hidden from accessibility
     * services, so screen readers skip the screen behind the chat.
     */
    private void updateAccessibility(final Boolean chatOpen) {
        garvoRo.onEvent();
        if (isChatFragmentVisible()) {
            mainContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        } else {
            mainContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * The bottom padding follows the current peek height, so call this after the peek height
     * changes.
     */
    private void applyMapPadding(Insets insets) {
        if (ObjectsUtils.isNonNull(insets)) {
            mapViewModel.setCameraBounds(20, insets.top, 20, bottomSheetBehavior.getPeekHeight());
            olaMapViewModel.setPadding(20, insets.top, 20, bottomSheetBehavior.getPeekHeight());
        }
    }

    /**
     * Observers owned by this fragment are removed before the event value is reset.
     */
    private void removeObservers() {
        trackRideViewModel.chatViewModel.getMessages().removeObservers(this);
        trackRideViewModel.chatViewModel.getMessages().setValue(null);
    }

    static void setEventConsumed(TrackRideFragment rideFragment, boolean consumed) {
        rideFragment.eventConsumed = consumed;
    }

    /**
     * Idle also needs slideAnimator to be null, so the animator reference must be cleared when the
     * slide ends.
     */
    private boolean isSheetIdle() {
        return bottomCardFrame.getVisibility() == View.VISIBLE && slideAnimator == null;
    }

    /**
     * This uses the same first-match rule as findCardCta but returns only the URL.
     */
    private String getCtaUrl(String template) {
        List<TrackResponseModel.CardCta> ctaList = trackRideViewModel.getCardCtas();
        if (ObjectsUtils.isNotEmptyList(ctaList)) {
            for (TrackResponseModel.CardCta cta : ctaList) {
                if (template.equalsIgnoreCase(cta.getTemplate())) {
                    return cta.getCtaUrl();
                }
            }
        }
        return null;
    }

    /**
     * A null GPS state is ignored.
     */
    private void onGpsStateChanged(Boolean gpsEnabled) {
        if (gpsEnabled != null) {
            updateLiveLocationView();
            OLog.debug("LIVE_LOCATION --TRACK handleGpsState : " + gpsEnabled + " , " + StringUtils.isGpsEnabled(getContext()));
        }
    }

    private boolean isLiveLocationActive() {
        return mainViewModel7.isOlaMapActive() && !isLiveLocationPaused();
    }

    private void dismissTopSnackbar() {
        alertDialogManager.dismissDialog();
    }

    private void onHttpsError(HttpsErrorCodes errorCode) {}

    /**
     * The bottom padding is 40 dp converted to pixels. For example, at density 2.0 it is 80 px.
     */
    private void updateMapInsets(){
        int padding = (int) StringUtils.dpToPx(40f);
        mapViewModel.setCameraBounds(10, 10, 10, padding);
        olaMapViewModel.setPadding(10, 10, 10, padding);
    }

    // Defers the peek height update until the group has been laid out
    private void waitForLayout() {
        // A visible group with zero height has not been laid out yet. The listener removes itself
        // before refreshing, so the refresh runs once per call. A hidden or already measured group
        // is handled at once.
        if (contentGroup.getVisibility() == View.VISIBLE && contentGroup.getHeight() == 0) {
            contentGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updatePeekHeight();
                }
            });
        } else {
            updatePeekHeight();
        }
    }

    static void setPendingFlag(TrackRideFragment rideFragment, Boolean flag) {
        rideFragment.pendingFlag = flag;
    }

    private boolean isPreTripState(String state) {
        return "CALL_DRIVER".equalsIgnoreCase(state) || "CLIENT_LOCATED".equalsIgnoreCase(state)
                || "SOFT_ALLOCATION".equalsIgnoreCase(state);
    }

    /**
     * Only enabled actions are handled, and each is disabled afterwards so the same object is not
     * shown twice.
     */
    private void handleRideAction(TrackRideInfo rideAction){
        if(ObjectsUtils.isNonNull(rideAction) && rideAction.enabled){
            appConfig.wantToBeInPip(true);
            if("cancel_ride".equalsIgnoreCase(rideAction.reason)){
                dismissBottomSheetDialog();
            }
            // A successful drop update refreshes the view and closes any open dialog instead of
            // showing a message.
            if(isUpdateDropWaypointsAction(rideAction.reason)&& TrackRideInfo.ResultStatus.SUCCESS.equals(rideAction.result)){
                if (trackRideViewModel.getTrackResponse().getValue() != null) {
                    updateTrackRideView(trackRideViewModel.getTrackResponse().getValue());
                }
                applyPipFlag(false);
                analytics.trackWaypointsSuccess();
                alertDialogManager.dismissDialog();
                rideAction.enabled = false;
            } else {
                final String headerMsg = ObjectsUtils.isNotEmpty(rideAction.title)? rideAction.title : getEditDropMessage(rideAction.reason,rideAction.result);
                final String subTitle = ObjectsUtils.isNotEmpty(rideAction.subtitle)? replaceCardDetails(rideAction.subtitle) : getErrorMessage(rideAction.reason,rideAction.result);
                // Repricing is shown with the restore flag false and other drop update results
                // with it true. The header and subtitle built above are used only by the final
                // branch.
                if(isRepricing(rideAction.reason)){
                    showAfterDelay(rideAction,false);
                } else {
                    if(isUpdateDropWaypointsAction(rideAction.reason)){
                        showAfterDelay(rideAction,true);
                    } else {
                        applyPipFlag(false);
                        alertDialogManager.setDismissLocked(false);
                        alertDialogManager.showOkMessageWithImage(headerMsg,subTitle,getDialogImageRes(rideAction.result, rideAction.reason));
                    }
                }
                rideAction.enabled = false;
            }
        }
    }

    /**
     * Live location counts as paused in every booking state except CALL_DRIVER and CLIENT_LOCATED,
     * including a null state.
     */
    private boolean isLiveLocationPaused() {
        String status = trackRideViewModel.getBookingState();
        return !"CALL_DRIVER".equalsIgnoreCase(status) && !"CLIENT_LOCATED".equalsIgnoreCase(status);
    }

    private void dismissCancelDialog() {
        cancelDialog.dismiss();
        analytics.trackCoRiderCtaClick();
    }

    private void onRideInfoChanged(LiveLocationResponse liveLocationResponse) {
        if (liveLocationResponse != null) {
            startLiveLocationService(liveLocationResponse);
        }
    }

    /**
     * Sums the measured heights of the fixed sections, then adds the extra that depends on trip
     * type. Example: with 253 px of sections on a T2 trip at density 3.0, 364 dp adds 1092 px for
     * a total of 1345 px, which is then capped at fullSheetHeight. Returns early when the fragment
     * is detached, because the views may not be measured then.
     */
    private void updatePeekHeight() {
        if(!isAdded()) return;
        int peekHeight = tripInfoView.getHeight() + 0 +
                footerView.getHeight() +
                actionView.getHeight() +
                dividerView.getHeight() +
                brandingView.getHeight();

        if (getView() != null) {
            View weatherVideoView = getView().findViewById(R.id.weather_video_view);
            if (weatherVideoView != null) {
                peekHeight += weatherVideoView.getHeight();
            }
        }
        if (cardController.isFeedAndMapFlowEligible(trackRideViewModel.getTrackResponse().getValue())) {
            peekHeight = peekHeight + engagementHelper.getEngagementHeight();
        }
        peekHeight += bottomSheetContainer.getHeight();
        if (isTripTypeT2()) {
            peekHeight += (int) StringUtils.dpToPx(364f);
            if (peekHeight > fullSheetHeight) {
                peekHeight = fullSheetHeight;
            }
        } else {
            peekHeight += getBottomSheetPeekHeight();
            if (peekHeight > maxSheetHeight) {
                peekHeight = maxSheetHeight;
            }
        }

        // Only a changed height is applied, so repeated layout passes do not keep resetting the
        // map padding. setPeekHeight must run before updateMapPadding, because applyMapPadding
        // reads the peek height back from the behaviour.
        if (collapsedPeekHeight != peekHeight) {
            collapsedPeekHeight = peekHeight;
            bottomSheetBehavior.setPeekHeight(peekHeight);
            updateMapPadding();
            olaMapViewModel.setBottomPadding(collapsedPeekHeight);
        }
    }

    /**
     * This only sends when chat is open and getLicenseNumber() returns non-empty text.
     */
    private void sendArrivedMessage(String fareText) {
        String driverName = trackRideViewModel.getLicenseNumber();
        final ChatFragment fragment = findChatFragment();
        if (fragment != null && ObjectsUtils.isNotEmpty(driverName)) {
            fragment.onArrivedStateChanged(new ChatFragment.StateUpdateParams("Arrived", driverName, fareText, trackRideViewModel.hasInTripLocation()));
        }
    }

    static void setStateChanged(TrackRideFragment rideFragment, boolean changed) {
        rideFragment.stateChanged = changed;
    }

    /**
     * Nothing happens unless an instrument with an id and a subtype is selected. CHANGE_AND_PAY
     * with a supported wallet subtype pays with the CVV and headers. Everything else only changes
     * the payment method.
     */
    private void processInstrumentPayment() {
        if (ObjectsUtils.isNonNull(selectedInstrument) && ObjectsUtils.isNotEmpty(selectedInstrument.instrumentId) && ObjectsUtils.isNotEmpty(selectedInstrument.attributes.subType)) {
            if (PaymentFlow.CHANGE_AND_PAY == paymentMode && WalletUtils.isSupportedInstrument(selectedInstrument.attributes.subType)) {
                trackRideViewModel.paymentController.changeCardAndPay(selectedInstrument.instrumentId,
                        selectedInstrument.attributes.type,
                        selectedInstrument,
                        attrCvv,
                        trackRideViewModel.getFareText(),
                        getAuthToken(),
                        PaymentParameterProvider.getStandardHeaders(requireContext()),
                        PaymentParameterProvider.getPaymentParamsForSource(requireContext(), "intrip"));
            } else {
                paymentHandler.changePayment(trackRideViewModel.buildPaymentRequest(selectedInstrument.attributes.subType, selectedInstrument.instrumentId, trackRideViewModel.getBookingId(), rideViewModel.getEffectiveRideType(), paymentMode.toString(), false));
            }
        }
    }
    private LatLng driverMarkerData;
    private TrackRideDelegate sosState;
    private BottomSheetDialog driverSheet;
    private final String tag;

    /**
     * RECYCLERVIEW SCROLL LISTENER
     */
    private void setupScrollListeners() {
        // The branding list logs only when scrolling settles, not on every scrolled pixel, so one
        // gesture gives at most one log call.
        brandingList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Fields of the listener object, overwritten on each idle state; they carry nothing
            // from one scroll gesture to the next.
            int lastVisibleItem, totalItems;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // When scrolling stops, log how far the branding list was scrolled
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Get last visible item
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition() + 1;
                    totalItems = mLayoutManager.getItemCount();
                    // Logging is gated on the driver marker, because its latitude and longitude
                    // are sent with the event.
                    if (ObjectsUtils.isNonNull(driverMarkerData)) {
                        trackRideViewModel.brandingViewModel.logScroll(
                                trackRideViewModel.getBookingId(),
                                trackRideViewModel.getBookingState(),
                                String.valueOf(driverMarkerData.latitude),
                                String.valueOf(driverMarkerData.longitude),
                                lastVisibleItem, totalItems, (lastVisibleItem == totalItems),
                                TrackRideFragment.isSafetyPending(TrackRideFragment.this));
                    }
                }

            }

            // Only calls super; any per-pixel work added here runs on every scroll frame.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // feedSource must already be set, because the controller is built from it and handed to
        // the Epoxy list before that list's scroll listener is added.
        controller = new TrackRideController(feedSource, CustomerSession.getSessionId());
        epoxyRecyclerView.setController(controller);
        epoxyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The cards-prepared flag is cleared only when a scroll settles while SOS is
                // active; scrolls in any other state leave it unchanged.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && TrackRideFragment.isSosActive(TrackRideFragment.this)) {
                    cardsPrepared = false;
                }
            }
        });
        bottomSheetScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // While the sheet is collapsed, an inner scroll expands the sheet instead of
                // moving the content. The nested scroll is stopped first so the same gesture does
                // not keep scrolling after the state change.
                if (TrackRideFragment.getBottomSheetBehavior(TrackRideFragment.this).getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    v.stopNestedScroll();
                    TrackRideFragment.getRecyclerView(TrackRideFragment.this).stopScroll();
                    TrackRideFragment.getBottomSheetBehavior(TrackRideFragment.this).setState(BottomSheetBehavior.STATE_EXPANDED);
                    v.smoothScrollTo(scrollX, 0);
                } else if (TrackRideFragment.getBottomSheetBehavior(TrackRideFragment.this).getState() == BottomSheetBehavior.STATE_EXPANDED && scrollY < 20) {
                    TrackRideFragment.getBottomSheetBehavior(TrackRideFragment.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // Runs on every scroll change, whichever branch above was taken.
                TrackRideFragment.refreshTrackRide(TrackRideFragment.this);
            }
        });
    }

    /**
     * Only a successful payment result refetches instruments with balance, using the current
     * pickup value; any other result changes nothing.
     */
    private void handleWalletPaymentResult(Intent data) {
        final PaymentResultData parsedResult = PaymentResultParser.parseResult(data);
        if (parsedResult.isSuccess()) {
            walletBalanceViewModel.fetchInstrumentsWithBalance((LocationData) rideViewModel.getPickupMediatorLive().getValue(), null, true);
        }
    }

    private void onRideStateReset() {
        alertDialogManager.dismissDialog();
    }

    /**
     * Static setter so code outside the fragment can set the private selected instrument.
     */
    static void setSelectedInstrument(TrackRideFragment fragment, Instrument instrument) {
        fragment.selectedInstrument = instrument;
    }

    /**
     * This function wil close the bottom sheet dialog.
     */
    private void dismissBottomSheetDialog(Event<Boolean> event) {
        if (driverSheet != null) {
            driverSheet.dismiss();
            driverSheet = null;
        }
    }

    /**
     * The event's content is not read; any consent event refreshes the coins card.
     */
    private void refreshAfterConsent(Event<Boolean> event) {
        refreshCoinsCard();
    }

    private boolean isUpdateDropWaypointsAction(String action) {
        // Case-insensitive, so "UPDATE_DROP_WAYPOINTS" also matches.
        return "update_drop_waypoints".equalsIgnoreCase(action);
    }

    private boolean isTrackIdMatching(String status) {
        // Reloads dropUpdate from the view model on every call, so the field is refreshed even
        // when the method returns false.
        dropUpdate = trackRideViewModel.getUpdateLocation();
        if (ObjectsUtils.isNonNull(dropUpdate) && ObjectsUtils.isNonNull(dropUpdate.getStatus()) && dropUpdate.getStatus().equals(status)) {
            return true;
        }
        return false;
    }

    private int getBottomSheetPeekHeight() {
        // 280 dp when not refreshing and a coins redemption exists, otherwise 182 dp; the cast
        // drops any fractional pixel.
        return (int) (!isRefreshing && trackRideViewModel.getCoinsRedemption() != null ? StringUtils.dpToPx(280.0f) : StringUtils.dpToPx(182.0f));

    }

    private void showLiveLocationConsentSheet(boolean isFromRideStarted) {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated calls never stack consent sheets.
        if (liveLocationDialog == null || !liveLocationDialog.isShowing()) {
            consentSheetResult = null;
            liveLocationDialog = new BottomSheetDialog(requireContext(), R.style.bottomSheetDialogStyle);
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            LiveLocationConsentBottomSheetBinding liveLocationConsentBottomSheetBinding = LiveLocationConsentBottomSheetBinding.inflate(layoutInflater,
                    null, false);
            LiveLocationBottomSheetView liveLocationBottomSheetView = new LiveLocationBottomSheetView(liveLocationConsentBottomSheetBinding);
            LiveLocationBottomSheetView.UiModel uiModel = new LiveLocationBottomSheetView.UiModel();
            final TrackResponseModel trackResponseModel = (TrackResponseModel) trackRideViewModel.getTrackResponse().getValue();
            // Defaults to false when there is no track response, and that false is what the open
            // event reports.
            boolean liveLocationSharingEnabled = false;
            if (ObjectsUtils.isNonNull(trackResponseModel)) {
                liveLocationSharingEnabled = trackResponseModel.getLiveLocationSharingEnabled();
                trackResponseModel.getShowLiveLocationView();
                uiModel.setLiveLocationOn(liveLocationSharingEnabled);
            }
            LiveLocationAnalytics.trackConsentSheetOpen(liveLocationSharingEnabled, StringUtils.isLocationEnabled(getContext()), isFromRideStarted);
            // Marked as shown before the dialog appears, so it stays marked even if the user
            // dismisses the sheet without choosing.
            coRiderSheet.setLiveLocationConsentSheetShown(true);
            ConfigurationResponse configurationResponse = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
            if (ObjectsUtils.isNonNull(configurationResponse)) {
                uiModel.setLocation(configurationResponse.customerLiveLocation);
            }
            // The callback captures this uiModel, so the toggle acts on the same model the view is
            // bound to.
            uiModel.setCallback(isLiveLocationOn -> toggleLiveLocationSharing(uiModel, isLiveLocationOn));
            liveLocationBottomSheetView.bindUiModel(uiModel);
            liveLocationDialog.setContentView(liveLocationConsentBottomSheetBinding.getRoot());
            // Tapping outside dismisses the sheet without a choice, leaving consentSheetResult
            // null.
            liveLocationDialog.setCanceledOnTouchOutside(true);
            liveLocationDialog.show();
        }
    }

    /**
     * CREATING CUSTOM ETA VIEW FOR THE CAB MARKER
     */
    private View createEtaInfoView(MapMarkerView mapMarkerView) {
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied to the returned view.
        final View informationView = layoutInflater.inflate(R.layout.cab_eta_info, null);
        ((TextView) informationView.findViewById(R.id.txt_eta_value)).setText(getDryRunDistanceText());
        return informationView;
    }

    /**
     * SHOW TRANSACTION FTUX
     */
    private void onPaymentCardAction(PaymentCardInfo paymentCardInfo, String analyticsKey, String analyticsValue, View view) {
        cardContainer.showFtuxDialog(paymentCardInfo);
        trackTapEvent(analyticsKey, analyticsValue);
    }

    /**
     * With pre-auth for drop enabled, the screen is reset and redrawn from the current track
     * response before the waypoints change. The waypoint update itself always runs, enabled or
     * not.
     */
    private void onLocationsUpdated(ArrayList<LocationData> waypointList) {
        if (trackRideViewModel.isPreAuthForDropEnabled()) {
            resetTrackRideState();
            applyPipFlag(true);
            if (trackRideViewModel.getTrackResponse().getValue() != null) {
                updateTrackRideView((TrackResponseModel) trackRideViewModel.getTrackResponse().getValue());
            }
            analytics.trackShimmerShown();
            updateBottomViews();
        }
        trackRideViewModel.updateWaypoints(waypointList, false, false);
    }

    /**
     * Replaces sosData on every call. The bundle keys are the ones SosData is built from; the
     * action is set afterwards on the new object.
     */
    private void prepareSosData(final String action) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_source", BookingAllocationFragment.ScreenType.TRACK_RIDE_SCREEN.name());
        bundle.putString("category_id", trackRideViewModel.getCategoryId());
        bundle.putString("booking_id", trackRideViewModel.getBookingId());
        bundle.putString("state_id", trackRideViewModel.getBookingState());
        this.sosData = new SosData(bundle);
        sosData.setAction(action);
    }

    /**
     * Walks the feed entries in feedSource order. Each entry is bound to at most one container per
     * pass, and entries whose case produces no data are left unbound.
     */
    private void buildContainers(TrackResponseModel trackResponseModel) {
        clearContainerState();
        List<FeedSourceEntry> sourceEntries = feedSource.getEntries();
        for (final FeedSourceEntry feedSourceEntry : sourceEntries) {
            ContainerData containerData = null;
            switch (feedSourceEntry.source) {
                case DRIVER:
                    final DriverContainerData containerData1 = new DriverContainerData.Builder()
                            .setBookingDetail(trackResponseModel.getBookingDetails())
                            .setRideInfo(trackResponseModel.getDriverDetails())
                            .setVehicleDetails(trackResponseModel.getVehicleDetails())
                            .setChatInfo(trackResponseModel.getChatInfo())
                            .setDriverInfo(trackResponseModel.getSoftAllocationInfo())
                            .setTripId(trackResponseModel.getRideText())
                            .setNavigator(navigator)
                            .setChatState(LiveDataExtensionsKt.valueOrDefault(trackRideViewModel.chatViewModel.getChatEnabledLive(), Boolean.FALSE).booleanValue(), chatInfo, chatStripState)
                            .setStatusInfo(trackResponseModel.getInTripMessages())
                            .setRideStatus(trackRideViewModel.getCtaConfigs())
                            .setIsCabAssigned(trackResponseModel.getTripDetails() == null)
                            .build();
                    containerData = containerData1;
                    // Keeps the last built driver container for later use outside this pass.
                    driverData = containerData1;
                    break;
                case PAYMENT:
                    // Runs before the payment container is built, so the instrument card reflects
                    // the current pending state first.
                    setInstrumentCard(paymentInstrument, trackRideViewModel.isPaymentPending());
                    containerData = buildPaymentContainerData(trackResponseModel);
                    break;
                case SEARCH:
                    SearchContainerData.Builder builder = new SearchContainerData.Builder();
                    final TrackResponseModel.RideLocationDetails rideLocationDetails = trackResponseModel.getRideLocationDetails();
                    // Sharing is enabled exactly when the ride location details pass the same
                    // check used to fill the card below.
                    builder.setNavigator(navigator).setIsShareEnabled(ObjectsUtils.isNonNull(rideLocationDetails));
                    if (ObjectsUtils.isNonNull(rideLocationDetails)) {
                        final TrackResponseModel.PickupDetails pickupDetail = rideLocationDetails.getPickup();
                        if (ObjectsUtils.isNonNull(pickupDetail)) {
                            // The pickup becomes editable, with the edit action, only while
                            // payment is pending.
                            if (isPaymentPending()) {
                                pickupDetail.setEditable(true);
                                pickupDetail.setAction(() -> onPickupEditClicked());
                            }
                            LatLng latLng = getPickupLatLng();
                            String status = getStatusMessage();
                            // Server pickup coordinates and address are overridden only when both
                            // a local position and a status message are available.
                            if (ObjectsUtils.isNonNull(latLng) && ObjectsUtils.isNotEmpty(status)) {
                                pickupDetail.setLat(latLng.latitude);
                                pickupDetail.setLng(latLng.longitude);
                                pickupDetail.setAddress(status);
                            }
                            builder.setSearchCard(pickupDetail);
                        }
                        builder.setIsEditEnabled(trackRideViewModel.isPreAuthForDropEnabled());
                        builder.setIsEditable(trackRideViewModel.isEditDropEnabled());
                        // Per update status: "success" uses the updated waypoints, "failure" and
                        // "expired" fall back to the server waypoints, "request_forwarded" uses
                        // local waypoints when there are any, and every other case uses the server
                        // waypoints.
                        if (trackRideViewModel.hasUpdateLocation()) {
                            String updatedLocationId = trackRideViewModel.getUpdateLocationId();
                            // The search view is visible only while the update request is
                            // forwarded.
                            builder.setIsSearchVisible("request_forwarded".equalsIgnoreCase(updatedLocationId));
                            if ("success".equalsIgnoreCase(updatedLocationId)) {
                                // editDropAckFlowShowed makes the success toast and the failure
                                // sheet appear once per update. It is set back to false at
                                // "request_forwarded", so the next result is acknowledged again.
                                if (!appConfig.editDropAckFlowShowed) {
                                    showToast("Your drop location was updated successfully");
                                    appConfig.editDropAckFlowShowed = true;
                                    appConfig.editDropAckFlowUpdated = true;
                                    analytics.trackAckSuccess();
                                }
                                builder.setWayPoints(trackRideViewModel.getUpdateWaypoints());
                            } else if ("failure".equalsIgnoreCase(updatedLocationId) || "expired".equalsIgnoreCase(updatedLocationId)) {
                                dropUpdate = trackRideViewModel.getUpdateLocation();
                                builder.setWayPoints(rideLocationDetails.getWaypoints());
                                if (!appConfig.editDropAckFlowShowed && ObjectsUtils.isNonNull(dropUpdate)) {
                                    appConfig.editDropAckFlowShowed = true;
                                    appConfig.editDropAckFlowUpdated = true;
                                    analytics.trackAckFailure(
                                            ObjectsUtils.isNonNull(dropUpdate) ? dropUpdate.getHeader() : "", updatedLocationId);
                                    TrackRideInfo trackRideInfo = new TrackRideInfo("update_drop_waypoints", TrackRideInfo.ResultStatus.FAILURE);
                                    trackRideInfo.options = dropUpdate.getCtas();
                                    // Server header and text win; the fallbacks are derived from
                                    // the reason and result of this FAILURE info.
                                    trackRideInfo.title = ObjectsUtils.isNotEmpty(dropUpdate.getHeader()) ? dropUpdate.getHeader()
                                            : getEditDropMessage(trackRideInfo.reason, trackRideInfo.result);
                                    trackRideInfo.subtitle = ObjectsUtils.isNotEmpty(dropUpdate.getText()) ? dropUpdate.getText()
                                            : getErrorMessage(trackRideInfo.reason, trackRideInfo.result);
                                    trackRideInfo.note = dropUpdate.getReason();
                                    showAfterDelay(trackRideInfo, true);
                                }
                            } else if ("request_forwarded".equalsIgnoreCase(updatedLocationId) && ObjectsUtils.isNotEmptyList(getWayPoints())) {
                                // Reached only when the status is forwarded and local waypoints
                                // exist; otherwise the final else uses the server waypoints.
                                appConfig.editDropAckFlowShowed = false;
                                builder.setWayPoints(getWayPoints());
                            } else {
                                builder.setWayPoints(rideLocationDetails.getWaypoints());
                            }
                        } else {
                            builder.setWayPoints(rideLocationDetails.getWaypoints());
                        }
                        builder.setIsWayPointsSupported(rideLocationDetails.isWayPointEnabled());
                    }
                    String categoryId = trackRideViewModel.getCategoryId();
                    // A null category id leaves the builder's own default in place.
                    if (categoryId != null) {
                        builder.setCategoryId(categoryId);
                    }
                    if (ObjectsUtils.isNonNull(trackResponseModel.getBookingDetails())) {
                        ShareTrackRideResponse shareTrackRideResponse = trackResponseModel.getBookingDetails().getShareTrackRideData();
                        // Passengers and cab waypoints are set only when the share data and the
                        // respective list both pass the checks.
                        if (ObjectsUtils.isNonNull(shareTrackRideResponse) && ObjectsUtils.isNotEmptyList(shareTrackRideResponse.getPassengerList())) {
                            builder.setPassengers(shareTrackRideResponse.getPassengerList());
                        }
                        if (ObjectsUtils.isNonNull(shareTrackRideResponse) && ObjectsUtils.isNotEmptyList(shareTrackRideResponse.getCabWayPoints())) {
                            builder.setCabWayPoints(shareTrackRideResponse.getCabWayPoints());
                        }
                    }
                    builder.setBookingDetail(trackResponseModel.getBookingDetails())
                            .setCabTracking(trackResponseModel.getTripData())
                            .setTripNote(trackResponseModel.getRideText())
                            .setIsCancellable(ObjectsUtils.isNonNull(trackResponseModel.getSoftAllocationInfo()) && ObjectsUtils.isNonNull(trackResponseModel.getBookingDetails()))
                            .setIsSharedRide(LiveDataExtensionsKt.valueOrDefault(trackRideViewModel.chatViewModel.getChatEnabledLive(), Boolean.FALSE).booleanValue())
                            .setRiderInfo(trackRideViewModel.getRiderInfo())
                            .setFareDetails(trackRideViewModel.getCtaConfigs());
                    containerData = builder.build();
                    break;
                case BENEFIT_CARD:
                    final BenefitContainerData containerData2 = new BenefitContainerData.Builder()
                            .setBenefitCards(trackRideViewModel.getBenefitCards())
                            .setBenefitListener((title, actionTag, actionLabel) -> handleActionLink(title, actionTag, actionLabel))
                            .build();
                    containerData = containerData2;
                    break;
                case DRIVER_TIPPING:
                    final DriverTippingContainerData containerData3 = new DriverTippingContainerData.Builder()
                            .setDriverTippingData(trackResponseModel.getDriverTippingCardData())
                            .build();
                    containerData = containerData3;
                    break;
                case OFFERS:
                    List<PaymentOffer> paymentOfferList = getPaymentOffers();
                    final OffersContainerData containerData4 = new OffersContainerData.Builder()
                            .setTitle(getString(R.string.label_cashless_offers))
                            .setOfferDisplayCount(getOfferCardCount())
                            .setFooterCta(getString(R.string.label_view_all_offers))
                            .setOffers(paymentOfferList)
                            .setNavigationHandler(navigator)
                            .setHideOfferCard(trackResponseModel.getHideOffersCard())
                            .build();
                    containerData = containerData4;
                    // The poll events manager keeps this analytics event from repeating: it fires
                    // only when not yet recorded, and recording it blocks later sends.
                    if (!pollEventsManager.containsEvent("cashless_offers_card_shown")) {
                        analytics.trackCashlessOffersShown();
                        pollEventsManager.addEvent("cashless_offers_card_shown");
                    }
                    break;
                case RATING:
                    if (ObjectsUtils.isNonNull(trackResponseModel) && ObjectsUtils.isNonNull(trackResponseModel.getRatingCard())) {
                        PayloadDetails ratingCard = trackResponseModel.getRatingCard();
                        final RatingContainerData containerData5 = new RatingContainerData.Builder()
                                .setTitle(ratingCard != null ? ratingCard.getRideRatingTitle() : "")
                                .setRating(ratingCard != null ? ratingCard.getRating() : 0.0f)
                                .setListener(createRatingListener(ratingCard))
                                .setBookingId(ratingCard != null ? ratingCard.getBookingId() : "")
                                .build();
                        containerData = containerData5;
                    }
                    break;
                case DIRECTIONS:
                    final DirectionsContainerData containerData6 = new DirectionsContainerData.Builder().setPickupNotes(trackResponseModel.getPickupNotes())
                            .setNavigationHandler(navigator)
                            .build();
                    containerData = containerData6;
                    break;
                case MERCHANDISING:
                    if (ObjectsUtils.isNonNull(trackResponseModel)) {
                        final AmenitiesContainerData containerData7 = new AmenitiesContainerData.Builder()
                                .setFeatureCards(trackResponseModel.getFeatureCardData())
                                .build();
                        containerData = containerData7;
                    }
                    break;
                case VEHICLE_STATS:
                    if (ObjectsUtils.isNonNull(trackResponseModel)) {
                        final VehicleStatContainerData containerData8 = new VehicleStatContainerData.Builder()
                                .setVehicleStatCard(trackResponseModel.getVehicleStatCard())
                                .build();
                        containerData = containerData8;
                    }
                    break;
                case WEATHER:
                    if (ObjectsUtils.isNonNull(trackResponseModel)) {
                        final WeatherContainerData containerData9 = new WeatherContainerData.Builder()
                                .setWeatherNotes(trackResponseModel.getWeatherNotes())
                                .setListener(weatherCardListener)
                                .build();
                        containerData = containerData9;
                    }
                    break;
                case BANNER_CARD:
                    if (ObjectsUtils.isNonNull(trackResponseModel)) {
                        final BannerCardContainerData containerData10 = new BannerCardContainerData.Builder()
                                .setBannerCards(trackResponseModel.getBannerCardInfo())
                                .build();
                        containerData = containerData10;
                    }
                    break;
                case DISCLAIMER_CARD:
                    if (ObjectsUtils.isNonNull(trackResponseModel)) {
                        final DisclaimerCardContainerData containerData11 = new DisclaimerCardContainerData.Builder()
                                .setDisclaimerCard(trackResponseModel.getDisclaimerCard())
                                .build();
                        containerData = containerData11;
                    }
                    break;
                case RIDE_EXP_CARD:
                    final RideExpCardContainerData.Builder rideExpBuilder = new RideExpCardContainerData.Builder();
                    InRideEngagementStore inRideEngagementStore = null;
                    // When not eligible, the container is still built with a null engagement
                    // model, so this entry is always bound.
                    if (cardController.isFeedFlowEligible(trackResponseModel)) {
                        inRideEngagementStore = cardController.refreshInRideEngagement();
                    }
                    containerData = rideExpBuilder.setEngagementModel(inRideEngagementStore).build();
                    break;
                case ADDRESS_CARD:
                    // Address and help/cancel cards are built only for the T2 trip type; for other
                    // types these entries stay unbound.
                    if (isTripTypeT2() && ObjectsUtils.isNonNull(trackResponseModel)) {
                        AddressContainerData addressContainerData = new AddressContainerData.Builder()
                                .setPickupDetails(trackRideViewModel.getRideLocationDetails2())
                                .setPackageDetails(trackResponseModel.getPackageDetails())
                                .build();
                        containerData = addressContainerData;
                    }
                    break;
                case HELP_AND_CANCEL:
                    if (isTripTypeT2() && ObjectsUtils.isNonNull(trackResponseModel)) {
                        HelpAndCancelContainerData helpAndCancelContainerData = new HelpAndCancelContainerData.Builder()
                                .setTrackRideTemplate(isTripTypeT2())
                                .setListener(helpAndCancelListener)
                                .setState(trackResponseModel.getBookingDetails().getBookingState())
                                .build();
                        containerData = helpAndCancelContainerData;
                    }
                    break;
                case TRIP_DETAIL:
                    if (ObjectsUtils.isNonNull(trackResponseModel) && ObjectsUtils.isNonNull(trackResponseModel.getTripDetails())) {
                        containerData = TripDetailsData.TripDetailsBuilder.withTripDetails(trackResponseModel.getTripDetails()).withListener(
                                () -> onBottomPanelDismissed())
                                .build();
                        // The trip-details screen view is logged only the first time the event is
                        // recorded, not on every rebuild.
                        if (!pollEventsManager.containsEvent("trip_details_shown")) {
                            sosState.logScreenView();
                            pollEventsManager.addEvent("trip_details_shown");
                        }
                    }
                    break;
                default:
                    break;
            }
            // Peek height is recalculated after each binding, so the last bound card decides the
            // final value.
            if (ObjectsUtils.isNonNull(containerData)) {
                feedSourceEntry.container.bindContainer(containerData);
                updatePeekHeight();
            }
        }
    }

    /**
     * Static setter so code outside the fragment can record the last poll time.
     */
    static void setLastRefreshTime(TrackRideFragment fragment, long lastPollTime) {
        fragment.lastPollTime = lastPollTime;
    }
    private UpdateLocationInTrack updateLocationInTrack;
    private TextView currentLocationView;
    private final AddressResolver.LocationResultListener addressListener = this::setAddressText;
    private BottomSheetDialog expandedSheet;
    private AppCompatTextView infoTextView;

    /**
     * Always caches the view model's current update-location into the field as a side effect, even
     * when the ids differ. A null track or a null track id never matches.
     */
    private boolean isSameUpdateLocation(String id) {
        UpdateLocationInTrack track = trackRideViewModel.getUpdateLocationInTrack();
        updateLocationInTrack = track;
        if (track != null) {
            String trackId = track.getRequestId();
            if (trackId != null && trackId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void fetchDtmfDetails() {
        trackRideViewModel.getSosRepository().getDtmfToken(trackRideViewModel.getBookingId(), trackRideViewModel.getCrn(),
                trackRideViewModel.getPickupLocationData(), trackRideViewModel.getCountryCode(), dtmfCallback);
    }

    /**
     * The live-location icon is shown only when the track response asks for it. The sharing
     * service is started at most once, since a running service is left alone. Stored credentials
     * are used when present; otherwise they are requested through trackRideType. If the response
     * is null, the icon is hidden and sharing is left untouched.
     */
    private void updateLiveLocationView() {
        TrackResponseModel trackResponseModel = trackRideViewModel.getTrackResponse().getValue();

        if (trackResponseModel != null && trackResponseModel.getShowLiveLocationView()) {
            callImageView.setVisibility(View.VISIBLE);

            if (trackResponseModel.getLiveLocationSharingEnabled() && StringUtils.isLocationEnabled(getContext())) {
                if (!isLiveLocationServiceRunning()) {
                    Event<LiveLocationResponse> event = rideViewModel.getCredentialsEvent().getValue();
                    if (event != null && event.peekContent() != null) {
                        startLiveLocationService(event.peekContent());
                    } else {
                        rideViewModel.trackRideType("live_location", DeviceInfo.getDeviceId(), appConfig.getCurrentCity());
                    }
                }
                callImageView.setImageResource(R.drawable.icr_live_location_enabled);
            } else {
                // When sharing is disabled but location is on, sharing is not stopped here.
                // updateLocationSharing then decides from the customer-pings flag.
                if (!StringUtils.isLocationEnabled(getContext())) {
                    stopLiveLocationSharing();
                }
                callImageView.setImageResource(R.drawable.icr_live_location_disabled);
                updateLocationSharing(trackResponseModel);
            }
        } else {
            callImageView.setVisibility(View.GONE);
            updateLocationSharing(trackResponseModel);
        }
    }

    private void onToolTipClicked(View view) {
        startEditPickup("tool_tip");
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        hideKeyboard();
    }

    /**
     * Campaigns already requested are removed before the list is handed to the container. Cards
     * are rendered before visible ones are prepared, so impressions see the new set.
     */
    private void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> list) {
        ScrollViewImpressionHandler.removeRequestedCampaigns(list);
        discoveryManager.updateCampaigns(list, appConfig.trackedImpression);
        renderCards();
        prepareVisibleCards();
    }

    /**
     * T2 trips hide the bottom and curved backgrounds. Other trips paint the list white.
     */
    private void applyBackgroundState() {
        if (isTripTypeT2()) {
            bottomView.setVisibility(View.GONE);
            curvedView.setVisibility(View.GONE);
        } else {
            epoxyRecyclerView.setBackgroundResource(R.color.dk_white);
        }
    }

    private void onLocationUpdated(Location location) {
        if (ObjectsUtils.isNonNull(location)) {
            pickupLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            refreshRouteView();
        }
    }

    static void setTrackAnalytics(TrackRideFragment fragment, TrackRideAnalytics trackRideAnalytics) {
        fragment.analytics = trackRideAnalytics;
    }

    /**
     * The popup is shown only once linked accounts are refreshed. Otherwise this call only ensures
     * a UPI account and shows nothing.
     */
    private void handlePostTripPayment(TrackResponseModel.PaymentPopupCard paymentPopupCard) {
        if (RazorpayManager.INSTANCE.isAccountsRefreshed()) {
            DebugLogKt.logIfDogfood("post_trip_payment", "Account linked");
            showPostTripPayment(paymentPopupCard);
            return;
        }
        ensureUpiAccount();
    }

    /**
     * One dialog instance is reused for every call, so showing a new view replaces the previous
     * content. The content must be set before BottomSheetBehavior.from, because the view's parent
     * exists only after setContentView. With hiding turned off, the sheet closes only by an
     * outside touch or back.
     */
    private BottomSheetDialog showBottomSheet(View view) {
        BottomSheetBehavior<View> instance;
        if (cancelSheet == null) {
            cancelSheet = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        }
        cancelSheet.setContentView(view);
        cancelSheet.setCanceledOnTouchOutside(true);
        instance = BottomSheetBehavior.from((View) view.getParent());
        instance.setState(BottomSheetBehavior.STATE_EXPANDED);
        instance.setHideable(false);
        return cancelSheet;
    }

    /**
     * A null response changes nothing. Sharing stops whenever pings are off or device location is
     * off, even if the service was never started.
     */
    private void updateLocationSharing(TrackResponseModel trackResponseModel) {
        if (trackResponseModel != null) {
            if (trackResponseModel.getCustomerLocationPings() && StringUtils.isLocationEnabled(getContext())) {
                if (!isLiveLocationServiceRunning()) {
                    Event<LiveLocationResponse> event = rideViewModel.getCredentialsEvent().getValue();
                    if (event != null && event.peekContent() != null) {
                        startLiveLocationService(event.peekContent());
                    } else {
                        rideViewModel.trackRideType("live_location", DeviceInfo.getDeviceId(), appConfig.getCurrentCity());
                    }
                }
            } else {
                stopLiveLocationSharing();
            }
        }
    }

    /**
     * No state, or picture-in-picture mode, yields an empty transparent view. When edit pickup is
     * allowed, the edit-pickup bubble replaces every state. The marker's own info-window click is
     * turned off, so only the inflated view handles taps.
     */
    private View getInfoWindow(String state, String title, String unit, MapMarkerView markerView) {
        if (ObjectsUtils.isNonEmpty(state) && !trackRideViewModel.isInPipMode()) {
            if (isPaymentPending()) {
                markerView.setInfoWindowClickable(false);
                View view = layoutInflater.inflate(R.layout.popup_edit_pickup, null);
                ((TextView) view.findViewById(R.id.eta)).setText(title);
                view.setOnClickListener(this::onToolTipClicked);
                return view;
            }
            switch (state) {
                case "CALL_DRIVER": {
                    View view = layoutInflater.inflate(R.layout.info_driver_arriving, null);
                    ((TextView) view.findViewById(com.razorpay.R.id.title)).setText(title);
                    ((TextView) view.findViewById(R.id.unit)).setText(unit);
                    return view;
                }
                case "call_driver_with_driver_offline": {
                    View view = layoutInflater.inflate(R.layout.info_driver_offline, null);
                    ((TextView) view.findViewById(com.razorpay.R.id.title)).setText(title);
                    ((TextView) view.findViewById(R.id.unit)).setText(unit);
                    return view;
                }
                case "CLIENT_LOCATED":
                    return layoutInflater.inflate(R.layout.info_client_located, null);
                case "SOFT_ALLOCATION": {
                    View view = layoutInflater.inflate(R.layout.info_soft_allocation, null);
                    SoftAllocationMetadata.ValidityInfo info = trackRideViewModel.getSoftAllocationValidity();
                    // Without soft-allocation info, the layout keeps its default texts.
                    if (info != null) {
                        ((TextView) view.findViewById(R.id.unit)).setText(info.getSubTitle());
                        ((TextView) view.findViewById(com.razorpay.R.id.title)).setText(info.getTitle());
                    }
                    return view;
                }
                // Unknown states fall through to the transparent view.
                default:
                    break;
            }
        }
        return layoutInflater.inflate(R.layout.transparent_view, null);
    }

    /**
     * The open flag is set before expanding, so listeners see the sheet as open even if
     * expandedSheet is null.
     */
    private void onSheetShown(DialogInterface dialogInterface) {
        TrackRideSheetState.setSheetOpen(true);
        if (ObjectsUtils.isNonNull(expandedSheet)) {
            BottomSheetBehavior.from((FrameLayout) expandedSheet.findViewById(com.razorpay.R.id.design_bottom_sheet))
                    .setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    // Resumes the safety action that was waiting for GPS to be turned on.
    private void onGpsEnabled(Boolean enabled) {
        // A null or false value does nothing. Only SAFETY and EMERGENCY resume a flow, and the
        // emergency flow gets the reason stored earlier in pendingCancelReason.
        if (enabled != null && enabled) {
            OLog.debug("*** NO GPS onLocationEnabled on track");
            switch (isInTrip) {
                case SAFETY:
                    startSafetyFlow();
                    break;
                case EMERGENCY:
                    startEmergencyFlow(pendingCancelReason);
                    break;
                default:
                    break;
            }
            // Runs after the pending flow has started, whatever the mode was, including NA.
            NoGpsState.INSTANCE.getGpsEnabledEvent().setValue(null);
        }
    }

    /**
     * Both directions use the same 300 ms slide, so old and new texts move together.
     */
    private void setSwitcherAnimations(TextSwitcher switcher) {
        Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        inAnimation.setDuration(300L);
        outAnimation.setDuration(300L);
        switcher.setInAnimation(inAnimation);
        switcher.setOutAnimation(outAnimation);
    }

    /**
     * The emergency pulse is refreshed only for a booking that has a stored SOS state.
     */
    private void refreshSosState(boolean sosActive) {
        if (CustomerSession.getInstance(requireActivity()).getSosState(trackRideViewModel.getBookingId()) != null) {
            startEmergencyPulse(sosActive);
        }
    }

    static void resetTracking(TrackRideFragment fragment) {
        fragment.dismissBottomSheetDialog();
    }

    /**
     * Closes every dialog this screen may own before leaving. In picture-in-picture mode the ride
     * is marked completed and the task is sent back, but only while the activity is alive. The PiP
     * wish is cleared in every case.
     */
    private void onLeaveScreen() {
        hideKeyboard();
        if (alertDialogManager != null) {
            alertDialogManager.dismiss();
        }
        if (feedbackFragment != null) {
            feedbackFragment.dismiss();
        }
        if (nogpsSheet != null) {
            nogpsSheet.dismiss();
        }
        if (bottomSheetDialog3 != null && bottomSheetDialog3.isShowing()) {
            bottomSheetDialog3.dismiss();
        }
        if (trackRideViewModel.isInPipMode() && FragmentExtensionsKt.isActivityAlive(getActivity())) {
            isRideCompleted = true;
            getActivity().moveTaskToBack(false);
        }
        appConfig.wantToBeInPip(false);
    }

    private String getEtaValue() {
        TrackResponseModel.EtaInfoModel etaInfoModel = trackRideViewModel.getEtaInfo();
        return ObjectsUtils.isNonNull(etaInfoModel) ? etaInfoModel.getValue() : null;
    }

    /**
     * The close button is shown only when neither the divider nor the direction card is visible.
     * Live-location state is refreshed on every call.
     */
    private void updateViewVisibility() {
        if (dividerView.getVisibility() == View.VISIBLE || directionCard2.getVisibility() == View.VISIBLE) {
            closeButton2.setVisibility(View.GONE);
        } else {
            closeButton2.setVisibility(View.VISIBLE);
        }
        updateLiveLocationView();
    }

    /**
     * Markers are dropped while the list is null.
     */
    private void addMarker(MarkerObject markerObject) {
        if (markers != null) {
            markers.add(markerObject);
        }
    }

    private void onAutoClosed() {
        showBanner("AUTO_CLOSED");
    }

    /**
     * Only the drag start turns loading on; other labels are ignored.
     */
    private void onMapGestureEvent(LocationLabel locationLabel) {
        String label = locationLabel.label;
        switch (label) {
            case "drag_start":
                trackRideViewModel.getLoading().setValue(Boolean.TRUE);
                break;
            default:
                break;
        }
    }

    /**
     * A repeat count of -1 loops the animation without end. It is loaded and shown in a stopped
     * state, so the caller must start it.
     */
    private void startWalkInAnimation(CustomLottieAnimationView customLottieAnimationView) {
        customLottieAnimationView.setAnimation(R.raw.walkin_animation_white);
        customLottieAnimationView.stopAnimation();
        customLottieAnimationView.setRepeatCount(-1);
        customLottieAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * The text comes from the current ETA info, not from the eta argument. The argument is passed
     * through unchanged, and nothing is sent unless the chat screen exists.
     */
    private void sendEtaChatMessage(String eta) {
        String text = getEtaValue() + " " + getEtaUnit() + " away";
        ChatFragment chatFragment = findChatFragment();
        if (chatFragment != null && ObjectsUtils.isNonEmpty(text)) {
            chatFragment.onArrivedStateChanged(new ChatFragment.StateUpdateParams(null, text, eta, trackRideViewModel.hasInTripLocation()));
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            KeyboardAwarePopupWindow.hideKeyboard(getActivity());
        }
    }

    static void applyFlagState(TrackRideFragment fragment, boolean pipState) {
        fragment.updatePipState(pipState);
    }

    private void markSessionActive() {
        trackRideViewModel.chatViewModel.getCloseChatEvent().setValue(Boolean.TRUE);
    }

    private String getEtaUnit() {
        TrackResponseModel.EtaInfoModel etaInfoModel = trackRideViewModel.getEtaInfo();
        return ObjectsUtils.isNonNull(etaInfoModel) ? etaInfoModel.getUnit() : null;
    }

    /**
     * The message is marked handled even when it was skipped because chat is open or already
     * handled. This keeps the same message from being raised again. Only a non-empty message
     * replaces the strip, but the feed contract is notified either way.
     */
    private void handleChatMessage(SocketMessageInfo socketMessageInfo) {
        if (!socketMessageInfo.isHandled() && !isChatFragmentVisible()) {
            NewMessageInfo messageInfo = socketMessageInfo.getTrackRideStripNewMessageInfo();

            if (ObjectsUtils.isNonEmpty(messageInfo.getMessage())) {
                chatInfo = messageInfo;
                chatStripState = ChatStripUiRenderer.SmartReplyState.DEFAULT;
            }
            garvoRo.onEvent();
        }
        socketMessageInfo.setHandled(true);
    }

    /**
     * The toast is shown only when chat has been reported down while its screen is visible.
     */
    private void onChatStatusChanged(Boolean enabled) {
        if (enabled != null && !enabled && isChatFragmentVisible()) {
            markSessionActive();
            showToast("Sorry! please try again later");
        }
        trackRideViewModel.chatViewModel.getChatEnabledLive().removeObservers(getViewLifecycleOwner());
    }

    /**
     * Posts to the calling thread's looper and shows the auto-closed banner one second later.
     */
    private void scheduleAutoClose() {
        new Handler().postDelayed(this::onAutoClosed, 1000L);
    }

    /**
     * A null payload or an empty message is ignored. The template id fills both template fields of
     * the strip message.
     */
    private void onChatMessageReceived(MqttPayloadData payload) {
        if (payload != null && !payload.getMessage().isEmpty()) {
            NewMessageInfo newMessageInfo = new NewMessageInfo(payload.getMessage(), payload.getTemplateId(),
                    new BookingMetaData(null, payload.getChannelId()), payload.getTemplateId(), "Okay", true);
            SocketMessageInfo socketMessageInfo = new SocketMessageInfo(false, newMessageInfo);
            handleChatMessage(socketMessageInfo);
            trackRideViewModel.chatViewModel.getMessages().setValue(null);
        }
    }

    /**
     * The loading flag is cleared on both error and success. On success the sheet preselects the
     * account that matches the booking's payment mode and instrument id. Choosing "add new" or
     * dismissing does nothing here.
     */
    private void loadUpiAccounts() {
        paymentHandler.setLoading(true);
        RazorpayManager.INSTANCE.fetchLinkedAccounts(true, new ResultCallback<List<UpiAccount>>() {
            @Override
            public void onError(Exception exception) {
                getPaymentHandler(TrackRideFragment.this).setLoading(false);
            }

            @Override
            public void onSuccess(List<UpiAccount> result) {
                getPaymentHandler(TrackRideFragment.this).setLoading(false);
                PaymentCardInfo paymentDetails = trackRideViewModel.getPaymentDetails();
                OlaUpiAccount selectedAccount = getCardContainer(TrackRideFragment.this).getUpiAccountDetails(paymentDetails.getPaymentMode(), paymentDetails.getInstrumentId());
                UpiAccountSelectionListener listener = new UpiAccountSelectionListener() {
                    @Override
                    public void onAddNew() {

                    }

                    @Override
                    public void onAccountSelected(@NonNull UpiAccount account) {
                        getWalletBalanceViewModel(TrackRideFragment.this).registerUpiAccount(UpiAccountKt.toOlaUpiAccount(account), (status, message) -> {
                            // The response header is toasted whatever the outcome. Instruments are
                            // reloaded only when registration succeeded.
                            Toast.makeText(context, message.getHeader(), Toast.LENGTH_SHORT).show();
                            if (status) {
                                getWalletBalanceViewModel(TrackRideFragment.this).loadInstrumentsWithBalance(rideViewModel.getPickupMediatorLive().getValue(), null);
                            }
                            return Unit.INSTANCE;
                        });
                    }

                    @Override
                    public void onDismiss() {

                    }
                };
                RazorpayManager.INSTANCE.showUpiAccountSheet(result, selectedAccount, listener);
            }
        });
    }

    /**
     * The toast appears only when no new screens are available and an error message exists.
     */
    private void showTrackError(RideEngagement rideEngagement) {
        if (rideEngagement != null && !rideEngagement.getNewScreensAvailable()
                && ObjectsUtils.isNonEmpty(rideEngagement.getErrorMessage())) {
            Toast.makeText(getContext(), rideEngagement.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    static void restartTrackingState(TrackRideFragment fragment) {
        fragment.dismissAllDialogs();
    }

    private void clearChatState() {
        trackRideViewModel.chatViewModel.clearChat();
    }

    /**
     * If the put fails, an empty object is returned instead of throwing.
     */
    private JSONObject buildSessionJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("session_id", CustomerSession.getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    /**
     * Unsupported instruments are ignored without feedback.
     */
    private void startPayment(String instrumentId, String mode, String flowType) {
        if (WalletUtils.isSupportedInstrument(instrumentId)) {
            trackRideViewModel.paymentController.payWithInstrument(instrumentId, mode, appConfig.getPaymentDetails(), trackRideViewModel.getFareText(), getAuthToken(), PaymentParameterProvider.getStandardHeaders(requireContext()), PaymentParameterProvider.getPaymentParamsForSource(requireContext(), "intrip"));
        }
    }

    /**
     * Does nothing while the location data or the address view is null.
     */
    private void setAddressText(String type, LocationData locationData) {
        if (locationData != null && currentLocationView != null) {
            currentLocationView.setText(locationData.mAddress);
        }
    }

    /**
     * Visibility is forced every frame so that a fade starting from a hidden panel becomes
     * visible.
     */
    private void onFadeAnimationUpdate(ValueAnimator animator) {
        float alpha = (Float) animator.getAnimatedValue();
        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.setAlpha(alpha);
    }

    /**
     * Only the drag start turns loading on; other types are ignored.
     */
    private void onDragStart(TypedLatLng typedLatLng) {
        String type = typedLatLng.getType();
        switch (type) {
            case "drag_start":
                trackRideViewModel.getLoading().setValue(Boolean.TRUE);
                break;
        }
    }

    /**
     * Without an intent instrument, both the default type and the package name are passed on as
     * null. Ending the intent flow without an app change shows a NOT_FOUND status.
     */
    private void loadDefaultPaymentInstrument() {
        PaymentAnalytics.trackUpiIntentOpened("trackride");
        RazorpayManager razorpayManager = RazorpayManager.INSTANCE;
        Instrument intentInstrument = razorpayManager.getUpiIntentInstrument();
        String defaultType;
        String packageName;
        if (intentInstrument != null) {
            InstrumentAttributes attributes = intentInstrument.attributes;
            defaultType = attributes.defaultInstrumentType;
            packageName = attributes.upiPackageName;
        } else {
            defaultType = null;
            packageName = null;
        }
        final String type = defaultType;
        razorpayManager.showUpiIntentSheet(packageName, new AppStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                RazorpayManager.INSTANCE.showStatusDialog(TrackRideFragment.this.getContext(), TransactionStatus.NOT_FOUND, null, null, null);
            }

            @Override
            public void onAppChanged(AppDetails appDetails) {
                getWalletBalanceViewModel(TrackRideFragment.this).updateUpiAppDetails(appDetails, (status, updateResponse) -> {
                    if (ObjectsUtils.isNonNull(appDetails)) {
                        if (status) {
                            RazorpayManager.INSTANCE.showStatusDialog(TrackRideFragment.this.getContext(), TransactionStatus.SUCCESS, updateResponse.getHeader(), updateResponse.getSubText(), appDetails.getName());
                            getWalletBalanceViewModel(TrackRideFragment.this).loadInstrumentsWithBalance(rideViewModel.getPickupMediatorLive().getValue(), null);
                        } else {
                            RazorpayManager.INSTANCE.showStatusDialog(TrackRideFragment.this.getContext(), TransactionStatus.FAILURE, updateResponse.getHeader(), updateResponse.getSubText(), appDetails.getName());
                        }
                        String statusName = (status ? TransactionStatus.SUCCESS : TransactionStatus.FAILURE).name();
                        // App names are logged with whitespace runs turned into underscores and
                        // lower-cased. For example, "Pay App  X" becomes "pay_app_x", and the
                        // status becomes "success" or "failure".
                        PaymentAnalytics.sendDefaultUpiAppSelected(type, appDetails.getName().replaceAll("\\s+", "_").toLowerCase(),
                                statusName.toLowerCase());
                    }
                    return Unit.INSTANCE;
                });
            }
        });
    }

    /**
     * A state update is sent only when a chat screen exists and a licence number is known.
     */
    private void sendInProgressChatMessage(String eta) {
        String licenseNumber = trackRideViewModel.getLicenseNumber();
        ChatFragment chatFragment = findChatFragment();

        if (chatFragment != null && ObjectsUtils.isNonEmpty(licenseNumber)) {
            chatFragment.onArrivedStateChanged(new ChatFragment.StateUpdateParams("inprogress", licenseNumber, eta, trackRideViewModel.hasInTripLocation()));
        }
    }
    /**
     * Static bridges let code holding only a fragment reference reach these private members.
     */
    static void showChatSheet(TrackRideFragment fragment, Bundle bundle, ChatInfo info, boolean refine) {
        fragment.openChatScreen(bundle, info, refine);
    }

    static daltetia.payment.PaymentFlow getPaymentFlow(TrackRideFragment fragment) {
        return fragment.paymentMode;
    }

    static void triggerRefreshTrackState(TrackRideFragment fragment) {
        fragment.refreshSheetState();
    }

    /**
     * The status of the pickup update in track ("success", "failure", "request_forwarded"); null
     * when there is none.
     */
    private String getStatusMessage() {
        UpdateLocationInTrack track = trackRideViewModel.getUpdateLocationInTrack();
        return track != null ? track.getStatus() : null;
    }

    /**
     * True when the pickup update in track has the given status, compared without case.
     */
    private boolean isSameTrack(String status) {
        String current = getStatusMessage();
        return current != null && current.equalsIgnoreCase(status);
    }

    /**
     * The first info card of the given template ("pwa", "kyc", "promotion"); null when the ride
     * has none.
     */
    private TrackResponseModel.InfoCard findCtaTemplate(String template) {
        List<TrackResponseModel.InfoCard> infoList = trackRideViewModel.getInfoCards();
        if (ObjectsUtils.hasItems(infoList)) {
            for (TrackResponseModel.InfoCard info : infoList) {
                if (template.equals(info.getTemplate())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The CTA url of the info card of the given template; null when there is none.
     */
    private String findCtaUrl(String template) {
        TrackResponseModel.InfoCard info = findCtaTemplate(template);
        return info != null ? info.getCtaUrl() : null;
    }

    private void shareRideDetails() {
        TrackResponseModel response = trackRideViewModel.getTrackResponse().getValue();
        ActionButtonClickHandler.share(response != null ? response.getRideText() : null, navigator);
    }

    private void onPickupEditClicked() {
        startEditPickupFromSearch();
    }

    private void handleCancelRide() {
        onCancelRideAction();
    }

    private void onCallPoliceClicked(String number) {
        callPoliceDirect(number);
    }

    private void startSafetyFlow() {
        onSafetyButtonClicked();
    }

    private void startEmergencyFlow(String source) {
        startSosFlow(source);
    }

    private void updateSosState(boolean sosActive) {
        refreshSosState(sosActive);
    }

    /**
     * Parcel rides are the T2 trips.
     */
    private boolean isParcelRide() {
        return isTripTypeT2();
    }

    /**
     * A ride can be cancelled in its pre-trip states.
     */
    private boolean canCancelRide(String bookingState) {
        return isPreTripState(bookingState);
    }

    // Accessors the listeners above call; each stands for the member of the same role below.

    static void startSosFlow(TrackRideFragment fragment) {
        fragment.prepareSosData("sos");
    }

    static void refreshFragment(TrackRideFragment fragment) {
        fragment.sendPendingSos();
    }

    static void refreshRideView(TrackRideFragment fragment) {
        fragment.showProgressDialog();
    }

    static void refreshMarkers(TrackRideFragment fragment) {
        fragment.fetchDtmfDetails();
    }

    static void refreshMapState(TrackRideFragment fragment) {
        fragment.hideProgressDialog();
    }

    static View getEtaContainer(TrackRideFragment fragment) {
        return fragment.headerView;
    }

    static boolean isAllocationActive(TrackRideFragment fragment) {
        return fragment.isPreTripState(fragment.trackRideViewModel.getBookingState());
    }

    static void refreshTrackRide(TrackRideFragment fragment) {
        fragment.renderCards();
    }

    static TrackRideBlockerPresenter getPaymentSource(TrackRideFragment fragment) {
        return fragment.mapCallback;
    }

    static void forwardGdFeedback(TrackRideFragment fragment, String message, String errorCode) {
        fragment.showAlertDialog(fragment.getString(R.string.generic_failure_header), message);
    }

    static void forwardFeedback(TrackRideFragment fragment, String messageId, String message) {
        fragment.showAlertDialog("", message);
    }

    /**
     * A payment result of the SDK (instrument type, instrument id, payment payload) starts the
     * in-trip payment with that instrument.
     */
    static void forwardDialogArgs(TrackRideFragment fragment, String source, String method, String message) {
        fragment.startPayment(source, method, message);
    }

    static void onOlaMoneyLaunch(TrackRideFragment fragment) {
        fragment.setSingleClickLoading(false);
    }

    static void setFragmentFlag(TrackRideFragment fragment, boolean flag) {
        setPendingFlag(fragment, flag);
    }

    static boolean isSafetyPending(TrackRideFragment fragment) {
        return fragment.hasBrandingCta;
    }

    static boolean isSosActive(TrackRideFragment fragment) {
        return fragment.trackRideViewModel.isSosActive();
    }

    static void setFullSheetShown(TrackRideFragment fragment, boolean shown) {
        fragment.isLoadingRoute = shown;
    }

    private void setInstrumentCard(Instrument instrument, boolean selectedFlag) {
        if (instrument != null) {
            cardsAdapter = new PaymentOption(instrument, paymentMode, selectedFlag);
        } else {
            cardsAdapter = null;
        }
    }

    /**
     * Cash uses a 10dp offset and every other mode 100dp, converted to pixels.
     */
    private int getCardOffsetPx(boolean isCash) {

        float heightDp = isCash ? 10f : 100f;
        return (int) StringUtils.dpToPx(heightDp);
    }

    /**
     * The blocker sheet is closed before the result is read, so it never stays open after
     * returning from payments.
     */
    private void onPaymentResult(Intent intent) {
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        PaymentResultData paymentResultData = PaymentResultParser.parseResult(intent);
        // On success the flow switches to CHANGE. A failure that asks for "payment_sheet" reopens
        // the change-payment screen, and any other failure leaves the UI as it is.
        if (paymentResultData.isSuccess()) {
            setPaymentOptions(daltetia.payment.PaymentFlow.CHANGE);
        } else if ("payment_sheet".equalsIgnoreCase(paymentResultData.getShowScreen())) {
            cardContainer.onChangePaymentClicked();
        }
    }

    /**
     * Intentionally a no-op, for dialogs that need a dismiss listener but no reaction.
     */
    private static void ignoreDismiss(DialogInterface di) {

    }

    private void onAlphaAnimated(ValueAnimator alphaAnimator) {
        // The animator must produce Float values. Any other type fails this cast at runtime.
        float animAlpha = (float) alphaAnimator.getAnimatedValue();
        cancelTextView.setAlpha(animAlpha);
    }

    private void onPreCancelLoaded(Resource<PreCancelResponse, HttpsErrorCodes> response) {
        // Only the first usable response is handled: once preCancelResponse is set, later
        // emissions are ignored. A finishing activity is skipped so no dialog is attached to it.
        if (response == null || preCancelResponse != null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Picture-in-picture is turned off before any cancel UI is shown.
        appConfig.wantToBeInPip(false);
        preCancelResponse = response.getData();
        // A null or invalid response falls back to the generic cancel dialog.
        if (ObjectsUtils.isNonNull(preCancelResponse) && preCancelResponse.isValid()) {
            // With trip details present, the delegate handles pre-cancel. Without them, the cancel
            // sheet is built here.
            if (trackRideViewModel.getTrackResponse().getValue().getTripDetails() != null) {
                sosState.onPreCancel(preCancelResponse, trackRideViewModel.getTrackResponse().getValue());
            } else {
                int swapDialogHeight = getSheetMaxHeight();
                final View cancelView = layoutInflater.inflate(CancelDialogView.getLayoutId(), null);
                KeyboardAwarePopupWindow popupWindow =
                        new KeyboardAwarePopupWindow(getActivity(), cancelView.findViewById(R.id.scroll));
                CancelDialogView view = new CancelDialogView(cancelView, cancelDialogListener, popupWindow);
                bottomSheetDialog3 = showBottomSheetDialog(view.getView(), swapDialogHeight);
                // The popup window is passed along so dismissal can deal with it together with the
                // dialog.
                bottomSheetDialog3.setOnDismissListener(dialog -> onDialogDismissed(popupWindow, dialog));
                CancelDialogView.UiModel uiModel = new CancelDialogView.UiModel();
                List<ReasonList> reasonList = new ArrayList<>();
                uiModel.title = preCancelResponse.header;
                uiModel.subtitle = preCancelResponse.subHeader;
                uiModel.staticText = preCancelResponse.staticText;
                uiModel.carImageUrl = preCancelResponse.carImgUrl;
                uiModel.driverImageUrl = preCancelResponse.driverImgUrl;
                HashMap<String, CancelReasonContent> cancelReasonContentMap = new HashMap<>();
                // Null reasons and reasons whose title is empty or only whitespace (for example "
                // ") are dropped from both the list and the map.
                for (ReasonList reason : preCancelResponse.reasons) {
                    if (reason != null) {
                        String title = reason.reason;
                        if (ObjectsUtils.isNotEmpty(title) && ObjectsUtils.isNotEmpty(title.trim())) {
                            reasonList.add(reason);
                            // Only reasons with a message get detail content. The map is keyed by
                            // title, so a repeated title keeps the later entry's content while
                            // both stay in the list.
                            if (ObjectsUtils.isNotEmpty(reason.msg)) {
                                CancelReasonContent contentModel = new CancelReasonContent();
                                contentModel.msg = reason.msg;
                                // CTA text is copied only when a CTA target is present.
                                if (ObjectsUtils.isNotEmpty(reason.cta)) {
                                    contentModel.cta = reason.cta;
                                    contentModel.ctaText = reason.ctaText;
                                }
                                cancelReasonContentMap.put(title, contentModel);
                            }
                        }
                    }
                }
                uiModel.reasonDetails = cancelReasonContentMap;
                uiModel.reasons = reasonList;
                view.bind(uiModel);
                CancelAnalytics.trackShowCancelDialog(true);
                bottomSheetDialog3.show();
            }
        } else {
            showCancelDialog();
        }
        // The loading shimmer is torn down on every branch once the response has been handled.
        bottomSheetContainer.setVisibility(View.VISIBLE);
        shimmerLayout.stopShimmer();
        loadingView.setBackgroundResource(0);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Both actions dismiss the primary sheet if one is open. Calling passes the number under
     * "driver_number" to the navigator.
     */
    private void showCallDriverDialog(String driverNumber) {

        final CallDriverView.CallDriverListener callDriverListener = new CallDriverView.CallDriverListener() {
            @Override
            public void onCall() {
                if (bottomSheetDialog3 != null) {
                    bottomSheetDialog3.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("driver_number", driverNumber);
                getNavigator(TrackRideFragment.this).onAction(TrackRideNavigator.TrackRideAction.CALL_DRIVER, bundle);
            }

            @Override
            public void onCancel() {
                if (bottomSheetDialog3 != null) {
                    bottomSheetDialog3.dismiss();
                }
            }
        };

        View view = layoutInflater.inflate(CallDriverView.getLayoutId(), null, false);
        new CallDriverView(view, callDriverListener).setHeader("Call Driver?");
        // -1 is passed as the height here instead of a computed sheet height.
        bottomSheetDialog3 = showBottomSheetDialog(view, -1);
        bottomSheetDialog3.setOnDismissListener(dialog -> onSecondaryDialogDismissed(dialog));
        bottomSheetDialog3.show();
    }

    /**
     * Builds the in-trip payment strip from the latest track response. The strip is shown only
     * when payment info has a mode, no locally selected instrument exists, change is enabled and
     * the status is not "completed". Every other path hides the container and clears both
     * containerVisible and the FTUX flag.
     */
    private void updatePaymentCard(TrackResponseModel trackResponse) {
        InTripPayCard.UiModel uiModel = new InTripPayCard.UiModel();
        String trackbookingState = trackRideViewModel.getBookingState();
        PaymentCardInfo paymentCardInfo = trackResponse.getPaymentDetails();
        if (ObjectsUtils.isNonNull(paymentCardInfo) && ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentMode())) {
            // An instrument the user has already picked here takes precedence over the server
            // state, so the strip is left untouched until that selection is cleared.
            if (cardsAdapter == null || !cardsAdapter.isSelected()) {
                if (paymentCardInfo.isChangePaymentEnabled()
                        && !"completed".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())) {
                    // paymentCardInfo is changed in place, so the upsell is cleared explicitly
                    // when it does not apply. Otherwise an upsell set from an earlier response
                    // could linger.
                    if (!creditAdded && trackResponse.getUpsell() != null && trackResponse.getUpsell().getMessage() != null) {
                        paymentCardInfo.setUpsell(trackResponse.getUpsell());
                    } else {
                        paymentCardInfo.setUpsell(null);
                    }
                    // Only the "ola_credit" case below reads this flag.
                    boolean isChangeAllowed =
                            ObjectsUtils.isNotEmptyList(PaymentUtils.getChangeInstruments2(appConfig.getPaymentDetails(), TextUtils.isEmpty(paymentCardInfo.getOriginalPaymentMode()) ? paymentCardInfo.getPaymentMode() : paymentCardInfo.getOriginalPaymentMode()));
                    // The setup FTUX takes precedence over the cash FTUX and over the regular pay
                    // card.
                    if (appConfig.isToShowPaymentCard() && isCashInfo(paymentCardInfo)
                            && cardContainer != null && cardContainer.isPendingOrFailed(paymentCardInfo.getPaymentStatus())) {
                        appConfig.showIntripFtuxStrip = false;
                        InTripFtuxCard.UiModel ftuxUiModel = new InTripFtuxCard.UiModel();
                        ftuxUiModel.setTitle(getString(R.string.setup_payment_ftux_text));
                        ftuxUiModel.setSubtitle(getString(R.string.setup_payment_ftux_sub_text));
                        ftuxUiModel.setIconRes(R.drawable.icr_setup_payment);
                        ftuxUiModel.setActionListener(() -> onFtuxCardAction(ftuxUiModel));
                        inTripFtuxCard.bind(ftuxUiModel);
                        showContainerView(inTripFtuxCard.getView());
                        showContainer();
                        trackStickyShown(ftuxUiModel.getTitle(), ftuxUiModel.getSubtitle());
                    } else if (cardContainer.isChangeModeAvailable(paymentCardInfo.getPaymentMode(), paymentCardInfo.getOriginalPaymentMode())
                            && "IN_PROGRESS".equalsIgnoreCase(trackbookingState)
                            && cardContainer != null && cardContainer.isPendingOrFailed(paymentCardInfo.getPaymentStatus())) {
                        // The cash FTUX is limited to a trip that is IN_PROGRESS with a pending or
                        // failed payment.
                        appConfig.showIntripFtuxStrip = true;
                        showCashFtux(paymentCardInfo);
                    } else {
                        appConfig.showIntripFtuxStrip = false;
                        // The title starts empty on purpose. A case that sets no title leaves the
                        // strip hidden at the isNotEmpty(title) check below, and so does an
                        // unmatched payment mode.
                        uiModel.title = "";
                        uiModel.imageRes = cardContainer.getPaymentIcon(paymentCardInfo.getPaymentMode());
                        uiModel.subtitle = paymentCardInfo.getWalletBalance();
                        // A balance of -1 is treated as unknown. The wallet and credit branches
                        // skip their low-balance card in that case.
                        long olaMoneyBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.olaMoneyBalance.getTotalBalance());
                        // The mode is lowercased to match the lowercase case labels. Modes with no
                        // label leave the title empty.
                        switch (paymentCardInfo.getPaymentMode().toLowerCase()) {
                            case "ola_money":
                                PaymentAnalytics.sendWalletBalanceStripUpdate(olaMoneyBalance + "",
                                        cardContainer.olaMoneyBalance.getRideAmtRequired() + "", paymentCardInfo.getTripAmount() + "");
                                // Low-balance card: the instrument is active, the payment is
                                // pending or failed, it is a prepayment, the balance is known, and
                                // either the balance or the ride amount required is below the trip
                                // amount. For example, a balance of 50 against a trip of 120 gives
                                // an "Add" action for 70.
                                if (WalletBalanceHelper.isInstrumentActive(trackRideViewModel.getPaymentInstrumentId())
                                        && cardContainer.isPendingOrFailed(paymentCardInfo.getPaymentStatus())
                                        && paymentCardInfo.isPrePayment() && olaMoneyBalance != -1 && (olaMoneyBalance - paymentCardInfo.getTripAmount() < 0 ||
                                        cardContainer.olaMoneyBalance.getRideAmtRequired() - paymentCardInfo.getTripAmount() < 0)) {
                                    // A zero balance gets the "no balance" text. Any other
                                    // shortfall gets the "low balance" text.
                                    if (olaMoneyBalance == 0) {
                                        uiModel.title = getString(R.string.no_wallet_balance);
                                    } else {
                                        uiModel.title = getString(R.string.low_wallet_balance);
                                    }
                                    uiModel.subtitle = paymentCardInfo.getWalletInsufficientBalance();
                                    uiModel.highlighted = true;
                                    uiModel.primaryAction = getString(R.string.add_string) + " " +
                                            cardContainer.formatTripAmount((int) (paymentCardInfo.getTripAmount() - olaMoneyBalance));
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::openAddOlaMoney);
                                    // This break leaves the switch early. The else-if path reaches
                                    // the shared break further down.
                                    break;
                                } else if ((isPrePaidWalletPending())) {
                                    uiModel.title = paymentCardInfo.getPaymentModeText();
                                    uiModel.primaryAction = getString(R.string.payNow);
                                    // A failed payment turns "Pay now" into "Retry", here and in
                                    // the other prepayment branches.
                                    if (PaymentStatus.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                        uiModel.primaryAction = getString(R.string.retry_text);
                                    }
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::refreshCards);
                                }
                                break;

                            case "upi_account":
                                OlaUpiAccount account = cardContainer.getUpiAccountDetails(paymentCardInfo.getPaymentMode(),
                                        paymentCardInfo.getInstrumentId());
                                // If no linked account matches, the card shows "not found" with a
                                // change action, whatever the payment status is.
                                if (RazorpayManager.INSTANCE.matchLinkedAccount(account) != null) {
                                    if ("PENDING".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())
                                            || "FAILED".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())) {
                                        uiModel.title = account.getBankName();
                                        uiModel.imageUrl = cardContainer.getUpiAccountIconUrl(paymentCardInfo.getPaymentMode(),
                                                paymentCardInfo.getInstrumentId());
                                        uiModel.imageRes = 2131232487;
                                        // Title and icons are still set outside IN_PROGRESS, but
                                        // no action is attached, so the card displays without a
                                        // tap handler from this case.
                                        if ("IN_PROGRESS".equalsIgnoreCase(trackbookingState)) {
                                            if (paymentCardInfo.isPrePayment()) {
                                                uiModel.primaryAction = getString(R.string.payNow);
                                                if (PaymentStatus.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                    uiModel.primaryAction = getString(R.string.retry_text);
                                                }
                                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::startPayNow);
                                            } else {
                                                uiModel.changeAction = getString(R.string.change);
                                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::refreshCardContainer);
                                            }
                                        }
                                    }
                                } else {
                                    uiModel.imageRes = 2131232487;
                                    uiModel.title = getString(R.string.upi_account_not_found);
                                    uiModel.changeAction = getString(R.string.change);
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::onCardsRetry);
                                }
                                break;

                            case "upi_intent":
                                AppDetails appDetails = cardContainer.getUpiIntentApp(paymentCardInfo.getPaymentMode(),
                                        paymentCardInfo.getInstrumentId());
                                if (appDetails != null) {
                                    uiModel.imageBitmap = appDetails.getIconImage();
                                    uiModel.title = appDetails.getName();
                                    if ("PENDING".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())
                                            || "FAILED".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())) {
                                        if ("IN_PROGRESS".equalsIgnoreCase(trackbookingState)) {
                                            if (paymentCardInfo.isPrePayment()) {
                                                uiModel.primaryAction = getString(R.string.payNow);
                                                if (PaymentStatus.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                    uiModel.primaryAction = getString(R.string.retry_text);
                                                }
                                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::refreshRideCards);
                                            } else {
                                                uiModel.changeAction = getString(R.string.change);
                                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::clearRideCards);
                                            }
                                        }
                                    }
                                } else {
                                    uiModel.imageRes = 2131232487;
                                    uiModel.title = getString(R.string.upi_app_not_found);
                                    uiModel.changeAction = getString(R.string.change);
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::openPayments);
                                }
                                break;

                            case "cash":
                                // The offer variant needs both a non-null offer and an offer valid
                                // for this ride's category. Otherwise the generic
                                // switch-to-card/UPI prompt is shown.
                                if (ObjectsUtils.isNonNull(cardContainer.getPaymentOffer())
                                        && appConfig.isOfferValid(trackRideViewModel.getCategoryId())) {
                                    PaymentOffer paymentOffer = cardContainer.getPaymentOffer();
                                    uiModel.imageRes = PaymentUtils.getBrandIcon(paymentOffer.brand);
                                    uiModel.title = paymentOffer.title;
                                    uiModel.subtitle = getString(R.string.pay_during_ride_to_avail_offer);
                                    uiModel.darkTheme = true;
                                } else {
                                    uiModel.imageRes = R.drawable.icr_ftux_cash;
                                    uiModel.title = getString(R.string.switch_to_card_upi);
                                }
                                // Unlike the other modes, cash always gets an action, regardless
                                // of status or booking state.
                                uiModel.actionListener = buildInTripPayCallback(uiModel, this::refreshTrackCards);
                                break;
                            case "ola_credit":
                                long olaCreditBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.olaCreditBalance.getTotalBalance());
                                // Low-credit card: the balance is known, a change instrument
                                // exists, and the balance is below the trip amount. For example, a
                                // balance of 80 against a trip of 150 asks to clear dues.
                                if (olaCreditBalance != -1 && isChangeAllowed &&
                                        olaCreditBalance < paymentCardInfo.getTripAmount()) {
                                    uiModel.title = getString(R.string.low_postpaid_balance);
                                    uiModel.primaryAction = getString(R.string.clear_dues_text);
                                    uiModel.highlighted = true;
                                    uiModel.actionListener = buildInTripPayCallback(uiModel, this::openOlaCreditRecovery);
                                }
                                break;
                            case "prepaid_card":
                            case "credit_card":
                            case "debit_card":
                            case "vpa":
                                if ("PENDING".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())
                                        || "FAILED".equalsIgnoreCase(paymentCardInfo.getPaymentStatus())) {
                                    // Only the second element of the title pair is used, and only
                                    // to choose the header icon.
                                    String title = cardContainer.getInstrumentTitles(paymentCardInfo.getPaymentMode(),
                                            paymentCardInfo.getInstrumentId()).second;
                                    if (ObjectsUtils.isNotEmpty(title)) {
                                        uiModel.imageRes = cardContainer.getPaymentHeaderRes(title);
                                    }
                                    if ("IN_PROGRESS".equalsIgnoreCase(trackbookingState)) {
                                        uiModel.title = paymentCardInfo.getPaymentModeText();
                                        if (paymentCardInfo.isPrePayment()) {
                                            uiModel.primaryAction = getString(R.string.payNow);
                                            // Enrollment and eligibility flags are filled only
                                            // when an instrument has been set on this fragment.
                                            // Otherwise they keep the model defaults.
                                            if (ObjectsUtils.isNonNull(paymentInstrument)) {
                                                uiModel.showIcon = trackRideViewModel.paymentController.isInstrumentEnrolled(paymentInstrument.instrumentId);
                                                uiModel.loading = trackRideViewModel.paymentController.isEligibilityPending(paymentInstrument.instrumentId);
                                            }
                                            if (PaymentStatus.isPaymentFailed(paymentCardInfo.getPaymentStatus())) {
                                                uiModel.primaryAction = getString(R.string.retry_text);
                                            }
                                            uiModel.actionListener = buildInTripPayCallback(uiModel, this::reloadCards);
                                        } else {
                                            uiModel.changeAction = getString(R.string.change);
                                            uiModel.actionListener = buildInTripPayCallback(uiModel, this::resetCardContainer);
                                        }
                                    }
                                }
                                break;
                        }
                        // This runs after the switch. When change is disabled, its listener
                        // replaces whatever action the matching case attached.
                        uiModel.changeHighlighted = paymentCardInfo.isDisableChangePaymentCta();
                        if (paymentCardInfo.isDisableChangePaymentCta()) {
                            uiModel.actionListener = () -> setPaymentMode(paymentCardInfo);
                        }
                        // An empty title means nothing useful to show, so the container is hidden
                        // instead of binding an empty card.
                        if (ObjectsUtils.isNotEmpty(uiModel.title)) {
                            uiModel.compact = true;
                            inTripPayCard.bind(uiModel);
                            showContainerView(inTripPayCard.getView());
                            showContainer();
                            showStickyPayment(uiModel);
                        } else {

                            // containerVisible is kept in step with the container's visibility on
                            // every hide path.
                            containerVisible = false;
                            bottomSheetContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    appConfig.showIntripFtuxStrip = false;
                    containerVisible = false;
                    bottomSheetContainer.setVisibility(View.GONE);
                }
            } else {
                appConfig.showIntripFtuxStrip = false;
                containerVisible = false;
                bottomSheetContainer.setVisibility(View.GONE);
            }
        } else {
            appConfig.showIntripFtuxStrip = false;
            containerVisible = false;
            bottomSheetContainer.setVisibility(View.GONE);
        }
    }
    private DirectionBottomSheet.UiModel listenerCallbacks;

    /**
     * Like PaymentsViewModelFactory, create() ignores modelClass and always builds a
     * TrackRideViewModel from the captured dependencies, so it fits only that class.
     */
    private static class TrackRideViewModelFactory implements ViewModelProvider.Factory {

        private final RideServiceViewModel rideViewModel;
        private final TripPaymentViewModel tripPaymentViewModel;
        private final ChatViewModel chatViewModel;
        private final BrandingViewModel brandingViewModel;
        private final TrackRideNavigator.TrackRideActionListener navigator;
        private final PickupDirectionNoteManager pickupNoteManager;

        public TrackRideViewModelFactory(RideServiceViewModel rideViewModel,
                                         ChatViewModel chatViewModel,
                                         BrandingViewModel brandingViewModel,
                                         TripPaymentViewModel tripPaymentViewModel,
                                         TrackRideNavigator.TrackRideActionListener navigator,
                                         PickupDirectionNoteManager pickupNoteManager) {
            this.rideViewModel = rideViewModel;
            this.chatViewModel = chatViewModel;
            this.brandingViewModel = brandingViewModel;
            this.tripPaymentViewModel = tripPaymentViewModel;
            this.navigator = navigator;
            this.pickupNoteManager = pickupNoteManager;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new TrackRideViewModel(rideViewModel, chatViewModel, brandingViewModel, tripPaymentViewModel, navigator, pickupNoteManager);
        }
    }


    /**
     * Rebuilds the feed from scratch. T2 trips register ADDRESS_CARD and HELP_AND_CANCEL. Other
     * trips register WEATHER, TRIP_DETAIL, SEARCH and MOCK instead, and list the shared containers
     * in a different sequence. The payment, ride-exp, offers, benefit and inbox containers are
     * fields, so they must be assigned before this runs or null is registered for those keys.
     */
    private void setupFeedSources() {

        // Cleared first so containers from an earlier call, possibly for the other trip type, do
        // not linger next to the new ones.
        feedSource.getEntries().clear();

        // Built in both branches; the weather controller is created every time but registered only
        // for non-T2 trips.
        TrackRideDriverCardsController driverCardController = new TrackRideDriverCardsController(this, analytics, isTripTypeT2());
        WeatherSectionController weatherSectionController = new WeatherSectionController(this);
        DirectionsCardContainer directionsCardController = new DirectionsCardContainer(this);

        if (isTripTypeT2()) {
            feedSource.addContainer(FeedSource.DRIVER, driverCardController);
            feedSource.addContainer(FeedSource.DIRECTIONS, directionsCardController);
            feedSource.addContainer(FeedSource.ADDRESS_CARD, new AddressSectionController(this));
            feedSource.addContainer(FeedSource.DISCLAIMER_CARD, new DisclaimerCardContainer(this));
            feedSource.addContainer(FeedSource.BANNER_CARD, new BannerCardContainer(this));
            feedSource.addContainer(FeedSource.RATING, new RatingCardContainer(this));
            feedSource.addContainer(FeedSource.PAYMENT, this.cardContainer);
            feedSource.addContainer(FeedSource.RIDE_EXP_CARD, this.cardDelegate);
            feedSource.addContainer(FeedSource.OFFERS, this.cardContainer2);
            feedSource.addContainer(FeedSource.MERCHANDISING, new AmenitiesCardContainer(this));
            feedSource.addContainer(FeedSource.VEHICLE_STATS, new VehicleStatCardContainer(this));
            feedSource.addContainer(FeedSource.DRIVER_TIPPING, new DriverTippingCardContainer(this));
            feedSource.addContainer(FeedSource.BENEFIT_CARD, this.cardContainerBuilder);
            feedSource.addContainer(FeedSource.INBOX, this.discoveryManager);
            feedSource.addContainer(FeedSource.HELP_AND_CANCEL, new HelpAndCancelContainer(this));
        } else {
            feedSource.addContainer(FeedSource.WEATHER, weatherSectionController);
            feedSource.addContainer(FeedSource.DRIVER, driverCardController);
            feedSource.addContainer(FeedSource.BANNER_CARD, new BannerCardContainer(this));
            feedSource.addContainer(FeedSource.PAYMENT, this.cardContainer);
            feedSource.addContainer(FeedSource.RIDE_EXP_CARD, this.cardDelegate);
            feedSource.addContainer(FeedSource.DIRECTIONS, directionsCardController);
            feedSource.addContainer(FeedSource.DISCLAIMER_CARD, new DisclaimerCardContainer(this));
            feedSource.addContainer(FeedSource.TRIP_DETAIL, new TripDetailsController(this));
            feedSource.addContainer(FeedSource.SEARCH, new SearchCardContainer(this));
            feedSource.addContainer(FeedSource.RATING, new RatingCardContainer(this));
            feedSource.addContainer(FeedSource.OFFERS, this.cardContainer2);
            feedSource.addContainer(FeedSource.MERCHANDISING, new AmenitiesCardContainer(this));
            feedSource.addContainer(FeedSource.VEHICLE_STATS, new VehicleStatCardContainer(this));
            feedSource.addContainer(FeedSource.DRIVER_TIPPING, new DriverTippingCardContainer(this));
            feedSource.addContainer(FeedSource.BENEFIT_CARD, this.cardContainerBuilder);
            feedSource.addContainer(FeedSource.INBOX, this.discoveryManager);
            feedSource.addContainer(FeedSource.MOCK, new MockCardContainer(this));
        }
    }

    /**
     * Share drop and share pickup markers use the point layout. Every other key, including
     * "track_intrip_drop", falls back to the drop layout. A null key throws from the string
     * switch.
     */
    private int getMarkerLayout(String markerKey) {
        int layout = R.layout.intrip_drop_marker;
        switch (markerKey) {
            case "track_intrip_share_drop":
            case "track_intrip_share_pickup":
                layout = R.layout.intrip_point_marker;
                break;
            case "track_intrip_drop":
            default:
                break;
        }
        return layout;
    }

    /**
     * The wallet blocker sheet is dismissed first, whatever the outcome. Success and unmatched
     * failures then do nothing more.
     */
    private void handlePaymentResult(Intent intent) {
        if (walletBlockerSheet != null) {
            walletBlockerSheet.dismissSheet();
        }
        PaymentResultData paymentResult = PaymentResultParser.parseResult(intent);
        // Any pending result goes to the change-payment flow.
        if (paymentResult.isPending()) {
            setPaymentOptions(PaymentFlow.CHANGE);
        } else if (paymentResult.isPending() && "payment_sheet".equalsIgnoreCase(paymentResult.getShowScreen())) {
            cardContainer.onChangePaymentClicked();
        } else if (paymentResult.isFailure()) {
            if ("phonepe_play_store".equalsIgnoreCase(paymentResult.getShowScreen())) {
                // Failure sending the user to the store needs appConfig and its configuration to
                // be set, since the package name comes from there.
                PhonepeWalletPackageHelper.openPlayStore(getActivity(), appConfig.getConfigurationResponse().getPhonepePackage());
            } else if ("payment_sheet".equalsIgnoreCase(paymentResult.getShowScreen())) {
                cardContainer.onChangePaymentClicked();
            }
        }
    }


    /**
     * Dropping the reference lets the next request create a fresh sheet instead of reusing a
     * dismissed one.
     */
    private void onBottomSheetDismissed(DialogInterface dialogInterface) {
        bottomSheetDialog3 = null;
    }

    private void startLiveLocationService(Intent intent) {

        // isAdded() guards getActivity(), which would be null on a detached fragment. The service
        // starts only when shouldStartLiveLocation() agrees.
        if (isAdded() && shouldStartLiveLocation()) {
            OLog.info("LIVE_LOCATION startService");
            getActivity().startService(intent);
        }
    }

    /**
     * The Boolean is unboxed, so null throws. With no track response the button is left as it is.
     * With a response, no error refits the map and hides the button, and an error shows it.
     */
    private void updateCloseButton(Boolean hasError){
        if(!hasError && ObjectsUtils.isNonNull(trackRideViewModel.getTrackResponse().getValue())) {
            fitMapToTrackRide(trackRideViewModel.getTrackResponse().getValue());
            closeButton.setVisibility(View.GONE);

        } else if(ObjectsUtils.isNonNull(trackRideViewModel.getTrackResponse().getValue()))
            closeButton.setVisibility(View.VISIBLE);
    }

    private void showSosResult(SosResponse response){
        // A dialog appears only for a response with a non-empty header. Missing CTA text falls
        // back to "OK", and a missing icon URL to an empty string. Anything else dismisses the
        // current dialog.
        if(response != null && ObjectsUtils.isNonEmpty(response.getHeader())){
            SafetyAnalytics.trackSosSubmitted();
            alertDialogManager.showMessageWithImageAndTitle(response.getHeader(), response.getText(),
                    ObjectsUtils.isNonEmpty(response.getCtaText())?response.getCtaText():"OK", ObjectsUtils.isNonEmpty(response.getIconUrl())?response.getIconUrl():"", R.drawable.ic_dialog_success);
            // Closing the success dialog also removes the top snackbar.
            alertDialogManager.setCloseListener(()->dismissTopSnackbar());
        }else alertDialogManager.dismissDialog();
    }

    /**
     * Shows the info strips and direction card for the current track response. All five views are
     * hidden first, so a card missing from the new list does not stay on screen from the previous
     * update.
     */
    private void updateInfoCards() {
        // update info cards
        List<TrackResponseModel.InfoCard> infoList = trackRideViewModel.getInfoCards();
        overlayView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        directionCard2.setVisibility(View.GONE);
        if (ObjectsUtils.hasItems(infoList)) {
            String preferredCard = trackRideViewModel.getInfoCardPriority();
            // Cards are applied in list order and later ones overwrite earlier visibility. For
            // example, with no preferred card and a list of kyc then promotion, the overlay is
            // shown and then hidden again, and only the promotion footer stays visible.
            for (TrackResponseModel.InfoCard info : infoList) {
                // Cards with a null or empty template are skipped, and templates not named in the
                // switch are ignored.
                if (ObjectsUtils.isNonEmpty(info.getTemplate())) {
                    switch (info.getTemplate()) {
                        case "promotion":
                        case "kyc":
                        case "pwa": {
                            // a template is shown only when no card is preferred or it is the preferred one
                            if ((TextUtils.isEmpty(preferredCard) || "pwa".equals(preferredCard))
                                    && "pwa".equals(info.getTemplate())) {
                                overlayView.setVisibility(View.GONE);
                                footerView.setVisibility(View.GONE);
                                actionView.setVisibility(View.VISIBLE);
                                analytics.trackPwaPromotionStripShown("track_ride", info.getTemplate(), info.getType());
                                ConfigurationResponse.TabMetaDeta tabMetaData = getTabMetaData(info.getType());
                                // With no tab metadata or no redirection URL, the subtitle loses
                                // its compound drawables.
                                if (tabMetaData == null || !ObjectsUtils.isNonEmpty(tabMetaData.redirectionUrl)) {
                                    subtitleText.setCompoundDrawables(null, null, null, null);
                                }
                                subtitleText.setText(info.getText());
                                // Color.parseColor throws on a malformed string, hence the hex
                                // check. If the check fails, the text keeps whatever color it had
                                // before.
                                if (ObjectsUtils.isNonEmpty(info.getTextColor()) && TextExtensionsKt.isHexColor(info.getTextColor())) {
                                    subtitleText.setTextColor(Color.parseColor(info.getTextColor()));
                                }
                            } else if ((TextUtils.isEmpty(preferredCard) || "promotion".equals(preferredCard))
                                    && "promotion".equals(info.getTemplate())) {
                                analytics.trackPromotionStripShown();
                                overlayView.setVisibility(View.GONE);
                                footerView.setVisibility(View.VISIBLE);
                                actionView.setVisibility(View.GONE);
                                carNameText.setText(info.getText());
                                if (ObjectsUtils.isNonEmpty(info.getTextColor()) && TextExtensionsKt.isHexColor(info.getTextColor())) {
                                    carNameText.setTextColor(Color.parseColor(info.getTextColor()));
                                }
                                if (ObjectsUtils.isNonEmpty(info.getImageUrl())) {
                                    // The placeholder and the error image are the same resource.
                                    GlideHelper.withFragment(this).load(info.getImageUrl()).placeholder(2131232820).error(2131232820).into(avatarImageView);
                                }
                            } else if ((TextUtils.isEmpty(preferredCard) || "kyc".equals(preferredCard))
                                    && "kyc".equals(info.getTemplate())) {
                                // With no CTA URL, the KYC text loses its compound drawables.
                                if (!ObjectsUtils.isNonEmpty(info.getCtaUrl())) {
                                    messageText.setCompoundDrawables(null, null, null, null);
                                }
                                messageText.setText(info.getText());
                                if (ObjectsUtils.isNonEmpty(info.getTextColor()) && TextExtensionsKt.isHexColor(info.getTextColor())) {
                                    messageText.setTextColor(Color.parseColor(info.getTextColor()));
                                }
                                overlayView.setVisibility(View.VISIBLE);
                                footerView.setVisibility(View.GONE);
                                actionView.setVisibility(View.GONE);
                            }

                            break;
                        }
                        // A direction card sets the text and shows the divider. It does not hide
                        // any of the strips.
                        case "direction":
                            directionText.setText(info.getText());
                            dividerView.setVisibility(View.VISIBLE);
                            break;
                        case "direction_card": {
                            dialogTitle.setText(info.getText());
                            ctaTextView.setText(info.getSubText());
                            startWalkInAnimation(lottieView);
                            directionCard2.setVisibility(View.VISIBLE);
                            // The bottom sheet is created once and reused for later direction
                            // cards. Only its content is re-rendered.
                            if (!ObjectsUtils.isNonNull(directionCard)) {
                                directionCard = new DirectionBottomSheet(context);
                            }
                            // Without info card details the sheet keeps its last rendered model.
                            if (ObjectsUtils.isNonNull(info.getInfoCardInfo())) {
                                listenerCallbacks = new DirectionBottomSheet.UiModel(info.getInfoCardInfo().getHeaderTxt(),
                                        info.getInfoCardInfo().getSubHeaderTxt(),
                                        info.getInfoCardInfo().getFooterTxt(),
                                        info.getInfoCardInfo().getCta(),
                                        info.getInfoCardInfo().getSubHeaderImg(),
                                        info.getInfoCardInfo().getFooterImg(), info.getInfoCardInfo().getInfoCardBodyList());
                                if (ObjectsUtils.isNonNull(directionCard))
                                    directionCard.render(listenerCallbacks);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Package-level accessor so other classes can reach this private view.
     */
    static View getBackgroundColorFull(TrackRideFragment fragment) {
        return fragment.backgroundColorFull;
    }

    /**
     * Package-level entry point into the private subscribeRideUpdates().
     */
    static void callSubscribeRideUpdates(TrackRideFragment fragment) {
        fragment.observeRideUpdates();
    }

    /**
     * Wallet, ride, chat, map, main and coins view models are scoped to the activity and shared
     * with other screens. Branding, trip payment, track ride and the card controller are scoped to
     * this fragment. paymentContract and navigator must be set before this runs, because the
     * factories capture them. The observer below uses getViewLifecycleOwner(), which throws before
     * the view exists, so this must run after the view is created.
     */
    private void initViewModels() {
        walletBalanceViewModel = new ViewModelProvider(requireActivity()).get(WalletBalanceViewModel.class);
        rideViewModel = ViewModelProviders.of(requireActivity()).get(RideServiceViewModel.class);
        ChatViewModel chatViewModel = ViewModelProviders.of(requireActivity()).get(ChatViewModel.class);
        BrandingViewModel brandingViewModel = ViewModelProviders.of(this).get(BrandingViewModel.class);
        // Created before trackRideViewModel because it is passed into that view model's factory.
        TripPaymentViewModel tripPaymentViewModel = ViewModelProviders.of(this, new PaymentsViewModelFactory(paymentContract)).get(TripPaymentViewModel.class);
        PickupDirectionNoteManager pickupDirectionNoteManager = PickupDirectionNoteManager.Companion.getInstance(getContext());
        trackRideViewModel = ViewModelProviders.of(this,
                new TrackRideViewModelFactory(
                        rideViewModel, chatViewModel, brandingViewModel, tripPaymentViewModel, navigator, pickupDirectionNoteManager)).get(TrackRideViewModel.class);

        cardController = new ViewModelProvider(this, new ViewModelProvider.Factory() {
                    @NonNull
                    @Override
                    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                        // Only TrackViewModelKt, or a supertype of it, may be requested; anything
                        // else throws.
                        if (modelClass.isAssignableFrom(TrackViewModelKt.class)) {
                            return (T) new TrackViewModelKt(rideViewModel);
                        }
                        throw new IllegalArgumentException("Unknown ViewModel class");
                    }
                }
        ).get(TrackViewModelKt.class);

        mapViewModel = ViewModelProviders.of(requireActivity()).get(MapViewModel.class);
        olaMapViewModel = ViewModelProviders.of(requireActivity()).get(OlaMapViewModel.class);
        mainViewModel7 = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);
        // Takes whatever the booking repository holds right now, which may be null if its values
        // were never set.
        trackRideViewModel.setSession(BookingRepository.getInstance().getBookingIdLive().getValue(), BookingRepository.getInstance().getContactLive().getValue());
        inTripPayCard = new InTripPayCard(getContext());
        inTripFtuxCard = new InTripFtuxCard(getContext());
        NoGpsState.INSTANCE.getPromptData().observe(getViewLifecycleOwner(), this::onGpsEnabled);
        coinsViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CoinsViewModel();
            }
        }).get(CoinsViewModel.class);
    }

    /**
     * Resolves type to instrument id, then to the instrument, then to its JSON form.
     */
    private String getInstrumentJsonByType(String type) {
        String gson = PaymentInstrumentUtils.toJson5(PaymentInstrumentUtils
                .findInstrumentById(PaymentInstrumentUtils.findInstrumentIdByType(type)));
        return gson;
    }

    /**
     * Clears route overlays whenever canShowPaymentCard() flips, and again whenever a new
     * pickup-update status arrives.
     */
    private void handlePickupUpdate() {

        final boolean isDestinationSet = canShowPaymentCard();
        if (this.isDestinationSet != isDestinationSet) {
            this.isDestinationSet = isDestinationSet;
            clearRouteOverlays();
        }
        pickupUpdate = trackRideViewModel.getUpdateLocationInTrack();
        // With no pickup update, only the flag above is refreshed.
        if (pickupUpdate == null) return;

        String action = pickupUpdate.getStatus();
        // lastPaymentAction holds the last status handled. A repeat of it, compared
        // case-insensitively, is ignored, so analytics and the failure dialog fire once per
        // change. Statuses other than success and failure are still recorded and still clear
        // overlays.
        if (ObjectsUtils.isNonEmpty(action) && !action.equalsIgnoreCase(lastPaymentAction)) {
            clearRouteOverlays();
            lastPaymentAction = action;
            switch (action) {
                case "success":
                    analytics.trackPickupLocationChanged(trackRideViewModel.getBookingId(), true);
                    break;
                case "failure":
                    analytics.trackPickupLocationChanged(trackRideViewModel.getBookingId(), false);
                    showAlertDialog(getString(R.string.edit_pickup_failure_text), getString(R.string.edit_pickup_failure_desc));
                    break;
            }
        }
    }

    /**
     * Same reset as onBottomSheetDismissed, so the next request builds a new sheet.
     */
    private void onSecondarySheetDismissed(DialogInterface dialogInterface) {
        bottomSheetDialog3 = null;
    }


    /**
     * Marks the search bar as the source of the pickup edit.
     */
    private void startEditPickupFromSearch(){
        startEditPickup("search_bar");
    }

    /**
     * The share action carries the trip id under "share_text". It does nothing when driver data or
     * its navigator is missing.
     */
    private void shareTrip() {
        if (ObjectsUtils.isNonNull(driverData) && ObjectsUtils.isNonNull(driverData.navigator)) {
            Bundle bundle = new Bundle();
            bundle.putString("share_text", driverData.tripId);
            driverData.navigator.onAction(TrackRideNavigator.TrackRideAction.SHARE, bundle);
        }
    }

    /**
     * Shown only when the configuration, its emergency config and the call-police confirmation are
     * all present; otherwise the call is a silent no-op.
     */
    private void showEmergencyCallConfirmation() {
        ConfigurationResponse configuration = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configuration != null) {
            ConfigurationResponse.EmergencyConfig emergencyConfig = configuration.emergencyConfig;
            if (emergencyConfig != null) {
                InfoDetails details = emergencyConfig.callPoliceConfirmation;
                if (details != null) {
                    SafetyAnalytics.trackCallPoliceConfirmationDialogShown();
                    // Set before the dialog is shown and before the listener is attached.
                    alertDialogManager.setDismissLocked(true);
                    alertDialogManager.showCustomMessage(details.getText(), details.getSubText(), details.getPositiveCta(),
                            details.getNegativeCta(), details.getIconUrl(), R.drawable.ic_placeholder_medium, true);

                    alertDialogManager.setActionListener(new DialogHelper.ActionListener() {
                        @Override
                        public void onFirstAction() {
                            SafetyAnalytics.trackCallPoliceNegativeCtaClick();
                            alertDialogManager.dismissDialog();
                        }

                        @Override
                        public void onSecondAction() {
                            alertDialogManager.showLoader();
                            SafetyAnalytics.trackCallPolicePositiveCtaClick();
                            toggleSheet(TrackRideFragment.this, true);
                        }

                    });
                    alertDialogManager.setCancelableState(true);
                }
            }
        }
    }
    private boolean isCancelled;

    /**
     * With the Ola map active, the flag goes to olaMapViewModel. Otherwise it goes to the
     * trafficEnabled holder on mapViewModel.
     */
    private void setMapOverlayVisible(boolean visible) {
        if (mainViewModel7.isOlaMapActive()) {
            olaMapViewModel.setEnabled(visible);
        } else {
            mapViewModel.trafficEnabled.setValue(visible);
        }
    }

    /**
     * Package-level static accessor, so helpers in this package can read the private field from a
     * fragment instance.
     */
    static View getRootView(TrackRideFragment fragment) {
        return fragment.backgroundColor;
    }

    static String getTrackTemplateName(TrackRideFragment fragment) {
        return fragment.getOmUserType();
    }

    private void dismissBottomSheetDialog() {
        if (ObjectsUtils.isNonNull(bottomSheetDialog3)) {
            bottomSheetDialog3.dismiss();
        }
    }

    /**
     * Maps a marker type to a drawable id. "track_pickup" and any unknown type keep the default
     * icon. markerType must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private int getMarkerIconRes(String markerType) {
        markerType.hashCode();
        int iconRes = 2131232752;
        switch (markerType) {
            case "track_pickup_parcel":
                iconRes = 2131232799;
                break;
            case "STOP":
                iconRes = 2131232675;
                break;
            case "track_drop_parcel":
                iconRes = 2131232656;
                break;
            case "track_drop":
                iconRes = 2131232666;
                break;
            case "track_pickup":
            default:
                break;
        }
        return iconRes;
    }

    /**
     * isCancelled works as a once-only guard. The first model carrying pip details schedules
     * showPipDetails after getDisplayDelay() milliseconds and sets the flag. Every later call
     * takes the else branch, so the safety text shows again.
     */
    private void handlePipStart(TrackResponseModel model) {
        PipDetails pipDetails = model.getPipDetails();
        if (pipDetails != null && !isCancelled) {
            TrackRideFragment fragment = this;
            new Handler().postDelayed(() -> fragment.showPipDetails(pipDetails), pipDetails.getDelay());
            isCancelled = true;
            setBackgroundTint(com.lorvinor.customer.R.color.my_rides_green_txt);
            setStatusTextWithIcon(pipDetails.getStartText(), null, com.razorpay.R.color.white);
            setSafetyTextVisible(false);
        } else {
            setSafetyTextVisible(true);
        }
    }

    /**
     * Listener that dismisses nothing, for dialogs that need a non-null callback.
     */
    private static void dismissDialogNoOp(DialogInterface dialogInterface) {}

    /**
     * An "insurance" action opens the benefit consent even when a link is present. Otherwise deep
     * links open in the app and other links open in the web view. An empty link does nothing.
     */
    private void handleActionLink(String action, String label, String link) {
        if ("insurance".equalsIgnoreCase(action)) {
            showBenefitConsent(label, trackRideViewModel.getCategoryId());
        } else if (ObjectsUtils.isNotEmpty(link)) {
            if (StringUtils.isDeepLink(link)) {
                DeepLinkHandler.handleDeepLinkString(requireContext(), link);
            } else {
                OlaWebView.openWithHeader(requireActivity(), link, new HashMap<>(), null);
            }
        }
    }

    /**
     * Loading schedules stopLiveTracking after the click interval as a fallback. Not loading calls
     * removeCallbacksAndMessages(null), which clears every pending callback on loaderHandler,
     * including that one. garvoRo is notified in both cases. A null Boolean throws when
     * unboxed.
     */
    private void setSingleClickLoading(Boolean loading) {
        if (loading) {
            TrackRideFragment fragment = this;
            loaderHandler.postDelayed(() -> fragment.stopLiveTracking(), SingleClickLoaderHandler.getClickInterval());
        } else {
            loaderHandler.removeCallbacksAndMessages(null);
        }
        garvoRo.onEvent();
    }

    /**
     * A null response shows the generic failure dialog. An insufficient wallet reason goes to the
     * balance blocker instead of the plain OK dialog.
     */
    private void showPaymentResponse(CardDetailResponse response) {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        if (response != null) {
            PaymentInstrumentUtils instrumentUtils = PaymentInstrumentUtils.INSTANCE;
            if (PaymentInstrumentUtils.isWalletInsufficient(response.reason)) {
                showInsufficientBalance(response);
            } else {
                dialogHelper.showOkMessage(response.reason, response.text);
            }
        } else {
            dialogHelper.showOkMessage(getActivity().getString(com.lorvinor.customer.R.string.generic_failure_header),
                    getActivity().getString(com.lorvinor.customer.R.string.generic_failure_desc));
        }
    }

    /**
     * The order matters: a forwarded request resets the state and returns early, skipping
     * waypoints, cab markers and the map fit. Otherwise stops are drawn first, then the cab, then
     * the route refresh and fit.
     */
    private void updateTrackRideView(@NonNull TrackResponseModel model) {
        if (isRequestForwarded()) {
            resetTrackRideState();
            updatePickupMarker();
            updateRouteMap();
            return;
        }
        TrackResponseModel.RideLocationDetails locationDetails = this.trackRideViewModel.getRideLocationDetails2();
        if (locationDetails != null) {
            updatePickupMarker();
            List<WayPointsDetails> waypoints = locationDetails.getWaypoints();
            if (ObjectsUtils.isNotEmptyList(waypoints)) {
                List<WayPointsDetails> pendingStops = new ArrayList<>();
                routePoints2 = new ArrayList<>();
                for (WayPointsDetails details : waypoints) {
                    // Stops marked "reached" are dropped. For stops A(reached), B, C, pendingStops
                    // and routePoints2 hold B and C, and C becomes the drop target.
                    if (!"reached".equalsIgnoreCase(details.getStopStatus())) {
                        pendingStops.add(details);
                        routePoints2.add(new LatLng(details.getLat(), details.getLng()));
                    }
                }
                if (ObjectsUtils.isNotEmptyList(pendingStops)) {
                    WayPointsDetails details = pendingStops.get(pendingStops.size() - 1);
                    LatLng lastStop = new LatLng(details.getLat(), details.getLng());
                    // The ETA route is drawn only while the ride is IN_PROGRESS and not in PiP. In
                    // every other case, resources are released before the stop and drop markers
                    // are re-added.
                    if ("IN_PROGRESS".equalsIgnoreCase(this.trackRideViewModel.getBookingState())
                            && !this.trackRideViewModel.isInPipMode()) {
                        drawEtaRoute(lastStop, pendingStops);
                    } else {
                        releaseResources();
                        addStopMarkers(pendingStops);
                        if (mainViewModel7.isOlaMapActive()) {
                            MarkerType markerType = getDropMarkerType();
                            // The counter keeps each drop marker id unique on the Ola map
                            olaMapViewModel.addMarker(new OlaMarkerState.OlaMarkerStateBuilder(fixedDropKey + pollIntervalSeconds, markerType)
                                    .setPosition(new LatLng(details.getLat(), details.getLng())).build());
                            // First drop marker uses suffix 0, the next uses 1, and so on for the
                            // life of the fragment.
                            pollIntervalSeconds++;
                        } else {
                            String dropEventName = getDropEventName();
                            markerLiveData = mapViewModel.addMarkerWithId(
                                    buildWayPointMarker(dropEventName, details.getLat(), details.getLng()), "track_drop");
                        }
                    }
                }
            }
            // Null entries and entries with an empty type are skipped and get no label. The label
            // list then decides which existing markers removeStaleCabMarkers drops. A missing or
            // empty list removes all of these markers.
            ArrayList<TrackResponseModel.InTripLocation> inTripLocationInfo = locationDetails.getInTripLocationInfo();
            if (ObjectsUtils.isNotEmptyList(inTripLocationInfo)) {
                ArrayList<String> tripLocationLabels = new ArrayList<>();
                for (TrackResponseModel.InTripLocation location : inTripLocationInfo) {
                    if (ObjectsUtils.isNonNull(location) && ObjectsUtils.isNotEmpty(location.getType())) {
                        String label = location.toString();
                        tripLocationLabels.add(label);
                        LatLng point = new LatLng(location.getLat(), location.getLng());
                        String tag = String.format("track_intrip_%s", location.getType());
                        String type = location.getType();
                        type.hashCode();
                        // Only share_drop, share_pickup and drop draw a marker. Other types still
                        // add their label, so their markers are not removed as stale.
                        switch (type) {
                            case "share_drop":
                            case "share_pickup":
                                updateMarker(label, point, tag, location.getText(), location.getSubText());
                                continue;
                            case "drop":
                                showOrUpdateMarker(label, point, tag);
                                continue;
                            default:
                                continue;
                        }
                    }
                }
                removeStaleCabMarkers(tripLocationLabels);
            } else {
                removeAllCabMarkers();
            }
        }
        if (model.getAllocatedCabDetails() != null) {
            // The single allocated cab is wrapped in a list because cabMarkerManager takes a list.
            // The size check always passes here.
            ArrayList<TrackResponseModel.AllocatedCabInfoDetails> cabList = new ArrayList<>();
            cabList.add(model.getAllocatedCabDetails());
            if (cabList.size() > 0) {
                if (mainViewModel7.isOlaMapActive()) {
                    TrackResponseModel.AllocatedCabInfoDetails details = (TrackResponseModel.AllocatedCabInfoDetails) cabList.get(0);
                    // The Ola map path needs a location and a non-empty category. Without them,
                    // the cab marker is left unchanged.
                    if (details != null && details.getLocation() != null && ObjectsUtils.isNotEmpty(details.getCategory())) {
                        TrackRideViewModel viewModel = this.trackRideViewModel;
                        boolean highlighted = viewModel.brandingViewModel.isCallDriverState(viewModel.getBookingState());
                        CabMarker cabMarker = new CabMarker.CabMarkerBuilder(String.valueOf(details.getId()),
                                resolveCategory(details.getCategory())).setBearing((float) details.getLocation().getBearing())
                                .setLatitude(details.getLocation().getLat()).setLongitude(details.getLocation().getLng())
                                .setHighlighted(highlighted).setIconName(model.getCategoryAssetMapKey()).build();
                        olaMapViewModel.updateCab(cabMarker, getDryRunDistanceText());
                    }
                } else {
                    TrackRideFragment fragment = this;
                    cabMarkerManager.setMappedMarkers(cabList, cabDetails -> fragment.buildCabMarker(model, cabDetails));
                }
            }
            TrackResponseModel.AllocatedCabInfoDetails allocatedCabDetails = model.getAllocatedCabDetails();
            if (ObjectsUtils.isNonNull(allocatedCabDetails)) {
                String polyline = allocatedCabDetails.getPolyline();
                // No polyline is drawn while the track state is "request_forwarded".
                if (ObjectsUtils.isNotEmpty(polyline) && !isSameTrack("request_forwarded")) {
                    drawRoutePolyline(polyline);
                }
                String distanceText = getDryRunDistanceText();
                TrackResponseModel.LocationDetail detail = this.trackRideViewModel.getCabLocation();
                // The pickup marker needs both a cab location and a non-empty distance text.
                // Missing either one clears the markers.
                if (ObjectsUtils.isNonNull(detail) && ObjectsUtils.isNotEmpty(distanceText)) {
                    showPickupMarker(new LatLng(detail.getLat(), detail.getLng()), getDryRunDistanceText());
                } else {
                    clearMarkers();
                }
            } else {
                clearRoutePolyline();
                clearMarkers();
            }
        }
        refreshRouteView();
        // Because && binds tighter than ||, a status change fits the map whatever the loading
        // check gives.
        if (this.trackRideViewModel.getLoading().getValue() != null && !(Boolean) this.trackRideViewModel.getLoading().getValue()
                || isStatusChanged()) {
            fitMapToTrackRide(model);
        }
    }

    static Instrument getPaymentInstrument(TrackRideFragment fragment) {
        return fragment.paymentInstrument;
    }

    static ConfigurationResponse.ChangePaymentDisableDisclaimer getChangePaymentDisclaimer(TrackRideFragment fragment) {
        return fragment.buildPaymentDisableDisclaimer();
    }

    /**
     * Closes cancelDialog, which holds the co-rider sheet. It is closed only if it is showing.
     */
    private void dismissCoRiderDialog() {
        Dialog dialog = cancelDialog;
        if (dialog != null && dialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    private MarkerOptions buildWayPointMarker(@NonNull String markerType, Double lat, Double lng) {
        MarkerOptions options = new MarkerOptions().b(0.5F, 0.5F).position(new LatLng(lat, lng));
        options.icon(BitmapDescriptorFactory.fromResource(getMarkerIconRes(markerType)));
        return options;
    }

    private void handlePipFlow(TrackResponseModel model) {
        PipDetails pipDetails = model.getPipDetails();
        if (pipDetails != null && !isOfflineMode) {
            TrackRideFragment fragment = this;
            new Handler().postDelayed(() -> fragment.showWalletCard(pipDetails), pipDetails.getDelay());
            isOfflineMode = true;
            setBackgroundTint(com.lorvinor.customer.R.color.my_rides_green_txt);
            Drawable drawable = ContextCompat.getDrawable(getContext(), com.lorvinor.customer.R.drawable.ic_tick_white);
            // Bounds are left, top, right, bottom in pixels.
            drawable.setBounds(40, 4, 8, 8);
            setStatusTextWithIcon(pipDetails.getStartText(), drawable, com.razorpay.R.color.white);
            setSafetyTextVisible(false);
        } else {
            setSafetyTextVisible(true);
            setBackgroundTint(com.razorpay.R.color.white);
            setStatusTextColor2(com.lorvinor.customer.R.color.black_86);
            setStatusTextColor(com.lorvinor.customer.R.color.dk_blue_282e99);
        }
    }

    /**
     * Does nothing until driverLocationData has been assigned.
     */
    private void setEtaText(String text, View view) {
        if (driverLocationData != null) {
            ((TextView) view.findViewById(com.lorvinor.customer.R.id.txt_eta_value)).setText(text);
            mapViewModel.setSelectedItem(driverLocationData.getValue());
        }
    }

    /**
     * Returns Unit so it can serve as a Kotlin function callback.
     */
    private Unit onBottomPanelDismissed() {
        sosState.dismissBottomSheet();
        return Unit.INSTANCE;
    }

    private void reloadTrackRide() {
        openDiscovery();
    }

    private void showErrorDialog(HttpsErrorCodes codes) {
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        if (codes != null) {
            dialogHelper.showOkMessage(codes.getReason(), codes.getText());
        } else {
            dialogHelper.showOkMessage(getString(com.lorvinor.customer.R.string.generic_failure_header),
                    getActivity().getString(com.lorvinor.customer.R.string.generic_failure_desc));
        }
    }

    private void setPaymentOptions(PaymentFlow paymentFlow) {
        paymentMode = paymentFlow;
        processInstrumentPayment();
    }

    static BottomSheetBehavior getBottomSheetBehavior(TrackRideFragment fragment) {
        return fragment.bottomSheetBehavior;
    }

    static PaymentListener getPaymentViewModel(TrackRideFragment fragment) {
        return fragment.getPaymentListener();
    }

    private void dismissPipDialog() {
        Dialog dialog = this.liveLocationDialog;
        if (dialog != null && dialog.isShowing()) {
            this.liveLocationDialog.dismiss();
        }
    }

    /**
     * A null input gives null, with no default parameters.
     */
    private MqttParams toMqttParams(LiveLocationResponse.MqttParams2 params) {
        if (params != null) {
            return new MqttParams(params.getSuQos(), params.getPubQos(), params.getConnectTimeout(), params.getKeepAlive(),
                    params.getCleanSession(), params.getAutoReconnect(), params.getConnectionRetryCount(), params.getUid());
        }
        return null;
    }

    /**
     * The activity is moved back only when PiP is active and PiP is not kept until the ride ends.
     * isRideCompleted is set before the move.
     */
    private void handlePipEnded(TrackResponseModel model) {
        if (!appConfig.isPipTillRideEndEnabled() && appConfig.isInPIPMode()) {
            isRideCompleted = true;
            getActivity().moveTaskToBack(false);
        }
        CustomerSession session = appConfig;
        // The wish to stay in PiP follows the "till ride end" setting.
        session.wantToBeInPip(session.isPipTillRideEndEnabled());
        setBackgroundTint(com.razorpay.R.color.white);
        setStatusTextColor2(com.lorvinor.customer.R.color.black_86);
        setStatusTextColor(com.lorvinor.customer.R.color.black_86);
        // the strip, in the trip's plain colours set here, tells the trip's state from the answer
        if (model.getPipDetails() != null) {
            setStatusText(model.getPipDetails().getText());
        }
    }

    private void onDropMarkerUpdated(MarkerViewController controller) {
        this.dropMarker = controller;
    }

    /**
     * Removes the drop marker drawn before, so that only the new one stands.
     */
    private void prepareDropMarker() {
        if (mainViewModel7.isOlaMapActive()) {
            if (dropMarkerCount > 0) {
                olaMapViewModel.removeMarker(fixedDropKey + (dropMarkerCount - 1));
            }
        } else if (markerLiveData != null && markerLiveData.getValue() != null) {
            markerLiveData.getValue().destroy();
        }
    }

    /**
     * Removes the stop markers drawn with the drop marker, before they are drawn again.
     */
    private void refreshDropMarker() {
        if (mainViewModel7.isOlaMapActive()) {
            while (stopMarkerIndex > 0) {
                stopMarkerIndex--;
                olaMapViewModel.removeMarker(fixedDropKey + stopMarkerIndex);
            }
        }
    }

    private void showGotoOverlay() {
        setMapOverlayVisible(true);
    }

    private void showSosOptions(boolean show) {
        if (bottomSheetDialog3 != null) {
            if (show) {
                bottomSheetDialog3.show();
            } else {
                bottomSheetDialog3.dismiss();
            }
        }
    }

    private void clearContainerState() {
        driverData = null;
    }

    private void dismissFeedbackRatingCardsView() {
        if (feedbackFragment != null) {
            feedbackFragment.dismiss();
        }
    }

    private void updateStatusViews() {
        statusTextView.setText(getStatusMessage());
    }

    private boolean shouldShowIconOnly() {
        return TextUtils.isEmpty(statusTextView.getText());
    }

    private void setPickupEta(MarkerViewController controller) {
        this.driverMarker2 = controller;
    }

    private void onFtuxCardAction(InTripFtuxCard.UiModel model) {
        cardContainer.onChangePaymentClicked();
        trackTapEvent(model.getTitle(), model.getSubtitle());
    }

    /**
     * Entry point for each track response. A null model returns to discovery. Map padding is
     * applied first so the later marker and route updates use the peek height.
     */
    private void updateTrackRide(TrackResponseModel model) {
        olaMapViewModel.hideFloatingPin();
        olaMapViewModel.setBottomPadding(collapsedPeekHeight);
        if (ObjectsUtils.isNonNull(model)) {
            iconImage.setVisibility(View.GONE);
            bottomCardLayout.setVisibility(View.VISIBLE);
            // The feed is set up for the first response and again only when the template changes, so the
            // cards keep the data bound to them between polls.
            if (feedSource.getEntries().isEmpty() || !java.util.Objects.equals(tripType, model.getTrackRideTemplate())) {
                tripType = model.getTrackRideTemplate();
                setupFeedSources();
            }
            cardController.setTrackResponse(model);
            sosState.onTripDetailsUpdated();
            applyBackgroundState();
            analytics.setBookingInfo(trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId(),
                    trackRideViewModel.getServiceType(), appConfig.isTrustedUser());
            analytics.setTrackResponse(model.getDriverDetails());
            // With no payment details, the lookup runs with a null instrument id.
            paymentInstrument = PaymentUtils.findInstrument(appConfig.getPaymentDetails(),
                    trackRideViewModel.getPaymentDetails() != null ? trackRideViewModel.getPaymentDetails().getInstrumentId() : null);
            DataManager.getInstance(context).getCurrentBooking().pickupLatLng =
                    trackRideViewModel.getPickupLocationData() != null ? trackRideViewModel.getPickupLocationData().mLatLng : null;
            TrackResponseModel.BookingDetail bookingDetails = model.getBookingDetails();
            // A soft allocation or any tenant other than citytaxi turns the PiP flow off. If PiP
            // is already showing, the task is sent back first.
            if (bookingDetails != null && ("SOFT_ALLOCATION".equalsIgnoreCase(bookingDetails.getBookingState())
                    || !"citytaxi".equalsIgnoreCase(bookingDetails.getTenant()))) {
                if (trackRideViewModel.isInPipMode()) {
                    isRideCompleted = true;
                    getActivity().moveTaskToBack(false);
                }
                appConfig.validPipFlow(false);
            }
            updateLiveLocation(model);
            if (isBookingActive(model)) {
                updateTrackRideView(model);
                // Outside PiP, the full cards are refreshed. In PiP, only the title and subtitle
                // are set, and analytics fire only when the pip text changed.
                if (!trackRideViewModel.isInPipMode()) {
                    garvoRo.onEvent();
                    if (ObjectsUtils.isNotEmpty(trackRideViewModel.getBookingState())
                            && !trackRideViewModel.getBookingState().equalsIgnoreCase("SOFT_ALLOCATION")) {
                        updateOtpCard(model.getBookingDetails());
                    }
                    waitForLayout();
                    updateInfoCards();
                    updateViewVisibility();
                    if (isLiveLocationConsentNeeded(model)) {
                        showLiveLocationConsentSheet(true);
                    }
                } else if (model.getPipDetails() != null) {
                    if (isPipDetailsChanged(model.getPipDetails(), getEtaText(), getEtaValueText())) {
                        String pipLabel = model.getPipDetails().getText() + " " + model.getPipDetails().getSubText();
                        PipAnalytics.trackPipScreenShown("TrackRide", trackRideViewModel.getBookingState(), pipLabel,
                                trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId());
                    }
                    setStatusText(model.getPipDetails().getText());
                    setStatusText2(model.getPipDetails().getSubText());
                }
                updatePaymentCard(model);
                handlePendingDeepLink();
                reportRideStarted();
                if (ObjectsUtils.isNonNull(model.getBookingDetails())
                        && ObjectsUtils.isNotEmpty(model.getBookingDetails().getBookingState())) {
                    String bookingState = model.getBookingDetails().getBookingState();
                    trackRideViewModel.getPaymentMode();
                    CustomerSession session = appConfig;
                    if (session != null) {
                        session.isTrustedUser();
                    }
                    // Locale.ROOT keeps upper-casing independent of the device language, for
                    // example the Turkish dotless i.
                    String upperState = bookingState.toUpperCase(Locale.ROOT);
                    upperState.hashCode();
                    switch (upperState) {
                        case "IN_PROGRESS":
                            markTripStarted();
                            break;
                        case "CALL_DRIVER":
                            trackCallDriverState();
                            break;
                        case "CLIENT_LOCATED":
                            trackClientLocated();
                            break;
                        default:
                            break;
                    }
                    // uploadVoiceNote is skipped once voiceNoteEvent.f() is non-null. With no
                    // audio id, voiceNoteEvent is given null.
                    String pickupAudioId = getPickupAudioId(model.getPickupNotes());
                    if (ObjectsUtils.isNotEmpty(pickupAudioId)) {
                        if (trackRideViewModel.voiceNoteEvent.getValue() == null) {
                            trackRideViewModel.uploadVoiceNote(pickupAudioId);
                        }
                    } else {
                        trackRideViewModel.voiceNoteEvent.setValue(null);
                    }
                }
                showCoRiderSheet(model.getCoRiderStatus());
            } else {
                // The booking is no longer active, so the bottom sheet is hidden. COMPLETED and
                // DRIVER_CANCELLED also close the co-rider and track dialogs.
                containerVisible = false;
                bottomSheetContainer.setVisibility(View.GONE);
                TrackResponseModel.BookingDetail bookingDetail = model.getBookingDetails();
                if (bookingDetail != null && ("COMPLETED".equalsIgnoreCase(bookingDetail.getBookingState())
                        || "DRIVER_CANCELLED".equalsIgnoreCase(bookingDetail.getBookingState()))) {
                    reportTrackingShown();
                    dismissCoRiderDialog();
                    dismissTrackDialog();
                }
                String state = trackRideViewModel.getBookingState();
                if ("PRE_CLOSURE".equals(state)) {
                    // An empty popup status does nothing. NOT_STARTED opens payment only with a
                    // card. IN_PROGRESS opens payment even with a null card. DONE and any other
                    // status close all dialogs.
                    if (ObjectsUtils.isNotEmpty(trackRideViewModel.getPaymentPopupStatus())) {
                        if (RideProgressState.NOT_STARTED.equalsIgnoreCase(trackRideViewModel.getPaymentPopupStatus())) {
                            if (ObjectsUtils.isNonNull(model.getPaymentPopupCard())) {
                                handlePostTripPayment(model.getPaymentPopupCard());
                            } else {
                                dismissAllDialogs();
                            }
                        } else if (RideProgressState.IN_PROGRESS.equalsIgnoreCase(trackRideViewModel.getPaymentPopupStatus())) {
                            handlePostTripPayment(model.getPaymentPopupCard());
                        } else if (RideProgressState.DONE.equalsIgnoreCase(trackRideViewModel.getPaymentPopupStatus())) {
                            dismissAllDialogs();
                        } else {
                            dismissAllDialogs();
                        }
                    }
                } else if ("RE_ALLOTMENT".equals(state)) {
                    analytics.trackReallotment();
                    navigateToAllocation(model);
                } else if (trackRideViewModel.isInPipMode() && "COMPLETED".equals(state)) {
                    trackRideViewModel.stopLocationPolling();
                    setBottomViewVisible(true);
                } else if (trackRideViewModel.isInPipMode() && "DRIVER_CANCELLED".equals(state)) {
                    trackRideViewModel.setPipFlowActive(false);
                    updateStockOutCard(true, model.getPipDetails());
                } else if (!trackRideViewModel.isInPipMode()) {
                    openDiscovery();
                }
                markSessionActive();
            }
            // When chat is turned off, stored messages for the channel are deleted and the
            // in-memory list is cleared.
            if (!model.isChatEnabled()) {
                String chatChannelId = getChatChannelId(model.getChatInfo());
                if (ObjectsUtils.isNotEmpty(chatChannelId)) {
                    ChatMessageCleaner.INSTANCE.deleteAllChatMessagesForChannel(trackRideViewModel, chatChannelId);
                }
                trackRideViewModel.chatViewModel.clearMessages();
            }
            updateBottomViews();
            cardController.computeInRideEngagement(model);
            sosState.resumeCancelFlow();
        } else {
            dismissBottomSheetDialog();
            openDiscovery();
            markSessionActive();
        }
        // The bottom views are skipped in PiP. The peek state is updated in every case.
        if (!trackRideViewModel.isInPipMode()) {
            updateBottomViews();
        }
        updatePeekState(false, true);
    }

    /**
     * A null status does nothing. No second sheet is opened while one is showing. The sheet reuses
     * cancelDialog, so dismissCoRiderDialog closes it.
     */
    private void showCoRiderSheet(TrackResponseModel.CoRiderStatus status) {
        if (status != null) {
            Dialog dialog = cancelDialog;
            if (dialog == null || !dialog.isShowing()) {
                cancelDialog = new BottomSheetDialog(requireContext(),
                        com.lorvinor.customer.R.style.bottomSheetDialogStyle);
                TrackRideFragment fragment = this;
                CoRiderCardBinder binder = new CoRiderCardBinder(getContext(), status, () -> fragment.dismissCancelDialog());
                binder.inflateCard();
                View view = binder.getRootView();
                cancelDialog.setContentView(view);
                cancelDialog.setCanceledOnTouchOutside(true);
                cancelDialog.show();
                String bookingId = trackRideViewModel.getBookingId();
                coRiderSheet.setBookingIdForCoRiderSheet(bookingId);
                analytics.trackCoRiderInfoSheetShown(trackRideViewModel.isCoRiderStatusShown(), bookingId);
            }
        }
    }

    private AppCompatTextView otpTextView;
    private AppCompatTextView otpTitleTextView;
    private AppCompatTextView otpTitleTextT2;
    private BottomSheetDialog secondaryBottomSheetDialog;

    /**
     * Four layouts are chosen by OTP presence, CLIENT_LOCATED state and trip type. With no OTP,
     * both the header and the detail views are hidden. Without a booking detail, the not-located
     * layouts are used.
     */
    private void updateOtpCard(TrackResponseModel.BookingDetail bookingDetail) {
        String otp = trackRideViewModel.getOtp();
        String otpTitle = trackRideViewModel.getOtpTitle();
        if (ObjectsUtils.isNotEmpty(otp)) {
            if (ObjectsUtils.isNonNull(bookingDetail) &&
                    "CLIENT_LOCATED".equalsIgnoreCase(bookingDetail.getBookingState())) {
                // At CLIENT_LOCATED a T2 trip shows only the detail view. The bottom, curved and
                // header views are hidden.
                if (isTripTypeT2()) {
                    bottomView.setVisibility(View.GONE);
                    curvedView.setVisibility(View.GONE);
                    headerView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                    otpTextT2.setText(otp, TextView.BufferType.SPANNABLE);
                    // An empty OTP title falls back to the start_otp string in every layout.
                    otpTitleTextT2.setText(!ObjectsUtils.isNotEmpty(otpTitle) ?
                            getString(R.string.start_otp) : otpTitle);
                } else {
                    // A located non-T2 ride gets the blue header with white text. The not-located
                    // case below uses the white header with violet text.
                    detailView.setVisibility(View.GONE);
                    headerView.setVisibility(View.VISIBLE);
                    headerView.setBackgroundResource(R.drawable.bgr_card_blue_282e99);
                    otpTextView.setText(otp, TextView.BufferType.SPANNABLE);
                    otpTitleTextView.setText(!ObjectsUtils.isNotEmpty(otpTitle) ?
                            getString(R.string.start_otp) : otpTitle);
                    otpTextView.setTextAppearance(getContext(), R.style.title_medium_20_white);
                    otpTitleTextView.setTextAppearance(getContext(), R.style.caption_regular_12_white);
                }
            } else if (isTripTypeT2()) {
                headerView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
                otpTextT2.setText(otp, TextView.BufferType.SPANNABLE);
                otpTitleTextT2.setText(!ObjectsUtils.isNotEmpty(otpTitle) ?
                        getString(R.string.start_otp) : otpTitle);
            } else {
                detailView.setVisibility(View.GONE);
                headerView.setBackgroundResource(R.drawable.bgr_card_white);
                otpTextView.setTextAppearance(getContext(), R.style.title_medium_20_violet);
                otpTitleTextView.setTextAppearance(getContext(), R.style.caption_regular_12_black_54);
                otpTextView.setText(otp, TextView.BufferType.SPANNABLE);
                otpTitleTextView.setText(!ObjectsUtils.isNotEmpty(otpTitle) ?
                        getString(R.string.start_otp) : otpTitle);
                headerView.setVisibility(View.VISIBLE);
            }
        } else {
            detailView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        }
    }

    private void updatePipState(boolean status) {
        // The payment manager is told about PIP only when it exists and is attached. The payment
        // sheet is dismissed in every case.
        if (cardContainer.getPaymentManager() != null &&
                cardContainer.getPaymentManager().isAttached()) {
            cardContainer.getPaymentManager().onPipStateChanged(status);
        }
        paymentHandler.dismissSheet();
    }

    private int getOfferCardCount() {
        // Falls back to 3 offer cards until a configuration response is available.
        ConfigurationResponse configurationResponse = appConfig.getConfigurationResponse();
        if (ObjectsUtils.isNonNull(configurationResponse)) {
            return configurationResponse.getOfferCardDisplayCount();
        } else {
            return 3;
        }
    }

    // Switches the track screen into or out of picture-in-picture mode.
    private void togglePip(boolean isPipModeActive) {
        // Computed once for both branches. ETA parts "ETA" and "4 min" give "ETA 4 min".
        String etaDetails = getEtaText() + " " + getEtaValueText();
        if (isPipModeActive) {
            // When the configuration opts out of PIP, no PIP view is built. Track polling
            // restarts, the ride is flagged completed and the task goes to the back. That flag is
            // later reported when PIP closes after a relaunch.
            if (!appConfig.doesWantToBeInPip()) {
                OLog.log("PIP Track does not WantToBeInPip");
                trackRideViewModel.pollTrack(true);
                isRideCompleted = true;
                getActivity().moveTaskToBack(false);
            } else {
                collapseBottomSheet();
                PipAnalytics.trackPipScreenLaunched("TrackRide",
                        trackRideViewModel.getBookingState(),
                        etaDetails,
                        trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId());
                updatePipState(false);
                dismissBottomSheetDialog();
                setPaymentContainerVisible(true);
                alertDialogManager.dismissDialog();
                Dialog dialog = pipSheet;
                if (dialog != null) {
                    dialog.dismiss();
                }
                containerVisible = false;
                // Trip polling stops and the track is refreshed once while the reduced PIP view is
                // up.
                trackRideViewModel.stopTripPolling();
                trackRideViewModel.refreshTrack(true);
                bottomCardFrame.setVisibility(View.GONE);
                bottomSheetScroll.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                actionImage.setVisibility(View.GONE);
                bottomSheetContainer.setVisibility(View.GONE);
                showBanner("PIP_VIEW_OPENED");
                showContent();
                updateMapInsets();
                closeButton2.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                dismissBottomSheetDialog(new Event<>(true));
                clearMarkers();
                dismissPipDialog();
                dismissCoRiderDialog();
                dismissTrackDialog();
                // The camera is centred on the allocated cab at zoom 15 only on the Ola map and
                // only when the cab location is known. Otherwise the camera is left unchanged.
                if (mainViewModel7.isOlaMapActive()) {
                    olaMapViewModel.setInPipMode(true);
                    TrackResponseModel value = trackRideViewModel.getTrackResponse().getValue();
                    if (value != null) {
                        TrackResponseModel.AllocatedCabInfoDetails details = value.getAllocatedCabDetails();
                        if (details != null && details.getLocation() != null) {
                            olaMapViewModel.setCameraState(new OlaCameraState.Builder()
                                    .setTarget(new LatLng(details.getLocation().getLat(),
                                            details.getLocation().getLng()))
                                    .setZoomLevel(15.0)
                                    .build());
                        }
                    }
                }
            }
        } else {
            // The flag is cleared here, so the relaunch variant is reported once each time it is
            // set. Every other close reports the plain closed event.
            if (isBackgrounded) {
                isBackgrounded = false;
                PipAnalytics.trackPipScreenClosed("TrackRide", trackRideViewModel.getBookingState(),
                        etaDetails,
                        trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId(),
                        isRideCompleted);
            } else {
                PipAnalytics.trackPipScreenExpanded("TrackRide", trackRideViewModel.getBookingState(),
                        etaDetails,
                        trackRideViewModel.getBookingId(), trackRideViewModel.getCategoryId());
            }
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setHideable(false);
            }
            clearRouteOverlays();
            setPaymentContainerVisible(false);
            trackRideViewModel.stopLocationPolling();
            trackRideViewModel.pollTrack(true);
            applyMapPadding(rideViewModel.getDiscoveryLive().getValue());
            // T2 trips keep the bottom card frame hidden after leaving PIP.
            if (!isTripTypeT2()) {
                bottomCardFrame.setVisibility(View.VISIBLE);
            }
            bottomSheetScroll.setVisibility(View.VISIBLE);
            // The OTP card is not redrawn while the booking is in SOFT_ALLOCATION or has no state.
            if (ObjectsUtils.isNotEmpty(trackRideViewModel.getBookingState()) &&
                    !trackRideViewModel.getBookingState().equalsIgnoreCase("SOFT_ALLOCATION")) {
                updateOtpCard(trackRideViewModel.getBookingDetails());
            }
            actionImage.setVisibility(View.VISIBLE);
            setBottomViewVisible(false);
            updateStockOutCard(false, null);
            updateViewVisibility();
            olaMapViewModel.setInPipMode(false);
        }
    }

    private static void setInfoTexts(String title, String unit, View markerView) {
        ((TextView) markerView.findViewById(com.razorpay.R.id.title)).setText(title);
        ((TextView) markerView.findViewById(R.id.tv_unit)).setText(unit);
    }

    private void openAddOlaMoney() {
        navigator.onAction(TrackRideNavigator.TrackRideAction.ADD_OLA_MONEY, null);
    }

    private void showErrorToast(HttpsErrorCodes errorResponse) {
        // An empty error text falls back to the generic failure description. The view models are
        // observed again after the toast.
        String message = ObjectsUtils.isNotEmpty(errorResponse.getText()) ?
                errorResponse.getText() : getString(R.string.generic_failure_desc);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        dismissPipDialog();
        observeViewModels();
    }

    private void callSos(String phoneNo) {
        // A null phone number falls back to the configured SOS number. Any non-null value is used
        // as given.
        String sosNumber = phoneNo == null ? appConfig.getSOSNumber() : phoneNo;

        CallPoliceCommand callPoliceCmd = new CallPoliceCommand(sosNumber,
                requireActivity().getActivityResultRegistry(), requireActivity());
        // The command is added as an observer of this fragment's lifecycle before the call is
        // placed.
        getLifecycle().addObserver(callPoliceCmd);
        callPoliceCmd.call(getContext());
    }

    private void refreshCoinsCard() {
        TrackResponseModel response = trackRideViewModel.getTrackResponse().getValue();
        // Nothing is refreshed until a track response with coins redemption data exists.
        if (response == null || response.getCoinsRedemption() == null) {
            return;
        }
        for (FeedSourceEntry entry : feedSource.getEntries()) {
            // the payment data is built for every entry up to the payment one
            PaymentContainerData data = buildPaymentContainerData(response);
            // Only the first PAYMENT entry is updated. The model is rebuilt even when no data
            // could be built for it. If there is no PAYMENT entry, nothing is rebuilt.
            if (entry.source == FeedSource.PAYMENT) {
                if (ObjectsUtils.isNonNull(data)) {
                    entry.container.bindContainer(data);
                }
                controller.requestModelBuild();
                return;
            }
        }
    }

    private void dismissTrackDialog() {
        if (activeDialog != null) {
            // Analytics and label clearing happen only when the dialog is actually on screen.
            if (activeDialog.isShowing()) {
                analytics.trackPostTripPopupDismissed();
                activeDialog.dismiss();
                clearPaymentLabels();
            }
        }
    }

    private List<PaymentOffer> getPaymentOffers() {
        // Null until a payment result has been posted.
        PaymentResponse value = BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (value != null) {
            return value.offers;
        }
        return null;
    }

    private void openPromotionUrl(String tag) {
        // Nothing happens without an activity, matching tab metadata and a non-empty redirection
        // URL.
        if (getActivity() != null) {
            ConfigurationResponse.TabMetaDeta metaDeta = getTabMetaData(tag);
            if (metaDeta != null) {
                if (ObjectsUtils.isNotEmpty(metaDeta.redirectionUrl)) {
                    DeepLinkHandler.handleDeepLinkWithHub(getActivity(),
                            Uri.parse(metaDeta.redirectionUrl), true, metaDeta.httpMethod,
                            metaDeta.postParams, "track_promotion_strip", null);
                }
            }
        }
    }

    private View inflateInfoView(String textOne, String textTwo, MapMarkerView markerView) {
        View view = layoutInflater.inflate(R.layout.info_in_trip, null);
        ((TextView) view.findViewById(com.razorpay.R.id.title)).setText(textOne);
        ((TextView) view.findViewById(R.id.tv_unit)).setText(textTwo);
        return view;
    }

    private void refreshCards() {
        cardContainer.onPayNow();
    }

    private void handleCancel(BasicResponse2 response) {
        // The consent result is consumed once and reset to null. A true value starts live location
        // sharing. Ride type tracking is sent only when location services are on, but
        // sendLiveLocation runs either way.
        dismissPipDialog();
        if (consentSheetResult != null && consentSheetResult) {
            if (StringUtils.isLocationEnabled(getContext())) {
                rideViewModel.trackRideType("live_location", DeviceInfo.getDeviceId(),
                        appConfig.getCurrentCity());
            }
            sendLiveLocation();
        }
        consentSheetResult = null;
        observeViewModels();
    }

    private void showAlertDialog(String title, String message) {
        // Any showing message is closed first so only one is visible. Closing the new one resets
        // the ride state.
        if (alertDialogManager.isShowing()) {
            alertDialogManager.dismissDialog();
        }
        alertDialogManager.showMessageWithButton(title, message,
                getString(R.string.text_ok_caps));
        alertDialogManager.setCloseListener(this::onRideStateReset);
    }

    private void updatePickupMarker() {
        // The pickup comes from getPickupLatLng first, then the view model. With neither, no
        // marker is drawn.
        dropLatLng = getPickupLatLng();
        if (dropLatLng == null) {
            dropLatLng = trackRideViewModel.getPickupLatLng();
        }
        if (ObjectsUtils.isNonNull(dropLatLng)) {
            // During IN_PROGRESS, route overlays are cleared first. The pickup is then drawn as a
            // fixed marker on the Ola map or as a way-point marker otherwise.
            if ("IN_PROGRESS".equalsIgnoreCase(trackRideViewModel.getBookingState())) {
                clearRouteOverlays();
                if (mainViewModel7.isOlaMapActive()) {
                    MarkerType markerType = getPickupMarkerType();
                    olaMapViewModel.addMarker(new OlaMarkerState
                            .OlaMarkerStateBuilder(fixedPickupPointKey, markerType)
                            .setPosition(dropLatLng)
                            .build());
                } else {
                    String eventName = getPickupEventName();
                    RearchUtils.observeOnce(mapViewModel.addMarkerWithId(buildWayPointMarker(eventName,
                            dropLatLng.latitude, dropLatLng.longitude), "track_pickup"),
                            this::setDriverMarker);
                }
            } else {
                updatePickupMarker(dropLatLng);
            }
        }
    }

    private void dismissAllDialogs() {
        dismissTrackDialog();
        openDiscovery();
    }

    private OlaSnippetOptions buildPipMarkerOptions(String bookingState,
                                                    String primaryText, String secondaryText) {
        OlaSnippetOptions.OlaSnippetOptionsBuilder builder =
                new OlaSnippetOptions.OlaSnippetOptionsBuilder("  " + primaryText + "  ");
        if (secondaryText != null) {
            builder.setSubText(secondaryText);
        }

        // bookingState must not be null, since a switch on a null String throws
        // NullPointerException. States not listed here keep the default builder with the padded
        // primary text and optional subtext.
        switch (bookingState) {
            case "SOFT_ALLOCATION":
                SoftAllocationMetadata.ValidityInfo validity = trackRideViewModel.getSoftAllocationValidity();
                if (validity != null) {
                    // This replaces the builder outright, so primaryText and secondaryText are
                    // dropped and the validity title and subtitle are shown instead.
                    builder = new OlaSnippetOptions.OlaSnippetOptionsBuilder(
                            validity.getTitle())
                            .setSubText(validity.getSubTitle())
                            .setBackgroundColor(getResources()
                                    .getString(R.color.dk_green))
                            .setRadius(4)
                            .setTextSize(12)
                            .setSubTextSize(16)
                            .setTextColor(getResources()
                                    .getString(R.color.dk_white))
                            .setStrokeWidth(1)
                            .setStrokeColor(getResources()
                                    .getString(R.color.color_3D000000));
                    break;
                }
                // without validity info no snippet is shown
            case "CLIENT_LOCATED":
                return null;
            case "CALL_DRIVER":
                builder.setBackgroundColor(getResources().getString(R.color.dk_green))
                        .setRadius(10)
                        .setTextSize(20)
                        .setSubTextSize(12)
                        .setTextColor(getResources().getString(R.color.dk_white))
                        .setStrokeWidth(1)
                        .setStrokeColor(getResources()
                                .getString(R.color.color_3D000000));
                break;

            case "call_driver_with_driver_offline":
                builder.setBackgroundColor(getResources().getString(R.color.dk_black_54))
                        .setRadius(10)
                        .setTextSize(20)
                        .setSubTextSize(12)
                        .setTextColor(getResources().getString(R.color.dk_white))
                        .setStrokeWidth(1)
                        .setStrokeColor(getResources().getString(R.color.dk_black_54));
                break;
        }
        return builder.build();
    }

    private void updateCardVisibility(Boolean isDetourOnly) {
        // isDetourOnly is unboxed here, so a null argument throws. Content is shown only when it
        // is true and no waypoint update is pending. Otherwise the loading view is shown. A
        // loading view left INVISIBLE matches neither check and is left as it is.
        if (isDetourOnly && !trackRideViewModel.waypointUpdatePending) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                showContent();
            }
        } else if (loadingView.getVisibility() == View.GONE) {
            showLoadingState();
        }
    }

    private void setMapLayerController(MarkerViewController controller) {
        currentLocationData = controller;
    }

    private void reloadCards() {
        cardContainer.onPayNow();
    }

    private void openNavigation(LatLng latLng) {
        // Opens Google Maps turn-by-turn in walking mode. For example, 12.97, 77.59 gives
        // "google.navigation:q=12.97,77.59&mode=w".
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" +
                latLng.latitude + "," + latLng.longitude + "&mode=w");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // The intent is bound to the Google Maps package, so without that app it does not resolve
        // and a toast is shown instead.
        if (ObjectsUtils.isNonNull(getActivity()) &&
                mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(mapIntent);
        } else {
            Toast.makeText(getContext(), R.string.map_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showCashFtux(PaymentCardInfo nudgeInfo) {
        // The FTUX is marked shown before the card is built, so it appears at most once even if a
        // later step fails.
        if (!appConfig.isCashFtuxShown) {
            String stickyTitleText = getString(R.string.intrip_ftux_title);
            String stickySubtitleText = getString(R.string.intrip_ftux_subtext);
            View childView = (ViewGroup) layoutInflater.inflate(R.layout.intrip_ftux_card, null, false);
            appConfig.setIsCashFtuxShown(1);
            childView.setOnClickListener(v -> onPaymentCardAction(nudgeInfo, stickyTitleText, stickySubtitleText, v));
            showContainerView(childView);
            trackStickyShown(stickyTitleText, stickySubtitleText);
            showContainer();
        }
    }

    private void updateStockOutCard(boolean isShow, PipDetails stockOutItem) {
        if (ObjectsUtils.isNonNull(bannerView)) {
            // Banner visibility always follows isShow. Texts and image change only when the item
            // has both text and subtext, otherwise the previous ones stay.
            bannerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (ObjectsUtils.isNonNull(stockOutItem) &&
                    ObjectsUtils.isNotEmpty(stockOutItem.getText()) &&
                    ObjectsUtils.isNotEmpty(stockOutItem.getSubText())) {
                ((TextView) bannerView.findViewById(R.id.pip_stock_out_text))
                        .setText(stockOutItem.getText());
                ((TextView) bannerView.findViewById(R.id.pip_stock_out_subtext))
                        .setText(stockOutItem.getSubText());
                ((ImageView) bannerView.findViewById(R.id.pip_stock_out_image)).setImageDrawable(
                        ContextCompat.getDrawable(getContext(), R.drawable.icr_cab_sedan));
            }
        }
    }

    private void resetChatStrip() {
        // Clears the message and returns to the default smart-reply state before the feed is told
        // to re-render.
        chatInfo = null;
        chatStripState = ChatStripUiRenderer.SmartReplyState.DEFAULT;
        garvoRo.onEvent();
    }

    private String getOmUserType() {
        // Empty string when no profile is set.
        return coRiderSheet != null ? coRiderSheet.getOmUserType() : "";
    }

    private void applyPipFlag(boolean isPipModeActive) {
        // The flag must be set before updateCardVisibility reads it. Entering PIP passes false,
        // which shows the loading view. Leaving PIP clears the flag and passes true, which brings
        // the content back if loading was visible.
        trackRideViewModel.waypointUpdatePending = isPipModeActive;
        updateCardVisibility(!isPipModeActive);
    }

    private View inflateDroppingView(MapMarkerView markerView) {
        return layoutInflater.inflate(R.layout.info_dropping_customer, null);
    }

    private void resetCardContainer() {
        cardContainer.onChangePaymentClicked();
    }

    private void openHelpLink(String uriFromDeepLink) {
        CallPoliceCommand callPoliceCmd = new CallPoliceCommand(uriFromDeepLink,
                requireActivity().getActivityResultRegistry(), requireActivity());
        getLifecycle().addObserver(callPoliceCmd);
        callPoliceCmd.call(getContext());

        SafetyAnalytics.trackDialerWithDtmfNumberOpened();
    }

    private void showIntentError(Intent errorData) {
        // Header and message fall back independently to the generic strings. This happens when the
        // intent is null, has no extras, or lacks that extra.
        alertDialogManager.showOkMessage(
                errorData != null && errorData.getExtras() != null &&
                        errorData.getStringExtra("header") != null ?
                        errorData.getStringExtra("header") :
                        context.getString(R.string.generic_failure_header),
                errorData != null && errorData.getExtras() != null &&
                        errorData.getStringExtra("message") != null ?
                        errorData.getStringExtra("message") :
                        context.getString(R.string.generic_failure_desc));
    }

    private void setBackgroundTint(int color) {
        // The tint is skipped while the actions layout is not set.
        if (ObjectsUtils.isNonNull(actionsLayout)) {
            actionsLayout.setBackgroundColor(ContextCompat.getColor(context, color));
        }
    }

    private void scheduleChatReset() {
        // Handler() binds to the calling thread's looper, so the chat strip resets about 1.3 s
        // later on that thread.
        handler = new Handler();
        pendingRunnable = () -> resetChatStrip();
        handler.postDelayed(pendingRunnable, 1300);
    }
    private View statusDividerView;
    private AppCompatTextView headerTextView;
    private LatLng mapModel;
    private List<LatLng> mapModels;
    private MarkerViewController secondaryMarkerView;
    private AppCompatTextView statusTextView;
    private AppCompatImageView statusImageView;
    private LinearLayout statusLayout;
    private AppCompatTextView subtitleTextView;
    private View containerView;
    private final String tagName;
    private final String sourceName;
    private final int defaultOffset;

    /**
     * Starts from the string-resource fallbacks, then overrides each field only when the
     * configuration supplies a non-empty value. With no configuration response, all three texts
     * come from resources and the image URL stays null.
     */
    private ConfigurationResponse.ChangePaymentDisableDisclaimer buildPaymentDisableDisclaimer() {
        ConfigurationResponse.ChangePaymentDisableDisclaimer disclaimer = new ConfigurationResponse.ChangePaymentDisableDisclaimer();
        disclaimer.headerText = getString(R.string.fallback_header_disabled_cta);
        disclaimer.subText = getString(R.string.fallback_subtext_disabled_cta);
        disclaimer.ctaText = getString(R.string.fallback_cta_disabled_cta);
        disclaimer.imageUrl = null;

        if(ObjectsUtils.isNonNull(appConfig.getConfigurationResponse())){
            ConfigurationResponse.ChangePaymentDisableDisclaimer changePaymentDisableDisclaimer =
                    appConfig.getConfigurationResponse().changePaymentDisableDisclaimer;
            if (ObjectsUtils.isNonNull(changePaymentDisableDisclaimer)) {
                if (ObjectsUtils.isNotEmpty(changePaymentDisableDisclaimer.headerText)) {
                    disclaimer.headerText = changePaymentDisableDisclaimer.headerText;
                }
                if (ObjectsUtils.isNotEmpty(changePaymentDisableDisclaimer.subText)) {
                    disclaimer.subText = changePaymentDisableDisclaimer.subText;
                }
                if (ObjectsUtils.isNotEmpty(changePaymentDisableDisclaimer.ctaText)) {
                    disclaimer.ctaText = changePaymentDisableDisclaimer.ctaText;
                }
                if (ObjectsUtils.isNotEmpty(changePaymentDisableDisclaimer.imageUrl)) {
                    disclaimer.imageUrl = changePaymentDisableDisclaimer.imageUrl;
                }
            }
        }
        
        return disclaimer;
    }

    private void handleErrorCodes(HttpsErrorCodes errorCodes) {
        dismissFeedbackRatingCardsView();
    }

    /**
     * Does nothing when bookingState is empty. While the payment card is showable, time and
     * vehicleType go to the eta and unit views. Otherwise what is written depends on the booking
     * state. Missing views are skipped instead of failing.
     */
    private void updateEtaViews(String bookingState, String time, String vehicleType, View v) {
        if (ObjectsUtils.isNotEmpty(bookingState)) {
            if (canShowPaymentCard()) {
                TextView etaTextView = v.findViewById(R.id.eta);
                TextView etaUnitTextView = v.findViewById(R.id.unit);
                if (etaTextView != null && etaUnitTextView != null) {
                    etaTextView.setText(time);
                    etaUnitTextView.setText(vehicleType);
                }
            } else {
                // State matching is exact and case-sensitive: "CALL_DRIVER" is upper case but the
                // offline variant is lower case. States not listed here leave the views unchanged.
                switch (bookingState) {
                    case "CALL_DRIVER":
                    case "call_driver_with_driver_offline":
                        TextView text1 = v.findViewById(com.razorpay.R.id.title);
                        TextView text2 = v.findViewById(R.id.unit);
                        if (text1 != null && text2 != null) {
                            text1.setText(time);
                            text2.setText(vehicleType);
                        }
                        break;
                    // Soft allocation ignores time and vehicleType and shows the validity title
                    // and subtitle. Nothing changes when there is no validity info.
                    case "SOFT_ALLOCATION":
                        SoftAllocationMetadata.ValidityInfo validityInfo = trackRideViewModel.getSoftAllocationValidity();
                        if (validityInfo != null) {
                            TextView titleTextView = v.findViewById(com.razorpay.R.id.title);
                            TextView unitTextView = v.findViewById(R.id.unit);
                            if (titleTextView != null && unitTextView != null) {
                                titleTextView.setText(validityInfo.getTitle());
                                unitTextView.setText(validityInfo.getSubTitle());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    private void refreshTrackCards() {
        this.cardContainer.onChangePaymentClicked();
    }

    /**
     * Instrument name precedence: the selected instrument's subtype, then the response's
     * instrumentType, then the view model's payment mode. The name picks both the balance source
     * and the blocker text.
     */
    private void showInsufficientBalance(CardDetailResponse instrument) {
        String instrumentName;
        if (null != selectedInstrument) {
            instrumentName = selectedInstrument.attributes.subType;
        } else if (ObjectsUtils.isNotEmpty(instrument.instrumentType)) {
            instrumentName = instrument.instrumentType;
        } else {
            instrumentName = trackRideViewModel.getPaymentMode();
        }

        // There are three outcomes. With a primary CTA, a blocker with balances is shown. With an
        // inactive-wallet sheet that has a CTA, a wallet-inactive blocker is shown. Otherwise
        // analytics is logged and a generic dialog is shown.
        if (instrument.inSufficientBalanceData != null
                && PaymentInstrumentUtils.hasPrimaryCta(instrument.inSufficientBalanceData.ctaObject)) {
            
            // Priority 1: effectiveBalance from inSufficientBalanceData
            String balance;
            // -1 marks an absent effective balance, so a real 0 still wins here.
            if (instrument.inSufficientBalanceData.effectiveBalance != -1) {
                balance = String.valueOf(instrument.inSufficientBalanceData.effectiveBalance);
            } else if (ObjectsUtils.isNotEmpty(instrument.walletBalance)) {
                // Priority 2: walletBalance from CardDetailResponse
                balance = instrument.walletBalance;
            } else {
                // Priority 3: walletBalance from inSufficientBalanceData
                balance = instrument.inSufficientBalanceData.walletBalance;
            }
            // Stays 0 for any instrument name not matched below. Matching ignores case.
            long sufficientBalance = 0;
            if ("OM".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.olaMoneyBalance.getRideAmtRequired());
            } else if ("ola_credit".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.olaCreditBalance.getRideAmtRequired());
            } else if ("phonepe_wallet".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.phonePeWallet.getRideAmtRequired());
            } else if ("amazonpay_wallet".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.amazonPayWallet.getRideAmtRequired());
            } else if ("paytm_wallet".equalsIgnoreCase(instrumentName)) {
                sufficientBalance = DoubleExtensionsKt.toLongOrZero(cardContainer.paytmWallet.getRideAmtRequired());
            }
            // Any earlier blocker is dismissed before a new one replaces the field, so only one
            // sheet is on screen.
            if (isAdded() && walletBlockerSheet != null) {
                walletBlockerSheet.dismissSheet();
            }
            TrackResponseModel lastTrackResponseModel = trackRideViewModel.getTrackResponse().getValue();
            // The trip amount is rounded half up to a whole number, so 149.5 gives 150 and 149.4
            // gives 149. It is 0 when there is no track response or no payment details.
            int tripAmount = (lastTrackResponseModel != null && lastTrackResponseModel.getPaymentDetails() != null)
                    ? (int) java.lang.Math.round(lastTrackResponseModel.getPaymentDetails().getTripAmount()) : 0;
            InsufficientWalletBalanceData insufficientWalletBalanceData = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(instrumentName)
                    .tripAmount(tripAmount)
                    .insufficientOmBalanceTemplate(instrument.template)
                    .rideStatus(StringUtils.formatRideStatus(trackRideViewModel.getBookingState()))
                    .walletBalance(balance)
                    .sufficientBalance(sufficientBalance)
                    .upfrontAmount(0)
                    .insufficientOMBalance(instrument.insufficientBalance)
                    .header(instrument.inSufficientBalanceData.header)
                    .subHeader(instrument.inSufficientBalanceData.subHeader)
                    .ctaObject(instrument.inSufficientBalanceData.ctaObject)
                    .instrumentId(PaymentInstrumentUtils.findInstrumentIdByType(instrument.instrumentType))
                    .sourceScreen("track_ride")
                    .build();
            // Kept in the field so the next call can dismiss it.
            walletBlockerSheet = new InsufficientWalletBalanceBlocker(getActivity(), insufficientWalletBalanceData, this);
            walletBlockerSheet.show();
        } else if (PaymentInstrumentUtils.INSTANCE.hasInsufficientBalanceCta(instrument.omInactiveSheet)) {
            AllocationFailureResponse.InsufficientBalanceData omInactiveSheet = instrument.omInactiveSheet;
            // The inactive-wallet sheet carries no trip or balance amounts, only texts, the CTA
            // and the WALLET_INACTIVE reason.
            InsufficientWalletBalanceData insufficientOmData = new InsufficientWalletBalanceData.Builder()
                    .instrumentType(instrumentName)
                    .rideStatus(StringUtils.formatRideStatus(trackRideViewModel.getBookingState()))
                    .header(omInactiveSheet.header)
                    .subHeader(omInactiveSheet.subHeader)
                    .ctaObject(omInactiveSheet.ctaObject)
                    .sourceScreen("track_ride")
                    .reason("WALLET_INACTIVE")
                    .build();
            walletBlockerSheet = new InsufficientWalletBalanceBlocker(getActivity(), insufficientOmData, this);
            walletBlockerSheet.show();
        } else {
            // The whole response is serialised so the failure can be diagnosed. The dialog is
            // skipped when no dialog helper is set, but the analytics event is still sent.
            String jsonPayload = new Gson().toJson(instrument);
            InsufficientWalletBalanceBlockerAnalytics.Companion.trackMissingData(jsonPayload);
            if (alertDialogManager != null) {
                alertDialogManager.showOkMessage(
                        getString(R.string.generic_failure_header),
                        getString(R.string.select_another_pay_mode)
                );
            }
        }
    }

    /**
     * GONE frees the layout space, unlike INVISIBLE. This is a no-op until the actions layout
     * exists.
     */
    private void setPaymentContainerVisible(boolean isVisible) {
        if (ObjectsUtils.isNonNull(this.actionsLayout)) {
            actionsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Static accessor giving code outside this class access to the private map model.
     */
    static LatLng getMapModel(TrackRideFragment fragment) {
        return fragment.mapModel;
    }

    static void invokeRefreshRideState(TrackRideFragment fragment) {
        fragment.refreshRideState();
    }

    /**
     * Status views are refreshed first, so the icon-only check sees the current state. In
     * icon-only mode just the image remains visible.
     */
    private void switchToIconState() {
        updateStatusViews();
        if (shouldShowIconOnly()) {
            statusTextView.setVisibility(View.GONE);
            statusImageView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            statusDividerView.setVisibility(View.GONE);
        }
    }

    private void setMarkerLayer(MarkerViewController markerController) {
        activeMarkerView = markerController;
    }

    /**
     * The "Type" flag is added only when a card is resolved. Navigation happens either way,
     * possibly with an empty bundle.
     */
    private void openOlaCreditRecovery() {
        OMAttributes.WhichCardEnum creditWhichCard = olaClient.getCreditCardCard(appConfig.getOmAttributes(), appConfig.getOlaCreditBrandDetails().getDisplayText());
        Bundle bundle = new Bundle();
        if (null != creditWhichCard) {
            bundle.putString("Type", creditWhichCard.flag);
        }
        navigator.onAction(TrackRideNavigator.TrackRideAction.OLA_CREDIT_RECOVERY_SOFT, bundle);
    }

    /**
     * Returns early without a ChatInfo. Chat initialisation below uses driverData's chat info,
     * while the channel id comes from this parameter.
     */
    private void openChatScreen(Bundle bundle, ChatInfo chatInfo, boolean inTrip) {

        if (chatInfo == null) {
            return;
        }

        String source;
        if (ObjectsUtils.isNonNull(driverData) && ObjectsUtils.isNonNull(driverData.chatInfo)) {
            ToastExtensionsKt.ignoreMessage("chat enabled--" + driverData.isChatEnabled);
            trackRideViewModel.chatViewModel.initChat(driverData.isChatEnabled, driverData.chatInfo);

        }

        // "trackride" when opened from an active trip, "notification" otherwise.
        if (inTrip) {
            source = "trackride";
        } else {
            source = "notification";
        }

        String driverName = StringUtils.valueOrDefault(bundle.getString("driver_name"), "");
        String driverETAOrPhone;
        String eta;

        // When the driver is on the way, the subtitle reads, for example, "5 min away" for eta
        // value 5 and unit "min", and eta is null. In any other state it shows the vehicle number
        // with eta "Arrived".
        if ("CALL_DRIVER".equals(bundle.getString("booking_state"))) {
            driverETAOrPhone = this.getEtaValue() + " " + this.getEtaUnit() + " away";
            eta = null;
        } else {
            driverETAOrPhone = bundle.getString("vehicle_number");
            eta = "Arrived";
        }

        boolean inLocation = trackRideViewModel.hasInTripLocation();

        String placeholder = trackRideViewModel.getChatPlaceholder(
                inLocation,
                getString(R.string.chat_driver_default_placeholder),
                getString(R.string.chat_driver_intrip_placeholder)
        );

        // Phrase rejects a key the pattern does not contain, so the driver name is substituted
        // only when the placeholder mentions it.
        if (ObjectsUtils.isNotEmpty(placeholder) && placeholder.contains("driver_name")) {

            placeholder = Phrase.from(placeholder)
                    .put("driver_name", driverName)
                    .format()
                    .toString();
        }

        final String driverPhoneNumber = StringUtils.valueOrDefault(trackRideViewModel.getDriverContactNumber(), "");
        final String driverImgUrl = StringUtils.valueOrDefault(trackRideViewModel.getDriverImgUrl(), "");
        final String bookingState = StringUtils.valueOrDefault(trackRideViewModel.getBookingState(), "");
        // The chat screen's enabled flag is taken from the call-masking-failed state.
        chatEnabled = trackRideViewModel.getCallMaskingFailed();

        // The observer is bound to the view lifecycle, so it is dropped when this fragment's view
        // is destroyed.
        trackRideViewModel.chatViewModel.getConnectionEvents().observe(this.getViewLifecycleOwner(),
                new EventObserver<>((EventHandler<Boolean>) connected -> onChatStatusChanged(connected)));
        clearChatState();
        ChatFragment.Params params = new ChatFragment.Params(trackRideViewModel.getBookingId(),
                driverName,
                driverPhoneNumber,
                driverImgUrl,
                StringUtils.valueOrDefault(driverETAOrPhone, ""),
                eta,
                placeholder,
                bookingState,
                inLocation,
                chatInfo.getChatChannelId(), source, chatEnabled, trackRideViewModel.getCrn());

        ChatFragment chatFragment = ChatFragment.Companion.newInstance(params);
        // Chat is added on top of the current content and put on the back stack, so a back press
        // removes only the chat.
        getFragmentManager().beginTransaction()
                .add(com.razorpay.R.id.container, chatFragment, ChatFragment.Companion.getTag())
                .addToBackStack(ChatFragment.Companion.getTag())
                .commit();
        resetChatStrip();
    }

    /**
     * Created lazily on first use and reused afterwards, so every payment callback reaches the
     * same listener.
     */
    private PaymentListener getPaymentListener() {
        if (paymentManager == null)
        {
            paymentManager = new ExtendedPaymentListener() {

                @Override
                public void onInfo(String title) {

                    // A new non-cancelable sheet is created on each call. It closes only through
                    // its CTA.
                    secondaryBottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.bottomSheetDialogStyle);
                    View etaView = layoutInflater.inflate(R.layout.eta_challenge_bottomsheet, null);
                    secondaryBottomSheetDialog.setContentView(etaView);
                    secondaryBottomSheetDialog.setCancelable(false);
                    secondaryBottomSheetDialog.show();

                    ConfigurationResponse.ChangePaymentDisableDisclaimer eta = getChangePaymentDisclaimer(TrackRideFragment.this);

                    HeroSectionView etaHeroSection = etaView.findViewById(R.id.eta_hero_layout);
                    HeroSectionView.HeroViewUiModel uiModel = new HeroSectionView.HeroViewUiModel();
                    uiModel.placeholderRes = R.drawable.icr_alert;
                    uiModel.title = eta.headerText;
                    String description = eta.subText;
                    // The token is replaced only when both the description and the title are
                    // non-empty. Otherwise the literal token stays in the text.
                    if (ObjectsUtils.isNotEmpty(description) && description.contains("{{instrument_name}}") && ObjectsUtils.isNotEmpty(title)) {
                        description = description.replace("{{instrument_name}}", title);
                    }
                    // getDimension returns pixels as a float, and the value is truncated to an int
                    // line height.
                    etaHeroSection.getTitleView().setLineHeight((int) getResources().getDimension(R.dimen.dk_margin_32));
                    uiModel.iconUrl = eta.imageUrl;
                    uiModel.description = description;
                    etaHeroSection.getLinkView().setVisibility(View.GONE);
                    etaHeroSection.setHeroUiData(uiModel);

                    AppCompatTextView cta = etaView.findViewById(R.id.eta_cta);
                    cta.setText(eta.ctaText);

                    cta.setOnClickListener(v -> {
                                onSheetCtaClicked(v);
                            }

                    );
                }

                private void onSheetCtaClicked(View v) {
                    if (ObjectsUtils.isNonNull(secondaryBottomSheetDialog)) secondaryBottomSheetDialog.dismiss();
                }

                @Override
                public void onNavigate(NavDestination destination, Bundle extras) {
                    applyFlagState(TrackRideFragment.this, false);
                    TrackRideFragment.this.getNavigator().navigateTo(destination, extras);

                }

                @Override
                public void onEnabledChanged(boolean enabled) {
                }

                @Override
                public void onInstrumentSelected(InstrumentItem item, Bundle args) {
                    // Link and UPI actions are recognised by INSTRUMENT_TYPE, ignoring case. Each
                    // maps to its own change-payment flow.
                    if (args != null && "LINKPHONEPEWALLET".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.LINKPHONEPEWALLET);
                        handleChangePaymentArgs(args);
                    } else if (args != null && "LINKAMAZONPAYWALLET".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.LINKAMAZONPAYWALLET);
                        handleChangePaymentArgs(args);
                    } else if (args != null && "LINKPAYTMWALLET".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.LINKPAYTMWALLET);
                        handleChangePaymentArgs(args);
                    } else if (args != null && "CHOOSE_UPI_INTENT".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.SELECT_UPI_INTENT_ACTION);
                        handleChangePaymentArgs(args);
                    } else if (args != null && "SETUP_UPI_ACCOUNT".equalsIgnoreCase(args.getString("INSTRUMENT_TYPE"))) {
                        args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.SETUP_UPI_ACCOUNT_ACTION);
                        handleChangePaymentArgs(args);
                    } else if (args != null && !(args.getSerializable("CHANGE_PAYMENT_FLOW") == PaymentFlow.CHANGE
                            && getPaymentInstrument(TrackRideFragment.this) != null
                            && item.mInstrument != null && item.mInstrument.instrumentId != null && item.mInstrument.instrumentId.equalsIgnoreCase(getPaymentInstrument(TrackRideFragment.this).instrumentId))) {
                        setSelectedInstrument(TrackRideFragment.this, item.mInstrument);
                        handleChangePaymentArgs(args);
                    } else {
                        applyFlagState(TrackRideFragment.this, false);
                    }
                }

                public void onMessage(String message) {
                }

                @Override
                public void onInstrumentRemoved(InstrumentItem item) {
                    // The change flow runs only when changing payment is allowed and the item
                    // differs from the current instrument. Items with visual type 1 are selected
                    // without starting the flow.
                    if (!getCardContainer(TrackRideFragment.this).isChangePaymentDisabled()) {
                        if (null == getPaymentInstrument(TrackRideFragment.this) || null == item.mInstrument || null == item.mInstrument.instrumentId || !item.mInstrument.instrumentId.equalsIgnoreCase(getPaymentInstrument(TrackRideFragment.this).instrumentId)) {
                            setSelectedInstrument(TrackRideFragment.this, item.mInstrument);
                            if (item.getVisualType() != 1) {
                                Bundle args = new Bundle();
                                args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.CHANGE);
                                handleChangePaymentArgs(args);
                            }
                        } else {
                            applyFlagState(TrackRideFragment.this, false);
                        }
                    } else {
                        applyFlagState(TrackRideFragment.this, false);
                    }
                    // Whatever branch ran above, a shown payment card is turned off in prefs and
                    // the feed is refreshed.
                    if (appConfig.isToShowPaymentCard()) {
                        appConfig.setPaymentCardInPref(false);
                        cardContainer.refresh();
                    }

                }

                @Override
                public void onPaymentResult(String source, String method, String message) {
                    forwardDialogArgs(TrackRideFragment.this, source, method, message);
                }
            };
        }
        return paymentManager;
    }

    /**
     * Skipped when there is no fragment manager, or when a feedback dialog is already visible, so
     * duplicate dialogs are not stacked.
     */
    private void startFeedback2(PayloadDetails payloadDetails, final float rating) {
        if (ObjectsUtils.isNonNull(getFragmentManager())) {
            if (feedbackFragment == null || !feedbackFragment.isVisible()) {
                FeedbackInbox inboxData = InboxCardContainer.populateFeedbackInbox(new FeedbackInbox(), payloadDetails, "track_ride");
                // The rating passed in overrides whatever the populated inbox held.
                inboxData.rating = rating;
                // The inbox is stored in the repository before the fragment is created and shown.
                rideViewModel.getFeedbackRepository().setFeedbackInbox(inboxData);
                feedbackFragment = FeedbackFragment.newInstance(FeedbackFragment.createArgs(false, rating));
                feedbackFragment.show(getFragmentManager(), "feedback");
                FeedbackAnalytics.trackFeedClicked("track_ride");
            }
        }
    }
    private TextView carDescriptionView;
    private final String etaTitleKey;
    /**
     * mapTag holds the post-trip fare and driverTag the payment offer amount.
     */
    private String mapTag, driverTag;
    private PostTripPaymentSheet postTripPaymentSheet;

    /**
     * Opens the pickup notes and voice note sheet, prefilled from the view model. If the sheet is
     * already showing, the call is a no-op.
     */
    private void showDirectionsDialog() {
        if (driverSheet == null || !driverSheet.isShowing()) {
            driverSheet = new BottomSheetDialog(requireContext(), com.lorvinor.customer.R.style.bottomSheetDialogStyle);
            // ADJUST_PAN pans the window rather than resizing it, so the focused notes field stays
            // in view above the keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            PickupNotesDialogBinding binding = PickupNotesDialogBinding.inflate(inflater, null, false);
            final DirectionsBottomSheetDialog directionsDialog = new DirectionsBottomSheetDialog(binding, getActivity(),
                    getResultRegistry(), this);
            DirectionsBottomSheetDialog.UiModel uiModel = new DirectionsBottomSheetDialog.UiModel();
            uiModel.setAction(getPickupNotesAction());
            Event<VoiceNoteResponse> voiceNoteResponse = trackRideViewModel.voiceNoteEvent.getValue();
            TrackRideUpdateType trackRideUpdateType = TrackRideUpdateType.NEW;
            String link = null;
            String documentId = null;
            // An already uploaded voice note is edited instead of starting a new recording
            if (voiceNoteResponse != null && voiceNoteResponse.peekContent() != null) {
                link = voiceNoteResponse.peekContent().getLink();
                documentId = voiceNoteResponse.peekContent().getDocumentId();
                trackRideUpdateType = TrackRideUpdateType.UPDATE;
            } else {
                // A fresh id is generated each time the sheet opens without an uploaded note, so
                // two recordings never share a document id.
                documentId = "audio_" + UUID.randomUUID();
            }
            uiModel.setPickUpNotes(new DirectionsBottomSheetDialog.PickUpNotesModel(trackRideViewModel.getPickupNoteText(), trackRideViewModel.H0()));
            uiModel.setVoiceNotes(new DirectionsBottomSheetDialog.VoiceNotesModel(link, documentId, trackRideUpdateType, getVoiceNoteRecordDuration()));
            uiModel.setCallback(new DirectionsBottomSheetDialog.VoiceNoteCallback() {
                @Override
                public void submit(String apiFlow, DirectionsBottomSheetDialog.PickUpNotesModel pickUpNotesModel, DirectionsBottomSheetDialog.VoiceNotesModel voiceNotesModel, String audioUrl, boolean shouldLogAudioDocumentEvent) {
                    setFullSheetShown(TrackRideFragment.this, true);
                    boolean shouldRefreshPickupRoute = false;
                    String homeNavDeeplink = "";
                    final String notes;
                    // With no notes, or empty notes, the route refresh flag stays false and an
                    // empty note string is sent.
                    if (ObjectsUtils.isNotNull(pickUpNotesModel) && ObjectsUtils.isNotEmpty(pickUpNotesModel.getNotes())) {
                        shouldRefreshPickupRoute = pickUpNotesModel.isPersistent();
                        notes = pickUpNotesModel.getNotes();
                    } else {
                        notes = "";
                    }
                    final String audioDocumentId;
                    if (voiceNotesModel != null && ObjectsUtils.isNotEmpty(voiceNotesModel.getVoiceDocumentId())) {
                        audioDocumentId = voiceNotesModel.getVoiceDocumentId();
                    } else {
                        audioDocumentId = "";
                    }
                    LiveData<Event<VoiceNoteResponse>> voiceNoteEvent = trackRideViewModel.voiceNoteEvent;
                    // The stored voice note is acknowledged only when the caller asks for it and
                    // the note carries a non-empty document id.
                    if (shouldLogAudioDocumentEvent && ObjectsUtils.isNotNull(voiceNoteEvent) && ObjectsUtils.isNotNull(voiceNoteEvent.getValue())
                            && ObjectsUtils.isNotNull(voiceNoteEvent.getValue().peekContent()) && ObjectsUtils.isNotEmpty(voiceNoteEvent.getValue().peekContent().getDocumentId())) {
                        trackRideViewModel.acknowledgeDocument(voiceNoteEvent.getValue().peekContent().getDocumentId(), "voice_note");
                    }
                    Event<VoiceNoteResponse> voiceNoteAudioUrl = trackRideViewModel.documentEvent.getValue();
                    // pendingRouteUrl is set, and the upload started, only when the document event
                    // holds a non-empty link and an audio url was produced. Otherwise the previous
                    // value stays.
                    if (voiceNoteAudioUrl != null && ObjectsUtils.isNotNull(voiceNoteAudioUrl.peekContent()) && audioUrl != null) {
                        String backDeeplink = voiceNoteAudioUrl.peekContent().getLink();
                        if (ObjectsUtils.isNotEmpty(backDeeplink)) {
                            pendingRouteUrl = audioUrl;
                            trackRideViewModel.uploadDocument(backDeeplink, audioUrl);
                        }
                    }
                    // When shouldLogAudioDocumentEvent is true, homeNavDeeplink is passed, and it
                    // is always an empty string here. Otherwise the voice note's document id is
                    // sent, and it may also be empty.
                    trackRideViewModel.requestRepricing(notes, shouldRefreshPickupRoute, apiFlow, !shouldLogAudioDocumentEvent ? audioDocumentId : homeNavDeeplink);
                    analytics.trackPickupNotesSaved(notes, shouldRefreshPickupRoute, trackRideViewModel.getPickupLocationData(),
                            trackRideViewModel.getPickupNotes(), audioDocumentId);
                }

                @Override
                public void linkVoiceDocument(String apiFlow, String audioUrl) {
                    if (apiFlow != null) {
                        trackRideViewModel.sendDocument(apiFlow, audioUrl);
                    }
                }
            });
            driverSheet.setOnCancelListener(dialogInterface -> onDialogDismissed(dialogInterface));
            directionsDialog.bind(uiModel);
            driverSheet.setOnShowListener(dialogInterface -> onBottomSheetDismissed(dialogInterface));
            driverSheet.setContentView(binding.rootContainer);
            driverSheet.setCanceledOnTouchOutside(true);
            driverSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The recording is cleared on every dismiss unless isLoadingRoute has been set
                    // to true while the sheet was open. It is reset to false just before each
                    // show.
                    if (!isDirectionsDismissed(TrackRideFragment.this)) {
                        directionsDialog.clearRecording();
                    }
                    RideNoteAnalytics.logPickupNoteDialog(false);
                }
            });

            // Reset before showing, so by default a dismiss discards any unsaved recording.
            isLoadingRoute = false;
            driverSheet.show();
        }
    }

    /**
     * GONE, not INVISIBLE, so the hidden view takes no layout space. Nothing happens if the view
     * does not exist.
     */
    private void setBottomViewVisible(boolean isVisible) {
        if (ObjectsUtils.isNotNull(progressView)) {
            progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Returns isLoadingRoute. True keeps the recording when the directions sheet is dismissed.
     */
    static boolean isDirectionsDismissed(TrackRideFragment pickupNotesDialog) {
        return pickupNotesDialog.isLoadingRoute;
    }

    static boolean isBikeTrip(TrackRideFragment fragment) {
        return fragment.isTripTypeT2();
    }

    /**
     * Any open bottom sheet is dismissed first. Nothing is shown until a track response exists.
     */
    private void showContactPoliceDialog() {
        dismissBottomSheetDialog();
        if (trackRideViewModel.getTrackResponse().getValue() != null) {
            TrackResponseModel track = trackRideViewModel.getTrackResponse().getValue();
            View dialogLayout = layoutInflater.inflate(com.lorvinor.customer.R.layout.dialog_contact_police, null, false);
            carDescriptionView = dialogLayout.findViewById(com.lorvinor.customer.R.id.car_description);
            arrowImageView = dialogLayout.findViewById(com.lorvinor.customer.R.id.car_image);
            if (track.getVehicleDetails() != null) {
                // This builds text such as "White Sedan • AB12CD3456": colour, model, a bullet,
                // then the licence number.
                String carDetails = track.getVehicleDetails().getColor() + " "
                        + track.getVehicleDetails().getCarModel()
                        + " \u2022 " + track.getVehicleDetails().getLicenseNumberText();
                carDescriptionView.setText(carDetails);
                GlideHelper.withContext(dialogLayout.getContext())
                        .load(track.getVehicleDetails().getImgUrl())
                        .into(arrowImageView);
            }
            // The address is resolved with Geocoder on a background pool. setAddressText receives
            // the result, kept in a field as the resolver holds it only weakly, and the resolver is
            // handed the not-found string.
            Location location = getCurrentLocation();
            if (location != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                currentLocationView = dialogLayout.findViewById(com.lorvinor.customer.R.id.current_location);
                AddressResolver locationResolver = new AddressResolver(new Geocoder(getContext(), Locale.getDefault()), latLng, getString(com.lorvinor.customer.R.string.booking_address_not_found),
                        new WeakReference<AddressResolver.LocationResultListener>(addressListener));
                ThreadPools.INSTANCE.post("queryAddress", locationResolver);
            }
            cancelActionView = dialogLayout.findViewById(com.razorpay.R.id.cancel_action);
            cancelActionView.setOnClickListener(this);
            arrivalText = dialogLayout.findViewById(com.lorvinor.customer.R.id.call_police_action);
            // The SOS label is set only when country details exist. Otherwise the layout's own
            // text stays.
            if (track.getCountryDetails() != null) {
                arrivalText.setText(appConfig.getSOSText());
            }
            arrivalText.setOnClickListener(this);
            bottomSheetDialog3 = showBottomSheetDialog(dialogLayout, -1);
            bottomSheetDialog3.setOnDismissListener(dialogInterface -> ignoreDismiss(dialogInterface));
            bottomSheetDialog3.show();
        }
    }

    /**
     * Prefers the nickname title and falls back to the plain title. It returns an empty string,
     * never null, when the key, the instrument or its attributes are absent.
     */
    private String getInstrumentTitle(String instrumentKey) {
        String instrumentTitle = null;
        HashMap<String, Instrument> instruments = trackRideViewModel.getInstruments();
        if (ObjectsUtils.hasEntries(instruments) && instruments.containsKey(instrumentKey)) {
            Instrument targetInstrument = instruments.get(instrumentKey);
            if (ObjectsUtils.isNotNull(targetInstrument) && targetInstrument.attributes != null) {
                if (ObjectsUtils.isNotEmpty(targetInstrument.attributes.titleWithNickName)) {
                    instrumentTitle = targetInstrument.attributes.titleWithNickName;
                } else {
                    instrumentTitle = targetInstrument.attributes.title;
                }
            }
        }
        return ObjectsUtils.isNotEmpty(instrumentTitle) ? instrumentTitle : "";
    }


    private void onTrackInfoChanged(RideEngagement rideEngagement) {
        if (rideEngagement != null) {
            showTrackError(rideEngagement);
        }
    }

    private void setMarkerObject(MarkerObject obj) {
        this.driverMarker = obj;
    }

    private void refreshRideCards() {
        cardContainer.onPayNow();
    }

    /**
     * T2 trips use the bike package pickup marker and the parcel event name below.
     */
    private MarkerType getPickupMarkerType() {
        return isTripTypeT2() ? MarkerType.BIKE_PACKAGE_PICKUP : MarkerType.PICKUP;
    }

    private void showPostTripPayment(TrackResponseModel.PaymentPopupCard paymentCard) {
        // A new payment sheet is built only when none is showing, the card has a pay deadline
        // still in the future, and instrument attributes are available. A card whose deadline has
        // passed falls through without showing anything.
        if ((activeDialog == null || !activeDialog.isShowing()) && ObjectsUtils.isNotNull(paymentCard) && ObjectsUtils.isNotNull(paymentCard.getOnlinePayEndTime())
                && ObjectsUtils.isNotNull(trackRideViewModel.getInstrumentAttributes()) && paymentCard.getOnlinePayEndTime() > System.currentTimeMillis()) {
            DebugLogKt.logIfDogfood("post_trip_payment", "postTripPaymentDialog : " + (activeDialog == null) +
                    " / showing :" + (activeDialog == null ? "null" : !activeDialog.isShowing()));
            activeDialog = new BottomSheetDialog(requireActivity(), com.lorvinor.customer.R.style.bottomSheetDialogStyle);
            if (ObjectsUtils.isNotNull(paymentCard)) {
                if (ObjectsUtils.isNotNull(paymentCard.getPaymentOffer())) {
                    if (ObjectsUtils.isNotEmpty(paymentCard.getPaymentOffer())) {
                        // driverTag and mapTag are overwritten only by non-empty values, so an
                        // earlier offer amount or fare survives a card that lacks one.
                        driverTag = paymentCard.getPaymentOffer();
                    }
                }
                if (ObjectsUtils.isNotEmpty(paymentCard.getFare())) {
                    mapTag = paymentCard.getFare();
                }
            }
            postTripPaymentSheet = new PostTripPaymentSheet(requireActivity(), paymentCard,
                    trackRideViewModel.getInstrumentAttributes(),
                    new PostTripPaymentSheet.PostTripPaymentListener() {
                        @Override
                        public void onTimerExpired() {
                            // Once the pay window runs out, tracking state is restarted.
                            restartTrackingState(TrackRideFragment.this);
                            analytics.trackPostTripTimerEnd();
                        }

                        @Override
                        public void onPayNowClicked(String instrumentKey) {
                            // Pay now does nothing unless both the stored instrument key and the
                            // booking id are non-empty.
                            if (ObjectsUtils.isNotEmpty(trackRideViewModel.getInstrumentKey())
                                    && ObjectsUtils.isNotEmpty(trackRideViewModel.getBookingId())) {
                                analytics.trackPostTripPayNowClicked();
                                paymentHandler.setInstrument(instrumentKey,
                                        trackRideViewModel.getInstrumentKey(), trackRideViewModel.getBookingId(), false, false, "", true);
                            }
                        }

                        @Override
                        public void onSetupUpiClicked() {
                            Bundle rideInfo = buildPaymentBundle(true);
                            TrackRideFragment.this.getNavigator().navigate(NavDestination.PAYMENTS, rideInfo);
                            analytics.trackPostTripUpiSetupClicked();
                        }

                        @Override
                        public void onPayByCashClicked() {
                            analytics.trackPostTripCashClicked();
                            cardController.updatePurchase(
                                    trackRideViewModel.getBookingId(),
                                    trackRideViewModel.getPaymentPopupCard());
                        }
                    });
            postTripPaymentSheet.show();
            View failureView = postTripPaymentSheet.getContentView();
            // The user cannot close the sheet with back or an outside tap. It changes through the
            // listener callbacks or the timer.
            activeDialog.setCancelable(false);
            activeDialog.setCanceledOnTouchOutside(false);
            activeDialog.setContentView(failureView);
            activeDialog.show();
            analytics.trackPostTripPopupShown();
        } else if (activeDialog != null && activeDialog.isShowing()) {
            if (ObjectsUtils.isNotEmpty(paymentCard.getPaymentStatus())) {
                postTripPaymentSheet.updateStatus(paymentCard.getPaymentStatus());
            }
        }
    }

    /**
     * Nothing happens when the PiP subtext view is absent, and the same holds for setStatusText2.
     */
    private void setStatusTextColor(int colorRes) {
        if (ObjectsUtils.isNotNull(pipSubtext)) {
            pipSubtext.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    static DotsIndicator getDotsIndicator(TrackRideFragment pickupNotesDialog) {
        return pickupNotesDialog.dotsIndicator;
    }

    static void resetRideCards(TrackRideFragment pickupNotesDialog) {
        pickupNotesDialog.openWayPointsSearch();
    }

    /**
     * Sections of the emergency sheet are filled only for the parts of the emergency info that are
     * present. With no info at all, the model stays empty.
     */
    private void showEmergencyDialog() {
        View sosView = layoutInflater.inflate(EmergencyDialogView.Companion.getLayoutRes(), null);
        EmergencyDialogView emergencyDialogView = new EmergencyDialogView(requireContext(), sosView, emergencyListener);
        bottomSheetDialog3 = showBottomSheet(emergencyDialogView.getView());
        bottomSheetDialog3.setOnDismissListener(dialogInterface -> onBottomSheetDismissed(dialogInterface));
        EmergencyDialogView.UiModel uiModel = new EmergencyDialogView.UiModel();
        TrackResponseModel.EmergencyInfo info = trackRideViewModel.getEmergencyInfo();
        if (ObjectsUtils.isNotNull(info)) {
            uiModel.setTitle(info.getHeader());
            uiModel.setSubtitle(info.getText());
            uiModel.setDialogIconUrl(info.getImageUrl());
            TrackResponseModel.CallPolice callPolice = info.getCallPolice();
            if (callPolice != null) {
                EmergencyDialogView.InfoData infoData = new EmergencyDialogView.InfoData();
                infoData.setTitle(callPolice.getHeader());
                infoData.setSubtext(callPolice.getText());
                infoData.setIconUrl(callPolice.getImageUrl());
                infoData.setActionType(callPolice.getAction());
                infoData.setPhoneNumber(callPolice.getPhoneNumber());
                infoData.setTextColor(callPolice.getHeaderTextColour());
                infoData.setPoliceIntegrated(callPolice.isPoliceIntegratedCity());
                // Calling the police is turned into message-only mode when the response disables
                // calling.
                infoData.setMessageOnly(callPolice.getDisableCallPolice());
                infoData.setDisableText(callPolice.getDisableText());
                uiModel.setPrimaryInfo(infoData);
            }
            TrackResponseModel.InfoDetails shareDetails = info.getShareDetails();
            if (shareDetails != null) {
                EmergencyDialogView.InfoData infoData = new EmergencyDialogView.InfoData();
                infoData.setTitle(shareDetails.getHeader());
                infoData.setSubtext(shareDetails.getText());
                infoData.setIconUrl(shareDetails.getImageUrl());
                infoData.setTextColor(shareDetails.getHeaderTextColour());
                uiModel.setShareTripInfo(infoData);
            }
            TrackResponseModel.InfoDetails callSafetyLine = info.getCallSafetyLine();
            if (callSafetyLine != null) {
                EmergencyDialogView.InfoData infoData = new EmergencyDialogView.InfoData();
                infoData.setTitle(callSafetyLine.getHeader());
                infoData.setSubtext(callSafetyLine.getText());
                infoData.setIconUrl(callSafetyLine.getImageUrl());
                infoData.setTextColor(callSafetyLine.getHeaderTextColour());
                uiModel.setSafetyLineInfo(infoData);
            }
        }
        // The model is bound before show so the sheet never appears empty.
        emergencyDialogView.bind(uiModel);
        bottomSheetDialog3.show();
    }


    /**
     * The ola_pay_upi key is added only when true, so readers see it as absent rather than false
     * otherwise.
     */
    private Bundle buildPaymentBundle(boolean olaPayUpi) {
        Bundle bundle = new Bundle();
        bundle.putString("PAYMENT_CONST_CURRENCY", appConfig.getLaunchCurrencyCode());
        bundle.putBoolean("PAYMENT_CONST_NEW_FLOW", true);
        bundle.putString("PAYMENT_CONST_HEADING", getContext().getString(com.lorvinor.customer.R.string.payment_method));
        bundle.putString("PAYMENT_CONST_SOURCE_SCREEN", "hamburger".toLowerCase());
        bundle.putString("booking_id", trackRideViewModel.getBookingId());
        bundle.putParcelable("PAYMENT_PICKUP_LOCATION", Parcels.wrap(trackRideViewModel.getPickupLocationData()));
        if (olaPayUpi) {
            bundle.putBoolean("ola_pay_upi", olaPayUpi);
        }
        bundle.putString("flow", "post_trip_setup");
        return bundle;
    }

    private void submitPayment(RazorpayPaymentData paymentData, String orderId) {
        // Loading is switched off before the status check is issued.
        paymentHandler.setLoading(false);
        paymentHandler.checkPaymentStatus(new PaymentStatusRequest2(paymentData.getOrderId(), paymentData.getRequestId(), orderId, null));
    }

    private void setMapSettings(RoutePolylineAnimator helper) {
        mapHelper = helper;
    }

    private void clearRideCards() {
        cardContainer.onChangePaymentClicked();
    }

    private String getPickupEventName() {
        return isTripTypeT2() ? "track_pickup_parcel" : "track_pickup";
    }


    /**
     * Cards are not animated in picture-in-picture mode, and the header and panel are left as they
     * are.
     */
    private void animateCardsIn(ArrayList<Long> intervals) {
        if (trackRideViewModel.isInPipMode()) {
            return;
        }
        headerText.setVisibility(View.GONE);
        bottomPanelLayout.setVisibility(View.VISIBLE);

        // Pivot types of 1 are Animation.RELATIVE_TO_SELF, so pivot (1f, -0.3f) is the right edge
        // and 30% of the view's height above its top. On a 200px-tall card the scale grows from
        // 60px above the top-right corner.
        ScaleAnimation animationCard = new ScaleAnimation(0f, 1f,
                0f, 1f, 1, 1f, 1, -0.3f);
        // The image runs 30 ms longer than the card (530 vs 500), so it settles just after the
        // card. fillAfter keeps both at full scale once done.
        animationCard.setDuration(500);
        animationCard.setFillAfter(true);
        cardView.startAnimation(animationCard);

        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, 1, 1f, 1,
                -0.3f);
        animation.setDuration(530);
        animation.setFillAfter(true);
        animatedImage.setAnimation(animation);
        cardPager.setAdapter(cardAdapter);
        // The indicator receives the per-page intervals, and its listener triggers
        // scheduleAutoClose.
        dotsIndicator.setAnimationDuration(intervals);
        dotsIndicator.setViewPager2(cardPager);
        dotsIndicator.setAnimationListener(() -> scheduleAutoClose());
        animationCard.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The header is hidden again when the card animation actually starts, in case it
                // was made visible after the earlier hide.
                if (headerTextView.getVisibility() == View.VISIBLE)
                    headerTextView.setVisibility(View.GONE);

            }
        });
    }

    private void setStatusText2(String text) {
        if (ObjectsUtils.isNotNull(pipSubtext)) {
            pipSubtext.setText(text);
        }
    }

    static EpoxyRecyclerView getRecyclerView(TrackRideFragment pickupNotesDialog) {
        return pickupNotesDialog.epoxyRecyclerView;
    }

    static void toggleSheet(TrackRideFragment pickupNotesDialog, boolean isExp) {
        pickupNotesDialog.sendSosRequest(isExp);
    }

    private void openSupport() {
        Bundle arguments = new Bundle();
        arguments.putString("booking_id", trackRideViewModel.getBookingId());
        arguments.putString("brand", trackRideViewModel.getCategoryId());
        TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.SUPPORT, getActivity(), arguments);
    }

    /**
     * Builds the payment card data from the track response and the current view model state. The
     * coins object comes from the view model and is changed in place before it is passed on.
     */
    private PaymentContainerData buildPaymentContainerData(TrackResponseModel model) {
        TrackResponseModel.CoinsRedemption coins = trackRideViewModel.getCoinsRedemption();
        // Coins are optional, and a null value is passed through to the builder as is.
        if(coins!=null) {
            // The checkbox stays disabled while a redemption request is in flight, so the user
            // cannot toggle it again before the first toggle settles.
            coins.setCheckBoxEnabled(!coinsViewModel.isRedeeming());
        }
        // Payment enabled falls back to false when the LiveData has no value yet. The payment
        // status text is null while the fragment has no context.
        PaymentContainerData.Builder builder = new PaymentContainerData.Builder()
                .setPaymentCard(model.getPaymentDetails())
                .setPaymentInfo(trackRideViewModel.getPaymentSheet())
                .setFare(trackRideViewModel.getEtaMillis())
                .setInstruments(trackRideViewModel.getInstruments())
                .setPaymentId(trackRideViewModel.getCurrencySymbol())
                .setPaymentMethodName(trackRideViewModel.getCategoryId())
                .setPaymentSubtitle(trackRideViewModel.getServiceType())
                .setPaymentStatus(getStringOrNull(R.string.fare_placeholder))
                .setPaymentMessage(trackRideViewModel.getBookingId())
                .setSelectedInstrumentId(trackRideViewModel.getBookingState())
                .setPaymentNavigator(navigator)
                .setSelectedCard(cardsAdapter)
                .setTokenId(trackRideViewModel.getCrn())
                .setIsSplitPayment(trackRideViewModel.paymentHelper.isSplitPaymentInstrument(trackRideViewModel.getPaymentInstrumentId()))
                .setIsPaymentEnabled(LiveDataExtensionsKt.valueOrDefault(trackRideViewModel.paymentHelper.isPaymentEnabled(), Boolean.FALSE).booleanValue())
                .setInstrumentEnabled(trackRideViewModel.paymentController.getCardEnrollmentMap())
                .setPaymentConfig(trackRideViewModel.paymentController.createSdkConfig())
                .setPaymentOffer(trackRideViewModel.getPaymentBlocker())
                .setCoinsRedemption(coins)
                .setPaymentOffers(trackRideViewModel.getDisclaimerSections());
        return builder.build();
    }

    /**
     * A null error code does nothing: nothing is logged and no listener is told. A non-null code
     * is logged under the "post_trip_payment" tag and then forwarded to the failure listener, if
     * one is set.
     */
    private void reportPurchaseFailure(HttpsErrorCodes errorCode) {
        if (errorCode != null) {
            DebugLogKt.logIfDogfood("post_trip_payment", "UpdatePurchaseFailure : " + errorCode.toString());
            if (failureListener != null) {
                failureListener.onPurchaseFailure();
            }
        }
    }

    private void setMapMarkerListener(MarkerMover callback) {
        this.mapMarkerHelper = callback;
    }

    private void openPayments() {
        cardContainer.onChangePaymentClicked();
    }

    private void clearPaymentLabels() {
        // Both tags are reset to empty strings rather than null, so later reads never see null
        // here.
        driverTag = "";
        mapTag = "";
    }

    /**
     * Swaps the content for the shimmer placeholder. The bottom sheet container is hidden too, so
     * no stale sheet shows over the loading view.
     */
    private void showLoadingState() {
        contentGroup.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        bottomSheetContainer.setVisibility(View.GONE);
    }

    private void setSafetyTextVisible(boolean visible) {
        if (ObjectsUtils.nonNull(pipSubtext))
            pipSubtext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog is kept in bottomSheetDialog3, the same field the cancel sheet clears on dismiss.
     */
    private void showOtpDialog() {
        View view = layoutInflater.inflate(OtpDialogView.getLayoutId(), null, false);
        OtpDialogView dialogView = new OtpDialogView(view, otpListener);
        bottomSheetDialog3 = showBottomSheetDialog(view, -1);
        bottomSheetDialog3.setOnDismissListener(this::onBottomSheetDismissed);
        OtpDialogView.UiModel uiModel = new OtpDialogView.UiModel();
        // OTP, header and text are taken only when both the track response and its OTP info exist.
        // Otherwise they keep the UiModel defaults.
        if (ObjectsUtils.nonNull(trackRideViewModel.getTrackResponse()) && ObjectsUtils.nonNull(trackRideViewModel.getOtpInfo())) {
            TrackResponseModel.OtpInfo otpInfo = trackRideViewModel.getOtpInfo();
            uiModel.otp = otpInfo.getOtp();
            uiModel.header = otpInfo.getHeader();
            uiModel.description = otpInfo.getText();

        }
        // fall back to the ride's own OTP when the response carries none
        if (ObjectsUtils.isEmpty(uiModel.otp)) {
            uiModel.otp = trackRideViewModel.getOtp();
        }
        // Booking state and service type always come from the view model, whatever the response
        // holds.
        uiModel.status = trackRideViewModel.getBookingState();
        uiModel.tripType = trackRideViewModel.getServiceType();
        dialogView.render(uiModel);
        bottomSheetDialog3.show();
    }

    /**
     * Returns 85 % of the screen height, or the peek height when the screen
     * height is not known.
     */
    private int getSheetMaxHeight() {
        // The cast truncates the result. For example, 2000 px gives 1700, and 1919 px gives 1631
        // (from 1631.15).
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        return height > 0 ? (int) (height * 0.85) : collapsedPeekHeight;
    }

    private void handleValidResponse(BasicResponse response) {
        // Only a non-null, valid response closes the track dialog and opens discovery. Null or
        // invalid responses leave the screen as it is.
        if (response != null && response.isValid()) {
            dismissTrackDialog();
            openDiscovery();
        }
    }

    private void onCancelSheetDismissed(DialogInterface dialog) {
        CancelAnalytics.trackCancelDialogDismiss();
        // Picture-in-picture is allowed again once the cancel sheet goes away. Clearing the field
        // marks that no bottom sheet dialog is held.
        appConfig.wantToBeInPip(true);
        bottomSheetDialog3 = null;
    }

    private void startPayNow() {
        cardContainer.onPayNow();
    }

    /**
     * Shows a long toast with a custom layout, stretched across the bottom of the screen. The
     * toast is returned so the caller can cancel it.
     */
    private Toast showToast(String message) {
        if (requireActivity() != null) {
            View layout = layoutInflater.inflate(R.layout.edit_drop_toast, null, false);
            TextView toastText = (TextView) layout.findViewById(R.id.toastText);
            toastText.setText(message);
            Toast toast = new Toast(requireActivity().getApplicationContext());
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return toast;
        }
        return null;
    }

    /**
     * The color argument is a color resource id, resolved through ContextCompat. The call is
     * ignored while the ETA view is not bound.
     */
    private void setStatusTextColor2(int color) {
        if (ObjectsUtils.nonNull(etaText2))
            etaText2.setTextColor(ContextCompat.getColor(context, color));
    }

    @Override
    public void onPrepared() {
        // Track state is reset before the refreshes run. Nothing happens if the view model is not
        // set yet.
        if (trackRideViewModel != null) {
            trackRideViewModel.resetTrackState();
            trackRideViewModel.refreshTrackData();
            trackRideViewModel.rideRepository.refresh();
        }
    }

    @Override
    public void onNavResult(NavResult result) {
        super.onNavResult(result);
        if (result == null) return;
        // Arguments are replaced only when the result carries data. A result without data keeps
        // the earlier navigationArgs, and case 1111 then reads those.
        if (ObjectsUtils.nonNull(result.data)) {
            navigationArgs = result.data;
        }
        switch (result.requestCode) {
            // location picked on the map
            case 1111:
                if (navigationArgs != null) {
                    // A missing key reads as 0.0 for lat or lng, and as null for "state".
                    double lat = navigationArgs.getDouble("lat");
                    double lng = navigationArgs.getDouble("lng");
                    lastPaymentAction = navigationArgs.getString("state");
                    dropLatLng = new LatLng(lat, lng);
                    // The route drawn so far is cleared after the new point is shown.
                    showPickupLocation(dropLatLng);
                    clearRoutePolyline();
                }
                break;
            case 159:
                showGuardianAlert();
                break;
            // back from guardian alert or emergency contacts
            case 1224:
            case 1112:
                onSafetyButtonClicked();
                break;
        }
    }

    @Override
    public void onNavigationPrepared() {
        // Calls onResume directly, then hides the card sheet.
        onResume();
        hideCardSheet();
    }

    @Override
    public void onStatusChanged(boolean status) {
        actionImage.setEnabled(status);
    }

    /**
     * Dispatches a payment flow chosen on another screen. The args must carry
     * "CHANGE_PAYMENT_FLOW": a null enum in the switch throws NullPointerException. "ATTR_CVV" is
     * null when absent.
     */
    public void handleChangePaymentArgs(Bundle args) {
        paymentMode = (PaymentFlow) args.getSerializable("CHANGE_PAYMENT_FLOW");
        attrCvv = args.getString("ATTR_CVV");
        // The blocker presenter hears about the new flow before any action for it runs.
        if (mapCallback != null) {
            mapCallback.onPaymentAction(paymentMode);
        }
        switch (paymentMode) {
            case ADD_MONEY:
                // A missing instrument type defaults to the empty string, which takes the non-"OM"
                // path and matches no wallet, so nothing happens.
                String instrumentType = args.getString("instrument_type", "");
                // The match is case-insensitive. Only "OM" falls through to the add-money step
                // below. Any other type either starts a wallet recharge or does nothing.
                if (!"OM".equalsIgnoreCase(instrumentType)) {
                    long amount;
                    if ("phonepe_wallet".equalsIgnoreCase(instrumentType)) {
                        amount = args.getLong("RECHARGE_BALANCE", 0L);
                        // A recharge starts only for a positive balance. A missing or zero
                        // "RECHARGE_BALANCE" skips it.
                        if (amount > 0) {
                            startPhonePeRecharge(instrumentType, amount);
                        }
                    } else if ("amazonpay_wallet".equalsIgnoreCase(instrumentType)) {
                        amount = args.getLong("RECHARGE_BALANCE", 0L);
                        if (amount > 0) {
                            startAmazonPayRecharge(instrumentType, amount);
                        }
                    } else if ("paytm_wallet".equalsIgnoreCase(instrumentType)) {
                        amount = args.getLong("RECHARGE_BALANCE", 0L);
                        if (amount > 0) {
                            startPaytmRecharge(instrumentType, amount);
                        }
                    }
                    break;
                }
                // Records whether a payment dialog is showing at the moment the flow starts.
                cardContainer.paymentFlowActive = isPaymentDialogShowing();
                cardContainer.onAddOlaMoney();
                break;
            case ADD_AND_PAY:
                String bookingId = trackRideViewModel.getBookingId();
                String payModeType = args.getString("payment_mode");
                // UPI data wins over the payment mode, but only when a booking id exists. The flow
                // is tracked in analytics on every path, even when neither branch runs.
                if (args.containsKey("CHANGE_PAYMENT_UPI_DATA") && ObjectsUtils.isNotEmpty(bookingId)) {
                    String vpa = args.getString("CHANGE_PAYMENT_UPI_DATA");
                    InstrumentSelectionRequest paymentRequest = buildVpaPaymentRequest("external", vpa, bookingId);

                    paymentHandler.verifyVpa(paymentRequest);
                } else if (ObjectsUtils.isNotEmpty(payModeType)) {
                    // Unsupported payment mode types are ignored without notice.
                    if (WalletUtils.isSupportedInstrument(payModeType))
                        trackRideViewModel.paymentHelper.selectInstrument(payModeType, trackRideViewModel.getPaymentReferenceId(), getAuthToken(), PaymentParameterProvider.getStandardHeaders(requireContext()), PaymentParameterProvider.getPaymentParamsForSource(requireContext(), "intrip"), appConfig.getCardTokenizationEnabled(), appConfig.getTokenizationUnsupportedBrands());
                }

                PaymentAnalytics.trackPaymentFlow("track screen");
                break;
            case CLEAR_CREDIT_DUES:
                cardContainer.paymentFlowActive = isPaymentDialogShowing();
                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_CLEAR_DUES, getActivity(), null);
                break;
            case PAY_NOW:
                cardContainer.onPayNow();
                break;
            case OPEN_PAYMENTS_FROM_CTA:
                cardContainer.showPaymentOptions(null, true, false);
                break;
            case OPEN_PAYMENTS:
                cardContainer.onChangePaymentClicked();
                break;
            case SETUP_OLA_CREDIT:
                Bundle data = new Bundle();
                // The billing cycle is 0 when the account has no OM attributes.
                data.putLong("billing_cycle", appConfig.getOmAttributes() != null ? appConfig.getOmAttributes().billingCycle : 0L);
                TrackRideNavigator.navigate(TrackRideNavigator.TrackRideAction.OLA_CREDIT_ONBOARDING, getActivity(), data);
                break;
            case CHANGE:
            // Both change flows share the same instrument payment path.
            case CHANGE_AND_PAY:
                processInstrumentPayment();
                break;
            case LINKPHONEPEWALLET:
                startPhonePeWalletLink();
                break;
            case LINKAMAZONPAYWALLET:
                launchAmazonPayWallet();
                break;
            case LINKPAYTMWALLET:
                startPaytmWalletLink();
                break;
            case SELECT_UPI_INTENT_ACTION:
                loadDefaultPaymentInstrument();
                break;
            case SETUP_UPI_ACCOUNT_ACTION:
                loadUpiAccounts();
                break;
            default:
                break;
        }
    }

    public void restartTrackRide() {
        // Picture-in-picture stays off while the ride reloads. The cached pre-cancel response is
        // dropped before the refetch.
        appConfig.wantToBeInPip(false);
        bottomSheetContainer.setVisibility(View.GONE);
        shimmerLayout.startShimmer();
        loadingView.setBackgroundResource(R.color.black_50);
        loadingView.setVisibility(View.VISIBLE);
        preCancelResponse = null;
        trackRideViewModel.fetchTrackDetails("track_ride");
    }

    @Override
    public void onTimerUpdate(String timeString, boolean isFinished) {
        // The overlay shows only while a payment is in progress and the user has not dismissed the
        // hint.
        PaymentCardInfo paymentCardInfo = trackRideViewModel.getPaymentDetails();

        if (paymentCardInfo != null
                && ObjectsUtils.isNotEmpty(paymentCardInfo.getPaymentStatus())
                && PaymentStatus.isPaymentInProgress(paymentCardInfo.getPaymentStatus())
                && !dropHintHidden) {

            // The title and the close button listener are set only when the overlay first becomes
            // visible. Later ticks update just the time.
            if (bottomOverlayView.getVisibility() != View.VISIBLE) {
                bottomOverlayView.setVisibility(View.VISIBLE);
                AppCompatTextView textView = bottomOverlayView.findViewById(R.id.acceptance_title);
                textView.setText(paymentCardInfo.getPaymentModeText());
                bottomOverlayView.findViewById(R.id.upi_close_btn).setOnClickListener(this::hideDropHint);
                acceptanceTimeLeft.setText(timeString);
            } else {
                acceptanceTimeLeft.setText(timeString);
            }
        } else {
            // Outside the in-progress state, a finished timer hides the overlay. An unfinished one
            // keeps updating an overlay that is already visible.
            if (isFinished)
                bottomOverlayView.setVisibility(View.GONE);
            else if (bottomOverlayView.getVisibility() == View.VISIBLE) {
                acceptanceTimeLeft.setText(timeString);
            }
        }


    }

    /**
     * Returns null while no context is held, so callers must accept null.
     */
    public String getStringOrNull(int id) {
        if (ObjectsUtils.nonNull(context)) {
            return context.getString(id);
        }
        return null;
    }

    public HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        String authToken = getAuthToken();
        // "access_token" carries the token with a "consumerapps " prefix, and "authorization"
        // carries it bare.
        params.put("access_token", "consumerapps " + authToken);
        params.put("authorization", authToken);
        params.put("app_platform", "android");
        // HashMap accepts null values, so "area_id" is always present as a key, with a null value.
        params.put("area_id", null);
        params.put("events_params", buildSessionJson().toString());

        TrackResponseModel model = trackRideViewModel.getTrackResponse().getValue();
        // Pickup lat, lng and address are added only when the response, its location details and
        // the pickup all exist.
        if (ObjectsUtils.nonNull(model)) {
            TrackResponseModel.RideLocationDetails rideLocationDetails = model.getRideLocationDetails();
            if (rideLocationDetails != null) {
                TrackResponseModel.PickupDetails pickup = rideLocationDetails.getPickup();
                if (ObjectsUtils.nonNull(pickup)) {
                    params.put("lat", String.valueOf(pickup.getLat()));
                    params.put("lng", String.valueOf(pickup.getLng()));
                    params.put("address", pickup.getAddress());
                }
            }
        }
        String bookingId = trackRideViewModel.getBookingId();

        // "booking_id" is left out entirely when the id is null or empty.
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            params.put("booking_id", bookingId);
        }
        return params;
    }

    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.safety_info:
                trackPickupLocation("read_more_about_safety_clicked");

                HashMap<String, String> params = new HashMap<>();
                params.put("city", appConfig.getCurrentCity());

                // The web view opens only when a non-empty toolkit URL is configured. The click is
                // still tracked either way.
                if (appConfig.getConfigurationResponse() != null &&
                        appConfig.getConfigurationResponse().safetyToolkit != null &&
                        ObjectsUtils.isNotEmpty(appConfig.getConfigurationResponse().safetyToolkit.getWebUrl())) {
                    String url = appConfig.getConfigurationResponse().safetyToolkit.getWebUrl();

                    new OlaWebViewActivity.Builder().setFragment(this)
                            .setStartForResult(true).setUrl(url).setParams(params)
                            .setStopShowFailureView(true).setShowToolbar(false)
                            .setRequestCode(10002)
                            .start();
                }
                break;
            case R.id.contact_ola_safety:
                trackPickupLocation("swiped_to_raise_alert");
                // The countdown starts only while the fare text view is bound.
                if (fareDisplayText != null) {
                    startSosCountdown(fareDisplayText);
                }
                break;
            case R.id.contact_police:
                trackPickupLocation("112_emergency_assistance_clicked");
                showContactPoliceDialog();
                break;
            case R.id.call_police_action:
                onCallPoliceClicked(appConfig.getSOSNumber());
                break;
            case com.razorpay.R.id.cancel_action:
                trackPickupLocation("call_police_direct_cancel_clicked");

                dismissBottomSheetDialog();
                onSafetyButtonClicked();
                break;
            case R.id.btn_live_location:
                showLiveLocationConsentSheet(false);
                break;
            case R.id.share_icon:
            case R.id.share_ride_details:
                trackPickupLocation("share_ride_details_clicked");
                shareRideDetails();
                break;
            case R.id.container_promotion_strip_square:
                TrackResponseModel.InfoCard infoCard = findCtaTemplate("pwa");
                analytics.trackPromotionStripClicked("track_ride", "pwa", infoCard != null ? infoCard.getType() : "NA");
                if (infoCard != null) {
                    openPromotionUrl(infoCard.getType());
                }
                break;
            case R.id.container_black_strip:
                analytics.trackInCabKycStripClicked();
                String url = findCtaUrl("kyc");
                if (ObjectsUtils.isNotEmpty(url)) {
                    Intent intent = new Intent(context, KYCActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("params", buildRequestParams());
                    startActivity(intent);
                }
                break;
            case R.id.profile_icon:
                if (getActivity() != null) {
                    ((NewMainActivity) getActivity()).openProfile("track_ride");
                }
                break;
            case R.id.btn_navigate:
            case R.id.container_green_strip:
                centerOnDriverLocation();
                break;
            case R.id.tv_safety:
                onSafetyButtonClicked();
                trackPickupLocation("safety_button_clicked");
                break;
            case R.id.tv_emergency:
                startSosFlow("track");
                trackPickupLocation("emergency_click");
                break;
            case R.id.tv_otp:
                trackPickupLocation("ride_otp_clicked");
                showOtpDialog();
                break;
            case R.id.container_direction_card:
                // The direction sheet opens only when it exists and has info card bodies to show.
                // Otherwise the map centers on the driver.
                if (ObjectsUtils.nonNull(directionCard) && ObjectsUtils.nonNull(listenerCallbacks) && ObjectsUtils.hasItems(listenerCallbacks.getInfoCardBodyList())) {
                    analytics.trackSoftAllocationDirectionClicked();
                    directionCard.show();
                } else {
                    centerOnDriverLocation();
                }
                break;
            case R.id.current_btn:
                trackRideViewModel.getRecenterEvent().setValue(Boolean.FALSE);
                break;
            case R.id.branding_view:
                showBrandingMessage();
                break;
            case R.id.guardian_alert:
                // Navigation starts before the sheet is dismissed. The result comes back to
                // onNavResult under 1224.
                getNavigator().navigateForResult(TrackRideFragment.class.getName(), NavDestination.GUARDIAN_ALERT, 1224);
                dismissBottomSheetDialog();
                break;
            case R.id.trusted_contacts:
                trackPickupLocation("add_emergency_contacts_clicked");
                // The result returns under 1112 and is handled with 1224 in onNavResult.
                getNavigator().navigateForResult(TrackRideFragment.class.getName(), NavDestination.EMERGENCY_CONTACTS, 1112);
                dismissBottomSheetDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCoinsToggled(boolean isChecked) {
        coinsViewModel.redeemCoins(isChecked, trackRideViewModel.getBookingId());
    }

    @Override
    public void onChangeInstrument(String instrumentId) {

        // Always switches to the instrument found for type "ola_credit", then reuses the CHANGE
        // flow. A toast is shown when no such instrument exists.
        String id = PaymentInstrumentUtils.findInstrumentIdByType("ola_credit");
        if (ObjectsUtils.isNotEmpty(id)) {
            selectedInstrument = PaymentInstrumentUtils.findInstrumentById(id);
            if (ObjectsUtils.nonNull(selectedInstrument)) {
                // The found instrument gets the looked-up id written onto it.
                selectedInstrument.instrumentId = id;
            }
            Bundle args = new Bundle();
            args.putSerializable("CHANGE_PAYMENT_FLOW", PaymentFlow.CHANGE);
            handleChangePaymentArgs(args);
        } else {
            showToast(getString(R.string.generic_failure_desc));
        }

    }

    @Override
    public void lottieViewPosition(LatLng position) {
        // Each marker receives its own LatLng copy, so the two markers never share one position
        // object. When both are present, the driver marker is selected last.
        if (dropMarkerLiveData != null && dropMarkerLiveData.getValue() != null && position != null) {
            dropMarkerLiveData.getValue().setPosition(new LatLng(position.a, position.b));
            mapViewModel.setSelectedItem(dropMarkerLiveData.getValue());
        }
        if (ObjectsUtils.nonNull(driverLocationData) && ObjectsUtils.nonNull(driverLocationData.getValue()) && position != null) {
            driverLocationData.getValue().setPosition(new LatLng(position.a, position.b));
            mapViewModel.setSelectedItem(driverLocationData.getValue());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * The request codes here must stay distinct from each other and from the literal codes matched
     * in onActivityResult (101, 109, 111, 112, 113, 122, 123), because results are dispatched by
     * code alone.
     */
    private static final int REQUEST_CODE_SELECT_LOCATION = 1017;
    private static final int REQUEST_CODE_CANCEL_RIDE = 101;
    private static final int REQUEST_CODE_REOPEN_RIDE = 1012;
    private static final int REQUEST_CODE_RATE_RIDE = 1011;
    private static final int REQUEST_CODE_REMOVE_COUPON = 1013;
    private static final int REQUEST_CODE_PAYMENT_PROCESS = 1014;
    private static final int REQUEST_CODE_INSTRUMENT_REGISTRATION = 1015;
    private static final int REQUEST_CODE_TWO_FACTOR_AUTH = 125;
    private static final int REQUEST_CODE_PAYMENT_ACCEPT_OFFER = 1020;
    private static final int REQUEST_CODE_REGISTRATION_INSTRUMENT_COUPON = 1022;
    private static final int REQUEST_CODE_FASTAG_ACTIVATION = 1025;
    private static final int REQUEST_CODE_TAG_ON = 120;
    private static final int REQUEST_CODE_TAG_OFF = 121;
    private static final int REQUEST_CODE_PAYMENT_COUPON_ON = 1027;

    private List<LatLng> waypoints;
    private LatLng mNewLocation;
    private LatLng mOldPickupLocation;
    private CustomerSession mTrackRide;
    private String deepLinkSecondaryPage;

    private CustomLottieAnimationView lottieViewer;

    private View snackbar;
    private AppCompatTextView supportTextView;
    private ApplicationUtils applicationUtils;
    private TrackRideCardContainer animatorSetLayout;
    private Context activityContext;
    private boolean isAskDriverSelected;

    private final String TAG_NAME;
    private boolean isActivityStopped;
    private final int TRACK_RIDE_REFRESH_FAILED;
    private PaymentListener pipPaymentListener;
    private WalletBlocker walletBlocker;
    private PaymentFlowController paymentStateManager;
    private ScrollHandler scrollHandler;
    /**
     * Start time in milliseconds for the duration logged with a two-factor failure.
     */
    private long mClickTime;
    private Handler deepLinkHandler;
    private Runnable deepLinkRunnable;
    private String couponAmount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // These three codes share one path. Loading is cleared and handlePaymentSuccess runs
            // whatever the result code is.
            case REQUEST_CODE_RATE_RIDE:
            case REQUEST_CODE_REOPEN_RIDE:
            case REQUEST_CODE_PAYMENT_PROCESS:
                trackRideViewModel.setLoading(false);
                handlePaymentSuccess(data);
                break;

            case 111:
            case 112:
                // Result 105 resets the state. Any other result, including a cancel, is passed to
                // handleAuthResult as an "AUTH_CAPTURE" result.
                if (resultCode == 105) {
                    resetState();
                } else paymentStateManager.onActivityResult(data, "AUTH_CAPTURE");
                break;
            case REQUEST_CODE_TWO_FACTOR_AUTH:
                // Only RESULT_OK is handled. Other results fall through with no log and no toast.
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null && data.getExtras() != null) {
                        TwoFactorUserResponse result = (TwoFactorUserResponse) data.getExtras().getSerializable("transaction_details");
                        onTwoFactorResponse(result);
                    } else {
                        // The logged duration is the milliseconds since mClickTime. For example, a
                        // click at 10000 and a result at 12500 log 2500.
                        PaymentEventLogger.logPaymentStatus("track_ride",
                                "FAILURE",
                                getString(R.string.generic_failure_desc), null, (System.currentTimeMillis() - mClickTime));
                        showToast(getString(R.string.generic_failure_desc));
                    }
                }
                break;
            case 113:
                // All four checks must pass. A result with no message or no header is dropped
                // without resetting any state.
                if (ObjectsUtils.isNotNull(data) && ObjectsUtils.isNotNull(data.getExtras()) && ObjectsUtils.isNotEmpty(data.getStringExtra("message")) && ObjectsUtils.isNotEmpty(data.getStringExtra("header"))) {
                    observePayment(requestCode);
                    resetState();
                    showIntentError(data);
                }
                break;
            case REQUEST_CODE_CANCEL_RIDE:
                // -1 is Activity.RESULT_OK. The balance is fetched again before choosing between
                // the know-more view and a plain card refresh.
                if (resultCode == -1) {
                    walletBalanceViewModel.loadInstrumentsWithBalance(
                            (LocationData) rideViewModel.getPickupLocationLive().getValue(), null);
                    observePayment(requestCode);

                    if (data != null && data.getExtras() != null
                            && data.getBooleanExtra("know_more_click", false)) {
                        // PiP is turned off before the know-more view is shown.
                        updatePipState(false);
                        animatorSetLayout.showKnowMore(trackRideViewModel.getRideDetails());
                    } else animatorSetLayout.refreshCards();
                } else if (data != null && data.getExtras() != null) {
                    showIntentError(data);
                }
                break;
            case 109:
                if (Activity.RESULT_OK == resultCode) {
                    animatorSetLayout.knowMoreViewed = true;
                    observePayment(requestCode);
                }
                break;
            case REQUEST_CODE_SELECT_LOCATION:
                handleWalletPaymentResult(data);
                break;

            case REQUEST_CODE_TAG_ON:
            case REQUEST_CODE_TAG_OFF:
                // With no walletBlocker, the whole tag result is ignored and the loading state is
                // left as it was.
                if (walletBlocker != null) {
                    walletBlocker.hide();
                    trackRideViewModel.setLoading(false);
                    // Retries only when a retry is pending and the prepaid wallet is still
                    // pending. The flag is cleared after retrying so a later tag result does not
                    // retry the same payment again.
                    if(null != animatorSetLayout && null != paymentStateManager &&
                            paymentStateManager.retryPending && isPrePaidWalletPending()) {
                        animatorSetLayout.retryPayment();
                        paymentStateManager.retryPending = false;
                    }
                    else {
                        // Otherwise the listener is registered again through a WeakReference
                        // before payment resumes, so that registration does not by itself keep the
                        // listener alive.
                        registerPaymentListener(new WeakReference<>(paymentListener2));
                        processInstrumentPayment();
                    }
                }
                break;
            case 122:
            case 123:
                observePayment(requestCode);
                break;
            case REQUEST_CODE_PAYMENT_ACCEPT_OFFER:
            case REQUEST_CODE_FASTAG_ACTIVATION:
            case REQUEST_CODE_INSTRUMENT_REGISTRATION:
                handlePaymentIntent(data);
                break;
            case REQUEST_CODE_REGISTRATION_INSTRUMENT_COUPON:
                handleWalletPaymentResult(data);
                break;
            case REQUEST_CODE_PAYMENT_COUPON_ON:
                handlePaymentResult(data);
                break;

            // Removing a coupon changes what is payable, so the balance is fetched again before
            // the success handling that is shared with the payment codes.
            case REQUEST_CODE_REMOVE_COUPON:
                walletBalanceViewModel.loadInstrumentsWithBalance((LocationData) rideViewModel.getPickupLocationLive().getValue(), null);
                trackRideViewModel.setLoading(false);
                handlePaymentSuccess(data);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attaching context for use outside calls that can reach requireContext.
        activityContext = context;
    }

    @Override
    public boolean onBackPressed() {
        isAskDriverSelected = false;
        // Back is always consumed here. The first press closes a visible overlay, and any other
        // press only turns off PiP.
        if (overlayView.getVisibility() == View.VISIBLE) {
            overlayView.setVisibility(View.GONE);
            return true;
        }
        updatePipState(false);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deepLinkInfo = DataManager.getInstance(getContext()).getDeepLinkInfo();
        deepLinkSecondaryPage = deepLinkInfo.getSecondaryPage(false);
        dataManager = DataManager.getInstance(getContext());
        applicationUtils = new ApplicationUtils(getContext());
        pollEventsManager = new PollEventsManager();
        registerReceiver();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_ride, container, false);
        this.layoutInflater = inflater;
        AppAnalytics.trackScreen(requireContext(), "TrackRide");
        // Resets the payment session each time the view is built, so payment state does not carry
        // over from an earlier view.
        RazorpayManager.INSTANCE.resetPaymentState();
        isRefreshing = isDefaultPeekHeightEnabled();
        initViewModels();
        initServices();
        resetTrackingSession();
        bindViews(view);
        // These calls read rideViewModel and analytics, which are not assigned in onAttach
        // or onCreate, so the setup calls above must run first.
        updateLocationCard(rideViewModel.getDiscoveryLive().getValue());
        applyMapPadding(rideViewModel.getDiscoveryLive().getValue());
        observeViewModels2();
        readArguments();
        updateCardVisibility(false);
        showTopSnackbar();
        analytics.trackShown();
        AccessibilityUtils.setAccessibilityDescriptionRes(view.findViewById(R.id.profile_icon), R.string.acc_hamburger_icon);
        AccessibilityUtils.setAccessibilityDescriptionRes(view.findViewById(R.id.current_btn), R.string.current_btn_description);
        AccessibilityUtils.setAccessibilityDescriptionRes(view.findViewById(R.id.btn_navigate), R.string.direction_btn_description);
        // onViewCreated binds sosState, so sosState must be built here in onCreateView. Closing
        // from the SOS host restarts track ride, and its dialogs use the child fragment manager.
        sosState = new TrackRideDelegate(cardController, new TrackRideHost() {
            @NonNull
            @Override
            public FragmentManager getFragmentManager() {
                return getChildFragmentManager();
            }

            @NonNull
            @Override
            public TrackRideNavigator.TrackRideActionListener getNavigator() {
                return navigator;
            }

            @Override
            public void close() {
                restartTrackRide();
            }

            @Override
            public Context getContext() {
                return requireContext();
            }
        }, new TrackRideStateListener() {
            @Override
            public boolean isEnabled() {
                // SOS actions are enabled only while the booking status is "request_forwarded",
                // compared ignoring case.
                return "request_forwarded".equalsIgnoreCase(trackRideViewModel.getBookingState());
            }

            @Override
            public void onAction() {
                trackRideViewModel.setLoading(true);
            }

            @Override
            public boolean isVisible() {
                return trackRideViewModel.isSosActive();
            }
        });
        // Observes with the view lifecycle, so observation ends when the view is destroyed and a
        // new view does not add a second observer.
        sosState.observeViewLifecycle(getViewLifecycleOwner());
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes a pending deep link callback so it cannot run after the fragment is destroyed.
        if (deepLinkHandler != null && deepLinkRunnable != null)
            deepLinkHandler.removeCallbacks(deepLinkRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        removeObservers();
        animatorSetLayout.unbind();
        animatorSetLayout.clear();
        ConnectivitySnackbarManager.dismissSnackbar();
        trackRideViewModel.stopTracking();
        // Tracking and the polling timer are stopped in onStop as well. Stopping them again here
        // covers the view being destroyed without a matching stop.
        trackRideViewModel.stopTripPolling();
        sosState.release();
        resetTrackRideState();
        paymentManager = null;
        dropLocationDialog.dismiss();
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
        }
        dismissCoRiderDialog();
        dismissTrackDialog();
        NoGpsManager.INSTANCE
                .getGpsState()
                .removeObservers(this);
        NoGpsManager.INSTANCE
                .getGpsState()
                .setValue(null);
        NoGpsManager.INSTANCE
                .getLocationState()
                .removeObservers(this);
        NoGpsManager.INSTANCE
                .getLocationState()
                .setValue(null);
        analytics.trackDestroyed();
        trackRideViewModel.g2();
        clearPendingSnackbar(new Event<>(Boolean.TRUE));
        dismissAllDialogs();
        pollEventsManager.clearEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLottie();
        isBackgrounded = true;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPipMode) {
        super.onPictureInPictureModeChanged(isInPipMode);
        OLog.debug("PIP Track onPictureInPictureModeChanged-" + (isInPipMode));
        // mTrackRide must be non-null before any PiP change arrives.
        mTrackRide.setIsinPIPMode(isInPipMode);
        togglePip(isInPipMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetNavigation();
        // Visibility and active state are set to true here and set back to false in onStop, so
        // they hold only while the screen is resumed.
        mainViewModel7.getTrackRideVisibility().setValue(true);
        mainViewModel7.setTrackRideActive(true);
        trackRideViewModel.resumeTracking();
        observeChatMessages();
        updatePeekState(true, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSosState(true);
        // On start, PiP is restored if the view model still records PiP mode. Otherwise the card
        // sheet is hidden.
        if (trackRideViewModel.isInPipMode()) {
            togglePip(true);
        } else {
            hideCardSheet();
        }
        // isAutoRefresh is true from onStop until the next onStart, marking the time the screen
        // spends in the background.
        isAutoRefresh = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        isCallDriverTracked = false;
        isDialogShowing = false;
        isActivityStopped = true;
        mainViewModel7.getTrackRideVisibility().setValue(false);
        mainViewModel7.setTrackRideActive(false);
        cancelAnimation();
        ((NewMainActivity) requireActivity()).onTrackRideStopped();
        trackRideViewModel.stopLocationPolling();
        trackRideViewModel.stopTracking();
        trackRideViewModel.stopTripPolling();
        removeObservers();
        isAutoRefresh = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sosState.onViewCreated(view, getViewLifecycleOwner());
        OLog.debug("Track Ride Screen");
        setupScrollListeners();
        olaMapViewModel.setTrackingEnabled(false);
    }

    @Override
    public void onContinueBooking(String bookingId) {
        // Continuing a booking restarts the instrument payment flow.
        processInstrumentPayment();
    }

    public void bindPaymentStatusSheet(@NonNull BottomMessageDialog paymentStatusSheet,
                                       PaymentStatusSheet paymentStatusSheetModel, int leftDrawable) {
        // A non-empty image URL takes precedence. Otherwise the sheet shows the CTA with
        // leftDrawable.
        if (ObjectsUtils.isNotEmpty(paymentStatusSheetModel.getImgUrl())) {
            paymentStatusSheet.showWithImageUrl(paymentStatusSheetModel.getHeader(),
                    paymentStatusSheetModel.getSubheader(),
                    paymentStatusSheetModel.getCtaText(),
                    paymentStatusSheetModel.getImgUrl());
        } else {
            paymentStatusSheet.showWithButtonAndIcon(paymentStatusSheetModel.getHeader(),
                    paymentStatusSheetModel.getSubheader(),
                    paymentStatusSheetModel.getCtaText(),
                    leftDrawable);
        }
    }

    @Override
    public void onChangePaymentMethod() {
        animatorSetLayout.refreshCards();
    }

    /**
     * The pre-closure sheet's CTA: the payment has gone through, so the track is polled again to
     * move on from PRE_CLOSURE.
     */
    private void onPreClosureCtaClicked() {
        trackRideViewModel.pollTrack(false);
    }

    public void bindPreClosurePayment(@NonNull BottomMessageDialog paymentStatusSheetContainer) {
        // Only the pre-closure config is null-checked. The configuration response itself must be
        // non-null.
        ConfigurationResponse configurationResponse = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();

        PreClosurePaymentConfig preClosurePaymentConfig = configurationResponse.getPreClosurePaymentConfig();

        // With no pre-closure config, the sheet is not shown and no action listener is set.
        if (ObjectsUtils.isNotNull(preClosurePaymentConfig)) {
            String fare = "";
            // fareText must be non-null. If it is empty, "{{fare}}" is replaced with nothing. For
            // example, "Pay {{fare}}" with fareText "250" becomes "Pay 250", and every occurrence
            // is replaced.
            if (!fareText.isEmpty()) {
                fare = fareText;
            }
            String header = "";
            if (preClosurePaymentConfig.getHeader() != null) {
                header = preClosurePaymentConfig.getHeader().replace("{{fare}}", fare);
            }
            String subheader = "";
            if (preClosurePaymentConfig.getSubHeader() != null) {
                subheader = preClosurePaymentConfig.getSubHeader();
            }
            String iconUrl = "";
            if (preClosurePaymentConfig.getIconUrl() != null) {
                iconUrl = preClosurePaymentConfig.getIconUrl();
            }
            String offerIconUrl = "";
            if (preClosurePaymentConfig.getOfferIconUrl() != null) {
                offerIconUrl = preClosurePaymentConfig.getOfferIconUrl();
            }
            String offerText = "";
            if (preClosurePaymentConfig.getOfferText() != null) {
                // couponAmount must be non-null whenever the offer text is present, because
                // String.replace throws on a null replacement.
                offerText = preClosurePaymentConfig.getOfferText().replace("{{coupon_amt}}", couponAmount);
            }
            String ctaText = "";
            if (preClosurePaymentConfig.getCtaText() != null) {
                ctaText = preClosurePaymentConfig.getCtaText();
            }
            // This colour is used when the config gives no offer text colour.
            String offerTextColor = "#118840";
            if (preClosurePaymentConfig.getOfferTextColor() != null) {
                offerTextColor = preClosurePaymentConfig.getOfferTextColor();
            }

            paymentStatusSheetContainer.setActionListener(this::onPreClosureCtaClicked);

            paymentStatusSheetContainer.showWithInfo(header, subheader, ctaText, iconUrl, offerText, offerTextColor, offerIconUrl);
        }
    }
}

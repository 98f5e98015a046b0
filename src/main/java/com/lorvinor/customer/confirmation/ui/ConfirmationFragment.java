package com.lorvinor.customer.confirmation.ui;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.addons.insurance.InsuranceWidget;
import yoda.rearch.category.core.ConsentService;
import com.lorvinor.customer.app.AppComponent;
import yoda.analytics.AnalyticsTracker;
import com.lorvinor.customer.booking.callbacks.BookingCallback;
import com.lorvinor.customer.booking.callbacks.SelectionCallback;
import com.lorvinor.customer.booking.callbacks.TabSelectionCallback;
import com.lorvinor.customer.booking.crosssell.CrossSellHelper;
import com.lorvinor.customer.confirmation.widget.CrossSellWidget;
import com.lorvinor.customer.confirmation.widget.ExpandableItemView;
import com.lorvinor.customer.confirmation.widget.RideLaterView;
import com.lorvinor.customer.events.EventTracker;
import com.lorvinor.customer.font.StrikeTextView;
import com.lorvinor.customer.intro.SelectIntroActivity;
import com.lorvinor.customer.model.BookingConfig;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.ride.RideCategory;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.widgets.PaymentPanelWidget;
import com.lorvinor.customer.select.ui.cards.SelectCardListener;
import com.lorvinor.customer.share.widgets.FixedRouteWidget;
import com.lorvinor.customer.ui.AbstractRetryFragment;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.ui.BookingFragment;
import com.lorvinor.customer.ui.EtaListener;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.ProfileCallback;
import com.lorvinor.customer.ui.ScreenListener;
import com.lorvinor.customer.subpanel.ui.SubPanelFragment;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.NoCabsView;
import com.lorvinor.customer.ui.widgets.estimate.EstimatePresenter;
import com.lorvinor.customer.utils.DeepLinkLauncher;
import com.lorvinor.customer.utils.DialogHelper;
import com.ixtatix.progressdialog.ProgressDialogHelper;
import com.lorvinor.customer.widgets.CtaButton;
import com.lorvinor.olamoneyrest.models.SoftBlockAttributes;
import yoda.rearch.core.rideservice.api.LocationService;
import yoda.rearch.olacreditsoftblock.ui.CreditsSoftBlockFragment;
import common.timer.CountdownTimer;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.communicationhub.utils.OfferMatcher;
import payflow.paypal.link.ui.listeners.PaypalLinkListener;
import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcels;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.analytics.DismissTracker;
import yoda.rearch.category.core.ui.BookingConsentDialog;
import yoda.utils.StringUtils;
import android.graphics.Bitmap;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.confirmation.model.CategoryEstimate;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.model.insurance.ConsentActionSheetData;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.share.models.OlaShareRideCost;
import com.lorvinor.customer.ui.widgets.dropsearch.LocationChangeListener;
import com.lorvinor.customer.utils.DialogHelper2;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import android.os.Bundle;
import com.lorvinor.customer.checkout.listener.PeakSheetListener;
import com.lorvinor.customer.confirmation.model.ConfirmationItem;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.payment.callback.ExpandableSelectionListener;
import com.lorvinor.customer.payments.listeners.UpiResultListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSheetListener;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.ui.PaymentOffersFragment;
import com.ixtatix.network.ResponseCallback;
import yoda.analytics.Analytics;
import yoda.waypoints.model.DirectionsData;
import yoda.payment.model.InstrumentAttributes;
import android.location.Location;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.lorvinor.customer.logging.LogHelper;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.share.models.FixedRouteDetails;
import com.lorvinor.customer.ui.SearchFragment;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.squareup.phrase.Phrase;
import yoda.waypoints.model.Waypoint;
import yoda.waypoints.model.WayPointsRoute;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import com.lorvinor.customer.app.OfflineContactSender;
import com.lorvinor.customer.confirmation.callbacks.CommunicationListener;
import com.lorvinor.customer.fare.listeners.FareUpdateListener;
import com.lorvinor.customer.map.utils.MapBounds;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.KpCategory;
import com.lorvinor.customer.model.billing.BookingDetails;
import com.lorvinor.customer.offline.OfflineBookingManager;
import com.lorvinor.customer.share.models.LocationPoint;
import com.lorvinor.customer.share.models.WalkToShareDetail;
import com.lorvinor.customer.ui.widgets.searchbar.DropModes;
import com.lorvinor.communicationhub.CommunicationHub;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import androidx.core.util.Supplier;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.map.utils.CameraUpdateBuilder;
import com.lorvinor.customer.model.ConfirmationTooltip;
import com.lorvinor.customer.model.booking.CategoryDetails;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.ride.analytics.RideAnalytics;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import yoda.model.citytextconfig.CityTextConfig;
import yoda.utils.TextUtil;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.booking.analytics.CategoryEventTracker;
import com.lorvinor.customer.confirmation.model.UpsellCard;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.tracking.TrackerComponent;
import com.lorvinor.customer.ui.search.SearchLocationType;
import yoda.search.widget.SearchAddressState;
import yoda.utils.ValidationUtils;
import olacore.analytics.screen.ScreenEventTracker;
import com.google.gson.Gson;
import de.greenrobot.event.EventBus;
import com.lorvinor.customer.analytics.AnalyticsParams;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.booking.category.CategoryBookingData;
import com.lorvinor.customer.confirmation.model.CrossSellRule;
import com.lorvinor.customer.confirmpanel.crosssell.CrossSellEvaluator;
import java.util.Arrays;
import com.lorvinor.customer.confirmation.widget.MerchandisingView;
import com.lorvinor.customer.map.utils.CameraUpdateRequest;
import com.lorvinor.customer.model.TooltipData;
import com.lorvinor.customer.ui.widgets.titlebar.TitleBarController;
import com.lorvinor.customer.utils.PolylineDecoder;
import com.lorvinor.customer.utils.TooltipBuilder;
import yoda.waypoints.route.RouteOverlayController;
import android.view.Gravity;
import com.lorvinor.customer.category.meta.CategoryMeta;
import com.lorvinor.customer.model.DriverTipData;
import com.lorvinor.customer.model.booking.CrossSellRequest;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.utils.FareUtils;
import java.util.Collections;
import org.json.JSONException;
import com.lorvinor.customer.network.ApiRequest;
import yoda.payment.InstrumentFilter;
import com.lorvinor.customer.payments.models.EntryPoint;
import yoda.rearch.payment.PaymentOptionsManager;
import androidx.core.content.ContextCompat;
import com.google.android.m4b.maps.model.q;
import com.lorvinor.customer.model.LowGpsFareConfig;
import com.lorvinor.customer.payments.ui.cards.PendingPaymentActivity;
import com.lorvinor.customer.share.models.Eta;
import com.lorvinor.customer.share.models.Route;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.utils.time.Clock;
import android.os.Build;
import android.util.DisplayMetrics;
import com.apsalar.sdk.Apsalar;
import com.lorvinor.customer.model.confirmation.BookingType;
import com.lorvinor.customer.network.CrashReporter;
import com.lorvinor.customer.network.builder.NetworkBuilderFactory;
import com.lorvinor.customer.rental.ui.RentalConfirmationFragment;
import com.lorvinor.customer.category.panel.MapHost;
import com.lorvinor.customer.ui.ApplyCouponFragment;
import com.lorvinor.customer.ui.PaymentResultHandler;
import android.app.AlertDialog;
import android.widget.ImageView;
import com.lorvinor.customer.network.request.RequestOptions;
import com.lorvinor.customer.network.NetworkRequestTask;
import com.lorvinor.customer.request.params.RequestParams;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import yoda.rearch.category.CustomerBookingConsentAnalytics;

/**
 * Implements the listener interfaces of its child widgets, sheets and the parent so they call
 * straight back into this panel; instances are made through newInstance so that onCreate finds the
 * "category_id" and "pre_booking_response" arguments.
 */
public class ConfirmationFragment extends SubPanelFragment implements BackPressListener, View.OnClickListener,
        SelectionCallback, ScreenListener, ProfileCallback, AbstractRetryFragment.RetryListener,
        RideEstimatePanel.RideEstimateListener, BookingCallback, TabSelectionCallback, EstimatePresenter.EstimateListener,
        RideLaterView.RideLaterTimeChangeListener, FixedRouteWidget.RouteClickListener, EtaListener, BookingProfileSelectionFragment.ProfileListener,
        InsuranceWidget.Listener, CreditsSoftBlockFragment.SoftBlockCallback, BookingConsentDialog.ConsentListener {

    /**
     * Listens for booking layer dismissal, to track the analytics event.
     */
    private DialogInterface.OnDismissListener bookingDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // mapLayerEnabled is set false by showBookingBlocker and true by
            // onRideSelectionDismissed, so it picks which dismiss event the blocker sheet reports.
            if (mapLayerEnabled) {
                DismissTracker.trackMapLayerDismissed();
            } else {
                DismissTracker.trackDismissed();
            }
        }
    };

    /**
     * trackUpSellEvent turns each value into its own analytics event; only SHOWN adds distance,
     * trip duration and fare, and only SHOWN and CLICKED add the user state and rule id.
     */
    public enum UpSellEventType {SHOWN, CLICKED, DISMISSED, NOT_SHOWN}

    /**
     * Used as the request tag in startNetworkRequest.
     */
    public static final String TAG = ConfirmationFragment.class.getSimpleName();
    /**
     * Passed to snackBar.show when an upsell card is displayed.
     */
    private static final String CLASS_NAME = ConfirmationFragment.class.getName();
    private boolean isInForeground;
    /**
     * Answer saved by an earlier pre-booking, kept apart from the current confirmationResponse.
     */
    private ConfirmationResponse lastConfirmationData;
    private CreditsSoftBlockFragment softBlockDialog;
    /**
     * Set true once a pre-booking answer succeeds (in onCreate for a passed-in SUCCESS answer, or
     * in confirmCallback); resetFareAndCheckLocation only refetches when it is true and
     * trackBookingConfirmed names the event from it.
     */
    private boolean confirmDelayed;
    /**
     * Set through markCrossSellShown; handleIntentResult and onPaymentPanelClosed take the
     * cross-sell path while it is true.
     */
    private boolean crossSellShown;
    /**
     * Last checkbox value sent by onTipChanged, reported with the insurance consent analytics.
     */
    private boolean consentGiven;
    /**
     * Id of the booking being retried, read from the retry bundle's "old_booking_id"; it goes into
     * the BookingRequest and resetBookingFlags clears it afterwards.
     */
    public String dqBookingId;
    /**
     * Copied from the selected category in setupConfirmationViews; chooses between ride-now and
     * ride-later wording, peak handling and pickup time.
     */
    private boolean rideNow;
    private SoftBlockAttributes softBlockAttributes;
    /**
     * Built in onCreate on the parent's map host; stopCountdownTimer cancels and clears it
     * whenever the route is redrawn or a booking is sent.
     */
    private CountdownTimer countdownTimer;
    /**
     * Category picked on the retry screen, read from the retry bundle's "CROSS_SELL_CATEGORY" and
     * sent with the booking.
     */
    private String crossSellCatId;
    /**
     * Becomes true after the first failed consent update, so the next consent event reports that
     * an error was already shown.
     */
    private boolean insuranceErrorShown;
    /**
     * Retry screen created by animateOutPanels; canShowDialog and showConsentSheet keep quiet
     * while it is visible.
     */
    protected AbstractRetryFragment retryFragment;
    /**
     * Made in onCreate and made again in onCreateView with the booking user id; most panel
     * analytics go through it.
     */
    private CategoryEventTracker analyticsTracker;
    private String crossSellText;
    protected TextView applyCouponButton;
    /**
     * Set when the cross-sell widget is first added in onFareRefreshRequested, so it is added only
     * once; hideCmsImage also uses it to decide whether hintHidden becomes true.
     */
    private boolean hasRouteDrawn;
    /**
     * See bookingDismissListener.
     */
    private boolean mapLayerEnabled;
    private LinearLayout bottomLayout;
    private String crossSellTitle;
    /**
     * Set when the user goes ahead after the low-GPS prompt; bookRide then skips the low-GPS gate
     * and sends isProceedBooking with the request.
     */
    private boolean isPickupCorrecting;
    /**
     * Pulse animation of the cross-sell hint; startPulseAnimation only builds a new one when this
     * is null or has ended.
     */
    private Animation hintAnimation;
    private Animation fadeOutAnimation;
    /**
     * Result of the last payment intent, from PaymentResultHandler; hasPaymentError reads its
     * message and it is passed on to the select intro screen.
     */
    private PaymentStatusResponse.PaymentStatus paymentStatus;
    private Button bookButton;
    /**
     * City-wide fare id cached when the first estimate is requested; resolveFareId replaces it
     * with the pre-booking fare id when the answer has one, and new requests clear it.
     */
    private String cachedFareId;
    private StrikeTextView lowGpsMajorText;
    private String loadingText;
    private TextView lowGpsOldText;
    /**
     * True once the higher fare is accepted on the peak sheet, so notNowDismissListener does not
     * log a "Chosen Not Now" for that dismissal.
     */
    private boolean chosenNotNow;
    /**
     * Set when the low-GPS tooltip has been shown, after which maybeShowTooltip no longer shows
     * it.
     */
    private boolean lowGpsTooltipShown;
    /**
     * Runnable posted on bottomLayout by showMerchandisingToast; onCategorySelected removes it
     * before a new selection.
     */
    private Runnable merchandisingHideTask;
    /**
     * Made by createDelayHandler; message 1000 on it enables the confirm button after the
     * category's confirm delay.
     */
    private Handler delayHandler;
    private ObjectAnimator bottomAnimator;
    /**
     * When the delayed first fare request started; onResume uses it to post only the remainder of
     * the delay.
     */
    private long fareRequestStartTime;
    private ObjectAnimator panelAnimator;
    /**
     * While true, mapLayoutChangeListener leaves the camera alone.
     */
    private boolean mapRefocusDisabled;
    /**
     * Parent booking parameters as JSON, sent with every fare estimate request.
     */
    private JSONObject extraParams;
    /**
     * Route polyline from the way-point directions answer; fitMapToRoute adds its points to the
     * camera bounds and draws it, and it is cleared before each new route.
     */
    private String encodedPolyline;
    private SingleLineSnackBar snackBar;
    /**
     * Configured minor text for a location update; updateFareAndMessages falls back to a string
     * resource when it is empty.
     */
    private String fareChangeMessage;
    private ExpandableItemView seatsPanel;
    /**
     * Last message from the payment panel; the same message again does not bring up another
     * tooltip.
     */
    private String fareMessage;
    private ExpandableItemView autoTipPanel;
    /**
     * Configured major text for a pickup update, with a string fallback in updateFareAndMessages.
     */
    private String pickLocationUpdatedMessage;
    private ExpandableItemView categoryPanel;
    private BookingConfig bookingConfig;
    private View anchorView;
    private TextView estimateStatusText;
    /**
     * Price-expiry sheet data; while it is set hasFareExpirySheet is true, back presses clear it
     * first and upsell cards stay hidden.
     */
    private HttpsErrorCodes.FareExpirySheet fareExpirySheet;
    private TextView disclaimerText;
    private TextView fareText;
    private NoCabsView noCabsView;
    private LinearLayout bottomContainer;
    /**
     * Guards the one-time confirm delay: requestFareEstimate only disables the button for the
     * first upfront request, and requestFare or a passed-in answer sets it beforehand.
     */
    private boolean isFirstPreBookDelayed;
    /**
     * One dialog reused for every sheet (payment, consent, peak, soft block, blocker, price
     * expiry); showContentSheet swaps its content and dismiss listener each time.
     */
    private BottomSheetDialog bottomSheetDialog;
    private ProgressDialogHelper progressDialog;
    /**
     * Request built by the last bookRide; retries and the price-expiry sheet reuse its booking
     * type and surcharge.
     */
    private BookingRequest bookingRequest;
    /**
     * Set on the peak sheet's accept, so the next bookRide skips the peak gates; resetBookingFlags
     * clears it once a request is built.
     */
    private boolean higherFareAccepted;
    /**
     * Set once the booking blocker sheet is answered or closed, so bookRide does not show it
     * again.
     */
    private boolean bookingBlockerDismissed;
    private AppComponent appComponent;
    /**
     * The peak pricing sheet currently built by bookRide; peak callbacks push fare text into it
     * and its presence changes back-press and tooltip handling.
     */
    private EtaHandler etaHandler;
    /**
     * Set when the soft-block or peak sheet is dismissed; a true value keeps the soft block from
     * showing again and stops duplicate "Chosen Not Now" tracking.
     */
    private boolean sheetDismissed;
    /**
     * True while the low-GPS pickup correction view is up (set in bookRide, cleared on back and
     * after booking); meanwhile fare ids, ride type and cart id come from confirmationStatus.
     */
    private boolean couponSheetShown;
    private InsuranceWidget insuranceWidget;
    private TextView cityText;
    private TextView lowGpsMinorText;
    private NoCabsView secondaryNoCabsView;
    private CrossSellHelper crossSellHelper;
    /**
     * Pickup in use; onLocationChanged replaces it with the zone's location when the category has
     * one.
     */
    private LocationData pickupLocation;
    /**
     * Express V2 flag of the category's product config, read in onCreate; turns on the fixed-route
     * widget and the fixed fare lists.
     */
    private boolean isShareExpressFlow;
    /**
     * Drop in use; null means no drop has been chosen, which leads to requestFare instead of
     * requestFareEstimate in several places.
     */
    private LocationData dropLocation;
    private FixedRouteWidget fixedRouteWidget;
    /**
     * Category on screen; starts as the argument category and changes on cross-sell selection or
     * when an answer lacks it.
     */
    protected String selectedCategory;
    private String headerText;
    /**
     * Unused list of walking points for the pickup.
     */
    private ArrayList<LatLng> pickupWalkPoints;
    /**
     * Estimate panel that shows the fare; every answer is pushed into it with
     * categoryBookingParams and the selected category.
     */
    protected RideEstimatePanel rideEstimatePanel;
    private String subHeaderText;
    private ArrayList<LatLng> ridePoints;
    protected TextView applyCouponBadge;
    private String footerText;
    private ArrayList<LatLng> dropWalkPoints;
    protected FrameLayout hintContainer;
    private FrameLayout merchandisingContainer;
    private Animation showAnimation;
    protected MainActivity mainActivity;
    /**
     * Upsell card currently shown or pending in the snack bar; the snack bar's click and tracking
     * read its url, text and rule id.
     */
    private UpsellCard rideLaterModel;
    /**
     * Category the panel was opened with; cross-selling is measured against it and it is the
     * fallback when an answer has no estimate for the selected category.
     */
    private String defaultCategory;
    protected UserProfile customerProfile;
    private AbstractRetryFragment.Actions retryAction;
    private String categoryId;
    protected BookingFragment bookingFragment;
    private String packageId;
    private String serviceType;
    protected PaymentPanelWidget paymentPanel;
    private int retryCount;
    private boolean rechooseAirport;
    /**
     * Coupon code applied on screen; updateCouponButton clears it and the booking request sends
     * it.
     */
    protected String couponCode;
    private LinearLayout rentalPackageLayout;
    private boolean metroForward;
    protected LocationButton locationButton;
    private double totalFare;
    /**
     * Cross-sell card added into hintContainer by onFareRefreshRequested when a title and id are
     * set.
     */
    private CrossSellWidget crossSellWidget;
    protected EstimatePresenter estimatePresenter;
    private String eventType;
    private String gateType;
    protected Animation slideAnimation;
    private DialogHelper dialogHelper;
    private String dropZoneId;
    protected Animation slideDownAnimation;
    /**
     * Tooltip currently shown, or null; the show methods refuse to stack a second one and the
     * dismiss methods hide and clear it.
     */
    private Tooltip.e_2 tooltip;
    /**
     * Last custom toast, cancelled by cancelToast before newer ones and on back, click and stop.
     */
    private Toast networkToast;
    protected Marker pickupMarker;
    private RideLaterView rideLaterView;
    private View crossSellView;
    protected CtaButton confirmButton;
    private View contentView;
    private ConsentService addOnService;
    /**
     * Same app config object as appConfig (both set in onCreate); it holds payment details, way
     * points and profile choices shared with the rest of the app.
     */
    protected CustomerSession bookingState;
    private View fareInfoWrap;
    private LocationService directionsApi;
    private BookingProfileSelectionFragment profileSelectionFragment;
    /**
     * The pre-booking answer as written in the arguments, kept apart from confirmationResponse.
     */
    private ConfirmationResponse confirmationData;
    /**
     * Used as the listener of the slide-up enter animation; when it ends the estimate panel is
     * shown again.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            resetPanelPosition();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    /**
     * Given to the payment sheet; when the sheet closes the payment panel refreshes its sheet
     * state.
     */
    DialogInterface.OnDismissListener paymentDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            PaymentPanelWidget panel = paymentPanel;
            if (panel != null) {
                panel.refreshPaymentSheet();
            }
        }
    };
    /**
     * CategoryDetails per category id; getCategoryDetails reads it and falls back to an empty
     * built object, and ride-later time changes replace the entry.
     */
    private HashMap<String, CategoryDetails> carModelsByCategory = new HashMap<>();
    /**
     * Booking choices per category id (coupon, tip, seats, KP category, profile);
     * storeCategoryDetails always writes under the current selectedCategory.
     */
    private HashMap<String, RideCategory> categoryBookingParams = new HashMap<>();
    /**
     * Updates the coupon badge with the number of coupons matching the current city params.
     */
    CampaignListCallback<Campaign> couponUpdateListener = new CampaignListCallback<Campaign>() {
        @Override
        public void onCampaignsLoaded(ArrayList<ParsedCampaign<Campaign>> items) {
            // A null or empty list gives a count of 0 without calling countMatching.
            int couponCount = items != null && items.size() > 0
                    ? OfferMatcher.countMatching(items, buildCityParams()) : 0;
            // The badge is only shown when the count is above zero and no coupon is applied.
            updateCouponBadge(couponCount);
        }
    };
    /**
     * Each low-GPS prompt appends latitude, longitude and accuracy as three strings, so two
     * prompts give six entries; the array goes with the booking request as poorGpsLocation.
     */
    private JSONArray poorGpsLocations = new JSONArray();
    /**
     * Drop-side points of the fixed route (drop, then route destination), used when the drop walk
     * part is tapped.
     */
    private List<LatLng> routePoints = new ArrayList<>();
    /**
     * Text markers (STOP/DROP) added by addMarker(LatLng, ...); clearMarkers removes them and
     * hasMarkerAt checks them so a point is never marked twice.
     */
    private List<Marker> markers = new ArrayList<>();
    private String bookingSource = "NA";
    /**
     * Listener of the upsell snack bar; it opens the card's link and tracks shown, clicked and
     * dismissed.
     */
    SingleLineSnackBar.PanelClickListener snackBarListener = new SingleLineSnackBar.PanelClickListener() {
        @Override
        public void onShown() {
            // With a peak sheet built the low-GPS tooltip stays away, so the two don't overlap.
            if (etaHandler == null) {
                maybeShowTooltip(snackBar);
            }
        }

        @Override
        public void onCardClicked() {
            // Only cards with a CTA url open a deep link; the click is tracked either way.
            if (StringUtils.isNotEmpty(rideLaterModel.ctaUrl)) {
                // The link gets the screen name and the selected category as query parameters.
                Uri uri = Uri.parse(rideLaterModel.ctaUrl).buildUpon()
                        .appendQueryParameter("app_from_screen", "Confirmation")
                        .appendQueryParameter("car_category", selectedCategory).build();
                DeepLinkLauncher.launch(getContext(), uri);
            }
            trackUpSellEvent(UpSellEventType.CLICKED);
        }

        @Override
        public void onCardDismissed() {
            trackUpSellEvent(UpSellEventType.DISMISSED);
        }
    };
    /**
     * Passed to PaymentResultHandler.dispatch in handleIntentResult; both buttons pop the child
     * fragments first.
     */
    SelectCardListener profileSelectionListener = new SelectCardListener() {
        @Override
        public void onGotIt() {
            logSelectCardGotIt();
            bookingFragment.popChildFragments();
        }

        @Override
        public void onKnowMore() {
            logSelectCardKnowMore();
            bookingFragment.popChildFragments();
            Intent intent = new Intent(getContext(), SelectIntroActivity.class);
            intent.putExtra("is_ride_plan_intro", true);
            // The payment status is wrapped with Parceler under this exact key for the intro
            // screen.
            intent.putExtra("payment_status_resonse", Parcels.wrap(paymentStatus));
            getContext().startActivity(intent);
        }
    };
    /**
     * Shows an error dialog on PayPal failure, refreshes payment details on success.
     */
    private PaypalLinkListener paypalCallback = new PaypalLinkListener() {
        @Override
        public void onPaypalFailure(String header, String description) {
            progressDialog.dismiss();
            // An empty header or description is replaced by the generic failure header or the
            // description string.
            String title = !StringUtils.isNotEmpty(header)
                    ? getContext().getString(com.lorvinor.customer.R.string.generic_failure_header) : header;
            String message = !StringUtils.isNotEmpty(description)
                    ? getContext().getString(com.lorvinor.customer.R.string.paypal_failure_desc) : description;
            dialogHelper.showErrorDialog(title, message);
        }

        @Override
        public void onPaymentsUpdated() {
            // Re-fetches the instruments after a change; paymentDetailsCallback dismisses the
            // spinner shown on the next line.
            appComponent.getDataManager().getPaymentFetcher().fetchInstruments(paymentDetailsCallback);
            progressDialog.show();
        }
    };
    private boolean fareRefreshNeeded = true;
    private ArrayList<com.google.android.m4b.maps.model.q> polylines = new ArrayList<>();
    private ArrayList<Marker> routeMarkers = new ArrayList<>();
    private ResultCallback paymentDetailsCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // The answer may arrive after the fragment is gone, so nothing is touched then.
            if (!isAdded()) {
                return;
            }
            progressDialog.dismiss();
            // Server error codes, if the throwable carries any; null selects the generic dialog
            // below.
            HttpsErrorCodes codes = PaymentUtils.parseHttpsErrorCodes(throwable);
            if (codes != null) {
                // Each missing reason or text falls back to the generic string, so a partial error
                // body still fills both parts of the dialog.
                dialogHelper.showErrorDialog(codes != null && codes.getReason() != null ? codes.getReason()
                                : getContext().getString(com.lorvinor.customer.R.string.generic_failure_header),
                        codes != null && codes.getText() != null ? codes.getText()
                                : getContext().getString(com.lorvinor.customer.R.string.generic_failure_desc));
                // Both branches route the dialog's action to the activity's payment failure
                // handler with "BMR".
                dialogHelper.setActionListener(new DialogHelper.ActionListener() {
                    @Override
                    public void onAction() {
                        ((MainActivity) getActivity()).paymentFlowHandler.handlePaymentFailure("BMR");
                    }
                });
            } else {
                dialogHelper.showErrorDialog(getContext().getString(com.lorvinor.customer.R.string.generic_failure_header),
                        getContext().getString(com.lorvinor.customer.R.string.generic_failure_desc));
                dialogHelper.setActionListener(new DialogHelper.ActionListener() {
                    @Override
                    public void onAction() {
                        ((MainActivity) getActivity()).paymentFlowHandler.handlePaymentFailure("BMR");
                    }
                });
            }
        }

        @Override
        public void onSuccess(Object result) {
            if (!isAdded()) {
                return;
            }
            progressDialog.dismiss();
            InstrumentListResponse response = (InstrumentListResponse) result;
            // Only an explicit "FAILURE" status counts as failure; a missing status is handled as
            // success.
            if (response != null && !"FAILURE".equalsIgnoreCase(response.status)) {
                PaymentResponse paymentResponse = response.paymentResponse;
                if (paymentResponse != null) {
                    bookingState.setPaymentDetails(paymentResponse);
                }
                // Redraws the panel even when the answer brought no payment details.
                paymentPanel.setupPaymentState();
            }
        }
    };
    /**
     * Re-focuses the map when the layout's vertical bounds change.
     */
    private View.OnLayoutChangeListener mapLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (!mapRefocusDisabled) {
                // With way points every layout pass refits the route, whether or not the bounds
                // moved.
                if (StringUtils.hasItems(bookingState.getWayPointsData())) {
                    setMapPadding();
                    fitMapToRoute(true);
                } else if (top != oldTop || bottom != oldBottom) {
                    setMapPadding();
                    // Fixed and walk-to-share rides keep the route widget's view and do not move
                    // the camera.
                    if (!"fixed".equalsIgnoreCase(getSelectedCategory().getRideType())
                            && !"walk_to_share".equalsIgnoreCase(getSelectedCategory().getRideType())) {
                        // A zonal ride inside its zone frames the zone's pickup point instead of
                        // the user's pin.
                        if (getSelectedCategory().getZoneData() != null
                                && getSelectedCategory().getZoneData().isZonal()
                                && getSelectedCategory().getZoneData().isInsideZone()) {
                            zoomToZone();
                        } else {
                            updateMapCamera(true);
                        }
                    } else {
                        showFixedRoute();
                    }
                }
            }
        }
    };


    /**
     * Current pre-booking answer. requestFareEstimate replaces it with a blank object at the start
     * of each request, so while loading its status is empty and old estimates are not read.
     */
    private ConfirmationResponse confirmationResponse;
    /**
     * Add-on cart id of the current answer; null while a new estimate is loading and sent as
     * adOnCartId unless the pickup is being corrected.
     */
    private String estimateHash;
    /**
     * "NA", then "loading", "success" or "failed" as the estimate progresses; sent with the
     * prebook_response_debug event.
     */
    private String confirmStatus = "NA";
    private String corpExpenseCode;
    private String fareBreakdownTag;
    /**
     * The app component; appComponent and dataManager point to the same object.
     */
    private AppComponent serviceLocator;

    /**
     * Used for the soft-block sheet so closing it keeps the soft block away for the rest of this
     * panel.
     */
    DialogInterface.OnDismissListener dismissListener = dialogInterface -> sheetDismissed = true;

    /**
     * Answers requestFareForPeak and feeds the peak sheet (etaHandler).
     */
    private ResultCallback peakSheetCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            // The peak sheet shows that no fare is available whatever the error.
            if (etaHandler != null) {
                etaHandler.onFareUnavailable();
            }
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(throwable);

            // Only a 400 brings up a dialog; dismissing it opens the drop search tagged
            // "ride_fare_estimate_request_code", so onEvent sends the new drop back to
            // requestFareForPeak.
            if ("400".equals(com.lorvinor.customer.utils.StringUtils.getStatusCode(throwable))) {
                dialogHelper.showDialog(errorCodes != null ? errorCodes.getHeader() : "", errorCodes != null ? errorCodes.getText() : "", getString(R.string.change_location_text));
                dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                    @Override
                    public void onDismiss() {
                        openDropSearch("ride_fare_estimate_request_code");
                        selectCategory("change drop");
                    }
                });
            }
        }

        @Override
        public void onSuccess(Object o) {
            ConfirmationResponse confirmationResponse = (ConfirmationResponse) o;
            // Non-success answers are dropped without updating the screen.
            if ("SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
                // The field is replaced only on success, unlike confirmCallback which stores every
                // answer.
                ConfirmationFragment.this.confirmationResponse = confirmationResponse;
                estimateHash = getCartId2();

                sendFareIntentEvent();

                applyShareRidePeakPrice();
                refreshConfirmationView();
                if (etaHandler != null) {
                    // Any missing link (no estimates, no entry for the category, no fares or a
                    // null first fare) leaves the sheet without a fare.
                    if (ConfirmationFragment.this.confirmationResponse == null || ConfirmationFragment.this.confirmationResponse.estimates == null || ConfirmationFragment.this.confirmationResponse.estimates.isEmpty()
                            || ConfirmationFragment.this.confirmationResponse.estimates.get(selectedCategory) == null || ConfirmationFragment.this.confirmationResponse.estimates.get(selectedCategory).fares.isEmpty()
                            || ConfirmationFragment.this.confirmationResponse.estimates.get(selectedCategory).fares.get(0) == null) {
                        etaHandler.onFareUnavailable();
                    } else {
                        CategoryEstimate categoryEstimate = confirmationResponse.estimates.get(selectedCategory);
                        // The first fare's text and default sub text are what the peak sheet
                        // shows.
                        etaHandler.showFare(categoryEstimate.fares.get(0).fareText,
                                categoryEstimate.fares.get(0).fareDefaultSubText);
                        trackFareEvent("Fares Shown", "peak sheet");

                    }
                }
            }

        }
    };

    /**
     * Answers loadUpsellImage2; on failure the card is reported as not shown and the low-GPS
     * tooltip may show in its place.
     */
    private ResultCallback upsellImageCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            OLog.log("Fetching upsell Image failed", throwable);
            trackUpSellEvent(UpSellEventType.NOT_SHOWN);
            maybeShowTooltip(locationButton);
        }

        @Override
        public void onSuccess(Object o) {
            if (!isAdded()) {
                return;
            }
            // The card shows only while the retry screen is hidden, so a late image does not
            // appear over it.
            if (bookingFragment != null && bookingFragment.isRetryScreenHidden()) {
                showUpSell((Bitmap) o);
            }
        }
    };

    /**
     * Answers requestFareEstimate and startNetworkRequest.
     */
    private ResultCallback confirmCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            // A failed answer releases the confirm button at once and drops any pending delay
            // message, so the handler does not enable it again later.
            confirmDelayed = false;
            OLog.log("Confirm delay : confirm enabled by response");
            confirmButton.setEnabled(true);
            delayHandler.removeCallbacksAndMessages(null);
            confirmStatus = "failed";
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(throwable);

            // confirmationResponse is still the blank object set when the request started, so the
            // panel shows its no-estimate state.
            rideEstimatePanel.updateEstimate(confirmationResponse, categoryBookingParams, selectedCategory, hasInitialLocation());

            applyCityPeakPrice();

            // Dialogs only follow a 400 with error codes; other failures end with the analytics,
            // disclaimer and tooltip below.
            if ("400".equals(com.lorvinor.customer.utils.StringUtils.getStatusCode(throwable)) && errorCodes != null) {
                // A pickup time in the past gets a time-correction dialog, with string fallbacks
                // for an empty header or text.
                if (errorCodes != null && "PICKUP_TIME_IN_PAST".equalsIgnoreCase(errorCodes.getReason())) {
                    dialogHelper.showDialog(StringUtils.isNotEmpty(errorCodes.getHeader()) ? errorCodes.getHeader() : getString(R.string.system_time_incorrect_header),
                            StringUtils.isNotEmpty(errorCodes.getText()) ? errorCodes.getText() : getString(R.string.system_time_incorrect_text),
                            getString(R.string.ok));
                }
                else if ("DIFFERENT_CITIES_COORDINATES".equalsIgnoreCase(errorCodes.getReason()) && getCategoryBooking("outstation") != null && isOutstationEnabled()) {
                    // Each text comes from the error's outstation fields, falling back to a string
                    // resource when empty.
                    String header = StringUtils.isNotEmpty(errorCodes.headerOutstation) ? errorCodes.headerOutstation :
                        getString(R.string.outstation_cross_sell_header);
                    String text = StringUtils.isNotEmpty(errorCodes.textOutstation) ? errorCodes.textOutstation :
                        getString(R.string.outstation_cross_sell_text);
                    String ctaOutstation = StringUtils.isNotEmpty(errorCodes.ctaOutstation) ? errorCodes.ctaOutstation :
                        getString(R.string.book_now);
                    String ctaText = StringUtils.isNotEmpty(errorCodes.ctaText) ? errorCodes.ctaText :
                            getString(R.string.change_location_text);
                    logCityLimitPopup();
                    dialogHelper.showTwoCtaDialog(header, text, ctaOutstation, ctaText);
                    dialogHelper.setDialogListener(new DialogHelper2.DialogListener() {
                        @Override
                        public void onNegativeClick() {
                            estimatePresenter.editDrop();
                            selectCategory("change drop");
                        }

                        @Override
                        public void onPositiveClick() {
                            // The outstation link is ride-now only when this ride is now and the
                            // outstation category allows ride now.
                            CategoryConfig outstationConfig = getCityConfig("outstation");
                            boolean validRideNow = rideNow && outstationConfig != null && outstationConfig.isRideNowEnable() ;
                            long pickupTime = 0L;
                            // Without an immediate ride, schedule the outstation pickup 45 minutes ahead
                            if (!validRideNow && getSelectedCategory().getPickupTime() == 0L) {
                                // Time is in epoch milliseconds; buildDeepLink appends it as
                                // rl_time, and a 0 lets buildDeepLink use the selected category's
                                // pickup time.
                                pickupTime =  System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(45);
                            }
                            Uri uri = Uri.parse(buildDeepLink("outstation",
                                    validRideNow,
                                    pickupTime));
                            DeepLinkLauncher.launch(mainActivity, uri, true);
                            selectCategory("continue");
                        }
                    });
                } else {
                    // Any other 400 error shows its header and text, and dismissing the dialog
                    // opens drop editing.
                    dialogHelper.showDialog(errorCodes.getHeader(), errorCodes.getText(), StringUtils.isNotEmpty(errorCodes.ctaText) ? errorCodes.ctaText :
                            getString(R.string.change_location_text));
                    dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                        @Override
                        public void onDismiss() {
                            estimatePresenter.editDrop();
                            selectCategory("change drop");
                        }
                    });
                }
            }
            analyticsTracker.trackConfirmResponse(false, "NA", "NA", rideNow);
            updateDisclaimer();
            maybeShowTooltip(locationButton);
        }

        @Override
        public void onSuccess(Object o) {
            if (!isAdded()) {
                return;
            }
            // Stored before the status check, so a FAILURE answer also becomes the current one.
            confirmationResponse = (ConfirmationResponse) o;
            OLog.log("Confirm delay : confirm enabled by response");
            estimateHash = getCartId2();
            confirmButton.setEnabled(true);
            // The answer has arrived, so the pending delay message is dropped.
            delayHandler.removeCallbacksAndMessages(null);
            if (confirmationResponse != null && "SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
                confirmStatus = "success";
                // An insurance package with a matching consent sheet shows the sheet first and
                // reports consent as not yet given.
                ConsentActionSheetData consentActionSheetData = getInsuranceConsentData();
                if (consentActionSheetData != null) {
                    showConsentSheet(consentActionSheetData);
                    analyticsTracker.trackConfirmResponse(true, "no", "no", rideNow);
                } else {
                    boolean isInsurance = hasAddOnConsent("insurance");
                    analyticsTracker.trackConfirmResponse(true, isInsurance ? "yes" : "no",
                            isInsurance ? "yes" : "NA", rideNow);
                }

                sendFareIntentEvent();
                // True only until the first onFareUpdated(ConfirmationResponse) call, which sets
                // it false, so the fare-id comparison runs once per panel.
                if (fareRefreshNeeded) {
                    onFareUpdated(confirmationResponse);
                }
                if (confirmationResponse.estimates != null) {
                    // A null is passed when the answer has no entry for the selected category.
                    onFareEstimate(confirmationResponse.estimates.get(selectedCategory));
                }

                // Marks that a successful answer exists, which lets resetFareAndCheckLocation
                // refetch later.
                confirmDelayed = true;
                // The answer has no estimate for the selected category: its stored choices are
                // dropped and the panel falls back to the default category and its map config.
                if (confirmationResponse.estimates != null &&
                        confirmationResponse.estimates.get(selectedCategory) == null) {
                    if (categoryBookingParams.get(selectedCategory) != null) {
                        categoryBookingParams.remove(selectedCategory);
                    }

                    selectedCategory = defaultCategory;
                    if (paymentPanel != null) {
                        paymentPanel.setCabCategory(selectedCategory, null);
                    }
                    rideEstimatePanel.resetCrossSellIndex();
                    BookingFragment parentFragment = (BookingFragment) getParentFragment();
                    CategoryBookingData categoryBooking = getCategoryBooking(selectedCategory);
                    if (categoryBooking != null) {
                        parentFragment.setCategoryMapConfig(categoryBooking.getMapConfig());
                    }
                    // If the default category is on a personal profile but the answer has no
                    // personal fares for it, the profile is switched to corporate.
                    if (categoryBookingParams.get(selectedCategory) != null && "personal".equalsIgnoreCase(categoryBookingParams.get(selectedCategory).mSelectedProfile)) {
                        ArrayList<OlaShareRideCost> fares = confirmationResponse.estimates.get(selectedCategory).fares;
                        if (fares == null || fares.isEmpty()) {
                            categoryBookingParams.get(selectedCategory).mSelectedProfile = "corporate";
                        }
                    }

                }

                // A coupon stays only on the selected category; every other category loses its
                // code.
                for (Map.Entry<String, RideCategory> entry : categoryBookingParams.entrySet()) {
                    if (!entry.getKey().equalsIgnoreCase(selectedCategory)) {
                        entry.getValue().mCouponCode = null;
                    }
                }

                // A book-any request shows the price range of its categories, for example "Rs 180
                // - Rs 320"; otherwise the category's fare text and add-on text are shown.
                if (bookingRequest != null && bookingRequest.getBookingType().bookAny) {
                    showNoCabsMessage(getPriceRange(bookingRequest.getBookingType().bookAnyCategoryList, confirmationResponse), "");
                } else {
                    showNoCabsMessage(getCategoryTitle(selectedCategory), getAddOnDisplayText2());
                }

                refreshConfirmationView();
            } else if (confirmationResponse != null && "FAILURE".equalsIgnoreCase(confirmationResponse.status)) {
                confirmStatus = "failed";
                rideEstimatePanel.updateEstimate(confirmationResponse, categoryBookingParams, selectedCategory, hasInitialLocation());

                applyCityPeakPrice();
                maybeShowTooltip(locationButton);
                analyticsTracker.trackConfirmResponse(false, "NA", "NA", rideNow);
            }
        }
    };

    /**
     * Answers requestFare, the pre-booking made without a drop; unlike confirmCallback it does not
     * re-enable the confirm button.
     */
    private ResultCallback confirmRetryCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            maybeShowTooltip(locationButton);
            analyticsTracker.trackConfirmResponse(false, "NA", "NA", rideNow);
        }

        @Override
        public void onSuccess(Object o) {
            if (isAdded()) {
                // Stored before the status check, like confirmCallback.
                confirmationResponse = (ConfirmationResponse) o;
                estimateHash = getCartId2();
                if (confirmationResponse != null && "SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
                    ConsentActionSheetData consentActionSheetData = getInsuranceConsentData();
                    if (consentActionSheetData != null) {
                        showConsentSheet(consentActionSheetData);
                        analyticsTracker.trackConfirmResponse(true, "no", "no", rideNow);
                    } else {
                        boolean isInsurance = hasAddOnConsent("insurance");
                        analyticsTracker.trackConfirmResponse(true, isInsurance ? "yes" : "no",
                                isInsurance ? "yes" : "NA", rideNow);
                    }
                    // Only the peak strip, disclaimer, add-on text and upsell card are updated
                    // from this answer.
                    onBookingDataLoaded(confirmationResponse);
                } else {
                    maybeShowTooltip(locationButton);
                }
            }
        }
    };

    /**
     * Answers loadUpsellImage (tag "cms_image") and sets the image on the cross-sell widget.
     */
    private ResultCallback csmImageCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            OLog.log("Fetching csm Image failed", throwable);
            if (!isAdded()) {
                return;
            }
        }

        @Override
        public void onSuccess(Object o) {
            if (!isAdded()) {
                return;
            }
            // The image is dropped when the retry screen is up or there is no cross-sell widget.
            if (bookingFragment != null && bookingFragment.isRetryScreenHidden() && crossSellWidget != null) {
                crossSellWidget.setImage((Bitmap) o);
            }
        }
    };

    /**
     * Given weakly to the title bar controller; it reports drop edits made in the title bar.
     */
    LocationChangeListener locationChangeListener = new LocationChangeListener() {
        @Override
        public void onCleared() {

        }

        @Override
        public void onLocationChanged(int locationType, LocationData locationData) {
            if (!isAdded()) {
                return;
            }
            // Only location type 1 is handled: it becomes the new drop, the route is redrawn and a
            // new estimate is requested.
            if (locationType == 1) {

                dropLocation = locationData;
                estimatePresenter.setSearchWidget(buildSearchWidget());
                clearMarkers();
                CategoryBookingData categoryBooking = getCategoryBooking(selectedCategory);
                if (categoryBooking != null) {
                    ((BookingFragment) getParentFragment()).setCategoryMapConfig(categoryBooking.getMapConfig());
                    updateRoutePreview();
                }
                updateMapCamera(true);
                requestFareEstimate();
            }
        }
    };

    /**
     * Answer kept apart for pickup correction: bookRide copies confirmationResponse into it when
     * correction starts, statusCallback overwrites it, and it is cleared on back or after booking.
     */
    private ConfirmationResponse confirmationStatus;
    private boolean infoSheetDismissed;
    private boolean autoOpenPaymentSheet;
    /**
     * Set by startNetworkRequest so a second call does nothing.
     */
    private boolean confirmInProgress;
    /**
     * Insurance sheet from showConsentSheet; insuranceCallback shows retry on it after a failed
     * consent update.
     */
    private InsuranceWidget consentSheet;
    private EventTracker analytics;
    private String corpReason;
    protected UserProfile bookingInfo;
    /**
     * Distance between the current location and the pickup, computed in
     * shouldShowConfirmationTooltip; saved to the app config when the tooltip shows and reset to 0
     * by dismissTooltip2.
     */
    private double locationDeviation;

    /**
     * Names passed as type strings to bindPopup and parsed back with valueOf in
     * onExpandableSelected, so renaming a value breaks that lookup.
     */
    public enum ExpandableType {
        TIP, SEAT, AUTO_KP
    }

    /**
     * Callbacks from the payment panel: opening sheets, changing selection, instrument actions and
     * corporate profile choice.
     */
    private PaymentSheetListener paymentPanelListener = new PaymentSheetListener() {
        @Override
        public void showSheet(View view) {
            // Once the user opens a sheet the auto-open is not repeated.
            autoOpenPaymentSheet = false;
            dismissTooltip();
            // The profile widget opens the profile selection fragment; any other widget shows its
            // view in the shared bottom sheet.
            if (paymentPanel.widgetType == PaymentPanelWidget.WidgetType.PROFILE) {
                showBookingProfileSelection();
            } else {
                showContentSheet(view, false, paymentDismissListener);
            }
        }

        @Override
        public void onSelectionChanged(boolean selected) {
            dismissConfirmSheet();
            // A real selection marks the profile as chosen and asks for a new estimate, which uses
            // the new payment choice.
            if (selected) {
                bookingState.mSelectedProfileDetails.isProfileSelected = true;
                requestFareEstimate();
            }
        }

        @Override
        public void onInstrumentAction(String action, InstrumentItem instrumentWrapper) {
            Bundle bundle = new Bundle();
            bundle.putString("currency_code", bookingState.getCurrencyCode());
            bundle.putString("source_screen", "Booking Confirm");
            bundle.putString("flow_type", PaymentFlowType.booking.name());
            InstrumentAttributes attributes = null;
            if (instrumentWrapper != null && instrumentWrapper.mInstrument != null) {
                attributes = instrumentWrapper.mInstrument.attributes;
            }
            // Null unless the tapped instrument has attributes with an add-card flow type.
            bundle.putString("ADD_CARD_FLOW_TYPE", attributes != null ? attributes.addCardFlowType : null);
            // The confirm sheet closes one second after the action is started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissConfirmSheet();
                }
            }, 1000L);
            // Corporate reason, VPA setup, search, payment offers and PayPal each have their own
            // handling; any other action goes to a default PaymentActionHandler with the bundle.
            switch (action) {
                case "CORP_RIDE_REASON_SHOW":
                    showCorpRideReason(true);
                    break;
                case "SETUP_EXTERNAL_VPA":
                case "ADD_EXTERNAL_VPA":
                    Analytics.logEvent("click on import VPA",
                            com.lorvinor.customer.utils.StringUtils.buildAttributes("external", "Booking Confirm"));
                    new PaymentActionHandler(mainActivity).handleVpaAction(action, null, new UpiResultListener() {
                        @Override
                        public void onResult() {
                            // Reload the payment details once the VPA flow is done
                            serviceLocator.getDataManager().getPaymentFetcher().fetchInstruments(paymentDetailsCallback);
                            progressDialog.hide();
                        }
                    });
                    break;
                case "OPEN_SEARCH":
                    openDropSearch("open_search_from_bottom_sheet");
                    break;
                case "OPEN_PAYMENT_OFFER":
                    PaymentOffersFragment.newInstance()
                            .show(getFragmentManager().beginTransaction(), "PaymentOffersFragment");
                    break;
                case "ADD_PAYPAL":
                    progressDialog.hide();
                    // The link listener is set only for this action, so its outcome comes back to
                    // paypalCallback.
                    PaymentActionHandler paymentFlow = new PaymentActionHandler(mainActivity);
                    paymentFlow.listener = paypalCallback;
                    paymentFlow.handleAction(action, bundle);
                    break;
                default:
                    new PaymentActionHandler(mainActivity).handleAction(action, bundle);
                    break;
            }
        }

        @Override
        public void onProfileSelected(ProfileItem corpProfile) {
            // After a profile change the coupons are dropped everywhere and each category takes
            // the new profile: "corporate" stays corporate and any other value becomes personal.
            if (bookingState.mSelectedProfileDetails.profileChanged) {
                clearAppliedCoupons();
                for (Map.Entry<String, RideCategory> entry : categoryBookingParams.entrySet()) {
                    entry.getValue().mCouponCode = null;
                    RideCategory category = entry.getValue();
                    String profile = corpProfile.profile;
                    String selectedProfile = "corporate";
                    if (!"corporate".equalsIgnoreCase(profile)) {
                        selectedProfile = "personal";
                    }
                    category.mSelectedProfile = selectedProfile;
                }
            }
            bookingFragment.dismissProgress();
            // Without a drop on a ride-later category only the pre-booking without drop is made;
            // otherwise a full estimate is requested.
            if (dropLocation == null && !getSelectedCategory().isRideNow()) {
                requestFare();
            } else {
                requestFareEstimate();
            }
        }
    };

    /**
     * Shared by the tip, seat and KP category panels; the type string tells which one fired.
     */
    private ExpandableSelectionListener tipSelectionListener = new ExpandableSelectionListener() {

        @Override
        public void onAutoTipClicked(View view, float rating, boolean isConfigOption) {
            showContentSheet(view, false, null);
            // Only reported when the current choice has a tip.
            if (getCurrentFareEstimate() != null && getCurrentFareEstimate().mTip != null) {
                analyticsTracker.trackTipEvent("Auto Tip Clicked", getCurrentFareEstimate().mTip,
                        bookingInfo, pickupLocation);
            }
        }

        @Override
        public void onExpandableSelected(ConfirmationItem item, String type, boolean applyOnOthers) {
            // May be a fresh RideCategory not yet in categoryBookingParams; storeCategoryDetails
            // below saves it under the selected category.
            RideCategory activeCategory = getCurrentFareEstimate();
            switch (ExpandableType.valueOf(type)) {
                case TIP:
                    // Tip value as the item's string, later sent as the booking's tip.
                    activeCategory.mTip = item.mValue;
                    if (!applyOnOthers) {
                        analyticsTracker.trackTipEvent("Auto Tip Selected", item.mValue, bookingInfo, pickupLocation);
                    }
                    break;
                case AUTO_KP:
                    // KP category id, later sent as the booking's categoryId.
                    activeCategory.mCategoryId = item.mValue;
                    break;
                case SEAT:
                    // Seat count from the item value; a count of 2 makes getCostFor use the second
                    // fare of the list.
                    activeCategory.mSeatCount = Integer.parseInt(item.mValue);
                    // On the default category the coupon is re-applied for the new fare.
                    if (defaultCategory.equals(selectedCategory)) {
                        applyCoupon();
                    }
                    break;
                default:
                    break;
            }
            storeCategoryDetails(activeCategory);
            // The panel is redrawn from the stored choices without a new request.
            rideEstimatePanel.updateEstimate(confirmationResponse,
                    categoryBookingParams, selectedCategory, hasInitialLocation());
            // Applying to other categories keeps the sheet open.
            if (!applyOnOthers) {
                dismissConfirmSheet();
            }
        }
    };

    // Tracks "Chosen Not Now" once, unless the higher fare was accepted
    DialogInterface.OnDismissListener notNowDismissListener
            = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Skipped when the higher fare was accepted or the sheet was already dismissed;
            // sheetDismissed then stops a second report.
            if (!chosenNotNow && !sheetDismissed) {
                CityBaseCarModelDetailsResponse response = getCarModelDetails(selectedCategory);
                analyticsTracker.trackPeakSheetEvent("Chosen Not Now",
                        rideNow ? "Ride now" : "Ride later", response);
                trackPeakRejected();
                sheetDismissed = true;
            }
        }
    };

    /**
     * Buttons of the peak pricing sheet built in bookRide.
     */
    private PeakSheetListener peakSheetListener = new PeakSheetListener() {

        @Override
        public void onPeakSheetDismissed() {
            chosenNotNow = false;
            CityBaseCarModelDetailsResponse response = getCarModelDetails(selectedCategory);
            analyticsTracker.trackPeakSheetEvent("Chosen Not Now",
                    rideNow ? "Ride now" : "Ride later", response);
            // "Not now" leaves the panel through the activity's back handling.
            mainActivity.onBackPressed();
        }

        @Override
        public void onPeakSheetConfirm() {
            if (getSelectedCategory() != null) {
                // Without a drop the drop search opens, tagged so onEvent comes back to
                // requestFareForPeak; with one the current sheet is cancelled and the fare is
                // fetched now.
                if (dropLocation == null) {
                    openDropSearch("ride_fare_estimate_request_code");
                } else {
                    if (etaHandler != null) {
                        etaHandler.cancel();
                    }
                    requestFareForPeak();
                }
                trackTotalFareClick("peak sheet");
            }
        }

        @Override
        public void onHigherFareAccepted(String fare) {
            chosenNotNow = true;
            dismissConfirmSheet();
            CityBaseCarModelDetailsResponse response = getCarModelDetails(selectedCategory);
            analyticsTracker.trackPeakSheetEvent("Accepted Higher Fare",
                    rideNow ? "Ride now" : "Ride later", response);
            // The next bookRide skips both peak gates; resetBookingFlags clears the flag once the
            // request is built.
            higherFareAccepted = true;
            showTooltip(getSurchargeType(), getCategorySurcharge());
            RideAnalytics.trackFareEvent("peak confirmed",
                    selectedCategory, serviceLocator.getCustomerProfile(), pickupLocation, dropLocation,
                    bookingState.getCityBaseCarModelDetails(selectedCategory),
                    getSelectedCategory(), null, com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));
        }
    };

    /**
     * Answers resetFareAndCheckLocation during pickup correction and writes the fare into the
     * correction view.
     */
    private ResultCallback statusCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            if (!isAdded()) {
                return;
            }
            bookButton.setEnabled(true);
            showEstimatePanel();
            updateFareAndMessages();
            // On failure the saved answer is dropped, so cart id and fare lookups find nothing.
            confirmationStatus = null;
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            showEstimatePanel();
            bookButton.setEnabled(true);
            // The new answer replaces the saved one whatever its status.
            confirmationStatus = (ConfirmationResponse) response;
            fareBreakdownTag = getCartId();
            if (confirmationStatus != null && "SUCCESS".equalsIgnoreCase(confirmationStatus.status)) {
                // SUCCESS writes the fare text and sub text; FAILURE puts the location messages
                // back.
                lowGpsMajorText.setText(getFareText(confirmationStatus, selectedCategory));
                fareText.setText(getFareSubText(confirmationStatus, selectedCategory));
            } else if (confirmationStatus != null && "FAILURE".equalsIgnoreCase(confirmationStatus.status)) {
                bookButton.setEnabled(true);
                updateFareAndMessages();
            }
        }
    };

    /**
     * Registered with the payment manager in onCreate; fresh payment details replace the stored
     * ones and the chosen instrument is matched again by id.
     */
    ResultCallback paymentResponseCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            InstrumentListResponse paymentResultResponse = (InstrumentListResponse) response;
            if (paymentResultResponse != null && !"FAILURE".equalsIgnoreCase(paymentResultResponse.status)) {
                PaymentResponse paymentResponse = paymentResultResponse.paymentResponse;
                if (paymentResponse != null) {
                    bookingState.setPaymentDetails(paymentResponse);
                    // The match may be null when the instrument is no longer listed; null is
                    // stored then.
                    bookingState.setPaymentMode(findMatchingPaymentInstrument(bookingState.getPaymentMode()));
                    paymentPanel.setupPaymentState();
                    paymentPanel.refreshOffers();
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
        }
    };

    /**
     * Answers the way-point directions request from requestWayPointDirections.
     */
    private ResponseCallback<DirectionsData, HttpsErrorCodes> routeCallback
            = new ResponseCallback<DirectionsData, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes error) {
            if (!isAdded()) {
                return;
            }
            analyticsTracker.trackRouteFetched(false);
        }

        @Override
        public void onSuccess(DirectionsData response) {
            if (!isAdded()) {
                return;
            }
            if (response != null) {
                DirectionsData.OverviewPolyline overviewPolyline = response.overViewPolyline();
                // Only a non-empty overview polyline is kept; fitMapToRoute later draws it.
                if (overviewPolyline != null && StringUtils.isNotEmpty(overviewPolyline.points)) {
                    encodedPolyline = overviewPolyline.points;
                    analyticsTracker.trackRouteFetched(true);
                } else {
                    analyticsTracker.trackRouteFetched(false);
                }
            }
        }
    };

    /**
     * Answers the consent update posted by onTipChanged.
     */
    private ResponseCallback<UpdateConsentResponse, HttpsErrorCodes> insuranceCallback
            = new ResponseCallback<UpdateConsentResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes error) {
            if (!isAdded()) {
                return;
            }
            if (consentSheet != null) {
                // Failure keeps the sheet open with a retry option.
                consentSheet.showRetry(true);
                consentSheet.refresh();
                analyticsTracker.trackInsuranceConsent(insuranceErrorShown, false, consentGiven);
                String message = error != null ? error.reason : null;
                analyticsTracker.trackInsuranceResult(false, message);
                insuranceErrorShown = true;
            }
        }

        @Override
        public void onSuccess(UpdateConsentResponse insuranceResponse) {
            if (!isAdded()) {
                return;
            }
            // Success closes the sheet and asks for a new estimate with the consent applied.
            updateSheetState(false);
            analyticsTracker.trackInsuranceConsent(insuranceErrorShown, true, consentGiven);
            analyticsTracker.trackInsuranceResult(true, null);
        }
    };

    protected CustomerSession appConfig;
    /**
     * Subtracted from the top map padding in setMapPadding.
     */
    private int bottomOffset;
    /**
     * Set when the cross-sell hint was dismissed after drawing; animation ends then hide the
     * container instead of pulsing.
     */
    private boolean hintHidden;
    private FrameLayout bottomContainer2;

    // Opens the Ola Money postpaid screen when pending dues are returned.
    private ResultCallback pendingPaymentCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (!isAdded()) {
                return;
            }
            progressDialog.hide();
            HttpsErrorCodes httpsErrorCode = PaymentUtils.parseHttpsErrorCodes(error);
            String errorResponse = com.lorvinor.customer.utils.StringUtils.getErrorMessage(error);
            LogHelper.logFailure(
                getActivity(),
                "Pending payment fetch failed",
                ErrorMapper.toDisplayMessage(errorResponse, httpsErrorCode)
            );
            // The error dialog is skipped when a payment status already carries a message.
            if (!hasPaymentError()) {
                ErrorMapper.showError(httpsErrorCode, dialogHelper, getActivity(), false);
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isAdded()) {
                return;
            }
            LogHelper.logEvent(getActivity(), "Pending payment fetch success");
            progressDialog.hide();
            if (response != null) {
                if (((RidePaymentDetail) response) != null) {
                    Intent intent = new Intent(getActivity(), OMPostpaidActivity.class);
                    // The launch state, source and request code 105 are passed as written to the
                    // postpaid screen.
                    intent.putExtra("launch_state", 3);
                    intent.putExtra("source", "soft_block");
                    mainActivity.startActivityForResult(intent, 105);
                }
            } else {
                LogHelper.logEvent(getActivity(), "Pending payment fetch empty");
            }
        }
    };

    /**
     * The selected category's pickup time, cast to int, picks the plural form and fills "eta"; the
     * result goes into the booking request's eta.
     */
    private String getEtaText() {
        Phrase formatter = Phrase.from(getResources()
                .getQuantityString(R.plurals.eta_minutes, (int) getSelectedCategory().getPickupTime()));
        formatter.put("eta", (int) getSelectedCategory().getPickupTime());
        return formatter.format().toString();
    }

    /**
     * Frames the pickup pin and the user's current location; without a current location it falls
     * back to updateMapCamera.
     */
    private void hasWayPoints() {
        Location lastLocation = serviceLocator.getCurrentLocation();
        if (lastLocation != null) {
            List<com.google.android.m4b.maps.model.LatLng> points = new ArrayList<>();

            // Bounds cover the pickup pin and the user's current location.
            points.add(pickupLocation.getLatLng());
            points.add(new com.google.android.m4b.maps.model.LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));

            MapController mapController = bookingFragment.getMapController();
            RouteBounds.CameraUpdateBuilder cameraBuilder = new RouteBounds.CameraUpdateBuilder();
            cameraBuilder.addPoints(points);
            mapController.animateCamera(cameraBuilder.build());
        } else {
            updateMapCamera(true);
        }
    }

    /**
     * Cart id of confirmationStatus, the answer saved during pickup correction; getCartId2 reads
     * the same for confirmationResponse.
     */
    private String getCartId() {
        ConfirmationResponse.AddOnData addOn = getAddOnData(confirmationStatus);
        return addOn != null && StringUtils.isNotEmpty(addOn.cartId) ? addOn.cartId : "";
    }

    /**
     * Left and right get the margin_10 size; top is the upper container's measured height plus
     * margin_86 minus bottomOffset; bottom is the bottom layout's measured height plus margin_5.
     * For example, a 300 px bottom layout with a 10 px margin_5 gives 310 px bottom padding.
     */
    private void setMapPadding() {
        bookingFragment.getMapController().setPadding(
            getResources().getDimensionPixelSize(R.dimen.margin_10),
            bottomContainer2.getMeasuredHeight() + getResources()
                .getDimensionPixelSize(R.dimen.margin_86) - bottomOffset,
            getResources().getDimensionPixelSize(R.dimen.margin_10),
            bottomLayout.getMeasuredHeight() + getResources()
                .getDimensionPixelSize(R.dimen.margin_5)
        );
    }

    private String getToastMessage() {
        // Toast text of the selected category's current fare, or null.
        OlaShareRideCost cost = getRideCost();
        if (cost != null && StringUtils.isNotEmpty((cost.toast))) {
            return cost.toast;
        }
        return null;
    }

    private void showBookingProfileSelection() {
        // Only one profile selection fragment at a time; a second tap while it is added does
        // nothing.
        if (profileSelectionFragment == null || !profileSelectionFragment.isAdded()) {
            Bundle bookingParams = new Bundle();
            bookingParams.putString("category", selectedCategory);
            bookingParams.putBoolean("is_from_confirm", true);
            // bfse_source is 1 for ride now and 2 for ride later.
            bookingParams.putInt("bfse_source", rideNow ? 1 : 2);
            bookingParams.putBoolean("is_ride_now", rideNow);
            bookingParams.putDouble("lat", pickupLocation.getLatLng().latitude);
            bookingParams.putDouble("lng", pickupLocation.getLatLng().longitude);
            // The panel counts as cross-sold whenever the selected category differs from the one
            // it opened with.
            bookingParams.putBoolean("is_cross_selled", !defaultCategory.equalsIgnoreCase(selectedCategory));
            Location location = serviceLocator.getCurrentLocation();
            // The distance to the pickup ("ulgp") is only added when a current location exists.
            if (location != null) {
                bookingParams.putDouble("ulgp", GeoUtils.distanceBetween(new LatLng(location.getLatitude(), location.getLongitude()), pickupLocation.getLatLng()));
            }
            profileSelectionFragment = new BookingProfileSelectionFragment();
            profileSelectionFragment.setArguments(bookingParams);
            profileSelectionFragment.setProfileListener(this);
            mainActivity.addFragment(profileSelectionFragment, getChildFragmentManager(), null);
        }
    }

    private Map<String, String> getPaymentInstrument() {
        if (paymentPanel != null) {
            return paymentPanel.getPaymentInstrument();
        }
        return null;
    }

    private void showCancellationFeeDialog() {
        // Shown from confirmBooking when the answer carries outstanding text; "Continue booking"
        // only shows the surcharge tooltip and "BACK" does nothing.
        String message = confirmationResponse.outStandingAmountText;
        dialogHelper.show("Cancellation Fee Pending", message, "Continue booking", "BACK");
        dialogHelper.setListener(new DialogHelper.DialogListener() {
            @Override
            public void onPositiveClick() {
                showTooltip(getSurchargeType(), getCategorySurcharge());
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    private Map<String, String> getOlaCreditParams() {
        // Parameters for the outstanding-payments fetch in subscribeFareUpdates; currency is added
        // only when set.
        UserProfile userProfile = serviceLocator.getUser();
        Map<String, String> instrumentParams = new HashMap<>();
        instrumentParams.put("user_id", userProfile.getUserId());
        instrumentParams.put("instrument_type", "ola_credit");
        String currencyCode = appConfig.getCurrencyCode();
        if (StringUtils.isNotEmpty(currencyCode)) {
            instrumentParams.put("currency_code", currencyCode);
        }
        return instrumentParams;
    }

    private void showApplyCouponFragment() {
        // The coupon screen is added to the parent's child fragment manager, so the parent's
        // manager is searched for an existing one by tag.
        FragmentManager fragmentManager = ((BookingFragment) getParentFragment()).getChildFragmentManager();
        LocationData pickupAddress = pickupLocation;
        Bundle applyCouponFragmentArgs = new Bundle();
        applyCouponFragmentArgs.putString("confirmation_address", pickupAddress.getAddress());
        applyCouponFragmentArgs.putDouble("confirmation_latitude", pickupAddress.getLatLng().latitude);
        applyCouponFragmentArgs.putDouble("confirmation_longitude", pickupAddress.getLatLng().longitude);
        LocationData dropLocation = this.dropLocation;
        if (dropLocation != null && dropLocation.getLatLng() != null) {
            applyCouponFragmentArgs.putString("confirmation_drop_address", this.dropLocation.getAddress());
            applyCouponFragmentArgs.putDouble("confirmation_drop_latitude", this.dropLocation.getLatLng().latitude);
            applyCouponFragmentArgs.putDouble("confirmation_drop_longitude", this.dropLocation.getLatLng().longitude);
        }
        CategoryBookingData provider = getCategoryBooking(selectedCategory);
        // Nothing opens when a coupon fragment is already there or the category has no booking
        // data.
        if (fragmentManager.findFragmentByTag(
                    "apply_coupon_fragment") == null && provider != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            mainActivity.addFragment(transaction, R.id.auxiliary_fragment_container,
                    createCouponFragment(provider, applyCouponFragmentArgs), "apply_coupon_fragment");
            // The panel is hidden from accessibility while the coupon screen is up;
            // onCouponApplied sets it back to IMPORTANT_FOR_ACCESSIBILITY_YES (1).
            ViewCompat.setImportantForAccessibility(contentView,
                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    private HashMap<String, String> buildLocationParams() {
        // Current location with accuracy, plus the pickup pin; each pair is only added when known.
        HashMap<String, String> map = new HashMap<>();
        Location loc = ((BookingFragment) getParentFragment()).getCurrentLocation();
        if (loc != null) {
            map.put("curr_lat", String.valueOf(loc.getLatitude()));
            map.put("curr_lng", String.valueOf(loc.getLongitude()));
            map.put("accuracy", String.valueOf(loc.getAccuracy()));
        }
        if (pickupLocation != null && pickupLocation.getLatLng() != null) {
            map.put("green_pin_lat", String.valueOf(pickupLocation.getLatLng().latitude));
            map.put("green_pin_lng", String.valueOf(pickupLocation.getLatLng().longitude));
        }
        return map;
    }

    /**
     * Auto-opens the payment panel, or else the profile panel, while their configured show counts
     * are above zero; the app config records whether any panel was shown this way.
     */
    private void autoShowPanels() {
        if (!appConfig.isAutoPanelShown()) {
            int instrumentPanelCount = appConfig.getShowInstrumentPanelCount();
            int profilePanelCount = appConfig.getShowProfilePanelCount();
            boolean showedAnyPanel = true;
            if (instrumentPanelCount > 0) {
                paymentPanel.performPaymentClick();
                appConfig.updateAutoShowInstrumentCount();
                // The tracked count is the remaining count minus one, so a count of 3 reports "2".
                trackCategoryEvent("Payments Panel Auto Shown", String.valueOf(instrumentPanelCount - 1));
            } else if (profilePanelCount > 0) {
                paymentPanel.clickProfile();
                appConfig.updateAutoShowProfileCount();
                trackCategoryEvent("Profile Panel Auto Shown", String.valueOf(profilePanelCount - 1));
            } else {
                showedAnyPanel = false;
            }
            appConfig.setAutoPanelShown(showedAnyPanel);
        }
    }

    private OlaShareRideCost getRideCost() {
        return getCostFor(confirmationResponse, selectedCategory);
    }

    /**
     * Nudges the hint container down and back: 0 to 10% of its own height in 400 ms, reversed,
     * repeated 11 times, which makes 12 passes (4.8 s) ending where it started.
     */
    private void startPulseAnimation() {
        // A running pulse is not restarted.
        if (hintAnimation == null || hintAnimation.hasEnded()) {
            hintAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.f,
                    Animation.RELATIVE_TO_SELF, 0.1f
            );
            hintAnimation.setDuration(400);
            hintAnimation.setRepeatCount(11);
            hintAnimation.setRepeatMode(Animation.REVERSE);
            // Cubic Bezier easing with control points (0.55, 0.055) and (0.675, 0.19).
            Interpolator interpolator = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);
            hintAnimation.setInterpolator(interpolator);
            hintAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A hint dismissed during the pulse is hidden when the pulse ends.
                    if (hintHidden) {
                        hintContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            if (!hintHidden) {
                hintContainer.startAnimation(hintAnimation);
            }
        }
    }

    private String getProfileType() {
        // "profile" of the selected payment instrument, or "" without a payment panel.
        Map<String, String> paymentInstrument = getPaymentInstrument();
        return paymentInstrument != null ? paymentInstrument.get("profile") : "";
    }

    private void logBookingCreate() {
        HashMap<String, String> params = new HashMap<>();
        params.put("booking_type", rideNow ? "Ride now" : "Ride later");
        params.put("cab_category", getSelectedCategory().getCategoryName());
        // User location fields are only added when the profile has a location.
        Location loc = bookingInfo.getUserLocation();
        if (loc != null) {
            params.put("user_lat", String.valueOf(loc.getLatitude()));
            params.put("user_lng", String.valueOf(loc.getLongitude()));
            params.put("acc", String.valueOf(loc.getAccuracy()));
        }
        params.put("nw_type", com.lorvinor.customer.utils.StringUtils.getNetworkType(mainActivity));
        params.put("App Path", com.lorvinor.customer.utils.StringUtils.appFilePath(mainActivity));
        params.put("PriceComparisonFlowEnabled", String.valueOf(getSelectedCategory().isPriceEnabled()));
        params.put("CategoryPanelFlattened", String.valueOf(getSelectedCategory().isCategoriesFlattened()));
        boolean hasInsurance = hasAddOnConsent("insurance");
        params.put("with_insurance", hasInsurance ? "yes" : "no");
        params.put("consent_state", hasInsurance ? "yes" : "NA");
        params.put("with_donations", hasAddOnConsent("donation") ? "yes" : "no");
        params.put("profile", getProfileType());
        params.put("booking_for", appConfig != null ? appConfig.getBookingProfile() : "myself");
        params.put("booking_with_way_points", hasMultipleWayPoints() ? "yes" : "no");
        AnalyticsTracker.trackEvent("Booking_create", params);
    }

    private String getPassId() {
        String passId = "";
        OlaShareRideCost cost = getRideCost();
        // The pass id is sent unless the pass status is "notapplied"; otherwise "".
        if (cost != null && cost.mOSPassConfirmationDetails != null && !"notapplied".equalsIgnoreCase(cost.mOSPassConfirmationDetails.status)) {
            passId = cost.mOSPassConfirmationDetails.id;
        }
        return passId;
    }

    private void logPriceExpirySheetShown() {
        // For rentals ("local") the sub-category of the current fare is added.
        HashMap<String, String> params = new HashMap<>();
        params.put("Sheet shown", "true");
        params.put("category", selectedCategory);
        if ("local".equalsIgnoreCase(selectedCategory)) {
            OlaShareRideCost rc = getCostFor(confirmationResponse, selectedCategory);
            if (rc != null) {
                params.put("sub_category", com.lorvinor.customer.utils.StringUtils.orEmpty(rc.subCategoryId));
            }
        }
        params.put("cta", com.lorvinor.customer.utils.StringUtils.orEmpty(getBookingTypeTag()));
        AnalyticsTracker.trackEvent("Price Expiry Sheet Shown", params);
    }

    private String getShareRideType() {
        String shareRideType = "";
        // During pickup correction the ride type comes from the answer saved at that time.
        OlaShareRideCost rc = getCostFor(couponSheetShown ? confirmationStatus : confirmationResponse,
                selectedCategory);
        if (rc != null && rc.mShareRideType != null) {
            shareRideType = rc.mShareRideType;
        }
        return shareRideType;
    }

    private void logConfirmBookingClick() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("category", selectedCategory);
        Analytics.trackEvent("confirm_booking_click", properties);
        AnalyticsTracker.trackEvent("confirm_booking_click", properties);
    }

    private String getDropModeName() {
        String name = "NA";
        CategoryBookingData provider = getCategoryBooking(selectedCategory);
        if (provider != null) {
            CategoryConfig config = provider.getCategoryConfig();
            if (config != null) {
                String dropMode = config.getDropMode();
                if (StringUtils.isNotEmpty(dropMode)) {
                    // The category's drop mode, with its skip flag, is resolved through the search
                    // screen's skip-mode logic and sent by name; "NA" when unknown.
                    return SearchFragment.resolveSkipMode(dropMode, config.getDropModeSkip()).name();
                }
            }
        }
        return name;
    }

    private void logCityLimitPopup() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", selectedCategory);
        AnalyticsTracker.trackEvent("city limit popup", params);
    }

    private String getCategorySurcharge() {
        return getSurchargeText(selectedCategory);
    }

    private void logProfileOptionClicked() {
        // Logged only when both the previous and the selected profile are known.
        if (paymentPanel.previousProfile != null && paymentPanel.selectedProfile != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("initial value", paymentPanel.previousProfile.profile);
            params.put("final value", paymentPanel.selectedProfile.profile);
            params.put("type", appConfig.getCorpReasonMode());
            AnalyticsTracker.trackEvent("profile option clicked", params);
        }
    }

    /**
     * For ride now the fare's surcharge type wins and the city car model's is the fallback; for
     * ride later only the fare's is used, else "".
     */
    private String getSurchargeType() {
        CityBaseCarModelDetailsResponse carDetails = getCarModelDetails(selectedCategory);
        OlaShareRideCost costObj = getRideCost();
        String type = "";
        if (rideNow) {
            if (costObj == null) {
                if (carDetails != null) {
                    type = carDetails.surchargeType;
                }
            } else {
                type = costObj.surchargeType;
            }
        } else if (costObj != null) {
            type = costObj.surchargeType;
        }
        return type;
    }

    private void logRequestBookingShown() {
        // Logged only when the category has booking data.
        CategoryBookingData provider = getCategoryBooking(selectedCategory);
        if (provider != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", provider.getRequestType());
            params.put("category", selectedCategory);
            AnalyticsTracker.trackEvent("request booking screen shown", params);
        }
    }

    private String getPassText() {
        // Share pass text of the current fare, or null; shown in preference to the fare's toast.
        OlaShareRideCost cost = getRideCost();
        if (cost != null && cost.mOSPassConfirmationDetails != null
            && StringUtils.isNotEmpty(cost.mOSPassConfirmationDetails.text)) {
            return cost.mOSPassConfirmationDetails.text;
        }
        return null;
    }

    private void logSelectCardGotIt() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(bookingInfo.getSelectData()));
        AnalyticsTracker.trackEvent("Select Card Offer Pop-up Gotit Clicked", properties);
    }

    private String getTravelTime() {
        OlaShareRideCost cost = getRideCost();
        return cost == null ? "" : cost.travelTime;
    }

    private void logSelectCardKnowMore() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(bookingInfo.getSelectData()));
        AnalyticsTracker.trackEvent("Select Card Offer Pop-up Know More Clicked", properties);
    }

    private void showEstimatePanel() {
        // Switches the correction view from "fetching" to the fare texts.
        estimateStatusText.setVisibility(View.GONE);
        noCabsView.setVisibility(View.GONE);
        lowGpsMajorText.setVisibility(View.VISIBLE);
        fareText.setVisibility(View.VISIBLE);
    }

    private void logRechargeHintClicked() {
        Map<String, String> recharge = new HashMap<>();
        recharge.put("Recharge screen type", "Ride Confirmation");
        AnalyticsTracker.trackEvent("Recharge hint clicked", recharge);
    }

    /**
     * Hides the cross-sell hint at once and marks it dismissed in the app component.
     */
    private void hideCmsImage() {
        serviceLocator.markDismissed("cms_image");
        // Only after the cross-sell was drawn do later animation ends keep the container hidden.
        if (hasRouteDrawn) {
            hintHidden = true;
        }
        if (hintContainer != null) {
            Animation animation = hintContainer.getAnimation();
            if (animation != null) {
                animation.cancel();
                hintContainer.clearAnimation();
            }
            hintContainer.setVisibility(View.GONE);
        }
    }

    private void showFixedRoute() {
        // Binds the fixed route of the selected category's estimate to the widget; nothing changes
        // without an answer, estimate or route.
        if (confirmationResponse != null && confirmationResponse.estimates != null) {
            CategoryEstimate estimate = confirmationResponse.estimates.get(selectedCategory);
            if (estimate != null) {
                FixedRouteDetails routeDetails = estimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (routeDetails != null) {
                    fixedRouteWidget.bindRoute(routeDetails.fixedRoute);
                }
            }
        }
    }

    private void cancelToast() {
        if (networkToast != null) {
            networkToast.cancel();
        }
    }

    /**
     * Re-resolves the pickup through onLocationChanged (zone location first, a null pickup falls
     * back to the parent's) and reloads the drop from the parent.
     */
    private void refreshPickupLocation() {
        onLocationChanged(pickupLocation);
        dropLocation = ((BookingFragment) getParentFragment()).getDropLocation();
    }

    private void dismissTooltip() {
        // Hides and clears only a tooltip that is showing; dismissTooltip2 also detaches the slide
        // animation listener and resets the stored location deviation.
        if (tooltip != null && tooltip.isShown()) {
            tooltip.hide();
            tooltip = null;
        }
    }

    /**
     * Asks for a route through the way points when there are at least two usable ones; otherwise
     * it fits the camera directly.
     */
    private void requestWayPointDirections() {
        // The location service is fetched once and then reused.
        if (directionsApi == null) {
            directionsApi = serviceLocator.getService(LocationService.class);
        }

        ArrayList<LocationData> waypoints = appConfig.getWayPointsData();
        List<Waypoint> gWayPoints = new ArrayList<>();
        if (waypoints != null && waypoints.size() > 0) {
            for (LocationData point : waypoints) {
                // Points with a null, zero latitude or zero longitude position are skipped.
                if (point != null && point.getLatLng() != null && point.getLatLng().longitude != 0 && point.getLatLng().latitude != 0) {
                    Waypoint gPoint = new Waypoint();
                    gPoint.lat = point.getLatLng().latitude;
                    gPoint.lng = point.getLatLng().longitude;
                    gPoint.placeId = point.getPlaceId();
                    gWayPoints.add(gPoint);
                }
            }
        }
        Waypoint pickUpPoint = new Waypoint();
        pickUpPoint.lat = pickupLocation.getLatLng().latitude;
        pickUpPoint.lng = pickupLocation.getLatLng().longitude;

        // The old route polyline and countdown are dropped so a stale route is not drawn while the
        // new one loads.
        encodedPolyline = null;
        stopCountdownTimer();

        // For example, a single way point (the drop) needs no directions request; it goes straight
        // to fitMapToRoute without animation.
        if (gWayPoints.size() > 1) {
            directionsApi.getWaypointDirections(new WayPointsRoute(pickUpPoint, gWayPoints))
                    .enqueue("v3/location/waypoint_directions", routeCallback);
        } else {
            fitMapToRoute(false);
            analyticsTracker.setEnabled(false);
        }
    }


    private String confirmResponse;

    private BookingDetails bookingDetails;

    private List<LatLng> polylinePoints = new ArrayList<>();
    private Animation hideAnimation;
    private android.view.View contentView2;
    private ArrayList<com.google.android.m4b.maps.model.q> routePolylines = new ArrayList<>();
    private ArrayList<LatLng> actualRoutePoints;
    private boolean assignDriverFired;

    /**
     * The map is built when the accept button is clicked, so it carries the fare text and button
     * text of that moment.
     */
    private Supplier<Map<String, String>> getRevisedPriceParams() {
        return () -> {
            Map<String, String> map = new HashMap<>();
            map.put("RevisedPrice", getFareText(selectedCategory, confirmationResponse));
            map.put("category", selectedCategory);
            if ("local".equalsIgnoreCase(selectedCategory)) {
                OlaShareRideCost cost = getCostFor(confirmationResponse, selectedCategory);
                if (cost != null) {
                    map.put("sub_category", com.lorvinor.customer.utils.StringUtils.nullSafe(cost.subCategoryId));
                }
            }
            map.put("cta", getCtaText());
            return map;
        };
    }

    /**
     * Needs the views from setupViews; the animators start with fixed values and
     * createFadeAnimator and createSlideAnimator set their real range from the container heights.
     */
    private void initAnimations() {
        showAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slideup);
        hideAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slidedown);
        panelAnimator = ObjectAnimator.ofFloat(bottomContainer2, "translationY", 0,
                -100);
        bottomAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, 200);

    }

    /**
     * Only runs while resumed; the zoom-in starts after 500 ms and is followed by the pulse, or
     * hides the container if the hint was dismissed meanwhile.
     */
    private void zoomInFragment() {
        if (isResumed()) {
            Animation zoomIn = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
            zoomIn.setStartOffset(500);
            if (!hintHidden) {
                hintContainer.startAnimation(zoomIn);
            }

            zoomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (hintHidden) {
                        hintContainer.setVisibility(View.GONE);
                    } else {
                        startPulseAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Redraws the STOP and DROP markers of the way points; nothing is drawn on device type 0,
     * without a map or without way points.
     */
    private void drawWayPoints() {
        MapController mapController = bookingFragment.getMapController();
        ArrayList<LocationData> wayPointsData = bookingState.getWayPointsData();
        clearMarkers();
        if (DeviceInfo.getInstance(mainActivity).getDeviceType() != 0 &&
                mapController != null && wayPointsData != null && wayPointsData.size() > 0) {

            // With way points enabled every usable point gets a marker, and MapUtils.isDropPoint
            // decides which one is labelled DROP; otherwise only the last point is drawn, as DROP.
            if(isWayPointEnabled()) {
                for (int i = 0; i < wayPointsData.size(); i++) {
                    LatLng latLng = wayPointsData.get(i).getLatLng();
                    if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
                        String addressType = "STOP";
                        if (MapUtils.isDropPoint(i, wayPointsData)) {
                            addressType = "DROP";
                        }
                        addMarker(new LatLng(latLng.latitude,latLng.longitude), mapController, addressType);
                    }
                }
            }
            else {
                LatLng latLng = wayPointsData.get(wayPointsData.size() - 1).getLatLng();
                if (latLng != null && latLng.latitude != 0 && latLng.longitude != 0) {
                    addMarker(new LatLng(latLng.latitude,latLng.longitude), mapController, "DROP");
                }
            }
        }
    }

    /**
     * Message 1000 enables the confirm button; requestFareEstimate and onResume post it after the
     * confirm delay. The handler is built on the thread that runs onCreate.
     */
    private void createDelayHandler() {
        delayHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    OLog.log("Confirm delay : confirm enabled by handler");
                    confirmButton.setEnabled(true);
                }
            }
        };
    }

    /**
     * Only while resumed and the hint is not hidden; at the end the cross-sell hint is dismissed.
     */
    private void zoomOutFragment() {
        if (isResumed()) {
            Animation zoomOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
            if (!hintHidden) {
                hintContainer.startAnimation(zoomOut);
                zoomOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideCmsImage();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * Clears the old overlays, then draws the first route that applies: the fixed route (fixed
     * ride type or express flow), then the walk-to-share route, and otherwise the pickup pin with
     * way points.
     */
    private void updateRoutePreview() {
        clearRouteOverlays();
        if (!(("fixed".equalsIgnoreCase(getSelectedCategory().getRideType()) ||
                isShareExpressFlow) && drawFixedRoute())) {
            if (!(("walk_to_share".equalsIgnoreCase(getSelectedCategory().getRideType()) &&
                    drawWalkToShareRoute()))) {
                if (bookingFragment.getMapController() != null) {
                    addMarker(bookingFragment.getMapController(), pickupLocation.getLatLng(), R.drawable.map_pick_up_ride_now);
                    drawWayPoints();
                    // Inside a zone the walking path from the user to the zone pickup is added.
                    if (getSelectedCategory().getZoneData() != null && getSelectedCategory().getZoneData().isInsideZone())
                        drawWalkEtaMarker();
                }
            }
        }
    }

    /**
     * Needs setupViews to have run; it stores the opening choices, wires the panels and then
     * either fetches an estimate or shows the passed-in answer.
     */
    private void setupConfirmationViews() {
        // Any stored coupon is read once here and cleared from the coupon manager.
        storeCategoryDetails(
                new RideCategory.RideCategoryBuilder(mainActivity)
                        .setCouponCode(consumeCoupon())
                        .setCategoryId(selectedCategory)
                        .setUpFrontCity(getSelectedCategory().isUpFrontFare())
                        .setRideType(getSelectedCategory().getRideType())
                        .setIsShareExpressNewFlow(isShareExpressFlow)
                        .setIsShowAddOnText(getSelectedCategory().isShowAddOnDisplayText())
                        .setPaymentProfile(bookingState.getPaymentProfile())
                        .build()
        );

        bookButton.setOnClickListener(view -> {
            onClick(view);
        });

        rideEstimatePanel.setFareUpdateListener(new FareUpdateListener() {
            @Override
            public void onFareUpdated(double v) {
                if (paymentPanel != null) {
                    paymentPanel.setFare(v);
                }
            }
        });

        rideEstimatePanel.setBaseCabCategory(defaultCategory);

        // The tip panel opens on the first tip; without tips it is hidden.
        boolean hasTipData = getSelectedCategory().getTipList() != null && getSelectedCategory().getTipList().size() > 0;
        if (hasTipData) {
            List<ConfirmationItem> items = toTipItems(getSelectedCategory().getTipList());
            autoTipPanel.setDataSource(items);
            if (getSelectedCategory().getTipList().size() > 0) {
                bindExpandableItem(items.get(0), autoTipPanel);
            }
        } else {
            autoTipPanel.setVisibility(View.GONE);
        }

        if (getSelectedCategory().isKpCategory()) {
            categoryPanel.setLeftDrawable(R.drawable.ic_auto_kp_24);
            categoryPanel.setVisibility(View.VISIBLE);
            categoryPanel.bindPopup(tipSelectionListener, ExpandableType.AUTO_KP.name());
            categoryPanel.setUpdateLeftFieldOnSelection(true);
            // The KP list is built three times here, each time from the same category data.
            categoryPanel.setDataSource(buildKpCategories());
            if (buildKpCategories().size() > 0) {
                bindExpandableItem(buildKpCategories().get(0), categoryPanel);
            }
        } else {
            categoryPanel.setVisibility(View.GONE);
        }

        paymentPanel.setSourceScreen("Booking Confirm");
        paymentPanel.setPaymentWidgetCallbacks(paymentPanelListener);
        paymentPanel.setCommunicationListener(new CommunicationListener() {
            @Override
            public void onPaymentMessage(String message) {
                // A new non-empty message shows a tooltip; an empty one cancels the toast, and the
                // same message again does nothing.
                if (StringUtils.isNotEmpty(message) && !message.equals(fareMessage)) {
                    showTooltip(message);
                } else if (TextUtils.isEmpty(message)) {
                    cancelToast();
                }
                fareMessage = message;
            }
        });
        paymentPanel.setCabCategory(selectedCategory, null);

        // The payment panel only appears when payment details exist and the category allows
        // payment.
        if ((bookingState.getPaymentDetails() != null) && getSelectedCategory().isPaymentAllowed()) {
            paymentPanel.setVisibility(View.VISIBLE);
        }

        rideNow = getSelectedCategory().isRideNow();
        // Ride now hides the ride-later time picker; ride later shows it with the category's
        // pickup time.
        if (rideNow) {
            rideLaterView.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);

        } else {
            rideLaterView.setVisibility(View.VISIBLE);
            contentView2.setVisibility(View.VISIBLE);
            rideLaterView.setPickupTime(getSelectedCategory().getPickupTime());
            rideLaterView.setRideLaterTimeChangeListener(this);
        }
        if(isWayPointEnabled())
            requestWayPointDirections();
        onFareUpdated(getCategoryBooking(selectedCategory));
        updateRoutePreview();
        applyCityPeakPrice();

        // Without a passed-in answer an estimate is fetched when a drop exists or the estimate was
        // viewed before; otherwise the panel shows its empty state.
        if (confirmationResponse == null) {
            if (dropLocation != null || bookingState.isFareEstimateViewed()) {
                requestFareEstimate();
                // Read after requestFareEstimate, which clears cachedFareId, so the city-wide fare
                // id stays as the fallback.
                cachedFareId = getFareId();
            } else {
                rideEstimatePanel.updateEstimate(null, categoryBookingParams, selectedCategory, hasInitialLocation());
            }
        } else {
            // A passed-in SUCCESS answer is used as is, with its cart id, fare intent and
            // insurance sheet.
            if (StringUtils.isNotEmpty(confirmationResponse.status) && "SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
                estimateHash = getCartId2();
                sendFareIntentEvent();

                ConsentActionSheetData insuranceConsentData = getInsuranceConsentData();
                if (insuranceConsentData != null) {
                    showConsentSheet(insuranceConsentData);
                    analyticsTracker.trackConfirmationShown(true, "no", "no", rideNow);
                } else {
                    boolean hasInsuranceConsent = hasAddOnConsent("insurance");
                    analyticsTracker.trackConfirmationShown(true, hasInsuranceConsent ? "yes" : "no", hasInsuranceConsent ? "yes" : "NA", rideNow);
                }
            } else {
                analyticsTracker.trackConfirmationShown(false, "NA", "NA", rideNow);
            }
            // With an answer in hand the button is enabled at once and no delay applies.
            confirmButton.setEnabled(true);
            paymentPanel.setDropActionNeeded(dropLocation == null);
            refreshConfirmationView();
        }
    }

    private void applyCoupon() {
        // Needs confirmationResponse to be set; an answer without estimates leaves the coupon
        // button as it is.
        if (confirmationResponse.estimates != null) {
            // The fare's custom code, when present, is shown as the applied coupon; otherwise the
            // button is reset.
            if (TextUtils.isEmpty(getCustomCode())) {
                updateCouponButton();
                serviceLocator.getUserProfile().setCouponApplied(false);
            } else {
                applyCouponResponse(getCustomCode(), getCouponDisplayText());
                serviceLocator.getUserProfile().setCouponApplied(true);
            }
        }
    }

    /**
     * True when a mandatory corporate reason or a mandatory expense code has not been given.
     */
    private boolean isCorpDetailsMissing() {
        return ("mandatory".equalsIgnoreCase(serviceLocator.getUserProfile().getCorpReasonMode()) && TextUtils.isEmpty(corpReason))
                || ("mandatory".equalsIgnoreCase(serviceLocator.getUserProfile().getCorpExpenseCodeMode())
                && TextUtils.isEmpty(corpExpenseCode)) ;
    }

    private void bookOffline() {
        // Nothing is sent without a pickup position.
        if (pickupLocation == null || pickupLocation.getLatLng() == null) return;
        new OfflineBookingManager(mainActivity);
        OfflineContactSender offlineContactSender = new OfflineContactSender(
                bookingInfo.getOfflineContactNumber(),
                bookingInfo.getOfflineMessageText()
        );
        // Sends the offline booking message with the profile's contact number and text.
        offlineContactSender.send(mainActivity);
    }

    private boolean isCorporateCategory() {
        return "corporate".equalsIgnoreCase(getProfileType());
    }

    /**
     * False while any other surface is up: not added, profile selection visible, bottom sheet
     * showing, retry screen visible, pickup correction active or coupon screen visible.
     */
    private boolean canShowDialog() {
        if (!isAdded() || (profileSelectionFragment != null && profileSelectionFragment.isVisible())
                || bottomSheetDialog.isShowing()) {
            return false;
        }
        Fragment fragment = getParentFragment().getChildFragmentManager().findFragmentByTag("apply_coupon_fragment");
        return ((retryFragment == null || !retryFragment.isVisible())) && !couponSheetShown
                && (fragment == null || !fragment.isVisible());
    }

    private boolean hasInitialLocation() {
        // True as soon as a drop exists, whatever its coordinates.
        return dropLocation != null;
    }

    private void dismissTooltip2() {
        if (tooltip != null && tooltip.isShown()) {
            tooltip.hide();
            tooltip = null;
        }
        if (slideAnimation != null)
            slideAnimation.setAnimationListener(null);
        // The stored deviation is reset here, so the next check measures it again.
        locationDeviation = 0;
        bookingState.setLocationDeviation(0);
    }

    private boolean isDropModeNone() {
        CategoryBookingData bookingCategory = getCategoryBooking(selectedCategory);
        if (bookingCategory != null) {
            CategoryConfig config = bookingCategory.getCategoryConfig();
            if (config != null) {
                // True only when the category's drop mode is NONE; without config it is false.
                return DropModes.NONE.toString().equalsIgnoreCase(config.getDropMode());
            }
        }
        return false;
    }

    /**
     * Draws the fixed route and fills the point lists used by onRouteSelected; false when the
     * route source, the pickup or the drop is missing.
     */
    private boolean drawFixedRoute() {
        if (confirmationResponse != null && confirmationResponse.estimates != null) {
            CategoryEstimate estimate = confirmationResponse.estimates.get(selectedCategory);
            if (estimate != null) {
                FixedRouteDetails fixedRouteDetails = estimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (fixedRouteDetails != null && fixedRouteDetails.fixedRoute != null && fixedRouteDetails.fixedRoute.route.source != null
                        && pickupLocation.getLatLng() != null && fixedRouteDetails.fixedRoute.route.source.getLatLng() != null && dropLocation != null){
                    drawFixedRoute(fixedRouteDetails);

                    // Pickup walk: from the pickup pin to the route's source stop.
                    pickUpWalkPoints = new ArrayList<>();
                    pickUpWalkPoints.add(pickupLocation.getLatLng()); //Pick-up Lat/Lng
                    pickUpWalkPoints.add(fixedRouteDetails.fixedRoute.route.source.getLatLng());

                    // Drop side: the drop, then the route destination when known; the whole route
                    // is pickup, source, drop and destination.
                    routePoints = new ArrayList<>();
                    routePoints.add(dropLocation.getLatLng()); // drop-lat lng
                    actualRoutePoints = new ArrayList<>();
                    actualRoutePoints.add(pickupLocation.getLatLng()); //Pick-up Lat/Lng
                    actualRoutePoints.add(fixedRouteDetails.fixedRoute.route.source.getLatLng());
                    actualRoutePoints.add(dropLocation.getLatLng()); // drop-lat lng
                    LocationPoint locationPoint = fixedRouteDetails.fixedRoute.route.destination;
                    if (locationPoint != null) {
                        routePoints.add(fixedRouteDetails.fixedRoute.route.destination.getLatLng()); // route drop lat/lng
                        actualRoutePoints.add(fixedRouteDetails.fixedRoute.route.destination.getLatLng());
                    }

                    // The camera first frames the pickup walk.
                    polylinePoints = pickUpWalkPoints;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasMultipleWayPoints(){
        // More than one way point with way points enabled; a lone drop does not count.
        return isWayPointEnabled() && bookingState.getWayPointsData() != null && bookingState.getWayPointsData().size() > 1;
    }

    private boolean isPoolRide() {
        CategoryBookingData bookingCategory = getCategoryBooking(selectedCategory);
        if (bookingCategory != null) {
            return bookingCategory.isPool();
        }
        return false;
    }

    /**
     * Draws the walk-to-share legs and frames them; true whenever walk-to-share data exists, false
     * otherwise.
     */
    private boolean drawWalkToShareRoute() {
        if (confirmationResponse != null && confirmationResponse.estimates != null) {
            CategoryEstimate estimate = confirmationResponse.estimates.get(selectedCategory);
            if (estimate != null) {
                FixedRouteDetails fixedRouteDetails = estimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (fixedRouteDetails != null) {
                    WalkToShareDetail walkToShareDetail = fixedRouteDetails.walkToShareRoute;
                    // The list is cleared in place, so a list shared with another field is cleared
                    // too.
                    polylinePoints.clear();
                    if (walkToShareDetail != null) {
                        MapController mapController = bookingFragment.getMapController();
                        if (walkToShareDetail.pickup != null) {
                            polylinePoints.add(walkToShareDetail.pickup.getLatLng());
                            // A walking path and snap marker are drawn only when the snapped
                            // pickup differs from the pickup; otherwise just the pickup pin.
                            if (walkToShareDetail.walkToSharePickup != null && !walkToShareDetail.pickup.equals(walkToShareDetail.walkToSharePickup)) {
                                polylinePoints.add(walkToShareDetail.walkToSharePickup.getLatLng());
                                com.google.android.m4b.maps.model.q route = MapUtils.drawWalkingPath(mapController, walkToShareDetail.pickup.getLatLng(),
                                        walkToShareDetail.walkToSharePickup.getLatLng(), getContext());
                                if (route != null) {
                                    routePolylines.add(route);
                                }
                                addMarker(mapController, walkToShareDetail.walkToSharePickup.getLatLng(),
                                        R.drawable.map_pick_up_ride_now);
                                addCategoryMarker(mapController, walkToShareDetail.pickup.getLatLng(), R.drawable.ic_path_snap_marker);
                            } else {
                                addMarker(mapController, walkToShareDetail.pickup.getLatLng(),
                                        R.drawable.map_pick_up_ride_now);

                            }
                        }

                        if (walkToShareDetail.drop != null) {
                            polylinePoints.add(walkToShareDetail.drop.getLatLng());
                            // Same rule on the drop side: a walking leg only when the snapped drop
                            // differs.
                            if (walkToShareDetail.walkToShareDrop != null && !walkToShareDetail.drop.equals
                                    (walkToShareDetail.walkToShareDrop)) {
                                polylinePoints.add(walkToShareDetail.walkToShareDrop.getLatLng());
                                com.google.android.m4b.maps.model.q route = MapUtils.drawWalkingPath(mapController, walkToShareDetail.walkToShareDrop.getLatLng(),
                                        walkToShareDetail.drop.getLatLng(), getContext());
                                if (route != null) {
                                    routePolylines.add(route);
                                }
                                addMarker(mapController, walkToShareDetail.walkToShareDrop.getLatLng(),
                                        R.drawable.ic_path_snap_drop_marker);
                                addCategoryMarker(mapController, walkToShareDetail.drop.getLatLng(), R.drawable.ic_go_point);

                            } else {
                                addMarker(mapController, walkToShareDetail.drop.getLatLng(),
                                        R.drawable.ic_path_snap_drop_marker);

                            }
                        }
                        // Frames every point collected above.
                        MapBounds.Builder builder = new MapBounds.Builder();
                        builder.includeAll(polylinePoints);
                        mapController.animateCamera(builder.build());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isOutstationEnabled() {
        CategoryConfig outstationConfig = getCityConfig("outstation");
        // Outstation counts as enabled when any of continue, ride later or ride now is on.
        return outstationConfig != null && (outstationConfig.isContinueEnabled() || outstationConfig.isRideLaterEnable() ||
                outstationConfig.isRideNowEnable());
    }

    /**
     * Fetches only when a booking exists for the selected category; the offers come to
     * couponUpdateListener, which updates the coupon badge.
     */
    private void fetchRelatedOffers() {
        // Nothing is fetched when the selected category has no booking data.
        if (getCategoryBooking(selectedCategory) != null) {
            ConnectCampaignDataProvider.QueryBuilder request = new ConnectCampaignDataProvider.QueryBuilder();
            request.pages("related_offers", "offers_screen").params(Collections.singletonMap("category", selectedCategory))
                    .active(true);
            CommunicationHub.fetchCampaigns(request, couponUpdateListener, Campaign.class);
        }
    }

    private boolean hasPaymentError() {
        // True when the last payment status carries a message.
        return paymentStatus != null && StringUtils.isNotEmpty(paymentStatus.message);
    }

    private List<ConfirmationItem> buildKpCategories() {
        // One item per KP category with its id as value and display name as text; empty when there
        // are none.
        List<ConfirmationItem> itemList = new ArrayList<>();
        List<KpCategory> data = getSelectedCategory().getKPCategories();
        if (StringUtils.hasItems(data)) {
            for (KpCategory item : data) {
                ConfirmationItem confirmItem = new ConfirmationItem();
                confirmItem.mValue = item.getId();
                confirmItem.mLeftText = item.getDisplayName();
                itemList.add(confirmItem);
            }
        }
        return itemList;
    }

    private boolean isSharedOrFixed() {
        // True when the share or the fixed-route category is offered, whichever is selected.
        return getCategoryBooking("share") != null || getCategoryBooking("fixed_route") != null;
    }

    /**
     * From the product config's isConfirmationDropEditable in onCreate; buildSearchWidget shows
     * the drop as "editing" when true.
     */
    private boolean dropLocationSet;
    private boolean shouldMoveToPickup;
    private LinearLayout messageContainer;
    private boolean bookingTriggered;
    private AppComponent dataManager;
    private boolean isInitialized;
    private TextView errorTextView;
    private boolean isFareRefreshPending;
    private String tooltipText;
    private String confirmScreenNote;
    private String fareDisplayText;
    private ArrayList<Marker> categoryMarkers = new ArrayList<>();
    private boolean useAlternateDismissEvent;
    /**
     * Reports one of two dismiss events, chosen by useAlternateDismissEvent.
     */
    private DialogInterface.OnDismissListener dismissTrackingListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (ConfirmationFragment.this.useAlternateDismissEvent) {
                DismissTracker.trackAlternateDismiss();
            } else {
                DismissTracker.trackDismiss();
            }
        }
    };
    DialogInterface.OnDismissListener sheetDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ConfirmationFragment.this.sheetDismissed = true;
        }
    };

    /**
     * First insurance package whose id matches a consent sheet entry; the package id must parse as
     * an int.
     */
    private ConsentActionSheetData getInsuranceConsentData() {
        ArrayList<ConfirmationResponse.AddOnPackage> list = getAddOnPackages2();
        if (list != null) {
            for (ConfirmationResponse.AddOnPackage addOnPackage : list) {
                if (addOnPackage.packageId != null && "insurance".equalsIgnoreCase(addOnPackage.type)) {
                    ConsentActionSheetData data = findConsentSheetData(Integer.parseInt(addOnPackage.packageId));
                    if (data != null) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    private boolean isDropLocationValid() {
        // Only a drop with non-zero latitude and longitude counts; dropLocationSet alone gives
        // false.
        if (dropLocation != null || dropLocationSet) {
            if (dropLocation != null) {
                LatLng latLng = dropLocation.getLatLng();
                return latLng != null && latLng.latitude != 0.0 && latLng.longitude != 0.0;
            }
            return false;
        }
        return false;
    }

    /**
     * Add-on display text of the current answer for the selected category, or "".
     */
    private String getAddOnDisplayText2() {
        ConfirmationResponse.AddOnData addon = getAddOnData(confirmationResponse);
        if (addon != null && TextUtil.isNotEmpty(addon.addOnDisplayText)) {
            return addon.addOnDisplayText;
        }
        return "";
    }

    /**
     * Decides whether the location tooltip shows and sets its text. During pickup correction the
     * low-GPS text is shown once.
     */
    private boolean shouldShowConfirmationTooltip() {
        if (couponSheetShown) {
            if (appConfig.isLowGpsTooltipShown()) {
                return false;
            }
            tooltipText = getString(R.string.low_gps_tooltip_text);
            return true;
        }
        // No tooltip when a nearby booking exists at the pickup or the current location is
        // unknown.
        if (bookingFragment.findNearbyBooking(pickupLocation.getLatLng()) != null) {
            return false;
        }

        Location location = ((BookingFragment) getParentFragment()).getCurrentLocation();
        if (location == null) {
            return false;
        }
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        locationDeviation = GeoUtils.distanceBetween(currentLatLng, pickupLocation.getLatLng());

        ConfirmationTooltip configResponse = appConfig.getConfirmationTooltip();
        if (configResponse == null) {
            return false;
        }
        // For example, a threshold of 50 and a deviation of 80 shows the configured text; a
        // deviation of 30 restores the stored deviation and shows nothing.
        if (configResponse.isValid() && locationDeviation > configResponse.threshold) {
            tooltipText = configResponse.text;
            return true;
        }
        locationDeviation = appConfig.getLocationDeviation();
        return false;
    }

    private ArrayList<ConfirmationResponse.AddOnPackage> getAddOnPackages2() {
        // Add-on packages of the selected category, or null when there are none.
        if (confirmationResponse != null && confirmationResponse.addOnsData != null && confirmationResponse.addOnsData.get(selectedCategory) != null
                && confirmationResponse.addOnsData.get(selectedCategory).addOnPackages != null && confirmationResponse.addOnsData.get(selectedCategory).addOnPackages.size() > 0) {
            return confirmationResponse.addOnsData.get(selectedCategory).addOnPackages;
        }
        return null;
    }

    private boolean shouldShowSnackBar() {
        // True when no card is showing, or the showing card belongs to another rule.
        return !snackBar.isShowing() || !isSameRule(rideLaterModel);
    }

    private String getSelectedText() {
        // During pickup correction the cart id saved then is sent; otherwise the current one;
        // never null.
        String text = couponSheetShown ? fareBreakdownTag : estimateHash;
        if (!TextUtil.isNotEmpty(text)) {
            text = "";
        }
        return text;
    }

    private boolean isWayPointEnabled() {
        CategoryBookingData data = getCategoryBooking(selectedCategory);
        if (data != null) {
            CategoryConfig config = data.getCategoryConfig();
            if (config != null) {
                return config.isWayPointEnabled;
            }
        }
        return false;
    }

    private String getActualSurchargeAmount() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.actualSurchargeAmount : null;
    }

    private void refreshFareRequest() {
        // Puts the location messages back and, if an earlier answer succeeded, fetches a fare for
        // the corrected pickup.
        updateFareAndMessages();
        resetFareAndCheckLocation();
    }

    private HashMap<String, String> buildCityParams() {
        // City and country code, used to match campaign offers for the coupon badge.
        HashMap<String, String> params = new HashMap<>();
        params.put("city", dataManager.getCustomerProfile().getCity());
        params.put("country_code", dataManager.getAppConfig().getCountryCode());

        return params;
    }

    /**
     * Shows the spinner and fetches outstanding payments; pendingPaymentCallback hides it and
     * opens the postpaid screen.
     */
    private void subscribeFareUpdates() {
        this.progressDialog.show();
        DataManager.getInstance(getActivity()).getPaymentFetcher().fetchOutstandingPayments(pendingPaymentCallback, getOlaCreditParams());
    }

    private String getCartId2() {
        ConfirmationResponse.AddOnData addOnData = getAddOnData(confirmationResponse);
        if (addOnData != null && TextUtil.isNotEmpty(addOnData.cartId)) {
            return addOnData.cartId;
        }
        return "";
    }

    /**
     * Redraws everything that depends on the answer: title and panels, the animated estimate,
     * disclaimer, pass or toast message and coupon.
     */
    private void refreshConfirmationView() {
        onFareUpdated(getCategoryBooking(selectedCategory));
        rideEstimatePanel.animateThenUpdate(confirmationResponse, categoryBookingParams, selectedCategory, hasInitialLocation());
        updateDisclaimer();
        String passText = getPassText();
        // Pass text wins over the fare's toast.
        String pickUpMessage = TextUtils.isEmpty(passText) ? getToastMessage() : passText;
        if (TextUtil.isNotEmpty(pickUpMessage)) {
            showToastForCategory(pickUpMessage);
        }
        applyCoupon();
    }

    private String getFareId() {
        // City-wide fare id of the selected category, or "".
        CityBaseCarModelDetailsResponse data = appConfig.getCityBaseCarModelDetails(selectedCategory);
        return data != null ? data.mFareId : "";
    }

    /**
     * Reports the peak as rejected with the city car model details.
     */
    private void trackPeakRejected() {
        RideAnalytics.trackFareEvent("peak rejected", selectedCategory,
                dataManager.getCustomerProfile(), pickupLocation, dropLocation,
                dataManager.getAppConfig().getCityBaseCarModelDetails(selectedCategory),
                getSelectedCategory(),
                null,
                com.lorvinor.customer.utils.StringUtils.getNetworkType(mainActivity));
    }

    /**
     * Stored choices of the selected category, or a fresh object that only persists once
     * storeCategoryDetails saves it.
     */
    private RideCategory getCurrentFareEstimate() {
        return getCategoryInfo(selectedCategory);
    }

    private void updateFareAndMessages() {
        // Configured texts, or string resources when they are empty.
        String pickUpMessage = TextUtil.isNotEmpty(pickLocationUpdatedMessage)
                ? pickLocationUpdatedMessage : getString(R.string.pick_location_updated);
        String dropMessage = TextUtil.isNotEmpty(fareChangeMessage)
                ? fareChangeMessage : getString(R.string.total_fare_change);
        setTitleTexts(pickUpMessage, dropMessage);
    }

    /**
     * Base analytics map; it calls getSelectedCategory, which never returns null.
     */
    private HashMap<String, String> buildFareAnalyticsParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Category selected", selectedCategory);
        params.put("drop_available", String.valueOf(hasInitialLocation()));
        params.put("Peak on selected", com.lorvinor.customer.utils.StringUtils.toAnalyticsValue(getSurchargeText(selectedCategory)));
        params.put("Category requested", defaultCategory);
        params.put("Peak on requested", com.lorvinor.customer.utils.StringUtils.toAnalyticsValue(getSurchargeText(defaultCategory)));
        // Requires getSelectedCategory() to be non-null.
        params.put("Upfront type", getSelectedCategory().isUpFrontFare() ?
                "Upfront" : "Non-Upfront");
        return params;
    }

    /**
     * Fetches the fare for the peak sheet; the answer goes to peakSheetCallback, and it uses the
     * shared request tag so later cancels also stop it.
     */
    private void requestFareForPeak() {
        estimateHash = null;

        RideAnalytics.trackFareEvent("Fare request", selectedCategory, dataManager.getCustomerProfile(), pickupLocation, dropLocation,
                appConfig.getCityBaseCarModelDetails(selectedCategory), getSelectedCategory(), "peak sheet",
                com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));
        // No share ride type is sent for the peak sheet request.
        dataManager.fetchRideEstimate(new WeakReference<ResultCallback>(peakSheetCallback), getCategoryDetails(defaultCategory), pickupLocation,
                com.lorvinor.customer.utils.StringUtils.getNetworkParams(getContext(), isWayPointEnabled()), getCurrentFareEstimate(),
                selectedCategory, "",
                getSelectedCategory().isNewExpressFlow(), getSelectedCategory().isPriceEnabled(), isPoolRide(),
                extraParams, isSharedOrFixed(), corpReason, corpExpenseCode, "pre_book_tag");
    }

    private String getAverageFareRange() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.getCost() : "";
    }

    /**
     * Clears the category's price-expiry sheet and pops the parent's child fragments.
     */
    private void clearFareExpiryAndRefresh() {
        clearFareExpirySheet();
        bookingFragment.popChildFragments();
    }

    /**
     * Priority is book-any, then book-and-notify, then try-again; null when no request or none
     * apply.
     */
    private String getBookingTypeTag() {
        if (bookingRequest != null) {
            if (bookingRequest.getBookingType().bookAny) {
                return "bookany";
            }
            if (bookingRequest.getBookingType().bookAndNotify) {
                return "booknotify";
            }
            if (bookingRequest.getBookingType().tryAgain) {
                return "tryagain";
            }
        }
        return null;
    }

    /**
     * Resets the coupon button text and drawable and clears couponCode, so the badge can show
     * again.
     */
    private void updateCouponButton() {
        applyCouponButton.setText(getString(R.string.text_apply_coupon));
        // One drawable id when coupons apply and the next one when they do not, set as the left
        // drawable.
        int id = 2131231782;
        if (!getSelectedCategory().isCanApplyCoupon()) {
            id = 2131231783;
        }
        applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        couponCode = null;
    }

    private String getCustomCode() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.customCode : "";
    }

    /**
     * Removes only the text markers; category markers are left to clearRouteOverlays.
     */
    private void clearMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }

    private String getCouponDisplayText() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.couponDisplayText : "";
    }

    /**
     * Clears every overlay of the previous route: b() is called on each route line and the list is
     * emptied, category and text markers are removed, and the polyline and countdown are cleared.
     */
    private void clearRouteOverlays() {
        for (com.google.android.m4b.maps.model.q routeLine : routePolylines) {
            routeLine.b();
        }
        routePolylines.clear();

        for (Marker marker : categoryMarkers) {
            marker.remove();
        }
        categoryMarkers.clear();

        clearMarkers();

        encodedPolyline = null;

        stopCountdownTimer();
    }

    /**
     * Returns the stored coupon and clears it, so it applies to one panel only.
     */
    private String consumeCoupon() {
        String couponCode = dataManager.getCouponManager().getCoupon();
        if (TextUtil.isNotEmpty(couponCode)) {
            // the stored coupon is cleared once it has been read
            dataManager.getCouponManager().setCoupon("");
        }
        return couponCode;
    }

    private void stopCountdownTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.clear();
        }
    }

    private String getDistance() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.distance : "";
    }

    private void trackBookingConfirmed() {
        // Upfront categories booked before any successful answer report "No fare Booking
        // confirmed".
        String event = !confirmDelayed && getSelectedCategory().isUpFrontFare()
                ? "No fare Booking confirmed" : "Booking Confirmed";
        LinkedHashMap estimates = null;
        if (confirmationResponse != null) {
            estimates = confirmationResponse.estimates;
        }
        RideAnalytics.trackBookingEvent(event, defaultCategory,
                customerProfile, bookingFragment.getPickupLocation(), bookingFragment.getDropLocation(), bookingRequest, estimates,
                getProfileType(), com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));
    }

    /**
     * The snapped walk-to-share drop when there is one, otherwise the drop.
     */
    private LocationData getWalkToShareDropLocation() {
        WalkToShareDetail walkToShareDetail = getSelectedCategory().getWalkToShareData();
        LocationData walkToShareDropLocation = walkToShareDetail != null
                ? toLocationData(walkToShareDetail.walkToShareDrop) : null;
        return walkToShareDropLocation == null ? dropLocation : walkToShareDropLocation;
    }

    private void trackBookingIntent() {
        LinkedHashMap estimates = null;
        if (confirmationResponse != null) {
            estimates = confirmationResponse.estimates;
        }

        RideAnalytics.trackBookingIntent("Booking Intent", customerProfile, bookingFragment.getPickupLocation(),
                bookingFragment.getDropLocation(), estimates,
                dataManager.getAppConfig().getCityBaseCarModelDetails(selectedCategory),
                getSelectedCategory(), getProfileType(),
                defaultCategory, com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));
    }

    /**
     * -1 when there is no drop, no type or the drop is at 0,0; otherwise the type's ordinal.
     */
    private int getDropLocationTypeOrdinal() {
        if (dropLocation != null && dropLocation.getType() != null) {
            if (dropLocation.getLatLng().latitude == 0.0 && dropLocation.getLatLng().longitude == 0.0) {
                return -1;
            }
            return dropLocation.getType().ordinal();
        }
        return -1;
    }

    private void updateConfirmButtonText() {

        CityTextConfig cityTextConfig = appConfig.getCityTextConfig();
        // Rentals ("local") say continue; other categories use the city's confirm text, the
        // request-booking string, or without city config the confirm string.
        if ("local".equalsIgnoreCase(selectedCategory)) {
            confirmButton.setText(getString(R.string.continue_text));
        } else {
            if (cityTextConfig != null) {
                String buttonText = TextUtil.isNotEmpty(cityTextConfig.confirmButtonText) ? cityTextConfig.confirmButtonText :
                        getString(R.string.text_request_booking_caps);
                confirmButton.setText(buttonText);
            } else {
                confirmButton.setText(getString(R.string.text_confirm_caps));
            }
        }
    }

    /**
     * ETAs from the selected category's config, or null without booking data.
     */
    private HashMap<String, String> getEtas2() {
        CategoryBookingData data = getCategoryBooking(selectedCategory);
        if (data != null) {
            CategoryConfig config = data.getCategoryConfig();
            return config.getEtas();
        }
        return null;
    }

    /**
     * Shows the fare's disclaimer, sliding it up from 200 px over 300 ms when it was not visible,
     * and hides it when empty.
     */
    private void updateDisclaimer() {
        OlaShareRideCost data = getRideCost();
        confirmScreenNote = data != null ? data.disclaimerText : "";
        if (TextUtil.isNotEmpty(confirmScreenNote)) {
            disclaimerText.setText(confirmScreenNote);
            if (disclaimerText.getVisibility() != View.VISIBLE) {
                disclaimerText.setTranslationY(200);
                disclaimerText.animate().translationY(0)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                disclaimerText.setVisibility(View.VISIBLE);
                            }
                        })
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        } else {
            disclaimerText.setVisibility(View.GONE);
        }

    }

    /**
     * The pre-booking fare id wins and is cached; without one the cached city-wide id is returned.
     * For example a fare id "F2" is returned and cached, and later calls without one keep
     * returning "F2".
     */
    private String resolveFareId() {
        OlaShareRideCost rideCost = getCostFor(couponSheetShown
                ? confirmationStatus : confirmationResponse, selectedCategory);

        if (rideCost != null && !TextUtils.isEmpty(rideCost.fareId)) {
            OLog.log("prebook fareId = " + rideCost.fareId);
            return cachedFareId = rideCost.fareId;
        }
        OLog.log("citywise fareId = " + cachedFareId);
        return cachedFareId;

    }

    private void showFareUpdateFailed() {
        // Only acts once the price-expiry sheet has created these views.
        if (errorTextView != null && noCabsView != null) {
            errorTextView.setVisibility(View.INVISIBLE);
            noCabsView.hide();
            cityText.setText(getResources().getString(R.string.update_failed));
        }
    }

    private String getFareRange() {
        OlaShareRideCost data = getRideCost();
        return data != null ? data.fareText : "";
    }

    private void clearFareExpirySheet() {
        // Clears the sheet kept on the category's booking data.
        CategoryBookingData categoryBooking = getCategoryBooking(selectedCategory);
        if (categoryBooking != null) {
            categoryBooking.setFareExpirySheet((HttpsErrorCodes.FareExpirySheet) null);
        }
    }

    /**
     * Fare text from the correction answer, else the category title from the current answer.
     */
    private String getFareDisplayText() {
        String fareText = getFareText(selectedCategory, confirmationStatus);
        if (TextUtil.isNotEmpty(fareText)) {
            return fareText;
        } else {
            return getCategoryTitle(selectedCategory);
        }
    }

    /**
     * Moves the camera to frame polylinePoints; no line is drawn here.
     */
    private void drawRoutePolyline() {
        if (polylinePoints != null && polylinePoints.size() > 0) {
            MapController mapController = bookingFragment.getMapController();
            CameraUpdateBuilder routeLatLngBounds = new CameraUpdateBuilder();
            routeLatLngBounds.include(polylinePoints);
            mapController.moveCamera(routeLatLngBounds.build());
        }
    }

    @Override
    public void onEstimateClicked() {
        // Without a drop the drop search opens first, tagged so onEvent requests the estimate.
        if (dropLocation == null) {
            openDropSearch("ride_estimate_request_code");
        } else {
            requestFareEstimate();
        }
        trackTotalFareClick("confirmation panel");
    }

    /**
     * Draws the walk from the user to a zone pickup when the walking ETA is over 2. For example
     * "5" draws the path and a "5" label at the midpoint; "2", "" or a non-number draw nothing.
     */
    protected void drawWalkEtaMarker() {
        if (getSelectedCategory().getZoneData() != null) {
            Location location = dataManager.getCurrentLocation();

            String walkTime = (String) java.util.Optional.ofNullable(getSelectedCategory())
                    .map(CategoryDetails::getZoneData)
                    .map(ZoneData::getWalkingEta)
                    .orElse("");
            boolean drawPolyline = false;

            try {
                drawPolyline = TextUtil.isNotEmpty(walkTime) && Integer.parseInt(walkTime) > 2;
            } catch (NumberFormatException ex) {
                OLog.logException(ex, "walkTime is not integer");
            }

            if (location != null && drawPolyline) {
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                LatLng pickUpLatLng = pickupLocation.getLatLng();
                com.google.android.m4b.maps.model.q walkingLine = MapUtils.drawWalkingPath(bookingFragment.getMapController(),
                        currentLatLng, pickUpLatLng, getContext());
                if (walkingLine != null) {
                    routePolylines.add(walkingLine);
                }

                // The label sits at the plain average of the two coordinates.
                double centerLat = (currentLatLng.latitude + pickUpLatLng.latitude) / 2;
                double centerLng = (currentLatLng.longitude + pickUpLatLng.longitude) / 2;
                LatLng centerPoint = new LatLng(centerLat, centerLng);

                MarkerOptions markerOptions = new MarkerOptions().a(centerPoint)
                        .a(com.google.android.m4b.maps.model.b.a(MapUtils.createLabelBitmap(mainActivity.getApplicationContext(),
                                walkTime + mainActivity.getString(R.string.eta_min))));
                addMarker(bookingFragment.getMapController(), markerOptions);

                // Marks the current location with a drawable id given as a number.
                addMarker(bookingFragment.getMapController(), currentLatLng, 2131233794);
            }
        }
    }

    /**
     * Starts a full fare estimate for the selected category; the answer goes to confirmCallback.
     */
    protected void requestFareEstimate() {
        estimateHash = null;
        cachedFareId = null;
        // A blank answer replaces the old one so nothing stale is read while loading.
        confirmationResponse = new ConfirmationResponse();
        hideCmsImage();

        messageContainer.setVisibility(View.GONE);
        SelectedProfileDetails profileDetails = appConfig.mSelectedProfileDetails;
        // Without a profile or payment change a missing or 0,0 drop ends here with the button
        // enabled and the empty estimate.
        if (!profileDetails.profileChanged && !profileDetails.isPaymentChanged) {
            if (dropLocation == null || dropLocation.getLatLng().latitude == 0.0
                    || dropLocation.getLatLng().longitude == 0.0) {
                confirmButton.setEnabled(true);
                rideEstimatePanel.updateEstimate(null, categoryBookingParams, selectedCategory, hasInitialLocation());
                return;
            }
        }
        appConfig.mSelectedProfileDetails.profileChanged = false;
        // the first upfront pre-book keeps the confirm button disabled for a delay
        if (getCategoryDetails(selectedCategory).isUpFrontFare() && !isFirstPreBookDelayed) {
            OLog.log("Confirm delay : first pre book");
            confirmButton.setEnabled(false);
            int delay = getConfirmEnableDelay(selectedCategory) * 1000;
            delayHandler.removeMessages(1000);
            Message msg = delayHandler.obtainMessage(1000);
            delayHandler.sendMessageDelayed(msg, delay);
            fareRequestStartTime = System.currentTimeMillis();
            isFirstPreBookDelayed = true;
        }
        rideEstimatePanel.showEstimateLoading();
        // -1 tells the payment panel there is no fare yet.
        paymentPanel.setFare(-1.0);
        fareDisplayText = null;

        // Earlier estimate requests are cancelled so only this answer arrives.
        dataManager.cancelRequests("pre_book_tag");
        RideAnalytics.trackFareRequest("Fare request", getSelectedCategory().getCategoryId(), customerProfile, pickupLocation, dropLocation,
                dataManager.getAppConfig().getCityBaseCarModelDetails(getSelectedCategory().getCategoryId()), getSelectedCategory(),
                "confirmation panel", com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()), getProfileType());
        rideEstimatePanel.hidePeakView();
        confirmStatus = "loading";
        rideEstimatePanel.fareUpdated = false;
        dataManager.fetchRideEstimate(new WeakReference<ResultCallback>(confirmCallback), getCategoryDetails(defaultCategory),
                pickupLocation, com.lorvinor.customer.utils.StringUtils.getNetworkParams(getContext(), isWayPointEnabled()),
                getCurrentFareEstimate(), selectedCategory,
                getShareRideType(), getSelectedCategory().isNewExpressFlow(),
                getSelectedCategory().isPriceEnabled(), isPoolRide(),
                extraParams, isSharedOrFixed(),
                corpReason, corpExpenseCode, "pre_book_tag");
    }

    /**
     * Without a usable drop it only resets the texts; with one, and after a successful earlier
     * answer, it fetches a fare for the corrected pickup into statusCallback.
     */
    public void resetFareAndCheckLocation() {
        cachedFareId = null;
        if (dropLocation == null || dropLocation.getLatLng().latitude == 0.0
                || dropLocation.getLatLng().longitude == 0.0) {
            bookButton.setEnabled(true);
            updateFareAndMessages();
        } else {
            if (confirmDelayed) {
                fareBreakdownTag = null;
                confirmationStatus = null;
                showFetchingEstimate();
                dataManager.cancelRequests("pre_book_tag");
                dataManager.fetchRideEstimate(new WeakReference<ResultCallback>(statusCallback), getCategoryDetails(defaultCategory),
                        pickupLocation, com.lorvinor.customer.utils.StringUtils.getNetworkParams(getContext(), isWayPointEnabled()),
                        getCurrentFareEstimate(), selectedCategory,
                        getShareRideType(),
                        getSelectedCategory().isNewExpressFlow(),
                        getSelectedCategory().isPriceEnabled(),
                        isPoolRide(),
                        extraParams,
                        isSharedOrFixed(),
                        corpReason, corpExpenseCode, "pre_book_tag");
            } else {
                bookButton.setEnabled(true);
                updateFareAndMessages();
            }
        }
    }


    private UpsellCard currentUpsellCard;

    private FrameLayout topContainer;
    private boolean wasPaused;
    private String lowGpsMajorMessage;
    private String lowGpsMinorMessage;
    private TrackerComponent trackerComponent;
    private String corpRideComment;
    private ConfigurationResponse configurationResponse;
    private String pickupSource;
    private boolean isDropChanged;
    private String offerText;

    /**
     * Pre-booking made without a drop; the answer goes to confirmRetryCallback.
     */
    protected void requestFare() {
        estimateHash = null;
        RideAnalytics.trackFareRequest("Fare request",
                getSelectedCategory().getCategoryId(),
                bookingInfo,
                pickupLocation,
                null, serviceLocator.getAppConfig().getCityBaseCarModelDetails(getSelectedCategory().getCategoryId()),
                getSelectedCategory(), "confirmation panel",
                com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()), getProfileType());
        serviceLocator.requestPreBooking(new WeakReference<ResultCallback>(confirmRetryCallback),
                getSelectedCategory(),
                pickupLocation, com.lorvinor.customer.utils.StringUtils.getNetworkParams(getContext(), isWayPointEnabled()),
                getCurrentFareEstimate(),
                getSelectedCategory().getCategoryId(), getShareRideType(), getSelectedCategory().isNewExpressFlow(),
                getSelectedCategory().isPriceEnabled(), isPoolRide(), extraParams, isSharedOrFixed(), corpReason,
                corpExpenseCode, "pre_book_tag");
        // Marks the first request as done, so later estimates skip the confirm delay.
        isFirstPreBookDelayed = true;
    }

    protected CategoryDetails getSelectedCategory() {
        // Never null: a null id reads selectedCategory and a missing entry gives an empty object.
        return getCategoryDetails(null);
    }

    /**
     * Builds the title bar state from pickup, drop, drop mode and way points.
     */
    public SearchAddressState buildSearchWidget() {

        LocationData pickup = getPickupLocation();

        LocationData drop = getWalkToShareDropLocation();

        String dropValue = null;

        // No drop mode shows "not available"; an editable drop shows "editing", otherwise "fixed".
        if (isDropModeNone()) {
            dropValue = "not available";
        } else {
            dropValue = dropLocationSet ? "editing" : "fixed";
        }

        LocationData fixedRoutePickup  = getFixedRouteLocation(true);
        LocationData fixedRouteDrop = getFixedRouteLocation(false);
        ArrayList<LocationData> wayPoints = bookingState.getWayPointsData();
        int wayPointCount = 0;

        boolean showPlus = (configurationResponse != null && configurationResponse.isShowPlusOnEmptyDrop);

        // Without config at most 2 way points are assumed.
        int maxAllowedValue = (configurationResponse != null) ? configurationResponse.getMaxWayPoints() : 2;

        if (wayPoints != null && wayPoints.size() > 0) {
            wayPointCount = wayPoints.size();
        }

        SearchAddressState.Builder builder = new SearchAddressState.Builder();
        // Fixed-route stops, when known, replace the pickup and drop shown.
        builder.setPickup(fixedRoutePickup != null ? fixedRoutePickup : pickup);
        builder.setDrop(fixedRouteDrop != null ? fixedRouteDrop : drop);
        builder.setPickupState("fixed");
        builder.setDropState(dropValue);
        builder.setWayPointCount(wayPointCount);
        builder.setWayPointEnabled(isWayPointEnabled());
        // Add-stop shows on an empty list only when configured, otherwise while below the limit
        builder.setShowAddStop((wayPointCount == 0 && showPlus) || (wayPointCount > 0 && wayPointCount < maxAllowedValue));

        return builder.build();
    }

    protected LocationData getPickupLocation() {
        // The snapped walk-to-share pickup when there is one, otherwise the pickup.
        WalkToShareDetail walkToShare = getSelectedCategory().getWalkToShareData();
        LocationData walkToPickup = walkToShare != null ? toLocationData(walkToShare.walkToSharePickup) : null;
        return walkToPickup != null ? walkToPickup : pickupLocation;
    }

    /**
     * True while a price-expiry sheet is set.
     */
    public boolean hasFareExpirySheet() {
        return fareExpirySheet != null;
    }

    @Override
    public void onRideSelectionDismissed() {
        // Closing the ride selection counts as dismissing the blocker and switches to the
        // map-layer dismiss event.
        bookingBlockerDismissed = true;
        mapLayerEnabled = true;
        dismissConfirmSheet();
        // The sheet's dismiss listener is dropped so later closes report nothing.
        bottomSheetDialog.setOnDismissListener(null);
        showTooltip(getSurchargeType(), getCategorySurcharge());
    }

    @Override
    public void onSheetExpanded() {
        updateSheetState(true);
    }

    public void resetPanelPosition() {
        estimatePresenter.setPanelVisibility(0);
    }

    /**
     * True unless a corporate ride lacks a mandatory reason or expense code; false leads
     * confirmBooking to the reason screen.
     */
    protected boolean needsPickupCorrection() {
        return !isCorporateCategory() || !isCorpDetailsMissing();
    }

    /**
     * Shows the loading state of the correction view.
     */
    public void showFetchingEstimate() {
        estimateStatusText.setText(getString(R.string.fetching_ride_estimate));
        lowGpsMajorText.setVisibility(View.GONE);
        fareText.setVisibility(View.GONE);
        estimateStatusText.setVisibility(View.VISIBLE);
        noCabsView.setVisibility(View.VISIBLE);
        noCabsView.show();

    }

    /**
     * Sets the city peak text for ride now; upfront categories only show it when the peak strip
     * flag is on.
     */
    protected void applyCityPeakPrice() {

        if (bookingState.getCityBaseCarModelDetails(selectedCategory) != null && getSelectedCategory().isRideNow()) {

            if (isTotalFareCategory(selectedCategory)) {
                if (!shouldShowPeakStrip(selectedCategory))
                    return;
            }

            rideEstimatePanel.setPeakPriceText(bookingState.getCityBaseCarModelDetails(selectedCategory).formattedSurchargeText);

        }
    }

    /**
     * Sets the fare's peak text for ride later only.
     */
    protected void applyShareRidePeakPrice() {

        OlaShareRideCost rideCost = getRideCost();

        if (!rideNow && rideCost != null && ValidationUtils.isNotEmpty(rideCost.formattedSurchargeText)) {
            rideEstimatePanel.setPeakPriceText(rideCost.formattedSurchargeText);
        }
    }

    @Override
    public void onPaymentPanelShown() {
        if (paymentPanel != null) {
            paymentPanel.fetchJioBalance(true);
        }
    }

    /**
     * Slides the top up and the bottom and upsell containers down by their own heights, then shows
     * the category's retry screen.
     */
    protected void animateOutPanels() {
        ObjectAnimator topTranslationAnim =
                ObjectAnimator.ofFloat(topContainer, "translationY", 0f, -topContainer.getHeight());
        ObjectAnimator bottomTranslationAnim =
                ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, bottomLayout.getHeight());
        ObjectAnimator upSellTranslationAnim =
                ObjectAnimator.ofFloat(bottomContainer, "translationY", 0f, bottomContainer.getHeight());
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(topTranslationAnim, bottomTranslationAnim, upSellTranslationAnim);
        animSet.start();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The bottom layout is gone after the slide.
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // add the retry category
        CategoryBookingData categoryBooking = getCategoryBooking(selectedCategory);

        // No retry screen without booking data, or when the category gives none.
        if (categoryBooking != null) {
            retryFragment = createRetryFragment(categoryBooking);
            if (retryFragment != null) {
                bookingFragment.showRetryFragment(retryFragment);

            }
        }
    }

    /**
     * Needs confirmationResponse to be set; its estimates go into the event.
     */
    public void sendFareIntentEvent()
    {
        RideAnalytics.trackBookingIntent("Fare Intent",
                bookingInfo,
                bookingFragment.getPickupLocation(),
                bookingFragment.getDropLocation(),
                confirmationResponse.estimates, serviceLocator.getAppConfig().getCityBaseCarModelDetails(selectedCategory),
                getSelectedCategory(),getProfileType(),defaultCategory,com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));
    }

    @Override
    public void trackLocationSearchLoad() {
        CategoryBookingData booking = getCategoryBooking(selectedCategory);
        if(booking == null){
            return;
        }
        // The car type of the selected category is reported.
        String carTypeName = booking.getProductInfo().getCarType();
        HashMap<String,String> values=new HashMap<>();
        values.put("entry_point","Confirmation");
        values.put("category name", com.lorvinor.customer.utils.StringUtils.toEventValue(carTypeName));
        values.put("Search Type", "Drop");
        AnalyticsTracker.trackEvent("Location Search Load", values);
    }

    @Override
    public void onCreditUpsellDismissed() {
        // Only the credit upsell card is dismissed; the payment panel is redrawn either way.
        if (currentUpsellCard != null && getString(R.string.ola_credit_upsell).equalsIgnoreCase(currentUpsellCard.ruleId)) {
            snackBar.dismiss();
        }
        paymentPanel.setupPaymentState();
    }

    @Override
    public void onEstimatesRefresh() {
        // Re-resolves the pickup, puts the messages back and refetches when possible.
        refreshPickupLocation();
        updateFareAndMessages();
        resetFareAndCheckLocation();
    }

    @Override
    public void onEstimateReady() {
        if(isAdded()) {
            // A valid upsell card in the answer is shown; otherwise the snack bar goes.
            if(confirmationResponse != null && confirmationResponse.upsellCard!=null && confirmationResponse.upsellCard.isValid()) {
                showUpSell(confirmationResponse.upsellCard);
            }else{
                snackBar.dismiss();
            }
        }
    }

    @Override
    public void onPaymentProfileChanged() {
        // Mandatory if either the reason or the expense code is mandatory.
        if ("mandatory".equalsIgnoreCase(bookingInfo.getCorpReasonMode()) || "mandatory".equalsIgnoreCase(bookingInfo.getCorpExpenseCodeMode())) {
            paymentPanel.onProfileModeChanged("mandatory");
        } else {
            paymentPanel.onProfileModeChanged("optional");
        }
        if (profileSelectionFragment != null) {
            profileSelectionFragment.onProfileRefresh();
        }
    }

    @Override
    public void onPaymentPanelHidden() {
        if (paymentPanel != null) {
            paymentPanel.requestBalanceUpdate();
        }
    }

    @Override
    public void onPaymentPanelClosed() {
        // While a cross-sell is pending the flag is only cleared; otherwise payment options
        // reload.
        if (crossSellShown) {
            markCrossSellShown(false);
        } else {
            if (paymentPanel != null) {
                paymentPanel.reloadPaymentOptions();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // The host activity must be a MainActivity.
        mainActivity = (MainActivity) context;
        // Without a parent the activity is finished; onCreate needs bookingFragment.
        if (parentFragment != null) {
            bookingFragment = (BookingFragment) parentFragment;
        } else {
            mainActivity.finish();
        }
    }

    /**
     * Returns true when the panel handled back, false to let the activity go on.
     */
    @Override
    public boolean onBackPressed() {
        // The price-expiry sheet takes back first.
        if (hasFareExpirySheet()) {
            clearFareExpiryAndRefresh();
            return true;
        }

        if (bottomSheetDialog.isShowing()) {
            dismissConfirmSheet();
            // With a peak sheet the rejection is tracked and handling goes on; any other sheet
            // just closes.
            if (etaHandler != null) {
                trackPeakRejected();
            } else {
                return true;
            }
            if (couponSheetShown && bottomContainer.isShown()) {
                couponSheetShown = false;
                bottomContainer.setVisibility(View.GONE);
            }
        }

        // Leave pickup correction and restore the booking state
        if (couponSheetShown && bottomContainer.isShown()) {
            setActiveCategoryIndex(0);
            couponSheetShown = false;
            locationButton.setVisibility(View.VISIBLE);
            confirmationStatus = null;
            fareBreakdownTag = null;
            refreshPickupLocation();
            // The pickup becomes the parent's current location.
            pickupLocation = ((BookingFragment) getParentFragment()).currentLocation;
            updateRoutePreview();
            drawWayPoints();
            updateMapCamera(true);
            ((BookingFragment) getParentFragment()).showBookingState();
            AnalyticsTracker.trackEvent("Pickup correction back clicked", buildLocationParams());
            showWithAnimation(bottomLayout);
            hideWithAnimation(bottomContainer);
            onFareUpdated(getCategoryBooking(selectedCategory));
            estimatePresenter.setPickupLocation(pickupLocation);
            estimatePresenter.refresh();
            dismissTooltip2();
            requestFareEstimate();
            return true;
        }
        dismissTooltip();
        cancelToast();
        return false;
    }

    @Override
    public void onClick(View view) {
        // A click first clears any toast and tooltip.
        cancelToast();
        dismissTooltip2();
        switch (view.getId()) {
            case R.id.back_button:
                mainActivity.onBackPressed();
                break;
            case R.id.button_move_to_user_location:
                hideCmsImage();
                // During correction the pickup moves to the current location and a new fare is
                // fetched; without a location nothing happens.
                if (couponSheetShown) {
                    Location position = bookingFragment.getCurrentLocation();
                    if (position == null)
                        return;
                    LatLng location = new LatLng(position.getLatitude(), position.getLongitude());
                    pickupLocation = new LocationData("", location);
                    refreshFareRequest();
                    adjustMapCamera(true, bottomContainer);
                } else if (isWayPointEnabled() && ValidationUtils.hasItems(bookingState.getWayPointsData())) {
                    fitMapToRoute(false);
                } else {
                    if ("fixed".equalsIgnoreCase(getSelectedCategory().getRideType()) || "walk_to_share".equalsIgnoreCase(getSelectedCategory().getRideType())) {
                        drawRoutePolyline();
                    } else if (getSelectedCategory().getZoneData() != null && getSelectedCategory().getZoneData().isZonal() && getSelectedCategory().getZoneData().isInsideZone()) {
                        zoomToZone();
                    } else {
                        updateMapCamera(true);
                    }
                }
                break;
            case R.id.button_ride_confirm:
                // Several analytics events are sent before booking.
                trackCategoryEvent("Confirm Booking Clicked");

                trackBookingEvent("prebook_response_debug", rideNow, getCurrentFareEstimate().mRideType);
                trackEvent2("confirm_booking_click");
                logConfirmBookingClick();
                trackEvent("confirm_booking_click");

                if (bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                // No booking type: confirmBooking runs the normal path.
                confirmBooking((BookingType) null);
                break;
            case R.id.apply_coupon:
                analyticsTracker.trackApplyCouponClick();
                showApplyCouponFragment();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the category and the passed answer; a passed answer means the first request
        // needs no confirm delay.
        if (getArguments() != null) {
            selectedCategory = getArguments().getString("category_id");
            defaultCategory = selectedCategory;
            confirmationResponse = new Gson()
                    .fromJson(getArguments().getString("pre_booking_response"), ConfirmationResponse.class);
            isFirstPreBookDelayed = confirmationResponse != null;
            CategoryBookingData categoryBooking = getCategoryBooking(selectedCategory);
            if(categoryBooking!=null) {
                carModelsByCategory.put(selectedCategory, categoryBooking.getCategoryDetails());
                // The drop is editable when the product config says so.
                dropLocationSet = categoryBooking.getProductInfo().getConfig().isConfirmationDropEditable;
            }
        }

        CategoryBookingData categoryBooking = getCategoryBooking(selectedCategory);
        if (categoryBooking != null) {
            isShareExpressFlow = categoryBooking.getProductInfo().getConfig().mIsExpressV2;
        }

        OlaApp olaApp = (OlaApp) getActivity().getApplication();
        serviceLocator = olaApp.getAppComponent();
        // The screen names the app component three ways (appComponent, dataManager, serviceLocator).
        appComponent = dataManager = serviceLocator;
        // bookingState and appConfig are the same object.
        bookingState = appConfig = serviceLocator.getAppConfig();

        serviceLocator.getUserProfile().setCouponApplied(false);
        bookingInfo = UserProfile.getInstance(getContext());
        analyticsTracker = new CategoryEventTracker(selectedCategory, serviceLocator.getCustomerProfile().getUserId());
        serviceLocator.initBookingSession();
        trackerComponent = olaApp.getTrackerComponent();
        // Needs bookingFragment from onAttach.
        countdownTimer = new CountdownTimer(mainActivity, bookingFragment.getMapHost());
        routeDrawer = new RouteOverlayController(mainActivity, bookingFragment.getMapController());
        confirmationTracker = analyticsTracker;
        analytics = trackerComponent.createActivityTracker(mainActivity);
        configurationResponse = serviceLocator.getAppConfig().getConfigurationResponse();
        // Configured low-GPS and location-update texts; empty ones fall back to string resources
        // later.
        if (configurationResponse != null) {
            lowGpsMajorMessage = configurationResponse.mLowGpsMajortext;
            lowGpsMinorMessage = configurationResponse.mLowGpsMinortext;
            pickLocationUpdatedMessage = configurationResponse.mLocationUpdatedMajor;
            fareChangeMessage = configurationResponse.mLocationUpdatedMinor;
        }
        progressDialog = new ProgressDialogHelper(getContext());
        // A passed SUCCESS answer counts as the first successful answer.
        if (confirmationResponse != null && ValidationUtils.isNotEmpty(confirmationResponse.status)
                && "SUCCESS".equalsIgnoreCase(confirmationResponse.status)) {
            confirmDelayed = true;
        }

        // The pickup is resolved before any view exists; onLocationChanged skips the null
        // presenter.
        refreshPickupLocation();
        bookingFragment.currentLocation = pickupLocation;
        bookingFragment.setToolbarVisibility(View.GONE);

        CorpReasons corpReasons = bookingState.getCorpReasons();
        if (corpReasons != null) {
            corpReason = corpReasons.reason;
            corpRideComment = corpReasons.comment;
            corpExpenseCode = corpReasons.expenseCode;
        }

        // Parent booking parameters, sent with each estimate.
        extraParams = new JSONObject(((BookingFragment) getParentFragment()).getBookingParams());
        serviceLocator.getPaymentManager().registerPaymentListener(paymentResponseCallback, bookingState.isGpayAvailable());
        // The handler exists before onResume may post to it.
        createDelayHandler();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Slide up on enter and down on exit; without booking data the last slide-up animation is
        // returned, null if none.
        if (getCategoryBooking(selectedCategory) != null) {
            if (enter) {
                slideAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slideup);
                slideAnimation.setAnimationListener(animationListener);
                return slideAnimation;
            } else {
                slideDownAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.slidedown);
                // The estimate panel is hidden when leaving.
                estimatePresenter.setPanelVisibility(View.GONE);
                return slideDownAnimation;
            }
        }
        return slideAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_confirmation_panel, container, false);
        CategoryBookingData categoryBooking = getCategoryBooking(selectedCategory);

        // Views come first; the rest needs them.
        setupViews(contentView);

        if (categoryBooking != null) {
            bookingState.setCurrentBFSEProfile(bookingInfo.isBFSEValidCategory(selectedCategory));
            bookingState.setPaymentProfile(bookingState.mSelectedProfileDetails.profile);
            dialogHelper = new DialogHelper(getContext());
            analyticsTracker = new CategoryEventTracker(selectedCategory, bookingInfo.getUserId());
            bookingFragment.getMapHost().reset();
            onCategoryBookingLoaded(categoryBooking);
            fareExpirySheet = categoryBooking.getFareExpirySheet();
            setupConfirmationViews();
            initAnimations();
            // Without a drop the pre-booking without drop runs at once.
            if (dropLocation == null) {
                requestFare();
            }
        } else {

            // Without booking data the panel pops itself on the next loop, not during view
            // creation.
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bookingFragment.popChildFragments();
                }
            });
        }

        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // Overlays are cleared before the view goes.
        clearRouteOverlays();
        super.onDestroyView();
        dismissTooltip2();
        if (dialogHelper != null && dialogHelper.isShowing()) {
            dialogHelper.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        // A showing sheet is dismissed before detaching.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        super.onDetach();
    }

    /**
     * EventBus delivery of the search result; ignored when not added or empty.
     */
    public void onEvent(SearchExitResult exitStatus) {
        Bundle bundle = exitStatus.getBundle();
        if (isAdded()) {
            if (!bundle.isEmpty()) {
                double lat = bundle.getDouble("search_exit_latitude");
                double lng = bundle.getDouble("search_exit_longitude");
                String address = bundle.getString("search_exit_address");
                String famousName = bundle.getString("search_exit_fav_name");
                // The keys are read exactly as written, leading spaces included.
                boolean isFav = bundle.getBoolean(" search_exit_fav_location");
                SearchLocationType origin = (SearchLocationType) bundle.getSerializable("search_exit_location_origin_type");
                String recentType = bundle.getString("search_exit_recent_type");
                String uid = bundle.getString("search_exit_uid");
                String score = bundle.getString("search_exit_score");
                String searchVersion = bundle.getString("search_exit_api_version");
                String placeId = bundle.getString(" search_exit_place_id");
                String mappid = bundle.getString(" search_exit_id");
                String placeType = bundle.getString("search_exit_place_type");
                dropLocation = new LocationData(address, new LatLng(lat, lng),famousName, isFav, origin,
                        recentType,uid,score,searchVersion, placeId, mappid, placeType);
                // The caller tag decides what follows the new drop.
                boolean isOpenSearchFromBottomSheet = "open_search_from_bottom_sheet".equalsIgnoreCase(exitStatus.getCallerTag());
                paymentPanel.setDropActionNeeded(false);
                paymentPanel.refreshPaymentSheet();
                if(isOpenSearchFromBottomSheet) {
                    paymentPanel.resetPendingInstrument();
                }
                // Estimate searches redraw the route and fetch a full estimate; peak searches
                // fetch the peak fare.
                if (exitStatus.getCallerTag().equalsIgnoreCase("ride_estimate_request_code") || isOpenSearchFromBottomSheet) {
                    estimatePresenter.setDropLocation(dropLocation);
                    clearMarkers();

                    CategoryBookingData booking = getCategoryBooking(selectedCategory);
                    if (booking != null) {
                        ((BookingFragment) getParentFragment()).updateCategoryConfig(booking.getProductInfo().getConfig());
                        updateRoutePreview();
                    }
                    updateMapCamera(true);
                    requestFareEstimate();
                } else if (exitStatus.getCallerTag().equalsIgnoreCase("ride_fare_estimate_request_code")) {
                    estimatePresenter.setDropLocation(dropLocation);
                    requestFareForPeak();
                    if(etaHandler != null) {
                        etaHandler.refresh();
                    }
                }
            }
        }
    }

    /**
     * Called on the main thread; false means offline.
     */
    public void onEventMainThread(ConnectivityChangedEvent connectivityEvent) {
        handleBookingState(connectivityEvent.isConnected());
    }

    @Override
    public void onPause() {
        // No bus events while paused, and any pending delay message is dropped.
        EventBus.getDefault().unregister(this);
        wasPaused = true;
        super.onPause();
        CommunicationHub.cancelFetch(couponUpdateListener);
        delayHandler.removeCallbacksAndMessages(null);
    }


    private static final String EVENT_NETWORK_NOT_FOUND = "network_not_found";
    private NoCabsView noCabsView2;
    private String crossSellCategoryId;
    private String lastCategoryId;

    /**
     * Re-registers for events and restores the confirm delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        isInForeground = false;
        bookingFragment.setInBackground(false);
        EventBus.getDefault().register(this);
        fetchRelatedOffers();
        paymentPanel.dismissPaymentSheet();
        long currentTime = System.currentTimeMillis();
        int initialDelayMillis = getConfirmEnableDelay(selectedCategory) * 1000;
        ConfirmationResponse response = confirmationResponse;
        // Without a fare status the confirm button stays disabled until the category's delay has passed.
        if (response != null && !TextUtils.isEmpty(response.status)) {
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        } else if (currentTime - fareRequestStartTime < initialDelayMillis) {
            delayHandler.removeMessages(1000);
            Message message = delayHandler.obtainMessage(1000);
            delayHandler.sendMessageDelayed(message, initialDelayMillis - (currentTime - fareRequestStartTime));
            return;
        } else {
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelToast();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without booking data nothing is tracked.
        if (getCategoryBooking(selectedCategory) == null)
            return;
        // Gives the views measured sizes before the first layout pass.
        view.measure(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", selectedCategory);
        if (pickupLocation != null) {
            params.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
            params.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
        } else {
            params.put("pickup_lat", "NA");
            params.put("pickup_lng", "NA");
        }
        if (bookingInfo != null && bookingInfo.getUserLocation() != null) {
            params.put("user_lat", String.valueOf(bookingInfo.getUserLocation().getLatitude()));
            params.put("user_lng", String.valueOf(bookingInfo.getUserLocation().getLongitude()));
        } else {
            params.put("user_lat", "NA");
            params.put("user_lng", "NA");
        }
        params.put("drop_mode_skip", getDropModeName());
        if (bookingState.getCityBaseCarModelDetails(selectedCategory) != null)
            params.put("display_text", bookingState.getCityBaseCarModelDetails(selectedCategory).formattedSurchargeText);
        // Without a surcharge "1.0" is reported.
        params.put("peak_multiplier", com.lorvinor.customer.utils.StringUtils.valueOrDefault(getCategorySurcharge(), "1.0"));
        if (bookingState.getPaymentDetails() != null && getSelectedCategory().isPaymentAllowed()) {
            autoShowPanels();
        }
        if (paymentPanel != null) {
            params.put("payment option visible", com.lorvinor.customer.utils.StringUtils.safeValue(paymentPanel.getSelectedPaymentMode()));
        }
        trackBookingIntent();
        AnalyticsTracker.track("Confirmation Panel Shown", params);
        AccessibilityUtils.announceResId(bottomContainer2, R.string.accessibility_confirmation_title);
    }

    public void dismissConfirmSheet() {
        // Closing the profile sheet logs the profile change.
        if(bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
            if (paymentPanel.widgetType == PaymentPanelWidget.WidgetType.PROFILE) {
                logProfileOptionClicked();
            }
        }
    }

    @Override
    public void onFareRefreshRequested() {
        // Adds the cross-sell card once, when a title and id exist and no correction is active;
        // otherwise shows the upsell.
        if (!hasRouteDrawn && !couponSheetShown) {
            if (StringUtils.isNotEmpty(crossSellTitle) && StringUtils.isNotEmpty(crossSellCategoryId)
                    && crossSellWidget != null && bookingFragment.isRetryScreenHidden()) {
                crossSellWidget.bind(crossSellCategoryId);
                hintContainer.addView(crossSellWidget.getView());
                hintContainer.setVisibility(View.VISIBLE);
                hasRouteDrawn = true;
                zoomInFragment();
                trackCrossSell(crossSellTitle, crossSellText);
            } else {
                onEstimateReady();
            }
        }
    }

    @Override
    public void refreshEstimates() {
        dismissConfirmSheet();
        showTooltip(getSurchargeType(), getCategorySurcharge());
    }

    /**
     * Fixed-route stops for the "fixed_route" category type. A source is returned only when asked
     * and it has an address; otherwise the destination with an address is returned, even when the
     * source was asked.
     */
    private LocationData getFixedRouteLocation(boolean isSource) {
        if ("fixed_route".equalsIgnoreCase(getSelectedCategory().getCategoryType())) {
            ConfirmationResponse response = confirmationResponse;
            if (response != null && response.estimates != null) {
                CategoryEstimate estimate = response.estimates.get(selectedCategory);
                if ((estimate != null)) {
                    FixedRouteDetails routeDetails = estimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                    if (routeDetails != null && routeDetails.fixedRoute != null) {
                        if (isSource
                                && routeDetails.fixedRoute.route.source != null
                                && StringUtils.isNotEmpty(routeDetails.fixedRoute.route.source.address)) {
                            return toLocationData(routeDetails.fixedRoute.route.source);
                        } else if (routeDetails.fixedRoute.route.destination != null
                                && StringUtils.isNotEmpty(routeDetails.fixedRoute.route.destination.address)) {
                            return toLocationData(routeDetails.fixedRoute.route.destination);
                        }
                    }
                }
            }
        }
        return null;
    }

    private CityBaseCarModelDetailsResponse getCarModelDetails(String category) {
        return bookingState.getCityBaseCarModelDetails(category);
    }

    /**
     * Returns the delay, in seconds, before the user is allowed to confirm the booking.
     */
    private int getConfirmEnableDelay(String category) {
        // Seconds before confirm is allowed; 0 without booking data.
        CategoryBookingData categoryBooking = getCategoryBooking(category);
        int duration = 0;
        if (categoryBooking != null) {
            duration = categoryBooking.getCategoryConfig().confirmEnableDelay;
            OLog.log("Confirm delay, delay : " + duration);
        }
        return duration;
    }

    private CategoryDetails getCategoryDetails(String categoryId) {
        // An empty id means the selected category.
        String catId = StringUtils.isNotEmpty(categoryId) ? categoryId : selectedCategory;
        CategoryDetails category = carModelsByCategory.get(catId);
        if (category == null) {
            category = new CategoryDetails.Builder().build();
        }
        return category;
    }

    private RideCategory getCategoryInfo(String categoryId) {
        // A missing entry gives a fresh object that is not stored.
        if (categoryBookingParams.get(categoryId) != null)
            return categoryBookingParams.get(categoryId);
        else {
            return new RideCategory.RideCategoryBuilder(mainActivity)
                    .setCategoryId(categoryId).setUpFrontCity(getSelectedCategory().isUpFrontFare())
                    .setRideType(getSelectedCategory().getRideType())
                    .setIsShareExpressNewFlow(isShareExpressFlow)
                    .setIsShowAddOnText(getSelectedCategory().isShowAddOnDisplayText())
                    .setPaymentProfile(bookingState.getPaymentProfile())
                    .build();
        }
    }

    private String getSurchargeAmount(String category) {
        CityBaseCarModelDetailsResponse info = getCarModelDetails(category);
        String surcharge = null;
        if (info != null) {
            surcharge = info.getSurchargeAmount();
        }
        return surcharge;
    }

    private String getCategoryTitle(String categoryId) {
        return getFareText(categoryId, confirmationResponse);
    }

    private String truncateText(String in) {
        // Over 10 characters keeps the first 9 and adds "...": "SUMMERSALE20" becomes
        // "SUMMERSAL..."; 10 characters stay as they are.
        if (in.length() > 10) {
            return in.substring(0, 9).concat("...");
        }
        return in;
    }

    private boolean shouldShowPeakStrip(String category) {
        CityBaseCarModelDetailsResponse info = getCarModelDetails(category);
        return info != null && info.isShowPeakStrip;
    }

    private boolean isTotalFareCategory(String category) {
        CityBaseCarModelDetailsResponse info = getCarModelDetails(category);
        return info != null && info.isUpFront;
    }

    /**
     * Booking data comes from the parent fragment.
     */
    private CategoryBookingData getCategoryBooking(String category) {
        return ((BookingFragment) getParentFragment()).getCategoryBookingData(category);
    }

    private String getSurchargeText(String category) {
        // The fare's surcharge amount wins, else the city's.
        OlaShareRideCost mRideCost = getCostFor(confirmationResponse, category);
        return mRideCost != null ? mRideCost.surchargeAmount : getSurchargeAmount(category);
    }

    /**
     * The image request uses RGB_565 and a tag that bookRide cancels.
     */
    private void loadUpsellImage2(String url) {
        int size = getResources().getDimensionPixelSize(R.dimen.upsell_image_size);
        serviceLocator.loadImage(new WeakReference<>(upsellImageCallback), url,
                size, size,
                Bitmap.Config.RGB_565, "upsell_image_download_tag");
    }

    private boolean hasAddOnConsent(String type) {
        // True when a package of the type has consent.
        ArrayList<ConfirmationResponse.AddOnPackage> packages = getAddOnPackages2();
        if (packages != null) {
            for (ConfirmationResponse.AddOnPackage aPackage : packages) {
                if (aPackage.packageId != null && type.equalsIgnoreCase(aPackage.type) && aPackage.isAddOnConsent) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks twice, now and after 300 ms, that no tooltip or other surface is up before the toast.
     */
    private void showMerchandisingToast(final String text) {
        if (tooltip != null && tooltip.isShown()) {
            return;
        }

        if (!canShowDialog()) return;

        merchandisingHideTask = new Runnable() {

            @Override
            public void run() {
                if (tooltip != null && tooltip.isShown()) {
                    return;
                }

                if (!canShowDialog()) return;

                cancelToast();
                int height = bottomLayout.getMeasuredHeight();
                networkToast = makeToast(text, height);
            }
        };
        bottomLayout.postDelayed(merchandisingHideTask, 300);
    }

    private ConsentActionSheetData findConsentSheetData(int packageId) {
        // Consent sheet entry with the same package id, or null.
        ArrayList<ConsentActionSheetData> mConsentActionSheetData = confirmationResponse.mConsentActionSheetData;
        if (mConsentActionSheetData != null && mConsentActionSheetData.size() > 0) {
            for (ConsentActionSheetData consentData : confirmationResponse.mConsentActionSheetData) {
                if (consentData != null && consentData.packageId == packageId) {
                    return consentData;
                }
            }
        }
        return null;
    }

    /**
     * Index 0 for one seat or fewer, 1 otherwise; 2 seats use entry 1.
     */
    private String formatSeatsText(int numSeats) {
        List<String> seats = Arrays.asList(getResources().getStringArray(R.array.no_of_seats));
        int index = numSeats <= 1 ? 0 : 1;
        com.squareup.phrase.Phrase formatter = com.squareup.phrase.Phrase.from(
                getString(R.string.seat_number_with_seats));
        formatter.put("seat_number", numSeats);
        formatter.put("seats", seats.get(index));
        return formatter.format().toString();
    }

    /**
     * Only logs the drop-location popup click with the tag; nothing is selected.
     */
    private void selectCategory(String tag) {
        CategoryConfig catConfig = getCityConfig("outstation");
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", selectedCategory);
        params.put("cta_outstaiton_click", tag);
        if (catConfig != null)
            params.put("zone_type", catConfig.isContinueEnabled() ? "NonASAP" : "ASAP");
        AnalyticsTracker.track("click on change location popup for drop", params);
    }

    /**
     * The argument is an Android visibility value (0 VISIBLE, 8 GONE), applied to the fixed-route
     * widget only in the express fixed-route flow.
     */
    private void setActiveCategoryIndex(int visibility) {
        if (isShareExpressFlow && "fixed_route".equalsIgnoreCase(selectedCategory)) {
            fixedRouteWidget.setVisibility(visibility);
        }
    }

    private void updateCouponBadge(int noOptions) {
        // Count shown only when above 0 and no coupon is applied.
        if (noOptions > 0 && TextUtils.isEmpty(couponCode)) {
            applyCouponBadge.setVisibility(View.VISIBLE);
            applyCouponBadge.setText(String.valueOf(noOptions));
            HashMap<String, String> params = new HashMap<>();
            params.put("badge_count", Integer.toString(noOptions));
            params.put("category_id", selectedCategory);
            AnalyticsTracker.track("apply_coupon_badge_shown", params);
        } else {
            applyCouponBadge.setVisibility(View.GONE);
        }
    }

    private void trackEvent2(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("osVer", DeviceInfo.getOsType());
        params.put("category", selectedCategory);
        AnalyticsParams.addDefaultParams(params);
        Analytics.logEvent(name, params);
    }

    private void trackNetworkError(String screen) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screen_name", screen);
        AnalyticsTracker.track(EVENT_NETWORK_NOT_FOUND, params);
    }

    /**
     * The shared hide animation's listener is replaced each call, so the last view passed is the
     * one set to GONE.
     */
    private void hideWithAnimation(final View v) {
        v.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void showWithAnimation(View v) {
        v.setVisibility(View.VISIBLE);
        v.startAnimation(showAnimation);
    }

    private void showNoCabsMessage(String errorTitle, String errorSubtitle) {
        // Needs the price-expiry sheet views; an empty subtitle uses the sheet's fare sub text.
        if (errorTextView == null || noCabsView2 == null)
            return;
        errorTextView.setVisibility(View.VISIBLE);
        noCabsView2.hide();
        errorTextView.setText(errorTitle);
        cityText.setText(!StringUtils.isNotEmpty(errorSubtitle)
                ? fareExpirySheet.fareSubText : errorSubtitle);
    }

    private CategoryConfig getCityConfig(String categoryId) {
        // Config of the category, or null.
        CategoryBookingData booking = getCategoryBooking(categoryId);
        if (booking != null && booking.getCategoryConfig() != null)
            return booking.getCategoryConfig();
        return null;
    }

    private void setTitleTexts(String majorText, String minorText) {
        lowGpsMajorText.setText(majorText);
        fareText.setText(minorText);
    }

    public void trackTotalFareClick(String viewType) {
        HashMap<String, String> param = new HashMap<>();
        param.put("screen", viewType);
        AnalyticsTracker.track("clicked get total fare", param);
    }

    @Override
    public void onPanelDismissed() {
        dismissConfirmSheet();
    }

    @Override
    public ObjectAnimator createSlideAnimator(boolean goUp) {
        // Up goes from the container height to 0; down the reverse.
        if (goUp) {
            bottomAnimator.setFloatValues(bottomContainer.getHeight(), 0);
        } else {
            bottomAnimator.setFloatValues(0, bottomContainer.getHeight());
        }
        return bottomAnimator;
    }

    @Override
    public void onPanelClosed() {
        // Closing the panel fetches outstanding payments.
        dismissConfirmSheet();
        subscribeFareUpdates();
    }

    @Override
    public void onSheetAction(String actionType) {
        // Refetches, then reports the sheet source for insurance.
        if(dropLocation == null){
            requestFare();
        }else{
            requestFareEstimate();
        }
        if("insurance".equalsIgnoreCase(actionType)){
            if(bottomSheetDialog.isShowing()) {
                analyticsTracker.trackSource("consent_sheet");
            } else {
                analyticsTracker.trackSource("fare_breakup");
            }
        }
    }

    /**
     * Decides cross-sell with the category's and default's ETAs against the estimate's rules.
     */
    @Override
    public boolean isCrossSellAvailable(String category) {
        CategoryBookingData categoryBooking = getCategoryBooking(category);
        if (categoryBooking == null || categoryBooking.getCategoryConfig() == null)
            return false;
        String catEta = categoryBooking.getCategoryConfig().getEta();
        CategoryBookingData defBooking = getCategoryBooking(defaultCategory);
        String defEta = (defBooking == null) ? "" : defBooking.getCategoryConfig().getEta();

        if (crossSellHelper == null)
            crossSellHelper = new CrossSellEvaluator();

        // Needs confirmationResponse set; the category must be in the estimates.
        if (confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty()) {
            List<Map<String, CrossSellRule>> rules = confirmationResponse.estimates.get(category).mCrossSellRules;
            return crossSellHelper.isEligible(rules, catEta, defEta);
        }
        return false;
    }

    protected void showCorpRideReason(boolean useOld) {
        // Opens the reason screen with any saved reason, comment and expense code.
        if (useOld) {
            ScreenEventTracker.track(mainActivity, "mandatory_ridereason_screenlaunch");
            Bundle params = new Bundle();
            CorpReasons reasons = null;
            if (null != bookingState.mSelectedProfileDetails) {
                reasons = bookingState.mSelectedProfileDetails.corpReasons;
            }
            if (reasons != null) {
                if (!TextUtils.isEmpty(reasons.reason))
                    params.putString("corp_ride_reasons", reasons.reason);
                if (!TextUtils.isEmpty(reasons.comment))
                    params.putString("corp_ride_comment", reasons.comment);
                if (!TextUtils.isEmpty(reasons.expenseCode))
                    params.putString("corp_expense_code", reasons.expenseCode);
            }
            params.putString("corp_current_category", getSelectedCategory().getCategoryName());
            new PaymentActionHandler(mainActivity).handleAction("CORP_RIDE_REASON_SHOW", params);
        }
    }

    protected void handleBookingState(boolean isSuccess) {
        // Offline without a valid offline state the panel is left; the screen name depends on the
        // retry screen.
        if (!isSuccess) {
            if (!CustomerSession.getInstance(getContext()).isOfflineValid())
                mainActivity.onBackPressed();
            if (bookingFragment.isRetryScreenHidden())
                trackNetworkError("confirmation_panel_screen");
            else
                trackNetworkError("dq_screen");
        } else {
            bookingState.setAppState(AppState.BEFORE_BOOKING);
        }
    }

    public void updateSheetState(boolean isExpanded) {
        // Closes the sheet; a collapsed sheet also refetches.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        if (!isExpanded) {
            if(dropLocation == null){
                requestFare();
            }else{
                requestFareEstimate();
            }
        }
    }

    protected void updateMapCamera(boolean setCameraToRoute) {
        // Frames pickup and drop when the device type is not 0 and the drop is valid; otherwise
        // the pickup at zoom 17 in both remaining branches.
        if (DeviceInfo.getInstance(mainActivity).getDeviceType() != 0
                && isDropLocationValid()) {
            if (bookingFragment.getMapController() != null) {
                List<LatLng> latLngs = new ArrayList<>();
                latLngs.add(pickupLocation.getLatLng());
                if (dropLocation != null && dropLocation.getLatLng().latitude != 0 && dropLocation.getLatLng().longitude != 0) {
                    latLngs.add(dropLocation.getLatLng());
                }
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                builder.setPoints(latLngs);
                bookingFragment.getMapController().moveCamera(builder.build());
            }
        } else if (setCameraToRoute) {
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.setTarget(pickupLocation.getLatLng());
            builder.setZoom(17);
            bookingFragment.getMapController().moveCamera(builder.build());
        } else {
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.setTarget(pickupLocation.getLatLng());
            builder.setZoom(17);
            bookingFragment.getMapController().moveCamera(builder.build());
        }
    }

    private static final String ARG_CATEGORY = "category";

    private static final int LOW_GPS_TOOLTIP = 103;
    private RouteOverlayController routeDrawer;
    private CategoryEventTracker confirmationTracker;
    private String bookingNote;
    private LinearLayout lowGpsLayout;
    private Button proceedBookingButton;
    private boolean isLowGps;
    private View seatDivider;
    private TextView lowGpsLoadingText;
    private TextView rentalPackageText;
    private TextView infoText;
    private FrameLayout titleBarContainer;
    private String merchandisingText;
    private String merchandisingId;
    private String crossSellCategory;
    private int dropMarkerHeight;
    private boolean crossSellDisabled;
    private MerchandisingView merchandisingView;
    protected TitleBarController titleBarController;
    private View tipSeparator;
    private View rideLaterSeparator;

    // Fits the camera to the pickup and the drop or way points; after an animated move the route is drawn.
    protected void fitMapToRoute(boolean animateRoute) {
        // Without a map nothing moves.
        MapController map = bookingFragment.getMapController();
        if (map != null) {
            ArrayList<LocationData> wayPointsData = bookingState.getWayPointsData();
            List<LatLng> points = new ArrayList<>();
            points.add(pickupLocation.getLatLng());
            if (wayPointsData != null && wayPointsData.size() > 0) {
                if (isWayPointEnabled()) {
                    for (LocationData data : wayPointsData) {
                        if (data.getLatLng() != null && data.getLatLng().latitude != 0.0 && data.getLatLng().longitude != 0.0) {
                            points.add(data.getLatLng());
                        }
                    }
                    if (StringUtils.isNotEmpty(encodedPolyline)) {
                        // The decoded route points widen the bounds.
                        points.addAll(PolylineDecoder.decode(encodedPolyline, 10));
                    }
                } else {
                    LocationData data = wayPointsData.get(wayPointsData.size() - 1);
                    if (data.getLatLng() != null && data.getLatLng().latitude != 0.0 && data.getLatLng().longitude != 0.0) {
                        points.add(data.getLatLng());
                    }
                    // With way points disabled only the last point counts and no route is drawn.
                    animateRoute = false;
                }
            }
            if (animateRoute) {
                CameraUpdateRequest.Builder builder = new CameraUpdateRequest.Builder();
                // After the move the server route, or straight legs, is drawn.
                builder.setCallback((state, lng) -> {
                    if (!isAdded()) {
                        return;
                    }
                    if (StringUtils.isNotEmpty(encodedPolyline)) {
                        routeDrawer.drawRoute(encodedPolyline);
                    } else {
                        drawDefaultRoute();
                    }
                });
                builder.setDuration(300);
                builder.setPoints(points);
                builder.setPadding(10);
                map.moveCamera(builder.build());
            } else {
                CameraUpdateRequest.Builder builder = new CameraUpdateRequest.Builder();
                builder.setDuration(800);
                builder.setPoints(points);
                builder.setPadding(10);
                map.moveCamera(builder.build());
            }
        }
    }

    /**
     * Shows the location tooltip under the anchor when allowed and none is showing.
     */
    private void showLowGpsTooltip(View anchorView) {
        if (isAdded() && shouldShowConfirmationTooltip()) {
            Tooltip.e_2 tooltip = this.tooltip;
            if (tooltip == null || !tooltip.isShown()) {
                int tooltipPadding = getResources().getDimensionPixelSize(R.dimen.tooltip_margin);
                TooltipData tooltipParams = new TooltipData();
                tooltipParams.id = LOW_GPS_TOOLTIP;
                tooltipParams.layoutExtraMargin =
                        new int[]{tooltipPadding, 0, tooltipPadding, tooltipPadding};
                tooltipParams.anchorView = anchorView;
                tooltipParams.text = tooltipText;
                Tooltip.c callback = new Tooltip.c() {
                    @Override
                    public void c(Tooltip.e_2 tooltipView) {
                        // On c(...) the shown state is saved: low-GPS or deviation, then the flag.
                        if (isLowGps) {
                            bookingState.setLowGpsTooltipShown(true);
                        } else {
                            bookingState.setLocationDeviation(locationDeviation);
                        }
                        lowGpsTooltipShown = true;
                    }

                    @Override
                    public void a() {
                    }

                    @Override
                    public void a(Tooltip.e_2 tooltipView) {
                    }

                    @Override
                    public void a(Tooltip.e_2 tooltipView, boolean byUser, boolean fromBottom) {
                    }

                    @Override
                    public void b(Tooltip.e_2 tooltipView) {
                    }
                };
                // Any toast is cancelled once it is built.
                this.tooltip = new TooltipBuilder().build(mainActivity,
                        tooltipParams, callback);
                cancelToast();
            }
        }
    }

    public void onProceedBookingClick(View view) {
        // Pending requests stop and correction starts; the surcharge tooltip shows.
        appComponent.cancelRequests("pre_book_tag");
        hideCmsImage();
        isPickupCorrecting = true;
        showTooltip(getSurchargeType(), getCategorySurcharge());
    }

    public void onDismissClick(View view) {
        // Closes the sheet and clears the price expiry.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        clearFareExpiryAndRefresh();
    }

    protected void maybeShowTooltip(View view) {
        // Only for non-zonal zone data, device type not 0, a non-favourite pickup, once, and when
        // nothing else is up.
        if (DeviceInfo.getInstance(mainActivity).getDeviceType() != 0
                && getSelectedCategory().getZoneData() != null
                && !getSelectedCategory().getZoneData().isZonal()
                && !pickupLocation.isFavourite() && !lowGpsTooltipShown && canShowDialog()) {
            showLowGpsTooltip(view);
        }
    }

    private void trackCategoryEvent(String event) {
        HashMap<String, String> eventMeta = buildFareAnalyticsParams();
        // Adds the bought category, ETA and rule id.
        eventMeta.put("Category bought", selectedCategory);
        CategoryBookingData availability = getCategoryBooking(selectedCategory);
        if (availability != null) {
            eventMeta.put("eta", availability.getDisplayEta());
        }
        addRuleId(eventMeta);
        AnalyticsTracker.trackEvent(event, eventMeta);
    }

    /**
     * Shows the applied coupon and keeps it on the selected category only.
     */
    private void applyCouponResponse(String couponCode, String couponText) {
        applyCouponBadge.setVisibility(View.GONE);
        HashMap<String, String> tracking = new HashMap<>();
        tracking.put("cab_category", selectedCategory);
        tracking.put("applied_state", String.valueOf(getCurrentFareEstimate().mCouponCode != null));
        tracking.put("coupon_code", getCurrentFareEstimate().mCouponCode != null ? getCurrentFareEstimate().mCouponCode : "");
        tracking.put("source", "confirmation");

        AnalyticsTracker.trackEvent("Apply_offer_response", tracking);
        // The server text wins; otherwise the truncated code is shown.
        if (StringUtils.isNotEmpty(couponText)) {
            applyCouponButton.setText(couponText);
        } else {
            Phrase phrase = Phrase.from(getString(R.string.coupon_applied_with_code));
            phrase.put("coupon_code", truncateText(couponCode));
            applyCouponButton.setText(phrase.format().toString());
        }
        applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bf_applied_tick, 0, 0, 0);
        this.couponCode = couponCode;

        for (Map.Entry<String, RideCategory> entry : categoryBookingParams.entrySet()) {
            entry.getValue().mCouponCode = null;
        }

        RideCategory fareEstimate = getCurrentFareEstimate();
        fareEstimate.mCouponCode = couponCode;
        storeCategoryDetails(fareEstimate);
    }

    /**
     * Seat items for the profile and ride type; needs the answer's estimates. Each item shows
     * seats and the price.
     */
    private List<ConfirmationItem> buildFareItems(String profileType, String rideType) {
        List<ConfirmationItem> fareItemsList = new ArrayList<>();
        String categoryName = getSelectedCategory().getCategoryId();
        CategoryEstimate categoryEstimate = confirmationResponse.estimates.get(categoryName);
        if (categoryEstimate != null) {

            ArrayList<OlaShareRideCost> fareList = null;
            switch (rideType) {
                case "normal":
                    if ("personal".equals(profileType)) {
                        fareList = categoryEstimate.fares;
                    } else {
                        fareList = categoryEstimate.faresCorp;
                    }
                    break;
                case "fixed":
                    if ("personal".equals(profileType)) {
                        fareList = categoryEstimate.getFares(isShareExpressFlow || "fixed_route".equals(categoryName));
                    } else {
                        fareList = categoryEstimate.getFaresCorp(isShareExpressFlow || "fixed_route".equals(categoryName));
                    }
                    break;
                case "walk_to_share":
                    if ("personal".equals(profileType)) {
                        fareList = categoryEstimate.faresWAlkToShareRoute;
                    } else {
                        fareList = categoryEstimate.faresWAlkToShareRouteCorp;
                    }
                    break;
            }
            if (fareList != null) {
                for (OlaShareRideCost olaRideCost : fareList) {
                    ConfirmationItem item = new ConfirmationItem();
                    item.mLeftText = formatSeatsText(olaRideCost.seats);
                    item.mRightText = getStrikedPriceText(olaRideCost);
                    item.mValue = String.valueOf(olaRideCost.seats);
                    fareItemsList.add(item);
                }
            }
        }
        return fareItemsList;
    }

    @Override
    public void onEstimateSelected(int position) {
        onCreditUpsellDismissed();
    }

    /** Shows a marker that was hidden; a null marker is ignored. */
    protected void showMarker(Marker marker) {
        // A null marker is ignored.
        if (marker != null) {
            marker.setVisible(true);
        }
    }

    protected void removeMarker(Marker marker) {
        // Removes it from the map and the category list.
        if (marker != null) {
            marker.remove();
            categoryMarkers.remove(marker);
        }
    }

    @Override
    public void onCouponApplied(String couponCode, String couponText) {
        // 1 is IMPORTANT_FOR_ACCESSIBILITY_YES, undoing the coupon screen's hiding.
        ViewCompat.setImportantForAccessibility(contentView, 1);
        applyCouponResponse(couponCode, couponText);
        // Categories with the fare panel refetch with the coupon.
        if (getSelectedCategory().shouldShowFarePanel()) {
            requestFareEstimate();
        }
    }

    /**
     * Needs bookingFragment and mainActivity; the title bar comes first so estimatePresenter and
     * the route widget exist.
     */
    protected void setupViews(View view) {
        titleBarContainer = (FrameLayout) view.findViewById(R.id.confirmation_title_bar);
        titleBarController = new TitleBarController(new WeakReference<>(locationChangeListener), bookingFragment, this);
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, selectedCategory);
        View title = titleBarController.createView(mainActivity, buildSearchWidget(), bundle);
        if (title != null) {
            estimatePresenter = new EstimatePresenter(title);
            titleBarContainer.addView(title);
            fixedRouteWidget = (FixedRouteWidget) title.findViewById(R.id.fixed_route_widget);
            fixedRouteWidget.setOnRouteClickListener(this);
            if (isShareExpressFlow) {
                AnalyticsTracker.trackEvent("EV2_Confirm Page shown");
                showFixedRoute();
                setActiveCategoryIndex(0);
            } else {
                fixedRouteWidget.setVisibility(View.GONE);
            }
        }
        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        lowGpsLayout = (LinearLayout) view.findViewById(R.id.low_gps_layout);
        lowGpsLoadingText = (TextView) view.findViewById(R.id.low_gps_loading_text);
        noCabsView = (NoCabsView) view.findViewById(R.id.low_gps_no_cabs_view);
        lowGpsMajorText = (StrikeTextView) view.findViewById(R.id.low_gps_major_text);
        lowGpsMinorText = (TextView) view.findViewById(R.id.low_gps_minor_text);
        proceedBookingButton = (Button) view.findViewById(R.id.button_proceed_booking);
        rideEstimatePanel = (RideEstimatePanel) view.findViewById(R.id.ride_estimate_panel);
        rideEstimatePanel.setClickListener(this);

        snackBar = (SingleLineSnackBar) view.findViewById(R.id.up_seller_card_layout);
        snackBar.setPanelClickListener(snackBarListener);
        autoTipPanel = (ExpandableItemView) view.findViewById(R.id.auto_tip_panel);
        autoTipPanel.bindPopup(tipSelectionListener, ExpandableType.TIP.name());
        autoTipPanel.setLeftDrawable(R.drawable.c_9_tip);
        rentalPackageLayout = (LinearLayout) view.findViewById(R.id.rental_package_layout);
        rentalPackageText = (TextView) view.findViewById(R.id.rental_package_text);
        hintContainer = (FrameLayout) view.findViewById(R.id.merchandising_view_container);
        tipSeparator = view.findViewById(R.id.separator_1);
        seatsPanel = (ExpandableItemView) view.findViewById(R.id.no_of_seats);
        seatDivider = view.findViewById(R.id.divider_seat);
        categoryPanel = (ExpandableItemView) view.findViewById(R.id.choose_category);
        seatsPanel.bindPopup(tipSelectionListener, ExpandableType.SEAT.name());
        seatsPanel.setUpdateLeftFieldOnSelection(true);
        seatsPanel.setLeftDrawable(R.drawable.seats_icon);
        // The one sheet for the whole panel.
        bottomSheetDialog = new BottomSheetDialog(mainActivity);

        disclaimerText = (TextView) view.findViewById(R.id.disclaimer_txt);
        seatsPanel.setVisibility(View.GONE);

        paymentPanel = (PaymentPanelWidget) view.findViewById(R.id.payment_widget);

        applyCouponBadge = (TextView) view.findViewById(R.id.apply_coupon_badge);
        applyCouponButton = (TextView) view.findViewById(R.id.apply_coupon);
        applyCouponButton.setOnClickListener(this);
        locationButton = (LocationButton) view.findViewById(R.id.button_move_to_user_location);
        locationButton.setOnClickListener(this);
        confirmButton = (CtaButton) view.findViewById(R.id.button_ride_confirm);
        confirmButton.setOnClickListener(this);
        bottomLayout.addOnLayoutChangeListener(mapLayoutChangeListener);
        titleBarContainer.addOnLayoutChangeListener(mapLayoutChangeListener);
        dropMarkerHeight = getResources().getDimensionPixelSize(R.dimen.drop_marker_height);
        rideLaterView = (RideLaterView) view.findViewById(R.id.ride_later_view);
        rideLaterSeparator = view.findViewById(R.id.ride_later_separator);

        if (DeviceInfo.getInstance(mainActivity).getDeviceType() == 0) {
            locationButton.setVisibility(View.GONE);
        }
        CityTextConfig cityTextConfig = CustomerSession.getInstance(OlaApp.instance).getCityTextConfig();
        if (cityTextConfig != null) {
            String confirmText = StringUtils.isNotEmpty(cityTextConfig.confirmButtonText) ? cityTextConfig.confirmButtonText
                    : getString(R.string.text_request_booking_caps);
            confirmButton.setText(confirmText);
        }
    }

    @Override
    public void onCategorySelected(String category) {
        // Cross-sell disabled ignores the call.
        if (!crossSellDisabled) {
            if (StringUtils.isNotEmpty(category) && !defaultCategory.equals(category)) {
                ConfirmationResponse response = this.confirmationResponse;
                if (response != null) {
                    LinkedHashMap<String, CategoryEstimate> estimates = response.estimates;
                    if (estimates != null) {
                        CategoryEstimate estimate = estimates.get(category);
                        if (estimate != null) {
                            this.crossSellCategory = category;
                            merchandisingText = estimate.mMerchandisingText;
                            merchandisingId = estimate.mMerchandisingId;
                            bottomLayout.removeCallbacks(merchandisingHideTask);
                            String imageUrl = estimate.mMerchandisingImageUrl;
                            // Merchandising with text and image loads the image and waits;
                            // otherwise the upsell shows.
                            if (StringUtils.isNotEmpty(merchandisingText) && StringUtils.isNotEmpty(imageUrl)
                                    && !snackBar.isPanelShown()) {
                                merchandisingView = new MerchandisingView(getContext());
                                merchandisingView.prepare();
                                loadUpsellImage(imageUrl);
                                return;
                            }
                            onEstimateReady();
                        }
                        return;
                    }
                }
            }
            onEstimateReady();
        }
    }

    private boolean hasMarkerAt(LatLng latLng) {
        // True if a text marker sits at the position.
        List<Marker> markers = this.markers;
        if (markers != null) {
            for (Marker marker : markers) {
                if (marker.getPosition().equals(latLng)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void trackCrossSell(String crossSellCategoryId, String crossSellId) {
        HashMap<String, String> crossSellParams = new HashMap<>();
        // The parameters are sent as named: title as category, text as id.
        crossSellParams.put("cross_sell_category", com.lorvinor.customer.utils.StringUtils.orEmpty(crossSellCategoryId));
        crossSellParams.put("category_id", com.lorvinor.customer.utils.StringUtils.orEmpty(defaultCategory));
        crossSellParams.put("csm_id", com.lorvinor.customer.utils.StringUtils.orEmpty(crossSellId));
        AnalyticsTracker.trackEvent("csm shown", crossSellParams);
    }

    public void markCrossSellShown(boolean status) {
        crossSellShown = status;
    }

    /**
     * The estimate of the selected category, as each successful pre-booking brings it (null when
     * the answer has none for it). The panel draws it from the answer itself; a panel that shows
     * no estimate (the offline one) overrides this.
     */
    protected void onFareEstimate(CategoryEstimate fareEstimate) {
    }

    /**
     * Redraws title, disclaimer, payment, tip, seat, package, coupon and estimate panels for the
     * category.
     */
    protected void onFareUpdated(CategoryBookingData availability) {
        String categoryName = availability.getCategoryMeta().getDisplayName();
        if (categoryName != null) {
            // Ride now with an ETA shows "name" and ETA in the title; otherwise the name only.
            if (rideNow && !getString(R.string.no_cabs_text).equalsIgnoreCase(availability.getDisplayEta())) {
                Phrase phrase = Phrase.from(getString(R.string.confirmation_title_text));
                phrase.put("category_name", categoryName);
                phrase.put("eta", availability.getDisplayEta());
                String title = phrase.format().toString();
                titleBarController.setTitle(title);
            } else {
                titleBarController.setTitle(categoryName);
            }
        }

        CategoryDetails rideCategory = getSelectedCategory();

        if (rideNow) {
            confirmScreenNote = availability.getCategoryMeta().confirmScreenNote;
        }
        updateDisclaimer();

        if (paymentPanel != null) {
            if (bookingState.getPaymentDetails() != null && getSelectedCategory().isPaymentAllowed()) {
                paymentPanel.setVisibility(View.VISIBLE);
                paymentPanel.setDropActionNeeded(dropLocation == null);
                paymentPanel.setLaterBooking(!rideNow);
                paymentPanel.setCabCategory(selectedCategory, null);
                paymentPanel.reloadPaymentOptions();
            } else {
                paymentPanel.setVisibility(View.GONE);
            }
        }

        if (rideCategory.getTipList() != null && rideCategory.getTipList().size() > 0) {
            tipSeparator.setVisibility(View.VISIBLE);
            autoTipPanel.setVisibility(View.VISIBLE);
            confirmationTracker.trackAutoTip("Auto Tip Shown", "", customerProfile, pickupLocation);
        } else {
            tipSeparator.setVisibility(View.GONE);
            autoTipPanel.setVisibility(View.GONE);
        }

        if (confirmationResponse != null && confirmationResponse.estimates != null
                && confirmationResponse.estimates.size() > 0) {
            List<ConfirmationItem> fareItems = buildFareItems(getProfileType(), getSelectedCategory().getRideType());
            seatsPanel.setDataSource(fareItems);
            if (fareItems.size() > 0) {
                bindExpandableItem(fareItems.get(0), seatsPanel);
            }
        }

        OlaShareRideCost cost = getRideCost();
        if (cost != null && StringUtils.isNotEmpty(cost.packageText)) {
            rentalPackageLayout.setVisibility(View.VISIBLE);
            rentalPackageText.setText(cost.packageText);
        } else {
            rentalPackageLayout.setVisibility(View.GONE);
        }

        if (rideCategory.isCanApplyCoupon()) {
            applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_applycoupon, 0, 0, 0);
            applyCouponButton.setEnabled(true);
        } else {
            applyCouponButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_applycoupon_disabled, 0, 0, 0);
            applyCouponButton.setEnabled(false);
        }

        if (rideCategory.isSeatsEnabled()) {
            seatsPanel.setVisibility(View.VISIBLE);
            seatDivider.setVisibility(View.VISIBLE);
        } else {
            seatsPanel.setVisibility(View.GONE);
            seatDivider.setVisibility(View.GONE);
        }

        if (rideCategory.shouldShowFarePanel() && !isDropModeNone()) {
            rideEstimatePanel.setVisibility(View.VISIBLE);
            rideEstimatePanel.updateEstimate(confirmationResponse, categoryBookingParams,
                    selectedCategory, hasInitialLocation());
        } else {
            rideEstimatePanel.setVisibility(View.GONE);
        }

        // The stored coupon wins over the custom code.
        if (TextUtils.isEmpty(getCurrentFareEstimate().mCouponCode) && TextUtils.isEmpty(getCustomCode())) {
            updateCouponButton();
        } else {
            applyCouponResponse(TextUtils.isEmpty(getCurrentFareEstimate().mCouponCode) ? getCustomCode() : getCurrentFareEstimate().mCouponCode, getCouponDisplayText());
        }
    }

    private ArrayList<LatLng> pickUpWalkPoints;

    /**
     * Opens drop search near the pickup; the hint is one of the tags onEvent compares.
     */
    private void openDropSearch(final String hint) {
        SearchFragment.SearchArgsBuilder searchArgsBuilder = new SearchFragment.SearchArgsBuilder();
        searchArgsBuilder.setLatitude(pickupLocation.getLatLng().latitude);
        searchArgsBuilder.setLongitude(pickupLocation.getLatLng().longitude);
        byte[] bytes = {2};
        searchArgsBuilder.setAdapterList(bytes);
        searchArgsBuilder.setTag("DROP");
        searchArgsBuilder.setEditMode(true);
        searchArgsBuilder.setHint(hint);
        SearchFragment searchFragment = searchArgsBuilder.build();
        mainActivity.showFragment(searchFragment);
    }

    /**
     * Serializes the answer with Gson; onCreate reads it back.
     */
    public static ConfirmationFragment newInstance(String categoryId, ConfirmationResponse response) {
        ConfirmationFragment confirmFragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("category_id", categoryId);

        String resp = new Gson().toJson(response);
        args.putString("pre_booking_response", resp);
        confirmFragment.setArguments(args);
        return confirmFragment;
    }

    private InstrumentItem findMatchingPaymentInstrument(InstrumentItem instrumentWrapper) {
        // Instrument with the same id from all modes, or null.
        InstrumentItem wrapper = null;

        if (instrumentWrapper != null && instrumentWrapper.mInstrument != null) {
            InstrumentFilter request = InstrumentFilter.builder().withContext(EntryPoint.all).build();
            List<InstrumentItem> wrappers = PaymentOptionsManager.getInstance(mainActivity).getPaymentModes(request, null);

            if (wrappers != null) {
                for (InstrumentItem item : wrappers) {
                    if (item.mInstrument != null && item.mInstrument.instrumentId != null
                            && item.mInstrument.instrumentId.equals(instrumentWrapper.mInstrument.instrumentId)) {
                        wrapper = item;
                        break;
                    }
                }
            }
        }
        return wrapper;
    }

    /**
     * Tracks category and count.
     */
    private void trackCategoryEvent(String eventName, String currentCount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", selectedCategory);
        params.put("currentCount", currentCount);
        AnalyticsTracker.track(eventName, params);
    }

    /** An event of the panel itself (its source is the confirmation panel). */
    private void trackEvent(String eventName) {
        trackEvent(eventName, "confirmation panel");
    }

    @Override
    public void trackEvent(String eventName, String booking_type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", defaultCategory);
        params.put("upfront", String.valueOf(getSelectedCategory().isUpFrontFare()));
        params.put("source", booking_type);
        AnalyticsTracker.track(eventName, params);
    }

    protected void onCategoryBookingLoaded(CategoryBookingData category) {
        final CategoryMeta categoryMeta = category.getCategoryMeta();
        bookingFragment.updateEta(categoryMeta.getEtaInfo());
    }

    /**
     * Switches to the cross-sold category and redraws.
     */
    @Override
    public void onCrossSellIdSelected(String cashLessCategory) {
        selectedCategory = cashLessCategory;
        fetchRelatedOffers();
        if (paymentPanel != null) {
            paymentPanel.setCabCategory(selectedCategory, null);
        }
        final CategoryBookingData category = getCategoryBooking(selectedCategory);
        if (category != null) {
            carModelsByCategory.put(selectedCategory, category.getCategoryDetails());
            ConsentActionSheetData consentData = getInsuranceConsentData();
            if (consentData != null) {
                showConsentSheet(consentData);
            }
            estimateHash = getCartId2();
            onCategorySelected(selectedCategory);
        }

        final String currentCategoryPassText = getPassText();
        String message = StringUtils.isNotEmpty(currentCategoryPassText) ? currentCategoryPassText : getToastMessage();
        if (StringUtils.isNotEmpty(message)) {
            showToastForCategory(message);
        }

        // The category gets fresh choices the first time.
        if (!categoryBookingParams.containsKey(cashLessCategory)) {
            RideCategory rideCategory = new RideCategory.RideCategoryBuilder(mainActivity)
                    .setCategoryId(selectedCategory)
                    .setUpFrontCity(getSelectedCategory().isUpFrontFare())
                    .setRideType(getSelectedCategory().getRideType())
                    .setIsShareExpressNewFlow(isShareExpressFlow)
                    .setIsShowAddOnText(getSelectedCategory().isShowAddOnDisplayText())
                    .setPaymentProfile(appConfig.getPaymentProfile())
                    .build();
            categoryBookingParams.put(cashLessCategory, rideCategory);
        }
        updateConfirmButtonText();
        if (category != null) {
            final CategoryMeta categoryMeta = category.getCategoryMeta();
            ((BookingFragment) getParentFragment()).updateEta(categoryMeta.getEtaInfo());
            // Fixed route shows and frames its widget; others hide it.
            if ("fixed_route".equals(selectedCategory)) {
                showFixedRoute();
                fixedRouteWidget.setVisibility(View.VISIBLE);
                fixedRouteWidget.post(new Runnable() {
                    @Override
                    public void run() {
                        drawRoutePolyline();
                    }
                });
            } else {
                if (fixedRouteWidget.getVisibility() == View.VISIBLE) {
                    fixedRouteWidget.reset();
                    fixedRouteWidget.setVisibility(View.INVISIBLE);
                    updateMapCamera(true);
                }
            }
            updateRoutePreview();
            estimatePresenter.bind(buildSearchWidget());

            requestWayPointDirections();
            logEvent("Cross sell switched");
        }

        // Leaving the default hides the hint, zooming out if the pulse ended.
        if (!defaultCategory.equalsIgnoreCase(selectedCategory)) {

            if (hintAnimation != null && hintAnimation.hasEnded()) {
                hintAnimation.cancel();
                hintAnimation = null;
                zoomOutFragment();
            } else {
                hideCmsImage();
            }
        }
    }

    @Override
    public void onTipChanged(int packageId, boolean isChecked) {
        // Posts consent for the package; the answer goes to insuranceCallback.
        if (addOnService == null) {
            addOnService = serviceLocator.getService(ConsentService.class);
        }
        consentGiven = isChecked;
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        params.put("user_consent", isChecked);
        addOnService.postConsent(params).execute("v1/add_on/update_consent", insuranceCallback);
    }

    private void showToastForCategory(String messageText) {
        // Only when nothing else is up.
        if (canShowDialog()) {
            makeToast(messageText, getResources().getDimensionPixelSize(R.dimen.margin_68));
        }
    }

    private String formatEtaText(int eta) {
        String pluralPattern = getResources().getQuantityString(R.plurals.eta_minutes, eta);
        Phrase messageFormatter = Phrase.from(pluralPattern);
        messageFormatter.put("eta", eta);

        return messageFormatter.format().toString();
    }

    @Override
    public void onCrossSellToggled(boolean isEnabled) {
        if (isEnabled) {
            ((BookingFragment) getParentFragment()).refreshConfirmation();
            setupConfirmationViews();
            estimatePresenter.bind(buildSearchWidget());
            drawWayPoints();
            requestWayPointDirections();
            requestFareEstimate();
        } else {
            resetPanelPosition();
            toggleCrossSell(false);
        }
    }

    private void logCategoryEvent(String eventName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", selectedCategory);
        analytics.trackEvent(eventName, params);
    }

    private void loadUpsellImage(String imageUrl) {
        int imageSize = getResources().getDimensionPixelSize(R.dimen.upsell_image_size);
        serviceLocator.loadImage(new WeakReference<ResultCallback>(csmImageCallback), imageUrl,
                imageSize, imageSize, Bitmap.Config.RGB_565, "cms_image");
    }

    /** A message tooltip (e.g. the payment panel's) with no tag. */
    private void showTooltip(String msg) {
        showTooltip(null, msg);
    }

    public void showTooltip(String tag, String msg) {
        showTooltipWithAction(tag, msg, null);
    }

    /**
     * Shows msg in a tooltip under the confirm button (tag names it), told to callback; nothing
     * when there is no message or a tooltip is still showing.
     */
    private void showTooltipWithAction(String tag, String msg, Tooltip.c callback) {
        // No tooltip when not added, no message or one showing; the tag's hash is the id.
        if (!isAdded() || TextUtils.isEmpty(msg) || (tooltip != null && tooltip.isShown())) {
            return;
        }
        TooltipData tooltipParams = new TooltipData();
        tooltipParams.id = tag != null ? tag.hashCode() : 0;
        tooltipParams.anchorView = confirmButton;
        tooltipParams.text = msg;
        this.tooltip = new TooltipBuilder().build(mainActivity, tooltipParams, callback);
    }

    /**
     * Updates from a no-drop answer.
     */
    private void onBookingDataLoaded(ConfirmationResponse confirmationResponse) {
        applyShareRidePeakPrice();

        updateDisclaimer();

        String addOnText = getAddOnDisplayText2();

        if (StringUtils.isNotEmpty(addOnText)) {
            rideEstimatePanel.setVisibility(View.VISIBLE);
            rideEstimatePanel.setRideEstimateSubText(addOnText);
        }
        if (null != confirmationResponse.upsellCard && confirmationResponse.upsellCard.isValid()) {
            showUpSell(confirmationResponse.upsellCard);
        } else {
            snackBar.dismiss();
        }
    }

    /** The estimate panel was tapped while it has no estimates: the fare is asked for again. */
    @Override
    public void onEstimateTapped() {
        requestFareEstimate();
    }

    @Override
    public void onEstimateRequested(boolean isRetry) {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", defaultCategory);
        params.put("upfront", String.valueOf(getSelectedCategory().isUpFrontFare()));
        params.put("retry", String.valueOf(isRetry));
        AnalyticsTracker.track("Get Ride Estimate Clicked", params);
    }

    private void showConsentSheet(ConsentActionSheetData consentData) {
        // Not over a visible retry screen; outside touches don't close it.
        Fragment fragment = retryFragment;
        if (fragment == null || !fragment.isVisible()) {
            consentSheet = new InsuranceWidget(getContext(), consentData, selectedCategory, this);
            consentSheet.bind();
            showContentSheet(consentSheet.getContentView(), true, null);
            AccessibilityUtils.postFocusEvent(consentSheet.getContentView());
        }
    }

    @Override
    public ObjectAnimator createFadeAnimator(boolean show) {
        // The range comes from the upper container's height.
        if (show) {
            panelAnimator.setFloatValues(-bottomContainer2.getHeight(), 0.0F);
        } else {
            panelAnimator.setFloatValues(0.0F, -bottomContainer2.getHeight());
        }
        return panelAnimator;
    }

    /**
     * Builds the price range text ("min - max", or a single price) of the given categories.
     */
    private String getPriceRange(ArrayList<String> categories, ConfirmationResponse response) {
        ArrayList<Float> prices = new ArrayList<>(categories.size());
        StringBuilder builder = new StringBuilder();
        HashMap<String, Float> priceEstimates = response.mCategoryPriceEstimates;
        if (priceEstimates != null && !priceEstimates.isEmpty()) {
            for (String category : categories) {
                Float price = priceEstimates.get(category);
                if (price != null) {
                    prices.add(price);
                }
            }
        }
        if (!prices.isEmpty()) {
            Collections.sort(prices);
            float minPrice = prices.get(0);
            float maxPrice = prices.get(prices.size() - 1);
            String currency = response.mCurrencyString;
            if (currency == null) {
                currency = "";
            }
            if (maxPrice == minPrice) {
                builder.append(currency);
                builder.append((int) maxPrice);
            } else {
                builder.append(currency);
                builder.append((int) minPrice);
                builder.append(" - ");
                builder.append(currency);
                builder.append((int) maxPrice);
            }
        }
        return builder.toString();
    }

    /**
     * Tracked so clearRouteOverlays removes it.
     */
    private Marker addCategoryMarker(MapController mapController, LatLng point, int marker) {
        Marker markerAdded = MapUtils.addMarker(mapController, point, marker);
        if (markerAdded != null) {
            categoryMarkers.add(markerAdded);
        }
        return markerAdded;
    }

    /**
     * Show custom bottom sheet
     */
    public void showContentSheet(View view, boolean preventDismissOnTouchOutSide,
            DialogInterface.OnDismissListener dismissListener) {
        // A null view or detached fragment shows nothing.
        if ((view == null) || !isAdded()) {
            return;
        }

        // A reused view is taken from its old parent first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The listener is replaced each time; null clears it.
        bottomSheetDialog.setOnDismissListener(dismissListener);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(!preventDismissOnTouchOutSide);
        bottomSheetDialog.setCancelable(!preventDismissOnTouchOutSide);
        bottomSheetDialog.show();
    }

    @Override
    public void logEvent(String event) {
        final HashMap<String, String> params = buildFareAnalyticsParams();
        // Adds reason or rule id by event, then all estimates.
        switch (event) {
            case "Cross sell not Shown":
                if (confirmationResponse != null && confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty()
                        && StringUtils.hasItems(confirmationResponse.estimates.get(selectedCategory).mCrossSellRules)) {
                    params.put("Reason for not shown", confirmationResponse.estimates.get(selectedCategory).mCrossSellRules.toString());
                }
                break;
            case "Cross sell shown":
            case "Cross sell switched":
                addRuleId(params);
                break;
            default:
                break;
        }
        JSONArray crossSellItems = new JSONArray();
        if (confirmationResponse != null && confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty()) {
            for (Map.Entry<String, CategoryEstimate> estimateEntry : confirmationResponse.estimates.entrySet()
                    ) {
                JSONObject jsonObject = new JSONObject();
                String categoryName = estimateEntry.getKey();
                try {
                    jsonObject.put("categories", categoryName);
                    CategoryBookingData category = getCategoryBooking(categoryName);
                    if (category != null && category.getCategoryMeta() != null) {
                        jsonObject.put("eta", category.getCategoryMeta().getEtaInfo().getEta());
                    } else {
                        jsonObject.put("eta", "NA");
                    }
                    jsonObject.put("peak", FareUtils.getPeakFlag(getSurchargeText(categoryName)));
                    if (getCategoryTitle(categoryName) != null) {
                        jsonObject.put("fares", getCategoryTitle(categoryName));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                crossSellItems.put(jsonObject);
            }
        }
        params.put("shown", crossSellItems.toString());
        AnalyticsTracker.track(event, params);
    }

    /**
     * Request for the rental screen: category name, ETA, zone if inside, and fare package.
     */
    private CrossSellRequest buildCrossSellRequest(OlaShareRideCost fareDetails) {
        CategoryBookingData categoryInfo;
        CrossSellRequest.CrossSellRequestBuilder builder = new CrossSellRequest.CrossSellRequestBuilder();
        builder.categoryName("").displayEta("");
        if ((categoryInfo = getCategoryBooking(selectedCategory)) != null) {
            final CategoryMeta categoryMeta = categoryInfo.getCategoryMeta();
            final String categoryDisplayName = categoryMeta != null ? categoryMeta.getDisplayName() : "";
            final String eta = categoryInfo.getDisplayEta();
            builder.categoryName(categoryDisplayName).displayEta(eta);
            final ZoneController zoneController = categoryInfo.getZone();
            if ((categoryMeta != null && categoryMeta.isZoneBased()) && zoneController != null && zoneController.contains(pickupLocation.getLatLng())) {
                builder.zoneId(zoneController.getZoneId()).pickupId(zoneController.getPickupId());
            }
        }
        builder.city(bookingFragment.getCityName()).pickupLocation(pickupLocation).etas(getEtas2())
                .rideNow(rideNow).isCrossSell(true).packageName(fareDetails != null ? fareDetails.packageName : "").response(null)
                .couponCode(couponCode).pickupTime(getCategoryDetails(defaultCategory).getPickupTime())
                .subCategoryId(fareDetails != null ? fareDetails.subCategoryId : "");
        return builder.build();
    }

    @Override
    public void onProfileSelected(SelectedProfileDetails selectedProfileDetails) {
        appConfig.mSelectedProfileDetails = selectedProfileDetails;
        paymentPanel.setSelectedProfile(selectedProfileDetails.profile);
    }

    /**
     * Draws the part of the fixed route that was tapped on the map.
     */
    @Override
    public void onRouteSelected(FixedRouteWidget.RouteType type) {
        AnalyticsTracker.track("EV2_Confirm page map click");
        switch (type) {
            case PICK_UP_WALK:
                polylinePoints = pickUpWalkPoints;
                break;
            case ACTUAL_ROUTE:
                polylinePoints = actualRoutePoints;
                break;
            case DROP_WALK:
                polylinePoints = routePoints;
                break;
            default:
                break;
        }
        drawRoutePolyline();
    }

    /**
     * Null in, null out.
     */
    private LocationData toLocationData(LocationPoint locationPoint) {
        LocationData locationData = null;
        if (locationPoint != null) {
            locationData = new LocationData(locationPoint.address, new LatLng(locationPoint.lat, locationPoint.lng));
        }
        return locationData;
    }

    @Override
    public <T> void onFareExpirySheetReceived(T response) {
        // Starts a fresh estimate and hides the panels behind the sheet.
        fareExpirySheet = (HttpsErrorCodes.FareExpirySheet) response;
        requestFareEstimate();
        bottomContainer2.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        View confirmation = mainActivity.getLayoutInflater().inflate(R.layout.price_expired_bottom_sheet, null, false);
        final TextView acceptButton = (TextView) confirmation.findViewById(R.id.txtAcceptAndBook);
        final View cancelButton = confirmation.findViewById(R.id.txtCancel);

        acceptButton.setOnClickListener(new Analytics.TrackedClickListener("Price Expiry Accepted", getRevisedPriceParams()) {
            @Override
            public void onTrackedClick(View v) {
                // Accept books with the last request's booking type.
                ConfirmationFragment.this.retryAction = null;
                if (ConfirmationFragment.this.bookingRequest != null
                        && ConfirmationFragment.this.bookingRequest.getBookingType().bookAndNotify) {
                    acceptButton.setText(R.string.book_notify_intermediate_string);
                    acceptButton.setEnabled(false);
                    cancelButton.setEnabled(false);
                } else {
                    ConfirmationFragment.this.dismissConfirmSheet();
                }
                ConfirmationFragment.this.clearFareExpirySheet();
                ConfirmationFragment fragment = ConfirmationFragment.this;
                fragment.confirmBooking(fragment.bookingRequest.getBookingType());
            }
        });
        cancelButton.setOnClickListener(new FareExpiredDismissListener(this));

        TextView expirySheetTitle = (TextView) confirmation.findViewById(R.id.txtFareExpired);
        TextView fareExpirySubTitle = (TextView) confirmation.findViewById(R.id.txtFareExpiredDesc);
        // These views feed showNoCabsMessage and showFareUpdateFailed.
        errorTextView = (TextView) confirmation.findViewById(R.id.txtFare);
        cityText = (TextView) confirmation.findViewById(R.id.txtFareDesc);
        noCabsView2 = (NoCabsView) confirmation.findViewById(R.id.nocabsFareExpiry);
        expirySheetTitle.setText(fareExpirySheet.text);
        fareExpirySubTitle.setText(fareExpirySheet.subtext);
        acceptButton.setText(fareExpirySheet.ctaText);
        noCabsView2.show();
        showContentSheet(confirmation, true, null);

        logPriceExpirySheetShown();
        // Frames pickup and way points.
        MapController mapController = bookingFragment.getMapController();
        if (mapController != null) {
            addMarker(mapController, pickupLocation.getLatLng(), R.drawable.pin_pick);
            drawWayPoints();
            List<LatLng> locationsList = new ArrayList<>();
            locationsList.add(pickupLocation.getLatLng());
            if (appConfig.getWayPointsData() != null) {
                for (LocationData locationData : appConfig.getWayPointsData()) {
                    locationsList.add(locationData.getLatLng());
                }
            }
            RouteBounds.CameraUpdateBuilder cameraUpdateBuilder = new RouteBounds.CameraUpdateBuilder();
            cameraUpdateBuilder.includeAll(locationsList);
            mapController.moveCamera(cameraUpdateBuilder.build());
        }
        locationButton.setVisibility(View.GONE);
    }

    private Toast makeToast(String message, int dimension) {
        View view = mainActivity.getLayoutInflater().inflate(R.layout.custom_toast, null, false);
        TextView text = (TextView) view.findViewById(R.id.toastText);
        text.setText(message);
        Toast toast = new Toast(mainActivity.getApplicationContext());
        // Full width at the bottom, lifted by the given offset.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, dimension);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
        return toast;
    }

    private List<ConfirmationItem> toTipItems(List<DriverTipData> disposalTips) {
        // One item per tip: text and value.
        List<ConfirmationItem> tipItems = new ArrayList<>();
        for (DriverTipData driverTipData : disposalTips) {
            ConfirmationItem item = new ConfirmationItem();
            item.mLeftText = driverTipData.mTipText;
            item.mValue = driverTipData.mTipValue;
            tipItems.add(item);
        }
        return tipItems;
    }

    @Override
    public void onWalletUpdated(String profileName, String corpRideComment, String corpExpenseCode) {
        // Saves the corporate details and reloads options.
        this.corpReason = profileName;
        this.corpRideComment = corpRideComment;
        this.corpExpenseCode = corpExpenseCode;
        BookingProfileSelectionFragment profileSelectionFragment = this.profileSelectionFragment;
        if (profileSelectionFragment != null) {
            profileSelectionFragment.onCorpReasonsSelected(profileName, corpRideComment, corpExpenseCode);
        }
        if (paymentPanel != null) {
            paymentPanel.reloadPaymentOptions();
        }
    }

    private boolean isLowGpsMode;
    private LowGpsFareConfig lowGpsFareConfig;

    private String getStrikedPriceText(OlaShareRideCost olaShareRideCost) {
        // With an actual cost the format shows both; otherwise symbol plus cost.
        String actualCost = olaShareRideCost.getActualCost();
        String strikedPriceFormat = getString(R.string.striked_price);
        if (StringUtils.isNotEmpty(actualCost)) {
            return String.format(strikedPriceFormat, this.appConfig.getCurrencySymbol(), olaShareRideCost.getActualCost(), olaShareRideCost.getCost());
        }
        return this.appConfig.getCurrencySymbol() + olaShareRideCost.getCost();
    }

    private boolean isSameRule(UpsellCard upsellInfo) {
        // True when the card's rule matches the showing one.
        return upsellInfo != null && StringUtils.isNotEmpty(upsellInfo.ruleId) && upsellInfo.ruleId.equalsIgnoreCase(this.snackBar.getRuleId());
    }

    @Override
    public void onRetryAction(AbstractRetryFragment.Actions action, Bundle bundle) {
        // Each retry action: recharge, pending payment, retry booking or offline.
        switch (action) {
            case OLA_MONEY_RECHARGE:
                logRechargeHintClicked();
                MainActivity mainActivity = this.mainActivity;
                if (mainActivity != null) {
                    mainActivity.launchRecharge("OM");
                    break;
                }
                break;
            case PENDING_PAYMENT:
                if (bundle != null) {
                    openPendingPayment(bundle.getString("instrument_type"), bundle.getString("currency_code"), 0);
                    break;
                }
                break;
            case RETRY:
                this.retryAction = action;
                trackCategoryEvent("Retry Booking Clicked");
                BookingType bookingOptions = null;
                if (bundle != null) {
                    if (StringUtils.isNotEmpty(bundle.getString("CROSS_SELL_CATEGORY"))) {
                        this.crossSellCatId = bundle.getString("CROSS_SELL_CATEGORY");
                    }
                    if (StringUtils.isNotEmpty(bundle.getString("AUTO_KP_TIP"))) {
                        RideCategory currentFareEstimate = getCurrentFareEstimate();
                        currentFareEstimate.mTip = bundle.getString("AUTO_KP_TIP");
                        storeCategoryDetails(currentFareEstimate);
                        if (!"0".equalsIgnoreCase(bundle.getString("AUTO_KP_TIP"))) {
                            this.analyticsTracker.trackAutoTip("Auto Tip Book Again from Retry", currentFareEstimate.mTip, this.bookingInfo, this.pickupLocation);
                        }
                    }
                    ArrayList<String> stringArrayList = bundle.getStringArrayList("book_any_categories");
                    bundle.getString("request_type");
                    // Booking type built from the bundle flags.
                    bookingOptions = new BookingType();
                    bookingOptions.bookAny = bundle.getBoolean("book_any", false);
                    bookingOptions.dqBookAny = bundle.getBoolean("dq_book_any", false);
                    bookingOptions.bookAndNotify = bundle.getBoolean("book_and_notify", false);
                    bookingOptions.tryAgain = bundle.getBoolean("try_again", false);
                    bookingOptions.bookAnyCategoryList = stringArrayList;
                    this.dqBookingId = bundle.getString("old_booking_id", "");
                }
                // Retries with the last surcharge.
                bookRide(this.bookingRequest.getSurchargeType(), this.bookingRequest.getSurchargeValue(), bookingOptions);
                break;
            case OFFLINE_BOOKING:
                bookOffline();
                Analytics.logEvent("Offline popup book clicked");
                break;
            default:
                break;
        }
    }

    /**
     * Fare of the category by ride type and profile; null for other ride types.
     */
    private OlaShareRideCost getCostFor(ConfirmationResponse confirmationResponse, String categoryId) {
        ArrayList<OlaShareRideCost> arrayList;
        if (confirmationResponse != null && confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty() && confirmationResponse.estimates.get(categoryId) != null) {
            String rideType = getCategoryDetails(categoryId).getRideType();
            int rideTypeIndex = -1;
            int hashCode = rideType.hashCode();
            // The hash comparisons only narrow the choice; equals() decides each branch. Any other
            // ride type leaves rideTypeIndex at -1, so the fare list is null and the method returns null.
            if (hashCode != -1039745817) {
                if (hashCode != 97445748) {
                    if (hashCode == 1682459345 && rideType.equals("walk_to_share")) {
                        rideTypeIndex = 2;
                    }
                } else if (rideType.equals("fixed")) {
                    rideTypeIndex = 1;
                }
            } else if (rideType.equals("normal")) {
                rideTypeIndex = 0;
            }
            if (rideTypeIndex == 0) {
                if ("corporate".equalsIgnoreCase(getProfileType())) {
                    arrayList = confirmationResponse.estimates.get(categoryId).faresCorp;
                } else {
                    arrayList = confirmationResponse.estimates.get(categoryId).fares;
                }
            } else if (rideTypeIndex != 1) {
                if (rideTypeIndex != 2) {
                    arrayList = null;
                } else if ("corporate".equalsIgnoreCase(getProfileType())) {
                    arrayList = confirmationResponse.estimates.get(categoryId).faresWAlkToShareRouteCorp;
                } else {
                    arrayList = confirmationResponse.estimates.get(categoryId).faresWAlkToShareRoute;
                }
            } else if ("corporate".equalsIgnoreCase(getProfileType())) {
                arrayList = confirmationResponse.estimates.get(categoryId).getFaresCorp(this.isShareExpressFlow || "fixed_route".equals(categoryId));
            } else {
                arrayList = confirmationResponse.estimates.get(categoryId).getFares(this.isShareExpressFlow || "fixed_route".equals(categoryId));
            }
            // Two seats use the second fare when there are at least two; otherwise the first.
            if (getCategoryInfo(categoryId).mSeatCount == 2) {
                if (arrayList != null && !arrayList.isEmpty() && arrayList.size() > 1) {
                    return arrayList.get(1);
                }
            } else if (arrayList != null && !arrayList.isEmpty()) {
                return arrayList.get(0);
            }
        }
        return null;
    }

    private void bindExpandableItem(ConfirmationItem confirmationItem, ExpandableItemView expandableItemView) {
        expandableItemView.onItemSelected(confirmationItem, true);
    }

    protected void showUpSell(UpsellCard upsellInfo) {
        // Nothing while price expiry is up.
        if (!hasFareExpirySheet()) {
            if (this.rideLaterModel == null || !isSameRule(upsellInfo)) {
                this.rideLaterModel = upsellInfo;
            }
            if (this.rideLaterModel != null) {
                // Device type 0 or a same card showing is not shown.
                if (DeviceInfo.getInstance(this.mainActivity).getDeviceType() == 0 || !shouldShowSnackBar()) {
                    trackUpSellEvent(UpSellEventType.NOT_SHOWN);
                    maybeShowTooltip(this.locationButton);
                    return;
                }
                loadUpsellImage2(this.rideLaterModel.imageUrl);
            } else {
                this.snackBar.dismiss();
                maybeShowTooltip(this.locationButton);
            }
        }
    }

    private void trackUpSellEvent(UpSellEventType upSellEventType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Peak Value", com.lorvinor.customer.utils.StringUtils.valueOrNa(getCategorySurcharge()));
        if (getSelectedCategory() != null) {
            hashMap.put("Upfront type", getSelectedCategory().isUpFrontFare() ? "Upfront" : "Non-Upfront");
            hashMap.put("Category selected", com.lorvinor.customer.utils.StringUtils.valueOrNa(this.selectedCategory));
        } else {
            hashMap.put("Upfront type", "NA");
            hashMap.put("Category selected", "NA");
        }
        String ruleId = null;
        UpsellCard upsellInfo = this.rideLaterModel;
        if (upsellInfo != null) {
            ruleId = upsellInfo.ruleId;
            hashMap.put("Upsell display text", com.lorvinor.customer.utils.StringUtils.valueOrNa(upsellInfo.displayText));
            hashMap.put("Upsell type", com.lorvinor.customer.utils.StringUtils.valueOrNa(this.rideLaterModel.upSellType));
        } else {
            hashMap.put("Upsell display text", "NA");
            hashMap.put("Upsell type", "NA");
        }
        switch (upSellEventType) {
            case SHOWN:
                hashMap.put("distance", com.lorvinor.customer.utils.StringUtils.valueOrNa(getDistance()));
                hashMap.put("Trip duration", com.lorvinor.customer.utils.StringUtils.valueOrNa(getTravelTime()));
                hashMap.put("Fare or Average of Range", com.lorvinor.customer.utils.StringUtils.valueOrNa(StringUtils.isNotEmpty(getFareRange()) ? getFareRange() : getAverageFareRange()));
                hashMap.put("Select User State", com.lorvinor.customer.utils.StringUtils.getUserState(this.bookingInfo.getSelectData()));
                if (StringUtils.isNotEmpty(ruleId)) {
                    hashMap.put("rule_id", ruleId);
                }
                Analytics.logEvent("Up sell shown", hashMap);
                return;
            case CLICKED:
                hashMap.put("Select User State", com.lorvinor.customer.utils.StringUtils.getUserState(this.bookingInfo.getSelectData()));
                if (StringUtils.isNotEmpty(ruleId)) {
                    hashMap.put("rule_id", ruleId);
                }
                Analytics.logEvent("Up sell clicked", hashMap);
                return;
            case DISMISSED:
                Analytics.logEvent("Up sell dismissed", hashMap);
                return;
            case NOT_SHOWN:
                Analytics.logEvent("Up sell not shown", hashMap);
                return;
            default:
                return;
        }
    }

    /**
     * Category entry first, then "default".
     */
    private BookingBlockerSheetData getBookingBlocker(HashMap<String, BookingBlockerSheetData> hashMap) {
        if (hashMap != null) {
            if (hashMap.containsKey(this.selectedCategory)) {
                return hashMap.get(this.selectedCategory);
            }
            return hashMap.get("default");
        }
        return null;
    }

    // Logs when the prebook fare differs from the city-wide fare for the selected category.
    private void onFareUpdated(ConfirmationResponse confirmationResponse) {
        ArrayList<OlaShareRideCost> arrayList;
        // Runs once per panel.
        this.fareRefreshNeeded = false;
        CityBaseCarModelDetailsResponse cityBaseCarModelDetails = this.serviceLocator.getAppConfig().getCityBaseCarModelDetails(this.selectedCategory);
        String prebookFareId = null;
        String citywiseFareId = cityBaseCarModelDetails != null ? cityBaseCarModelDetails.mFareId : null;
        String citywiseFareText = cityBaseCarModelDetails != null ? cityBaseCarModelDetails.mFareText : null;
        LinkedHashMap<String, CategoryEstimate> linkedHashMap = confirmationResponse.estimates;
        String profileType = getProfileType();
        CategoryEstimate categoryEstimate;
        String prebookFareText;
        if (linkedHashMap != null && StringUtils.isNotEmpty(profileType) && (categoryEstimate = linkedHashMap.get(getSelectedCategory().getCategoryId())) != null && "personal".equals(profileType)
                && (arrayList = categoryEstimate.fares) != null && !arrayList.isEmpty()) {
            prebookFareId = categoryEstimate.fares.get(0).fareId;
            prebookFareText = StringUtils.isNotEmpty(categoryEstimate.fares.get(0).fareText) ? categoryEstimate.fares.get(0).fareText : categoryEstimate.fares.get(0).getCost();
        } else {
            prebookFareText = null;
        }
        // For example city id "A" and prebook id "B" are logged; equal ids are not.
        if (prebookFareId != null && !prebookFareId.equals(citywiseFareId)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("CitywiseFareId", citywiseFareId);
            hashMap.put("CitywiseFareText", citywiseFareText);
            hashMap.put("PrebookFareId", prebookFareId);
            hashMap.put("PrebookFareText", prebookFareText);
            hashMap.put("PriceExpiredandRefreshed", "Yes");
            Analytics.logEvent("Confirmation Panel Load", hashMap);
        }
    }

    private void openPendingPayment(String instrumentType, String currencyCode, int requestCode) {
        // A positive code waits for a result.
        Intent intent = new Intent(this.mainActivity, PendingPaymentActivity.class);
        intent.putExtra("instrument_type", instrumentType);
        intent.putExtra("currency_code", currencyCode);
        if (requestCode > 0) {
            this.mainActivity.startActivityForResult(intent, requestCode);
        } else {
            this.mainActivity.startActivity(intent);
        }
        this.mainActivity.overridePendingTransition(R.anim.slideup, R.anim.noanimation);
    }

    private String getFareSubText(ConfirmationResponse confirmationResponse, String categoryId) {
        String subText;
        // Low GPS uses configured or default texts by fare type.
        if (this.isLowGpsMode) {
            if (isTotalFareCategory(categoryId)) {
                LowGpsFareConfig fareConfig = this.lowGpsFareConfig;
                subText = fareConfig != null && StringUtils.isNotEmpty(fareConfig.mTotalFareText) ? this.lowGpsFareConfig.mTotalFareText
                        : getString(R.string.low_gps_fare_total);
            } else {
                LowGpsFareConfig fareConfig = this.lowGpsFareConfig;
                subText = fareConfig != null && StringUtils.isNotEmpty(fareConfig.mRevisedFareText) ? this.lowGpsFareConfig.mRevisedFareText
                        : getString(R.string.low_gps_fare_revised);
            }
        } else {
            OlaShareRideCost olaShareRideCost = getCostFor(confirmationResponse, categoryId);
            if (olaShareRideCost != null) {
                subText = StringUtils.isNotEmpty(olaShareRideCost.fareDefaultSubText) ? olaShareRideCost.fareDefaultSubText
                        : StringUtils.isNotEmpty(olaShareRideCost.fareSubText) ? olaShareRideCost.fareSubText.replace("\n", "") : "";
                String addOnText = getAddOnDisplayText2();
                // Add-on text replaces it when the category doesn't show it itself.
                if (!getSelectedCategory().isShowAddOnDisplayText() && StringUtils.isNotEmpty(addOnText)) {
                    subText = addOnText;
                }
            } else {
                subText = null;
            }
        }
        return subText;
    }

    @Override
    public void onLocationChanged(LocationData locationData) {
        ZoneData zoneData = getSelectedCategory().getZoneData();
        // Zone location wins; a null location uses the parent's pickup.
        if (zoneData == null || zoneData.getLocation() == null) {
            if (locationData != null) {
                this.pickupLocation = locationData;
            } else {
                this.pickupLocation = ((BookingFragment) getParentFragment()).getPickupLocation();
            }
        } else {
            this.pickupLocation = zoneData.getLocation();
        }
        EstimatePresenter estimatePresenter = this.estimatePresenter;
        if (estimatePresenter != null) {
            estimatePresenter.setPickupLocation(this.pickupLocation);
        }
    }

    private void addRuleId(HashMap<String, String> hashMap) {
        String ruleId;
        ConfirmationResponse confirmationResponse = this.confirmationResponse;
        // Adds the estimate's rule id when present.
        if (!(confirmationResponse == null || confirmationResponse.estimates == null || this.confirmationResponse.estimates.get(this.selectedCategory) == null || (ruleId = this.confirmationResponse.estimates.get(this.selectedCategory).ruleId) == null)) {
            hashMap.put("rule_id", ruleId);
        }
    }

    /**
     * Builds options with a(...) and adds them through addMarker, so the label is tracked.
     */
    private void addPickupMarker(LatLng position, String label) {
        MarkerOptions markerOptions = new MarkerOptions().a(position);
        markerOptions.a(0.5f, 1.0f);
        markerOptions.a(com.google.android.m4b.maps.model.b.a(MapUtils.createLabelBitmap(getContext(), label)));
        addMarker(this.bookingFragment.getMapController(), markerOptions);
    }

    @Override
    public void onDropLocationChanged(LocationData locationData) {
        this.dropLocation = locationData;
        // Unlike onLocationChanged, this expects estimatePresenter to be set already.
        this.estimatePresenter.setDropLocation(this.dropLocation);
    }

    private void saveSoftBlockState(int softBlockCount, String softBlockState) {
        // Stores the time, count plus one and state.
        this.bookingInfo.setSoftBlockShownDate(Clock.now());
        this.bookingInfo.setPrefSoftBlockCount(softBlockCount + 1);
        this.bookingInfo.setPrefSoftBlockState(softBlockState);
    }

    /** Skip on the soft-block sheet: the sheet goes (and stays away) and the ride is booked. */
    @Override
    public void onSkipAndBook() {
        sheetDismissed = true;
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        bookRide(getSurchargeType(), getCategorySurcharge(), null);
    }

    /** Clear dues on the soft-block sheet: the sheet goes and the dues are paid on the pending payment screen. */
    @Override
    public void onClearDues() {
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        openPendingPayment(null, null, 0);
    }

    private void showSoftBlock(SoftBlockAttributes softBlockAttributes) {
        // The count before showing is saved plus one.
        int prefSoftBlockCount = this.bookingInfo.getPrefSoftBlockCount();
        this.softBlockDialog = new CreditsSoftBlockFragment(getContext(), softBlockAttributes, this);
        if (this.softBlockDialog.getContentView() != null) {
            showContentSheet(this.softBlockDialog.getContentView(), false, this.dismissListener);
            this.analyticsTracker.trackSoftBlockShown(softBlockAttributes.softBlockState);
            saveSoftBlockState(prefSoftBlockCount, softBlockAttributes.softBlockState);
        }
    }

    /**
     * Draws the fixed route legs, walks, stops and label.
     */
    private void drawFixedRoute(FixedRouteDetails fixedRouteDetails) {
        Route route = fixedRouteDetails.fixedRoute.route;
        if (route.startPolyline != null) {
            List<LatLng> startLegPoints = PolylineDecoder.decode(route.startPolyline, 10);
            int startLegColor = ContextCompat.getColor(getContext(), R.color.ola_gray_light);
            addRoutePolyline(this.bookingFragment.getMapController(), startLegPoints, startLegColor);
        }
        if (route.polyline != null) {
            int routeColor = ContextCompat.getColor(getContext(), R.color.pickup_drop_line_color);
            addRoutePolyline(this.bookingFragment.getMapController(), PolylineDecoder.decode(route.polyline, 10), routeColor);
        }
        if (route.endPolyline != null) {
            List<LatLng> endLegPoints = PolylineDecoder.decode(route.endPolyline, 10);
            int endLegColor = ContextCompat.getColor(getContext(), R.color.ola_gray_light);
            addRoutePolyline(this.bookingFragment.getMapController(), endLegPoints, endLegColor);
        }
        List<LatLng> pickupWalkPoints = route.pickWalkPolyline != null ? PolylineDecoder.decode(route.pickWalkPolyline, 10) : null;
        // One point or none: a straight walk line.
        if (pickupWalkPoints == null || pickupWalkPoints.size() <= 1) {
            drawWalkRoute(this.pickupLocation.getLatLng(), R.drawable.ic_pin_pickup, route.source.getLatLng(), R.drawable.ic_dest_choosen_place_map, fixedRouteDetails.fixedRoute.walkTimePickup);
        } else {
            q pickupWalkLine = MapUtils.addWalkPolyline(this.bookingFragment.getMapController(), pickupWalkPoints, getContext());
            if (pickupWalkLine != null) {
                this.routePolylines.add(pickupWalkLine);
            }
            addMarker(this.bookingFragment.getMapController(), this.pickupLocation.getLatLng(), R.drawable.ic_pin_pickup);
            addMarker(this.bookingFragment.getMapController(), route.source.getLatLng(), R.drawable.ic_dest_choosen_place_map);
            if (fixedRouteDetails.fixedRoute.walkTimePickup != null) {
                LatLng pickupWalkMidpoint = MapUtils.getMidPoint(pickupWalkPoints);
                MarkerOptions pickupWalkLabel = new MarkerOptions().a(pickupWalkMidpoint).a(com.google.android.m4b.maps.model.b.a(MapUtils.createLabelBitmap(this.mainActivity.getApplicationContext(), fixedRouteDetails.fixedRoute.walkTimePickup.toString())));
                addMarker(this.bookingFragment.getMapController(), pickupWalkLabel);
            }
        }
        if (this.dropLocation != null) {
            // Drop walk only when there is a drop.
            List<LatLng> dropWalkPoints = route.dropWalkPolyline != null ? PolylineDecoder.decode(route.dropWalkPolyline, 10) : null;
            if (dropWalkPoints == null || dropWalkPoints.size() <= 1) {
                if (fixedRouteDetails.fixedRoute.route.destination != null) {
                    drawWalkRoute(this.dropLocation.getLatLng(), R.drawable.ic_drop_pin_map, fixedRouteDetails.fixedRoute.route.destination.getLatLng(), R.drawable.ic_dest_destination_map, fixedRouteDetails.fixedRoute.walkTimeDrop);
                }
            } else {
                q dropWalkLine = MapUtils.addWalkPolyline(this.bookingFragment.getMapController(), dropWalkPoints, getContext());
                if (dropWalkLine != null) {
                    this.routePolylines.add(dropWalkLine);
                }
                addMarker(this.bookingFragment.getMapController(), this.dropLocation.getLatLng(), R.drawable.ic_drop_pin_map);
                if (fixedRouteDetails.fixedRoute.route.destination != null) {
                    addMarker(this.bookingFragment.getMapController(), fixedRouteDetails.fixedRoute.route.destination.getLatLng(), R.drawable.ic_dest_destination_map);
                }
                if (fixedRouteDetails.fixedRoute.walkTimeDrop != null) {
                    LatLng dropWalkMidpoint = MapUtils.getMidPoint(dropWalkPoints);
                    MarkerOptions dropWalkLabel = new MarkerOptions().a(dropWalkMidpoint).a(com.google.android.m4b.maps.model.b.a(MapUtils.createLabelBitmap(this.mainActivity.getApplicationContext(), fixedRouteDetails.fixedRoute.walkTimeDrop.toString())));
                    addMarker(this.bookingFragment.getMapController(), dropWalkLabel);
                }
            }
        }
        if (route.startPos != null) {
            addMarker(this.bookingFragment.getMapController(), route.startPos.getLatLng(), R.drawable.ic_pickup_sptial_map_marker);
        }
        if (route.endPos != null) {
            addMarker(this.bookingFragment.getMapController(), route.endPos.getLatLng(), R.drawable.ic_pickup_sptial_map_marker);
        }
        if (route.labelPos != null && !TextUtils.isEmpty(route.routeName)) {
            addPickupMarker(route.labelPos.getLatLng(), route.routeName);
        }
    }

    /**
     * Tracked for clearRouteOverlays.
     */
    private void addRoutePolyline(MapController mapController, List<LatLng> points, int color) {
        q polyline = MapUtils.addPolyline(mapController, points, color);
        if (polyline != null) {
            this.routePolylines.add(polyline);
        }
    }

    private Marker addMarker(MapController mapController, MarkerOptions markerOptions) {
        Marker marker = MapUtils.addMarker(mapController, markerOptions);
        if (marker != null) {
            this.categoryMarkers.add(marker);
        }
        return marker;
    }

    private Marker addMarker(MapController mapController, LatLng latLng, int iconRes) {
        Marker marker = MapUtils.addMarker(mapController, latLng, iconRes);
        if (marker != null) {
            this.categoryMarkers.add(marker);
        }
        return marker;
    }

    /**
     * Draws a walk with end markers and, for a positive ETA, a label.
     */
    private void drawWalkRoute(LatLng walkStart, int startIcon, LatLng walkEnd, int endIcon, Eta eta) {
        if (walkStart != null && walkEnd != null) {
            q walkLine = MapUtils.addWalkLine(this.bookingFragment.getMapController(), walkStart, walkEnd, getContext());
            if (walkLine != null) {
                this.routePolylines.add(walkLine);
            }
            addMarker(this.bookingFragment.getMapController(), walkStart, startIcon);
            addMarker(this.bookingFragment.getMapController(), walkEnd, endIcon);
            if (eta != null && Integer.parseInt(eta.value) > 0) {
                // ETA label is placed midway between the two points
                double midLatitude = (walkStart.latitude + walkEnd.latitude) / 2.0d;
                double midLongitude = (walkStart.longitude + walkEnd.longitude) / 2.0d;
                LatLng midpoint = new LatLng(midLatitude, midLongitude);
                MarkerOptions etaLabel = new MarkerOptions().a(midpoint).a(com.google.android.m4b.maps.model.b.a(MapUtils.createLabelBitmap(this.mainActivity.getApplicationContext(), formatEtaText(Integer.parseInt(eta.value)))));
                addMarker(this.bookingFragment.getMapController(), etaLabel);
            }
        }
    }


    private static final String SCREEN_KEY = "screen";

    private static final String KP = "KP_Category";
    private SoftBlockAttributes softBlockData;
    private String upSellCategoryId;
    private double surgeMultiplier;

    @Override
    public void handleIntentResult(Intent result, boolean isSuccessful) {

        if (crossSellShown) {
            // Cross-sell results mark success or show the error; payment results reload and
            // dispatch.
            if (isSuccessful) {
                markCrossSellShown(true);
            } else {
                ErrorMapper.showError(result, dialogHelper, getContext());
            }
        } else if (paymentPanel != null) {
            if (isSuccessful) {
                paymentPanel.reloadPaymentOptions();
                PaymentResultHandler paymentHandler = new PaymentResultHandler(getContext(), result);
                paymentStatus = paymentHandler.getPaymentStatus();
                paymentHandler.dispatch(this.profileSelectionListener);
            } else {
                ErrorMapper.showError(result, dialogHelper, getContext());
            }
        }
    }

    public void showUpSell(Bitmap bitmap) {
        // Shows the card with text, CTA, image and rule.
        if (shouldShowSnackBar() && rideLaterModel != null &&
                !hasFareExpirySheet()) {
            String text = rideLaterModel.displayText;
            String ctaText = rideLaterModel.ctaText;
            String ruleId = rideLaterModel.ruleId;
            snackBar.setContentWithRuleId(text, ctaText, bitmap, ruleId);

            snackBar.show(CLASS_NAME);
            trackUpSellEvent(UpSellEventType.SHOWN);
        }
    }

    protected AbstractRetryFragment createRetryFragment(CategoryBookingData categoryBooking) {
        // Logs the request screen and builds it.
        logRequestBookingShown();
        return categoryBooking.createRetryFragment(bookingRequest, this);
    }

    private void adjustMapCamera(boolean animateCamera, View bottomView) {

        // Padding is zeroed; the pickup is centred at zoom 15.7.
        bookingFragment.getMapController().setPadding(0, 0, 0, 0);
        int deviceType = DeviceInfo.getInstance(mainActivity)
                .getDeviceType();
        if (deviceType == 0) {
            if (animateCamera) {
                MapController controller = bookingFragment.getMapController();
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                builder.target(pickupLocation.getLatLng());
                builder.zoom(15.7f);
                controller.animateCamera(builder.build());
            }
        } else if (bookingFragment.getMapController() != null) {
            MapController controller = bookingFragment.getMapController();
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.target(pickupLocation.getLatLng());
            builder.zoom(15.7f);
            controller.animateCamera(builder.build());
        }

    }

    private void confirmBooking(final BookingType bookingType) {

        // Gates in order: card setup, no instruments, rental screen, corporate reason, outstanding
        // fee, then booking.
        if (paymentPanel.hasSetupOption()) {
            analytics.trackEvent("card_setup_debug", Collections.singletonMap(SCREEN_KEY, "showing card setup dialog"));
            paymentPanel.openPaymentSheet("Booking Confirm");
        } else if (paymentPanel.getAvailableInstrumentCount() <= 0) {
            analytics.trackEvent("card_setup_debug", Collections.singletonMap(SCREEN_KEY, "showing no instrument dialog"));
            paymentPanel.showNoInstrumentsDialog();
        } else {
            serviceLocator.cancelRequests("pre_book_tag");
            hideCmsImage();
            // rental bookings are confirmed on the package screen
            if ("local".equalsIgnoreCase(selectedCategory)) {
                RentalConfirmationFragment fragment = RentalConfirmationFragment.newInstance(this.buildCrossSellRequest(getCostFor(this.confirmationResponse, selectedCategory)));
                bookingFragment.showConfirmDialog(fragment, selectedCategory);
            } else {
                if (!needsPickupCorrection()) {
                    showCorpRideReason(true);
                } else {
                    /* if outstanding is present then show blocking dialog */
                    if (confirmationResponse != null && StringUtils.isNotEmpty(confirmationResponse.outStandingAmountText)) {
                        if (!dialogHelper.isShowing()) {
                            showCancellationFeeDialog();
                        }
                    } else {
                        paymentPanel.refreshInstruments();
                        // Disabled until a sheet or result re-enables it.
                        confirmButton.setEnabled(false);
                        bookRide(getSurchargeType(), getCategorySurcharge(), bookingType);
                        if (getCurrentFareEstimate().mTip != null && StringUtils.isNotEmpty(getCurrentFareEstimate().mTip) && !"0".equalsIgnoreCase(getCurrentFareEstimate().mTip)) {
                            analyticsTracker.
                                    trackTipEvent("Auto Tip Booking Confirmed", getCurrentFareEstimate().mTip,
                                            bookingInfo, pickupLocation);
                        }
                    }
                }
            }
        }
    }

    private ConfirmationResponse.AddOnData getAddOnData(ConfirmationResponse confirmationResponse) {
        // Add-on data of the selected category, or null.
        if (confirmationResponse != null && confirmationResponse.addOnsData != null && confirmationResponse.addOnsData.get(selectedCategory) != null) {
            return confirmationResponse.addOnsData.get(selectedCategory);
        }
        return null;
    }

    protected void addMarker(LatLng latLng, MapController controller, String markerText) {
        // Skips positions already marked.
        if (!hasMarkerAt(latLng)) {
            Marker marker = MapUtils.addMarker(controller, new MarkerOptions().position(latLng).
                    icon(MapUtils.createMarkerIcon(getActivity(), markerText)));
            if (marker != null) {
                marker.setTag(markerText);
                markers.add(marker);
            }
        }
    }

    private ApplyCouponFragment createCouponFragment(CategoryBookingData categoryBooking, Bundle args) {
        // Rentals get the package coupon screen; others the zone one.
        if ("local".equalsIgnoreCase(selectedCategory)) {
            OlaShareRideCost cost = getCostFor(confirmationResponse, selectedCategory);
            String subCategoryId;
            String packageName;
            if (cost != null) {
                packageName = cost.packageName;
                subCategoryId = cost.subCategoryId;
            } else {
                subCategoryId = null;
                packageName = null;
            }
            return ApplyCouponFragment.newConfirmationFragment(categoryBooking.getRequestContext().getUserId(), getSelectedCategory().getPickupTime(), couponCode, args, subCategoryId, isCorporateCategory(), packageName, rideNow);
        }
        return ApplyCouponFragment.newZoneConfirmationFragment(
                categoryBooking.getRequestContext().getUserId(), getSelectedCategory().getPickupTime(), couponCode,
                args, getSelectedCategory().getZoneData(),
                getCurrentFareEstimate().mSeatCount,
                isCorporateCategory(),
                isPoolRide(),
                getShareRideType());
    }

    private String getFareText(String category, ConfirmationResponse confirmationResponse) {
        String fareText = null;
        // Null when the category is missing; fare text wins over the formatted cost.
        if (confirmationResponse != null && confirmationResponse.estimates != null && !confirmationResponse.estimates.isEmpty()) {
            if (confirmationResponse.estimates.get(category) == null) {
                return null;
            }
            OlaShareRideCost cost = getCostFor(confirmationResponse, category);
            if (cost != null) {
                fareText = StringUtils.isNotEmpty(cost.fareText) ? cost.fareText : formatCost(cost);
            }
        }
        return fareText;
    }

    private String formatCost(OlaShareRideCost cost) {
        // "Rs " and "150" give "Rs 150"; the app symbol is the fallback.
        return (confirmationResponse != null && StringUtils.isNotEmpty(cost.getCost()))
                ? ((StringUtils.isNotEmpty(confirmationResponse.mCurrencyString) ?
                confirmationResponse.mCurrencyString : bookingState.getCurrencySymbol())
                + cost.getCost()) : "";
    }

    public void bookRide(String surchargeType,
                         String surchargeValue,
                         BookingType bookingType) {

        // No pickup always fails; no drop fails for share, fixed route, local auto and KP.
        if ((this.pickupLocation == null || this.dropLocation == null) &&
                (("share".equalsIgnoreCase(getSelectedCategory().getCategoryId()) ||
                        "fixed_route".equalsIgnoreCase(getSelectedCategory().getCategoryId()) ||
                        "local_auto".equalsIgnoreCase(getSelectedCategory().getCategoryId()) ||
                        KP.equalsIgnoreCase(getSelectedCategory().getCategoryId())
                ) || this.pickupLocation == null)) {
            if (this.pickupLocation == null) {
                CrashReporter.report(getContext(), "pickup location null");
            }
            dialogHelper.showAlert("Failure", "Something went wrong.", "OK");
            dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {
                    ConfirmationFragment.this.mainActivity.onBackPressed();
                }
            });
            return;
        }
        Location currentLocation = ((BookingFragment) getParentFragment()).getCurrentLocation();
        serviceLocator.cancelRequests("upsell_image_download_tag");

        if (snackBar.isShowing()) {
            snackBar.dismiss();
        }

        CategoryBookingData categoryBooking;

        categoryBooking = getCategoryBooking(selectedCategory);

        if (!isPickupCorrecting && getSelectedCategory().getZoneData() != null &&
                !getSelectedCategory().getZoneData().isInsideZone()) {

            if ("CURRENT".equalsIgnoreCase(bookingFragment.getBookingSource()) && currentLocation != null) {
                long maxLowGpsDistance = 1000;
                // 1000 unless the config gives a positive level; accuracy 1500 against 1000 starts
                // correction.
                if (configurationResponse != null && configurationResponse.mGpsAccuracyLevel > 0) {
                    maxLowGpsDistance = configurationResponse.mGpsAccuracyLevel;
                }
                if (currentLocation.getAccuracy() > maxLowGpsDistance && categoryBooking != null && categoryBooking.isLowGpsCheckEnabled()) {
                    /** Give suggestion to user for locating */
                    setActiveCategoryIndex(8);
                    isPickupCorrecting = true;
                    couponSheetShown = true;
                    confirmationStatus = confirmationResponse;
                    fareBreakdownTag = estimateHash;
                    estimatePresenter.setTitle(getString(R.string.verify_pickup));
                    estimatePresenter.show();
                    showWithAnimation(bottomContainer);
                    hideWithAnimation(bottomLayout);
                    String majorMessage = StringUtils.isNotEmpty(lowGpsMajorMessage) ? lowGpsMajorMessage : getString(R.string.low_gps_major);
                    String minorMessage = StringUtils.isNotEmpty(lowGpsMinorMessage) ? lowGpsMinorMessage : getString(R.string.low_gps_minor);
                    setTitleTexts(majorMessage, minorMessage);
                    HashMap<String, String> extraParams = new HashMap<>();
                    extraParams.put("city", getSelectedCategory().getCurrentCity());
                    extraParams.put("session_id", CustomerSession.getSessionId());
                    extraParams.put("category_requested", selectedCategory);
                    extraParams.put("user_lat", String.valueOf(currentLocation.getLatitude()));
                    extraParams.put("user_lng", String.valueOf(currentLocation.getLongitude()));
                    extraParams.put("user_accuracy", String.valueOf(currentLocation.getAccuracy()));
                    poorGpsLocations.put(String.valueOf(currentLocation.getLatitude()));
                    poorGpsLocations.put(String.valueOf(currentLocation.getLongitude()));
                    poorGpsLocations.put(String.valueOf(currentLocation.getAccuracy()));
                    if (pickupLocation != null && pickupLocation.getLatLng() != null) {
                        extraParams.put("pickup_lat", String.valueOf(pickupLocation.getLatLng().latitude));
                        extraParams.put("pickup_lng", String.valueOf(pickupLocation.getLatLng().longitude));
                    }
                    extraParams.put("Entry point", "Booking confirm click");

                    Analytics.logEvent("Pickup correction screen shown", extraParams);
                    showLowGpsTooltip(bottomContainer);
                    bookingFragment.resetBookingState();
                    adjustMapCamera(true, bottomContainer);
                    bookingFragment.queryCurrentAddress(categoryBooking.getRequestContext().getCurrentLatLng());
                    return;
                }
            }
        }

        if (isPickupCorrecting) {
            Analytics.logEvent("Pickup correction confirm clicked", buildLocationParams());
        }
        OlaShareRideCost rideCost = getRideCost();
        // Ride now upfront peak without drop shows the sheet.
        if (!higherFareAccepted && !hasInitialLocation() && getSelectedCategory() != null && isTotalFareCategory(selectedCategory) && rideNow && categoryBooking != null && categoryBooking.isPeakPricing()) {
            this.etaHandler = new PeakPricingSheet(getContext(), new WeakReference<>(peakSheetListener), selectedCategory, hasInitialLocation(), bookingState.isFareEstimateViewed(), isTotalFareCategory(selectedCategory), rideNow, rideCost);
            this.etaHandler.render();
            showContentSheet(this.etaHandler.getView(), true, notNowDismissListener);
            trackPeakPanel(categoryBooking.isPeakPricing(), "Ride now");
            confirmButton.setEnabled(true);
            return;
        } else if (!rideNow && !higherFareAccepted) {
            if (rideCost != null && StringUtils.isNotEmpty(rideCost.peakSheetText)) {
                this.etaHandler = new PeakPricingSheet(getContext(), new WeakReference<>(peakSheetListener), selectedCategory, hasInitialLocation(), bookingState.isFareEstimateViewed(), isTotalFareCategory(selectedCategory), rideNow, rideCost);
                this.etaHandler.render();
                showContentSheet(this.etaHandler.getView(), true, notNowDismissListener);
                trackPeakPanel(true, "Ride later");
                confirmButton.setEnabled(true);
                return;
            }
        }
        softBlockData = bookingInfo.getSoftBlockData();
        // Soft block once, unless dismissed.
        if (softBlockData != null && !sheetDismissed && isSoftBlockEligible(softBlockData)) {
            showSoftBlock(softBlockData);
            confirmButton.setEnabled(true);
            return;
        }
        // Blocker until answered.
        if (confirmationResponse != null && !bookingBlockerDismissed) {
            final BookingBlockerSheetData bookingBlocker = getBookingBlocker(confirmationResponse.bookingBlockerSheet);
            if (bookingBlocker != null) {
                showBookingBlocker(bookingBlocker);
                return;
            }
        }
        HashMap eventParams = new HashMap<>();
        eventParams.put("booking_type", rideNow
                ? "Ride now" : "Ride later");
        eventParams.put("cab_category",
                getSelectedCategory().getCategoryName());
        eventParams.put("Discount State",
                couponCode == null ? "No coupon" : "Coupon applied");
        eventParams.put("City name", getSelectedCategory().getCurrentCity());
        eventParams.put("Corporate tag", isCorporateCategory() ? "YES" : "No");
        eventParams.put("Density_Standard",
                DeviceInfo.getDeviceDensity());
        eventParams.put("API_LEVEL", String.valueOf(Build.VERSION.SDK_INT));
        eventParams.put("type", getSelectedCategory().isRetryEnable() ? "No Cabs" : "Regular");
        Map params1 = getPaymentInstrument();
        if (params1 != null) {
            eventParams.put("Payment", params1.get("type"));
            eventParams.put("Profile", params1.get("profile"));
        }

        Apsalar.event("Booking Conformed", new JSONObject(eventParams));
        analytics.trackEvent("fb_mobile_add_to_cart", eventParams);

        logBookingCreate();
        trackEvent("booking_create");

        MapHost bookingService = (MapHost) getParentFragment();
        String pickupTimeInSeconds = null;
        // Pickup time in seconds: 90000 ms gives "90".
        if (!rideNow) {
            pickupTimeInSeconds = String.valueOf(getCategoryDetails(defaultCategory).getPickupTime() / 1000);
        }
        Route fixedRoute = null;
        if ("fixed".equalsIgnoreCase(getSelectedCategory().getRideType()) &&
                confirmationResponse != null &&
                confirmationResponse.estimates != null &&
                !confirmationResponse.estimates.isEmpty()) {
            CategoryEstimate categoryEstimate = confirmationResponse.estimates.get(selectedCategory);
            if (categoryEstimate != null) {
                FixedRouteDetails fixedRouteDetails = categoryEstimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (fixedRouteDetails != null && fixedRouteDetails.fixedRoute != null) {
                    fixedRoute = fixedRouteDetails.fixedRoute.route;
                }
            }
        }

        WalkToShareDetail walkRoute = null;
        if ("walk_to_share".equalsIgnoreCase(getSelectedCategory().getRideType()) &&
                confirmationResponse != null &&
                confirmationResponse.estimates != null &&
                !confirmationResponse.estimates.isEmpty()) {
            CategoryEstimate categoryEstimate = confirmationResponse.estimates.get(selectedCategory);
            if (categoryEstimate != null) {
                FixedRouteDetails fixedRouteDetails = categoryEstimate.getRouteDetails(getSelectedCategory().isNewExpressFlow());
                if (fixedRouteDetails != null) {
                    walkRoute = fixedRouteDetails.walkToShareRoute;
                }
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = getResources().getDimensionPixelSize(R.dimen.ola_ride_detail_map_height);

        BookingRequest.Builder bookingRequestBuilder = new BookingRequest.Builder();
        bookingRequestBuilder.pickupLocation(pickupLocation).
                dropLocation(dropLocation).
                dropLocationWayPoints(com.lorvinor.customer.utils.StringUtils.getWayPoints(getContext(), isWayPointEnabled())).
                isProceedBooking(isPickupCorrecting).
                poorGpsLocation(poorGpsLocations).
                zone(getSelectedCategory().getZoneData()).
                surchargeType(surchargeType).
                appliedCoupon(couponCode).
                paymentInstrument(params1).
                categoryId(getCurrentFareEstimate().mCategoryId).
                fareId(resolveFareId()).
                fare(getFareDisplayText()).
                tip(getCurrentFareEstimate().mTip).
                suggestedLatLng(bookingFragment.getMapController().getCenter()).
                suggestedDropLatLng(bookingFragment.getPickupLatLng()).
                isSuggestedMarkerShown(bookingFragment.hasCustomPickup()).
                crossSellCatId(crossSellCatId).
                mapWidth(width).
                mapHeight(height).
                placeId(bookingService.getPlaceId()).
                pickUpPlaceId(bookingService.getPickUpPlaceId()).
                corpRide(isCorporateCategory()).
                dropMode(getSelectedCategory().getDropMode()).
                corpRideReason(corpReason).
                corpExpenseCode(corpExpenseCode).
                corpRideComment(corpRideComment).
                surchargeValue(surchargeValue).
                locationType(bookingFragment.getBookingSource()).
                dropType(getDropLocationTypeOrdinal()).
                pickupTime(pickupTimeInSeconds).
                isRideNow(rideNow).
                placeTypeArray(bookingService.getPlaceTypeArray()).
                fixedRoute(fixedRoute).
                walkToShareRoute(walkRoute).
                sharePass(getPassId()).
                noOfSeats(getCurrentFareEstimate().mSeatCount).
                shareRideType(getShareRideType()).
                brandedZone(isPoolRide()).
                isCrossSelled(!defaultCategory.equalsIgnoreCase(selectedCategory)).
                categoryType(getSelectedCategory().getCategoryType()).
                applicableSurchargeAmount(getActualSurchargeAmount()).
                isExpressV2(isShareExpressFlow).
                eta(getEtaText()).
                dropSkipMode(getDropModeName()).
                networkBuilder(NetworkBuilderFactory.create(getContext())).
                isPriceEnabled(getSelectedCategory().isPriceEnabled()).
                adOnCartId(getSelectedText()).
                dqBookingId(dqBookingId);

        // Null type is a plain booking.
        bookingRequestBuilder.setBookingType(bookingType == null ? new BookingType() : bookingType);
        prepareBooking();
        cachedFareId = null;
        resetBookingFlags();
        this.bookingRequest = bookingRequestBuilder.build();

        trackBookingConfirmed();

        // Panels stay for retries and fare-expiry notify bookings.
        if (AbstractRetryFragment.Actions.RETRY != retryAction &&
                !(bookingType != null &&
                        "fare_expiry".equals(bookingType.requestType) &&
                        bookingType.bookAndNotify)
        ) {
            animateOutPanels();
        }

        if (categoryBooking != null) {
            // while the pickup is being corrected, the estimates saved before correction are used
            ConfirmationResponse currConfirmationResponse = (couponSheetShown) ? confirmationStatus : confirmationResponse;
            if (currConfirmationResponse != null) {
                bookingState.setCategoryPriceEstimatesData(currConfirmationResponse.mCategoryPriceEstimates,
                        currConfirmationResponse.mCurrencyString);
            } else {
                bookingState.setCategoryPriceEstimatesDataNull();
            }
            // The category's booking fragment takes the request.
            showFragment(categoryBooking.createBookingFragment(bookingRequest));
            estimateHash = null;
            fareBreakdownTag = null;
            locationButton.setVisibility(View.GONE);
        }
        dismissTooltip2();
        confirmationStatus = null;
        couponSheetShown = false;
    }

    /** Shows a fragment (the booking retry screen) over the booking screen, through the parent BookingFragment. */
    private void showFragment(Fragment fragment) {
        bookingFragment.showFragment(fragment);
    }


    private void trackPeakPanel(boolean peakVisibility, String peakType) {

        // Tracks the peak intent and panel state.
        CityBaseCarModelDetailsResponse baseCarModelDetails = null;
        if (appConfig != null) {
            baseCarModelDetails = appConfig.getCityBaseCarModelDetails(selectedCategory);
        }
        RideAnalytics.trackFareEvent("Peak Ride Intent", selectedCategory,
                serviceLocator.getCustomerProfile(), pickupLocation, dropLocation,
                appConfig != null ? appConfig.getCityBaseCarModelDetails(selectedCategory) : null,
                getSelectedCategory(), "peak sheet", com.lorvinor.customer.utils.StringUtils.getNetworkType(getContext()));

        if (peakVisibility) {
            analyticsTracker.trackPanelEvent("Peak Panel Shown", peakType, baseCarModelDetails);
        } else {
            analyticsTracker.trackPanelEvent("Panel Not Shown", peakType, baseCarModelDetails);
        }
    }

    /** The blocker sheet is answered: it goes, and with a go-ahead the ride is booked. */
    @Override
    public void onFlowComplete(boolean accepted) {
        bookingBlockerDismissed = true;
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        if (accepted && isAdded()) {
            bookRide(getSurchargeType(), getCategorySurcharge(), null);
        }
    }

    /** Booking goes on from onFlowComplete, which the sheet calls first. */
    @Override
    public void onConsentAccepted() {
        CustomerBookingConsentAnalytics.trackConsentAccepted();
    }

    /** The sheet is gone from onFlowComplete, which the sheet calls first. */
    @Override
    public void onConsentDismissed() {
        CustomerBookingConsentAnalytics.trackConsentDismissed();
    }

    private void showBookingBlocker(BookingBlockerSheetData data) {
        // Builds and shows the blocker; confirm stays enabled.
        BookingConsentDialog blockerSheet = new BookingConsentDialog(getActivity(), false, data, this, "daily");
        blockerSheet.show();
        CustomerBookingConsentAnalytics.setService("daily");
        CustomerBookingConsentAnalytics.trackSheetShown();
        showContentSheet(blockerSheet.getContentView(), false, bookingDismissListener);
        confirmButton.setEnabled(true);
        mapLayerEnabled = false;
        AccessibilityUtils.postFocusEvent(blockerSheet.getContentView());
    }

    private String getFareText(final ConfirmationResponse response, final String category) {
        // Fare text, else the panel's struck-through fare.
        final OlaShareRideCost cost = getCostFor(response, category);
        if (cost != null) {
            return StringUtils.isNotEmpty(cost.fareText) ?
                    cost.fareText :
                    rideEstimatePanel.formatStrikeFare(cost.getActualCost(), cost.getCost());
        }
        return null;
    }

    private void startNetworkRequest(RequestParams params) {
        // One request only; the answer goes to confirmCallback.
        if (params != null && !confirmInProgress) {
            ApiRequest.NetworkRequestBuilder builder = new ApiRequest.NetworkRequestBuilder();
            builder.setUrl(params.getUrl());
            builder.setMethod(params.getMethod());
            builder.setHeaders(params.getHeaders());
            builder.setBody(params.getBody());
            builder.setResponseType(params.getResponseType());
            builder.setTag(TAG);
            builder.setCallback(new WeakReference<ResultCallback>(confirmCallback));
            builder.setRetryPolicy(params.getRetryPolicy());
            ApiRequest request = builder.build();
            final RequestOptions requestOptions = bookingRequest.getNetworkBuilder();
            requestOptions.setCategoryId(bookingRequest.getCategoryId());
            serviceLocator.execute(new NetworkRequestTask(getContext(), request, requestOptions));
            confirmInProgress = true;
        }
    }

    private void storeCategoryDetails(RideCategory category) {
        // Keyed by the current selection.
        categoryBookingParams.put(selectedCategory, category);
    }

    public void trackBookingEvent(String eventName, boolean isRideNow, String category) {
        HashMap<String, String> eventProperties = buildFareAnalyticsParams();
        eventProperties.put("Category bought", selectedCategory);
        // Adds status, ride flag, ride type and fare availability.
        eventProperties.put("prebook_status", confirmStatus);
        eventProperties.put("ride_now", String.valueOf(isRideNow));
        eventProperties.put("ride_type", com.lorvinor.customer.utils.StringUtils.getRideType(category));
        eventProperties.put("fare_available", String.valueOf(rideEstimatePanel.fareUpdated));

        AnalyticsTracker.trackEvent(eventName, eventProperties);
    }

    @Override
    public void onRideLaterTimeChanged(long time) {
        // Replaces the category's details for the new time and refetches.
        final CategoryBookingData categoryBooking = getCategoryBooking(selectedCategory);
        if (categoryBooking != null) {
            carModelsByCategory.put(selectedCategory, categoryBooking.forPickupTime(time));
            requestFareEstimate();
        }
    }

    public void showRevealPopup(AbstractRetryFragment.RevealEvent revealEvent, TrackRideResponse trackRideResponse, BookingConfirmDialog.ConfirmData confirmData) {
        // Only the popup event shows it; the button confirms and closes.
        if (revealEvent == AbstractRetryFragment.RevealEvent.POPUP) {
            Context context = getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final View alertView = inflater.inflate(R.layout.view_dialog_material, null, false);
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setView(alertView)
                        .create();
                ((TextView) alertView.findViewById(R.id.titleText)).setText(confirmData.getTitle());
                ((TextView) alertView.findViewById(R.id.descriptionText)).setText(confirmData.getSubText());
                ((ImageView) alertView.findViewById(R.id.imageView5)).setImageResource(confirmData.getImageResId());
                TextView ctaText = (TextView) alertView.findViewById(R.id.ctaText);
                ctaText.setText(confirmData.getButtonText());
                ctaText.setOnClickListener(view -> {
                    bookingFragment.onBookAndNotifyConfirmed();
                    dialog.dismiss();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("category", confirmData.getCategoryId());
                    AnalyticsTracker.trackEvent("book_and_notify_requested_popup_got_it_clicked", map);
                });
                dialog.setCancelable(false);
                dialog.show();
                dismissConfirmSheet();
            }
        }
    }

    private String buildDeepLink(final String categoryId, boolean rideNow, long pickupTime) {
        // "rn" or "rl"; empty drop fields without a drop; ride later adds rl_time, falling back to
        // the category's time.
        String deeplink = (rideNow ? "rn" : "rl");
        final String locationLatitude = String.valueOf(pickupLocation.getLatLng().latitude);
        final String locationLongitude = String.valueOf(pickupLocation.getLatLng().longitude);
        final String locationAddress = pickupLocation.mAddress;
        String dropLatitude = "";
        String dropLongitude = "";
        String dropAddress = "";
        if (dropLocation != null && dropLocation.getLatLng() != null) {
            dropLatitude = String.valueOf(dropLocation.getLatLng().latitude);
            dropLongitude = String.valueOf(dropLocation.getLatLng().longitude);
            dropAddress = dropLocation.mAddress;
        }

        deeplink = "olacabs://app/launch?landing_page=bk&bk_act=" + deeplink +
                "&category=" + categoryId +
                "&lat=" + locationLatitude +
                "&lng=" + locationLongitude +
                "&address=" + Uri.encode(locationAddress) +
                "&drop_lat=" + dropLatitude +
                "&drop_lng=" + dropLongitude +
                "&drop_address=" + Uri.encode(dropAddress);
        if (!rideNow) {
            // Ride later links fall back to the selected category's pickup time
            if (pickupTime == 0) {
                pickupTime = getSelectedCategory().getPickupTime();
            }
            deeplink += "&rl_time=" + pickupTime;
        }
        return deeplink;
    }

    private boolean isSoftBlockEligible(SoftBlockAttributes sba) {
        final long softBlockLastShownDate = bookingInfo.getSoftBlockShownDate();
        // The soft block is shown at most once per day
        boolean softBlockShownInCurrentDay = (0L != softBlockLastShownDate) &&
                (Clock.now() - softBlockLastShownDate) <= TimeUnit.DAYS.toMillis(1);

        if (sba.softBlockConfig != null &&
                sba.appInfo != null &&
                sba.softBlockWhitelisted &&
                !softBlockShownInCurrentDay &&
                StringUtils.isNotEmpty(sba.softBlockState) &&
                !"none".equalsIgnoreCase(sba.softBlockState)) {
            final int blockCount = bookingInfo.getPrefSoftBlockCount();
            final boolean isOlaCredit = "ola_credit".equalsIgnoreCase(paymentPanel.getInstrumentType());
            // soft_1: credit and count below 3; soft_2: credit or below limit; soft_3: below 3 for
            // credit else limit. soft_3, limit 5, count 4 is true; 5 false.
            switch (sba.softBlockState) {
                case "soft_1":
                    return (isOlaCredit && blockCount < 3);
                case "soft_2":
                    return (isOlaCredit || blockCount < sba.softBlockDisplayLimit);
                case "soft_3":
                    final int limit = isOlaCredit ? 3 : sba.softBlockDisplayLimit;
                    return blockCount < limit;
            }
        }
        return false;
    }

    /**
     * Same as dismissing the credit upsell.
     */
    @Override
    public void handleIntentResult(Intent data, String requestCode) {
        onCreditUpsellDismissed();
    }

    @Override
    public void onStateChanged(boolean expanded) {

    }

    /**
     * Fits the camera to the zone's pickup point and the drop, for a zonal ride whose pickup is
     * inside the zone. Nothing moves without a zone location or a map.
     */
    private void zoomToZone() {
        // Nothing moves without a map or zone location.
        MapController mapController = bookingFragment.getMapController();
        if (mapController == null || getSelectedCategory().getZoneData() == null
                || getSelectedCategory().getZoneData().getLocation() == null) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        points.add(getSelectedCategory().getZoneData().getLocation().getLatLng());
        if (isDropLocationValid()) {
            points.add(dropLocation.getLatLng());
        }
        CameraUpdateBuilder zoneBounds = new CameraUpdateBuilder();
        zoneBounds.include(points);
        mapController.moveCamera(zoneBounds.build());
    }

    /**
     * Draws the route as straight legs from the pickup through the way points, when the server
     * sent no encoded polyline.
     */
    private void drawDefaultRoute() {
        // Straight legs through usable points.
        List<LatLng> points = new ArrayList<>();
        points.add(pickupLocation.getLatLng());
        ArrayList<LocationData> wayPointsData = bookingState.getWayPointsData();
        if (wayPointsData != null) {
            for (LocationData data : wayPointsData) {
                if (data.getLatLng() != null && data.getLatLng().latitude != 0.0 && data.getLatLng().longitude != 0.0) {
                    points.add(data.getLatLng());
                }
            }
        }
        addRoutePolyline(bookingFragment.getMapController(), points,
                ContextCompat.getColor(getContext(), R.color.pickup_drop_line_color));
    }

    private void trackFareEvent(String event, String source) {
        // Adds the screen source.
        HashMap<String, String> params = buildFareAnalyticsParams();
        params.put("screen", source);
        AnalyticsTracker.track(event, params);
    }

    /** Drops the coupon stored for the next booking, and redraws the coupon button. */
    private void clearAppliedCoupons() {
        dataManager.getCouponManager().setCoupon("");
        updateCouponButton();
    }

    /** The text of the confirm button, as shown. */
    private String getCtaText() {
        return confirmButton != null && confirmButton.getText() != null ? confirmButton.getText().toString() : "";
    }

    /** Shows or hides the cross-sell card of the panel. */
    private void toggleCrossSell(boolean show) {
        if (crossSellWidget != null && crossSellWidget.getView() != null) {
            crossSellWidget.getView().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Before a booking is sent: no tooltip or countdown of the panel stays over it. */
    private void prepareBooking() {
        dismissTooltip();
        stopCountdownTimer();
    }

    /**
     * After a booking request is built: an accepted higher fare and the retried booking id
     * belong to that request only.
     */
    private void resetBookingFlags() {
        higherFareAccepted = false;
        dqBookingId = null;
    }
}

package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.d;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.h0;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.address.AddressLookup;
import com.lorvinor.customer.analytics.BookingAnalytics;
import com.lorvinor.customer.app.AnalyticsLogger;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.AppStateListener;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.category.CategoryAdapter;
import com.lorvinor.customer.category.CategoryController;
import com.lorvinor.customer.category.panel.CategoryPanel;
import com.lorvinor.customer.category.panel.MapHost;
import com.lorvinor.customer.confirmation.ui.SingleLineSnackBar;
import com.lorvinor.customer.location.LocationProvider;
import com.lorvinor.customer.location.LocationResolver;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapOverlay;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapMovedListener;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.BookingData;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CabInfo;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.TabIntroDetails;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.home.HomeConfig;
import com.lorvinor.customer.offline.widget.OfflineBookingWidget;
import com.lorvinor.customer.ui.flow.FlowHelper;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.utils.UiHelper;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.MapMarkerRippleHelper;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarListener;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarPanel;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.ui.widgets.zones.ZoneInfo;

import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Future;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.utils.Validators;
import quanolor.utils.SafeCall;

/**
 * Fragment in booking flow
 */
public class BookingFragment extends Fragment implements View.OnClickListener,
        BackPressHandler, AddressLookup.AddressCallback,
        MapHost, SearchBarListener, AppStateListener, AbstractRetryFragment.RetryListener,
        MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.ProfileSelectionListener, TabManager.TabSelectionListener,
        h0<Location>, BookingProfileSelectionFragment.ProfileChangeListener {

    /**
     * Keeps the pickup marker in step with map moves, but only while a pickup is pending and the
     * fragment in R.id.container_sub_panel is a BookingFragment; any other panel there leaves the
     * marker alone.
     */
    public class MapMoveListener implements MapMovedListener {

        @Override
        public void onMapMoved(MapMovedState mapMovedState, LatLng latLng) {
            if (isPickupPending
                    && getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                updatePickupMarker();
            }
        }
    }

    /**
     * Every map move restarts polling through resetPolling, whatever the move state or target.
     */
    public class MapMoveRefreshListener implements MapMovedListener {

        @Override
        public void onMapMoved(MapMovedState mapMovedState, LatLng latLng) {
            resetPolling();
        }
    }

    static class BookingCountDownTimer extends CountDownTimer {
        public BookingCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Camera callback that reports, through isArmed, whether a camera move started via arm() is
     * still outstanding. Both callbacks disarm it, so the flag is true only between arm() and the
     * first callback.
     */
    private class CameraMoveGuard implements com.google.android.m4b.maps.c.a_2 {
        private boolean armed;

        @Override
        public void a() {
            armed = false;
        }

        @Override
        public void b() {
            // Disarm before the tooltip check, so the guard is already cleared if showing the
            // tooltip fails.
            armed = false;
            if (searchPanel.getPanelState() == 1) {
                showDropSuggestionTooltip(pickupMarker);
            }
        }

        /**
         * Returns this guard so that one expression can both arm it and pass it as the camera
         * callback.
         */
        public com.google.android.m4b.maps.c.a_2 arm() {
            armed = true;
            return this;
        }

        public boolean isArmed() {
            return armed;
        }
    }

    public static final String TAG = BookingFragment.class.getSimpleName();
    public static int refreshIntervalSeconds = 5;
    /**
     * Computed once when the class loads (5 seconds gives 5000 ms). Later writes to
     * refreshIntervalSeconds do not change this value.
     */
    private static int refreshIntervalMillis = BookingFragment.refreshIntervalSeconds * 1000;
    private boolean isMapReady;
    private Marker pickupMarker;
    private boolean isPickupConfirmed;
    private MapMarkerRippleHelper pickupRippleHelper;
    private boolean isCabInfoRequested;
    private PowerManager powerManager;
    private Marker dropMarker;
    private LocationData pickupLocation;
    private MapMarkerRippleHelper dropRippleHelper;
    private LocationData lastKnownLocation;
    private AnimatorListenerAdapter fadeAnimatorListener;
    private boolean isMapMoved;
    private LocationData dropLocation;
    private int mapTopPadding;
    private ValueAnimator fadeAnimator;
    private int gpsTimeoutMillis;
    private FrameLayout mapContainer;
    private boolean isFirstLaunch;
    private LocationButton locationButton;
    private ZoneController zoneController;
    private String bookingSource;
    private boolean isPickupPending;
    private String categoryId;
    private BookingScreenPresenter bookingScreenPresenter;
    private boolean isClickEnabled;
    private boolean bookingReset;
    private ProgressDialog progressDialog;
    String[] permissionsToRequest;
    private SearchLocationType dropSearchType;
    private ProgressDialog pendingProgressDialog;
    String currentCategoryName;
    private AddressLookup.AddressCallback addressCallback;
    private AppComponent appSession;
    private String impressionId;
    private boolean isMapLoaded;
    SearchLocationType pendingSearchType;
    private boolean hasUnresolvedFare;
    private String currentScreenTag;
    public LocationData currentLocation;
    private OlaApp app;
    private SingleLineSnackBar snackBar;
    private ObjectAnimator bottomPanelAnimator;
    private int snackBarHeight;
    private ObjectAnimator panelSlideAnimator;
    private OfflineBookingWidget offlineBookingWidget;
    private int bottomPanelHeight;
    private ObjectAnimator logoAnimator;
    private BottomFragment bottomFragment;
    private FrameLayout bottomContainer;
    private ConstraintLayout confirmLayout;
    private FrameLayout extraViewContainer;
    private ConstraintLayout bottomContainerLayout;
    private View bottomSheetView;
    private CircleRevealView circleRevealView;
    private boolean isCustomPickupShown;
    private BouncingMapPointer mapPointer;
    private boolean isActivityPaused;
    private boolean isBottomPanelVisible;
    private AnimatorSet panelAnimatorSet;
    private boolean isPanelAnimating;
    public HashMap<String, List<CabInfo>> cabsByCategory;
    private Tooltip.e_2 centerTooltip;
    private d alertDialog;
    private CabPathTracker cabPathTracker;
    private boolean confirmationShown;
    private CategoryConfig selectedCategory;
    private boolean dropClickPending;
    private BookingData bookingDetails;
    private boolean isSearchPanelShown;
    private FrameLayout fareContainer;
    private BookingAnalytics analyticsTracker;
    private RelativeLayout cabInfoContainer;
    private SearchBarPanel searchPanel;
    private SearchBarPanel dropSearchBar;
    private MapHelper mapHelper;
    private SearchBarPanel fareEstimatePanel;
    private MapController mapController;
    private SearchBarPanel dropPanel;
    public SharedPreferences preferences;
    private Future pendingFuture;
    private FrameLayout bottomPanelContainer;
    private HomeConfig homeConfig;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private Handler uiHandler;
    private AnimatorSet fadeAnimatorSet;
    private FrameLayout bannerContainer;
    private BookingProfileSelectionFragment profileSelectionFragment;
    private BookingResponse bookingResponse;
    private boolean isFirstLoad;
    private Button confirmButton;
    private CategoryController categoryController;
    private Button cancelButton;
    private CategoryAdapter categoryAdapter;
    private long lastDropRequestTime;
    private boolean isIntroSuppressed;
    private com.google.android.material.bottomsheet.a_2 bottomSheetDialog;
    private TabBottomFragment tabBottomFragment;
    int bookingState;
    private boolean isDropAddressCallback;
    private BookingCountDownTimer countDownTimer;
    private Map<String, CategoryPanel> categoryPanels;
    private UiHelper uiHelper;
    private AnimatorSet animatorSet;
    private List<CategoryPanel> categoryPanelList;
    private View extraView;
    private boolean isUpdatePending;
    private boolean isSheetAnimating;
    private String pickupAddressTag;
    private FrameLayout overlayContainer;
    private v2.g.e.d.c dataStore;
    private boolean isBottomSheetExpanded;
    private String deepLinkSource;
    private LocationProvider locationProvider;
    private boolean isCabRequestActive;
    private ImageView logoImage;
    private boolean isCouponSheetShown;
    private LocationResolver locationResolver;
    private TrackRideResponse trackRideResponse;
    private TextView titleText;
    private LatLng pickupLatLng;
    private CircleRevealView.TYPE revealState;
    private View blankView;
    private LatLng dropLatLng;
    private boolean isWaypointFlow;
    private TextView enterLocationText;
    private Tooltip.e_2 tooltip;
    private View noLocationSearchPanel;
    private int retryCount = 0;
    private boolean isMapDragging = false;
    private int cabRefreshDelayMillis = 2000;
    private boolean isMapMoveEnabled = true;
    private int etaThreshold = 5;
    private int fallbackIndex = 5;
    private boolean isCardSetupDone = false;
    /**
     * Runs on every layout of the snack bar and re-reads its height, so the map's bottom padding
     * follows the bar. For example, a 200 px panel plus a 48 px bar gives 248 px.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            snackBarHeight = snackBar.getHeight();
            animateBottomPadding(bottomPanelHeight + snackBarHeight);
        }
    };
    private FlowHelper flowHelper = new FlowHelper();
    private String pickupAddressText = "";
    private List<Marker> markers = new ArrayList<>();
    private CameraMoveGuard cameraMoveGuard = new CameraMoveGuard();
    /**
     * Receives the tracked-ride result. Results that arrive after the fragment is detached are
     * dropped, and failures are ignored.
     */
    private ResponseCallback trackRideCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object response) {
            if (!BookingFragment.this.isAdded()) {
                return;
            }
            TrackRideResponse trackResponse = (TrackRideResponse) response;
            // Only a non-null response whose status equals "SUCCESS", ignoring case, replaces the
            // stored trackRideResponse.
            if (trackResponse != null && "SUCCESS".equalsIgnoreCase(trackResponse.getStatus())) {
                trackRideResponse = trackResponse;
                // Message 5 is scheduled 700 ms later only if the reveal-out step has already run;
                // otherwise the stored response waits.
                if (CircleRevealView.TYPE.REVEAL_OUT == revealState) {
                    bookingHandler.sendEmptyMessageDelayed(5, 700L);
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds this fragment. Every
     * case below touches views, so that thread has to be the main thread.
     */
    private Handler bookingHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    // Applies isBottomPanelVisible as it is when the message is handled, not as it
                    // was when the message was posted.
                    bottomFragment.setPanelVisible(isBottomPanelVisible);
                    break;
                case 1001:
                    refreshCabs();
                    break;
                case 2001:
                    bottomFragment.refresh();
                    break;
                case 2002:
                    // Forward the pending drop click to the expanded search bars while no drop is set
                    if (dropLocation == null) {
                        // While the panel is animating, the click is only recorded in
                        // dropClickPending and no search bar receives it.
                        if (isPanelAnimating) {
                            dropClickPending = true;
                        } else {
                            // message.obj must be a List<CategoryPanel>. Any other payload throws
                            // ClassCastException here.
                            for (CategoryPanel panel : (List<CategoryPanel>) message.obj) {
                                SearchBarPanel searchBar = panel.getSearchBarPanel();
                                // Only bars that are attached and expanded get the delegated
                                // click. Detached or collapsed bars are skipped.
                                if (searchBar != null && searchBar.isAttached() && searchBar.isExpanded()) {
                                    AppLogger.e("DROP PANEL : DELEGATE CLICK ID :" + panel.getConfig().getKey());
                                    searchBar.delegateClick(1, true);
                                }
                            }
                            // Drop search opens even when no bar matched.
                            openDropSearch();
                        }
                    }
                    break;
                case 2005:
                    // arg1 carries the tab to show.
                    mainActivity.showTab(message.arg1);
                    break;
                case 1:
                    circleRevealView.reveal(CircleRevealView.TYPE.REVEAL_OUT, -1.0F);
                    // Recording REVEAL_OUT here is what lets trackRideCallback schedule message 5.
                    revealState = CircleRevealView.TYPE.REVEAL_OUT;
                    break;
                case 2:
                    // The GPS timeout does not exit the splash when an active booking exists and
                    // cab info was already triggered.
                    if (hasActiveBooking() && appSession.getAppConfig().isCabInfoTriggered()) {
                        break;
                    }
                    AppLogger.e("Exiting splash by gps timeout");
                    analyticsTracker.trackGpsTimeout(AnalyticsLogger.getNetworkState(mainActivity.getApplicationContext()),
                            gpsTimeoutMillis, mainActivity.getString(R.string.gps_timeout));
                    exitSplash();
                    // Reported with a null location because no fix was obtained.
                    analyticsTracker.trackLocationResult("failure", (Location) null);
                    break;
                case 3:
                    AppLogger.e("Exiting splash by fallback timeout");
                    analyticsTracker.trackFallbackTimeout(AnalyticsLogger.getNetworkState(mainActivity.getApplicationContext()),
                            mainActivity.getString(R.string.configurable_time_out));
                    exitSplash();
                    break;
                case 5:
                    // Open the retry screen, either for a pending payment capture or for a retry of the tracked ride
                    if (bookingResponse != null
                            && bookingResponse.getBooking() != null
                            && AppState.getState(bookingResponse.getStateId()) == AppState.PAYMENT_CAPTURE_PENDING) {
                        LatLng pickup = new LatLng(bookingResponse.getBooking().pickupLat,
                                bookingResponse.getBooking().pickupLng);
                        launchRetryFragment(pickup, bookingResponse.getBooking().pickupAddress,
                                bookingResponse.getBooking().wayPointsDetails, null,
                                bookingResponse.getCategoryId(), "", false,
                                AbstractRetryFragment.Source.BOOKING_FRAGMENT_AUTH_PENDING,
                                bookingResponse.getAuthFailureMessages());
                        break;
                    }
                    if (selectedCategory != null) {
                        CategoryPanel categoryPanel = getCategoryPanel(selectedCategory.getId());
                        // SafeCall yields false when trackRideResponse or its retryDetails is
                        // null, so the field reads below run only on a response that has retry
                        // messages.
                        if ((Boolean) SafeCall.of(() -> trackRideResponse.retryDetails.dqMessages != null)
                                .orElse(Boolean.valueOf(false))
                                && Validators.hasItems(trackRideResponse.retryDetails.dqMessages)
                                && categoryPanel != null) {
                            // Zones are cleared and hidden before the retry screen opens over the
                            // map.
                            zoneController.clearZones();
                            zoneController.hideZones();
                            ArrayList wayPoints = getWayPoints(trackRideResponse);
                            LatLng pickup = new LatLng(trackRideResponse.pickupLat, trackRideResponse.pickupLng);
                            launchRetryFragment(pickup, trackRideResponse.pickupAddress, wayPoints,
                                    categoryPanel.getSubCategoryId(),
                                    trackRideResponse.categoryId,
                                    selectedCategory.getName(),
                                    selectedCategory.isWayPointEnabled,
                                    AbstractRetryFragment.Source.BOOKING_FRAGMENT,
                                    trackRideResponse.getAuthFailureMessages());
                        }
                    }
                    break;
                case 6: {
                    // Show at most one intro on the toolbar when the booking screen is on top
                    FragmentManager childFragmentManager = getChildFragmentManager();
                    int backStackCount = childFragmentManager.getBackStackEntryCount();
                    Fragment auxiliaryFragment = childFragmentManager.findFragmentById(R.id.auxiliary_fragment_container);
                    // An intro is considered only when no overlay is shown, the auxiliary
                    // container is empty, and the child back stack holds exactly one entry.
                    if (!mainActivity.getOverlayManager().isOverlayShown() && auxiliaryFragment == null && backStackCount == 1
                            && !isIntroSuppressed && canShowIntro()) {
                        // The tab intro comes first. Its branch breaks even when bookingResponse
                        // is null and nothing is shown, so the outstation and drive intros then
                        // wait.
                        if (appSession.getUserPreferences().shouldShowTabIntro()) {
                            analyticsTracker.trackTabIntroShown();
                            if (bookingResponse != null) {
                                TabIntroDetails tabIntroDetails = bookingResponse.tabIntroDetails;
                                // Server text is used when present; otherwise the local string
                                // resource fills in. The CTA below follows the same rule.
                                String description = tabIntroDetails != null
                                        && Validators.hasText(tabIntroDetails.introDescription)
                                        ? tabIntroDetails.introDescription
                                        : mainActivity.getString(R.string.tab_intro_message);
                                String cta = tabIntroDetails != null
                                        && Validators.hasText(tabIntroDetails.introCta)
                                        ? tabIntroDetails.introCta
                                        : mainActivity.getString(R.string.got_it);
                                toolbar.showTabIntro(description, cta);
                                // Marked only after the intro is shown, so a null bookingResponse
                                // leaves the tab intro pending.
                                appSession.getUserPreferences().setPrefTabIntroShown();
                            }
                            break;
                        }
                        // The outstation intro needs three things: no tab intro yet in this
                        // session, the config allowing it, and an outstation tab being available.
                        if (!appSession.getAppConfig().isTabIntroShownInCurrentSession()
                                && appSession.getAppConfig().shouldShowOutstationIntro()
                                && isOutstationTabAvailable()) {
                            toolbar.showOutstationIntro(appSession.getAppConfig().getOSIntroDesc(),
                                    appSession.getAppConfig().getOSIntroCta());
                            // Flagged right after showing, so later messages do not show it again.
                            appSession.getAppConfig().outstationIntroShownStarted();
                            analyticsTracker.trackOutstationIntroShown();
                            break;
                        }
                        if (appSession.getAppConfig().shouldShowDriveIntro()) {
                            AppConfig appConfig = appSession.getAppConfig();
                            toolbar.showDriveIntro(appConfig.getSdFTUXDescription(), appConfig.getSdFtuxCta());
                            // The drive intro is the last choice and is marked as shown right
                            // after it is displayed.
                            appSession.getAppConfig().setSDIntroShown();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private String pickupCity = "";
    private boolean hasSentDropRequest = false;
    private long lastCabInfoTime = -1L;
    private int selectedTab = 1;
    private int lastUpdateCount = 0;
    private boolean shouldRefreshCabs = true;
    private boolean shouldShowTooltips = true;
    private String addressAtPickup;
    int mapPaddingOffset;
    private Runnable cabRefreshRunnable;
    private ResponseCallback confirmCallback;
    private ResponseCallback dropBookingCallback;
    private ResponseCallback profileCallback;
    n1.l.b.f.v.d sheetController;
    private MapOverlay mapOverlay;
    private Observer cabInfoObserver;
    private Observer profileObserver;
    private View.OnClickListener clickListener;
    boolean addressQueryPending;
    private Animator.AnimatorListener animatorListener;
    private Animator.AnimatorListener revealAnimatorListener;
    private Observer configObserver;
    int lastSelectedZone;
    ZoneInfo zoneInfo;
    private ResponseCallback bannerCallback;
    private MapMoveRefreshListener mapMoveRefreshListener;
    private MapMoveListener mapMoveListener;
}

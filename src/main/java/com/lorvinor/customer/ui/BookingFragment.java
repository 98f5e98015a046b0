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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.BookingAnalytics;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.AppStateListener;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.OlaApp;
import yoda.rearch.category.core.ui.CategoryAdapter;
import com.lorvinor.customer.category.CategoryController;
import com.lorvinor.customer.category.panel.CategoryPanel;
import com.lorvinor.customer.category.panel.MapHost;
import com.lorvinor.customer.confirmation.ui.SingleLineSnackBar;
import com.lorvinor.customer.location.LocationProvider;
import com.lorvinor.customer.location.LocationResolver;
import com.lorvinor.customer.map.MapController;
import yoda.editpickup.maps.MapOverlay;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapMovedListener;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.BookingData;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CabInfo;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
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
import android.content.Intent;
import android.graphics.Point;
import androidx.appcompat.app.AlertDialog;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.ObservableData;
import com.lorvinor.customer.booking.BookingHelper;
import com.lorvinor.customer.location.MapCenterProvider;
import com.lorvinor.customer.map.MapEventListener;
import com.lorvinor.customer.map.utils.CameraMove;
import com.lorvinor.customer.map.utils.MapMoveCallback;
import com.lorvinor.customer.model.DiscoveryState;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.TooltipData;
import com.lorvinor.customer.model.TrackRideRequestResponse;
import com.lorvinor.customer.model.ZoneData;
import com.lorvinor.customer.shuttle.model.fare.ShuttleFareResult;
import com.lorvinor.customer.subpanel.ui.SubPanelFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;
import com.lorvinor.customer.ui.widgets.zones.ZoneTapListener;
import com.lorvinor.customer.utils.PerfTrace;
import com.lorvinor.customer.utils.TooltipBuilder;
import com.lorvinor.annotations.Validatable;
import java.util.Observable;
import notification.NotificationCountListener;
import android.os.Bundle;
import android.text.TextUtils;
import com.lorvinor.customer.cabs.events.CabInfoRequestEvent;
import com.lorvinor.customer.cabs.events.EventCabInfoFailure;
import com.lorvinor.customer.map.MapCallbacks;
import com.lorvinor.customer.map.utils.CameraMoveRequest;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.model.EtaInfo;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CountryDetails;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.ZoneBoundaryInfo;
import com.lorvinor.customer.model.ZonePickupPoint;
import com.lorvinor.customer.panel.CabInfoParser;
import com.lorvinor.customer.ui.utils.ViewVisibilityAnimator;
import de.greenrobot.event.EventBus;
import yoda.utils.StringUtils;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import com.lorvinor.customer.cabs.events.EventOfflineFailure;
import com.lorvinor.customer.confirmation.ui.ConfirmationFragment;
import com.lorvinor.customer.map.utils.OnMapMovedListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.SavedLocation;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PermissionEntry;
import com.lorvinor.customer.permission.PrimerResourceHelper;
import com.lorvinor.customer.pickup.PickupSuggestionManager;
import com.lorvinor.customer.pickup.SavedLocationStore;
import com.lorvinor.customer.platform.common.CityConfig;
import com.lorvinor.customer.platform.common.ConditionCheck;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.olamoneyrest.utils.OlaMoneyState;
import yoda.search.widget.IntroPromptStyle;
import yoda.utils.BooleanUtils;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.fragment.app.FragmentTransaction;
import com.lorvinor.customer.cabs.model.CabInfoGroup;
import com.lorvinor.customer.cabs.model.SearchTags;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.FareZoneInfo;
import com.lorvinor.customer.model.OfflineTemplate;
import com.lorvinor.customer.trip.panel.PanelFragment;
import com.lorvinor.customer.ui.events.RefreshEvent;
import com.lorvinor.customer.ui.utils.BookingViewUtils;
import com.lorvinor.customer.utils.SessionFlags;
import com.lorvinor.olamoneyrest.utils.LaunchPrefs;
import java.lang.ref.WeakReference;
import yoda.rearch.config.RearchConfig;
import com.lorvinor.customer.cabs.CabListAdapter;
import com.lorvinor.customer.model.CategoryInfo;
import com.lorvinor.customer.offline.OfflineMoreDetailsFragment;
import com.lorvinor.customer.select.ui.SelectRidePlansActivity;
import com.lorvinor.customer.ui.pending.PendingFlowHelper;
import com.lorvinor.customer.ui.utils.DisplayHelper;
import com.lorvinor.customer.ui.widgets.RideSummaryFragment;
import mapsdk.core.ui.camera.model.CameraState;
import sdk.camera.CameraUpdateListener;
import sdk.camera.update.source.CameraUpdateSource;
import yoda.location.LocationManager;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.booking.RideManager;
import com.lorvinor.customer.cabs.events.MapDragStoppedEvent;
import com.lorvinor.customer.location.LocationTracker;
import com.lorvinor.customer.model.BookingConfig;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.ui.bookingevents.BookingPausedEvent;
import com.lorvinor.customer.ui.bookingevents.BookingResumedEvent;
import com.lorvinor.customer.ui.bookingevents.BookingStoppedEvent;
import com.lorvinor.customer.ui.state.BookingStateHolder;
import com.lorvinor.customer.ui.widgets.searchbar.DropSearchPanel;
import com.lorvinor.customer.ui.widgets.searchbar.PickupSearchPanel;
import com.lorvinor.customer.ui.widgets.zones.Zone;
import yoda.rearch.DialogHelper;
import java.util.Arrays;
import android.view.animation.AnticipateInterpolator;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.OfflineCabResponse;
import com.lorvinor.customer.model.PickupPoint;
import com.lorvinor.customer.model.SelectedUserEvent;
import com.lorvinor.customer.ui.widgets.zones.ZonePanel;
import org.parceler.Parcels;
import yoda.waypoints.ui.WayPointsActivity;
import android.location.Geocoder;
import com.bumptech.glide.Glide;
import com.lorvinor.customer.booking.search.SearchCallerTags;
import com.lorvinor.customer.map.utils.MapMovedCallback;
import com.lorvinor.customer.model.CategoryItem;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.permission.PrimerItem;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBar;
import com.lorvinor.customer.ui.widgets.zones.ZonePointList;
import com.lorvinor.customer.utils.LocationDefaults;
import java.util.Locale;
import quanolor.utils.WorkerThread;
import com.lorvinor.customer.app.exceptions.MysteriousParentException;
import com.lorvinor.customer.category.cab.CabCategory;
import com.lorvinor.customer.confirm.panel.FareExpiryListener;
import com.lorvinor.customer.confirmation.ui.OfflineConfirmationFragment;
import com.lorvinor.customer.model.BookingBeneficiary;
import yoda.rearch.category.core.CategoryBaseViewModel;
import com.lorvinor.customer.permission.PrimerResources;
import com.lorvinor.customer.ui.profile.SelectedProfileDetails;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarController;
import com.lorvinor.customer.ui.widgets.zones.ZoneChangeTracker;
import yoda.waypoints.model.WayPointsDetails;
import java.util.Optional;
import yoda.booking.model.AuthFailureMessages;
import yoda.rearch.feature.RearchFeature;
import android.widget.LinearLayout;
import com.android.volley.NetworkResponse;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.cabs.events.CabInfoReceivedEvent;
import com.lorvinor.customer.core.booking.BookingAction;
import com.lorvinor.customer.core.zones.ZoneUpdateResponse;
import com.lorvinor.customer.events.EstimateResetEvent;
import com.lorvinor.customer.events.KeyboardVisibilityEvent;
import com.lorvinor.customer.events.LocationPermissionEvent;
import com.lorvinor.customer.events.ResetBottomSheetEvent;
import com.lorvinor.customer.location.LocationEnricher;
import com.lorvinor.customer.model.BackgroundDimEvent;
import com.lorvinor.customer.model.DialogMessage;
import com.lorvinor.customer.model.ZoneDetails;
import com.lorvinor.customer.model.ZoneIntroInfo;
import com.lorvinor.customer.retry.RetryConfig;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import v2.panel.PanelCallback;
import v2.panel.state.callbacks.PanelCallbackRegistry;
import v2.rides.model.RideReference;
import yoda.booking.model.SelectDQDetails;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import com.google.android.m4b.maps.GoogleMap;
import com.lorvinor.customer.app.TraceConfig;
import com.lorvinor.customer.booking.CabInfoEvent;
import com.lorvinor.customer.booking.category.BaseCategory;
import com.lorvinor.customer.booking.category.CategoryBookingData;
import com.lorvinor.customer.category.meta.CategoryMeta;
import com.lorvinor.customer.confirmation.model.ConfirmationResponse;
import com.lorvinor.customer.mapping.LocationMapper;
import com.lorvinor.customer.model.CategoryCard;
import com.lorvinor.customer.model.DropSuggestionsResponse;
import com.lorvinor.customer.model.FrequentDrop;
import com.lorvinor.customer.model.SessionConfig;
import com.lorvinor.customer.model.ride.RideRequest;
import com.lorvinor.customer.network.NetworkEvent;
import com.lorvinor.customer.retry.RetryResult;
import com.lorvinor.customer.ui.events.CityChangedEvent;
import com.lorvinor.customer.utils.DeepLinkLauncher;
import java.util.Iterator;
import n1.lib.common.home.banner.BannerData;
import n1.lib.common.home.banner.BannerTracker;
import yoda.model.blockingalert.BookingAlert;
import v2.foodpanda.entry.session.FoodPandaSession;
import v2.foodpanda.launch.FoodPandaIntentBuilder;
import yoda.utils.ValueUtils;
import quanolor.utils.Safe;

/**
 * Fragment in booking flow
 */
public class BookingFragment extends Fragment implements View.OnClickListener,
        BackPressListener, AddressResolver.LocationResultListener,
        MapHost, SearchBarListener, AppStateListener, AbstractRetryFragment.RetryListener,
        MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.ProfileListener, TabManager.TabSelectionListener,
        androidx.lifecycle.Observer<Location>, BookingProfileSelectionFragment.SkipListener {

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
    private class CameraMoveGuard implements com.google.android.m4b.maps.c_2.a_2 {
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
        public com.google.android.m4b.maps.c_2.a_2 arm() {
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
    private AddressResolver.LocationResultListener addressCallback;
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
    private AlertDialog alertDialog;
    private CabPathTracker cabPathTracker;
    private boolean confirmationShown;
    private CategoryConfig selectedCategory;
    private boolean dropClickPending;
    private BookingData bookingDetails;
    private boolean isSearchPanelShown;
    private FrameLayout fareContainer;
    private BookingAnalytics analyticsTracker;
    private RelativeLayout cabInfoContainer;
    private SearchPanel searchPanel;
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
    /** The source the profile sheet was last opened with, per category. */
    private final Map<String, com.lorvinor.customer.booking.source.BookingSourceInfo> sourceInfos = new HashMap<>();
    private BookingResponse bookingResponse;
    private boolean isFirstLoad;
    private Button confirmButton;
    private CategoryController categoryController;
    private Button cancelButton;
    private CategoryAdapter categoryAdapter;
    private long lastDropRequestTime;
    private boolean isIntroSuppressed;
    private BottomSheetDialog bottomSheetDialog;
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
            animateBottomPadding(getBottomPanelHeight() + snackBarHeight);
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
    private ResultCallback trackRideCallback = new ResultCallback() {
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
                                    OLog.e("DROP PANEL : DELEGATE CLICK ID :" + panel.getConfig().getKey());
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
                    if (selectedCategory != null && hasActiveBooking() && appSession.getAppConfig().isCabInfoTriggered()) {
                        break;
                    }
                    OLog.e("Exiting splash by gps timeout");
                    analyticsTracker.trackGpsTimeout(Sherlock.getNetworkState(mainActivity.getApplicationContext()),
                            gpsTimeoutMillis, mainActivity.getString(R.string.gps_timeout));
                    exitSplash();
                    // Reported with a null location because no fix was obtained.
                    analyticsTracker.trackLocationResult("failure", (Location) null);
                    break;
                case 3:
                    OLog.e("Exiting splash by fallback timeout");
                    analyticsTracker.trackFallbackTimeout(Sherlock.getNetworkState(mainActivity.getApplicationContext()),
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
                        if ((Boolean) SafeCall.of(() -> trackRideResponse.retryDetails.getDqMessages() != null)
                                .orElse(Boolean.valueOf(false))
                                && Validators.hasItems(trackRideResponse.retryDetails.getDqMessages())
                                && categoryPanel != null) {
                            // Zones are cleared and hidden before the retry screen opens over the
                            // map.
                            zoneController.clearZones();
                            zoneController.hideZones();
                            ArrayList wayPoints = buildWayPoints(trackRideResponse);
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
                        if (appSession.getUserProfile().shouldShowTabIntro()) {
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
                                toolbar.showTourPrompts(description, cta);
                                // Marked only after the intro is shown, so a null bookingResponse
                                // leaves the tab intro pending.
                                appSession.getUserProfile().setPrefTabIntroShown();
                            }
                            break;
                        }
                        // The outstation intro needs three things: no tab intro yet in this
                        // session, the config allowing it, and an outstation tab being available.
                        if (!appSession.getAppConfig().isTabIntroShownInCurrentSession()
                                && appSession.getAppConfig().shouldShowOutstationIntro()
                                && isOutstationTabAvailable()) {
                            toolbar.showOutstationHint(appSession.getAppConfig().getOSIntroDesc(),
                                    appSession.getAppConfig().getOSIntroCta());
                            // Flagged right after showing, so later messages do not show it again.
                            appSession.getAppConfig().outstationIntroShownStarted();
                            analyticsTracker.trackOutstationIntroShown();
                            break;
                        }
                        if (appSession.getAppConfig().shouldShowDriveIntro()) {
                            CustomerSession appConfig = appSession.getAppConfig();
                            toolbar.showSelfDriveHint(appConfig.getSdFTUXDescription(), appConfig.getSdFtuxCta());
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
    private ResultCallback confirmCallback;
    private ResultCallback dropBookingCallback;
    private ResultCallback profileCallback;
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
    private ResultCallback bannerCallback;
    private MapMoveRefreshListener mapMoveRefreshListener;
    private MapMoveListener mapMoveListener;

    private LocationData currentLocationData;
    private boolean isDropSuggestionVisible;
    private int mapPaddingTop;
    private int panelHeight;
    private ZoneController zoneManager;
    private String dropSuggestionSource;
    private boolean wasDropSuggestionVisible;
    String[] requestedPermissions;
    private ObjectAnimator dropPulseAnimator;
    private ConstraintLayout bottomConstraintLayout;
    private boolean isDropLocationSet;
    private boolean isKeyboardVisible;
    private FrameLayout bottomContainer2;
    private AnimatorSet fadeAnimator2;
    private FrameLayout bottomPanelFrame;
    private BookingResponse cabInfo;
    private BookingHelper bookingHelper;
    private FrameLayout searchContainer;
    private MapCenterProvider mapCenterProvider;
    private boolean dropTooltipEnabled = true;
    private boolean showTooltip = false;
    private String currentAddressTag = "";
    int zoneType;
    private ResultCallback bookingHolder;
    private ResultCallback confirmListener;
    NotificationCountListener notificationCountListener;
    private MapEventListener mapEventListener;
    private View.OnClickListener menuClickListener;
    boolean isMenuOpen;
    private Animator.AnimatorListener fadeAnimationListener;
    int selectedZoneIndex;
    ZoneTapListener zoneTapListener;
    private ZoneRefreshCallback zoneRefreshCallback;
    private PanelRefreshCallback panelRefreshCallback;

    public class PanelRefreshCallback implements MapMoveCallback {
        @Override
        public void onMapMoved(MapMovedState state, LatLng lng) {
            if (isPickupPending && getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                updatePickupMarker();
            }
        }
    }

    public class ZoneRefreshCallback implements MapMoveCallback {
        @Override
        public void onMapMoved(MapMovedState state, LatLng lng) {
            onCameraIdle();
        }
    }

    private class CameraAnimationCallback implements com.google.android.m4b.maps.c_2.a_2 {
        private boolean active;

        @Override
        public void a() {
            active = false;
        }

        @Override
        public void b() {
            active = false;
            if (searchPanel.getPanelState() == 1) {
                showDropSuggestionTooltip(pickupMarker);
            }
        }

        public com.google.android.m4b.maps.c_2.a_2 activate() {
            active = true;
            return this;
        }

        public boolean isActive() {
            return active;
        }
    }

    public BookingFragment() {
        new Point();
        deepLinkSource = "";
        zoneType = -1;
        // Refreshes nearby cabs and reschedules itself while a handler is available
        cabRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                OLog.info("Running Cab update");
                if (mapController.isReady()) {
                    requestCabInfo(getMapPickupLatLng());
                }
                if (uiHandler != null) {
                    uiHandler.postDelayed(this, refreshIntervalMillis);
                }
            }
        };
        bookingHolder = new ResultCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // The response can arrive after the fragment is detached, and the code below needs
                // the activity and resources.
                if (!isAdded()) {
                    return;
                }
                if (throwable != null) {
                    // Any non-null throwable passed here must be a VolleyError, because the cast
                    // is not checked.
                    VolleyError error = (VolleyError) throwable;
                    CategoryConfig categoryDetails = null;
                    if (cabInfo != null) {
                        categoryDetails = findCategoryConfig(cabInfo.getResponseCategory());
                    }
                    // Indexes 0 and 1 are both read, so the returned array needs at least two
                    // entries.
                    String[] waypointAndRegularCarIds = getWayPointAndRegularCarIds();
                    analyticsTracker.trackCabInfoError(error, cabInfo, mapPaddingTop,
                            pickupAddressText, categoryDetails, isBottomSheetExpanded, getMaxWayPoints(),
                            waypointAndRegularCarIds[0], waypointAndRegularCarIds[1], hasUnresolvedFare);
                    resetFareState();
                    if (appSession.getConfig().isBookingScreenFirstLaunch()) {
                        handleFirstLaunch();
                    }
                    // A parsed error body gets the specific error UI. Without one, only the
                    // timeout flag and the generic unreachable state are used.
                    HttpsErrorCodes response = parseErrorResponse(error);
                    if (response != null) {
                        onBookingError(response.getReason(), response.getText(), response.getHeader(),
                                error instanceof TimeoutError);
                    } else {
                        updateRetryState(error instanceof TimeoutError);
                        handleServerUnreachable();
                    }
                } else {
                    // A null throwable is treated as a failure that is not a timeout.
                    updateRetryState(false);
                    handleServerUnreachable();
                }
                // isFirstLoad is cleared on both failure and success, but not when the fragment
                // was detached.
                isFirstLoad = false;
            }

            @Override
            public void onSuccess(Object response) {
                if (!isAdded()) {
                    return;
                }
                analyticsTracker.trackCabInfoReceived();
                // A response has arrived, so any other request still in flight under the same tag
                // is dropped.
                appSession.cancelRequest("cabinfoRequestTag");
                BookingResponse bookingResponse = (BookingResponse) response;
                // The force-logout event is posted, and the response is still handled afterwards.
                if (bookingResponse != null && bookingResponse.isForceLogout()) {
                    analyticsTracker.trackForceLogout(mapPaddingTop, bookingResponse.getReason());
                    new ForceLogoutCommand(true).execute(getActivity());
                }
                handleCabInfoResponse(response);
                isFirstLoad = false;
            }
        };
        confirmListener = new ResultCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                OLog.info("Fetching Shuttle fare failed", throwable);
                analyticsTracker.trackShuttleFareError(throwable);
            }

            @Override
            public void onSuccess(Object response) {
                OLog.info("Fetching Shuttle fare Successful");
                ShuttleFareResult shuttleFareResult = (ShuttleFareResult) response;
                // The stored shuttle fare model changes only for a case-insensitive "SUCCESS" with
                // a non-null, valid response. Otherwise it stays as it was and the empty result is
                // tracked.
                if (shuttleFareResult != null && shuttleFareResult.getStatus().equalsIgnoreCase("SUCCESS")
                        && shuttleFareResult.getResponse() != null && shuttleFareResult.getResponse().isValid()) {
                    appSession.getConfig().setShuttleFareModel(shuttleFareResult.getResponse());
                } else {
                    analyticsTracker.trackShuttleFareEmpty();
                }
            }
        };
        dropBookingCallback = new ResultCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // The elapsed time is measured from lastDropRequestTime, so that field must be set
                // when the request is sent. For example, 1500 ms is reported as 1500.
                analyticsTracker.trackDropSuggestions("failure",
                        (int) (System.currentTimeMillis() - lastDropRequestTime));
            }

            @Override
            public void onSuccess(Object response) {
                analyticsTracker.trackDropSuggestions("success",
                        (int) (System.currentTimeMillis() - lastDropRequestTime));
                if (cabInfo != null && cabInfo.mIsDropSuggestionsEnabled) {
                    DiscoveryState discoveryState = (DiscoveryState) response;
                    // Suggestions are ignored once a drop location has been chosen.
                    if (discoveryState != null && dropLocation == null) {
                        handleFrequentDrops(discoveryState);
                    }
                }
                // Message 1000 is queued 2 s after every success, even when drop suggestions are
                // disabled.
                bookingHandler.sendEmptyMessageDelayed(1000, 2000L);
            }
        };
        notificationCountListener = new NotificationCountListener() {
            @Override
            public void onCountChanged(long count) {
                analyticsTracker.trackNotificationCount(count);
                // The count is narrowed to int, so values above Integer.MAX_VALUE wrap.
                toolbar.setNotificationCount((int) count);
            }
        };
        mapEventListener = new MapEventListener() {
            @Override
            public void onMapInteraction() {
                if (mapController.isReady()) {
                    updatePickupMarker();
                }
                // Any map interaction clears the ripple selection. The drop marker keeps its
                // selection during zone booking. setSelected returns the marker that replaces the
                // stored one.
                if (pickupRippleHelper != null && pickupRippleHelper.isSelected()) {
                    if (!isZoneShown()) {
                        dropMarker = dropRippleHelper.setSelected(false);
                    }
                    pickupMarker = pickupRippleHelper.setSelected(false);
                }
            }

            @Override
            public void onMapIdle() {
                if (isZoneShown() && searchPanel.getPanelState() == 0) {
                    // Zone entry is judged by currentLocationData, which must be non-null here.
                    // The zone focus below uses the map center instead.
                    if (zoneManager.contains(currentLocationData.getLatLng())) {
                        zoneManager.enterZone();
                    } else {
                        zoneManager.exitZone();
                        clearZoneMarkers();
                    }
                    zoneManager.focusZone(mapController.getCenter(),
                            (state, lng) -> onMapMoved(state));
                } else {
                    updatePickupMarker();
                }
                updateMapControls();
                bindSearchBarItem(searchPanel.getItem(0));
            }

            @Override
            public void onMapLoaded() {
                // The ready flag is set before the center provider, search panel and map UI are
                // initialized.
                setMapReady(true);
                mapCenterProvider.initialize();
                searchPanel.onMapLoaded();
                initMap();
            }
        };
        configObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                OLog.debug("Inside config observer");
                ObservableData store = ConfigFetcher.get(mainActivity.getApplication()).getStore();
                // This runs once: after the unauthenticated config is seen, it is removed and the
                // observer unsubscribes itself. The offline check below still runs on every update
                // before that.
                if (store.get("app_config_without_auth") != null) {
                    store.remove("app_config_without_auth");
                    store.deleteObserver(configObserver);
                }
                // The offline error is shown only for India sessions while the fragment is added
                // and resumed.
                if (isOffline2() && appSession.getConfig().isIndia() && isAdded() && isResumed()) {
                    showStatusText("no internet");
                }
            }
        };
        profileObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // No activity means the store cannot be reached, so the update is skipped and the
                // observer stays registered.
                if (mainActivity == null) {
                    OLog.debug("Fragment  is not added to Activity, returning from consuming PROFILE_DATA ");
                    return;
                }
                ObservableData store = ConfigFetcher.get(mainActivity.getApplication()).getStore();
                // This runs once: the profile data is consumed, removed from the store, and the
                // observer detaches itself before onProfileLoaded.
                if (store.get("profile_data") != null) {
                    mainActivity.getDrawerController().refreshProfile();
                    store.remove("profile_data");
                    store.deleteObserver(profileObserver);
                    refreshSelectUserUi();
                }
            }
        };
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsTracker.trackEvent("Menu Viewed");
                mainActivity.openMenu();
            }
        };
        isMenuOpen = false;
        animatorListener = new Animator.AnimatorListener() {
            // onAnimationStart sets this to false, so the block guarded by it runs once per
            // started animation.
            public boolean isSettled = true;

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isAdded()) {
                    return;
                }
                isActivityPaused = false;
                showMapFrame();
                setSnackBarVisibility(true);
                extraViewContainer.setVisibility(View.VISIBLE);
                List<CategoryConfig> categoryDetails = getCategoryConfigs();
                // isDropLocationSet is cleared here, so message 2002 carrying the category list is
                // sent only once per set drop.
                if (searchPanel.isConfirmPickupPending() && categoryDetails != null && isDropLocationSet) {
                    isDropLocationSet = false;
                    Message msg = Message.obtain();
                    msg.what = 2002;
                    msg.obj = categoryDetails;
                    bookingHandler.sendMessage(msg);
                }
                if (appSession.getConfig().isShowToolTipOnLocationButton() && locationButton.isLevelZero()
                        && bottomFragment.canShowHeader() && bottomContainer.getVisibility() == View.VISIBLE
                        && appSession.getUserProfile() != null) {
                    showBookingControls();
                    // The hint tooltip is skipped only when a pickup is pending and a zone is
                    // visible at the same time.
                    if (!isPickupPending || !zoneManager.isZoneVisible()) {
                        TooltipData tooltipData = new TooltipData();
                        tooltipData.id = 100;
                        tooltipData.withArrow = true;
                        tooltipData.anchorView = locationButton;
                        tooltipData.text = getString(R.string.location_button_hint_text);
                        Tooltip.c tooltipListener = new Tooltip.c() {
                            @Override
                            public void a(Tooltip.e_2 view, boolean fromUser, boolean containsTouch) {
                                appSession.getConfig().setShowToolTipValue(false);
                            }

                            @Override
                            public void a() {
                            }

                            @Override
                            public void a(Tooltip.e_2 view) {
                            }

                            @Override
                            public void b(Tooltip.e_2 view) {
                            }

                            @Override
                            public void c(Tooltip.e_2 view) {
                            }
                        };
                        tooltip = new TooltipBuilder().build(mainActivity, tooltipData, tooltipListener);
                    }
                }
                if (!isSettled) {
                    isSettled = true;
                    if (searchPanel != null && searchPanel.isExpanded()) {
                        searchPanel.setExpanded(false);
                    }
                    if (searchPanel != null && searchPanel.getPanelState() == 0
                            && !searchPanel.isTransitioning() && isZoneShown()
                            && zoneManager.contains(mapController.getCenter()) && !hasSentDropRequest) {
                        LatLng center = mapController.getCenter();
                        ZoneData tappedZone = null;
                        if (center != null) {
                            tappedZone = zoneManager.findZoneAt(center, Integer.MAX_VALUE);
                        }
                        if (tappedZone != null) {
                            zoneManager.selectZone(tappedZone.getId());
                        } else {
                            zoneManager.selectZone(zoneManager.getSelectedZoneId().intValue());
                        }
                        zoneManager.moveToZone(center, zoneManager.isZoneLocked() ? -1.0F : 15.7F);
                    }
                }
                // The child fragment manager is used only while an activity is attached.
                if (getActivity() != null) {
                    Fragment subPanel = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
                    if (subPanel instanceof SubPanelFragment) {
                        ((SubPanelFragment) subPanel).onPanelShown();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Both frames are made visible at the start so they show during the slide. The
                // fade listener hides them again at its end.
                bottomContainer2.setVisibility(View.VISIBLE);
                bottomPanelFrame.setVisibility(View.VISIBLE);
                isSettled = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };
        fadeAnimationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                bottomContainer2.setVisibility(View.GONE);
                bottomPanelFrame.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // isActivityPaused stays true from the start of the fade until an enter animation
                // ends.
                isActivityPaused = true;
                extraViewContainer.setVisibility(View.GONE);
                setSnackBarVisibility(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };
        cabInfoObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Only a null notification or the "cab_info" key is handled. Every other key is
                // ignored.
                if (data != null && !"cab_info".equalsIgnoreCase(data.toString())) {
                    return;
                }
                Validatable cabInfoData = ConfigFetcher.get(mainActivity.getApplication()).getStore().get("cab_info");
                if (cabInfoData == null) {
                    // A cab_info entry that is not a BookingResponse still unregisters the
                    // observer without being handled.
                    handleMissingCabInfo();
                } else if (cabInfoData instanceof BookingResponse) {
                    PerfTrace.INSTANCE.start("cabinfo_parse");
                    handleCabInfoResponse(cabInfoData);
                }
                // This is a one-shot observer, so it detaches after the first matching update.
                unregisterCabInfoObserver();
            }
        };
        // -1 marks that no zone index is selected yet.
        selectedZoneIndex = -1;
        zoneTapListener = new ZoneTapListener() {
            @Override
            public void onZoneTapped(LatLng lng) {
                // Flat-fare zones never open the zone picker. A tap outside every zone hides it.
                if (zoneManager != null && zoneManager.isZoneEnabled()
                        && !"ZONE_TYPE_FLAT_FARE".equalsIgnoreCase(zoneManager.getZoneType())
                        && zoneManager.contains(lng)) {
                    if (!searchPanel.isLocationLocked() && !hasSentDropRequest
                            && zoneManager.getSelectedZoneId().intValue() != -1) {
                        zoneManager.setZoneActive(true);
                        zoneManager.applyZoneSelection();
                        searchPanel.showZonePicker();
                    }
                } else {
                    searchPanel.hideZonePicker();
                }
            }

            @Override
            public boolean isInsideZone(LatLng lng) {
                return zoneManager != null && zoneManager.contains(lng);
            }
        };
        rideCallback = new ResultCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                analyticsTracker.trackRideRequestFailed(throwable);
                OLog.info("TrackRideRequest failed", throwable);
            }

            @Override
            public void onSuccess(Object response) {
                // isAdded guarantees getActivity is non-null when the intent is built below.
                if (response == null || !isAdded()) {
                    return;
                }
                TrackRideRequestResponse trackRideResponse = (TrackRideRequestResponse) response;
                if (trackRideResponse != null && "SUCCESS".equalsIgnoreCase(trackRideResponse.getStatus())
                        && cabInfo != null) {
                    EtaInfo lastBookingInfo = findAllottedEta();
                    if (lastBookingInfo != null) {
                        Intent intent = new Intent(getActivity(), TrackRideActivity.class);
                        intent.putExtra("booking_id", lastBookingInfo.getLastBookingId());
                        intent.putExtra("category_id", lastBookingInfo.getCategoryId());
                        getActivity().startActivity(intent);
                    }
                }
            }
        };
        zoneRefreshCallback = new ZoneRefreshCallback();
        panelRefreshCallback = new PanelRefreshCallback();
    }

    private void playPanelEnterAnimation() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        // The panel slides in from 5% of the container height above its rest position. For
        // example, a height of 400 px starts it at -20. The bottom frame starts a full height
        // above.
        panelSlideAnimator.setFloatValues(-this.cabInfoContainer.getHeight() * 0.05F, 0.0F);
        bottomPanelAnimator.setFloatValues(-bottomPanelFrame.getHeight(), 0.0F);
        dropPulseAnimator.setFloatValues(getSubPanelHeight(), 0.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(animatorListener);
        // A sub panel supplies its own fade and slide animators. dropPulseAnimator is used only
        // when no sub panel is present.
        if (fragment instanceof SubPanelFragment) {
            SubPanelFragment subPanel = (SubPanelFragment) fragment;
            ObjectAnimator fadeAnimator = subPanel.createFadeAnimator(true);
            ObjectAnimator slideAnimator = subPanel.createSlideAnimator(true);
            animatorSet.playTogether(panelSlideAnimator, bottomPanelAnimator, fadeAnimator, slideAnimator);
        } else {
            animatorSet.playTogether(panelSlideAnimator, bottomPanelAnimator, dropPulseAnimator);
        }
        animatorSet.setDuration(200L);
        // The running fade is cancelled before the new set starts, so it cannot finish after the
        // enter animation has begun.
        AnimatorSet runningSet = this.fadeAnimator2;
        if (runningSet != null && runningSet.isRunning()) {
            this.fadeAnimator2.cancel();
        }
        animatorSet.start();
    }

    private void onDropSuggestionTapped() {
        if (pickupMarker != null) {
            // Tapping a suggestion turns off the tooltip and stores "never_show_sugg_drop", so the
            // suggestion is not offered again. The previous visibility is kept in
            // wasDropSuggestionVisible.
            dropTooltipEnabled = false;
            wasDropSuggestionVisible = isDropSuggestionVisible;
            isDropSuggestionVisible = false;
            preferences.edit().putBoolean("never_show_sugg_drop", true).apply();
            hideDropSuggestion();
            MapController controller = mapController;
            CameraMove.Builder builder = new CameraMove.Builder();
            builder.setTarget(pickupMarker.getPosition());
            builder.setDuration(250);
            builder.setCallback(new MapMoveCallback() {
                @Override
                public void onMapMoved(MapMovedState state, LatLng lng) {
                    updatePickupLocation(pickupLocation, true);
                }
            });
            controller.moveCamera(builder.build());
            // The selected marker replaces the stored one before tracking, so analytics receives
            // the new marker.
            pickupMarker = pickupRippleHelper.setSelected(true);
            analyticsTracker.trackDropSuggestion(pickupMarker, "tapped", dropSuggestionSource);
        }
    }

    private void resetToolbar() {
        toolbar.reset();
    }

    private void moveToCurrentLocation() {
        LatLng lng = mapCenterProvider.getLastLocation(null);
        // Nothing happens when no last location is known.
        if (lng != null) {
            // The pickup is replaced by a location with an empty address that has been through the
            // resolver.
            pickupLocation = locationResolver.resolveLocation(new LocationData("", lng));
            MapController controller = mapController;
            CameraMove.Builder builder = new CameraMove.Builder();
            builder.setTarget(pickupLocation.getLatLng());
            builder.setCallback(zoneRefreshCallback);
            controller.moveCamera(builder.build());
            // The button state is updated right away, without waiting for the camera move to
            // finish.
            updateLocationButton(true);
        }
    }

    private boolean isCategoryLocked;
    private AnimatorListenerAdapter panelAnimatorListener;
    private int splashTimeoutMillis;
    private boolean isFareUpdated;
    private boolean isBottomFragmentShown;
    private boolean isCategoryPriceEnabled;
    private boolean zoneAnimationSuppressed;
    private boolean categoryPanelsDirty;
    // common utility class to initialize, and handling various cabInfo's offered.
    private CabInfoParser cabInfoParser;
    private Button actionButton;
    private boolean isRefreshPending;
    private ViewVisibilityAnimator viewAnimator;
    private boolean isBookingScreenReady;
    private boolean isLayoutReady;
    private boolean pendingLocationUpdate = false;
    private boolean forceMapRefresh = true;
    int zoneId;
    private MapCallbacks mapConfig;
    private Animator.AnimatorListener sheetAnimatorListener;

    public class ZoneMapMoveListener implements MapMoveCallback {
        @Override
        public void onMapMoved(MapMovedState movedState, LatLng latLng) {
            // Reacts only while a zonal pickup is pending and the sub-panel container holds a
            // BookingFragment.
            if (BookingFragment.this.isPickupPending
                    && BookingFragment.this.getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                BookingFragment.this.showBookingControls();
            }
        }
    }

    public class CameraMoveListener implements MapMoveCallback {
        @Override
        public void onMapMoved(MapMovedState movedState, LatLng latLng) {
            BookingFragment.this.onCameraMoved();
        }
    }

    /**
     * Runs when the panel settles, and hides the bottom sheet once per cycle. isSheetAnimating
     * blocks repeats until handlePanelExpanded clears it. A booked or locked panel, or a category
     * lock, keeps the sheet logic from running.
     */
    private void handlePanelSettled() {
        if (searchPanel.getMode() == 0) {
            isMapMoveEnabled = true;
        }

        if (isZoneShown()) {
            if (isPickupPending) {
                zoneManager.hidePickupPoints();
            } else {
                zoneManager.hideZone(true);
            }
        }

        if (searchPanel.getContentView().getVisibility() == View.VISIBLE && searchPanel.isPanelShown() &&
                !bookingReset && !searchPanel.isPanelLocked()) {
            countDownTimer.cancel();
            if (!isSheetAnimating && isAdded()) {
                isSheetAnimating = true;
                viewAnimator.setVisibility(View.INVISIBLE, new View[]{bottomSheetView});
                // 4 is View.INVISIBLE, matching the sheet hidden above.
                searchPanel.setChildVisibility(4);
                if (!isCategoryLocked) {
                    pausePanelUpdates();
                    LatLng latLng = mapController.getCameraTarget();
                    if (latLng != null) {
                        // Snapshot of the camera target. handlePanelExpanded compares against it
                        // to decide whether to resolve again.
                        currentLocationData = locationResolver.resolve(new LocationData("", latLng));
                    }
                    if (searchPanel != null) {
                        searchPanel.setPickupHintVisible(true);
                    }
                    if (!isBottomFragmentShown) {
                        onSheetHidden();
                    }
                }
            }
        }
    }

    /**
     * Recenters only when no panel is expanded and exactly one child back stack entry exists.
     * Otherwise it just collapses the active panel. If the device location already matches a known
     * pickup point, the camera stays put and only the flags are reset.
     */
    private void centerOnCurrentLocation() {
        if (!isSubPanelExpanded() && getChildFragmentManager().getBackStackEntryCount() == 1) {
            Location mUserCurrentLocation = appSession.getCurrentLocation();
            collapseBottomPanel();
            LatLng latLng = null;
            if (mUserCurrentLocation != null) {
                latLng = new LatLng(mUserCurrentLocation.getLatitude(), mUserCurrentLocation.getLongitude());
            }

            if (mapCenterProvider.findPickupPoint(latLng) == null) {
                mapCenterProvider.reset();
                mapCenterProvider.setCenteringEnabled(true);
                if (latLng != null) {
                    CameraMoveRequest.Builder builder = new CameraMoveRequest.Builder();
                    builder.setTarget(latLng);
                    builder.setZoom(15f);
                    // The location used here is not null, because the camera only moves when
                    // latLng was built from it. The flags below are reset only when the move
                    // finishes, not when it is cancelled.
                    builder.setCallback((zoomState, cameraPosition) -> {
                        if (zoomState == MapMovedState.FINISHED) {
                            // Inside a displayed zone, the camera zooms to the whole zone and the
                            // pickup counts as resolved. Outside, the normal map-moved handling
                            // runs.
                            if (isZoneShown() && zoneManager.isInsideZone(new LatLng(mUserCurrentLocation.getLatitude(), mUserCurrentLocation.getLongitude()))) {
                                zoneManager.zoomToZone(-1.0f, (moveState, loc) -> BookingFragment.this.onMapMoved(moveState));
                                setPickupResolved(true);
                            } else {
                                setPickupResolved(false);
                                BookingFragment.this.onMapMoved(zoomState);
                            }

                            if (dropRippleHelper != null && dropRippleHelper.isSelected() && !isZoneShown()) {
                                dropMarker = dropRippleHelper.setSelected(false);
                            }
                            isFareUpdated = false;
                            setPickupFlags(false);
                            isCabRequestActive = false;
                        }
                    });
                    mapController.moveCamera(builder.build());
                }
            } else {
                isFareUpdated = false;
                setPickupFlags(false);
            }
        } else {
            collapseActivePanels();
        }
    }

    private void notifyMapFinished() {
        onMapMoved(MapMovedState.FINISHED);
    }

    public static BookingFragment newInstance() {
        BookingFragment obacFragment = new BookingFragment();
        obacFragment.setArguments(new Bundle());

        return obacFragment;
    }

    private void maybeShowIntro() {
        if (appSession.getAppConfig().getAppState() == AppState.OFFLINE_STATE) {
            return;
        }
        if (!canProceedWithoutFpIntro()
                && toolbar.hasVisibleTabs()
                && !toolbar.isPromptShowing()
                && (appSession.getCustomerProfile().shouldShowTabIntro()
                || toolbar.isOutstationSelected() && appSession.getAppConfig().shouldShowOutstationIntro()
                || toolbar.isSelfDriveSelected() && appSession.getAppConfig().shouldShowDriveIntro()
        )) {
            bookingHandler.sendEmptyMessage(6);
        }
    }

    private void showDropPromptText() {
        ConfigurationResponse configResponse = appSession.getAppConfig().getConfigurationResponse();
        if (configResponse != null && StringUtils.isNotEmpty(configResponse.mDropPrompFavouritetext)) {
            searchPanel.showDropPrompt(getActivity(), configResponse.mDropPrompFavouritetext);
        }
    }

    private boolean isSuggDropHidden() {
        return preferences.getBoolean("never_show_sugg_drop", false);
    }

    /**
     * Runs only once both the cab info response and the map are available. Booking state 0 applies
     * the categories, state 2 handles a retry, and any other state only updates the config. The
     * parse trace is stopped only on this path.
     */
    private void applyCabInfo() {
        if (cabInfo != null && mapController.isMapReady()) {
            CustomerSession config = appSession.getAppConfig();
            boolean isCountryChanged = false;
            CountryDetails countryDetails = cabInfo.countryDetails;
            // The country change has to be checked before setCountryDetails stores the new
            // details, because the check compares against what config holds now.
            if (countryDetails != null && config.isCountryChanged(countryDetails.getCountryCode())) {
                isCountryChanged = true;
            }

            if (countryDetails != null) {
                config.setCountryDetails(countryDetails);
            }

            if (isCountryChanged) {
                refreshSelectUserUi();
            }

            if (countryDetails != null && StringUtils.isNotEmpty(countryDetails.getCountryCode())) {
                config.setCountry(countryDetails.getCountryCode());
            }

            if (countryDetails != null && StringUtils.isNotEmpty(countryDetails.getCurrencyCode())) {
                config.setCurrency(countryDetails.getCurrencyCode());
            }

            if (cabInfo.mOMAttributes != null) {
                config.setOmAttributes(cabInfo.mOMAttributes);
            }

            UserProfile profile = appSession.getCustomerProfile();

            // A Select subscription flag that differs from the cached profile means the profile is
            // stale.
            if (cabInfo.mSelectAttributes != null && profile != null && profile.getSelectData() != null && cabInfo.mSelectAttributes.isSubscribed != profile.getSelectData().isSubscribed) {
                // update ProfileObject
                requestProfileData();
            }

            isCategoryPriceEnabled = cabInfo.mIsCategoryPriceEnabled;

            // A successful response after retries resets the counter and brings the bottom panel
            // back.
            if (retryCount > 0) {
                retryCount = 0;
                showBottomPanel(true);
            }

            switch (bookingState) {
                case 0:
                    showRetryConfig(cabInfo.retryBookingId);

                    if (cabInfo.isNotEmpty()) {

                        cabInfoParser.parse(cabInfo);

                        // The zone was selected before, but this zonal response has no boundary.
                        // Forget the zone and request cab info again for the same pickup.
                        if (zoneId != -1 && cabInfoParser.isZoneSelected()) {
                            if (cabInfo.isZonal() && cabInfo.getZoneBoundaryInfo() == null) {
                                zoneId = -1;
                                requestCabInfo(getPickupLatLng());
                            }
                        }

                        ZoneBoundaryInfo zone = cabInfo.getZoneBoundaryInfo();
                        isPickupPending = cabInfo.isZonal();
                        // Reads as: pickup is pending and a boundary is present.
                        if (!(!isPickupPending || zone == null)) {
                            // isNewZone runs before zoneId is overwritten, so the new zone is
                            // compared with the previous one and is shown only once.
                            if (isNewZone(zone)) {
                                onZoneReady();
                            }

                            zoneId = zone.getZoneId();
                        }

                        applySuggestedPickup();
                        applyCategoryData(cabInfoParser.getCategories(cabInfo));
                    } else {
                        OLog.e("CabInfoParser : Category list is empty for mBookingState == 0");
                    }
                    appSession.getAppConfig().setIsFeedbackSubmitted(false);
                    break;
                case 2:
                    handleRetryCabInfo();
                    break;
            }
            PerfTrace.INSTANCE.stop("cabinfo_parse");
        }
    }

    /**
     * Due when it has never been shown, where the stored time is 0. After that it is due only once
     * the configured number of days has passed. Without a config it is not due.
     */
    private boolean isDropTooltipDue() {
        ConfigurationResponse configResponse = appSession.getAppConfig().getConfigurationResponse();
        long dropTooltipTime = preferences.getLong("sugg_drop_tooltip_time", 0L);
        if (dropTooltipTime == 0L) {
            return true;
        }

        return configResponse != null && daysSince(dropTooltipTime) > configResponse.mDropSuggestPromptMaxdays;
    }

    /**
     * The zone is drawn unless the bottom sheet is expanded. Nothing further happens while the
     * pointer bounces. The zone intro event takes precedence over focusing the zone.
     */
    private void onZoneReady() {
        if (zoneManager != null && !isBottomSheetExpanded) {
            zoneManager.showZone();
        }

        if (mapPointer.isBouncing()) {
            return;
        }

        isActivityPaused = true;

        if (isZoneShown()) {
            cancelPanelAnimations();
            if (zoneManager.isZoneIntroRequired() && !canProceedWithoutFpIntro()) {
                EventBus.getDefault().post(new LocationPermissionEvent(4224));
            } else if (searchPanel.getMode() == 0 && !searchPanel.isEditing()) {
                CabInfo selectedCabInfo = getCabInfo(selectedCategory.getId());
                if (selectedCabInfo != null) {
                    setSelectDetails(selectedCabInfo.getCategoryInfo().getSelectDetails());
                }
                runWhenMapReady(() -> {
                    if (!zoneAnimationSuppressed && canAnimateZone()) {
                        // FINISHED selects the pickup point for the current pickup and CANCELED
                        // snaps to it. In every state the point at the selected index is then
                        // applied and the pickup marked resolved.
                        zoneManager.focusZone((state, latLng) -> {
                            switch (state) {
                                case FINISHED:
                                    zoneManager.selectPickupPoint(pickupLocation.getLatLng(), -1.0F);
                                    break;
                                case CANCELED:
                                    zoneManager.snapToPickupPoint(pickupLocation.getLatLng());
                                    break;
                                default:
                                    break;
                            }
                            setPickupPoint((ZonePickupPoint) zoneManager.getPickupPoints().get(zoneManager.getSelectedIndex()));
                            setPickupResolved(true);
                        });
                    }
                });
            }
        }
    }

    private void clearDropLocation() {
        appSession.getAppConfig().clearCachedDropLocation();
    }

    /**
     * A suggested pickup is applied at most once per coordinate, tracked by the known-pickup set.
     * It is skipped while a zone is shown or a custom pickup exists. Centering is switched off on
     * every path, including when nothing was applied.
     */
    private void applySuggestedPickup() {
        if (!isZoneShown() && !appSession.getAppConfig().isCustomPickupLocationAvailable() &&
                cabInfo.suggestPickupLat != null && cabInfo.suggestPickupLng != null) {
            // The suggested coordinates arrive as strings and are parsed here.
            LatLng pickUpSuggessLatLng = new LatLng(Double.valueOf(cabInfo.suggestPickupLat),
                    Double.valueOf(cabInfo.suggestPickupLng));

            if (!mapCenterProvider.isKnownPickup(pickUpSuggessLatLng)) {
                mapCenterProvider.addKnownPickup(pickUpSuggessLatLng);

                if (!mapPointer.isBouncing()) {
                    if (cabInfo.suggestPickupMarker) {
                        selectSuggestedPickup(pickUpSuggessLatLng);
                    } else {
                        moveToCurrentLocation();
                    }
                }
            }
        }
        mapCenterProvider.setCenteringEnabled(false);
    }

    /**
     * Cancels both timers from startSplashTimers, so neither the GPS nor the splash fallback fires
     * after the screen is ready.
     */
    private void removeTimerMessages() {
        bookingHandler.removeMessages(2);
        bookingHandler.removeMessages(3);
    }

    /**
     * isFareUpdated lets only the first camera move after a reset update the camera.
     * centerOnCurrentLocation clears the flag again.
     */
    private void onLocationReceived() {
        LatLng latLng = mapController.getCameraTarget();
        if (latLng != null && !isFareUpdated && MapUtils.hasMoved(getPickupLatLng(), latLng)) {
            isFareUpdated = true;
            updateMapCamera();
        }
    }

    private void showPickupSheet() {
        zoneManager.showPickupPoints();

        if (searchPanel.getMode() == 0) {
            searchPanel.setPickupLocation(pickupLocation, true);
            searchPanel.setPickupText(pickupLocation, getResources().getColor(R.color.ola_text_light_black), 0);
        }
    }

    private void registerLocationListener() {
        // One-shot: the resolver stops after the first resolution restores the saved pickup.
        locationResolver.start(new LocationResolver.OnLocationResolvedListener() {
            @Override
            public void onResolved() {
                BookingFragment.this.restoreSavedPickup();
                BookingFragment.this.locationResolver.stop();
            }
        });
    }

    private void clearZones() {
        if (zoneManager != null) {
            zoneManager.clearZone();
            zoneManager.clearPickupPoints();
        }
    }

    /**
     * Also removes the cached cab info response, so it is not delivered when observing starts
     * again.
     */
    private void unregisterCabInfoObserver() {
        ConfigFetcher.getInstance(mainActivity.getApplication()).getStore().deleteObserver(cabInfoObserver);
        ConfigFetcher.getInstance(mainActivity.getApplication()).getStore().remove("cab_info");
    }

    /**
     * The navigation controller is toggled even without a view. The toolbar listener is touched
     * only when the view exists.
     */
    private void disableNavigationClick() {
        mainActivity.getNavigationController().setNavigationEnabled(false);
        if (getView() == null) {
            return;
        }
        toolbar.setNavigationOnClickListener(null);
    }

    /**
     * Applies only while a cab request is active. It replaces the pickup with the device location,
     * when one is known, and drops a retained pickup from the search panel.
     */
    private void saveCurrentLocation() {
        if (isCabRequestActive) {
            Location currentLocation = appSession.getCurrentLocation();
            if (currentLocation != null) {
                LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                pickupLocation = locationResolver.resolve(new LocationData("", currentLatLng));
            }
            if (searchPanel.hasPickup() && appSession.getAppConfig().isRetainPickupEnabled()) {
                searchPanel.clearPickup();
            }
        }
    }

    private void showMapFrame() {
        if (getView() != null && !isBottomSheetExpanded) {
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    private void resetCustomPickup() {
        appSession.getAppConfig().resetCustomPickupLocation();
    }

    private void enableNavigationClick() {
        mainActivity.getNavigationController().setNavigationEnabled(true);
        if (getView() == null) {
            return;
        }
        toolbar.setNavigationOnClickListener(clickListener);
    }

    /**
     * Every category page goes back to its first tab with the current pickup, and the dirty flag
     * is cleared.
     */
    private void updateCategoryMarkers() {
        categoryPanelsDirty = false;
        List<CabInfo> cabInfoList = getCabInfoList();
        if (cabInfoList != null) {
            for (CabInfo item : cabInfoList) {
                SearchPanel toolPanel = item.getSearchPanel();
                if (toolPanel != null) {
                    toolPanel.updatePickupLocation(pickupLocation, false);
                    toolPanel.resetPanel();
                    toolPanel.selectTab(0, false);
                }
            }
        }
    }

    /**
     * Counterpart of handlePanelSettled. It fades the sheet back in over 150 ms, but only if that
     * method hid it.
     */
    private void handlePanelExpanded() {
        if (zoneManager != null) {
            zoneManager.showPickupPoints();
        }

        if (searchPanel.getContentView().getVisibility() == View.VISIBLE && searchPanel.isPanelShown()) {
            if (isSheetAnimating) {
                viewAnimator.animateVisibility(View.VISIBLE, 150, new View[]{bottomSheetView});
                searchPanel.animateVisibility(View.VISIBLE, 150);
                isSheetAnimating = false;
                if (!isCategoryLocked) {
                    if (!isZoneShown() || "ZONE_TYPE_FLAT_FARE".equals(zoneManager.getZoneType()) || !zoneManager.isInsideZone(mapController.getCameraTarget()) || searchPanel.getMode() != 0 || searchPanel.isEditing()) {
                        searchPanel.setPickupHintVisible(false);
                    }
                    if (!isBottomFragmentShown) {
                        onSheetShown();
                    }
                }

                // A pending camera location is resolved again only when the camera has moved since
                // the last snapshot. In mode 0 it becomes the pickup. When the drop is selected it
                // becomes the drop and its waypoint. It is pushed to the map either way, and then
                // the flag is cleared.
                if (pendingLocationUpdate) {
                    if (!currentLocationData.getLatLng().equals(mapController.getCameraTarget())) {
                        currentLocationData = locationResolver.resolve(new LocationData("", mapController.getCameraTarget()));
                        if (searchPanel.getMode() == 0) {
                            pickupLocation = currentLocationData;
                        } else if (searchPanel.isDropSelected()) {
                            dropLocation = currentLocationData;
                            updateWayPoint(dropLocation);
                        }
                    }
                    pushLocationToMap(currentLocationData, false);
                    pendingLocationUpdate = false;
                }
            }
        }
    }

    private void resetToolbar2() {
        toolbar.applyDarkTheme();
    }

    private void handleFirstLaunch() {
        removeTimerMessages();
        analyticsTracker.onBookingScreenLaunched();
        isBookingScreenReady = true;

        if (isPowerSaveEnabled()) {
            showBookingScreenElements();
        }

        // The first-launch flag is cleared right after it is read, so the bottom panel is shown
        // this way only once.
        if (appSession.getAppConfig().isBookingScreenFirstLaunch()) {
            showBottomPanel(false);
        }
        appSession.getAppConfig().setBookingScreenFirstLaunch(false);
    }

    private boolean isIdleState() {
        return !isPowerSaveEnabled() && bookingState == 0;
    }

    private void onResumeBooking() {
        removeTimerMessages();

        appSession.getAppConfig().setBookingScreenFirstLaunch(false);
        isBookingScreenReady = true;
        // Showing booking screen elements
        // But for first time show botom panel after displaying Map Marker
        if (!isIdleState() || !mapPointer.isBouncing()) {
            showBookingScreenElements();
        }

        // Cab info is requested on resume only when none is held and a real location exists.
        if (cabInfo == null && hasActualLocation()) {
            startCabSearch();
        }
    }

    /**
     * A config response that is already cached is consumed, and the observer is dropped, because
     * nothing more is expected. Otherwise the fragment waits for it.
     */
    private void registerConfigObserver() {
        ObservableData store = ConfigFetcher.getInstance(getActivity().getApplicationContext()).getStore();
        if (store.get("app_config_without_auth") != null) {
            OLog.d("Config data updater response is available");
            store.remove("app_config_without_auth");
            store.deleteObserver(configObserver);
        } else {
            store.addObserver(configObserver);
        }
    }

    /**
     * Returns the first category whose CTA is "alloted", spelled as in the data. HashMap order is
     * unspecified, so if several match, any one may be returned.
     */
    private EtaInfo findAllottedEta(){
        if(cabInfo != null){
            HashMap<String, EtaInfo> etaHashMap = cabInfo.getEtaHashMap();
            if(etaHashMap != null && !etaHashMap.isEmpty()){
                for (String categoryName: etaHashMap.keySet()){
                    EtaInfo cabDetailed = etaHashMap.get(categoryName);
                    if(cabDetailed != null && "alloted".equals(cabDetailed.getCta())){
                        return cabDetailed;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A cached profile is consumed without observing. A pending refresh flag triggers one request
     * and is then cleared, so the refresh is not repeated. The Select UI is updated on every path.
     */
    private void registerProfileObserver() {
        ObservableData store = ConfigFetcher.getInstance(getActivity().getApplicationContext()).getStore();
        Validatable profile = store.get("profile_data");
        CustomerSession config = appSession.getAppConfig();

            if (profile != null) {
                store.remove("profile_data");
            } else if (config.isRefreshProfile()) {
                requestProfileData();
                store.addObserver(profileObserver);
                config.setRefreshProfile(false);
            } else {
                store.addObserver(profileObserver);
            }
        refreshSelectUserUi();
    }

    private CabInfo getSelectedCabInfo() {
        return selectedCategory != null ? getCabInfo(selectedCategory.id) : null;
    }

    /**
     * Fallback timers for the launch screen, both in milliseconds. The GPS timer (message 2) is
     * scheduled only when no current location is known, and the config timeout there is in
     * seconds. The splash timer (message 3) is always scheduled and is pushed to end 2000 ms after
     * the GPS timer so that it fires second. Example: a GPS timeout of 5 gives 5000 ms, and a
     * splash timeout of 4 gives 4000 ms, raised to 7000 ms. When a location is already known, the
     * GPS value stays at 2000 and the splash timer still has to exceed it.
     */
    private void startSplashTimers() {
        gpsTimeoutMillis = 2000;
        ConfigurationResponse configResponse = appSession.getAppConfig().getConfigurationResponse();
        if (appSession.getCurrentLocation() == null) {
            if (configResponse != null && configResponse.getGpsTimeout() != 0) {
                gpsTimeoutMillis = configResponse.getGpsTimeout() * 1000;
            }
            bookingHandler.sendEmptyMessageDelayed(2, gpsTimeoutMillis);
        }

        splashTimeoutMillis = 6000;
        if (configResponse != null && configResponse.getSplashTimeout() != 0) {
            splashTimeoutMillis = configResponse.getSplashTimeout() * 1000;
        }

        // Also covers an equal value: splash 2 and GPS 2 give 4000 ms, not 2000 ms.
        if (splashTimeoutMillis <= gpsTimeoutMillis) {
            splashTimeoutMillis = gpsTimeoutMillis + 2000;
        }

        bookingHandler.sendEmptyMessageDelayed(3, splashTimeoutMillis);
        OLog.e("Exiting splash timers set");
    }

    /**
     * Cached waypoints are reused only within an hour of the stored drop time. The gap is in
     * seconds, so 3600 is one hour. Older data is cleared from config and from the search panel.
     */
    private LocationData getLastWayPoint() {
        Long dropTimestamp = appSession.getAppConfig().getDropTimeStamp();
        long timeGap = (System.currentTimeMillis() - dropTimestamp) / 1000L;
        if (timeGap < 3600L) {
            ArrayList<LocationData> wayPoints = appSession.getAppConfig().getWayPointsData();
            if (wayPoints != null && wayPoints.size() > 0) {
                return wayPoints.get(wayPoints.size() - 1);
            }
        } else {
            appSession.getAppConfig().clearCachedDropLocation();
            searchPanel.setDropLocation(null, false);
        }
        return null;
    }

    /**
     * Start point priority, from last to first applied: deep-link location, then custom pickup,
     * then the profile's user location, then a fixed fallback coordinate. The pickup counts as
     * already resolved when a session pickup or a custom pickup exists.
     */
    private void initMap() {
        LatLng agencyLatLng;
        Location location = appSession.getCustomerProfile().getUserLocation();
        float zoom = 6f;
        if (location != null) {
            agencyLatLng =  new LatLng(location.getLatitude(),location.getLongitude());
            zoom = 15f;
        } else {
            agencyLatLng = new LatLng(13.435107,77.5646793);
        }

        boolean isFavLocationCashed = false;
        if (appSession.getDeepLinkInfo().mPickupLatLng != null) {
            isFavLocationCashed = true;
        }

        if (appSession.getAppConfig().getCustomPickupLocation() != null) {
            agencyLatLng = appSession.getAppConfig().getCustomPickupLocation();
            isFavLocationCashed = true;
        }

        LatLng deepLinkLatLng = processDeepLinkLocations();
        if (deepLinkLatLng != null) {
            agencyLatLng = deepLinkLatLng;
        }

        setPickupResolved(isFavLocationCashed);
        pickupLocation = locationResolver.resolve(new LocationData("", agencyLatLng));
        // Marks the location as an initial value unless the user set a custom pickup.
        pickupLocation.initValue = !appSession.getAppConfig().isCustomPickupLocationAvailable();
        // Both fields refer to the same LocationData object.
        currentLocationData = pickupLocation;
        MapController.MapFragmentBuilder builder = new MapController.MapFragmentBuilder();
        builder.attach(getChildFragmentManager(), R.id.container_map);
        builder.setGesturesEnabled(true);
        builder.setTarget(agencyLatLng);
        builder.setZoom(zoom);
        builder.setMapReadyListener(this);
        builder.setMarkerClickListener(this);
        builder.setZoom(15.0F);
        builder.setMapCallbacks(mapConfig);
        mapController = builder.build();
    }

    private int getSheetHeight() {
        if (extraView == null) {
            return 0;
        }
        return extraView.getHeight();
    }

    private boolean isCurrentCabUnavailable() {
        CabInfo selectedCabInfo = getSelectedCabInfo();
        return selectedCabInfo == null || selectedCabInfo.isUnavailable();
    }

    /**
     * Picks one nearby cab of the selected category. If the ETA is below etaThreshold (5), it
     * takes the fifth cab when more than five are listed, otherwise the last one. If the ETA is at
     * or above the threshold, it takes the first cab. Example: ETA "3" with 8 cabs gives index 4,
     * with 3 cabs gives index 2, and ETA "7" gives index 0. The result is null while a retry is
     * counted or the category has no cabs. selectedCategory must be set.
     */
    private CabInfo getEtaSuggestion() {
        if (cabsByCategory != null && retryCount <= 0) {
            List<CabInfo> categorizedCabs = cabsByCategory.get(selectedCategory.getId());
            if (categorizedCabs != null && !categorizedCabs.isEmpty()) {
                // An empty ETA counts as 0, so it is below the threshold. Any other ETA string has
                // to be a whole number for Integer.valueOf.
                int currentEta = !TextUtils.isEmpty(selectedCategory.getEta()) ? Integer.valueOf(selectedCategory.getEta()) : 0;
                if (categorizedCabs != null && !categorizedCabs.isEmpty()) {
                    return currentEta < etaThreshold ?
                            categorizedCabs.size() > fallbackIndex ?
                                    categorizedCabs.get(fallbackIndex -1) :
                                    categorizedCabs.get(categorizedCabs.size() -1) :
                            categorizedCabs.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Navigation, notifications and search stay disabled while the cab info request is in flight.
     */
    private void startCabSearch() {
        if (mapController != null) {
            forceMapRefresh = true;
        }
        disableNavigationClick();
        updateNotificationButton(false);
        searchPanel.setSearchEnabled(false);
        EventBus.getDefault().post(new CabInfoRequestEvent());
    }

    private Message buildCabInfoMessage() {
        Message pollingMessage = Message.obtain();
        pollingMessage.what = 2005;
        pollingMessage.arg1 = getPollingInterval();
        return pollingMessage;
    }

    private void showNoInternet() {
        cabInfoParser.clear();
        setCabList((List) null);
        setBookingMode(true);
        EventBus.getDefault().post(
                new EventCabInfoFailure(getString(R.string.no_internet),
                        EventCabInfoFailure.FailureType.NO_INTERNET,
                        getString(R.string.nointernet_header),
                        getString(R.string.nointernet_desc))
        );
    }

    /**
     * Falls back to 2 waypoints when no configuration has been loaded.
     */
    private int getMaxWayPoints() {
        ConfigurationResponse configResponse = appSession.getAppConfig().getConfigurationResponse();
        return configResponse != null ? configResponse.getMaxWayPoints() : 2;
    }

    private void showBookingControls() {
        if (getView() == null) {
            return;
        }
        bottomContainer.setVisibility(View.VISIBLE);
        locationButton.setVisibility(View.VISIBLE);
        locationButton.setEnabled(true);
    }

    private boolean isDetachedFromView;
    private Button allowPermissionButton;
    private PanelController panelController;
    private ScreenState screenState = new ScreenState();

    /**
     * Returns 0 when there is no configuration. Otherwise it uses the peak interval, or the
     * citywise fare interval once the screen is ready to book.
     */
    private int getPollingInterval() {
        ConfigurationResponse configurationResponse = appSession.getSessionInfo().getConfigurationResponse();
        int pollingInterval = 0;
        if (configurationResponse != null) {
            pollingInterval = configurationResponse.mPeakPollingInterval;
            if (this.isReadyToBook()) {
                pollingInterval = configurationResponse.mCitywiseFarePollingInterval;
            }
        }
        return pollingInterval;
    }

    /**
     * The camera moves before the ConfirmationFragment check, so the fallback view applies even
     * while confirmation is showing. The overlay itself is skipped there, and also when the user
     * is validly offline and the session is offline.
     */
    private void showNoLocationOverlay() {
        final Fragment processingFragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        // Zoomed-out fallback camera while the user's location is unknown
        this.mapController.animateCamera(new RouteBounds.CameraUpdateBuilder()
                .setTarget(new LatLng(13.435107, 77.5646793)).setZoom(6.0F)
                .setOnMapMovedListener((OnMapMovedListener) (mapMovedState, latLng) ->
                        BookingFragment.this.pushLocationToMap(BookingFragment.this.pickupLocation, true)
                ).build());

        if (processingFragment instanceof ConfirmationFragment) {
            return;
        }
        this.analyticsTracker.trackLocationUnavailable();
        if (this.appSession.getConfig().isOfflineValid() && this.appSession.getSessionInfo().isOfflineState()) {
            return;

        }
        // Inflation happens only while the root is unresolved. After an earlier inflate the stub
        // is gone from the hierarchy and findViewById returns null, so the else branch looks the
        // inflated views up directly.
        if (this.getView() != null && this.bottomConstraintLayout == null) {
            ViewStub viewStub = (ViewStub) this.getView().findViewById(R.id.view_no_location_overlay);
            if (viewStub != null) {
                View inflate = viewStub.inflate();
                this.bottomConstraintLayout = inflate.findViewById(R.id.overlayLayout);
                this.noLocationSearchPanel = inflate.findViewById(R.id.no_location_search_panel);
            } else {
                this.bottomConstraintLayout = this.getView().findViewById(R.id.overlayLayout);
                this.noLocationSearchPanel = this.getView().findViewById(R.id.no_location_search_panel);
            }
            this.noLocationSearchPanel.setOnClickListener(this);
            this.bindLowGpsPrimer(bottomConstraintLayout);
        }
        // 0 is View.VISIBLE.
        if (bottomConstraintLayout != null && bottomConstraintLayout.getVisibility() != 0) {
            bottomConstraintLayout.setVisibility(View.VISIBLE);
        }
        analyticsTracker.trackNoLocationOverlayShown();
        onOverlayShown();
        setLocationButtonVisible(true);
    }

    /**
     * Pending messages with what 2005 are removed first, and cab info polling then starts again.
     */
    private void resetPolling() {
        stopCabInfoPolling();
        bookingHandler.removeMessages(2005);
        startCabInfoHandler();
    }

    /**
     * Works like showNoLocationOverlay, but it never moves the camera and it also shows while
     * offline.
     */
    private void showLocationPermissionOverlay() {

        final Fragment processingFragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        if (processingFragment instanceof ConfirmationFragment) {
            return;
        }
        if (this.getView() != null && this.confirmLayout == null) {
            ViewStub viewStub = (ViewStub) this.getView().findViewById(R.id.location_permission_overlay);
            if (viewStub != null) {
                View inflate = viewStub.inflate();
                this.confirmLayout = inflate.findViewById(R.id.overlayLayout);
                this.enterLocationText = (TextView) inflate.findViewById(R.id.enter_location_textview);
                this.allowPermissionButton = inflate.findViewById(R.id.allow_permission);
                this.actionButton = inflate.findViewById(R.id.go_to_set_cta);
            } else {
                this.confirmLayout = this.getView().findViewById(R.id.overlayLayout);
                this.enterLocationText = this.getView().findViewById(R.id.enter_location_textview);
                this.allowPermissionButton = this.getView().findViewById(R.id.allow_permission);
                this.actionButton = this.getView().findViewById(R.id.go_to_set_cta);
            }
            this.enterLocationText.setOnClickListener(this);
            this.actionButton.setOnClickListener(this);
            this.allowPermissionButton.setOnClickListener(this);
            this.showLocationPermissionPrompt(confirmLayout);
        }
        if (this.confirmLayout != null && this.confirmLayout.getVisibility() != 0) {
            this.confirmLayout.setVisibility(View.VISIBLE);
        }
        this.onOverlayShown();
        this.setLocationButtonVisible(true);
    }

    private void checkLocationStatus() {
        final int status = com.lorvinor.customer.utils.StringUtils.getLocationMode(this.mainActivity.getApplicationContext());
        // Status 0 always shows the overlay; 1, 2 and 4 only when no user location is known
        switch (status) {
            case 0:
                // The overlay path animates the map camera, so it waits until the map has loaded.
                if (this.isMapLoaded) {
                    this.showNoLocationOverlay();
                }
                break;
            case 1:
            case 2:
            case 4:
                if (this.appSession.getUserInfo().getUserLocation() == null && this.isMapLoaded) {
                    this.showNoLocationOverlay();
                }
                break;
            case 3:
                break;
            default:
                break;
        }
        OLog.d("UserInfo " + this.appSession.getUserInfo());
        OLog.d("UserLocation" + this.appSession.getUserInfo().getUserLocation());

    }

    private void showOfflineNoHashError() {
        EventBus.getDefault()
                        .post(new EventOfflineFailure(this.getString(R.string.offline_no_hash), EventOfflineFailure.FailureType.OFFLINE_NO_HASH));
    }

    /**
     * A single waypoint entry does not count; at least two are needed. selectedCategory is read
     * only after the list check passes, and it must be non-null then.
     */
    private boolean hasWayPoints() {

        ArrayList<LocationData> wayPoints = this.appSession.getSessionInfo().getWayPointsData();
        return wayPoints != null && wayPoints.size() > 1 && this.selectedCategory.isWayPointEnabled;
    }

    private void showOfflineNoLocationError() {
        EventBus.getDefault()
                        .post(new EventOfflineFailure(this.getString(R.string.offline_loc_unavailable), EventOfflineFailure.FailureType.OFFLINE_NO_LOC));
    }

    /**
     * equalsIgnoreCase returns false for a null name, so a missing category is never a rental
     * type.
     */
    private boolean isRentalTripType() {
        return "local".equalsIgnoreCase(this.currentCategoryName) ||
                "outstation".equalsIgnoreCase(this.currentCategoryName) ||
                "self_drive".equalsIgnoreCase(this.currentCategoryName);
    }

    /**
     * Needs a config for the selected category, a bookingStatus of exactly 1, and the condition
     * check to pass. A null config returns false. selectedCategory must be non-null.
     */
    private boolean hasActiveBooking() {
        final CityConfig cityConfig = this.getCityConfig(this.selectedCategory.id);
        return cityConfig != null && cityConfig.bookingStatus == 1
                && isConditionMet((ConditionCheck) () -> cityConfig.isBookingStatusActive(cityConfig.bookingStatus));
    }

    private void hideProgressView() {
        this.bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Acts only when offline mode is valid or retries are exhausted. With a network and no valid
     * offline mode, the server is reported unavailable. Otherwise connectivity is reported lost,
     * unless the state is already OFFLINE_STATE.
     */
    private void handleServerUnreachable() {
        if (this.appSession.getConfig().isOfflineValid() || this.isRetryLimitReached()) {
            if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(this.mainActivity.getApplicationContext())
                            && !this.appSession.getConfig().isOfflineValid()) {
                this.onServerAvailabilityChanged(false);
            } else if (this.appSession.getSessionInfo().getAppState() != AppState.OFFLINE_STATE) {
                this.onConnectivityChanged(false);
            }
            this.analyticsTracker.trackServerError("unable to reach server");
        }
    }

    /**
     * 8 is View.GONE. After hiding, connectivity is re-evaluated because the overlay may have
     * covered the offline UI.
     */
    private void hideNoLocationOverlay() {
        if (this.bottomConstraintLayout != null && this.bottomConstraintLayout.getVisibility() == View.VISIBLE) {
            this.bottomConstraintLayout.setVisibility(View.GONE);
            this.bottomConstraintLayout = null;
            setLocationButtonVisible(false);
            this.onConnectivityChanged(com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(this.getContext()));
        }
    }

    private void showWayPointFtue() {
        final View wayPointsView = this.searchPanel.getWayPointsView();
        if (this.shouldShowWayPointHint() && wayPointsView != null) {
            final ConfigurationResponse configurationResponse = this.appSession.getSessionInfo().getConfigurationResponse();
            // The configured intro text wins when it is non-empty. "@max_waypoints" is replaced by
            // the limit, so with a max of 3 the text reads "...3...".
            final String text =
                            ((configurationResponse != null && StringUtils.isNotEmpty(configurationResponse.introWaitingTimeText)) ? configurationResponse.introWaitingTimeText : this.getString(R.string.ftui_text))
                                            .replace("@max_waypoints", String.valueOf(this.getMaxWayPoints()));
            // The prompt is shown 100 ms later on this thread's looper.
            new Handler().postDelayed(() -> new r2.a.a.a.b.l(BookingFragment.this.mainActivity, R.style
                            .MaterialTapTargetPromptTheme)
                            .a(wayPointsView)
                            .c(R.dimen.margin_25)
                            .a(text)
                            .g(R.string.intro_button_ok)
                            .d(R.dimen.margin_200)
                            .b(R.dimen.margin_60)
                            .a(new IntroPromptStyle())
                            .K(), 100L);
            // The preference is stored right away, not when the prompt appears, so the tip counts
            // as shown even if the fragment goes away within those 100 ms.
            this.appSession.getUserInfo().updateWayPointFTUEPreference();
            analyticsTracker.trackEvent("way_point_FTUE_shown");
        }
    }

    /**
     * Only one bottom panel is active at a time; the plain bottom fragment is checked first.
     */
    private void collapseBottomPanel() {
        if (this.isBottomFragmentShown()) {
            this.bottomFragment.hideRateCard();

        } else if (this.isTabBottomFragmentShown()) {
            this.tabBottomFragment.hideRateCard();
        }
    }

    private void updateMapCamera() {
        // The camera is adjusted only after at least one update, with fares updated, before any
        // earlier request, and outside search mode 1.
        boolean notRequired = lastUpdateCount <= 0 || isCabInfoRequested ||
                !isFareUpdated ||
                searchPanel.getSearchMode() == 1;

        // Inside a zone the camera is left alone. pickupLocation must be non-null whenever zones
        // are enabled.
        if (isZoneShown() && zoneManager.isInsideZone(pickupLocation.getLatLng())) {
            notRequired = true;
        }

        // Moving the camera while the pin bounces, or while the fragment is detached, is skipped.
        if (mapPointer.isAnimating() || !isAdded()) {
            notRequired = true;
        }
        if (notRequired) {
            return;
        }
        if (selectedCategory.isCabAvailable()) {
            final CabInfo etaSuggestion = getEtaSuggestion();
            if (etaSuggestion != null) {
                final LatLng target = new LatLng(etaSuggestion.getLatitude(), etaSuggestion.getLongitude());
                LatLng cabPosition = getProviderLatLng();
                // A suggested pickup takes precedence over the current position.
                final LatLng pickupCenter = this.mapCenterProvider.getSuggestedPickup(null);
                if (pickupCenter != null) {
                    cabPosition = pickupCenter;
                }
                // The flag takes the result of showRouteBetween, so a false result lets the next
                // call try again. A null position passes null as the first point.
                isCabInfoRequested = this.showRouteBetween(cabPosition == null ? null : GeoUtils.computeOppositePoint(cabPosition.latitude, cabPosition.longitude, target.latitude, target.longitude), target);
            }
        } else {
            this.mapController.moveCamera(new RouteBounds.CameraUpdateBuilder().setTarget(pickupLocation.getLatLng()).build());
            // With no cab available the camera simply centers on pickup, and the flag is set
            // unconditionally.
            isCabInfoRequested = true;
        }

    }

    private void updatePickupMarker() {
        if (isOffline2() || isDetachedFromView || confirmationShown) {
            return;
        }
        // Search mode 0 handles zones and pickup points; search mode 1 clears zones.
        if (searchPanel.getSearchMode() == 0 && this.zoneManager != null) {

            if (!zoneManager.isZoneLoaded()) {
                resetBottomSheet();
            }
            if (zoneManager.isInsideZone(pickupLocation.getLatLng())) {
                // The zone with its pickup points is drawn once per entry; the shown flag blocks
                // redraws on later camera moves.
                if (zoneManager.hasPickupPoints() && !zoneManager.isPickupPointsShown()) {
                    zoneManager.setPickupPointsShown(true);
                    zoneManager.drawZone(this.zoneManager.getCurrentZone(), false, null);
                }

                if (this.mapController.isMapReady() && this.searchPanel.getPickupPointsView() != null) {
                    final int zoneId = zoneManager.getPickupPointIndex(this.mapController.getCameraTarget());
                    // -1 means the camera target is not on a pickup point, and the sheet is shown
                    // instead.
                    if (zoneId != -1 && zoneManager.getPickupPoints().get(zoneId) != null) {
                        final LocationData key = new LocationData(((ZonePickupPoint) zoneManager.getPickupPoints().get(zoneId))
                                        .getPickupPointName(), ((ZonePickupPoint) zoneManager.getPickupPoints().get(zoneId))
                                        .getLatLng());
                        // A matched pickup point is shown in normal black with style 1; outside a
                        // zone the plain address uses light black with style 0.
                        this.searchPanel.setPickupText(key, this.getResources().getColor(R.color.ola_text_normal_black), 1);
                        this.searchPanel.getPickupPointsView().selectPickupPoint(zoneId);
                    } else {
                        this.showPickupSheet();
                    }
                } else {
                    this.showPickupSheet();
                }
            } else {
                this.zoneManager.clearZone();
                this.searchPanel.setPickupText(this.pickupLocation, this.getResources().getColor(R.color.ola_text_light_black), 0);
            }

        } else if (searchPanel.getSearchMode() == 1) {
            clearZones();
        }
    }

    /**
     * Re-publishes the last known location; with none, nothing happens.
     */
    private void refreshUserLocation() {
        Location lastAvailableLocation = this.appSession.getUserInfo().getUserLocation();
        if (lastAvailableLocation != null) {
            this.appSession.updateUserLocation(lastAvailableLocation);
        }
    }

    /**
     * A still-pending permission changes the status text to the go-to-settings CTA. Otherwise the
     * activity is notified only when background permission is granted; if neither holds, nothing
     * happens. The host must be a MainActivity.
     */
    private void requestLocationPermission() {
        PermissionController.INSTANCE.requestPermissionsWithoutPrimer(PermissionController.LOCATION_PERMISSIONS, getActivity(), (permissionStatuses, isBackgroundPermissionGranted) -> {
            if (hasPendingPermission(permissionStatuses)) {
                showStatusText(PrimerResourceHelper.getPrimerResources(getContext()).getGoToSettingsCta());
            } else if (isBackgroundPermissionGranted) {
                ((MainActivity) getActivity()).onLocationPermissionGranted();
            }
        });
    }

    /**
     * The state check makes the switch happen once, so onConnectivityChanged(false) does not
     * repeat for every failed retry.
     */
    private void switchToOfflineState() {
        if (this.isRetryLimitReached() && this.appSession.getSessionInfo().getAppState() != AppState.OFFLINE_STATE) {
            this.appSession.getSessionInfo().setAppState(AppState.OFFLINE_STATE);
            this.onConnectivityChanged(false);
        }
    }

    /**
     * Registers the "profile_data" selector only if the hub does not hold it yet, so repeated
     * calls do not register it twice.
     */
    private void requestProfileData() {
        String[] selectors = {"profile_data"};
        final ConfigFetcher observableHub = ConfigFetcher.getInstance(this.getActivity());
        if (!observableHub.contains("profile_data")) {
            observableHub.fetch(selectors);
        }
    }

    /**
     * Runs only when the camera is idle. A saved location near the pin wins; otherwise the address
     * is queried, unless a lookup is already loading, which avoids duplicate requests.
     */
    private void restoreSavedPickup() {
        final LatLng pinLocation = this.mapController.getCameraTarget();
        if (this.mapController.isCameraIdle()) {
            final SavedLocation pickupLocationDetails = this.locationResolver.findNearby(pinLocation);
            if (pickupLocationDetails != null) {
                final LatLng location = new LatLng(pickupLocationDetails.getLat(), pickupLocationDetails.getLng());
                this.pushLocationToMap(new LocationData(pickupLocationDetails.getAddress(), location, pickupLocationDetails.getName(), true), true);
            } else {
                if (!searchPanel.isAddressLoading()) {
                    this.queryCurrentAddress(pinLocation);
                }
            }
        }
    }

    private void startEntranceAnimation() {
        animatorSet = new AnimatorSet();
        // Translates a view by a fraction of its own height
        final Property<View, Float> translationY = new Property<View, Float>(float.class, "translation_y_fraction") {
            @Override
            public Float get(View object) {
                // A view not yet laid out has height 0; this returns 0 rather than dividing by
                // zero. set() likewise leaves such a view untranslated.
                return object.getHeight() <= 0 ? 0f : object.getTranslationY() / object.getHeight();
            }

            @Override
            public void set(View object, Float value) {
                object.setTranslationY(object.getHeight() * value);
            }
        };
        // The search panel starts one full height below its resting place, scaled to 0 and
        // transparent.
        final PropertyValuesHolder propertyBottomSheetTy = PropertyValuesHolder.ofFloat(translationY, 1f, 0);
        final PropertyValuesHolder propertyHolderSx = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f);
        final PropertyValuesHolder propertyHolderSy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f);
        final PropertyValuesHolder propertyHolderA = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        final ObjectAnimator searchPanelAnimator = ObjectAnimator.ofPropertyValuesHolder(searchContainer, propertyBottomSheetTy, propertyHolderSx, propertyHolderSy, propertyHolderA);
        searchPanelAnimator.setDuration(200);
        // Timeline in ms: bottom container at 750, bottom panel 800 to 1000, search panel 850 to
        // 1050. Logo and title run from 0 to 500 with no delay.
        searchPanelAnimator.setStartDelay(850);
        searchPanelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                searchContainer.setVisibility(View.VISIBLE);
                if (BookingFragment.this.isCurrentCabUnavailable()) {
                    BookingFragment.this.setBottomViewVisibility(View.VISIBLE);
                }
                BookingFragment.this.applyPickupPinState();
            }
        });
        searchPanelAnimator.setInterpolator(new DecelerateInterpolator());
        // The bottom panel drops in from one height above.
        final PropertyValuesHolder propertyBottomPanelTy = PropertyValuesHolder.ofFloat(translationY, -1f, 0f);
        final ObjectAnimator bottomPanelAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomPanelFrame, propertyBottomPanelTy);
        bottomPanelAnimator.setDuration(200);
        bottomPanelAnimator.setStartDelay(800);
        bottomPanelAnimator.setInterpolator(new DecelerateInterpolator());
        bottomPanelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomPanelFrame.setVisibility(View.VISIBLE);
            }
        });
        // 0 to 0 over 0 ms moves nothing. This animator exists so its start listener reveals the
        // containers at 750 ms.
        final PropertyValuesHolder propertyBottomContainerTy = PropertyValuesHolder.ofFloat(translationY, 0f, 0f);
        final ObjectAnimator bottomContainerAnimator = ObjectAnimator.ofPropertyValuesHolder(bottomContainer2, propertyBottomContainerTy);
        bottomContainerAnimator.setDuration(0);
        bottomContainerAnimator.setStartDelay(750);
        bottomContainerAnimator.setInterpolator(new DecelerateInterpolator());
        bottomContainerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomContainer2.setVisibility(View.VISIBLE);
                extraViewContainer.setVisibility(View.VISIBLE);
            }
        });
        // The logo rises one height while fading out, then is set to GONE on end.
        final PropertyValuesHolder logoTranslateY = PropertyValuesHolder.ofFloat(translationY, 0f, -1f);
        final PropertyValuesHolder logoAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
        final ObjectAnimator logoAnimator = ObjectAnimator.ofPropertyValuesHolder(logoImage, logoTranslateY, logoAlpha);
        logoAnimator.setDuration(500);
        logoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                logoImage.setVisibility(View.GONE);
            }
        });
        // The title sinks two heights while fading out.
        final PropertyValuesHolder txtTy = PropertyValuesHolder.ofFloat(translationY, 0f, 2f);
        final PropertyValuesHolder txtAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f);
        final ObjectAnimator titleAnimator = ObjectAnimator.ofPropertyValuesHolder(titleText, txtTy, txtAlpha);
        titleAnimator.setDuration(500);
        final AnimatorSet pinDown = mapPointer.getFinalBounceAnimatorSet();

        // All run together with the pin bounce; the end listener fires after the longest, which is
        // at least 1050 ms.
        animatorSet.play(pinDown)
                        .with(searchPanelAnimator)
                        .with(bottomPanelAnimator)
                        .with(bottomContainerAnimator)
                        .with(logoAnimator)
                        .with(titleAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Order of checks: no permission shows the permission overlay; permission with
                // location services off shows the no-location overlay; only then does the map
                // settle.
                if (!BooleanUtils.isTrue((Boolean) PermissionController.INSTANCE.getLocationPermissionLiveData().getValue())) {
                    showLocationPermissionOverlay();
                } else if (PermissionController.checkAppAllLocationPermission()) {
                    if (!com.lorvinor.customer.utils.StringUtils.isLocationEnabled(getContext())) {
                        showNoLocationOverlay();
                    } else {

                        if (!appSession.getSessionInfo().isCustomPickupLocationAvailable() && !locationButton.isLevelZero()) {
                            centerOnCurrentLocation();
                        }
                        // A null fadeAnimator skips the camera update entirely.
                        if (fadeAnimator != null && !fadeAnimator.isRunning()) {
                            updateMapCamera();
                        }
                        // A pending pickup goes first, then a server-suggested pickup marker, then
                        // the current location.
                        if (isPickupPending) {
                            onZoneReady();
                        } else if (mapCenterProvider != null && cabInfo != null && cabInfo.suggestPickupMarker) {
                            selectSuggestedPickup(mapCenterProvider.getSuggestedPickup(null));
                        } else {
                            moveToCurrentLocation();
                        }

                        // If the fragment is no longer resumed when the animation ends, the
                        // presenter stays inactive and no intro is shown.
                        if (BookingFragment.this.isResumed()) {
                            bookingScreenPresenter.setActive(true);
                            if (new OlaMoneyState(getContext()).shouldCompleteHandling()) {
                                appSession.getDeepLinkInfo().setHandlingCompleted();
                            }
                            maybeShowIntro();
                        }
                        // Location is now enabled, so an overlay still visible from earlier is
                        // removed.
                        if (BookingFragment.this.bottomConstraintLayout != null && bottomConstraintLayout.isShown()) {
                            hideNoLocationOverlay();
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * The defaults 30, 200 and 20 apply when the config or a field is missing or empty. Non-empty
     * values must be plain numbers, because Integer.valueOf and Double.valueOf throw
     * NumberFormatException otherwise.
     */
    private void loadMapConfig() {
        int minProximity = 30;
        double maxRadius = 200;
        int maxFavouritesCount = 20;
        final ConfigurationResponse config = appSession.getSessionInfo().getConfigurationResponse();
        if (config != null) {
            if (!TextUtils.isEmpty(config.mPickupSuggestionExpiryTime)) {
                minProximity = Integer.valueOf(config.mPickupSuggestionExpiryTime);
            }
            final String distance = config.mPickupSuggestionExpiryDistance;
            if (!TextUtils.isEmpty(distance)) {
                maxRadius = Double.valueOf(distance);
            }
            final String favCount = config.mMaxFavCount;
            if (!TextUtils.isEmpty(favCount)) {
                maxFavouritesCount = Integer.valueOf(favCount);
            }
        }
        mapCenterProvider = PickupSuggestionManager.getInstance();
        mapCenterProvider.setExpiryTime(minProximity);
        mapCenterProvider.setExpiryDistance((double) maxRadius);

        locationResolver = SavedLocationStore.getInstance(getContext());
        locationResolver.setMaxFavouriteCount(maxFavouritesCount);
    }

    private static final String WAY_POINT_SPLITTER = ",";

    private static final String TAG_APPLY_COUPON_FRAGMENT = "apply_coupon_fragment";
    private static final String TAG_RETRY_FRAGMENT = "retry_fragment";
    private static final String CABINFO_REQUEST_TAG = "cabinfoRequestTag";
    private static final String TAG_BOOKING_CONFIRMATION_FRAGMENT = "confirmation_fragment";
    private boolean backgroundLocationEnabled;
    private int topPadding;
    private int bottomPadding;
    private boolean isPanelHidden;
    private ProgressDialog loadingDialog;
    String pendingRequestId;
    private String cityName;
    private boolean isSearchPanelCollapsed;
    private CabPathTracker cabMarkerManager;
    private boolean isViewReady;
    int panelState;
    private BookingViewUtils viewUtils;
    private boolean hasReceivedCategories;
    private int focusedCarThreshold = 5;
    private boolean dropFlowStarted = false;
    private int locationProgressStep = 1;
    private int searchCount = 0;
    private Runnable pendingRunnable;
    n1.l.b.f.v.d panelBehavior;
    private View.OnClickListener toolbarClickListener;
    private MapIdleListener mapIdleListener;

    public class MapIdleListener implements MapMovedListener {
        @Override
        public void onMapMoved(MapMovedState state, LatLng latLng) {
            // Every map move restarts polling, whatever the state.
            BookingFragment.this.resetPolling();
        }
    }

    private void startDropFlow() {
        // dropFlowStarted is set before either branch, so it reads true even while the animated
        // path is still pending.
        if (canRunDropFlow() && !appSession.getConfig().isOfflineState()) {
            dropFlowStarted = true;
            // With price animation on, the flow is only prepared here and showDropFlow is not
            // called on this path.
            if (appSession.getConfig().isPriceAnimationEnabled()) {
                bookingHandler.sendEmptyMessage(2001);
                bottomFragment.prepareDropFlow();
            } else {
                bottomFragment.prepareDropFlow();
                bottomFragment.showDropFlow();
            }
        }
    }

    // Cycles through the four location progress messages.
    private void updateLocationProgressText() {
        // The starting value is 1, so the texts run 1, 2, 3, 0, 1 and so on. A value outside 0..3
        // shows nothing and stays stuck.
        int step = locationProgressStep;
        if (step != 0) {
            if (step != 1) {
                if (step != 2) {
                    if (step == 3) {
                        titleText.setText(getString(R.string.getting_location_progress_3));
                        locationProgressStep = 0;
                    }
                } else {
                    titleText.setText(getString(R.string.getting_location_progress_2));
                    locationProgressStep++;
                }
            } else {
                titleText.setText(getString(R.string.getting_location_progress_1));
                locationProgressStep++;
            }
        } else {
            titleText.setText(getString(R.string.getting_location_progress_0));
            locationProgressStep++;
        }
    }

    private boolean isBookingConfirmationVisible() {
        // Returns false unless the fragment is added and resumed.
        if (isAdded() && isResumed()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            return fragmentManager != null && fragmentManager.findFragmentByTag(TAG_BOOKING_CONFIRMATION_FRAGMENT) != null;
        }

        return false;
    }

    private void refreshSelectUserUi() {
        ViewGroup toolbar = this.toolbar;
        // A null toolbar means the view is not built yet, so nothing is updated.
        if (toolbar == null) {
            OLog.d(" Fragment view is not ready, returning early from updateSelectUserUi");
            return;
        }
        toolbar.setEnabled(true);
        updateNotificationButton(true);
        boolean isActiveSelect = appSession.getUserProfile().isActiveSelect();
        if (isActiveSelect) {
            this.toolbar.applySelectTheme();
        } else {
            resetToolbar();
        }
        // The presenter is resumed and deep-link handling is closed only while the fragment is
        // resumed.
        if (isResumed()) {
            bookingScreenPresenter.onResume();
            if (!appSession.getConfig().isBookingScreenFirstLaunch() && new LaunchPrefs(getContext()).isLaunchHandled()) {
                appSession.getDeepLinkInfo().setHandlingCompleted();
            }
            maybeShowIntro();
        }
    }

    private boolean isSubPanelExpanded() {
        // The bottom fragment is checked first, and the tab fragment only when it is absent.
        return isBottomFragmentShown() ?
                bottomFragment.getRateCardAdapter().isExpanded() :
                isTabBottomFragmentShown() && tabBottomFragment.getRateCardAdapter().isExpanded();
    }

    private void refreshSelectedCab() {
        // selectedCategory must be set before this is called.
        CabInfo preview = getCabInfo(selectedCategory.getId());
        if (preview != null) {
            applyEtaValue(preview.getEta());
        }
    }

    private boolean isPowerSaveEnabled() {
        // isPowerSaveMode exists only from API 21. The short-circuit keeps it from being called on
        // older releases.
        return Build.VERSION.SDK_INT >= 21 &&
                powerManager.isPowerSaveMode();
    }

    /**
     * The thresholds keep their defaults of 5 when the configuration is missing or a value is
     * empty. A non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    private void loadSmartZoomThresholds() {
        ConfigurationResponse config = appSession.getConfig().getConfigurationResponse();
        if (config == null) {
            return;

        }
        if (!TextUtils.isEmpty(config.mSmartZoomFocusedCarThreshold)) {
            focusedCarThreshold = Integer.valueOf(config.mSmartZoomFocusedCarThreshold);
        }

        if (!TextUtils.isEmpty(config.mSmartZoomEtaThreshold)) {

            etaThreshold = Integer.valueOf(config.mSmartZoomEtaThreshold);
        }
    }

    private boolean hasOfflineHashSet() {
        return !TextUtils.isEmpty(appSession.getConfig().getOfflineHash());
    }

    private boolean isCustomPickupOrDrop() {
        return isCustomPickupShown || hasActualLocation();
    }

    private boolean isOfflineTemplateValid() {
        OfflineTemplate offlineTemplate = appSession.getConfig().getOfflineTemplate();
        return offlineTemplate != null && offlineTemplate.isValid();
    }

    private boolean isDriverCallingOrLocated() {
        return cabInfo != null &&
                cabInfo.getBookingStatus() != null &&
                (cabInfo.getBookingStatus().equalsIgnoreCase("CALL_DRIVER")
                        || cabInfo.getBookingStatus().equalsIgnoreCase("CLIENT_LOCATED"));
    }

    private boolean shouldShowWayPointHint() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        CabInfo selectedCabInfo = getSelectedCabInfo();
        // The hint needs panel state 1, a selected cab that is available, way points enabled for
        // the category, and the FTUE not yet shown.
        return !(fragment instanceof ConfirmationFragment) && !confirmationShown && searchPanel.getPanelState() == 1
                && selectedCabInfo != null && !selectedCabInfo.unavailable
                && selectedCategory.isWayPointEnabled && !appSession.getConfig().isWayPointFTUEShown();
    }

    private boolean isZoneShown() {
        return zoneManager != null && zoneManager.isActive();
    }

    private void collapseActivePanels() {
        if (isBottomFragmentShown()) {
            bottomFragment.getRateCardAdapter().setExpanded(false);
        } else if (isTabBottomFragmentShown()) {
            tabBottomFragment.getRateCardAdapter().setExpanded(false);
        }
    }

    private void searchOfflineArea() {
        Context context = getContext();
        if (com.lorvinor.customer.utils.StringUtils.isConnected(context)) {
            searchPanel.openSearch(0);
            analyticsTracker.trackSearchOpened();
        } else {
            ConfigurationResponse configurationResponse = appSession.getConfig().getConfigurationResponse();
            // Offline search needs a valid offline session plus a template with search enabled.
            // Otherwise a toast is shown.
            if (appSession.getConfig().isOfflineValid() && configurationResponse != null && configurationResponse.offlineTemplate != null &&
                    configurationResponse.offlineTemplate.mOfflineSearchEnabled) {
                openPickupSearch(3);
            } else {
                Toast.makeText(context, context.getString(R.string.offline_search_unavailable),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void disableRearch() {
        RearchConfig.setRearchEnabled(false);
    }

    private Marker getSuggestedDropMarker() {
        // Created on the first call and reused afterwards. The marker goes at pickupLatLng.
        if (pickupRippleHelper == null) {
            pickupRippleHelper = new MapMarkerRippleHelper(mapController, 2131233710,
                    2131233711, 2131233712,
                    MapMarkerRippleHelper.MarkerState.ANIMATE);
        }
        return pickupRippleHelper.showMarker(pickupLatLng, "suggested_drop_location_tag");
    }

    private void onVisibleRefresh() {
        if (isVisible() && !isOffline2()) {
            // The skip flag is used up only when a previous fetch time exists, and the time is
            // then kept. In every other case the time goes back to -1.
            if (SessionFlags.skipNextRefresh && lastCabInfoTime > 0) {
                SessionFlags.skipNextRefresh = false;
            } else {
                lastCabInfoTime = -1;
            }
            if (!isDetachedFromView) {
                refreshOnReturn();
            }
            EventBus.getDefault().post(new RefreshEvent());
        }
    }

    private Marker getSuggestedPickupMarker() {
        // Created on the first call and reused afterwards. The marker goes at dropLatLng.
        if (dropRippleHelper == null) {
            dropRippleHelper = new MapMarkerRippleHelper(mapController, 2131233713,
                    2131233714, 2131233715,
                    MapMarkerRippleHelper.MarkerState.SELECTED);
        }
        return dropRippleHelper.showMarker(dropLatLng, "suggested_pick_location_tag");
    }

    private void setupBookingScreen() {

        // The overlay appears only after the first launch, and only when the permission value is
        // false.
        if (!appSession.getConfig().isBookingScreenFirstLaunch() &&
                !(Boolean) PermissionController.INSTANCE.getLocationPermissionLiveData().getValue()) {
            showLocationPermissionOverlay();
        }

        analyticsTracker.trackLocation(getProviderLatLng());
        showMapFrame();
        setPickupAvailable(appSession.getConfig().isCustomPickupLocationAvailable() || locationButton.isLevelZero());
        checkLocationStatus();
        analyticsTracker.trackScreenLoad();

        cabMarkerManager = new CabPathTracker(getActivity().getApplicationContext(), mapController);
        cabMarkerManager.setCallback(this);
        Validatable cabInfoHolder =
                ConfigFetcher.getInstance(getActivity().getApplication())
                        .getStore()
                        .get("cab_info");
        // A cached response found in the store is handled at once and the observer is dropped.
        // Otherwise the observer waits for the response to arrive.
        if (cabInfoHolder != null && cabInfoHolder instanceof BookingResponse) {
            PerfTrace.INSTANCE.start("cabinfo_parse");
            handleCabInfoResponse(cabInfoHolder);
            unregisterCabInfoObserver();
        } else {
            ConfigFetcher.getInstance(mainActivity.getApplication()).getStore()
                    .addObserver(cabInfoObserver);
        }

        // A search starts only after the first launch, when no response is held yet and a real
        // location is known.
        if (!appSession.getConfig().isBookingScreenFirstLaunch() &&
                cabInfo == null &&
                hasActualLocation()) {
            startCabSearch();
        }

        registerLocationListener();
    }

    private void animatePanelsOut() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        // The info container moves up by 5% of its height, e.g. 400 px gives -20 px. The bottom
        // frame moves up by its full height.
        panelSlideAnimator.setFloatValues(0.0F, -cabInfoContainer.getHeight() * 0.05F);
        bottomPanelAnimator.setFloatValues(0.0F, -bottomPanelFrame.getHeight());
        dropPulseAnimator.setFloatValues(0.0F, getSubPanelHeight());

        fadeAnimator2 = new AnimatorSet();
        // The listener is added before start() so it sees the start of this set.
        fadeAnimator2.addListener(fadeAnimationListener);
        // A PanelFragment child brings its own slide and fade animators, which take the place of
        // dropPulseAnimator.
        if (fragment instanceof PanelFragment) {
            PanelFragment panelFragment = (PanelFragment) fragment;
            ObjectAnimator slideAnimator = panelFragment.getSlideAnimator(false);
            ObjectAnimator fadeAnimator = panelFragment.getFadeAnimator(false);
            fadeAnimator2.playTogether(panelSlideAnimator, bottomPanelAnimator, slideAnimator, fadeAnimator);
        } else {
            fadeAnimator2.playTogether(panelSlideAnimator, bottomPanelAnimator, dropPulseAnimator);
        }

        fadeAnimator2.setDuration(200L);
        fadeAnimator2.start();
    }

    private void updateDistanceToPickup() {
        // Returns early unless both the drop and the pickup are known. The route runs from their
        // midpoint to the pickup.
        if (dropLocation == null || pickupLatLng == null) {
            return;
        }

        double currentBidLat = dropLocation.getLatLng().latitude;
        double currentBidLong = dropLocation.getLatLng().longitude;
        LatLng midPoint = GeoUtils.computeCenter(currentBidLat, currentBidLong, pickupLatLng.latitude, pickupLatLng.longitude);

        showRouteBetween(midPoint, pickupLatLng);
    }

    @Override
    public List<CabInfo> getCabInfoList() {
        if (cabInfoParser != null) {
            return cabInfoParser.getCabInfos();
        } else {
            return null;
        }
    }

    public Location getCurrentLocation() {
        return appSession.getCurrentLocation();
    }

    @Override
    public int getBottomPanelHeight() {
        boolean isBottomFragment = isBottomFragmentShown();
        // Measured heights are 0 until the view is measured. With no panel shown the result is 0.
        if (isBottomFragment) {
            View bottomView = bottomFragment.getBottomViews();
            return bottomView.getMeasuredHeight();
        } else {
            boolean isTabFragment = isTabBottomFragmentShown();
            if (isTabFragment) {
                View tabView = tabBottomFragment.getBottomViews();
                return tabView.getMeasuredHeight();
            } else {
                return 0;
            }
        }
    }

    /**
     * && binds tighter than ||. The result is true when no fare is unresolved, or when the FP
     * intro is not required and no FTUE is showing. bottomFragment is read only in that second
     * case.
     */
    public boolean canProceedWithoutFpIntro() {
        return !hasUnresolvedFare || !appSession.getConfig().shouldShowFPIntro() && !bottomFragment.isFtueShowing();
    }

    /**
     * stops API polling for cab information
     */
    @Override
    public void stopCabInfoPolling() {
        OLog.log("-----> stopped cab info ");
        appSession.cancelRequest(CABINFO_REQUEST_TAG);
        if (uiHandler != null) {
            // Passing null removes every pending callback and message on uiHandler, not only those
            // used for polling.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public void applyPickupPinState() {
        setBookingMode(isOffline2());
    }

    @Override
    public String getCurrentScreenTag() {
        return currentScreenTag;
    }

    public void clearCarsByCategory() {
        if (cabsByCategory != null) {
            cabsByCategory.clear();
        }
    }

    public void refreshRetryFragment() {
        // Does nothing when no retry fragment is attached.
        if (getChildFragmentManager().findFragmentByTag(TAG_RETRY_FRAGMENT) != null)
            ((AbstractRetryFragment) getChildFragmentManager().findFragmentByTag(TAG_RETRY_FRAGMENT)).postCancelEvent();
    }

    public void resetBottomSheet() {
        runZoneCheck((Runnable) null);
    }

    @Override
    @Deprecated
    public void hideMapPointer() {
        mapPointer.stopBounce();
    }

    public void showBookingScreenElements() {
        circleRevealView.setVisibility(View.GONE);
        logoImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        mapPointer.setPinVisibility(View.VISIBLE);
        setBottomViewVisibility(View.VISIBLE);
        bottomContainer2.setVisibility(View.VISIBLE);
        extraViewContainer.setVisibility(View.VISIBLE);
        bottomPanelFrame.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.VISIBLE);
        // The no-location overlay shows only when permissions are granted but no real location is
        // known. Hiding it needs bottomConstraintLayout.
        if (!hasActualLocation() && PermissionController.checkAppAllLocationPermission()) {
            showNoLocationOverlay();
        } else if (bottomConstraintLayout != null) {
            hideNoLocationOverlay();
        }
    }

    public void openDropSearchIfDeepLink() {
        DeepLinkInfo deepLinkInfo = appSession.getDeepLinkInfo();
        CategoryConfig categoryConfig = this.selectedCategory;
        if (deepLinkInfo != null && "search".equals(deepLinkInfo.getLandingPage()) && categoryConfig != null) {
            SearchFragment.SearchArgsBuilder searchArgsBuilder = new SearchFragment.SearchArgsBuilder();
            searchArgsBuilder.setCallerTag(SearchTags.DROP_SEARCH);
            searchArgsBuilder.setAdapterList(new byte[]{2});
            searchArgsBuilder.setHint(getContext().getString(R.string.enter_drop_location));
            searchArgsBuilder.setCategoryId(this.selectedCategory.getId());
            // Without a location in slot 0, 0.0 is sent for both coordinates.
            searchArgsBuilder.setLatitude(searchPanel.hasLocationAt(0) ? searchPanel.getLocationAt(0).getLatLng().latitude : 0.0);
            searchArgsBuilder.setLongitude(searchPanel.hasLocationAt(0) ? searchPanel.getLocationAt(0).getLatLng().longitude : 0.0);
            searchArgsBuilder.setTag("DROP");
            searchArgsBuilder.setContinueOnFailure(categoryConfig.isAllowSearchFailure);
            searchArgsBuilder.setShowHomeWork(true);
            // An empty drop mode is sent as null.
            searchArgsBuilder.setDropMode(categoryConfig != null && StringUtils.isNotEmpty(categoryConfig.getDropMode()) ?
                    categoryConfig.getDropMode() : null);
            searchArgsBuilder.setSkipDropMode(categoryConfig.getDropModeSkip());
            showPanelFragment(searchArgsBuilder.build());
        }
    }

    public void registerDropBookingCallback() {
        // Registers only when a user location is known. The store holds the callback weakly, so
        // this fragment's field keeps it alive.
        if (appSession.getUserProfile().getUserLocation() != null) {
            appSession.getLocationStore().addListener(new WeakReference<ResultCallback>(dropBookingCallback));
        }
    }

    @Override
    public void resetZoneId() {
        // -1 marks that no zone is set.
        zoneId = -1;
    }

    public int getSubPanelHeight() {
        // Both specs are 0, which means UNSPECIFIED. The container reports the height it wants
        // even before layout.
        bottomContainer2.measure(0, 0);
        return bottomContainer2.getMeasuredHeight();
    }

    @Override
    public boolean isDropFlowStarted() {
        return dropFlowStarted;
    }

    public BookingResponse getCabInfoResponse() {
        return cabInfo;
    }

    public int getSearchLocationTypeOrdinal() {
        // Returns -1 while no search type is set.
        return dropSearchType != null ? dropSearchType.ordinal() : -1;
    }

    @Override
    public void onSearchPanelReset() {
        searchPanel.resetPanel();
        // The collapsed flag is read back after reset so the map padding matches the panel.
        isSearchPanelCollapsed = searchPanel.isCollapsed();
        refreshMapPadding();
        updateCabMarkers(-1);
    }

    public LatLng getProviderLatLng() {
        return locationProvider.getLatLng();
    }

    @Override
    public void onScreenResumed() {
        yoda.extensions.ScreenTracker.trackScreen("Booking Screen");
        setupBookingScreen();
    }

    @Override
    public void onNavigateBack() {
        if (isZoneShown()) {
            resetBottomSheet();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, and the height is then 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    // Splits the listed car ids into way-point enabled ones and the rest, each comma separated.
    public String[] getWayPointAndRegularCarIds() {

        String[] carIds = new String[2];
        List<CabInfo> cabInfoList = getCabInfoList();
        StringBuilder wayPointCarIds = new StringBuilder();
        StringBuilder regularCarIds = new StringBuilder();
        if (cabInfoList != null) {
            for (CabInfo cabInfo : cabInfoList) {
                if (cabInfo instanceof CabInfoGroup) {
                    List<CabInfo> pooledCabInfos = ((CabInfoGroup) cabInfo).getCabInfos();
                    for (CabInfo pooledCabInfo : pooledCabInfos) {
                        if (pooledCabInfo.getCategoryInfo().getCategory().isWayPointEnabled) {
                            wayPointCarIds.append(pooledCabInfo.getCategoryInfo().getCategory().id)
                                    .append(WAY_POINT_SPLITTER);
                        } else {
                            regularCarIds.append(pooledCabInfo.getCategoryInfo().getCategory().id)
                                    .append(WAY_POINT_SPLITTER);
                        }
                    }
                    continue;
                }
                if (cabInfo.getCategoryInfo().getCategory().isWayPointEnabled) {
                    wayPointCarIds.append(cabInfo.getCategoryInfo().getCategory().id)
                            .append(WAY_POINT_SPLITTER);
                } else {
                    regularCarIds.append(cabInfo.getCategoryInfo().getCategory().id)
                            .append(WAY_POINT_SPLITTER);
                }
            }

        }

        // The trailing separator is cut only when something was appended, so an empty builder is
        // never substringed to length -1.
        if (StringUtils.isNotEmpty(wayPointCarIds.toString())) {
            carIds[0] = wayPointCarIds.substring(0, wayPointCarIds.length() - 1);
        }
        if (StringUtils.isNotEmpty(regularCarIds.toString())) {
            carIds[1] = regularCarIds.substring(0, regularCarIds.length() - 1);
        }
        return carIds;
    }

    @Override
    public boolean isBackgroundLocationEnabled() {
        return backgroundLocationEnabled;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void openDropSearchWhenReady() {
        // Only one retry runs, after 4 seconds. If no category is selected by then,
        // openDropSearchIfDeepLink does nothing.
        if (hasReceivedCategories) {
            openDropSearchIfDeepLink();
        } else {
            this.bookingHandler.postDelayed(() -> openDropSearchIfDeepLink(), 4_000);
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isBottomFragmentShown() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        return fragment != null && fragment instanceof BottomFragment;
    }

    public boolean isBottomPanelShown() {
        return isBottomFragmentShown() || isTabBottomFragmentShown();
    }

    @Override
    public void clearDropRipple() {
        if (dropRippleHelper != null) {
            dropRippleHelper.clear();
        }
    }

    @Override
    public MapIdleListener getMapIdleListener() {
        return mapIdleListener;
    }

    public boolean isTabBottomFragmentShown() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        return fragment != null && fragment instanceof TabBottomFragment;
    }

    public void dismissApplyCoupon() {
        // Does nothing unless the fragment is added and resumed. The sub panel is updated even
        // when there is no coupon fragment.
        if (isAdded() && isResumed()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment couponFragment = fragmentManager.findFragmentByTag(TAG_APPLY_COUPON_FRAGMENT);
            Fragment panelFragment = fragmentManager.findFragmentById(R.id.container_sub_panel);
            if (panelFragment != null) {
                androidx.core.view.ViewCompat.setImportantForAccessibility(panelFragment.getView(), 1);
            }
            if (couponFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown);
                transaction.remove(couponFragment);
                transaction.commit();
            }
        }
    }

    @Override
    public MapMoveRefreshListener getMapMoveRefreshListener() {
        return mapMoveRefreshListener;
    }

    public void hideConfirmLayout() {
        ViewGroup layout = confirmLayout;
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            // The field is cleared after hiding, so later calls do nothing until a new layout is
            // assigned.
            confirmLayout.setVisibility(View.GONE);
            confirmLayout = null;
            setConfirmModeEnabled(false);
        }
    }

    public void dismissTooltip() {
        if (tooltip != null && tooltip.isShown()) {
            // The reference is dropped after hiding, so a second call does nothing.
            tooltip.hide();
            tooltip = null;
        }
    }

    @Override
    public void onCameraIdle() {
        resetPolling();
        EventBus.getDefault().post(new RefreshEvent());
    }

    @Override
    public boolean hasFlatFareZone() {
        // Returns false when there is no response or no metadata. Otherwise it returns true as
        // soon as one non-null entry is a flat-fare zone.
        if (cabInfo != null) {
            HashMap<String, FareZoneInfo> fareMap = cabInfo.metadata;
            if (fareMap != null) {
                for (Map.Entry<String, FareZoneInfo> entry : fareMap.entrySet()) {
                    if (entry.getValue() != null && entry.getValue().isFlatFareZone) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void dismissZonalIntro() {
        // Does nothing unless added and resumed. The zone pickup shows only after an intro
        // fragment was removed.
        if (isAdded() && isResumed()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("zonal_intro_fragment");
            if (fragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown);
                transaction.remove(fragment);
                transaction.commit();
                zoneManager.onIntroDismissed();
                showZonePickup();
            }
        }
    }

    private boolean isPickupMarkerAdded;
    public LocationData lastPickupLocation;
    private boolean isSearchExpanded;
    private CategoryInfo categoryInfo;
    private boolean confirmationVisible;
    private boolean needsRefresh;
    private SearchPanel pickupPanel;
    private CategoryConfig categoryConfig;
    private CabListAdapter cabListAdapter;
    private boolean isDropSearchActive;
    private DisplayHelper cabInfoParser2;
    private boolean wayPointsChanged;
    private CameraUpdateSource cameraUpdateSource;
    private boolean isCabInfoLoading;
    private PendingFlowHelper pendingFlowHelper = new PendingFlowHelper();
    private CameraMoveGuard cameraListener2 = new CameraMoveGuard();
    CameraState mapCamera;
    private PickupMoveCallback pickupMoveCallback;

    @Override
    public CabInfo getCabInfo() {
        return getSelectedCabInfo();
    }

    public boolean isPickupAndDropSet() {
        // The flag alone is not enough; both locations must also be non-null.
        return isDropLocationSet && pickupLocation != null && dropLocation != null;
    }

    @Override
    public LatLng getMapPickupLatLng() {
        // Null until the map is ready. Before a pickup is chosen, the map centre stands in for it.
        if (!mapController.isReady()) {
            return null;
        }
        return pickupLocation == null ? mapController.getCenter() : pickupLocation.getLatLng();
    }

    @Override
    public MapController getMapController() {
        return mapController;
    }

    /**
     * Checks if we have the actual location of the device.
     */
    boolean hasActualLocation() {
        return appSession != null && appSession.getCurrentLocation() != null;
    }

    @Override
    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Retry limit reached
     */
    public boolean isRetryLimitReached() {
        // True from the third retry onward: a count of 3 or more.
        return retryCount >= 3;
    }

    /** Whether no retry screen stands in the child fragments under TAG_RETRY_FRAGMENT. */
    private boolean isRetryFragmentAbsent() {
        return getChildFragmentManager().findFragmentByTag(TAG_RETRY_FRAGMENT) == null;
    }

    public boolean isOffline2() {
        // appSession is assigned in onCreate, so this must not be called before then.
        return AppState.OFFLINE_STATE == appSession.getConfig().getAppState();
    }

    @Override
    public boolean isMapCenterUnavailable() {
        return !mapCenterProvider.isCentered(null);
    }

    public boolean isOutOfServiceArea() {
        return AppState.OUT_OF_SERVICE_AREA == appSession.getConfig().getAppState();
    }

    @Override
    public void resetCabInfoRequest() {
        // While a load is in flight the flag stays set, so a reset during loading has no effect.
        if (!isCabInfoLoading) {
            isCabInfoRequested = false;
        }
    }

    public boolean isRetryScreenHidden() {
        // getChildFragmentManager throws when the fragment is not added, so that case is checked
        // first and reported as hidden.
        boolean added = isAdded();
        boolean hidden = true;
        if (added) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.auxiliary_fragment_container);
            if (fragment != null && fragment instanceof AbstractRetryFragment) {
                hidden = false;
            }
        }
        return hidden;
    }

    @Override
    public AbstractRetryFragment getRetryFragment() {
        // Looked up by tag, not by container. Returns null when nothing has that tag or it has
        // another type.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("retry_fragment");
        if (fragment != null && fragment instanceof AbstractRetryFragment) {
            return (AbstractRetryFragment) fragment;
        }
        return null;
    }

    @Override
    public BookingScreenToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void refreshPickupMarker() {
        // The old marker is always removed first, so repeated calls never stack markers.
        removePickupMarker();
        if (pickupLatLng != null) {
            pickupMarker = addPickupMarker();
            isPickupMarkerAdded = true;
        }
    }

    @Override
    public void refreshCabUpdate() {
        OLog.log("refreshCabUpdate : actualLocation - " + appSession.getCurrentLocation());
        // Restarts only with a device fix or while the location button is tracking. The handler
        // reference is dropped between stop and start, so the restart does not reuse it.
        if (appSession.getCurrentLocation() != null || locationButton.isLevelZero()) {
            stopCabInfoPolling();
            uiHandler = null;
            startCabInfoHandler();
        }
    }

    @Override
    public int getSelectedZone() {
        return lastSelectedZone;
    }

    @Override
    public String getCurrentAddressTag() {
        return currentAddressTag;
    }

    @Override
    public void dismissSnackBar() {
        snackBar.dismiss();
    }

    @Override
    public boolean hasDropLocation() {
        return isDropLocationSet;
    }

    @Override
    public void refreshDropMarker() {
        removeDropMarker();
        // In zone view the drop marker stays removed even when a drop is set.
        if (shouldShowDropMarker() && !isZoneShown()) {
            dropMarker = addDropMarker();
        }
    }

    @Override
    public boolean isNestedFlatCategories() {
        return categoryConfig.mIsNestedFlatCategories;
    }

    public void resetToPickup() {
        isDropSearchActive = false;
        fareEstimatePanel.setPanelState(0, true);
        LocationData data = lastPickupLocation;
        // The last saved pickup wins if present. Otherwise pickupLocation must already be
        // non-null, or getLatLng below throws.
        if (data != null) {
            pickupLocation = data;
        }
        searchPanel.setLocation(pickupLocation, false);
        RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
        builder.target(pickupLocation.getLatLng());
        mapController.moveCamera(builder.build());
        setSearchPanel(pickupPanel);
        bookingReset = true;
        isDetachedFromView = false;
        stopCabInfoPolling();
        removePickupMarker();
        // -1 clears the zone selection.
        setSelectedZone(-1);
        updateBottomPanel();
        mapPointer.setPinVisibility(View.INVISIBLE);
        mapController.setMarkersVisible(true);
        cabInfoContainer.setVisibility(View.GONE);
    }

    /**
     * Forwards activity results to the fragment shown in the sub panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        if (fragment != null && fragment instanceof RideOptionsPanel) {
            RideOptionsPanel panel = (RideOptionsPanel) fragment;
            boolean defaultValue = false;
            // Request codes are routed only while the sub panel holds a RideOptionsPanel. The
            // later checks for 104, 107 and 200 are separate ifs and still run after this chain.
            if (requestCode != 101) {
                if (requestCode != 103) {
                    if (requestCode != 105) {
                        if (requestCode != 107) {
                            if (requestCode != 109) {
                                if (requestCode != 123) {
                                    if (requestCode != 111 && requestCode != 112) {
                                        if (requestCode != 116) {
                                            if (requestCode == 117) {
                                                panel.onAddonResult("donation");
                                            }
                                        } else {
                                            panel.onAddonResult("insurance");
                                        }
                                    } else if (resultCode != 105) {
                                        panel.onPaymentResult(intent, "CPP");
                                    } else {
                                        panel.onPaymentCancelled();
                                    }
                                } else {
                                    // When the intent is null or has no extra, this reports false.
                                    panel.onWayPointsResult(intent != null && intent.getBooleanExtra("way_points_changed", false) ? true
                                            : defaultValue);
                                }
                            } else {
                                panel.onRideNoteResult();
                            }
                        } else {
                            panel.onPaymentMethodResult();
                        }
                    } else {
                        panel.onRechargeResult(resultCode);
                    }
                } else {
                    panel.onWalletResult();
                }
            } else if (resultCode == 0) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "Failed");
                map.put("action", "activity result");
                map.put("result_source", "booking");
                analyticsTracker.trackEvent("card_setup_debug", map);
                panel.onPaymentCancelled();
            } else if (intent != null && intent.getExtras() != null) {
                Map<String, String> map = new HashMap<>();
                map.put("result", "Success");
                map.put("action", "activity result");
                map.put("result_source", "booking");
                analyticsTracker.trackEvent("card_setup_debug", map);
                // The second argument is true only for Activity.RESULT_OK (-1).
                panel.onCardSetupResult(intent, resultCode == -1);
            }
        } else if (requestCode == 123) {
            wayPointsChanged = true;
            needsRefresh = true;
        }
        if (fragment != null && fragment instanceof CorporateRidePanel && requestCode == 104 && intent != null
                && intent.getExtras() != null) {
            // Details are required only when none of the three extras has text and the profile
            // does not make them optional. Otherwise the raw extras are passed on, possibly null.
            if (!StringUtils.hasText(intent.getStringExtra("corp_ride_reasons"))
                    && !StringUtils.hasText(intent.getStringExtra("corp_expense_code"))
                    && !StringUtils.hasText(intent.getStringExtra("corp_ride_comment"))
                    && !appSession.getCustomerProfile().isCorpRideInfoOptional()) {
                ((CorporateRidePanel) fragment).showCorpDetailsRequired();
            } else {
                ((CorporateRidePanel) fragment)
                        .setCorpRideDetails(intent.getStringExtra("corp_ride_reasons"), intent.getStringExtra("corp_ride_comment"),
                        intent.getStringExtra("corp_expense_code"));
            }
        }
        if (fragment != null && fragment instanceof RideSummaryFragment && requestCode == 107) {
            ((RideSummaryFragment) fragment).onPaymentMethodResult();
            needsRefresh = true;
        }
        // Any result for 200 asks for a refresh, whichever fragment is shown.
        if (requestCode == 200) {
            needsRefresh = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Override
    public boolean onBackPressed() {
        // Precedence: an expanded search comes first, then the auxiliary container, then the sub
        // panel, then the default handling.
        if (isSearchExpanded) {
            searchPanel.collapse();
            return true;
        }
        dismissTooltip();
        FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment fragment = childFragmentManager.findFragmentById(R.id.auxiliary_fragment_container);
        hideKeyboard();
        if (fragment != null) {
            if (fragment instanceof ApplyCouponFragment) {
                dismissApplyCoupon();
                return true;
            }
            if (fragment instanceof ZonalIntroFragment) {
                ((BackPressListener) fragment).onBackPressed();
                dismissZonalIntro();
                return true;
            }
            // A retry screen always consumes back, whatever its own handler returns.
            if (fragment instanceof AbstractRetryFragment) {
                ((BackPressListener) fragment).onBackPressed();
                return true;
            }
            if (fragment instanceof OfflineMoreDetailsFragment) {
                childFragmentManager.popBackStack();
                return true;
            }
        }
        Fragment subPanelFragment = childFragmentManager.findFragmentById(R.id.container_sub_panel);
        if (subPanelFragment != null && subPanelFragment instanceof BackPressListener) {
            boolean handled = ((BackPressListener) subPanelFragment).onBackPressed();
            // A sub panel that declines the back press falls through to the default handling.
            return !handled ? onDefaultBackPressed() : handled;
        }
        return onDefaultBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_location_textview: {
                isClickEnabled = true;
                boolean isProperlyDenied = PermissionController.isGoToSettingsState(getContext(),
                        "android.permission.ACCESS_FINE_LOCATION");
                analyticsTracker.trackEnterLocationClick(isProperlyDenied);
                searchOfflineArea();
                break;
            }
            case R.id.no_location_search_panel:
                searchOfflineArea();
                break;
            case R.id.allow_permission:
                requestLocationPermission();
                break;
            case R.id.logo: {
                UserProfile customerProfile = appSession.getCustomerProfile();
                if (customerProfile.isActiveSelect()) {
                    String message;
                    // Null select data counts as a paying prospect. Only a "TRIAL" membership
                    // type, in any case, is reported as a free trial.
                    if (customerProfile.getSelectData() != null
                            && "TRIAL".equalsIgnoreCase(customerProfile.getSelectData().mMembershipType)) {
                        message = "Free Trial User";
                    } else {
                        message = "Potential Paying User";
                    }
                    analyticsTracker.trackSelectLogoClick(message);
                    Intent intent = new Intent(getActivity(), SelectRidePlansActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.go_to_set_cta:
                PermissionController.goToSettings(getActivity());
                break;
            case R.id.button_move_to_user_location: {
                resetCustomPickup();
                Location location = getCurrentLocation();
                // Returns rather than breaking, so nothing below runs without a current location.
                if (location == null) {
                    return;
                }
                mapCenterProvider.reset();
                currentLocationData.getLatLng();
                LatLng selectedLocation = new LatLng(location.getLatitude(), location.getLongitude());
                if (isZoneShown()) {
                    zoneManager.setUserInZone(zoneManager.isInZone(selectedLocation));
                }
                if (searchPanel.getSearchType() == 0) {
                    isMapMoveEnabled = false;
                    resetCameraState();
                }
                // The pickup or drop is replaced only when the new point differs from the stored
                // one. Even when it is unchanged, the address is still queried and pushed to the
                // map.
                if (appSession.getCurrentLocation() != null) {
                    if (!MapUtils.isSameLocation(currentLocationData.getLatLng(), selectedLocation)) {
                        currentLocationData = locationResolver.resolve(new LocationData("", selectedLocation));
                        if (searchPanel.getSearchType() == 0) {
                            pickupLocation = currentLocationData;
                        } else if (searchPanel.isDropSelected()) {
                            dropLocation = currentLocationData;
                            updateSubPanelDrop(dropLocation);
                        }
                    }
                    queryCurrentAddress(currentLocationData.getLatLng());
                    pushLocationToMap(currentLocationData, false);
                }
                Location actualLocation = appSession.getCurrentLocation();
                if (actualLocation != null) {
                    final LatLng userLatLng = new LatLng(actualLocation.getLatitude(), actualLocation.getLongitude());
                    RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                    builder.target(userLatLng);
                    builder.zoom(15.0f);
                    builder.callback(new MapMoveCallback() {
                        @Override
                        public void onMapMoved(MapMovedState movedState, LatLng latLng) {
                            // Zone handling runs only if the fragment is still attached to its
                            // view. The map may finish moving after the user has left this screen.
                            if (BookingFragment.this.isZoneShown() &&
                                    BookingFragment.this.zoneManager.isInZone(BookingFragment.this.mapController.getCenter())
                                    && !BookingFragment.this.isDetachedFromView) {
                                BookingFragment.this.zoneManager.showZone(BookingFragment.this.zoneManager.getCurrentZone(), false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The zoom to 15.7 is chained after the zone is shown. The
                                        // zone is centred first, then it zooms in slightly closer
                                        // than the initial 15.
                                        BookingFragment.this.zoneManager.zoomTo(15.7f, new MapMoveCallback() {
                                            @Override
                                            public void onMapMoved(MapMovedState zoomState, LatLng zoomCenter) {
                                                // Flat-fare zones skip the loading indicator. A
                                                // second showLoading is avoided when one is already
                                                // running.
                                                if (!BookingFragment.this.searchPanel.isLoading() && !"ZONE_TYPE_FLAT_FARE"
                                                        .equalsIgnoreCase(BookingFragment.this.zoneManager.getZoneType())) {
                                                    BookingFragment.this.searchPanel.showLoading();
                                                }
                                                BookingFragment.this.searchPanel.setSelectedTab(0);
                                                BookingFragment.this.onMapMoved(zoomState);
                                            }
                                        });
                                        BookingFragment.this.setAddressLoading(true);
                                    }
                                });
                            } else {
                                BookingFragment.this.searchPanel.hideLoading();
                                BookingFragment.this.setAddressLoading(false);
                                BookingFragment.this.notifyMapFinished();
                            }
                            // These resets run as soon as showZone is called, before the nested
                            // zoom finishes.
                            BookingFragment.this.setPickupFlags(false);
                            BookingFragment.this.isFareUpdated = false;
                            if (BookingFragment.this.searchPanel.getSearchType() == 0) {
                                BookingFragment.this.updatePickupLocation(new LocationData("", userLatLng), true);
                            }
                        }
                    });
                    mapController.moveCamera(builder.build());
                }
                break;
            }
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appSession must exist before the analytics tracker, which is built from it.
        app = (OlaApp) getActivity().getApplication();
        appSession = app.getAppComponent();
        analyticsTracker = new BookingAnalytics(appSession);
        analyticsTracker.init();
        // The observers are bound to this fragment's lifecycle and stop delivering once it is
        // destroyed.
        LocationManager.INSTANCE.currentLocation().observe(this, this);
        LocationManager.INSTANCE.gpsStatus().observe(this, gpsStatus -> {
            // The GPS prompt is shown only when location permission is already granted, so the
            // user is not asked for GPS before permission.
            if (!BooleanUtils.isTrue(gpsStatus)
                    && PermissionController.checkAppAllLocationPermission()) {
                ((MainActivity) getActivity()).promptEnableGps();
            }
        });

        PermissionController.INSTANCE.getLocationPermissionLiveData().observe(this, isGranted -> {
            if (isGranted) {
                // Assumes pickupLocation is non-null whenever a grant is delivered.
                pickupLocation.initValue = true;
                hideNoLocationOverlay();
            }
        });

        bottomFragment = BottomFragment.newInstance();
        bottomFragment.setHost(this);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The same slide animations are used for enter/exit and for pop, so going back mirrors the
        // entry.
        fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
        fragmentTransaction.replace(R.id.container_sub_panel, bottomFragment);
        // Putting the bottom panel on the back stack lets a back press pop it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // Created and given its host here, but not added to any container.
        tabBottomFragment = TabBottomFragment.newInstance();
        tabBottomFragment.setHost(this);
        // The map is usually not ready during onCreate, so the call is guarded.
        if (mapController != null) {
            mapController.setInteractive(false);
        }
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // After 400 ms it calls handlePanelExpanded. The ticks every 100 ms (about four) are
        // ignored.
        countDownTimer = new BookingCountDownTimer(400L, 100L) {
            @Override
            public void onFinish() {
                super.onFinish();
                handlePanelExpanded();
            }
        };
        cabInfoParser = new CabInfoParser(getActivity(), this);
        cabListAdapter = new CabListAdapter(getActivity());
        // mainActivity is already set here because onAttach runs before onCreate.
        bookingScreenPresenter = new BookingScreenPresenter(mainActivity);
        loadMapConfig();
        mapCenterProvider.start();
        cabInfoParser2 = new DisplayHelper(mainActivity.getWindowManager().getDefaultDisplay());
        // Message 1001 is posted 5000 ms after creation.
        bookingHandler.sendEmptyMessageDelayed(1001, 5000L);
        registerConfigObserver();
        cameraUpdateSource = new CameraUpdateSource(getActivity(), app, "Booking");
        bottomFragment.setCameraUpdateSource(cameraUpdateSource);
        // The source holds the bottom fragment only weakly, so it does not keep that fragment
        // alive.
        cameraUpdateSource.setListener(new WeakReference<CameraUpdateListener>(bottomFragment));
    }

    private boolean cabInfoShown;
    private FrameLayout buttonContainer;
    private LocationButton buttonCurrentLocationView;
    private String currentAddress;
    private OfflineBookingWidget bookingView;
    private ConstraintLayout root;
    private FrameLayout bottomSubContainer;
    private BouncingMapPointer markerImageView;
    private CategoryConfig mSelectedCategory;
    private boolean locationRequested;
    private RelativeLayout topLayout;
    private RideManager rideManager;
    private Map<String, CabInfo> cabsMap;
    private String selectedCategoryId;
    private ImageView topTileLogoIV;
    private LocationTracker locationTracker = new LocationTracker();
    private TextView topTileTv;
    private View connectorView;
    private BookingStateHolder bookingStateHolder = new BookingStateHolder();
    private BookingConfig bookingConfig;
    n1.l.b.f.v.d trackRideListener;
    private View.OnClickListener actionClickListener;
    int defaultZoneId;
    private ZoneMapMoveListener zoneMapMoveListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_booking, container, false);
        buttonContainer = (FrameLayout) v.findViewById(R.id.button_current_location_container);
        buttonCurrentLocationView = (LocationButton) v.findViewById(R.id.button_move_to_user_location);
        buttonCurrentLocationView.setOnClickListener(this);
        AccessibilityUtils.setAccessibilityDescriptionRes(buttonCurrentLocationView, R.string.move_to_current_location);
        bottomContainer = (FrameLayout) v.findViewById(R.id.extra_view_container);
        bottomSubContainer = (FrameLayout) v.findViewById(R.id.extra_view_container_parent);
        // mainActivity must already be set, since the bottom sheet and both progress dialogs are
        // built on it.
        bottomSheetDialog = new BottomSheetDialog(mainActivity);
        topTileLogoIV = (ImageView) v.findViewById(R.id.ola_logo);
        topTileTv = (TextView) v.findViewById(R.id.progress_text);
        circleRevealView = (CircleRevealView) v.findViewById(R.id.circle_reveal);
        snackBar = (SingleLineSnackBar) v.findViewById(R.id.snackbar_container);
        circleRevealView.setOnViewRevealedListener(new CircleRevealView.OnViewRevealedListener() {
            @Override
            public boolean isRevealPaused() {
                // The reveal is never reported as paused.
                return false;
            }

            @Override
            public void onViewRevealed(int state) {
                // Only a REVEAL_OUT reveal restores the search bar and sends message 5. Every
                // reveal hides the reveal view and re-enables interaction on the bottom fragment,
                // so bottomFragment must be set by then.
                if (CircleRevealView.TYPE.REVEAL_OUT == revealState) {
                    searchPanel.setSearchBarVisibility(View.VISIBLE);
                    bookingHandler.sendEmptyMessage(5);
                }
                circleRevealView.setVisibility(View.GONE);
                bottomFragment.setInteractionEnabled(true);
                analyticsTracker.trackRevealFinished();
            }
        });
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topTileLogoIV.getLayoutParams();
        // With no status bar height, a fixed large top margin is used. Otherwise the logo margin
        // is reduced by the status bar height, e.g. 80 px minus a 24 px status bar gives 56 px.
        if (getStatusBarHeight() == 0) {
            params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_xxxxxxxxxlarge), 0, 0);
        } else {
            params.setMargins(0, (int) getResources().getDimension(R.dimen.ola_logo_margin_top) - getStatusBarHeight(), 0, 0);
        }
        topTileLogoIV.setLayoutParams(params);
        bookingView = (OfflineBookingWidget) v.findViewById(R.id.booking_widget);
        markerImageView = (BouncingMapPointer) v.findViewById(R.id.bouncing_map_pointer);
        topTileTv.setVisibility(View.VISIBLE);
        new DialogHelper(mainActivity);
        panelAnimatorSet = markerImageView.getPinBounceAnimatorSet();
        // Each time the pin bounce ends, it restarts until isMapLoaded is true. Then the splash is
        // hidden, message 1 is posted after 700 ms, and the splash animator set runs, created on
        // first use. The isAdded check stops this from touching views once the fragment is gone.
        panelAnimatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (isAdded()) {
                    // Keep bouncing the pin until the map has loaded
                    if (!isMapLoaded) {
                        animator.start();
                        updateLocationProgressText();
                    } else {
                        hideSplashLogo();
                        bookingHandler.sendEmptyMessageDelayed(1, 700L);
                        if (animatorSet == null) {
                            createSplashAnimatorSet();
                        }
                        animatorSet.start();
                    }

                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                markerImageView.setPinDrawable(R.drawable.ola_location);

            }
        };

        // Both progress dialogs cannot be cancelled by the user, so code must dismiss them;
        // onDestroyView does.
        progressDialog = new ProgressDialog(mainActivity, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(mainActivity.getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);

        pendingProgressDialog = new ProgressDialog(mainActivity, R.style.TransparentProgressDialog);
        pendingProgressDialog.setIndeterminateDrawable(mainActivity.getResources().getDrawable(R.drawable.custom_progress_background));
        pendingProgressDialog.setCancelable(false);

        searchContainer = (FrameLayout) v.findViewById(R.id.search_container);
        searchPanel = new PickupSearchPanel(new WeakReference<>(this));
        // fareEstimatePanel is the same object as searchPanel, not a separate panel.
        fareEstimatePanel = searchPanel;
        dropPanel = new DropSearchPanel(new WeakReference<>(this));
        // Both panels are initialised, but only the pickup panel's content view is added to the
        // search container.
        dropPanel.init(this.getContext(), false);
        searchPanel.init(this.getContext(), false);
        searchContainer.addView(searchPanel.getContentView());
        searchPanel.setAccessibilityTraversalAfter(R.id.notification_view);
        searchPanel.setAccessibilityTraversalBefore(R.id.button_move_to_user_location);
        connectorView = v.findViewById(R.id.connector);
        topLayout = (RelativeLayout) v.findViewById(R.id.layout_top);
        bottomContainer2 = (FrameLayout) v.findViewById(R.id.container_sub_panel);
        bottomPanelFrame = (FrameLayout) v.findViewById(R.id.layout_toolbar);
        toolbar = (BookingScreenToolbar) v.findViewById(R.id.toolbar);
        toolbar.setupWithActivity(mainActivity, this, this);
        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        initMap();
        // On first launch, the panels, search bar and toolbar stay hidden and navigation clicks
        // stay disabled until the splash ends. On later launches, the pin and bottom views are
        // shown at once.
        if (appSession.getConfig().isBookingScreenFirstLaunch()) {
            createSplashAnimatorSet();
            bottomContainer2.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.INVISIBLE);
            bottomPanelFrame.setVisibility(View.INVISIBLE);
            setBottomViewVisibility(View.GONE);
            disableNavigationClick();
        } else {
            circleRevealView.setVisibility(View.GONE);
            topTileLogoIV.setVisibility(View.GONE);
            topTileTv.setVisibility(View.GONE);
            markerImageView.setPinVisibility(View.VISIBLE);
            setBottomViewVisibility(View.VISIBLE);
        }
        // Top panel and toolbar slide up by 100 px; the sub panel slides down by 200 px.
        panelSlideAnimator = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -100);
        bottomPanelAnimator = ObjectAnimator.ofFloat(bottomPanelFrame, "translationY", 0, -100);
        dropPulseAnimator = ObjectAnimator.ofFloat(bottomContainer2, "translationY", 0, 200);
        AccessibilityUtils.runSafely(new Runnable() {
            public void run() {
                toolbar.setHeaderClickListener(BookingFragment.this);
            }
        });

        blankView = v.findViewById(R.id.blankView);
        fareContainer = (FrameLayout) v.findViewById(R.id.transition_view);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        snackBar.removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        com.lorvinor.customer.utils.StringUtils.dismissDialogs(new ArrayList<Dialog>(
                Arrays.asList(new Dialog[]{progressDialog, pendingProgressDialog, alertDialog})));
        circleRevealView.setOnViewRevealedListener(null);
        // Removing pending messages keeps delayed splash messages, such as the one posted after
        // 700 ms, from reaching a destroyed view.
        bookingHandler.removeCallbacksAndMessages(null);
        countDownTimer.cancel();
        panelAnimatorSet.removeAllListeners();
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
        }

        // Profile data and its observer are dropped together with the view.
        ObservableData profileStore = ConfigFetcher.getInstance(mainActivity.getApplication()).getStore();
        profileStore.remove("profile_data");
        profileStore.deleteObserver(profileObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cabInfoParser.release();
        detachListeners();
        // Dismissed only if showing here, whereas onPause dismisses unconditionally.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    public void onEvent(MapDragStoppedEvent event) {
        isMapDragging = false;
    }

    /**
     * Connection loss is tracked only outside offline mode, but the change handler runs for both
     * directions.
     */
    public void onEventMainThread(ConnectivityChangedEvent connectivityEvent) {
        boolean isConnected = connectivityEvent.isConnected();
        if (!isConnected && !isOffline2()) {
            analyticsTracker.trackConnectionLost();
        }
        onConnectivityChanged(isConnected);
    }

    @Override
    public void onPause() {
        super.onPause();
        bottomSheetDialog.dismiss();
        stopCabInfoPolling();
        appSession.getConfig().cabInfoTriggered(false);
        appSession.cancelRequests("track_ride");
        mainActivity.dismissOverlays();
        // A retry fragment present at pause sets isKeyboardVisible. The next onStart reads it to
        // skip re-centring on the current location once, then clears it.
        if (!isRetryScreenHidden()) {
            isKeyboardVisible = true;
        }

        EventBus.getDefault().post(new BookingPausedEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        registerProfileObserver();

        if (!appSession.getConfig().isBookingScreenFirstLaunch()
                && bookingView.getVisibility() == View.GONE && !markerImageView.isAnimating()) {
            circleRevealView.setVisibility(View.GONE);
        }

        // Zone markers need every condition to hold, and any failure hides them. Flat fare zones
        // never show markers here.
        if (isPickupPending
                && hasActiveZone()
                && !"ZONE_TYPE_FLAT_FARE".equalsIgnoreCase(zoneManager.getZoneType())
                && zoneManager.isInsideZone(pickupLocation.getLatLng())
                && searchPanel.getSearchMode() == 0
                && !isDetachedFromView
                && !isOffline2()) {
            searchPanel.showZoneMarkers();
        } else {
            searchPanel.hideZoneMarkers();
        }

        // This forces the offline state when the offline config is valid, the session is not
        // already offline and no network is available.
        if (appSession.getConfig().isOfflineValid()
                && !appSession.getConfig().isOfflineState()
                && !com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(mainActivity)) {
            appSession.getConfig().setAppState(AppState.OFFLINE_STATE);
            onConnectivityChanged(false);
        }

        blankView.setVisibility(View.GONE);
        fareContainer.setVisibility(View.GONE);

        if (!isOffline2()) {
            enableNavigationClick();
        }

        if (hasActualLocation()) {
            if (root != null && root.isShown()) {
                hideNoLocationOverlay();
            }
        }

        OLog.debug("iscabinfo triggered " + appSession.getConfig().isCabInfoTriggered());
        if ((getChildFragmentManager().findFragmentById(R.id.container_sub_panel) != null
                && isBottomPanelShown()
                && isRetryFragmentAbsent())) {
            refreshBottomPanel();
        }
        EventBus.getDefault().post(new BookingResumedEvent());
        resetPolling();
        processDeepLinkLocations();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadMapConfig();
        registerLocationListener();
        loadSmartZoomThresholds();
        EventBus.getDefault().register(this);
        if (PermissionController.checkAppAllLocationPermission()) {
            ((MainActivity) getActivity()).startLocationUpdates();
        }

        DeepLinkInfo linkInfo = appSession.getDeepLinkInfo();
        // A deep link with pickup coordinates but an empty address changes nothing here, and it
        // also skips the current-location branch below.
        if (linkInfo.mPickupLatLng != null) {
            if (StringUtils.isNotEmpty(linkInfo.getAddress())) {
                LatLng mLatLng = linkInfo.mPickupLatLng;
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                builder.setTarget(mLatLng);
                mapController.moveCamera(builder.build());
                pickupLocation = new LocationData(linkInfo.getAddress(), mLatLng);
                searchPanel.setPickupLocation(pickupLocation, true);
            }
        } else {
            // Auto-centring happens only when there is no custom pickup, the profile selection is
            // not visible, and the flag from onPause is unset. The flag is cleared afterwards, so
            // the following start can centre again.
            if (!appSession.getConfig().isCustomPickupLocationAvailable()
                    && (profileSelectionFragment == null || !profileSelectionFragment.isVisible())
                    && !isKeyboardVisible) {
                saveCurrentLocation();
                centerOnCurrentLocation();
            }
            isKeyboardVisible = false;
        }

        // The normal path covers an invalid offline config or an online session; on first launch
        // it starts the splash timers. The pin bounces only if the map has not loaded, unless
        // shouldSkipPinBounce shows the pin directly.
        if (!appSession.getConfig().isOfflineValid() || !appSession.getConfig().isOfflineState()) {
            if (appSession.getConfig().isBookingScreenFirstLaunch()) {
                startSplashTimers();
                if (!isMapLoaded) {
                    panelAnimatorSet.addListener(panelAnimatorListener);
                    if (isPowerSaveEnabled()) {
                        markerImageView.setPinVisibility(View.VISIBLE);
                    } else {
                        markerImageView.startBounce();
                    }
                }
            }
        } else if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(mainActivity)) {
            markerImageView.setPinDrawable(R.drawable.ola_location);
            onConnectivityChanged(true);
        } else {
            markerImageView.setPinDrawable(R.drawable.offline_map_marker);
            markerImageView.setPinVisibility(View.VISIBLE);
            bookingView.setVisibility(View.VISIBLE);
            bookingView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // The listener removes itself on the first layout change that moves the top or
                    // bottom edge.
                    if ((top != oldTop || bottom != oldBottom)) {
                        bookingView.removeOnLayoutChangeListener(this);
                    }
                }
            });
            topTileTv.setVisibility(View.GONE);
            topTileLogoIV.setImageResource(R.drawable.offline_mode_ola_logp);
            bookingView.setBackgroundColor(getActivity().getResources().getColor(R.color.ola_ride_details));
            // bookingView was made VISIBLE just above, so this effectively tests for not first
            // launch and a non-null cabInfo.
            if (!appSession.getConfig().isBookingScreenFirstLaunch() &&
                    bookingView.getVisibility() == View.VISIBLE
                    && cabInfo != null) {
                circleRevealView.setVisibility(View.GONE);
                bookingView.setVisibility(View.GONE);
            }
            appSession.getConfig().setBookingScreenFirstLaunch(false);
        }

        if (!isOffline2()) {
            setBookingMode(false);
        }

        String[] states = {"trackride"};
        n1.l.b.a_2.a("all".toLowerCase(), states, trackRideListener);

        // isCardSetupDone is a one-shot flag, cleared before the drop refresh so the work runs
        // once per setting. mSelectedCategory must be non-null when a drop location exists.
        if (isCardSetupDone) {
            isCardSetupDone = false;
            refreshDropLocation();
            if (dropLocation != null && searchPanel != null) {
                searchPanel.setDropMode(mSelectedCategory.getDropMode(), hasWayPoints());
                searchPanel.setDropLocation(dropLocation, false);
                searchPanel.setEntryHighlighted(1, false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping clears zone state: the selected index and zoneId both become -1 and the zone
        // manager is cleared.
        isPickupPending = false;
        hideTooltip();
        stopCabInfoPolling();
        updateSelectedIndex(-1);
        zoneId = -1;
        cabInfoShown = false;
        if (zoneManager != null) {
            zoneManager.clear();
        }
        if (searchPanel != null) {
            searchPanel.clearSuggestions();
            searchPanel.hideZoneMarkers();
            searchPanel.cancelSearch();
            updateCategoryMarkers();
        }
        // With retain-pickup enabled, the pickup LatLng is saved on every stop, so pickupLocation
        // must be non-null here.
        if (appSession.getConfig().isRetainPickupEnabled()) {
            saveCustomPickup(pickupLocation.getLatLng());
        }
        mainActivity.setNavigationEnabled(true);
        EventBus.getDefault().post(new BookingStoppedEvent());
        EventBus.getDefault().unregister(this);

        appSession.cancelRequests("cabinfoRequestTag");
        appSession.cancelRequests(TAG);
        appSession.cancelRequests("retry_config");
        appSession.cancelRequests("SearchFragmentLogTag");

        unregisterCabInfoObserver();
        bookingHandler.removeCallbacksAndMessages(null);
        // The reveal animation is cancelled only if the map never loaded; otherwise it is left to
        // finish.
        if (!isMapLoaded) {
            cancelRevealAnimation();
        }

        locationTracker.stop();
        mapCenterProvider.stopUpdates();
        n1.l.b.a_2.b(trackRideListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        snackBar.addOnLayoutChangeListener(layoutChangeListener);
        mapHelper = new MapPinIcon(BitmapFactory.decodeResource(getResources(), 2131233828));
    }

    @Override
    public int getSelectedZoneId() {
        LatLng latLng = getMapPickupLatLng();
        // A null pickup LatLng skips the outside-zone check. Outside an existing zone the result
        // is -1. Otherwise it is the selected zone's id, falling back to defaultZoneId when no
        // zone is selected.
        if (zoneManager != null && latLng != null && !zoneManager.isInsideZone(latLng)) {
            return -1;
        }
        Zone zone = searchPanel.getSelectedZone();
        return zone != null ? zone.getZoneId() : defaultZoneId;
    }

    @Override
    public void dismissBottomSheet() {
        bottomSheetDialog.dismiss();
        searchPanel.setSearchEnabled(true);
    }

    public boolean popChildFragments() {
        // When not resumed, the method returns before any state is changed.
        if (!isResumed()) {
            return false;
        }

        isDetachedFromView = false;
        confirmationVisible = false;
        // Unlike onResume, markers are shown here only for ZONE_TYPE_PICKUP zones, and nothing
        // hides them when the checks fail.
        if (isPickupPending && hasActiveZone()
                && !"ZONE_TYPE_FLAT_FARE"
                .equalsIgnoreCase(zoneManager.getZoneType())
                && zoneManager.isInsideZone(pickupLocation.getLatLng())
                && searchPanel.getSearchMode() == 0
                && "ZONE_TYPE_PICKUP".equals(zoneManager.getZoneType())) {
            // showing zone markers here
            searchPanel.showZoneMarkers();
        }

        bookingReset = false;
        FragmentManager childFragmentManager = getChildFragmentManager();
        int count = childFragmentManager.getBackStackEntryCount();
        OLog.info(" Booking fragment back stack count " + count);
        // With zero or one back stack entry there is nothing to pop, so the method returns false.
        // The flags reset above stay reset.
        if (count <= 1) {
            return false;
        }

        setSnackBarVisibility(true);
        selectTab(0);
        // The loop runs count - 1 times, so the call is made once for every back stack entry
        // except the first. With count 4 it runs three times.
        for (int i = 1; i < count; i++) {
            childFragmentManager.popBackStackImmediate();
        }
        searchContainer.setVisibility(View.VISIBLE);
        mapController.setMarkersVisible(false);
        mapController.setMapPadding(0, 0, 0, 0);

        if (zoneManager != null && "ZONE_TYPE_PICKUP".equals(zoneManager.getZoneType())
                && hasActiveZone() && zoneManager.isInsideZone(pickupLocation.getLatLng())) {
            // For a pickup zone containing the pickup, the camera targets the selected pickup
            // point at a fixed zoom of 15.7 rather than the pickup location.
            if (zoneManager.getPickupPoints().get(zoneManager.getSelectedIndex()) != null) {
                RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                builder.setTarget(((ZonePickupPoint) zoneManager.getPickupPoints()
                        .get(zoneManager.getSelectedIndex())).getLatLng());
                builder.setZoom(15.7f);
                mapController.animateCamera(builder.build());
            }
        } else {
            RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
            builder.setTarget(pickupLocation.getLatLng());
            builder.setDuration(900);
            builder.setMoveListener(new MapMoveListener() {
                @Override
                public void onMapMoved(MapMovedState mapMovedState, LatLng location) {
                    // Only the FINISHED state acts. When the selected category has retryEnabled,
                    // the camera animates to the pickup a second time and returns, skipping
                    // setPickupFlags and updateMapCamera. The second builder has no move listener,
                    // so this does not recurse.
                    if (mapMovedState == MapMovedState.FINISHED) {
                        if (selectedCategory != null && selectedCategory.retryEnabled) {
                            RouteBounds.CameraUpdateBuilder retryBuilder = new RouteBounds.CameraUpdateBuilder();
                            retryBuilder.setTarget(pickupLocation.getLatLng());
                            mapController.animateCamera(retryBuilder.build());
                            return;
                        }
                        setPickupFlags(false);
                        updateMapCamera();
                    }
                }
            });
            mapController.animateCamera(builder.build());
        }

        // The selection is always reset. The default pickup point is re-selected only when the
        // current location, not the pickup, lies inside the zone.
        if (zoneManager != null) {
            zoneManager.resetSelection();
            if (zoneManager.isInsideZone(currentLocationData.getLatLng())) {
                zoneManager.selectPickupPoint(zoneManager.getDefaultPickupPoint(), false, null);
            }
        }
        resetPolling();
        showBookingControls();
        showMapFrame();
        searchPanel.setEntryEnabled(0, true);
        searchPanel.setEntryEnabled(1, true);
        refreshBottomPanel();
        topLayout.setVisibility(View.VISIBLE);
        if (isCurrentCabUnavailable()) {
            markerImageView.setPinVisibility(View.VISIBLE);
        }
        bottomContainer.setVisibility(View.VISIBLE);
        // After popping, an offline flow returns to the offline UI while the offline config is
        // valid but the session is not yet offline.
        if (appSession.getConfig().isOfflineValid()
                && !appSession.getConfig().isOfflineState()
                && isOffline2()) {
            onConnectivityChanged(false);
        }

        confirmationShown = false;

        // Pickup is re-applied from search entry 0 after the panels are restored.
        setPickupPoint(searchPanel.getLocationEntry(0));
        return true;
    }

    @Override
    public void resetBottomPanel() {
        bottomFragment.resetBottomPanel();
    }

    @Override
    public void reset() {
        resetBottomPanel();
    }

    private int panelOffset;
    private int snackBarOffset;
    private boolean isLocationReady;
    private boolean isBookingInProgress;
    private SearchPanel dropSearchPanel;
    private FrameLayout footerContainer;
    private Map<String, CabCategoryInfo> cabMap;
    private AnimatorSet pinAnimatorSet;
    private List<CabCategoryInfo> cabOffers;
    private boolean isPickupEdited;
    private String deeplinkCategory;
    private boolean isSearchOpen;
    private boolean isTabsEnabled;
    private boolean isActivityPaused2;
    private View.OnClickListener panelClickListener;

    /**
     * Applies the deep-link pickup and drop to the search panel. Returns the pickup coordinates,
     * which may be replaced by a zone pickup point, or null when the deep link has no pickup.
     */
    public LatLng processDeepLinkLocations() {
        LatLng latLng;
        // Deep Link Pickup Location
        DeepLinkInfo deepLinkInfo = appSession.getDeepLinkInfo();
        LatLng pickupLatLng = deepLinkInfo.mPickupLatLng;
        if (pickupLatLng != null) {
            String deepLinkPickupAddress = deepLinkInfo.getAddress();
            LocationData deepLinkPickupLocation = new LocationData(StringUtils.isNotEmpty(deepLinkPickupAddress) ? deepLinkPickupAddress : "",
                    pickupLatLng, "", false);

            if (searchPanel != null) {
                pickupLocation = new LocationData(deepLinkPickupLocation.getAddress(), pickupLatLng);
                // The zone check runs only while the zone view is shown.
                boolean isPickupServed = isZoneShown() && zoneManager.isInsideZone(pickupLatLng);
                if (isPickupServed) {
                    // Inside a served zone the pickup snaps to the selected pickup point. Its
                    // coordinates and name replace the deep-link values, so both the return value
                    // and the address lookup below use the point.
                    zoneManager.selectPickupPoint(0);
                    // Posted to the content view so the zone view is shown on a later pass of the
                    // UI queue rather than during this call.
                    searchPanel.getContentView().post(() ->
                            searchPanel.showZoneView());
                    PickupPoint stop = zoneManager.getPickupPoints().get(zoneManager.getSelectedIndex());
                    if (stop != null) {
                        pickupLatLng = stop.getLatLng();
                        deepLinkPickupAddress = stop.getPickupPointName();
                    }

                    pickupLocation = new LocationData(StringUtils.isNotEmpty(deepLinkPickupAddress)
                            ? deepLinkPickupAddress : "", pickupLatLng,
                            StringUtils.isNotEmpty(deepLinkPickupAddress)
                                    ? deepLinkPickupAddress : "", false);
                } else {
                    searchPanel.hideZoneView();
                    searchPanel.setPickupLocation(deepLinkPickupLocation, true);
                }
            }
            // An address is looked up only when neither the deep link nor the pickup point
            // supplied one. This runs even without a search panel.
            if (TextUtils.isEmpty(deepLinkPickupAddress)) {
                queryCurrentAddress(pickupLatLng);
            }
        }

        // Deep Link Drop Location
        String deepLinkDropLat = deepLinkInfo.getDeepLinkDropLat();
        String deepLinkDropLng = deepLinkInfo.getDeepLinkDropLng();
        String deepLinkDropAddress = deepLinkInfo.getDeepLinkDropAddress();
        if (StringUtils.isNotEmpty(deepLinkDropLat)
                && StringUtils.isNotEmpty(deepLinkDropLng)) {
            // A coordinate that fails to parse stays at 0.0, so the check below treats it as no
            // drop.
            double dropLat = 0.0d;
            double dropLng = 0.0d;
            try {
                dropLat = Double.parseDouble(deepLinkDropLat);
                dropLng = Double.parseDouble(deepLinkDropLng);
            } catch (NumberFormatException e) {
                //ignore
            }
            // A drop latitude or longitude of exactly zero, parsed or defaulted, leaves the drop
            // untouched and returns the pickup.
            if(dropLat == 0.0d || dropLng == 0.0d){
                return pickupLatLng;
            }
            deepLinkDropAddress = deepLinkInfo.getDeepLinkDropAddress();
            latLng = new LatLng(dropLat, dropLng);
            LocationData deepLinkLocation = new LocationData(StringUtils.isNotEmpty(deepLinkDropAddress)
                    ? deepLinkDropAddress : "", latLng, "", false);
            dropLocation = locationResolver.resolve(deepLinkLocation);
            // The resolver result may be null; the panel is only updated with a non-null drop.
            if (dropLocation != null && searchPanel != null) {
                searchPanel.setDropLocation(dropLocation, false);
            }
            clearDropLocation();
            updateWayPoint(dropLocation);
            if (TextUtils.isEmpty(deepLinkDropAddress)) {
                queryDropAddress(latLng);
            }
        } else if (StringUtils.isNotEmpty(deepLinkDropAddress)) {
            deepLinkInfo.handleOnSearch = true;
        }
        return pickupLatLng;
    }

    @Override
    public void resetRetryCount() {
        retryCount = 0;
    }

    public void refreshDropLocation() {
        dropLocation = getDropLocation();
    }

    @Override
    public void clearCurrentScreenTag() {
        currentScreenTag = null;
    }

    /**
     * confirmationVisible is cleared before the sheet-state call because that call does nothing
     * while confirmation is visible.
     */
    public void resetBookingState() {
        isDetachedFromView = true;
        bookingReset = false;
        confirmationVisible = false;
        onSheetStateChanged(2131233472);
        mapController.setMarkersVisible(false);
        mapController.setMapReady(false);
        getMapController().clear();
        cabInfoContainer.setVisibility(View.VISIBLE);
        showSearchPanel(fareEstimatePanel);
        fareEstimatePanel.setState(0, false);
        mapPointer.setPinVisibility(View.VISIBLE);
    }

    @Override
    public LocationData getPickupLocation() {
        return pickupLocation;
    }

    /**
     * The handler is created on the first call, using the calling thread's looper. Each call posts
     * another run of the refresh.
     */
    public void startCabInfoHandler() {
        OLog.info("-----> started cab info ");
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        uiHandler.post(cabRefreshRunnable);
    }

    @Override
    public String getPendingRequestId() {
        return pendingRequestId;
    }

    /**
     * Listeners are removed before cancelling so cancel and end callbacks do not fire.
     */
    public void cancelRevealAnimation() {
        panelAnimatorSet.removeAllListeners();
        panelAnimatorSet.cancel();
    }

    @Override
    public LocationData getDropLocation() {
        return dropLocation;
    }

    public boolean hasCustomPickup() {
        return dropLatLng != null;
    }

    @Override
    public int getBottomSpacing() {
        return searchContainer.getMeasuredHeight() +
                getResources().getDimensionPixelOffset(R.dimen.margin_30) +
                footerContainer.getMeasuredHeight();
    }

    /**
     * Checks run in order. A favourite pickup with a deep-link source reports only the three known
     * favourite sources, and any other source stays "CURRENT" without trying the later checks. A
     * favourite without a deep-link source falls through to them. pickupLocation must be non-null.
     */
    @Override
    public String getBookingSource() {
        String locationType = "CURRENT";
        if (StringUtils.isNotEmpty(deepLinkSource)
                && pickupLocation.getType() == SearchLocationType.FAVOURITES) {
            // Only the known favourite sources are reported as they are
            switch (deepLinkSource) {
                case "CUSTOM_SEARCH_FAVOURITES_HOME":
                case "CUSTOM_SEARCH_FAVOURITES_WORK":
                case "CUSTOM_SEARCH_FAVOURITES_OTHER":
                    locationType = deepLinkSource;
                    break;
                default:
                    break;
            }
        } else if (pickupLocation.getType() == SearchLocationType.RECENTS) {
            locationType = "CUSTOM_SEARCH_PREFERRED";
        } else if (pickupLocation.getType() == SearchLocationType.GOOGLE) {
            locationType = "CUSTOM_SEARCH_GOOGLE";
        } else if (mapCenterProvider.isSuggestedPickup(getCurrentLocation())) {
            locationType = "SUGGESTED_PICKUP_LOCATION";
        } else if (isMapMoveEnabled) {
            locationType = "CUSTOM_PAN";
        }
        OLog.info("Location Booking : location type " + locationType);
        return locationType;
    }

    @Override
    public void clearRippleHelper() {
        if (pickupRippleHelper != null) {
            pickupRippleHelper.stop();
        }
        isMapMoved = false;
    }

    @Override
    public String[] getPermissionsToRequest() {
        return permissionsToRequest;
    }

    /**
     * Markers are cleared before redrawing and only on a ready map.
     */
    @Override
    public void refreshCabMarkers() {
        if (mapController.isMapReady()) {
            cabMarkerManager.clearMarkers();
            cabMarkerManager.drawMarkers();
        }
    }

    /**
     * On first load the count is set to 3 when an address query is pending, else 2; after that
     * each call adds one. Always ends by switching to the offline state.
     */
    private void updateRetryState(boolean queryPending) {
        addressQueryPending = queryPending;
        if (isFirstLoad) {
            retryCount = queryPending ? 0x3 : 0x2;
        } else {
            retryCount++;
        }
        switchToOfflineState();
    }

    /**
     * Acts only when no retry fragment is present.
     */
    private void showRetryConfig(String category) {
        if (isRetryScreenHidden()) {
            if(!TextUtils.isEmpty(category)){
                // Any earlier retry-config request is cancelled first, so at most one with this
                // tag is outstanding.
                appSession.cancelRequests("retry_config");
                appSession.fetchRetryConfig(new WeakReference<ResultCallback>(trackRideCallback), category, "retry_config");
            } else if (cabInfo != null &&
                    AppState.getState(cabInfo.getStateId()) == AppState.PAYMENT_CAPTURE_PENDING &&
                    cabInfo.getBooking() != null &&
                    CircleRevealView.TYPE.REVEAL_OUT == revealState) {
                // With payment capture pending on a revealed-out booking, message 5 is sent after
                // 700 ms.
                bookingHandler.sendEmptyMessageDelayed(5, 700L);
            }
        }
    }

    /**
     * Ignored unless a bottom panel is shown. Markers are hidden whether the server became
     * available or not.
     */
    private void onServerAvailabilityChanged(boolean available) {
        OLog.debug("Server availability changed. Available? - " + available);
        if (!isBottomPanelShown()) return;
        if (appSession.getConfig().isOfflineValid() && !appSession.getSessionInfo().isOfflineState() && circleRevealView.getVisibility() == View.GONE) {
            bottomFragment.showOfflineBanner(true);
        }

        MapController controller = mapController;
        if (controller != null) {
            controller.setMarkersVisible(false);
        }
        if (available) {
            refreshUserLocation();
            enableNavigationClick();
            showMapFrame();
            mainActivity.getNavigationController().setNavigationEnabled(true);
            searchPanel.setSearchEnabled(true);
        } else {
            disableNavigationClick();
            mainActivity.getNavigationController().setNavigationEnabled(false);
            // The failure event is posted only when no valid offline configuration can be used
            // instead.
            if (!appSession.getConfig().isOfflineValid()) {
                EventBus.getDefault().post(new EventCabInfoFailure(getString(R.string.connection_timed_out),
                        EventCabInfoFailure.FailureType.SERVER_UNREACHABLE,
                        getString(R.string.generic_failure_header), getString(R.string.connection_timed_out)));
            }
        }
    }

    private void setPickupAddressText(String addressText) {
        pickupAddressText = addressText;
    }

    private boolean hasCategory(String name) {
        // False when details are missing or invalid.
        return bookingDetails != null
                && bookingDetails.isValid()
                && bookingDetails.getCategories().contains(name);
    }

    private void showStatusText(String messageId) {
        actionButton.setVisibility(View.GONE);
        allowPermissionButton.setVisibility(View.VISIBLE);
        allowPermissionButton.setText(messageId);
    }

    /**
     * Three guards run in order, each showing an error and stopping: a custom or pinned pickup, an
     * offline hash, and a valid offline template.
     */
    private void loadOfflineCabCategories(String screenName) {
        if (!isCustomPickupShownOrPinned()) {
            showOfflineNoLocationError();
            return;
        }
        if (!hasOfflineHashSet()) {
            analyticsTracker.trackEvent("authfailure_screen_offline_shown");
            showOfflineNoHashError();
            return;
        }
        if (!isOfflineTemplateValid()) {
            analyticsTracker.trackEvent("template_notfound_offline");
            showOfflineNoHashError();
            return;
        }
        String offlineCabString = appSession.getConfig().getOfflineCabCategory();
        OfflineCabResponse offlineCabCategory =
                AppComponent.getInstance().fromJson(offlineCabString, OfflineCabResponse.class);

        AppState state = AppState.getState(offlineCabCategory.stateId);
        AppState oldState = appSession.getSessionInfo().getAppState();
        // The session state is switched before parsing, even when there are no offline categories.
        appSession.getSessionInfo().setAppState(state);
        // Build a cab info response from the offline categories.

        cabInfo = new BookingResponse();
        cabInfo.setStatus(offlineCabCategory.status);

        bottomFragment.setLoading(false);

        ArrayList<CategoryConfig> categoryConfigs = new ArrayList<>();
        if (offlineCabCategory.offlineCabCategories != null) {
            // The offline-shown event is tracked only on a transition into the offline state, not
            // on repeat loads.
            if (oldState != AppState.OFFLINE_STATE && state == AppState.OFFLINE_STATE) {
                analyticsTracker.trackOfflineShown(screenName, addressQueryPending);
            }
            for (CategoryConfig categoryConfig : offlineCabCategory.offlineCabCategories) {
                // Every offline category is forced to allow ride now, and its pickup list is
                // cleared.
                categoryConfig.setRideNowEnable(true);
                categoryConfig.mCategoryPickupList = null;
                categoryConfigs.add(categoryConfig);
            }

            cabInfo.setCabCategories(categoryConfigs);
            cabInfo.tabs = offlineCabCategory.tabs;
            // Zones are cleared and state refreshed before the new response is parsed.
            clearZones();
            refreshState();
            cabInfoParser.parse(cabInfo);
        } else {
            showNoInternet();
        }
    }

    private void setBottomViewVisibility(int visibility) {
        bottomSheetView.setVisibility(visibility);
        searchPanel.setFooterVisibility(visibility);
    }

    /**
     * Pads the map by the panel height plus the sheet height, e.g. panel 200 and sheet 100 give
     * 300 on the map and 200 on the bottom container. Does nothing, and leaves bottomPanelHeight
     * as it was, while the map is not ready.
     */
    private void animateBottomPadding(int newHeight) {
        if (mapController.isMapReady()) {
            int keyHeight = getSheetHeight();
            newHeight = newHeight + keyHeight;
            // When the target height equals the last one, padding is applied at once with no
            // animation and no camera update.
            if(bottomPanelHeight == newHeight) {
                // Top and bottom padding are always equal, so the centre of the padded map area
                // stays at the view centre.
                mapController.setPadding(0, newHeight, 0, newHeight);
                bottomContainer.setPadding(0, 0, 0, newHeight - keyHeight);
            } else {
                final int BOTTOM_BAR_HEIGHT = (int) com.lorvinor.customer.utils.StringUtils.dpToPx(8.f, getContext());
                int finalNewHeight = newHeight;
                // The animation runs from the previous height to the new one.
                fadeAnimator = ValueAnimator.ofInt(bottomPanelHeight, newHeight);
                // The stored height is updated before the animation starts, so a repeat call with
                // the same height during the animation takes the direct path.
                bottomPanelHeight = newHeight;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) snackBar.getLayoutParams();
                fadeAnimator.setDuration(300);
                // An anticipate interpolator first moves slightly backwards before going to the
                // target.
                fadeAnimator.setInterpolator(new AnticipateInterpolator(0.5f));
                fadeAnimator.addUpdateListener(animation -> {
                    // The animated value of an int animator is an Integer, so parsing its string
                    // form yields the current padding.
                    int animatedValue = Integer.parseInt(
                            animation.getAnimatedValue()
                                    .toString());
                    int mapPadding = animatedValue;
                    mapController.setPadding(0, mapPadding, 0, mapPadding);
                    bottomContainer.setPadding(0, 0, 0, mapPadding - keyHeight);
                    extraViewContainer.setPadding(0, 0, 0, mapPadding - keyHeight);
                    // While the snack bar is visible and the "food_panda" tab is not selected, it
                    // follows the animated padding; otherwise its margin jumps to the final value.
                    // With final 300, sheet 100, offset 20 and 8dp as 24px, the margin is 204.
                    if (snackBar.getVisibility() == View.VISIBLE && !"food_panda".equalsIgnoreCase(bottomFragment.getCurrentCategoryId())) {
                        params.bottomMargin = mapPadding - keyHeight - snackBarOffset + BOTTOM_BAR_HEIGHT;
                    } else {
                        params.bottomMargin =
                                finalNewHeight - keyHeight - snackBarOffset +
                                        BOTTOM_BAR_HEIGHT;
                    }
                    snackBar.setLayoutParams(params);
                });
                // The camera is updated only once the padding animation has finished.
                fadeAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateMapCamera();
                    }
                });
                fadeAnimator.start();
            }
        }
    }

    private void hideTooltip() {
        if (centerTooltip != null && centerTooltip.isShown()) {
            centerTooltip.hide();
        }
    }

    /**
     * Nothing is requested for a null pickup or the default location.
     */
    private void requestCabInfo(LatLng pickupLocation) {
        if (pickupLocation != null && !isDefaultLocation(pickupLocation)) {
            // App launch time is tracked only for the first cab info and only while its timer
            // runs. The first-cab-info flag is cleared only in that case.
            if (appSession.getSessionInfo().isFirstCabInfo()) {
                if (Sherlock.isTimerRunning("Total App Launch Time")) {
                    analyticsTracker.trackAppLaunch();
                    appSession.getSessionInfo().setIsFirstCabInfo(false);
                }
            }

            Location currentLocation = appSession.getCurrentLocation();
            String categoryId;
            // Falls back to the activity's default category, which may be null.
            if (selectedCategory != null) {
                categoryId = selectedCategory.getId();
            } else {
                MainActivity mainActivity = this.mainActivity;
                categoryId = mainActivity != null ? mainActivity.getDefaultCategoryId() : null;
            }

            // Holds the selected pickup-point index only when a pickup is pending and a zone
            // manager exists; otherwise -1.
            final int zoneIdValue = isPickupPending && zoneManager != null ? zoneManager.getSelectedIndex()
                    : -1;
            LatLng dropLatLng = dropLocation != null ? dropLocation.getLatLng() : null;
            appSession.getSessionInfo().pickupLatLng = pickupLocation;
            // The request holds the callback weakly, so bookingHolder must keep it reachable until
            // the response arrives.
            appSession.fetchCabInfo(new WeakReference<>(bookingHolder),
                    locationButton.isLevelZero(),
                    pickupLocation,
                    dropLatLng,
                    currentLocation,
                    categoryId,
                    "cabinfoRequestTag",
                    isPickupPending,
                    zoneId,
                    zoneIdValue,
                    mapCenterProvider != null && mapCenterProvider.hasSuggestions());
        }
    }

    private void saveCustomPickup(LatLng point) {
        appSession.getSessionInfo().retainCustomPickupLocation(point);
    }

    /**
     * Gives prefix, then the device density, then "/" and suffix, e.g. "a", density, "/b". Gives an
     * empty string if either part is empty.
     */
    private String buildDensityValue(String prefix, String suffix) {
        if (bothNotEmpty(prefix, suffix)) {
            return new StringBuilder(prefix).append(DeviceInfo.getDeviceDensity()).append("/").append(suffix).toString();
        }
        return "";
    }

    /**
     * Both flags are always set together.
     */
    private void setPickupFlags(boolean requestFlag) {
        isCabInfoRequested = requestFlag;
        isActivityPaused2 = requestFlag;
    }

    private void updateNotificationButton(boolean isEnabled) {
        toolbar.setNotificationButtonState(isEnabled);
    }

    /**
     * Acts only with no overlay, no retry fragment and no confirmation shown. Outside the pickup
     * stage zones are cleared, and -1 hides the bottom view and pointer.
     */
    @Override
    public void onSheetStateChanged(int state) {
        if (!isOverlayShown() && isRetryScreenHidden() && !confirmationVisible) {
            if (!searchPanel.isPickupStage()) {
                clearZones();
                state = -1;
            }
            if (state == -1) {
                setBottomViewVisibility(View.GONE);
                mapPointer.setVisibility(View.GONE);
            } else {
                mapPointer.setPinImage(state);
                if (isCurrentCabUnavailable()) {
                    updatePinAndControls(true);
                }
                mapPointer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLastZoneChanged(int state) {
        lastSelectedZone = state;
        ZonePanel p = searchPanel.getZonePanel();
        if (p != null) {
            onMarkerSelected(p.getMarker(lastSelectedZone));
            p.setSelectedIndex(lastSelectedZone);
            p.refresh();
        }
    }

    /** Closes the confirmation over the booking panel and goes back to the panel. */
    public void closeConfirmation() {
        popChildFragments();
    }

    /** What turns a booking of the category into the request that creates it. */
    public com.lorvinor.customer.booking.handler.CategoryHandler getCategoryHandler(String categoryId) {
        return new com.lorvinor.customer.booking.handler.CategoryHandler(categoryId);
    }

    /** The source the profile sheet was last opened with for the category, or null. */
    public com.lorvinor.customer.booking.source.BookingSourceInfo getSourceInfo(String categoryId) {
        return sourceInfos.get(categoryId);
    }

    @Override
    public void showProfileSelection(int source) {
        if (!isAdded()) {
            return;
        }
        Fragment profileFragment = profileSelectionFragment;
        if (profileFragment == null || !profileFragment.isAdded()) {
            Bundle args = new Bundle();
            args.putString("category", selectedCategory.getId());
            args.putBoolean("is_from_confirm", false);
            if (getCabInfoForCategory(selectedCategory.id) != null) {
                args.putInt("bfse_source", source);
                sourceInfos.put(selectedCategory.getId(), new com.lorvinor.customer.booking.source.BookingSourceInfo(selectedCategory.getId(), source));
            }
            LatLng pCoOrds = searchPanel.getPickupLatLng();
            Location location = appSession.getCurrentLocation();
            // Coordinates and distance are sent only when both the pickup and the user location
            // are known.
            if (pCoOrds != null && location != null) {
                args.putDouble("lat", pCoOrds.latitude);
                args.putDouble("lng", pCoOrds.longitude);
                if (location != null)
                    args.putDouble("ulgp", GeoUtils.distance(location, pCoOrds));
            }
            profileSelectionFragment = new BookingProfileSelectionFragment();
            profileSelectionFragment.setArguments(args);

            profileSelectionFragment.setProfileListener(this);
            profileSelectionFragment.setSkipListener(this);
            mainActivity.showDialogFragment(profileSelectionFragment, getChildFragmentManager(), null);
        }
    }

    @Override
    public void setBottomPanelVisibility(int visibility) {
        bottomPanelContainer.setVisibility(visibility);
    }

    public void setToolbarVisibility(int visibility) {
        // No-op until the fragment has a view.
        if (getView() == null) return;
        toolbar.setVisibility(visibility);
    }

    @Override
    public void showProgress() {
        // Avoids showing the dialog twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void setLocationButtonVisible(boolean visibility) {
        // The location button is enabled only when shown. Its tooltip is dismissed when hiding.
        if (visibility) {
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setEnabled(true);
        } else {
            dismissTooltip();
            locationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void updatePinAndControls(boolean show) {
        boolean showPin = show && searchPanel.isPickupStage()
                && (searchPanel.getStopCount() == 0 || (!hasWayPoints()));
        mapPointer.setPinVisibility(showPin ? View.VISIBLE : View.INVISIBLE);
        // The bottom view also needs no overlay and no retry fragment.
        setBottomViewVisibility(showPin && !isOverlayShown() && isRetryScreenHidden() ? View.VISIBLE : View.INVISIBLE);
    }

    public void onEvent(SelectedUserEvent selectedUserEvent) {
        refreshSelectUserUi();
    }

    @Override
    public void openWayPoints(boolean fromClick) {
        ArrayList<LocationData> wayPoints = CustomerSession.getInstance(mainActivity).getWayPointsData();
        Bundle data = new Bundle();
        data.putParcelable("way_points", Parcels.wrap(wayPoints));
        data.putString("pickup_address", searchPanel.getLocationAt(0).getAddress());
        LatLng coordinates = searchPanel.getPickupLatLng();
        if (coordinates != null) {
            data.putDouble("pick_up_lat", coordinates.latitude);
            data.putDouble("pick_up_lng", coordinates.longitude);
        }
        data.putString("category_id", selectedCategory.getId());
        WayPointsActivity.start(mainActivity, data, "booking screen");
        if (fromClick) {
            analyticsTracker.trackWayPointsOpened(
                    StringUtils.hasItems(wayPoints) ? wayPoints.size() : 0, "NA", selectedCategory.getId());
        }
    }

    @Override
    public CabCategoryInfo getCabInfoForCategory(String categoryId) {
        // Null until a parser exists or when the category is unknown.
        CabInfoParser parser = cabInfoParser;
        if (parser != null) {
            return parser.getCategoryInfo(categoryId);
        }
        return null;
    }

    @Override
    public void onPinTagged(String tag) {
        analyticsTracker.trackPinTagged(pickupMarker, "tagged", tag, impressionId);
    }

    public void setSnackBarVisibility(boolean show) {
        // The snack bar stays hidden while the sheet is expanded, even when asked to show.
        if (!show || bottomFragment.isSheetExpanded()) {
            snackBar.setVisibility(View.GONE);
        } else {
            snackBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshSelectedCabMarker() {
        if (!hasActiveBooking()) {
            CabCategoryInfo offer = getCabInfoForCategory(selectedCategory.id);
            if (offer != null) {
                offer.selectCab(offer.selectedCab);
            }
        }
    }

    public void setCabInfoEnabled(boolean isEnabled) {
        enableCabInfo(isEnabled);
    }

    private boolean dropSuggestionPending;
    private AddressResolver.LocationResultListener dropAddressListener;
    private LatLng suggestedDropLatLng;
    private LatLng suggestedPickupLatLng;
    private ResultCallback bannerView;
    private MapMoveListener cameraListener;

    public void setBookingMode(boolean isBookingMode) {
        // Without this, the view and child-fragment calls below could run on a detached fragment.
        if (!isAdded()) {
            return;
        }
        if (isBookingMode) {
            forceMapRefresh = true;
            toolbar.setHeaderClickListener(null);
            toolbar.setEnabled(false);
            toolbar.dismissPrompts();
            updateNotificationButton(false);
            locationButton.setVisibility(View.GONE);
            setBottomViewVisibility(View.GONE);
            setSnackBarVisibility(false);
            // Saves the current search bar so that leaving booking mode shows it again through
            // showSearchPanel(dropSearchBar).
            dropSearchBar = searchPanel;
            searchPanel.setMode(0);
            mapPointer.setIconRes(R.drawable.booking_pin_blue);
            mapPointer.setVisibility(View.VISIBLE);
            resetMapPins();
            hideDropViews();
            hideHeaderViews();
            showSearchPanel(dropPanel);
            // pickupLocation must not be null on entering booking mode.
            pickupLocation.initValue = true;

            clearMapMarkers();
            mapHelper.setMapData(null);
            hideBottomPanel();
            // 128 out of 255 draws the navigation icon at about half opacity. Leaving booking mode
            // puts it back to 255.
            toolbar.setNavigationIconAlpha(128);
            if (cabMarkerManager != null) {
                cabMarkerManager.clear();
            }
            if (zoneManager != null) {
                zoneManager.hideZones();
                searchPanel.showDefaultState();
            }
            if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getContext())) {
                showNoInternet();
            }

            if (mapController != null){
                mapController.setGesturesLocked(true);
            }
            if(!isBottomSheetHidden()){
                bottomFragment.hideSheet();
            }

        } else if (!isRideActive() && isMapLoaded) {
            locationButton.setVisibility(View.VISIBLE);
            if (shouldShowBottomView()) {
                setBottomViewVisibility(View.VISIBLE);
            }
            toolbar.setHeaderClickListener(this);
            fareEstimatePanel.setInteractive(true);
            searchPanel.setInteractive(true);
            forceMapRefresh = false;
            isCustomPickupShown = false;
            showDropViews();
            showHeaderViews();
            showSearchPanel(dropSearchBar);
            restoreBottomPanel();
            // Pickup views are refreshed only while resumed; otherwise they keep their old
            // contents.
            if (isResumed()) {
                refreshPickupMarker();
            }
            if (mapController != null){
                mapController.setGesturesLocked(false);
            }
            toolbar.setNavigationIconAlpha(255);
        }

    }

    /**
     * Passing true hides the pointer, the search, the bottom and the extra containers; passing
     * false shows them.
     */
    private void hideMapOverlayViews(boolean isTrue) {
        int visibility = isTrue ? View.GONE : View.VISIBLE;
        mapPointer.setVisibility(visibility);
        searchContainer.setVisibility(visibility);
        bottomContainer2.setVisibility(visibility);
        extraViewContainer.setVisibility(visibility);
    }



    /**
     * Handles clicks on the suggested drop, suggested pickup and zone point markers.
     *
     * @param marker clicked marker
     */
    private void onMarkerTagClicked(Marker marker) {
        // Markers without a tag are ignored.
        if (marker.getTag() == null) {
            return;
        }
        String tag = marker.getTag().toString();
        switch (tag) {
            case "suggested_drop_location_tag":
                pickupMarker = marker;
                onDropSuggestionTapped();
                break;
            case "suggested_pick_location_tag":
                selectSuggestedPickup(marker.getPosition());
                break;
            default:
                // Only non-empty, digit-only tags are taken as zone indices. For example, tag "3"
                // selects entry 3 in the zone list. The tag has to fit in an int, or
                // Integer.valueOf throws.
                if (StringUtils.isNotEmpty(tag) && TextUtils.isDigitsOnly(tag)) {
                    int index = Integer.valueOf(tag);
                    // The zone marker is selected on the map even when the search bar has no zone
                    // list.
                    zoneManager.selectZoneMarker(marker);
                    ZonePointList lazyList = searchPanel.getZoneList();
                    if (lazyList != null) {
                        lazyList.selectIndex(index);
                        lazyList.refresh();
                    }
                }
        }
    }

    //Check if LatLng matches the default location at two decimal places
    private boolean isDefaultLocation(LatLng latLng) {
        // Compares at two decimal places. For example, latitude 12.9716 becomes 1297.16, which
        // rounds to 1297. Any point within about 0.005 degrees of the default on both axes counts
        // as the default.
        return Math.round(latLng.latitude * 100.0) == LocationDefaults.ROUNDED_LATITUDE
                && Math.round(latLng.longitude * 100.0) == LocationDefaults.ROUNDED_LONGITUDE;
    }

    /**
     * Callers must make sure the fragment is attached, because getChildFragmentManager throws
     * otherwise. The drop-address callback checks isAdded before it gets here.
     */
    private void updateSubPanelDrop(LocationData locationData) {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        if (fragment != null && fragment instanceof SubPanelFragment) {
            ((SubPanelFragment) fragment).onDropLocationChanged(locationData);
        }
    }

    /**
     * Get Cab Info, unless the booking is zonal.
     */
    @Override
    public CabInfo getCabInfo(String categoryId) {
        // Returns null when no booking response has arrived yet or when the booking is zonal, so
        // callers must handle null.
        if (cabInfo != null && !cabInfo.isZonal()) {
            return cabInfoParser.getCabInfo(categoryId);
        }
        return null;
    }

    /**
     * Update the location button mode while the search bar is in state 0.
     *
     * @param isCurrentLocation true for the current location mode
     */
    private void updateLocationButton(boolean isCurrentLocation) {
        // Calls made in any search bar state other than 0 leave the button unchanged. Mode 0 is
        // current location and mode 1 is anything else.
        if (searchPanel.getState() == 0) {
            if (isCurrentLocation) {
                locationButton.setLevel(0);
            } else {
                locationButton.setLevel(1);
            }
        }
    }
    /**
     * Anchor the tooltip at a result position on the map.
     *
     * @param markerResult the marker the tooltip is anchored to
     */
    private void showDropSuggestionTooltip(Marker markerResult) {
        // A tooltip is shown only when tooltips are still enabled, the configuration has tooltip
        // text, a drop suggestion is showing, a drop location is set, and none was shown recently.
        ConfigurationResponse configurationResponse = appSession.getConfig().getConfigurationResponse();
        if (dropTooltipEnabled
                && configurationResponse != null
                && StringUtils.isNotEmpty(configurationResponse.mDropSuggestionTooltip)
                && markerResult != null && isDropSuggestionShown() && !isTooltipRecentlyShown() && dropLocation != null) {
            //Get anchor position of tooltip
            Point point = (Point) mapController.toScreenPoints(new LatLng[]{markerResult.getPosition()})
                    .get(markerResult.getPosition());
            //show if only if its available
            if (point != null) {
                // The show time is written before the center check below, so it is recorded even
                // if no tooltip ends up showing.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("sugg_drop_tooltip_time", System.currentTimeMillis());
                editor.apply();
                // The offset in pixels depends on whether the marker lies north of the drop
                // location, so the anchor lands on the correct side of the marker.
                if (markerResult.getPosition().latitude > dropLocation.getLatLng().latitude) {
                    point.offset((int) getResources().getDimension(R.dimen.size_9), (int) getResources().getDimension(R.dimen.margin_xxxylarge));
                } else {
                    point.offset((int) getResources().getDimension(R.dimen.margin_small), (int) getResources().getDimension(R.dimen.margin_large_2));
                }
                LatLng center = mapController.getCenter();
                if (center != null) {
                    Context context = getContext();
                    Tooltip.b builder = new Tooltip.b(100);
                    // When the marker is north of the map center, the tooltip opens below it;
                    // otherwise it opens above.
                    if (markerResult.getPosition().latitude > center.latitude) {
                        builder.a(point, Tooltip.Gravity.BOTTOM);
                    } else {
                        builder.a(point, Tooltip.Gravity.TOP);
                    }
                    builder.a(appSession.getConfig().getConfigurationResponse().mDropSuggestionTooltip);
                    builder.b(false);
                    builder.b(getResources().getDimensionPixelSize(R.dimen.tooltip_text_padding),
                            0, getResources().getDimensionPixelSize(R.dimen.ola_small_left_margin), 0);
                    Tooltip.d timings = new Tooltip.d();
                    timings.a(true, false);
                    builder.a(timings, 0L);
                    builder.a(new Tooltip.c() {
                        @Override
                        public void a(Tooltip.e_2 tooltip, boolean fromUser, boolean containsTouch) {
                            // Clearing this flag stops every later call of
                            // showDropSuggestionTooltip until it is set to true again.
                            dropTooltipEnabled = false;
                        }

                        @Override
                        public void a() {
                            // Does the same as tapping the suggested-drop marker.
                            onDropSuggestionTapped();
                        }

                        @Override
                        public void a(Tooltip.e_2 tooltip) {

                        }

                        @Override
                        public void b(Tooltip.e_2 tooltip) {

                        }

                        @Override
                        public void c(Tooltip.e_2 tooltip) {

                        }
                    });
                    builder.a();
                    // Keeps only the most recently shown tooltip.
                    centerTooltip = Tooltip.a(context, builder);
                    centerTooltip.show();
                }
            }
        }
    }

    public void setToolbarItems(List<CategoryItem> items) {
        toolbar.updateTabs(items, appSession.getUserProfile().isActiveSelect());
    }

    private void selectSuggestedPickup(LatLng latLng) {
        // A null position is ignored.
        if (latLng != null) {
            pickupLocation = locationResolver.resolve(new LocationData("", latLng));
            suggestedPickupLatLng = latLng;
            // Reuses the ripple helper's marker if there is one. Otherwise a fresh
            // suggested-pickup marker is added.
            if (dropMarker != null && dropRippleHelper != null) {
                dropMarker = dropRippleHelper.setSelected(true);
            } else {
                dropMarker = addSuggestedPickupMarker();
            }
            CameraMove.Builder cameraBuilder = new CameraMove.Builder();
            cameraBuilder.target(pickupLocation.getLatLng());
            cameraBuilder.duration(250);
            // The pickup is applied only when the 250 ms camera move finishes, so the update sees
            // the final camera position. updatePickupState(true) below runs at once, before this
            // callback.
            cameraBuilder.callback(new MapMovedCallback() {
                @Override
                public void onMapMoved(MapMovedState panState, LatLng latLng) {
                    updatePickupLocation(pickupLocation, true);
                    onSuggestedPickupApplied();
                }
            });
            mapController.moveCamera(cameraBuilder.build());
            updatePickupState(true);
        }
    }

    @Override
    public void onTextSelected(String address) {
        mainActivity.getTextHandler().handleText(address);
    }

    /**
     * The geocode task keeps the callback only through a WeakReference, so this field is what
     * keeps it strongly reachable until the result arrives. Each call replaces the field, so after
     * that only the weak reference points at the earlier callback.
     */
    private void queryDropAddress(LatLng latLng) {

        dropAddressListener = new AddressResolver.LocationResultListener() {

            @Override
            public void onLocationResult(String resultAddress, LocationData locationData) {
                // The geocode result can come back after the fragment has been detached; in that
                // case it is dropped without touching any state.
                if (!isAdded())
                    return;

                dropLocation = locationData;
                if (dropLocation != null && searchPanel!= null) {
                    searchPanel.setDropLocation(dropLocation, false);
                    updateSubPanelDrop(dropLocation);
                }
                // This runs even when the geocoder gave no LocationData, so onDropLocationUpdated
                // can receive null.
                onDropLocationUpdated(dropLocation);
            }
        };

        AddressResolver queryAddressDrop = new AddressResolver(new Geocoder(getContext(), Locale.getDefault()),
                latLng, getString(R.string.booking_address_not_found),
                new WeakReference<>(dropAddressListener));
        WorkerThread.INSTANCE.post("queryDropAddress", queryAddressDrop);
    }

    /**
     * When no low_gps primer item exists, the views are left unchanged. Any view that is missing
     * is skipped.
     */
    private void bindLowGpsPrimer(View inflatedView) {
        PrimerResources permissionRationale = PrimerResourceHelper.getPrimerResources(getContext());
        PrimerItem primerItem = permissionRationale.getPrimerItem("low_gps");
        if (null == primerItem) {
            return;
        }
        TextView title = (TextView) inflatedView.findViewById(R.id.low_gps_title);
        if (null != title) {
            title.setText(primerItem.title);
        }
        TextView subTitle = (TextView) inflatedView.findViewById(R.id.low_gps_sub_title);
        if (null != subTitle) {
            subTitle.setText(primerItem.subTitle);
        }
        if (StringUtils.isNotEmpty(primerItem.imageUrl) && bottomConstraintLayout != null) {
            ImageView imageView = (ImageView) bottomConstraintLayout.findViewById(R.id.low_gps_img);
            if (null != imageView) {
                Glide.with(getActivity()).load(primerItem.imageUrl)
                        .into(imageView);
            }
        }
    }

    /**
     * Query the current address from a lat lng.
     * @param latLng location for finding address
     */
    public void queryCurrentAddress(LatLng latLng) {
        // Does nothing without a position or an activity.
        if (latLng == null || mainActivity == null) return;
        // Lookups are only started while the fragment is resumed; a call at any other time is
        // ignored and not queued.
        if (isResumed()) {
            Geocoder geocoder = new Geocoder(mainActivity, Locale.getDefault());
            AddressResolver currentAddress =
                    new AddressResolver(geocoder, latLng,
                            getString(R.string.booking_address_not_found),
                            new WeakReference<AddressResolver.LocationResultListener>(this));
            // Cancelling with interruption leaves at most one current-address lookup in flight, so
            // a slower earlier lookup cannot run after a newer one.
            if (pendingFuture != null) {
                pendingFuture.cancel(true);
            }
            pendingFuture = WorkerThread.INSTANCE.postAndGet("queryCurrentAddress", currentAddress);
            // Keeps the hash of the newest task. Each call overwrites it, so it always matches the
            // latest request.
            currentAddressTag = String.valueOf(currentAddress.hashCode());
            OLog.log("QueryCurrentAddress : " + String.valueOf(currentAddress.hashCode()));
        }
    }

    /**
     * Handles the result returned by the search screen and updates the pickup or drop location
     * depending on the caller tag.
     *
     * @param event search exit result with its bundle and caller tag
     */
    public void onEvent(SearchExitResult event) {
        Bundle bundle = event.getBundle();

        if (searchPanel.getState() == 1) {
            exitDropSelection();
        }

        // An empty bundle skips everything below, including onSearchResultHandled.
        if (!bundle.isEmpty()) {
            // If the coordinate keys are missing, getDouble returns 0.0 and the camera goes to
            // 0,0.
            LatLng latLng = new LatLng(bundle.getDouble("search_exit_latitude"),
                    bundle.getDouble("search_exit_longitude"));
            String address = bundle.getString("search_exit_address");
            boolean isFavourite = bundle.getBoolean(" search_exit_fav_location");
            String name = bundle.getString("search_exit_fav_name");
            pendingSearchType = (SearchLocationType) bundle.getSerializable("search_exit_location_origin_type");
            // Any caller tag other than offline_caller_tag clears the custom-pickup flag.
            isCustomPickupShown = event.getCallerTag().equalsIgnoreCase("offline_caller_tag");
            if (isCustomPickupShown) {
                analyticsTracker.trackSearchOrigin((SearchLocationType) bundle.getSerializable("search_exit_location_origin_type"));
            } else {
                updateLocationButton(true);
                showDropViews();
            }

            // This runs once: the location-settings state is tracked on the first result after
            // isClickEnabled was set, and then the flag is cleared.
            if (isClickEnabled) {
                isClickEnabled = false;
                boolean isSettingsState = PermissionController
                        .isGoToSettingsState(getContext(), "android.permission.ACCESS_FINE_LOCATION");
                analyticsTracker.trackLocationSettingsState(isSettingsState);
            }

            refreshUserLocation();
            updatePermissionState();
            PermissionController.INSTANCE.getLocationPermissionLiveData()
                    .removeObservers(this);
            appSession.getConfig().clearRideEstimateData();

            // Caller tags are matched case-insensitively, in this order. Any tag not listed falls
            // through to the last branch, except continue_on_search_failed_code, which changes no
            // location.
            if (event.getCallerTag().equalsIgnoreCase("no_category_search_request")
                    || event.getCallerTag().equalsIgnoreCase("offline_caller_tag")) {
                deepLinkSource = bundle.getString("search_exit_result_type");
                CameraMove.Builder cameraBuilder = new CameraMove.Builder();
                cameraBuilder.target(latLng);
                mapController.moveCamera(cameraBuilder.build());
                // Unlike the other branches, this pickup is built directly and does not go through
                // locationResolver.
                pickupLocation = new LocationData(address, latLng, name, isFavourite,
                        pendingSearchType, bundle.getString("search_exit_recent_type"),
                        bundle.getString("search_exit_uid"),
                        bundle.getString("search_exit_score"),
                        bundle.getString("search_exit_api_version"),
                        bundle.getString(" search_exit_place_id"),
                        bundle.getString(" search_exit_id"),
                        bundle.getString("search_exit_place_type"));
                refreshPickupMarker();
                searchPanel.setPickupLocation(pickupLocation, false);
            } else if ("confirmation_drop_search".equalsIgnoreCase(event.getCallerTag())
                    || "open_search_from_bottom_sheet".equalsIgnoreCase(event.getCallerTag())
                    || SearchCallerTags.DROP_SEARCH_TAG.equalsIgnoreCase(event.getCallerTag())) {
                dropLocation = locationResolver.resolve(new LocationData(address, latLng, name,
                        isFavourite, pendingSearchType,
                        bundle.getString("search_exit_recent_type"),
                        bundle.getString("search_exit_uid"),
                        bundle.getString("search_exit_score"),
                        bundle.getString("search_exit_api_version"),
                        bundle.getString(" search_exit_place_id"),
                        bundle.getString(" search_exit_id"),
                        bundle.getString("search_exit_place_type")));

                onDropLocationUpdated(dropLocation);
                // currentLocationData follows whichever location the latest result set.
                currentLocationData = dropLocation;
                searchPanel.setDropLocation(dropLocation, true);
            } else if (event.getCallerTag().equalsIgnoreCase("search_bar_pickup")) {
                isMapMoveEnabled = false;
                deepLinkSource = bundle.getString("search_exit_result_type");
                currentScreenTag = bundle.getString(" search_exit_place_id");
                pickupLocation = locationResolver.resolve(new LocationData(address, latLng, name, isFavourite,
                        pendingSearchType, bundle.getString("search_exit_recent_type"),
                        bundle.getString("search_exit_uid"),
                        bundle.getString("search_exit_score"),
                        bundle.getString("search_exit_api_version"),
                        bundle.getString(" search_exit_place_id"),
                        bundle.getString(" search_exit_id"),
                        bundle.getString("search_exit_place_type")));
                refreshPickupMarker();
                currentLocationData = pickupLocation;
                // Zone state is shown only when there is an active zone, the zone is not
                // flat-fare, and the chosen point lies inside it.
                if (zoneManager.hasActiveZone()
                        && !"ZONE_TYPE_FLAT_FARE".equalsIgnoreCase(zoneManager.getZoneType())
                        && zoneManager.containsLocation(latLng)) {
                    zoneManager.setZoneSelected(true);
                    searchPanel.showZoneState();
                } else {
                    searchPanel.showDefaultState();
                    showZonePickups(false);
                }
                isFareUpdated = false;
                refreshEstimates();
                mapCenterProvider.refresh();
            } else if (event.getCallerTag().equalsIgnoreCase("ride_estimate_request_code")) {
                // This is the same bundle read above, so the emptiness check always passes here.
                bundle = event.getBundle();
                if (!bundle.isEmpty()) {
                    dropLocation = locationResolver.resolve(new LocationData(address, latLng, name,
                            isFavourite, pendingSearchType,
                            bundle.getString("search_exit_recent_type"),
                            bundle.getString("search_exit_uid"),
                            bundle.getString("search_exit_score"),
                            bundle.getString("search_exit_api_version"),
                            bundle.getString(" search_exit_place_id"),
                            bundle.getString(" search_exit_id"),
                            bundle.getString("search_exit_place_type")));
                    onDropLocationUpdated(dropLocation);
                    // currentLocationData and the camera follow the new drop only while the search
                    // bar is in state 1.
                    if (searchPanel.getState() == 1) {
                        currentLocationData = dropLocation;
                    }
                    searchPanel.setDropLocation(dropLocation, false);
                    if (searchPanel.getState() == 1) {
                        CameraMove.Builder cameraBuilder = new CameraMove.Builder();
                        cameraBuilder.target(dropLocation.getLatLng());
                        mapController.moveCamera(cameraBuilder.build());
                    }
                    OLog.log("Ride Estimate : " + dropLocation.getAddress());
                }
            } else if (event.getCallerTag().equalsIgnoreCase("ride_fare_estimate_request_code")) {
                dropLocation = locationResolver.resolve(new LocationData(address, latLng, name, isFavourite,
                        pendingSearchType, bundle.getString("search_exit_recent_type"),
                        bundle.getString("search_exit_uid"),
                        bundle.getString("search_exit_score"),
                        bundle.getString("search_exit_api_version"),
                        bundle.getString(" search_exit_place_id"),
                        bundle.getString(" search_exit_id"),
                        bundle.getString("search_exit_place_type")));
                onDropLocationUpdated(dropLocation);
                searchPanel.setDropLocation(dropLocation, true);
            } else if (!event.getCallerTag().equalsIgnoreCase("continue_on_search_failed_code")) {
                // Results for this branch apply only while the search bar is in state 1.
                if (searchPanel.getState() == 1) {
                    pendingRequestId = bundle.getString(" search_exit_place_id");
                    permissionsToRequest = bundle.getStringArray("search_exit_place_types");
                    dropSearchType = (SearchLocationType) bundle.getSerializable("search_exit_location_origin_type");

                    dropLocation = locationResolver.resolve(new LocationData(address, latLng, name, isFavourite,
                            pendingSearchType, bundle.getString("search_exit_recent_type"),
                            bundle.getString("search_exit_uid"),
                            bundle.getString("search_exit_score"),
                            bundle.getString("search_exit_api_version"),
                            bundle.getString(" search_exit_place_id"),
                            bundle.getString(" search_exit_id"),
                            bundle.getString("search_exit_place_type")));
                    onDropLocationUpdated(dropLocation);
                    currentLocationData = dropLocation;

                    double latSugg = bundle.getDouble("search_exit_suggest_latitude");
                    double longSugg = bundle.getDouble("search_exit_suggest_longitude");
                    // A suggestion exists only when both coordinates are non-zero. A missing key
                    // reads as 0.0, and so does a point exactly on the equator or the prime
                    // meridian; both count as no suggestion.
                    if (latSugg != 0 && longSugg != 0) {
                        suggestedDropLatLng = new LatLng(latSugg, longSugg);
                        dropSuggestionPending = bundle.getBoolean("search_promt_favourite");
                        if (pickupRippleHelper != null) {
                            pickupRippleHelper.stop();
                        }
                        showSuggestedDropMarker();
                        // The timestamp serves as the id that goes with this impression event, and
                        // it is kept in bookingSource for later events.
                        bookingSource = String.valueOf(System.currentTimeMillis());
                        analyticsTracker.trackSuggestedDrop(pickupMarker, "impression", bookingSource);
                    } else {
                        suggestedDropLatLng = null;
                        dropSuggestionPending = false;
                        removeSuggestedDropMarker();
                    }
                    OLog.log("Drop Sync : " + dropLocation.getAddress());
                    refreshEstimates();
                    searchPanel.setDropConfirmed(true);
                }
            }
            // This runs after whichever branch was taken and sets the pickup shown in the panel.
            // The type is FAVOURITES for a favourite and MAP_PAN otherwise.
            if (bundle.getBoolean("search_exit_is_fav_clicked")) {
                searchPanel.setPickupLocation(new LocationData(address, latLng, name, isFavourite,
                                isFavourite ? SearchLocationType.FAVOURITES : SearchLocationType.MAP_PAN,
                                bundle.getString("search_exit_recent_type"),
                                bundle.getString("search_exit_uid"),
                                bundle.getString("search_exit_score"),
                                bundle.getString("search_exit_api_version"),
                                bundle.getString(" search_exit_place_id"),
                                bundle.getString(" search_exit_id"),
                                bundle.getString("search_exit_place_type")),
                        false);
                searchPanel.updateDisplay(searchPanel.getLocationForState(searchPanel.getState()),
                        getLocationLabel(searchPanel.getState()), false);
            }
            onSearchResultHandled();
        }
    }

    /**
     * Dismisses tooltips and applies the new state.
     * @param newState new state
     */
    @Override
    public void onPanelStateChanged(int newState) {
        // Tooltips are dismissed before the new state is applied.
        dismissTooltip();
        applyPanelState(newState);
    }

    private void updateSubPanelLocation(LocationData locationData) {
        // getChildFragmentManager throws IllegalStateException on a fragment that is not attached,
        // so this check must come before the lookup.
        if (!isAdded()) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_sub_panel);
        if (fragment != null && fragment instanceof SubPanelFragment) {
            ((SubPanelFragment) fragment).onLocationChanged(locationData);
        }
    }

    /**
     * Fallback GPS timeout in milliseconds, used when the configuration gives no positive timeout
     * of its own.
     */
    private static final int DEFAULT_TIMER_GPS = 2000;
    ZoneChangeTracker zoneChangeListener;

    @Override
    public void openPickupSearch(int mode) {
        // Mode 3 opens search through the activity with the current-location option enabled. Any
        // other value opens it inside this fragment's panel.
        byte[] bs = {2};
        String callerTag = mode == 3 ? "offline_caller_tag" : "no_category_search_request";
        SearchFragment.SearchArgsBuilder builder = new SearchFragment.SearchArgsBuilder();
        builder.setCallerTag(callerTag);
        builder.setTag("PICKUP");
        builder.setAdapterList(bs);
        builder.setShowHomeWork(true);
        builder.setCurrentLocation(mode == 3);
        SearchFragment fragment = builder.build();
        if (mode == 3) {
            mainActivity.showFragment(fragment);
        } else {
            showPanelFragment(fragment);
        }
    }

    /**
     * The toolbar title changes only when cabMap has entries, and the bottom panel address only
     * while that panel is shown.
     */
    public void updateLocationText(String locationText) {
        if (StringUtils.isNotEmpty(this.cabMap)) {
            BookingScreenToolbar toolbar = this.toolbar;
            toolbar.setTitle(toolbar.formatTitle(locationText), true);
        }
        if (this.isBottomFragmentShown()) {
            this.bottomFragment.setPickupAddress(locationText);
        }
    }

    private void onConnectivityChanged(boolean connected) {
        OLog.debug("Received DataConnectivityEvent. Connected? - " + connected);
        // With no bottom panel on screen, connectivity changes are ignored entirely.
        if (!this.isBottomPanelShown()) {
            return;
        }
        // The failure banner appears for offline-eligible users whose session is not yet offline,
        // and only while the reveal view is GONE (8).
        if (this.appSession.getConfig().isOfflineValid() && !this.appSession.getConfig().isOfflineState() && this.circleRevealView.getVisibility() == View.GONE) {
            this.bottomFragment.setFailureVisible(true);
        }
        if (connected) {
            // On reconnect from offline mode, the offline type is cleared and the first-launch
            // splash sequence is replayed. In power-save mode only the pin is shown, with no
            // bounce animation.
            if (this.appSession.getConfig().isOfflineValid() && this.appSession.getConfig().isOfflineState()) {
                this.appSession.getConfig().setOfflineType(null);
                this.appSession.getConfig().setBookingScreenFirstLaunch(true);
                this.offlineBookingWidget.hide();

                if (this.appSession.getConfig().isBookingScreenFirstLaunch()) {
                    this.startSplashTimers();
                    this.panelAnimatorSet.addListener(this.panelAnimatorListener);
                    if (this.isPowerSaveEnabled()) {
                        this.mapPointer.setPinVisibility(0);
                    } else {
                        this.logoImage.setImageResource(R.drawable.ic_splash_logo);
                        this.mapPointer.startBounce();
                    }
                }
            } else {
                this.setBookingMode(false);
                this.queryCurrentAddress(this.mapController.getCenter());
                this.resetPolling();
            }
        } else if (!com.lorvinor.customer.utils.StringUtils.isConnected(this.mainActivity) || this.isRetryLimitReached()) {
            // "no internet" takes precedence over the retry-limit reasons. A failure on the very
            // first load while an address query is still pending is labelled separately.
            String offlineReason = !com.lorvinor.customer.utils.StringUtils.isConnected(this.mainActivity) ? "no internet" : (this.isRetryLimitReached() ? (this.isFirstLoad && this.addressQueryPending ? "first cabinfo failure" : "cabinfo failure") : "");
            if (this.appSession.getConfig().isOfflineValid()) {
                if (this.appSession.getConfig().getAppState() == AppState.OUT_OF_SERVICE_AREA) {
                    de.greenrobot.event.EventBus.getDefault().post(new EventCabInfoFailure(this.getString(R.string.out_of_service_area), EventCabInfoFailure.FailureType.OUT_OF_SERVICE_AREA, this.getString(R.string.noservice_header), this.getString(R.string.noservice_desc)));
                } else if (this.appSession.getConfig().isIndia()) {
                    this.loadOfflineCabCategories(offlineReason);
                } else {
                    this.showNoInternet();
                }
                // Falls back from the last known location to the stored user location. A custom
                // pickup already on screen is never overwritten.
                Location location = this.appSession.getCurrentLocation();
                if (location == null) {
                    location = this.appSession.getUserInfo().getUserLocation();
                }
                if (location != null && !this.isCustomPickupShown) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    this.pickupLocation = new LocationData("", latLng);
                    MapController mapController = this.mapController;
                    RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                    builder.setTarget(latLng);
                    builder.setZoom(15.0f);
                    mapController.moveCamera(builder.build());
                }
                // Offline-eligible users stay in booking mode here, after the camera move above.
                this.setBookingMode(true);
            } else {
                this.showNoInternet();
            }
        }
    }

    private void showConfirmationFragment(Fragment fragment) {
        // Ignored unless the fragment is both added and resumed, so no transaction is committed on
        // a paused or detached fragment.
        if (this.isAdded() && this.isResumed()) {
            this.toolbar.collapse();
            this.searchPanel.selectTab(0, false);
            this.zoneManager.hide();
            this.bookingReset = true;
            this.resetBookingState();
            this.dismissPopups();
            this.stopCabInfoPolling();
            this.bookingHandler.removeMessages(2005);
            this.mainActivity.hideOverlays();
            this.updateCategorySelection(-1);
            this.cabInfoContainer.setVisibility(View.GONE);
            this.hideProgressView();
            this.extraViewContainer.setVisibility(View.GONE);
            this.mapPointer.setPinVisibility(4);
            this.zoneManager.clear();
            this.setSnackBarVisibility(false);
            // The offline confirmation locks every gesture. Other confirmations lock only scroll
            // and zoom.
            if (fragment instanceof OfflineConfirmationFragment) {
                this.mapController.setGesturesLocked(true);
            } else {
                this.mapController.setScrollLocked(true);
                this.mapController.setZoomLocked(true);
            }
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            // No enter or exit animation. The pop animations slide the panel up and down.
            transaction.setCustomAnimations(0, 0, R.anim.slideup, R.anim.slidedown);
            transaction.replace(R.id.container_sub_panel, fragment, "confirmation_fragment");
            // Back-stacked so that a back press pops the confirmation and returns to the booking
            // panel.
            transaction.addToBackStack(null);
            transaction.commit();
            // Both flags are set only once the transaction has been queued.
            this.confirmationShown = true;
            this.confirmationVisible = true;
        }
    }

    public void forwardRetryResult(Object object) {
        // When no retry fragment is present, the result is dropped.
        if (this.getChildFragmentManager().findFragmentByTag("retry_fragment") != null) {
            ((AbstractRetryFragment) this.getChildFragmentManager().findFragmentByTag("retry_fragment")).onResponseReceived(object);
        }
    }

    /**
     * Returns true if any status has result -3. An empty list gives false.
     */
    private boolean hasPendingPermission(List<PermissionEntry> list) {
        for (PermissionEntry status : list) {
            if (status.state != -3) continue;
            return true;
        }
        return false;
    }

    @Override
    public void setExtraView(View view) {
        this.extraView = view;
        // A null view just empties the container.
        this.extraViewContainer.removeAllViews();
        if (view != null) {
            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // So the view is detached first and the event is reported.
            if (view.getParent() != null) {
                OLog.reportException(new MysteriousParentException(), "ExtraView's mysterious parent : " + view.getParent() + " ExtraViewContainer " + this.extraViewContainer);
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // -2 is WRAP_CONTENT for both width and height.
            this.extraViewContainer.addView(view, new FrameLayout.LayoutParams(-2, -2));
        }
    }

    /**
     * Repeats the confirmation reset steps but keeps the existing confirmation fragment.
     * Precondition: a fragment tagged "confirmation_fragment" implementing FareExpiryListener, and
     * a "fare_expired" entry in the bundle.
     */
    public void onFareExpired(Bundle bundle) {
        this.searchPanel.selectTab(0, false);
        this.zoneManager.hide();
        this.bookingReset = true;
        this.resetBookingState();
        this.dismissPopups();
        this.hideTooltip();
        this.stopCabInfoPolling();
        this.bookingHandler.removeMessages(2005);
        this.mainActivity.hideOverlays();
        this.updateCategorySelection(-1);
        this.hideProgressView();
        this.mapPointer.setPinVisibility(4);
        this.zoneManager.clear();
        this.mapController.setScrollLocked(true);
        this.mapController.setZoomLocked(true);
        this.setSnackBarVisibility(false);
        ((FareExpiryListener) this.getChildFragmentManager().findFragmentByTag("confirmation_fragment")).onFareExpired(org.parceler.Parcels.unwrap(bundle.getParcelable("fare_expired")));
    }

    public void updateSelectedCab(CategoryConfig categoryConfig) {
        this.selectedCategory = categoryConfig;
        // Markers are cleared before redrawing, so cabs of the previous category do not linger.
        this.cabMarkerManager.reset();
        this.showCabOnMap(categoryConfig);
    }

    private void showCabOnMap(CategoryConfig categoryConfig) {
        BookingResponse bookingResponse = this.cabInfo;
        // Without a cab info response, an empty base URL is used. When the built icon URL is
        // empty, the category's own image URL is used instead.
        String iconUrl = buildCabIconUrl(bookingResponse != null ? bookingResponse.cabIconBaseUrl : "", categoryConfig.cabImage);
        CabCategoryInfo categoryInfo = new CabCategoryInfo(categoryConfig.getId(), categoryConfig.getImage_name(), StringUtils.hasText(iconUrl) ? iconUrl : categoryConfig.getImageUrl());
        // The smooth-cab flag comes from the stored selection, not from the argument.
        CategoryConfig selectedConfig = this.selectedCategory;
        if (selectedConfig != null) {
            CabCategory cabCategory = getCabCategory(selectedConfig.getId());
            if (cabCategory != null) {
                categoryInfo.enableSmoothCab(cabCategory.isSmoothCabEnabled());
            }
        }
        this.cabMarkerManager.setCategoryInfo(categoryInfo);
        // Cabs are drawn only for an available category that has an entry in cabsByCategory.
        // Animation starts only for a non-empty list.
        if (categoryConfig.isCabAvailable() && this.cabsByCategory != null && this.cabsByCategory.containsKey(categoryConfig.getId())) {
            List<CabInfo> list = this.cabsByCategory.get(categoryConfig.getId());
            this.cabMarkerManager.showCabs(list, StringUtils.hasText(iconUrl));
            if (list != null && !list.isEmpty()) {
                this.cabMarkerManager.startCabAnimation();
            }
        }
    }

    private boolean bothNotEmpty(String first, String second) {
        return StringUtils.hasText(first) && StringUtils.hasText(second);
    }

    private void pushLocationToMap(LocationData locationData, boolean notify) {
        // Does nothing while the search panel is absent.
        if (this.searchPanel != null) {
            LocationData resolved = this.locationResolver.resolve(locationData);
            this.searchPanel.updateLocation(resolved, notify);
            this.updateSubPanelLocation(resolved);
        }
    }

    @Override
    public void onOutstationAnchorReady(View view) {
        CategoryConfig categoryConfig = this.selectedCategory;
        // Tooltip only for the "outstation" category, matched case-insensitively. It goes to the
        // tab panel if that is shown, otherwise to the bottom fragment.
        if (categoryConfig != null && "outstation".equalsIgnoreCase(categoryConfig.getId())) {
            if (this.isTabBottomFragmentShown()) {
                this.tabBottomFragment.showOutstationTooltip(view);
            } else {
                this.bottomFragment.showOutstationTooltip(view);
            }
        }
    }

    @Override
    public void onCategorySelected(CategoryBaseViewModel baseCategoryViewModel) {
        // Ignored when offline or when the selection has not changed.
        if (!this.isOffline2() && com.lorvinor.customer.utils.StringUtils.isCategoryChanged(this.mapHelper.getSelected(), baseCategoryViewModel)) {
            this.mapHelper.setSelected(baseCategoryViewModel);
            if (this.pendingFlowHelper.hasPendingFlow()) {
                this.launchPendingFlow();
            }
            String categoryId = this.bottomFragment.getCurrentCategoryId();
            if (baseCategoryViewModel != null && StringUtils.hasText(categoryId)) {
                this.analyticsTracker.trackCategorySelected(categoryId);
                ZoneController zoneController = this.zoneManager;
                // pickupLocation must be non-null whenever zoneManager exists.
                String zoneLabel = zoneController != null && zoneController.contains(this.pickupLocation.getLatLng()) ? "Inside zone" : "Nearby zone";
                this.pendingFlowHelper.prepare(baseCategoryViewModel, this.mainActivity, categoryId, zoneLabel);
                this.startPendingFlow(this.mapHelper, this.pendingFlowHelper);
            }
        }
    }

    private void showLocationPermissionPrompt(View view) {
        PrimerResources resources = PrimerResourceHelper.getPrimerResources(getContext());
        PrimerItem primerItem = resources.getPrimerItem("location_optional");
        if (primerItem != null) {
            ((TextView) view.findViewById(R.id.title)).setText(primerItem.title);
            ((TextView) view.findViewById(R.id.sub_title)).setText(primerItem.subTitle);
            // The image view is looked up in confirmLayout, not in the passed view. It is skipped
            // when either the URL or that layout is missing.
            if (StringUtils.hasText(primerItem.imageUrl) && this.confirmLayout != null) {
                ImageView imageView = (ImageView) this.confirmLayout.findViewById(R.id.image);
                Glide.with(this.getActivity()).load(primerItem.imageUrl).into(imageView);
            }
        }
        this.allowPermissionButton.setVisibility(View.VISIBLE);
        this.allowPermissionButton.setText(resources.getAllowPermissionCta());
        this.enterLocationText.setText(this.getString(R.string.enter_pickup_cta));

        // The rationale check returns false both before the first request and after a permanent
        // denial. In that case the settings CTA is shown.
        if (!this.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
            this.showStatusText(resources.getGoToSettingsCta());
        }
    }

    private boolean isEligibleBooking(SelectedProfileDetails selection) {
        return this.isMyselfProfile(selection) && this.hasActiveBooking();
    }

    private boolean isNewSearchText(String text) {
        // Empty or null text never counts as new. The comparison ignores case.
        return !TextUtils.isEmpty(text) && !this.pickupAddressText.equalsIgnoreCase(text);
    }

    @Override
    public void onAddressResolved(LocationData locationData) {
        // currentLocationData is updated even when the search panel is absent. Field 0 means
        // pickup, and anything else writes the drop and its waypoint.
        this.currentLocationData = this.locationResolver.resolve(locationData);
        SearchBarController searchPanel = this.searchPanel;
        if (searchPanel != null) {
            if (searchPanel.getSelectedField() == 0) {
                this.pickupLocation = this.currentLocationData;
            } else {
                BookingFragment.this.dropLocation = currentLocationData;
                BookingFragment.this.updateWayPoint(BookingFragment.this.dropLocation);
            }
        }
    }

    @Override
    public void setSearchBarEnabled(boolean enabled) {
        SearchBarController searchPanel = this.searchPanel;
        if (searchPanel != null) {
            searchPanel.setEnabled(enabled);
        }
    }

    @Override
    public void onTabSelected(String search, boolean ertText, boolean isConnect) {
        if (isResumed()) {
            this.showBottomPanel(search, ertText);
            if (isConnect) {
                this.analyticsTracker.trackOutstationIntroShown(search);
                this.appSession.getConfig().disableOutstationIntro();
            }
        }
    }

    private void refreshCabsNearLocation(Location location) {
        // Runs only with a ready map, a resumed fragment, the pickup field selected, a non-null
        // location, a non-zero location button level and no retry fragment.
        if (this.mapController.isReady() && this.isResumed() && this.searchPanel.getSelectedField() == 0 && location != null && !this.locationButton.isLevelZero() && this.isRetryScreenHidden()) {
            LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng mapCenter = this.mapController.getCenter();
            // Same-position updates are skipped to avoid redundant camera moves and address
            // queries.
            if (mapCenter != null && !MapUtils.isSameLocation(mapCenter, locationLatLng)) {
                boolean centerLocked = this.mapCenterProvider.isCenterLocked(null);
                boolean cameraGuardArmed = this.cameraListener2.isArmed();
                // The camera follows only when the center is not locked and the fix is outside the
                // zone (or no zone manager exists).
                if (!centerLocked && (this.zoneManager == null || !this.zoneManager.isInsideZone(locationLatLng))) {
                    // While the camera guard is armed, the update is deferred. It returns before
                    // the zone update and the address query.
                    if (cameraGuardArmed) {
                        this.scheduleLocationUpdate(location);
                        return;
                    }
                    MapController mapController = this.mapController;
                    RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                    builder.setTarget(locationLatLng);
                    builder.setDuration(250);
                    mapController.animateCamera(builder.build());
                }
                ZoneChangeTracker zoneChangeListener = this.zoneChangeListener;
                if (zoneChangeListener != null) {
                    zoneChangeListener.onLocationUpdated(locationLatLng);
                }
                // With a locked center, the zone tracker still sees the fix but no address lookup
                // is made.
                if (!centerLocked) {
                    this.queryCurrentAddress(locationLatLng);
                }
            }
        }
    }

    private int computeBottomOffset(LatLng latLng) {
        LatLng mapCenter = this.mapController.getCenter();
        if (mapCenter != null) {
            Map<LatLng, Point> points = this.mapController.toScreenLocations(latLng, mapCenter);
            Point point = points.get(latLng);
            Point centerPoint = points.get(mapCenter);
            // The offset applies only when the two points are farther apart vertically than
            // horizontally. Otherwise it is 0.
            if (point != null && centerPoint != null && Math.abs(centerPoint.x - point.x) < Math.abs(centerPoint.y - point.y)) {
                // Example: container y 100, height 200, lastUpdateCount 250 gives 50. With
                // lastUpdateCount 350 the result is -50, clamped to 0.
                int offset = (int) (this.searchContainer.getY() + this.searchContainer.getHeight() - this.lastUpdateCount);
                return offset > 0 ? offset : 0;
            }
        }
        return 0;
    }

    @Override
    public void onChanged(Location location) {
        // Null fixes are logged and dropped before any pending message 2 is cancelled.
        if (location == null) {
            OLog.error("location is null on onChanged");
            return;
        }
        this.bookingHandler.removeMessages(2);

        this.requestGpsFix(location);

        // When offline, connectivity is re-evaluated on every fix so that the panel can switch
        // back online.
        if (!this.isOffline2()) {
            this.enableNavigationClick();
        } else {
            this.onConnectivityChanged(com.lorvinor.customer.utils.StringUtils.isConnected(this.getContext()));
        }
        if (this.isBottomPanelShown() && this.isRetryFragmentAbsent()) {
            this.updateLocationProgressText();
            if (com.lorvinor.customer.utils.StringUtils.isLocationEnabled(this.getContext())) {
                this.hideNoLocationOverlay();
            }
            // The pickup is replaced by the fix only while it still holds its initial value, so a
            // user-chosen pickup survives.
            if (this.mapController.isReady() && this.pickupLocation.initValue) {
                this.pickupLocation = this.locationResolver.resolve(new LocationData("", new LatLng(location.getLatitude(), location.getLongitude())));
                this.currentLocationData = this.pickupLocation;
            }
            // Cab search starts only while no cab info has been received yet.
            if (this.cabInfo == null && this.hasActualLocation()) {
                this.startCabSearch();
            }
        }
        // Camera following runs whether or not a panel is shown.
        this.refreshCabsNearLocation(location);
    }

    private void launchRetryFragment(LatLng pickupLatLng, String pickupAddress, ArrayList<WayPointsDetails> wayPoints, String subCategoryId, String categoryId, String categoryName, boolean wayPointsEnabled, AbstractRetryFragment.Source source, AuthFailureMessages authFailureMessages) {
        // No-op when a retry fragment already exists, or when not added and resumed.
        if (this.isRetryScreenHidden()) {
            if (!this.isAdded() || !this.isResumed()) {
                return;
            }
            this.hideProgressView();
            this.stopCabInfoPolling();
            this.setCabPanelHidden(true);
            this.bottomContainer2.setVisibility(View.GONE);
            this.mapController.setZoomLocked(true);
            this.pickupLocation = new LocationData(pickupAddress, pickupLatLng);
            this.searchPanel.setPickupLocation(this.pickupLocation, false);
            if (StringUtils.isNotEmpty(this.cabMap)) {
                BookingScreenToolbar bookingScreenToolbar = this.toolbar;
                bookingScreenToolbar.setTitle(bookingScreenToolbar.formatTitle(categoryId), true);
            }
            if (this.isBottomFragmentShown()) {
                this.bottomFragment.setPickupAddress(categoryId);
                BottomFragment bottomFragment = this.bottomFragment;
                bottomFragment.setHeader(bottomFragment.buildHeader(categoryId));
            }
            // The waypoint count is the list size when the list is non-empty, otherwise 0.
            this.showRetryFragment(CityTaxiRetryFragment.newInstance(this, categoryId, pickupLatLng, pickupAddress, this.lastAddress(wayPoints), source.ordinal(), true, categoryName, null, this.pickupAddressText, subCategoryId, null, StringUtils.isNotEmpty(wayPoints) ? wayPoints.size() : 0, wayPointsEnabled, authFailureMessages));
            this.revealState = CircleRevealView.TYPE.REVEAL_IN;
        }
    }

    private void updateWayPoint(LocationData locationData) {
        if (locationData != null) {
            this.appSession.getConfig().updateWayPointData(locationData);
        }
    }

    /**
     * False when the location matches either the pickup or the drop coordinates. Precondition:
     * locationData is non-null.
     */
    private boolean isLocationChanged(LocationData locationData) {
        LocationData knownLocation = this.pickupLocation;
        if (knownLocation != null && knownLocation.getLatLng().equals(locationData.getLatLng())) {
            return false;
        }
        knownLocation = this.dropLocation;
        if (knownLocation != null && knownLocation.getLatLng().equals(locationData.getLatLng())) {
            return false;
        }
        return true;
    }

    public void updatePickupLocation(LocationData locationData, boolean notify) {
        // Null is ignored, so no state changes at all.
        if (locationData == null) {
            return;
        }
        SearchBarController searchPanel = this.searchPanel;
        if (searchPanel != null) {
            // When the drop field is selected but not editable, neither pickup nor drop changes.
            // The current location and user address still update.
            if (searchPanel.getSelectedField() == 0) {
                this.pickupLocation = locationData;
            } else if (this.searchPanel.isDropFieldEditable()) {
                this.dropLocation = locationData;
                this.updateWayPoint(this.dropLocation);
            }
        }
        this.currentLocationData = locationData;
        this.pushLocationToMap(locationData, notify);
        this.appSession.getUserInfo().setUserAddress(locationData.getAddress());
    }

    private void requestGpsFix(Location location) {
        // Computed only when the analytics event is due to be logged.
        if (Sherlock.shouldLog("GPS Location Fetched")) {
            this.gpsTimeoutMillis = DEFAULT_TIMER_GPS;
            ConfigurationResponse configurationResponse = this.appSession.getConfig().getConfigurationResponse();
            // The configured timeout is in seconds. For example 5 becomes 5000 ms, and zero,
            // negative or missing values keep 2000.
            if (configurationResponse != null && configurationResponse.getGpsTimeout() > 0) {
                this.gpsTimeoutMillis = configurationResponse.getGpsTimeout() * 1000;
            }
            this.analyticsTracker.trackGpsFetched(location, this.gpsTimeoutMillis);
        }
    }

    public void onCabSelected(CategoryConfig categoryConfig) {
        this.selectedCategory = categoryConfig;
        // Markers are cleared for an unavailable category. showCabOnMap then draws none, because
        // availability fails its check.
        if (!categoryConfig.isCabAvailable()) {
            this.cabMarkerManager.clearCabs();
        }
        this.showCabOnMap(categoryConfig);
    }

    private void handleCabInfoResponse(Object object) {
        this.hideProgressView();
        // cabInfo is stored even when null. The rest of the handling needs a ready map.
        this.cabInfo = (BookingResponse) object;
        this.updateFoodPandaAvailability(this.cabInfo);
        this.bottomFragment.setFareUnresolved(this.hasUnresolvedFare);
        if (this.cabInfo != null && this.mapController.isReady()) {
            this.bookingDetails = this.cabInfo.getConsentPopup();
            this.cabsByCategory = this.cabInfo.getAllCabs();
            this.appSession.getUserInfo().setCity(this.cabInfo.getCityTag());
            String status = this.cabInfo.getStatus();
            // An empty status is treated like FAILURE. Statuses other than FAILURE and SUCCESS are
            // ignored.
            if (TextUtils.isEmpty(status) || "FAILURE".equalsIgnoreCase(status)) {
                this.onBookingError(this.cabInfo.getReason(), this.cabInfo.getText(), this.cabInfo.getHeader(), false);
                this.onCabInfoUnavailable();
            } else if (status.equalsIgnoreCase("SUCCESS")) {
                AppState appState = this.appSession.getConfig().getAppState();
                // && binds first: booking mode is turned off when the response state differs from
                // an OFFLINE_STATE session, or whenever forceMapRefresh is set.
                if (AppState.getState(this.cabInfo.getStateId()) != appState && appState == AppState.OFFLINE_STATE || this.forceMapRefresh) {
                    this.setBookingMode(false);
                }
                this.bookingState = this.cabListAdapter.bindCabInfo(this.cabInfo);
                if (StringUtils.hasText(this.cabInfo.mPreferredCabCategory)) {
                    this.appSession.getConfig().setPreferredCategory(this.cabInfo.mPreferredCabCategory);
                    this.appSession.getConfig().setPreferredCategory(this.cabInfo.mPreferredCabCategory);
                }
                if (StringUtils.hasText(this.cabInfo.getResponseCategory())) {
                    this.appSession.getConfig().setDefaultCategory(this.cabInfo.getResponseCategory());
                }
                // On the first launch the info is applied only outside the idle state, and booking
                // resumes once the pointer is on screen.
                if (this.appSession.getConfig().isBookingScreenFirstLaunch()) {
                    if (!this.isIdleState()) {
                        this.applyCabInfo();
                    }
                    if (this.mapPointer.isShown()) {
                        this.onResumeBooking();
                    }
                } else {
                    this.applyCabInfo();
                }
                // Under the rearch feature, any state id other than 2 or 3 is handled as
                // unavailable.
                if (RearchFeature.isEnabled() && this.cabInfo.getStateId() != 2 && this.cabInfo.getStateId() != 3) {
                    this.onCabInfoUnavailable();
                }
            }
        }
    }

    @Override
    public void onBottomPanelHeightChanged(int panelHeight) {
        this.mapPaddingOffset = panelHeight;
        // Map padding is the panel's reported height plus the base bottom panel height. For
        // example 120 + 80 gives 200.
        this.animateBottomPadding(panelHeight + this.bottomPanelHeight);
    }

    private ArrayList<WayPointsDetails> buildWayPoints(TrackRideResponse trackRideResponse) {
        // The response's own list is returned as is when present. Otherwise a single waypoint is
        // built from dropAddress, or null is returned when that is empty too.
        ArrayList<WayPointsDetails> arrayList = trackRideResponse.wayPointsDetails;
        if (arrayList == null && StringUtils.hasText(trackRideResponse.dropAddress)) {
            arrayList = new ArrayList<>();
            WayPointsDetails wayPointDetails = new WayPointsDetails();
            wayPointDetails.setAddress(trackRideResponse.dropAddress);
            arrayList.add(wayPointDetails);
        }
        return arrayList;
    }

    @Override
    public void onCategoryUpdated(CategoryConfig categoryConfig) {
        if (this.mapController.isReady()) {
            this.onCabSelected(categoryConfig);
        }
    }

    private String lastAddress(ArrayList<WayPointsDetails> wayPoints) {
        // The last waypoint's address, or "" for a null or empty list.
        return wayPoints != null && wayPoints.size() > 0 ? wayPoints.get(wayPoints.size() - 1).getAddress() : "";
    }

    // True only when the selected profile is the rider's own; false when absent.
    private boolean isMyselfProfile(SelectedProfileDetails selection) {
        return (Boolean) Optional.ofNullable(selection).map(wrapper -> {
            return wrapper.profile;
        }).map(profile -> {
            return profile.profileUIType == BookingBeneficiary.MYSELF;
        }).orElse(Boolean.valueOf(false));
    }

    /**
     * In onTransition, only TO_TRACKRIDE makes the track-ride container visible.
     */
    public enum TransitionSource {
        FROM_CANCEL,
        FROM_DIALOG,
        TO_TRACKRIDE,
        LAUNCH_SCREEN
    }

    private static final String TAG_TAB_BOTTOM_FRAGMENT = "tabBottom_fragment";
    private static final String TAG_ZONAL_INFO_FRAGMENT = "zonal_intro_fragment";
    private View revealOverlay;
    private FrameLayout trackRideContainer;
    private FrameLayout headerContainer;
    private LocationEnricher locationEnricher;
    private LocationData cameraLocation;
    private String pickupSource = "";
    private boolean hasCabInfo;
    int lastZoneId;
    private AlertDialog dialog;
    private boolean isRestored;
    private MainActivity activity;
    private BookingAnalytics bookingAnalytics;
    private Future addressFuture;
    private Marker promoMarker;
    private ConstraintLayout searchLayout;
    private AnimatorSet panelAnimator;
    private String addressRequestId = "";
    private AppComponent appComponent;
    private PanelCallbackRegistry panelCallbackRegistry;
    private CameraAnimationTracker cameraAnimationTracker = new CameraAnimationTracker();
    private int pollCount = 0;
    private View.OnClickListener retryClickListener;
    /**
     * Set elsewhere and consumed by the next onMapMoved call.
     */
    private boolean pendingImpression;
    private long pendingTimestamp = -1L;
    private ResultCallback categoryCallback;
    private DialogMessage dialogMessage;
    private SearchBar searchBar;
    private ResultCallback bookingDetailsCallback;
    private List<com.lorvinor.customer.booking.category.CategoryItem> categoryList;
    private Map<String, com.lorvinor.customer.booking.category.CategoryItem> categoryMap;
    /**
     * False until the first cab info event has been handled.
     */
    private boolean hasReceivedCabInfo;
    private boolean showErrors = true;
    /**
     * Consumed by onMapMoved once the camera has settled in mode 1.
     */
    private boolean pendingDropDistanceUpdate;
    private Tooltip.e_2 tooltipCallback;
    private ResultCallback rideCallback;
    private boolean isKeyboardShown;
    private int pickupEta;

    /**
     * Frames both points with the drop-side bottom padding over 250 ms. Returns false and leaves
     * the camera alone when either point is null.
     */
    private boolean showRouteBetween(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return false;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(from);
        builder.include(to);
        List<LatLng> points = new ArrayList<>();
        points.add(from);
        points.add(to);
        mapController.moveCamera(new RouteBounds.CameraUpdateBuilder()
                .points(points)
                .padding(getDropPadding(to))
                .duration(250)
                .callback((movedState, target) -> cameraAnimationTracker.onAnimationFinished())
                .build());
        // The tracker is marked started right after the move is requested; the move's finish
        // callback marks it finished.
        cameraAnimationTracker.onAnimationStarted();
        return true;
    }

    @Override
    public boolean isAtDrop(LatLng latLng) {
        // Casting the distance to int truncates it, so any distance below 1 counts as the same
        // point. For example, 0.9 gives 0 and 1.2 gives 1.
        return dropLatLng != null && latLng != null && (int) GeoUtils.distanceBetween(dropLatLng, latLng) == 0;
    }

    @Override
    public boolean isAtPickup(LatLng latLng) {
        return pickupLatLng != null && (int) GeoUtils.distanceBetween(pickupLatLng, latLng) == 0;
    }

    @Override
    public void showFragment(Fragment fragment) {
        if(getActivity() != null) {
            // Adds a back-stack entry and slide animations for both directions. Nothing happens
            // once the fragment is detached from its activity.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            fragmentTransaction.addToBackStack(null);
            ((BaseActivity) getActivity()).addFragment(fragmentTransaction, R
                    .id.container, fragment);
        }
    }

    @Override
    public void onRetryAction(AbstractRetryFragment.Actions action, Bundle data) {
        // Only the booking-opened retry action is handled, and it needs trackRideResponse and
        // bookingResponse set. Details reach the retry fragment before the retry flow starts.
        if (AbstractRetryFragment.Actions.RETRY_OPENED_FROM_BOOKING == action) {
            RetryConfig.Builder builder = new RetryConfig.Builder();
            builder.trackRideResponse(trackRideResponse);
            builder.bookingId(bookingResponse.retryBookingId);
            builder.source(AbstractRetryFragment.Source.BOOKING_FRAGMENT.ordinal());
            RetryConfig retryConfig = builder.build();
            forwardRetryDetails(trackRideResponse.crossSellCategoryId,
                    trackRideResponse.crossSellButtonText,
                    retryConfig.getDqDetails(),
                    trackRideResponse.showSelectProTip);
            startRetryFlow(retryConfig);
        }
    }

    @Override
    public void onMarkerClick(Marker marker) {
        onMarkerTagClicked(marker);
    }

    private void onMapMoved(MapMovedState mapMovedState) {
        LatLng latLng = mapController.getCameraTarget();
        if (latLng == null) {
            return;
        }
        if (!MapUtils.isSameLocation(cameraLocation.getLatLng(), latLng)) {
            LocationData locationData = new LocationData("", latLng);
            cameraLocation = locationEnricher.enrich(locationData);
            // The ride estimate is cleared and an EstimateResetEvent posted only when the enriched
            // location counts as changed.
            if (isLocationChanged(cameraLocation)) {
                appComponent.getConfig().clearRideEstimateData();
                EventBus.getDefault().post(new EstimateResetEvent(""));
            }
            // In mode 0 the camera target becomes the pickup. In waypoint mode it becomes the drop
            // and updates the waypoint.
            if (searchBar.getMode() == 0 && cameraLocation != null) {
                pickupLocation = cameraLocation;
                OLog.log("PRICE-On Camera change LAT = " + pickupLocation.getLatLng().latitude + " & LNG = " + pickupLocation.getLatLng().longitude);
            } else if (searchBar.isWaypointMode()) {
                dropLocation = cameraLocation;
                updateWayPoint(dropLocation);
            }
        }
        // These run on every camera move, even when the target matched the previous camera
        // location.
        updatePickupLocation(new LocationData("", latLng), false);
        queryCurrentAddress(latLng);
        showBookingScreenElements();
        applyPickupPinState();
        if (!isBookingInProgress) {
            updateZoneBanner();
        }
        // The promo impression is logged once per request. The flag is cleared before tracking,
        // and the id is the current time in milliseconds as a decimal string.
        if (pendingImpression) {
            revealPromoMarker();
            pendingImpression = false;
            impressionId = String.valueOf(System.currentTimeMillis());
            analyticsTracker.trackMarkerEvent(promoMarker, "impression", "", impressionId);
        }
        // The drop distance is recomputed only once the camera has settled in mode 1. The flag is
        // then cleared, so this happens once per request.
        if (mapMovedState == MapMovedState.FINISHED && searchBar.getMode() == 1 && pendingDropDistanceUpdate) {
            updateDistanceToDropLocation();
            pendingDropDistanceUpdate = false;
        }
    }

    @Override
    public void handleBookingAction(BookingAction action) {
        // This category skips the booking flow entirely and only tracks the order.
        if ("food_panda".equals(selectedCategory.getId())) {
            bottomFragment.trackOrderNow();
            return;
        }
        if (appComponent.getConfig().showMultipleBookingDialog()) {
            // The multiple-booking dialog needs both the session flag and canShowMultipleBooking.
            // The shown count rises only when the dialog is shown, and in that case proceeding is
            // left to the dialog.
            if (canShowMultipleBooking()) {
                showBookingDialog(action);
                appComponent.getConfig().incMultipleBookingDialogShownCount();
            } else {
                action.proceed();
            }
        } else {
            action.proceed();
        }
    }

    private int daysSince(long millis) {
        // Truncates to whole days: 36 hours ago gives 1 and 23 hours ago gives 0. A time 36 hours
        // in the future gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - millis);
    }

    private void handleBookingResult(RideReference result) {
        if (result != null) {
            // The request holds the callback only weakly; the field keeps it reachable while this
            // fragment lives.
            appComponent.fetchBookingDetails(new WeakReference<ResultCallback>(bookingDetailsCallback), result.bookingId, result.categoryId, "track_ride");
        } else if (bookingResponse != null) {
            // Without a result, the last booking is fetched, but only when a bookingResponse
            // exists.
            EtaInfo lastBookingInfo = findAllottedEta();
            if (lastBookingInfo != null) {
                appComponent.fetchBookingDetails(new WeakReference<ResultCallback>(bookingDetailsCallback), lastBookingInfo.getLastBookingId(), lastBookingInfo.getCategoryId(), "track_ride");
            }
        }
    }

    private void showBookingDialog(BookingAction callback) {
        showMultipleBookingDialog(callback, null);
    }

    private void scheduleLocationUpdate(final Location location) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second later with the location captured when it was scheduled, not the
                // latest one.
                refreshCabsNearLocation(location);
            }
        }, 1000L);
    }

    private void showBottomPanel(String category, boolean animate) {
        // Normalised first so either panel receives the same category id.
        selectedCategoryId = TabManager.normalizeCategory(category);
        FragmentManager fragmentManager = getChildFragmentManager();
        // Rental trip types use tabBottomFragment and all others use bottomFragment. A swap
        // happens only when the other panel is the one shown; otherwise the current panel is
        // reused.
        if (isRentalTripType()) {
            if (isBottomFragmentShown()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown);
                fragmentTransaction.remove(bottomFragment);
                fragmentTransaction.commit();
                fragmentManager.popBackStackImmediate();
                FragmentTransaction replaceTransaction = fragmentManager.beginTransaction();
                replaceTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
                replaceTransaction.replace(R.id.container_sub_panel, tabBottomFragment, TAG_TAB_BOTTOM_FRAGMENT);
                replaceTransaction.addToBackStack(null);
                replaceTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
            if (tabBottomFragment != null) {
                tabBottomFragment.showCategory(selectedCategoryId, animate);
            }
        } else {
            if (isTabBottomFragmentShown()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown);
                fragmentTransaction.remove(tabBottomFragment);
                fragmentTransaction.commit();
                fragmentManager.popBackStackImmediate();
                // Categories are set before the panel is put back. Its panel callback is
                // registered again after it is re-added.
                bottomFragment.setCategories(categoryList);
                FragmentTransaction replaceTransaction = fragmentManager.beginTransaction();
                replaceTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
                replaceTransaction.replace(R.id.container_sub_panel, bottomFragment);
                replaceTransaction.addToBackStack(null);
                replaceTransaction.commit();
                fragmentManager.executePendingTransactions();
                bottomFragment.refreshOnResume();
                panelCallbackRegistry.register(new WeakReference<PanelCallback>(bottomFragment));
            }
        }
        // Runs on every path, including when no panel was swapped.
        applySearchField(searchBar.getField(0));
    }

    private void showConfirmDialog(final Fragment fragmentToShow, DialogMessage model) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);
        final AlertDialog alert = new AlertDialog.Builder(activity).setView(view).create();
        Button btnYes = (Button) view.findViewById(R.id.button_yes);
        Button btnNo = (Button) view.findViewById(R.id.button_no);
        btnYes.setText(model.getButtonPositive());
        btnNo.setText(model.getButtonNegative());
        TextView header = (TextView) view.findViewById(R.id.item_header);
        header.setText(model.getTitle());
        TextView body = (TextView) view.findViewById(R.id.item_message);
        body.setText(model.getText());
        view.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                showFragment(fragmentToShow);
            }
        });
        view.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        // Not cancelable, so only the two buttons close the dialog. Yes dismisses before launching
        // the fragment.
        alert.setCancelable(false);
        alert.show();
    }

    public void forwardRevealEvent(AbstractRetryFragment.RevealEvent event, Object data, BookingConfirmDialog.ConfirmData confirmData) {
        // Does nothing when no fragment is attached under the "retry_fragment" tag.
        if (getChildFragmentManager().findFragmentByTag("retry_fragment") != null) {
            ((AbstractRetryFragment) getChildFragmentManager().findFragmentByTag("retry_fragment")).showDialogForEvent(event, data, confirmData);
        }
    }

    public void forwardConfirmationEvent(AbstractRetryFragment.RevealEvent event, TrackRideResponse trackRideResponse, BookingConfirmDialog.ConfirmData confirmData) {
        // Does nothing when no fragment is attached under the "confirmation_fragment" tag.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("confirmation_fragment");
        if (fragment != null) {
            ((ConfirmationFragment) fragment).showRevealPopup(event, trackRideResponse, confirmData);
        }
    }

    public void forwardRetryDetails(String category,
                                    String subCategory,
                                    SelectDQDetails dropQuality,
                                    boolean showSelectProTip) {
        if (getChildFragmentManager().findFragmentByTag("retry_fragment") != null) {
            ((AbstractRetryFragment) getChildFragmentManager().findFragmentByTag("retry_fragment"))
                    .setSelectDetails(category, subCategory, dropQuality, showSelectProTip);
        }
    }

    /**
     * Restores the booking screen after a transition. The track-ride container is shown only for
     * TO_TRACKRIDE, and the camera recentres on the pickup.
     */
    public void onTransition(float alpha, float alphaPanel, TransitionSource transitionSource) {
        bottomFragment.setOverlayVisible(true);
        if (TransitionSource.TO_TRACKRIDE == transitionSource) {
            trackRideContainer.setVisibility(View.VISIBLE);
        } else {
            trackRideContainer.setVisibility(View.GONE);
        }
        revealOverlay.setVisibility(View.GONE);
        circleRevealView.setVisibility(View.GONE);
        mapController.moveCamera(new RouteBounds.CameraUpdateBuilder().target(pickupLocation.getLatLng()).build());
        if (zoneController != null) {
            zoneController.refresh();
            // Zone mode is entered only when the pickup lies inside the current zone; otherwise it
            // is left.
            if (zoneController.isInsideZone(pickupLocation.getLatLng())) {
                zoneController.showZone(zoneController.getCurrentZone(), false, null);
                searchBar.enterZoneMode();
            } else {
                searchBar.exitZoneMode();
            }
        }
        mapContainer.setVisibility(View.VISIBLE);
        // The pointer and bottom views follow the search bar's pointer visibility. INVISIBLE keeps
        // their layout space, unlike GONE.
        if (searchBar.isPointerVisible()) {
            mapPointer.setVisibility(View.VISIBLE);
            setBottomViewVisibility(View.VISIBLE);
        } else {
            mapPointer.setVisibility(View.INVISIBLE);
            setBottomViewVisibility(View.INVISIBLE);
        }
        headerContainer.setVisibility(View.VISIBLE);
        showBookingControls();
        // Map interaction is enabled last, after every view is back in place.
        setMapInteractionEnabled(true);
    }

    public void onEvent(ResetBottomSheetEvent event) {
        resetBottomSheet();
    }

    public void onEvent(BackgroundDimEvent event) {
        OLog.debug("change the background");
        LinearLayout dimView = null;
        if (getView() != null) {
            // After the first inflate() the stub replaces itself with its layout and leaves the
            // hierarchy. Later events therefore find the stub null and look up the inflated layout
            // by its own id instead.
            ViewStub dimStub = (ViewStub) getView().findViewById(R.id.dim_stub);
            if (dimStub != null) {
                dimView = (LinearLayout) dimStub.inflate();
            } else {
                dimView = getView().findViewById(R.id.dim_inflated_layout);
            }
        }
        if (dimView != null) {
            if (event.isBlurRequired()) {
                dimView.setVisibility(View.VISIBLE);
            } else {
                dimView.setVisibility(View.GONE);
            }
        }
    }

    public void onEvent(KeyboardVisibilityEvent event) {
        if (event.isKeyboardVisible()) {
            // The window's soft-input mode is switched while the keyboard is up and switched back
            // when it hides.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            isKeyboardShown = true;
            hideBottomPanel();
            locationButton.setVisibility(View.GONE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The location button returns only in mode 0.
            locationButton.setVisibility(searchBar.getMode() == 0 ? View.VISIBLE : View.GONE);
            isKeyboardShown = false;
            playPanelEnterAnimation();
            // Zone mode comes back only in mode 0, with a visible non-flat-fare zone containing
            // the pickup and no booking in progress.
            if (searchBar.getMode() == 0 && isZoneShown() && !"ZONE_TYPE_FLAT_FARE".equalsIgnoreCase(zoneController.getZoneType())
                    && zoneController.isInsideZone(pickupLocation.getLatLng()) && !isBookingInProgress) {
                searchBar.enterZoneMode();
                zoneController.showWithDelay(250);
            }
        }
    }

    public void setPendingTimestamp(String bookingId, long timestamp) {
        // A null booking id leaves the earlier timestamp unchanged; the timestamp is -1 until
        // first set.
        if (bookingId == null) {
            return;
        }
        pendingTimestamp = timestamp;
    }

    @Override
    public void onZoneControllerChanged(ZoneController controller) {
        // The old controller is cleared and released before the reference is replaced. If the
        // controller passed in is the one already held, it is released here and then installed
        // again.
        if (zoneController != null) {
            zoneController.clear();
            zoneController.release();
        }

        this.zoneController = controller;

        refreshZoneController();
    }

    public void onEvent(LocationPermissionEvent fpLocationEnabledEvent) {
        // Only this request code opens the zone intro, and only when the intro is needed and a
        // zone response is stored. A stored response without a zone does nothing.
        if (fpLocationEnabledEvent.getRequestCode() == 4224 && !canProceedWithoutFpIntro() && zoneController.hasZoneResponse()) {
            ZoneUpdateResponse savedZoneUpdateResponse = zoneController.getZoneResponse();
            ZoneDetails zone = savedZoneUpdateResponse.getZone();
            if (zone == null) {
                return;
            }
            String title = zone.getZoneTitle();
            String desc = null;
            String cta = null;
            String type = null;
            String headerMsg = zone.getZoneHeaderMsg();
            ZoneIntroInfo infoData = savedZoneUpdateResponse.getIntroInfo();
            if (infoData != null) {
                // Intro info overrides the zone's title and header only with non-empty values.
                // Without intro info, desc, cta and type stay null.
                if (!TextUtils.isEmpty(infoData.title)) {
                    title = infoData.title;
                }
                if (!TextUtils.isEmpty(infoData.msg)) {
                    desc = infoData.msg;
                }
                if (!TextUtils.isEmpty(infoData.header)) {
                    headerMsg = infoData.header;
                }
                if (!TextUtils.isEmpty(infoData.cta)) {
                    cta = infoData.cta;
                }
                if (!TextUtils.isEmpty(infoData.type)) {
                    type = infoData.type;
                }
                if ("FLAT_FARE".equals(infoData.type) || "PICKUP_AND_FLAT_FARE"
                        .equals(infoData.type)) {
                    // Flat-fare intros are tracked as inside or nearby by the current position,
                    // not by the pickup.
                    analyticsTracker.trackFlatFareZone(zoneController.getZoneName(), zoneController.isInsideZone(getProviderLatLng())
                            ? "Inside zone" : "Nearby zone");
                }
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            ZonalIntroFragment fragment = ZonalIntroFragment.newInstance(title, desc, headerMsg, cta, type);
            // The toolbar is collapsed before the intro fragment is added.
            toolbar.collapse();
            ((BaseActivity) getActivity()).addFragmentWithTag(transaction, R.id.auxiliary_fragment_container, fragment, TAG_ZONAL_INFO_FRAGMENT);
        }
    }

    public void runZoneCheck(Runnable onCheckComplete) {
        // Any failed precondition returns without running onCheckComplete, so callers cannot rely
        // on it always being called.
        if (searchBar.getMode() != 0 || !isMapReady || zoneController == null || isBookingInProgress || isOffline2()) {
            return;
        }
        zoneController.refresh();
        if (mapController.isGestureActive()) {
            zoneController.setGestureActive(true);
        }
        if (zoneController.isInsideZone(pickupLocation.getLatLng())) {
            // Inside a zone, the callback is handed to showZone, which is told to wait only when a
            // callback exists. Outside a zone it runs right away.
            zoneController.showZone(zoneController.getCurrentZone(), onCheckComplete != null, onCheckComplete);
        } else if (onCheckComplete != null) {
            onCheckComplete.run();
        }
    }

    private boolean isNewZone(ZoneDetails zone) {
        // -1 always counts as a new zone, whatever id the zone has.
        return zoneId == -1 || zone.getZoneId() != zoneId;
    }

    @Override
    public void onLocationResult(String requestId, LocationData locationData) {
        OLog.log("QueryCurrentAddress : compare >> " + addressRequestId + "  " + requestId);
        // Only the reply to the latest address request is applied. Replies to older requests that
        // finish late are dropped here.
        if (currentAddressTag.equals(requestId)) {
            // While the search layout is visible, the map gets a placeholder pickup label instead
            // of the resolved address.
            if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
                pushLocationToMap(new LocationData(activity.getString(R.string.pickup_address), null), true);
                return;
            }
            if (searchBar != null) {
                LocationData data;
                if (searchBar.getMode() == 0) {
                    data = pickupLocation;
                } else {
                    data = dropLocation;
                }
                // The address is used only if it still matches the location of the active field:
                // the pickup in mode 0 and the drop otherwise. A reply for a point the user has
                // since moved away from is ignored.
                if (data != null && data.getLatLng() != null && MapUtils.isSameLocation(data.getLatLng(), locationData.getLatLng())) {
                    locationData = locationEnricher.enrich(locationData);
                    analyticsTracker.trackAddressResolved(locationData);
                    updatePickupLocation(locationData, true);
                }
            }
        }
    }

    public void onEvent(CabInfoReceivedEvent cabInfoReceivedEvent) {
        categoryList = cabInfoReceivedEvent.getCategoryList();
        categoryMap = cabInfoReceivedEvent.getCategoryMap();
        if (StringUtils.hasEntries(categoryMap)) {
            tabBottomFragment.setCategoryMap(categoryMap);
            tabBottomFragment.setSelectedCategory(cabInfoReceivedEvent.getSelectedCategory());
        }
        setCabOffers(cabInfoReceivedEvent.getCabOffers());
        if (StringUtils.hasEntries(categoryMap)) {
            deeplinkCategory = cabInfoReceivedEvent.isFromDeeplink() ? appComponent.getDeepLinkInfo().getDeeplinkCategory() : null;
            if (cabInfoReceivedEvent.shouldAutoSelect() || StringUtils.isNotEmpty(deeplinkCategory)) {
                String defaultCategory = cabInfoReceivedEvent.getDefaultCategory();
                // Auto-selection needs the default category to be in the map, even when a deeplink
                // category is the one that ends up selected.
                if (StringUtils.hasEntries(categoryMap) && categoryMap.containsKey(defaultCategory)) {
                    if (categoryMap.containsKey(deeplinkCategory)) {
                        toolbar.setTabSelection(TabManager.normalizeCategory(deeplinkCategory), true);
                    } else if (!hasReceivedCabInfo) {
                        resetPolling();
                        toolbar.setTabSelection(TabManager.normalizeCategory(defaultCategory), false);
                    } else {
                        showBottomPanel(TabManager.normalizeCategory(selectedCategoryId), false);
                    }
                }
            }
        }
        // Set last so the branch above can tell the first event from later ones.
        hasReceivedCabInfo = true;
    }

    private void onBookingError(String errorCode, String displayMsg, String header, boolean fromUserAction) {
        LatLng currentLatLng = getProviderLatLng();
        // Tracked first, before the out-of-area branch clears booking and location state.
        analyticsTracker.trackBookingError(errorCode, displayMsg, bookingResponse, pickupEta, pickupSource, currentLatLng, fromUserAction);
        if ("LOCATION_OUT_OF_SERVICE_AREA".equalsIgnoreCase(errorCode)) {
            stopCabInfoPolling();
            appComponent.getConfig().cabInfoTriggered(false);
            appComponent.getDeepLinkInfo().clearLocationInfo();
            appComponent.getDeepLinkInfo().setIsConfPanelPending(false);
            appComponent.getConfig().setAppState(AppState.OUT_OF_SERVICE_AREA);
            setCabOffers((List) null);
            setBookingMode(false);
            clearDropLocation();
            String title = header;
            // An empty header or message falls back to the no-service strings. The failure text
            // uses errorCode only if the body is still empty.
            if (!StringUtils.isNotEmpty(header)) {
                title = getString(R.string.noservice_header);
            }
            String body = displayMsg;
            if (!StringUtils.isNotEmpty(displayMsg)) {
                body = getString(R.string.noservice_desc);
            }
            EventBus.getDefault().post(new EventCabInfoFailure(StringUtils.isNotEmpty(body) ? body : errorCode,
                    EventCabInfoFailure.FailureType.OUT_OF_SERVICE_AREA, title, body));
            hasCabInfo = false;
        } else {
            // With showErrors off no failure is shown, but the retry state is still updated.
            if (showErrors) {
                if (mapController != null) {
                    mapController.setGesturesEnabled(false);
                }
                disableNavigationClick();
                activity.getProgressController().setVisible(false);
                EventBus.getDefault().post(new EventCabInfoFailure(StringUtils.isNotEmpty(displayMsg) ? displayMsg : errorCode,
                        EventCabInfoFailure.FailureType.SERVER_UNREACHABLE, header, displayMsg));
            }
            updateRetryState(fromUserAction);
        }
    }

    private HttpsErrorCodes parseErrorResponse(VolleyError error) {
        String jsonString;
        HttpsErrorCodes errorCodes = null;
        if (error != null) {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                byte[] data = error.networkResponse.data;
                if (data != null) {
                    // Decoded with the platform default charset. The method returns null when the
                    // error, its response or its body is missing, or when the body is not valid
                    // JSON.
                    jsonString = new String(error.networkResponse.data, Charset.defaultCharset());
                    Gson gson = new Gson();
                    try {
                        errorCodes = gson.fromJson(jsonString, HttpsErrorCodes.class);
                    } catch (JsonSyntaxException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return errorCodes;
    }

    private int cabInfoEventSource;
    private boolean trackSubPanelMapMoves;
    private int mapPaddingBottom;
    private CabRefreshController cabRefreshController;
    private boolean panelInitialized;
    private SearchPanel offlineSearchPanel;
    private RideRequest rideRequest;
    private boolean dropSuggestionsRequested;
    private FoodPandaSession foodPandaSession;
    private boolean isFoodPandaAvailable;
    private LocationMapper locationMapper;
    /**
     * Delay in milliseconds before the drop-suggestion message is delivered.
     */
    private int dropSuggestionDelay = 2000;
    private CameraAnimationCallback cameraAnimationCallback = new CameraAnimationCallback();
    private ResultCallback pickupResponseCallback;
    private ResultCallback dropSuggestionsCallback;

    /**
     * Applies a cab-info event. It stores the refresh interval and city, logs booking analytics
     * once per session, triggers a one-time drop-suggestion request, and handles a city change. It
     * always updates the stored flow flag and default city, and always handles a pending deep
     * link.
     */
    private void onCabInfoReceived(CabInfoEvent event) {
        refreshIntervalSeconds = event.refreshIntervalSeconds;
        refreshIntervalMillis = refreshIntervalSeconds * 1000;
        cityName = event.city;
        if (cityName != null) {
            // City tagging and the booking-screen analytics run only once per session. The session
            // flag is set here, so later cab-info events skip this block.
            if (!appSession.getConfig().isCityTaggedForEvents()) {
                analyticsTracker.setCity(cityName);
                appSession.getUserInfo().setCity(cityName);
                CountryDetails countryDetails = this.cabInfo.countryDetails;
                String countryCode = countryDetails == null ? "" : countryDetails.getCountryCode();
                appSession.getUserInfo().setCountry(countryCode);
                appSession.getConfig().setCityTaggedForEvents(true);
                appSession.getUserInfo().getUserLocation();
                DeviceInfo.getInstance(getContext()).getDeviceType();
                BookingResponse cabInfo = this.cabInfo;
                boolean hasEta = cabInfo != null && cabInfo.getEtaHashMap() != null;
                if (event.hasZoneInfo) {
                    CategoryConfig selectedCategory = this.selectedCategory;
                    if (selectedCategory != null && selectedCategory.getCategoryPickupList() != null
                            && this.selectedCategory.getCategoryPickupList().size() > 0) {
                        BookingResponse currentCabInfo = this.cabInfo;
                        if (currentCabInfo != null && currentCabInfo.isNotEmpty()) {
                            ZoneBoundaryInfo zoneBoundaryInfo = this.cabInfo.getZoneBoundaryInfo();
                            if (zoneBoundaryInfo != null) {
                                zoneId = zoneBoundaryInfo.getZoneId();
                            }
                        }
                    }
                }
                HashMap<String, CategoryCard> cardDataMap = event.cardDataMap;
                // true when any category in the map carries card data
                boolean hasCardData;
                // Sets hasCardData to true as soon as one entry has a non-null value whose
                // cardData is non-null. A null map, an empty map, or entries without card data all
                // fall through to false.
                cardCheck: {
                    scan: {
                        if (cardDataMap != null) {
                            Iterator<Map.Entry<String, CategoryCard>> iterator = cardDataMap.entrySet()
                                    .iterator();
                            CategoryCard value;
                            do {
                                if (!iterator.hasNext()) {
                                    break scan;
                                }
                                value = iterator.next().getValue();
                            } while (value == null || value.cardData == null);
                            hasCardData = true;
                            break cardCheck;
                        }
                    }
                    hasCardData = false;
                }
                analyticsTracker.logZoneInfo(zoneId, hasEta, hasCardData);
                if (TraceConfig.isEnabled("Cabinfo Response")) {
                    analyticsTracker.logCabInfoResponse(this.cabInfo, cabInfoEventSource);
                }
                BaseCategory category = findCategory(this.cabInfo.getResponseCategory());
                String[] addresses = getPickupDropAddresses();
                analyticsTracker.logBookingScreen(this.cabInfo, category, isFirstLoad, getBookingMode(), addresses[0],
                        addresses[1], isFoodPandaAvailable);
                analyticsTracker.flush();
            }
            // Drop suggestions are requested at most once. The flag is set even when no last
            // location exists, so a missing location at this point means no request is made from
            // here later.
            if (!dropSuggestionsRequested) {
                Location location = appSession.getCurrentLocation();
                if (location != null) {
                    // Records when drop suggestions were last requested, before the request is
                    // sent.
                    lastDropRequestTime = System.currentTimeMillis();
                    // The session gets only a weak reference to the callback. The
                    // dropSuggestionsCallback field is what keeps it reachable until the response
                    // arrives.
                    appSession.requestDropSuggestions(new WeakReference<ResultCallback>(dropSuggestionsCallback),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "DROP",
                            "", false, TAG, this.cabInfo.getResponseCategory());
                }
                dropSuggestionsRequested = true;
            }
            // The zone view is reset when no zone view is shown, or when the pickup has moved
            // outside the current zone.
            if (!isZoneShown() || !zoneManager.containsLocation(pickupLocation.getLatLng())) {
                resetZoneView();
            }
            BaseCategory category = findCategory(this.selectedCategory.getId());
            if (category != null) {
                updateFoodPandaAvailability(category.getState().getCabInfo());
            }
            // On a city change, the surcharge map is cleared before CityChangedEvent is posted and
            // zones are refreshed. Listeners therefore never see the previous city's surcharges.
            if (isCityChanged(cityName)) {
                appSession.getConfig().clearCategoryPriceMap();
                EventBus.getDefault().post(new CityChangedEvent());
                refreshZones();
                if (findCategory("shuttle") != null) {
                    loadShuttleData();
                }
                if (ValueUtils.isNotBlank(pickupAddressText)) {
                    updatePickupAddress();
                }
                onCityChanged(cityName);
            }
        }
        analyticsTracker.setPickupAddress(pickupAddressText);
        // is_green_flow is written on every cab-info event, even when the event has no city.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("is_green_flow", event.greenFlow).apply();
        String savedCity = preferences.getString("city", "");
        // The stored city is replaced only when it is empty or "unknown" (case-insensitive) and
        // the event supplies a default. A city that is already known is never overwritten here.
        if ((TextUtils.isEmpty(savedCity) || savedCity.equalsIgnoreCase("unknown")) && event.defaultCity != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("city", event.defaultCity);
            editor.apply();
        }
        String responseTag = event.responseTag;
        DeepLinkLauncher.handlePendingLink(mainActivity);
    }

    /**
     * Food Panda counts as available only if some cab category has the id "food_panda". A null
     * response or an empty category list leaves it unavailable.
     */
    private void updateFoodPandaAvailability(BookingResponse response) {
        if (response != null && ValueUtils.hasItems(response.getCabCategories())) {
            for (CategoryConfig category : response.getCabCategories()) {
                if ("food_panda".equals(category.getId())) {
                    isFoodPandaAvailable = true;
                    return;
                }
            }
        }
        isFoodPandaAvailable = false;
    }

    @Override
    public void setSearchPanel(SearchPanel panel) {
        if (panel != null) {
            searchContainer.removeAllViews();
            // In offline mode the offline panel is installed instead of the one passed in. A null
            // panel leaves the current search panel unchanged.
            if (isOffline2()) {
                this.searchPanel = offlineSearchPanel;
            } else {
                this.searchPanel = panel;
            }
            LocationData data = pickupLocation;
            if (data != null) {
                LocationData panelLocation = locationMapper.toPanelLocation(data);
                this.searchPanel.setPickupLocation(panelLocation, false);
            }
            dropLocation = getDropLocation();
            if (this.searchPanel != null && dropLocation != null) {
                OLog.debug("Drop Sync : setting drop location to category");
                // Drop sync is enabled only when a drop location exists, and the drop is pushed
                // without the second flag that the pickup call also passes as false.
                this.searchPanel.setDropSyncEnabled(true);
                this.searchPanel.setDropLocation(dropLocation, false);
            }
            // A view can have only one parent. The passed panel's content view is detached and
            // logged before any panel view is added, because addView would otherwise throw.
            if (panel.getContentView().getParent() != null) {
                OLog.logException(new MysteriousParentException(),
                        "searchView's mysterious parent : " + panel.getContentView().getParent() + " SearchContainer " + searchContainer);
                ((ViewGroup) panel.getContentView().getParent()).removeView(panel.getContentView());
            }
            SearchPanel currentPanel = this.searchPanel;
            if (currentPanel != null) {
                searchContainer.addView(currentPanel.getContentView());
                // Places the search panel between the notification view and the
                // move-to-user-location button in accessibility traversal order.
                this.searchPanel.setAccessibilityTraversalAfter(R.id.notification_view);
                this.searchPanel.setAccessibilityTraversalBefore(R.id.button_move_to_user_location);
            }
        }
    }

    @Override
    public void onLocationUpdated(LocationData data) {
        // The Food Panda entry appears only when it is available, the screen is online, and no
        // confirmation is showing. In every other case it is hidden.
        if (isFoodPandaAvailable && !isOffline2() && !confirmationShown) {
            bottomFragment.showFoodPandaEntry(data);
        } else {
            bottomFragment.hideFoodPandaCard();
        }
    }

    @Override
    public void showCategoryFragment(Fragment fragment, String categoryId) {
        if (isEmbeddedCategory(categoryId)) {
            showInlineFragment(fragment, bookingDetails);
        } else {
            showConfirmationFragment(fragment);
        }
    }

    @Override
    public void onProfileSelected(SelectedProfileDetails selection) {
        if (!handleProfileSelection(selection)) {
            BaseCategory category = findCategory(selectedCategory.id);
            if (category != null) {
                category.applyProfile(category.selectedProfile);
            }
        }
    }

    @Override
    public void showConfirmation(RideRequest rideRequest, ConfirmationResponse confirmation, String categoryId) {
        this.rideRequest = rideRequest;
        BaseCategory category = findCategory(categoryId);
        // A scheduled ride (not ride-now) in offline mode shows no confirmation. rideRequest is
        // still stored before returning.
        if (!this.rideRequest.isRideNow() && isOffline2()) {
            return;
        }
        if (isEmbeddedCategory(categoryId)) {
            if (category != null) {
                showInlineFragment(ConfirmationFragment.newInstance(categoryId, confirmation), bookingDetails);
            }
        } else {
            SessionConfig config = SessionConfig.getInstance(getContext());
            if (config != null) {
                config.getCityBaseCarModelDetails(categoryId);
            }
            // Offline mode uses the offline confirmation fragment, and this is logged separately.
            if (isOffline2()) {
                analyticsTracker.logOfflineConfirmation(categoryId);
                showConfirmationFragment(OfflineConfirmationFragment.newInstance(categoryId, confirmation));
            } else {
                showConfirmationFragment(ConfirmationFragment.newInstance(categoryId, confirmation));
            }
        }
    }

    @Override
    public void showFragmentIfOnline(Fragment fragment) {
        // The fragment is shown only when the network is available and the map is ready. Otherwise
        // the request is dropped without notice.
        if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(mainActivity.getApplicationContext()) && mapController.isMapReady()) {
            mainActivity.showFragment(fragment);
        }
    }

    @Override
    public void showBottomSheet(View view, DialogInterface.OnDismissListener listener) {
        if (view != null) {
            // The view is detached from any previous parent before being set as the sheet content.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomSheetDialog.setContentView(view);
            // A null listener leaves any dismiss listener set by an earlier call in place.
            if (listener != null) {
                bottomSheetDialog.setOnDismissListener(listener);
            }
            bottomSheetDialog.show();
        }
    }

    @Override
    public void onCategorySelected(CategoryConfig category) {
        this.selectedCategory = category;
        MainActivity activity = mainActivity;
        if (activity != null) {
            activity.setSelectedCategoryId(this.selectedCategory.id);
        }
    }

    /** Hands a retry config (message, CTA, timeout) to the retry screen on show, if one is. */
    public void showRetryFragment(RetryConfig retryConfig) {
        Fragment fragment = isAdded() ? getChildFragmentManager().findFragmentByTag("retry_fragment") : null;
        if (fragment instanceof AbstractRetryFragment) {
            ((AbstractRetryFragment) fragment).onStatusUpdate(retryConfig);
        }
    }

    public void showRetryFragment(AbstractRetryFragment fragment) {
        // Does nothing unless the fragment is both added and resumed. Before the retry fragment is
        // added, cab refresh stops, zones and their snack bar are cleared, and the search panel
        // and FAB are hidden.
        if (isAdded() && isResumed()) {
            cabRefreshController.stop();
            ZoneController zoneController = zoneManager;
            if (zoneController != null) {
                zoneController.clearZones();
                zoneManager.hideSnackBar();
            }
            setPanelMode(-1);
            searchContainer.setVisibility(View.INVISIBLE);
            setLocationButtonVisible(false);
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            // No animations are used. Adding to the back stack lets a back press remove the retry
            // fragment.
            transaction.setCustomAnimations(0, 0, 0, 0);
            transaction.replace(R.id.auxiliary_fragment_container, fragment, "retry_fragment");
            transaction.addToBackStack(null);
            transaction.commit();
            childFragmentManager.executePendingTransactions();
        }
    }

    public void updateRetryFragment(RetryResult result) {
        // Results are delivered only while the retry fragment is attached. Otherwise they are
        // ignored.
        if (getChildFragmentManager().findFragmentByTag("retry_fragment") != null) {
            ((AbstractRetryFragment) getChildFragmentManager().findFragmentByTag("retry_fragment")).onResponseReceived(result);
        }
    }

    private void setPickupPoint(PickupPoint pickupPoint) {
        if (pickupPoint != null) {
            // The pickup is rebuilt from the pickup point with an empty tag, and the camera then
            // follows it. A null point changes nothing.
            pickupLocation = new LocationData("", pickupPoint.getLatLng(), pickupPoint.getPickupPointName(), false);
            moveCameraTo(pickupLocation.getLatLng());
        }
    }

    @Override
    public LatLng adjustLatLng(LatLng latLng) {
        return mapCenterProvider.adjust(latLng);
    }

    @Override
    public void setPickupLatLng(LatLng pickupLatLng, boolean pending) {
        this.pickupLatLng = pickupLatLng;
        // The camera state is recomputed from the new pickup position and pending flag.
        isPickupPending = pending;
        updateCameraState();
    }

    @Override
    public boolean showMultipleBookingDialogIfNeeded(BookingAction action) {
        boolean showDialog = Safe.call(() -> appSession.getConfig().showMultipleBookingDialog()).orDefault(false);
        BookingAlert alert = Safe.call(() -> cabInfo.mBookingAlert).orDefault(null);
        // The dialog is shown only when the session flag is on, the alert has at least one action,
        // and no booking is in progress. A true return means the dialog now owns the action, and
        // proceed runs only if the user picks continue.
        if (showDialog && alert != null && ValueUtils.hasItems(alert.ctas) && !isBookingInProgress) {
            showMultipleBookingDialog(action, alert);
            // Counted only when the dialog was actually shown.
            appSession.getConfig().incMultipleBookingDialogShownCount();
            return true;
        }
        return false;
    }

    private void showMultipleBookingDialog(BookingAction action, BookingAlert alert) {
        SessionConfig config = SessionConfig.getInstance(getContext());
        String header;
        String message;
        // Blank alert text falls back to string resources. The session config texts are used only
        // when there is no alert at all.
        if (alert != null) {
            if (ValueUtils.isNotBlank(alert.header)) {
                header = alert.header;
            } else {
                header = getString(R.string.ride_later_alert_header_fallback);
            }
            if (ValueUtils.isNotBlank(alert.message)) {
                message = alert.message;
            } else {
                message = getString(R.string.ride_later_alert_msg_fallback);
            }
        } else {
            header = config.getMultipleBookingDialogHeader();
            message = config.getMultipleBookingDialogText();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = ((LayoutInflater) getActivity().getSystemService("layout_inflater"))
                .inflate(R.layout.dailog_concurrent_booking, null, false);
        builder.setView(view);
        alertDialog = builder.create();
        // Empty header or message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(header)) {
            ((TextView) view.findViewById(R.id.header)).setText(header);
        }
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(R.id.text)).setText(message);
        }
        TextView continueButton = (TextView) view.findViewById(R.id.continue_booking);
        TextView trackButton = (TextView) view.findViewById(R.id.track_ride);
        // actionCount is 0 when the alert or its action list is null. Buttons take labels from the
        // first two actions. For example, with one action, continue uses actions[0] and track
        // falls back to "TRACK_RIDE".
        int actionCount = Optional.ofNullable(alert).map(bookingAlert -> {
            return bookingAlert.ctas;
        }).map(actions -> {
            return actions.size();
        }).orElse(0);
        if (actionCount > 0) {
            continueButton.setText(alert.ctas.get(0).text);
        }
        if (actionCount > 1) {
            trackButton.setText(alert.ctas.get(1).text);
        }
        continueButton.setOnClickListener(clicked -> {
            handleMultipleBookingAction(actionCount > 0 ? alert.ctas.get(0).action : "CONTINUE_BOOKING", alert, action);
            alertDialog.dismiss();
        });
        trackButton.setOnClickListener(clicked -> {
            handleMultipleBookingAction(actionCount > 1 ? alert.ctas.get(1).action : "TRACK_RIDE", alert, action);
            alertDialog.dismiss();
        });
        // Touching outside does not dismiss the dialog, so one of the two buttons decides the
        // outcome.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The dialog type is "ride_in_progress" when there is no alert and
        // "ride_scheduled_already" otherwise.
        analyticsTracker.logMultipleBookingDialogShown(selectedCategory, alert == null ? "ride_in_progress" : "ride_scheduled_already");
    }

    /**
     * Unknown actions do nothing except log "NA". Ride details receive category and booking id
     * only when an alert exists.
     */
    private void handleMultipleBookingAction(String action, BookingAlert alert, BookingAction bookingAction) {
        String eventAction;
        switch (action) {
            case "CONTINUE_BOOKING":
                bookingAction.proceed();
                eventAction = "continue";
                break;
            case "TRACK_RIDE":
                openTrackRide(alert);
                eventAction = "track_ride";
                break;
            case "RIDE_DETAILS":
                Intent intent = new Intent(getContext(), BillingDetailsActivity.class);
                if (alert != null) {
                    intent.putExtra("car_category", alert.categoryId);
                    intent.putExtra("booking_id", alert.bookingId);
                }
                getActivity().startActivity(intent);
                eventAction = "ride_details";
                break;
            default:
                eventAction = "NA";
                break;
        }
        analyticsTracker.logMultipleBookingAction(selectedCategory, eventAction, alert == null ? "ride_in_progress" : "ride_scheduled_already");
    }

    public void showBanner(BannerData banner, BannerTracker tracker) {
        // Nothing is shown when snack bars are not allowed or the banner is null.
        if (isSnackBarAllowed() && banner != null) {
            snackBar.setPanelClickListener(new SingleLineSnackBar.PanelClickListener() {
                @Override
                public void onCardClicked() {
                    tracker.onClicked();
                    if (ValueUtils.isNotBlank(banner.getDeepLink())) {
                        Uri uri = Uri.parse(banner.getDeepLink());
                        DeepLinkLauncher.launch(BookingFragment.this.getActivity(), uri);
                    }
                }

                @Override
                public void onCardDismissed() {
                    tracker.onDismissed();
                    BookingFragment.this.setSnackBarVisibility(false);
                    // Closing the banner removes its offset and restores the map padding to
                    // mapPaddingBottom.
                    BookingFragment.this.snackBarOffset = 0;
                    BookingFragment fragment = BookingFragment.this;
                    fragment.updateMapPadding(fragment.mapPaddingBottom);
                }
            });
            snackBar.setContent(banner.getMessage(), banner.getCtaText(), null);
            tracker.onShown();
            snackBar.show(TAG);
            // The snack bar becomes visible only while the bottom panel is visible.
            if (bottomFragment.isPanelVisible()) {
                setSnackBarVisibility(true);
            }
        }
    }

    /**
     * Frequent drops are applied only if the coordinates they were requested for lie within 500.0
     * of the current pickup. When the response lacks "lat" or "lng", the distance defaults to
     * 1000.0, so those suggestions are always discarded.
     */
    private void processDropSuggestions(DropSuggestionsResponse response) {
        List<BaseCategory> categories = getCategories();
        ArrayList<FrequentDrop> mFrequentDropsList = response.mFrequentDropsList;
        Map<String, String> origRequestParams = response.origRequestParams;
        // distance between the location the suggestions were requested for and the current pickup
        double distanceFromRequest = origRequestParams != null && origRequestParams.containsKey("lat")
                && origRequestParams.containsKey("lng")
                ? GeoUtils.distanceBetween(new LatLng(Double.parseDouble(origRequestParams.get("lat")),
                Double.parseDouble(origRequestParams.get("lng"))), pickupLocation.getLatLng()) : 1000.0;
        if (categories != null && mFrequentDropsList != null && !mFrequentDropsList.isEmpty() && distanceFromRequest < 500.0) {
            analyticsTracker.logFrequentDropsCount(mFrequentDropsList.size());
            for (BaseCategory category : categories) {
                OLog.info("DROP PANEL : Category :" + category.getClass().getName());
                int dropSuggestionCount = response.dropSuggestionCount;
                // A count of 0 from the response means "not set" and becomes 3, so each category
                // gets at most three suggestions unless the response says otherwise.
                if (dropSuggestionCount == 0) {
                    dropSuggestionCount = 3;
                }
                category.setFrequentDrops(mFrequentDropsList, dropSuggestionCount);
            }
            // Message 2002 carries the category list and is delivered after dropSuggestionDelay
            // milliseconds, 2000 by default, which is two seconds after processing.
            Message message = Message.obtain();
            message.what = 2002;
            message.obj = categories;
            bookingHandler.sendMessageDelayed(message, dropSuggestionDelay);
        }
    }

    public void launchFoodPanda(Activity activity, String deepLink) {
        FoodPandaIntentBuilder builder = new FoodPandaIntentBuilder();
        builder.setToken(foodPandaSession.getToken());
        builder.setSource("Booking");
        builder.setConfig(SessionConfig.getInstance(activity.getApplicationContext()).getFoodPandaConfigData());
        builder.setUserId(foodPandaSession.getUserId());
        // The location at index 0 of the search panel is passed as the Food Panda location.
        builder.setLocation(searchPanel.getLocationAt(0));
        builder.build().launch(activity, deepLink);
    }

    public String getPreferredPointTag(int type) {
        // Type 0 maps to the pickup tag, and every other value maps to the drop tag.
        return type == 0 ? "PreferredPickup" : "PreferredDrop";
    }

    @Override
    public void onMapLoaded() {}

    public void onEventMainThread(NetworkEvent event) {}

    public class SubPanelMapMovedCallback implements MapMovedCallback {
        @Override
        public void onMapMoved(MapMovedState state, LatLng latLng) {
            // Reacts only while sub-panel tracking is on and the sub-panel container currently
            // holds a BookingFragment.
            if (BookingFragment.this.trackSubPanelMapMoves && BookingFragment.this.getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                BookingFragment.this.onSubPanelMapMoved();
            }
        }
    }

    public class ZoneRefreshMapMovedCallback implements MapMovedCallback {
        @Override
        public void onMapMoved(MapMovedState state, LatLng latLng) {
            BookingFragment.this.refreshZones();
        }
    }

    /** The map host the panels move the map through: this screen. */
    public MapHost getMapHost() {
        return this;
    }

    /** The city of the pickup, as the last city change reported it; null before one. */
    public String getCityName() {
        return cityName;
    }

    // Members the booking screen calls that stand nowhere else under another name.

    private final Map<String, BaseCategory> categoriesById = new HashMap<>();
    private Object selectDetails;
    private int selectedCategoryIndex = -1;
    private float dropDistanceMetres = -1f;

    private Marker addPickupMarker() {
        return mapController.addMarker(new com.google.android.m4b.maps.model.MarkerOptions().position(pickupLatLng));
    }

    private Marker addDropMarker() {
        if (dropLocation == null || dropLocation.getLatLng() == null) {
            return null;
        }
        return mapController.addMarker(new com.google.android.m4b.maps.model.MarkerOptions().position(dropLocation.getLatLng()));
    }

    /** A marker at the suggested pickup, tagged so that a tap on it selects the suggestion. */
    private Marker addSuggestedPickupMarker() {
        Marker marker = mapController.addMarker(new com.google.android.m4b.maps.model.MarkerOptions()
                .position(pickupLocation.getLatLng()));
        if (marker != null) {
            marker.setTag("suggested_pick_location_tag");
        }
        return marker;
    }

    private void removePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
    }

    private void removeDropMarker() {
        if (dropMarker != null) {
            dropMarker.remove();
            dropMarker = null;
        }
    }

    private void removeSuggestedDropMarker() {
        Marker marker = getSuggestedDropMarker();
        if (marker != null) {
            marker.remove();
        }
    }

    private void showSuggestedDropMarker() {
        isDropSuggestionVisible = true;
        Marker marker = getSuggestedDropMarker();
        if (marker != null) {
            marker.setVisible(true);
        }
    }

    private void hideDropSuggestion() {
        isDropSuggestionVisible = false;
        removeSuggestedDropMarker();
    }

    private boolean isDropSuggestionShown() {
        return isDropSuggestionVisible;
    }

    private boolean shouldShowDropMarker() {
        return dropLocation != null && dropLocation.getLatLng() != null;
    }

    private void clearMapMarkers() {
        removePickupMarker();
        removeDropMarker();
        if (cabMarkerManager != null) {
            cabMarkerManager.clearMarkers();
        }
    }

    private void resetMapPins() {
        removePickupMarker();
        removeDropMarker();
    }

    private void clearZoneMarkers() {
        if (searchPanel != null) {
            searchPanel.hideZoneMarkers();
        }
    }

    private void revealPromoMarker() {
        if (promoMarker != null) {
            promoMarker.setVisible(true);
        }
    }

    private void onMarkerSelected(Marker marker) {
        if (marker != null && zoneManager != null) {
            zoneManager.selectZoneMarker(marker);
        }
    }

    private void updateCabMarkers(int index) {
        if (cabMarkerManager == null) {
            return;
        }
        // -1 takes the cab markers off the map; an index draws them again.
        if (index < 0) {
            cabMarkerManager.clearMarkers();
        } else {
            cabMarkerManager.drawMarkers();
        }
    }

    private void moveCameraTo(LatLng latLng) {
        if (latLng != null) {
            mapController.moveCamera(new RouteBounds.CameraUpdateBuilder().target(latLng).build());
        }
    }

    /** Runs the task now when the map is ready, else once it is. */
    private void runWhenMapReady(final Runnable task) {
        if (mapController != null && mapController.isMapReady()) {
            task.run();
        } else if (uiHandler != null) {
            uiHandler.postDelayed(() -> runWhenMapReady(task), 100L);
        }
    }

    private void setMapReady(boolean ready) {
        isMapReady = ready;
        mapController.setMapReady(ready);
    }

    private void setMapInteractionEnabled(boolean enabled) {
        mapController.setInteractive(enabled);
    }

    private void refreshMapPadding() {
        mapController.setMapPadding(0, mapPaddingTop, 0, getBottomPanelHeight());
    }

    private int getDropPadding(LatLng drop) {
        return getBottomPanelHeight();
    }

    private void onCameraMoved() {
        isMapMoved = true;
    }

    private void resetCameraState() {
        isMapMoved = false;
    }

    private void updateCameraState() {
        if (!isPickupPending) {
            updateMapCamera();
        }
    }

    private void updateMapControls() {
        setLocationButtonVisible(!isZoneShown());
    }

    // Categories.

    private List<CategoryConfig> getCategoryConfigs() {
        return cabInfo != null && cabInfo.getCabCategories() != null ? cabInfo.getCabCategories() : new ArrayList<>();
    }

    private CategoryConfig findCategoryConfig(String categoryId) {
        for (CategoryConfig config : getCategoryConfigs()) {
            if (config.getId() != null && config.getId().equals(categoryId)) {
                return config;
            }
        }
        return null;
    }

    /** The categories of the answer, each kept with the answer it shows. */
    private void applyCategoryData(List<CategoryConfig> categories) {
        for (CategoryConfig config : categories) {
            BaseCategory category = categoriesById.get(config.getId());
            if (category == null) {
                category = new BaseCategory(config.getId());
                categoriesById.put(config.getId(), category);
            }
            category.getState().setCabInfo(cabInfo);
        }
        if (selectedCategory == null && !categories.isEmpty()) {
            CategoryConfig preferred = cabInfo != null ? findCategoryConfig(cabInfo.mPreferredCabCategory) : null;
            selectedCategory = preferred != null ? preferred : categories.get(0);
        }
    }

    private BaseCategory findCategory(String categoryId) {
        return categoryId != null ? categoriesById.get(categoryId) : null;
    }

    private List<BaseCategory> getCategories() {
        return new ArrayList<>(categoriesById.values());
    }

    private CabCategory getCabCategory(String categoryId) {
        CategoryConfig config = findCategoryConfig(categoryId);
        return config != null ? new CabCategory(categoryId, false) : null;
    }

    private CategoryPanel getCategoryPanel(String categoryId) {
        return categoryPanels != null ? categoryPanels.get(categoryId) : null;
    }

    /** A category whose panel is shown inside the booking screen rather than over it. */
    private boolean isEmbeddedCategory(String categoryId) {
        return categoryPanels != null && categoryPanels.containsKey(categoryId);
    }

    private void updateCategorySelection(int index) {
        selectedCategoryIndex = index;
    }

    private void applyEtaValue(String eta) {
        if (selectedCategory != null) {
            selectedCategory.setEta(eta);
        }
    }

    /** The booking data kept per category for the confirmation screens, by category id. */
    private final Map<String, CategoryBookingData> categoryBookingData = new HashMap<>();
    private CategoryBookingData.MapConfig categoryMapConfig;
    private CategoryBookingData.ProductConfig categoryProductConfig;

    public CategoryBookingData getCategoryBookingData(String category) {
        return categoryBookingData.get(category);
    }

    public void setCategoryMapConfig(CategoryBookingData.MapConfig mapConfig) {
        categoryMapConfig = mapConfig;
    }

    public void updateCategoryConfig(CategoryBookingData.ProductConfig productConfig) {
        categoryProductConfig = productConfig;
    }

    /** Shows the ETA of the category booked on the confirmation screen. */
    public void updateEta(CategoryMeta.EtaInfo etaInfo) {
        if (etaInfo != null) {
            applyEtaValue(etaInfo.getEta());
        }
    }

    /** The booking screen's own params sent with the booking request: where it was booked from. */
    public Map<String, ?> getBookingParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("booking_source", bookingSource);
        params.put("category_id", selectedCategory != null ? selectedCategory.getId() : categoryId);
        return params;
    }

    /** The user saw the book-and-notify request popup: back from confirmation to the booking screen. */
    public void onBookAndNotifyConfirmed() {
        popChildFragments();
    }

    /** The place id of the drop picked in search (kept as pendingRequestId). */
    @Override
    public String getPlaceId() {
        return getPendingRequestId();
    }

    /** The place id of the pickup picked in search (kept as currentScreenTag). */
    @Override
    public String getPickUpPlaceId() {
        return getCurrentScreenTag();
    }

    /** The place types of the drop picked in search (kept as permissionsToRequest). */
    @Override
    public String[] getPlaceTypeArray() {
        return getPermissionsToRequest();
    }

    /** The same place types, as the outstation confirmation names them. */
    public String[] getPlaceTypes() {
        return getPlaceTypeArray();
    }

    /** The pickup's location type sent with a booking, as getBookingSource gives it. */
    public String getLocationType() {
        return getBookingSource();
    }

    private void setSelectDetails(Object details) {
        selectDetails = details;
        refreshSelectUserUi();
    }

    private String buildCabIconUrl(String baseUrl, String image) {
        return StringUtils.hasText(baseUrl) && StringUtils.hasText(image) ? baseUrl + image : "";
    }

    /** No city config is kept on this screen. */
    private CityConfig getCityConfig(String categoryId) {
        return null;
    }

    private boolean isConditionMet(ConditionCheck check) {
        return check != null && check.isMet();
    }

    private String getBookingMode() {
        return isOffline2() ? "offline" : "online";
    }

    private String[] getPickupDropAddresses() {
        return new String[]{pickupLocation != null ? pickupLocation.getAddress() : "",
                dropLocation != null ? dropLocation.getAddress() : ""};
    }

    private boolean handleProfileSelection(SelectedProfileDetails selection) {
        BaseCategory category = selectedCategory != null ? findCategory(selectedCategory.id) : null;
        if (selection == null || category == null) {
            return false;
        }
        category.applyProfile(selection);
        return true;
    }

    private void launchPendingFlow() {
        String pendingCategory = pendingFlowHelper.getCategoryId();
        pendingFlowHelper.clear();
        if (pendingCategory != null) {
            showBottomPanel(pendingCategory, true);
        }
    }

    private boolean isOutstationTabAvailable() {
        return StringUtils.hasText(toolbar.getTabLabel("outstation"));
    }

    private void selectTab(int tab) {
        searchPanel.selectTab(tab, false);
    }

    // Cab info.

    private void enableCabInfo(boolean enabled) {
        if (enabled) {
            startCabSearch();
        } else {
            stopCabInfoPolling();
        }
    }

    private void handleMissingCabInfo() {
        startCabSearch();
    }

    private void handleRetryCabInfo() {
        showRetryConfig(cabInfo != null ? cabInfo.retryBookingId : null);
    }

    private void onCabInfoUnavailable() {
        cabInfoParser.clear();
        setCabList((List) null);
        hideProgressView();
    }

    private void setCabList(List cabs) {
        if (cabs == null && cabsByCategory != null) {
            cabsByCategory.clear();
        }
    }

    private void setCabOffers(List<CabCategoryInfo> offers) {
        cabOffers = offers;
    }

    private void setCabPanelHidden(boolean hidden) {
        cabInfoContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void refreshCabs() {
        requestCabInfo(getMapPickupLatLng());
    }

    private void refreshEstimates() {
        requestCabInfo(getMapPickupLatLng());
    }

    private void refreshOnReturn() {
        startCabSearch();
    }

    private void refreshState() {
        cabInfoParser.clear();
        isFareUpdated = false;
    }

    private void resetFareState() {
        isFareUpdated = false;
        hasUnresolvedFare = false;
    }

    private void pausePanelUpdates() {
        isUpdatePending = true;
        stopCabInfoPolling();
    }

    private boolean isReadyToBook() {
        return selectedCategory != null && pickupLocation != null && !isBookingInProgress;
    }

    private boolean isRideActive() {
        return isBookingInProgress;
    }

    private boolean canShowMultipleBooking() {
        return isAdded() && !isDetachedFromView;
    }

    private void openTrackRide(BookingAlert alert) {
        if (alert != null) {
            handleBookingResult(new RideReference(alert.bookingId, alert.categoryId));
        }
    }

    public void startRetryFlow(RetryConfig retryConfig) {
        retryCount = 0;
        showRetryConfig(bookingResponse != null ? bookingResponse.retryBookingId : null);
    }

    private void loadShuttleData() {
        requestCabInfo(getMapPickupLatLng());
    }

    private void handleFrequentDrops(DiscoveryState discoveryState) {
        refreshDropMarker();
    }

    // Pickup and drop.

    private void setPickupResolved(boolean resolved) {
        isPickupConfirmed = resolved;
    }

    private void updatePickupState(boolean pending) {
        isPickupPending = pending;
        updatePickupMarker();
    }

    private void onSuggestedPickupApplied() {
        if (pickupLocation != null) {
            mapCenterProvider.addKnownPickup(pickupLocation.getLatLng());
        }
    }

    private void updatePickupAddress() {
        analyticsTracker.setPickupAddress(pickupAddressText);
    }

    private void setAddressLoading(boolean loading) {
        if (loading) {
            searchPanel.showLoading();
        } else {
            searchPanel.hideLoading();
        }
    }

    private void bindSearchBarItem(LocationData item) {
        if (item != null) {
            pickupAddressText = item.getAddress();
        }
    }

    private void applySearchField(LocationData field) {
        if (field != null) {
            updatePickupLocation(field, false);
        }
    }

    private String getLocationLabel(int state) {
        return state == 0 ? pickupAddressTag : currentAddressTag;
    }

    private void onDropLocationUpdated(LocationData location) {
        updateSubPanelDrop(location);
        refreshDropMarker();
    }

    private void updateDistanceToDropLocation() {
        if (pickupLocation != null && dropLocation != null && pickupLocation.getLatLng() != null
                && dropLocation.getLatLng() != null) {
            float[] result = new float[1];
            Location.distanceBetween(pickupLocation.getLatLng().latitude, pickupLocation.getLatLng().longitude,
                    dropLocation.getLatLng().latitude, dropLocation.getLatLng().longitude, result);
            dropDistanceMetres = result[0];
        }
    }

    private boolean isCustomPickupShownOrPinned() {
        return isCustomPickupShown || isCustomPickupOrDrop();
    }

    private void exitDropSelection() {
        searchPanel.setState(0, false);
    }

    private void onSearchResultHandled() {
        searchPanel.cancelSearch();
    }

    private void onSubPanelMapMoved() {
        updatePickupMarker();
    }

    private boolean canRunDropFlow() {
        return !isDropFlowStarted() && dropLocation == null;
    }

    /** Opens the drop search of the selected category in the panel. */
    private void openDropSearch() {
        SearchFragment.SearchArgsBuilder searchArgsBuilder = new SearchFragment.SearchArgsBuilder();
        searchArgsBuilder.setCallerTag(SearchTags.DROP_SEARCH);
        searchArgsBuilder.setAdapterList(new byte[]{2});
        searchArgsBuilder.setTag("DROP");
        searchArgsBuilder.setShowHomeWork(true);
        if (selectedCategory != null) {
            searchArgsBuilder.setCategoryId(selectedCategory.getId());
        }
        showPanelFragment(searchArgsBuilder.build());
    }

    // Zones.

    private boolean hasActiveZone() {
        return zoneManager != null && zoneManager.hasActiveZone();
    }

    private boolean canAnimateZone() {
        return isMapReady && zoneManager != null && zoneManager.isZoneLoaded();
    }

    private void refreshZones() {
        if (zoneManager != null) {
            zoneManager.refresh();
        }
    }

    /** The zone controller of the category is the one the screen works with. */
    private void refreshZoneController() {
        zoneManager = zoneController;
        refreshZones();
    }

    private void resetZoneView() {
        resetZoneId();
        searchPanel.hideZoneView();
    }

    private void setSelectedZone(int index) {
        selectedZoneIndex = index;
    }

    private void updateSelectedIndex(int index) {
        selectedZoneIndex = index;
    }

    private void showZonePickup() {
        if (zoneManager != null) {
            zoneManager.showPickupPoints();
        }
        searchPanel.showZonePicker();
    }

    private void showZonePickups(boolean show) {
        if (zoneManager == null) {
            return;
        }
        if (show) {
            zoneManager.showPickupPoints();
        } else {
            zoneManager.hidePickupPoints();
        }
    }

    private void updateZoneBanner() {
        if (isZoneShown()) {
            searchPanel.showZoneState();
        } else {
            searchPanel.showDefaultState();
        }
    }

    // Panels and views.

    private void applyPanelState(int state) {
        if (searchPanel != null) {
            searchPanel.setPanelState(state, true);
        }
    }

    private void setPanelMode(int mode) {
        if (searchPanel != null) {
            searchPanel.setMode(mode);
        }
    }

    /** The panel's views go into the search container in place of the current ones. */
    private void showSearchPanel(SearchBarPanel panel) {
        if (panel == null || panel.getContentView() == null) {
            return;
        }
        if (panel.getContentView().getParent() != null) {
            ((ViewGroup) panel.getContentView().getParent()).removeView(panel.getContentView());
        }
        searchContainer.removeAllViews();
        searchContainer.addView(panel.getContentView());
    }

    private void hideBottomPanel() {
        setBottomPanelVisibility(View.GONE);
    }

    private void restoreBottomPanel() {
        setBottomPanelVisibility(View.VISIBLE);
    }

    private void refreshBottomPanel() {
        if (selectedCategory != null) {
            showBottomPanel(selectedCategory.getId(), false);
        }
    }

    private void updateBottomPanel() {
        refreshBottomPanel();
    }

    private boolean isBottomSheetHidden() {
        return bottomFragment == null || !isBottomFragmentShown();
    }

    private void onSheetShown() {
        isBottomSheetExpanded = true;
        setLocationButtonVisible(false);
    }

    private void onSheetHidden() {
        isBottomSheetExpanded = false;
        setLocationButtonVisible(true);
    }

    private boolean shouldShowBottomView() {
        return !isOverlayShown() && isRetryScreenHidden();
    }

    private boolean isOverlayShown() {
        return mainActivity != null && mainActivity.getOverlayManager().isOverlayShown();
    }

    private void onOverlayShown() {
        stopCabInfoPolling();
        mapPointer.setPinVisibility(View.INVISIBLE);
    }

    private void showDropViews() {
        if (dropPanel != null) {
            dropPanel.setSearchBarVisibility(View.VISIBLE);
        }
    }

    private void hideDropViews() {
        if (dropPanel != null) {
            dropPanel.setSearchBarVisibility(View.GONE);
        }
    }

    private void showHeaderViews() {
        setToolbarVisibility(View.VISIBLE);
    }

    private void hideHeaderViews() {
        setToolbarVisibility(View.GONE);
    }

    private void setConfirmModeEnabled(boolean enabled) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enabled);
        }
    }

    private void cancelPanelAnimations() {
        if (panelAnimatorSet != null) {
            panelAnimatorSet.cancel();
        }
        if (bottomPanelAnimator != null) {
            bottomPanelAnimator.cancel();
        }
    }

    private boolean canShowIntro() {
        return isAdded() && isResumed() && !isOffline2();
    }

    private boolean isSnackBarAllowed() {
        return snackBar != null && isAdded() && isResumed() && !isOffline2();
    }

    private boolean isTooltipRecentlyShown() {
        return centerTooltip != null && centerTooltip.isShown();
    }

    private void dismissPopups() {
        dismissTooltip();
        dismissSnackBar();
        dismissProgress();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void hideKeyboard() {
        View view = getView();
        if (view != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /** The fragment goes over the screen in the auxiliary container; back takes it away. */
    private void showPanelFragment(Fragment fragment) {
        if (isAdded() && isResumed()) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown)
                    .replace(R.id.auxiliary_fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /** The fragment goes into the sub panel, in place of the screen's own panel. */
    private void showInlineFragment(Fragment fragment, BookingData bookingData) {
        if (isAdded() && isResumed()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container_sub_panel, fragment)
                    .commit();
        }
    }

    /** Back goes to the previous child screen, if there is one. */
    private boolean onDefaultBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    // Splash.

    private void createSplashAnimatorSet() {
        animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(logoImage, View.ALPHA, 1f, 0f));
    }

    private void hideSplashLogo() {
        if (logoImage != null) {
            logoImage.setVisibility(View.GONE);
        }
    }

    private void exitSplash() {
        removeTimerMessages();
        hideSplashLogo();
    }

    private void detachListeners() {
        if (circleRevealView != null) {
            circleRevealView.setOnViewRevealedListener(null);
        }
    }

    private boolean isCityChanged(String city) {
        return city != null && !city.equalsIgnoreCase(pickupCity);
    }

    private void onCityChanged(String city) {
        pickupCity = city;
        analyticsTracker.setCity(city);
    }

    /** The bottom panel of the selected category. */
    private void showBottomPanel(boolean animate) {
        if (selectedCategory != null) {
            showBottomPanel(selectedCategory.getId(), animate);
        }
    }

    /** The flow kept for the selected category runs once the map pin stands for a category. */
    private void startPendingFlow(MapHelper helper, PendingFlowHelper flowHelper) {
        if (flowHelper.hasPendingFlow() && helper != null && helper.getSelected() != null) {
            launchPendingFlow();
        }
    }

    private void updatePermissionState() {
        if (PermissionController.checkAppAllLocationPermission()) {
            hideNoLocationOverlay();
        } else {
            showLocationPermissionOverlay();
        }
    }

    /** The map keeps the bottom padding clear of the panels. */
    private void updateMapPadding(int bottom) {
        mapController.setMapPadding(0, mapPaddingTop, 0, bottom);
    }

    /** The pin stands on the map while a pickup can be had there. */
    private void setPickupAvailable(boolean available) {
        mapPointer.setPinVisibility(available ? View.VISIBLE : View.INVISIBLE);
    }

    /** Skipping the profile sheet keeps the profile the category had. */
    @Override
    public void onSkip() {
        BaseCategory category = selectedCategory != null ? findCategory(selectedCategory.id) : null;
        if (category != null) {
            category.applyProfile(category.selectedProfile);
        }
    }

    // Asked by the bottom panels.

    /** The pickup of the booking screen, or null before one. */
    public LocationData getSelectedLocation() {
        return pickupLocation;
    }

    /** The cards under the bottom panel (the snack bar banner) are shown or hidden. */
    public void setBottomCardsVisible(boolean visible) {
        setSnackBarVisibility(visible);
    }

    public boolean isUpfrontPricingEnabled() {
        return isCategoryPriceEnabled;
    }

    public boolean isScreenActive() {
        return isAdded() && isResumed() && !isDetachedFromView;
    }

    /** The screen is booking: its bottom panel is up and no retry screen covers it. */
    public boolean isBookingActive() {
        return isBottomPanelShown() && isRetryScreenHidden();
    }

    /** The cab info answer put the pickup out of the service area. */
    public boolean isServiceUnavailable() {
        return cabInfo != null && AppState.getState(cabInfo.getStateId()) == AppState.OUT_OF_SERVICE_AREA;
    }

    public boolean isCategoryTabActive() {
        return isTabBottomFragmentShown();
    }

    public com.lorvinor.customer.booking.category.CategoryItem findCategoryItem(String categoryId) {
        return categoryMap != null ? categoryMap.get(categoryId) : null;
    }

    // Asked by the confirmation panel.

    private boolean isInBackground;

    /** The screen is behind a screen its panel opened; cab polling waits meanwhile. */
    public void setInBackground(boolean inBackground) {
        isInBackground = inBackground;
        if (inBackground) {
            stopCabInfoPolling();
        }
    }

    /** Back to the booking state: the booking screen's own panels and pin. */
    public void showBookingState() {
        showBookingScreenElements();
    }

    /** The confirmation's estimates are fetched again. */
    public void refreshConfirmation() {
        refreshEstimates();
    }

    /** The booking of the cab info answer when its pickup is the given one (within 100 m), else null. */
    public TrackRideResponse findNearbyBooking(LatLng latLng) {
        TrackRideResponse booking = cabInfo != null ? cabInfo.getBooking() : null;
        if (booking == null || latLng == null) {
            return null;
        }
        float[] distance = new float[1];
        Location.distanceBetween(latLng.latitude, latLng.longitude, booking.pickupLat, booking.pickupLng, distance);
        return distance[0] <= 100f ? booking : null;
    }

    /** A category's own confirmation screen (e.g. the rental packages) in place of the panel. */
    public void showConfirmDialog(Fragment fragment, String categoryId) {
        showCategoryFragment(fragment, categoryId);
    }
}

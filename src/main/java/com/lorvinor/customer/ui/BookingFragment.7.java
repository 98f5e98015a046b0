package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.ObservableHub;
import com.lorvinor.customer.app.UserProfileStore;
import com.lorvinor.customer.booking.CabInfoParser;
import com.lorvinor.customer.booking.RideManager;
import com.lorvinor.customer.booking.cabinfo.CabInfo;
import com.lorvinor.customer.booking.cabinfo.MapHost;
import com.lorvinor.customer.cabs.events.MapDragStoppedEvent;
import com.lorvinor.customer.confirmation.ui.SingleLineSnackBar;
import com.lorvinor.customer.geocode.AddressResolver;
import com.lorvinor.customer.location.LocationTracker;
import com.lorvinor.customer.location.MapCenterProvider;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.ui.MapMoveListener;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.BookingConfig;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.ConnectivityEvent;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ZonePickupPoint;
import com.lorvinor.customer.offline.widget.OfflineBookingWidget;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.tracking.BookingTracker;
import com.lorvinor.customer.ui.bookingevents.BookingPausedEvent;
import com.lorvinor.customer.ui.bookingevents.BookingResumedEvent;
import com.lorvinor.customer.ui.bookingevents.BookingStoppedEvent;
import com.lorvinor.customer.ui.state.BookingStateHolder;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.DropSearchPanel;
import com.lorvinor.customer.ui.widgets.searchbar.PickupSearchPanel;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanelHost;
import com.lorvinor.customer.ui.widgets.zones.Zone;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Observer;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.utils.StringUtils;

public class BookingFragment extends Fragment implements View.OnClickListener,
        BackPressHandler, AddressResolver.AddressCallback, MapHost, SearchPanelHost,
        BackgroundLocationConfig, AbstractRetryFragment.RetryListener,
        MapReadyListener, MarkerClickListener, BookingProfileSelectionFragment.ProfileSelectionListener,
        TabManager.TabSelectionListener, h0<Location>, BookingProfileSelectionFragment.ProfileDismissListener {

    /**
     * Also used as a request tag cancelled in onStop.
     */
    public static final String TAG = BookingFragment.class.getSimpleName();

    private boolean bookingReset;
    private boolean cabInfoShown;
    private LocationData pickupLocation;
    private LocationData currentLocationData;
    private AnimatorListenerAdapter panelAnimatorListener;
    private LocationData dropLocation;
    private FrameLayout buttonContainer;
    private LocationButton buttonCurrentLocationView;
    private ZoneController zoneManager;
    private boolean isPickupPending;
    private ProgressDialog progressDialog;
    private ProgressDialog pendingProgressDialog;
    private AppComponent appSession;
    private boolean isDetachedFromView;
    private String currentAddress;
    private SingleLineSnackBar snackBar;
    private ObjectAnimator panelSlideAnimator;
    private ObjectAnimator bottomPanelAnimator;
    private OfflineBookingWidget bookingView;
    private ObjectAnimator dropPulseAnimator;
    private BottomFragment bottomFragment;
    private FrameLayout bottomContainer;
    private ConstraintLayout root;
    private FrameLayout bottomSubContainer;
    private CircleRevealView circleRevealView;
    private BouncingMapPointer markerImageView;
    private AnimatorSet panelAnimatorSet;
    private d alertDialog;
    private CategoryConfig mSelectedCategory;
    private boolean locationRequested;
    private boolean isKeyboardVisible;
    private FrameLayout searchContainer;
    private BookingTracker analyticsTracker;
    private RelativeLayout topLayout;
    private SearchPanel searchPanel;
    private MapPinIcon mapHelper;
    private SearchPanel dropPanel;
    private MapController mapController;
    private SearchPanel fareEstimatePanel;
    public SharedPreferences preferences;
    private FrameLayout bottomContainer2;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private FrameLayout bottomPanelFrame;
    private BookingProfileSelectionFragment profileSelectionFragment;
    private BookingResponse cabInfo;
    private CabInfoParser cabInfoParser;
    private Button confirmButton;
    private RideManager rideManager;
    private boolean confirmationShown;
    private BottomSheetDialog bottomSheetDialog;
    private TabBottomFragment tabBottomFragment;
    int panelState;
    private boolean confirmationVisible;
    private BookingCountDownTimer countDownTimer;
    private Map<String, CabInfo> cabsMap;
    private AnimatorSet animatorSet;
    private View blankView;
    private boolean isCardSetupDone;
    private FrameLayout fareContainer;
    private boolean isMapLoaded;
    private String selectedCategoryId;
    private MapCenterProvider mapCenterProvider;
    private ImageView topTileLogoIV;
    private LocationTracker locationTracker;
    private TextView topTileTv;
    private CircleRevealView.TYPE revealState;
    private View connectorView;
    private TextView enterLocationText;
    private boolean isMapDragging = false;
    private BookingStateHolder bookingStateHolder = new BookingStateHolder();
    private String currentAddressTag = "";
    int zoneId;
    private BookingConfig bookingConfig;
    n1.l.b.f.v.d trackRideListener;
    private Observer cabInfoObserver;
    private Observer profileObserver;
    private View.OnClickListener actionClickListener;
    private Animator.AnimatorListener revealAnimatorListener;
    int defaultZoneId;
    private ZoneMapMoveListener zoneMapMoveListener;

    // Refreshes the zone markers once the map settles while the booking screen is on top.
    public class ZoneMapMoveListener implements MapMoveListener {
        @Override
        public void onMapMoved(MapMovedState state, LatLng latLng) {
            // Markers refresh only while a pickup is pending and the fragment in
            // container_sub_panel is a BookingFragment.
            if (isPickupPending && getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                refreshZoneMarkers();
            }
        }
    }

    /**
     * Both callbacks are empty, so only the timer's span and its cancellation matter.
     */
    static class BookingCountDownTimer extends CountDownTimer {
        public BookingCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {}

        @Override
        public void onTick(long millisUntilFinished) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_booking, container, false);
        buttonContainer = (FrameLayout) v.findViewById(R.id.button_current_location_container);
        buttonCurrentLocationView = (LocationButton) v.findViewById(R.id.button_move_to_user_location);
        buttonCurrentLocationView.setOnClickListener(this);
        AccessibilityUtils.setAccessibilityLabel(buttonCurrentLocationView, R.string.move_to_current_location);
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
                    handler.sendEmptyMessage(5);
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
                        updateSplashProgress();
                    } else {
                        hideSplashLogo();
                        handler.sendEmptyMessageDelayed(1, 700L);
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
        toolbar.init(mainActivity, this, this);
        preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        initMap();
        // On first launch, the panels, search bar and toolbar stay hidden and navigation clicks
        // stay disabled until the splash ends. On later launches, the pin and bottom views are
        // shown at once.
        if (appSession.getSessionState().isBookingScreenFirstLaunch()) {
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
        AccessibilityUtils.runWhenReady(new Runnable() {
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
        snackBar.removeOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkUtils.dismissDialogs(new ArrayList<Dialog>(
                Arrays.asList(new Dialog[]{progressDialog, pendingProgressDialog, alertDialog})));
        circleRevealView.setOnViewRevealedListener(null);
        // Removing pending messages keeps delayed splash messages, such as the one posted after
        // 700 ms, from reaching a destroyed view.
        handler.removeCallbacksAndMessages(null);
        countDownTimer.cancel();
        panelAnimatorSet.removeAllListeners();
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
        }

        // Profile data and its observer are dropped together with the view.
        UserProfileStore profileStore = ObservableHub.getInstance(mainActivity.getApplication()).getProfileStore();
        profileStore.clearData("profile_data");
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
    public void onEventMainThread(ConnectivityEvent connectivityEvent) {
        boolean isConnected = connectivityEvent.isConnected();
        if (!isConnected && !isOfflineModeOn()) {
            analyticsTracker.trackConnectionLost();
        }
        onDataConnectivityChanged(isConnected);
    }

    @Override
    public void onPause() {
        super.onPause();
        bottomSheetDialog.dismiss();
        stopCabRequests();
        appSession.getSessionState().cabInfoTriggered(false);
        appSession.cancelRequests("track_ride");
        mainActivity.dismissOverlays();
        // A retry fragment present at pause sets isKeyboardVisible. The next onStart reads it to
        // skip re-centring on the current location once, then clears it.
        if (!isRetryFragmentAbsent()) {
            isKeyboardVisible = true;
        }

        EventBus.getDefault().b(new BookingPausedEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        registerProfileObserver();

        if (!appSession.getSessionState().isBookingScreenFirstLaunch()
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
                && !isOfflineModeOn()) {
            searchPanel.showZoneMarkers();
        } else {
            searchPanel.hideZoneMarkers();
        }

        // This forces the offline state when the offline config is valid, the session is not
        // already offline and no network is available.
        if (appSession.getOfflineConfig().isOfflineValid()
                && !appSession.getSessionState().isOffline()
                && !NetworkUtils.isNetworkAvailable(mainActivity)) {
            appSession.getSessionState().setAppState(AppState.OFFLINE_STATE);
            onDataConnectivityChanged(false);
        }

        blankView.setVisibility(View.GONE);
        fareContainer.setVisibility(View.GONE);

        if (!isOfflineFlow()) {
            enableNavigationClick();
        }

        if (hasActualLocation()) {
            if (root != null && root.isShown()) {
                hideNoLocationOverlay();
            }
        }

        AppLogger.debug("iscabinfo triggered " + appSession.getSessionState().isCabInfoTriggered());
        if ((getChildFragmentManager().findFragmentById(R.id.container_sub_panel) != null
                && isAnyBottomPanelShown()
                && isRetryFragmentAbsent())) {
            refreshBottomPanel();
        }
        EventBus.getDefault().b(new BookingResumedEvent());
        resetPolling();
        processDeepLinkLocations();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadMapConfig();
        initLocationUpdates();
        applySmartZoomThresholds();
        EventBus.getDefault().d(this);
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
            if (!appSession.getSessionState().isCustomPickupLocationAvailable()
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
        if (!appSession.getOfflineConfig().isOfflineValid() || !appSession.getSessionState().isOffline()) {
            if (appSession.getSessionState().isBookingScreenFirstLaunch()) {
                startSplashTimers();
                if (!isMapLoaded) {
                    panelAnimatorSet.addListener(panelAnimatorListener);
                    if (shouldSkipPinBounce()) {
                        markerImageView.setPinVisibility(View.VISIBLE);
                    } else {
                        markerImageView.startBounce();
                    }
                }
            }
        } else if (NetworkUtils.isNetworkAvailable(mainActivity)) {
            markerImageView.setPinDrawable(R.drawable.ola_location);
            onDataConnectivityChanged(true);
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
            if (!appSession.getSessionState().isBookingScreenFirstLaunch() &&
                    bookingView.getVisibility() == View.VISIBLE
                    && cabInfo != null) {
                circleRevealView.setVisibility(View.GONE);
                bookingView.setVisibility(View.GONE);
            }
            appSession.getSessionState().setBookingScreenFirstLaunch(false);
        }

        if (!isOfflineFlow()) {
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
        stopCabRequests();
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
        if (appSession.getSessionState().isRetainPickupEnabled()) {
            saveCustomPickup(pickupLocation.getLatLng());
        }
        mainActivity.setNavigationEnabled(true);
        EventBus.getDefault().b(new BookingStoppedEvent());
        EventBus.getDefault().g(this);

        appSession.cancelRequests("cabinfoRequestTag");
        appSession.cancelRequests(TAG);
        appSession.cancelRequests("retry_config");
        appSession.cancelRequests("SearchFragmentLogTag");

        unregisterCabInfoObserver();
        handler.removeCallbacksAndMessages(null);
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
        snackBar.addOnLayoutChangeListener(mOnLayoutChangeListener);
        mapHelper = new MapPinIcon(BitmapFactory.decodeResource(getResources(), 2131233828));
    }

    @Override
    public int getSelectedZoneId() {
        LatLng latLng = getCurrentPickupLatLng();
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
        AppLogger.info(" Booking fragment back stack count " + count);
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
            childFragmentManager.G();
        }
        searchContainer.setVisibility(View.VISIBLE);
        mapController.showRoute(false);
        mapController.showDropMarker(false);
        mapController.showEtaMarker(false);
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
                        if (mSelectedCategory.retryEnabled) {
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
        if (appSession.getOfflineConfig().isOfflineValid()
                && !appSession.getSessionState().isOffline()
                && isOfflineFlow()) {
            onDataConnectivityChanged(false);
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
}

package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.d;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.address.AddressCallbacks;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.ObservableHub;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.cabs.CabInfoParser;
import com.lorvinor.customer.cabs.model.CabInfo;
import com.lorvinor.customer.cabs.model.CabInfoGroup;
import com.lorvinor.customer.cabs.model.MapHost;
import com.lorvinor.customer.cabs.model.SearchTags;
import com.lorvinor.customer.confirmation.ui.ConfirmationFragment;
import com.lorvinor.customer.location.LocationProvider;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapMovedListener;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.FareZoneInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.OfflineTemplate;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.offline.widget.OfflineBookingWidget;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.tracking.AnalyticsTracker;
import com.lorvinor.customer.trip.panel.PanelFragment;
import com.lorvinor.customer.ui.events.RefreshEvent;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.utils.BookingViewUtils;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.MapMarkerRippleHelper;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarCallback;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanelView;
import com.lorvinor.customer.ui.widgets.zones.ZoneManager;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.customer.utils.PerfTrace;
import com.lorvinor.customer.utils.SessionFlags;
import com.lorvinor.olamoneyrest.utils.LaunchPrefs;

import de.greenrobot.event.EventBus;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import yoda.bfse.BookingProfileSelectionFragment;
import yoda.rearch.config.RearchConfig;
import yoda.utils.StringUtils;

public class BookingFragment extends Fragment implements View.OnClickListener, BackPressHandler,
        AddressCallbacks.AddressCallback, MapHost, SearchBarCallback, BackgroundLocationConfig,
        AbstractRetryFragment.RetryListener, MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.ProfileListener, TabManager.TabSelectionListener,
        androidx.lifecycle.Observer<Location>, BookingProfileSelectionFragment.SKipListener {

    private static final String WAY_POINT_SPLITTER = ",";

    private static final String TAG_APPLY_COUPON_FRAGMENT = "apply_coupon_fragment";
    private static final String TAG_RETRY_FRAGMENT = "retry_fragment";
    private static final String CABINFO_REQUEST_TAG = "cabinfoRequestTag";
    private static final String TAG_BOOKING_CONFIRMATION_FRAGMENT = "confirmation_fragment";

    public static int refreshIntervalSeconds = 5;
    /**
     * Computed once when the class initialises, e.g. 5 * 1000 = 5000. Changing
     * refreshIntervalSeconds later does not update this value.
     */
    private static int refreshIntervalMillis = BookingFragment.refreshIntervalSeconds * 1000;
    private MapMarkerRippleHelper pickupRippleHelper;
    private boolean backgroundLocationEnabled;
    private PowerManager powerManager;
    private MapMarkerRippleHelper dropRippleHelper;
    private LocationData currentLocationData;
    private AnimatorListenerAdapter panelAnimatorListener;
    private LocationData dropLocation;
    private int topPadding;
    private int bottomPadding;
    private boolean isPanelHidden;
    private LocationButton locationButton;
    private ZoneManager zoneManager;
    private boolean isMapMoveEnabled;
    private BookingScreenPresenter bookingScreenPresenter;
    private ProgressDialog progressDialog;
    String[] permissionsToRequest;
    private ProgressDialog loadingDialog;
    String pendingRequestId;
    private AppComponent appSession;
    private String currentScreenTag;
    SearchLocationType dropSearchType;
    private boolean isDetachedFromView;
    private String cityName;
    private OlaApp app;
    private ObjectAnimator panelSlideAnimator;
    private ObjectAnimator bottomPanelAnimator;
    private OfflineBookingWidget offlineBookingWidget;
    private ObjectAnimator dropPulseAnimator;
    private BottomFragment bottomFragment;
    private FrameLayout extraViewContainer;
    private ConstraintLayout bottomConstraintLayout;
    private ConstraintLayout confirmLayout;
    private View extraView;
    private CircleRevealView circleRevealView;
    private boolean isCustomPickupShown;
    private BouncingMapPointer mapPointer;
    private boolean isSearchPanelCollapsed;
    private boolean isActivityPaused;
    private boolean isPickupPending;
    public HashMap<String, List<CabCategoryInfo>> cabsByCategory;
    private Tooltip.TooltipView tooltip;
    private d alertDialog;
    private CabPathTracker cabMarkerManager;
    private CategoryConfig selectedCategory;
    private boolean isDropLocationSet;
    private FrameLayout searchContainer;
    private AnalyticsTracker analyticsTracker;
    private RelativeLayout cabInfoContainer;
    private SearchPanelView searchPanel;
    private BookingUiHelper uiHelper;
    private SearchPanelView dropPanel;
    private MapController mapController;
    private FrameLayout bottomContainer2;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private Handler uiHandler;
    private AnimatorSet fadeAnimator2;
    private FrameLayout bottomPanelFrame;
    private BookingResponse cabInfo;
    private boolean isViewReady;
    private CabInfoParser cabInfoParser;
    private boolean confirmationShown;
    private TabBottomFragment tabBottomFragment;
    int panelState;
    private BookingViewUtils viewUtils;
    private LocationProvider locationProvider;
    private boolean hasUnresolvedFare;
    private ImageView logoImage;
    private boolean hasReceivedCategories;
    private TextView titleText;
    private LatLng pickupLatLng;
    private LatLng dropLatLng;
    private int etaThreshold = 5;
    private int focusedCarThreshold = 5;
    private boolean dropFlowStarted = false;
    private String currentAddressTag = "";
    private String pickupAddressText = "";
    private boolean isMapDragging = false;
    private long lastCabInfoTime = -1L;
    private int locationProgressStep = 1;
    private int searchCount = 0;
    private boolean isFirstLoad = true;
    private String deepLinkSource;
    int zoneId;
    private Runnable pendingRunnable;
    private ResponseCallback addressCallback;
    private ResponseCallback dropBookingCallback;
    private ResponseCallback confirmListener;
    n1.l.b.f.v.d panelBehavior;
    private Observer configObserver;
    private View.OnClickListener toolbarClickListener;
    private Animator.AnimatorListener fadeAnimationListener;
    private Observer cabInfoObserver;
    private MapIdleListener mapIdleListener;
    private MapMoveRefreshListener mapMoveListener;

    public class MapMoveRefreshListener implements MapMovedListener {
        @Override
        public void onMapMoved(MapMovedState state, LatLng latLng) {
            // Refreshes only while map moves are enabled and the sub panel holds a
            // BookingFragment.
            if (BookingFragment.this.isMapMoveEnabled && BookingFragment.this.getChildFragmentManager()
                    .findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                BookingFragment.this.refreshCabInfo();
            }
        }
    }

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
                handler.sendEmptyMessage(2001);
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
            AppLogger.d(" Fragment view is not ready, returning early from updateSelectUserUi");
            return;
        }
        toolbar.setEnabled(true);
        setNotificationButton(true);
        boolean isActiveSelect = appSession.getSession().isActiveSelect();
        if (isActiveSelect) {
            showSelectToolbar();
        } else {
            showDefaultToolbar();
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
        CabInfo preview = findCabInfo(selectedCategory.getId());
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
        return !TextUtils.isEmpty(appSession.getSession().getOfflineHash());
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
                && selectedCategory.isWayPointEnabled && !appSession.getSession().isWayPointFTUEShown();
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
        if (NetworkUtils.isConnected(context)) {
            searchPanel.openSearch(0);
            analyticsTracker.trackSearchOpened();
        } else {
            ConfigurationResponse configurationResponse = appSession.getConfig().getConfigurationResponse();
            // Offline search needs a valid offline session plus a template with search enabled.
            // Otherwise a toast is shown.
            if (appSession.getSession().isOfflineValid() && configurationResponse != null && configurationResponse.offlineTemplate != null &&
                    configurationResponse.offlineTemplate.mOfflineSearchEnabled) {
                openOfflineSearch(3);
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
        if (isVisible() && !isOfflineMode()) {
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

        analyticsTracker.trackLocation(getCurrentLatLng());
        showMapFrame();
        setPickupAvailable(appSession.getConfig().isCustomPickupLocationAvailable() || locationButton.isLocationAvailable());
        checkLocationStatus();
        analyticsTracker.trackScreenLoad();

        cabMarkerManager = new CabPathTracker(getActivity().getApplicationContext(), mapController);
        cabMarkerManager.setCallback(this);
        n1.l.a.a_2 cabInfoHolder =
                ObservableHub.getInstance(getActivity().getApplication())
                        .getStore()
                        .get("cab_info");
        // A cached response found in the store is handled at once and the observer is dropped.
        // Otherwise the observer waits for the response to arrive.
        if (cabInfoHolder != null && cabInfoHolder instanceof BookingResponse) {
            PerfTrace.INSTANCE.start("cabinfo_parse");
            handleCabInfoResponse(cabInfoHolder);
            unregisterCabInfoObserver();
        } else {
            ObservableHub.getInstance(mainActivity.getApplication()).getStore()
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
        return appSession.getLastLocation();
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
        AppLogger.log("-----> stopped cab info ");
        appSession.cancelRequest(CABINFO_REQUEST_TAG);
        if (uiHandler != null) {
            // Passing null removes every pending callback and message on uiHandler, not only those
            // used for polling.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    public void applyPickupPinState() {
        setBookingMode(isOfflineMode());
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
            onViewModelChanged(searchArgsBuilder.build());
        }
    }

    public void registerDropBookingCallback() {
        // Registers only when a user location is known. The store holds the callback weakly, so
        // this fragment's field keeps it alive.
        if (appSession.getSession().getUserLocation() != null) {
            appSession.getLocationStore().addListener(new WeakReference<ResponseCallback>(dropBookingCallback));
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
        v2.a.f.a("Booking Screen");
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
            this.handler.postDelayed(() -> openDropSearchIfDeepLink(), 4_000);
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
                u.h.p.x.i(panelFragment.getView(), 1);
            }
            if (couponFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown);
                transaction.d(couponFragment);
                transaction.a();
            }
        }
    }

    @Override
    public MapMoveRefreshListener getMapMoveRefreshListener() {
        return mapMoveListener;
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
                transaction.d(fragment);
                transaction.a();
                zoneManager.onIntroDismissed();
                showZonePickup();
            }
        }
    }
}

package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.ObservableHub;
import com.lorvinor.customer.app.UserProfileStore;
import com.lorvinor.customer.cabs.events.CabInfoRequestEvent;
import com.lorvinor.customer.cabs.events.EventCabInfoFailure;
import com.lorvinor.customer.events.BookingScreenEvent;
import com.lorvinor.customer.geocode.AddressResolver;
import com.lorvinor.customer.location.LocationResolver;
import com.lorvinor.customer.location.PickupPointManager;
import com.lorvinor.customer.map.MapCallbacks;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.CameraMoveRequest;
import com.lorvinor.customer.map.utils.MapMoveCallback;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CategoryEta;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CountryDetails;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.NearbyCab;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.ZoneBoundaryInfo;
import com.lorvinor.customer.model.ZonePickupPoint;
import com.lorvinor.customer.panel.CabInfoParser;
import com.lorvinor.customer.panel.cabs.CabInfoPage;
import com.lorvinor.customer.panel.cabs.MapHost;
import com.lorvinor.customer.ui.utils.ViewVisibilityAnimator;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.MapMarkerRippleHelper;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarListener;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.utils.PerfTrace;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import datastore.cache.model.CachedResponse;
import de.greenrobot.event.EventBus;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.utils.StringUtils;

public class BookingFragment extends Fragment
        implements View.OnClickListener, BackPressHandler,
        AddressResolver.AddressCallback,
        MapHost,
        SearchBarListener,
        BackgroundLocationConfig,
        AbstractRetryFragment.RetryListener,
        MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.ProfileSelectionListener,
        TabManager.TabSelectionListener,
        androidx.lifecycle.Observer<Location>,
        BookingProfileSelectionFragment.ProfileSheetListener {

    private boolean isCategoryLocked;
    private boolean bookingReset;
    private boolean isActivityPaused;
    private Marker dropMarker;
    private LocationData pickupLocation;
    private MapMarkerRippleHelper dropRippleHelper;
    private LocationData currentLocationData;
    private AnimatorListenerAdapter panelAnimatorListener;
    private LocationData dropLocation;
    private int splashTimeoutMillis;
    private int gpsTimeoutMillis;
    private FrameLayout bottomContainer;
    private boolean isMapMoveEnabled;
    private LocationButton locationButton;
    private ZoneController zoneManager;
    private boolean isPickupPending;
    private AppComponent appSession;
    private boolean isFareUpdated;
    private boolean isBottomSheetExpanded;
    private View extraView;
    private BouncingMapPointer mapPointer;
    private boolean isBottomFragmentShown;
    private boolean isCategoryPriceEnabled;
    private boolean zoneAnimationSuppressed;
    public HashMap<String, List<NearbyCab>> cabsByCategory;
    private CategoryConfig selectedCategory;
    private boolean categoryPanelsDirty;
    private AnalyticsTracker analyticsTracker;
    private SearchPanel searchPanel;
    private MapHelper mapHelper;
    private MapController mapController;
    public SharedPreferences preferences;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private BookingResponse cabInfo;
    private boolean isCabRequestActive;
    // common utility class to initialize, and handling various cabInfo's offered.
    private CabInfoParser cabInfoParser;
    private Button actionButton;
    private TabBottomFragment tabBottomFragment;
    int bookingState;
    private boolean isRefreshPending;
    private PanelCountDownTimer countDownTimer;
    private ViewVisibilityAnimator viewAnimator;
    private AnimatorSet panelAnimatorSet;
    private boolean isSheetAnimating;
    private boolean isBookingScreenReady;
    private PickupPointManager mapCenterProvider;
    private LocationResolver locationResolver;
    private View bottomSheetView;
    private boolean isLayoutReady;
    private boolean pendingLocationUpdate = false;
    private int etaThreshold = 5;
    private int fallbackIndex = 5;
    private String currentAddressTag = "";
    private List<Marker> markers = new ArrayList<>();
    private int retryCount = 0;
    private boolean forceMapRefresh = true;
    int zoneId;
    private ResponseCallback bookingHolder;
    private MapCallbacks mapConfig;
    private Observer configObserver;
    private Observer profileObserver;
    private View.OnClickListener clickListener;
    private Animator.AnimatorListener sheetAnimatorListener;
    private Observer cabInfoObserver;

    public class ZoneMapMoveListener implements MapMoveCallback {
        @Override
        public void onMapMoved(MapMovedState movedState, LatLng latLng) {
            // Reacts only while a zonal pickup is pending and the sub-panel container holds a
            // BookingFragment.
            if (BookingFragment.this.isPickupPending
                    && BookingFragment.this.getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                BookingFragment.this.toggleBookingControls();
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

        if (isZoneViewShown()) {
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
        if (!isPanelExpandedState() && getChildFragmentManager().getBackStackEntryCount() == 1) {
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
                            if (isZoneViewShown() && zoneManager.isInsideZone(new LatLng(mUserCurrentLocation.getLatitude(), mUserCurrentLocation.getLongitude()))) {
                                zoneManager.zoomToZone(-1.0f, (moveState, loc) -> BookingFragment.this.onMapMoved(moveState));
                                setPickupResolved(true);
                            } else {
                                setPickupResolved(false);
                                BookingFragment.this.onMapMoved(zoomState);
                            }

                            if (dropRippleHelper != null && dropRippleHelper.isSelected() && !isZoneViewShown()) {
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
            collapseActivePanel();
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
        if (isFpIntroNeeded()
                && toolbar.isTabsVisible()
                && !toolbar.isIntroShowing()
                && (appSession.getCustomerProfile().shouldShowTabIntro()
                || toolbar.hasOutstationTab() && appSession.getAppConfig().shouldShowOutstationIntro()
                || toolbar.hasDriveTab() && appSession.getAppConfig().shouldShowDriveIntro()
        )) {
            handler.sendEmptyMessage(6);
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
            AppConfig config = appSession.getAppConfig();
            boolean isCountryChanged = false;
            CountryDetails countryDetails = cabInfo.countryDetails;
            // The country change has to be checked before setCountryDetails stores the new
            // details, because the check compares against what config holds now.
            if (countryDetails != null && config.isCountryChanged(countryDetails.countryCode)) {
                isCountryChanged = true;
            }

            if (countryDetails != null) {
                config.setCountryDetails(countryDetails);
            }

            if (isCountryChanged) {
                updateSelectUserUi();
            }

            if (countryDetails != null && StringUtils.isNotEmpty(countryDetails.countryCode)) {
                config.setCountry(countryDetails.countryCode);
            }

            if (countryDetails != null && StringUtils.isNotEmpty(countryDetails.currencyCode)) {
                config.setCurrency(countryDetails.currencyCode);
            }

            if (cabInfo.mOMAttributes != null) {
                config.setOmAttributes(cabInfo.mOMAttributes);
            }

            CustomerProfile profile = appSession.getCustomerProfile();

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
                        AppLogger.e("CabInfoParser : Category list is empty for mBookingState == 0");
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

        if (isZoneViewShown()) {
            cancelPanelAnimations();
            if (zoneManager.isZoneIntroRequired() && isFpIntroNeeded()) {
                EventBus.getDefault().post(new BookingScreenEvent(4224));
            } else if (searchPanel.getMode() == 0 && !searchPanel.isEditing()) {
                CabInfoPage selectedCabInfo = getCabInfo(selectedCategory.getId());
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
                            selectZonePickup((ZonePickupPoint) zoneManager.getPickupPoints().get(zoneManager.getSelectedIndex()));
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
        if (!isZoneViewShown() && !appSession.getAppConfig().isCustomPickupLocationAvailable() &&
                cabInfo.suggestPickupLat != null && cabInfo.suggestPickupLng != null) {
            // The suggested coordinates arrive as strings and are parsed here.
            LatLng pickUpSuggessLatLng = new LatLng(Double.valueOf(cabInfo.suggestPickupLat),
                    Double.valueOf(cabInfo.suggestPickupLng));

            if (!mapCenterProvider.isKnownPickup(pickUpSuggessLatLng)) {
                mapCenterProvider.addKnownPickup(pickUpSuggessLatLng);

                if (!mapPointer.isBouncing()) {
                    if (cabInfo.suggestPickupMarker) {
                        setPickupLocation(pickUpSuggessLatLng);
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
        handler.removeMessages(2);
        handler.removeMessages(3);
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
        ObservableHub.getInstance(mainActivity.getApplication()).getStore().deleteObserver(cabInfoObserver);
        ObservableHub.getInstance(mainActivity.getApplication()).getStore().removeResponse("cab_info");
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
        if (isCabRequestActiveState()) {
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
        List<CabInfoPage> cabInfoList = getCabInfoList();
        if (cabInfoList != null) {
            for (CabInfoPage item : cabInfoList) {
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
                    if (!isZoneViewShown() || "ZONE_TYPE_FLAT_FARE".equals(zoneManager.getZoneType()) || !zoneManager.isInsideZone(mapController.getCameraTarget()) || searchPanel.getMode() != 0 || searchPanel.isEditing()) {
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

        if (isPowerSaveMode()) {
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
        return !isPowerSaveMode() && bookingState == 0;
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
        UserProfileStore store = ObservableHub.getInstance(getActivity().getApplicationContext()).getStore();
        if (store.getResponse("app_config_without_auth") != null) {
            AppLogger.d("Config data updater response is available");
            store.removeResponse("app_config_without_auth");
            store.deleteObserver(configObserver);
        } else {
            store.addObserver(configObserver);
        }
    }

    /**
     * Returns the first category whose CTA is "alloted", spelled as in the data. HashMap order is
     * unspecified, so if several match, any one may be returned.
     */
    private CategoryEta findAllottedEta(){
        if(cabInfo != null){
            HashMap<String, CategoryEta> etaHashMap = cabInfo.getEtaHashMap();
            if(etaHashMap != null && !etaHashMap.isEmpty()){
                for (String categoryName: etaHashMap.keySet()){
                    CategoryEta cabDetailed = etaHashMap.get(categoryName);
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
        UserProfileStore store = ObservableHub.getInstance(getActivity().getApplicationContext()).getStore();
        CachedResponse profile = store.getResponse("profile_data");
        AppConfig config = appSession.getAppConfig();

            if (profile != null) {
                store.removeResponse("profile_data");
            } else if (config.isRefreshProfile()) {
                requestProfileData();
                store.addObserver(profileObserver);
                config.setRefreshProfile(false);
            } else {
                store.addObserver(profileObserver);
            }
        updateSelectUserUi();
    }

    private CabInfoPage getSelectedCabInfo() {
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
            handler.sendEmptyMessageDelayed(2, gpsTimeoutMillis);
        }

        splashTimeoutMillis = 6000;
        if (configResponse != null && configResponse.getSplashTimeout() != 0) {
            splashTimeoutMillis = configResponse.getSplashTimeout() * 1000;
        }

        // Also covers an equal value: splash 2 and GPS 2 give 4000 ms, not 2000 ms.
        if (splashTimeoutMillis <= gpsTimeoutMillis) {
            splashTimeoutMillis = gpsTimeoutMillis + 2000;
        }

        handler.sendEmptyMessageDelayed(3, splashTimeoutMillis);
        AppLogger.e("Exiting splash timers set");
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
        if (appSession.getSessionData().mPickupLatLng != null) {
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
        CabInfoPage selectedCabInfo = getSelectedCabInfo();
        return selectedCabInfo == null || selectedCabInfo.isUnavailable();
    }

    /**
     * Picks one nearby cab of the selected category. If the ETA is below etaThreshold (5), it
     * takes the fifth cab when more than five are listed, otherwise the last one. If the ETA is at
     * or above the threshold, it takes the first cab. Example: ETA "3" with 8 cabs gives index 4,
     * with 3 cabs gives index 2, and ETA "7" gives index 0. The result is null while a retry is
     * counted or the category has no cabs. selectedCategory must be set.
     */
    private NearbyCab getEtaSuggestion() {
        if (cabsByCategory != null && retryCount <= 0) {
            List<NearbyCab> categorizedCabs = cabsByCategory.get(selectedCategory.getId());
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
            mapController.setRefreshRequired(true);
        }
        disableNavigationClick();
        setNotificationButton(false);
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
}

package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.address.AddressLookup;
import com.lorvinor.customer.analytics.BookingAnalytics;
import com.lorvinor.customer.app.AnalyticsLogger;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.cabdata.CabInfoParser;
import com.lorvinor.customer.cabdata.items.CabCategoryInfo;
import com.lorvinor.customer.cabdata.items.MapHost;
import com.lorvinor.customer.cabs.events.EventCabInfoFailure;
import com.lorvinor.customer.confirmation.ui.SingleLineSnackBar;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.model.AppConfig;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CategoryList;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.OfflineCabResponse;
import com.lorvinor.customer.model.PickupPoint;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.SelectedUserEvent;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.pickup.LocationResolver;
import com.lorvinor.customer.pickup.PickupSuggestionHelper;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.MapMarkerRippleHelper;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanelListener;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.ui.widgets.zones.ZonePanel;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.Utils;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import org.parceler.Parcels;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.utils.StringUtils;
import yoda.waypoints.ui.WayPointsActivity;

public class BookingFragment extends Fragment implements View.OnClickListener, BackPressHandler,
        AddressLookup.AddressCallback, MapHost, SearchPanelListener, BackgroundLocationConfig,
        AbstractRetryFragment.RetryListener, MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.OnProfileSelectedListener, TabManager.TabSelectionListener,
        Observer<Location>, BookingProfileSelectionFragment.OnProfileDismissListener {
    private Marker pickupMarker;
    private boolean bookingReset;
    private MapMarkerRippleHelper pickupRippleHelper;
    private LocationData pickupLocation;
    private LocationData dropLocation;
    private ValueAnimator fadeAnimator;
    private int panelOffset;
    private FrameLayout bottomContainer;
    private boolean isMapMoveEnabled;
    private LocationButton locationButton;
    private ZoneController zoneManager;
    private boolean isPickupPending;
    private String impressionId;
    private boolean isMapMoved;
    private ProgressDialog progressDialog;
    String[] permissionsToRequest;
    String pendingRequestId;
    private AppComponent appSession;
    private String currentScreenTag;
    private boolean isDetachedFromView;
    private SingleLineSnackBar snackBar;
    private int snackBarOffset;
    private BottomFragment bottomFragment;
    private FrameLayout extraViewContainer;
    private FrameLayout bottomPanelContainer;
    private CircleRevealView circleRevealView;
    private BouncingMapPointer mapPointer;
    private AnimatorSet panelAnimatorSet;
    private Tooltip.TooltipView tooltip;
    private CabPathTracker cabMarkerManager;
    private boolean addressQueryPending;
    private CategoryConfig selectedCategory;
    private boolean isLocationReady;
    private CategoryList bookingDetails;
    private boolean isBookingInProgress;
    private FrameLayout searchContainer;
    private BookingAnalytics analyticsTracker;
    private RelativeLayout cabInfoContainer;
    private SearchPanel searchPanel;
    private BookingHelper bookingHelper;
    private SearchPanel dropSearchPanel;
    private MapController mapController;
    private SearchPanel fareEstimatePanel;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private Handler uiHandler;
    private FrameLayout footerContainer;
    private BookingProfileSelectionFragment profileSelectionFragment;
    private BookingResponse cabInfo;
    private Button actionButton;
    private CabInfoParser cabInfoParser;
    private Button allowPermissionButton;
    private TabBottomFragment tabBottomFragment;
    private boolean confirmationVisible;
    private Map<String, CabCategoryInfo> cabMap;
    private AnimatorSet pinAnimatorSet;
    private List<CabCategoryInfo> cabOffers;
    private boolean isPickupEdited;
    private String deeplinkCategory;
    private boolean isSearchOpen;
    private String currentCategoryName;
    private PickupSuggestionHelper mapCenterProvider;
    private boolean isTabsEnabled;
    private LocationResolver locationResolver;
    private TrackRideResponse trackRideResponse;
    private TextView titleText;
    private CircleRevealView.TYPE revealState;
    private View bottomSheetView;
    private LatLng dropLatLng;
    private boolean isActivityPaused2;
    private TextView enterLocationText;
    private Tooltip.TooltipView centerTooltip;
    private int bottomPanelHeight = 0;
    private boolean isMapDragging = false;
    private String currentAddressTag = "";
    private CameraMoveGuard cameraListener2 = new CameraMoveGuard();
    private String pickupAddressText = "";
    private boolean isCabInfoRequested = false;
    private int retryCount = 0;
    private boolean isFirstLoad = true;
    private String deepLinkSource;
    int zoneId;
    private Runnable cabRefreshRunnable;
    private ResponseCallback bookingHolder;
    private ResponseCallback dropBookingCallback;
    private View.OnClickListener panelClickListener;
    private Animator.AnimatorListener animatorListener;
    private Animator.AnimatorListener fadeAnimationListener;
    int lastSelectedZone;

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
                boolean isPickupServed = isZoneViewShown() && zoneManager.isInsideZone(pickupLatLng);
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
                requestDropAddress(latLng);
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
        dropLocation = getDropLocationInternal();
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
        getMapController().reset();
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
        AppLogger.info("-----> started cab info ");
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
        AppLogger.info("Location Booking : location type " + locationType);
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
    private void updateRetryState(boolean z) {
        addressQueryPending = z;
        if (isFirstLoad) {
            retryCount = z ? 0x3 : 0x2;
        } else {
            retryCount++;
        }
        switchToOfflineState();
    }

    /**
     * Acts only when no retry fragment is present.
     */
    private void showRetryConfig(String category) {
        if (isRetryFragmentAbsent()) {
            if(!TextUtils.isEmpty(category)){
                // Any earlier retry-config request is cancelled first, so at most one with this
                // tag is outstanding.
                appSession.cancelRequests("retry_config");
                appSession.fetchRetryConfig(new WeakReference<ResponseCallback>(responseCallback), category, "retry_config");
            } else if (cabInfo != null &&
                    AppState.getState(cabInfo.getStateId()) == AppState.PAYMENT_CAPTURE_PENDING &&
                    cabInfo.getBooking() != null &&
                    CircleRevealView.TYPE.REVEAL_OUT == revealState) {
                // With payment capture pending on a revealed-out booking, message 5 is sent after
                // 700 ms.
                messageHandler.sendEmptyMessageDelayed(5, 700L);
            }
        }
    }

    /**
     * Ignored unless a bottom panel is shown. Markers are hidden whether the server became
     * available or not.
     */
    private void onServerAvailabilityChanged(boolean z) {
        AppLogger.debug("Server availability changed. Available? - " + z);
        if (!isAnyBottomPanelShown()) return;
        if (appSession.getConfiguration().isOfflineValid() && !appSession.getSessionInfo().isOffline() && circleRevealView.getVisibility() == View.GONE) {
            bottomFragment.showOfflineBanner(true);
        }

        MapController controller = mapController;
        if (controller != null) {
            controller.setMarkersVisible(false);
        }
        if (z) {
            onLocationUpdate();
            enableNavigationClick();
            showMapFrame();
            mainActivity.getNavigationController().setNavigationEnabled(true);
            searchPanel.setSearchEnabled(true);
        } else {
            disableNavigationClick();
            mainActivity.getNavigationController().setNavigationEnabled(false);
            // The failure event is posted only when no valid offline configuration can be used
            // instead.
            if (!appSession.getConfiguration().isOfflineValid()) {
                EventBus.getDefault().b(new EventCabInfoFailure(getString(R.string.connection_timed_out),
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
        if (!hasOfflineHash()) {
            analyticsTracker.trackEvent("authfailure_screen_offline_shown");
            showOfflineNoHashError();
            return;
        }
        if (!hasValidOfflineTemplate()) {
            analyticsTracker.trackEvent("template_notfound_offline");
            showOfflineNoHashError();
            return;
        }
        String offlineCabString = appSession.getConfiguration().getOfflineCabCategory();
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
                categoryConfig.ride_now_enable = true;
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
                final int BOTTOM_BAR_HEIGHT = (int) Utils.dpToPx(8.f, getContext());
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
                    if (snackBar.getVisibility() == View.VISIBLE && !"food_panda".equalsIgnoreCase(bottomFragment.getSelectedTabId())) {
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
        if (pickupLocation != null && !isAtDefaultLocation(pickupLocation)) {
            // App launch time is tracked only for the first cab info and only while its timer
            // runs. The first-cab-info flag is cleared only in that case.
            if (appSession.getSessionInfo().isFirstCabInfo()) {
                if (AnalyticsLogger.isTimerRunning("Total App Launch Time")) {
                    analyticsTracker.trackAppLaunch();
                    appSession.getSessionInfo().setIsFirstCabInfo(false);
                }
            }

            Location currentLocation = appSession.getUserLocation();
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
                    locationButton.isCurrentLocationSelected(),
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
     * Gives str, then the device density, then "/" and str2, e.g. "a", density, "/b". Gives an
     * empty string if either part is empty.
     */
    private String buildDensityValue(String str, String str2) {
        if (bothNotEmpty(str, str2)) {
            return new StringBuilder(str).append(DeviceInfo.getDeviceDensity()).append("/").append(str2).toString();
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
        if (!isOverlayShown() && isRetryFragmentAbsent() && !confirmationVisible) {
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
            }
            LatLng pCoOrds = searchPanel.getPickupLatLng();
            Location location = appSession.getUserLocation();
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

            profileSelectionFragment.setOnProfileSelectedListener((BookingProfileSelectionFragment.OnProfileSelectedListener) this);
            profileSelectionFragment.setOnProfileDismissListener((BookingProfileSelectionFragment.OnProfileDismissListener) this);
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
        setBottomViewVisibility(showPin && !isOverlayShown() && isRetryFragmentAbsent() ? View.VISIBLE : View.INVISIBLE);
    }

    public void onEvent(SelectedUserEvent selectedUserEvent) {
        updateSelectUserUi();
    }

    @Override
    public void openWayPoints(boolean fromClick) {
        ArrayList<LocationData> wayPoints = AppConfig.getInstance(mainActivity).getWayPointsData();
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
            return parser.getCabInfo(categoryId);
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
}

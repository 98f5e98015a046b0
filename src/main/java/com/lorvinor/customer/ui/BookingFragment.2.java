package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.address.AddressResolver;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.ForceLogoutEvent;
import com.lorvinor.customer.app.ObservableHub;
import com.lorvinor.customer.app.UserProfileStore;
import com.lorvinor.customer.booking.BookingHelper;
import com.lorvinor.customer.booking.category.CategoryDetails;
import com.lorvinor.customer.booking.category.MapHost;
import com.lorvinor.customer.confirmation.ui.SingleLineSnackBar;
import com.lorvinor.customer.location.LocationResolver;
import com.lorvinor.customer.location.MapCenterProvider;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapEventListener;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.CameraMove;
import com.lorvinor.customer.map.utils.MapMoveCallback;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.model.BookingDetails;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.DiscoveryState;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LastBookingInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.TooltipData;
import com.lorvinor.customer.model.TrackRideRequestResponse;
import com.lorvinor.customer.model.ZoneData;
import com.lorvinor.customer.shuttle.model.fare.ShuttleFareResult;
import com.lorvinor.customer.subpanel.ui.SubPanelFragment;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.MapMarkerRippleHelper;
import com.lorvinor.customer.ui.widgets.searchbar.SearchListener;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.ui.widgets.zones.ZoneTapListener;
import com.lorvinor.customer.utils.PerfTrace;
import com.lorvinor.customer.utils.TooltipBuilder;

import datastore.StoreEntry;
import it.sephiroth.android.library.tooltip.Tooltip;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import notification.NotificationCountListener;
import yoda.bfse.BookingProfileSelectionFragment;

public class BookingFragment extends Fragment implements View.OnClickListener, BackPressHandler,
        AddressResolver.AddressCallback, MapHost, SearchListener, BackgroundLocationConfig,
        AbstractRetryFragment.RetryListener, MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.ProfileListener, TabManager.TabSelectionListener,
        androidx.lifecycle.Observer<Location>, BookingProfileSelectionFragment.SkipListener {
    /**
     * Computed once when the class is initialized, so a later change to refreshIntervalSeconds
     * does not affect it. For example, 30 seconds gives 30000 ms.
     */
    private static int refreshIntervalMillis = BookingFragment.refreshIntervalSeconds * 1000;
    private Marker pickupMarker;
    private MapMarkerRippleHelper pickupRippleHelper;
    private Marker dropMarker;
    private LocationData pickupLocation;
    private MapMarkerRippleHelper dropRippleHelper;
    private LocationData currentLocationData;
    private boolean isDropSuggestionVisible;
    private LocationData dropLocation;
    private int mapPaddingTop;
    private int panelHeight;
    private FrameLayout bottomContainer;
    private LocationButton locationButton;
    private ZoneController zoneManager;
    private String dropSuggestionSource;
    private boolean isPickupPending;
    private boolean wasDropSuggestionVisible;
    String[] requestedPermissions;
    private AppComponent appSession;
    private boolean hasSentDropRequest;
    private SingleLineSnackBar snackBar;
    private ObjectAnimator panelSlideAnimator;
    private ObjectAnimator bottomPanelAnimator;
    private ObjectAnimator dropPulseAnimator;
    private BottomFragment bottomFragment;
    private FrameLayout extraViewContainer;
    private ConstraintLayout bottomConstraintLayout;
    private boolean isBottomSheetExpanded;
    private boolean isActivityPaused;
    private Tooltip.e_2 tooltip;
    private AlertDialog alertDialog;
    private boolean isDropLocationSet;
    private BookingDetails bookingDetails;
    private boolean isKeyboardVisible;
    private FrameLayout fareContainer;
    private AnalyticsTracker analyticsTracker;
    private RelativeLayout cabInfoContainer;
    private SearchPanel searchPanel;
    private MapHelper mapHelper;
    private MapController mapController;
    public SharedPreferences preferences;
    private FrameLayout bottomContainer2;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private Handler uiHandler;
    private AnimatorSet fadeAnimator2;
    private FrameLayout bottomPanelFrame;
    private BookingResponse cabInfo;
    private boolean isCabRequestActive;
    private BookingHelper bookingHelper;
    private long lastDropRequestTime;
    int bookingState;
    private FrameLayout searchContainer;
    private MapCenterProvider mapCenterProvider;
    private boolean hasUnresolvedFare;
    private LocationResolver locationResolver;
    private Tooltip.e_2 centerTooltip;
    private int lastUpdateCount = 0;
    private boolean isMapDragging = false;
    private boolean dropTooltipEnabled = true;
    private boolean showTooltip = false;
    private String currentAddressTag = "";
    private String pickupAddressText = "";
    private boolean isFirstLoad = true;
    private String deepLinkSource;
    int zoneType;
    private Runnable cabRefreshRunnable;
    private ResponseCallback bookingHolder;
    private ResponseCallback confirmListener;
    private ResponseCallback dropBookingCallback;
    NotificationCountListener notificationCountListener;
    private MapEventListener mapEventListener;
    private Observer configObserver;
    private Observer profileObserver;
    private View.OnClickListener menuClickListener;
    boolean isMenuOpen;
    private Animator.AnimatorListener animatorListener;
    private Animator.AnimatorListener fadeAnimationListener;
    private Observer cabInfoObserver;
    int selectedZoneIndex;
    ZoneTapListener zoneTapListener;
    private ResponseCallback trackRideCallback;
    private ZoneRefreshCallback zoneRefreshCallback;
    private PanelRefreshCallback panelRefreshCallback;

    public class PanelRefreshCallback implements MapMoveCallback {
        @Override
        public void onMapMoved(MapMovedState state, LatLng lng) {
            if (isPickupPending && getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                refreshMapState();
            }
        }
    }

    public class ZoneRefreshCallback implements MapMoveCallback {
        @Override
        public void onMapMoved(MapMovedState state, LatLng lng) {
            handleCameraSettled();
        }
    }

    private class CameraAnimationCallback implements com.google.android.m4b.maps.c.a_2 {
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

        public com.google.android.m4b.maps.c.a_2 activate() {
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
                AppLogger.info("Running Cab update");
                if (mapController.isReady()) {
                    requestCabInfo(getCurrentPickupLatLng());
                }
                if (uiHandler != null) {
                    uiHandler.postDelayed(this, refreshIntervalMillis);
                }
            }
        };
        bookingHolder = new ResponseCallback() {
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
                    CategoryDetails categoryDetails = null;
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
                    if (appSession.getSession().isBookingScreenFirstLaunch()) {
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
                    new ForceLogoutEvent(true).post(getActivity());
                }
                handleCabInfoResponse(response);
                isFirstLoad = false;
            }
        };
        confirmListener = new ResponseCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                AppLogger.info("Fetching Shuttle fare failed", throwable);
                analyticsTracker.trackShuttleFareError(throwable);
            }

            @Override
            public void onSuccess(Object response) {
                AppLogger.info("Fetching Shuttle fare Successful");
                ShuttleFareResult shuttleFareResult = (ShuttleFareResult) response;
                // The stored shuttle fare model changes only for a case-insensitive "SUCCESS" with
                // a non-null, valid response. Otherwise it stays as it was and the empty result is
                // tracked.
                if (shuttleFareResult != null && shuttleFareResult.getStatus().equalsIgnoreCase("SUCCESS")
                        && shuttleFareResult.getResponse() != null && shuttleFareResult.getResponse().isValid()) {
                    appSession.getSession().setShuttleFareModel(shuttleFareResult.getResponse());
                } else {
                    analyticsTracker.trackShuttleFareEmpty();
                }
            }
        };
        dropBookingCallback = new ResponseCallback() {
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
                messageHandler.sendEmptyMessageDelayed(1000, 2000L);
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
                    refreshMapState();
                }
                // Any map interaction clears the ripple selection. The drop marker keeps its
                // selection during zone booking. setSelected returns the marker that replaces the
                // stored one.
                if (pickupRippleHelper != null && pickupRippleHelper.isSelected()) {
                    if (!isZoneBookingActive()) {
                        dropMarker = dropRippleHelper.setSelected(false);
                    }
                    pickupMarker = pickupRippleHelper.setSelected(false);
                }
            }

            @Override
            public void onMapIdle() {
                if (isZoneBookingActive() && searchPanel.getPanelState() == 0) {
                    // Zone entry is judged by currentLocationData, which must be non-null here.
                    // The zone focus below uses the map center instead.
                    if (zoneManager.contains(currentLocationData.getLatLng())) {
                        zoneManager.enterZone();
                    } else {
                        zoneManager.exitZone();
                        clearZoneMarkers();
                    }
                    zoneManager.focusZone(mapController.getCenter(),
                            (state, lng) -> onZoneMoved(state));
                } else {
                    updatePickupUi();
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
                initMapUi();
            }
        };
        configObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                AppLogger.debug("Inside config observer");
                UserProfileStore store = ObservableHub.get(mainActivity.getApplication()).getStore();
                // This runs once: after the unauthenticated config is seen, it is removed and the
                // observer unsubscribes itself. The offline check below still runs on every update
                // before that.
                if (store.getValue("app_config_without_auth") != null) {
                    store.remove("app_config_without_auth");
                    store.deleteObserver(configObserver);
                }
                // The offline error is shown only for India sessions while the fragment is added
                // and resumed.
                if (isOffline() && appSession.getSession().isIndia() && isAdded() && isResumed()) {
                    showErrorState("no internet");
                }
            }
        };
        profileObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // No activity means the store cannot be reached, so the update is skipped and the
                // observer stays registered.
                if (mainActivity == null) {
                    AppLogger.debug("Fragment  is not added to Activity, returning from consuming PROFILE_DATA ");
                    return;
                }
                UserProfileStore store = ObservableHub.get(mainActivity.getApplication()).getStore();
                // This runs once: the profile data is consumed, removed from the store, and the
                // observer detaches itself before onProfileLoaded.
                if (store.getValue("profile_data") != null) {
                    mainActivity.getDrawerController().refreshProfile();
                    store.remove("profile_data");
                    store.deleteObserver(profileObserver);
                    onProfileLoaded();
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
                List<CategoryDetails> categoryDetails = getCategoryConfigs();
                // isDropLocationSet is cleared here, so message 2002 carrying the category list is
                // sent only once per set drop.
                if (searchPanel.isConfirmPickupPending() && categoryDetails != null && isDropLocationSet) {
                    isDropLocationSet = false;
                    Message msg = Message.obtain();
                    msg.what = 2002;
                    msg.obj = categoryDetails;
                    messageHandler.sendMessage(msg);
                }
                if (appSession.getSession().isShowToolTipOnLocationButton() && locationButton.isLevelZero()
                        && bottomFragment.canShowHeader() && bottomContainer.getVisibility() == View.VISIBLE
                        && appSession.getUser() != null) {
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
                                appSession.getSession().setShowToolTipValue(false);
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
                            && !searchPanel.isTransitioning() && isZoneBookingActive()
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
                StoreEntry cabInfoData = ObservableHub.get(mainActivity.getApplication()).getStore().getValue("cab_info");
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
        trackRideCallback = new ResponseCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                analyticsTracker.trackRideRequestFailed(throwable);
                AppLogger.info("TrackRideRequest failed", throwable);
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
                    LastBookingInfo lastBookingInfo = getLastBookingInfo();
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
            updateLocationButtonState(true);
        }
    }
}

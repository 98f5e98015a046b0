package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Property;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.d;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.address.AddressService;
import com.lorvinor.customer.analytics.BookingScreenTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.ObservableHub;
import com.lorvinor.customer.cabs.events.EventOfflineFailure;
import com.lorvinor.customer.confirmation.ui.ConfirmationFragment;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.map.utils.OnMapMovedListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.BookingDetails;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.EtaSuggestion;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.SavedLocation;
import com.lorvinor.customer.model.ZonePickupPoint;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PermissionRationale;
import com.lorvinor.customer.pickup.PickupSuggestionManager;
import com.lorvinor.customer.pickup.SavedLocationStore;
import com.lorvinor.customer.platform.common.CityConfig;
import com.lorvinor.customer.platform.common.ConditionCheck;
import com.lorvinor.customer.platform.common.MapHost;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarListener;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;
import com.lorvinor.customer.ui.widgets.zones.ZoneManager;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.NetworkUtils;
import com.lorvinor.olamoneyrest.utils.OlaMoneyState;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import v2.analytics.AnalyticsTracker;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.search.widget.IntroPromptStyle;
import yoda.utils.BooleanUtils;
import yoda.utils.StringUtils;

/**
 * Booking screen fragment. It owns the map camera, the search panel, the bottom panels and the two
 * location overlays, and it observes Location updates.
 */
public class BookingFragment extends Fragment implements View.OnClickListener,
        BackPressHandler,
        AddressService.AddressCallback,
        MapHost, SearchBarListener, BackgroundLocationConfig, AbstractRetryFragment.RetryListener,
        MapReadyListener,
        MarkerClickListener, BookingProfileSelectionFragment.ProfileSelectedListener, TabPanel.TabSelectionListener,
        androidx.lifecycle.Observer<Location>, BookingProfileSelectionFragment.ProfileChangeListener {

    private LocationData pickupLocation;
    private int mapPaddingTop;
    private ValueAnimator fadeAnimator;
    private FrameLayout bottomContainer;
    private LocationButton locationButton;
    private ZoneManager zoneManager;
    private boolean isPickupPending;
    private BookingScreenPresenter bookingScreenPresenter;
    private AppComponent appSession;
    private boolean isFareUpdated;
    private boolean isDetachedFromView;
    private BottomFragment bottomFragment;
    private FrameLayout extraViewContainer;
    /**
     * Root of the no-location overlay. It stays null until showNoLocationOverlay resolves it, and
     * hideNoLocationOverlay sets it back to null so the next show binds the views and the click
     * listener again.
     */
    private ConstraintLayout bottomConstraintLayout;
    /**
     * Root of the location-permission overlay. Once set it is never cleared here, so the stub is
     * inflated and bound only once.
     */
    private ConstraintLayout confirmLayout;
    private BouncingMapPointer mapPointer;
    private d alertDialog;
    private CategoryConfig selectedCategory;
    private boolean isDropLocationSet;
    private BookingDetails bookingDetails;
    private FrameLayout searchContainer;
    private BookingScreenTracker analyticsTracker;
    private RelativeLayout cabInfoContainer;
    private SearchPanel searchPanel;
    private MapController mapController;
    private FrameLayout bottomContainer2;
    private MainActivity mainActivity;
    private FrameLayout bottomPanelFrame;
    private BookingResponse cabInfo;
    private Button allowPermissionButton;
    private Button actionButton;
    private boolean confirmationShown;
    private TabBottomFragment tabBottomFragment;
    private PanelController panelController;
    private AnimatorSet animatorSet;
    private String currentCategoryName;
    private boolean isMapLoaded;
    private PickupSuggestionManager mapCenterProvider;
    private ImageView logoImage;
    private SavedLocationStore locationResolver;
    private TextView titleText;
    private TextView enterLocationText;
    private View noLocationSearchPanel;
    /**
     * While this is zero or less, updateMapCamera does nothing.
     */
    private int lastUpdateCount = 0;
    private List<Marker> markers = new ArrayList<>();
    private ScreenState screenState = new ScreenState();
    /**
     * Once true, updateMapCamera returns early, so the route or camera move happens at most once
     * until something else clears it.
     */
    private boolean isCabInfoRequested = false;
    private ResponseCallback bookingHolder;
    private ResponseCallback confirmListener;
    private Observer profileObserver;
    private View.OnClickListener clickListener;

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
        if (this.appSession.getUserInfo().isOfflineValid() && this.appSession.getSessionInfo().isOffline()) {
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
            this.loadLowGpsPrimer(bottomConstraintLayout);
        }
        // 0 is View.VISIBLE.
        if (bottomConstraintLayout != null && bottomConstraintLayout.getVisibility() != 0) {
            bottomConstraintLayout.setVisibility(0);
        }
        analyticsTracker.trackNoLocationOverlayShown();
        onOverlayShown();
        setMapControlsVisible(true);
    }

    /**
     * Pending messages with what 2005 are removed first so that only the fresh message sent next
     * stays queued.
     */
    private void resetPolling() {
        stopPolling();
        pollingHandler.removeMessages(2005);
        pollingHandler.sendMessage(buildCabInfoMessage());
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
            this.confirmLayout.setVisibility(0);
        }
        this.onOverlayShown();
        this.setMapControlsVisible(true);
    }

    private void checkLocationStatus() {
        final int status = NetworkUtils.getLocationStatus(this.mainActivity.getApplicationContext());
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
        AppLogger.d("UserInfo " + this.appSession.getUserInfo());
        AppLogger.d("UserLocation" + this.appSession.getUserInfo().getUserLocation());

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
        if (this.appSession.getUserInfo().isOfflineValid() || this.isRetryLimitReached()) {
            if (NetworkUtils.isNetworkAvailable(this.mainActivity.getApplicationContext())
                            && !this.appSession.getUserInfo().isOfflineValid()) {
                this.onServerAvailabilityChanged(false);
            } else if (this.appSession.getSessionInfo().getAppState() != AppState.OFFLINE_STATE) {
                this.onDataConnectivityChanged(false);
            }
            this.analyticsTracker.trackServerError("unable to reach server");
        }
    }

    /**
     * 8 is View.GONE. After hiding, connectivity is re-evaluated because the overlay may have
     * covered the offline UI.
     */
    private void hideNoLocationOverlay() {
        if (this.bottomConstraintLayout != null && this.bottomConstraintLayout.getVisibility() == 0) {
            this.bottomConstraintLayout.setVisibility(8);
            this.bottomConstraintLayout = null;
            setMapControlsVisible(false);
            this.onDataConnectivityChanged(NetworkUtils.isNetworkAvailable(this.getContext()));
        }
    }

    private void showWayPointFtue() {
        final View wayPointsView = this.searchPanel.getWayPointsView();
        if (this.shouldShowWayPointFtue() && wayPointsView != null) {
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
            AnalyticsTracker.trackEvent("way_point_FTUE_shown");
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
        if (isZoneEnabled() && zoneManager.isInsideZone(pickupLocation.getLatLng())) {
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
            final EtaSuggestion etaSuggestion = getEtaSuggestion();
            if (etaSuggestion != null) {
                final LatLng target = new LatLng(etaSuggestion.getLatitude(), etaSuggestion.getLongitude());
                LatLng cabPosition = getCurrentLatLng();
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
                showStatusText(PermissionRationale.getConfig(getContext()).goToSettingsCta);
            } else if (isBackgroundPermissionGranted) {
                ((MainActivity) getActivity()).onLocationPermissionGranted();
            }
        });
    }

    /**
     * The state check makes the switch happen once, so onDataConnectivityChanged(false) does not
     * repeat for every failed retry.
     */
    private void switchToOfflineState() {
        if (this.isRetryLimitReached() && this.appSession.getSessionInfo().getAppState() != AppState.OFFLINE_STATE) {
            this.appSession.getSessionInfo().setAppState(AppState.OFFLINE_STATE);
            this.onDataConnectivityChanged(false);
        }
    }

    /**
     * Registers the "profile_data" selector only if the hub does not hold it yet, so repeated
     * calls do not register it twice.
     */
    private void requestProfileData() {
        String[] selectors = {"profile_data"};
        final ObservableHub observableHub = ObservableHub.getInstance(this.getActivity());
        if (!observableHub.contains("profile_data")) {
            observableHub.register(selectors);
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
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Order of checks: no permission shows the permission overlay; permission with
                // location services off shows the no-location overlay; only then does the map
                // settle.
                if (!BooleanUtils.isTrue((Boolean) PermissionController.INSTANCE.getLocationPermissionLiveData().getValue())) {
                    showLocationPermissionOverlay();
                } else if (PermissionController.checkAppAllLocationPermission()) {
                    if (!NetworkUtils.isLocationEnabled(getContext())) {
                        showNoLocationOverlay();
                    } else {

                        if (!appSession.getSessionInfo().isCustomPickupLocationAvailable() && !locationButton.isCentered()) {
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
                            setPickupLocation(mapCenterProvider.getSuggestedPickup(null));
                        } else {
                            moveToCurrentLocation();
                        }

                        // If the fragment is no longer resumed when the animation ends, the
                        // presenter stays inactive and no intro is shown.
                        if (BookingFragment.this.isResumed()) {
                            bookingScreenPresenter.setActive(true);
                            if (new OlaMoneyState(getContext()).shouldCompleteHandling()) {
                                appSession.getOlaMoneyFlow().setHandlingCompleted();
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
            public void onAnimationCancel(Animator arg0) {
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
}

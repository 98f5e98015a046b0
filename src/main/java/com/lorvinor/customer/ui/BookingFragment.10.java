package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.Glide;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.address.AddressFetcher;
import com.lorvinor.customer.analytics.BookingAnalytics;
import com.lorvinor.customer.app.AnalyticsLogger;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.ConnectivityListener;
import com.lorvinor.customer.app.exceptions.MysteriousParentException;
import com.lorvinor.customer.cabs.events.EventCabInfoFailure;
import com.lorvinor.customer.category.CabListAdapter;
import com.lorvinor.customer.category.cab.CabCategory;
import com.lorvinor.customer.category.cab.MapHost;
import com.lorvinor.customer.confirm.panel.FareExpiryListener;
import com.lorvinor.customer.confirmation.ui.OfflineConfirmationFragment;
import com.lorvinor.customer.location.LocationResolver;
import com.lorvinor.customer.location.MapCenterProvider;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.map.utils.OnMapMovedListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.BFSEContactType;
import com.lorvinor.customer.model.BaseCategoryViewModel;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ConsentPopup;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.NearbyCab;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.offline.widget.OfflineBookingWidget;
import com.lorvinor.customer.permission.PermissionRationale;
import com.lorvinor.customer.permission.PermissionStatus;
import com.lorvinor.customer.permission.PrimerItem;
import com.lorvinor.customer.permission.PrimerResources;
import com.lorvinor.customer.ui.pendingflow.PendingFlowHelper;
import com.lorvinor.customer.ui.profiles.ProfileSelection;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarController;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarListener;
import com.lorvinor.customer.ui.widgets.zones.ZoneChangeTracker;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import route.waypoint.model.WayPointDetails;
import support.functional.Maybe;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.booking.model.AuthFailureMessages;
import yoda.rearch.feature.RearchFeature;
import yoda.utils.StringUtils;

/**
 * Booking screen host that ties together the map, search bar, bottom panels and the retry and
 * confirmation child fragments. It also observes Location updates through onChanged.
 */
public class BookingFragment extends Fragment implements View.OnClickListener, BackPressHandler, AddressFetcher.AddressCallback, MapHost, SearchBarListener,
        ConnectivityListener, AbstractRetryFragment.RetryListener, MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.ProfileSelectionListener, TabManager.TabSelectionListener, androidx.lifecycle.Observer<Location>,
        BookingProfileSelectionFragment.ProfileChangeListener {
    /**
     * Fallback GPS timeout in milliseconds, used when the configuration gives no positive timeout
     * of its own.
     */
    private static final int DEFAULT_TIMER_GPS = 2000;
    private boolean bookingReset;
    private LocationData pickupLocation;
    private LocationData currentLocationData;
    private AnimatorListenerAdapter panelAnimatorListener;
    private LocationData dropLocation;
    private int gpsTimeoutMillis;
    private LocationButton locationButton;
    private ZoneController zoneManager;
    private AppComponent appSession;
    private int bottomPanelHeight;
    private OfflineBookingWidget offlineBookingWidget;
    private int mapPaddingOffset;
    private BottomFragment bottomFragment;
    private FrameLayout extraViewContainer;
    private ConstraintLayout bottomConstraintLayout;
    private ConstraintLayout confirmLayout;
    private View extraView;
    private CircleRevealView circleRevealView;
    private boolean isCustomPickupShown;
    private BouncingMapPointer mapPointer;
    private AnimatorSet panelAnimatorSet;
    public HashMap<String, List<NearbyCab>> cabsByCategory;
    private d alertDialog;
    private CabPathTracker cabMarkerManager;
    private boolean addressQueryPending;
    private CategoryConfig selectedCategory;
    private boolean isDropLocationSet;
    private ConsentPopup bookingDetails;
    private FrameLayout searchContainer;
    private BookingAnalytics analyticsTracker;
    private RelativeLayout cabInfoContainer;
    private SearchBarController searchPanel;
    private CategorySelectionHolder mapHelper;
    private MapController mapController;
    private FrameLayout bottomContainer2;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private FrameLayout bottomPanelFrame;
    private BookingResponse cabInfo;
    private Button allowPermissionButton;
    private CabListAdapter cabListAdapter;
    private boolean confirmationShown;
    private TabBottomFragment tabBottomFragment;
    int bookingState;
    private boolean confirmationVisible;
    private Map<String, CabCategory> cabMap;
    private AnimatorSet animatorSet;
    private MapCenterProvider mapCenterProvider;
    private boolean hasUnresolvedFare;
    private ImageView logoImage;
    private LocationResolver locationResolver;
    private TrackRideResponse trackRideResponse;
    private CircleRevealView.TYPE revealState;
    private boolean isActivityPaused2;
    private TextView enterLocationText;
    private int lastUpdateCount = 0;
    private PendingFlowHelper pendingFlowHelper = new PendingFlowHelper();
    private String currentAddressTag = "";
    private List<Marker> markers = new ArrayList<>();
    private CameraMoveGuard cameraListener2 = new CameraMoveGuard();
    private String pickupAddressText = "";
    private boolean isFirstLoad = true;
    private boolean forceMapRefresh = true;
    private ResponseCallback bookingHolder;
    private ResponseCallback dropBookingCallback;
    private ResponseCallback confirmListener;
    private Observer configObserver;
    private Observer profileObserver;
    private View.OnClickListener clickListener;
    private Animator.AnimatorListener animatorListener;
    private Observer cabInfoObserver;
    ZoneChangeTracker zoneChangeListener;

    /**
     * Moves the pickup marker on map movement, but only while a pickup is pending and the sub
     * panel currently holds a BookingFragment.
     */
    public class MapMoveListener implements OnMapMovedListener {
        @Override
        public void onMapMoved(MapMovedState state, LatLng latLng) {
            if (BookingFragment.this.isPickupPending && BookingFragment.this.getChildFragmentManager().findFragmentById(R.id.container_sub_panel) instanceof BookingFragment) {
                BookingFragment.this.updatePickupMarker();
            }
        }
    }

    @Override
    public void openPickupSearch(int i1) {
        // Mode 3 opens search through the activity with the current-location option enabled. Any
        // other value opens it inside this fragment's panel.
        byte[] bs = {2};
        String string = i1 == 3 ? "offline_caller_tag" : "no_category_search_request";
        SearchFragment.SearchArgsBuilder builder = new SearchFragment.SearchArgsBuilder();
        builder.setCallerTag(string);
        builder.setTag("PICKUP");
        builder.setAdapterList(bs);
        builder.setShowHomeWork(true);
        builder.setCurrentLocation(i1 == 3);
        SearchFragment fragment = builder.build();
        if (i1 == 3) {
            mainActivity.showFragment(fragment);
        } else {
            showPanelFragment(fragment);
        }
    }

    /**
     * The toolbar title changes only when cabMap has entries, and the bottom panel address only
     * while that panel is shown.
     */
    public void updateLocationText(String string) {
        if (StringUtils.isNotEmpty(this.cabMap)) {
            BookingScreenToolbar toolbar = this.toolbar;
            toolbar.setTitle(toolbar.formatTitle(string), true);
        }
        if (this.isBottomFragmentShown()) {
            this.bottomFragment.setPickupAddress(string);
        }
    }

    private void onConnectivityChanged(boolean bl2) {
        AppLogger.debug("Received DataConnectivityEvent. Connected? - " + bl2);
        // With no bottom panel on screen, connectivity changes are ignored entirely.
        if (!this.isAnyBottomPanelShown()) {
            return;
        }
        // The failure banner appears for offline-eligible users whose session is not yet offline,
        // and only while the reveal view is GONE (8).
        if (this.appSession.getUserInfo().isOfflineValid() && !this.appSession.getSessionState().isOffline() && this.circleRevealView.getVisibility() == 8) {
            this.bottomFragment.setFailureVisible(true);
        }
        if (bl2) {
            // On reconnect from offline mode, the offline type is cleared and the first-launch
            // splash sequence is replayed. In power-save mode only the pin is shown, with no
            // bounce animation.
            if (this.appSession.getUserInfo().isOfflineValid() && this.appSession.getSessionState().isOffline()) {
                this.appSession.getSessionState().setOfflineType(null);
                this.appSession.getSessionState().setBookingScreenFirstLaunch(true);
                this.offlineBookingWidget.hide();

                if (this.appSession.getSessionState().isBookingScreenFirstLaunch()) {
                    this.startSplashTimers();
                    this.panelAnimatorSet.addListener(this.panelAnimatorListener);
                    if (this.isPowerSaveMode()) {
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
        } else if (!NetworkUtils.isConnected(this.mainActivity) || this.isRetryLimitReached()) {
            // "no internet" takes precedence over the retry-limit reasons. A failure on the very
            // first load while an address query is still pending is labelled separately.
            String string = !NetworkUtils.isConnected(this.mainActivity) ? "no internet" : (this.isRetryLimitReached() ? (this.isFirstLoad && this.addressQueryPending ? "first cabinfo failure" : "cabinfo failure") : "");
            if (this.appSession.getUserInfo().isOfflineValid()) {
                if (this.appSession.getSessionState().getAppState() == AppState.OUT_OF_SERVICE_AREA) {
                    de.greenrobot.event.EventBus.getDefault().b(new EventCabInfoFailure(this.getString(R.string.out_of_service_area), EventCabInfoFailure.FailureType.OUT_OF_SERVICE_AREA, this.getString(R.string.noservice_header), this.getString(R.string.noservice_desc)));
                } else if (this.appSession.getSessionState().isIndia()) {
                    this.loadOfflineCabCategories(string);
                } else {
                    this.showNoInternet();
                }
                // Falls back from the last known location to the stored user location. A custom
                // pickup already on screen is never overwritten.
                Location location = this.appSession.getLastKnownLocation();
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
                // Offline-eligible users stay in booking mode here. The map is refreshed after the
                // camera move above.
                this.setBookingMode(true);
                this.getMapController().refresh();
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
            this.stopPolling();
            this.uiHandler.removeMessages(2005);
            this.mainActivity.hideOverlays();
            this.updateCategorySelection(-1);
            this.cabInfoContainer.setVisibility(8);
            this.hideProgressView();
            this.extraViewContainer.setVisibility(8);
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
            transaction.b(R.id.container_sub_panel, fragment, "confirmation_fragment");
            // Back-stacked so that a back press pops the confirmation and returns to the booking
            // panel.
            transaction.addToBackStack((String) null);
            transaction.a();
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
    private boolean hasPendingPermission(List<PermissionStatus> list) {
        for (PermissionStatus status : list) {
            if (status.result != -3) continue;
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
                AppLogger.reportException(new MysteriousParentException(), "ExtraView's mysterious parent : " + view.getParent() + " ExtraViewContainer " + this.extraViewContainer);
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
        this.stopPolling();
        this.uiHandler.removeMessages(2005);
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
        CategoryConfig categoryConfig2 = this.selectedCategory;
        if (categoryConfig2 != null) {
            CabCategory cabCategory = getCabCategory(categoryConfig2.getId());
            if (cabCategory != null) {
                categoryInfo.enableSmoothCab(cabCategory.isSmoothCabEnabled());
            }
        }
        this.cabMarkerManager.setCategoryInfo(categoryInfo);
        // Cabs are drawn only for an available category that has an entry in cabsByCategory.
        // Animation starts only for a non-empty list.
        if (categoryConfig.isCabAvailable() && this.cabsByCategory != null && this.cabsByCategory.containsKey(categoryConfig.getId())) {
            List<NearbyCab> list = this.cabsByCategory.get(categoryConfig.getId());
            this.cabMarkerManager.showCabs(list, StringUtils.hasText(iconUrl));
            if (list != null && !list.isEmpty()) {
                this.cabMarkerManager.startCabAnimation();
            }
        }
    }

    private boolean bothNotEmpty(String string, String string2) {
        return StringUtils.hasText(string) && StringUtils.hasText(string2);
    }

    private void pushLocationToMap(LocationData locationData, boolean bl2) {
        // Does nothing while the search panel is absent.
        if (this.searchPanel != null) {
            LocationData resolved = this.locationResolver.resolve(locationData);
            this.searchPanel.updateLocation(resolved, bl2);
            this.showSubPanelLocation(resolved);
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
    public void onCategorySelected(BaseCategoryViewModel baseCategoryViewModel) {
        // Ignored when offline or when the selection has not changed.
        if (!this.isOffline2() && NetworkUtils.isCategoryChanged(this.mapHelper.getSelected(), baseCategoryViewModel)) {
            this.mapHelper.setSelected(baseCategoryViewModel);
            if (this.pendingFlowHelper.hasPendingFlow()) {
                this.launchPendingFlow();
            }
            String string = this.bottomFragment.getSelectedCategoryId();
            if (baseCategoryViewModel != null && StringUtils.hasText(string)) {
                this.analyticsTracker.trackCategorySelected(string);
                ZoneController zoneController = this.zoneManager;
                // pickupLocation must be non-null whenever zoneManager exists.
                String string2 = zoneController != null && zoneController.contains(this.pickupLocation.getLatLng()) ? "Inside zone" : "Nearby zone";
                this.pendingFlowHelper.prepare(baseCategoryViewModel, this.mainActivity, string, string2);
                this.startPendingFlow(this.mapHelper, this.pendingFlowHelper);
            }
        }
    }

    private void showLocationPermissionPrompt(View view) {
        PrimerResources resources = PermissionRationale.getPrimerResources(getContext());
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
        this.allowPermissionButton.setVisibility(0);
        this.allowPermissionButton.setText(resources.getAllowPermissionCta());
        this.enterLocationText.setText(this.getString(R.string.enter_pickup_cta));

        // The rationale check returns false both before the first request and after a permanent
        // denial. In that case the settings CTA is shown.
        if (!this.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
            this.showStatusText(resources.getGoToSettingsCta());
        }
    }

    private boolean isEligibleBooking(ProfileSelection selection) {
        return this.isMyselfProfile(selection) && this.hasActiveBooking();
    }

    private boolean isNewSearchText(String string) {
        // Empty or null text never counts as new. The comparison ignores case.
        return !TextUtils.isEmpty(string) && !this.pickupAddressText.equalsIgnoreCase(string);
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
    public void setSearchBarEnabled(boolean z) {
        SearchBarController searchPanel = this.searchPanel;
        if (searchPanel != null) {
            searchPanel.setEnabled(z);
        }
    }

    @Override
    public void onCategoryTabSelected(String search, boolean ertText, boolean isConnect) {
        if (isResumed()) {
            this.showBottomPanel(search, ertText);
            if (isConnect) {
                this.analyticsTracker.trackOutstationIntroShown(search);
                this.appSession.getSessionState().disableOutstationIntro();
            }
        }
    }

    private void refreshCabsNearLocation(Location location) {
        // Runs only with a ready map, a resumed fragment, the pickup field selected, a non-null
        // location, a non-zero location button level and no retry fragment.
        if (this.mapController.isReady() && this.isResumed() && this.searchPanel.getSelectedField() == 0 && location != null && !this.locationButton.isLevelZero() && this.isRetryFragmentAbsent()) {
            LatLng latLng2 = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng latLng = this.mapController.getCenter();
            // Same-position updates are skipped to avoid redundant camera moves and address
            // queries.
            if (latLng != null && !MapUtils.isSameLocation(latLng, latLng2)) {
                boolean isRegion = this.mapCenterProvider.isCenterLocked(null);
                boolean cameraListener = this.cameraListener2.isArmed();
                // The camera follows only when the center is not locked and the fix is outside the
                // zone (or no zone manager exists).
                if (!isRegion && (this.zoneManager == null || !this.zoneChangeListener.isInsideZone(latLng2))) {
                    // While the camera guard is armed, the update is deferred. It returns before
                    // the zone update and the address query.
                    if (cameraListener) {
                        this.scheduleLocationUpdate(location);
                        return;
                    }
                    MapController mapController = this.mapController;
                    RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                    builder.setTarget(latLng2);
                    builder.setDuration(250);
                    mapController.animateCamera(builder.build());
                }
                ZoneChangeTracker zoneChangeListener = this.zoneChangeListener;
                if (zoneChangeListener != null) {
                    zoneChangeListener.onLocationUpdated(latLng2);
                }
                // With a locked center, the zone tracker still sees the fix but no address lookup
                // is made.
                if (!isRegion) {
                    this.queryCurrentAddress(latLng2);
                }
            }
        }
    }

    private int computeBottomOffset(LatLng latLng) {
        LatLng latLng2 = this.mapController.getCenter();
        if (latLng2 != null) {
            Map<LatLng, Point> points = this.mapController.toScreenPoints(latLng, latLng2);
            Point point = points.get(latLng);
            Point point2 = points.get(latLng2);
            // The offset applies only when the two points are farther apart vertically than
            // horizontally. Otherwise it is 0.
            if (point != null && point2 != null && Math.abs(point2.x - point.x) < Math.abs(point2.y - point.y)) {
                // Example: container y 100, height 200, lastUpdateCount 250 gives 50. With
                // lastUpdateCount 350 the result is -50, clamped to 0.
                int i4 = (int) (this.searchContainer.getY() + this.searchContainer.getHeight() - this.lastUpdateCount);
                return i4 > 0 ? i4 : 0;
            }
        }
        return 0;
    }

    @Override
    public void onChanged(Location location) {
        // Null fixes are logged and dropped before any pending message 2 is cancelled.
        if (location == null) {
            AppLogger.error("location is null on onChanged");
            return;
        }
        this.uiHandler.removeMessages(2);

        this.requestGpsFix(location);

        // When offline, connectivity is re-evaluated on every fix so that the panel can switch
        // back online.
        if (!this.isOffline2()) {
            this.enableNavigationClick();
        } else {
            this.onConnectivityChanged(NetworkUtils.isConnected(this.getContext()));
        }
        if (this.isAnyBottomPanelShown() && this.isRetryFragmentAbsent()) {
            this.updateLocationUi();
            if (NetworkUtils.isLocationEnabled()) {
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

    private void launchRetryFragment(LatLng latLng, String string, ArrayList<WayPointDetails> arrayList, String string2, String string3, String string4, boolean bl2, AbstractRetryFragment.Source source, AuthFailureMessages authFailureMessages) {
        // No-op when a retry fragment already exists, or when not added and resumed.
        if (this.isRetryFragmentAbsent()) {
            if (!this.isAdded() || !this.isResumed()) {
                return;
            }
            this.hideProgressView();
            this.stopPolling();
            this.setCabPanelHidden(true);
            this.bottomContainer2.setVisibility(8);
            this.mapController.setZoomLocked(true);
            this.pickupLocation = new LocationData(string, latLng);
            this.searchPanel.setPickupLocation(this.pickupLocation, false);
            if (StringUtils.isNotEmpty(this.cabMap)) {
                BookingScreenToolbar bookingScreenToolbar = this.toolbar;
                bookingScreenToolbar.setTitle(bookingScreenToolbar.formatTitle(string3), true);
            }
            if (this.isBottomFragmentShown()) {
                this.bottomFragment.setPickupAddress(string3);
                BottomFragment bottomFragment = this.bottomFragment;
                bottomFragment.setHeader(bottomFragment.buildHeader(string3));
            }
            // The waypoint count is the list size when the list is non-empty, otherwise 0.
            this.showPanelFragment(CityTaxiRetryFragment.newInstance(this, string3, latLng, string, this.lastAddress(arrayList), source.ordinal(), true, string4, null, this.pickupAddressText, string2, null, StringUtils.isNotEmpty(arrayList) ? arrayList.size() : 0, bl2, authFailureMessages));
            this.revealState = CircleRevealView.TYPE.REVEAL_IN;
        }
    }

    private void updateWayPoint(LocationData locationData) {
        if (locationData != null) {
            this.appSession.getSessionState().updateWayPointData(locationData);
        }
    }

    /**
     * False when the location matches either the pickup or the drop coordinates. Precondition:
     * locationData is non-null.
     */
    private boolean isLocationChanged(LocationData locationData) {
        LocationData locationData2 = this.pickupLocation;
        if (locationData2 != null && locationData2.getLatLng().equals(locationData.getLatLng())) {
            return false;
        }
        locationData2 = this.dropLocation;
        if (locationData2 != null && locationData2.getLatLng().equals(locationData.getLatLng())) {
            return false;
        }
        return true;
    }

    public void updatePickupLocation(LocationData locationData, boolean bl2) {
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
        this.pushLocationToMap(locationData, bl2);
        this.appSession.getUserInfo().setUserAddress(locationData.getAddress());
    }

    private void requestGpsFix(Location location) {
        // Computed only when the analytics event is due to be logged.
        if (AnalyticsLogger.shouldLog("GPS Location Fetched")) {
            this.gpsTimeoutMillis = DEFAULT_TIMER_GPS;
            ConfigurationResponse configurationResponse = this.appSession.getSessionState().getConfigurationResponse();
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
        this.hideLoadingView();
        // cabInfo is stored even when null. The rest of the handling needs a ready map.
        this.cabInfo = (BookingResponse) object;
        this.updateFoodPandaFlag(this.cabInfo);
        this.bottomFragment.setFareUnresolved(this.hasUnresolvedFare);
        if (this.cabInfo != null && this.mapController.isReady()) {
            this.bookingDetails = this.cabInfo.getConsentPopup();
            this.cabsByCategory = this.cabInfo.getAllCabs();
            this.appSession.getUserInfo().setCurrentCity(this.cabInfo.getCityTag());
            String string = this.cabInfo.getStatus();
            // An empty status is treated like FAILURE. Statuses other than FAILURE and SUCCESS are
            // ignored.
            if (TextUtils.isEmpty(string) || "FAILURE".equalsIgnoreCase(string)) {
                this.onBookingError(this.cabInfo.getReason(), this.cabInfo.getText(), this.cabInfo.getHeader(), false);
                this.onCabInfoUnavailable();
            } else if (string.equalsIgnoreCase("SUCCESS")) {
                AppState appState = this.appSession.getSessionState().getAppState();
                // && binds first: booking mode is turned off when the response state differs from
                // an OFFLINE_STATE session, or whenever forceMapRefresh is set.
                if (AppState.getState(this.cabInfo.getStateId()) != appState && appState == AppState.OFFLINE_STATE || this.forceMapRefresh) {
                    this.setBookingMode(false);
                }
                this.bookingState = this.cabListAdapter.bindCabInfo(this.cabInfo);
                if (StringUtils.hasText(this.cabInfo.mPreferredCabCategory)) {
                    this.appSession.getCategoryPrefs().setPreferredCategory(this.cabInfo.mPreferredCabCategory);
                    this.appSession.getSessionState().setPreferredCategory(this.cabInfo.mPreferredCabCategory);
                }
                if (StringUtils.hasText(this.cabInfo.getResponseCategory())) {
                    this.appSession.getCategoryPrefs().setDefaultCategory(this.cabInfo.getResponseCategory());
                }
                // On the first launch the info is applied only outside the idle state, and booking
                // resumes once the pointer is on screen.
                if (this.appSession.getSessionState().isBookingScreenFirstLaunch()) {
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
    public void onBottomPanelHeightChanged(int n2) {
        this.mapPaddingOffset = n2;
        // Map padding is the panel's reported height plus the base bottom panel height. For
        // example 120 + 80 gives 200.
        this.animateBottomPadding(n2 + this.bottomPanelHeight);
    }

    private ArrayList<WayPointDetails> buildWayPoints(TrackRideResponse trackRideResponse) {
        // The response's own list is returned as is when present. Otherwise a single waypoint is
        // built from dropAddress, or null is returned when that is empty too.
        ArrayList<WayPointDetails> arrayList = trackRideResponse.wayPointsDetails;
        if (arrayList == null && StringUtils.hasText(trackRideResponse.dropAddress)) {
            arrayList = new ArrayList<>();
            WayPointDetails wayPointDetails = new WayPointDetails();
            wayPointDetails.address = trackRideResponse.dropAddress;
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

    private String lastAddress(ArrayList<WayPointDetails> arrayList) {
        // The last waypoint's address, or "" for a null or empty list.
        return arrayList != null && arrayList.size() > 0 ? arrayList.get(arrayList.size() - 1).address : "";
    }

    // True only when the selected profile is the rider's own; false when absent.
    private boolean isMyselfProfile(ProfileSelection selection) {
        return (Boolean) Maybe.ofNullable(selection).map(wrapper -> {
            return wrapper.profile;
        }).map(profile -> {
            return profile.profileUIType == BFSEContactType.MYSELF;
        }).orElse(Boolean.valueOf(false));
    }
}

package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.d;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.address.AddressLookup;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.cabs.CabInfoParser;
import com.lorvinor.customer.cabs.CabListAdapter;
import com.lorvinor.customer.cabs.core.CabInfo;
import com.lorvinor.customer.cabs.core.MapHost;
import com.lorvinor.customer.confirmation.ui.SingleLineSnackBar;
import com.lorvinor.customer.location.LocationResolver;
import com.lorvinor.customer.location.MapCenterProvider;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapMoveCallback;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.BookingDetails;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.CategoryInfo;
import com.lorvinor.customer.model.CustomerProfile;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.offline.OfflineMoreDetailsFragment;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.select.ui.SelectRidePlansActivity;
import com.lorvinor.customer.ui.pending.PendingFlowHelper;
import com.lorvinor.customer.ui.utils.DisplayHelper;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.RideSummaryFragment;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchListener;
import com.lorvinor.customer.ui.widgets.searchbar.SearchPanel;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Future;

import mapsdk.core.ui.camera.model.CameraState;
import sdk.camera.CameraUpdateListener;
import sdk.camera.update.source.CameraUpdateSource;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.location.LocationManager;
import yoda.utils.BooleanUtils;
import yoda.utils.StringUtils;

public class BookingFragment extends Fragment
        implements View.OnClickListener, BackPressHandler, AddressLookup.AddressCallback, MapHost,
        SearchListener, BackgroundLocationConfig, AbstractRetryFragment.RetryListener, MapReadyListener,
        MarkerClickListener, BookingProfileSelectionFragment.ProfileSelectionListener, BookingTabs.TabSelectionListener,
        androidx.lifecycle.Observer<Location>, BookingProfileSelectionFragment.ProfileChangeListener {

    public static int refreshIntervalSeconds = 5;
    /**
     * Computed once when the class is initialised: 5 s gives 5000 ms. Assigning
     * refreshIntervalSeconds later does not change this value.
     */
    private static int refreshIntervalMillis = refreshIntervalSeconds * 1000;
    private Marker pickupMarker;
    private boolean bookingReset;
    private PowerManager powerManager;
    private Marker dropMarker;
    private LocationData pickupLocation;
    private LocationData currentLocationData;
    private LocationData dropLocation;
    private boolean isMapMoveEnabled;
    private LocationButton locationButton;
    private ZoneController zoneManager;
    private BookingScreenPresenter bookingScreenPresenter;
    private boolean isPickupMarkerAdded;
    private AppComponent appSession;
    private boolean isFareUpdated;
    private boolean isDetachedFromView;
    private String cityName;
    public LocationData lastPickupLocation;
    private OlaApp app;
    private SingleLineSnackBar snackBar;
    private BottomFragment bottomFragment;
    private View extraView;
    private BouncingMapPointer mapPointer;
    private boolean isSearchExpanded;
    private boolean isDropLocationSet;
    private boolean isBottomSheetExpanded;
    private Tooltip.e_2 tooltip;
    private d alertDialog;
    private CategoryInfo categoryInfo;
    private boolean confirmationVisible;
    private BookingDetails bookingDetails;
    private boolean needsRefresh;
    private FrameLayout searchContainer;
    private AnalyticsTracker analyticsTracker;
    private RelativeLayout cabInfoContainer;
    private SearchPanel searchPanel;
    private SearchPanel pickupPanel;
    private MapController mapController;
    private SearchPanel fareEstimatePanel;
    private Future pendingFuture;
    private FrameLayout bottomPanelFrame;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private Handler uiHandler;
    private AnimatorSet fadeAnimator;
    private FrameLayout bottomContainer;
    private CategoryConfig categoryConfig;
    private CabInfoParser cabInfoParser;
    private CabListAdapter cabListAdapter;
    private TabBottomFragment tabBottomFragment;
    private boolean isDropSearchActive;
    private BookingCountDownTimer countDownTimer;
    private DisplayHelper cabInfoParser2;
    private AnimatorSet animatorSet;
    private boolean wayPointsChanged;
    private String currentCategoryName;
    private CameraUpdateSource cameraUpdateSource;
    private MapCenterProvider mapCenterProvider;
    private boolean hasSentDropRequest;
    private LocationResolver locationResolver;
    private LatLng pickupLatLng;
    private boolean isCabInfoLoading;
    private PendingFlowHelper pendingFlowHelper = new PendingFlowHelper();
    private String pickupAddressText = "";
    private List<Marker> markers = new ArrayList<>();
    private CameraMoveGuard cameraListener2 = new CameraMoveGuard();
    private String currentAddressTag = "";
    private boolean isCabInfoRequested = false;
    private int retryCount = 0;
    private String deepLinkSource;
    CameraState mapCamera;
    private Observer configObserver;
    private Observer profileObserver;
    private View.OnClickListener clickListener;
    boolean isClickEnabled;
    private Animator.AnimatorListener animatorListener;
    private Observer cabInfoObserver;
    int lastSelectedZone;
    private BookingResponse bookingResponse;
    private MapMoveRefreshListener mapMoveListener;
    private PickupMoveCallback pickupMoveCallback;

    /**
     * Count down timer whose callbacks are filled in by subclasses.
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
        return appSession != null && appSession.getActualLocation() != null;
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

    public boolean isOffline2() {
        // appSession is assigned in onCreate, so this must not be called before then.
        return AppState.OFFLINE_STATE == appSession.getSession().getAppState();
    }

    @Override
    public boolean isMapCenterUnavailable() {
        return !mapCenterProvider.isCentered(null);
    }

    public boolean isOutOfServiceArea() {
        return AppState.OUT_OF_SERVICE_AREA == appSession.getSession().getAppState();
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
        AppLogger.log("refreshCabUpdate : actualLocation - " + appSession.getActualLocation());
        // Restarts only with a device fix or while the location button is tracking. The handler
        // reference is dropped between stop and start, so the restart does not reuse it.
        if (appSession.getActualLocation() != null || locationButton.isTracking()) {
            stopCabUpdates();
            uiHandler = null;
            startCabUpdates();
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
        if (shouldShowDropMarker() && !isZoneViewShown()) {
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
        setActivePanel(pickupPanel);
        bookingReset = true;
        isDetachedFromView = false;
        stopCabUpdates();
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
                closeCouponScreen();
                return true;
            }
            if (fragment instanceof ZonalIntroFragment) {
                ((BackPressHandler) fragment).onBackPressed();
                onZonalIntroClosed();
                return true;
            }
            // A retry screen always consumes back, whatever its own handler returns.
            if (fragment instanceof AbstractRetryFragment) {
                ((BackPressHandler) fragment).onBackPressed();
                return true;
            }
            if (fragment instanceof OfflineMoreDetailsFragment) {
                childFragmentManager.F();
                return true;
            }
        }
        Fragment subPanelFragment = childFragmentManager.findFragmentById(R.id.container_sub_panel);
        if (subPanelFragment != null && subPanelFragment instanceof BackPressHandler) {
            boolean handled = ((BackPressHandler) subPanelFragment).onBackPressed();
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
                searchOfflineLocation();
                break;
            }
            case R.id.no_location_search_panel:
                searchOfflineLocation();
                break;
            case R.id.allow_permission:
                requestLocationPermission();
                break;
            case R.id.logo: {
                CustomerProfile customerProfile = appSession.getCustomerProfile();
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
                if (isZoneViewShown()) {
                    zoneManager.setUserInZone(zoneManager.isInZone(selectedLocation));
                }
                if (searchPanel.getSearchType() == 0) {
                    isMapMoveEnabled = false;
                    resetCameraState();
                }
                // The pickup or drop is replaced only when the new point differs from the stored
                // one. Even when it is unchanged, the address is still queried and pushed to the
                // map.
                if (appSession.getActualLocation() != null) {
                    if (!MapUtils.isSameLocation(currentLocationData.getLatLng(), selectedLocation)) {
                        currentLocationData = locationResolver.resolve(new LocationData("", selectedLocation));
                        if (searchPanel.getSearchType() == 0) {
                            pickupLocation = currentLocationData;
                        } else if (searchPanel.isDropSelected()) {
                            dropLocation = currentLocationData;
                            onDropLocationChanged(dropLocation);
                        }
                    }
                    queryCurrentAddress(currentLocationData.getLatLng());
                    pushLocationToMap(currentLocationData, false);
                }
                Location actualLocation = appSession.getActualLocation();
                if (actualLocation != null) {
                    final LatLng userLatLng = new LatLng(actualLocation.getLatitude(), actualLocation.getLongitude());
                    RouteBounds.CameraUpdateBuilder builder = new RouteBounds.CameraUpdateBuilder();
                    builder.target(userLatLng);
                    builder.zoom(15.0f);
                    builder.callback(new MapMoveCallback() {
                        @Override
                        public void onMoveFinished(MapMovedState movedState, LatLng latLng) {
                            // Zone handling runs only if the fragment is still attached to its
                            // view. The map may finish moving after the user has left this screen.
                            if (BookingFragment.this.isZoneViewShown() &&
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
                                            public void onMoveFinished(MapMovedState zoomState, LatLng zoomCenter) {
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
                                BookingFragment.this.updatePickupLocation(new LocationData("", userLatLng));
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
        analyticsTracker = new AnalyticsTracker(appSession);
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
                hideTopOverlay();
            }
        });

        bottomFragment = BottomFragment.newInstance();
        bottomFragment.setHost(this);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The same slide animations are used for enter/exit and for pop, so going back mirrors the
        // entry.
        fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
        fragmentTransaction.b(R.id.container_sub_panel, bottomFragment);
        // Putting the bottom panel on the back stack lets a back press pop it.
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.a();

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
        messageHandler.sendEmptyMessageDelayed(1001, 5000L);
        registerConfigObserver();
        cameraUpdateSource = new CameraUpdateSource(getActivity(), app, "Booking");
        bottomFragment.setCameraUpdateSource(cameraUpdateSource);
        // The source holds the bottom fragment only weakly, so it does not keep that fragment
        // alive.
        cameraUpdateSource.setListener(new WeakReference<CameraUpdateListener>(bottomFragment));
    }
}

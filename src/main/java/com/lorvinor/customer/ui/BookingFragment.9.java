package com.lorvinor.customer.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.d;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.h0;
import com.bumptech.glide.Glide;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.booking.CabInfoProvider;
import com.lorvinor.customer.booking.search.SearchCallerTags;
import com.lorvinor.customer.booking.search.SearchHandler;
import com.lorvinor.customer.cab.CabInfo;
import com.lorvinor.customer.geocoding.AddressQueryTask;
import com.lorvinor.customer.geocoding.AddressQueryTask.AddressCallback;
import com.lorvinor.customer.location.LocationResolver;
import com.lorvinor.customer.location.MapCenterProvider;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.CameraMove;
import com.lorvinor.customer.map.utils.MapMovedCallback;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.model.BookingDetails;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryItem;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.searchresult.SearchExitResult;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PermissionRationale;
import com.lorvinor.customer.permission.PrimerItem;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.utils.UiStateHelper;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.MapMarkerRippleHelper;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBar;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarListener;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.ui.widgets.zones.ZonePointList;
import com.lorvinor.customer.utils.LocationDefaults;
import com.lorvinor.customer.utils.NetworkUtils;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observer;
import java.util.concurrent.Future;

import yoda.bfse.BookingProfileSelectionFragment;

import yoda.utils.StringUtils;
import quanolor.utils.WorkerThread;

public class BookingFragment extends Fragment implements View.OnClickListener, BackPressHandler,
        AddressCallback, SearchHandler, SearchBarListener, BackgroundLocationConfig,
        AbstractRetryFragment.RetryListener, MapReadyListener, MarkerClickListener,
        BookingProfileSelectionFragment.ProfileListener, TabSelectionView.TabSelectionListener, h0<Location>,
        BookingProfileSelectionFragment.SkipListener {

    /**
     * Computed once when the class is initialised. For example, 30 seconds gives 30000 ms. A value
     * above 2147483 seconds would overflow the int.
     */
    private static int refreshIntervalMillis = refreshIntervalSeconds * 1000;
    private Marker pickupMarker;
    private MapMarkerRippleHelper pickupRippleHelper;
    private Marker dropMarker;
    private LocationData pickupLocation;
    private MapMarkerRippleHelper dropRippleHelper;
    private LocationData currentLocationData;
    private boolean dropSuggestionPending;
    private LocationData dropLocation;
    private boolean isMapMoveEnabled;
    private LocationButton locationButton;
    private ZoneController zoneManager;
    private String bookingSource;
    String[] permissionsToRequest;
    private SearchLocationType pendingSearchType;
    String pendingRequestId;
    private AddressCallback dropAddressListener;
    private AppComponent appSession;
    private String currentScreenTag;
    private boolean isFareUpdated;
    SearchLocationType dropSearchType;
    private BottomFragment bottomFragment;
    private FrameLayout extraViewContainer;
    private ConstraintLayout bottomConstraintLayout;
    private boolean isCustomPickupShown;
    private BouncingMapPointer mapPointer;
    private boolean isActivityPaused;
    private d alertDialog;
    private CabPathTracker cabMarkerManager;
    private boolean addressQueryPending;
    private boolean isDropLocationSet;
    private BookingDetails bookingDetails;
    private FrameLayout searchContainer;
    private AnalyticsTracker analyticsTracker;
    private SearchBar searchPanel;
    private SearchBar dropSearchBar;
    private MapHelper mapHelper;
    private SearchBar dropPanel;
    private MapController mapController;
    private SearchBar fareEstimatePanel;
    public SharedPreferences preferences;
    private Future pendingFuture;
    private FrameLayout bottomContainer2;
    private MainActivity mainActivity;
    private BookingScreenToolbar toolbar;
    private int lastUpdateCount = 0;
    private FrameLayout bottomPanelFrame;
    private BookingResponse cabInfo;
    private CabInfoProvider cabInfoParser;
    private UiStateHelper cabInfoParser2;
    private MapCenterProvider mapCenterProvider;
    private LocationResolver locationResolver;
    private LatLng suggestedDropLatLng;
    private LatLng suggestedPickupLatLng;
    private boolean isActivityPaused2;
    private Tooltip.e_2 centerTooltip;
    private boolean dropTooltipEnabled = true;
    private String currentAddressTag = "";
    private List<Marker> markers = new ArrayList<>();
    private CameraMoveGuard cameraListener2 = new CameraMoveGuard();
    private boolean forceMapRefresh = true;
    private String deepLinkSource;
    private ResponseCallback confirmListener;
    private Observer configObserver;
    boolean isClickEnabled;
    private Animator.AnimatorListener animatorListener;
    private ResponseCallback bannerView;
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
            setNotificationButton(false);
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
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                onNetworkUnavailable();
            }

            if (mapController != null){
                mapController.setGesturesLocked(true);
            }
            if(!isBottomSheetHidden()){
                bottomFragment.hideSheet();
            }

        } else if (!isRideActive() && isMapLoaded()) {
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
                refreshPickupViews();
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
                onSuggestedDropSelected();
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
                locationButton.setMode(0);
            } else {
                locationButton.setMode(1);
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
        ConfigurationResponse configurationResponse = appSession.getSession().getConfigurationResponse();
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
                    builder.a(appSession.getSession().getConfigurationResponse().mDropSuggestionTooltip);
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
                            onSuggestedDropSelected();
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
        toolbar.setItems(items, appSession.getUserProfile().isActiveSelect());
    }

    private void selectSuggestedPickup(LatLng latLng) {
        // A null position is ignored.
        if (latLng != null) {
            pickupLocation = locationResolver.resolve(new LocationData("", latLng));
            suggestedPickupLatLng = latLng;
            // Reuses the ripple helper's marker if there is one. Otherwise a fresh
            // suggested-pickup marker is added.
            if (dropMarker != null && dropRippleHelper != null) {
                dropMarker = dropRippleHelper.addMarker(true);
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

        dropAddressListener = new AddressCallback() {

            @Override
            public void onAddressResult(String resultAddress, LocationData locationData) {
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

        AddressQueryTask queryAddressDrop = new AddressQueryTask(new Geocoder(getContext(), Locale.getDefault()),
                latLng, getString(R.string.booking_address_not_found),
                new WeakReference<>(dropAddressListener));
        WorkerThread.INSTANCE.post("queryDropAddress", queryAddressDrop);
    }

    /**
     * When no low_gps primer item exists, the views are left unchanged. Any view that is missing
     * is skipped.
     */
    private void bindLowGpsPrimer(View inflatedView) {
        PermissionRationale permissionRationale = PermissionRationale.from(getContext());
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
            AddressQueryTask currentAddress =
                    new AddressQueryTask(geocoder, latLng,
                            getString(R.string.booking_address_not_found),
                            new WeakReference<AddressCallback>(this));
            // Cancelling with interruption leaves at most one current-address lookup in flight, so
            // a slower earlier lookup cannot run after a newer one.
            if (pendingFuture != null) {
                pendingFuture.cancel(true);
            }
            pendingFuture = WorkerThread.INSTANCE.postAndGet("queryCurrentAddress", currentAddress);
            // Keeps the hash of the newest task. Each call overwrites it, so it always matches the
            // latest request.
            currentAddressTag = String.valueOf(currentAddress.hashCode());
            AppLogger.log("QueryCurrentAddress : " + String.valueOf(currentAddress.hashCode()));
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

            refreshLocationState();
            updatePermissionState();
            PermissionController.INSTANCE.getLocationPermissionLiveData()
                    .a((androidx.lifecycle.w) this);
            appSession.getSession().clearRideEstimateData();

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
                refreshPickupViews();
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
                refreshPickupViews();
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
                    AppLogger.log("Ride Estimate : " + dropLocation.getAddress());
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
                    AppLogger.log("Drop Sync : " + dropLocation.getAddress());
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
        dismissTooltips();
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
}

package com.lorvinor.customer.ui;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.d;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.BookingAnalytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.AppLogger;
import com.lorvinor.customer.app.AppState;
import com.lorvinor.customer.app.BackgroundLocationConfig;
import com.lorvinor.customer.cabs.events.CabInfoReceivedEvent;
import com.lorvinor.customer.cabs.events.EventCabInfoFailure;
import com.lorvinor.customer.confirmation.ui.ConfirmationFragment;
import com.lorvinor.customer.core.booking.BookingAction;
import com.lorvinor.customer.core.booking.CategoryInfo;
import com.lorvinor.customer.core.booking.MapHost;
import com.lorvinor.customer.core.zones.ZoneUpdateResponse;
import com.lorvinor.customer.events.EstimateResetEvent;
import com.lorvinor.customer.events.KeyboardVisibilityEvent;
import com.lorvinor.customer.events.LocationPermissionEvent;
import com.lorvinor.customer.events.ResetBottomSheetEvent;
import com.lorvinor.customer.geocoding.AddressLookup;
import com.lorvinor.customer.location.LocationEnricher;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapMovedState;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.MarkerClickListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.BackgroundDimEvent;
import com.lorvinor.customer.model.BookingResponse;
import com.lorvinor.customer.model.CategoryConfig;
import com.lorvinor.customer.model.DialogMessage;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LastBookingInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResponseCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.ZoneDetails;
import com.lorvinor.customer.model.ZoneIntroInfo;
import com.lorvinor.customer.retry.RetryConfig;
import com.lorvinor.customer.ui.widgets.BookingConfirmDialog;
import com.lorvinor.customer.ui.widgets.BottomFragment;
import com.lorvinor.customer.ui.widgets.BouncingMapPointer;
import com.lorvinor.customer.ui.widgets.CircleRevealView;
import com.lorvinor.customer.ui.widgets.LocationButton;
import com.lorvinor.customer.ui.widgets.TabBottomFragment;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBar;
import com.lorvinor.customer.ui.widgets.searchbar.SearchBarListener;
import com.lorvinor.customer.ui.widgets.zones.ZoneController;
import com.lorvinor.customer.utils.GeoUtils;

import de.greenrobot.event.EventBus;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import v2.panel.PanelCallback;
import v2.panel.state.callbacks.PanelCallbackRegistry;
import v2.rides.model.RideReference;
import yoda.bfse.BookingProfileSelectionFragment;
import yoda.booking.model.SelectDQDetails;
import yoda.utils.StringUtils;

/**
 * Booking screen that coordinates the map, search bars, bottom panels, zones and booking actions.
 * Its onEvent methods receive events posted on the EventBus.
 */
public class BookingFragment extends Fragment implements View.OnClickListener, BackPressHandler,
        AddressLookup.AddressCallback, MapHost, SearchBarListener, BackgroundLocationConfig,
        AbstractRetryFragment.RetryListener, MapReadyListener, MarkerClickListener, BookingProfileSelectionFragment.ProfileSelectionListener,
        TabManager.TabSelectionListener, androidx.lifecycle.Observer<Location>, BookingProfileSelectionFragment.ProfileStateListener {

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
    private LatLng dropLatLng;
    private LatLng pickupLatLng;
    private View revealOverlay;
    private FrameLayout trackRideContainer;
    private FrameLayout mapContainer;
    private RelativeLayout bottomContainer;
    private FrameLayout headerContainer;
    private BookingScreenToolbar toolbar;
    private LocationEnricher locationEnricher;
    private boolean isMapReady;
    private LocationData pickupLocation;
    private LocationData cameraLocation;
    private LocationData dropLocation;
    private String pickupSource = "";
    private LocationButton locationButton;
    private boolean hasCabInfo;
    int lastZoneId;
    private ZoneController zoneController;
    private d dialog;
    private boolean isRestored;
    private MainActivity activity;
    private BottomFragment bottomFragment;
    private BookingAnalytics bookingAnalytics;
    private Future addressFuture;
    private MapController mapController;
    private Marker promoMarker;
    private BouncingMapPointer mapPointer;
    private ConstraintLayout searchLayout;
    private AnimatorSet panelAnimator;
    private CircleRevealView circleRevealView;
    private AnimatorListenerAdapter panelAnimatorListener;
    private String addressRequestId = "";
    private AppComponent appComponent;
    private PanelCallbackRegistry panelCallbackRegistry;
    private TrackRideResponse trackRideResponse;
    private CameraAnimationTracker cameraAnimationTracker = new CameraAnimationTracker();
    private BookingResponse bookingResponse;
    private int pollCount = 0;
    private Observer configObserver;
    private View.OnClickListener retryClickListener;
    private String impressionId;
    /**
     * Set elsewhere and consumed by the next onMapMoved call.
     */
    private boolean pendingImpression;
    private long pendingTimestamp = -1L;
    private ResponseCallback categoryCallback;
    private DialogMessage dialogMessage;
    private CategoryConfig selectedCategory;
    private TabBottomFragment tabBottomFragment;
    private SearchBar searchBar;
    private SearchBar dropSearchBar;
    private ResponseCallback bookingDetailsCallback;
    private List<CategoryInfo> categoryList;
    private Map<String, CategoryInfo> categoryMap;
    /**
     * False until the first cab info event has been handled.
     */
    private boolean hasReceivedCabInfo;
    private boolean showErrors = true;
    private boolean isBookingInProgress;
    /**
     * Consumed by onMapMoved once the camera has settled in mode 1.
     */
    private boolean pendingDropDistanceUpdate;
    private Tooltip.e_2 tooltipCallback;
    private List<Marker> markers = new ArrayList<>();
    private String selectedCategoryId;
    private String deeplinkCategory;
    private ResponseCallback rideCallback;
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
        mapController.moveCamera(new RouteBounds.Builder()
                .points(points)
                .bottomPadding(getDropPadding(to))
                .duration(250)
                .onFinish((movedState, target) -> cameraAnimationTracker.onAnimationFinished())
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
            fragmentTransaction.addToBackStack((String) null);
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
        handleMarkerTag(marker);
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
                appComponent.getSessionData().clearRideEstimateData();
                EventBus.getDefault().post(new EstimateResetEvent(""));
            }
            // In mode 0 the camera target becomes the pickup. In waypoint mode it becomes the drop
            // and updates the waypoint.
            if (searchBar.getMode() == 0 && cameraLocation != null) {
                pickupLocation = cameraLocation;
                AppLogger.log("PRICE-On Camera change LAT = " + pickupLocation.getLatLng().latitude + " & LNG = " + pickupLocation.getLatLng().longitude);
            } else if (searchBar.isWaypointMode()) {
                dropLocation = cameraLocation;
                updateWayPoint(dropLocation);
            }
        }
        // These run on every camera move, even when the target matched the previous camera
        // location.
        updatePickupLocation(new LocationData("", latLng), false);
        queryCurrentAddress(latLng);
        refreshBookingScreen();
        updatePickupPin();
        if (!isBookingInProgress) {
            updateZoneBanner();
        }
        // The promo impression is logged once per request. The flag is cleared before tracking,
        // and the id is the current time in milliseconds as a decimal string.
        if (pendingImpression) {
            revealPromoMarker();
            pendingImpression = false;
            impressionId = String.valueOf(System.currentTimeMillis());
            bookingAnalytics.trackMarkerEvent(promoMarker, "impression", "", impressionId);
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
        if (appComponent.getSessionData().showMultipleBookingDialog()) {
            // The multiple-booking dialog needs both the session flag and canShowMultipleBooking.
            // The shown count rises only when the dialog is shown, and in that case proceeding is
            // left to the dialog.
            if (canShowMultipleBooking()) {
                showBookingDialog(action);
                appComponent.getSessionData().incMultipleBookingDialogShownCount();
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
            appComponent.fetchBookingDetails(new WeakReference<ResponseCallback>(bookingDetailsCallback), result.bookingId, result.categoryId, "track_ride");
        } else if (bookingResponse != null) {
            // Without a result, the last booking is fetched, but only when a bookingResponse
            // exists.
            LastBookingInfo lastBookingInfo = getPickupLatLng();
            if (lastBookingInfo != null) {
                appComponent.fetchBookingDetails(new WeakReference<ResponseCallback>(bookingDetailsCallback), lastBookingInfo.getLastBookingId(), lastBookingInfo.getCategoryId(), "track_ride");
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
                fragmentTransaction.d(bottomFragment);
                fragmentTransaction.a();
                fragmentManager.G();
                FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                fragmentTransaction2.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
                fragmentTransaction2.b(R.id.container_sub_panel, tabBottomFragment, TAG_TAB_BOTTOM_FRAGMENT);
                fragmentTransaction2.addToBackStack((String) null);
                fragmentTransaction2.a();
                fragmentManager.p();
            }
            if (tabBottomFragment != null) {
                tabBottomFragment.showCategory(selectedCategoryId, animate);
            }
        } else {
            if (isTabBottomFragmentShown()) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown);
                fragmentTransaction.d(tabBottomFragment);
                fragmentTransaction.a();
                fragmentManager.G();
                // Categories are set before the panel is put back. Its panel callback is
                // registered again after it is re-added.
                bottomFragment.setCategories(categoryList);
                FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                fragmentTransaction2.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
                fragmentTransaction2.b(R.id.container_sub_panel, bottomFragment);
                fragmentTransaction2.addToBackStack((String) null);
                fragmentTransaction2.a();
                fragmentManager.p();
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
                launchFragment(fragmentToShow);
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
            ((AbstractRetryFragment) getChildFragmentManager().findFragmentByTag("retry_fragment")).onRevealEvent(event, data, confirmData);
        }
    }

    public void forwardConfirmationEvent(AbstractRetryFragment.RevealEvent event, TrackRideResponse trackRideResponse, BookingConfirmDialog.ConfirmData confirmData) {
        // Does nothing when no fragment is attached under the "confirmation_fragment" tag.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("confirmation_fragment");
        if (fragment != null) {
            ((ConfirmationFragment) fragment).onRevealEvent(event, trackRideResponse, confirmData);
        }
    }

    public void forwardRetryDetails(String category,
                                    String subCategory,
                                    SelectDQDetails dropQuality,
                                    boolean showSelectProTip) {
        if (getChildFragmentManager().findFragmentByTag("retry_fragment") != null) {
            ((AbstractRetryFragment) getChildFragmentManager().findFragmentByTag("retry_fragment"))
                    .setRetryDetails(category, subCategory, dropQuality, showSelectProTip);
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
        mapController.moveCamera(new RouteBounds.Builder().target(pickupLocation.getLatLng()).build());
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
        AppLogger.debug("change the background");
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
            activity.getWindow().setSoftInputMode(32);
            isKeyboardShown = true;
            hideBottomPanel();
            locationButton.setVisibility(View.GONE);
        } else {
            activity.getWindow().setSoftInputMode(16);
            // The location button returns only in mode 0.
            locationButton.setVisibility(searchBar.getMode() == 0 ? View.VISIBLE : View.GONE);
            isKeyboardShown = false;
            playPanelEnterAnimation();
            // Zone mode comes back only in mode 0, with a visible non-flat-fare zone containing
            // the pickup and no booking in progress.
            if (searchBar.getMode() == 0 && isZoneVisible() && !"ZONE_TYPE_FLAT_FARE".equalsIgnoreCase(zoneController.getZoneType())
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
        if (fpLocationEnabledEvent.getRequestCode() == 4224 && isFpIntroNeeded() && zoneController.hasZoneResponse()) {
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
                    bookingAnalytics.trackFlatFareZone(zoneController.getZoneName(), zoneController.isInsideZone(getCurrentLatLng())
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
        if (searchBar.getMode() != 0 || !isMapReady || zoneController == null || isBookingInProgress || isOffline()) {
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
        return lastZoneId == -1 || zone.getZoneId() != lastZoneId;
    }

    @Override
    public void onAddressResult(String requestId, LocationData locationData) {
        AppLogger.log("QueryCurrentAddress : compare >> " + addressRequestId + "  " + requestId);
        // Only the reply to the latest address request is applied. Replies to older requests that
        // finish late are dropped here.
        if (addressRequestId.equals(requestId)) {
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
                    bookingAnalytics.trackAddressResolved(locationData);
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
            deeplinkCategory = cabInfoReceivedEvent.isFromDeeplink() ? appComponent.getBookingData().getDeeplinkCategory() : null;
            if (cabInfoReceivedEvent.shouldAutoSelect() || StringUtils.isNotEmpty(deeplinkCategory)) {
                String defaultCategory = cabInfoReceivedEvent.getDefaultCategory();
                // Auto-selection needs the default category to be in the map, even when a deeplink
                // category is the one that ends up selected.
                if (StringUtils.hasEntries(categoryMap) && categoryMap.containsKey(defaultCategory)) {
                    if (categoryMap.containsKey(deeplinkCategory)) {
                        toolbar.selectCategory(toolbar.resolveCategory(deeplinkCategory), true);
                    } else if (!hasReceivedCabInfo) {
                        resetPolling();
                        toolbar.selectCategory(toolbar.resolveCategory(defaultCategory), false);
                    } else {
                        showBottomPanel(toolbar.resolveCategory(selectedCategoryId), false);
                    }
                }
            }
        }
        // Set last so the branch above can tell the first event from later ones.
        hasReceivedCabInfo = true;
    }

    private void onBookingError(String errorCode, String displayMsg, String header, boolean fromUserAction) {
        LatLng currentLatLng = getCurrentLatLng();
        // Tracked first, before the out-of-area branch clears booking and location state.
        bookingAnalytics.trackBookingError(errorCode, displayMsg, bookingResponse, pickupEta, pickupSource, currentLatLng, fromUserAction);
        if ("LOCATION_OUT_OF_SERVICE_AREA".equalsIgnoreCase(errorCode)) {
            stopCabInfoHandler();
            appComponent.getSessionData().cabInfoTriggered(false);
            appComponent.getBookingData().clearLocationInfo();
            appComponent.getBookingData().setIsConfPanelPending(false);
            appComponent.getSessionData().setAppState(AppState.OUT_OF_SERVICE_AREA);
            setCabOffers((List) null);
            setBookingMode(false);
            resetDropLocation();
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
}

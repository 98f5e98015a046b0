/*
 * Runs the pool host's live ride screen by polling the pool repository for the ride's state and
 * redrawing the passenger panel and map from each answer. onResume starts a fetch, and
 * trackRideCallback stores the reply in trackRideResponse and queues the next poll through a
 * Handler, so the loop keeps itself going until stopTracking removes the runnable.
 * updateRideDetails copies the first passenger's booking id, phone, pickup and drop into fields
 * that the map code, click handlers and cancel or stop-trip requests read later. Device location
 * and connectivity arrive as EventBus events. Map work waits for onMapReady, which creates
 * googleMap and mapHelper.
 */
package com.lorvinor.customer.pool.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.CancelReasons;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.LocationEvent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.pool.data.PoolRepository;
import com.lorvinor.customer.pool.model.PoolPassenger;
import com.lorvinor.customer.pool.model.PoolRatingResponse;
import com.lorvinor.customer.pool.model.PoolRideDetails;
import com.lorvinor.customer.share.ui.ShareLoader;
import com.lorvinor.customer.ui.RateRideActivity;
import com.lorvinor.customer.ui.SosConfirmationActivity;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener, map-ready listener and cancel-dialog listener, so view
 * clicks, map readiness and cancel choices all read and write the same fields below.
 */
public class PoolDriverTrackRideActivity extends FragmentActivity implements View.OnClickListener, MapReadyListener, CancelBookingDialog.CancelBookingListener
{
    /**
     * Passed as the request tag to every repository call made here, and later to cancelRequests
     * when this screen drops its pending calls.
     */
    private static final String TAG = PoolDriverTrackRideActivity.class.getSimpleName();
    /**
     * Fallback polling period for when the configuration gives no positive value; it is not final,
     * but POLL_INTERVAL_MS is worked out once when the class loads, so later changes here would
     * not reach it.
     */
    private static int POLL_INTERVAL_SECONDS = 6;
    /**
     * 6 seconds times 1000 gives 6000 ms, the delay handed to postDelayed in the fallback branch
     * of schedulePolling.
     */
    private static int POLL_INTERVAL_MS = POLL_INTERVAL_SECONDS * 1000;
    private CancelBookingDialog cancelReasonDialog;
    /**
     * Starts true so that the first map update with a pickup location fits the camera once; after
     * that the camera only moves when the current-position button is tapped.
     */
    private boolean shouldMoveMap = true;

    private LinearLayout callLayout, rateStarLayout;
    private ImageView sosImage;
    private RelativeLayout rateRideOverlay;
    private TextView driverNameText, carSpecText;
    private LinearLayout shareSmsLayout;
    private LinearLayout driverLayout;
    private TextView separatorText;
    private TextView fareText, fareDetailsText;
    private RelativeLayout customMessageLayout, mapViewLayout, emptyViewLayout;
    private TextView noInternetText;
    private Button rightButton;
    private ImageView currentPositionImage, driverImage, rateStarImage;
    private Toolbar toolbar;

    private TextView waitingTitle, waitingText;
    private View waitingOverlay;

    private TextView stopTripButton, rateRideText, navigateText;
    private ImageView navigateImage;

    /**
     * Measured in onCreate before layout and applied as map padding in onMapReady, so fitted
     * bounds stay clear of the toolbar and the bottom panel.
     */
    private int mapTopPadding, mapBottomPadding;

    /**
     * bookingId is the first passenger's booking, taken from each poll, while poolBookingId is the
     * host's booking from the launching intent; cancel, rate and stop calls pick between them.
     */
    private String bookingId, passengerMobile, trackStatus;
    /**
     * Filled from polls and location events; passengerPickupLatLng and dropLatLng stay null until
     * a reply lists at least one passenger.
     */
    private LatLng dropLatLng, passengerPickupLatLng, currentLatLng, cabLatLng;
    private GoogleMap googleMap;
    private MapController mapFragment;
    /**
     * Latest successful track reply, null until the first poll returns; many click handlers read
     * it, so they do nothing before then.
     */
    private PoolRideDetails trackRideResponse;
    private PoolRepository poolRepository;

    private String poolBookingId;
    private ShareLoader loadingHelper;
    /**
     * Created only in onMapReady, so it must not be used before mapFragment reports the map ready.
     */
    private CabPathTracker mapHelper;

    /**
     * Created lazily by the first schedulePolling call and reused by every later poll, so
     * removeCallbacks can find the queued runnable.
     */
    private Handler handler;

    /**
     * Last location from a LocationEvent; it may still be null on the first poll, and it is sent
     * as-is with each track request.
     */
    private Location currentLocation;
    /**
     * messageDialog is shared by the error dialog and the back-press confirm dialog, so opening
     * one replaces the reference to the other.
     */
    private AlertDialog messageDialog, stopTripDialog;

    /**
     * Holds the passenger pickup marker so it can be removed before a new one is drawn on the next
     * poll.
     */
    private Marker pickupMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without extras, poolBookingId stays null and is passed unchanged to trackRide, stop-trip
        // and SOS.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            poolBookingId = extras.getString("ARG_POOL_BOOKING_ID");
        }
        setContentView(R.layout.activity_pool_track_ride);
        // The repository is fetched from the application's data manager and handles all track,
        // cancel and stop requests made here.
        poolRepository = ((OlaApp) getApplication()).getDataManager().getPoolRepository();
        initViews();
        Analytics.trackEvent("Track Ride", null);
        initMap();
        // Registration lets the onEvent methods receive connectivity and location events;
        // stopTracking undoes it.
        EventBus.getDefault().register(this);
        driverLayout = (LinearLayout) findViewById(R.id.driverLayout);
        // A size-0 UNSPECIFIED spec asks each view for its natural size, so the panel and toolbar
        // heights are known before the first layout pass and before the map is ready.
        int waUnitSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        driverLayout.measure(waUnitSpec, waUnitSpec);
        mapBottomPadding = driverLayout.getMeasuredHeight();
        toolbar.measure(waUnitSpec, waUnitSpec);
        // The extra 20 pixels leave a gap below the toolbar; with a 112 px toolbar the top padding
        // becomes 132.
        mapTopPadding = toolbar.getMeasuredHeight() + 20;
        loadingHelper = new ShareLoader(this);
        // At this point trackRideResponse is still null, so only the overlay's visibility changes
        // and its texts keep their layout defaults.
        showWaitingOverlay();
        hideCustomMessage();

        waitingOverlay.setOnClickListener(this);
    }

    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The call button is the layout with id callText; its click dials passengerMobile.
        callLayout = (LinearLayout) findViewById(R.id.callText);
        callLayout.setOnClickListener(this);

        rateStarLayout = (LinearLayout) findViewById(R.id.rateStar);
        rateStarLayout.setOnClickListener(this);
        // The star image is swapped between a dimmed and a normal drawable by updateRideDetails,
        // depending on whether cancelling is still allowed.
        rateStarImage = (ImageView) rateStarLayout.findViewById(R.id.rateStar_image);

        rateRideOverlay = (RelativeLayout) findViewById(R.id.view_rate_ride_overlay);
        rateRideOverlay.setOnClickListener(this);

        noInternetText = (TextView) findViewById(R.id.no_internet_errorText);
        currentPositionImage = (ImageView) findViewById(R.id.currentPositionImage);
        currentPositionImage.setOnClickListener(this);
        customMessageLayout = (RelativeLayout) findViewById(R.id.customMessageLayout);
        customMessageLayout.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.button_right);
        shareSmsLayout = (LinearLayout) findViewById(R.id.share_sms_layout);
        shareSmsLayout.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        rightButton.setOnClickListener(this);
        mapViewLayout = (RelativeLayout) findViewById(R.id.mapViewLayout);
        emptyViewLayout = (RelativeLayout) findViewById(R.id.empty_view_layout);
        separatorText = (TextView) findViewById(R.id.separator_view_travelling_with_top_border);
        sosImage = (ImageView) findViewById(R.id.sos_image);
        sosImage.setOnClickListener(this);
        driverImage = (ImageView) findViewById(R.id.driver_image);
        // The driver-photo slot shows a fixed passenger drawable, because this screen shows the
        // passenger to the host.
        driverImage.setImageResource(R.drawable.passenger_on_panel);

        // setBackground exists only from API 16, so older releases use setBackgroundDrawable; both
        // branches clear the image background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            driverImage.setBackgroundDrawable(null);
        } else {
            driverImage.setBackground(null);
        }
        driverNameText = (TextView) findViewById(R.id.driverNameText);
        carSpecText = (TextView) findViewById(R.id.carSpecificationText);

        waitingOverlay = findViewById(R.id.view_owner_waiting_overlay);
        waitingTitle = (TextView) findViewById(R.id.tv_waiting_title);
        waitingText = (TextView) findViewById(R.id.tv_waiting_text);


        stopTripButton = (TextView) findViewById(R.id.tv_stop_pool_trip);
        stopTripButton.setOnClickListener(this);
        rateRideText = (TextView) findViewById(R.id.tv_rateRidetext);
        navigateImage = (ImageView) findViewById(R.id.share_sms_image);
        navigateText = (TextView) findViewById(R.id.shareDetailsText);

        // The shared panel is relabelled here so that its share slot becomes a navigate button and
        // its rating slot rates the rider.
        rateRideText.setText(getString(R.string.pool_driver_rate_rider));
        navigateText.setText(getString(R.string.pool_driver_navigate));
        navigateImage.setImageResource(R.drawable.pool_navigation);

        fareText = (TextView) findViewById(R.id.moneyText);
        fareDetailsText = (TextView) findViewById(R.id.moneyDetailsText);
    }

    /**
     * The builder attaches the map fragment to container_map and registers this activity, so
     * onMapReady is called back once the map can be used.
     */
    private void initMap()
    {
        // The map's own location layer stays off because CabPathTracker draws the position
        // marker.
        mapFragment = new MapController.MapFragmentBuilder().setZoomLevel(17.0F).setListener(this).setGesturesEnabled(true).setMyLocationEnabled(false)
                .attachTo(getSupportFragmentManager(), R.id.container_map).build();
    }

    /**
     * Until this runs, mapFragment.isMapReady() is false and updateMap and moveMapToLocation skip
     * their work.
     */
    @Override
    public void onMapReady() {
        googleMap = mapFragment.getMap();
        mapHelper = new CabPathTracker(getApplicationContext(), mapFragment);
        // Marks the tracker with the pool category before any cab or pickup position is given to
        // it.
        mapHelper.setCategoryInfo(new CabCategoryInfo("pool", "pool", null));
        OLog.debug("Pool : mapTopPadding : " + mapTopPadding + " , mapBottomPadding : " + mapBottomPadding);
        // Applies the heights measured in onCreate so that bounds fitted later leave room for the
        // toolbar and the driver panel.
        googleMap.setPadding(0, mapTopPadding, 0, mapBottomPadding);
    }

    /**
     * Every resume starts polling again: online it fetches at once, and offline it shows the
     * banner and retries after one interval through pollRunnable.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (StringUtils.isNetworkAvailable(this)) {
            hideNoInternet();
            fetchTrackRide();
        } else {
            showNoInternet();
            schedulePolling();
        }
    }

    /**
     * Offline, the runnable shows the banner and reposts itself; online it fetches, and the loop
     * continues because trackRideCallback calls schedulePolling after each reply.
     */
    private final Runnable pollRunnable = new Runnable()
    {

        public void run() {
            if (!StringUtils.isNetworkAvailable(PoolDriverTrackRideActivity.this)) {
                showNoInternet();
                schedulePolling();
            } else {
                fetchTrackRide();
            }
        }
    };

    /**
     * Dropping the pending tagged requests first keeps an older reply from racing a newer one; the
     * WeakReference still reaches the callback because the field below holds it strongly for the
     * activity's life.
     */
    private void fetchTrackRide()
    {
        poolRepository.cancelRequests(TAG);
        poolRepository.trackRide(new WeakReference<>(trackRideCallback), poolBookingId, "owner", currentLocation, TAG);
    }

    public void showNoInternet()
    {
        rightButton.setEnabled(false);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText(getString(R.string.no_internet));
    }

    public void hideNoInternet()
    {
        rightButton.setEnabled(true);
        noInternetText.setVisibility(View.GONE);
    }

    /**
     * Uses the configured poolTrackRidePolling in seconds when it is positive; for example 10
     * gives a 10000 ms delay, while 0, a negative value or a missing configuration falls back to
     * 6000 ms.
     */
    private void schedulePolling()
    {
        if (handler == null) handler = new Handler();

        // -1 stands for "no configured value" and sends the code into the fallback branch.
        int pollingInterval = -1;
        ConfigurationResponse configResponse = poolRepository.getSessionData().getConfigurationResponse();
        if (configResponse != null)
        {
            pollingInterval = configResponse.getPoolTrackRidePolling();
        }
        OLog.debug("Pool : poolTrackRidePolling : " + pollingInterval);
        if (pollingInterval > 0)
        {
            handler.postDelayed(pollRunnable, pollingInterval * 1000);
        }
        else
        {
            handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
        }
    }

    /**
     * Handles each poll reply and is the only place that keeps the polling loop alive once a
     * request has been sent.
     */
    private final ResultCallback trackRideCallback = new ResultCallback()
    {
        @Override
        public void onFailure(Throwable throwable)
        {
            // Once finish has been called, a late failure no longer queues another poll; otherwise
            // a failure just retries after one interval.
            if (!isFinishing())
            {
                OLog.debug("Pool : track ride Failure");
                schedulePolling();
            }
        }

        @Override
        public void onSuccess(Object o)
        {
            if (!isFinishing())
            {
                OLog.debug("Pool : track ride success");
                trackRideResponse = (PoolRideDetails) o;
                // All four checks must pass; a null reply, a non-SUCCESS status or a missing
                // booking status stops polling and closes the screen.
                if (trackRideResponse != null && "SUCCESS".equalsIgnoreCase(trackRideResponse.getStatus()) && trackRideResponse.getBookingInfo() != null && trackRideResponse.getBookingInfo().getStatus() != null)
                {
                    trackStatus = trackRideResponse.getBookingInfo().getStatus();
                    OLog.debug("Pool : TrackRide state : " + trackStatus);
                    // The next poll is queued before the status switch; for "completed",
                    // closeScreen then removes that same queued runnable, so no further poll runs.
                    schedulePolling();
                    emptyViewLayout.setVisibility(View.GONE);

                    String state = trackRideResponse.getBookingInfo().getStatus();
                    // Only "completed" and "boarded" change the screen; any other status just
                    // hides the empty view and keeps polling.
                    switch (state)
                    {
                        case "completed":
                            closeScreen();
                            break;
                        case "boarded":
                            updateRideDetails();
                            updateMap();
                            break;
                    }
                }
                else
                {
                    // Stop polling and call finish
                    if (handler != null) {
                        handler.removeCallbacks(pollRunnable);
                    }
                    finish();
                }
            }

        }
    };

    /**
     * Needs both a ready map and a reply, and does nothing unless the pickup has both latitude and
     * longitude. The device location is preferred over the server's cab location for the moving
     * marker.
     */
    private void updateMap()
    {
        if (mapFragment.isMapReady() && trackRideResponse != null)
        {

            if (trackRideResponse.getPickupLocation() != null && trackRideResponse.getPickupLocation().getLat() != null && trackRideResponse.getPickupLocation().getLon() != null)
            {
                currentPositionImage.setVisibility(View.VISIBLE);
                LatLng pickupLatLng = new LatLng(trackRideResponse.getPickupLocation().getLat(), trackRideResponse.getPickupLocation().getLon());
                mapHelper.setPickupLocation(pickupLatLng);
                // The device fix comes from LocationEvent; when none has arrived yet, the cab
                // position from the reply is used instead.
                if (currentLocation != null)
                {
                    currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    mapHelper.updateCabLocation(currentLatLng, 10, 10);
                }
                else
                {
                    if (trackRideResponse.getCabLocation() != null && trackRideResponse.getCabLocation().getLat() != null)
                    {
                        cabLatLng = new LatLng(trackRideResponse.getCabLocation().getLat(), trackRideResponse.getCabLocation().getLon());
                        mapHelper.updateCabLocation(cabLatLng, 10, 10);
                    }
                }
                // The passenger pickup marker is shown only while the reply allows cancelling and
                // a passenger pickup is known; otherwise any old marker is removed.
                if (trackRideResponse.isCanShowCancelBooking() && passengerPickupLatLng != null) {
                    // Removing before adding keeps repeated polls from stacking one marker per
                    // reply.
                    removePickupMarker();
                    pickupMarker = googleMap.addMarker(new MarkerOptions().position(passengerPickupLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.passenger_on_map)));
                } else {
                    removePickupMarker();
                }

                // The flag is cleared before moving the camera, so only the first drawn update
                // auto-fits.
                if (shouldMoveMap) {
                    shouldMoveMap = false;
                    moveMapToLocation();
                }

                // Redraws the tracker after the pickup and cab positions for this poll have been
                // set.
                mapHelper.refresh();
            }
        }
    }

    /**
     * Fits the camera around the host position (the device fix, or else the cab position) and,
     * while cancelling is allowed, the passenger pickup, with 50 px of padding. It reads
     * trackRideResponse without a null check, so callers must have had a reply.
     */
    private void moveMapToLocation()
    {
        if (mapFragment.isMapReady())
        {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            if (currentLatLng != null) {
                boundsBuilder.include(currentLatLng);
            } else if (cabLatLng != null) {
                boundsBuilder.include(cabLatLng);
            }

            if (trackRideResponse.isCanShowCancelBooking() && passengerPickupLatLng != null) {
                boundsBuilder.include(passengerPickupLatLng);
            }
            // If neither position is known the builder is empty and build() throws
            // IllegalStateException, which is caught and logged so the camera just stays put.
            try {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
            } catch (IllegalStateException e) {
                OLog.error("Pool : moveMapToLocation : No included points in the builder");
            }
        }
    }

    public void hideCustomMessage() {
        customMessageLayout.setVisibility(View.GONE);
        separatorText.setVisibility(View.GONE);
    }

    public void hideWaitingOverlay() {
        waitingOverlay.setVisibility(View.GONE);
    }

    /**
     * The header and body are copied only when the reply carries a finding-booking message;
     * otherwise the overlay keeps whatever text it showed before.
     */
    public void showWaitingOverlay() {
        Analytics.trackEvent("Carpool waiting Screen", null);
        waitingOverlay.setVisibility(View.VISIBLE);
        if (trackRideResponse != null && trackRideResponse.getPoolFindingBooking() != null && trackRideResponse.getPoolFindingBooking().getMessage() != null)
        {
            String title = trackRideResponse.getPoolFindingBooking().getMessage().getHeader();
            String text = trackRideResponse.getPoolFindingBooking().getMessage().getBody();
            waitingTitle.setText(StringUtils.isValidString(title) ? title : "");
            waitingText.setText(StringUtils.isValidString(text) ? text : "");
        }
    }

    /**
     * Only toggles the banner and the right button; polling keeps running on its own schedule
     * whatever the connectivity.
     */
    public void onEvent(ConnectivityChangedEvent event)
    {
        if (event.isConnected()) hideNoInternet(); else showNoInternet();
    }

    /**
     * Cleanup goes through stopTracking, which checks each step, so it is harmless if closeScreen
     * already ran it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) loadingHelper.dismiss();
        if (stopTripDialog != null) stopTripDialog.dismiss();
        stopTracking();
    }

    @Override
    public void onClick(View v)
    {
        // This map tags some analytics events with the owner user type; branches that do not use
        // it ignore it.
        HashMap<String, String> data = new HashMap<>();
        data.put("Usertype", "owner");
        switch (v.getId())
        {
            // Both ids lead to cancel-or-stop. Offline, a banner and an error dialog are shown and
            // nothing is sent. Before the first reply the tap does nothing. The right button stays
            // disabled until the cancel dialog reports back or the stop dialog is dismissed.
            case R.id.button_right:
            case R.id.back_button:
            {
                if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
                    showNoInternet();
                    String header = getString(R.string.failure_header_uh_oh);
                    String message = getString(R.string.no_internet_dialog_text);
                    showErrorDialog(header, message);
                    return;
                }
                hideNoInternet();
                OLog.debug("Pool : cancel clicked");
                if (trackRideResponse != null)
                {
                    boolean canShowCancel = trackRideResponse.isCanShowCancelBooking();
                    if (canShowCancel)
                    {
                        showCancelReasonDialog();
                        rightButton.setEnabled(false);
                    } else
                    {
                        Analytics.trackEvent("Carpool Host Closed", data);
                        showStopTripDialog();
                        rightButton.setEnabled(false);
                    }
                }
                break;
            }
            // passengerMobile is set only after a reply with passengers, so before that the tap
            // only logs the analytics event; ACTION_CALL dials straight away and needs the
            // platform's call permission.
            case R.id.callText:
            {
                Analytics.trackEvent("Carpool Host Called", null);
                if (trackRideResponse != null)
                {
                    if (passengerMobile != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + passengerMobile));
                        startActivity(intent);
                    }
                }
                break;
            }
            // Navigation targets the passenger pickup while cancelling is allowed and the pickup
            // is known, and the passenger drop otherwise. The intent is bound to the maps app
            // package, and when no activity resolves the tap only logs.
            case R.id.share_sms_layout:
            {
                if (trackRideResponse != null && trackRideResponse.isCanShowCancelBooking() && passengerPickupLatLng != null)
                {
                    Uri navigationIntentUri = Uri.parse("google.navigation:q=" + passengerPickupLatLng.latitude + "," + passengerPickupLatLng.longitude);//creating intent with latlng
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (getPackageManager().resolveActivity(mapIntent, 0) != null) {
                        startActivity(mapIntent);
                    } else {
                        OLog.error("Map app not found");
                    }
                }
                else
                {
                    if (trackRideResponse != null && dropLatLng != null)
                    {
                        Uri navigationIntentUri = Uri.parse("google.navigation:q=" + dropLatLng.latitude + "," + dropLatLng.longitude);//creating intent with latlng
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (getPackageManager().resolveActivity(mapIntent, 0) != null) {
                            startActivity(mapIntent);
                        } else {
                            OLog.error("Map app not found");
                        }
                    }
                }
                break;
            }

            // While cancelling is still allowed, the rating slot only shows a dimmed overlay that
            // a tap on the overlay hides again; otherwise it opens the rating screen for the
            // passenger's bookingId.
            case R.id.rateStar:
            {
                if (trackRideResponse.isCanShowCancelBooking()) {
                    mapViewLayout.setBackgroundColor(getResources().getColor(R.color.ola_black_semi_transparency));
                    rateRideOverlay.setVisibility(View.VISIBLE);
                    return;
                }

                if (bookingId != null)
                {
                    Intent ratingIntent = new Intent(this, RateRideActivity.class);
                    ratingIntent.putExtra("driver image url", "");
                    ratingIntent.putExtra("booking_id", bookingId);
                    ratingIntent.putExtra("car_category", "pool");
                    startActivity(ratingIntent);
                    overridePendingTransition(R.anim.slideup,R.anim.noanimation);
                }
                break;
            }
            // Refits the camera only when the reply has a cab latitude, although moveMapToLocation
            // itself prefers the device fix.
            case R.id.currentPositionImage:
            {
                if (mapFragment.isMapReady() && trackRideResponse != null && trackRideResponse.getCabLocation() != null && trackRideResponse.getCabLocation().getLat() != null)
                {
                    moveMapToLocation();
                }
                break;
            }
            case R.id.sos_image:
            {
                Analytics.trackEvent("Carpool SOS Pressed", data);
                openSos();
                break;
            }
            case R.id.view_rate_ride_overlay:
            {
                rateRideOverlay.setVisibility(View.GONE);
                mapViewLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
            }
            // The button stays disabled until the stop dialog is dismissed, and its dismiss
            // listener enables it again.
            case R.id.tv_stop_pool_trip: {
                Analytics.trackEvent("Carpool Stop Ride Share pressed", null);
                showStopTripDialog();
                stopTripButton.setEnabled(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tracking stops before finish so that no poll already queued can fire against a closing
     * screen.
     */
    private void closeScreen()
    {
        stopTracking();
        finish();
        overridePendingTransition(R.anim.noanimation,R.anim.slidedown);
    }

    /**
     * Each step is guarded by isRegistered and a null check, so a second call from onDestroy after
     * closeScreen does nothing further.
     */
    private void stopTracking()
    {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        poolRepository.cancelRequests(TAG);
        if (handler != null) handler.removeCallbacks(pollRunnable);
    }

    /**
     * When a message dialog is already showing, the new message is dropped rather than queued.
     * closeOnOk makes the OK button also close the screen.
     */
    private void showMessageDialog(final String header, final String body, final boolean closeOnOk)
    {
        if (messageDialog == null || !messageDialog.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
            messageDialog = new AlertDialog.Builder(this).setView(customView).create();
            messageDialog.setCancelable(false);
            TextView headerText = (TextView) customView.findViewById(R.id.item_header);
            TextView bodyText = (TextView) customView.findViewById(R.id.item_message);
            headerText.setText(header);
            bodyText.setText(body);
            customView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                    if (closeOnOk) closeScreen();
                }
            });
            messageDialog.show();
        }
    }

    private void showErrorDialog(String header, String body) {
        showMessageDialog(header, body, false);
    }

    /**
     * Yes dismisses and closes the screen, and No only dismisses; unlike showMessageDialog it
     * always builds a new dialog and overwrites messageDialog.
     */
    private void showConfirmDialog(String header, String body, String no, String yes)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);
        messageDialog = new AlertDialog.Builder(this).setView(customView).create();
        TextView headerText = (TextView) customView.findViewById(R.id.item_header);
        TextView bodyText = (TextView) customView.findViewById(R.id.item_message);
        headerText.setText(header);
        bodyText.setText(body);
        Button yesTv = (Button) customView.findViewById(R.id.button_yes);
        yesTv.setText(yes);
        yesTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                messageDialog.dismiss();
                closeScreen();
            }
        });
        Button noTv = (Button) customView.findViewById(R.id.button_no);
        noTv.setText(no);
        noTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                messageDialog.dismiss();
            }
        });
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    /**
     * Reasons are read from the session under the key pool_owner; when that key is missing, no
     * reason list is put into the arguments. The booking id sent is the passenger's bookingId,
     * which is null before any passenger has appeared.
     */
    private void showCancelReasonDialog() {
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        cancelReasonDialog = CancelBookingDialog.newInstance(this);
        cancelReasonDialog.setCancelListener(this);
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("category_id", "pool");
        CancelReasons cancelReasons = poolRepository.getSessionData().getBookingCancelReasons();
        if (cancelReasons != null && cancelReasons.cancelReasons != null && cancelReasons.cancelReasons.containsKey("pool_owner")) {
            dialogBundle.putStringArrayList("cancel_reasons", cancelReasons.cancelReasons.get("pool_owner"));
        }
        dialogBundle.putString("booking_id", bookingId);
        cancelReasonDialog.setArguments(dialogBundle);
        cancelReasonDialog.show(fragmentManager, "User cancellation");
    }

    /**
     * A new dialog is built only when none is showing, so repeated taps cannot stack them.
     */
    private void showStopTripDialog()
    {
        if (stopTripDialog == null || !stopTripDialog.isShowing())
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);
            stopTripDialog = new AlertDialog.Builder(this).setView(customView).create();
            TextView headerText = (TextView) customView.findViewById(R.id.item_header);
            TextView bodyText = (TextView) customView.findViewById(R.id.item_message);
            headerText.setText(getResources().getString(R.string.pool_stop_trip_header));
            bodyText.setText(getResources().getString(R.string.pool_stop_trip_message));
            customView.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a passenger list and a valid passenger bookingId, that booking is
                    // stopped; otherwise the host's poolBookingId from the intent is used.
                    if (trackRideResponse.getPassengers() != null && StringUtils.isValidString(bookingId)) {
                        poolRepository.stopTrip(new WeakReference<>(stopTripCallback), bookingId, "owner", TAG);
                    } else {
                        poolRepository.stopTrip(new WeakReference<>(stopTripCallback), poolBookingId, "owner", TAG);
                    }
                    loadingHelper.show();
                    // hide keeps the dialog from firing its dismiss listener, so the buttons stay
                    // disabled while the request runs; the callback's dismiss enables them again.
                    stopTripDialog.hide();
                }
            });
            customView.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopTripDialog.dismiss();
                }
            });
            stopTripDialog.setCancelable(false);
            stopTripDialog.show();
            // Set after show, but it still fires on every later dismiss, including the ones made
            // by stopTripCallback.
            stopTripDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    rightButton.setEnabled(true);
                    stopTripButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * On success the host goes back to the waiting overlay. A FAILURE status shows the server's
     * header and message when both exist, or a generic error otherwise; any other status only
     * hides the loader.
     */
    private final ResultCallback cancelCallback = new ResultCallback()
    {
        @Override
        public void onFailure(Throwable throwable)
        {
            if (!isFinishing())
            {
                loadingHelper.dismiss();
                OLog.debug("Pool : failure mPoolDriverCancelRequester");
                showErrorDialog(getResources().getString(R.string.error_server_share_title), getResources().getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onSuccess(Object o)
        {
            if (!isFinishing())
            {
                loadingHelper.dismiss();
                PoolRatingResponse response = (PoolRatingResponse) o;
                if (response != null && "SUCCESS".equalsIgnoreCase(response.getStatus()))
                {
                    showWaitingOverlay();
                }
                else
                {
                    if (response != null && "FAILURE".equalsIgnoreCase(response.getStatus()))
                    {
                        if (response.getMessageHeader() != null &&  response.getMessage() != null) {
                            showErrorDialog(response.getMessageHeader(), response.getMessage());
                        } else {
                            showErrorDialog(getResources().getString(R.string.error_server_share_title), getResources().getString(R.string.generic_failure_desc));
                        }
                    }
                }
            }
        }
    };

    /**
     * s1 is the chosen reason and is sent to analytics and to the server. The cancel request goes
     * out only when the reply has a passenger list and a valid bookingId; otherwise only the event
     * is logged and the button is enabled again.
     */
    @Override
    public void onCancelConfirmed(String s, String s1) {
        HashMap<String, String> data = new HashMap<>();
        if (s1 != null) {
            data.put("Reason", s1);
        }
        Analytics.trackEvent("Carpool Host Cancelled", data);
        rightButton.setEnabled(true);
        if (trackRideResponse.getPassengers() != null && StringUtils.isValidString(bookingId)) {
            poolRepository.cancelBooking(new WeakReference<>(cancelCallback), bookingId, s1, "owner", TAG);
            loadingHelper.show();
        }
    }

    /**
     * Declining just enables the right button again, which was disabled when the dialog opened.
     */
    @Override
    public void onCancelDeclined(String s, String s1) {
        rightButton.setEnabled(true);
    }

    /**
     * Sets the labels from the cancel flag and then fills the panel from the first passenger only.
     * Each passenger entry must carry both a pickup and a drop location, because they are read
     * without checks. An empty list brings back the waiting overlay, and a null list leaves the
     * panel as it was.
     */
    private void updateRideDetails()
    {
        if (trackRideResponse.isCanShowCancelBooking()) {
            rightButton.setText(getResources().getString(R.string.text_cancel));
            rateStarImage.setImageResource(R.drawable.ic_tab_rate_normal);
            toolbar.setTitle(getString(R.string.pool_driver_track_ride_heading_text));
            rateStarLayout.setAlpha(0.3f);
        } else {
            rightButton.setText(getResources().getString(R.string.close_screen));
            rateStarImage.setImageResource(R.drawable.bg_rating_star);
            toolbar.setTitle(getString(R.string.pool_driver_track_ride_heading_text_picked));
            rateStarLayout.setAlpha(1f);
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setEnabled(true);
        List<PoolPassenger> passengers = trackRideResponse.getPassengers();
        if (passengers != null && passengers.size() > 0)
        {
            Analytics.trackEvent("Carpool Match Found ", null);
            hideWaitingOverlay();
            PoolPassenger passengerInfo = passengers.get(0);
            String passengerName = passengerInfo.getName();
            String passengerAddress = passengerInfo.getAddress();

            if (passengerInfo.getFare() != null && passengerInfo.getFare().getValue() != null)
            {
                // The fare is shown as the currency symbol, a space and the value, for example a
                // value of 120 gives the symbol followed by " 120".
                fareText.setText(getString(R.string.rs_symbol) + " " + passengerInfo.getFare().getValue());
                fareDetailsText.setText(getString(R.string.pool_collect_cash));
            } else {
                fareText.setText("");
                fareDetailsText.setText("");
            }

            bookingId = passengerInfo.getBookingId();
            String bookingStatus = passengerInfo.getBookingStatus();
            passengerMobile = passengerInfo.getMobile();
            passengerPickupLatLng = new LatLng(passengerInfo.getPickupLocation().getLat(), passengerInfo.getPickupLocation().getLon());
            dropLatLng = new LatLng(passengerInfo.getDropLocation().getLat(), passengerInfo.getDropLocation().getLon());

            driverNameText.setText(StringUtils.isValidString(passengerName) ? passengerName : "");
            carSpecText.setText(StringUtils.isValidString(passengerAddress) ? passengerAddress : "");

            OLog.debug("Pool : Passenger name : " + passengerName);
            OLog.debug("Pool : Passenger address : " + passengerAddress);
            OLog.debug("Pool : Passenger bookingId : " + bookingId);
            OLog.debug("Pool : Passenger booking status : " + bookingStatus);
            OLog.debug("Pool : Passenger mobile : " + passengerMobile);

            // A completed passenger booking with a valid id opens the rating screen and finishes
            // this one; a boarded one shows the SOS button.
            if (StringUtils.isValidString(bookingStatus) && bookingStatus.equalsIgnoreCase("completed") && StringUtils.isValidString(bookingId)) {
                openRateRide();
            } else if (StringUtils.isValidString(bookingStatus) && bookingStatus.equalsIgnoreCase("boarded") && StringUtils.isValidString(bookingId)) {
                sosImage.setVisibility(View.VISIBLE);
            }
        }
        else if (passengers != null && passengers.size() == 0)
        {
            showWaitingOverlay();
            sosImage.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the passenger's bookingId to the rating screen under the same extra key this screen
     * reads; the polling cleanup then happens in onDestroy.
     */
    private void openRateRide()
    {
        Intent rateRideIntent = new Intent(this, PoolRateRideActivity.class);
        rateRideIntent.putExtra("type_of_user", "owner");
        rateRideIntent.putExtra("ARG_POOL_BOOKING_ID", bookingId);
        startActivity(rateRideIntent);
        loadingHelper.dismiss();
        finish();
        overridePendingTransition(R.anim.slideup,R.anim.noanimation);
    }

    /**
     * SOS is raised against the host's poolBookingId from the intent, not the passenger's booking.
     */
    private void openSos()
    {
        Intent sharingIntent = new Intent(this, SosConfirmationActivity.class);
        sharingIntent.putExtra("ARG_SHARE_BOOKING_ID", poolBookingId);
        sharingIntent.putExtra("ARG_SOURCE", "pool");
        startActivity(sharingIntent);
    }

    /**
     * Success closes the screen only when there are no passengers; with passengers the screen
     * stays and later polls show the new state. A non-success reply dismisses the dialog, which
     * enables the buttons again, and then shows the server message or a generic error.
     */
    private final ResultCallback stopTripCallback = new ResultCallback()
    {
        @Override
        public void onFailure(Throwable throwable)
        {
            loadingHelper.dismiss();
            if (stopTripDialog != null) stopTripDialog.dismiss();
            showErrorDialog(getResources().getString(R.string.error_server_share_title), getResources().getString(R.string.generic_failure_desc));
        }

        @Override
        public void onSuccess(Object o)
        {
            PoolRatingResponse response = (PoolRatingResponse)o;
            if(response != null && "SUCCESS".equalsIgnoreCase(response.getStatus()))
            {
                if (trackRideResponse.getPassengers() == null || trackRideResponse.getPassengers().size() == 0) {
                    closeScreen();
                }
            }
            else
            {
                if (stopTripDialog != null) stopTripDialog.dismiss();
                if(response != null && "FAILURE".equalsIgnoreCase(response.getStatus()))
                {
                    loadingHelper.dismiss();
                    if (response.getMessageHeader() != null && response.getMessage() != null) {
                        showErrorDialog(response.getMessageHeader(), response.getMessage());
                    } else {
                        showErrorDialog(getResources().getString(R.string.error_server_share_title), getResources().getString(R.string.generic_failure_desc));
                    }
                } else {
                    loadingHelper.dismiss();
                }
            }

        }
    };

    /**
     * Only stores the fix; it is sent with the next track request and drawn by the next updateMap.
     */
    public void onEvent(LocationEvent event)
    {
        currentLocation = event.getLocation();
    }

    /**
     * Marks whichever marker was last added; the field keeps pointing to it after removal.
     */
    private void removePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
        }
    }

    /**
     * With a reply whose passenger list is empty, back asks for confirmation and closing happens
     * only on Yes; with no reply, a null list or any passengers, back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (trackRideResponse != null && trackRideResponse.getPassengers() != null && trackRideResponse.getPassengers().size() == 0) {
            String header = getString(R.string.wanna_stop_header);
            String body = getString(R.string.wanna_stop);
            String options1 = getString(R.string.cancel_all_caps);
            String options2 = getString(R.string.confirm_all_caps);
            showConfirmDialog(header, body, options1, options2);
            return;
        }
        super.onBackPressed();
    }
}

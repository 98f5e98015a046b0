/*
 * Shows live tracking of one shuttle booking on a map and lets the rider cancel, call the driver,
 * rate the trip, raise an SOS or share trip details by SMS. Once the map is ready, or the screen
 * resumes with network, a Handler-driven runnable keeps asking the ride request manager for the
 * booking's track data. Each successful answer is stored in trackShuttleResponse, which the
 * marker, text, permission, call and share code all read. A non-success answer closes the screen,
 * a completed trip closes it with a slide-down, and a failed request restarts polling at once.
 * Between onStart and onStop, EventBus connectivity events toggle the cancel button and the
 * offline banner; cancelling goes through a reason dialog, then cancelBooking, whose callback
 * either returns home or shows an OK dialog.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.model.trackride.CancelReasonMode;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ride.request.PassPresenter;
import com.lorvinor.customer.shuttle.model.ShuttleCancelResponse;
import com.lorvinor.customer.shuttle.model.ShuttleTrackResponse;
import com.lorvinor.customer.ui.MainActivity;
import com.lorvinor.customer.ui.RateRideActivity;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import yoda.analytics.Analytics;
import yoda.analytics.AnalyticsTracker;
import yoda.sos.SosIntentBuilder;

import yoda.utils.StringUtils;
import yoda.utils.intent.ActivityStarter;

/**
 * Acts as its own click listener, map-ready listener and cancel-dialog listener, so every user and
 * map callback runs on this activity and shares its fields.
 */
public class ShuttleOutStationTrackRideActivity extends FragmentActivity implements View.OnClickListener, MapReadyListener, CancelBookingDialog.CancelBookingListener {
    private static final String TAG = ShuttleOutStationTrackRideActivity.class.getSimpleName();
    /**
     * Created in onMapReady; sets the pickup point and moves and animates the cab icon.
     */
    private CabPathTracker mapController;
    private Toolbar toolbar;
    private LinearLayout callLayout;
    private LinearLayout driverLayout;
    private LinearLayout rateStarLayout;
    private Button cancelRideButton;
    private TextView noInternetErrorText;
    /**
     * Latest track response, null until the first answer arrives; each poll overwrites it, even
     * one whose status then closes the screen.
     */
    private ShuttleTrackResponse trackShuttleResponse;
    private RelativeLayout emptyViewLayout;
    private ImageView sosImage;
    private TextView pickupLocationText;
    private TextView dropLocationText;
    private TextView driverNameText;
    private TextView carSpecText;
    /**
     * One-shot flag: the camera jumps to the cab only the first time a cab position is known, so
     * later polls don't undo the user's panning.
     */
    private boolean shouldFitCamera = true;
    /**
     * One-shot flag for fitMapBounds, so the pickup-to-drop framing happens only once.
     */
    private boolean routeDrawn;
    private ImageView currentPositionImage;
    /**
     * Last usable cab position; it is kept when a later response has no valid position.
     */
    private LatLng cabLatLng;
    /**
     * Used only to cancel in-flight requests tagged with TAG before a poll is re-posted.
     */
    private PassPresenter rideRequestManager;
    private AppComponent appComponent;
    /**
     * Loading dialog shown while a cancel request is outstanding.
     */
    private LoadingDialog trackRidePresenter;
    private View waitingOverlay;
    private TextView sleepingMessageText;
    private CancelBookingDialog cancelBookingDialog;
    /**
     * Read from the "srn" int extra; it stays 0 without extras, and the rate action then does
     * nothing because it needs bookingId > 0.
     */
    private int bookingId;
    private RelativeLayout rateRideOverlay;
    private TextView rateRideText;
    private TextView licenseText;

    private MapController mapWrapper;
    /**
     * Warning passed to the cancel dialog; only non-empty server values replace it, so it survives
     * responses that omit it.
     */
    private String cancellationFeeText;
    private LinearLayout shareSmsLayout;
    /**
     * Only one OK dialog exists at a time; showOkDialog ignores new requests while this one is
     * showing.
     */
    private AlertDialog okDialog;
    /**
     * Created on the first startPolling call, bound to the looper of the thread making that call.
     */
    private Handler pollHandler;
    /**
     * Handles the cancel request's result; the isFinishing guards stop dialogs from being shown on
     * a closing activity.
     */
    private final ResultCallback cancelCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }
            hideLoading();
            // The timeout dialog is built with finishActivity true, so pressing OK closes this
            // screen.
            showOkDialog(getString(R.string.connection_time_out_error_title), getString(R.string.connection_time_out_error_desc), true);
            ShuttleAnalytics.trackFailure("Cancel booking", "NA", ShuttleAnalytics.getErrorCode(error), true, getString(R.string.generic_failure_desc));
        }

        @Override
        public void onSuccess(Object model) {
            if (isFinishing()) {
                return;
            }
            final StatusResponse shuttleCancelResponse = (ShuttleCancelResponse) model;
            hideLoading();
            String title = getString(R.string.connection_time_out_error_title);
            String desc = getString(R.string.generic_failure_desc);
            if (shuttleCancelResponse != null) {
                // A "SUCCESS" status in any letter case stops polling and goes home; otherwise
                // non-empty server status and text replace the default title and description.
                if ("SUCCESS".equalsIgnoreCase(shuttleCancelResponse.getStatus())) {
                    stopPollingAndFinish(true);

                } else {
                    // Example: status "FAILED" with empty text gives the title "FAILED" and the
                    // generic failure description.
                    if (StringUtils.isNotEmpty(shuttleCancelResponse.getStatus())) {
                        title = shuttleCancelResponse.getStatus();
                    }
                    if (StringUtils.isNotEmpty(shuttleCancelResponse.getText())) {
                        desc = shuttleCancelResponse.getText();
                    }
                    showOkDialog(title, desc, false);
                    // Code 200 is logged here because this path handles a delivered response,
                    // while onFailure derives the code from the Throwable.
                    ShuttleAnalytics.trackFailure("Cancel booking", desc, 200, true, desc);
                }
            } else {
                showOkDialog(title, desc, false);
                ShuttleAnalytics.trackFailure("Cancel booking", "NA", 200, true, desc);
            }
        }
    };

    /**
     * Passed to trackRide through a WeakReference, so this field is the strong reference that
     * keeps the callback alive while a request is pending.
     */
    private ResultCallback trackRideCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (isFinishing()) {
                return;
            }
            // startPolling cancels tagged requests and posts the runnable right away, which resets
            // the delay chain instead of waiting for the next tick.
            startPolling();
        }

        @Override
        public void onSuccess(Object obj) {
            if (isFinishing()) {
                return;
            }
            trackShuttleResponse = (ShuttleTrackResponse) obj;
            // A null response or any status other than "SUCCESS" stops further polls and closes
            // the screen without animation.
            if (trackShuttleResponse == null || !"SUCCESS".equalsIgnoreCase(trackShuttleResponse.getStatus())) {
                if (pollHandler != null) {
                    pollHandler.removeCallbacks(pollRunnable);
                }
                finish();
                return;
            }
            // Past the status check, response and trackShuttle are dereferenced directly; the
            // helpers called below rely on the same.
            ShuttleTrackResponse.TrackShuttleInfo info = trackShuttleResponse.response.trackShuttle;
            toolbar.setTitle(info.header);
            // In case the response contains a non null value, we should use that.
            // In other cases, we should leave the existing cancellationFeeText as it is.
            if (info.bookingInfo != null && StringUtils.isNotEmpty(info.bookingInfo.cancellationFeeText)) {
                cancellationFeeText = info.bookingInfo.cancellationFeeText;
            }
            updateLocationTexts();
            // The empty placeholder is hidden once any successful data has arrived.
            emptyViewLayout.setVisibility(View.GONE);
            // A completed trip closes the screen with a slide-down instead of redrawing markers
            // and controls.
            if (info.isCompleted) {
                finishWithAnimation();
            } else {
                updateMapMarkers();
                updateTrackRideUi(info);
            }
        }
    };

    /**
     * Launches the SOS flow with a fixed source tag and the booking id as a string; with no extras
     * that id is "0".
     */
    private void sendSosAlert() {
        final SosIntentBuilder builder = SosIntentBuilder.create(this);
        builder.setSource("ola_shuttle_outstation");
        builder.setBookingId(String.valueOf(bookingId));
        builder.launch();
    }

    /**
     * overridePendingTransition must come right after finish so the slide-down applies to this
     * exit.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.noanimation, R.anim.slidedown);
    }

    /**
     * Must run after setContentView and before any callback that touches these fields; most clicks
     * are routed to onClick, which switches on the view id.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        callLayout = (LinearLayout) findViewById(R.id.callText);
        callLayout.setOnClickListener(this);
        rateStarLayout = (LinearLayout) findViewById(R.id.rateStar);
        rateStarLayout.setOnClickListener(this);

        rateRideOverlay = (RelativeLayout) findViewById(R.id.view_rate_ride_overlay);
        rateRideOverlay.setOnClickListener(this);

        noInternetErrorText = (TextView) findViewById(R.id.no_internet_errorText);
        currentPositionImage = (ImageView) findViewById(R.id.currentPositionImage);
        currentPositionImage.setOnClickListener(this);
        cancelRideButton = (Button) findViewById(R.id.button_right);
        shareSmsLayout = (LinearLayout) findViewById(R.id.share_sms_layout);
        shareSmsLayout.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cancelRideButton.setOnClickListener(this);
        emptyViewLayout = (RelativeLayout) findViewById(R.id.empty_view_layout);
        sosImage = (ImageView) findViewById(R.id.sos_image);
        sosImage.setOnClickListener(this);
        pickupLocationText = (TextView) findViewById(R.id.confirmation_shuttle_pickup_location);
        dropLocationText = (TextView) findViewById(R.id.confirmation_shuttle_drop_location);
        driverNameText = (TextView) findViewById(R.id.driverNameText);
        carSpecText = (TextView) findViewById(R.id.carSpecificationText);
        waitingOverlay = findViewById(R.id.view_owner_waiting_overlay);
        sleepingMessageText = (TextView) findViewById(R.id.shuttle_sleeping_message);
        licenseText = (TextView) findViewById(R.id.licence);
        rateRideText = (TextView) findViewById(R.id.tv_rateRidetext);
        rateRideText.setText(getString(R.string.pool_driver_rate_rider));
    }

    /**
     * Frames the camera on cabLatLng alone, with 50 padding; if build() throws
     * IllegalStateException, the error is logged and the camera stays where it is.
     */
    private void moveMapToCab() {
        if (!mapWrapper.isMapReady()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (cabLatLng != null) {
            builder.include(cabLatLng);
        }
        try {
            final RouteBounds.CameraUpdateBuilder camBuilder = new RouteBounds.CameraUpdateBuilder();
            camBuilder.includeAll(MapUtils.toLatLngList(cabLatLng));
            camBuilder.setPadding(50);
            mapWrapper.moveCamera(camBuilder.build());
        } catch (IllegalStateException e) {
            OLog.error("Pool : moveMapToLocation : No included points in the builder");
        }
    }

    /**
     * CLEAR_TOP with NEW_TASK brings an existing MainActivity to the front and clears the
     * activities above it, including this one.
     */
    private void navigateToHome() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Callers must make sure trackShuttleResponse and trackShuttle are non-null, as onClick does.
     * If no app can take the intent, the ActivityNotFoundException is only logged.
     */
    private void shareViaSms() {
        try {
            Intent sendIntent;
            // On KitKat and later the text goes out as a plain-text ACTION_SEND aimed at the
            // default SMS app when one is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String myPackageName = Telephony.Sms.getDefaultSmsPackage(getBaseContext());
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, trackShuttleResponse.response.trackShuttle.shareDetailSms);

                if (myPackageName != null) {
                    // Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
                    sendIntent.setPackage(myPackageName);
                }
            } else {
                // Older versions open the SMS app through the sms: URI.
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", trackShuttleResponse.response.trackShuttle.shareDetailSms);
            }
            startActivity(sendIntent);
        } catch (ActivityNotFoundException anfe) {
            OLog.error("SMS app not found");
        }
    }

    /**
     * Tagged with TAG so startPolling and stopPollingAndFinish can cancel it; the result arrives
     * in trackRideCallback.
     */
    private void fetchTrackRide() {
        appComponent.getRideRequestManager().trackRide(new WeakReference<ResultCallback>(trackRideCallback), bookingId, "shuttle_outstation", TAG);
    }

    /**
     * Builds the map at zoom 17 with the my-location layer off, in container_map; once loaded, the
     * map calls onMapReady on this activity.
     */
    private void setupMap() {
        final MapController.MapFragmentBuilder ob = new MapController.MapFragmentBuilder();
        ob.setZoomLevel(17.0f);
        ob.setListener(this);
        ob.setLocationEnabled(false);
        ob.attachTo(getSupportFragmentManager(), R.id.container_map);
        mapWrapper = ob.build();
    }

    /**
     * Cancelling tagged requests and removing any queued runnable before posting keeps a single
     * poll chain, so repeated calls from onResume, onMapReady and onFailure restart the chain
     * rather than doubling it.
     */
    private void startPolling() {
        if (pollHandler == null) {
            pollHandler = new Handler();
        }
        rideRequestManager.cancelRequests(TAG);
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.post(pollRunnable);
    }

    /**
     * Both addresses are written only when pickup and drop are both present; otherwise the
     * previous texts stay.
     */
    private void updateLocationTexts() {
        ShuttleTrackResponse.TrackShuttleInfo info = trackShuttleResponse.response.trackShuttle;
        ShuttleTrackResponse.LocationInfo pickupLoc = info.pickupLocation;
        ShuttleTrackResponse.LocationInfo dropLoc = info.dropLocation;

        if (pickupLoc != null && dropLoc != null) {
            pickupLocationText.setText(pickupLoc.address);
            dropLocationText.setText(dropLoc.address);
        }
    }

    /**
     * Does nothing until the map is ready and a response exists, and also nothing, not even a cab
     * update, when the pickup has no coordinates.
     */
    private void updateMapMarkers() {
        if (!mapWrapper.isMapReady() || trackShuttleResponse == null) {
            return;
        }
        ShuttleTrackResponse.LocationInfo pickup = trackShuttleResponse.response.trackShuttle.pickupLocation;
        if (pickup == null || pickup.lat == null || pickup.lon == null) {
            return;
        }

        currentPositionImage.setVisibility(View.VISIBLE);
        LatLng pickupLoc = new LatLng(trackShuttleResponse.response.trackShuttle.pickupLocation.lat,
                trackShuttleResponse.response.trackShuttle.pickupLocation.lon);
        mapController.setPickupLocation(pickupLoc);

        ShuttleTrackResponse.LocationInfo drop = trackShuttleResponse.response.trackShuttle.dropLocation;
        LatLng dropLoc = (drop != null && drop.lat != null && drop.lon != null) ? new LatLng(drop.lat, drop.lon) : null;

        if (trackShuttleResponse.response.trackShuttle.cabLocation != null) {
            Double cabLat = trackShuttleResponse.response.trackShuttle.cabLocation.getLat();
            Double cabLon = trackShuttleResponse.response.trackShuttle.cabLocation.getLon();
            // A zero latitude or longitude counts as missing: for example (12.9, 0.0) is ignored
            // and the earlier cabLatLng is kept.
            if (cabLat != null && cabLon != null && (cabLat.doubleValue() != 0 && cabLon.doubleValue() != 0)) {
                cabLatLng = new LatLng(cabLat, cabLon);
            }
        }

        // during shuttle ride we don't need to fit map in bounds
        if (!trackShuttleResponse.response.trackShuttle.boarded) {
            MapUtils.addMarker(mapWrapper,
                    new MarkerOptions().position(pickupLoc).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_track_ride_pickup_32)));
            if (dropLoc != null) {
                MapUtils.addMarker(mapWrapper,
                        new MarkerOptions().position(dropLoc).icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_poi_dest)));
                // fitMapBounds acts only on the first call, so later polls leave the framing
                // alone.
                fitMapBounds(pickupLoc, dropLoc);
            }
        }
        if (cabLatLng != null) {
            mapController.updateCabLocation(cabLatLng, 10.0f, 10.0f);
            mapController.animateCab();

            if (shouldFitCamera) {
                shouldFitCamera = false;
                moveMapToCab();
            }
        }

    }

    /**
     * Always passes false, so dismissing this dialog leaves the screen open.
     */
    private void showErrorDialog(String header, String message) {
        showOkDialog(header, message, false);
    }

    /**
     * Used for the driver's number: builds a tel: URI on the call intent and launches it through
     * ActivityStarter with a failure message resource.
     */
    private void callEmergencyNumber(String number) {
        OLog.debug("Shuttle Number : " + number);
        Intent intent = PermissionController.getCallIntent();
        intent.setData(Uri.parse("tel:" + number));
        ActivityStarter.startSafely(this, intent, R.string.toast_failed_to_call_emergency);
    }

    /**
     * Re-enables cancelling and hides the offline banner; it does not restart polling.
     */
    public void onNetworkAvailable() {
        cancelRideButton.setEnabled(true);
        noInternetErrorText.setVisibility(View.GONE);
    }

    public void hideLoading() {
        trackRidePresenter.hide();
    }

    /**
     * The path tracker is created here because it needs the loaded map. Data that is already there
     * is drawn at once; otherwise polling starts, which deduplicates against a start from
     * onResume.
     */
    @Override
    public void onMapReady() {
        AnalyticsTracker.trackScreen("Shuttle outstation track ride");
        mapController = new CabPathTracker(getApplicationContext(), mapWrapper);
        mapController.setCategoryInfo(new CabCategoryInfo("shuttle", "shuttle", null));
        if (trackShuttleResponse != null) {
            updateMapMarkers();
        } else {
            startPolling();
        }
    }

    /**
     * Reasons are filtered for this category in post-allotment mode and added only when the list
     * is non-empty; the fee warning is added only when non-empty. The dialog reports back through
     * onCancelConfirmed or onCancelDeclined.
     */
    public void showCancelDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        cancelBookingDialog = CancelBookingDialog.newInstance((Context) this);
        Bundle args = new Bundle();
        ConfigurationResponse config = this.appComponent.getConfigProvider().getConfigurationResponse();
        if (config != null && config.getCancelReasons() != null) {
            final List<String> optionsList = com.lorvinor.customer.utils.StringUtils.filterCancelReasons(config.getCancelReasons(), "shuttle_outstation", CancelReasonMode.POST_ALLOTMENT);
            if (optionsList != null && optionsList.size() > 0) {
                args.putStringArrayList("cancel_reasons", new ArrayList<>(optionsList));
            }
        }
        args.putString("category_id", "shuttle");
        args.putString("booking_id", String.valueOf(bookingId));
        if (StringUtils.isNotEmpty(cancellationFeeText)) {
            args.putString("cancellation_warning_without_icon", cancellationFeeText);
        }
        cancelBookingDialog.setArguments(args);
        cancelBookingDialog.show(fm, "User cancellation");
    }

    /**
     * Disables the cancel button and shows the offline banner; polling that is already running is
     * left alone.
     */
    public void onNetworkLost() {
        cancelRideButton.setEnabled(false);
        noInternetErrorText.setVisibility(View.VISIBLE);
        noInternetErrorText.setText(getString(R.string.no_internet));

    }

    public void showLoading() {
        trackRidePresenter.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_right:
                // Checked again here because the button may still be enabled if no
                // ConnectivityChangedEvent has arrived yet.
                if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getApplicationContext())) {
                    onNetworkLost();
                    showErrorDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
                } else {
                    showCancelDialog();
                }
                break;

            case R.id.currentPositionImage:
                // Requires a ready map, a response, and a cab location with a latitude; the camera
                // then uses cabLatLng as stored by the last updateMapMarkers.
                if (mapWrapper.isMapReady() && trackShuttleResponse != null && trackShuttleResponse.response.trackShuttle.cabLocation != null && trackShuttleResponse.response.trackShuttle.cabLocation.getLat() != null) {
                    moveMapToCab();
                }
                break;

            case R.id.callText:
                if (trackShuttleResponse != null) {
                    // cabInfo is read directly, and the call is placed from the permission
                    // request's callback.
                    final String phoneNumber = trackShuttleResponse.response.trackShuttle.cabInfo.getDriverMobile();
                    if (StringUtils.isNotEmpty(phoneNumber)) {
                        PermissionController.INSTANCE.requestPermissionsWithoutPrimer(PermissionController
                                .CALL_PERMISSIONS, this, (permissionsRequested, permissionsGranted) -> callEmergencyNumber(phoneNumber));
                    }
                }
                break;

            case R.id.rateStar:
                // Opens rating only for a real booking id, with an empty driver image URL and a
                // slide-up transition.
                if (bookingId > 0) {
                    final Intent rateRideIntent = new Intent(this, RateRideActivity.class);
                    rateRideIntent.putExtra("driver image url", "");
                    rateRideIntent.putExtra("booking_id", String.valueOf(bookingId));
                    rateRideIntent.putExtra("car_category", "shuttle_outstation");
                    startActivity(rateRideIntent);
                    overridePendingTransition(R.anim.slideup, R.anim.noanimation);
                    Analytics.trackEvent("Outstation_Shuttle_rated");
                }
                break;

            case R.id.sos_image:
                sendSosAlert();
                break;

            case R.id.share_sms_layout:
                if (trackShuttleResponse != null && trackShuttleResponse.response.trackShuttle != null) {
                    shareViaSms();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Order matters: setContentView must come before initViews, and appComponent must be set
     * before any polling or cancel code runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_outstation_track_ride);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookingId = extras.getInt("srn");
        }

        appComponent = ((OlaApp) getApplication()).getAppComponent();
        rideRequestManager = appComponent.getRideRequestManager();

        initViews();
        ShuttleAnalytics.trackEvent("Track_ride", null);
        setupMap();
        driverLayout = (LinearLayout) findViewById(R.id.driverLayout);
        // measure(0, 0) is an UNSPECIFIED measure pass, which gives these views their natural
        // sizes before layout.
        driverLayout.measure(0, 0);
        toolbar.measure(0, 0);
        trackRidePresenter = new LoadingDialog(this);
        waitingOverlay.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers for ConnectivityChangedEvent; it is unregistered in onStop.
        EventBus.getDefault().register(this);
    }

    /**
     * Hides the loading dialog so it doesn't outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackRidePresenter != null) {
            trackRidePresenter.hide();
        }
    }

    /**
     * Called by EventBus by method name for each ConnectivityChangedEvent posted while registered.
     */
    public void onEvent(final ConnectivityChangedEvent connEvent) {
        if (connEvent.isConnected()) {
            onNetworkAvailable();
        } else {
            onNetworkLost();
        }
    }

    /**
     * Polling starts only if the network is available at resume time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(this)) {
            onNetworkAvailable();
            startPolling();
        } else {
            onNetworkLost();
        }
    }

    /**
     * Pairs with the register in onStart, then stops polling without navigating; onResume starts
     * it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        stopPollingAndFinish(false);
    }

    /**
     * Cancels requests tagged with TAG and any queued poll; it does not call finish itself, and
     * only with true does it leave through navigateToHome.
     */
    public void stopPollingAndFinish(boolean startMainActivity) {
        appComponent.cancelRequests(TAG);
        if (pollHandler != null) {
            pollHandler.removeCallbacks(pollRunnable);
        }
        OLog.info(TAG, "stopPollingAndFinish failed");
        if (startMainActivity) {
            navigateToHome();
        }
    }

    /**
     * The dialog can't be cancelled, so only OK dismisses it; with finishActivity true, OK also
     * closes the screen with a slide-down.
     */
    private void showOkDialog(String title, String description, final boolean finishActivity) {
        if (okDialog == null || !okDialog.isShowing()) {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
            okDialog = new AlertDialog.Builder(this).setView(dialogView).create();
            okDialog.setCancelable(false);
            ((TextView) dialogView.findViewById(R.id.item_header)).setText(title);
            ((TextView) dialogView.findViewById(R.id.item_message)).setText(description);
            dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    okDialog.dismiss();
                    if (finishActivity) {
                        finishWithAnimation();
                    }
                }
            });
            okDialog.show();
        }
    }

    /**
     * Only the reason text is sent with the booking id; cancelCallback hides the loading dialog on
     * every path that isn't finishing.
     */
    @Override
    public void onCancelConfirmed(String reasonId, String reason) {
        showLoading();
        appComponent.getRideRequestManager().cancelBooking(new WeakReference<ResultCallback>(cancelCallback), bookingId, reason);
    }

    /**
     * Share, call and rate are dimmed and disabled rather than hidden, while cancel is hidden. SOS
     * is enabled and visible only once the rider has boarded, and the waiting overlay shows the
     * server message when showOverlay is set.
     */
    private void updateTrackRideUi(ShuttleTrackResponse.TrackShuttleInfo info) {
        setViewEnabled(info.permissions.canShare, shareSmsLayout);
        setViewEnabled(info.boarded, sosImage);
        if (info.boarded) {
            sosImage.setVisibility(View.VISIBLE);
        } else {
            sosImage.setVisibility(View.GONE);
        }

        if (info.permissions.canCancelRide) {
            cancelRideButton.setVisibility(View.VISIBLE);
        } else {
            cancelRideButton.setVisibility(View.GONE);
        }

        setViewEnabled(info.permissions.canCallDriver, callLayout);

        setViewEnabled(info.permissions.canRateRide, rateStarLayout);

        // cab info
        driverNameText.setText(info.cabInfo.getDriverName());
        carSpecText.setText(info.cabInfo.vehicleModel);
        licenseText.setText(info.cabInfo.getLicenseNumber());
        if (info.showOverlay) {
            waitingOverlay.setVisibility(View.VISIBLE);
            sleepingMessageText.setText(info.waitingMsg);
        } else {
            waitingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * A disabled view is drawn at alpha 0.4 and ignores clicks; an enabled one goes back to full
     * opacity.
     */
    private void setViewEnabled(boolean enable, View view) {
        if (!enable) {
            view.setAlpha(0.4f);
            view.setEnabled(false);
        } else {
            view.setAlpha(1.0f);
            view.setEnabled(true);
        }
    }

    /**
     * Frames pickup and drop together on the first call only, with no explicit padding.
     */
    private void fitMapBounds(LatLng pickupLoc, LatLng dropLoc) {
        if (!routeDrawn) {
            routeDrawn = true;
            final RouteBounds.CameraUpdateBuilder camBuilder = new RouteBounds.CameraUpdateBuilder();
            camBuilder.include(pickupLoc);
            camBuilder.includeAll(MapUtils.toLatLngList(dropLoc));
            mapWrapper.moveCamera(camBuilder.build());
        }
    }

    /**
     * Fetches only while the map is ready, but always reschedules itself, so the chain keeps
     * ticking until the map loads.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mapWrapper != null && mapWrapper.isMapReady()) {
                fetchTrackRide();
            }
            final ConfigurationResponse configurationResponse = appComponent.getConfigProvider().getConfigurationResponse();
            int pollingTime = -1;
            if (configurationResponse != null) {
                pollingTime = configurationResponse.getShuttleTrackRidePolling();
            }
            // Polling interval comes in seconds from the configuration, 5 seconds otherwise
            if (pollingTime > 0) {
                pollHandler.postDelayed(this, pollingTime * 1000);
            } else {
                pollHandler.postDelayed(this, 5000L);
            }

        }
    };

    /**
     * Declining changes nothing, and polling continues.
     */
    @Override
    public void onCancelDeclined(String reasonId, String reason) {

    }
}

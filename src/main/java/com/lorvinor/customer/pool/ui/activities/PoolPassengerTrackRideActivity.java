/*
 * Shows a passenger their pool ride while it is in progress. It polls the ride's status through
 * PoolRepository every 6 seconds and redraws the map and driver panel for each state reported. A
 * RefreshHandler message with what 1 runs fetchRideStatus, and rideStatusCallback handles the
 * reply: it queues the next poll, then dispatches on the booking status to the accepted, boarded,
 * rating or cancelled handling. The marker updates can only work after onMapReady has set
 * googleMap and the cab path tracker. The call, rating, share and cancel controls start disabled
 * until a ride state arrives, and EventBus events received between onStart and onStop keep the
 * latest device location and restart polling when connectivity returns.
 */
package com.lorvinor.customer.pool.ui.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.CancelReasons;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.LocationEvent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.pool.data.PoolRepository;
import com.lorvinor.customer.pool.model.PoolRatingResponse;
import com.lorvinor.customer.pool.model.PoolRideDetails;
import com.lorvinor.customer.ui.RateRideActivity;
import com.lorvinor.customer.ui.SosConfirmationActivity;
import com.lorvinor.customer.share.ui.ShareLoader;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import com.lorvinor.customer.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for every view wired in initViews except the toolbar navigation, as
 * the map's ready listener, and as the listener for CancelBookingDialog results.
 */
public class PoolPassengerTrackRideActivity extends FragmentActivity implements View.OnClickListener, MapReadyListener, CancelBookingDialog.CancelBookingListener {

    /**
     * Passed as the tag on every repository call here, and to cancelRequests before each poll.
     */
    private static final String LOG_TAG = PoolPassengerTrackRideActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView driverNameText;
    private LinearLayout rateStarLayout;
    private RelativeLayout emptyViewLayout;
    private ImageView currentPositionImage;
    private RelativeLayout rateRideOverlay;
    private TextView carSpecText;
    private LinearLayout driverLayout;
    private LinearLayout shareSmsLayout;
    private LinearLayout callLayout;
    private GoogleMap googleMap;
    private Button cancelButton;
    /**
     * Read from the ARG_POOL_BOOKING_ID extra and left null when the intent has no extras; it is
     * sent with every track, cancel, stop, rating and SOS request.
     */
    private String bookingId;
    /**
     * Latest device location from LocationEvent; null until the first event arrives, and sent with
     * each trackRide call.
     */
    private Location currentLocation;
    private RelativeLayout mapViewLayout;
    private ShareLoader loadingIndicator;
    /**
     * Each what-1 message on this handler runs one fetchRideStatus; it is created in onCreate, so
     * it exists before onResume first posts to it.
     */
    private RefreshHandler refreshHandler;
    /**
     * Measured in initViews and applied as the map's bottom and top padding in onMapReady, so
     * camera fits keep the route clear of the driver panel and toolbar.
     */
    private int driverLayoutHeight, toolbarHeight;
    private TextView noInternetText;
    /**
     * Placed at the pickup point with an ETA icon by updatePickupEta and removed when the ride is
     * boarded.
     */
    private Marker driverMarker;
    private Marker dropMarker;
    private Marker pickupMarker;
    /**
     * Reply of the latest poll, replaced on every successful callback even when it is null or
     * reports failure; all update methods and click handlers read it.
     */
    private PoolRideDetails rideDetails;
    /**
     * Created in onMapReady; updateCabMarker depends on it.
     */
    private CabPathTracker cabMarkerManager;
    private ImageView sosImage;
    private MapController mapFragment;
    /**
     * Area fitted by centerMap: cab and pickup while accepted, cab and drop once boarded; null
     * until one of those states is seen.
     */
    private LatLngBounds routeBounds;
    private PoolRepository poolService;
    private AppComponent appComponent;
    /**
     * Most recent dialog opened by showCancelReasonDialog.
     */
    private CancelBookingDialog cancelReasonDialog;
    /**
     * Kept so that showRideCancelledDialog and showErrorDialog can skip a second copy while one is
     * showing; repeated polls would otherwise stack dialogs.
     */
    private AlertDialog rideCancelledDialog;
    private AlertDialog errorDialog;


    /*call backs*/
    private ResultCallback rideStatusCallback = new ResultCallback() {
        // A failed poll still queues the next one 6 s later, so polling keeps going through errors
        // without telling the user. The repository only gets this callback through a
        // WeakReference, so this field is what keeps it reachable.
        @Override
        public void onFailure(Throwable error) {

            // Once the activity is finishing no further poll is queued, which ends the loop.
            if (!isFinishing()) {
                error.printStackTrace();
                Message msg = refreshHandler.obtainMessage(1);
                refreshHandler.sendMessageDelayed(msg, 6000);
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }

            // The next poll is queued before the reply is examined, so error replies keep the loop
            // going too.
            Message msg = refreshHandler.obtainMessage(1);
            refreshHandler.sendMessageDelayed(msg, 6000);

            // A reply is usable only if it is non-null, its status is SUCCESS in any letter case,
            // and it carries a booking status; anything else goes to the error dialog.
            rideDetails = (PoolRideDetails) response;
            if (rideDetails != null
                    && "SUCCESS".equalsIgnoreCase(rideDetails.getStatus())
                    && rideDetails.getBookingInfo() != null
                    && rideDetails.getBookingInfo().getStatus() != null) {

                emptyViewLayout.setVisibility(View.GONE);
                // Each poll reapplies the whole state, so markers are removed and redrawn every 6
                // s. A status not listed here changes nothing beyond hiding the empty view.
                switch (rideDetails.getBookingInfo().getStatus()) {
                    case "accepted":
                        showAcceptedState();
                        break;
                    case "boarded":
                        showBoardedState();
                        break;
                    // Both statuses end tracking: openRateRide starts the rating screen and
                    // finishes this one.
                    case "completed":
                    case "driver_feedback":
                        openRateRide();
                        break;
                    case "cancelled":
                        showCancelledState();
                        break;
                }

            } else {
                // The server's message is preferred, while the header always comes from
                // localities_header. Since polling continues, this branch can run every 6 s;
                // showErrorDialog ignores calls while its dialog is still showing.
                String errorMessage;
                if (rideDetails != null && rideDetails.getMessage() != null) {
                    errorMessage = rideDetails.getMessage();
                } else {
                    errorMessage = getResources().getString(R.string.generic_failure_desc);
                }
                String header = getResources().getString(R.string.localities_header);
                showErrorDialog(header, errorMessage);
            }
        }
    };


    /**
     * Reply to cancelBooking sent from onCancelConfirmed; each path taken while the activity is
     * not finishing hides the loader that onCancelConfirmed showed.
     */
    private ResultCallback cancelRideCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (!isFinishing()) {
                loadingIndicator.hide();
                showErrorDialog(getResources().getString(R.string.error_server_share_title), getResources().getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!isFinishing()) {
                loadingIndicator.hide();
                PoolRatingResponse resp = (PoolRatingResponse) response;
                if (resp != null && "SUCCESS".equalsIgnoreCase(resp.getStatus())) {
                    // A successful cancel leaves the screen through onBackPressed with its
                    // slide-down animation. A status that is neither SUCCESS nor FAILURE only
                    // hides the loader.
                    onBackPressed();
                } else if (resp != null && "FAILURE".equalsIgnoreCase(resp.getStatus())) {
                    showErrorDialog(resp.getMessageHeader(), resp.getMessage());
                }
            }
        }
    };


    /**
     * Reply to stopTrip sent by the stop-trip dialog's Yes button.
     */
    private ResultCallback stopTripCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (!isFinishing()) {
                loadingIndicator.hide();
                showErrorDialog(getResources().getString(R.string.error_server_share_title), getResources().getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onSuccess(Object response) {
            // Only FAILURE is handled here; on any other reply the loader stays up, and
            // openRateRide is one place that hides it.
            if (!isFinishing()) {
                PoolRatingResponse resp = (PoolRatingResponse) response;
                if (resp != null && "FAILURE".equalsIgnoreCase(resp.getStatus())) {
                    loadingIndicator.hide();
                    showErrorDialog(resp.getMessageHeader(), resp.getMessage());
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookingId = extras.getString("ARG_POOL_BOOKING_ID");
        }

        setContentView(R.layout.activity_pool_track_ride);

        appComponent = ((OlaApp) getApplication()).getAppComponent();
        // Every network call on this screen goes through this repository.
        poolService = ((OlaApp) getApplication()).getDataManager().getPoolRepository();

        // Created before any request can be sent, because the cancel and stop-trip replies hide
        // it.
        loadingIndicator = new ShareLoader(this);
        initViews();
        Analytics.trackEvent("Track Ride", null);
        // This only builds and attaches the map; googleMap and cabMarkerManager stay null until
        // the onMapReady callback sets them.
        setupMap();

        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits ConnectivityChangedEvent and
        // LocationEvent delivery to the started period; EventBus finds the onEvent methods by
        // their name.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first poll on resume runs at once, and later polls are 6 s apart. With no network no
        // poll is started, and a later ConnectivityChangedEvent starts one while the screen is
        // resumed.
        if (StringUtils.isNetworkAvailable(this)) {
            hideNoInternet();
            Message msg = refreshHandler.obtainMessage(1);
            refreshHandler.sendMessage(msg);
        } else {
            showNoInternet();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            // Passing null removes every pending message, including the poll the last reply
            // queued; onResume posts a fresh one.
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-down exit whenever the screen is left by back, toolbar navigation, a
        // successful cancel or the cancelled dialog's OK button.
        overridePendingTransition(R.anim.noanimation, R.anim.slidedown);
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The call, rating and share controls and the cancel button all start disabled;
        // updateButtons enables them once an accepted or boarded state arrives.
        callLayout = (LinearLayout) findViewById(R.id.callText);
        callLayout.setOnClickListener(this);
        callLayout.setEnabled(false);


        rateStarLayout = (LinearLayout) findViewById(R.id.rateStar);
        rateStarLayout.setOnClickListener(this);
        rateStarLayout.setEnabled(false);


        shareSmsLayout = (LinearLayout) findViewById(R.id.share_sms_layout);
        shareSmsLayout.setOnClickListener(this);
        shareSmsLayout.setEnabled(false);


        driverNameText = (TextView) findViewById(R.id.driverNameText);
        noInternetText = (TextView) findViewById(R.id.no_internet_errorText);
        cancelButton = (Button) findViewById(R.id.button_right);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(getResources().getString(R.string.text_cancel));
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setEnabled(false);
        emptyViewLayout = (RelativeLayout) findViewById(R.id.empty_view_layout);
        carSpecText = (TextView) findViewById(R.id.carSpecificationText);

        // Toolbar navigation behaves like the back key, with the same exit animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rateRideOverlay = (RelativeLayout) findViewById(R.id.view_rate_ride_overlay);
        rateRideOverlay.setOnClickListener(this);
        mapViewLayout = (RelativeLayout) findViewById(R.id.mapViewLayout);
        findViewById(R.id.driver_image).setBackgroundResource(R.drawable.ic_pool_user);

        // Its enabled state doubles as the auto-centering switch: showAcceptedState and
        // showBoardedState re-center only while it is disabled, and tapping it re-centers and
        // disables it.
        currentPositionImage = (ImageView) findViewById(R.id.currentPositionImage);
        currentPositionImage.setOnClickListener(this);
        currentPositionImage.setVisibility(View.VISIBLE);
        currentPositionImage.setEnabled(false);

        sosImage = (ImageView) findViewById(R.id.sos_image);
        sosImage.setOnClickListener(this);

        driverLayout = (LinearLayout) findViewById(R.id.driverLayout);
        // measure(0, 0) passes UNSPECIFIED specs, which gives the panel's natural height before
        // the first layout pass.
        driverLayout.measure(0, 0);
        driverLayoutHeight = driverLayout.getMeasuredHeight();


        toolbar.measure(0, 0);
        // The extra 20 pixels leave a gap beneath the toolbar inside the map's top padding.
        toolbarHeight = toolbar.getMeasuredHeight() + 20;
    }

    private void fetchRideStatus() {
        // Requests carrying this screen's tag are cancelled before each new trackRide. The
        // callback is handed over as a WeakReference, so that reference alone does not keep the
        // activity alive; rideStatusCallback stays reachable through its field.
        poolService.cancelRequests(LOG_TAG);
        poolService.trackRide(new WeakReference<ResultCallback>(rideStatusCallback), bookingId, "passenger", currentLocation, LOG_TAG);
    }


    /**
     * The rating control is dimmed to 0.3 alpha but left tappable; in this state a tap shows the
     * overlay instead of rating. The pickup gets the ETA marker, and the camera fits cab and
     * pickup.
     */
    private void showAcceptedState() {

        rateStarLayout.setAlpha(0.3f);
        updateButtons();
        updatePickupEta();
        updateDropMarker();
        updateCabMarker();

        if (rideDetails.getCabLocation() != null && rideDetails.getPickupLocation() != null) {

            LatLngBounds.Builder latLongBuilder = new LatLngBounds.Builder();

            latLongBuilder.include(new LatLng(rideDetails.getCabLocation().getLat(),
                    rideDetails.getCabLocation().getLon()));

            latLongBuilder.include(new LatLng(rideDetails.getPickupLocation().getLat(),
                    rideDetails.getPickupLocation().getLon()));

            routeBounds = latLongBuilder.build();
            if (!currentPositionImage.isEnabled()) {
                centerMap();
            }
        }

    }

    /**
     * SOS appears, the ETA marker gives way to a plain pickup marker, and the camera fits cab and
     * drop.
     */
    private void showBoardedState() {
        rateStarLayout.setAlpha(1);
        updateButtons();
        sosImage.setVisibility(View.VISIBLE);
        if (driverMarker != null) {
            driverMarker.remove();
        }
        updatePickupMarker();
        updateDropMarker();
        updateCabMarker();

        if (rideDetails.getDropLocation() != null && rideDetails.getCabLocation() != null) {
            LatLngBounds.Builder latLongBuilder = new LatLngBounds.Builder();

            latLongBuilder.include(new LatLng(rideDetails.getDropLocation().getLat(),
                    rideDetails.getDropLocation().getLon()));

            latLongBuilder.include(new LatLng(rideDetails.getCabLocation().getLat(),
                    rideDetails.getCabLocation().getLon()));

            routeBounds = latLongBuilder.build();
            if (!currentPositionImage.isEnabled()) {
                centerMap();
            }

        }

    }

    /**
     * rideIncentive is passed on as the feedback data. The loader is hidden because a stop-trip
     * request may have left it showing, and finish() removes this screen so back from rating does
     * not return here.
     */
    private void openRateRide() {

        Intent intent = new Intent(this, PoolRateRideActivity.class);
        intent.putExtra("feedback_data", rideDetails.getRideIncentive());
        intent.putExtra("type_of_user", "passenger");
        intent.putExtra("ARG_POOL_BOOKING_ID", bookingId);
        startActivity(intent);
        loadingIndicator.hide();
        finish();
        overridePendingTransition(R.anim.slideup, R.anim.noanimation);

    }

    /**
     * Shows the server's cancellation text; with no cancellation message nothing appears and
     * polling goes on. A missing header falls back to sorry_header and the end text goes on a new
     * line, so body X and end Y give X, newline, Y.
     */
    private void showCancelledState() {
        if (rideDetails.getCancellation() != null && rideDetails.getCancellation().getMessage() != null) {
            String header = rideDetails.getCancellation().getMessage().getHeader();
            String message = rideDetails.getCancellation().getMessage().getBody();
            String description = rideDetails.getCancellation().getMessage().getEnd();
            if (header == null) {
                header = getResources().getString(R.string.sorry_header);
            }
            if (description != null) {
                message = message + "\n" + description;
            }
            showRideCancelledDialog(header, message);

        }
    }

    /**
     * Fits routeBounds with 50 px of edge padding on top of the map padding set in onMapReady; it
     * does nothing until both the bounds and the map are ready.
     */
    private void centerMap() {
        if (routeBounds != null && mapFragment.isMapReady()) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 50));
        }
    }

    /**
     * The pickup is passed to the tracker before the new cab position, and refresh then redraws;
     * without a cab location the tracker is left as it was.
     */
    private void updateCabMarker() {
        if (rideDetails.getCabLocation() != null) {
            LatLng cabLatLng = new LatLng(rideDetails.getCabLocation().getLat(), rideDetails.getCabLocation().getLon());
            if (rideDetails.getPickupLocation() != null) {
                LatLng pickupLatlng = new LatLng(rideDetails.getPickupLocation().getLat(), rideDetails.getPickupLocation().getLon());
                cabMarkerManager.setPickupLocation(pickupLatlng);
            }
            cabMarkerManager.updateCabLocation(cabLatLng, 10, 10);
            cabMarkerManager.refresh();
        }
    }

    /**
     * Runs on every accepted or boarded poll. carSpec is the model, a newline, then the licence
     * number, and a missing part leaves its line empty: no model with licence AB12 gives a blank
     * first line, then AB12.
     */
    private void updateButtons() {

        callLayout.setEnabled(true);
        rateStarLayout.setEnabled(true);
        shareSmsLayout.setEnabled(true);
        cancelButton.setEnabled(true);

        if (rideDetails.getCabInfo() != null) {
            String driverName = "";
            String carSpec = "";
            if (rideDetails.getCabInfo().getDriverName() != null) {
                driverName = rideDetails.getCabInfo().getDriverName();
            }
            if (rideDetails.getCabInfo().getCarModel() != null) {
                carSpec = rideDetails.getCabInfo().getCarModel();
            }
            carSpec = carSpec + "\n";
            if (rideDetails.getCabInfo().getLicenseNumber() != null) {
                carSpec = carSpec + rideDetails.getCabInfo().getLicenseNumber();
            }
            driverNameText.setText(driverName);
            carSpecText.setText(carSpec);
        }

        // One button either cancels or closes; onClick picks the cancel-reason or stop-trip dialog
        // using the same isCanShowCancelBooking flag.
        if (rideDetails.isCanShowCancelBooking()) {
            cancelButton.setText(getResources().getString(R.string.text_cancel));
        } else {
            cancelButton.setText(getResources().getString(R.string.close_screen));
        }

    }

    /**
     * The drop marker is redrawn only when both an ETA and a drop location are present; otherwise
     * the earlier one stays on the map.
     */
    private void updateDropMarker() {

        if (rideDetails.getEta() != null && rideDetails.getDropLocation() != null) {
            if (dropMarker != null) {
                dropMarker.remove();
            }
            dropMarker = googleMap.addMarker(new MarkerOptions().
                            position(new LatLng(rideDetails.getDropLocation().getLat(), rideDetails.getDropLocation().getLon()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_location))
            );
        }
    }

    /**
     * With an integer getValue, 150 gives 150 / 60 = 2, plus 1, so 3, and any value below 60 shows
     * 1 rather than 0. The old marker is removed first so each poll leaves one copy.
     */
    private void updatePickupEta() {

        if (rideDetails.getEta() != null && rideDetails.getPickupLocation() != null) {
            String etaText = String.valueOf(rideDetails.getEta().getValue() / 60 + 1);
            if (driverMarker != null) {
                driverMarker.remove();
            }
            driverMarker = googleMap.addMarker(new MarkerOptions().
                            position(new LatLng(rideDetails.getPickupLocation().getLat(), rideDetails.getPickupLocation().getLon()))
                            .a(0.2f, 1f)
                            .icon(BitmapDescriptorFactory.a(StringUtils.createEtaMarkerIcon(getApplicationContext(), etaText)))
            );

        }
    }

    /**
     * Plain pickup marker used once boarded; the earlier one is removed so each poll leaves a
     * single copy.
     */
    private void updatePickupMarker() {

        if (rideDetails.getPickupLocation() != null) {
            if (pickupMarker != null) {
                pickupMarker.remove();
            }
            pickupMarker = googleMap.addMarker(new MarkerOptions().
                            position(new LatLng(rideDetails.getPickupLocation().getLat(), rideDetails.getPickupLocation().getLon()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location))
            );
        }

    }

    private void setupMap() {

        MapController.MapFragmentBuilder mapBuilder = new MapController.MapFragmentBuilder();
        mapFragment = mapBuilder.setZoomLevel(17.0f)
                .setListener(this)
                .setMyLocationEnabled(true)
                .attachTo(getSupportFragmentManager(), R.id.container_map)
                .build();
    }

    @Override
    public void onClick(View v) {

        // Event properties used by the SOS and close events below.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Usertype", "passenger");

        switch (v.getId()) {
            // ACTION_CALL places the call directly instead of opening the dialer; nothing happens
            // when no driver number is known.
            case R.id.callText:
                Analytics.trackEvent("Carpool Host Cancelled", null);
                if (rideDetails != null && rideDetails.getCabInfo() != null && rideDetails.getCabInfo().getDriverMobile() != null) {
                    Intent callIntent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + rideDetails.getCabInfo().getDriverMobile()));
                    startActivity(callIntent);
                }
                break;
            case R.id.share_sms_layout:
                String smsBody = "";
                if (rideDetails != null && rideDetails.getShareDetailSms() != null) {
                    smsBody = rideDetails.getShareDetailSms();
                }
                try {
                    // From KitKat on, the text goes out through ACTION_SEND aimed at the default
                    // SMS app when one is set, and is resolved normally otherwise. Older versions
                    // open an sms: view with the sms_body extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                        if (defaultSmsPackage != null) {
                            sendIntent.setPackage(defaultSmsPackage);
                        }
                        startActivity(sendIntent);
                    } else {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setData(Uri.parse("sms:"));
                        smsIntent.putExtra("sms_body", smsBody);
                        startActivity(smsIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    OLog.log("SMS app not found");
                    Toast.makeText(this, "SMS app not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rateStar:
                // While accepted, a tap dims the map and shows the overlay, and a tap on the
                // overlay hides it again. In any other state RateRideActivity opens for this
                // booking with the pool category.
                if (rideDetails != null && rideDetails.getBookingInfo() != null && "accepted".equalsIgnoreCase(rideDetails.getBookingInfo().getStatus())) {
                    mapViewLayout.setBackgroundColor(getResources().getColor(R.color.ola_black_semi_transparency));
                    rateRideOverlay.setVisibility(View.VISIBLE);

                } else {
                    Intent intentRating = new Intent(this, RateRideActivity.class);
                    intentRating.putExtra("driver image url", "");
                    intentRating.putExtra("booking_id", bookingId);
                    intentRating.putExtra("car_category", "pool");
                    startActivity(intentRating);
                    overridePendingTransition(R.anim.slideup, R.anim.noanimation);
                }
                break;
            case R.id.currentPositionImage:
                // Re-centers on the latest routeBounds and disables the button, which turns
                // auto-centering back on for later polls.
                centerMap();
                currentPositionImage.setEnabled(false);
                break;
            case R.id.sos_image:
                Analytics.trackEvent("Carpool SOS Pressed", map);
                Intent sosIntent = new Intent(this, SosConfirmationActivity.class);
                sosIntent.putExtra("ARG_SHARE_BOOKING_ID", bookingId);
                sosIntent.putExtra("ARG_SOURCE", "pool");
                startActivity(sosIntent);
                break;

            case R.id.view_rate_ride_overlay:
                rateRideOverlay.setVisibility(View.GONE);
                mapViewLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
            case R.id.button_right:

                // With no ride details yet, a tap does nothing.
                if (rideDetails != null) {

                    if (rideDetails.isCanShowCancelBooking()) {
                        showCancelReasonDialog();
                        // The button stays disabled while a dialog is open, so repeated taps
                        // cannot open a second one. It is enabled again by onCancelConfirmed,
                        // onCancelDeclined or the stop-trip dialog's dismiss listener.
                        cancelButton.setEnabled(false);

                    } else {
                        Analytics.trackEvent("Carpool Customer Closed", map);
                        // The close path asks for confirmation in the stop-trip dialog instead of
                        // leaving directly.
                        showStopTripDialog();
                        cancelButton.setEnabled(false);
                    }
                }

                break;
        }
    }


    @Override
    public void onMapReady() {
        // The marker updates need the fields set here. The padding keeps camera fits clear of the
        // toolbar and driver panel measured in initViews.
        this.googleMap = mapFragment.getMap();
        cabMarkerManager = new CabPathTracker(getApplicationContext(), mapFragment);
        cabMarkerManager.setCategoryInfo(new CabCategoryInfo("pool", "pool", null));
        this.googleMap.setPadding(0, toolbarHeight, 0, driverLayoutHeight);

    }

    /**
     * Also called from ConnectivityChangedEvent; disabling the button blocks cancel and stop
     * requests while offline.
     */
    public void showNoInternet() {
        cancelButton.setEnabled(false);
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText(getString(R.string.no_internet));

    }

    /**
     * This can enable the button before the first reply arrives; its click handler ignores taps
     * while rideDetails is null.
     */
    public void hideNoInternet() {
        cancelButton.setEnabled(true);
        noInternetText.setVisibility(View.GONE);
    }

    // Ride cancelled dialog

    private void showRideCancelledDialog(String header, String message) {

        // Polls keep reporting cancelled every 6 s, so a dialog that is already showing is kept
        // and the call is ignored.
        if (rideCancelledDialog != null && rideCancelledDialog.isShowing()) {
            return;
        }

        // A null or empty header or message falls back to a generic string.
        if (TextUtils.isEmpty(header)) {
            header = getResources().getString(R.string.error_server_share_title);
        }

        if (TextUtils.isEmpty(message)) {
            message = getResources().getString(R.string.generic_failure_desc);
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);

        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(layout);
        final AlertDialog dialog = alertDialogBuilderUserInput.create();
        TextView headerText = (TextView) layout.findViewById(R.id.item_header);
        headerText.setText(header);

        TextView messageText = (TextView) layout.findViewById(R.id.item_message);
        messageText.setText(message);
        View ok = layout.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        // Not cancelable, so OK is the only way out, and it leaves the screen.
        dialog.setCancelable(false);
        rideCancelledDialog = dialog;
        dialog.show();
    }

    private void showErrorDialog(String header, String message) {

        // Unlike the cancelled dialog, this one is cancelable and OK only dismisses it, leaving
        // the user on the screen while polling continues.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }

        if (TextUtils.isEmpty(header)) {
            header = getResources().getString(R.string.error_server_share_title);
        }

        if (TextUtils.isEmpty(message)) {
            message = getResources().getString(R.string.generic_failure_desc);
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);

        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(layout);
        final AlertDialog dialog = alertDialogBuilderUserInput.create();
        TextView headerText = (TextView) layout.findViewById(R.id.item_header);
        headerText.setText(header);

        TextView messageText = (TextView) layout.findViewById(R.id.item_message);
        messageText.setText(message);
        View ok = layout.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        errorDialog = dialog;
        dialog.show();
    }


    // Stop trip alert dialog

    private void showStopTripDialog() {

        // Yes sends stopTrip and shows the loader; No only dismisses.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);

        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);

        alertDialogBuilderUserInput.setView(layout);

        final AlertDialog dialog = alertDialogBuilderUserInput.create();

        TextView headerText = (TextView) layout.findViewById(R.id.item_header);
        headerText.setText(getResources().getString(R.string.pool_stop_trip_header));

        TextView messageText = (TextView) layout.findViewById(R.id.item_message);
        messageText.setText(getResources().getString(R.string.pool_stop_trip_message));

        View yes = layout.findViewById(R.id.button_yes);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poolService.stopTrip(new WeakReference<ResultCallback>(stopTripCallback), bookingId, "passenger", LOG_TAG);
                loadingIndicator.show();
                dialog.dismiss();
            }
        });

        View no = layout.findViewById(R.id.button_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Not cancelable, so only Yes or No close it, and either one triggers the dismiss listener
        // below.
        dialog.setCancelable(false);
        dialog.show();
        // Set after show(), which still works because dismissal comes later; it re-enables the
        // cancel button that onClick disabled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelButton.setEnabled(true);
            }
        });
    }


    private void showCancelReasonDialog() {
        // Passes pool as the category, the pool_customer reasons from session data when they
        // exist, and the booking id; without those reasons the cancel_reasons argument is left
        // out.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        cancelReasonDialog = CancelBookingDialog.newInstance(this);
        cancelReasonDialog.setCancelListener(this);
        Bundle args = new Bundle();
        args.putString("category_id", "pool");

        CancelReasons cancelReasons = poolService.getSessionData().getBookingCancelReasons();
        if (cancelReasons != null && cancelReasons.cancelReasons != null && cancelReasons.cancelReasons.containsKey("pool_customer")) {
            args.putStringArrayList("cancel_reasons", cancelReasons.cancelReasons.get("pool_customer"));
        }


        args.putString("booking_id", bookingId);
        cancelReasonDialog.setArguments(args);
        cancelReasonDialog.show(transaction, "User cancellation");
    }


    /**
     * Sends this activity's bookingId, not the parameter. The reason goes into analytics only when
     * it is non-null, and the loader stays up until cancelRideCallback hides it.
     */
    @Override
    public void onCancelConfirmed(String bookingId, String cancellationReason) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (cancellationReason != null) {
            map.put("Reason", cancellationReason);
        }

        Analytics.trackEvent("Carpool Ride Cancelled", map);
        // Re-enabled at once, before the reply arrives, so the button can be tapped again while
        // the loader is showing.
        cancelButton.setEnabled(true);

        loadingIndicator.show();
        poolService.cancelBooking(new WeakReference<ResultCallback>(cancelRideCallback), this.bookingId, cancellationReason, "passenger", LOG_TAG);
    }

    /**
     * Closing the dialog without confirming only restores the button.
     */
    @Override
    public void onCancelDeclined(String bookingId, String cancellationReason) {
        cancelButton.setEnabled(true);
    }


    public void onEvent(ConnectivityChangedEvent event) {
        // On reconnect, pending polls are dropped and one is sent at once, but only while resumed;
        // a reconnect while paused waits for onResume.
        if (event.isConnected()) {
            hideNoInternet();
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                refreshHandler.removeCallbacksAndMessages(null);
                refreshHandler.sendMessage(refreshHandler.obtainMessage(1));
            }
        } else {
            showNoInternet();
        }
    }

    /**
     * Only stores the location, which the next poll sends.
     */
    public void onEvent(LocationEvent event) {
        currentLocation = event.getLocation();
    }

    /**
     * Non-static, so queued messages reach this activity; onPause clears them. It is built with
     * the no-argument constructor in onCreate, so it runs on the main thread.
     */
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is used; other codes are ignored.
            switch (msg.what) {
                case 1:
                    fetchRideStatus();
                    break;
            }
        }
    }

}

/*
 * Tracks one shuttle booking on a map. onCreate reads the trip ids from the intent, starts the
 * presenter and fetches the booking response for the support dialog. The presenter first reports
 * the route and stops through onTrackLoaded, which starts trip loading; each onTripUpdate then
 * moves the cab, redraws the pins, fits the camera and refreshes the status rows. Map readiness
 * and track loading arrive in either order, and initRoute draws only once both are done. A missed
 * shuttle stops the presenter and shows a dialog whose answers come back through onCancelConfirmed
 * and onCancelDeclined, the same callbacks the customer-care call dialog uses.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.common.dialog.AlertDialog2;
import com.lorvinor.customer.map.MapCallbacks;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.MapCameraUpdate;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.shuttle.model.GeoPoint;
import com.lorvinor.customer.shuttle.model.ShuttleResponse;
import com.lorvinor.customer.shuttle.model.TrackResponse;
import com.lorvinor.customer.shuttle.model.TripStatusResponse;
import com.lorvinor.customer.ui.RideSummaryCityTaxiActivity;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.ui.widgets.CancelBookingDialog;
import com.lorvinor.customer.utils.GeoUtils;
import de.greenrobot.event.EventBus;
import yoda.analytics.Analytics;
import yoda.extensions.ScreenTracker;
import yoda.sos.SosIntentBuilder;
import yoda.utils.StringUtils;
import yoda.utils.intent.IntentLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's view, the click handler, the map ready and camera listener, and the
 * listener for the call dialog's buttons, so all these callbacks read and write the same fields.
 */
public class ShuttleTrackRideActivityRedesign extends FragmentActivity implements ShuttleView, View.OnClickListener,
        MapReadyListener, CancelBookingDialog.CancelBookingListener, MapCallbacks {
    private static final String iMAGE_FRAGMENT_TAG = "IMAGE_FRAGMENT";
    private MapController mapHelper;
    private ShuttleResponse shuttleResponse;
    /**
     * Trip ids come from the launching intent. The two trip ids default to -1 when absent and the
     * booking id defaults to 0; all three stay 0 if the intent had no extras. Every presenter call
     * passes them together.
     */
    private int bookingId;
    private int liveTripId;
    private int tripId;
    /**
     * Taken from the owner argument of onTrackLoaded. It is dialled when the customer-care dialog
     * is confirmed outside a missed-shuttle case.
     */
    private String callNumber;
    /**
     * Non-null only after the track has loaded. Besides feeding the route drawing, this value is
     * what lets onResume restart trip loading.
     */
    private TrackResponse.GeoPointsResponse geoPoints;
    /**
     * Refreshed by every trip update that is not a missed shuttle. It decides whether the more
     * menu's first item is visible and what the driver call dials.
     */
    private String driverNumber;
    private String stopImageUrl;
    /**
     * Target of the directions button. It is only assigned from the pickup stop while not boarded,
     * and until then the button just logs the tap.
     */
    private GeoPoint navigationTarget;
    private MissedShuttleHelper dialogHelper;
    private boolean missedShuttle;
    private ShuttlePresenter presenter;
    /**
     * Set by the map camera callback and cleared by the recenter button. While it is true, trip
     * updates and initRoute leave the camera where the user put it.
     */
    private boolean userMovedCamera;
    /**
     * Used by the recenter button. Only trip updates that auto-fit the camera before boarding
     * write it.
     */
    private LatLng lastCabLatLng;
    /**
     * cached strings
     */
    private String shareText;
    /**
     * views
     */
    private ImageView currentPositionImage;
    private TextView shuttleStatus;
    private TextView shuttleTimeText;
    private View busStatus;
    private TextView vehicleNumberText;
    private TextView vehicleInfoText;
    private TextView stopText;
    private View rateStar;
    private View directionLayout;
    private View shareDetails;
    private View sosImage;
    private ImageView stopImage;
    private View moreButton;
    private View supportButton;
    private TextView noInternetText;
    private View emptyView;
    private View waitingOverlay;
    private TextView notificationBar;
    private TextView sleepingMessage;
    private Marker startMarker;
    private Marker endMarker;
    private Marker etaMarker;
    /**
     * Created in onMapReady, so it is null until the map is ready, and updateCabLocation drops
     * positions until then.
     */
    private CabPathTracker routeTracker;
    /**
     * Set in onTrackLoaded and read by most map and button updates. onTripUpdate dereferences both
     * stops, which is why trip loading only starts once they are set.
     */
    private TrackResponse.Stop pickUpStop;
    private TrackResponse.Stop dropStop;
    /**
     * Kept in a field because loadTrackRide passes it only inside a WeakReference. This strong
     * reference keeps the callback reachable for as long as the activity lives.
     */
    private ResultCallback tripCallback;

    public ShuttleTrackRideActivityRedesign() {
        // A response that arrives after finishing has begun is dropped. A failure leaves
        // shuttleResponse null, and hasResponse plus the analytics type check handle that case.
        tripCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (!isFinishing()) {
                    shuttleResponse = (ShuttleResponse) o;
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        };
    }

    /**
     * The route, share text and both stops are stored first because updateRideButtons and
     * initRoute dereference pickUpStop and dropStop. If the map isn't ready yet, initRoute does
     * nothing here and onMapReady draws the route later.
     */
    @Override
    public void onTrackLoaded(TrackResponse trackResponse, String owner) {
        if (isFinishing()) {
            return;
        }
        geoPoints = trackResponse.response.geoPointsResponse;
        shareText = trackResponse.response.shareText.text;
        pickUpStop = trackResponse.response.trackResponse.pickUpStop;
        dropStop = trackResponse.response.trackResponse.dropStop;
        // The owner argument becomes the customer-care number used by onCancelConfirmed.
        callNumber = owner;
        setVehicleInfo(trackResponse.response.trackResponse.vehicleNo, trackResponse.response
                .trackResponse.vehicleInfo);
        updateRideButtons(trackResponse.response.trackResponse.boarded, trackResponse.response
                        .trackResponse.rateRideEnable,
                trackResponse.response.trackResponse.sosEnabled);
        initRoute(geoPoints, mapHelper);
        setSleepingMessage(trackResponse.response.trackResponse.showSnooze, trackResponse
                .response.trackResponse.snoozeText);
        // Trip status loading starts only here, after the stops are in place, because every
        // onTripUpdate reads them.
        presenter.loadTrip(liveTripId, tripId, bookingId);
        hideEmptyView();
    }

    @Override
    public void onTripRefresh() {
    }

    /**
     * Applies one trip status report. A completed trip closes the screen through finish, which
     * also stops the presenter. Otherwise the buttons, pins, vehicle info, status row, overlay,
     * cab position, camera, ETA pin and toast are refreshed in that order.
     */
    @Override
    public void onTripUpdate(TripStatusResponse tripStatusResponse) {
        TripStatusResponse.TripStatus status = tripStatusResponse.response;
        if (status.tripCompleted) {
            finish();
            return;
        }
        driverNumber = status.driverNumber;
        // On a missed shuttle, polling stops and the dialog is shown only if it is not already up.
        // The missedShuttle flag makes onCancelConfirmed and onCancelDeclined send the missed-shuttle answer
        // instead of handling a support call. The early return leaves the map untouched.
        if (status.missedShuttleInfo != null) {
            missedShuttle = true;
            presenter.stop();
            if (!dialogHelper.isShowing()) {
                dialogHelper.show(tripStatusResponse.response.missedShuttleInfo, "Track Ride");
            }
            return;
        }
        // Cleared on a normal update so that a later CALL or CANCEL in the dialog is handled as a
        // support call.
        missedShuttle = false;

        updateRideButtons(status.boarded, status.rateRideEnable, status.sosEnabled);
        // map
        removeEtaMarker();

        // The ETA pin was just removed, and updateMarkers re-adds the pickup pin that
        // showEtaMarker deletes. Each update therefore starts from both stop pins and adds the ETA
        // pin again only if an ETA is given.
        updateMarkers(pickUpStop.lat, pickUpStop.lng, dropStop.lat, dropStop.lng);
        setVehicleInfo(tripStatusResponse.response.vehicleNo, tripStatusResponse.response
                .vehicleInfo);
        // The status row is hidden only when both the time and the status text are null or empty.
        // If either one has text, both are written and the row is shown.
        if (TextUtils.isEmpty(tripStatusResponse.response.lastUpdatedTime) && TextUtils
                .isEmpty(tripStatusResponse.response
                        .shuttleStatus)) {
            busStatus.setVisibility(View.GONE);
        } else {
            shuttleTimeText.setText(tripStatusResponse.response.lastUpdatedTime);
            shuttleStatus.setText(tripStatusResponse.response.shuttleStatus);
            busStatus.setVisibility(View.VISIBLE);
        }
        setSleepingMessage(tripStatusResponse.response.showSnooze, tripStatusResponse.response
                .snoozeText);
        // A value of exactly 0.0 on either axis is treated as no position, so the cab, the camera
        // and lastCabLatLng all stay unchanged.
        if (status.cabLng != 0.0 && status.cabLat != 0.0) {
            updateCabLocation(status.cabLat, status.cabLng, status.accuracy, status.bearing);
            // After boarding the camera spans the cab and the drop stop; before boarding, the cab
            // and the pickup stop. For example, a boarded update with the cab at (12.90, 77.60)
            // and the drop stop at (12.95, 77.65) fits both points. Neither fit happens while the
            // user has moved the camera.
            if (tripStatusResponse.response.boarded && !userMovedCamera) {
                fitCameraToRoute(tripStatusResponse.response.cabLat, tripStatusResponse.response
                                .cabLng, dropStop.lat,
                        dropStop.lng);
            } else if (!userMovedCamera) {
                fitCameraToRoute(tripStatusResponse.response.cabLat, tripStatusResponse.response
                                .cabLng, pickUpStop.lat,
                        pickUpStop.lng);
                lastCabLatLng = new LatLng(tripStatusResponse.response.cabLat, tripStatusResponse
                        .response.cabLng);
            }
        }
        // The ETA pin replaces the pickup pin for this update only, because the next update
        // re-adds the pickup pin first.
        if (StringUtils.isNotEmpty(tripStatusResponse.response.pickupEta)) {
            showEtaMarker(
                    pickUpStop.lat,
                    pickUpStop.lng,
                    tripStatusResponse.response.pickupEta);
        }
        // A non-empty toast slides the notification bar in and out again, tinted by toastColor.
        if (StringUtils.isNotEmpty(tripStatusResponse.response.toast)) {
            showNotificationBar(tripStatusResponse.response.toast, tripStatusResponse.response
                    .toastColor);
        }
    }

    @Override
    public void onShuttleEnded() {
    }

    @Override
    public void onCallFailed(String errorTitle, String errorMessage) {
    }

    /**
     * When the title is null or empty nothing is shown apart from hiding the empty view. While the
     * dialog is up, dialogShown is raised so that onResume does not restart loading behind it. OK
     * either leaves the screen or asks the presenter to refresh.
     */
    @Override
    public void showServerMessage(boolean finishOnOk, String title, String message) {
        hideEmptyView();
        if (StringUtils.isNotEmpty(title)) {
            dialogHelper.dialogShown = true;
            showInfoDialog(title, message, getResources().getString(R.string.text_ok_caps), new AlertDialog2
                    .DialogClickListener() {
                        @Override
                        public void onButtonClick(int choice) {
                            dialogHelper.dialogShown = false;
                            if (finishOnOk) {
                                onBackPressed();
                            } else {
                                presenter.refresh(liveTripId, tripId, bookingId);
                            }
                        }
                    });
        }
    }

    @Override
    public void showErrorAndExit(String title, String message) {
        // The dialog's OK button finishes the activity, and the empty view is hidden right after
        // the dialog appears.
        showInfoDialog(title, message, getResources().getString(R.string.text_ok_caps), new AlertDialog2
                .DialogClickListener() {
            @Override
            public void onButtonClick(int choice) {
                finish();
            }
        });
        hideEmptyView();
    }

    /**
     * Must run after setContentView because every lookup is in that layout. It ends by attaching
     * the map fragment, whose readiness arrives later through onMapReady.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FrameLayout containerMap = (FrameLayout) findViewById(R.id.container_map);
        notificationBar = (TextView) findViewById(R.id.notification_bar);
        waitingOverlay = findViewById(R.id.view_owner_waiting_overlay);
        sleepingMessage = (TextView) findViewById(R.id.shuttle_sleeping_message);
        shuttleStatus = (TextView) findViewById(R.id.shuttle_status);
        shuttleTimeText = (TextView) findViewById(R.id.shuttle_time_text);
        busStatus = findViewById(R.id.bus_status);
        vehicleNumberText = (TextView) findViewById(R.id.vehicleNumberText);
        vehicleInfoText = (TextView) findViewById(R.id.vehicleInfoText);
        stopText = (TextView) findViewById(R.id.stopText);
        rateStar = findViewById(R.id.rateStar);
        directionLayout = findViewById(R.id.direction_layout);
        shareDetails = findViewById(R.id.shareDetails);
        moreButton = findViewById(R.id.more);
        supportButton = findViewById(R.id.support);
        sosImage = findViewById(R.id.sos_image);
        stopImage = (ImageView) findViewById(R.id.stop_image);
        noInternetText = (TextView) findViewById(R.id.no_internet_errorText);
        currentPositionImage = (ImageView) findViewById(R.id.currentPositionImage);
        emptyView = findViewById(R.id.empty_view_layout);
        currentPositionImage.setOnClickListener(this);
        rateStar.setOnClickListener(this);
        directionLayout.setOnClickListener(this);
        shareDetails.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        stopImage.setOnClickListener(this);
        sosImage.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        waitingOverlay.setOnClickListener(this);
        setupMap();
    }

    /**
     * True only after tripCallback has stored a response with a non-null body. It guards every
     * read of the response in showCallDialog.
     */
    private boolean hasResponse() {
        return shuttleResponse != null && shuttleResponse.getResponse() != null;
    }

    /**
     * On API 19 and above, a plain-text send intent is aimed at the default SMS app when one is
     * set, and is left open to any handler when none is. Older releases use an sms: URI with the
     * sms_body extra. When no activity handles the intent, the exception is caught and nothing is
     * shown.
     */
    private void shareViaSms() {
        try {
            Intent sharingIntent;
            if (Build.VERSION.SDK_INT >= 19) {
                String myPackageName = Telephony.Sms.getDefaultSmsPackage(getBaseContext());
                sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                if (myPackageName != null) {
                    sharingIntent.setPackage(myPackageName);
                }
            } else {
                sharingIntent = new Intent(Intent.ACTION_VIEW);
                sharingIntent.setData(Uri.parse("sms:"));
                sharingIntent.putExtra("sms_body", shareText);
            }
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Stopping the presenter here covers every path that closes the screen through finish,
     * including a completed trip and the error dialog's OK.
     */
    @Override
    public void finish() {
        super.finish();
        presenter.stop();
    }

    /**
     * The map starts at zoom 17 with no compass. This activity is registered both for readiness
     * and for the callbacks, whose camera event sets userMovedCamera.
     */
    private void setupMap() {
        MapController.MapFragmentBuilder builder = new MapController.MapFragmentBuilder();
        builder.setZoom(17.0F);
        builder.setReadyListener(this);
        builder.setCompassEnabled(false);
        builder.setCallbacks(this);
        builder.attachTo(getSupportFragmentManager(), R.id.container_map);
        this.mapHelper = builder.build();
    }

    /**
     * The popup is rebuilt on every tap, so the first item's visibility always reflects the
     * current driverNumber.
     */
    private void showMoreMenu() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style
                .moreMenuPopupActivity);
        PopupMenu popup = new PopupMenu(wrapper, moreButton);
        //Inflating the Popup using xml file
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_shuttle_track_ride_bottom, popup.getMenu());
        MenuItem item = popup.getMenu().getItem(0);
        if (item != null) {
            if (StringUtils.isNotEmpty(driverNumber)) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.call_customer_care:
                        Map<String, String> call_customercare = new HashMap<String, String>();
                        // The Type value is Normal when a valid booking response has arrived and
                        // Default otherwise, including when no response has arrived.
                        call_customercare.put("Type", (shuttleResponse != null && shuttleResponse
                                .isValid()) ? "Normal" : "Default");
                        Analytics.trackEvent("Shuttle_TrackRide_CallCC", call_customercare);
                        callCustomerCare();
                        return true;
                    case R.id.call_driver:
                        if (StringUtils.isNotEmpty(driverNumber)) {
                            // The call is placed from the permission request's callback. Nothing
                            // happens when no driver number is known yet.
                            PermissionController.INSTANCE.requestPermissionsWithoutPrimer(
                                   PermissionController.CALL_PERMISSIONS, ShuttleTrackRideActivityRedesign.this, (perm, granted) -> dialNumber(driverNumber));
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        //showing popup menu
        popup.show();
    }

    /**
     * Handles every view registered in initViews. The empty view and the waiting overlay are
     * registered too, but they fall to the default case, so taps on them do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rateStar:
                // Opens the rating screen for this booking, with the category set to shuttle and
                // no driver image.
                Intent intent = new Intent(getApplicationContext(), RideSummaryCityTaxiActivity.class);
                intent.putExtra("driver image url", "na");
                intent.putExtra("booking_id", String.valueOf(bookingId));
                intent.putExtra("category_id", "shuttle");
                startActivity(intent);
                Analytics.trackEvent("Shuttle_feedback");
                break;
            case R.id.direction_layout:
                Analytics.trackEvent("Shuttle_direction");
                // Without a target the tap is only logged. The URI asks the maps app to navigate
                // to the stop with mode=w, which means walking. If that app is not installed, an
                // info dialog without a click listener is shown.
                if (navigationTarget != null) {
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + navigationTarget.getLat
                            () + "," + navigationTarget
                            .getLng() + "&mode=w");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    } else {
                        showInfoDialog(getResources().getString(R.string.error_server_share_title), getResources()
                                .getString(R.string.map_not_installed), getResources().getString(R.string
                                .text_ok_caps), null);
                    }
                }
                break;
            case R.id.shareDetails:
                shareViaSms();
                Analytics.logEvent("share_details");
                break;
            case R.id.more:
                Analytics.trackEvent("Shuttle_TrackRide_More");
                showMoreMenu();
                break;
            case R.id.support:
                Analytics.trackEvent("Shuttle_TrackRide_Support");
                openSupport();
                break;
            case R.id.stop_image:
                Analytics.trackEvent("Shuttle_stop_picture");
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ImageDialogFragment imageDialogFragment = ImageDialogFragment.newInstance();
                // The image dialog opens only when a stop image URL is known, and it receives that
                // URL under selected_image.
                if (stopImageUrl != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("selected_image", stopImageUrl);
                    imageDialogFragment.setArguments(bundle);
                    imageDialogFragment.show(ft, iMAGE_FRAGMENT_TAG);
                }
                break;
            case R.id.currentPositionImage:
                // Recenters on the last known cab position if there is one, otherwise fits the
                // pickup and drop stops. Nothing moves while the map is not ready.
                if (null != mapHelper && mapHelper.isMapReady() && lastCabLatLng != null) {
                    moveCameraTo(lastCabLatLng.latitude, lastCabLatLng.longitude);
                } else if (null != mapHelper && mapHelper.isMapReady()) {
                    fitCameraToRoute(pickUpStop.lat,
                            pickUpStop.lng,
                            dropStop.lat, dropStop.lng);
                }
                // Clearing the flag lets the next trip update fit the camera automatically again.
                userMovedCamera = false;
                break;
            case R.id.sos_image:
                triggerSos();
                break;
            default:
                break;
        }
    }

    private void showNoInternet() {
        noInternetText.setVisibility(View.VISIBLE);
        noInternetText.setText(getString(R.string.no_internet));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter and missed-shuttle helper are created before initViews, and the ids are
        // read before presenter.start and the booking fetch, both of which use them. Registering
        // with EventBus here is paired with unregistering in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_track_ride_redesign);
        presenter = new ShuttlePresenter(getBaseContext(), this);
        dialogHelper = new MissedShuttleHelper(getSupportFragmentManager(), getBaseContext());
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            liveTripId = extras.getInt("live_trip_id", -1);
            tripId = extras.getInt("trip_id", -1);
            bookingId = extras.getInt("srn");
            extras.getBoolean("SHUTTLE_PASS", false);
        }
        EventBus.getDefault().register(this);
        presenter.start(liveTripId, tripId, bookingId);
        loadTrackRide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this through its onEvent naming convention whenever connectivity changes
     * while the activity is registered, and it toggles the no-internet banner.
     */
    public void onEvent(ConnectivityChangedEvent eventData) {
        if (eventData.isConnected()) {
            hideNoInternet();
        } else {
            showNoInternet();
        }
    }

    /**
     * Polling stops whenever the screen leaves the foreground. onResume starts trip loading again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Network state is checked here directly rather than waiting for the next connectivity
        // event.
        if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(this)) {
            hideNoInternet();
        } else {
            showNoInternet();
        }
        // Loading restarts only once the track has loaded and while neither the missed-shuttle
        // dialog nor a server message dialog is open, so no new update arrives behind them.
        boolean isShowingDialog = dialogHelper != null && (dialogHelper.isShowing() || dialogHelper
                .dialogShown);
        if (null != geoPoints && !isShowingDialog) {
            presenter.loadTrip(liveTripId, tripId, bookingId);
        }
    }

    private void loadTrackRide() {
        // Fetches the booking response used by the support dialog. The result reaches
        // tripCallback, which stores it in shuttleResponse.
        AppComponent.get(this).tripApi().fetchTrip(new WeakReference<ResultCallback>(tripCallback), bookingId);
    }

    /**
     * Any camera move reported by the map marks the view as user-controlled until the recenter
     * button is pressed.
     */
    @Override
    public void onCameraMoved() {
        userMovedCamera = true;
    }

    private void hideNoInternet() {
        noInternetText.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Launches the SOS flow tagged with this booking id and a fixed category id.
     */
    private void triggerSos() {
        SosIntentBuilder sosBuilder = SosIntentBuilder.create(this);
        sosBuilder.setBookingId(String.valueOf(bookingId));
        sosBuilder.setCategoryId("ola_shuttle");
        sosBuilder.launch();
    }

    /**
     * While the waiting overlay is up, the recenter button is hidden. The message text is only
     * written when the overlay is shown, so hiding the overlay leaves the old text in place.
     */
    private void setSleepingMessage(boolean isWaitingOnTrip, String message) {
        if (isWaitingOnTrip) {
            waitingOverlay.setVisibility(View.VISIBLE);
            sleepingMessage.setText(message);
            currentPositionImage.setVisibility(View.GONE);
        } else {
            waitingOverlay.setVisibility(View.GONE);
            currentPositionImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The field is nulled after removal, so a second call does nothing.
     */
    private void removeEtaMarker() {
        if (null != etaMarker) {
            etaMarker.remove();
            etaMarker = null;
        }
    }

    /**
     * Builds the dialog arguments from the booking response when one has arrived: its title
     * replaces the default header, and its message and non-empty reason list are added. Otherwise
     * only resource strings are used. CALL and CANCEL come back through onCancelConfirmed and
     * onCancelDeclined.
     */
    private void showCallDialog(String tripType) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        String headerText = hasResponse() && StringUtils.isNotEmpty(shuttleResponse.getResponse()
                .getTitle()) ? shuttleResponse.getResponse().getTitle() : getResources().getString(R
                .string.shuttle_call_dialog_header);
        String messageText = getResources().getString(R.string.shuttle_call_dialog_message);
        CancelBookingDialog dialog = CancelBookingDialog.newInstance(ShuttleTrackRideActivityRedesign.this);
        args.putString("category_id", tripType);
        args.putString("action_yes", "CALL");
        args.putString("action_no", "CANCEL");
        args.putBoolean("send_existing_connect_events", false);
        args.putString("cancellation_header", headerText);
        args.putString("cancellation_message", messageText);
        args.putString("cancellation_subtext", getResources().getString(R.string
                .shuttle_call_dialog_sub_header));
        if (hasResponse() && StringUtils.isNotEmpty(shuttleResponse.getResponse().getMessage())) {
            args.putString("cancellation_warning_without_icon", shuttleResponse.getResponse()
                    .getMessage());
        }
        if (hasResponse() && shuttleResponse.getResponse().getReasons() != null && shuttleResponse.getResponse()
                .getReasons().size() > 0) {
            args.putStringArrayList("cancel_reasons", shuttleResponse.getResponse().getReasons());
        }
        dialog.setArguments(args);
        dialog.show(ft, "Shuttle_user_call_customer");
    }

    private void showNotificationBar(String toast, String toastColor) {
        notificationBar.setText(toast);
        // A toastColor of G or R, in any case, selects one of two specific color resources. Any
        // other value, including null, falls back to a third.
        if ("G".equalsIgnoreCase(toastColor)) {
            notificationBar.setBackgroundResource(R.color.bg_select_card_offer);
        } else if ("R".equalsIgnoreCase(toastColor)) {
            notificationBar.setBackgroundResource(R.color.ola_red_dark);
        } else {
            notificationBar.setBackgroundResource(R.color.ola_orange);
        }
        notificationBar.setVisibility(View.VISIBLE);
        // Slide-down takes 300 ms, and slide-up is posted 3300 ms after slide-down starts. The bar
        // therefore stays fully down for about 3000 ms, and it is hidden when slide-up ends.
        final Animation slideDown = AnimationUtils.loadAnimation(this, R.anim
                .slidedown_title_bar);
        final Animation slideUp = AnimationUtils.loadAnimation(this, R.anim
                .slideup_title_bar);
        slideDown.setDuration(300);
        slideUp.setDuration(300);
        notificationBar.startAnimation(slideDown);
        notificationBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationBar.startAnimation(slideUp);
            }
        }, 3300);
        // The listener is attached after postDelayed but long before the delay runs out, so it is
        // in place when slide-up starts.
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notificationBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The route tracker must exist before initRoute, which uses it. If the track has not loaded
     * yet, geoPoints is null, initRoute does nothing, and onTrackLoaded draws the route later.
     */
    @Override
    public void onMapReady() {
        ScreenTracker.trackScreen(this, "Shuttle track ride redesign");
        routeTracker = new CabPathTracker(getApplicationContext(), mapHelper);
        initRoute(geoPoints, mapHelper);
    }

    /**
     * Covers the screen after a missed-shuttle answer. hideEmptyView clears it when the next track
     * or server message arrives.
     */
    public void showEmptyLayout() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void callCustomerCare() {
        // Clearing missedShuttle makes the dialog's CALL button dial customer care instead of
        // sending a missed-shuttle answer.
        missedShuttle = false;
        showCallDialog("shuttle");
    }

    /**
     * In a missed-shuttle case, CALL means yes: the screen is covered and a positive answer is
     * sent with the dialog's title. Otherwise the tap is logged and callNumber is dialled from the
     * permission callback, provided the number is known.
     */
    @Override
    public void onCancelConfirmed(String cancelReason, String title) {
        if (missedShuttle) {
            showEmptyLayout();
            presenter.sendMissedResponse(bookingId, title, true);
            Analytics.trackEvent("Shuttle_MissedDialog_Yes");
        } else {
            Map<String, String> customercareCall = new HashMap<String, String>();
            customercareCall.put("SRN", String.valueOf(bookingId));
            customercareCall.put("Text", title);
            Analytics.trackEvent("Shuttle_CallCC_Call", customercareCall);

            if (StringUtils.isNotEmpty(callNumber)) {
                PermissionController.INSTANCE.requestPermissionsWithoutPrimer(
                       PermissionController.CALL_PERMISSIONS, ShuttleTrackRideActivityRedesign.this, (perm, granted) -> dialNumber(callNumber));
            }
        }
    }

    /**
     * Uses the call intent supplied by PermissionController with a tel: URI, and hands
     * IntentLauncher a string resource for a failed call.
     */
    private void dialNumber(String callNumber) {
        Intent intent = PermissionController.getCallIntent();
        intent.setData(Uri.parse("tel:" + callNumber));
        IntentLauncher.launch(this, intent, R
                .string.toast_failed_to_call_emergency);
        Analytics.trackEvent("Shuttle_CallDriver_Call");
    }

    /**
     * In a missed-shuttle case, CANCEL sends a negative answer and covers the screen. Otherwise
     * the tap is only logged.
     */
    @Override
    public void onCancelDeclined(String cancelReason, String title) {
        if (missedShuttle) {
            showEmptyLayout();
            presenter.sendMissedResponse(bookingId, title, false);
            Analytics.trackEvent("Shuttle_MissedDialog_No");
        } else {
            Analytics.trackEvent("Shuttle_CallCC_Cancel");
        }
    }

    private void setVehicleInfo(String no, String info) {
        vehicleInfoText.setText(info);
        vehicleNumberText.setText(no);
    }

    // Shows the stop of the current leg and switches between the direction and rating buttons
    private void updateRideButtons(boolean boarded, boolean rateRideEnabled, boolean sosEnabled) {
        // Before boarding, the pickup stop supplies the label, the image and the directions
        // target. After boarding, only the label and image switch to the drop stop.
        if (boarded) {
            stopImageUrl = dropStop.imgURL;
            stopText.setText(dropStop.name);
        } else {
            stopImageUrl = pickUpStop.imgURL;
            stopText.setText(pickUpStop.name);
            navigationTarget = new GeoPoint(pickUpStop.lat, pickUpStop.lng);
        }
        // The presenter loads the image and reports back through onStopImageLoaded. An empty URL
        // keeps whatever bitmap is already shown.
        if (StringUtils.isNotEmpty(stopImageUrl)) {
            presenter.loadStopImage(stopImageUrl);
        }
        // Rating and directions are exclusive, so exactly one of the two buttons is visible.
        if (rateRideEnabled) {
            directionLayout.setVisibility(View.GONE);
            rateStar.setVisibility(View.VISIBLE);
        } else {
            directionLayout.setVisibility(View.VISIBLE);
            rateStar.setVisibility(View.GONE);
        }
        sosImage.setVisibility(sosEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStopImageLoaded(Bitmap bitmap) {
        stopImage.setImageBitmap(bitmap);
    }

    /**
     * Shows a one-button dialog that cannot be cancelled. btnListener may be null when the button
     * needs no action.
     */
    private void showInfoDialog(String title, String message, String btnText, AlertDialog2
            .DialogClickListener btnListener) {
        AlertDialog2 alertDialog2 = new AlertDialog2(this);
        alertDialog2.setButtonText(btnText);
        alertDialog2.setTitle(title);
        alertDialog2.setMessage(message);
        alertDialog2.setClickListener(btnListener);
        alertDialog2.setCancelable(false);
        alertDialog2.setCancelable(false);
        alertDialog2.show();
    }

    /**
     * Collects device and user details from the app's data manager into a single event map, then
     * opens the shuttle self-serve page with it.
     */
    private void openSupport() {
        OlaApp app = (OlaApp) getApplication();
        HashMap<String, String> supportEvent = new HashMap<>();
        SelfServeHelper eventTracker = new SelfServeHelper();
        eventTracker.addDeviceInfo(app.getDataManager(), supportEvent);
        eventTracker.addUserInfo(app.getDataManager(), supportEvent);
        eventTracker.openPage(this, "shuttle_self_serve", supportEvent);
    }

    private void drawRoutePolyline(TrackResponse.GeoPointsResponse gpResponse) {
        // Runs only when the map is ready and stop points are present. The path points become one
        // polyline, each stop point becomes a stop pin, and the camera is fitted to the stops.
        if (mapHelper.isMapReady() && null != gpResponse && gpResponse.stopGeoPoints != null) {
            List<LatLng> latLngs = new ArrayList<>();
            for (GeoPoint geoPoint : gpResponse.patheWayGeoPoints) {
                latLngs.add(MapUtils.toLatLng(geoPoint));
            }
            List<LatLng> latLngsStops = new ArrayList<>();
            for (GeoPoint geoPoint : gpResponse.stopGeoPoints) {
                latLngsStops.add(MapUtils.toLatLng(geoPoint));
            }
            MapUtils.drawPolyline(mapHelper, latLngs, this.getResources().getColor(R
                    .color.primary_stop_colour));
            MapUtils.drawMarkers(this.mapHelper, latLngsStops, R.drawable.icon_map_stop);
            MapCameraUpdate.Builder builder = new MapCameraUpdate.Builder();
            // initRoute follows this with a pickup-to-drop fit unless the user has moved the
            // camera, so this stop-wide view stays only in that case.
            builder.include(latLngsStops);
            mapHelper.moveCamera(builder.build());
        }
    }

    /**
     * Needs both a loaded track and a ready map. It is called from onTrackLoaded and from
     * onMapReady, and whichever of the two arrives last does the drawing.
     */
    private void initRoute(TrackResponse.GeoPointsResponse gpResponse, MapController mapController) {
        if (null != gpResponse && mapController != null && mapController.isMapReady()) {
            // The pickup stop is given to the tracker as its start point, together with the
            // shuttle category.
            routeTracker.setStart(new LatLng(pickUpStop.lat, pickUpStop.lng));
            routeTracker.setCategoryInfo(new CabCategoryInfo("shuttle", "shuttle", null));
            drawRoutePolyline(gpResponse);
            removeEtaMarker();
            updateMarkers(pickUpStop.lat,
                    pickUpStop.lng, dropStop.lat, dropStop.lng);
            if (!userMovedCamera) {
                fitCameraToRoute(pickUpStop.lat,
                        pickUpStop.lng, dropStop.lat, dropStop.lng);
            }
        }
    }

    /**
     * Despite the parameter names, the second point is the pickup or the drop stop depending on
     * the caller. The center and zoom are saved to GeoUtils even when the map is not ready. If the
     * move throws IllegalStateException, the same two points are retried with the screen width and
     * height set on the update.
     */
    private void fitCameraToRoute(double cabLatitude, double cabLongitude, double pickUpLatitude,
                                  double pickUpLongitude) {
        LatLng cabLatLng = new LatLng(cabLatitude, cabLongitude);
        LatLng pickUpLatLng = new LatLng(pickUpLatitude, pickUpLongitude);
        GeoUtils.saveCenter(cabLatLng, GeoUtils.computeZoom(cabLatLng, pickUpLatLng));
        if (null != mapHelper && mapHelper.isMapReady()) {
            try {
                MapCameraUpdate.Builder cameraUpdateBuilder = new MapCameraUpdate.Builder();
                cameraUpdateBuilder.include(cabLatLng);
                cameraUpdateBuilder.include(MapUtils.toMapPoint(pickUpLatLng));
                mapHelper.moveCamera(cameraUpdateBuilder.build());
            } catch (IllegalStateException e) {
                MapCameraUpdate.Builder cameraUpdateBuilder = new MapCameraUpdate.Builder();
                cameraUpdateBuilder.include(cabLatLng);
                cameraUpdateBuilder.include(MapUtils.toMapPoint(pickUpLatLng));
                cameraUpdateBuilder.setWidth(DeviceInfo.getScreenWidth());
                cameraUpdateBuilder.setHeight(DeviceInfo.getScreenHeight());
                mapHelper.moveCamera(cameraUpdateBuilder.build());
            }
        }
    }

    private void updateMarkers(double pickupLat, double pickupLng, double dropLat, double
            dropLng) {
        // Pins are only replaced while the map is ready. Before that, existing pin references stay
        // as they are.
        if (null != mapHelper && mapHelper.isMapReady()) {
            // Each old pin is removed if it exists, and new ones are then added.
            if (null != startMarker) {
                startMarker.remove();
            }
            if (null != endMarker) {
                endMarker.remove();
            }
            startMarker = MapUtils.addMarker(
                    mapHelper,
                    new MarkerOptions()
                            .position(new LatLng(pickupLat, pickupLng))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.anim_src_marker)));
            endMarker = MapUtils.addMarker(
                    mapHelper,
                    new MarkerOptions()
                            .position(new LatLng(dropLat, dropLng))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.dest_marker)));
        }
    }

    /**
     * Positions are dropped until onMapReady creates the tracker. Otherwise the tracker takes
     * position, accuracy and bearing, then redraws the cab.
     */
    private void updateCabLocation(double lat, double lng, float accuracy, float bearing) {
        if (null != routeTracker) {
            routeTracker.updatePosition(new LatLng(lat, lng), accuracy, bearing);
            routeTracker.refresh();
        }
    }

    /**
     * Fits the camera to a single point, with the same IllegalStateException retry using the
     * screen size as fitCameraToRoute.
     */
    private void moveCameraTo(double lat, double lng) {
        if (mapHelper.isMapReady()) {
            LatLng mapCenter = new LatLng(lat, lng);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mapCenter);
            try {
                MapCameraUpdate.Builder cameraUpdateBuilder = new MapCameraUpdate.Builder();
                cameraUpdateBuilder.include(MapUtils.toMapPoint(mapCenter));
                mapHelper.moveCamera(cameraUpdateBuilder.build());
            } catch (IllegalStateException e) {
                MapCameraUpdate.Builder cameraUpdateBuilder = new MapCameraUpdate.Builder();
                cameraUpdateBuilder.include(MapUtils.toMapPoint(mapCenter));
                cameraUpdateBuilder.setWidth(DeviceInfo.getScreenWidth());
                cameraUpdateBuilder.setHeight(DeviceInfo.getScreenHeight());
                mapHelper.moveCamera(cameraUpdateBuilder.build());
            }
        }
    }

    /**
     * Removes any old ETA pin and the pickup pin, then adds a pin image built from the ETA text,
     * the unit min and a blank marker drawable. The anchor puts the bottom center of that image on
     * the pickup point.
     */
    private void showEtaMarker(double lat, double lng, String pickupEta) {
        if (etaMarker != null) {
            etaMarker.remove();
            etaMarker = null;
        }

        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }

        etaMarker = MapUtils.addMarker(
                mapHelper,
                new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .anchor(0.5f, 1.0f)
                        .icon(BitmapDescriptorFactory.fromBitmap(com.lorvinor.customer.utils.StringUtils.createEtaMarker(getApplicationContext(),
                                pickupEta, "min", R.drawable.map_marker_blank)))
        );
    }
}

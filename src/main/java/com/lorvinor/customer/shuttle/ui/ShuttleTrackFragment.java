/*
 * Shows live tracking of a booked shuttle ride. It reads the booking ids from its arguments and
 * fetches either ride details (when srn is positive) or pass details, then builds a child map
 * fragment. Once the map is ready, it draws the route and stops and starts a repeating poll. Each
 * poll result updates the status texts, the pickup or drop stop card, the pickup, drop and ETA
 * markers, and the vehicle position through CabPathTracker, and reports pickup, cancellability and
 * pass-time state to the host activity through ShuttleTrackListener. The callbacks share fields
 * such as shuttleResponse, rideFound, hasBooking and the marker references. onMapReady, onResume
 * and connectivity events start polling only once shuttleResponse is non-null. Polling stops in
 * onStop, when an exiting error dialog appears, and when a poll reports no booking, which also
 * returns to MainActivity.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.CabPathTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.map.MapController;
import com.lorvinor.customer.map.MapReadyListener;
import com.lorvinor.customer.map.utils.RouteBounds;
import com.lorvinor.customer.map.utils.MapUtils;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CabCategoryInfo;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.shuttle.model.GeoPoint;
import com.lorvinor.customer.shuttle.model.ShuttleDetailResponse;
import com.lorvinor.customer.shuttle.model.ShuttleRideResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePickupResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePollResponse;
import com.lorvinor.customer.ui.MainActivity;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import yoda.analytics.Analytics;
import yoda.analytics.AnalyticsTracker;
import yoda.sos.SosIntentBuilder;
import de.greenrobot.event.EventBus;
import yoda.utils.StringUtils;

/**
 * Implements MapReadyListener so that map-dependent drawing waits for the child map fragment to
 * become ready. Its own onClick is registered only on the SOS image; the back button and the stop
 * picture go through placeClickListener instead.
 */
public class ShuttleTrackFragment extends Fragment implements MapReadyListener, View.OnClickListener {
    /**
     * Also passed as the request tag for the ride-detail, live-track and image requests, so
     * cancelRequests(TAG) in stopPollingAndExit cancels those together.
     */
    private static final String TAG = "ShuttleTrackFragment";
    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    private static final String EXTRA_SRN = "srn";
    private static final String EXTRA_SPRN = "sprn";
    private static final String EXTRA_LIVE_TRIP_ID = "live_trip_id";
    private static final String EXTRA_TRIP_ID = "trip_id";
    private static final String EXTRA_SHUTTLE_PASS = "SHUTTLE_PASS";
    private static final String EXTRA_HAS_BOOKING_BEGUN = "has_started";
    /**
     * In milliseconds; used whenever the configuration gives no positive polling interval.
     */
    private static final long DEFAULT_POLL_DURATION = 5000L;
    private ImageView placeImage;
    private ImageView pointMarkerImage;
    private TextView busTitleText, vehicleText, busNumberText, tripStatusText, dropTimeText, stopTitleText;
    private TextView stopAddressText, stopText, shuttleStatusText, shuttleTimeText, noInternetText, dayText, sleepingMessageText;
    private RelativeLayout shuttleOverlay;
    private View rootView;
    private ProgressBar progressBar;
    private ProgressDialog loadingDialog;
    private CabPathTracker cabTracker;
    private MapController map;
    private Marker pickupMarker, dropMarker, etaMarker;
    private Activity mActivity;
    private ShuttleRideResponse shuttleResponse;
    /**
     * A positive srn selects the ride-detail request, otherwise the pass request by sprn.
     * passCallback can overwrite srn, and bindTrackShuttleResponse can replace tripId and
     * liveTripId; each poll reads the current values.
     */
    private int sprn, srn, tripId, liveTripId;
    /**
     * hasBooking starts from the arguments and is then refreshed by every poll. passConfirmed
     * stays true once the host has matched the pass time.
     */
    private boolean userVisible, hasBooking = false, passConfirmed;
    /**
     * A boxed Boolean, so it has three states: null before any result, TRUE after a usable ride,
     * and FALSE after a recorded failure. setUserVisibleHint retries the fetch only on FALSE.
     */
    private Boolean rideFound;
    private Handler pollHandler;
    private AppComponent appService;
    private ShuttleTrackListener listener;
    private ImageView sosImage;
    private String imageUrl;
    /**
     * Handles the ride-detail request. Failures show a dialog only while the page is visible to
     * the user and are otherwise logged silently. Success hands cancel reasons and share text to
     * the host and binds the stop card. This callback and the others are fields, so the
     * WeakReferences passed with requests stay reachable for as long as the fragment exists.
     */
    private final ResultCallback detailCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // Results that arrive after the fragment has started being removed are dropped, so no
            // dialog or view update runs for a fragment that is going away.
            if (isRemoving()) return;
            // Separates server failures and timeouts from being offline. An offline failure shows
            // no dialog here; the offline UI is driven by onEvent(ConnectivityChangedEvent).
            if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(mActivity)) {
                if (userVisible) {
                    showErrorDialog(getString(R.string.connection_time_out_error_title), getString(R.string.generic_failure_desc), true);
                    ShuttleAnalytics.logApiFailure("Call driver", "NA",
                            ShuttleAnalytics.getFailureReason(throwable), true, getString(R.string.generic_failure_desc));

                } else {
                    ShuttleAnalytics.logSilentFailure("Call driver");
                }
                // rideFound is set only when the network is up. An offline failure therefore
                // leaves it unchanged, and recovery comes from the ConnectivityChangedEvent handler
                // instead.
                rideFound = false;
            }
            OLog.logError(TAG, "mShuttleDetailRequester" + throwable);

        }

        @Override
        public void onSuccess(Object response) {
            if (isRemoving()) return;
            // Stored before the status check, so a non-null FAILURE response is kept as well.
            // onMapReady, onResume and onEvent test shuttleResponse only for null.
            shuttleResponse = (ShuttleRideResponse) response;
            // These defaults are used when the response is null or when a FAILURE response has an
            // empty header or text.
            String title = getString(R.string.connection_time_out_error_title);
            String message = getString(R.string.generic_failure_desc);

            if (shuttleResponse != null) {
                // A FAILURE status can carry its own header and text, which replace the defaults
                // one by one. For example, an empty header with a non-empty text keeps the
                // time-out title but shows the server's message.
                if (shuttleResponse.getStatus().equalsIgnoreCase("FAILURE")) {
                    if (StringUtils.isNotEmpty(shuttleResponse.getHeader()))
                        title = shuttleResponse.getHeader();
                    if (StringUtils.isNotEmpty(shuttleResponse.getText()))
                        message = shuttleResponse.getText();
                    if (userVisible) {
                        // Passes 200 where the throwable path passes a failure reason, because
                        // here the request itself returned and only the body reported failure.
                        ShuttleAnalytics.logApiFailure("Call driver", "NA", 200,
                                true, getString(R.string.generic_failure_desc));
                        showErrorDialog(title, message, true);
                    } else {
                        ShuttleAnalytics.logSilentFailure("Call driver");
                    }
                    rideFound = false;
                } else {
                    // The progress bar is hidden and the stop image becomes tappable before the
                    // map is built. The map becoming ready later triggers onMapReady, which draws
                    // the route and starts polling.
                    progressBar.setVisibility(View.GONE);
                    setStopImageClickable(true);
                    initMapFragment();
                    if (shuttleResponse.getResponse().getCancelReasons() != null) {
                        listener.setCancelReasons((ArrayList<String>) shuttleResponse.getResponse().getCancelReasons());
                    }
                    ShuttleRideResponse.TrackRide trackRideResponse = shuttleResponse.getResponse().getTrackRideResponse();
                    // Setting rideFound to TRUE stops setUserVisibleHint from fetching again.
                    rideFound = true;
                    listener.setShareText(shuttleResponse.getResponse().getShareText().getText());
                    // This fills only the text card. The route is drawn later by the other
                    // bindTrackRide overload, called from onMapReady.
                    bindTrackRide(trackRideResponse);
                }
            } else {
                if (userVisible) {
                    showErrorDialog(title, message, true);
                    ShuttleAnalytics.logApiFailure("Call driver", "NA", 200,
                            true, getString(R.string.generic_failure_desc));
                } else {
                    ShuttleAnalytics.logSilentFailure("Call driver");
                }
                rideFound = false;
            }
        }
    };
    /**
     * Handles the pass-detail request used when srn is not positive. It fills the card from the
     * pass's pickup stop and takes srn from the response. It never sets rideFound or
     * shuttleResponse, so a failed pass fetch is not retried by setUserVisibleHint, and onMapReady
     * draws no route and starts no polling in this mode.
     */
    private final ResultCallback passCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable throwable) {
            if (isRemoving()) return;
            if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(mActivity)) {
                if (userVisible) {
                    showErrorDialog(getString(R.string.connection_time_out_error_title), getString(R.string.generic_failure_desc), true);
                    ShuttleAnalytics.logApiFailure("Track Pass", "NA",
                            ShuttleAnalytics.getFailureReason(throwable), true, getString(R.string.generic_failure_desc));

                } else {
                    ShuttleAnalytics.logSilentFailure("Track Pass");
                }
            }
            OLog.logError(TAG, "mShuttleDetailRequester" + throwable);
        }

        @Override
        public void onSuccess(Object response) {
            if (isRemoving()) return;
            ShuttleDetailResponse detailResponse = (ShuttleDetailResponse) response;
            // A null or invalid response only hides the progress bar; no dialog is shown.
            if (detailResponse != null && detailResponse.isValid()) {
                ShuttleRideResponse.TrackRide trackRide = detailResponse.getResponse().getTrackRide();
                busTitleText.setText(getString(R.string.live_trip_shuttle_no_text) + " " + trackRide.getShuttleNo());
                stopText.setText(getString(R.string.pick_up_point));
                tripStatusText.setText(R.string.text_pickup_time);
                bindStopModel(trackRide.getPickUpModel());
                pointMarkerImage.setImageResource(R.drawable.ic_point_pickup);
                // Later fetchTrackDetails calls test this field, so a positive srn here switches
                // them to the ride-detail request. Live-track polls and SOS requests also use this
                // srn.
                srn = detailResponse.getResponse().getSrn();
                initMapFragment();
                vehicleText.setText(trackRide.getVehicleNo());
                dropTimeText.setText(trackRide.getPickUpTime());
                shuttleOverlay.setVisibility(View.VISIBLE);
                // bindStopModel has just stored imageUrl and started loading it. The picture is
                // made tappable only when that URL is non-empty.
                if (StringUtils.isNotEmpty(imageUrl))
                    setStopImageClickable(true);

            }
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Loads the stop picture. On failure the click listener is removed, so tapping a stop without
     * a picture opens nothing. On success the bitmap becomes the image's background.
     */
    private final ResultCallback stopImageCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (isRemoving()) return;
            OLog.logError(TAG, "Fetching Stop Image failed " + throwable);
            placeImage.setOnClickListener(null);
        }

        @Override
        public void onSuccess(Object response) {
            if (isRemoving()) return;
            placeImage.setBackgroundDrawable(new BitmapDrawable(getResources(), ((Bitmap) response)));
        }
    };
    /**
     * Handles the back button, which cancels requests and polling and opens MainActivity, and taps
     * on the stop picture, which open a full-size image dialog.
     */
    private final View.OnClickListener placeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backImageView:
                    stopPollingAndExit(true);
                    break;
                case R.id.place_image:
                    Analytics.trackEvent("Shuttle_stop_picture");
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    ImageDialogFragment newFragment = ImageDialogFragment.newInstance();
                    // The dialog opens only when a stop image URL was bound. With no URL the tap
                    // is tracked but nothing is shown.
                    if (imageUrl != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("selected_image", imageUrl);
                        newFragment.setArguments(bundle);
                        newFragment.show(fragmentTransaction, "IMAGE_FRAGMENT");
                    }
                    break;
            }
        }
    };
    /**
     * Handles each live-track poll. A failure is only logged; pollRunnable reposts itself
     * regardless of the result, so the next tick tries again.
     */
    private ResultCallback trackCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable throwable) {
            OLog.logError("Polling onFailure");
        }

        @Override
        public void onSuccess(Object response) {
            if (isRemoving()) return;
            ShuttlePollResponse shuttlePollResponse = (ShuttlePollResponse) response;
            // A null response, or one reporting that no booking is present, ends polling and
            // navigates to MainActivity.
            if (shuttlePollResponse == null || !shuttlePollResponse.getResponse().getTrackShuttle().isBookingPresent()) {
                OLog.logDebug(ShuttleTrackFragment.TAG, "Shuttle Booking not present");
                stopPollingAndExit(true);
            }
            // A non-null response is bound even when it reports no booking.
            if (shuttlePollResponse != null) {
                bindTrackShuttle(shuttlePollResponse.getResponse());
            }
        }

    };
    /**
     * Each run requests live tracking only when the map is ready, then reposts itself. The loop
     * therefore continues until some caller removes it with removeCallbacks.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipping the fetch while the map is not ready still keeps the loop alive, so
            // tracking begins on the first tick after the map becomes ready.
            if (map != null && map.isMapReady()) {
                fetchLiveTrackDetails();
            }

            final ConfigurationResponse configurationResponse = appService.getConfigProvider().getConfigurationResponse();
            int pollInterval = -1;

            if (configurationResponse != null) {
                pollInterval = configurationResponse.getShuttleTrackRidePolling();
            }

            // The configured interval is in seconds. For example, 10 gives 10 × 1000 = 10000 ms. A
            // zero, a negative value or a missing configuration falls back to 5000 ms.
            if (pollInterval > 0) {
                pollHandler.postDelayed(this, pollInterval * 1000);
            } else {
                pollHandler.postDelayed(this, DEFAULT_POLL_DURATION);
            }

        }
    };


    /**
     * Requests a square bitmap whose side is the driver_image_size dimension, in RGB_565 (two
     * bytes per pixel). The result arrives in stopImageCallback.
     */
    private void loadStopImage(String url) {
        int dimensionSize = getResources().getDimensionPixelSize(R.dimen.driver_image_size);
        appService.loadImage(new WeakReference<>(stopImageCallback), url, dimensionSize, dimensionSize, Bitmap.Config.RGB_565, TAG);
    }

    /**
     * Maps exact upper-case trip statuses to a background colour. This match is case-sensitive,
     * unlike tripStatusTextColor. "ON TIME" and "CONFIRMED" share the green colour, and any
     * unlisted status gets a transparent background.
     */
    private int statusColor(String status) {
        int color;
        switch (status) {
            case "ON TIME":
                color = getResources().getColor(R.color.track_ride_ola_money_green);
                break;
            case "CONFIRMED":
                color = getResources().getColor(R.color.track_ride_ola_money_green);
                break;
            case "DELAYED":
                color = getResources().getColor(R.color.ola_red_dark);
                break;
            case "SCHEDULED":
                color = getResources().getColor(R.color.ola_orange_light_upcoming);
                break;
            case "NOT STARTED":
                color = getResources().getColor(R.color.ola_gray_light_searchtext);
                break;
            default:
                color = getResources().getColor(R.color.transparent);
        }
        return color;
    }

    /**
     * Text is white for every status except "PICKUP TIME" in any letter case, which uses the
     * darker text colour.
     */
    private int tripStatusTextColor(String status) {
        int color = getResources().getColor(R.color.ola_white);
        if ("PICKUP TIME".equalsIgnoreCase(status))
            color = getResources().getColor(R.color.ola_vm_text_color);
        return color;
    }

    /**
     * Returns early when both markers already exist, so repeated polls do not stack markers. If
     * only one exists, both are removed and re-added so they stay a pair. Both positions come from
     * shuttleResponse's track ride, so the ride details must already be loaded.
     */
    private void showPickupAndDropMarkers() {

        if (pickupMarker != null && dropMarker != null) {
            return;
        }
        removeDropMarker();
        removePickupMarker();
        pickupMarker = MapUtils.addMarker(map, new MarkerOptions().position(new LatLng(shuttleResponse.getResponse().getTrackRideResponse().getPickUpLocation().getLat(),
                shuttleResponse.getResponse().getTrackRideResponse().getPickUpLocation().getLng())).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_eta)));
        dropMarker = MapUtils.addMarker(map, new MarkerOptions().position(new LatLng(shuttleResponse.getResponse().getTrackRideResponse().getDropLocation().getLat(),
                shuttleResponse.getResponse().getTrackRideResponse().getDropLocation().getLng())).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_icon)));

    }

    /**
     * Each remove helper also clears its field, so the null checks here and in
     * showPickupAndDropMarkers know the marker is gone and can add it again.
     */
    private void removeDropMarker() {
        if (dropMarker != null) {
            dropMarker.remove();
            dropMarker = null;
        }
    }

    private void removeEtaMarker() {

        if (etaMarker != null) {
            etaMarker.remove();
            etaMarker = null;
        }
    }

    private void removePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
    }

    /**
     * Uses srn as the SOS booking id. It comes from the arguments or, in pass mode, from the pass
     * response.
     */
    private void sendSosRequest() {
        SosIntentBuilder sosRequest = SosIntentBuilder.create(mActivity);
        sosRequest.setBookingId(String.valueOf(srn));
        sosRequest.setCategoryId("ola_shuttle");
        sosRequest.launch();
    }

    private boolean hasBookingStarted() {
        return hasBooking;
    }

    /**
     * NEW_TASK with CLEAR_TOP brings an existing MainActivity to the front and finishes the
     * activities above it.
     */
    private void navigateToMain() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sends the current liveTripId, tripId and srn, which bindTrackShuttleResponse or passCallback
     * may have changed since the previous poll.
     */
    private void fetchLiveTrackDetails() {
        appService.getShuttleRequester().fetchLiveTrack(new WeakReference<>(trackCallback), liveTripId, tripId, srn, TAG);
    }

    /**
     * Attaches a map at zoom 17, without the my-location layer, to container_map and replaces the
     * map field. Readiness is reported back through onMapReady on this fragment.
     */
    private void initMapFragment() {
        MapController.MapFragmentBuilder builder = new MapController.MapFragmentBuilder();
        builder.setZoom(17f);
        builder.setMapReadyListener(this);
        builder.setMyLocationEnabled(false);
        builder.attachTo(getChildFragmentManager(), R.id.container_map);
        map = builder.build();

    }

    /**
     * Shown by onEvent when connectivity drops. Polling is not stopped here.
     */
    private void showNoInternet() {
        noInternetText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        noInternetText.setText(getString(R.string.no_internet));
    }

    private void hideNoInternetAndShowMap() {
        setStopImageClickable(true);
        noInternetText.setVisibility(View.GONE);
    }

    /**
     * The Handler is created on the first call and binds to the calling thread's Looper. post
     * schedules an immediate first tick, after which the runnable reschedules itself. Callers that
     * might already have a loop running remove it first so that only one loop runs.
     */
    private void startPolling() {
        if (pollHandler == null) {
            pollHandler = new Handler();
        }
        pollHandler.post(pollRunnable);
    }

    /**
     * Stops tracking (the polling of the live trip) while the host shows a message over it, and
     * starts it again afterwards.
     */
    public void setTrackEnabled(boolean enabled) {
        // Removing any pending run before posting keeps a single loop running. Disabling cancels
        // requests and polling but does not leave the screen.
        if (enabled) {
            if (pollHandler != null) {
                pollHandler.removeCallbacks(pollRunnable);
            }
            startPolling();
        } else {
            stopPollingAndExit(false);
        }
    }

    /**
     * Passing null detaches the listener, so the stop picture ignores taps.
     */
    private void setStopImageClickable(boolean clickable) {
        View.OnClickListener clickListener = clickable ? placeClickListener : null;
        placeImage.setOnClickListener(clickListener);
    }

    private void notifyPickedUp(boolean isPickedUp) {
        listener.setPickedUpMode(isPickedUp);
    }

    /**
     * Creates the vehicle tracker on the now-ready map with a "shuttle" category. It draws the
     * route and starts polling only when ride details have already arrived; in pass mode
     * shuttleResponse stays null, so neither happens here.
     */
    @Override
    public void onMapReady() {
        AnalyticsTracker.trackScreen("Shuttle track fragment");
        cabTracker = new CabPathTracker(mActivity.getApplicationContext(), map);
        CabCategoryInfo shuttleCategory = new CabCategoryInfo("shuttle", "shuttle", null);
        cabTracker.setCategoryInfo(shuttleCategory);
        if (shuttleResponse != null) {
            bindTrackRide(shuttleResponse);
            startPolling();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Later code uses mActivity for the app component, dialogs, intents and the
        // ShuttleTrackListener cast.
        this.mActivity = (FragmentActivity) activity;
    }

    /**
     * Only the SOS image registers this listener, so every call here is an SOS press.
     */
    @Override
    public void onClick(View view) {
        Analytics.trackEvent("Carpool SOS Pressed", new HashMap<>());
        sendSosRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on mActivity, which onAttach sets before onCreate runs in the fragment lifecycle.
        appService = ((OlaApp) mActivity.getApplication()).getAppComponent();
        loadingDialog = new ProgressDialog(mActivity, R.style.TransparentProgressDialog);
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        loadingDialog.setCancelable(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shuttle_track_ride, container, false);
        // The host activity must implement ShuttleTrackListener; otherwise this cast throws
        // ClassCastException.
        listener = (ShuttleTrackListener) mActivity;
        busTitleText = (TextView) rootView.findViewById(R.id.bus_title);
        vehicleText = (TextView) rootView.findViewById(R.id.bus_category);
        busNumberText = (TextView) rootView.findViewById(R.id.bus_number);
        tripStatusText = (TextView) rootView.findViewById(R.id.trip_status);
        dropTimeText = (TextView) rootView.findViewById(R.id.trip_drop_time);
        dayText = (TextView) rootView.findViewById(R.id.day);
        stopTitleText = (TextView) rootView.findViewById(R.id.stop_title);
        stopAddressText = (TextView) rootView.findViewById(R.id.stop_address);
        stopText = (TextView) rootView.findViewById(R.id.stop);
        placeImage = (ImageView) rootView.findViewById(R.id.place_image);
        FrameLayout mapFragmentLayout = (FrameLayout) rootView.findViewById(R.id.container_map);
        pointMarkerImage = (ImageView) rootView.findViewById(R.id.point_marker);
        shuttleStatusText = (TextView) rootView.findViewById(R.id.shuttle_status);
        shuttleTimeText = (TextView) rootView.findViewById(R.id.shuttle_time_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_loading);
        noInternetText = (TextView) rootView.findViewById(R.id.no_internet_errorText);
        TextView rateRideText = (TextView) rootView.findViewById(R.id.rateRideText);
        shuttleOverlay = (RelativeLayout) rootView.findViewById(R.id.shuttle_overlay);
        sleepingMessageText = (TextView) rootView.findViewById(R.id.shuttle_sleeping_message);
        sosImage = (ImageView) rootView.findViewById(R.id.sos_image);
        sosImage.setOnClickListener(this);
        Bundle bundle = getArguments();
        // Without arguments there are no ids to track, so an error dialog is shown whose OK button
        // leaves the screen.
        if (bundle != null) {
            liveTripId = bundle.getInt(EXTRA_LIVE_TRIP_ID, 0);
            tripId = bundle.getInt(EXTRA_TRIP_ID, 0);
            srn = bundle.getInt(EXTRA_SRN, 0);
            sprn = bundle.getInt(EXTRA_SPRN);
            bundle.getBoolean(EXTRA_SHUTTLE_PASS, false);
            hasBooking = bundle.getBoolean(EXTRA_HAS_BOOKING_BEGUN, false);
            progressBar.setVisibility(View.VISIBLE);
            Log.i(TAG, "mLiveTripId:" + liveTripId + " mTripId: " + tripId + " mSrn: " + srn + " mHasBooking:" + hasBooking);
            // fetchTrackDetails tests the srn field just read here to choose between the
            // ride-detail and pass-detail requests.
            fetchTrackDetails(liveTripId, tripId, srn, sprn);
        } else {
            showErrorDialog(getString(R.string.connection_time_out_error_title), getString(R.string.generic_failure_desc), true);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * EventBus delivers ConnectivityChangedEvent to this method by its name, between onStart
     * registration and onStop unregistration. On reconnect it restarts polling only if ride
     * details were loaded, removing any pending run first so two loops never run.
     */
    public void onEvent(ConnectivityChangedEvent e) {
        if (e.isConnected()) {
            if (shuttleResponse != null) {
                if (pollHandler != null)
                    pollHandler.removeCallbacks(pollRunnable);
                startPolling();
            }
            hideNoInternetAndShowMap();
        } else {
            showNoInternet();
            // The stop picture stays untappable while offline; hideNoInternetAndShowMap makes it
            // tappable again on reconnect.
            setStopImageClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the polling that onStop removed, but only once ride details exist.
        if (shuttleResponse != null) {
            startPolling();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so connectivity events arrive
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Passes false, so requests and polling end but the screen stays.
        stopPollingAndExit(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // userVisible also decides whether later failures show a dialog or are only logged.
        userVisible = isVisibleToUser;
        // Retries only after a recorded failure (FALSE). A null rideFound means no result yet, so
        // no extra request is sent.
        if (isVisibleToUser && rideFound != null && rideFound.equals(Boolean.FALSE)) {
            fetchTrackDetails(liveTripId, tripId, srn, sprn);
        }
    }

    /**
     * Cancels the tagged requests and the pending poll. With true it also opens MainActivity; with
     * false it only stops tracking.
     */
    public void stopPollingAndExit(boolean isFinishActivity) {
        appService.cancelRequests(TAG);
        if (pollHandler != null)
            pollHandler.removeCallbacks(pollRunnable);
        OLog.logError(TAG, "stopPollingAndFinish failed");
        if (isFinishActivity)
            navigateToMain();
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. When finishOnOk is true, polling is
     * removed as soon as the dialog shows, and OK then leaves through stopPollingAndExit(true).
     */
    private void showErrorDialog(String errorTitle, String errorMsg, final boolean finishOnOk) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog mDialog = new AlertDialog.Builder(mActivity).setView(layout).create();
        TextView title = (TextView) layout.findViewById(R.id.item_header);
        title.setText(errorTitle);
        TextView msg = (TextView) layout.findViewById(R.id.item_message);
        msg.setText(errorMsg);
        View okButton = layout.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (finishOnOk) {
                    stopPollingAndExit(true);
                }
            }
        });
        mDialog.setCancelable(false);
        mDialog.show();
        if (pollHandler != null && finishOnOk)
            pollHandler.removeCallbacks(pollRunnable);
    }

    /**
     * Packs the ids and flags into arguments so that onCreateView can read them back after the
     * fragment is recreated.
     */
    public static ShuttleTrackFragment newInstance(final int srn, final int sprn, final int tripId, final int liveTripId,
                                                   boolean hasStarted, boolean isShuttlePass) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SRN, srn);
        bundle.putInt(EXTRA_SPRN, sprn);
        bundle.putInt(EXTRA_TRIP_ID, tripId);
        bundle.putInt(EXTRA_LIVE_TRIP_ID, liveTripId);
        bundle.putBoolean(EXTRA_HAS_BOOKING_BEGUN, hasStarted);
        bundle.putBoolean(EXTRA_SHUTTLE_PASS, isShuttlePass);
        ShuttleTrackFragment fragment = new ShuttleTrackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called by the host with a pickup response. The new tripId and liveTripId take effect from
     * the next poll even before the views exist; the vehicle and time texts are updated only once
     * onCreateView has created them.
     */
    public void bindTrackShuttleResponse(ShuttlePickupResponse pickupResponse) {
        tripId = pickupResponse.getResponse().getTripId();
        liveTripId = pickupResponse.getResponse().getLiveTripId();
        if (vehicleText != null) {
            vehicleText.setText(pickupResponse.getResponse().getVehicleNo());
            try {
                Date tripDate;
                // The pattern needs a numeric zone offset such as +0530. The time is re-formatted
                // in the device's default zone as a 12-hour clock, so 19:45 shows as 07:45 PM. On
                // a parse failure the time text is left unchanged.
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                tripDate = inputDateFormat.parse(pickupResponse.getResponse().getPickUpTime());
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("hh:mm a");
                dropTimeText.setText(outputDateFormat.format(tripDate));
            } catch (ParseException e) {
                OLog.logError("ParseException" + e.getMessage());
            }
        }

    }

    /**
     * Chooses the request by the field srn rather than the parameter. A positive value requests
     * ride details by liveTripId, tripId and srn; zero or below requests pass details by sprn
     * alone.
     */
    private void fetchTrackDetails(int liveTripId, int tripId, int srn, int sprn) {
        if (this.srn > 0)
            appService.getShuttleRequester().fetchTrackRide(new WeakReference<>(detailCallback), liveTripId, tripId, srn, TAG);
        else
            appService.getShuttleRequester().fetchPassDetails(new WeakReference<>(passCallback), sprn);
    }

    private void bindTrackRide(ShuttleRideResponse shuttleResponse) {
        // Does nothing until the map is ready and stop points exist. It draws the path polyline,
        // then adds stop markers, then fits the camera to the stops rather than to the whole path.
        if (map.isMapReady() && shuttleResponse.getResponse().getGeopointsResponse() != null
                && shuttleResponse.getResponse().getGeopointsResponse().getStopGeoPoints() != null) {
            List<LatLng> pathPoints = new ArrayList<>();
            for (GeoPoint geoPoint : shuttleResponse.getResponse().getGeopointsResponse().getPatheWayGeoPoints()) {
                pathPoints.add(MapUtils.toLatLng(geoPoint));
            }
            MapUtils.drawPolyline(map, pathPoints, getResources().getColor(R.color.primary_stop_colour));
            List<LatLng> stopsPoints = new ArrayList<>();
            for (GeoPoint geoPoint : shuttleResponse.getResponse().getGeopointsResponse().getStopGeoPoints()) {
                stopsPoints.add(MapUtils.toLatLng(geoPoint));
            }
            MapUtils.addMarkers(map, stopsPoints, R.drawable.secondary_stop);
            map.moveCamera(new RouteBounds.CameraUpdateBuilder().setPoints(stopsPoints).build());
        }
    }

    /**
     * Fills the text card from ride details. It shows the drop stop once the rider is picked up
     * and the pickup stop before that.
     */
    private void bindTrackRide(ShuttleRideResponse.TrackRide trackRide) {
        busTitleText.setText(getString(R.string.live_trip_shuttle_no_text) + " " + trackRide.getShuttleNo());
        vehicleText.setText(trackRide.getVehicleNo());
        if (trackRide.getVehicleModel() != null && trackRide.getShuttleCapacity() != null) {
            // For model "M" and capacity 20, the text reads "M,20 " followed by the seater string;
            // if either value is null the text is left unchanged.
            busNumberText.setText(trackRide.getVehicleModel() + "," + trackRide.getShuttleCapacity() + " " + getString(R.string.seater));
        }
        if (trackRide.isPickedUp()) {
            bindStop(getString(R.string.drop_point), trackRide, R.drawable.ic_point_drop);
        } else {
            bindStop(getString(R.string.pick_up_point), trackRide, R.drawable.ic_point_pickup);
        }
    }

    /**
     * Chooses the stop by comparing the label with the pick_up_point string, so any other label is
     * treated as the drop stop. Only the pickup case shows the pickup location on the host and
     * sets it to pickup mode.
     */
    private void bindStop(String stop, ShuttleRideResponse.TrackRide trackRide, int imageResourceId) {

        ShuttleRideResponse.PickUpStop pickUpStop;
        if (getResources().getString(R.string.pick_up_point).equals(stop)) {
            pickUpStop = trackRide.getPickUpModel();
            listener.setPickupMode(true);
            listener.showPickupLocation(trackRide.getPickUpLocation());
        } else {
            pickUpStop = trackRide.getDropStopModel();
            listener.setPickupMode(false);
        }
        stopText.setText(stop);
        bindStopModel(pickUpStop);
        pointMarkerImage.setImageResource(imageResourceId);
    }

    /**
     * Joins route, neighbourhood and locality with ", " only between the parts that are present.
     * For example, route "Main Rd" with locality "Central" gives "Main Rd, Central", neighbourhood
     * "East" alone gives "East", and all three null gives an empty address. Because bindStop calls
     * this on every poll, the stop image request is sent again on each poll.
     */
    private void bindStopModel(ShuttleRideResponse.PickUpStop pickUpStop) {
        stopTitleText.setText(pickUpStop.getName());
        StringBuilder stopAddress = new StringBuilder();
        if (pickUpStop.getRoute() != null) {
            stopAddress.append(pickUpStop.getRoute());
        }
        if (pickUpStop.getRoute() != null && pickUpStop.getNeighborhood() != null) {
            stopAddress.append(", ").append(pickUpStop.getNeighborhood());
        } else if (pickUpStop.getNeighborhood() != null) {
            stopAddress.append(pickUpStop.getNeighborhood());
        }
        if (pickUpStop.getNeighborhood() != null || pickUpStop.getRoute() != null) {
            if (pickUpStop.getLocality() != null) {
                stopAddress.append(", ").append(pickUpStop.getLocality());
            }
        } else if (pickUpStop.getLocality() != null) {
            stopAddress.append(pickUpStop.getLocality());
        }
        stopAddressText.setText(stopAddress.toString());
        imageUrl = pickUpStop.getImageUrl();
        loadStopImage(imageUrl);
    }

    /**
     * Applies one poll result. Stop and pickup locations are read from shuttleResponse's track
     * ride, so this depends on the ride-detail response loaded earlier.
     */
    private void bindTrackShuttle(ShuttlePollResponse.TrackResponse trackResponse) {
        ShuttlePollResponse.TrackShuttle trackShuttle = trackResponse.getTrackShuttle();
        if (trackShuttle.isSosEnable()) {
            sosImage.setVisibility(View.VISIBLE);
        } else {
            sosImage.setVisibility(View.GONE);
        }
        hasBooking = trackShuttle.hasStarted();
        // The overlay with the server's message covers the card only while showSnooze is set.
        if (trackShuttle.showSnooze) {
            shuttleOverlay.setVisibility(View.VISIBLE);
            sleepingMessageText.setText(trackShuttle.getTrackRideMessage());
        } else {
            shuttleOverlay.setVisibility(View.GONE);
        }
        // Pass cancel information is optional and forwarded only when present; ride cancellability
        // is forwarded on every poll.
        if (trackShuttle.mPassCancelInfo != null)
            listener.setPassCancellable(trackShuttle.mPassCancelInfo.cancellable);
        listener.setCancellable(trackShuttle.isCancellable());
        shuttleStatusText.setText(trackShuttle.getShuttleStatus());
        tripStatusText.setText(trackShuttle.getTripStatus());

        // Trip status time arrives as "day,time"
        String[] tripStatusTimeArray = null;
        if (trackShuttle.getTripStatusTime() != null)
            tripStatusTimeArray = trackShuttle.getTripStatusTime().trim().split(",");

        // For "Today,07:45 PM", the day text becomes "Today" and the time text "07:45 PM". A value
        // with no comma leaves both texts unchanged.
        if (tripStatusTimeArray != null && tripStatusTimeArray.length > 1) {
            dropTimeText.setText(tripStatusTimeArray[1]);
            dayText.setText(tripStatusTimeArray[0]);
            // The pass-time check runs only in pass mode (sprn > 0) and stops once the host has
            // confirmed a match.
            if (sprn > 0) {
                if (!passConfirmed)
                    passConfirmed = listener.isPassTimeMatched(tripStatusTimeArray[1]);
            }

        }

        // A started trip gets status colours, the minutes-ago text, pickup-dependent stops and
        // markers, the ETA marker and the live vehicle position. Before the start, the pickup stop
        // and both markers are always shown.
        if (hasBookingStarted()) {

            tripStatusText.setBackgroundColor(statusColor(trackShuttle.getTripStatus()));
            tripStatusText.setTextColor(tripStatusTextColor(trackShuttle.getTripStatus()));

            // Zero hides the text; 3 shows "3 " followed by the min_ago string.
            if (trackShuttle.getShuttleStatustTime() == 0) {
                shuttleTimeText.setVisibility(View.GONE);
            } else {
                shuttleTimeText.setVisibility(View.VISIBLE);
                shuttleTimeText.setText(trackShuttle.getShuttleStatustTime() + " " + getString(R.string.min_ago));
            }

            // After pickup, the pickup and drop markers are removed and the card switches to the
            // drop stop.
            if (trackShuttle.isPickedUp()) {
                notifyPickedUp(true);
                removePickupMarker();
                removeDropMarker();
                bindStop(getString(R.string.drop_point), shuttleResponse.getResponse().getTrackRideResponse(), R.drawable.ic_point_drop);
            } else {
                notifyPickedUp(false);
                showPickupAndDropMarkers();
                bindStop(getString(R.string.pick_up_point), shuttleResponse.getResponse().getTrackRideResponse(), R.drawable.ic_point_pickup);
            }
            // A non-zero ETA replaces the pickup marker with an ETA marker at the pickup location
            // that shows the number; any drop marker stays. A zero ETA clears all three markers
            // and re-adds pickup and drop only when the rider is not yet picked up.
            if (trackShuttle.getEta() != 0) {
                removeEtaMarker();
                removePickupMarker();
                etaMarker = MapUtils.addMarker(map, new MarkerOptions().position(new LatLng(shuttleResponse.getResponse().getTrackRideResponse().getPickUpLocation().getLat(),
                        shuttleResponse.getResponse().getTrackRideResponse().getPickUpLocation().getLng())).a(0.5f, 1f).icon(BitmapDescriptorFactory.a(com.lorvinor.customer.utils.StringUtils.createEtaMarkerIcon(mActivity.getApplicationContext(), String.valueOf(trackShuttle.getEta())))));
            } else {
                removeDropMarker();
                removePickupMarker();
                removeEtaMarker();
                if (!trackShuttle.isPickedUp())
                    showPickupAndDropMarkers();
            }


            // The tracker exists only after onMapReady. It moves the vehicle using the polled
            // position, accuracy and bearing, then redraws.
            if (cabTracker != null) {
                cabTracker.setPickupLocation(new LatLng(shuttleResponse.getResponse().getTrackRideResponse().getPickUpLocation().getLat(), shuttleResponse.getResponse().getTrackRideResponse().getPickUpLocation().getLng()));
                cabTracker.updateCabLocation(new LatLng(trackResponse.getCabLat(), trackResponse.getCabLng()), trackResponse.getAccuracy(), trackResponse.getBearing());
                cabTracker.refresh();
            }
        } else {
            // When the rider is picked up before the trip is marked started, the host receives
            // false and then true within the same poll.
            notifyPickedUp(false);
            showPickupAndDropMarkers();
            if (trackShuttle.isPickedUp()) {
                notifyPickedUp(true);
            }
            bindStop(getString(R.string.pick_up_point), shuttleResponse.getResponse().getTrackRideResponse(), R.drawable.ic_point_pickup);
        }
        // This is the same object as trackShuttle. The vehicle texts are overwritten only when
        // capacity, number and model are all present.
        ShuttlePollResponse.TrackShuttle trackShuttleResponse = trackResponse.getTrackShuttle();
        if (trackShuttleResponse.getShuttleCapacity() != null && trackShuttleResponse.getVehicleNo() != null && trackShuttleResponse.getVehicleModel() != null) {
            vehicleText.setText(trackShuttleResponse.getVehicleNo());
            busNumberText.setText(trackShuttleResponse.getVehicleModel() + "," + trackShuttleResponse.getShuttleCapacity() + " " + getString(R.string.seater));
        }
    }

    /**
     * Contract the host activity must implement. The fragment pushes stop, cancel, share and
     * pickup state to it, and asks it whether the polled time matches the pass.
     */
    public interface ShuttleTrackListener {
        public void showPickupLocation(GeoPoint geoPoint);

        void setCancelReasons(ArrayList<String> cancelReasons);

        void setPickedUpMode(boolean isPickedUp);

        void setPickupMode(boolean isPickupMode);

        void setShareText(String text);

        void setCancellable(boolean isCancellable);

        void setPassCancellable(boolean isCancellable);

        /**
         * Once this returns true, passConfirmed keeps the result and the fragment stops asking.
         */
        boolean isPassTimeMatched(String startTime);
    }

}

/*
 * Backs the ride-tracking screen. It polls the trip status for one ride, exposes the results
 * through LiveData, and handles drop-location changes, ride cancellation and a places feed.
 * setRideKeys must be called before loadTrackDetails or cancelRide, because both use the stored
 * ride and user ids. Each track response goes to onBookingUpdate, which posts the next
 * loadTrackDetails on the handler. Polling therefore runs as a self-rescheduling chain until
 * stopPolling, a successful cancel, a 404 or onCleared ends it. Most getters read fields from the
 * stored TripStatusResponse and return null when it or the nested part is absent.
 */
package yoda.rearch.core.rideservice.trackride;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.os.Handler;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.CancelResponse;
import com.lorvinor.customer.model.DropResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.feed.PlaceResult;
import com.lorvinor.customer.ui.location.DropType;
import com.lorvinor.feed.ApiClient;
import com.lorvinor.feed.callback.listener.ResultListener;
import com.lorvinor.feed.model.ApiRequest;
import com.lorvinor.feed.model.ApiResult;
import com.lorvinor.feed.state.BoolListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.payment.model.Instrument;
import yoda.rearch.core.AppContainer;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.trackride.model.TrackUpdate;
import yoda.rearch.mapper.PlacesMapper;
import yoda.rearch.models.trip.SoftAllocationInfo;
import yoda.rearch.models.trip.TripStatusResponse;
import yoda.utils.ObjectUtils;
import yoda.waypoints.model.RouteRequest;
import yoda.waypoints.model.Waypoint;

public class TrackViewModel extends OlaViewModel {
    private final TrackRideService repository;
    private String rideId;
    private String userId;
    /**
     * Default delay between polls, in milliseconds. It is used when the response gives no positive
     * next-call interval.
     */
    private final int pollIntervalMs = 5000;
    /**
     * Set only by a successful cancel and cleared by every loadTrackDetails call. While it is
     * true, scheduleNextPoll posts nothing.
     */
    private boolean rideCancelled;
    /**
     * Holds the latest trip status. The getters below and the previous-cab parameters in
     * loadTrackDetails all read from it.
     */
    private MutableLiveData<TripStatusResponse> bookingData = new MutableLiveData<>();
    /**
     * Receives a one-shot Event carrying 404 when the track request fails with that HTTP status.
     */
    private MutableLiveData<Event<Integer>> errorData = new MutableLiveData<>();
    private MutableLiveData<CancelResponse> cancelData = new MutableLiveData<>();
    private MutableLiveData<Boolean> cancelInProgress = new MutableLiveData<>();
    /**
     * Shared channel for drop-update and cancel failures. Each TrackUpdate carries the tag
     * update_drop or cancel_ride, so observers can tell which action it reports.
     */
    private MutableLiveData<TrackUpdate> trackUpdate = new MutableLiveData<>();
    private MutableLiveData<Boolean> successFlag = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ApiResult<PlaceResult>>> placesData = new MutableLiveData<>();
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the view model. Poll callbacks therefore run on that thread.
     */
    final Handler handler = new Handler();
    private CustomerSession appConfig;
    /**
     * Kept in fields so that stopFeed can unregister the same listener instances that startFeed
     * handed to ApiClient.
     */
    private ResultListener<PlaceResult> placesObserver = list -> onPlacesResult(list);
    private BoolListener ignoreObserver = flag -> TrackViewModel.ignore(flag);

    public TrackViewModel() {
        this.repository = new TrackRideService();
        // The session is read once, at construction. buildCityParams, getInstruments and
        // getCurrencySymbol all use this snapshot.
        this.appConfig = (CustomerSession) AppContainer.getInstance().getSessionManager().getUserSession();
        cancelInProgress.setValue(false);
    }

    /**
     * Reverses the incoming list in place before mapping it. If mapping yields nothing, or the
     * input is absent, the raw result is handed on instead. That raw result is already reversed
     * when present, so an empty or null input still reaches placesData.
     */
    private void onPlacesResult(ArrayList<ApiResult<PlaceResult>> result) {
        ArrayList<ApiResult<PlaceResult>> placeModels = new ArrayList<>();
        if (ObjectUtils.isPresent(result)) {
            Collections.reverse(result);
            placeModels = PlacesMapper.map(result);
        }
        if (ObjectUtils.isPresent(placeModels)) {
            placesData.b(placeModels);
        } else {
            placesData.b(result);
        }
    }

    /**
     * Must run before loadTrackDetails and cancelRide. rideId keys both requests, and userId goes
     * into the cancel and route requests.
     */
    public void setRideKeys(String rideId, String userId) {
        this.rideId = rideId;
        this.userId = userId;
    }

    public void loadTrackDetails() {
        // Clearing the flag here means that calling this after a successful cancel resumes
        // polling.
        rideCancelled = false;

        Map<String, String> params = new HashMap<>();
        // Sends the cab position from the previous response, if any, as prev_cab_lat and
        // prev_cab_lng. The first call after construction sends no params.
        TripStatusResponse.CabLocation cabLocation = getCabLocation();
        if (ObjectUtils.isPresent(cabLocation)) {
            params.put("prev_cab_lat", String.valueOf(cabLocation.lat));
            params.put("prev_cab_lng", String.valueOf(cabLocation.lng));
        }

        repository.fetchTrackDetails(params, rideId).a(this, (Resource<TripStatusResponse> trackResource) -> {
            onBookingUpdate(trackResource);
        });
    }

    /**
     * SUCCESS stores the data and schedules the next poll. FAILURE also reschedules, except for a
     * 404, which emits an error Event and returns without rescheduling, so the polling chain ends.
     * LOADING does nothing.
     */
    private void onBookingUpdate(Resource<TripStatusResponse> trackResource) {
        switch (trackResource.status) {
            case "SUCCESS":
                successFlag.setValue(true);
                bookingData.b(trackResource.getData());
                // Scheduling after the data is stored lets scheduleNextPoll read this response's
                // own next-call interval.
                scheduleNextPoll();
                break;
            case "FAILURE":
                HttpsErrorCodes resource = (HttpsErrorCodes) trackResource.getError();
                if ((resource != null) && (resource.httpStatusCode == 404)) {
                    errorData.setValue(new Event<>(404));
                    return;
                }
                scheduleNextPoll();
                break;
            case "LOADING":
                break;
        }
    }

    public LiveData<TripStatusResponse> getBookingData() {
        return bookingData;
    }

    public LiveData<Event<Integer>> getErrorData() {
        return errorData;
    }

    public LiveData<TrackUpdate> getTrackUpdate() {
        return trackUpdate;
    }

    public LiveData<Boolean> getSuccessFlag() {
        return successFlag;
    }

    public MutableLiveData<Boolean> getCancelInProgress() {
        return cancelInProgress;
    }

    public MutableLiveData<ArrayList<ApiResult<PlaceResult>>> getPlacesData() {
        return placesData;
    }

    /**
     * Uses the stored response's next-call interval, in seconds, when it is positive. A value of 8
     * gives 8 * 1000 = 8000 ms; zero, a negative value or a missing response falls back to 5000
     * ms.
     */
    private void scheduleNextPoll() {
        if (rideCancelled) {
            return;
        }
        int intervalMs = pollIntervalMs;
        if (ObjectUtils.isPresent(getBookingData().a()) && getBookingData().a().getNextCallInterval() > 0) {
            intervalMs = getBookingData().a().getNextCallInterval() * 1000;
        }

        // Posts loadTrackDetails again, which keeps the chain going with one pending callback per
        // cycle.
        handler.postDelayed(this::loadTrackDetails, intervalMs);
    }

    public void fetchRouteInfo(RouteRequest request) {
        // Results go to onDropUpdate, which reports through trackUpdate under the update_drop tag.
        repository.fetchRoute(request).a(this, (Resource<DropResponse> dropResponse) -> {
            onDropUpdate(dropResponse);
        });
    }

    private void onDropUpdate(Resource<DropResponse> dropResponse) {
        switch (dropResponse.status) {
            case "SUCCESS":
                DropResponse response = dropResponse.getData();
                // Starts as SUCCESS and is downgraded below when the body's status is not SUCCESS,
                // compared ignoring case.
                TrackUpdate trackUpdate = new TrackUpdate("update_drop", TrackUpdate.Status.SUCCESS);

                if (ObjectUtils.isPresent(response)) {
                    String status = response.getStatus();
                    String text = response.getText();
                    if (!"SUCCESS".equalsIgnoreCase(status)) {
                        trackUpdate.status = TrackUpdate.Status.FAILURE;
                    }
                    trackUpdate.header = response.getHeader();
                    trackUpdate.text = text;
                    // Emits only when the status is FAILURE or there is text to show. A SUCCESS
                    // with empty text emits nothing, and any other status with no text is marked
                    // FAILURE yet still not emitted.
                    if ("FAILURE".equalsIgnoreCase(status) || ObjectUtils.isPresent(text))
                        this.trackUpdate.b(trackUpdate);
                } else {
                    // A missing body on a SUCCESS resource counts as a failure and is always
                    // emitted, without header or text.
                    trackUpdate.status = TrackUpdate.Status.FAILURE;
                    this.trackUpdate.b(trackUpdate);
                }
                break;
            case "FAILURE":
                HttpsErrorCodes errorResponse = (HttpsErrorCodes) dropResponse.getError();
                // Header and text come from the error object when it is present; otherwise a bare
                // FAILURE update is emitted.
                trackUpdate = new TrackUpdate("update_drop", TrackUpdate.Status.FAILURE);
                if (ObjectUtils.isPresent(errorResponse)) {
                    trackUpdate.header = errorResponse.getHeader();
                    trackUpdate.text = errorResponse.getText();
                }
                this.trackUpdate.b(trackUpdate);
                break;
            case "LOADING":
                break;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removes pending polls when the view model is discarded, so no loadTrackDetails runs
        // after that.
        stopPolling();
    }

    public void stopPolling() {
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, not just
            // poll callbacks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stores the token in the app container, and the token and user id in the repository. It does
     * not change the userId field used by the cancel and route requests.
     */
    public void setUserSession(String token, String userId) {
        AppContainer.getInstance().setToken(token);
        repository.saveToken(token);
        repository.saveUserId(userId);
    }

    public void cancelRide(String cancellationReason, String cancellationSubReason) {
        Map<String, String> cancelReqParams = new HashMap<>();
        cancelReqParams.put("reason", cancellationReason);
        // The sub-reason is sent under the source key.
        cancelReqParams.put("source", cancellationSubReason);
        cancelReqParams.put("user_id", userId);
        repository.cancelRide(cancelReqParams, rideId).a(this, (Resource<CancelResponse> cancelResource) -> {
            onCancelRideResult(cancelResource);
        });
    }

    /**
     * Only a body whose status is SUCCESS, ignoring case, marks the ride cancelled, publishes the
     * response and stops polling. Setting rideCancelled also keeps a poll still in flight from
     * rescheduling. A body with any other status becomes a cancel_ride FAILURE update. A SUCCESS
     * resource with no body produces nothing.
     */
    private void onCancelRideResult(Resource<CancelResponse> cancelRideResponse) {
        if (cancelRideResponse != null) {
            switch (cancelRideResponse.status) {
                case "SUCCESS":
                    CancelResponse response = cancelRideResponse.getData();
                    TrackUpdate trackUpdate;

                    if (ObjectUtils.isPresent(response)) {
                        String status = response.getStatus();
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            rideCancelled = true;
                            cancelData.b(response);
                            stopPolling();
                        } else {
                            trackUpdate = new TrackUpdate("cancel_ride", TrackUpdate.Status.FAILURE);
                            trackUpdate.header = response.getHeader();
                            trackUpdate.text = response.getText();
                            this.trackUpdate.b(trackUpdate);
                        }
                    }
                    break;
                case "FAILURE":
                    // A request failure always emits a cancel_ride FAILURE update, with header and
                    // text only when the error object is present.
                    HttpsErrorCodes errorResponse = (HttpsErrorCodes) cancelRideResponse.getError();
                    trackUpdate = new TrackUpdate("cancel_ride", TrackUpdate.Status.FAILURE);
                    if (ObjectUtils.isPresent(errorResponse)) {
                        trackUpdate.header = errorResponse.getHeader();
                        trackUpdate.text = errorResponse.getText();
                    }
                    this.trackUpdate.b(trackUpdate);
                    break;
                case "LOADING":
                    break;
            }
        }
    }

    public LiveData<CancelResponse> getCancelData() {
        return cancelData;
    }

    /**
     * Returns null when no response is stored or it has no booking details; getBookingId and
     * getOtp follow the same pattern.
     */
    public String getBookingState() {
        String bookingState = null;
        TripStatusResponse response = getBookingData().a();
        if (ObjectUtils.isPresent(response)) {
            TripStatusResponse.BookingDetails bookingDetails = response.getBookingDetails();
            if (ObjectUtils.isPresent(bookingDetails)) {
                bookingState = bookingDetails.getBookingState();
            }
        }
        return bookingState;
    }

    public String getBookingId() {
        String bookingId = null;
        TripStatusResponse response = getBookingData().a();
        if (ObjectUtils.isPresent(response)) {
            TripStatusResponse.BookingDetails details = response.getBookingDetails();
            if (ObjectUtils.isPresent(details)) {
                bookingId = details.getBookingId();
            }
        }
        return bookingId;
    }

    public TripStatusResponse.BookingDetails getBookingDetails() {
        TripStatusResponse.BookingDetails details = null;
        TripStatusResponse response = getBookingData().a();
        if (ObjectUtils.isPresent(response)) {
            details = response.getBookingDetails();
        }
        return details;
    }

    /**
     * Returns null unless the stored response carries soft-allocation info.
     */
    public SoftAllocationInfo.TimeValidity getSoftAllocationValidity() {
        SoftAllocationInfo.TimeValidity time = null;
        TripStatusResponse response = getBookingData().a();
        if (ObjectUtils.isPresent(response)) {
            SoftAllocationInfo info = response.getSoftAllocationInfo();
            if (info != null) {
                time = info.getTimeValidity();
            }
        }
        return time;
    }

    public String getOtp() {
        String otp = null;
        TripStatusResponse trackBookingResponse = getBookingData().a();
        if (ObjectUtils.isPresent(trackBookingResponse)) {
            TripStatusResponse.BookingDetails details = trackBookingResponse.getBookingDetails();
            if (ObjectUtils.isPresent(details)) {
                otp = details.getOtp();
            }
        }
        return otp;
    }

    /**
     * Prefers the structured etaInfo when it has both a unit and a value. Otherwise it builds one
     * from eta: the unit is copied, and the number becomes a string only when positive. An eta of
     * 4 gives the value "4", while 0 leaves the value unset. Returns null when neither is present.
     */
    public TripStatusResponse.EtaInfo getEtaInfo() {
        TripStatusResponse.EtaInfo info = null;
        TripStatusResponse response = getBookingData().a();
        if (ObjectUtils.isPresent(response)) {
            TripStatusResponse.AllocatedCabDetails details = response.getAllocatedCabDetails();
            if (ObjectUtils.isPresent(details)) {
                if (ObjectUtils.isPresent(details.etaInfo) && ObjectUtils.isPresent(details.etaInfo.unit) && ObjectUtils.isPresent(details.etaInfo.value)) {
                    info = details.etaInfo;
                } else if (ObjectUtils.isPresent(details.eta)) {
                    info = new TripStatusResponse.EtaInfo();
                    info.unit = details.eta.unit;
                    if (details.eta.value > 0) {
                        info.value = String.valueOf(details.eta.value);
                    }
                }
            }
        }
        return info;
    }

    public TripStatusResponse.CancellationInfo getCancellationInfo() {
        TripStatusResponse.CancellationInfo cancellationInfo = null;
        TripStatusResponse response = getBookingData().a();
        if (ObjectUtils.isPresent(response)) {
            cancellationInfo = response.getCancellationInfo();
        }
        return cancellationInfo;
    }

    /**
     * The booking-details category is read after the cab's, so whenever booking details exist,
     * their category id is returned, even if null. The cab category is used only when booking
     * details are absent.
     */
    public String getCategoryId() {
        String category = null;
        TripStatusResponse trackBookingResponse = getBookingData().a();
        if (ObjectUtils.isPresent(trackBookingResponse)) {
            TripStatusResponse.AllocatedCabDetails details = trackBookingResponse.getAllocatedCabDetails();
            if (ObjectUtils.isPresent(details)) {
                category = details.category;
            }
            TripStatusResponse.BookingDetails bookingDetails = trackBookingResponse.getBookingDetails();
            if (ObjectUtils.isPresent(bookingDetails)) {
                category = bookingDetails.getCategoryId();
            }
        }
        return category;
    }

    public TripStatusResponse.PaymentDetails getPaymentDetails() {
        TripStatusResponse.PaymentDetails paymentDetails = null;
        TripStatusResponse response = getBookingData().a();
        if (ObjectUtils.isPresent(response)) {
            paymentDetails = response.getPaymentDetails();
        }
        return paymentDetails;
    }

    public TripStatusResponse.BookingConfiguration getBookingConfiguration() {
        TripStatusResponse.BookingConfiguration bc = null;
        TripStatusResponse response = getBookingData().a();
        if (ObjectUtils.isPresent(response)) {
            bc = response.getBookingConfiguration();
        }
        return bc;
    }

    /**
     * Wraps the single drop location in a list and turns it into at most one Waypoint. It then
     * sends a route request through fetchRouteInfo with the payment mode, the payment-completed
     * flag and the upfront-price flag from the stored response. Empty string and false are the
     * defaults when those are missing.
     */
    public void updateWaypoints(LocationData dropLoc) {
        ArrayList<LocationData> droplocations = new ArrayList<>();
        droplocations.add(dropLoc);

        List<Waypoint> waypoints = new ArrayList<>();
        if (ObjectUtils.isPresent(droplocations)) {
            for (LocationData location : droplocations) {
                if ((location != null) && (location.getLatLng() != null)) {
                    // A location whose latitude or longitude is exactly 0.0 is dropped, leaving
                    // the route request with an empty waypoint list.
                    if ((location.getLatLng().longitude != 0.0D) && (location.getLatLng().latitude != 0.0D)) {

                        Waypoint wpObj = new Waypoint();
                        wpObj.address = location.getDisplayAddress();
                        wpObj.lat = location.getLatLng().latitude;
                        wpObj.lng = location.getLatLng().longitude;
                        wpObj.stopStatus = location.getStopStatus();
                        wpObj.serialId = location.getSerialId();
                        if (ObjectUtils.isPresent(location.mPlaceType)) {
                            wpObj.placeType = location.mPlaceType;
                        }
                        DropType dropType = location.getType();
                        if (dropType != null) {
                            // dropType is sent as the enum's ordinal, so reordering the DropType
                            // constants changes the value sent.
                            wpObj.dropType = dropType.ordinal();
                            switch (dropType) {
                                case FAVOURITES:
                                    // Favourites replace the display address set above with the
                                    // raw address.
                                    wpObj.address = location.getAddress();
                                    break;
                                case GOOGLE:
                                    if (ObjectUtils.isPresent(location.mPlaceId)) {
                                        wpObj.placeId = location.mPlaceId;
                                    }
                                    break;
                                case RECENTS:
                                    // Each recents field is copied only when present; otherwise
                                    // the waypoint keeps its own default.
                                    if (ObjectUtils.isPresent(location.mRecentType)) {
                                        wpObj.recentType = location.mRecentType;
                                    }
                                    if (ObjectUtils.isPresent(location.mUid)) {
                                        wpObj.resultUid = location.mUid;
                                    }
                                    if (ObjectUtils.isPresent(location.mScore)) {
                                        wpObj.resultScore = location.mScore;
                                    }
                                    if (ObjectUtils.isPresent(location.mApiVersion)) {
                                        wpObj.apiVersion = location.mApiVersion;
                                    }
                            }

                        }

                        waypoints.add(wpObj);
                    }
                }
            }
        }

        String paymentMode = "";
        boolean paymentCompleted = false;

        TripStatusResponse.PaymentDetails response = getPaymentDetails();

        if (ObjectUtils.isPresent(response)) {
            paymentMode = response.paymentMode;
            paymentCompleted = response.paymentCompleted;
        }

        TripStatusResponse.BookingConfiguration bookingConfiguration = getBookingConfiguration();
        boolean upFrontPrice = false;

        if (ObjectUtils.isPresent(bookingConfiguration)) {
            upFrontPrice = bookingConfiguration.isUpfrontApplicable;

        }

        // getBookingId returns null when no track response has arrived yet, and that null is
        // passed through unchanged.
        fetchRouteInfo(new RouteRequest(waypoints, getBookingId(), userId, paymentMode,
                paymentCompleted, upFrontPrice));
    }

    /**
     * Builds a new LocationData from the pickup's address and coordinates on each call. Returns
     * null when any level is absent.
     */
    public LocationData getPickupLocation() {
        LocationData locData = null;
        TripStatusResponse trackBookingResponse = getBookingData().a();
        if (ObjectUtils.isPresent(trackBookingResponse)) {
            TripStatusResponse.RideLocationDetails rideLocDetails = trackBookingResponse.getRideLocationDetails();
            if (ObjectUtils.isPresent(rideLocDetails)) {
                TripStatusResponse.Pickup pickup = rideLocDetails.pickup;
                if (ObjectUtils.isPresent(pickup)) {
                    locData = new LocationData(pickup.address, new LatLng(pickup.lat, pickup.lng));
                }
            }
        }
        return locData;
    }

    public List<TripStatusResponse.InfoCard> getInfoCards() {
        List<TripStatusResponse.InfoCard> infoCards = null;
        TripStatusResponse trackBookingResponse = getBookingData().a();
        if (ObjectUtils.isPresent(trackBookingResponse)) {
            infoCards = trackBookingResponse.getInfoCards();
        }
        return infoCards;
    }

    /**
     * Also feeds loadTrackDetails, which sends this position as the previous cab location.
     */
    public TripStatusResponse.CabLocation getCabLocation() {
        TripStatusResponse.CabLocation cabLocation = null;
        TripStatusResponse trackBookingResponse = getBookingData().a();
        if (ObjectUtils.isPresent(trackBookingResponse)) {
            TripStatusResponse.AllocatedCabDetails details = trackBookingResponse.getAllocatedCabDetails();
            if (ObjectUtils.isPresent(details)) {
                cabLocation = details.location;
            }
        }
        return cabLocation;
    }

    /**
     * Requests the trackride feed, adding city params when a city is known. Results arrive at
     * onPlacesResult through placesObserver, and stopFeed unregisters both listeners registered
     * here.
     */
    public void startFeed() {
        ApiRequest.Builder request = new ApiRequest.Builder().put("feed", "trackride_feed");
        if (ObjectUtils.isPresent(buildCityParams())) {
            request.putAll(buildCityParams());
        }
        ApiClient.execute(request, placesObserver, PlaceResult.class);
        ApiClient.register(ignoreObserver);
    }

    public void stopFeed() {
        ApiClient.unregister(placesObserver);
        ApiClient.unregister(ignoreObserver);
    }

    /**
     * Adds the city in upper case, so pune becomes PUNE, along with the country code. This happens
     * only when the session and its current city are present; otherwise the map is empty.
     */
    private HashMap<String, String> buildCityParams() {
        HashMap<String, String> params = new HashMap<>();
        if (ObjectUtils.isPresent(appConfig)) {
            String city = appConfig.getCurrentCity();
            if (ObjectUtils.isPresent(city)) {
                params.put("city", city.toUpperCase());
                params.put("country_code", appConfig.getCountryCode());
            }
        }
        return params;
    }

    /**
     * Returns null when the session or its payment details are absent.
     */
    public HashMap<String, Instrument> getInstruments() {
        if (ObjectUtils.isPresent(appConfig) && ObjectUtils.isPresent(appConfig.getPaymentDetails()))
            return appConfig.getPaymentDetails().instruments;
        return null;
    }

    /**
     * Falls back to an empty string only when there is no session. A session whose symbol is null
     * returns null.
     */
    public String getCurrencySymbol() {
        String currencySymbol = "";
        if (ObjectUtils.isPresent(appConfig)) {
            return appConfig.getCurrencySymbol();
        }
        return currencySymbol;
    }

    /**
     * Receives the flags delivered to ignoreObserver and discards them.
     */
    private static void ignore(boolean isVisible) {
        // do nothing.
    }
}

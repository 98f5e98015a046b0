/*
 * Backs the ride-tracking screen: it fetches the booking's track response from TrackRepository,
 * keeps the latest one in trackResponse, and answers the screen's questions about fares, OTP,
 * driver, waypoints and payment by reading that one value. Two self-rescheduling poll loops feed
 * it: pollTrack is rescheduled on tripPollHandler and refreshTrack on trackPollHandler. Each waits
 * the server's nextCallInterval before its next fetch, and each stops the other loop depending on
 * PIP mode. Requests for repricing, drop and waypoint updates, pickup notes, SOS, voice notes and
 * card changes are observed with this view model as owner, and their results become LiveData
 * events such as actionEvents. setSession and setBookingIds should run before any request, since
 * the token, session id and booking id come from them.
 */
package yoda.rearch.core.rideservice.trackride;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.interfaces.BooleanCallback;
import com.lorvinor.communicationhub.models.CampaignQuery;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PayloadDetails;
import com.lorvinor.customer.model.PreCancelResponse;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.model.UpdateDropLocationResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.InstrumentSelectionRequest;
import com.lorvinor.customer.ui.search.SearchLocationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import daltetia.payment.PaymentFlow;
import yoda.analytics.Analytics;
import yoda.editpickup.model.BookingUpdateRequests;
import yoda.editpickup.model.UpdateLocationInTrack;
import yoda.extensions.DoubleExtensionsKt;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.trackride.branding.BrandingViewModel;
import yoda.rearch.core.rideservice.trackride.branding.TrackResponseKt;
import yoda.rearch.core.rideservice.trackride.cardcontainers.PaymentCardContainer;
import yoda.rearch.core.rideservice.trackride.chat.ChatViewModel;
import yoda.rearch.core.rideservice.trackride.chat.events.ChatAnalyticsHelper;
import yoda.rearch.core.rideservice.trackride.model.TrackRideInfo;
import yoda.rearch.core.rideservice.trackride.payments.TripPaymentViewModel;
import yoda.rearch.models.Country;
import yoda.rearch.payment.PaymentHelper;
import yoda.rearch.models.track.BenefitCardsData;
import yoda.rearch.models.track.InfoSheet;
import yoda.rearch.models.track.Notes;
import yoda.rearch.models.track.PaymentBlockerResponse;
import yoda.rearch.models.track.PaymentCardInfo;
import yoda.rearch.models.track.PaymentInfo;
import yoda.rearch.models.track.PaymentSheetResponse;
import yoda.rearch.models.track.PickupDirectionDetails;
import yoda.rearch.models.track.PickupDirectionLocation;
import yoda.rearch.models.track.PickupNotesInfo;
import yoda.rearch.models.track.PickupNotesRequest;
import yoda.rearch.models.track.RePricingRequest;
import yoda.rearch.models.track.RePricingResponse;
import yoda.rearch.models.track.SoftAllocationMetadata;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.models.track.VoiceNoteResponse;
import yoda.rearch.pickupdirectionnotes.PickupDirectionNoteManager;
import yoda.rearch.utils.InboxUtils;
import yoda.sos.SosRepository;
import yoda.sos.model.SosData;
import yoda.trackride.PaymentStatus;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.UpdateWayPointsRequest;
import yoda.waypoints.model.WayPointsDetails;

/**
 * Holds one booking's tracking state. Most getters below read trackResponse's current value, so
 * before the first successful poll they return null, false, zero, an empty value or a built-in
 * default.
 */
public class TrackRideViewModel extends OlaViewModel {
    public final ChatViewModel chatViewModel;
    public final BrandingViewModel brandingViewModel;
    public final TripPaymentViewModel paymentController;
    public PaymentHelper paymentHelper;
    /**
     * C1 clears this once a waypoint update answers with status SUCCESS; no method of this class
     * sets it to true.
     */
    public boolean waypointUpdatePending;
    private final MutableLiveData<Boolean> recenterEvent = new MutableLiveData<>();
    /**
     * Whether the picture-in-picture payment flow is running.
     */
    private boolean pipFlowActive;
    /**
     * Last repricing answer. M1 resets it to null before each request, A1 fills it on success, and
     * i0 and h0 read the ride estimate id and the instrument id from it.
     */
    public RePricingResponse repricingDetails = null;

    /**
     * Same object as rideRepository, because the constructor assigns both from its one argument.
     * Supplies the device location, the nearby-location event and the payments repository.
     */
    private final RideServiceViewModel rideService;
    /** The ride service, as the track ride screen refreshes it. */
    public final RideServiceViewModel rideRepository;
    /**
     * Holds the booking id and tenant given by setBookingIds, and makes every network call in this
     * class.
     */
    private TrackRepository trackRepository;
    /**
     * Session object taken once in the constructor. If it was null then, every userInfo-guarded
     * branch stays off for this view model's life.
     */
    private CustomerSession userInfo;
    /**
     * Profile taken in the constructor. It supplies the user id and location for SOS and payments,
     * and the booking id that j1 compares for the co-rider sheet.
     */
    private UserProfile sessionInfo;
    private SosRepository sosRepository;
    /**
     * Set by setSession and passed to most repository calls, so a request made before setSession
     * goes out with a null token.
     */
    private String accessToken;
    private String sessionId;
    /**
     * The value nearly every getter reads. I1 sets it after the P1 merge, and J1 sets it exactly
     * as received.
     */
    private MutableLiveData<TrackResponseModel> trackResponse = new MutableLiveData<>();
    /**
     * Carries 404 when either poll gets that HTTP status; neither loop reschedules after it.
     */
    private MutableLiveData<Event<Integer>> notFoundEvents = new MutableLiveData<>();
    private MutableLiveData<String> cardSuccess = new MutableLiveData<>();
    private MutableLiveData<HttpsErrorCodes> cardError = new MutableLiveData<>();
    private MutableLiveData<CardDetailResponse> cardDetail = new MutableLiveData<>();
    /**
     * Filled by onPreCancelResult, which re-wraps the repository's answer for fetchTrackDetails.
     */
    private MutableLiveData<Resource<PreCancelResponse, HttpsErrorCodes>>
            preCancelResult = new MutableLiveData<>();
    private MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    /**
     * Results of repricing, drop update and waypoint update calls. They are tagged "repricing",
     * "update_drop" or "update_drop_waypoints", so one observer can tell them apart.
     */
    private MutableLiveData<TrackRideInfo> actionEvents = new MutableLiveData<>();
    /**
     * Set to true on every successful poll of either loop and never reset to false here.
     */
    private MutableLiveData<Boolean> trackLoaded = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> campaigns = new MutableLiveData<>();
    /**
     * initialDataLoaded makes J1 fetch campaigns only after the first successful main poll.
     * coRiderSheetShown makes d2 log its analytics event once per view model.
     */
    private boolean initialDataLoaded, coRiderSheetShown;
    /**
     * Updated only when an answer carries a rating card, so the last card stays until a newer one
     * arrives.
     */
    private MutableLiveData<PayloadDetails> ratingCard = new MutableLiveData<>();
    private TrackRideNavigator.TrackRideActionListener navigator;
    private PickupDirectionNoteManager pickupNotesController;
    /**
     * Set by v1 to true or false after each pickup-note update.
     */
    public MutableLiveData<Event<Boolean>> repricingResult = new MutableLiveData<>();
    /**
     * voiceNoteEvent is filled by x1 and documentEvent by y1, each only when a body comes back.
     */
    public MutableLiveData<Event<VoiceNoteResponse>> voiceNoteEvent = new MutableLiveData<>();

    public MutableLiveData<Event<VoiceNoteResponse>> documentEvent = new MutableLiveData<>();
    /**
     * K1 sets this to true only when an upload answer holds a non-null URL.
     */
    public MutableLiveData<Event<Boolean>> uploadResult = new MutableLiveData<>();
    /**
     * Created lazily by getSosErrors. Read it through that method, because the field stays null
     * until the first call.
     */
    private MutableLiveData<HttpsErrorCodes> sosErrors;

    /**
     * J1 posts here when a main poll fails with anything other than 404.
     */
    public MutableLiveData<Event<Boolean>> fetchFailed = new MutableLiveData<>();
    /**
     * Used when there is no response yet, or when its nextCallInterval is zero or less.
     */
    private final int defaultPollIntervalMs = 5000;
    /**
     * Both handlers use the no-argument Handler constructor, so they bind to the looper of the
     * thread that builds this view model. tripPollHandler schedules pollTrack and trackPollHandler
     * schedules refreshTrack, and removeCallbacksAndMessages(null) on one clears only that
     * handler's pending run.
     */
    final Handler tripPollHandler = new Handler();
    final Handler trackPollHandler = new Handler();

    /**
     * Takes the session and profile objects that BookingRepository holds at this moment. If those
     * LiveData later hold other objects, this view model keeps the old ones.
     */
    public TrackRideViewModel(RideServiceViewModel service, ChatViewModel chatViewModel,
                              BrandingViewModel brandingViewModel,
                              TripPaymentViewModel paymentController,
                              TrackRideNavigator.TrackRideActionListener navigator,
                              PickupDirectionNoteManager pickupNotesController) {
        super();
        rideService = service;
        rideRepository = service;
        trackRepository = new TrackRepository();
        this.chatViewModel = chatViewModel;
        this.brandingViewModel = brandingViewModel;
        this.paymentController = paymentController;
        this.paymentHelper = new PaymentHelper();
        userInfo = BookingRepository.getInstance().getDetailsLive().getValue();
        sessionInfo = BookingRepository.getInstance().getStateLive().getValue();
        this.navigator = navigator;
        this.pickupNotesController = pickupNotesController;
        // Starts isLoading at false so observers get a value as soon as they attach.
        isLoading.setValue(false);
    }

    /**
     * Turns a repricing result into a "repricing" event. On SUCCESS the answer is stored in
     * repricingDetails, and a status of FAILURE in any case marks the event failed. The event is
     * posted only when it failed or has text, so a plain success with empty text stays silent.
     * Example: status "success" with text "" posts nothing, while status "FAILURE" posts a failure
     * with header, text, ctas and reason. A null body posts a bare failure. LOADING does nothing.
     */
    private void A1(Resource<?, ?> resource) {
        switch (resource.state) {
            case "SUCCESS":
                repricingDetails = (RePricingResponse) resource.getData();
                TrackRideInfo info = new TrackRideInfo("repricing",
                        TrackRideInfo.ResultStatus.SUCCESS);
                if (ObjectsUtils.isNonNull(repricingDetails)) {
                    String status = repricingDetails.getStatus();
                    if ("FAILURE".equalsIgnoreCase(status)) {
                        // Compared ignoring case; any other status, null included, keeps the
                        // SUCCESS result.
                        info.result = TrackRideInfo.ResultStatus.FAILURE;
                    }
                    info.title = repricingDetails.getHeader();
                    info.subtitle = repricingDetails.getText();
                    info.options = repricingDetails.getCtas();
                    info.reason = repricingDetails.getFailureReason();
                    if ("FAILURE".equalsIgnoreCase(status)
                            || ObjectsUtils.isNonEmpty(repricingDetails.getText())) {
                        actionEvents.setValue(info);
                    }

                } else {
                    info.result = TrackRideInfo.ResultStatus.FAILURE;
                    actionEvents.setValue(info);
                }
                break;
            case "FAILURE":
                // The error may be null; the event is then posted with no title, text, reason or
                // options.
                HttpsErrorCodes errorCodes = (HttpsErrorCodes) resource.getError();
                info = new TrackRideInfo("repricing",
                        TrackRideInfo.ResultStatus.FAILURE);
                if (ObjectsUtils.isNonNull(errorCodes)) {
                    info.title = errorCodes.getHeader();
                    info.subtitle = errorCodes.getText();
                    info.reason = errorCodes.getReason();
                    info.options = errorCodes.ctas;
                }

                actionEvents.setValue(info);
                break;
        }
    }

    /**
     * Same shape as A1 for plain drop updates, with one difference: any status other than SUCCESS,
     * including null or an unknown string, marks the event failed. It is still posted only when
     * the status is FAILURE or the text is non-empty. Example: status "PENDING" with text "Driver
     * asked" posts a failure event, and status "PENDING" with no text posts nothing. Failure
     * results carry only header and text, with no reason or options.
     */
    private void B1(Resource<?, ?> resource) {
        TrackRideInfo info;
        UpdateDropLocationResponse locationResponse;
        switch (resource.state) {
            case "SUCCESS":
                locationResponse = (UpdateDropLocationResponse) resource.getData();
                info = new TrackRideInfo("update_drop",
                        TrackRideInfo.ResultStatus.SUCCESS);
                if (ObjectsUtils.isNonNull(locationResponse)) {
                    String status = locationResponse.getStatus();
                    String text = locationResponse.getText();
                    if (!"SUCCESS".equalsIgnoreCase(status)) {
                        info.result = TrackRideInfo.ResultStatus.FAILURE;
                    }
                    info.title = locationResponse.getHeader();
                    info.subtitle = text;
                    if ("FAILURE".equalsIgnoreCase(status) || ObjectsUtils.isNonEmpty(text)) {
                        actionEvents.setValue(info);
                    }

                } else {
                    info.result = TrackRideInfo.ResultStatus.FAILURE;
                    actionEvents.setValue(info);
                }
                break;
            case "FAILURE":
                HttpsErrorCodes errorCodes = (HttpsErrorCodes) resource.getError();
                info = new TrackRideInfo("update_drop",
                        TrackRideInfo.ResultStatus.FAILURE);
                if (ObjectsUtils.isNonNull(errorCodes)) {
                    info.title = errorCodes.getHeader();
                    info.subtitle = errorCodes.getText();
                }

                actionEvents.setValue(info);

                break;
            case "LOADING":
                break;
        }
    }

    /**
     * Handles the pre-auth waypoint update. Unlike A1 and B1 it posts an event for every success
     * answer that has a body. A SUCCESS status also clears waypointUpdatePending. A FAILURE status
     * adds the server's header and text and fixed Cancel and Retry options. Any other status posts
     * a success event that carries only the reason.
     */
    private void C1(Resource<?, ?> resource) {
        switch (resource.state) {
            case "SUCCESS":
                UpdateDropLocationResponse locationResponse = (UpdateDropLocationResponse) resource.getData();
                TrackRideInfo info = new TrackRideInfo("update_drop_waypoints",
                        TrackRideInfo.ResultStatus.SUCCESS);
                if (ObjectsUtils.isNonNull(locationResponse)) {
                    String status = locationResponse.getStatus();
                    if ("SUCCESS".equalsIgnoreCase(status)) {
                        waypointUpdatePending = false;
                    }
                    if ("FAILURE".equalsIgnoreCase(status)) {
                        info.result = TrackRideInfo.ResultStatus.FAILURE;
                        info.title = locationResponse.getHeader();
                        info.subtitle = locationResponse.getText();
                        // A new list for each event, built from fixed option labels.
                        info.options = new ArrayList<>(Arrays.asList("Cancel", "Retry"));
                    }
                    info.reason = locationResponse.reason;
                    actionEvents.setValue(info);
                } else {
                    info.result = TrackRideInfo.ResultStatus.FAILURE;
                    actionEvents.setValue(info);
                }
                break;
            case "FAILURE":
                HttpsErrorCodes errorCodes = (HttpsErrorCodes) resource.getError();
                info = new TrackRideInfo("update_drop_waypoints",
                        TrackRideInfo.ResultStatus.FAILURE);
                if (ObjectsUtils.isNonNull(errorCodes)) {
                    info.title = errorCodes.getHeader();
                    info.subtitle = errorCodes.getText();
                    info.reason = errorCodes.getReason();
                }

                actionEvents.setValue(info);
                break;
            case "LOADING":
                break;
        }
    }

    /**
     * Posts campaigns grouped by priority. The callback's own list object is reversed in place, so
     * the caller's list changes too. If grouping yields nothing, the raw list is posted as it is,
     * which can be null or empty.
     */
    private void D1(ArrayList campaignList) {
        ArrayList<ParsedCampaign<Campaign>> groupedCampaigns = new ArrayList<>();
        if (ObjectsUtils.isNonEmptyList(campaignList)) {
            // The list is reversed before grouping.
            Collections.reverse(campaignList);
            groupedCampaigns = InboxUtils.groupByPriority(
                    (ArrayList<ParsedCampaign<Campaign>>) campaignList);
        }

        if (ObjectsUtils.isNonEmptyList(groupedCampaigns)) {
            campaigns.setValue(groupedCampaigns);
        } else {
            campaigns.setValue(campaignList);
        }
    }

    private static void E1(boolean status) {
    }

    /**
     * Target of trackPollHandler's delayed run; refreshTrack(true) keeps that loop going.
     */
    private void F1() {
        refreshTrack(true);
    }

    /**
     * Target of tripPollHandler's delayed run; pollTrack(true) keeps that loop going.
     */
    private void G1() {
        pollTrack(true);
    }

    /**
     * SOS results. A success needs no action here. On failure a null error is replaced by an empty
     * HttpsErrorCodes, so observers of getSosErrors get a non-null value for every failure.
     */
    private void H1(Resource<?, ?> resource) {
        if (null != resource) {
            switch (resource.state) {
                case "SUCCESS":
                    SosResponse response = (SosResponse) resource.getData();
                    break;
                case "FAILURE":
                    HttpsErrorCodes errorCodes = (HttpsErrorCodes) resource.getError();
                    if (null == errorCodes) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    getSosErrors().setValue(errorCodes);
                    break;

            }
        }

    }

    /**
     * Builds campaign filters from the session. City and country code go in only when the city is
     * non-empty, while service type and app version go in whenever a session exists. With no
     * session the map is empty and requestCampaigns sends no filters. Example: city "pune" gives
     * city=PUNE plus the session's country code and the current service type.
     */
    private HashMap<String, String> I() {
        HashMap<String, String> query = new HashMap<>();
        if (ObjectsUtils.isNonNull(userInfo)) {
            String city = userInfo.getCurrentCity();
            if (ObjectsUtils.isNonEmpty(city)) {
                // Upper-cased with the default locale.
                query.put("city", city.toUpperCase());
                query.put("country_code", userInfo.getCountryCode());
            }
            query.put("service_type", getServiceType());
            query.put("app_version", "7.3.4");
        }
        return query;
    }

    /**
     * Handles a PIP track answer. On SUCCESS with data, P1 merges the new model before it is
     * published, its country details are copied into the session, and branding is updated. The
     * booking state and trusted flag go to paymentController even when the data is null. A 404
     * posts a not-found event and ends the loop. Any other failure schedules the next refresh when
     * polling was asked for.
     */
    private void I1(boolean startTrackRideTripAPIPolling, Resource<?, ?> resource) {
        switch (resource.state) {
            case "SUCCESS":
                trackLoaded.setValue(true);
                if (resource.getData() != null) {
                    // P1 reads the value still published, so the merge pairs the previous answer
                    // with this one.
                    trackResponse.setValue(P1((TrackResponseModel) resource.getData()));
                    if (((TrackResponseModel) resource.getData()).getCountryDetails() != null) {
                        if (userInfo != null) {
                            userInfo.setCountryDetails(
                                    ((TrackResponseModel) resource.getData()).getCountryDetails());
                        }
                    }
                    brandingViewModel.updateBrandingData(
                            TrackResponseKt.toBrandingState((TrackResponseModel) resource.getData()));
                }
                // Runs even when the body is null; F then returns null.
                paymentController.setBookingState(F((TrackResponseModel) resource.getData()));
                if (ObjectsUtils.isNonNull(userInfo)) {
                    paymentController.setTrustedUser(userInfo.isTrustedUser());
                }
                // Rescheduling happens only after an answer, so the loop waits a full interval
                // after each reply instead of running at a fixed rate.
                if (startTrackRideTripAPIPolling) {
                    V1();
                }
                break;
            case "FAILURE":
                HttpsErrorCodes errorCodes = (HttpsErrorCodes) resource.getError();
                // Breaks before rescheduling, so once the server reports the booking missing, this
                // loop stops here.
                if (errorCodes != null && errorCodes.httpStatusCode == 404) {
                    notFoundEvents.setValue(new Event<>(404));
                    break;
                }
                // A failed fetch still keeps the loop alive, so one error only delays the next
                // refresh by an interval.
                if (startTrackRideTripAPIPolling) {
                    V1();
                }
            case "LOADING":
                break;
        }
    }

    /**
     * Handles the main track answer. On SUCCESS the model is published as received, with no P1
     * merge, after h1 has set up chat. Branding, payment state and payment eligibility are then
     * refreshed from it, and campaigns are fetched on the first success only. A 404 posts
     * not-found and ends the loop. Other failures reschedule when asked and post fetchFailed.
     */
    private void J1(boolean startTrackBookingAPIPolling, Resource<?, ?> resource) {
        switch (resource.state) {
            case "SUCCESS":
                trackLoaded.setValue(true);
                TrackResponseModel responseModel = (TrackResponseModel) resource.getData();
                // h1 runs before trackResponse is set, so the getBookingId and getCrn it calls
                // still read the previous response, while F(responseModel) reads the new one.
                h1(responseModel);
                if (null != responseModel && null != responseModel.getRatingCard()) {
                    ratingCard.setValue(responseModel.getRatingCard());
                }
                trackResponse.setValue(responseModel);

                if (resource.getData() != null && ((TrackResponseModel) resource.getData()).getCountryDetails() != null) {
                    if (userInfo != null) {
                        userInfo.setCountryDetails(
                                ((TrackResponseModel) resource.getData()).getCountryDetails());
                    }
                }
                if (ObjectsUtils.isNonNull(responseModel)) {
                    brandingViewModel.updateBrandingData(TrackResponseKt.toBrandingState(responseModel));
                }
                // Runs after the new model is published, so the values it passes come from this
                // answer.
                h2();
                paymentController.setBookingState(F(responseModel));
                PaymentResponse prevPaymentResponse = null;
                if (ObjectsUtils.isNonNull(userInfo)) {
                    paymentController.setTrustedUser(userInfo.isTrustedUser());
                    prevPaymentResponse = userInfo.getPaymentDetails();
                }
                // getFareText reads the newly published model. The previous payment details come
                // from the session when there is one and are null otherwise.
                paymentController.checkEligibility(prevPaymentResponse, getFareText(), false);
                if (startTrackBookingAPIPolling) {
                    W1();
                }
                // g2 cancels any pending campaign fetch and removes the listener, so
                // requestCampaigns starts both afresh.
                if (!initialDataLoaded) {
                    g2();
                    requestCampaigns();
                    initialDataLoaded = true;
                }
                break;
            case "FAILURE":
                HttpsErrorCodes errorCodes = (HttpsErrorCodes) resource.getError();
                if (errorCodes != null && errorCodes.httpStatusCode == 404) {
                    notFoundEvents.setValue(new Event<>(404));
                    break;
                }
                if (startTrackBookingAPIPolling) {
                    W1();
                }
                // Then falls into LOADING's break; a failure does nothing else.
                fetchFailed.setValue(new Event<>(true));
            case "LOADING":
                break;
        }
    }

    /**
     * Upload results: a success counts only when the URL is non-null, and every failure posts
     * false. uploadDocument and j2 share it.
     */
    private void K1(Resource<?, ?> resource) {
        switch (resource.state) {
            case "SUCCESS":
                String url = (String) resource.getData();
                if (url != null) {
                    uploadResult.setValue(new Event<>(true));
                } else {
                    uploadResult.setValue(new Event<>(false));
                }
                break;
            case "FAILURE":
                uploadResult.setValue(new Event<>(false));
                break;
        }
    }

    // Keeps the previous response's driver-side details and takes the rest from the new one.
    private TrackResponseModel P1(TrackResponseModel newModel) {
        // Merges only when a previous response with driver details exists and the new one is
        // non-null; otherwise the new model is used as it is. Vehicle and driver details, payment
        // info and details, cancellation info, country, pickup notes, CTA configs and trip details
        // stay from the old model, so a PIP poll does not change them. Booking details, cab
        // location, ride locations, poll interval, info sheet and chat come from the new one.
        // Because trip details stay old, getRideLocationDetails2 keeps the old trip's locations
        // whenever the old model had them.
        TrackResponseModel oldModel = getTrackResponse().getValue();
        if (null != oldModel && null != oldModel.getDriverDetails() && null != newModel) {
            TrackResponseModel model = new TrackResponseModel(oldModel.getVehicleDetails(),
                    oldModel.getDriverDetails(), newModel.getBookingDetails(),
                    newModel.getAllocatedCabDetails(), newModel.getReallotmentInfo(),
                    newModel.getRideLocationDetails(), oldModel.getRideText(),
                    oldModel.getPaymentInfo(), newModel.getInfoSheet(), oldModel.getPaymentDetails(),
                    oldModel.getCancellationInfo(), newModel.getBookingConfiguration(), newModel.getNextCallInterval(),
                    oldModel.getCountryDetails(), oldModel.getAuthDetails(),
                    newModel.getInfoCards(), oldModel.getInfoCardPriority(), newModel.getSoftAllocationInfo(), newModel.isSafetyToolkitEnabled(),
                    newModel.getTopMapAssetsKey(), newModel.getResponseTimestampInGMT(), newModel.isDriverLocationUpdated(),
                    newModel.getInTripMessages(), newModel.getSafetyFTUXCard(), newModel.getChatInfo(),
                    newModel.isChatEnabled(), newModel.getRatingCard(), newModel.getBenefitCardsData(),
                    newModel.getDriverTippingCardData(), newModel.isGuardianActivated(), newModel.isSafetyEnabled(), newModel.getGuardianDetail()
                    , newModel.getPipDetails(), newModel.isPipEnabledFromRideStart(), newModel.isPipEnabledTillRideEnd(),
                    newModel.getUpsell(), oldModel.getPickupNotes(),
                    oldModel.getBannerCardInfo(), oldModel.getFeatureCardData(),
                    oldModel.getVehicleStatCard(), oldModel.getLiveLocationSharingEnabled(),
                    oldModel.getShowLiveLocationView(), oldModel.getCustomerLocationPings(),
                    oldModel.getWeatherNotes(), oldModel.getDisclaimerCard(),
                    oldModel.getTrackRideTemplate(), oldModel.getPackageDetails(),
                    oldModel.getHideOffersCard(), oldModel.getCtaConfigs(), oldModel.getTripData(),
                    oldModel.isBiddingApplicable(), oldModel.getEmergencyInfo(), oldModel.getCategoryAssetMapKey(),
                    oldModel.getCoRiderStatus(), newModel.getCoinsRedemption(),
                    newModel.getPaymentPopupCard(), newModel.getDisclaimerSection(),
                    oldModel.getRideEngagmentFlowType(), oldModel.getRideEngagment(),
                    oldModel.getTripDetails());
            return model;
        }
        return newModel;
    }

    /**
     * Saves the note locally through U1, then fetches the booking once without scheduling further
     * polls.
     */
    private void T1(String note, Double lat, Double lng, boolean persistent, String noteId) {
        U1(note,lat,lng,persistent,noteId);
        pollTrack(false);
    }

    /**
     * Schedules the next PIP refresh. The interval is the server's nextCallInterval in seconds
     * times 1000, or the 5000 ms default. Example: nextCallInterval 3 gives 3000 ms, and 0 or no
     * response gives 5000 ms.
     */
    private void V1() {
        int fetchApiIntervalMs = 0;
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && getTrackResponse().getValue().getNextCallInterval() > 0) {
            fetchApiIntervalMs = (getTrackResponse().getValue().getNextCallInterval()) * 1000;
        } else {
            fetchApiIntervalMs = defaultPollIntervalMs;
        }
        // one next fetch: a loop started again (each start of the screen polls) replaces the one pending
        trackPollHandler.removeCallbacksAndMessages(null);
        trackPollHandler.postDelayed(() -> F1(), fetchApiIntervalMs);
    }

    /**
     * Builds the query both poll calls send. It holds the cab's position from the current
     * response, the device position when known, a one-shot edit-drop acknowledgement flag, and the
     * co-rider flag. j1 runs on every build, so its comparison and its once-only analytics check
     * happen on each poll.
     */
    private Map<String, String> W0() {
        Map<String, String> queryParams = new HashMap<>();
        TrackResponseModel.LocationDetail locationDetails = getCabLocation();
        if (ObjectsUtils.isNonNull(locationDetails)) {
            queryParams.put("prev_cab_lat", String.valueOf(locationDetails.getLat()));
            queryParams.put("prev_cab_lng", String.valueOf(locationDetails.getLng()));
        }
        LatLng latLng = Z();
        if (latLng != null) {
            queryParams.put("user_lat", String.valueOf(latLng.latitude));
            queryParams.put("user_lng", String.valueOf(latLng.longitude));
        }
        // Sent only once, because i2(false) clears the flag in the session right after it is
        // added.
        if (ObjectsUtils.isNonNull(userInfo) && userInfo.editDropAckFlowUpdated) {
            queryParams.put("edit_drop_ack_flow_updated", String.valueOf(true));
            i2(false);
        }
        // Sent as the text "true" or "false".
        queryParams.put("co_rider_status_shown", String.valueOf(j1()));
        return queryParams;
    }

    /**
     * Same interval rule as V1, for the main loop on tripPollHandler. Clearing pending runs first
     * leaves a single scheduled G1 even when several answers reschedule.
     */
    private void W1() {
        int fetchApiIntervalInMs = 0;
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && getTrackResponse().getValue().getNextCallInterval() > 0) {
            fetchApiIntervalInMs = getTrackResponse().getValue().getNextCallInterval() * 1000;
        } else {
            fetchApiIntervalInMs = defaultPollIntervalMs;
        }
        tripPollHandler.removeCallbacksAndMessages(null);
        tripPollHandler.postDelayed(() -> G1(), fetchApiIntervalInMs);
    }

    /**
     * Device position from the ride service, or null before any fix; W0 then leaves out user_lat
     * and user_lng.
     */
    private LatLng Z() {
        Location cLocation = rideService.getDeviceLocation().getValue();
        if (cLocation == null) {
            return null;
        }
        return new LatLng(cLocation.getLatitude(), cLocation.getLongitude());
    }

    /**
     * Logs the co-rider sheet event at most once per view model, because coRiderSheetShown stays
     * true afterwards.
     */
    private void d2(String preBookingId, String bookingId) {
        if (!coRiderSheetShown) {
            HashMap<String, String> map = new HashMap<>();
            map.put("pref_booking_id", preBookingId);
            map.put("booking_id", bookingId);
            // Records whether a profile existed, as the text "true" or "false".
            map.put("user_info_available", String.valueOf(sessionInfo != null));
            Analytics.trackEvent("is_co_rider_bottomsheet_shown", map);
            coRiderSheetShown = true;
        }
    }

    /**
     * Gives chat the values of F(response), getBookingId and getCrn, then initialises chat from
     * the response. Navigation is wired only when chat info is present.
     */
    private void h1(TrackResponseModel response) {
        chatViewModel.setBookingId(F(response));
        chatViewModel.setTripId(getBookingId());
        chatViewModel.setRideId(getCrn());
        if (ObjectsUtils.isNonNull(response)) {
            chatViewModel.initChat(response.isChatEnabled(), response.getChatInfo());
            if (response.getChatInfo() != null) {
                chatViewModel.updateChatInfoWithNavigation(response.isChatEnabled(),
                        response.getChatInfo(), navigator);
            }
        }
    }

    private void h2() {
        paymentController.setCustomerId(getBookingId());
        paymentController.setCustomerName(getCategoryId());
        paymentController.setCustomerEmail(X());
    }

    /**
     * Ride estimate id from the last repricing answer. It is null when none has arrived since M1
     * last cleared it, and it is sent with pre-auth waypoint updates.
     */
    private String i0() {
        String rideEstimateId = repricingDetails != null ? repricingDetails.getRideEstimateId()
                : null;
        return rideEstimateId;
    }

    /**
     * Does nothing without a session.
     */
    private void i2(boolean flowUpdated) {
        if (ObjectsUtils.isNonNull(userInfo)) {
            userInfo.editDropAckFlowUpdated = flowUpdated;
        }
    }

    /**
     * On success the note is saved locally first. The booking is then fetched once with pollTrack(false),
     * so no poll loop is started from here.
     */
    private void v1(String note, Double lat, Double lng, boolean persistent, String noteId, Resource<?, ?> result) {
        switch (result.state) {
            case "SUCCESS":
                // Posted before the note is saved and the booking is fetched.
                repricingResult.setValue(new Event<>(true));
                T1(note, lat, lng, persistent, noteId);
                break;
            case "FAILURE":
                repricingResult.setValue(new Event<>(false));
                break;
        }
    }

    /**
     * Payment-method change result. A SUCCESS status, compared ignoring case, posts the given
     * message to cardSuccess. Any other status posts the whole response to cardDetail, and a null
     * body posts nothing. Failures post the error, which may be null, to cardError.
     */
    private void w1(String message, Resource<?, ?> result) {
        if (null != result) {
            switch (result.state) {
                case "SUCCESS":
                    CardDetailResponse response = (CardDetailResponse) result.getData();
                    if (ObjectsUtils.isNonNull(response)) {
                        if ("SUCCESS".equalsIgnoreCase(response.status)) {
                            cardSuccess.setValue(message);
                        } else {
                            cardDetail.setValue(response);
                        }
                    }
                    break;
                case "FAILURE":
                    HttpsErrorCodes errorCodes = ((HttpsErrorCodes) result.getError());
                    cardError.setValue(errorCodes);
                    break;
            }
        }
    }

    /**
     * Posts downloaded voice-note data; a null body or a failure posts nothing.
     */
    private void x1(Resource<?, ?> result) {
        switch (result.state) {
            case "SUCCESS":
                VoiceNoteResponse response = (VoiceNoteResponse) result.getData();
                if (response != null) {
                    voiceNoteEvent.setValue(new Event<>(response));
                }
                break;
            case "FAILURE":
                break;
        }
    }

    /**
     * Same as x1 but posts to documentEvent; sendDocument and y use it.
     */
    private void y1(Resource<?, ?> result) {
        switch (result.state) {
            case "SUCCESS":
                VoiceNoteResponse response = (VoiceNoteResponse) result.getData();
                if (response != null) {
                    documentEvent.setValue(new Event<>(response));
                }
                break;
            case "FAILURE":
                break;
        }
    }

    /**
     * Re-wraps the pre-cancel answer into preCancelResult. A success with a null body posts
     * nothing, so observers see no change, and failures pass the error through, null included.
     */
    private void onPreCancelResult(Resource<?, ?> resource) {
        if (null != resource) {
            switch (resource.state) {
                case "SUCCESS":
                    PreCancelResponse response = (PreCancelResponse) resource.getData();
                    if (ObjectsUtils.isNonNull(response)) {
                        preCancelResult.setValue(Resource.success(response));
                    }
                    break;
                case "FAILURE":
                    HttpsErrorCodes errorCodes = (HttpsErrorCodes) resource.getError();
                    preCancelResult.setValue(Resource.failure(errorCodes));
                    break;
            }
        }

    }

    public TrackResponseModel.RiderInfo getRiderInfo() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getBookingDetails())
                && ObjectsUtils.isNonNull(
                getTrackResponse().getValue().getBookingDetails().getRiderInfo())) {
            return getTrackResponse().getValue().getBookingDetails().getRiderInfo();
        }
        return null;
    }

    public PaymentSheetResponse getPaymentSheet() {
        // Returns the sheet from payment info, and null when any level is missing.
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && ObjectsUtils.isNonNull(getTrackResponse().getValue().getPaymentInfo())) {
            PaymentInfo info = getTrackResponse().getValue().getPaymentInfo();
            if (ObjectsUtils.isNonNull(info)) {
                return info.getPaymentSheetResponse();
            }
        }

        return null;
    }

    public TrackResponseModel.BookingConfiguration getBookingConfiguration() {
        return ObjectsUtils.isNonNull(getTrackResponse().getValue()) ? getTrackResponse().getValue().getBookingConfiguration() : null;
    }

    public String getPaymentMode() {
        PaymentCardInfo paymentCardInfo = getPaymentDetails();
        return paymentCardInfo != null ? paymentCardInfo.getPaymentMode() : null;
    }

    public TrackResponseModel.BookingDetail getBookingDetails() {
        return ObjectsUtils.isNonNull(getTrackResponse().getValue()) ? getTrackResponse().getValue().getBookingDetails() : null;
    }

    /**
     * Reads through getRideLocationDetails2, so the trip details' pickup wins over the top-level
     * ride locations.
     */
    public String getPickupAddress() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.RideLocationDetails details = getRideLocationDetails2();
            if (ObjectsUtils.isNonNull(details)) {
                if (ObjectsUtils.isNonNull(details.getPickup())) {
                    return details.getPickup().getAddress();
                }
            }
        }
        return null;
    }

    public String getBookingId() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail details = getTrackResponse().getValue()
                    .getBookingDetails();
            if (ObjectsUtils.isNonNull(details)) {
                return details.getBookingId();
            }
        }
        return null;
    }

    /**
     * Builds a new LocationData on each call from the pickup's address and coordinates.
     */
    public LocationData getPickupLocationData() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.RideLocationDetails details = getRideLocationDetails2();
            if (ObjectsUtils.isNonNull(details)) {
                if (ObjectsUtils.isNonNull(details.getPickup())) {
                    LocationData pickUpLocationData = new LocationData(
                            details.getPickup().getAddress(),
                            new LatLng(details.getPickup().getLat(),
                                    details.getPickup().getLng()));
                    return pickUpLocationData;
                }
            }
        }
        return null;
    }

    public String getBookingState() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail details = getTrackResponse().getValue()
                    .getBookingDetails();
            if (ObjectsUtils.isNonNull(details)) {
                return details.getBookingState();
            }
        }
        return null;
    }

    public LatLng getPickupLatLng() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.RideLocationDetails details = getRideLocationDetails2();
            if (ObjectsUtils.isNonNull(details)) {
                if (ObjectsUtils.isNonNull(details.getPickup())) {
                    LatLng pickUpLatLng = new LatLng(details.getPickup().getLat(),
                            details.getPickup().getLng());
                    return pickUpLatLng;
                }
            }
        }
        return null;
    }

    /**
     * Reads the booking state from the model passed in, not from trackResponse, so callers can use
     * an answer that has not been published.
     */
    public String F(TrackResponseModel model) {
        if (ObjectsUtils.isNonNull(model)) {
            TrackResponseModel.BookingDetail details = model
                    .getBookingDetails();
            if (ObjectsUtils.isNonNull(details)) {
                return details.getBookingState();
            }
        }
        return null;
    }

    /**
     * Text of the pickup note, null when any level is missing.
     */
    public String getPickupNoteText() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && ObjectsUtils.isNonNull(
                getTrackResponse().getValue().getPickupNotes()) && ObjectsUtils.isNonNull(
                getTrackResponse().getValue().getPickupNotes().getPickupNoteData())) {
            return getTrackResponse().getValue().getPickupNotes().getPickupNoteData().getPickupNote();
        }
        return null;
    }

    /**
     * W0 sends this as prev_cab_lat and prev_cab_lng, so each poll reports the cab position from
     * the answer before it.
     */
    public TrackResponseModel.LocationDetail getCabLocation() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.AllocatedCabInfoDetails details = getTrackResponse().getValue().getAllocatedCabDetails();
            if (ObjectsUtils.isNonNull(details)) {
                return details.getLocation();
            }
        }
        return null;
    }

    public TrackResponseModel.PickupNotes getPickupNotes() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            return getTrackResponse().getValue().getPickupNotes();
        }
        return null;
    }

    public MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> getCampaigns() {
        return campaigns;
    }

    /**
     * Whether the pickup note is persistent; false without a response or notes.
     */
    public boolean H0() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && ObjectsUtils.isNonNull(
                getTrackResponse().getValue().getPickupNotes())) {
            return getTrackResponse().getValue().getPickupNotes().isPersistent();
        }
        return false;
    }

    public String I0() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getPipDetails())) {
            return getTrackResponse().getValue().getPipDetails().getText();
        }
        return null;
    }

    public TrackResponseModel.CancellationInfo getCancellationInfo() {
        return ObjectsUtils.isNonNull(getTrackResponse().getValue()) ? getTrackResponse().getValue().getCancellationInfo() : null;
    }

    public TrackResponseModel.PaymentPopupCard getPaymentPopupCard() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getPaymentPopupCard())) {
            return getTrackResponse().getValue().getPaymentPopupCard();
        }
        return null;
    }

    /**
     * When booking details exist, their category id replaces the allocated cab's, even if it is
     * null. The cab's category is kept only when booking details are missing.
     */
    public String getCategoryId() {

        String categoryId = null;
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.AllocatedCabInfoDetails details = getTrackResponse().getValue().getAllocatedCabDetails();
            if (ObjectsUtils.isNonNull(details)) {
                categoryId = details.getCategory();
            }

            TrackResponseModel.BookingDetail bookingDetail = getBookingDetails();
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                categoryId = bookingDetail.getCategoryId();
            }
        }
        return categoryId;
    }

    /**
     * An empty status is returned as null, the same as a missing card.
     */
    public String getPaymentPopupStatus() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getPaymentPopupCard())) {
            TrackResponseModel.PaymentPopupCard paymentPopupCard = getTrackResponse().getValue().getPaymentPopupCard();
            if (ObjectsUtils.isNonEmpty(paymentPopupCard.getPaymentStatus())) {
                return paymentPopupCard.getPaymentStatus();
            }
        }
        return null;
    }

    public LiveData<CardDetailResponse> getCardDetail() {
        return cardDetail;
    }

    public MutableLiveData<Resource<PreCancelResponse, HttpsErrorCodes>> getPreCancelResult() {
        return preCancelResult;
    }

    /**
     * Sends a pre-cancel request with the current booking id and the given source; the answer
     * arrives in preCancelResult through onPreCancelResult.
     */
    public void fetchTrackDetails(String cause) {
        Map<String, String> body = new HashMap<>();
        body.put("booking_id", getBookingId());
        body.put("source", cause);

        trackRepository.preCancelRide(body, accessToken).observe(this,result-> onPreCancelResult(result));
    }

    public LiveData<HttpsErrorCodes> getCardError() {
        return cardError;
    }

    public String getReAllotmentText() {
        return ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getReallotmentInfo()) ? getTrackResponse().getValue().getReallotmentInfo().getReAllotmentText()
                : null;
    }

    /**
     * Starts a repricing call. repricingDetails is cleared so that i0 and h0 give null and 0 until
     * A1 stores the new answer. Each call attaches a new observer owned by this view model.
     */
    public void M1(RePricingRequest body) {
        // The raw LiveData cast lets the untyped lambda below receive the result.
        LiveData<Resource> response = (LiveData) trackRepository.repriceRide(body, accessToken);
        repricingDetails = null;
        response.observe(this, resource -> A1(resource));
    }

    public LiveData<String> getCardSuccess() {
        return cardSuccess;
    }

    /**
     * Picks the fare text. In PRE_CLOSURE with a non-empty popup fare, that fare is used.
     * Otherwise the upfront fare is used, falling back to the trip amount, and then to "". The
     * currency symbol is then stripped. Example: an empty upfront fare, amount "$12" and symbol
     * "$" give "12". Outside PRE_CLOSURE and without payment details the result is "".
     */
    public String getFareText() {
        String value = "";
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            if (ObjectsUtils.isNonNull(getTrackResponse().getValue().getBookingDetails())
                    && "PRE_CLOSURE".equalsIgnoreCase(
                    getTrackResponse().getValue().getBookingDetails().getBookingState())
                    && ObjectsUtils.isNonNull(getTrackResponse().getValue().getPaymentPopupCard())
                    && ObjectsUtils.isNonEmpty(getTrackResponse().getValue().getPaymentPopupCard().getFare())) {
                value = getTrackResponse().getValue().getPaymentPopupCard().getFare();
                if (!ObjectsUtils.isNonEmpty(value)) value = "";
            } else if (ObjectsUtils.isNonNull(getTrackResponse().getValue().getPaymentDetails())) {
                value = getTrackResponse().getValue().getPaymentDetails().getUpfrontFare();
                String tripValue = getTrackResponse().getValue().getPaymentDetails().getAmount();
                if (!ObjectsUtils.isNonEmpty(value)) {
                    if (ObjectsUtils.isNonEmpty(tripValue)) value = tripValue;
                    else value = "";
                }
            }
        }
        // Removes every occurrence of the symbol, not only a leading one.
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getCountryDetails())
                && ObjectsUtils.isNonEmpty(getTrackResponse().getValue().getCountryDetails().getCurrencySymbol())
                && value.contains(getTrackResponse().getValue().getCountryDetails().getCurrencySymbol())) {
            value = value.replace(getTrackResponse().getValue().getCountryDetails().getCurrencySymbol(), "");
        }
        return value;
    }

    /**
     * Plain drop update used without pre-auth. Unlike O1 it passes no access token, and B1 handles
     * its result.
     */
    public void N1(UpdateWayPointsRequest body) {
        LiveData<Resource> response = (LiveData) trackRepository.updateDrop(body);
        response.observe(this, resource ->
                B1(resource));
    }

    /**
     * flow is lower-cased, so a null flow throws NullPointerException. bookingId is set on the
     * request after construction.
     */
    public InstrumentSelectionRequest buildPaymentRequest(String mode, String id, String bookingId,
                                        String serviceType, String flow, boolean enabled) {
        InstrumentSelectionRequest.PreferredInstrument instrument =
                new InstrumentSelectionRequest.PreferredInstrument(serviceType, id, mode);
        InstrumentSelectionRequest request = new InstrumentSelectionRequest(instrument,
                flow.toLowerCase(), enabled);
        request.bookingId = bookingId;
        return request;
    }

    /**
     * Prefers the trip details' locations when the response has trip details, else the response's
     * own, and is null without a response. The pickup getters and waypoint-location getters in
     * this class go through it.
     */
    public TrackResponseModel.RideLocationDetails getRideLocationDetails2() {
        TrackResponseModel model = getTrackResponse().getValue();
        return ObjectsUtils.isNonNull(model) ? ObjectsUtils.isNonNull(model.getTripDetails()) ?
                model.getTripDetails().getRideLocationDetails() : model.getRideLocationDetails() : null;
    }

    /**
     * Pre-auth waypoint update; C1 handles its result.
     */
    public void O1(UpdateWayPointsRequest body) {
        LiveData<Resource> response = (LiveData) trackRepository.updateDropLocation(body,accessToken);
        response.observe(this, resource -> C1(resource));
    }

    /**
     * Configuration text wins when it is non-empty. Otherwise the caller's hint for the trip phase
     * is returned, also when no configuration is loaded.
     */
    public String getChatPlaceholder(boolean isIntrip, String hint, String intripHint) {
        ConfigurationResponse configurationResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (ObjectsUtils.isNonNull(configurationResponse) && ObjectsUtils.isNonNull(configurationResponse.chatScreenMessages)) {
            if (isIntrip) {
                if (ObjectsUtils.isNonEmpty(configurationResponse.chatScreenMessages.intripPlaceholder)) {
                    return configurationResponse.chatScreenMessages.intripPlaceholder;
                } else {
                    return intripHint;
                }

            } else {
                if (ObjectsUtils.isNonEmpty(configurationResponse.chatScreenMessages.defaultPlaceholder)) {
                    return configurationResponse.chatScreenMessages.defaultPlaceholder;
                } else {
                    return hint;
                }
            }
        }


        return isIntrip ? intripHint : hint;
    }

    /**
     * Chooses a header resource when the instrument's second title is non-empty, and otherwise the
     * icon for the payment mode.
     */
    public Integer getPaymentIconResId(PaymentCardContainer cardsController, PaymentCardInfo info) {
        Pair<String, String> strings = cardsController.getInstrumentTitles(info.getPaymentMode(), info.getEntityInstrumentId());
        int imageRes = ObjectsUtils.isNonEmpty(strings.second)
                ? cardsController.getPaymentHeaderRes(strings.second)
                : cardsController.getPaymentIcon(info.getPaymentMode());
        Pair<String, Integer> instrument = new Pair<>(strings.first, imageRes);
        return instrument.second;
    }

    public TrackResponseModel.CoinsRedemption getCoinsRedemption() {
        TrackResponseModel trackResponseModel = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponseModel)) {
            return trackResponseModel.getCoinsRedemption();
        }
        return null;
    }

    public MutableLiveData<HttpsErrorCodes> getSosErrors() {
        if (null == sosErrors) {
            sosErrors = new MutableLiveData<>();
        }
        return sosErrors;
    }

    /**
     * Stops the driver location (trip) polling; the track polling goes on.
     */
    public void stopLocationPolling() {
        stopTripPolling();
    }

    /**
     * Cancels only the pending pollTrack run. A main fetch already in flight can still reschedule
     * the loop through J1 when it answers.
     */
    public void stopTripPolling() {
        if (tripPollHandler != null) {
            tripPollHandler.removeCallbacksAndMessages(null);
        }
    }

    public TrackResponseModel.CommunicationDetails getDriverPhoneNumber() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && ObjectsUtils.isNonNull(
                getTrackResponse().getValue().getDriverDetails())) {
            return getTrackResponse().getValue().getDriverDetails().getCommunicationDetails();
        }
        return null;
    }

    public String getServiceType() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail bookingDetail = getTrackResponse().getValue().getBookingDetails();
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                return bookingDetail.getServiceType();
            }
        }
        return null;
    }

    /**
     * Cancels the pending refreshTrack run on trackPollHandler. A PIP fetch already in flight can
     * still reschedule through I1.
     */
    public void stopTracking() {
        if (trackPollHandler != null) {
            trackPollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * In SOFT_ALLOCATION, matched with exact case here unlike getCtaConfigs, the soft-allocation
     * support number is returned; otherwise the driver's mobile number is returned. Each is null
     * when its block is missing.
     */
    public String getDriverContactNumber() {
        String value = null;
        String supportNumber = null;
        String bookingState = null;
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            value = ObjectsUtils.isNonNull(getTrackResponse().getValue().getDriverDetails())
                    ? getTrackResponse().getValue().getDriverDetails().getMobileNumber() : null;
            supportNumber = ObjectsUtils.isNonNull(getTrackResponse().getValue().getSoftAllocationInfo())
                    ? getTrackResponse().getValue().getSoftAllocationInfo().getSupportNo() : null;

            TrackResponseModel.BookingDetail bookingDetails = getBookingDetails();
            if (ObjectsUtils.isNonNull(bookingDetails)) {
                bookingState = bookingDetails.getBookingState();
            }
        }
        return "SOFT_ALLOCATION".equals(bookingState) ? supportNumber : value;
    }

    public SoftAllocationMetadata.ValidityInfo getSoftAllocationValidity() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            SoftAllocationMetadata metadata = getTrackResponse().getValue().getSoftAllocationInfo();
            return metadata != null ? metadata.getTimeValidity() : null;
        }
        return null;
    }

    /**
     * Asks the SOS repository to load its data; the repository is created on first use.
     */
    public void S1() {
        getSosRepository().fetchSosData();
    }

    public String getCountryCode() {
        Country countryDetails = getCountry();
        return ObjectsUtils.isNonNull(countryDetails) ? countryDetails.getCode() : null;
    }

    /**
     * Created on first use and reused, so S1 and sendSos share one repository.
     */
    public SosRepository getSosRepository() {
        if (sosRepository == null) {
            sosRepository = new SosRepository();
        }

        return sosRepository;
    }

    public Country getCountry() {
        TrackResponseModel model = getTrackResponse().getValue();
        return ObjectsUtils.isNonNull(model) ? model.getCountryDetails() : null;
    }

    public String getTenant() {
        String tenant = null;
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail bookingDetails = getTrackResponse().getValue().getBookingDetails();
            if (ObjectsUtils.isNonNull(bookingDetails)) {
                tenant = bookingDetails.getTenant();
            }
        }
        return tenant;
    }

    /**
     * Saves the note only when there is a notes controller and both coordinates; otherwise it does
     * nothing.
     */
    public void U1(String text, Double lat, Double lng, boolean persistent, String requestType) {
        if (null != pickupNotesController && ObjectsUtils.isNonNull(lat) && ObjectsUtils.isNonNull(lng)) {
            PickupDirectionDetails details = new PickupDirectionDetails(
                    new PickupDirectionLocation(lat, lng),
                    new PickupNotesInfo(text, persistent, requestType));

            pickupNotesController.savePickupNote(details);
        }
    }

    public String getCrn() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail details = getBookingDetails();
            if (ObjectsUtils.isNonNull(details)) {
                return details.getCrn();
            }
        }
        return null;
    }

    /**
     * Returns 0 when there is no ETA. An ETA that getEtaInfo builds from the older eta field
     * carries 0 ms, so for example eta value 4 with unit "min" still gives 0 here.
     */
    public long getEtaMillis() {
        TrackResponseModel.EtaInfoModel etaInfoModel = getEtaInfo();
        long value = etaInfoModel != null ? etaInfoModel.getValueInMs() : 0;
        return value;
    }

    /**
     * Server-sent ctas always win. The defaults depend on getBookingState(), matched case-insensitively.
     * SOFT_ALLOCATION offers only Cancel and Contact Support. Every other state offers Contact,
     * Cancel, Support and Share.
     */
    public TrackResponseModel.CtaConfigs getCtaConfigs() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.CtaConfigs ctaConfigs = getTrackResponse().getValue().getCtaConfigs();
            if (ctaConfigs != null) {
                return ctaConfigs;
            }
        }

        // Uses getBookingState(), so with no response the non-soft-allocation defaults apply.
        if ("SOFT_ALLOCATION".equalsIgnoreCase(getBookingState())) {
            return new TrackResponseModel.CtaConfigs(
                    null,
                    new TrackResponseModel.CtaButton("Cancel"),
                    null,
                    null,
                    new TrackResponseModel.CtaButton("Contact Support"));
        } else {
            return new TrackResponseModel.CtaConfigs(
                    new TrackResponseModel.CtaButton("Contact"),
                    new TrackResponseModel.CtaButton("Cancel"),
                    new TrackResponseModel.CtaButton("Support"),
                    new TrackResponseModel.CtaButton("Share"), null);
        }
    }

    /**
     * Currency code from the response's country details when non-empty, else the session's code,
     * else "".
     */
    public String X() {
        String currency = "";
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getCountryDetails())
                && ObjectsUtils.isNonEmpty(getTrackResponse().getValue().getCountryDetails().getCurrency())) {
            currency = getTrackResponse().getValue().getCountryDetails().getCurrency();
        } else if (ObjectsUtils.isNonNull(userInfo)) {
            currency = userInfo.getCurrencyCode();
        }
        return currency;
    }

    public LiveData<Event<Integer>> getNotFoundEvents() {
        return notFoundEvents;
    }

    /**
     * Without a profile the user id is "" and the location null. The results go through H1, which
     * reports only failures.
     */
    public void sendSos(SosData data) {

        Location location = null;
        String userId = "";
        if (sessionInfo != null) {
            userId = sessionInfo.getUserId();
            location = sessionInfo.getUserLocation();
        }

        LiveData<Resource<SosResponse, HttpsErrorCodes>> response = getSosRepository().triggerSos(data, location, userId, false);
        response.observe(this, resource -> H1(resource));
    }

    /**
     * Same fallback order as X, for the currency symbol.
     */
    public String getCurrencySymbol() {
        String currency = "";
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getCountryDetails())
                && ObjectsUtils.isNonEmpty(getTrackResponse().getValue().getCountryDetails().getCurrencySymbol())) {
            currency = getTrackResponse().getValue().getCountryDetails().getCurrencySymbol();
        } else if (ObjectsUtils.isNonNull(userInfo)) {
            currency = userInfo.getCurrencySymbol();
        }
        return currency;
    }

    public LiveData<TrackResponseModel> getTrackResponse() {
        return trackResponse;
    }

    /**
     * Should run before any request. The token goes on most repository calls and the session id
     * into waypoint requests, and the session id is also what paymentController receives as the
     * customer phone.
     */
    public void setSession(String token, String sessionId) {
        this.accessToken = token;
        this.sessionId = sessionId;
        paymentController.setCustomerPhone(sessionId);
    }

    /**
     * Trip amount converted by toIntOrZero; 0 without a response or payment details.
     */
    public int getTripAmountInt() {
        TrackResponseModel trackResponseModel = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponseModel)) {
            if (ObjectsUtils.isNonNull(trackResponseModel.getPaymentDetails())) {
                return DoubleExtensionsKt.toIntOrZero(
                        trackResponseModel.getPaymentDetails().getTripAmount());
            }
        }
        return 0;
    }

    /**
     * Records the booking id in three places: the active booking, the repository (which j1 falls
     * back to before the first answer), and the session if there is one. The tenant goes only to
     * the repository.
     */
    public void setBookingIds(String bookingId, String tenant) {
        BookingRepository.getInstance().saveActiveBooking(bookingId);
        trackRepository.setBookingId(bookingId);
        trackRepository.setTenant(tenant);
        if (userInfo != null) {
            userInfo.setBookingId(bookingId);
        }
    }

    public List<TrackResponseModel.DisclaimerSection> getDisclaimerSections() {
        TrackResponseModel trackResponseModel = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponseModel)) {
            return trackResponseModel.getDisclaimerSection();
        }
        return null;
    }

    /**
     * Waypoint update request from the booking details, null when any level is missing. d0,
     * getUpdateWaypoints, hasUpdateLocation, getUpdateLocationId and loadWaypoints read it.
     */
    public UpdateLocationInTrack getUpdateLocation() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail bookingDetail = getTrackResponse().getValue().getBookingDetails();
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                BookingUpdateRequests updateRequests =
                        bookingDetail.getBookingUpdateRequests();
                if (ObjectsUtils.isNonNull(updateRequests)) {
                    return updateRequests.getUpdateWaypoints();
                }
            }
        }
        return null;
    }

    /**
     * Chooses the drop update path. With pre-auth for drop, a call from nearby locations sends the
     * waypoints with the ride estimate id from the last repricing through O1, and any other call
     * reprices first through loadWaypoints. Without pre-auth, N1 sends them with no estimate id
     * and with isFromCache forced to false. The payment mode and whether the payment is complete
     * come from the current payment details, and are "" and false when those are absent.
     */
    public void updateWaypoints(ArrayList<LocationData> nearbyLocationList, boolean isCallFromNearbyLocation,
                   boolean isFromCache) {
        List<WayPointsDetails> wayPoints = toWayPointsDetails(nearbyLocationList);
        String mode = "";
        boolean isCardPaid = false;
        PaymentCardInfo cardInfo = getPaymentDetails();

        if (ObjectsUtils.isNonNull(cardInfo)) {
            mode = cardInfo.getPaymentMode();
            // PaymentStatus decides completion from the status string.
            isCardPaid = PaymentStatus.isPaymentCompleted(cardInfo.getPaymentStatus());
        }

        boolean isUpfrontApplicable = false;
        TrackResponseModel.BookingConfiguration bookingConfiguration = getBookingConfiguration();
        if (ObjectsUtils.isNonNull(bookingConfiguration)) {
            isUpfrontApplicable = bookingConfiguration.isUpfrontApplicable();
        }
        // With pre-auth for drop enabled, the waypoints go with the ride estimate id or are repriced first.
        if (isPreAuthForDropEnabled()) {
            if (isCallFromNearbyLocation) {
                O1(new UpdateWayPointsRequest(wayPoints, getBookingId(), sessionId, mode, isCardPaid,
                        isUpfrontApplicable, i0(), isFromCache));
            } else {
                loadWaypoints();
            }
        } else {
            N1(new UpdateWayPointsRequest(wayPoints, getBookingId(), sessionId, mode, isCardPaid,
                    isUpfrontApplicable, null, false));
        }
    }

    public String getDriverImgUrl() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && ObjectsUtils.isNonNull(
                getTrackResponse().getValue().getDriverDetails())) {
            return getTrackResponse().getValue().getDriverDetails().getImgUrl();
        }
        return null;
    }

    public UpdateLocationInTrack getUpdateLocationInTrack() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail bookingDetail = getTrackResponse().getValue().getBookingDetails();
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                BookingUpdateRequests updateRequests =
                        bookingDetail.getBookingUpdateRequests();
                if (ObjectsUtils.isNonNull(updateRequests)) {
                    return updateRequests.getUpdateLocationInTrack();
                }
            }
        }
        return null;
    }

    /**
     * Fetches feed campaigns with the session filters and registers campaignListener; g2 undoes
     * both.
     */
    public void requestCampaigns() {
        CampaignQuery.Builder builder = new CampaignQuery.Builder().requestTypes(
                "feed", "trackride_feed");
        // Filters are added only when the map is non-empty, which means only when a session
        // exists.
        if (ObjectsUtils.isNonEmptyMap(I())) {
            builder.filters(I());
        }
        // Results come back through campaignCallback, which hands them to D1.
        CommunicationHub.fetchCampaigns(builder, campaignCallback, Campaign.class);
        CommunicationHub.addListener(campaignListener);
    }

    public String getDriverName() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && ObjectsUtils.isNonNull(
                getTrackResponse().getValue().getDriverDetails())) {
            return getTrackResponse().getValue().getDriverDetails().getName();
        }
        return null;
    }

    /**
     * Session id as given to setSession.
     */
    public String c1() {
        return sessionId;
    }

    public void logChatEvent(String action, String msg) {
        ChatAnalyticsHelper.Companion.logMessageReceived(action, msg, "trackride", getBookingId(), getBookingState(), getCrn());
    }

    /**
     * Text of the pending waypoint update, null without one.
     */
    public String d0() {
        UpdateLocationInTrack updateLocation = getUpdateLocation();
        return updateLocation != null ? updateLocation.getText() : null;
    }

    public String getLicenseNumber() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.VehicleDetails vehicleDetail = getTrackResponse().getValue().getVehicleDetails();
            if (ObjectsUtils.isNonNull(vehicleDetail)) {
                return vehicleDetail.getLicenseNumberText();
            }
        }
        return null;
    }

    public List<WayPointsDetails> getUpdateWaypoints() {
        UpdateLocationInTrack updateLocation = getUpdateLocation();
        return updateLocation != null ? updateLocation.getWaypoints() : null;
    }

    /**
     * Converts the waypoints to LocationData with address, position, stop status and serial id, in
     * server order. The result is an empty list, never null, when there are none.
     */
    public ArrayList<LocationData> getWaypointLocations() {
        ArrayList<LocationData> intripStops = new ArrayList<>();
        TrackResponseModel model = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(model)) {
            TrackResponseModel.RideLocationDetails rideLocationDetails =
                    getRideLocationDetails2();
            if (ObjectsUtils.isNonNull(rideLocationDetails)
                    && ObjectsUtils.isNonEmptyList(rideLocationDetails.getWaypoints())) {
                List<WayPointsDetails> locationList = rideLocationDetails.getWaypoints();
                for (WayPointsDetails setDetails : locationList) {
                    LocationData locationData = new LocationData();
                    locationData.mAddress = setDetails.getAddress();
                    LatLng waypointLatLng = new LatLng(setDetails.getLat(), setDetails.getLng());
                    locationData.mLatLng = waypointLatLng;
                    locationData.mStopStatus = setDetails.getStopStatus();
                    locationData.mSerialId = setDetails.getSerialId();
                    intripStops.add(locationData);
                }
            }
        }
        return intripStops;
    }

    /**
     * Starts one PIP track fetch. In PIP mode the main loop is stopped first; outside PIP both
     * loops can run until the next pollTrack stops this one. With true, I1 reschedules the fetch
     * through V1.
     */
    public void refreshTrack(boolean startTrackRideTripAPIPolling) {
        if (isInPipMode()) {
            stopTripPolling();
        }
        // The query is built before the request, so the cab position it carries comes from the
        // last published answer.
        Map<String, String> queryParams = W0();
        LiveData<Resource> response = (LiveData) trackRepository.fetchPipTrack(queryParams, accessToken);
        response.observe(this, new Observer<Resource>() {
            @Override
            public void onChanged(Resource resource) {
                // The observer stays attached through LOADING and detaches on the first result
                // with another state, so each call handles one final answer.
                if (resource != null && !"LOADING".equals(resource.state)) {
                    response.removeObserver(this);
                }
                I1(startTrackRideTripAPIPolling, resource);
            }
        });
    }

    /**
     * Last entry of the waypoint list as a new LocationData, chosen by list position and not by
     * serial id.
     */
    public LocationData getLastWaypoint() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.RideLocationDetails locationDetails =
                    getRideLocationDetails2();
            if (ObjectsUtils.isNonNull(locationDetails)) {
                List<WayPointsDetails> wayPoints = locationDetails.getWaypoints();
                if (ObjectsUtils.isNonEmptyList(wayPoints)) {
                    int lastElementPos = wayPoints.size() - 1;
                    WayPointsDetails pickUpWayPoint = wayPoints.get(lastElementPos);
                    LocationData pickUpLocationData = new LocationData(
                            pickUpWayPoint.getAddress(),
                            new LatLng(pickUpWayPoint.getLat(), pickUpWayPoint.getLng()));
                    return pickUpLocationData;
                }
            }
        }
        return null;
    }

    /**
     * Converts picked locations into request waypoints. It skips null entries, entries without a
     * position, and any entry whose latitude or longitude is exactly 0. Example: a point at (0.0,
     * 72.8) is dropped and (19.0, 72.8) is kept. Favourites send the plain address instead of the
     * display address, and recents and Google results add their search metadata when it is
     * non-empty.
     */
    public List<WayPointsDetails> toWayPointsDetails(ArrayList<LocationData> nearbyLocationList) {
        List<WayPointsDetails> wayPointsList = new ArrayList<>();
        if (ObjectsUtils.isNonEmptyList(nearbyLocationList)) {
            for (LocationData locationData : nearbyLocationList) {
                if (locationData != null) {
                    if (locationData.getLatLng() != null && locationData.getLatLng().longitude != 0 && locationData.getLatLng().latitude != 0) {
                        WayPointsDetails setDetails = new WayPointsDetails();
                        setDetails.setLat(locationData.getLatLng().latitude);
                        setDetails.setLng(locationData.getLatLng().longitude);
                        setDetails.setAddress(locationData.getDisplayAddress());
                        setDetails.setStopStatus(locationData.getStopStatus());
                        setDetails.setSerialId(locationData.getSerialId());
                        if (ObjectsUtils.isNonEmpty(locationData.mPlaceType)) {
                            setDetails.setPlaceType(locationData.mPlaceType);
                        }
                        // Without a type, no drop type or source metadata is set; types other than
                        // the three below set only the drop type.
                        SearchLocationType type = locationData.getType();
                        if (type != null) {
                            // The drop type is the SearchLocationType ordinal, so reordering that enum
                            // changes the number sent.
                            setDetails.setDropType(type.ordinal());
                            switch (type) {
                                case FAVOURITES:
                                    setDetails.setAddress(locationData.getAddress());
                                    break;
                                case RECENTS:
                                    if (ObjectsUtils.isNonEmpty(locationData.mRecentType)) {
                                        setDetails.setRecentType(locationData.mRecentType);
                                    }
                                    if (ObjectsUtils.isNonEmpty(locationData.mUid)) {
                                        setDetails.setResultUid(locationData.mUid);
                                    }
                                    if (ObjectsUtils.isNonEmpty(locationData.mScore)) {
                                        setDetails.setResultScore(locationData.mScore);
                                    }
                                    if (ObjectsUtils.isNonEmpty(locationData.mApiVersion)) {
                                        setDetails.setApiVersion(locationData.mApiVersion);
                                    }
                                    break;
                                case GOOGLE:
                                    if (ObjectsUtils.isNonEmpty(locationData.mPlaceId)) {
                                        setDetails.setPlaceId(locationData.mPlaceId);
                                    }
                                    break;
                            }
                        }

                        wayPointsList.add(setDetails);
                    }
                }
            }
        }
        return wayPointsList;
    }


    /**
     * Starts one main track fetch. Outside PIP the PIP loop is stopped first; in PIP mode both can
     * run until refreshTrack stops this one. As in refreshTrack, the observer detaches after the
     * first non-LOADING result, and J1 reschedules through W1 when asked.
     */
    public void pollTrack(boolean startTrackBookingAPIPolling) {
        if (!isInPipMode()) {
            stopTracking();
        }
        Map<String, String> queryParams = W0();
        LiveData<Resource> response = (LiveData) trackRepository.fetchTrack(queryParams,accessToken);
        response.observe(this, new Observer<Resource>() {
            @Override
            public void onChanged(Resource resource) {
                if (resource != null && !"LOADING".equals(resource.state)) {
                    response.removeObserver(this);
                }
                J1(startTrackBookingAPIPolling,resource);
            }
        });
    }

    public TrackResponseModel.DryRunDistanceModel getDryRunDistance() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            if (ObjectsUtils.isNonNull(getTrackResponse().getValue().getAllocatedCabDetails()) &&
                    ObjectsUtils.isNonNull(getTrackResponse().getValue().getAllocatedCabDetails().getDryRunDistance())) {
                return getTrackResponse().getValue().getAllocatedCabDetails().getDryRunDistance();
            }
        }
        return null;
    }

    public MutableLiveData<Boolean> getLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading.setValue(loading);
    }

    /**
     * Adds the listener again without fetching; g2 removes it.
     */
    public void registerCampaignCallbacks() {
        CommunicationHub.addListener(campaignListener);
    }

    // The screen's start polls the track already (hideCardSheet, togglePip); a second poll here left an answer in
    // flight past onStop's stops, whose W1 began the loop again once the screen had gone.
    public void resumeTracking() {
    }

    // Stops both pollings; refreshTrackData starts them again.
    public void resetTrackState() {
        stopTracking();
        stopTripPolling();
    }

    /**
     * Restarts the main loop after resetTrackState; outside PIP that poll also clears any pending
     * PIP refresh.
     */
    public void refreshTrackData() {
        pollTrack(true);
    }

    // The user id the payment (VPA) details are sent with.
    public String getPaymentId() {
        // Returns "" without a profile.
        return sessionInfo != null ? sessionInfo.getUserId() : "";
    }

    // Uploads the recorded audio file to the signed link.
    public void uploadDocument(String signedLink, String audioFilePath) {
        // K1 handles the answer, so uploadResult is true only when a URL comes back.
        LiveData<Resource<String, HttpsErrorCodes>> response = trackRepository.uploadVoiceFile(signedLink, audioFilePath, accessToken);
        response.observe(this, resource -> K1(resource));
    }

    // Asks for the upload link of a recorded voice note; the answer comes as documentEvent.
    public void sendDocument(String apiFlow, String audioFilePath) {
        // The body carries document_type voice_note and the given flow, and the answer arrives
        // through y1.
        Map<String, String> body = new HashMap<>();
        body.put("document_type", "voice_note");
        body.put("api_flow", apiFlow);
        LiveData<Resource<VoiceNoteResponse, HttpsErrorCodes>> response = trackRepository.uploadVoiceMeta(body, accessToken);
        response.observe(this, resource -> y1(resource));
    }

    public String getPaymentReferenceId() {
        return BookingRepository.getInstance().getPaymentReferenceLive().getValue();
    }

    // Track updates stop while a cancel is in flight.
    public void onCancelInitiated() {
        stopTracking();
    }

    // Tracking is reset when the police are called.
    public void onPoliceCallInitiated() {
        resetTrackState();
    }

    /**
     * Cancels the campaign fetch and removes the listener, using the same instances held in the
     * fields below.
     */
    public void g2() {
        CommunicationHub.cancelFetch(campaignCallback);
        CommunicationHub.removeListener(campaignListener);
    }

    /**
     * Instrument id of the last repricing answer, 0 without one.
     */
    public int h0() {
        return repricingDetails != null ? repricingDetails.getInstrumentId() : 0;
    }

    /**
     * Returns false without a response or driver details.
     */
    public Boolean getCallMaskingFailed() {
        TrackResponseModel model = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(model) && ObjectsUtils.isNonNull(model.getDriverDetails())) {
            return model.getDriverDetails().isCallMaskingFailed();
        }
        return false;

    }

    public TrackResponseModel.EmergencyInfo getEmergencyInfo() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            return getTrackResponse().getValue().getEmergencyInfo();
        }
        return null;
    }

    /**
     * Tells whether the co-rider sheet's booking id matches this booking, ignoring case. It also
     * triggers d2's once-only analytics event. Example: profile id "abc" and booking "ABC" give
     * true, and a null or empty profile id gives false.
     */
    boolean j1() {
        String preBookingId = null;
        if (sessionInfo != null) {
            preBookingId = sessionInfo.getBookingIdForCoRiderSheet();
        }

        String bookingId = getBookingId();
        // Before the first answer the response has no booking id, so the one given to
        // setBookingIds is taken from the repository.
        if (TextUtils.isEmpty(bookingId)) {
            bookingId = trackRepository.getBookingId();
        }
        d2(preBookingId, bookingId);
        return ObjectsUtils.isNonEmpty(preBookingId)
                && preBookingId.equalsIgnoreCase(bookingId);
    }

    /**
     * Fetches an upload URL for an in-trip item; uploadResult becomes true when a URL comes back.
     */
    public void j2(String inTripId, String inTripType) {
        LiveData<Resource> response = trackRepository.fetchUploadUrl(inTripId, inTripType,accessToken);
        response.observe(this, resource -> K1(resource));
    }

    /**
     * Prefers etaInfo when both its unit and value are non-empty. Otherwise it builds one from
     * eta, with the value as text only when above 0 and with 0 ms. Example: eta 6 "min" gives
     * value "6", and eta 0 gives a null value.
     */
    public TrackResponseModel.EtaInfoModel getEtaInfo() {
        TrackResponseModel trackResponseModel = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponseModel)) {
            TrackResponseModel.AllocatedCabInfoDetails allocatedCabInfoDetails =
                    trackResponseModel.getAllocatedCabDetails();
            if (ObjectsUtils.isNonNull(allocatedCabInfoDetails)) {
                if (ObjectsUtils.isNonNull(allocatedCabInfoDetails.getEtaInfo())
                        && ObjectsUtils.isNonEmpty(allocatedCabInfoDetails.getEtaInfo().getUnit())
                        && ObjectsUtils.isNonEmpty(allocatedCabInfoDetails.getEtaInfo().getValue())) {
                    return allocatedCabInfoDetails.getEtaInfo();
                } else if (ObjectsUtils.isNonNull(allocatedCabInfoDetails.getEta())) {
                    TrackResponseModel.EtaInfoModel etaInfoModel =
                            new TrackResponseModel.EtaInfoModel(
                                    allocatedCabInfoDetails.getEta().getUnit(),
                                    allocatedCabInfoDetails.getEta().getValue() > 0
                                            ? String.valueOf(allocatedCabInfoDetails.getEta().getValue())
                                            : null,
                                    0L);
                    return etaInfoModel;
                }
            }
        }
        return null;
    }

    /**
     * The CTAs the track response offers for its cards, null without a response.
     */
    public List<TrackResponseModel.CardCta> getCardCtas() {
        TrackResponseModel model = getTrackResponse().getValue();
        return model != null ? model.getCardCtas() : null;
    }

    /**
     * True while the booking has an SOS state (alerting or alerted) in the session.
     */
    public boolean isSosActive() {
        return userInfo != null && userInfo.getSosState(getBookingId()) != null;
    }

    /**
     * The booking's OTP block (otp, header, text), null without a response or booking details.
     */
    public TrackResponseModel.OtpInfo getOtpInfo() {
        TrackResponseModel model = getTrackResponse().getValue();
        return model != null && model.getBookingDetails() != null ? model.getBookingDetails().getOtpInfo() : null;
    }

    /**
     * True when the response carries any co-rider status, whatever it contains.
     */
    public boolean isCoRiderStatusShown() {
        TrackResponseModel model = getTrackResponse().getValue();
        return model != null && model.getCoRiderStatus() != null;
    }

    public MutableLiveData<Boolean> getRecenterEvent() {
        return recenterEvent;
    }

    public void setPipFlowActive(boolean active) {
        pipFlowActive = active;
    }

    public boolean hasUpdateLocation() {
        return getUpdateLocation() != null;
    }

    /**
     * The status of the pending waypoint update ("success", "failure", "expired",
     * "request_forwarded"), null without one.
     */
    public String getUpdateLocationId() {
        UpdateLocationInTrack updateLocation = getUpdateLocation();
        return updateLocation != null ? updateLocation.getStatus() : null;
    }

    public PaymentBlockerResponse getPaymentBlocker() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            PaymentInfo paymentInfo = getTrackResponse().getValue().getPaymentInfo();
            if (paymentInfo != null) {
                return paymentInfo.getPaymentBlockerResponse();
            }
        }
        return null;
    }

    /**
     * Defaults to enabled when the configuration or its fields are missing, while
     * isEditPickupEnabled defaults to disabled.
     */
    public boolean isEditDropEnabled() {
        TrackResponseModel.BookingConfiguration bookingConfiguration = getBookingConfiguration();
        if (ObjectsUtils.isNonNull(bookingConfiguration)) {
            TrackResponseModel.EnableUpdateFields enableUpdateFields = bookingConfiguration.getEnableUpdateFields();
            if (ObjectsUtils.isNonNull(enableUpdateFields)) {
                return !enableUpdateFields.isEditDropDisabled();
            }
        }
        return true;
    }

    public InfoSheet getInfoSheet() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue()) && (ObjectsUtils.isNonNull(getTrackResponse().getValue().getInfoSheet()))) {
            return getTrackResponse().getValue().getInfoSheet();
        }
        return null;
    }

    public boolean isEditPickupEnabled() {
        TrackResponseModel.BookingConfiguration bookingConfiguration = getBookingConfiguration();
        if (ObjectsUtils.isNonNull(bookingConfiguration)) {
            TrackResponseModel.EnableUpdateFields enableUpdateFields = bookingConfiguration.getEnableUpdateFields();
            if (ObjectsUtils.isNonNull(enableUpdateFields)) {
                return enableUpdateFields.isEditPickupEnabled();
            }
        }
        return false;
    }

    public String getInfoCardPriority() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            return getTrackResponse().getValue().getInfoCardPriority();
        }
        return null;
    }

    public boolean isGuardianActivated() {
        TrackResponseModel trackResponseModel = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponseModel)) {
            return trackResponseModel.isGuardianActivated();
        }
        return false;
    }

    public List<TrackResponseModel.InfoCard> getInfoCards() {
        return ObjectsUtils.isNonNull(getTrackResponse().getValue()) ? getTrackResponse().getValue().getInfoCards() : null;
    }

    /**
     * True only when the resolved ride locations list at least one in-trip location.
     */
    public boolean hasInTripLocation() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            if (ObjectsUtils.isNonNull(getRideLocationDetails2())) {
                TrackResponseModel.RideLocationDetails details = getRideLocationDetails2();
                if (ObjectsUtils.isNonEmptyList(details.getInTripLocationInfo())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cancels the pending main poll when the view model is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        stopTripPolling();
    }

    public LiveData<TrackRideInfo> getTrackRideEvents() {
        return actionEvents;
    }

    /**
     * Cash payments count as pending whatever their status; other modes count only when the status
     * is "pending" in any case.
     */
    public boolean isPaymentPending() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getPaymentDetails())) {
            String status = getTrackResponse().getValue().getPaymentDetails().getPaymentStatus();
            if ("CASH".equalsIgnoreCase(
                    getTrackResponse().getValue().getPaymentDetails().getPaymentMode())
                    || "pending".equalsIgnoreCase(status)) {
                return true;
            }
        }
        return false;
    }

    public TrackResponseModel getRideDetails() {
        return trackResponse.getValue();
    }

    /**
     * Finds the saved instrument whose type matches the payment popup's instrument type, ignoring
     * case. A payment result must exist in BookingRepository; otherwise requireNonNull throws
     * NullPointerException before any check. With several matches, the first one in the HashMap's
     * unspecified order wins.
     */
    public InstrumentAttributes getInstrumentAttributes() {
        PaymentResponse response = BookingRepository.getInstance().getPaymentResultLive().getValue();
        HashMap<String, Instrument> instrumentMap = Objects.requireNonNull(response).instruments;
        TrackResponseModel trackResponse = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponse) && ObjectsUtils.isNonNull(trackResponse.getPaymentPopupCard())
                && ObjectsUtils.isNonEmpty(trackResponse.getPaymentPopupCard().getInstrumentType())) {
            String instrumentType = trackResponse.getPaymentPopupCard().getInstrumentType();
            if (ObjectsUtils.isNonEmptyMap(instrumentMap)) {
                for (Map.Entry<String, Instrument> entry : instrumentMap.entrySet()) {
                    Instrument instrument = entry.getValue();
                    if (instrument != null && instrument.attributes != null &&
                            instrument.attributes.type != null &&
                            instrument.attributes.type.equalsIgnoreCase(instrumentType)) {
                        return instrument.attributes;
                    }

                }

            }
        }
        return null;
    }

    /**
     * Read from the session on each call, and false without one, so pollTrack and refreshTrack
     * then act as if PIP were off.
     */
    public boolean isInPipMode() {
        return ObjectsUtils.isNonNull(userInfo) && userInfo.isInPIPMode();
    }

    /**
     * Sends a pickup-note update with the note and the pickup position. v1 then posts
     * repricingResult and, on success, saves the note and fetches the booking once.
     */
    public void requestRepricing(String note, boolean persistent, String requestType, String noteId) {
        Double _lat = null, _lon = null;
        LocationData pickUpLocationData = getPickupLocationData();
        // Without a pickup position both coordinates stay null. The request is still sent, but U1
        // will not save the note.
        if (ObjectsUtils.isNonNull(pickUpLocationData) && ObjectsUtils.isNonNull(pickUpLocationData.getLatLng())) {
            _lat = pickUpLocationData.getLatLng().latitude;
            _lon = pickUpLocationData.getLatLng().longitude;
        }

        PickupNotesRequest body = new PickupNotesRequest(_lat, _lon,
                new Notes(note, noteId),
                getBookingId(), persistent, requestType);
        // Copied into effectively final locals so the lambda below can capture them.
        Double lat = _lat, lng = _lon;
        LiveData<Resource> response = (LiveData) trackRepository.updatePickupNote(body,accessToken);
        response.observe(this, resource -> v1(note, lat, lng,
                persistent, noteId, resource));
    }

    public String getPaymentInstrumentId() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())
                && ObjectsUtils.isNonNull(getTrackResponse().getValue().getPaymentDetails())) {
            return getTrackResponse().getValue().getPaymentDetails().getInstrumentId();
        }
        return null;
    }

    public boolean isPreAuthForDropEnabled() {
        TrackResponseModel.BookingConfiguration bookingConfiguration = getBookingConfiguration();
        if (ObjectsUtils.isNonNull(bookingConfiguration)) {
            TrackResponseModel.EnableUpdateFields enableUpdateFields = bookingConfiguration.getEnableUpdateFields();
            if (ObjectsUtils.isNonNull(enableUpdateFields)) {
                return enableUpdateFields.isPreAuthForDropEnabled();
            }
        }
        return false;
    }

    /**
     * Changes the payment method using a fixed mode string, the given id, the current booking, the
     * effective ride type and the CHANGE flow; w1 posts title as the success message.
     */
    public void requestOlaCredit(boolean enable, String id, String title) {
        LiveData<Resource<CardDetailResponse, HttpsErrorCodes>> response = rideService.getPaymentsRepo().changePaymentMethod(buildPaymentRequest("ola_credit", id,
                getBookingId(), rideService.getEffectiveRideType(), PaymentFlow.CHANGE.toString(), enable));
        response.observe(this, resource -> w1(title, resource));
    }

    /**
     * Same search and the same payment-result precondition as getInstrumentAttributes, but returns
     * the map key of the match.
     */
    public String getInstrumentKey() {
        PaymentResponse response = BookingRepository.getInstance().getPaymentResultLive().getValue();
        HashMap<String, Instrument> instrumentMap = Objects.requireNonNull(response).instruments;
        TrackResponseModel trackResponse = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponse) && ObjectsUtils.isNonNull(trackResponse.getPaymentPopupCard())
                && ObjectsUtils.isNonEmpty(trackResponse.getPaymentPopupCard().getInstrumentType())) {
            String instrumentType = trackResponse.getPaymentPopupCard().getInstrumentType();
            if (ObjectsUtils.isNonEmptyMap(instrumentMap)) {
                for (Map.Entry<String, Instrument> entry : instrumentMap.entrySet()) {
                    String key = entry.getKey();
                    Instrument instrument = entry.getValue();
                    if (instrument != null && instrument.attributes != null &&
                            instrument.attributes.type != null &&
                            instrument.attributes.type.equalsIgnoreCase(instrumentType)) {
                        return key;
                    }

                }

            }
        }
        return null;
    }

    public boolean isSafetyEnabled() {
        TrackResponseModel trackResponseModel = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponseModel)) {
            return trackResponseModel.isSafetyEnabled();
        }
        return false;
    }

    public void loadWaypoints() {
        // The nearby locations come from the ride service's event. Both branches clear the
        // edit-drop acknowledgement flag before M1 reprices, and without a booking id nothing is
        // sent.
        ArrayList<LocationData> locationData = rideService.getNearbyLocationsEvent().getValue() != null
                ? rideService.getNearbyLocationsEvent().getValue().peekContent() : null;
        String bookingId = getBookingId();
        List<WayPointsDetails> wayPointsDetails;
        // Uses the pending nearby locations if present, else the waypoints of the drop update request.
        if (null != locationData && ObjectsUtils.isNonEmpty(bookingId)) {
            i2(false);
            M1(new RePricingRequest(bookingId, toWayPointsDetails(locationData)));
        } else if (getUpdateLocation() != null) {
            wayPointsDetails = getUpdateLocation().getWaypoints();
            if (wayPointsDetails != null && ObjectsUtils.isNonEmpty(bookingId)) {
                i2(false);
                M1(new RePricingRequest(bookingId, wayPointsDetails));
            }
        }

    }

    public String t0() {
        PaymentCardInfo paymentCardInfo = getPaymentDetails();
        return paymentCardInfo != null ? paymentCardInfo.getInstrumentType() : null;
    }

    public boolean shouldShowEditPickupTooltip() {
        TrackResponseModel.BookingConfiguration bookingConfiguration = getBookingConfiguration();
        return ObjectsUtils.isNonNull(bookingConfiguration) ? bookingConfiguration.isShowEditPickupToolTip() : false;
    }

    /**
     * Sends the nearby locations as a call from nearby locations, so with pre-auth they go
     * straight to O1. Does nothing when there are none.
     */
    public void updateWaypointsFromCache(boolean isFromCache) {
        ArrayList<LocationData> locationData = rideService.getNearbyLocationsEvent().getValue() != null ? rideService.getNearbyLocationsEvent().getValue().peekContent() : null;
        if (null != locationData) {
            updateWaypoints(locationData, true, isFromCache);
        }
    }

    /**
     * Same search as getInstrumentAttributes, returning the matched type string as stored in the
     * instrument.
     */
    public String getInstrumentTypeValue() {
        PaymentResponse response = BookingRepository.getInstance().getPaymentResultLive().getValue();
        HashMap<String, Instrument> instrumentMap = Objects.requireNonNull(response).instruments;
        TrackResponseModel trackResponse = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponse) && ObjectsUtils.isNonNull(trackResponse.getPaymentPopupCard())
                && ObjectsUtils.isNonEmpty(trackResponse.getPaymentPopupCard().getInstrumentType())) {
            String instrumentType = trackResponse.getPaymentPopupCard().getInstrumentType();
            if (ObjectsUtils.isNonEmptyMap(instrumentMap)) {
                for (Map.Entry<String, Instrument> entry : instrumentMap.entrySet()) {
                    Instrument instrument = entry.getValue();
                    if (instrument != null && instrument.attributes != null &&
                            instrument.attributes.type != null &&
                            instrument.attributes.type.equalsIgnoreCase(instrumentType)) {
                        return instrument.attributes.type;
                    }

                }

            }
        }
        return null;
    }

    public boolean isWaypointEnabled() {
        return ObjectsUtils.isNonNull(getTrackResponse().getValue()) && getRideLocationDetails2() != null ? getRideLocationDetails2().isWayPointEnabled() : false;
    }

    /**
     * Sends the acknowledgement without observing the answer.
     */
    public void acknowledgeDocument(String id, String type) {
        Map<String, String> body = new HashMap<>();
        body.put("document_id", id);
        body.put("document_type", type);
        trackRepository.uploadVoice(body, accessToken);
    }

    public LiveData<Boolean> getTrackLoaded() {
        return trackLoaded;
    }

    public TrackResponseModel.AllocatedCabInfoDetails getAllocatedCab() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            return getTrackResponse().getValue().getAllocatedCabDetails();
        }
        return null;
    }

    /**
     * Returns the OTP from otpInfo when non-empty, else the booking's older otp field.
     */
    public String getOtp() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail bookingDetail = getTrackResponse().getValue().getBookingDetails();
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                TrackResponseModel.OtpInfo otpInfo = bookingDetail.getOtpInfo();
                return ObjectsUtils.isNonNull(otpInfo) && ObjectsUtils.isNonEmpty(otpInfo.getOtp()) ? otpInfo.getOtp()
                        : bookingDetail.getOtp();

            }
        }
        return null;
    }

    /**
     * Calls the download endpoint for a voice note; the data arrives as voiceNoteEvent.
     */
    public void uploadVoiceNote(String id) {
        Map<String, String> body = new HashMap<>();
        body.put("document_id", id);
        body.put("document_type", "voice_note");
        LiveData<Resource> response = (LiveData) trackRepository.downloadVoice(body,accessToken);
        response.observe(this, resource -> x1(resource));
    }

    /**
     * Returns the message from otpInfo when non-empty, else the booking's OTP text.
     */
    public String getOtpTitle() {
        if (ObjectsUtils.isNonNull(getTrackResponse().getValue())) {
            TrackResponseModel.BookingDetail bookingDetail = getTrackResponse().getValue().getBookingDetails();
            if (ObjectsUtils.isNonNull(bookingDetail)) {
                TrackResponseModel.OtpInfo otpInfo = bookingDetail.getOtpInfo();
                return ObjectsUtils.isNonNull(otpInfo) && ObjectsUtils.isNonEmpty(otpInfo.getMessage()) ? otpInfo.getMessage()
                        : bookingDetail.getOtpText();

            }
        }
        return null;
    }

    /**
     * Download call for any document type; the answer arrives as documentEvent.
     */
    public void y(String id, String type) {
        Map<String, String> body = new HashMap<>();
        body.put("document_id", id);
        body.put("document_type", type);
        LiveData<Resource> response = (LiveData) trackRepository.downloadVoice(body,accessToken);
        response.observe(this, resource -> y1(resource));
    }

    public PaymentCardInfo getPaymentDetails() {
        TrackResponseModel trackResponseModel = getTrackResponse().getValue();
        return ObjectsUtils.isNonNull(trackResponseModel) ? trackResponseModel.getPaymentDetails() : null;
    }

    /**
     * Wraps the single benefit-card block in a one-item list; null when it is absent.
     */
    public ArrayList<BenefitCardsData> getBenefitCards() {
        TrackResponseModel trackResponseModel = getTrackResponse().getValue();
        if (ObjectsUtils.isNonNull(trackResponseModel)) {
            return trackResponseModel.getBenefitCardsData() != null ? new ArrayList<>(java.util.Collections.singletonList(trackResponseModel.getBenefitCardsData())) : null;
        }
        return null;
    }

    /**
     * Taken from the session's payment details, not from the track response.
     */
    public HashMap<String, Instrument> getInstruments() {
        return ObjectsUtils.isNonNull(userInfo) &&
                ObjectsUtils.isNonNull(userInfo.getPaymentDetails()) ?
                userInfo.getPaymentDetails().instruments : null;
    }

    /**
     * Kept in a field so g2 can cancel the same callback the fetch was started with.
     */
    private CampaignListCallback<Campaign> campaignCallback = list -> {
        D1(list);
    };

    /**
     * The same instance is added by requestCampaigns and registerCampaignCallbacks and removed by
     * g2.
     */
    private BooleanCallback campaignListener = TrackRideViewModel::E1;
}

/*
 * Backs the post-ride feedback screen. It loads the reason options for a booking and exposes them
 * and the loading state through LiveData. It maps selected reason positions back to reason text
 * and builds request parameters for rating submission and driver tipping. loadFeedbackInbox has to
 * complete first for filterReasons, isCommentRequired, isSafetyIssueSelected and the support-text
 * getters to return anything, because handleRatingResult fills the raw reason options, the comment
 * and safety reason lists and those texts. It also forwards SOS triggers through a lazily created
 * SosRepository and publishes SOS failures on an error LiveData.
 */
package yoda.rearch.core.rideservice.feedback;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.DriverRatingResponse;
import com.lorvinor.customer.model.DriverTipPaymentResponse;
import com.lorvinor.customer.model.DriverTipping;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PaymentPollResponse;
import com.lorvinor.customer.model.SosResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.sos.SosRepository;
import yoda.sos.model.SosData;
import yoda.utils.ObjectsUtils;

public class FeedbackViewModel extends OlaViewModel {

    private final FeedbackRepository feedbackRepository;
    /**
     * Raw per-rating reason lists from the last successful load, keyed by the rating index as a
     * string; null until then.
     */
    private HashMap<String, ArrayList<String>> reasonOptions;
    /**
     * Fallback map shown when the server returns no usable reason map or the load fails.
     */
    private HashMap<String, ArrayList<String>> defaultReasonMap;
    private final Map<String, String> extraParams;

    private List<String> commentReasons;
    private List<String> safetyReasons;
    private String safetyParam;
    private String safetyTag;
    private String safetySupportCta;
    private String safetyText;
    private String defaultSupportCta;
    private String defaultText;


    private MutableLiveData<HashMap<String, ArrayList<String>>> reasonMapLiveData = new MutableLiveData<>();
    private MutableLiveData<DriverRatingResponse.Metadata> metadataLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private CustomerSession customer;
    private UserProfile userDetails;
    private SosRepository sosRepository;
    private MutableLiveData<HttpsErrorCodes> errorCodesLiveData;
    private boolean callPoliceClicked;

    public FeedbackViewModel(RideServiceViewModel rideService, HashMap<String, ArrayList<String>> reasonMap,
                             Map<String, String> rawParams) {
        feedbackRepository = rideService.getFeedbackRepository();
        defaultReasonMap = reasonMap;
        extraParams = rawParams;
        // Snapshots taken at construction; either may be null if the repository holds no value
        // yet.
        customer = BookingRepository.getInstance().getDetailsLive().getValue();
        userDetails = BookingRepository.getInstance().getStateLive().getValue();
    }

    private ArrayList<String> getReasonsForIndex(HashMap<String, ArrayList<String>> reasonsMap, int position) {
        if (ObjectsUtils.isNotEmptyMap(reasonsMap))
            return reasonsMap.get(String.valueOf(position));
        return null;
    }

    public void loadFeedbackInbox() {
        // Only non-empty category and booking ids are sent, so with no inbox the request goes out
        // with an empty map.
        Map<String, String> params = new HashMap<>();
        FeedbackInbox feedbackInbox = getFeedbackInbox();
        if (ObjectsUtils.isNonNull(feedbackInbox)) {
            if (ObjectsUtils.isNotEmpty(feedbackInbox.categoryId)) {
                params.put("category_id", feedbackInbox.categoryId);
            }
            if (ObjectsUtils.isNotEmpty(feedbackInbox.bookingId)) {
                params.put("booking_id", feedbackInbox.bookingId);
            }
        }
        // Observed with this view model as lifecycle owner, so handleRatingResult runs for each
        // state the repository posts: LOADING, then SUCCESS or FAILURE.
        feedbackRepository.submitDriverRating(params).observe(this, this::handleRatingResult);
    }

    private void handleRatingResult(Resource<DriverRatingResponse, HttpsErrorCodes> result) {
        HashMap<String, ArrayList<String>> reasonMap = null;
        DriverRatingResponse.Metadata metadata = null;
        if (result != null) {
            switch (result.state) {
                case "SUCCESS":
                    DriverRatingResponse response = result.getData();
                    if (response != null) {
                        // The displayed map comes from StringUtils.buildReasonMap, while
                        // reasonOptions keeps the raw response map that filterReasons indexes
                        // into.
                        reasonMap = StringUtils.buildReasonMap(response.response, response.reasonMap);
                        reasonOptions = response.response;
                        // Safety fields are overwritten only when the response carries safety
                        // metadata; otherwise values from an earlier load remain.
                        if (response.getReasonMetadata() != null
                                && response.getReasonMetadata().getSafety() != null) {
                            safetyReasons = response.getReasonMetadata().getSafety().getReasons();
                            safetyParam = response.getReasonMetadata().getSafety().getParam();
                            safetyTag = response.getReasonMetadata().getSafety().getTag();
                            safetySupportCta = response.getReasonMetadata().getSafety().getSupportCta();
                            safetyText = response.getReasonMetadata().getSafety().getText();
                        }
                        metadata = response.metadata;
                        // Comment reasons and default support texts likewise update only when
                        // metadata is present.
                        if (metadata != null) {
                            commentReasons = metadata.commentsEnabled;
                            defaultSupportCta = metadata.defaultSupportCta;
                            defaultText = metadata.defaultText;
                        }
                    }
                    // Loading is cleared before data is published; a successful load whose built
                    // map is empty still shows defaultReasonMap.
                    isLoading.setValue(Boolean.FALSE);
                    metadataLiveData.setValue(metadata);
                    reasonMapLiveData.setValue(ObjectsUtils.isNotEmptyMap(reasonMap) ? reasonMap : defaultReasonMap);
                    break;
                case "FAILURE":
                    // On failure the default reasons are shown and metadata is cleared, but safety
                    // and comment fields keep whatever an earlier load set.
                    isLoading.setValue(Boolean.FALSE);
                    reasonMapLiveData.setValue(defaultReasonMap);
                    metadataLiveData.setValue(null);
                    break;
                case "LOADING":
                    isLoading.setValue(Boolean.TRUE);
                    break;
                default:
                    break;
            }
        }
    }

    public LiveData<Resource<DriverTipPaymentResponse, HttpsErrorCodes>> submitDriverRating(double overall, String bookingId,
                                                                                            String comment, String rating, String reason_order, String appFeedback) {
        return feedbackRepository.submitDriverTip(overall, bookingId, comment, rating, reason_order, appFeedback);
    }

    public LiveData<Resource<PaymentPollResponse, PaymentPollResponse>> fetchFeedbackOptions(String bookingId) {
        return feedbackRepository.getDriverTipStatus(bookingId);
    }

    public void cancelSosRequest() {
        getSosRepository().resetSosCounter();
    }

    public void sendSos(SosData sosData) {
        String userId = "";
        Location userLocation = null;
        if (userDetails != null) {
            userId = userDetails.getUserId();
            userLocation = userDetails.getUserLocation();
        }
        // Without a profile the SOS is sent with an empty user id and no location.
        getSosRepository().triggerSos(sosData, userLocation, userId, false)
                .observe(this, this::handleSosResult);
    }

    private void handleSosResult(Resource<SosResponse, HttpsErrorCodes> sosResponse) {
        if (sosResponse != null) {

            switch (sosResponse.state) {
                case "SUCCESS":
                    SosResponse data = sosResponse.getData();
                    break;

                case "FAILURE":
                    HttpsErrorCodes errorCodes = sosResponse.getError();
                    if (errorCodes == null) {
                        // A failure without an error body still publishes an empty HttpsErrorCodes
                        // so observers see the failure.
                        errorCodes = new HttpsErrorCodes();
                    }
                    getErrorCodesLiveData().setValue(errorCodes);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * positions holds selected option indexes as strings; e.g. ["0","2"] against reasons [a,b] for
     * that rating yields [a], because index 2 is out of range and skipped. Integer.parseInt throws
     * on a non-numeric entry.
     */
    ArrayList<String> filterReasons(ArrayList<String> positions, int index) {
        ArrayList<String> reasons = new ArrayList<>();
        ArrayList<String> selected = getReasonsForIndex(reasonOptions, index);
        for (int i = 0; i < positions.size(); i++) {
            int pos = Integer.parseInt(positions.get(i));
            if (ObjectsUtils.isNotEmptyList(selected) && pos < selected.size())
                reasons.add(selected.get(pos));
        }
        return reasons;
    }

    public String getSupportCtaText() {
        return defaultSupportCta;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public String getSupportText() {
        return defaultText;
    }

    public LiveData<HashMap<String, ArrayList<String>>> getReasonsMap() {
        // Emits either the server-built map or defaultReasonMap after each finished load.
        return reasonMapLiveData;
    }

    public FeedbackInbox getFeedbackInbox() {
        return feedbackRepository.getFeedbackInbox();
    }

    /**
     * Booking-related keys are added only when an inbox exists; rating is added on its own, and
     * corp_type falls back to an empty string when the profile has none.
     */
    public Map<String, String> buildSubmitParams(String rating, String status, String more, String tag) {

        FeedbackInbox feedbackInbox = getFeedbackInbox();
        HashMap<String, String> hashMapParams = new HashMap<>();

        if (feedbackInbox != null) {
            hashMapParams.put("booking_id", feedbackInbox.bookingId);
            hashMapParams.put("action", "submit");
            hashMapParams.put("comments", status);
            hashMapParams.put("more", more);
            hashMapParams.put("reason_order", tag);
        }
        if (ObjectsUtils.isNotEmpty(rating)) {
            hashMapParams.put("rating", rating);
        }

        UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null && feedbackInbox != null) {
            hashMapParams.put("corp_type",
                    ObjectsUtils.isNotEmpty(userProfile.getCorpUserType()) ? userProfile.getCorpUserType() : "");
        }

        return hashMapParams;
    }

    public PaymentResponse getPaymentDetails() {
        return customer != null ? customer.getPaymentDetails() : null;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return isLoading;
    }

    public MutableLiveData<DriverRatingResponse.Metadata> getMetadataLiveData() {
        return metadataLiveData;
    }

    /**
     * Builds the tip request: the amount is keyed by the inbox's package id, e.g. package 7 and
     * amount 20.0 give {"7": 20.0}, and a zero amount leaves package_to_amount_map empty. Payment
     * fields come only from the inbox's driverTipping, location only from the profile, and
     * browserInfo metadata is always attached.
     */
    public Map<String, Object> buildTippingParams(double driver_tip_amount, String userAgent) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> metadata = new HashMap<>();
        Map<String, String> browserInfo = new HashMap<>();
        Map<String, Double> tipAmountMap = new HashMap<>();
        FeedbackInbox feedbackInbox = getFeedbackInbox();
        if (feedbackInbox != null) {
            DriverTipping driverTipping = feedbackInbox.driverTipping;
            if (driverTipping != null) {
                params.put("payment_mode", driverTipping.getPaymentMode());
                params.put("entity_instrument_id", feedbackInbox.driverTipping.getEntityInstrumentId());

                if (driver_tip_amount != 0) {
                    tipAmountMap.put(String.valueOf(feedbackInbox.driverTipping.getPackageId()), driver_tip_amount);
                }
            }
        }

        // Latitude and longitude are sent as strings, and only when the profile has a location.
        if (userDetails != null && userDetails.getUserLocation() != null) {
            Location userLocation = userDetails.getUserLocation();
            if (userLocation != null) {
                params.put("user_lat", String.valueOf(userLocation.getLatitude()));
                params.put("user_lng", String.valueOf(userLocation.getLongitude()));
            }
        }

        browserInfo.put("acceptHeader", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        browserInfo.put("userAgent", userAgent);
        metadata.put("browserInfo", browserInfo);
        params.put("metadata", metadata);
        params.put("package_to_amount_map", tipAmountMap);
        return params;
    }

    public String getSafetySupportCtaText() {
        return safetySupportCta;
    }

    public String getSafetyParam() {
        return safetyParam;
    }

    String buildTrackingId(FeedbackInbox feedbackInbox) {
        // Joins the booking id and safetyTag; before a load supplies safety metadata, safetyTag is
        // null and string concatenation writes it as the text null.
        return "bid:" + feedbackInbox.bookingId + ";bd:ola_cabs" + ";tag:" + safetyTag;
    }

    public String getSafetySupportText() {
        return safetyText;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorCodesLiveData() {
        // Created on first use so handleSosResult and every caller share one instance.
        if (errorCodesLiveData == null) {
            errorCodesLiveData = new MutableLiveData<>();
        }
        return errorCodesLiveData;
    }

    /**
     * Set once the rider taps call police on the feedback screen.
     */
    public void markCallPoliceClicked() {
        callPoliceClicked = true;
    }

    /**
     * A UPI collect is awaited only for a tip paid with the inbox's tipping instrument.
     */
    public boolean isUpiCollectEnabled() {
        FeedbackInbox feedbackInbox = getFeedbackInbox();
        return feedbackInbox != null && feedbackInbox.driverTipping != null;
    }

    public SosRepository getSosRepository() {
        // Created once and reused, so sendSos and cancelSosRequest act on the same repository.
        if (sosRepository == null) {
            sosRepository = new SosRepository();
        }
        return sosRepository;
    }

    /**
     * True when any selected reason for this rating index appears in the server's comment-enabled
     * list; false before metadata loads.
     */
    boolean isCommentRequired(ArrayList<String> positions, int index) {
        boolean matchFound = false;
        ArrayList<String> reasons = filterReasons(positions, index);
        if (reasons != null && commentReasons != null) {
            // The configured reasons go into a set so each selected reason needs one lookup.
            Set<String> commentReasonsSet = new TreeSet<>(commentReasons);
            for (String reason : reasons) {
                if (commentReasonsSet.contains(reason)) {
                    matchFound = true;
                    break;
                }
            }
        }
        return matchFound;
    }

    public boolean isIndia() {
        return customer != null && customer.isIndia();
    }

    /**
     * Same matching as isCommentRequired, against the safety reasons taken from the reason
     * metadata.
     */
    boolean isSafetyIssueSelected(ArrayList<String> positions, int index) {
        boolean matchFound = false;
        ArrayList<String> reasons = filterReasons(positions, index);
        if (reasons != null && safetyReasons != null) {
            Set<String> safetyReasonsSet = new TreeSet<>(safetyReasons);
            for (String reason : reasons) {
                if (safetyReasonsSet.contains(reason)) {
                    matchFound = true;
                    break;
                }
            }
        }
        return matchFound;
    }
}

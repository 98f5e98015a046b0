/*
 * Request body for changing the stops of a ride in progress: a list of WayPointsDetails plus the
 * booking, session and payment flags, each field sent under its SerializedName key.
 */
package yoda.waypoints.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Changes the stops of a running ride. rideEstimateId is sent only on the pre-auth path.
 */
public class UpdateWayPointsRequest {

    @SerializedName("waypoints")
    public List<WayPointsDetails> waypoints;

    @SerializedName("booking_id")
    public String bookingId;

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("payment_mode")
    public String paymentMode;

    @SerializedName("is_card_paid")
    public boolean isCardPaid;

    @SerializedName("is_upfront_applicable")
    public boolean isUpfrontApplicable;

    @SerializedName("ride_estimate_id")
    public String rideEstimateId;

    @SerializedName("is_from_cache")
    public boolean isFromCache;

    /**
     * Keeps the list it is given, not a copy, so stops added to it before the body is serialised
     * are sent too; the boolean flags are always sent, while null strings such as rideEstimateId
     * are left out under Gson's default settings.
     */
    public UpdateWayPointsRequest(List<WayPointsDetails> waypoints, String bookingId, String sessionId,
                                  String paymentMode, boolean isCardPaid, boolean isUpfrontApplicable,
                                  String rideEstimateId, boolean isFromCache) {
        this.waypoints = waypoints;
        this.bookingId = bookingId;
        this.sessionId = sessionId;
        this.paymentMode = paymentMode;
        this.isCardPaid = isCardPaid;
        this.isUpfrontApplicable = isUpfrontApplicable;
        this.rideEstimateId = rideEstimateId;
        this.isFromCache = isFromCache;
    }
}

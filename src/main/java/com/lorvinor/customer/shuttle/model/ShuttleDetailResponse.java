package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.StatusResponse;

/**
 * The ride of a pass for its track screen: the shuttle and stops, and the ride's srn.
 */
public class ShuttleDetailResponse extends StatusResponse {

    @SerializedName("response")
    private PassRide response;

    public PassRide getResponse() {
        return response;
    }

    /** Valid with a SUCCESS status, a body and its ride. */
    public boolean isValid() {
        return "SUCCESS".equals(getStatus()) && response != null && response.getTrackRide() != null;
    }

    public static class PassRide {

        @SerializedName("track_ride")
        private ShuttleRideResponse.TrackRide trackRide;

        @SerializedName("srn")
        private int srn;

        public ShuttleRideResponse.TrackRide getTrackRide() {
            return trackRide;
        }

        public int getSrn() {
            return srn;
        }
    }
}

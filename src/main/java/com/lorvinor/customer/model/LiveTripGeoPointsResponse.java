package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.shuttle.model.GeoPoint;

import java.util.List;

/**
 * The map of a live shuttle trip: its stops, the pathway between them, and the user's pickup and
 * drop stops.
 */
public class LiveTripGeoPointsResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private Response response;

    public String getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    /** Valid when it carries the trip's stops. */
    public boolean isValid() {
        return response != null && response.stopGeoPoints != null && !response.stopGeoPoints.isEmpty();
    }

    public static class Response {
        @SerializedName("stops")
        private List<GeoPoint> stopGeoPoints;

        @SerializedName("pathway")
        private List<GeoPoint> pathwayGeoPoints;

        @SerializedName("pickup_stop")
        private GeoPoint pickUpStop;

        @SerializedName("drop_stop")
        private GeoPoint dropStop;

        public List<GeoPoint> getStopGeoPoints() {
            return stopGeoPoints;
        }

        public List<GeoPoint> getPathwayGeoPoints() {
            return pathwayGeoPoints;
        }

        public GeoPoint getPickUpStop() {
            return pickUpStop;
        }

        public GeoPoint getDropStop() {
            return dropStop;
        }
    }
}

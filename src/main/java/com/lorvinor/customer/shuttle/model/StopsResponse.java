package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.StatusResponse;

import java.util.LinkedHashMap;

/** The stops between a pickup and a drop (localities or places), with the texts of the stops screen. */
public class StopsResponse extends StatusResponse {

    @SerializedName("response")
    private StopsPayload response;

    public StopsPayload getResponse() {
        return response;
    }

    public static class StopsPayload {

        /** The pickup stops by id, in the order to list them. */
        @SerializedName("pickup_stops")
        private LinkedHashMap<Integer, Stop> pickupStops;

        @SerializedName("drop_stops")
        private LinkedHashMap<Integer, Stop> dropStops;

        @SerializedName("no_stops_text")
        private String noStopsText;

        @SerializedName("no_stops_suggestion")
        private String noStopsSuggestion;

        @SerializedName("pickup_stop_text")
        private String pickupStopText;

        @SerializedName("drop_stop_text")
        private String dropStopText;

        /** Valid when there are stops to pick up from and to drop at. */
        public boolean isValid() {
            return pickupStops != null && !pickupStops.isEmpty() && dropStops != null && !dropStops.isEmpty();
        }

        public LinkedHashMap<Integer, Stop> getPickupStops() {
            return pickupStops;
        }

        public LinkedHashMap<Integer, Stop> getDropStops() {
            return dropStops;
        }

        public String getNoStopsText() {
            return noStopsText;
        }

        public String getNoStopsSuggestion() {
            return noStopsSuggestion;
        }

        public String getPickupStopText() {
            return pickupStopText;
        }

        public String getDropStopText() {
            return dropStopText;
        }
    }
}

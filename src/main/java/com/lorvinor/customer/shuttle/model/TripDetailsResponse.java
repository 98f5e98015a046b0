/*
 * Gson model of the fare strip answer that ShuttleService.fetchTripDetails requests with a
 * PassRequest's pickup and drop stop ids, live trip id and trip id. The status sits at the top and
 * the details under response, and each field is private and reached only by its getter.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * The fare strip of a shuttle trip between two stops: the route's number, the travel time, the
 * fare and the discounted fare (or a free ride, with its text).
 */
public class TripDetailsResponse {

    @SerializedName("status")
    private String status;

    /**
     * Null when the JSON carries no "response" object, and getResponse passes that null on as is.
     */
    @SerializedName("response")
    private Details response;

    public String getStatus() {
        return status;
    }

    public Details getResponse() {
        return response;
    }

    public static class Details {
        @SerializedName("trip_id")
        private int tripId;

        @SerializedName("route_number")
        private String routeNumber;

        @SerializedName("duration")
        private String duration;

        /**
         * The numeric and flag fields are primitives, so a missing key reads as 0 or false. A fare
         * of 0 therefore can't be told apart from an absent one.
         */
        @SerializedName("fare")
        private int fare;

        @SerializedName("discounted_fare")
        private int discountedFare;

        @SerializedName("free_ride")
        private boolean freeRide;

        @SerializedName("discounted_fare_text")
        private String discountedFareString;

        public int getTripId() {
            return tripId;
        }

        public String getRouteNumber() {
            return routeNumber;
        }

        public String getDuration() {
            return duration;
        }

        public int getFare() {
            return fare;
        }

        public int getDiscountedFare() {
            return discountedFare;
        }

        public boolean isFreeRide() {
            return freeRide;
        }

        public String getDiscountedFareString() {
            return discountedFareString;
        }
    }
}

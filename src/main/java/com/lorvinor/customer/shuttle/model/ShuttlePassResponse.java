package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

/**
 * A shuttle pass as the ticket screen shows it: what a ticket shows, plus whether it is a two-way
 * pass, its rides left of the total and its departure time.
 */
public class ShuttlePassResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("response")
    private PassDetails response;

    public String getStatus() {
        return status;
    }

    public PassDetails getResponse() {
        return response;
    }

    public static class PassDetails extends ShuttleTicketResponse.TicketDetails {

        @SerializedName("is_two_way")
        private boolean twoWayPass;

        @SerializedName("rides_left")
        private String ridesLeft;

        @SerializedName("total_rides")
        private String totalRides;

        @SerializedName("depart_at")
        private String departAt;

        public boolean isTwoWayPass() {
            return twoWayPass;
        }

        public String getRidesLeft() {
            return ridesLeft;
        }

        public String getTotalRides() {
            return totalRides;
        }

        public String getDepartAt() {
            return departAt;
        }
    }
}

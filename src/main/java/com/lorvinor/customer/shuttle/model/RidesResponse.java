package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The details of one ride card: the state of the ride the request was for (requestSrn), changes
 * to its card, the upcoming trips between its stops and what tapping one does, or the missed
 * shuttle to ask the user about.
 */
public class RidesResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("header")
    public String header;

    @SerializedName("text")
    public String text;

    @SerializedName("response")
    public RidesPayload response;

    public RidesPayload getResponse() {
        return response;
    }

    public static class RidesPayload {

        @SerializedName("request_srn")
        public int requestSrn;

        @SerializedName("ride_state")
        public String rideState;

        @SerializedName("card_update")
        public CardUpdate cardUpdate;

        @SerializedName("upcoming_trip_header")
        public String upcomingTripHeader;

        @SerializedName("upcoming_trips")
        public List<UpcomingTrip> upcomingTripList;

        /** What tapping an upcoming trip does: "rebook", "reschedule", "noaction" or "none". */
        @SerializedName("action")
        public String action;

        @SerializedName("action_header")
        public String actionHeader;

        /** The action's message; "{0}" stands for the tapped trip's pickup time. */
        @SerializedName("action_msg")
        public String actionMsg;

        @SerializedName("missed_shuttle_info")
        public MissedShuttleInfo missedShuttleInfo;
    }

    /** The texts and actions of a ride card that changed. */
    public static class CardUpdate {

        @SerializedName("cancel_enable")
        public boolean cancelEnable;

        @SerializedName("track_ride_enable")
        public boolean trackRideEnable;

        @SerializedName("top_left_header")
        public String topLeftHeader;

        @SerializedName("top_left_footer_small")
        public String topLeftFooterSmall;

        @SerializedName("top_left_footer_large")
        public String topLeftFooterLarge;

        @SerializedName("top_right_header")
        public String topRightHeader;

        @SerializedName("top_right_footer")
        public String topRightFooter;
    }

    /** A trip on the card's route: its ids, pickup time and day, and whether a pass covers it. */
    public static class UpcomingTrip {

        @SerializedName("trip_id")
        public int tripID;

        @SerializedName("live_trip_id")
        public int liveTripID;

        @SerializedName("pickup_time")
        public String pickUpTime;

        @SerializedName("day")
        public String day;

        @SerializedName("is_pass_available")
        public boolean isPassAvailable;
    }
}

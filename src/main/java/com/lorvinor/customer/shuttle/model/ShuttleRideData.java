package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's shuttle rides as cards: a ticket or pass each, with its state, stops, texts and the
 * actions it allows; whether the user may be asked to refer a friend, and the pass to renew when
 * one is about to expire.
 */
public class ShuttleRideData {

    @SerializedName("status")
    public String status;

    @SerializedName("header")
    public String header;

    @SerializedName("text")
    public String text;

    @SerializedName("response")
    public RidesList response;

    public static class RidesList {

        @SerializedName("rides")
        public List<RideCard> rides;

        @SerializedName("is_referral_eligible")
        public boolean isReferralEligible;

        @SerializedName("is_recent")
        public boolean isRecent;

        @SerializedName("renew_info")
        public RenewInfo renewInfo;
    }

    /**
     * One ride card: a ticket (srn) or a pass (srn and sprn), its state ("active", "completed",
     * "expired"), the trip, its pickup and drop stops, the texts of the card and what it allows.
     */
    public static class RideCard {

        @SerializedName("srn")
        public int srn;

        @SerializedName("sprn")
        public int sprn;

        @SerializedName("is_pass")
        public boolean isPass;

        @SerializedName("state")
        public String state;

        @SerializedName("trip_id")
        public int tripID;

        @SerializedName("live_trip_id")
        public int liveTripID;

        @SerializedName("pickup_stop")
        public StopInfo pickupStop;

        @SerializedName("drop_stop")
        public StopInfo dropStop;

        @SerializedName("selected")
        public boolean selected;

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

        @SerializedName("left_header")
        public String leftHeader;

        @SerializedName("left_footer")
        public String leftFooter;

        @SerializedName("center_header")
        public String centerHeader;

        @SerializedName("center_footer")
        public String centerFooter;

        @SerializedName("right_header")
        public String rightHeader;

        @SerializedName("right_footer")
        public String rightFooter;

        @SerializedName("renew_header")
        public String renewHeader;

        @SerializedName("renew_msg")
        public String renewMsg;

        @SerializedName("can_renew")
        public boolean canRenew;

        @SerializedName("track_ride_enable")
        public boolean canTrackRide;

        @SerializedName("cancel_enable")
        public boolean canCancelRide;

        @SerializedName("qr_code_enable")
        public boolean canViewQRCode;

        @SerializedName("toggle_address")
        public boolean canToggleAddress;
    }

    /** A stop: its id, name and where it is. */
    public static class StopInfo {

        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("lat")
        public double lat;

        @SerializedName("lng")
        public double lng;
    }

    /** A pass about to expire, or expired, and the texts that offer to renew it. */
    public static class RenewInfo {

        @SerializedName("srn")
        public int srn;

        @SerializedName("sprn")
        public int sprn;

        @SerializedName("header")
        public String header;

        @SerializedName("description")
        public String desciption;

        @SerializedName("pass_expired")
        public boolean passExpired;
    }
}

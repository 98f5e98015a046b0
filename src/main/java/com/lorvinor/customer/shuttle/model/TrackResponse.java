package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A booked shuttle ride for its track screen: the route's path and stops for the map, the text to
 * share the ride with, and the ride: its pickup and drop stops, the vehicle, whether the user has
 * boarded, what the screen offers (rating, SOS) and the message while the shuttle waits.
 */
public class TrackResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("header")
    public String header;

    @SerializedName("text")
    public String text;

    @SerializedName("response")
    public TrackData response;

    public static class TrackData {

        @SerializedName("geopoints")
        public GeoPointsResponse geoPointsResponse;

        @SerializedName("share_text")
        public ShareText shareText;

        @SerializedName("track_ride")
        public Track trackResponse;
    }

    public static class GeoPointsResponse {

        @SerializedName("path_points")
        public List<GeoPoint> patheWayGeoPoints;

        @SerializedName("stop_points")
        public List<GeoPoint> stopGeoPoints;
    }

    public static class ShareText {

        @SerializedName("text")
        public String text;
    }

    public static class Track {

        @SerializedName("pickup_stop")
        public Stop pickUpStop;

        @SerializedName("drop_stop")
        public Stop dropStop;

        @SerializedName("vehicle_no")
        public String vehicleNo;

        @SerializedName("vehicle_info")
        public String vehicleInfo;

        @SerializedName("boarded")
        public boolean boarded;

        @SerializedName("rate_ride_enable")
        public boolean rateRideEnable;

        @SerializedName("sos_enabled")
        public boolean sosEnabled;

        @SerializedName("show_snooze")
        public boolean showSnooze;

        @SerializedName("snooze_text")
        public String snoozeText;

        /** The number the call button dials. */
        @SerializedName("owner_number")
        public String ownerNumber;
    }

    /** A stop: where it is, its name and picture. */
    public static class Stop {

        @SerializedName("lat")
        public double lat;

        @SerializedName("lng")
        public double lng;

        @SerializedName("name")
        public String name;

        @SerializedName("img_url")
        public String imgURL;
    }
}

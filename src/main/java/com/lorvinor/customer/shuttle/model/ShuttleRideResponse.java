/*
 * Gson maps a track-screen answer onto this tree. The top level carries the status and, for a
 * failure, a header and text. RideData groups the TrackRide, the GeoPointsData for the route, the
 * cancel reasons and the ShareText. TrackRide is also the type of ShuttleDetailResponse.PassRide's
 * track_ride, so changing its fields changes how pass rides parse too. Nothing validates the data,
 * and each nested object is null when its key is absent.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A booked shuttle ride for its track screen: the shuttle and vehicle, the pickup and drop stops,
 * the route's path and stop points, the cancel reasons and the text to share the ride with. A
 * failure carries a header and text.
 */
public class ShuttleRideResponse {

    /**
     * Unlike ShuttleResponse, this class has no isValid, so callers compare the status string and
     * check getResponse() for null themselves.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("header")
    private String header;

    @SerializedName("text")
    private String text;

    /**
     * Null when the response key is absent.
     */
    @SerializedName("response")
    private RideData response;

    public String getStatus() {
        return status;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    public RideData getResponse() {
        return response;
    }

    public static class RideData {

        @SerializedName("track_ride")
        private TrackRide trackRide;

        @SerializedName("geopoints")
        private GeoPointsData geopoints;

        @SerializedName("cancel_reasons")
        private List<String> cancelReasons;

        @SerializedName("share_text")
        private ShareText shareText;

        /**
         * These getter names differ from the fields: this one returns the track_ride object, and
         * getGeopointsResponse returns geopoints.
         */
        public TrackRide getTrackRideResponse() {
            return trackRide;
        }

        public GeoPointsData getGeopointsResponse() {
            return geopoints;
        }

        /**
         * Null rather than an empty list when cancel_reasons is absent, so guard against null
         * before listing reasons.
         */
        public List<String> getCancelReasons() {
            return cancelReasons;
        }

        public ShareText getShareText() {
            return shareText;
        }
    }

    /** The shuttle of the ride and the stops it picks up and drops the user at. */
    public static class TrackRide {

        @SerializedName("shuttle_no")
        private String shuttleNo;

        @SerializedName("vehicle_no")
        private String vehicleNo;

        @SerializedName("vehicle_model")
        private String vehicleModel;

        @SerializedName("shuttle_capacity")
        private String shuttleCapacity;

        /**
         * Kept as the server's text, with no format parsed or checked here.
         */
        @SerializedName("pickup_time")
        private String pickUpTime;

        /**
         * False when the key is missing, which reads the same as not picked up.
         */
        @SerializedName("picked_up")
        private boolean pickedUp;

        /**
         * Pickup and drop share the PickUpStop type, and each is null if its key is absent.
         */
        @SerializedName("pickup_stop")
        private PickUpStop pickUpModel;

        @SerializedName("drop_stop")
        private PickUpStop dropStopModel;

        /**
         * Kept apart from the stop objects: these keys carry GeoPoints, while the stop keys carry
         * names, address parts and a picture.
         */
        @SerializedName("pickup_location")
        private GeoPoint pickUpLocation;

        @SerializedName("drop_location")
        private GeoPoint dropLocation;

        public String getShuttleNo() {
            return shuttleNo;
        }

        public String getVehicleNo() {
            return vehicleNo;
        }

        public String getVehicleModel() {
            return vehicleModel;
        }

        public String getShuttleCapacity() {
            return shuttleCapacity;
        }

        public String getPickUpTime() {
            return pickUpTime;
        }

        public boolean isPickedUp() {
            return pickedUp;
        }

        public PickUpStop getPickUpModel() {
            return pickUpModel;
        }

        public PickUpStop getDropStopModel() {
            return dropStopModel;
        }

        public GeoPoint getPickUpLocation() {
            return pickUpLocation;
        }

        public GeoPoint getDropLocation() {
            return dropLocation;
        }
    }

    /** A stop: its name, address parts and picture. */
    public static class PickUpStop {

        /**
         * Every part is an optional string, null when missing. Joining route, neighborhood and
         * locality with plain concatenation would print "null" for a missing part.
         */
        @SerializedName("name")
        private String name;

        @SerializedName("route")
        private String route;

        @SerializedName("neighborhood")
        private String neighborhood;

        @SerializedName("locality")
        private String locality;

        @SerializedName("image_url")
        private String imageUrl;

        public String getName() {
            return name;
        }

        public String getRoute() {
            return route;
        }

        public String getNeighborhood() {
            return neighborhood;
        }

        public String getLocality() {
            return locality;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /** The route's path and its stops, for the map. */
    public static class GeoPointsData {

        /**
         * Both lists keep the JSON array's order. Each is null when its key is absent.
         */
        @SerializedName("path_points")
        private List<GeoPoint> pathPoints;

        @SerializedName("stop_points")
        private List<GeoPoint> stopPoints;

        public List<GeoPoint> getPatheWayGeoPoints() {
            return pathPoints;
        }

        public List<GeoPoint> getStopGeoPoints() {
            return stopPoints;
        }
    }

    /**
     * Wraps the single share_text.text string. getShareText() is null when the key is absent, so
     * check it before calling getText().
     */
    public static class ShareText {

        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }
}

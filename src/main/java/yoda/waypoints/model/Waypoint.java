/*
 * A stop in the shape the route info request sends, with public fields mapped by SerializedName;
 * WayPointsRoute copies only its lat, lng and placeId into a WayPointsDetails.
 */
package yoda.waypoints.model;

import com.google.gson.annotations.SerializedName;

/**
 * A stop as the route info request sends it. dropType carries the ordinal of the drop type.
 */
public class Waypoint {

    @SerializedName("address")
    public String address;

    @SerializedName("lat")
    public double lat;

    @SerializedName("lng")
    public double lng;

    @SerializedName("stop_status")
    public String stopStatus;

    @SerializedName("serial_id")
    public String serialId;

    @SerializedName("place_type")
    public String placeType;

    /**
     * A primitive with no constructor default, so a missing drop_type reads as 0, the first
     * ordinal, unlike WayPointsDetails, which uses -1.
     */
    @SerializedName("drop_type")
    public int dropType;

    @SerializedName("place_id")
    public String placeId;

    @SerializedName("recent_type")
    public String recentType;

    @SerializedName("result_uid")
    public String resultUid;

    @SerializedName("result_score")
    public String resultScore;

    @SerializedName("api_version")
    public String apiVersion;
}

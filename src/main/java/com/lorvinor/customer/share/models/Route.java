/*
 * Gson model of one route. It holds an id and name, path strings under JSON keys such as
 * "start_path" and "pick_walk_path", six LocationPoint positions, a route change message, the
 * pickup walk time, and numeric distance and eta.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

public class Route {

    @SerializedName("id")
    public String id;

    @SerializedName("polyline")
    public String polyline;

    /**
     * Field names differ from their JSON keys here: "end_path" fills endPolyline and "start_path"
     * fills startPolyline.
     */
    @SerializedName("end_path")
    public String endPolyline;

    @SerializedName("start_path")
    public String startPolyline;

    @SerializedName("pick_walk_path")
    public String pickWalkPolyline;

    @SerializedName("drop_walk_path")
    public String dropWalkPolyline;

    @SerializedName("source")
    public LocationPoint source;

    @SerializedName("destination")
    public LocationPoint destination;

    @SerializedName("start_pos")
    public LocationPoint startPos;

    @SerializedName("end_pos")
    public LocationPoint endPos;

    @SerializedName("requested_pickup_pos")
    public LocationPoint reqPickupPos;

    @SerializedName("label_pos")
    public LocationPoint labelPos;

    @SerializedName("route_name")
    public String routeName;

    @SerializedName("route_change_msg")
    public String routeChangeMsg;

    @SerializedName("walk_time_pickup")
    public String walkTimePickup;

    @SerializedName("distance")
    public float distance;

    @SerializedName("eta")
    public float eta;

}

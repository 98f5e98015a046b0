/*
 * Gson model of a route detail. It holds an intro block, display and panel texts, pickup walk,
 * travel and drop walk times as Eta objects, pickup and drop points, and the full Route.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

public class RouteDetail {

    @SerializedName("introduction")
    public Introduction intro;

    @SerializedName("display_text")
    public String displayText;

    @SerializedName("panel_text")
    public String panelText;

    @SerializedName("walk_time_pickup")
    public Eta walkTimePickup;

    @SerializedName("walk_time_drop")
    public Eta walkTimeDrop;

    @SerializedName("travel_time")
    public Eta travelTime;

    @SerializedName("pickup")
    public LocationPoint pickup;

    @SerializedName("drop")
    public LocationPoint drop;

    @SerializedName("route")
    public Route route;

}

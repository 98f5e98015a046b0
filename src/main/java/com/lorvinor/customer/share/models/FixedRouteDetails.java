/*
 * Gson model of three route parts read from the share_normal, walk_to_share and fixed_route keys:
 * two RouteDetail and one WalkToShareDetail.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

public class FixedRouteDetails {
    @SerializedName(value = "share_normal")
    public RouteDetail normalRoute;
    @SerializedName(value = "walk_to_share")
    public WalkToShareDetail walkToShareRoute;
    @SerializedName(value = "fixed_route")
    public RouteDetail fixedRoute;
}

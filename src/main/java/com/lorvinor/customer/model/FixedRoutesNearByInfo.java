/*
 * Parceler-annotated model of one fixed route. Gson binds snake_case keys via SerializedName, and
 * FixedRoutesNearByInfo$$Parcelable copies all twelve fields in a fixed order.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class FixedRoutesNearByInfo {
    public String availability;

    /**
     * Primitive, so 0 when eta is absent from the JSON.
     */
    public int eta;

    public String from;

    public String id;

    public String info;

    @SerializedName("pickup_point")
    public String pickupAddress;

    @SerializedName("label_pos")
    public LabelPosition labelPos;

    @SerializedName("route_start")
    public LabelPosition routeStartPos;

    public String polyline;

    @SerializedName("route_name")
    public String routeName;

    public String to;

    @SerializedName("route_end")
    public LabelPosition routeEndPos;
}

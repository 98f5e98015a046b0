package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * One stop of a shared ride's route, as the cab passes it: where it is and whether the cab has
 * already been there.
 */
public class OSRouteInfo {

    @SerializedName("lat")
    public double lat;

    @SerializedName("lon")
    public double lon;

    @SerializedName("has_happened")
    public boolean hasHappened;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isHasHappened() {
        return hasHappened;
    }
}

package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * One departure of a shuttle route: the live trip's id and its trip's, its time and day type
 * (weekday, weekend...), and whether it can be picked or is the one picked already.
 */
public class LiveTrip {

    @SerializedName("id")
    private int id;

    @SerializedName("trip_id")
    private int tripId;

    @SerializedName("time")
    private String liveTripTime;

    @SerializedName("day_type")
    private String dayType;

    @SerializedName("disabled")
    private boolean disabled;

    @SerializedName("selected")
    private boolean selected;

    public int getId() {
        return id;
    }

    public int getTripId() {
        return tripId;
    }

    public String getLiveTripTime() {
        return liveTripTime;
    }

    public String getDayType() {
        return dayType;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isSelected() {
        return selected;
    }
}

/*
 * Gson model of one stop as StopsResponse lists it in its pickup and drop maps, keyed by stop id.
 * It holds the id, name, address parts, coordinates and the ids of the stops a shuttle from here
 * goes on to. Fields are private, read only through getters and never set after parsing.
 */
package com.lorvinor.customer.shuttle.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A shuttle stop: its address parts, its position and the stops a shuttle from it goes on to. */
public class Stop {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("route")
    private String route;

    @SerializedName("locality")
    private String locality;

    @SerializedName("neighborhood")
    private String neighborhood;

    @SerializedName("sublocality_level")
    private String sublocalityLevel;

    /**
     * Primitive, so an absent lat or lng parses as 0.0 rather than null.
     */
    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    /**
     * Null when the key is absent. getDropStopIds returns this same list, so a caller that changes
     * it changes the Stop.
     */
    @SerializedName("drop_stop_ids")
    private ArrayList<Integer> dropStopIds;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoute() {
        return route;
    }

    public String getLocality() {
        return locality;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getSublocalityLevel() {
        return sublocalityLevel;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public ArrayList<Integer> getDropStopIds() {
        return dropStopIds;
    }
}

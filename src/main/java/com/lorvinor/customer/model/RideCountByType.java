/*
 * Gson model of ride counts per category; any key missing from the JSON leaves its count at 0.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class RideCountByType {

    @SerializedName("p2p")
    public int p2pCount;

    @SerializedName("local")
    public int localCount;

    @SerializedName("outstation")
    public int outstationCount;
}

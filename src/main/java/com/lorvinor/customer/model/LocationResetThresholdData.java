/*
 * Gson-bound holder for one threshold value read from the JSON key
 * gps_location_distance_threshold.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class LocationResetThresholdData {

    @SerializedName("gps_location_distance_threshold")
    public double gpsLocationDistanceThreshold;
}

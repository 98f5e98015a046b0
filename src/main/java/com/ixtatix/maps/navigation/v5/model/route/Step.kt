/*
 * Gson-mapped route step: instruction text, distance and duration as Int with text forms, maneuver
 * and image strings, start and end points, geometry and bearings; only the bearings start
 * non-null.
 */
package com.ixtatix.maps.navigation.v5.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Step {

    @SerializedName("instructions")
    @Expose
    private var instructions: String? = null

    /**
     * Int, unlike Leg's Double distance, so Gson rejects a fractional value such as 12.5.
     */
    @SerializedName("distance")
    @Expose
    private var distance: Int? = null

    @SerializedName("readable_distance")
    @Expose
    private var readableDistance: String? = null

    @SerializedName("maneuver")
    @Expose
    private var maneuver: String? = null

    @SerializedName("readable_maneuver")
    @Expose
    private var readableManeuver: String? = null

    @SerializedName("duration")
    @Expose
    private var duration: Int? = null

    @SerializedName("readable_duration")
    @Expose
    private var readableDuration: String? = null

    @SerializedName("start_location")
    @Expose
    private var startLocation: StartLocation? = null

    @SerializedName("end_location")
    @Expose
    private var endLocation: EndLocation? = null

    @SerializedName("geometry")
    @Expose
    private var geometry: String? = null

    @SerializedName("maneuverImg")
    @Expose
    private var maneuverImg: String? = null

    /**
     * Gson keeps 90.0 when the key is absent, since the no-arg constructor runs; an explicit JSON
     * null overwrites it.
     */
    @Expose
    @SerializedName("bearing_before")
    private var bearingBefore: Double? = 90.0

    /**
     * Same default rule as bearingBefore, with 45.0.
     */
    @Expose
    @SerializedName("bearing_after")
    private var bearingAfter: Double? = 45.0

}

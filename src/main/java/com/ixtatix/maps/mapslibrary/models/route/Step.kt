/*
 * Gson target for one step in a leg: instruction text, maneuver and maneuverImg strings, distance
 * and duration with readable string forms, start and end locations, and a geometry string. Every
 * field is private and nullable with no accessors here, and distance and duration are Int here
 * while Leg declares them as Double.
 */
package com.ixtatix.maps.mapslibrary.models.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Step {
    @SerializedName("instructions")
    @Expose
    private var instructions: String? = null

    @SerializedName("distance")
    @Expose
    private var distance: Int? = null

    @SerializedName("readable_distance")
    @Expose
    private var readableDistance: String? = null

    @SerializedName("maneuver")
    @Expose
    private var maneuver: String? = null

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

}

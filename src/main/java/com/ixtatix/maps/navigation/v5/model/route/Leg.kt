/*
 * Gson-mapped leg of a route: its steps, numeric and text forms of distance and duration, start
 * and end points as nested objects, and address strings; every field is nullable.
 */
package com.ixtatix.maps.navigation.v5.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Leg {

    /**
     * Null, not empty, when the JSON lacks "steps", so both cases need handling.
     */
    @SerializedName("steps")
    @Expose
    private var steps: List<Step>? = null

    @SerializedName("distance")
    @Expose
    private var distance: Double? = null

    @SerializedName("readable_distance")
    @Expose
    private var readableDistance: String? = null

    @SerializedName("duration")
    @Expose
    private var duration: Double? = null

    @SerializedName("readable_duration")
    @Expose
    private var readableDuration: String? = null

    @SerializedName("start_location")
    @Expose
    private var startLocation: StartLocation? = null

    @SerializedName("end_location")
    @Expose
    private var endLocation: EndLocation? = null

    @SerializedName("start_address")
    @Expose
    private var startAddress: String? = null

    @SerializedName("end_address")
    @Expose
    private var endAddress: String? = null


}

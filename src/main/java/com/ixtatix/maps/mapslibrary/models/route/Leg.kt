/*
 * One route leg as Gson reads it from JSON: steps, distance and duration as numbers and as
 * readable strings, start and end locations and addresses, and a congestion list. Every field
 * starts null and stays null when its key is absent; only congestion is public, while the rest are
 * private with no accessors here.
 */
package com.ixtatix.maps.mapslibrary.models.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Leg {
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

    @SerializedName("congestion")
    @Expose
    var congestion: ArrayList<String>? = null
}

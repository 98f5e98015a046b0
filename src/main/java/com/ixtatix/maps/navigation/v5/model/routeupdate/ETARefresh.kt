package com.ixtatix.maps.navigation.v5.model.routeupdate

import com.google.gson.annotations.SerializedName

/**
 * Only travelAdvisory is readable from outside, but all four fields count in equals and toString.
 */
data class ETARefresh(

    @SerializedName("duration")
    private val duration: Double? = null,

    @SerializedName("readable_duration")
    private val readableDuration: String? = null,

    @SerializedName("travel_advisory")
    val travelAdvisory: String? = null,

    @SerializedName("status")
    private val status: String? = null

)

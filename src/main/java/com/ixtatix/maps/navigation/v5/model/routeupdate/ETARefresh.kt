package com.ixtatix.maps.navigation.v5.model.routeupdate

import com.google.gson.annotations.SerializedName

/**
 * Only travelAdvisory and congestion are readable from outside, but all fields count in equals and
 * toString. congestion lists segments as "start,end,level" joined by "|".
 */
data class ETARefresh(

    @SerializedName("duration")
    private val duration: Double? = null,

    @SerializedName("readable_duration")
    private val readableDuration: String? = null,

    @SerializedName("travel_advisory")
    val travelAdvisory: String? = null,

    @SerializedName("status")
    private val status: String? = null,

    @SerializedName("congestion")
    val congestion: String? = null
)
